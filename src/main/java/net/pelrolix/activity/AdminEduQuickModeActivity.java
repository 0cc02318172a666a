/*
 * Requests the quick-lesson theme list when created, then hands the theme code to
 * QuickConfActivity when send is pressed. The request goes through HCli with this activity as its
 * reference object. mQuickThemeCode is public and stays null until set, so pressing send before
 * then only shows a toast. REQ_QUICK_CONF and REP_QUICK_CONF pair the two screens, and only that
 * exact pair closes this one.
 */
package net.pelrolix.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.Toast;

import soldelix.apiclass.PelrolixConfig;
import soldelix.http.Apibox;
import soldelix.http.HCli;

import net.pelrolix.R;

/**
 * 빠른 수업 (선생님): 빠른 수업 테마를 받아 두고 (API 97 sub-type 2 가 mQuickThemeCode 를 채운다),
 * 시작을 누르면 QuickConfActivity 에서 반을 골라 바로 수업으로 연다. 열리면 (1301) 이 화면도 닫는다.
 */
public class AdminEduQuickModeActivity extends Activity implements View.OnClickListener {

	private static final int REQ_QUICK_CONF = 1300;
	/**
	 * This is compared with resultCode instead of RESULT_OK, so the conf screen has to return
	 * exactly 1301 for this screen to close.
	 */
	private static final int REP_QUICK_CONF = 1301;

	public String mQuickThemeCode;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_admin_edu_quick_mode);

		findViewById(R.id.btn_back).setOnClickListener(this);
		findViewById(R.id.btn_send).setOnClickListener(this);

		// 빠른 수업 테마 가져오기
		sndQuickReqHTTP(97, this, 2);
	}

	/**
	 * Always sends type=quickThemeList whatever reqAPI is. Session, org and party codes are read
	 * from the global user config at call time, and repAPI goes to both the URL builder and
	 * reqHTTP.
	 */
	public void sndQuickReqHTTP(int reqAPI, Object refObj, int repAPI) {
		HCli reqHttpClient = new HCli();
		Apibox apibox = new Apibox();
		String[] apiParam = {"type=quickThemeList",
				String.format("session=%s", PelrolixConfig.instance().getGlobalUC().g_session_code),
				String.format("org_code=%s", PelrolixConfig.instance().getGlobalUC().g_org_code),
				String.format("party_code=%s", PelrolixConfig.instance().getGlobalUC().g_party_code)};

		reqHttpClient.setRefObject(refObj);
		reqHttpClient.setURL(apibox.getAPI_URL(reqAPI, apiParam, repAPI));
		reqHttpClient.reqHTTP(reqAPI, refObj, repAPI);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.btn_back:
				finish();
				break;
			case R.id.btn_send:
				if (mQuickThemeCode == null) {
					Toast.makeText(this, R.string.teach_no_quick_theme, Toast.LENGTH_SHORT).show();
					break;
				}
				Intent intent = new Intent(this, QuickConfActivity.class);
				intent.putExtra("theme_code", mQuickThemeCode);
				startActivityForResult(intent, REQ_QUICK_CONF);
				break;
			default:
				break;
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// A back press or any other result from the conf screen leaves this screen open.
		if (requestCode == REQ_QUICK_CONF && resultCode == REP_QUICK_CONF) {
			finish();
		}
	}
}
