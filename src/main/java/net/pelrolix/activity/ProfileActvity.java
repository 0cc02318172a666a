package net.pelrolix.activity;

import android.app.Activity;
import android.os.Bundle;

/**
 * Profile screen, opened from the drawer header (request 1410; result 1411 reloads API 104).
 * Skeleton: only what its callers use.
 */
public class ProfileActvity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}
}
