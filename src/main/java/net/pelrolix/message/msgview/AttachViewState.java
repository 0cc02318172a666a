package net.pelrolix.message.msgview;

/**
 * 첨부 메시지뷰 표시 상태: 재생, 받기, 다시 올리기, 실패.
 */
public enum AttachViewState {
	/**
	 * Constants are used by name and keep their mixed casing. None is the failed state.
	 */
	play, Download, Upload, None
}
