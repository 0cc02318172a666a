package net.pelrolix.activity;

import android.app.Activity;
import android.os.Bundle;

/**
 * 학부모의 학생 선택/연결 다이얼로그 화면 (extra fromWhere, session_parent_code). 성공 시 setResult(301). 아직 뼈대만 있다.
 */
public class ProfileStudentListDialogActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}
}
