package net.pelrolix.activity;

import android.app.Activity;
import android.os.Bundle;
import android.view.Window;
import android.widget.ListView;

import soldelix.apiclass.PelrolixConfig;
import soldelix.http.Apibox;
import soldelix.http.HCli;

import net.pelrolix.R;
import net.pelrolix.adapter.ViewPagerPercentTeamListAdapter;
import net.pelrolix.util.CLog;

/**
 * Team progress detail screen, opened from ViewPagerPercentListAdapter (no extras; the team is
 * PelrolixConfig's selected percent team index, the course the progress page's selected one).
 * It sends API 35, whose answer Datahandling puts into mlv_PercentTeamList.
 */
public class PercentTeamActivity extends Activity {

	public ViewPagerPercentTeamListAdapter adapter;
	public ListView mlv_PercentTeamList;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.percent_team_list);

		mlv_PercentTeamList = (ListView) findViewById(R.id.PercentTeamList);

		// The activity is the ref object, so the API 35 reply can reach mlv_PercentTeamList;
		// operation 1 is passed through unchanged.
		sndReqHTTP(35, this, 1);
	}

	// 팀 진행률 상세 조회
	public void sndReqHTTP(int apiNum, Object refObject, int reqOperation) {
		HCli cli = new HCli();
		Apibox apibox = new Apibox();

		String session = "session=" + PelrolixConfig.instance().getGlobalUC().g_session_code;
		String edu_code = "edu_code=" + PelrolixConfig.instance().getGlobalPC().g_selected_educode;
		// team_code carries the selected percent team index as it stands.
		String team_code = "team_code=" + PelrolixConfig.instance().getSelectedPercentTeamIndex();
		String theme_type = "theme_type=" + PelrolixConfig.instance().getGlobalPC().g_selected_edu_themetype;

		// last_index is always 0 here.
		String[] params = new String[] {"type=teamProgressDetail", session, edu_code, team_code, theme_type, "last_index=0"};
		CLog.d("kcn", "PercentTeamActivity.sndReqHTTP() api 35 param : " + edu_code + ", " + team_code);

		// The same ref object is set on the client and passed again to reqHTTP.
		cli.setRefObject(refObject);
		cli.setURL(apibox.getAPI_URL(apiNum, params, reqOperation));
		cli.reqHTTP(apiNum, refObject, reqOperation);
	}
}
