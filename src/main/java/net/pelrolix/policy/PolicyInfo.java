/*
 * Shows the terms layout for reading only, with no agreement step and no sign-up; its only action
 * is the back button, which closes the screen.
 */
package net.pelrolix.policy;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.Button;

import net.pelrolix.R;

/**
 * 약관/정보 보기 화면. 가입 없이 약관만 보여 준다.
 */
public class PolicyInfo extends Activity implements View.OnClickListener {

	Button btn_back;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.policy_info);
		btn_back = (Button) findViewById(R.id.btn_back);
		btn_back.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		if (v == btn_back) {
			finish();
		}
	}
}
