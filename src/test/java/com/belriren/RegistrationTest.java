/*
 * Drives RegistrationActivity end to end under Robolectric against the ServiceStandIn service,
 * which setUp resets through TestSupport.fresh before each test. The helpers first idle the main
 * looper and take the fragment on top of R.id.fragmentContainer, then type into it, click it and
 * walk from the registration form through the terms to the verification screen. A confirmation is
 * completed by finding the latest message to an address in the service outbox and opening its
 * link; pausing and resuming the activity then makes it see the confirmation. The tests cover a
 * full sign-up with a photo and a card, a device with no storage card, form checks and the
 * country-code picker, confirmations that must not count, an expired card, a corporate name edit
 * and a corporate contact request.
 */
package com.belriren;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import com.belriren.data.ConstantData;
import com.belriren.fragments.ContactUsSentFragment;
import com.belriren.fragments.CreditcardNewFragment;
import com.belriren.fragments.EditRegistrationFragment;
import com.belriren.fragments.RegistrationFragment;
import com.belriren.fragments.RegistrationVerificationFragment;
import com.belriren.fragments.TermsAndConditionsFragment;

import com.belriren.utils.CryptoManager;
import com.google.android.gcm.GCMBaseIntentService;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.URL;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowEnvironment;

import stub.ServiceStandIn;

@RunWith(RobolectricTestRunner.class)
public class RegistrationTest {
	/**
	 * Returned by fresh(); the tests read its outbox to find confirmation links and call confirm
	 * on it directly.
	 */
	private ServiceStandIn service;
	/**
	 * Kept so that tests can pause and resume the activity, which makes it check the confirmations
	 * again; the no-storage test replaces it with a new activity.
	 */
	private ActivityController<RegistrationActivity> controller;
	private RegistrationActivity activity;

	@Before
	public void setUp() throws Exception {
		// Puts the shared service back at its seed, so the outbox and the accounts do not carry
		// over from earlier tests; it also repoints the ConstantData URLs and clears the
		// NetworManager instance.
		service = TestSupport.fresh();
		// Set before the activity is built, so the mounted state is already in place while it is
		// created.
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		controller = Robolectric.buildActivity(RegistrationActivity.class).setup();
		activity = controller.get();
	}

	/**
	 * Idling first commits pending fragment transactions, so after a click that replaced the
	 * screen this returns the new fragment and not the old one.
	 */
	private Fragment top() {
		shadowOf(Looper.getMainLooper()).idle();
		return activity.getSupportFragmentManager().findFragmentById(R.id.fragmentContainer);
	}

	/**
	 * Looks up the top fragment on each call, so it always writes into whatever screen is showing
	 * at that moment.
	 */
	private void type(int id, String text) {
		((EditText) top().getView().findViewById(id)).setText(text);
	}

	/**
	 * Clicks through the top fragment's view, so a click that changes the screen takes effect at
	 * the next top() call.
	 */
	private void click(int id) {
		top().getView().findViewById(id).performClick();
	}

	/**
	 * Fills both email fields and both password fields with matching values; a test can overwrite
	 * one confirm field afterwards to get a mismatch.
	 */
	private void fillRegistration(String email) {
		type(R.id.edtFirstName, "Eva");
		type(R.id.edtLastName, "Lund");
		type(R.id.edtPhoneNo, "3125550777");
		type(R.id.edtEmail, email);
		type(R.id.edtConfEmail, email);
		type(R.id.edtPassword, "eva-pass");
		type(R.id.edtConfPassword, "eva-pass");
	}

	/** Enters a card with the expiry month and year at these places of their lists, and goes on. */
	private void enterCard(int month, int year) {
		// The month and year arguments are spinner positions, not calendar values: (6, 4) is an
		// expiry the app accepts and (1, 1) one it refuses as expired.
		type(R.id.edtCardNumber, "4012888888881881");
		((Spinner) top().getView().findViewById(R.id.spnMonth)).setSelection(month);
		((Spinner) top().getView().findViewById(R.id.spnYear)).setSelection(year);
		type(R.id.edtSecurityCode, "321");
		type(R.id.edtZipcode, "60611");
		click(R.id.btnNext);
	}

	/** Follows the confirmation link of the last mail or SMS sent to an address. */
	private void followLink(String address) throws Exception {
		// Scans from the newest message back, so a later message to the same address wins over an
		// earlier one.
		List<String> outbox = service.outbox();
		for (int i = outbox.size() - 1; i >= 0; i--) {
			// The first line must be exactly "To: " and the address followed by a newline, so an
			// address that is only the start of a longer one does not match.
			if (outbox.get(i).startsWith("To: " + address + "\n")) {
				String link = outbox.get(i).replaceAll("(?s).*(http://\\S+).*", "$1");
				try (InputStream in = new URL(link).openStream()) {
					// The service answers a link it sent with the body "Confirmed."; any other
					// answer fails the test here.
					assertEquals("Confirmed.", new String(in.readAllBytes()));
				}
				// Only the newest matching message is followed, even when older ones exist.
				return;
			}
		}
		throw new AssertionError("nothing was sent to " + address);
	}

	/**
	 * Clicks btnNo only when the registration form is not already on top, so callers that already
	 * opened the form skip this step.
	 */
	private void reachVerification(String email) throws Exception {
		if (!(top() instanceof RegistrationFragment)) {
			click(R.id.btnNo);
		}
		assertTrue(top() instanceof RegistrationFragment);
		fillRegistration(email);
		click(R.id.btnNext);
		assertTrue(top() instanceof TermsAndConditionsFragment);
		// The terms are loaded into the WebView in the background; the wait holds until
		// loadDataWithBaseURL has been called with data that contains the heading, and only then
		// are the terms accepted.
		WebView terms = (WebView) top().getView().findViewById(R.id.webView);
		TestSupport.waitFor(() -> shadowOf(terms).getLastLoadDataWithBaseURL() != null
				&& shadowOf(terms).getLastLoadDataWithBaseURL().data.contains("<h2>Terms and conditions"));
		((CheckBox) top().getView().findViewById(R.id.chkAcceptTerms)).setChecked(true);
		click(R.id.btnSubmit);
		assertTrue(top() instanceof RegistrationVerificationFragment);
		// The SMS goes to the typed number with a leading 1; waiting for it lets a following
		// followLink on that address find a message.
		TestSupport.waitFor(() -> service.outbox().stream().anyMatch(m -> m.startsWith("To: 13125550777")));
	}

	/** Picks a photo from the gallery on the form and has it cropped, as the crop screen returns it. */
	private void choosePhoto() throws Exception {
		// Writes a real 300x200 PNG into the cache directory, so the app reads an actual file
		// through a file Uri.
		File photo = new File(activity.getCacheDir(), "photo.png");
		try (FileOutputStream out = new FileOutputStream(photo)) {
			Bitmap.createBitmap(300, 200, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		// Hands the file to the form as a result under request code 3; the form answers by
		// starting another activity.
		top().onActivityResult(3, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(photo)));
		// That started intent is built and run as a real activity, and its result code and intent
		// go back to the form under request code 4.
		Intent crop = shadowOf(activity).getNextStartedActivity();
		Activity cropper = Robolectric.buildActivity(Class.forName(crop.getComponent().getClassName()).asSubclass(Activity.class), crop)
				.setup().get();
		top().onActivityResult(4, shadowOf(cropper).getResultCode(), shadowOf(cropper).getResultIntent());
		// Runs the activity through pause and resume, as when the user comes back from the crop
		// screen.
		controller.pause().resume();
	}

	@Test
	public void aNewCustomerRegistersVerifiesAddsACardAndCanSignInLater() throws Exception {
		// Answers No on the first screen, which puts the registration form on top;
		// reachVerification then skips its own click.
		click(R.id.btnNo);
		// A photo from the gallery, cropped square, goes with the registration.
		choosePhoto();
		reachVerification("eva.lund@example.com");
		followLink("eva.lund@example.com");
		followLink("13125550777");
		// Coming back to the app checks the confirmations again.
		controller.pause().resume();
		// Both boxes are only ticked once the check that the resume starts has seen both the email
		// and the SMS confirmation.
		TestSupport.waitFor(() -> ((CheckBox) top().getView().findViewById(R.id.chkEmail)).isChecked()
				&& ((CheckBox) top().getView().findViewById(R.id.chkSMS)).isChecked());
		click(R.id.btnNext);
		assertTrue(top() instanceof CreditcardNewFragment);

		enterCard(6, 4);

		// An accepted card ends the registration by starting MainActivity.
		Intent main = TestSupport.waitForStartedActivity(RuntimeEnvironment.getApplication());
		assertEquals(MainActivity.class.getName(), main.getComponent().getClassName());
		MainActivity signedIn = TestSupport.signIn("eva.lund@example.com", "eva-pass");
		assertFalse(signedIn.isFinishing());
		// The userId that sign-in stores in the encrypted prefs is used to ask the service
		// directly for the picture, which shows the photo was uploaded.
		String userId = CryptoManager.getInstance(signedIn).getPrefs().getString("userId", "");
		assertTrue(TestSupport.post("ws_GetCustomerPicture", "{\"UserID\":\"" + userId + "\"}").contains("Picture"));
	}

	@Test
	public void withNoStorageCardThePhotoIsKeptInTheAppsFilesAndIsLeftOutOnceItIsGone() throws Exception {
		// The activity built in setUp was made with storage mounted, so a new activity is built
		// after the state is changed.
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_UNMOUNTED);
		controller = Robolectric.buildActivity(RegistrationActivity.class).setup();
		activity = controller.get();
		click(R.id.btnNo);
		choosePhoto();
		reachVerification("gus.lind@example.com");
		followLink("gus.lind@example.com");
		followLink("13125550777");
		controller.pause().resume();
		// Waits on btnNext being enabled rather than on the two checkboxes.
		TestSupport.waitFor(() -> top().getView().findViewById(R.id.btnNext).isEnabled());
		click(R.id.btnNext);

		// The photo was kept in the app's files directory; the assert requires the file to exist,
		// and deleting it before the card step checks that registration still finishes without it.
		assertTrue(new File(activity.getFilesDir(), "temp_photo.jpg").delete());
		enterCard(6, 4);
		Intent main = TestSupport.waitForStartedActivity(RuntimeEnvironment.getApplication());
		assertEquals(MainActivity.class.getName(), main.getComponent().getClassName());
	}

	@Test
	public void theFormRefusesABadEMailAndAMismatchedPassword() throws Exception {
		click(R.id.btnNo);
		// The email has no top-level domain, so the form refuses it with a toast.
		fillRegistration("eva.lund@example");
		click(R.id.btnNext);
		TestSupport.expectToast(activity.getString(R.string.enter_valid_email));
		// The second attempt has a valid email; only the confirm password is then changed, so the
		// mismatch is the only fault.
		fillRegistration("eva2@example.com");
		type(R.id.edtConfPassword, "other-pass");
		click(R.id.btnNext);
		TestSupport.expectToast(activity.getString(R.string.pass_not_same));
		// Neither refusal moves away from the form.
		assertTrue(top() instanceof RegistrationFragment);

		click(R.id.txtCountryCode);
		Intent pick = shadowOf(activity).getNextStartedActivity();
		// Built from the intent the form started, so the list activity gets the same extras.
		CountryCodeListActivity codes = Robolectric.buildActivity(CountryCodeListActivity.class, pick).setup().get();
		// The list is found as the first child of the content view.
		ListView countries = (ListView) ((ViewGroup) codes.findViewById(android.R.id.content)).getChildAt(0);
		// Position 2 of the list is expected to give +44.
		countries.performItemClick(null, 2, 2);
		// The picked code goes back to the form under request code 1.
		top().onActivityResult(1, shadowOf(codes).getResultCode(), shadowOf(codes).getResultIntent());
		assertEquals("+44", ((TextView) top().getView().findViewById(R.id.txtCountryCode)).getText().toString());
	}

	@Test
	public void aLinkThatWasNotSentConfirmsNothingAndAnExpiredCardIsRefused() throws Exception {
		// The form is not on top yet, so reachVerification clicks btnNo itself.
		reachVerification("finn.berg@example.com");
		// A code the service never sent confirms nothing and returns false.
		assertFalse(service.confirm("not-a-code"));
		// Resume starts the check, the sleep gives its background work time, and the second idle
		// delivers its result; after that the box must still be unticked and Next disabled.
		controller.pause().resume();
		shadowOf(Looper.getMainLooper()).idle();
		Thread.sleep(500);
		shadowOf(Looper.getMainLooper()).idle();
		assertFalse(((CheckBox) top().getView().findViewById(R.id.chkEmail)).isChecked());
		assertFalse(top().getView().findViewById(R.id.btnNext).isEnabled());
		// Nor does a push broadcast that another installed app sends; the app's own push does.
		String valid = "{\"aps\":{\"Tag\":\"VEmail\",\"Valid\":1}}";
		PackageInfo other = new PackageInfo();
		other.packageName = "com.example.other";
		other.applicationInfo = new ApplicationInfo();
		other.applicationInfo.packageName = other.packageName;
		// Installs a second package so that the broadcast can be sent from its context with the
		// same action and payload.
		shadowOf(activity.getPackageManager()).installPackage(other);
		activity.createPackageContext(other.packageName, 0)
				.sendBroadcast(new Intent(ConstantData.ACTION_GCM_PUSH).putExtra("message", valid));
		shadowOf(Looper.getMainLooper()).idle();
		assertFalse(((CheckBox) top().getView().findViewById(R.id.chkEmail)).isChecked());
		// The same payload handled as a received message by GCMIntentService ticks the email box.
		Robolectric.buildIntentService(GCMIntentService.class, new Intent(GCMBaseIntentService.ACTION_RECEIVE)
				.putExtra("message", valid)).handleIntent();
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(((CheckBox) top().getView().findViewById(R.id.chkEmail)).isChecked());

		// Real confirmations then enable Next, so the test can reach the card screen.
		followLink("finn.berg@example.com");
		followLink("13125550777");
		controller.pause().resume();
		TestSupport.waitFor(() -> top().getView().findViewById(R.id.btnNext).isEnabled());
		click(R.id.btnNext);
		// Spinner positions (1, 1) give an expiry the service refuses with this dialog.
		enterCard(1, 1);
		TestSupport.expectDialog("The card has expired.");
	}

	@Test
	public void aCorporateNameNotOnTheAccountIsEditedBeforeTheRegistrationGoesThrough() throws Exception {
		// Answers Yes, which opens the form with the account number and account name fields.
		click(R.id.btnYes);
		fillRegistration("carla.diaz@example.com");
		// The first name is changed after filling the form; the test expects that this name does
		// not pass the account check, so an edit screen shows later.
		type(R.id.edtFirstName, "Carl");
		type(R.id.edtLastName, "Diaz");
		type(R.id.edtAccountNo, "ACME01");
		type(R.id.edtAccountName, "Acme Corp");
		click(R.id.btnNext);
		((CheckBox) top().getView().findViewById(R.id.chkAcceptTerms)).setChecked(true);
		click(R.id.btnSubmit);
		TestSupport.waitFor(() -> service.outbox().stream().anyMatch(m -> m.startsWith("To: 13125550777")));
		followLink("carla.diaz@example.com");
		followLink("13125550777");
		controller.pause().resume();
		TestSupport.waitFor(() -> top().getView().findViewById(R.id.btnNext).isEnabled());
		click(R.id.btnNext);

		// After verification, Next leads to EditRegistrationFragment instead of the card screen.
		TestSupport.waitFor(() -> top() instanceof EditRegistrationFragment);
		// With the first name corrected the registration goes through and MainActivity starts.
		type(R.id.edtFirstName, "Carla");
		click(R.id.btnNext);
		Intent main = TestSupport.waitForStartedActivity(RuntimeEnvironment.getApplication());
		assertEquals(MainActivity.class.getName(), main.getComponent().getClassName());
	}

	@Test
	public void aCompanyAsksForACorporateAccount() throws Exception {
		// Opens the corporate contact form instead of the registration form.
		click(R.id.txtPleaseContactUs);
		type(R.id.edtName, "Gil Moss");
		type(R.id.edtPhoneNo, "3125550888");
		type(R.id.edtEmail, "gil@globex.example");
		type(R.id.edtCompany, "Globex");
		// Moves each of the four spinners off position 0 to position 1.
		for (int id : new int[] { R.id.spnIndustry, R.id.spnNoOfEmployee, R.id.spnPrimaryServiceArea, R.id.spnAnnualTransBudget }) {
			((Spinner) top().getView().findViewById(id)).setSelection(1);
		}
		type(R.id.edtBestTimeToCall, "Mornings");
		click(R.id.btnSubmit);

		TestSupport.waitFor(() -> top() instanceof ContactUsSentFragment);
		// The sent screen gets the company name as its accountName argument, and Continue carries
		// it into the registration form's account name field.
		assertEquals("Globex", top().getArguments().getString("accountName"));
		click(R.id.btnContinue);
		assertTrue(top() instanceof RegistrationFragment);
		assertEquals("Globex", ((EditText) top().getView().findViewById(R.id.edtAccountName)).getText().toString());
	}
}
