package net.pelrolix.activity;

import android.app.Activity;
import android.os.Bundle;

/**
 * 기관 선택/수락 다이얼로그 화면 (extra parentClass, session). 성공 시 setResult(101). 아직 뼈대만 있다.
 */
public class ProfileOrgListDialogActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}
}
