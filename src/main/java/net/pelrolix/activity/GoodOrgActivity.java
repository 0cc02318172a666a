/*
 * Fetches the organisation and class pairs from Category/getGoodOrgList and returns the pair the
 * user taps. sendOrgList fills mOrgList and the row strings in the same loop, so a tapped position
 * indexes mOrgList. The click handler copies that entry's two names and two codes into the sel_
 * extras and finishes with RESULT_OK. Pressing back returns no data.
 */
package net.pelrolix.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.Toast;

import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.RequestParams;
import com.loopj.android.http.TextHttpResponseHandler;

import soldelix.apiclass.PelrolixConfig;

import java.util.ArrayList;

import net.pelrolix.R;
import net.pelrolix.util.CLog;
import net.pelrolix.util.PelrolixUtil;

import org.apache.http.Header;
import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Organisation/class picker for the good list, started by GoodListFragment for a result
 * (sel_Orgname, sel_Orgcode, sel_Partyname, sel_Partycode).
 * 우수작을 볼 수 있는 기관/반 목록(Category/getGoodOrgList)에서 하나를 고르면 그 값을 돌려주고 닫는다.
 * 뒤로 가면 결과 없이 닫혀 지금 고른 반이 그대로 남는다.
 */
public class GoodOrgActivity extends Activity {

	ListView listv_good;
	// 기관/반 목록 (data: org_code, org_name, party_code, party_name)
	ArrayList<JSONObject> mOrgList = new ArrayList<JSONObject>();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.good_org_list);

		listv_good = (ListView) findViewById(R.id.listv_good);
		listv_good.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// The position matches mOrgList because rows and list entries are added together.
				JSONObject org = mOrgList.get(position);
				Intent data = new Intent();
				// optString gives "" for a missing key, so none of the four extras is null.
				data.putExtra("sel_Orgname", org.optString("org_name"));
				data.putExtra("sel_Orgcode", org.optString("org_code"));
				data.putExtra("sel_Partyname", org.optString("party_name"));
				data.putExtra("sel_Partycode", org.optString("party_code"));
				setResult(RESULT_OK, data);
				finish();
			}
		});

		sendOrgList();
	}

	// 고를 수 있는 기관/반 목록 요청
	void sendOrgList() {
		RequestParams params = new RequestParams();
		AsyncHttpClient client = new AsyncHttpClient();
		params.put("type", "getGoodOrgList");
		params.put("session", PelrolixConfig.instance().getGlobalUC().g_session_code);
		client.post(PelrolixUtil.jspConvertToDo(PelrolixConfig.instance().getPrefixURL() + "Category/getGoodOrgList.jsp"), params, new TextHttpResponseHandler() {
			@Override
			public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
				// On a network failure the list stays as it was and only the toast is shown.
				Toast.makeText(getApplicationContext(), R.string.profile_dialog7, Toast.LENGTH_SHORT).show();
			}

			@Override
			public void onSuccess(int statusCode, Header[] headers, String responseString) {
				try {
					// A missing data array gives null, which the loop condition treats as an empty
					// list.
					JSONArray data = new JSONObject(responseString).optJSONArray("data");
					mOrgList.clear();
					ArrayList<String> rows = new ArrayList<String>();
					for (int i = 0; data != null && i < data.length(); i++) {
						JSONObject org = data.getJSONObject(i);
						mOrgList.add(org);
						// Each row reads as org_name, a space, then party_name. A missing field
						// throws, the catch logs it, and no adapter is set.
						rows.add(org.getString("org_name") + " " + org.getString("party_name"));
					}
					listv_good.setAdapter(new ArrayAdapter<String>(GoodOrgActivity.this, android.R.layout.simple_list_item_1, rows));
				} catch (Exception e) {
					CLog.e("ijk", "getGoodOrgList " + e.toString());
				}
			}
		});
	}
}
