/*
 * Hands the clicked message's DTO to MessageActivity.retryAttachUpload and leaves the retry itself
 * to the activity; the clicked view is ignored.
 */
package net.pelrolix.message.msgview;

import android.view.View;

import net.pelrolix.message.act.MessageActivity;
import net.pelrolix.message.dto.MessageDto;

/**
 * 보내지 못한 첨부를 누르면 대화방 화면에 다시 올리기를 맡긴다.
 */
class ImageUploadClickListenerImpl implements View.OnClickListener {
	MessageActivity mActivity;
	MessageDto mDto;

	public ImageUploadClickListenerImpl(MessageActivity activity, MessageDto dto) {
		mActivity = activity;
		mDto = dto;
	}

	@Override
	public void onClick(View v) {
		mActivity.retryAttachUpload(mDto);
	}
}
