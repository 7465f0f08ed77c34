/*
 * Lists PhoneContacts as editable rows showing a nickname and a phone number. Only the delete icon
 * gets a click listener; it reports the icon and row position to an OnMyButtonClickListner.
 * EditEmailListAdapter accepts this adapter's listener interface too, so one callback can serve
 * both lists. Binding errors are printed and the row is returned as it stands.
 */
package com.belriren.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.belriren.R;
import com.belriren.data.PhoneContacts;

import java.util.ArrayList;

/**
 * 
 * This is the adapter to display the list of User phone numbers.
 *
 */
public class EditPhoneListAdapter extends BaseAdapter {
	
	private ArrayList<PhoneContacts> listData = null;
	private LayoutInflater mInflater = null;
	/**
	 * The caller's list is kept by reference, so it sees the caller's edits after the adapter is
	 * notified.
	 */
	private OnMyButtonClickListner listner = null;

	public EditPhoneListAdapter(Context context, ArrayList<PhoneContacts> listData, OnMyButtonClickListner onMyButtonClickListner) {
		this.listData = listData;
		this.listner = onMyButtonClickListner;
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
		// Every row returns id 0; the listener's position argument is what identifies a row.
		return 0;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		
		ViewHolder mHolder = null;
		
		try {
			if (convertView == null) {
				// Shares its row layout with EditEmailListAdapter, but only the delete icon is
				// looked up and wired here.
				convertView = mInflater.inflate(R.layout.row_edit_profile_table, parent, false);
				mHolder = new ViewHolder();
				mHolder.txtNickName = (TextView) convertView.findViewById(R.id.txtName);
				mHolder.txtAddress  = (TextView) convertView.findViewById(R.id.txtAddress);
				mHolder.imvDelete = (ImageView) convertView.findViewById(R.id.imvDelete);
				convertView.setTag(mHolder);
			} else {
				mHolder = (ViewHolder) convertView.getTag();
			}
			final PhoneContacts data = listData.get(position);

			mHolder.txtNickName.setText(data.getNickName());
			mHolder.txtAddress.setText(data.getPhoneNum());
			
			final ViewHolder holder = mHolder;
			
			mHolder.imvDelete.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// The listener is reset on each bind, so a recycled row reports its current
					// position, not an old one.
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
		ImageView imvDelete;
	}
	
	/**
	 * EditEmailListAdapter also accepts this interface, so one implementation can serve both
	 * lists.
	 */
	public interface OnMyButtonClickListner {
		public void onButtonClick(View view, int position);
	 }
}
