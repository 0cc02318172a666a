package net.pelrolix.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.TextView;

import net.pelrolix.R;
import net.pelrolix.message.act.MessageActivity;

/**
 * 관리자 사용자에게 푸시를 보여주는 다이얼로그 화면 (extra gcm_type, gcm_message, room_code, room_title).
 * 메시지와 [확인] 버튼을 보여 주고, 대화방 푸시(6/7/9 대화방, 301/302 커뮤니티)에는 그 방으로 가는 버튼도 둔다.
 */
public class AlertDialogActivity extends Activity implements View.OnClickListener {

	String mGcmType;
	String mGcmMessage;
	String mRoomCode;
	String mRoomTitle;
	Button btn_gcm_alert_ok;
	Button btn_gcm_alert_go;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.gcm_alert_dialog);

		mGcmType = getIntent().getStringExtra("gcm_type");
		mGcmMessage = getIntent().getStringExtra("gcm_message");
		mRoomCode = getIntent().getStringExtra("room_code");
		mRoomTitle = getIntent().getStringExtra("room_title");

		// 공지(99)는 공지 제목, 나머지는 알림 제목 (알림바와 같은 문구)
		((TextView) findViewById(R.id.tv_gcm_alert_title)).setText("99".equals(mGcmType) ? R.string.gcm_op6 : R.string.gcm_op2);
		((TextView) findViewById(R.id.tv_gcm_alert_message)).setText(mGcmMessage == null ? getString(R.string.gcm_op1) : mGcmMessage);

		btn_gcm_alert_ok = (Button) findViewById(R.id.btn_gcm_alert_ok);
		btn_gcm_alert_ok.setOnClickListener(this);
		btn_gcm_alert_go = (Button) findViewById(R.id.btn_gcm_alert_go);
		btn_gcm_alert_go.setOnClickListener(this);
		// The go button needs a room code and a room or community push type.
		btn_gcm_alert_go.setVisibility(mRoomCode != null && (isRoomPush() || isCommunityPush()) ? View.VISIBLE : View.GONE);
	}

	// 대화방 푸시: 전체쓰기(6), 미션중 전체쓰기(7), 미션중 세션 퇴장(9)
	boolean isRoomPush() {
		return "6".equals(mGcmType) || "7".equals(mGcmType) || "9".equals(mGcmType);
	}

	// 커뮤니티 및 출석 푸시
	boolean isCommunityPush() {
		return "301".equals(mGcmType) || "302".equals(mGcmType);
	}

	@Override
	public void onClick(View v) {
		// Either button closes this dialog. The go button opens the room first.
		if (v == btn_gcm_alert_go) {
			// 알림바를 눌렀을 때와 같은 extras 로 대화방을 연다.
			Intent intent = new Intent(this, MessageActivity.class);
			// Brings an existing MessageActivity forward instead of stacking a new one.
			intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
			intent.putExtra("room_code", mRoomCode);
			intent.putExtra("room_title", mRoomTitle);
			intent.putExtra("type", "true");
			intent.putExtra("fromCommunity", isCommunityPush());
			startActivity(intent);
		}
		finish();
	}
}
