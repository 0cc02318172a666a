package net.pelrolix.message.dto;

/**
 * 메시지에 붙은 이미지/동영상. url 은 서버 파일 주소, local_path 와 local_thumb_path 는 단말의 원본과
 * 썸네일 경로, state 는 AttachmentState 값(서버에서 온 완료 상태는 1), video_duration 은 밀리초.
 */
public class AttachDto {

	public String url;
	public String local_path;
	public String local_thumb_path;
	public int state;
	public int video_duration;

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
