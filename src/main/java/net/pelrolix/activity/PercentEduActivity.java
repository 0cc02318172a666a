package net.pelrolix.activity;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import soldelix.apiclass.PelrolixConfig;

import java.util.ArrayList;

import net.pelrolix.R;

/**
 * Education picker for the progress page, started by PercentFragment for a result. It lists the
 * user's courses the app already holds (the global education list) and stores the chosen one as
 * the progress page's selection (call flow 2), which PercentFragment then shows.
 */
public class PercentEduActivity extends Activity implements AdapterView.OnItemClickListener {

	ListView mlv_PercentEduList;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.percent_edu_list);

		ArrayList<String> names = new ArrayList<String>();
		// Names are added in the global list's order, so a clicked position indexes the same entry
		// in getGlobalEC().
		for (PelrolixConfig.EduConf edu : PelrolixConfig.instance().getGlobalEC()) {
			names.add(edu.g_edu_name);
		}

		mlv_PercentEduList = (ListView) findViewById(R.id.PercentEduList);
		mlv_PercentEduList.setAdapter(new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1, names));
		mlv_PercentEduList.setOnItemClickListener(this);
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// 선택한 교육을 진행률 화면의 교육으로 저장
		PelrolixConfig.EduConf edu = PelrolixConfig.instance().getGlobalEC().get(position);
		PelrolixConfig.PercentConf pc = PelrolixConfig.instance().getGlobalPC();
		pc.g_selected_educode = edu.g_edu_code;
		pc.g_selected_eduname = edu.g_edu_name;
		pc.g_selected_edu_themetype = edu.g_edu_th_type;
		// Call flow 2 marks the selection as coming from this picker.
		pc.g_callflow_index = 2;

		// No data intent; the caller reads the choice from PercentConf.
		setResult(RESULT_OK);
		finish();
	}
}
