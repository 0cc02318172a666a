/*
 * Lists the organisations and classes that have invited the user and accepts the one they tap.
 * Both requests use the session extra rather than the global session code; parentClass is only
 * logged. onCreate posts getInviteOrgList, and onSuccess fills mOrgList together with a parallel
 * list of two-line row strings. A tap posts acceptOrg with that entry's org_code and party_code. A
 * result of 0 ends the screen with code 101, and cancel ends it without a result.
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
 * 기관 선택/수락 다이얼로그 화면 (extra parentClass, session).
 * 초대받은 기관(반) 목록을 보여 주고, 사용자가 하나를 수락하면 setResult(101) 후 닫는다. (Login 이 다시 로그인한다)
 */
public class ProfileOrgListDialogActivity extends Activity implements View.OnClickListener {

	/**
	 * Custom result code returned only after a successful acceptance. The class comment has the
	 * caller log in again on 101.
	 */
	private static final int PROFILE_ACCEPT_ORG_LIST_RQUEST_SUCCESS = 101;

	String mParentClass;
	String mSession;
	ListView lv_profile_org;
	TextView tv_no_data;
	Button btn_cancel;
	// 초대 목록 (user/getInviteOrgList 의 org_info)
	ArrayList<JSONObject> mOrgList = new ArrayList<JSONObject>();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.profile_org_list_dialog);

		mParentClass = getIntent().getStringExtra("parentClass");
		// This value, not the global session code, is sent as the session parameter in both
		// requests below.
		mSession = getIntent().getStringExtra("session");
		CLog.d("ijk", "ProfileOrgListDialogActivity from " + mParentClass);

		lv_profile_org = (ListView) findViewById(R.id.lv_profile_org);
		tv_no_data = (TextView) findViewById(R.id.tv_no_data);
		// Hidden until a response arrives, and shown only when that response gives no rows.
		tv_no_data.setVisibility(View.GONE);
		btn_cancel = (Button) findViewById(R.id.btn_cancel);
		btn_cancel.setOnClickListener(this);
		lv_profile_org.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// position matches mOrgList because the rows and mOrgList are filled in the same
				// loop, in the same order.
				sendAccept(mOrgList.get(position));
			}
		});

		sendOrgList();
	}

	@Override
	public void onClick(View v) {
		if (v == btn_cancel) {
			// 수락하지 않고 닫으면 Login 은 그대로 머문다.
			finish();
		}
	}

	// 초대받은 기관 목록 요청
	void sendOrgList() {
		RequestParams params = new RequestParams();
		AsyncHttpClient client = new AsyncHttpClient();
		params.put("type", "getInviteOrgList");
		params.put("session", mSession);
		client.post(PelrolixUtil.jspConvertToDo(PelrolixConfig.instance().getPrefixURL() + "user/getInviteOrgList.jsp"), params, new TextHttpResponseHandler() {
			@Override
			public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
				Toast.makeText(getApplicationContext(), R.string.profile_dialog7, Toast.LENGTH_SHORT).show();
			}

			@Override
			public void onSuccess(int statusCode, Header[] headers, String responseString) {
				try {
					JSONObject response = new JSONObject(responseString);
					JSONArray orgInfo = response.optJSONArray("org_info");
					// Cleared before refilling so a repeated response does not leave duplicate
					// entries.
					mOrgList.clear();
					ArrayList<String> rows = new ArrayList<String>();
					for (int i = 0; orgInfo != null && i < orgInfo.length(); i++) {
						// Each entry is added to mOrgList before its org_name and party_name are
						// read with getString. A missing key then throws to the catch, which logs
						// it and leaves the list view's adapter unchanged.
						JSONObject org = orgInfo.getJSONObject(i);
						mOrgList.add(org);
						rows.add(getString(R.string.profile_dialog4) + " " + org.getString("org_name") + "\n"
								+ getString(R.string.profile_dialog5) + " " + org.getString("party_name"));
					}
					lv_profile_org.setAdapter(new ArrayAdapter<String>(ProfileOrgListDialogActivity.this, android.R.layout.simple_list_item_1, rows));
					// The empty text shows whenever no rows were built, including when org_info is
					// missing or is not an array.
					tv_no_data.setVisibility(rows.isEmpty() ? View.VISIBLE : View.GONE);
				} catch (Exception e) {
					CLog.e("ijk", "getInviteOrgList " + e.toString());
				}
			}
		});
	}

	// 선택한 기관(반) 수락
	void sendAccept(JSONObject org) {
		RequestParams params = new RequestParams();
		AsyncHttpClient client = new AsyncHttpClient();
		params.put("type", "acceptOrg");
		params.put("session", mSession);
		// optString sends an empty string for a missing org_code or party_code instead of
		// throwing.
		params.put("org_code", org.optString("org_code"));
		params.put("party_code", org.optString("party_code"));
		client.post(PelrolixUtil.jspConvertToDo(PelrolixConfig.instance().getPrefixURL() + "user/acceptOrg.jsp"), params, new TextHttpResponseHandler() {
			@Override
			public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
				Toast.makeText(getApplicationContext(), R.string.profile_dialog7, Toast.LENGTH_SHORT).show();
			}

			@Override
			public void onSuccess(int statusCode, Header[] headers, String responseString) {
				try {
					// Only result 0 counts as accepted. Any other value shows the toast and leaves
					// the list open for another choice; a missing result ends in the catch with
					// only a log line.
					if (new JSONObject(responseString).getInt("result") == 0) {
						setResult(PROFILE_ACCEPT_ORG_LIST_RQUEST_SUCCESS);
						finish();
					} else {
						Toast.makeText(getApplicationContext(), R.string.profile_dialog7, Toast.LENGTH_SHORT).show();
					}
				} catch (Exception e) {
					CLog.e("ijk", "acceptOrg " + e.toString());
				}
			}
		});
	}
}
