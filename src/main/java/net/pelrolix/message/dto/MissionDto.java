/*
 * Holds one mission-room row built from a server JSON object. The JSON constructor reads each key
 * with optString or optInt, so a missing key gives an empty string or 0 instead of an exception.
 * room_type is set to "0" whatever the input holds.
 */
package net.pelrolix.message.dto;

import org.json.JSONObject;

/**
 * 미션방(room_type "0") 한 줄. 숫자인 remain_count, room_type_index 는 int 로 둔다.
 */
public class MissionDto {

	public String last_user;
	public String last_user_type;
	public String team_name;
	public String team_code;
	public int room_type_index;
	public int remain_count;
	public String thumb;
	public String last_text;
	public String datetime;
	public String room_title;
	public String room_code;
	public String room_type;

	public MissionDto() {
	}

	public MissionDto(JSONObject obj) {
		last_user = obj.optString("last_user");
		last_user_type = obj.optString("last_user_type");
		team_name = obj.optString("team_name");
		team_code = obj.optString("team_code");
		// optInt also turns a numeric string such as "3" into 3; a missing or non-numeric value
		// gives 0.
		room_type_index = obj.optInt("room_type_index");
		remain_count = obj.optInt("remain_count");
		thumb = obj.optString("thumb_img");
		last_text = obj.optString("last_text");
		datetime = obj.optString("datetime", "0");
		room_title = obj.optString("room_title");
		room_code = obj.optString("room_code");
		// This is fixed rather than read from the JSON, so every row built here counts as a
		// mission room.
		room_type = "0";
	}

	public String getRoom_code() {
		return room_code;
	}

	public String getRoom_title() {
		return room_title;
	}

	public int getRemain_count() {
		return remain_count;
	}
}
