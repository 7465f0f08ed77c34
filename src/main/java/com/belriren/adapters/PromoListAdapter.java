/*
 * Binds promo entries to rows showing the promo code twice (as header and as code), its
 * description and an expiry line. The expiry comes from a "Date(millis)" style string and is
 * formatted as MM/dd/yyyy after the localized "expires" label. Unlike the sibling adapters,
 * getView has no try block, so a parsing error reaches the caller.
 */
package com.belriren.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.belriren.R;
import com.belriren.data.PromoData;
import com.belriren.utils.Utils;

import java.sql.Date;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Locale;

public class PromoListAdapter extends BaseAdapter {

	/**
	 * Kept only to look up the "expires" string resource.
	 */
	private Context context = null;
	private LayoutInflater mInflater = null;
	private ArrayList<PromoData> listData = null;

	public PromoListAdapter(Context context, ArrayList<PromoData> data) {

		this.context = context;
		listData = data;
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
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder mHolder = null;
		if (convertView == null) {
			convertView = mInflater.inflate(R.layout.row_promo_list, parent,
					false);
			mHolder = new ViewHolder();
			mHolder.txtPromoHeader = (TextView) convertView
					.findViewById(R.id.txtPromoHeader);
			mHolder.txtExpireDate = (TextView) convertView
					.findViewById(R.id.txtExpireDate);
			mHolder.txtDescription = (TextView) convertView
					.findViewById(R.id.txtDescription);
			mHolder.txtPromo = (TextView) convertView
					.findViewById(R.id.txtPromoCode);

			convertView.setTag(mHolder);
		} else {
			mHolder = (ViewHolder) convertView.getTag();
		}

		PromoData data = listData.get(position);
		// A null entry leaves a recycled row showing the text of whatever item it last displayed.
		if (data != null) {
			mHolder.txtPromoHeader.setText(data.getPromoCode());
			mHolder.txtDescription.setText(data.getDescription());
			mHolder.txtPromo.setText(data.getPromoCode());

			// The expiry is parsed only when the value contains "Date("; any other value clears
			// the line instead.
			if (!Utils.isEmpty(data.getValidTo())
					&& data.getValidTo().contains("Date(")) {
				// E.g. "/Date(1500000000000)/" loses its slashes to become "Date(1500000000000)",
				// and the substring runs from after "Date(" to before the final character, giving
				// "1500000000000".
				String validTo = data.getValidTo().replaceAll("/", "");
				validTo = validTo.substring(validTo.indexOf("Date(") + 5,
						validTo.length() - 1);
				// Any text left besides digits, such as a trailing offset, makes parseLong throw a
				// NumberFormatException.
				Date mData = new Date(Long.parseLong(validTo));
				// Formatting uses the default locale and the default time zone, so the same millis
				// can show a different day on another device.
				SimpleDateFormat sDateFormate = new SimpleDateFormat(
						"MM/dd/yyyy", Locale.getDefault());
				mHolder.txtExpireDate.setText(context
						.getString(R.string.expires)
						+ " "
						+ sDateFormate.format(mData));
			} else {
				// Cleared so a recycled row does not keep another promo's expiry.
				mHolder.txtExpireDate.setText("");
			}
		}
		return convertView;
	}

	private static class ViewHolder {

		TextView txtDescription;
		TextView txtPromoHeader;
		TextView txtExpireDate;
		TextView txtPromo;
	}

}
