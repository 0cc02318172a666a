package net.pelrolix.activity;

import android.app.Activity;
import android.os.Bundle;

/**
 * Team choice of an education (request 700; result 700 = chosen, 701 = cancelled).
 * Skeleton: only what its callers use.
 */
public class TeamSelectActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}
}
