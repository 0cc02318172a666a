/*
 * Lets a parent search the organisation's students by name and link one as their child. Both
 * requests use the session_parent_code extra as the session; fromWhere is only logged. onCreate
 * sends getStudentList with an empty name, and the search button resends it with the trimmed text.
 * Each response rebuilds mStudentList together with the parallel row strings. Tapping a row posts
 * setParentStudent with that student's user_code. A result of 0 ends the screen with code 301, and
 * cancel ends it without a result.
 */
package net.pelrolix.activity;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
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
 * 학부모의 학생 선택/연결 다이얼로그 화면 (extra fromWhere, session_parent_code).
 * 기관의 학생을 이름으로 찾아 자녀를 고르면 setResult(301) 후 닫는다. (Login 이 다시 로그인한다)
 */
public class ProfileStudentListDialogActivity extends Activity implements View.OnClickListener {

	/**
	 * Custom result code set only after a successful link. The class comment has the caller log in
	 * again on 301.
	 */
	private static final int PARENT_RQUEST_SUCCESS = 301;

	String mFromWhere;
	String mSession;
	EditText et_student_search;
	Button btn_search;
	ListView lv_newuser_student_select;
	TextView tv_no_data;
	Button btn_cancel;
	// 학생 목록 (user/getStudentList 의 student_info)
	ArrayList<JSONObject> mStudentList = new ArrayList<JSONObject>();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.profile_student_list_dialog);

		mFromWhere = getIntent().getStringExtra("fromWhere");
		// Used as the session parameter of both requests below, in place of the global session
		// code.
		mSession = getIntent().getStringExtra("session_parent_code");
		CLog.d("ijk", "ProfileStudentListDialogActivity from " + mFromWhere);

		et_student_search = (EditText) findViewById(R.id.et_student_search);
		btn_search = (Button) findViewById(R.id.btn_search);
		btn_search.setOnClickListener(this);
		lv_newuser_student_select = (ListView) findViewById(R.id.lv_newuser_student_select);
		tv_no_data = (TextView) findViewById(R.id.tv_no_data);
		// Hidden until a response arrives, and shown only when that response gives no rows.
		tv_no_data.setVisibility(View.GONE);
		btn_cancel = (Button) findViewById(R.id.btn_cancel);
		btn_cancel.setOnClickListener(this);
		lv_newuser_student_select.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// position lines up with mStudentList, since each response fills it and the row
				// strings in the same loop and order.
				sendChoice(mStudentList.get(position));
			}
		});

		// 처음에는 이름 없이 기관의 학생 전체를 보여 준다.
		sendStudentList("");
	}

	@Override
	public void onClick(View v) {
		if (v == btn_search) {
			// The box text is trimmed: "  ab " sends "ab". A blank box sends "", the same empty
			// name as the first request in onCreate.
			sendStudentList(et_student_search.getText().toString().trim());
		} else if (v == btn_cancel) {
			// 고르지 않고 닫으면 Login 은 그대로 머문다.
			finish();
		}
	}

	// 학생 목록 요청 (이름에 studentName 이 들어간 학생)
	void sendStudentList(String studentName) {
		RequestParams params = new RequestParams();
		AsyncHttpClient client = new AsyncHttpClient();
		params.put("type", "getStudentList");
		params.put("session", mSession);
		params.put("student_name", studentName);
		client.post(PelrolixUtil.jspConvertToDo(PelrolixConfig.instance().getPrefixURL() + "user/getStudentList.jsp"), params, new TextHttpResponseHandler() {
			@Override
			public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
				Toast.makeText(getApplicationContext(), R.string.profile_dialog7, Toast.LENGTH_SHORT).show();
			}

			@Override
			public void onSuccess(int statusCode, Header[] headers, String responseString) {
				try {
					JSONObject response = new JSONObject(responseString);
					JSONArray studentInfo = response.optJSONArray("student_info");
					// Cleared first so each search replaces the previous results instead of adding
					// to them.
					mStudentList.clear();
					ArrayList<String> rows = new ArrayList<String>();
					// A missing or non-array student_info gives zero rows: the list becomes empty
					// and the no-data text shows.
					for (int i = 0; studentInfo != null && i < studentInfo.length(); i++) {
						// Each student is added before user_name and party_name are read with
						// getString. An incomplete entry throws to the catch, which logs it, and
						// the list view keeps its previous adapter.
						JSONObject student = studentInfo.getJSONObject(i);
						mStudentList.add(student);
						rows.add(getString(R.string.profile_dialog3) + " " + student.getString("user_name") + "\n"
								+ getString(R.string.profile_dialog5) + " " + student.getString("party_name"));
					}
					lv_newuser_student_select.setAdapter(new ArrayAdapter<String>(ProfileStudentListDialogActivity.this, android.R.layout.simple_list_item_1, rows));
					tv_no_data.setVisibility(rows.isEmpty() ? View.VISIBLE : View.GONE);
				} catch (Exception e) {
					CLog.e("ijk", "getStudentList " + e.toString());
				}
			}
		});
	}

	// 고른 학생을 자녀로 연결
	void sendChoice(JSONObject student) {
		RequestParams params = new RequestParams();
		AsyncHttpClient client = new AsyncHttpClient();
		params.put("type", "setParentStudent");
		params.put("session", mSession);
		// The student's user_code is sent under the name student_code. optString gives an empty
		// string if user_code is missing.
		params.put("student_code", student.optString("user_code"));
		client.post(PelrolixUtil.jspConvertToDo(PelrolixConfig.instance().getPrefixURL() + "user/setParentStudent.jsp"), params, new TextHttpResponseHandler() {
			@Override
			public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
				Toast.makeText(getApplicationContext(), R.string.profile_dialog7, Toast.LENGTH_SHORT).show();
			}

			@Override
			public void onSuccess(int statusCode, Header[] headers, String responseString) {
				try {
					// Only result 0 closes the screen. Any other value shows the toast so the
					// parent can pick again, and a missing result only logs.
					if (new JSONObject(responseString).getInt("result") == 0) {
						setResult(PARENT_RQUEST_SUCCESS);
						finish();
					} else {
						Toast.makeText(getApplicationContext(), R.string.profile_dialog7, Toast.LENGTH_SHORT).show();
					}
				} catch (Exception e) {
					CLog.e("ijk", "setParentStudent " + e.toString());
				}
			}
		});
	}
}
