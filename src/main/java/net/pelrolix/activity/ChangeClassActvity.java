package net.pelrolix.activity;

import android.app.Activity;
import android.os.Bundle;

/**
 * Class change screen, opened from the drawer (request 1410; result 1411 reloads API 104).
 * Skeleton: only what its callers use.
 */
public class ChangeClassActvity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}
}
