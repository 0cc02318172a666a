/*
 * Registers lifecycle callbacks once at startup so that ActivityStack tracks the resumed activity,
 * which is null between a pause and the next resume.
 */
package net.pelrolix.pelrolix;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;

/**
 * 앱 Application. Activity 생명주기를 ActivityStack 에 알린다.
 */
public class PelrolixApplication extends Application {

	@Override
	public void onCreate() {
		super.onCreate();
		registerActivityLifecycleCallbacks(new ActivityLifecycleCallbacks() {
			@Override
			public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
			}

			@Override
			public void onActivityStarted(Activity activity) {
			}

			@Override
			public void onActivityResumed(Activity activity) {
				ActivityStack.getInstance().setForeground(activity);
			}

			@Override
			public void onActivityPaused(Activity activity) {
				// clearForeground clears the entry only if it still points to this activity, so a
				// callback for an activity that is no longer recorded leaves the current one in
				// place.
				ActivityStack.getInstance().clearForeground(activity);
			}

			@Override
			public void onActivityStopped(Activity activity) {
			}

			@Override
			public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
			}

			@Override
			public void onActivityDestroyed(Activity activity) {
				ActivityStack.getInstance().clearForeground(activity);
			}
		});
	}
}
