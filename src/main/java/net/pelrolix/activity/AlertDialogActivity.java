package net.pelrolix.activity;

import android.app.Activity;
import android.os.Bundle;

/**
 * 관리자 사용자에게 푸시를 보여주는 다이얼로그 화면 (extra gcm_type, gcm_message, room_code, room_title). 아직 뼈대만 있다.
 */
public class AlertDialogActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}
}
