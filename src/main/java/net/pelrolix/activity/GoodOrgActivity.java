package net.pelrolix.activity;

import android.app.Activity;
import android.os.Bundle;

/**
 * Organisation/class picker for the good list, started by GoodListFragment for a result
 * (sel_Orgname, sel_Orgcode, sel_Partyname, sel_Partycode).
 * Skeleton: its callers use no member.
 */
public class GoodOrgActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}
}
