/*
 * Drives the profile screens. MyProfileMainFragment shows the signed-in customer, and its edit
 * buttons open MyProfileEditFragment in different modes: name and picture, phones, e-mails and
 * corporate answers. Outcomes are checked in three places: the views, the custinfo JSON in
 * CryptoManager's prefs (read back with Gson), and the service, through its outbox or a fresh
 * request. The default customer has one phone; some tests sign in as other customers to get
 * corporate answers or empty contact lists.
 */
package com.belriren;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.belriren.data.CustInfoData;
import com.belriren.fragments.MyProfileEditFragment;
import com.belriren.fragments.MyProfileMainFragment;
import com.belriren.utils.CryptoManager;
import com.google.gson.Gson;

import java.io.File;
import java.io.FileOutputStream;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

import stub.ServiceStandIn;

@RunWith(RobolectricTestRunner.class)
public class ProfileTest {
	/**
	 * Kept so tests can read the mail the service sends.
	 */
	private ServiceStandIn service;
	private MainActivity activity;

	@Before
	public void setUp() throws Exception {
		service = TestSupport.fresh();
		// The default customer has one phone, named Home.
		activity = TestSupport.signIn("lena.park@example.com", "lena-pass");
	}

	private Fragment top() {
		// Idling first lets committed or popped fragment transactions take effect before the
		// container is read.
		shadowOf(Looper.getMainLooper()).idle();
		return activity.getSupportFragmentManager().findFragmentById(R.id.fragmentContainer);
	}

	private MyProfileMainFragment openProfile() {
		// Drawer entry 1 is the profile for every customer used here.
		return (MyProfileMainFragment) TestSupport.openDrawerEntry(activity, 1);
	}

	private CustInfoData stored() {
		// Reads back the customer data that edits keep locally, as stored JSON turned into
		// CustInfoData.
		return new Gson().fromJson(CryptoManager.getInstance(activity).getPrefs().getString("custinfo", ""), CustInfoData.class);
	}

	@Test
	public void theProfileShowsTheCustomerAndMailsAPasswordChange() throws Exception {
		MyProfileMainFragment profile = openProfile();
		// The name is shown in capitals and may be padded, so it is trimmed before comparing.
		assertEquals("LENA PARK", ((TextView) profile.getView().findViewById(R.id.txtName)).getText().toString().trim());
		assertEquals(1, ((ListView) profile.getView().findViewById(R.id.phoneListView)).getAdapter().getCount());

		profile.getView().findViewById(R.id.btnChangepwd).performClick();
		TestSupport.expectDialog(activity.getString(R.string.send_mail_change_password));
		// The change-password mail is the last one in the outbox, addressed to this customer.
		String mail = service.outbox().get(service.outbox().size() - 1);
		assertTrue(mail, mail.startsWith("To: lena.park@example.com\nSubject: Change your password"));
	}

	@Test
	public void aNewNameIsKeptAndShownBackOnTheProfile() throws Exception {
		// Edit opens the edit screen in name-and-picture mode.
		openProfile().getView().findViewById(R.id.btnEdit).performClick();
		MyProfileEditFragment edit = (MyProfileEditFragment) top();
		((EditText) edit.getView().findViewById(R.id.edtFirstname)).setText("Lina");
		edit.getView().findViewById(R.id.btnSave).performClick();
		// Saving shows a toast and updates the locally kept first name.
		TestSupport.expectToast("Your details are saved.");
		assertEquals("Lina", stored().getFirstName());

		activity.getSupportFragmentManager().popBackStack();
		TestSupport.waitFor(() -> top() instanceof MyProfileMainFragment);
		// Back on the profile, the name shown is rebuilt from the saved first name.
		assertEquals("LINA PARK", ((TextView) top().getView().findViewById(R.id.txtName)).getText().toString().trim());
	}

	@Test
	public void aPhoneIsAddedThenRemovedAndAnEMailNeedsANickname() throws Exception {
		// The phone edit button opens the edit screen in phone mode.
		openProfile().getView().findViewById(R.id.btnPhoneEdit).performClick();
		MyProfileEditFragment edit = (MyProfileEditFragment) top();
		edit.getView().findViewById(R.id.btnSave).performClick();
		((EditText) edit.getView().findViewById(R.id.edtAddPhoneNumber)).setText("3125550177");
		((EditText) edit.getView().findViewById(R.id.edtAddPhoneNickname)).setText("Car");
		edit.getView().findViewById(R.id.btnAddPhoneSubmit).performClick();
		// The added phone is kept, so the stored list grows from one to two.
		TestSupport.waitFor(() -> stored().getPhoneContacts().size() == 2);

		ListView phones = (ListView) edit.getView().findViewById(R.id.phoneListView);
		TestSupport.waitFor(() -> phones.getAdapter().getCount() == 2);
		// Deleting row 0 asks for confirmation before removing the phone.
		phones.getAdapter().getView(0, null, phones).findViewById(R.id.imvDelete).performClick();
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		// The list is sorted by nickname, so the new "Car" phone comes first.
		TestSupport.waitFor(() -> stored().getPhoneContacts().size() == 1);
		assertEquals("Home", stored().getPhoneContacts().get(0).getNickName());

		activity.getSupportFragmentManager().popBackStack();
		TestSupport.waitFor(() -> top() instanceof MyProfileMainFragment);
		// The e-mail edit button opens the same fragment class in e-mail mode.
		top().getView().findViewById(R.id.btnEmailEdit).performClick();
		edit = (MyProfileEditFragment) top();
		edit.getView().findViewById(R.id.btnSave).performClick();
		((EditText) edit.getView().findViewById(R.id.edtAddEmailAddress)).setText("lena@park.example");
		edit.getView().findViewById(R.id.btnAddEmailSubmit).performClick();
		// An address with no nickname is refused with a dialog and is not added, so one e-mail
		// remains.
		TestSupport.expectDialog("Enter Nickname");
		assertEquals(1, stored().getEmailContacts().size());
	}

	@Test
	public void theFirstPhoneAndTheFirstEMailAreListed() throws Exception {
		// This customer starts with no phone and no e-mail, so each list gets its first entry here
		// and must become visible.
		activity = TestSupport.signIn("dana.kim@example.com", "dana-pass");
		openProfile().getView().findViewById(R.id.btnPhoneEdit).performClick();
		MyProfileEditFragment edit = (MyProfileEditFragment) top();
		edit.getView().findViewById(R.id.btnSave).performClick();
		((EditText) edit.getView().findViewById(R.id.edtAddPhoneNumber)).setText("3125550177");
		((EditText) edit.getView().findViewById(R.id.edtAddPhoneNickname)).setText("Car");
		edit.getView().findViewById(R.id.btnAddPhoneSubmit).performClick();
		ListView phones = (ListView) edit.getView().findViewById(R.id.phoneListView);
		TestSupport.waitFor(() -> phones.getAdapter().getCount() == 1 && phones.getVisibility() == View.VISIBLE);

		activity.getSupportFragmentManager().popBackStack();
		TestSupport.waitFor(() -> top() instanceof MyProfileMainFragment);
		top().getView().findViewById(R.id.btnEmailEdit).performClick();
		MyProfileEditFragment emails = (MyProfileEditFragment) top();
		emails.getView().findViewById(R.id.btnSave).performClick();
		((EditText) emails.getView().findViewById(R.id.edtAddEmailAddress)).setText("dana@kim.example");
		((EditText) emails.getView().findViewById(R.id.edtAddEmailNickname)).setText("Home");
		emails.getView().findViewById(R.id.btnAddEmailSubmit).performClick();
		ListView list = (ListView) emails.getView().findViewById(R.id.emailListView);
		TestSupport.waitFor(() -> list.getAdapter().getCount() == 1 && list.getVisibility() == View.VISIBLE);
		assertEquals("dana@kim.example", stored().getEmailContacts().get(0).getEmailAddress());

		// Made anew from its saved state, as after a rotation, the screen keeps its mode.
		MyProfileEditFragment again = new MyProfileEditFragment();
		// The saved state is taken from the e-mail-mode instance; the e-mail list being visible
		// again shows the mode was restored.
		again.setInitialSavedState(activity.getSupportFragmentManager().saveFragmentInstanceState(emails));
		activity.getSupportFragmentManager().beginTransaction().replace(R.id.fragmentContainer, again).commit();
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(View.VISIBLE, again.getView().findViewById(R.id.emailListView).getVisibility());
	}

	@Test
	public void aSavedCorporateAnswerPickedFromItsListIsKeptForTheNextSignIn() throws Exception {
		// A corporate customer whose profile has corporate answers, edited through
		// btnCorporateEdit.
		activity = TestSupport.signIn("ben.okafor@example.com", "ben-pass");
		openProfile().getView().findViewById(R.id.btnCorporateEdit).performClick();
		MyProfileEditFragment edit = (MyProfileEditFragment) top();
		((Spinner) edit.getView().findViewById(R.id.spnRideReason)).setSelection(2);
		((ToggleButton) edit.getView().findViewById(R.id.btnSave1)).setChecked(true);
		((EditText) edit.getView().findViewById(R.id.edt3)).setText("CD34");
		((EditText) edit.getView().findViewById(R.id.edt4)).setText("E200");
		// Spinner position 2 is the answer "Engineering", and checking btnSave1 keeps it as the
		// saved default.
		edit.getView().findViewById(R.id.btnSave).performClick();
		TestSupport.expectToast("Thank you.");
		assertEquals("Engineering", stored().getAcctReqs().get(0).getDefValue());

		// Signing in again reloads the customer from the service, so the default must have been
		// stored there, not only locally.
		activity = TestSupport.signIn("ben.okafor@example.com", "ben-pass");
		assertEquals("Engineering", stored().getAcctReqs().get(0).getDefValue());
	}

	@Test
	public void aNewPictureIsCroppedUploadedAndLoadedBack() throws Exception {
		openProfile().getView().findViewById(R.id.btnEdit).performClick();
		MyProfileEditFragment edit = (MyProfileEditFragment) top();
		// A 600×400 PNG in the cache directory serves as the picked picture.
		File photo = new File(activity.getCacheDir(), "photo.png");
		try (FileOutputStream out = new FileOutputStream(photo)) {
			Bitmap.createBitmap(600, 400, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		// Request code 3 with the picture's URI makes the fragment start a crop activity.
		edit.onActivityResult(3, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(photo)));
		Intent crop = shadowOf(activity).getNextStartedActivity();
		// The crop activity is built from the class named in the started intent, then its result
		// is fed back with request code 4.
		Activity cropper = Robolectric.buildActivity(Class.forName(crop.getComponent().getClassName()).asSubclass(Activity.class), crop)
				.setup().get();
		edit.onActivityResult(4, shadowOf(cropper).getResultCode(), shadowOf(cropper).getResultIntent());
		// The cropped picture is shown once it is loaded.
		TestSupport.waitFor(() -> edit.getView().findViewById(R.id.progressBar).getVisibility() == View.GONE);
		// Save uploads the cropped picture. The service then returns a Picture for UserID 104 on
		// request.
		edit.getView().findViewById(R.id.btnSave).performClick();

		TestSupport.waitFor(() -> {
			try {
				return new JSONObject(TestSupport.post("ws_GetCustomerPicture", "{\"UserID\":\"104\"}")).has("Picture");
			} catch (Exception e) {
				return false;
			}
		});
		TestSupport.expectToast("Your details are saved.");
	}

	@Test
	public void aPlainFirstAnswerShowsItsSavedDefault() throws Exception {
		activity = TestSupport.signIn("omar.hale@example.com", "omar-pass");
		// For this customer the first corporate answer is a plain field, shown with its saved
		// default.
		EditText first = (EditText) openProfile().getView().findViewById(R.id.edt2);
		assertEquals(View.VISIBLE, first.getVisibility());
		assertEquals("AB12", first.getText().toString());
	}

	@Test
	public void aCorporateAnswerIsCheckedByTheService() throws Exception {
		activity = TestSupport.signIn("ben.okafor@example.com", "ben-pass");
		openProfile().getView().findViewById(R.id.btnCorporateEdit).performClick();
		MyProfileEditFragment edit = (MyProfileEditFragment) top();
		((Spinner) edit.getView().findViewById(R.id.spnRideReason)).setSelection(2);
		((EditText) edit.getView().findViewById(R.id.edt3)).setText("CD34");
		((EditText) edit.getView().findViewById(R.id.edt4)).setText("E999");
		// The service rejects employee ID E999 with a dialog; the same form is then saved with
		// E200, which it accepts.
		edit.getView().findViewById(R.id.btnSave).performClick();
		TestSupport.expectDialog("Employee ID is not valid.");

		((EditText) edit.getView().findViewById(R.id.edt4)).setText("E200");
		edit.getView().findViewById(R.id.btnSave).performClick();
		TestSupport.expectToast("Thank you.");
	}
}
