package net.pelrolix.activity;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.view.Window;
import android.widget.TextView;

import net.pelrolix.R;

/**
 * Loading screen shown at start (extras title, desc, time in ms as a String; request 704).
 * 제목과 설명을 time 만큼 보여 준 뒤 RESULT_OK 로 닫는다. (ThemeFragment 가 그 뒤 푸시 설정을 묻는다)
 */
public class Loading extends Activity {

	/**
	 * Created on the main thread, so the delayed finish runs on the UI thread.
	 */
	private final Handler mHandler = new Handler();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.loading);

		((TextView) findViewById(R.id.tv_loading_title)).setText(getIntent().getStringExtra("title"));
		((TextView) findViewById(R.id.tv_loading_desc)).setText(getIntent().getStringExtra("desc"));

		// The time extra is in milliseconds, so "1500" keeps the screen up for 1.5 s. A value of 0
		// finishes on the next message loop pass.
		long time = 0;
		try {
			time = Long.parseLong(getIntent().getStringExtra("time"));
		} catch (Exception e) {
			// 시간이 없거나 숫자가 아니면 바로 닫는다.
		}
		mHandler.postDelayed(new Runnable() {
			@Override
			public void run() {
				setResult(RESULT_OK);
				finish();
			}
		}, time);
	}

	@Override
	protected void onDestroy() {
		// Removes the pending finish, so it does not run after the activity is destroyed.
		mHandler.removeCallbacksAndMessages(null);
		super.onDestroy();
	}
}
