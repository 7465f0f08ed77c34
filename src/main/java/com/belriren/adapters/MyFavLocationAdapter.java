/*
 * Lists saved addresses with a nickname, full address, favorite star and delete icon. Both icons
 * forward taps to one listener with the tapped icon and the row position, so the caller tells the
 * two actions apart by the view it receives. The adapter never changes an entry itself. Rows are
 * recycled through a ViewHolder kept in the view's tag.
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
import com.belriren.data.CustomerAddressesData;

import java.util.ArrayList;

public class MyFavLocationAdapter extends BaseAdapter {

	private ArrayList<CustomerAddressesData> listData = null;
	private LayoutInflater mInflater = null;
	/**
	 * Must be non-null: the click handlers call it without a check, and they run later, outside
	 * getView's try block, so an exception there is not caught.
	 */
	private OnMyButtonClickListner listner = null;

	public interface OnMyButtonClickListner {
		/**
		 * The position refers to the list passed to the constructor.
		 */
		void onButtonClick(View v, int position);
	}

	public MyFavLocationAdapter(Context context,
			ArrayList<CustomerAddressesData> data, OnMyButtonClickListner l) {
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
				convertView = mInflater.inflate(
						R.layout.row_fav_location_list, parent, false);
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

			// Unlike the other address adapters, the nickname is shown as is, with no empty check
			// or visibility change.
			CustomerAddressesData data = listData.get(position);
			mHolder.txtNickName.setText(data.getNickName());
			mHolder.txtAddress.setText(data.getAddress().getFullAddress());
			if (data.isFavorite())
				mHolder.imvFav.setImageResource(R.drawable.star_yellow);
			else
				mHolder.imvFav.setImageResource(R.drawable.star);

			// A final copy is needed because the anonymous listeners capture it, and mHolder is
			// assigned more than once.
			final ViewHolder holder = mHolder;
			// Set again on every bind so that a recycled row reports its current position, not the
			// one it was first created for.
			mHolder.imvFav.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					// holder.imvFav is the view this listener is attached to, so the caller
					// receives the same view as v.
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
