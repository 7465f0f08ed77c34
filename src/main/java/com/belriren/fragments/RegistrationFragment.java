/*
 * Collects a user's registration details, checks them, and passes them as a JSON string to
 * TermsAndConditionsFragment together with an optional cropped profile photo. getBundle reads
 * either the fragment arguments or the saved state, sets existingAccountFlag and fills in fields.
 * It writes into views, so it can only run after onCreateView has found them, which is why
 * onActivityCreated calls it. A profile photo comes from the gallery or the camera, is written
 * into the single file mFileImage, is cropped by CropImage, and is then shown by displayImage,
 * which also sets the mImageUri sent onward. REGISTER_EMAIL and REGISTER_PHONE are static, so
 * every instance shares them.
 */
package com.belriren.fragments;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.telephony.PhoneNumberFormattingTextWatcher;
import android.telephony.PhoneNumberUtils;
import android.text.InputFilter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.belriren.CountryCodeListActivity;
import com.belriren.InternalStorageContentProvider;
import com.belriren.R;
import com.belriren.utils.ExternalStorage;
import com.belriren.utils.Log;
import com.belriren.utils.Toast;
import com.belriren.utils.Utils;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.display.RoundedVignetteBitmapDisplayer;

import eu.janmuller.android.simplecropimage.CropImage;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Map;
import java.util.regex.Pattern;

import org.json.JSONObject;

public class RegistrationFragment extends Fragment implements OnClickListener {
    private static final String TAG = RegistrationFragment.class.getName();

    /**
     * Request codes that onActivityResult uses to tell results apart, so each must be distinct.
     */
    private static final int INTENT_COUNTRY_CODE = 1;
    private static final int INTENT_CAMERA = 2;
    private static final int INTENT_GALLERY = 3;
    private static final int INTENT_CROP_IMAGE = 4;

    private TextView txtCountryCode = null;
    private ImageView imvProfile = null;

    private EditText edtFirstName = null;
    private EditText edtLastName = null;
    private EditText edtPhoneNo = null;
    private EditText edtEmail = null;
    private EditText edtConfEmail = null;
    private EditText edtPassword = null;
    private EditText edtConfPassword = null;
    private EditText edtAccountNo = null;
    private EditText edtAccountName = null;

    private DisplayImageOptions options = null;

    /**
     * These are static, so they outlive any single instance; getBundle overwrites them, and
     * doRegistration clears either one when the submitted value differs from it.
     */
    public static String REGISTER_EMAIL = "";
    public static String REGISTER_PHONE = "";

    /**
     * One temporary file is reused as the camera output, the copy of a gallery pick, the crop
     * input and the image that displayImage shows. It is chosen once in onCreate.
     */
    private File mFileImage = null;
    private Uri mImageUri = null;

    /**
     * getBundle reads this value. Any nonzero value makes the two account fields required in
     * doRegistration and marks the user as corporate in the data passed on.
     */
    private int existingAccountFlag = 0;

    /**
     * A single shared instance lets removeTextChangedListener detach the exact watcher object that
     * was added earlier.
     */
    private PhoneNumberFormattingTextWatcher mWatcher = new PhoneNumberFormattingTextWatcher();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        /**
         * Get public storage directory
         */

        try {
            // The file goes in the public Pictures directory when an external card is reported,
            // otherwise on the "sdCard" location. If neither key is present, it goes in the app's
            // own files, where InternalStorageContentProvider lets the camera write it.
            Map<String, File> externalLocations = ExternalStorage.getAllStorageLocations();
            // The map keys are the ones ExternalStorage.getAllStorageLocations reports; either
            // lookup may return null.
            File sdCard = externalLocations.get("sdCard");
            File externalSdCard = externalLocations.get("externalSdCard");
            if (externalSdCard != null)
                mFileImage = new File(Environment.getExternalStoragePublicDirectory(
                        Environment.DIRECTORY_PICTURES), "temp_photo.jpg");
            else if (sdCard != null)
                mFileImage = new File(sdCard.getAbsolutePath(), "temp_photo.jpg");
            else
                mFileImage = new File(getActivity().getFilesDir(), "temp_photo.jpg");
        } catch (Exception e) {
            e.printStackTrace();
            // If anything in the lookup above throws, the file falls back to a path under the
            // system data directory.
            mFileImage = new File(Environment.getDataDirectory(), "temp_photo.jpg");
        }

        // Display options for the rounded profile image
        options = new DisplayImageOptions.Builder().displayer(
                new RoundedVignetteBitmapDisplayer(getResources().getDimensionPixelSize(
                        R.dimen.profile_pic), getResources().getDimensionPixelSize(
                        R.dimen.margin_very_small))).build();

    }

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState) {
        // Passing a null root means the view is not attached here; the fragment manager attaches
        // the returned view itself.
        View view = inflater.inflate(R.layout.fragment_registration, null);

        edtFirstName = (EditText) view.findViewById(R.id.edtFirstName);
        edtLastName = (EditText) view.findViewById(R.id.edtLastName);
        edtPhoneNo = (EditText) view.findViewById(R.id.edtPhoneNo);
        edtEmail = (EditText) view.findViewById(R.id.edtEmail);
        edtConfEmail = (EditText) view.findViewById(R.id.edtConfEmail);
        edtPassword = (EditText) view.findViewById(R.id.edtPassword);
        edtConfPassword = (EditText) view.findViewById(R.id.edtConfPassword);
        edtAccountNo = (EditText) view.findViewById(R.id.edtAccountNo);
        edtAccountName = (EditText) view.findViewById(R.id.edtAccountName);
        imvProfile = (ImageView) view.findViewById(R.id.imvProfile);
        txtCountryCode = (TextView) view.findViewById(R.id.txtCountryCode);

        view.findViewById(R.id.btnNext).setOnClickListener(this);
        txtCountryCode.setOnClickListener(this);
        imvProfile.setOnClickListener(this);

        // Add and remove TextWatcher of TextView based on existing country
        // code
        if (txtCountryCode.getText().toString().trim().equals("+1")) {
            edtPhoneNo.addTextChangedListener(mWatcher);
            edtPhoneNo.setFilters(new InputFilter[] {
                    new InputFilter.LengthFilter(14) });
        } else {
            edtPhoneNo.removeTextChangedListener(mWatcher);
            edtPhoneNo.setFilters(new InputFilter[] {
                    new InputFilter.LengthFilter(10) });
        }
        return view;
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        // Saved state takes priority, so values typed in the corporate flow survive recreation. If
        // both bundles are null, getBundle swallows the resulting exception and the flag stays 0.
        super.onActivityCreated(savedInstanceState);

        // Get data from savedInstanceState or from Arguments
        if (savedInstanceState != null)
            getBundle(savedInstanceState);
        else
            getBundle(getArguments());

        /**
         * Based on Existing account flag, set visibility of EditTexts
         * 
         * If account flag is 0 then user is new, so set visibility as GONE
         * 
         * If account flag is 1 then user has existing account, so set
         * visibility as VISIBLE
         * 
         * If account flag is 2 then user is registering with corporate id, so
         * do not make editable EditTexts Account no, Account name and fill and
         * pass data to next step and set visibility as VISIBLE
         */

        if (existingAccountFlag == 0) { // New user
            edtAccountNo.setVisibility(View.GONE);
            edtAccountName.setVisibility(View.GONE);
        } else if (existingAccountFlag == 2) {
            // The disabled fields still hold their prefilled values, which doRegistration reads,
            // requires and sends.
            edtAccountNo.setEnabled(false);
            edtAccountName.setEnabled(false);
        }
    }

    /**
     * Get data from bundle
     * 
     * @param bundle
     */
    private void getBundle(Bundle bundle) {
        // A missing "email" or "phone" becomes "", so the equals checks in doRegistration never
        // see null. Any exception, including one from a null bundle, is only printed, and fields
        // already set keep their values.
        try {
            existingAccountFlag = bundle.getInt("existingAccount");
            REGISTER_EMAIL = bundle.getString("email") == null ? "" : bundle
                    .getString("email");
            REGISTER_PHONE = bundle.getString("phone") == null ? "" : bundle
                    .getString("phone");
            String url = bundle.getString("imageUri");
            if (!Utils.isEmpty(url)) {
                mImageUri = Uri.parse(url);
                // Shows the previously chosen photo again after the fragment is recreated.
                ImageLoader.getInstance().displayImage(mImageUri.toString(), imvProfile, options,
                        null);
            }
            // Only the corporate flow is prefilled. Both email fields get the same value, so the
            // confirmation check in doRegistration passes unless the user edits one of them.
            if (existingAccountFlag == 2) {
                edtFirstName.setText(bundle.getString("name"));
                txtCountryCode.setText(bundle.getString("countryCode"));
                edtPhoneNo.setText(bundle.getString("phone"));
                edtEmail.setText(bundle.getString("email"));
                edtConfEmail.setText(bundle.getString("email"));
                edtAccountNo.setText(bundle.getString("accountNo"));
                edtAccountName.setText(bundle.getString("accountName"));
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        try {
            // These keys match the ones getBundle reads, so the same method restores either the
            // arguments or this saved state.
            outState.putInt("existingAccount", existingAccountFlag);
            outState.putString("email", REGISTER_EMAIL);
            outState.putString("phone", REGISTER_PHONE);
            outState.putString("imageUri", mImageUri != null ? mImageUri.toString() : null);
            // For corporate users, "phone" and "email" are overwritten with the current field
            // text, so on restore REGISTER_PHONE and REGISTER_EMAIL take the edited values. No
            // confirmation email is saved; getBundle fills it from "email".
            if (existingAccountFlag == 2) {
                outState.putString("name", edtFirstName.getText().toString().trim());
                outState.putString("countryCode", txtCountryCode.getText().toString().trim());
                outState.putString("phone", edtPhoneNo.getText().toString().trim());
                outState.putString("email", edtEmail.getText().toString().trim());
                outState.putString("accountNo", edtAccountNo.getText().toString().trim());
                outState.putString("accountName", edtAccountName.getText().toString().trim());
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {

        // This reverses the slide-in started when the country picker opens, but it runs for every
        // result, including camera, gallery and crop.
        getActivity().overridePendingTransition(R.anim.no_anim, R.anim.slide_out_bottom);

        super.onActivityResult(requestCode, resultCode, data);

        // Cancelled or failed results are ignored, so the earlier country code and image stay in
        // place.
        if (resultCode == Activity.RESULT_OK) {
            if (requestCode == INTENT_COUNTRY_CODE) {
                // The picker returns the code without a plus sign, for example "44", which is
                // shown as "+44".
                txtCountryCode.setText("+" + data.getStringExtra("code"));

                // Remove or add Separator '-' in EditText as formatted number
                // text after
                // country code changed accordingly
                if (txtCountryCode.getText().toString().trim().equals("+1")) {
                    edtPhoneNo.addTextChangedListener(mWatcher);
                    edtPhoneNo.setFilters(new InputFilter[] {
                            new InputFilter.LengthFilter(14) });
                } else {
                    edtPhoneNo.removeTextChangedListener(mWatcher);
                    edtPhoneNo.setFilters(new InputFilter[] {
                            new InputFilter.LengthFilter(10) });
                    // The watcher's separators would otherwise stay in the text. stripSeparators
                    // keeps only the dialable characters, so "555-123-4567" becomes "5551234567".
                    edtPhoneNo.setText(PhoneNumberUtils.stripSeparators(edtPhoneNo.getText()
                            .toString().trim()));
                }
            }

            else if (requestCode == INTENT_CAMERA) {
                try {
                    // The camera wrote its output to mFileImage or to the provider URI, and
                    // cropImage reads mFileImage. If anything else fails, the uncropped file is
                    // shown instead.
                    cropImage();
                } catch (Exception e) {
                    e.printStackTrace();
                    displayImage();
                }
            }

            else if (requestCode == INTENT_GALLERY) {
                try {
                    // The gallery content is copied into mFileImage because the crop screen is
                    // given a file path rather than a content URI.
                    InputStream inputStream = getActivity().getContentResolver().openInputStream(
                            data.getData());
                    if (!mFileImage.exists())
                        mFileImage.createNewFile();
                    FileOutputStream fileOutputStream = new FileOutputStream(mFileImage);
                    copyStream(inputStream, fileOutputStream);
                    fileOutputStream.close();
                    inputStream.close();
                    cropImage();
                } catch (Exception e) {
                    e.printStackTrace();
                    displayImage();
                }
            }

            else if (requestCode == INTENT_CROP_IMAGE) {
                try {
                    // The image is refreshed only when the crop result carries an "image-path"
                    // extra. displayImage reloads mFileImage, the same path that was passed to the
                    // crop screen.
                    String temp = data.getStringExtra("image-path");
                    if (temp != null)
                        displayImage();
                } catch (Exception e) {
                    e.printStackTrace();
                    displayImage();
                }
            }
        }
    }

    /**
     * When external storage is mounted, the camera writes directly to mFileImage; otherwise it
     * writes to InternalStorageContentProvider's URI. A missing camera app is only logged, and the
     * user sees nothing.
     */
    private void openCamera() {
        try {
            Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
            Uri mImageCaptureUri;

            String state = Environment.getExternalStorageState();
            if (Environment.MEDIA_MOUNTED.equals(state))
                mImageCaptureUri = Uri.fromFile(mFileImage);
            else
                mImageCaptureUri = InternalStorageContentProvider.CONTENT_URI;

            intent.putExtra(MediaStore.EXTRA_OUTPUT, mImageCaptureUri);
            intent.putExtra("return-data", true);

            startActivityForResult(intent, INTENT_CAMERA);
        } catch (ActivityNotFoundException anfe) {
            anfe.printStackTrace();
            Log.e(TAG, anfe.toString());
        }
    }

    private void openGallery() {
        try {
            Intent photoPickerIntent = new Intent(Intent.ACTION_PICK);
            photoPickerIntent.setType("image/*");

            startActivityForResult(photoPickerIntent, INTENT_GALLERY);
        } catch (ActivityNotFoundException anfe) {
            anfe.printStackTrace();
            Log.e(TAG, anfe.toString());
        }
    }

    /**
     * Asks the crop screen for a square 1:1 crop scaled to 400 by 400 pixels, written from and
     * shown at mFileImage's path.
     */
    private void cropImage() {

        try {
            Intent intent = new Intent(getActivity(), CropImage.class);
            intent.putExtra("image-path", mFileImage.getPath());
            intent.putExtra("scale", true);
            intent.putExtra("aspectX", 1);
            intent.putExtra("aspectY", 1);
            intent.putExtra("outputX", 400);
            intent.putExtra("outputY", 400);

            startActivityForResult(intent, INTENT_CROP_IMAGE);
        } catch (ActivityNotFoundException anfe) {
            anfe.printStackTrace();
            Log.e(TAG, anfe.toString());
        }
    }

    // Copy photo to location known by the reading application
    public static void copyStream(InputStream input, OutputStream output) throws IOException {
        // Reads in 2048-byte chunks until read returns -1; a 5000-byte input is written as 2048,
        // 2048 and 904 bytes. The streams are not closed here, so the caller must close them.
        byte[] buffer = new byte[2048];
        int bytesRead = 0;
        while (true) {
            bytesRead = input.read(buffer);
            if (bytesRead == -1)
                return;
            output.write(buffer, 0, bytesRead);
        }
    }

    private void displayImage() {
        // Updating mImageUri here is what lets doRegistration forward the most recently shown
        // photo.
        if (mFileImage != null) {
            mImageUri = Uri.fromFile(mFileImage);
            ImageLoader.getInstance().displayImage(mImageUri.toString(), imvProfile, options, null);
        }
    }

    /**
     * Validate fields and user data and pass data to terms and conditions
     * screen
     */
    private void doRegistration() {
        // The checks run in order and only the first failure is reported. Every empty field is
        // caught before any format or matching check.
        try {
            if(edtFirstName.getText().toString().trim().equals(""))
            {
                showError(edtFirstName);
            }
            else if(edtLastName.getText().toString().trim().equals(""))
            {
                showError(edtLastName);
            }
            else if(edtPhoneNo.getText().toString().trim().equals(""))
            {
                showError(edtPhoneNo);
            }
            else if(edtEmail.getText().toString().trim().equals(""))
            {
                showError(edtEmail);
            }
            else if(edtConfEmail.getText().toString().trim().equals(""))
            {
                showError(edtConfEmail);
            }
            else if(edtPassword.getText().toString().trim().equals(""))
            {
                showError(edtPassword);
            }
            else if(edtConfPassword.getText().toString().trim().equals(""))
            {
                showError(edtConfPassword);
            }
            else if(existingAccountFlag != 0 &&
                    edtAccountNo.getText().toString().trim().equals(""))
            {
                showError(edtAccountNo);
            }
            else if(existingAccountFlag != 0 &&
                    edtAccountName.getText().toString().trim().equals(""))
            {
                showError(edtAccountName);
            }

            else if (!Utils.isValidEmail(edtEmail.getText().toString().trim()))
            {
                Toast.displayMessage(getActivity(), R.string.enter_valid_email);
            } else if (PhoneNumberUtils.stripSeparators(edtPhoneNo.getText().toString().trim())
                    .length() < 10)
            {
                Toast.displayMessage(getActivity(), R.string.enter_valid_phone);
            } else if (!edtEmail.getText().toString().trim()
                    .equals(edtConfEmail.getText().toString().trim()))
            {
                Toast.displayMessage(getActivity(), R.string.email_not_same);
            } else if (edtPassword.getText().toString().trim().length() < 5)
            {
                Toast.displayMessage(getActivity(), R.string.pass_mini_5_char);
            } else if (!edtPassword.getText().toString().trim()
                    .equals(edtConfPassword.getText().toString().trim()))
            {
                Toast.displayMessage(getActivity(), R.string.pass_not_same);
            } else
            {
                boolean isCorporateUser = false;
                String countryCode = txtCountryCode.getText().toString().trim();
                // The "+" is removed before sending, for example "+44" becomes "44". Pattern.quote
                // is needed because "+" is a regex metacharacter in replaceFirst.
                if (countryCode.startsWith("+")) {
                    countryCode = countryCode.replaceFirst(Pattern.quote("+"), "");
                }

                JSONObject jObj = new JSONObject();
                jObj.put("FirstName", edtFirstName.getText().toString().trim());
                jObj.put("LastName", edtLastName.getText().toString().trim());
                jObj.put("MobileCountryCode", countryCode);
                jObj.put("MobileNumber",
                        PhoneNumberUtils.stripSeparators(edtPhoneNo.getText().toString().trim()));
                jObj.put("EmailAddress", edtEmail.getText().toString().trim());
                jObj.put("Password", edtPassword.getText().toString().trim());

                // Any nonzero flag counts as corporate. New users are sent the fixed value
                // "RETAILCC" for both account fields.
                if (existingAccountFlag != 0) {
                    isCorporateUser = true;
                    jObj.put("AccountNumber", edtAccountNo.getText().toString().trim());
                    jObj.put("AccountName", edtAccountName.getText().toString().trim());
                } else {
                    jObj.put("AccountNumber", "RETAILCC");
                    jObj.put("AccountName", "RETAILCC");
                }
                // Each static value survives only if it exactly equals what is submitted: the
                // trimmed email, or the phone number with separators stripped.
                if (!REGISTER_EMAIL.equals(jObj.getString("EmailAddress")))
                    REGISTER_EMAIL = "";
                if (!REGISTER_PHONE.equals(jObj.getString("MobileNumber")))
                    REGISTER_PHONE = "";
                Bundle bundle = new Bundle();
                bundle.putBoolean("isCorporateUser", isCorporateUser);
                bundle.putString("data", jObj.toString());
                bundle.putString("imageUri", mImageUri != null ? mImageUri.toString() : null);
                TermsAndConditionsFragment termsAndConditionsFragment = new TermsAndConditionsFragment();
                termsAndConditionsFragment.setArguments(bundle);
                // Using add rather than replace keeps this fragment underneath, so pressing back
                // returns to it with the fields still filled in.
                getActivity().getSupportFragmentManager().beginTransaction()
                        .addToBackStack(TermsAndConditionsFragment.class.getName())
                        .add(R.id.fragmentContainer, termsAndConditionsFragment).commit();
            }
        } catch (Exception e) {
            e.printStackTrace();
            Log.e(TAG, "Error in doRegistration : " + e.toString());
        }
    }

    /**
     * This method asks user to select source of choosing image (Gallery OR
     * Camera)
     */
    private void displayImageSourceDialog() {
        // The item order matches the switch below: index 0 is the gallery and index 1 is the
        // camera.
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setItems(new String[] { getString(R.string.gallery), getString(R.string.camera) },
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        switch (which) {
                            case 0:
                                openGallery();
                                break;

                            case 1:
                                openCamera();
                                break;
                        }
                    }
                });
        builder.show();
    }

    /**
     * Checks again for empty text and shows the please_enter string followed by the field's hint,
     * so every field needs a hint for the message to make sense.
     */
    private void showError(EditText editText)
    {
        try
        {
            if(editText.getText().toString().trim().equals(""))
            {
                Toast.displayError(getActivity(),getString(R.string.please_enter)+" "+editText.getHint());
            }
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.txtCountryCode:
                Intent intentCountryCode = new Intent(getActivity(), CountryCodeListActivity.class);
                startActivityForResult(intentCountryCode, INTENT_COUNTRY_CODE);
                // This slide-in animation is paired with the slide-out that onActivityResult
                // applies when the result comes back.
                getActivity().overridePendingTransition(R.anim.slide_in_bottom, R.anim.no_anim);
                break;
            case R.id.btnNext:
                doRegistration();
                break;
            case R.id.imvProfile:
                displayImageSourceDialog();
                break;
        }
    }
}
