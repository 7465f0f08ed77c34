package com.belriren;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.net.ConnectivityManager;

import com.belriren.listeners.Callbacks;
import com.belriren.listeners.Requestlistener;
import com.belriren.network.AsyncWebServiceLoader;
import com.belriren.network.NetworManager;
import com.belriren.network.RequestMethod;
import com.belriren.request.WebServiceRequestBuilder;
import com.belriren.utils.Toast;

import java.net.SocketTimeoutException;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import stub.ServiceStandIn;

@RunWith(RobolectricTestRunner.class)
public class NetworkTest {
	private ServiceStandIn service;
	private Activity activity;
	private final Map<Integer, String> answers = new HashMap<Integer, String>();

	@Before
	public void setUp() throws Exception {
		service = TestSupport.fresh();
		activity = Robolectric.buildActivity(Activity.class).setup().get();
		NetworManager.getInstance().addListener(new Requestlistener() {
			@Override
			public void onSuccess(int requestId, String json) {
				answers.put(requestId, json);
			}

			@Override
			public void onError(int requestId, String error) {
				answers.put(requestId, "error: " + error);
			}
		});
	}

	@Test
	public void eachAnswerComesBackWithTheIdOfItsRequest() throws Exception {
		NetworManager manager = NetworManager.getInstance();
		int wrong = manager.addRequest(WebServiceRequestBuilder.getLoginRequest(activity, "anna.meyer@example.com", "nope"),
				RequestMethod.POST, activity, "ws_Login");
		int right = manager.addRequest(WebServiceRequestBuilder.getLoginRequest(activity, "anna.meyer@example.com", "anna-pass"),
				RequestMethod.POST, activity, "ws_Login");
		assertTrue(wrong != right);
		TestSupport.waitFor(() -> answers.size() == 2);

		assertEquals(0, new JSONObject(answers.get(wrong)).getJSONObject("ReturnStatus").getInt("Code"));
		assertEquals(1, new JSONObject(answers.get(right)).getJSONObject("ReturnStatus").getInt("Code"));
	}

	@Test
	public void withoutNetworkARequestFailsAtOnceAsATimeOut() throws Exception {
		ConnectivityManager cm = (ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE);
		shadowOf(cm).setActiveNetworkInfo(null);
		int id = NetworManager.getInstance().addRequest(WebServiceRequestBuilder.getForgotPasswordRequest("a@b.example"),
				RequestMethod.POST, activity, "SendMailForgotPassword");

		assertEquals("error: " + SocketTimeoutException.class.getName(), answers.get(id));
		Toast.displayError(activity, answers.get(id));
		TestSupport.expectDialog(activity.getString(R.string.concord_no_internet) + "\nError Code: TO");
	}

	@Test
	public void theLoaderTakesTheJsonOutOfTheXmlStringWrapper() throws Exception {
		String[] result = new String[1];
		AsyncWebServiceLoader loader = new AsyncWebServiceLoader(service.serviceUrl() + "ws_GetFAQPage", RequestMethod.POST,
				WebServiceRequestBuilder.getRequest("101"));
		loader.setCallback(new Callbacks() {
			@Override
			public void onResponse(String response) {
				result[0] = response;
			}

			@Override
			public void onError(String error) {
				result[0] = "error: " + error;
			}
		});
		loader.execute();
		TestSupport.waitFor(() -> result[0] != null);

		assertFalse(result[0].contains("<string"));
		assertTrue(new JSONObject(result[0]).getString("HtmlDoc").contains("FAQ"));
	}
}
