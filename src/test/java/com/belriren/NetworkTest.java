/*
 * Tests the request layer. NetworManager gives each queued request an id and reports its answer or
 * error to listeners with that id. AsyncWebServiceLoader fetches one URL and reports through a
 * Callbacks object. setUp registers a listener that records each outcome by request id, so tests
 * can read back both answers and errors.
 */
package com.belriren;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.net.ConnectivityManager;
import android.os.Looper;

import com.belriren.listeners.Callbacks;
import com.belriren.listeners.Requestlistener;
import com.belriren.network.AsyncWebServiceLoader;
import com.belriren.network.NetworManager;
import com.belriren.network.RequestMethod;
import com.belriren.request.WebServiceRequestBuilder;
import com.belriren.utils.Toast;

import java.net.InetAddress;
import java.net.ServerSocket;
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
	/**
	 * Keyed by request id; a success stores the raw JSON and an error stores "error: " followed by
	 * the message.
	 */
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
		// Two logins are queued back to back, one with a wrong password and one with the right
		// one.
		int wrong = manager.addRequest(WebServiceRequestBuilder.getLoginRequest(activity, "anna.meyer@example.com", "nope"),
				RequestMethod.POST, activity, "ws_Login");
		int right = manager.addRequest(WebServiceRequestBuilder.getLoginRequest(activity, "anna.meyer@example.com", "anna-pass"),
				RequestMethod.POST, activity, "ws_Login");
		// Different ids let each answer be matched to its own request.
		assertTrue(wrong != right);
		TestSupport.waitFor(() -> answers.size() == 2);

		// The service marks the refused login with ReturnStatus Code 0 and the accepted one with
		// 1.
		assertEquals(0, new JSONObject(answers.get(wrong)).getJSONObject("ReturnStatus").getInt("Code"));
		assertEquals(1, new JSONObject(answers.get(right)).getJSONObject("ReturnStatus").getInt("Code"));
	}

	@Test
	public void withoutNetworkARequestFailsAsATimeOutOnceItsIdIsKnown() throws Exception {
		ConnectivityManager cm = (ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE);
		// A null active network info stands for no connection.
		shadowOf(cm).setActiveNetworkInfo(null);
		// One-element arrays let the anonymous listener write values the test reads afterwards.
		int[] id = { -1 };
		boolean[] known = new boolean[1];
		NetworManager.getInstance().addListener(new Requestlistener() {
			public void onSuccess(int requestId, String json) {
			}

			public void onError(int requestId, String error) {
				// id[0] is set only after addRequest returns. If the error arrived during
				// addRequest, it would be compared with -1 and known would stay false.
				known[0] = requestId == id[0];
			}
		});
		id[0] = NetworManager.getInstance().addRequest(WebServiceRequestBuilder.getForgotPasswordRequest("a@b.example"),
				RequestMethod.POST, activity, "SendMailForgotPassword");
		// The error is posted to the main looper, so idling delivers it.
		shadowOf(Looper.getMainLooper()).idle();

		assertTrue(known[0]);
		// Without a network the error message is the class name of SocketTimeoutException.
		assertEquals("error: " + SocketTimeoutException.class.getName(), answers.get(id[0]));
		// displayError turns that message into concord_no_internet followed by "\nError Code: TO".
		Toast.displayError(activity, answers.get(id[0]));
		TestSupport.expectDialog(activity.getString(R.string.concord_no_internet) + "\nError Code: TO");
	}

	/** What the loader reports for a request, as "error: ..." when it calls onError. */
	private static String load(String url, RequestMethod method, HashMap<String, String> params) throws Exception {
		// Stays null until either callback runs, which is what the wait below checks.
		String[] result = new String[1];
		AsyncWebServiceLoader loader = new AsyncWebServiceLoader(url, method, params);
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
		return result[0];
	}

	@Test
	public void theLoaderTakesTheJsonOutOfTheXmlStringWrapper() throws Exception {
		// The service wraps its JSON in an XML string element. The loader must return only the
		// JSON inside it.
		String result = load(service.serviceUrl() + "ws_GetFAQPage", RequestMethod.POST, WebServiceRequestBuilder.getRequest("101"));

		assertFalse(result.contains("<string"));
		assertTrue(new JSONObject(result).getString("HtmlDoc").contains("FAQ"));
	}

	@Test
	public void aPostWithNoFieldsIsSentAndAFailedGetIsAnError() throws Exception {
		// An empty parameter map is still sent as a POST, and the service answers with a
		// ReturnStatus.
		String answer = load(service.serviceUrl() + "ws_GetCarTypes", RequestMethod.POST, new HashMap<String, String>());
		assertTrue(answer, new JSONObject(answer).has("ReturnStatus"));

		// Binding port 0 picks a free loopback port; closing it at once leaves a port with no
		// listener, so the GET fails and comes back through onError.
		ServerSocket closed = new ServerSocket(0, 1, InetAddress.getLoopbackAddress());
		closed.close();
		assertTrue(load("http://127.0.0.1:" + closed.getLocalPort() + "/", RequestMethod.GET, new HashMap<String, String>())
				.startsWith("error: "));
	}
}
