package net.pelrolix.message.msgview;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;
import android.widget.LinearLayout;

import soldelix.apiclass.MkCache;

import java.io.File;

import net.pelrolix.message.dto.AttachDto;
import net.pelrolix.message.dto.MessageDto;

/**
 * 대화방 메시지 한 칸의 바탕. 생성자에서 makeLayout 으로 자기 레이아웃을 붙이고, 보낸 사람, 시간,
 * 내용, 첨부 상태는 하위 클래스가 채운다.
 */
public abstract class MessageView extends LinearLayout {

	public MessageView(Context context) {
		super(context);
		// Called from the base constructor before subclass field initializers run, so makeLayout
		// must not rely on them.
		makeLayout(context);
	}

	public MessageView(Context context, AttributeSet attrs) {
		super(context, attrs);
		makeLayout(context);
	}

	protected abstract void makeLayout(Context context);

	public abstract void setMessageReceiver(MessageDto mDto);

	public abstract void setMessageReceivedTime(MessageDto mDto);

	public abstract void setMessage(MessageDto mDto);

	public abstract void setProgress(int progress);

	public abstract void setMessageFailVisibility(int vis);

	public abstract void setMessageAttachState(AttachViewState type);

	/** 리소스 이미지 표시 */
	protected void displayImage(Context context, ImageView iv, int resId) {
		MkCache.getMkCahceInstance(context).load(resId).into(iv);
	}

	/** 단말에 있는 첨부 썸네일 표시 */
	protected void displayThumb(Context context, ImageView iv, AttachDto attach) {
		// local_thumb_path must be non-null; AttachDto(JSONObject) leaves it unset.
		MkCache.getMkCahceInstance(context).load(new File(attach.getLocal_thumb_path())).into(iv);
	}
}
