/*
 * Feeds a Gallery an endless strip of booking-type labels from R.array.booking_type. The count is
 * Integer.MAX_VALUE, and every position is folded back into the array by modulo, so scrolling
 * wraps round the same few labels. Each item gets the width passed to the constructor and the
 * parent's full height.
 */
package com.belriren.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Gallery;
import android.widget.TextView;

import com.belriren.R;

/**
 * 
 * This is the adapter used for adding the booking type items in a gallery view.
 */
public class CircleGalleryAdapter extends BaseAdapter {
	private LayoutInflater mInflater = null;
	private String[] arraytypes =null;
	private int width = 0;

	public CircleGalleryAdapter(Context context, int itemWidth) {
		mInflater = LayoutInflater.from(context);
		
		arraytypes = context.getResources().getStringArray(R.array.booking_type);
		width = itemWidth;
	}
	
	@Override
	public int getCount() {
		return Integer.MAX_VALUE;
	}
	@Override
	public Object getItem(int position) {
		// Returns the folded array index as an Integer, not the label text.
		return getPosition(position);
	}
	@Override
	public long getItemId(int position) {
		return getPosition(position);
	}
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder mHolder = null;
		if (convertView == null) {
			convertView = mInflater.inflate(R.layout.row_circle_gallery, parent, false);
			// Gallery.LayoutParams is used because the parent is a Gallery, and it fixes each item
			// to the given width.
			convertView.setLayoutParams(new Gallery.LayoutParams(width, ViewGroup.LayoutParams.MATCH_PARENT));
			
			mHolder = new ViewHolder();
			mHolder.txtItem = (TextView) convertView.findViewById(R.id.txtItem);
			convertView.setTag(mHolder);
		} else {
			mHolder = (ViewHolder) convertView.getTag();
		}
		int index = getPosition(position);
		mHolder.txtItem.setText(arraytypes[index]);
		return convertView;
	}
	
	/**
	 * Same result as getPosition.
	 */
	public int checkPosition(int position){
		return getPosition(position);
	}
	
	public int getPosition(int position){
		// Worked example: with 3 labels, position 7 becomes 7 % 3 = 1, and positions 0 to 2 pass
		// unchanged. An empty array makes every position hit % 0, which throws
		// ArithmeticException.
		return position>=arraytypes.length? position%arraytypes.length :position;
	}
	
	private static class ViewHolder {
		TextView txtItem;
	}
}
