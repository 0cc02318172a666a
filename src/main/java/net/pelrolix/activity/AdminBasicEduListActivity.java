package net.pelrolix.activity;

import android.support.v4.app.FragmentActivity;
import android.os.Bundle;

/**
 * Basic textbook list for teachers; hosts AdminEduListFragment (request 1400).
 * Skeleton: only what its callers use.
 */
public class AdminBasicEduListActivity extends FragmentActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}
}
