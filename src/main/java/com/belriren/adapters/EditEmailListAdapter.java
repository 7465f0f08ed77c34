/*
 * Lists EmailContacts as editable rows showing a nickname and an email address. Taps on each row's
 * edit and delete icons go to a listener with the row position. The listener uses
 * EditPhoneListAdapter's interface, so one implementation can serve both the phone and email edit
 * lists. The view passed back tells edit from delete. Binding errors are printed and the row is
 * returned as it stands.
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
import com.belriren.data.EmailContacts;

import java.util.ArrayList;

/**
 * 
 * This is the adapter to display the list of user email.
 *
 */
public class EditEmailListAdapter extends BaseAdapter {
	
	private ArrayList<EmailContacts> listData = null;
	private LayoutInflater mInflater = null;
	/**
	 * Typed as EditPhoneListAdapter's callback, not the interface nested in this class.
	 */
	private EditPhoneListAdapter.OnMyButtonClickListner listner = null;

	public EditEmailListAdapter(Context context, ArrayList<EmailContacts> listData, EditPhoneListAdapter.OnMyButtonClickListner onMyButtonClickListner) {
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
		// All rows share id 0, so callers rely on the position passed to the listener instead.
		return 0;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		
		ViewHolder mHolder = null;
		
		try {
			if (convertView == null) {
				// The same row layout as EditPhoneListAdapter; here both the edit and the delete
				// icons are wired.
				convertView = mInflater.inflate(R.layout.row_edit_profile_table, parent, false);
				mHolder = new ViewHolder();
				mHolder.txtNickName = (TextView) convertView.findViewById(R.id.txtName);
				mHolder.txtAddress  = (TextView) convertView.findViewById(R.id.txtAddress);
				mHolder.btnEdit = (ImageView) convertView.findViewById(R.id.btnEdit);
				mHolder.imvDelete = (ImageView) convertView.findViewById(R.id.imvDelete);
				convertView.setTag(mHolder);
			} else {
				mHolder = (ViewHolder) convertView.getTag();
			}
			final EmailContacts data = listData.get(position);

			mHolder.txtNickName.setText(data.getNickName());
			mHolder.txtAddress.setText(data.getEmailAddress());
			
			// A final copy lets each click hand back the exact icon view that was tapped.
			final ViewHolder holder = mHolder;
			
			mHolder.btnEdit.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// Passing btnEdit rather than the clicked view lets the caller compare against
					// the holder's icon to pick the edit action.
					listner.onButtonClick(holder.btnEdit, position);
				}
			});
			
			mHolder.imvDelete.setOnClickListener(new View.OnClickListener() {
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
		ImageView btnEdit;
		ImageView imvDelete;
	}
	
	public interface OnMyButtonClickListner {
		public void onButtonClick(View view, int position);
	 }
}
