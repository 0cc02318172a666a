package net.pelrolix.activity;

import android.app.Activity;
import android.os.Bundle;

/**
 * Education management for teachers (requests 1422 and 703; any result reloads API 104).
 * Skeleton: only what its callers use.
 */
public class AdminEduManageActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}
}
