/*
 * Runs sign-up as two panels in one layout: the terms panel must be agreed to before the join form
 * appears. The form's fields are then checked and posted to the server's user/join address. The
 * organisation is not typed in but chosen in OrgNameListActivity, which hands its pick back
 * through the shared global parameters (g_JoinOrgCode, g_JoinOrgName) rather than through the
 * result intent. sendData builds and sends the request, and JoinResponseHandler reads the JSON
 * result code. On success the email and the typed password are saved as login preferences and
 * Login is brought back to the top.
 */
package net.pelrolix.policy;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.RequestParams;
import com.loopj.android.http.TextHttpResponseHandler;

import soldelix.apiclass.PelrolixConfig;

import net.pelrolix.R;
import net.pelrolix.activity.OrgNameListActivity;
import net.pelrolix.login.Login;
import net.pelrolix.util.CLog;
import net.pelrolix.util.PelrolixUtil;

import org.apache.http.Header;
import org.json.JSONObject;

/**
 * 회원가입 시작 화면. 약관에 동의하면 가입 정보(사용자 구분, 이메일, 이름, 비밀번호, 기관)를 받아
 * user/join 으로 가입한다. 기관은 OrgNameListActivity 에서 고른다. 가입되면 아이디/비밀번호를 저장하고
 * Login 을 다시 띄워 새 계정으로 로그인하게 한다.
 */
public class Policy extends Activity implements View.OnClickListener {

	/**
	 * Request code for the organisation search; onActivityResult reacts to it only when the result
	 * code also equals RESP_SELECT_ORG_OK.
	 */
	private final int REQ_SELECT_ORG			= 3100;
	/**
	 * Result code expected from the organisation list after a pick; any other code, including a
	 * cancel, leaves the shown organisation unchanged.
	 */
	private final int RESP_SELECT_ORG_OK		= 3101;

	LinearLayout ll_policy_terms, ll_join_form;
	CheckBox cb_policy_agree;
	Button policy_ok, btn_back, btn_org_search, bt_join;
	RadioGroup rg_user_type;
	EditText et_join_email, et_join_name, et_join_pw, et_join_pw_2, et_org_search, et_party;
	TextView tv_join_org;

	/**
	 * Trimmed password kept after sendData returns so that JoinResponseHandler, which runs later,
	 * can store it as the login password; only the encrypted form is sent to the server.
	 */
	String mPassword;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Must come before setContentView, because Android rejects window features requested after
		// content has been added.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.policy);

		// 이전 가입에서 고른 기관이 남지 않게 한다.
		PelrolixConfig.instance().getGlobalCP().g_JoinOrgCode = null;

		ll_policy_terms = (LinearLayout) findViewById(R.id.ll_policy_terms);
		ll_join_form = (LinearLayout) findViewById(R.id.ll_join_form);
		cb_policy_agree = (CheckBox) findViewById(R.id.cb_policy_agree);
		policy_ok = (Button) findViewById(R.id.policy_ok);
		policy_ok.setOnClickListener(this);
		btn_back = (Button) findViewById(R.id.btn_back);
		btn_back.setOnClickListener(this);
		rg_user_type = (RadioGroup) findViewById(R.id.rg_user_type);
		// Shows the class-name field only while the teacher button is checked; sendData reads that
		// field only for teachers, so text left in a hidden field is never sent.
		rg_user_type.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(RadioGroup group, int checkedId) {
				// 반 이름은 교사만 적는다.
				et_party.setVisibility(checkedId == R.id.rb_teacher ? View.VISIBLE : View.GONE);
			}
		});
		et_join_email = (EditText) findViewById(R.id.et_join_email);
		et_join_name = (EditText) findViewById(R.id.et_join_name);
		et_join_pw = (EditText) findViewById(R.id.et_join_pw);
		et_join_pw_2 = (EditText) findViewById(R.id.et_join_pw_2);
		et_org_search = (EditText) findViewById(R.id.et_org_search);
		btn_org_search = (Button) findViewById(R.id.btn_org_search);
		btn_org_search.setOnClickListener(this);
		tv_join_org = (TextView) findViewById(R.id.tv_join_org);
		et_party = (EditText) findViewById(R.id.et_party);
		bt_join = (Button) findViewById(R.id.bt_join);
		bt_join.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		// All four buttons share this listener and are told apart by identity, so a new button
		// needs its own branch here.
		if (v == policy_ok) {
			// 약관 동의 후 가입 정보 입력으로
			if (!cb_policy_agree.isChecked()) {
				// Without the check box ticked, the join form stays hidden and only a toast is
				// shown.
				Toast.makeText(getApplicationContext(), R.string.join_op19, Toast.LENGTH_SHORT).show();
				return;
			}
			ll_policy_terms.setVisibility(View.GONE);
			ll_join_form.setVisibility(View.VISIBLE);
		} else if (v == btn_back) {
			finish();
		} else if (v == btn_org_search) {
			// The keyword is trimmed, so a field holding only spaces counts as empty and no search
			// screen is opened.
			String keyword = et_org_search.getText().toString().trim();
			if ("".equals(keyword)) {
				Toast.makeText(getApplicationContext(), R.string.join_op29, Toast.LENGTH_SHORT).show();
				return;
			}
			Intent intent = new Intent(this, OrgNameListActivity.class);
			intent.putExtra("keyword", keyword);
			intent.putExtra("caller", "login");
			// The pick comes back in onActivityResult under REQ_SELECT_ORG.
			startActivityForResult(intent, REQ_SELECT_ORG);
		} else if (v == bt_join) {
			sendData();
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// 고른 기관은 전역 설정(g_JoinOrgCode, g_JoinOrgName)으로 넘어온다.
		if (requestCode == REQ_SELECT_ORG && resultCode == RESP_SELECT_ORG_OK) {
			// The name is read from the global parameters, and the data intent is not used.
			tv_join_org.setText(PelrolixConfig.instance().getGlobalCP().g_JoinOrgName);
		}
	}

	void sendData() {
		// Email and name are written into the shared join parameters before any check, so a
		// rejected attempt still leaves them there.
		PelrolixConfig.PelrolixParam cp = PelrolixConfig.instance().getGlobalCP();
		cp.g_JoinStudentUserEmail = et_join_email.getText().toString().trim();
		cp.g_JoinStudentUserName = et_join_name.getText().toString().trim();
		mPassword = et_join_pw.getText().toString().trim();
		String password2 = et_join_pw_2.getText().toString().trim();
		// The type stays "2" unless teacher ("1") or parent ("3") is checked, including when no
		// button is checked and getCheckedRadioButtonId returns -1.
		String userType = "2";
		if (rg_user_type.getCheckedRadioButtonId() == R.id.rb_teacher) userType = "1";
		else if (rg_user_type.getCheckedRadioButtonId() == R.id.rb_parent) userType = "3";
		// Non-teachers always send an empty class name.
		cp.g_JoinTeacherPartyName = userType.equals("1") ? et_party.getText().toString().trim() : "";

		// Checks run in this order and stop at the first failure, each with its own toast: empty
		// email, empty name, a password under seven characters ("abc1234" passes, "abc123" fails),
		// a confirmation that differs after trimming, and then no organisation picked.
		if ("".equals(cp.g_JoinStudentUserEmail)) {
			Toast.makeText(getApplicationContext(), R.string.join_op20, Toast.LENGTH_SHORT).show();
			return;
		} else if ("".equals(cp.g_JoinStudentUserName)) {
			Toast.makeText(getApplicationContext(), R.string.join_op21, Toast.LENGTH_SHORT).show();
			return;
		} else if (mPassword.length() < 7) {
			Toast.makeText(getApplicationContext(), R.string.join_op17, Toast.LENGTH_SHORT).show();
			return;
		} else if (!mPassword.equals(password2)) {
			Toast.makeText(getApplicationContext(), R.string.join_op22, Toast.LENGTH_SHORT).show();
			return;
		} else if (cp.g_JoinOrgCode == null) {
			Toast.makeText(getApplicationContext(), R.string.join_op23, Toast.LENGTH_SHORT).show();
			return;
		}

		// encAES reports failure by returning the string "encAES_Error" instead of throwing, so
		// the result must be compared before it is sent.
		String userPasswordEncAES = PelrolixUtil.encAES(getApplicationContext(), mPassword);
		if (userPasswordEncAES.equals("encAES_Error")) {
			Toast.makeText(getApplicationContext(), "encAES_Error!!", Toast.LENGTH_SHORT).show();
			return;
		}

		// A new client is made for each attempt and the post runs asynchronously, so this method
		// returns at once and pressing join twice sends two requests.
		RequestParams params = new RequestParams();
		AsyncHttpClient client = new AsyncHttpClient();
		params.put("type", "join");
		params.put("user_email", cp.g_JoinStudentUserEmail);
		params.put("user_pass", userPasswordEncAES);
		params.put("user_name", cp.g_JoinStudentUserName);
		params.put("user_type", userType);
		params.put("org_code", cp.g_JoinOrgCode);
		params.put("party_name", cp.g_JoinTeacherPartyName);
		// jspConvertToDo rewrites ".jsp" to ".do", so the request goes to user/join.do under the
		// configured prefix.
		client.post(PelrolixUtil.jspConvertToDo(PelrolixConfig.instance().getPrefixURL() + "user/join.jsp"), params, new JoinResponseHandler());
	}

	/**
	 * Declared as an inner class so that its callbacks can reach mPassword and Policy.this.
	 */
	public class JoinResponseHandler extends TextHttpResponseHandler {
		@Override
		public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
			// Transport failures and unknown result codes show the same join_op28 message.
			Toast.makeText(getApplicationContext(), R.string.join_op28, Toast.LENGTH_SHORT).show();
		}

		@Override
		public void onSuccess(int statusCode, Header[] headers, String responseString) {
			try {
				// Unparsable text, or a missing result or user_code key, throws into the catch
				// below, which only logs; the user then sees no message and no preferences are
				// saved.
				JSONObject response = new JSONObject(responseString);
				int result = response.getInt("result");
				switch (result) {
					case 0:
						PelrolixConfig.PelrolixParam cp = PelrolixConfig.instance().getGlobalCP();
						cp.g_JoinStudentUserCode = response.getString("user_code");
						// 새 계정으로 로그인하도록 아이디/비밀번호를 저장하고 Login 을 다시 띄운다.
						PelrolixUtil.PreferenceUtil.setLoginId(Policy.this, cp.g_JoinStudentUserEmail);
						PelrolixUtil.PreferenceUtil.setLoginPw(Policy.this, mPassword);
						// Auto-login is turned off for the new account.
						PelrolixUtil.PreferenceUtil.setLoginAuto(Policy.this, false);
						Toast.makeText(getApplicationContext(), R.string.join_op24, Toast.LENGTH_SHORT).show();
						Intent intent = new Intent(Policy.this, Login.class);
						// CLEAR_TOP reuses a Login already in the back stack and removes the
						// screens above it; finish then closes this screen as well.
						intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
						startActivity(intent);
						finish();
						break;
					case 1201:	// 이미 가입된 이메일
						Toast.makeText(getApplicationContext(), R.string.join_op25, Toast.LENGTH_SHORT).show();
						break;
					case 1202:	// 빠진 항목
						Toast.makeText(getApplicationContext(), R.string.join_op26, Toast.LENGTH_SHORT).show();
						break;
					case 1203:	// 없는 기관
						Toast.makeText(getApplicationContext(), R.string.join_op27, Toast.LENGTH_SHORT).show();
						break;
					default:
						Toast.makeText(getApplicationContext(), R.string.join_op28, Toast.LENGTH_SHORT).show();
						break;
				}
			} catch (Exception e) {
				CLog.e("ijk", "join " + e.toString());
			}
		}
	}
}
