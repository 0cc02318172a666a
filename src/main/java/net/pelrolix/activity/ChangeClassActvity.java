/*
 * Lists the classes returned by user/getPartyList and switches the user to the one they pick.
 * sendPartyList runs from onCreate and fills mPartyList and the row strings in the same loop, so a
 * clicked position indexes straight into mPartyList. Picking a class not marked is_mine "1" opens
 * a confirm dialog. Confirming calls sendChange with that class's party_code, and a result of 0
 * closes the screen with code 1411.
 */
package net.pelrolix.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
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
 * Class change screen, opened from the drawer (request 1410; result 1411 reloads API 104).
 * 내 기관의 반 목록에서 다른 반을 고르면 확인 후 반을 바꾸고 1411 로 닫는다.
 */
public class ChangeClassActvity extends Activity {

	/**
	 * Returned only after the server accepts the change. Closing the screen or cancelling the
	 * dialog leaves the default result.
	 */
	private static final int RESULT_CLASS_CHANGED = 1411;

	ListView lv_change_class;
	// 반 목록 (user/getPartyList 의 party_info)
	ArrayList<JSONObject> mPartyList = new ArrayList<JSONObject>();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.change_class);

		lv_change_class = (ListView) findViewById(R.id.lv_change_class);
		lv_change_class.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// The position matches mPartyList because the adapter rows and the list are built
				// in the same order.
				final JSONObject party = mPartyList.get(position);
				// 지금 반을 다시 고르면 아무것도 하지 않는다.
				if ("1".equals(party.optString("is_mine"))) {
					return;
				}
				new AlertDialog.Builder(ChangeClassActvity.this)
				.setIcon(R.drawable.inslogo100)
				.setTitle(R.string.home_class_change)
				.setMessage(String.format(getString(R.string.home_class_change_ask), party.optString("party_name")))
				.setPositiveButton(R.string.profile_op7, new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						// optString gives "" when party_code is missing, so the request is still
						// sent.
						sendChange(party.optString("party_code"));
					}
				})
				.setNegativeButton(R.string.profile_op8, null)
				.show();
			}
		});

		((Button) findViewById(R.id.btn_change_class_close)).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});

		// The list stays empty until this request succeeds. On failure a profile_dialog7 toast is
		// shown.
		sendPartyList();
	}

	// 내 기관의 반 목록 요청
	void sendPartyList() {
		RequestParams params = new RequestParams();
		AsyncHttpClient client = new AsyncHttpClient();
		params.put("type", "getPartyList");
		params.put("session", PelrolixConfig.instance().getGlobalUC().g_session_code);
		client.post(PelrolixUtil.jspConvertToDo(PelrolixConfig.instance().getPrefixURL() + "user/getPartyList.jsp"), params, new TextHttpResponseHandler() {
			@Override
			public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
				Toast.makeText(getApplicationContext(), R.string.profile_dialog7, Toast.LENGTH_SHORT).show();
			}

			@Override
			public void onSuccess(int statusCode, Header[] headers, String responseString) {
				try {
					// optJSONArray returns null when party_info is missing. The loop condition
					// then treats it as an empty list, and the clear leaves no rows.
					JSONArray partyInfo = new JSONObject(responseString).optJSONArray("party_info");
					// Cleared before refilling, so a repeated load replaces the rows rather than
					// appending to them.
					mPartyList.clear();
					ArrayList<String> rows = new ArrayList<String>();
					for (int i = 0; partyInfo != null && i < partyInfo.length(); i++) {
						JSONObject party = partyInfo.getJSONObject(i);
						mPartyList.add(party);
						// The current class's row gets the home_class_mine text after its name,
						// separated by a space.
						rows.add(party.getString("party_name") + ("1".equals(party.optString("is_mine")) ? " " + getString(R.string.home_class_mine) : ""));
					}
					lv_change_class.setAdapter(new ArrayAdapter<String>(ChangeClassActvity.this, android.R.layout.simple_list_item_1, rows));
				} catch (Exception e) {
					CLog.e("ijk", "getPartyList " + e.toString());
				}
			}
		});
	}

	// 고른 반으로 바꾸기
	void sendChange(String partyCode) {
		RequestParams params = new RequestParams();
		AsyncHttpClient client = new AsyncHttpClient();
		params.put("type", "changeParty");
		params.put("session", PelrolixConfig.instance().getGlobalUC().g_session_code);
		params.put("party_code", partyCode);
		client.post(PelrolixUtil.jspConvertToDo(PelrolixConfig.instance().getPrefixURL() + "user/changeParty.jsp"), params, new TextHttpResponseHandler() {
			@Override
			public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
				Toast.makeText(getApplicationContext(), R.string.profile_dialog7, Toast.LENGTH_SHORT).show();
			}

			@Override
			public void onSuccess(int statusCode, Header[] headers, String responseString) {
				try {
					// getInt also accepts a numeric string. Any result other than 0 shows the
					// failure toast and keeps the screen open. A response that is not JSON is only
					// logged.
					if (new JSONObject(responseString).getInt("result") == 0) {
						setResult(RESULT_CLASS_CHANGED);
						finish();
					} else {
						Toast.makeText(getApplicationContext(), R.string.profile_dialog7, Toast.LENGTH_SHORT).show();
					}
				} catch (Exception e) {
					CLog.e("ijk", "changeParty " + e.toString());
				}
			}
		});
	}
}
