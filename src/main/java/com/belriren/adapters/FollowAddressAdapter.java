/*
 * Binds a list of customer addresses to rows of the address layout, showing each entry's nickname
 * and full address with the star icon always hidden. getView inflates a row only when no recycled
 * view is offered and caches its child views in a ViewHolder stored as the row's tag, so later
 * binds skip the lookups. Any exception while binding is printed and the row is still returned.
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
import com.belriren.data.CustomerAddressesData;
import com.belriren.utils.Utils;

import java.util.ArrayList;

public class FollowAddressAdapter extends BaseAdapter {

	private Context mContext = null;
	private ArrayList<CustomerAddressesData> listData = null;
	private LayoutInflater mInflater = null;

	public FollowAddressAdapter(Context context,
			ArrayList<CustomerAddressesData> data) {
		mContext = context;
		listData = data;
		mInflater = LayoutInflater.from(context);
	}

	public interface OnFavoriteListner {
		void onFavorite(boolean hasFollowed, CustomerAddressesData data,
				int type);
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
	public View getView(int position, View convertView, ViewGroup parent) {
		try {
			ViewHolder mHolder = null;
			if (convertView == null) {
				convertView = mInflater.inflate(R.layout.row_address_list,
						parent, false);
				mHolder = new ViewHolder();

				mHolder.txtNickName = (TextView) convertView
						.findViewById(R.id.txtName);
				mHolder.txtAddress = (TextView) convertView
						.findViewById(R.id.txtAddress);
				mHolder.imvFav = (ImageView) convertView
						.findViewById(R.id.imvFav);

				// The star is hidden only when a row is inflated; nothing in this adapter makes it
				// visible again, so recycled rows keep it hidden too.
				mHolder.imvFav.setVisibility(View.GONE);
				convertView.setTag(mHolder);
			} else {
				mHolder = (ViewHolder) convertView.getTag();
			}

			final CustomerAddressesData data = listData.get(position);
			// An empty nickname is set explicitly to an empty string so a recycled row never shows
			// the previous item's nickname.
			if (Utils.isEmpty(data.getNickName()))
				mHolder.txtNickName.setText("");
			else
				mHolder.txtNickName.setText(data.getNickName());

			// If getAddress() returns null, the exception is caught below and the row keeps its
			// new nickname but whatever address text it held before.
			mHolder.txtAddress.setText(data.getAddress().getFullAddress());

		} catch (Exception e) {
			e.printStackTrace();
		}
		// Returned even when binding failed, so the list always receives a view for this position.
		return convertView;
	}

	private static class ViewHolder {

		TextView txtNickName;
		TextView txtAddress;
		ImageView imvFav;
	}
}
