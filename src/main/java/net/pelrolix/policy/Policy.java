package net.pelrolix.policy;

import android.app.Activity;
import android.os.Bundle;

/**
 * 회원가입 시작 화면 (약관 동의 후 가입). 아직 뼈대만 있다.
 */
public class Policy extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}
}
