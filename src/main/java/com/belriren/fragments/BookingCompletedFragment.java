/*
 * Shows the screen that follows a finished booking. It reads the reservation number and the
 * finished booking from the shared MainActivity.bookingData and displays that number. It then
 * offers three ways on: open the reservation details, start a new booking, or start a return trip
 * with pickup and drop-off swapped. It also shares a store-link message through Facebook, Google+,
 * Twitter or email. Each navigation choice replaces MainActivity.bookingData with a fresh object
 * and sets ConfirmBookingFragment.isBookingDone. MainActivity.DISABLE_BACK is true only while this
 * fragment is resumed.
 */
package com.belriren.fragments;

import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.miromex.twitterandroid.TwitterApp;
import com.miromex.twitterandroid.TwitterAuthListener;
import com.belriren.MainActivity;
import com.belriren.R;
import com.belriren.ViewReservationActivity;
import com.belriren.data.CustInfoData;
import com.belriren.data.ResDetailData;
import com.belriren.data.RideInfoData;
import com.belriren.facebook.FacebookManager;
import com.belriren.utils.CryptoManager;
import com.belriren.views.MyProgressDialog;
import com.google.android.gms.plus.PlusShare;
import com.google.gson.Gson;

/**
 * One listener serves all seven clickable views, and onClick dispatches on the view id.
 */
public class BookingCompletedFragment extends Fragment implements View.OnClickListener{


	public   static  final String FACEBOOK_APPID ="YOUR_FACEBOOK_APP_ID"; 

	public final static String CONSUMER_KEY = "YOUR_TWITTER_CONSUMER_KEY";
	public final static String CONSUMER_SECRET = "YOUR_TWITTER_CONSUMER_SECRET";
	public final static String OAUTH_CALLBACK_SCHEME = "x-oauthflow-twitter";
	public static final String OAUTH_CALLBACK_HOST = "callback";
	public final static String OAUTH_CALLBACK_URL = OAUTH_CALLBACK_SCHEME + "://" + OAUTH_CALLBACK_HOST;



//	Stream permission
	private static final String[] permissions = { 
	                        "publish_stream",
	                        "read_stream",
	                        "offline_access",
	                        "email",
	                        "user_about_me",
	                        "publish_actions"};

						
	/**   TextView for display reservation number   */
	private TextView txtReservationNo=null;

	private Button btnReturnTrip=null;

	/** String for contain reservation number */
	private String reservationNumber="";

	/** Progressbar to show on share application  */
	private MyProgressDialog progressDialog;

	/** Facebook Manager class  */
	private FacebookManager facebookManager;

	/** TwitterApp class for implement share on twitter  */
	private TwitterApp twitter;

	/** String to get share message  */
	private String message="";

	/** ResDetailData class contain booking information  */
	private ResDetailData completedBooking=null;

	/** onCreate method for setup default objects or views  */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// The booking is read from the shared MainActivity.bookingData before any click handler
		// replaces it, so completedBooking keeps the finished booking for the return-trip copy.
		reservationNumber=MainActivity.bookingData.getResNum();
		completedBooking=MainActivity.bookingData;

		/**    Find it's application link   */
		String link="https://play.google.com/store/apps/details?id="+getActivity().getApplicationInfo().packageName;

		/**  Set Application share message  */
		message = getString(getResources().getIdentifier("concord_share_message", "string", getActivity().getPackageName())) + " " + link;

	}

	/** onCreateView method to inflate view to fragment  */
	@Override
	public View onCreateView(LayoutInflater inflater,@Nullable ViewGroup container,@Nullable Bundle savedInstanceState) {
		// attachToRoot is false because the fragment manager adds the returned view to the
		// container itself.
		View view=inflater.inflate(R.layout.fragment_booking_complete, container, false);

		txtReservationNo=(TextView) view.findViewById(R.id.txtReservationNo);
		btnReturnTrip=(Button) view.findViewById(R.id.btnReturnTrip);		

		/**  Bind view to onCLick events */
		view.findViewById(R.id.imvFacebook).setOnClickListener(this);
		view.findViewById(R.id.imvGoogle).setOnClickListener(this);
		view.findViewById(R.id.imvTwitter).setOnClickListener(this);
		view.findViewById(R.id.imvEmail).setOnClickListener(this);

		view.findViewById(R.id.btnDone).setOnClickListener(this);
		view.findViewById(R.id.btnNewTrip).setOnClickListener(this);
		btnReturnTrip.setOnClickListener(this);

		/**  Hide return trip button  */
		btnReturnTrip.setVisibility(View.GONE);

		//if trip type is "1" then show the return trip button 
		if(completedBooking.getTripType().equals("1"))
			btnReturnTrip.setVisibility(View.VISIBLE);

		return view;
	}

	/** onActivityCreated method for initialize the views  */
	@Override
	public void onActivityCreated(@Nullable Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);

		//   Restore from saved state, or from arguments if there is none
		if(savedInstanceState != null)
		{
			// A saved "resNum" takes precedence over the arguments, and either one overrides the
			// value onCreate read from bookingData; with neither present, the onCreate value
			// stays.
			getBundle(savedInstanceState);
		}
		else
		{
			getBundle(getArguments());
		}

		//	   Disable home button and set the header indicator.
		if(isAdded())
		{
			((MainActivity) getActivity()).getSupportActionBar().setHomeButtonEnabled(false);
			((MainActivity) getActivity()).getSupportActionBar().setHomeAsUpIndicator(R.drawable.back_no_arrow);


			/** Display reservation number  */
			txtReservationNo.setText(reservationNumber);

		}
	}

	private void getBundle(Bundle args)
	{
		try {
			/**  Set reservation number from bundle */
			if(args != null && args.containsKey("resNum"))
			{
				// The field is overwritten only when the key is present, so a bundle without
				// "resNum" keeps the current number.
				reservationNumber=args.getString("resNum");
			}

		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/** onSaveInstanceState method to save fragment state , if application is destroyed */
	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		try {
			// Saved under the same key getBundle reads, so onActivityCreated restores the number
			// after the fragment is recreated.
			outState.putString("resNum", reservationNumber);	   
		} catch (Exception e) {
			e.printStackTrace();
		}

	}
	@Override
	public void onPause() {
		// Cleared before the screen leaves the foreground so later screens get normal back
		// handling again.
		MainActivity.DISABLE_BACK=false;
		super.onPause();
	}

	@Override
	public void onResume() {
		// Set on every resume, so back is blocked again after returning from a share or the
		// reservation screen.
		MainActivity.DISABLE_BACK=true;
		super.onResume();
	}

	@Override
	public void onClick(View v) {
		// Declared outside the switch because the case branches share one scope.
		FragmentManager fm;
		Bundle bundle;
		switch (v.getId()) {

		// Done resets the shared booking and clears the back stack. It then reads the customer
		// record, stored as JSON under "custinfo", to pass the user id. A RideInfoData holding
		// only the reservation number identifies the booking to open.
		case R.id.btnDone:
			//		clear data
			MainActivity.bookingData=new ResDetailData();

			ConfirmBookingFragment.isBookingDone=true;
			
			//			open the reservation details screen
			((MainActivity) getActivity()).clearBackStack();
			CryptoManager prefManager = CryptoManager.getInstance(getActivity());
			CustInfoData mCustInfoData=new Gson().fromJson(prefManager.getPrefs().getString("custinfo", ""), CustInfoData.class);
			
			RideInfoData rideInfoData=new RideInfoData();
			rideInfoData.setResNum(reservationNumber);
			
			
			Intent mIntent = new Intent(getActivity(), ViewReservationActivity.class);
			mIntent.putExtra("getUserID", mCustInfoData.getUserID());
			mIntent.putExtra("isMyHistory", false);
			mIntent.putExtra("mRideInfoDatas", rideInfoData);			
			// Started through the activity, so the result for request code 199 goes to the
			// activity's onActivityResult, not this fragment's.
			getActivity().startActivityForResult(mIntent, 199);
			
			
			break;

			
		case R.id.btnNewTrip:
			//		clear data
			MainActivity.bookingData=new ResDetailData();

			//			replace main fragment to BookingFragment
			ConfirmBookingFragment.isBookingDone=true;
			fm=getActivity().getSupportFragmentManager();
			// Popping with a null name and INCLUSIVE removes every back-stack entry. The replace
			// is not added to the back stack, so BookingFragment becomes the root screen.
			fm.popBackStack(null, FragmentManager.POP_BACK_STACK_INCLUSIVE);
			fm.beginTransaction().replace(R.id.fragmentContainer, new BookingFragment()).commit();

			break;
			
		case R.id.btnReturnTrip:
			//		clear data
			MainActivity.bookingData=new ResDetailData();
			
			//			replace main fragment to BookingFragment
			ConfirmBookingFragment.isBookingDone=true;
			
			/**  Switch dropoff, pickup locations for return trip  */
			MainActivity.bookingData.setTripType(completedBooking.getTripType());
			// These fields copy over unchanged; only the locations and airport details are swapped
			// below.
			MainActivity.bookingData.setHours(completedBooking.getHours());
			MainActivity.bookingData.setResTime(completedBooking.getResTime());
			// The getter yields a boolean while the setter takes a string, so true becomes "Y" and
			// false "N".
			MainActivity.bookingData.setIsLocal(completedBooking.getIsLocal() ?"Y" : "N");
			MainActivity.bookingData.setPackageInfo(completedBooking.getPackageInfo());
			MainActivity.bookingData.setAdditionalNote(completedBooking.getAdditionalNote());
			MainActivity.bookingData.setSpecialRequest(completedBooking.getSpecialRequest());
			
			
			// The new pickup comes from the old drop-off, carrying the airport and airline names
			// when it was an airport. A plain street address becomes a non-airport pickup. In any
			// other case the pickup stays unset on the fresh object.
			if(completedBooking.getIsAirportDO())
			{
				MainActivity.bookingData.setIsAirportPU("Y");
				MainActivity.bookingData.setAirportName(completedBooking.getDOAirportName());
				MainActivity.bookingData.setAirlineName(completedBooking.getDOAirlineName());
				MainActivity.bookingData.setPickupLocation(completedBooking.getDropOffLocation());
			}
			else if(completedBooking.getDropOffLocation().isStreetAddress())
			{
				MainActivity.bookingData.setIsAirportPU("N");
				MainActivity.bookingData.setPickupLocation(completedBooking.getDropOffLocation());
			}
			
			// The new drop-off is always the old pickup, flagged as an airport only when the old
			// pickup was one. Example: airport A to a street address gives a street pickup ("N")
			// and airport A drop-off ("Y").
			if(completedBooking.getIsAirportPU())
			{
				MainActivity.bookingData.setIsAirportDO("Y");
				MainActivity.bookingData.setDOAirportName(completedBooking.getAirportName());
				MainActivity.bookingData.setDOAirlineName(completedBooking.getAirlineName());
				MainActivity.bookingData.setDropOffLocation(completedBooking.getPickupLocation());
			}
			else
			{
				MainActivity.bookingData.setIsAirportDO("N");
				MainActivity.bookingData.setDropOffLocation(completedBooking.getPickupLocation());
			}
			
				
			bundle=new Bundle();
			// The "from" argument lets the new BookingFragment see that it was opened as a return
			// trip.
			bundle.putString("from", "returntrip");
			BookingFragment bookingFragment=  new BookingFragment();
			bookingFragment.setArguments(bundle);
			
			fm=getActivity().getSupportFragmentManager();
			fm.popBackStack(null, FragmentManager.POP_BACK_STACK_INCLUSIVE);
			fm.beginTransaction().replace(R.id.fragmentContainer, bookingFragment).commit();

			break;
			
			/**
			 *   FACEBOOK SHARE OPTION.
			 *   
			 */
		case R.id.imvFacebook:

			// Each tap gets the manager and calls init with the activity before posting. Posting
			// depends on that init call.
			facebookManager = FacebookManager.getInstance(FACEBOOK_APPID,permissions);
			facebookManager.init(getActivity());
			facebookManager.postMessageOnWall(message);

			break;

			
			/**
			 *   GOOGLE+ SHARE OPTION.
			 *   
			 */
		case R.id.imvGoogle:



			// The content URL is built from the package name the same way as the link inside
			// message.
			Intent shareIntent = new PlusShare.Builder(getActivity())
					.setType("text/plain")
					.setText(message)
					.setContentUrl(Uri.parse("https://play.google.com/store/apps/details?id="+getActivity().getPackageName()))
											.getIntent();

					startActivity(shareIntent);


			break;

			
			/**
			 *   TWITER SHARE OPTION.
			 *   
			 */

		case R.id.imvTwitter:

			// A new TwitterApp and listener are made on each tap, so twitter always points at the
			// instance whose listener is current.
			twitter = new TwitterApp(getActivity(), CONSUMER_KEY,CONSUMER_SECRET);

			twitter.setListener(new TwitterAuthListener() {
				public void onError(String value) {
					// A failed authorization resets the stored token, so the next tap takes the
					// authorize path again.
					twitter.resetAccessToken();
				}

				// Runs once authorization finishes, posting the same message as the direct path
				// below.
				public void onComplete(String value) {
					(new asyncTwitterShare()).execute();
				}
			});

			// With a stored token the post starts at once. Without one, authorize() is called and
			// the post waits for the listener's onComplete.
			if(twitter.hasAccessToken()){
				(new asyncTwitterShare()).execute();
			}else{
				twitter.authorize();
			}


			break;
			
			//**  Email share option  **//
		case R.id.imvEmail:
			Intent i = new Intent(Intent.ACTION_SEND);
			i.setType("plain/text");
			// An empty recipient array leaves the address for the user to fill in.
			i.putExtra(Intent.EXTRA_EMAIL, new String[] {});
			// The subject string is looked up by resource name at runtime. If that name doesn't
			// exist, getIdentifier returns 0 and getString throws Resources.NotFoundException.
			i.putExtra(Intent.EXTRA_SUBJECT, getString(getResources().getIdentifier("concord_share_subject", "string", getActivity().getPackageName())));
			i.putExtra(Intent.EXTRA_TEXT   , message);

			// An empty chooser title lets the system list every app that can handle the send.
			startActivity(Intent.createChooser(i, ""));


			break;

		default:
			break;
		}

	}

	
	/** Async task to share application on twitter  */
	private class asyncTwitterShare extends AsyncTask<Void, Void, Void>
	{
		@Override
		protected void onPreExecute() {
			// The dialog is created on the main thread before the background post.
			progressDialog=new MyProgressDialog(getActivity());
			super.onPreExecute();
		}

		@Override
		protected Void doInBackground(Void... arg0) {
			try {
				// updateStatus does network work, so it runs off the main thread. Any exception is
				// printed and swallowed, so onPostExecute always runs.
				twitter.updateStatus(message);
			} catch (Exception e) {
				e.printStackTrace();
			}
			return null;
		}

		@Override
		protected void onPostExecute(Void result) {
			super.onPostExecute(result);
			// Dismisses only a dialog that is showing, so it does nothing otherwise.
			if(progressDialog != null && progressDialog.isShowing())
				progressDialog.dismiss();
		}
	}
}
