/*
 * Tests SignInActivity against the ServiceStandIn service, which setUp resets so that the seeded
 * accounts and an empty outbox are in place. The signIn helper fills the user name and password
 * and clicks sign-in on the one activity each test builds. Results are read through TestSupport,
 * which polls for the started activity, a dialog or a toast, and from the encrypted prefs the
 * sign-in writes.
 */
package com.belriren;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.AlertDialog;
import android.content.Intent;
import android.widget.EditText;

import com.belriren.utils.CryptoManager;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import stub.ServiceStandIn;

@RunWith(RobolectricTestRunner.class)
public class SignInActivityTest {
	private ServiceStandIn service;
	private SignInActivity activity;

	@Before
	public void setUp() throws Exception {
		service = TestSupport.fresh();
		// A single activity per test; signIn can be called several times on it, as the form checks
		// do.
		activity = Robolectric.buildActivity(SignInActivity.class).setup().get();
	}

	private void signIn(String email, String password) {
		((EditText) activity.findViewById(R.id.edtUserName)).setText(email);
		((EditText) activity.findViewById(R.id.edtPassword)).setText(password);
		activity.findViewById(R.id.btnSignIn).performClick();
	}

	@Test
	public void goodSignInStoresTheCustomerAndOpensTheMainScreen() throws Exception {
		signIn("anna.meyer@example.com", "anna-pass");

		Intent next = TestSupport.waitForStartedActivity(RuntimeEnvironment.getApplication());
		assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
		// custinfo holds the whole customer JSON and userId holds its UserID on its own; both are
		// written before the activity finishes.
		JSONObject custInfo = new JSONObject(CryptoManager.getInstance(activity).getPrefs().getString("custinfo", ""));
		assertEquals("101", custInfo.getString("UserID"));
		assertEquals("101", CryptoManager.getInstance(activity).getPrefs().getString("userId", ""));
		assertTrue(activity.isFinishing());
	}

	@Test
	public void wrongPasswordIsRefusedWithTheServiceMessage() throws Exception {
		signIn("anna.meyer@example.com", "not-her-password");

		// The message comes from the service and is shown in a dialog, and the activity stays
		// open.
		TestSupport.expectDialog("The e-mail address or the password is wrong.");
		assertTrue(!activity.isFinishing());
	}

	@Test
	public void theFormIsCheckedBeforeAnythingIsSent() throws Exception {
		// Each bad entry is followed by its own toast check, because expectToast only looks at the
		// latest toast; a password of one space counts as empty.
		signIn("", "x");
		TestSupport.expectToast(activity.getString(R.string.enter_email));
		signIn("anna.meyer@example.com", " ");
		TestSupport.expectToast(activity.getString(R.string.enter_pass));
		signIn("anna.meyer", "anna-pass");
		TestSupport.expectToast(activity.getString(R.string.invalid_email));
	}

	@Test
	public void forgotPasswordMailsANewPasswordThatSignsIn() throws Exception {
		activity.findViewById(R.id.txtForgotPassword).performClick();
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		((EditText) dialog.findViewById(R.id.edtEmail)).setText("dana.kim@example.com");
		// The positive button sends the entered address to the service, which mails the new
		// password.
		dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();

		TestSupport.expectToast("A new password has been sent to dana.kim@example.com.");
		String mail = service.outbox().get(service.outbox().size() - 1);
		// Takes the word between "your new password is " and the final period of the newest
		// message.
		String password = mail.replaceAll("(?s).*your new password is (\\S+)\\.$", "$1");
		signIn("dana.kim@example.com", password);
		assertEquals(MainActivity.class.getName(),
				TestSupport.waitForStartedActivity(RuntimeEnvironment.getApplication()).getComponent().getClassName());
	}
}
