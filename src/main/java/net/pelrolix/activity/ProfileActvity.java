/*
 * Shows the signed-in account and lets the user rename it. onCreate binds the views and posts
 * getProfileList. The last profile_info entry of the response fills the name field and the email,
 * organisation and class labels. Save trims the typed name, rejects an empty one with a toast and
 * otherwise posts setProfile. Only a result of 0 closes the screen with code 1411. Any network
 * failure or other result shows the same toast and keeps the screen open.
 */
package net.pelrolix.activity;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.RequestParams;
import com.loopj.android.http.TextHttpResponseHandler;

import soldelix.apiclass.PelrolixConfig;

import net.pelrolix.R;
import net.pelrolix.util.CLog;
import net.pelrolix.util.PelrolixUtil;

import org.apache.http.Header;
import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Profile screen, opened from the drawer header (request 1410; result 1411 reloads API 104).
 * 내 계정(이름, 아이디, 기관, 반)을 보여 주고 이름을 바꾼다. 바꾸면 1411 로 닫는다.
 */
public class ProfileActvity extends Activity implements View.OnClickListener {

	/**
	 * Custom result code sent only after a successful rename. The opener named in the class
	 * comment reloads on 1411, so both sides must use the same value.
	 */
	private static final int RESULT_PROFILE_CHANGED = 1411;

	EditText et_profile_name;
	TextView tv_profile_email;
	TextView tv_profile_org;
	TextView tv_profile_party;
	Button btn_profile_save;
	Button btn_profile_close;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.profile);

		et_profile_name = (EditText) findViewById(R.id.et_profile_name);
		tv_profile_email = (TextView) findViewById(R.id.tv_profile_email);
		tv_profile_org = (TextView) findViewById(R.id.tv_profile_org);
		tv_profile_party = (TextView) findViewById(R.id.tv_profile_party);
		btn_profile_save = (Button) findViewById(R.id.btn_profile_save);
		btn_profile_save.setOnClickListener(this);
		btn_profile_close = (Button) findViewById(R.id.btn_profile_close);
		btn_profile_close.setOnClickListener(this);

		sendProfile();
	}

	@Override
	public void onClick(View v) {
		if (v == btn_profile_save) {
			// Trimming first means a name made only of spaces counts as empty: "   " becomes ""
			// and is rejected without any request.
			String name = et_profile_name.getText().toString().trim();
			if (name.length() == 0) {
				Toast.makeText(getApplicationContext(), R.string.home_profile_no_name, Toast.LENGTH_SHORT).show();
			} else {
				// The trimmed value is what gets sent, so leading and trailing spaces never reach
				// setProfile.
				sendName(name);
			}
		} else if (v == btn_profile_close) {
			finish();
		}
	}

	// 내 계정 요청 (API 127 과 같은 user/getProfileList)
	void sendProfile() {
		RequestParams params = new RequestParams();
		AsyncHttpClient client = new AsyncHttpClient();
		params.put("type", "getProfileList");
		params.put("session", PelrolixConfig.instance().getGlobalUC().g_session_code);
		client.post(PelrolixUtil.jspConvertToDo(PelrolixConfig.instance().getPrefixURL() + "user/getProfileList.jsp"), params, new TextHttpResponseHandler() {
			@Override
			public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
				Toast.makeText(getApplicationContext(), R.string.profile_dialog7, Toast.LENGTH_SHORT).show();
			}

			@Override
			public void onSuccess(int statusCode, Header[] headers, String responseString) {
				try {
					JSONArray profileInfo = new JSONObject(responseString).optJSONArray("profile_info");
					if (profileInfo != null && profileInfo.length() > 0) {
						// Reads the last entry of profile_info: with three entries, index 2 is
						// used. An empty or missing array leaves every field as the layout set it.
						JSONObject profile = profileInfo.getJSONObject(profileInfo.length() - 1);
						// getString throws if a key is missing. The catch then logs, and that
						// field and the ones after it stay unfilled, while the earlier ones keep
						// their new values.
						et_profile_name.setText(profile.getString("user_name"));
						tv_profile_email.setText(profile.getString("user_email"));
						tv_profile_org.setText(profile.getString("org_name"));
						tv_profile_party.setText(profile.getString("party_name"));
					}
				} catch (Exception e) {
					CLog.e("ijk", "getProfileList " + e.toString());
				}
			}
		});
	}

	// 이름 바꾸기
	void sendName(String name) {
		RequestParams params = new RequestParams();
		AsyncHttpClient client = new AsyncHttpClient();
		params.put("type", "setProfile");
		params.put("session", PelrolixConfig.instance().getGlobalUC().g_session_code);
		params.put("user_name", name);
		client.post(PelrolixUtil.jspConvertToDo(PelrolixConfig.instance().getPrefixURL() + "user/setProfile.jsp"), params, new TextHttpResponseHandler() {
			@Override
			public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
				Toast.makeText(getApplicationContext(), R.string.profile_dialog7, Toast.LENGTH_SHORT).show();
			}

			@Override
			public void onSuccess(int statusCode, Header[] headers, String responseString) {
				try {
					// getInt throws when result is absent or not a number. That lands in the
					// catch, which only logs, so the screen stays open with no toast.
					if (new JSONObject(responseString).getInt("result") == 0) {
						setResult(RESULT_PROFILE_CHANGED);
						finish();
					} else {
						Toast.makeText(getApplicationContext(), R.string.profile_dialog7, Toast.LENGTH_SHORT).show();
					}
				} catch (Exception e) {
					CLog.e("ijk", "setProfile " + e.toString());
				}
			}
		});
	}
}
