package net.pelrolix.message.dto;

import android.content.Context;

import org.json.JSONObject;

import net.pelrolix.R;

/**
 * 대화방 메시지 한 개. datetime 은 서버 시간(초) 문자열이다. 첨부가 없으면 attach 는 null,
 * mine 은 내가 보낸 메시지.
 */
public class MessageDto {

	public String user_name = "";
	public String team_name = "";
	public String datetime = "0";
	public String text = "";
	public String user_type = "";	// "2" 학생
	public boolean mine;
	public AttachDto attach;

	public MessageDto() {
	}

	public MessageDto(JSONObject obj) {
		user_name = obj.optString("user_name");
		team_name = obj.optString("team_name");
		datetime = obj.optString("datetime", "0");
		text = obj.optString("text");
		user_type = obj.optString("user_type");
		// Only the string "1" marks the message as mine. A missing key or any other value leaves
		// mine false.
		mine = obj.optString("is_me").equals("1");
		// Attachment keys sit on the same JSON object as the message. An empty or missing
		// attach_type leaves attach null.
		if (!obj.optString("attach_type").equals("")) {
			attach = new AttachDto(obj);
		}
	}

	public String getUser_name() {
		return user_name;
	}

	/** 팀 이름 ("팀" 은 현재 언어의 말로 바꾼다) */
	public String getTeam_name(Context context) {
		// Every "팀" in the name is replaced, not just a trailing one.
		return team_name.replace("팀", context.getString(R.string.message_op2));
	}

	public String getDatetime() {
		return datetime;
	}

	public String getText() {
		return text;
	}

	public AttachDto getAttach() {
		return attach;
	}
}
