package net.pelrolix.message.dto;

import org.json.JSONObject;

import net.pelrolix.message.act.AttachmentState;

/**
 * 메시지에 붙은 이미지/동영상. url 은 서버 파일 주소, local_path 와 local_thumb_path 는 단말의 원본과
 * 썸네일 경로, state 는 AttachmentState 값(서버에서 온 완료 상태는 1), video_duration 은 밀리초.
 */
public class AttachDto {

	public String type = "image";	// "image" 또는 "video"
	public String url;
	public String thumb_url = "";
	public String local_path;
	public String local_thumb_path;
	public int state = AttachmentState.Ready.getNum();
	public int video_duration;

	public AttachDto() {
	}

	/** 서버 목록의 메시지 한 줄에서 (단말 경로는 대화방 화면이 정한다) */
	public AttachDto(JSONObject obj) {
		// Missing keys give "" from optString, not null. This is called only when attach_type is
		// non-empty, so type is never "" here.
		type = obj.optString("attach_type");
		url = obj.optString("file_url");
		thumb_url = obj.optString("thumb_url");
		video_duration = obj.optInt("video_duration");
		// Server attachments are marked complete. local_path and local_thumb_path stay null until
		// the room screen sets them.
		state = 1;
	}

	public boolean isVideo() {
		return "video".equals(type);
	}

	public String getUrl() {
		return url;
	}

	public String getLocal_path() {
		return local_path;
	}

	public String getLocal_thumb_path() {
		return local_thumb_path;
	}

	public int getState() {
		return state;
	}

	public int getVideoDuration() {
		return video_duration;
	}
}
