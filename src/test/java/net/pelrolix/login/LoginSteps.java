package net.pelrolix.login;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.provider.Settings;
import android.view.View;
import android.widget.EditText;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNetworkInfo;

import java.time.Duration;
import java.util.function.BooleanSupplier;

import net.pelrolix.R;

import static org.robolectric.Shadows.shadowOf;

/** Steps the log-in tests share: the device's state, typing, clicking and waiting for the server. */
public class LoginSteps {

	/** Runs the main looper until done holds (background HTTP threads answer meanwhile), at most maxMillis. */
	public static void runUntil(BooleanSupplier done, int maxMillis) throws InterruptedException {
		// done is checked before each 50 ms slice, so it returns at once if done already holds,
		// and maxMillis 5000 allows 100 slices. A timeout is silent; the caller's asserts report
		// it.
		for (int i = 0; i < maxMillis / 50 && !done.getAsBoolean(); i++) {
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
			Thread.sleep(50);
		}
		// One last idle runs whatever the final slice queued, whether or not done held.
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** The device has an id (Login sends it) and is on Wi-Fi (Login then logs in without asking about mobile data). */
	public static void wifiOn() {
		Settings.Secure.putString(RuntimeEnvironment.getApplication().getContentResolver(), Settings.Secure.ANDROID_ID, "a1b2c3d4e5f60718");
		ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
		shadowOf(cm).setNetworkInfo(ConnectivityManager.TYPE_WIFI, ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
				ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
	}

	/** The user has already granted the permissions Login asks for. */
	public static void permissionsGranted() {
		shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA,
				Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.WRITE_EXTERNAL_STORAGE);
	}

	public static void type(Activity a, int id, String text) {
		((EditText) a.findViewById(id)).setText(text);
	}

	public static void click(Activity a, int id) {
		View v = a.findViewById(id);
		v.performClick();
		// Runs the work the click queued on the main looper, so toasts and started screens can be
		// read right after.
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Forgets the screens started so far (Robolectric keeps one list of them for the whole application). */
	public static void forgetStarted(Activity a) {
		while (shadowOf(a).getNextStartedActivity() != null) ;
	}

	/** Starts Login, types the id and password, taps the login button and waits for Login to start a screen. */
	public static Login logIn(String id, String password) throws InterruptedException {
		Login login = Robolectric.buildActivity(Login.class).setup().get();
		type(login, R.id.et_log_id, id);
		type(login, R.id.et_log_pw, password);
		// Clears the screens started during setup, so the wait below sees only what the login tap
		// starts.
		forgetStarted(login);
		click(login, R.id.bt_log_login);
		// peek leaves the started intent in the list for the caller to take.
		runUntil(() -> shadowOf(login).peekNextStartedActivity() != null, 5000);
		return login;
	}
}
