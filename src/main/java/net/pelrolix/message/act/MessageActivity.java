package net.pelrolix.message.act;

import android.app.Activity;
import android.os.Bundle;

import net.pelrolix.message.dto.MessageDto;

/**
 * 대화방 화면. 시작 extras: room_code, room_title, type, fromCommunity(커뮤니티 대화면 true).
 * 목록을 다시 읽게 하려면 결과 900 으로 끝낸다.
 */
public class MessageActivity extends Activity {

	private String mRoomCode;
	private boolean mFromCommunity;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mRoomCode = getIntent().getStringExtra("room_code");
		mFromCommunity = getIntent().getBooleanExtra("fromCommunity", false);
	}

	public String getMessageRoomCode() {
		return mRoomCode;
	}

	public boolean getMessageFromCoummunity() {
		return mFromCommunity;
	}

	/** 보내지 못한 첨부 다시 올리기 (대화방 구현 때 채운다) */
	public void retryAttachUpload(MessageDto dto) {
	}
}
