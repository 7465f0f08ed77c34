/*
 * Shows one HTML page in a WebView, either a ready "html" string passed in the arguments or a page
 * fetched from a web service picked by screenName ("terms", "faq", "about" or "support").
 * onActivityCreated reads the bundle, sets the host activity's title, shows an icon-and-text
 * header only when the page is to be fetched, sets up the WebView and then either renders the
 * string or calls loadTerms. One MyProgressDialog is shared by loadTerms and the WebViewClient
 * callbacks. It is shown when a request or page load starts and dismissed when a page finishes,
 * fails to load, or the response is refused or unreadable.
 */
package com.belriren.fragments;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.belriren.MainActivity;
import com.belriren.R;
import com.belriren.data.ConstantData;
import com.belriren.ViewReservationActivity;
import com.belriren.listeners.Callbacks;
import com.belriren.network.AsyncWebServiceLoader;
import com.belriren.network.RequestMethod;
import com.belriren.request.WebServiceRequestBuilder;
import com.belriren.utils.DialogHelper;
import com.belriren.utils.Log;
import com.belriren.utils.Toast;
import com.belriren.utils.Utils;
import com.belriren.views.MyProgressDialog;
import com.belriren.views.MyTextView;

import java.net.URLDecoder;

import org.json.JSONObject;

public class ViewHtmlFragment extends Fragment{
	/**
	 * Raw HTML to render. When non-empty, no request is made and the header is hidden.
	 */
	private String html="";
	/**
	 * Selects the header, the service endpoint and, with the value "non" inside
	 * ViewReservationActivity, the receipt title.
	 */
	private String screenName = "";
	private WebView mWebView = null;
	private ImageView img_page_icon = null;
	private MyTextView txtPageText = null;
	private RelativeLayout relative_Header_View = null;
	/**
	 * Created in onActivityCreated before the WebViewClient and loadTerms use it, and dismissed
	 * again in onDestroy.
	 */
	private MyProgressDialog myProgressDialog = null;
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View mView = inflater.inflate(R.layout.fragments_html_view, container, false);
		mWebView = (WebView) mView.findViewById(R.id.webView);
		img_page_icon = (ImageView)mView.findViewById(R.id.img_page_icon);
		txtPageText = (MyTextView)mView.findViewById(R.id.txtPageText);
		relative_Header_View = (RelativeLayout)mView.findViewById(R.id.relative_Header_View);
		return mView;
	}
	
	@Override
	public void onActivityCreated(@Nullable Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		try{
			// Saved state takes priority over the arguments. Both are read with the same keys, so
			// getBundle fills the fields the same way in either case.
			if(savedInstanceState!=null){
				getBundle(savedInstanceState);
			}else{
				getBundle(getArguments());
			}
			// Compares the exact runtime class with equals, so a subclass of either activity
			// matches neither branch and the title is left as it is.
			if(getActivity().getClass().equals(ViewReservationActivity.class) && screenName.equalsIgnoreCase("non")){
				((ViewReservationActivity)getActivity()).setTitle(R.string.receipt);
			}else if(getActivity().getClass().equals(MainActivity.class)){
				((MainActivity)getActivity()).setTitle("");
			}
			myProgressDialog = new MyProgressDialog(getActivity());
			// Dismissed right after creation so the dialog starts hidden until a load begins.
			myProgressDialog.dismiss();
			if (!Utils.isEmpty(html)) {
				relative_Header_View.setVisibility(View.GONE);
			} else {
				if (screenName.equalsIgnoreCase("terms")) {
					relative_Header_View.setVisibility(View.VISIBLE);
					txtPageText.setText(getString(R.string.menu_terms_conditions));
					img_page_icon.setImageResource(R.drawable.icon_terms_cond);
				} else if (screenName.equalsIgnoreCase("faq")) {
					relative_Header_View.setVisibility(View.VISIBLE);
					txtPageText.setText(getString(R.string.menu_faq));
					img_page_icon.setBackgroundResource(R.drawable.icon_faq);
				} else if (screenName.equalsIgnoreCase("about")) {
					relative_Header_View.setVisibility(View.VISIBLE);
					txtPageText.setText(getString(R.string.menu_about_us));
					img_page_icon.setBackgroundResource(R.drawable.icon_about_us);
				} else if (screenName.equalsIgnoreCase("support")) {
					relative_Header_View.setVisibility(View.VISIBLE);
					txtPageText.setText(getString(R.string.menu_support));
					img_page_icon.setBackgroundResource(R.drawable.icon_suport);
				}
			}
			mWebView.setBackgroundColor(Color.TRANSPARENT);
			mWebView.getSettings().setJavaScriptCanOpenWindowsAutomatically(true);
			mWebView.getSettings().setJavaScriptEnabled(true);
			mWebView.setLayerType(WebView.LAYER_TYPE_SOFTWARE, null);
			// Calling loadUrl and returning true keeps clicked links inside this WebView. Each
			// page load, including links, shows the shared dialog in onPageStarted and hides it on
			// finish or error.
			mWebView.setWebViewClient(new WebViewClient() {
		        @Override
		        public boolean shouldOverrideUrlLoading(WebView view, String url) {
		            view.loadUrl(url);
		            return true;
		        }
		        @Override
				public void onPageStarted(WebView view, String url, Bitmap favicon) {
					super.onPageStarted(view, url, favicon);
					myProgressDialog.show();
				}
				@Override
				public void onPageFinished(WebView view, String url) {
					super.onPageFinished(view, url);
					myProgressDialog.dismiss();
				}
				@Override
				public void onReceivedError(WebView view, int errorCode,
						String description, String failingUrl) {
					super.onReceivedError(view, errorCode, description, failingUrl);
					myProgressDialog.dismiss();
				}
		    });
			// A fetched page is never stored in html, so after a state restore it is requested
			// again, while a supplied string is re-rendered directly.
			if(!Utils.isEmpty(html)){
				mWebView.loadDataWithBaseURL(null, html, "text/html", "UTF-8", null);
			}else{
				loadTerms();
			}
		}catch (Exception e){
			e.printStackTrace();
		}
	}
	/**
	 * this method is used to get intent data for this fragment 
	 * @param bundle
	 */
	private void getBundle(Bundle bundle) {
		try{
			// The containsKey checks keep the "" defaults when a key is absent, so the later
			// equalsIgnoreCase and isEmpty calls still get a value.
			if(bundle.containsKey("screenName")){
				screenName = bundle.getString("screenName");
			}
			if(bundle.containsKey("html")){
				html = bundle.getString("html");
			}
		}catch (Exception e){
			e.printStackTrace();
		}
	}
	/*
	 * (non-Javadoc)
	 * @see android.support.v4.app.Fragment#onSaveInstanceState(android.os.Bundle)
	 */
	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		try{
			// Only non-empty values are saved, so a restored fragment keeps the "" defaults for
			// the others.
			if(!Utils.isEmpty(screenName)){
				outState.putString("screenName",screenName);
			}
			if(!Utils.isEmpty(html)){
				outState.putString("html",html);
			}
		}catch (Exception e){
			e.printStackTrace();
		}
	}
	/**
	 * Builds the endpoint by appending a service name to ConstantData.SERVICE_URL, for example
	 * "faq" gives SERVICE_URL + "ws_GetFAQPage". All four pages are POSTed with the same request
	 * body. The reply must carry ReturnStatus.Code == 1 together with HtmlDoc; any other code
	 * shows ReturnStatus.Message in a popup.
	 */
	private void loadTerms(){
		myProgressDialog.show();
		String url = "";
		if (screenName.equalsIgnoreCase("terms")) {
			url = ConstantData.SERVICE_URL + "ws_GetTermsPage";
		} else if (screenName.equalsIgnoreCase("faq")) {
			url = ConstantData.SERVICE_URL + "ws_GetFAQPage";
		} else if (screenName.equalsIgnoreCase("about")) {
			url = ConstantData.SERVICE_URL + "ws_GetAboutUsPage";
		} else if (screenName.equalsIgnoreCase("support")) {
			url = ConstantData.SERVICE_URL + "ws_GetSupportPage";
		}
		AsyncWebServiceLoader mAsyncWebServiceLoader = new AsyncWebServiceLoader(url, RequestMethod.POST, WebServiceRequestBuilder.getTermsAndConditionsRequest());
		mAsyncWebServiceLoader.setCallback(new Callbacks() {
			@Override
			public void onResponse(String result) {
				try {
					Log.e("HTMLLL", "result="+result);
					// if terms is successfully getting than load to web view, else show message
					JSONObject jObjResponse = new JSONObject(result);
					JSONObject jObjStatus = jObjResponse.getJSONObject("ReturnStatus");
					// On success the dialog is left for onPageFinished to dismiss once the html is
					// rendered; a refused page dismisses it here.
					if(jObjStatus.getInt("Code") == 1){
						// The decoded text goes only to the log; the WebView receives HtmlDoc
						// exactly as sent.
						Log.e("HTML", URLDecoder.decode(jObjResponse.getString("HtmlDoc"), "UTF-8"));
						mWebView.loadDataWithBaseURL(null, jObjResponse.getString("HtmlDoc"), "text/html", "UTF-8", null);
					} else {
						myProgressDialog.dismiss();
						DialogHelper.popupMessage(getActivity(), "", jObjStatus.getString("Message"), getString(R.string.ok), null, null, null, true);
					}
				} catch (Exception e) {
					// Malformed JSON or a missing key lands here, so the dialog is closed and the
					// error is shown as a toast.
					myProgressDialog.dismiss();
					e.printStackTrace();
					Toast.displayError(getActivity(), e.toString());
				}
			}
			@Override
			public void onError(String error) {
				myProgressDialog.dismiss();
				Toast.displayError(getActivity(), error);
			}
		});
		mAsyncWebServiceLoader.execute();
	}
	@Override
	public void onDestroy() {
		// Undoes the title set in onActivityCreated: back to view_reservation for a "non" receipt,
		// and blank in MainActivity.
		if(getActivity().getClass().equals(ViewReservationActivity.class) && screenName.equalsIgnoreCase("non")){
			((ViewReservationActivity)getActivity()).setTitle(R.string.view_reservation);
		}else if(getActivity().getClass().equals(MainActivity.class)){
			((MainActivity)getActivity()).setTitle("");
		}
		myProgressDialog.dismiss();
		super.onDestroy();
	}
}
