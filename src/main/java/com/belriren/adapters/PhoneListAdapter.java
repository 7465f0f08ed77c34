/*
 * Shows phone contacts as rows holding a nickname and phone number, with a favorite icon and a
 * delete icon. Taps on either icon go to one listener together with the tapped icon and the row
 * position, and the caller decides the action from which view it got. Rows are recycled through a
 * ViewHolder stored in the view's tag, and binding errors are printed rather than thrown.
 */
package com.belriren.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.belriren.R;
import com.belriren.data.PhoneContacts;

import java.util.ArrayList;

public class PhoneListAdapter extends BaseAdapter {

	private ArrayList<PhoneContacts> listData = null;
	private LayoutInflater mInflater = null;
	/**
	 * Must be non-null: the icon handlers call it without a check when tapped.
	 */
	private OnMyButtonClickListner listner = null;

	public interface OnMyButtonClickListner {
		void onButtonClick(View v, int position);
	}

	public PhoneListAdapter(Context context, ArrayList<PhoneContacts> data,
			OnMyButtonClickListner l) {
		listData = data;
		listner = l;
		mInflater = LayoutInflater.from(context);
	}

	@Override
	public int getCount() {
		return listData.size();
	}

	@Override
	public Object getItem(int position) {
		return listData.get(position);
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		try {
			ViewHolder mHolder = null;
			if (convertView == null) {
				convertView = mInflater.inflate(R.layout.row_profile_table,
						parent, false);
				mHolder = new ViewHolder();

				mHolder.txtNickName = (TextView) convertView
						.findViewById(R.id.txtName);
				mHolder.txtAddress = (TextView) convertView
						.findViewById(R.id.txtAddress);
				mHolder.imvFav = (ImageView) convertView
						.findViewById(R.id.imvFav);
				mHolder.imvDelete = (ImageView) convertView
						.findViewById(R.id.imvDelete);

				convertView.setTag(mHolder);
			} else {
				mHolder = (ViewHolder) convertView.getTag();
			}

			PhoneContacts phoneContacts = listData.get(position);
			mHolder.txtNickName.setText(phoneContacts.getNickName());
			// The view named txtAddress holds the phone number in this layout.
			mHolder.txtAddress.setText(phoneContacts.getPhoneNum());

			// Made final so the anonymous listeners can capture it; mHolder is assigned more than
			// once.
			final ViewHolder holder = mHolder;
			// Replaced on every bind so a recycled row reports the position it now shows.
			mHolder.imvFav.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					listner.onButtonClick(holder.imvFav, position);
				}
			});
			mHolder.imvDelete.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					listner.onButtonClick(holder.imvDelete, position);
				}
			});
		} catch (Exception e) {
			e.printStackTrace();
		}
		return convertView;
	}

	private static class ViewHolder {

		TextView txtNickName;
		TextView txtAddress;
		ImageView imvFav;
		ImageView imvDelete;
	}
}
