package net.pelrolix.activity;

import android.app.Activity;
import android.os.Bundle;

/**
 * Education picker for the portfolio page, started by PortFragment for a result
 * (Teamcode, Edutitle, Educode, Theme_type).
 * Skeleton: its callers use no member.
 */
public class PortEduListActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}
}
