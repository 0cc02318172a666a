package net.pelrolix.pelrolix;

import android.app.Activity;

/**
 * 현재 화면에 떠 있는 Activity 를 기억한다. PelrolixApplication 의 ActivityLifecycleCallbacks 가 채운다.
 */
public class ActivityStack {

	private static final ActivityStack INSTANCE = new ActivityStack();

	private Activity mForegroundActivity;

	public static ActivityStack getInstance() {
		return INSTANCE;
	}

	// resume 된 Activity, 없으면 null
	public Activity getForegroundActivity() {
		return mForegroundActivity;
	}

	/**
	 * Only lifecycle callbacks call this, on the main thread, so there is no locking.
	 */
	void setForeground(Activity activity) {
		mForegroundActivity = activity;
	}

	void clearForeground(Activity activity) {
		// Clears only for the current activity, so a late pause of an older one cannot wipe a
		// newer resumed one.
		if (mForegroundActivity == activity) {
			mForegroundActivity = null;
		}
	}
}
