package net.pelrolix.activity;

import android.app.Activity;
import android.os.Bundle;

/**
 * Teacher quick mode screen, opened from the drawer and ThemeFragment's btn_quick.
 * Skeleton: only the members Datahandling uses (API 97 sub-type 2 sets mQuickThemeCode).
 */
public class AdminEduQuickModeActivity extends Activity {

	public String mQuickThemeCode;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}
}
