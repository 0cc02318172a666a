/*
 * Opens a quick-lesson theme, given by the theme_code extra, as the lesson of one chosen class.
 * onCreate disables the send button and requests API 102 with sub-type 2. SpinnerSetup expects
 * mPersonInfos to be filled by then; it builds the spinner with a prompt row first and enables
 * sending. Send maps the spinner position to a class and hands it to
 * AdminBasicThemeRegActivity.sndAddEducation. A registered result closes the screen with code
 * 1301.
 */
package net.pelrolix.activity;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.Spinner;
import android.widget.Toast;

import soldelix.apiclass.EduPerson;
import soldelix.apiclass.PelrolixConfig;
import soldelix.http.Apibox;
import soldelix.http.HCli;

import java.util.ArrayList;

import net.pelrolix.R;

/**
 * 빠른 수업 설정: 기관의 반 (API 102 sub-type 2) 중 하나를 골라 빠른 수업 테마 (extra theme_code) 를
 * 그 반의 수업으로 바로 연다 (API 65). 열리면 1301 로 끝난다.
 */
public class QuickConfActivity extends Activity implements View.OnClickListener {

	private static final int REP_QUICK_CONF = 1301;

	public ArrayList<EduPerson> mPersonInfos;

	Spinner sp_party;
	Button btn_send;
	boolean mIsRegistering = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_quick_conf);

		sp_party = (Spinner) findViewById(R.id.sp_party);
		btn_send = (Button) findViewById(R.id.btn_send);
		btn_send.setOnClickListener(this);
		// Disabled until SpinnerSetup runs, so send cannot be pressed before the class spinner is
		// filled.
		btn_send.setEnabled(false);
		findViewById(R.id.btn_cancel).setOnClickListener(this);

		// 반 목록 가져오기
		HCli reqHttpClient = new HCli();
		String[] apiParam = {"type=getUserInfoList",
				String.format("session=%s", PelrolixConfig.instance().getGlobalUC().g_session_code)};
		reqHttpClient.setRefObject(this);
		reqHttpClient.setURL(new Apibox().getAPI_URL(102, apiParam, 2));
		reqHttpClient.reqHTTP(102, this, 2);
	}

	/** 반 목록: 맨 앞은 "반 선택" 안내. */
	public void SpinnerSetup() {
		sp_party.setAdapter(AdminBasicThemeRegActivity.partyAdapter(this, mPersonInfos, R.string.teach_choose_class));
		btn_send.setEnabled(true);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.btn_cancel:
				finish();
				break;
			case R.id.btn_send: {
				// Spinner index 0 is the choose-a-class prompt, so spinner position sel maps to
				// mPersonInfos.get(sel - 1). For example, the third spinner row, sel 2, sends the
				// second class.
				int sel = sp_party.getSelectedItemPosition();
				// A missing class list or the prompt row only shows a toast and sends nothing.
				if (mPersonInfos == null || sel <= 0) {
					Toast.makeText(this, R.string.teach_no_class, Toast.LENGTH_SHORT).show();
					break;
				}
				// Blocks a second request while one is running. The callback clears the flag on
				// both outcomes, so a failed attempt can be retried.
				if (mIsRegistering) break;
				mIsRegistering = true;
				AdminBasicThemeRegActivity.sndAddEducation(mPersonInfos.get(sel - 1), getIntent().getStringExtra("theme_code"),
						"0", "", "", "", new AdminBasicThemeRegActivity.AddEducationHandler(this) {
							@Override
							void onResult(boolean registered) {
								mIsRegistering = false;
								if (registered) {
									// Custom result code 1301, set only when the lesson was
									// registered. A failed attempt leaves the screen open.
									setResult(REP_QUICK_CONF);
									finish();
								}
							}
						});
			} break;
			default:
				break;
		}
	}
}
