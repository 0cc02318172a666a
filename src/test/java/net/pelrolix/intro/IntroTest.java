/*
 * Robolectric tests for Intro's version check. Intro fetches app_version from the in-process
 * AppServer on a background thread and compares it with the package's version name. Depending on
 * the result it starts Login or shows an update dialog, and a failed check still leads to Login.
 * Every test that changes app_version sets it back to "1.0" in a finally block, because the store
 * is shared by all tests in the class.
 */
package net.pelrolix.intro;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;

import java.time.Duration;

import net.pelrolix.login.Login;
import server.AppServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class IntroTest {

	static AppServer server;

	@BeforeClass
	public static void startServer() throws Exception {
		server = AppServer.start();
	}

	/** Runs the main looper while Intro's version check thread talks to the server. */
	static void runFor(int millis) throws InterruptedException {
		// Waits a fixed time rather than for a condition: 3000 ms gives 30 rounds of 100 ms of
		// looper time plus 100 ms of real sleep, which lets the check thread reach the server.
		for (int i = 0; i < millis / 100; i++) {
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
			Thread.sleep(100);
		}
	}

	@Test
	public void sameVersionOpensLogin() throws Exception {
		// A server version equal to the app's version starts Login with no dialog.
		server.store.put("app_version", "1.0");
		Intro intro = Robolectric.buildActivity(Intro.class).setup().get();
		runFor(3000);
		Intent next = shadowOf(intro).getNextStartedActivity();
		assertEquals(Login.class.getName(), next.getComponent().getClassName());
		assertNull(ShadowAlertDialog.getLatestAlertDialog());
	}

	@Test
	public void newerServerVersionAsksToUpdateAndCancelGoesOnToLogin() throws Exception {
		server.store.put("app_version", "1.1");
		try {
			Intro intro = Robolectric.buildActivity(Intro.class).setup().get();
			runFor(3000);
			AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
			assertNotNull(dialog);
			// While the dialog is open nothing is started; Login follows only after cancel.
			assertNull(shadowOf(intro).getNextStartedActivity());
			dialog.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
			// Runs the work the button click posts, so that the start of Login is recorded.
			shadowOf(Looper.getMainLooper()).idle();
			assertEquals(Login.class.getName(), shadowOf(intro).getNextStartedActivity().getComponent().getClassName());
		} finally {
			server.store.put("app_version", "1.0");
		}
	}

	@Test
	public void serverVersionWithATwoDigitPartIsNewer() throws Exception {
		// With an app version of 1.9 and a server version of 1.10 the parts are compared as
		// numbers (10 > 9), whereas text comparison would put "1.10" before "1.9".
		shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).getInternalMutablePackageInfo("net.pelrolix").versionName = "1.9";
		server.store.put("app_version", "1.10");
		try {
			Intro intro = Robolectric.buildActivity(Intro.class).setup().get();
			runFor(3000);
			assertNotNull(ShadowAlertDialog.getLatestAlertDialog());
			assertNull(shadowOf(intro).getNextStartedActivity());
		} finally {
			server.store.put("app_version", "1.0");
		}
	}

	@Test
	public void updateDialogArrivingAfterTheScreenIsLeftIsKeptForItsReturn() throws Exception {
		server.store.put("app_version", "1.1");
		try {
			ActivityController<Intro> controller = Robolectric.buildActivity(Intro.class).setup();
			// The answer arrives after state is saved and the activity is stopped, yet the dialog
			// fragment is still added under the tag "dialog".
			controller.pause().saveInstanceState(new Bundle()).stop();
			runFor(3000);
			assertNotNull(controller.get().getFragmentManager().findFragmentByTag("dialog"));
		} finally {
			server.store.put("app_version", "1.0");
		}
	}

	@Test
	public void failedVersionCheckStillOpensLogin() throws Exception {
		// without a version in its store the server's call fails (status 500)
		server.store.remove("app_version");
		try {
			Intro intro = Robolectric.buildActivity(Intro.class).setup().get();
			runFor(3000);
			assertEquals(Login.class.getName(), shadowOf(intro).getNextStartedActivity().getComponent().getClassName());
		} finally {
			server.store.put("app_version", "1.0");
		}
	}
}
