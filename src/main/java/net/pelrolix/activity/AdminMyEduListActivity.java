package net.pelrolix.activity;

import android.support.v4.app.FragmentActivity;
import android.os.Bundle;

/**
 * Own textbook list for teachers; hosts AdminMyEduListFragment (request 1400).
 * Skeleton: only what its callers use.
 */
public class AdminMyEduListActivity extends FragmentActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}
}
