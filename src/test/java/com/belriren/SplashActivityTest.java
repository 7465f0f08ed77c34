/*
 * Checks SplashActivity as the launcher's entry point. It should hand on to IntroFlipperActivity
 * along with the pushMessage extra it received, and do so only once when it is recreated while
 * waiting. With no active network it should show the no-internet dialog and start nothing. Each
 * test gives the activity time with a real sleep plus a three-second advance of the main looper
 * before checking that nothing more was started.
 */
package com.belriren;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Looper;

import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

@RunWith(RobolectricTestRunner.class)
public class SplashActivityTest {

	private Intent launcherIntent(Application app) {
		// Resolves the launch intent from the manifest, so it names whatever activity the launcher
		// would open.
		return app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
	}

	@Test
	public void launcherStartsSplashWhichHandsOnToIntroWithThePushMessage() throws Exception {
		Application app = RuntimeEnvironment.getApplication();
		Intent intent = launcherIntent(app).putExtra("pushMessage", "{\"aps\":{}}");
		// Confirms that the launcher entry is SplashActivity before the extra is followed through
		// it.
		assertEquals(SplashActivity.class.getName(), intent.getComponent().getClassName());

		Robolectric.buildActivity(SplashActivity.class, intent).setup();
		Intent next = TestSupport.waitForStartedActivity(app);

		assertEquals(IntroFlipperActivity.class.getName(), next.getComponent().getClassName());
		assertEquals("{\"aps\":{}}", next.getStringExtra("pushMessage"));
	}

	@Test
	public void aSplashRecreatedWhileItWaitsHandsOnOnlyOnce() throws Exception {
		Application app = RuntimeEnvironment.getApplication();
		// Recreates the activity while it waits; waitForStartedActivity takes the first start, and
		// after the sleep and idle no second start may be queued.
		Robolectric.buildActivity(SplashActivity.class, launcherIntent(app)).setup().recreate();
		TestSupport.waitForStartedActivity(app);
		Thread.sleep(2500);
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));

		assertNull(shadowOf(app).getNextStartedActivity());
	}

	@Test
	public void withoutNetworkSplashShowsNoInternetAndGoesNowhere() throws Exception {
		Application app = RuntimeEnvironment.getApplication();
		ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
		// A null active network is the no-internet case.
		shadowOf(cm).setActiveNetworkInfo(null);

		Robolectric.buildActivity(SplashActivity.class, launcherIntent(app)).setup();
		Thread.sleep(2500);
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));

		assertEquals(app.getString(R.string.concord_no_internet),
				shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
		assertNull(shadowOf(app).getNextStartedActivity());
	}
}
