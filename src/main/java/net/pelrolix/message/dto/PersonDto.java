/*
 * Holds one personal-room row parsed from a server JSON object, keeping every field as a string,
 * the numeric ones included. The getters return the fields unchanged. A missing key becomes an
 * empty string unless a default is given.
 */
package net.pelrolix.message.dto;

import org.json.JSONObject;

/**
 * 개인방(room_type "1") 한 줄. 값은 모두 문자열 그대로 둔다.
 */
public class PersonDto {

	public String room_type;
	public String room_code;
	public String room_title;
	public String remain_count;
	public String datetime;
	public String last_user;
	public String last_user_type;
	public String last_text;
	public String thumb;
	public String room_type_index;

	public PersonDto() {
	}

	public PersonDto(JSONObject obj) {
		// Defaults to "1" only when the key is absent, whereas MissionDto always forces "0".
		room_type = obj.optString("room_type", "1");
		room_code = obj.optString("room_code");
		room_title = obj.optString("room_title");
		// remain_count and datetime default to "0", so a later numeric parse of a missing key
		// reads zero instead of failing on an empty string.
		remain_count = obj.optString("remain_count", "0");
		datetime = obj.optString("datetime", "0");
		last_user = obj.optString("last_user");
		last_user_type = obj.optString("last_user_type");
		last_text = obj.optString("last_text");
		thumb = obj.optString("thumb_img");
		room_type_index = obj.optString("room_type_index");
	}

	public String getRoom_code() {
		return room_code;
	}

	public String getRoom_title() {
		return room_title;
	}

	public String getRemain_count() {
		return remain_count;
	}

	public String getThumb() {
		return thumb;
	}

	public String getLast_text() {
		return last_text;
	}

	public String getLast_user_type() {
		return last_user_type;
	}

	public String getDatetime() {
		return datetime;
	}

	public String getRoom_type_index() {
		return room_type_index;
	}
}
