/*
 * Binds customer addresses to rows with an optional nickname, the full address and a star showing
 * whether the entry is a favorite. Tapping the star asks the listener to follow or unfollow the
 * entry, passing back the type given at construction. Row 0 is drawn differently: bold address, no
 * nickname and no star. Child views are cached in a ViewHolder kept in the row's tag, and binding
 * errors are printed rather than thrown.
 */
package com.belriren.adapters;

import android.content.Context;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.belriren.R;
import com.belriren.data.CustomerAddressesData;
import com.belriren.utils.Utils;

import java.util.ArrayList;

public class GetAddressAdapter extends BaseAdapter {

	private Context mContext = null;
	private ArrayList<CustomerAddressesData> listData = null;
	private LayoutInflater mInflater = null;
	private OnFavoriteListner onFavoriteListner = null;
	/**
	 * When false, nicknames are hidden on every row, whatever their value.
	 */
	private boolean displayNickName = true;
	/**
	 * Not read by the adapter itself; it is handed back unchanged in every favorite callback.
	 */
	private int type = -1;

	public GetAddressAdapter(Context context,
			ArrayList<CustomerAddressesData> data, boolean displayNickName,
			OnFavoriteListner listener, int type) {
		mContext = context;
		listData = data;
		this.displayNickName = displayNickName;
		onFavoriteListner = listener;
		this.type = type;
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
	public View getView(final int position, View convertView, ViewGroup parent) {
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

				convertView.setTag(mHolder);
			} else {
				mHolder = (ViewHolder) convertView.getTag();
			}

			final CustomerAddressesData data = listData.get(position);
			// The nickname shows only when display is enabled and the nickname is non-empty;
			// otherwise the view is removed from the layout.
			if (displayNickName && !Utils.isEmpty(data.getNickName())) {
				mHolder.txtNickName.setVisibility(View.VISIBLE);
				mHolder.txtNickName.setText(data.getNickName());
			} else {
				mHolder.txtNickName.setVisibility(View.GONE);
			}

			mHolder.txtAddress.setText(data.getAddress().getFullAddress());
			// The image is chosen on every bind, so a recycled row always reflects the current
			// item's favorite flag.
			if (data.isFavorite())
				mHolder.imvFav.setImageResource(R.drawable.star_yellow);
			else
				mHolder.imvFav.setImageResource(R.drawable.star);

			// A new listener replaces the previous one on each bind, so a recycled row reports the
			// item now at this position.
			mHolder.imvFav.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					// The flag sent is the inverse of the current favorite state, e.g. a
					// non-favorite entry sends true; the adapter never changes isFavorite itself,
					// so the star image changes only on a later bind.
					if (!data.isFavorite()) {
						if (onFavoriteListner != null)
							onFavoriteListner.onFavorite(true, data, type);
					} else {
						if (onFavoriteListner != null)
							onFavoriteListner.onFavorite(false, data, type);
					}
				}
			});

			// Runs after the nickname and star setup, so row 0 ends with both hidden whatever
			// those branches chose.
			if (position == 0) {
				mHolder.txtAddress.setTypeface(null, Typeface.BOLD);
				mHolder.txtNickName.setVisibility(View.GONE);
				mHolder.imvFav.setVisibility(View.GONE);
			} else {
				// recycled rows may come from position 0
				mHolder.txtAddress.setTypeface(null, Typeface.NORMAL);
				// The nickname needs no reset here because the branch above already set its
				// visibility for this row.
				mHolder.imvFav.setVisibility(View.VISIBLE);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return convertView;
	}

	private static class ViewHolder {

		TextView txtNickName;
		TextView txtAddress;
		ImageView imvFav;
	}
}
