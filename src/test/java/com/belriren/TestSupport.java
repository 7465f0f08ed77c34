package com.belriren;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Looper;

import java.time.Duration;

/**
 * Waits for the app's work on the main looper and its background threads.
 */
public class TestSupport {
	/** Runs the main looper until an activity has been started, for at most ten seconds. */
	public static Intent waitForStartedActivity(Application app) throws InterruptedException {
		for (int i = 0; i < 100; i++) {
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
			Intent next = shadowOf(app).getNextStartedActivity();
			if (next != null) {
				return next;
			}
			Thread.sleep(100);
		}
		throw new AssertionError("no activity was started");
	}
}
