/*
 * Builds one chat-room row by inflating ps_item_view into this LinearLayout and keeping its
 * thumbnail, title, last-message, time, count, new and dolbal views for an adapter to fill through
 * the getters.
 */
package net.pelrolix.item;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import net.pelrolix.R;

/**
 * 대화방 목록 한 줄 (ps_item_view): 썸네일, 방 제목, 마지막 메시지, 시간, 안 읽은 수, 새 표시, 돌발 표시.
 */
public class PsItemView extends LinearLayout {

	ImageView mIv_Thumb;
	TextView mTxt_Title;
	TextView mTxt_Contents;
	TextView mTxt_Time;
	TextView mTxt_Count;
	ImageView mIv_New;
	ImageView mIv_Dolbal;

	public PsItemView(Context context) {
		super(context);
		Init(context);
	}

	public PsItemView(Context context, AttributeSet attrs) {
		super(context, attrs);
		Init(context);
	}

	/**
	 * Both constructors run this, so rows made in code and from XML get the same children;
	 * inflating into this row with attachToRoot true lets findViewById on the row find them.
	 */
	private void Init(Context context) {
		LayoutInflater inflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		inflater.inflate(R.layout.ps_item_view, this, true);
		mIv_Thumb = (ImageView) findViewById(R.id.iv_thumb);
		mTxt_Title = (TextView) findViewById(R.id.ms_title);
		mTxt_Contents = (TextView) findViewById(R.id.ms_contents);
		mTxt_Time = (TextView) findViewById(R.id.ms_time);
		mTxt_Count = (TextView) findViewById(R.id.ms_count);
		mIv_New = (ImageView) findViewById(R.id.ms_new_icon);
		mIv_Dolbal = (ImageView) findViewById(R.id.iv_dolbal);
	}

	public ImageView getthumb() {
		return mIv_Thumb;
	}

	public TextView getTitle() {
		return mTxt_Title;
	}

	public TextView getContents() {
		return mTxt_Contents;
	}

	public TextView getTime() {
		return mTxt_Time;
	}

	public TextView getCount() {
		return mTxt_Count;
	}

	public ImageView getmNew() {
		return mIv_New;
	}

	public ImageView getDolbal() {
		return mIv_Dolbal;
	}
}
