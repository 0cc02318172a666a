package net.pelrolix.activity;

import android.app.Activity;
import android.os.Bundle;

/**
 * Education picker for the progress page, started by PercentFragment for a result.
 * Skeleton: its callers use no member.
 */
public class PercentEduActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}
}
