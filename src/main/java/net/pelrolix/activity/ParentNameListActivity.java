/*
 * Shows the people linked to the signed-in account in a plain list. onCreate sets the title from
 * the global user type, hides the empty-state text and sends one getFamilyList request. On
 * success, the handler builds one two-line row per family_info entry and shows the empty text only
 * when no rows were built. A failed request only shows a toast, so the list stays empty and the
 * empty text stays hidden.
 */
package net.pelrolix.activity;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;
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
 * 학부모 이름 목록 화면. 학부모에게는 연결된 자녀를, 학생에게는 연결된 학부모를 보여 준다.
 */
public class ParentNameListActivity extends Activity {

	ListView lv_parent_name;
	TextView tv_no_data;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		// The layout must be set before the findViewById calls below. The title then uses the
		// children title when the global user type is the string "3", and the parents title for
		// any other value, including null.
		setContentView(R.layout.parent_name_list);

		((TextView) findViewById(R.id.tv_parent_name_title)).setText(
				"3".equals(PelrolixConfig.instance().getGlobalUC().g_user_type) ? R.string.home_children_title : R.string.home_parents_title);
		lv_parent_name = (ListView) findViewById(R.id.lv_parent_name);
		tv_no_data = (TextView) findViewById(R.id.tv_no_data);
		// Hidden until a response arrives, so the empty-state text cannot show while the request
		// is still running.
		tv_no_data.setVisibility(View.GONE);
		((Button) findViewById(R.id.btn_parent_name_close)).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});

		sendFamilyList();
	}

	// 연결된 학부모(또는 자녀) 목록 요청
	void sendFamilyList() {
		RequestParams params = new RequestParams();
		AsyncHttpClient client = new AsyncHttpClient();
		params.put("type", "getFamilyList");
		params.put("session", PelrolixConfig.instance().getGlobalUC().g_session_code);
		// The .jsp path goes through jspConvertToDo before posting, and the session code is read
		// from the shared PelrolixConfig user settings at this moment.
		client.post(PelrolixUtil.jspConvertToDo(PelrolixConfig.instance().getPrefixURL() + "user/getFamilyList.jsp"), params, new TextHttpResponseHandler() {
			@Override
			public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
				// A network or HTTP failure leaves the list untouched and only shows a toast.
				Toast.makeText(getApplicationContext(), R.string.profile_dialog7, Toast.LENGTH_SHORT).show();
			}

			@Override
			public void onSuccess(int statusCode, Header[] headers, String responseString) {
				try {
					// optJSONArray returns null when family_info is missing or is not an array.
					// The loop condition checks for null, so that case gives zero rows and the
					// no-data text is shown.
					JSONArray familyInfo = new JSONObject(responseString).optJSONArray("family_info");
					ArrayList<String> rows = new ArrayList<String>();
					for (int i = 0; familyInfo != null && i < familyInfo.length(); i++) {
						// getJSONObject and getString throw when an entry is not an object or
						// lacks user_name or party_name. The catch below then logs and no adapter
						// is set. A row reads: name label, space, user_name, newline, class label,
						// space, party_name.
						JSONObject person = familyInfo.getJSONObject(i);
						rows.add(getString(R.string.profile_dialog3) + " " + person.getString("user_name") + "\n"
								+ getString(R.string.profile_dialog5) + " " + person.getString("party_name"));
					}
					lv_parent_name.setAdapter(new ArrayAdapter<String>(ParentNameListActivity.this, android.R.layout.simple_list_item_1, rows));
					tv_no_data.setVisibility(rows.isEmpty() ? View.VISIBLE : View.GONE);
				} catch (Exception e) {
					CLog.e("ijk", "getFamilyList " + e.toString());
				}
			}
		});
	}
}
