/*
 * Binds a list of CarData to rows showing price, ETA and an image loaded through Universal Image
 * Loader. Images are cached in memory and on disk, with a transparent drawable for an empty or
 * failed URL. Tapping a row's select text copies that car's type, name, price, description and tip
 * and promo flags into the shared MainActivity.bookingData. It then empties the fragment back
 * stack and adds ReviewBookingFragment. Tapping the base-fare text opens a dialog rendering the
 * car's description as HTML in a WebView. Rows are recycled through a ViewHolder kept in each
 * view's tag.
 */
package com.belriren.adapters;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.graphics.Color;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.belriren.MainActivity;
import com.belriren.R;
import com.belriren.data.CarData;
import com.belriren.fragments.ReviewBookingFragment;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;

/**
 * 
 * This is the adapter class for adding car items to a cars selection listview.
 */
public class CarTypeListAdapter extends BaseAdapter {
	
	/**
	 * Needed both for the support fragment manager on select and as the context for the
	 * description dialog.
	 */
	private FragmentActivity activity = null;
	private ArrayList<CarData> mCarListData = null;
	private LayoutInflater inflater=null;
	/**
	 * Built once in the constructor and shared by every row's image request.
	 */
	private DisplayImageOptions options = null;
	
	public CarTypeListAdapter(FragmentActivity fragmentActivity, ArrayList<CarData> carListData) {
		activity = fragmentActivity;
		mCarListData = carListData;
		inflater=LayoutInflater.from(fragmentActivity);
		
		options = new DisplayImageOptions.Builder()
			.showImageForEmptyUri(R.drawable.transparent)
			.showImageOnFail(R.drawable.transparent)
			.cacheInMemory(true)
			.cacheOnDisk(true).build();
	}

	@Override
	public View getView(int position, View vi, ViewGroup parent) {
		ViewHolder mHolder = null;
		
		if(vi==null){
			vi = inflater.inflate(R.layout.row_car_selection, null);
			
			mHolder = new ViewHolder();
			mHolder.imgView = (ImageView)vi.findViewById(R.id.imgView);
			mHolder.txtPrice = (TextView)vi.findViewById(R.id.txtPrice);
			mHolder.txtBaseFare = (TextView)vi.findViewById(R.id.txtBaseFare);
			mHolder.txtETA = (TextView)vi.findViewById(R.id.txtETA);
			mHolder.txtSelect = (TextView)vi.findViewById(R.id.txtSelect);
			
			vi.setTag(mHolder);
		}else {
			mHolder = (ViewHolder)vi.getTag();
		}
		
		// For a null entry the row keeps the text and image of whatever car it last showed, and
		// taps on it do nothing.
		final CarData data = mCarListData.get(position);
		
		if (data != null) {
			
			// The price is joined after "$ ", so a price of 12.50 shows as "$ 12.50".
			mHolder.txtPrice.setText("$ " +data.getPrice());
			mHolder.txtETA.setText(data.getETA());
			
			ImageLoader.getInstance().displayImage(data.getImageURL(), mHolder.imgView, options);
		}
		
		// We set a click listener over the select button of each car.
		mHolder.txtSelect.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				if (data == null) {
					return;
				}
				MainActivity.bookingData.setCarType(data.getCarTypeCode());
				MainActivity.bookingData.setCarName(data.getCarName());
				// The car's price is what becomes the booking's base fare.
				MainActivity.bookingData.setBaseFare(data.getPrice());
				MainActivity.bookingData.setDescription(data.getDescription());
				MainActivity.bookingData.setTipAllowed(data.isTipAllowed());
				MainActivity.bookingData.setPromoAllowed(data.isPromoAllowed());
				
				final FragmentManager fm = activity.getSupportFragmentManager();
				// Popping with a null name and INCLUSIVE removes every back-stack entry. The pop
				// is queued before the add below, so ReviewBookingFragment ends up as the only
				// entry.
				fm.popBackStack(null, FragmentManager.POP_BACK_STACK_INCLUSIVE);
				// Only the enter animation is set; zero for the other three means no animation on
				// exit or pop.
				FragmentTransaction	ft = fm.beginTransaction().setCustomAnimations(R.anim.enter, 0, 0, 0);
				ft.add(R.id.fragmentContainer, new ReviewBookingFragment()).addToBackStack(null).commit();
			}
		});
		
		// We set a click listener over each description of the car. 
		mHolder.txtBaseFare.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				if (data != null) {
					displayDescriptionDialog(data.getDescription());
				}
			}
		});
		
		return vi;
	}

	@Override
	public int getCount() {
		return mCarListData.size();
	}

	@Override
	public Object getItem(int position) {
		return mCarListData.get(position);
	}

	@Override
	public long getItemId(int position) {
		// Row ids are just positions, so they change when the list changes.
		return position;
	}
	
	private static class ViewHolder {
		public ImageView imgView = null;
		public TextView txtPrice = null;
		public TextView txtBaseFare = null;
		public TextView txtETA = null;
		public TextView txtSelect = null;
	}
	
	// Display the popup Dialog which shows the description of the particular car.
	private void displayDescriptionDialog(String html){
		
		WebView mWebView = new WebView(activity);
	    AlertDialog.Builder builder = new AlertDialog.Builder(activity, R.style.Theme_Dialog_Drak);
	    
	    builder.setView(mWebView);
	    mWebView.setBackgroundColor(Color.TRANSPARENT);
	    mWebView.getSettings().setJavaScriptCanOpenWindowsAutomatically(true); 
	    mWebView.getSettings().setJavaScriptEnabled(true);
	    mWebView.setLayerType(WebView.LAYER_TYPE_SOFTWARE, null);
	    // The description string is loaded as the page itself, with JavaScript enabled above, as
	    // UTF-8 text/html.
	    mWebView.loadData(html,"text/html", "UTF-8");
	    
	    // The empty handler is enough because an AlertDialog button dismisses the dialog by
	    // itself.
	    builder.setPositiveButton(activity.getString(R.string.ok),
	        new DialogInterface.OnClickListener() {
	         public void onClick(DialogInterface dialog, int whichButton) {
	          
	         }
	   });
	    
	    AlertDialog dialog = builder.create();
	    dialog.show();
	}
}
