package com.belriren;

import android.os.Bundle;
import android.support.v4.app.FragmentManager;

import com.belriren.base.BaseActivity;
import com.belriren.fragments.RegistrationOptionFragment;

/**
 * Registration of a new customer: its screens follow one another in R.id.fragmentContainer,
 * starting with the choice of account.
 */
public class RegistrationActivity extends BaseActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_fragment_container);
		// Only on first creation. After re-creation the fragment manager restores the showing
		// screen.
		if (savedInstanceState == null) {
			getSupportFragmentManager().beginTransaction()
					.replace(R.id.fragmentContainer, new RegistrationOptionFragment()).commit();
		}
	}

	/** Leaves only the first screen of registration. */
	public void clearBackStack() {
		// Pops every entry. The option screen was committed without the back stack, so it stays.
		getSupportFragmentManager().popBackStack(null, FragmentManager.POP_BACK_STACK_INCLUSIVE);
	}
}
