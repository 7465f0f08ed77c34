package com.belriren;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.belriren.utils.CryptoManager;
import com.belriren.utils.Utils;

/**
 * The intro screen that the splash hands on to: from here a user signs in or registers.
 */
public class IntroFlipperActivity extends Activity implements View.OnClickListener {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_intro_flipper);

		// A push that started the app is kept for the screen that handles pushes.
		String pushMessage = getIntent().getStringExtra("pushMessage");
		if (!Utils.isEmpty(pushMessage)) {
			CryptoManager.getInstance(this).getPrefs().edit().putString("push_data", pushMessage).commit();
		}
		// Only these two buttons are wired to onClick.
		findViewById(R.id.btnSignIn).setOnClickListener(this);
		findViewById(R.id.btnRegister).setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		// Any view other than btnSignIn opens registration.
		startActivity(new Intent(this, v.getId() == R.id.btnSignIn ? SignInActivity.class : RegistrationActivity.class));
	}
}
