package com.belriren;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;

import java.io.FileOutputStream;
import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import com.belriren.data.ConstantData;

import stub.ServiceStandIn;

/**
 * The app's start in its host, Robolectric: it does what a phone's launcher does, starting the
 * activity of the manifest's launcher intent, then runs the main looper and brings up each
 * activity that the app starts, until the app rests, and saves the screen it reached as
 * target/start.png. The app's web service and map look-ups are pointed at the service stand-in,
 * started on 127.0.0.1 first. Run it with: mvn -q test -Dtest=Start
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class Start {

	@Test
	public void start() throws Exception {
		ServiceStandIn service = ServiceStandIn.start();
		ConstantData.SERVICE_URL = service.serviceUrl();
		ConstantData.MAPS_URL = service.baseUrl();
		Application app = RuntimeEnvironment.getApplication();
		Intent intent = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
		Activity activity = bringUp(intent);
		// The splash hands on from a background thread after its wait; follow each hand-on.
		for (int i = 0; i < 50; i++) {
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
			Intent next = shadowOf(app).getNextStartedActivity();
			if (next != null) {
				activity = bringUp(next);
				// A new screen resets the count, so each screen gets its own quiet period.
				i = 0;
			} else if (!activity.isFinishing() && i > 15) {
				// The app rests once more than 15 rounds, each idling 200 ms of looper time and
				// sleeping 100 ms, pass with no new activity and the current one not finishing.
				break;
			}
			// The real sleep lets the splash's background thread run and post its hand-on.
			Thread.sleep(100);
		}
		View screen = activity.getWindow().getDecorView();
		// Drawn at the size that setup laid out.
		Bitmap bitmap = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
		screen.draw(new Canvas(bitmap));
		try (FileOutputStream out = new FileOutputStream("target/start.png")) {
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		System.out.println("Screen reached: " + activity.getClass().getSimpleName() + ", saved in target/start.png");
	}

	@SuppressWarnings("unchecked")
	private Activity bringUp(Intent intent) throws ClassNotFoundException {
		// Only an intent that names its activity class can be brought up.
		Class<? extends Activity> type = (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
		return Robolectric.buildActivity(type, intent).setup().get();
	}
}
