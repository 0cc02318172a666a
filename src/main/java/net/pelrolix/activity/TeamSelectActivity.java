/*
 * Lists the name of every team in the shared config's team list in a ListView. A tap copies that
 * team's code and name into the shared team-choice object and finishes with result 700. The cancel
 * button finishes with 701 and leaves the choice as it was. A row position maps to a team only
 * because the names are added in the team list's order and the click reads that same list by
 * position, so the list must not change while this screen is open.
 */
package net.pelrolix.activity;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ListView;

import java.util.ArrayList;

import net.pelrolix.R;
import soldelix.apiclass.PelrolixConfig;

/**
 * Team choice of an education (request 700; result 700 = chosen, 701 = cancelled).
 * API 108 이 채운 팀 목록(getGlobalTL)을 보여 주고, 고른 팀을 getGlobalTC 에 넣는다.
 */
public class TeamSelectActivity extends Activity {

	private static final int RESULT_TEAM_SELECTED = 700;
	private static final int RESULT_TEAM_CANCEL = 701;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.team_select);

		// Built in the team list's iteration order, so adapter position i shows team i.
		ArrayList<String> names = new ArrayList<String>();
		for (PelrolixConfig.TeamList team : PelrolixConfig.instance().getGlobalTL()) {
			names.add(team.g_team_name);
		}
		ListView lv_team_select = (ListView) findViewById(R.id.lv_team_select);
		lv_team_select.setAdapter(new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1, names));
		lv_team_select.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// The list is read again by the clicked position. This pairs with the name list
				// only while both keep the same order.
				PelrolixConfig.TeamList team = PelrolixConfig.instance().getGlobalTL().get(position);
				PelrolixConfig.instance().getGlobalTC().g_team_code = team.g_team_code;
				PelrolixConfig.instance().getGlobalTC().g_team_name = team.g_team_name;
				// The caller tells a choice from a cancel by 700 versus 701. Only code and name
				// are copied here, and both are written before the result is set.
				setResult(RESULT_TEAM_SELECTED);
				finish();
			}
		});

		((Button) findViewById(R.id.btn_team_cancel)).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				setResult(RESULT_TEAM_CANCEL);
				finish();
			}
		});
	}
}
