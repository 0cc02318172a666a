package net.pelrolix.activity;

import android.app.Activity;
import android.os.Bundle;

/**
 * Loading screen shown at start (extras title, desc, time in ms as a String; request 704).
 * Skeleton: only what its callers use.
 */
public class Loading extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}
}
