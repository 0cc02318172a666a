package net.pelrolix.activity;

import android.app.Activity;
import android.os.Bundle;
import android.widget.ListView;

import net.pelrolix.adapter.ViewPagerPercentTeamListAdapter;

/**
 * Team progress detail screen, opened from ViewPagerPercentListAdapter (no extras; the team is
 * PelrolixConfig's selected percent team index). Datahandling (API 35) fills its list.
 * Skeleton: only the members its callers use.
 */
public class PercentTeamActivity extends Activity {

	public ViewPagerPercentTeamListAdapter adapter;
	public ListView mlv_PercentTeamList;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}
}
