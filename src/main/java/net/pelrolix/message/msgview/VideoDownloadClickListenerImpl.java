package net.pelrolix.message.msgview;

import net.pelrolix.message.act.MessageActivity;
import net.pelrolix.message.dto.MessageDto;

/**
 * 동영상 원본 받기. 받는 방식은 이미지와 같다.
 */
class VideoDownloadClickListenerImpl extends ImageDownloadClickListenerImpl {

	/**
	 * Nothing is overridden; downloads behave exactly as for images.
	 */
	public VideoDownloadClickListenerImpl(MessageActivity activity, MessageDto dto) {
		super(activity, dto);
	}
}
