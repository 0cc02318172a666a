package net.pelrolix.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import net.pelrolix.intro.Intro;

/**
 * Restarts the app from its first screen when the in-memory configuration has been lost.
 */
public class RestartActivity extends Activity {

	/**
	 * Starts Intro as a fresh task and closes the calling activity.
	 */
	public static void doRestart(Activity activity) {
		Intent intent = new Intent(activity, Intro.class);
		// CLEAR_TASK drops every activity in the task, so nothing that depends on the lost
		// configuration stays on the back stack.
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
		activity.startActivity(intent);
		activity.finish();
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}
}
