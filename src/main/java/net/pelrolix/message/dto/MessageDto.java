package net.pelrolix.message.dto;

import android.content.Context;

import net.pelrolix.R;

/**
 * 대화방 메시지 한 개. datetime 은 서버 시간(초) 문자열이다.
 */
public class MessageDto {

	public String user_name = "";
	public String team_name = "";
	public String datetime = "0";
	public AttachDto attach;

	public String getUser_name() {
		return user_name;
	}

	/** 팀 이름 ("팀" 은 현재 언어의 말로 바꾼다) */
	public String getTeam_name(Context context) {
		return team_name.replace("팀", context.getString(R.string.message_op2));
	}

	public String getDatetime() {
		return datetime;
	}

	public AttachDto getAttach() {
		return attach;
	}
}
