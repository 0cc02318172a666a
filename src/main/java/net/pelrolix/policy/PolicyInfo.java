package net.pelrolix.policy;

import android.app.Activity;
import android.os.Bundle;

/**
 * 약관/정보 보기 화면. 아직 뼈대만 있다.
 */
public class PolicyInfo extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}
}
