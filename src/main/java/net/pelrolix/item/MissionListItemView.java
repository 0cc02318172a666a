/*
 * Builds one row view for a list. Setup inflates schmission_item_view into this layout, finds the
 * thumbnail, title, description and ready-icon views, and exposes them so callers fill in content.
 * Both constructors run the same Init, so the row is set up the same way whether it is created in
 * code or from XML.
 */
package net.pelrolix.item;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import net.pelrolix.R;

public class MissionListItemView extends LinearLayout {

	Context mContext;

	ImageView mIv_MisstionThumb;
	public ImageView mIv_Ready; // 수행여부 아이콘
	TextView mTxt_MissionTitle;
	TextView mTxt_MissionDesc;

	public MissionListItemView(Context context) {
		super(context);
		Init(context);
	}

	public MissionListItemView(Context context, AttributeSet attrs) {
		super(context, attrs);
		Init(context);
	}


	/**
	 * Must finish before any getter is used, since the view fields stay null until these lookups
	 * run. A layout lacking one of these ids makes the following setAdjustViewBounds call throw a
	 * NullPointerException.
	 */
	private void Init(Context context) {
		mContext = context;

        LayoutInflater inflater = (LayoutInflater) context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        inflater.inflate(R.layout.schmission_item_view, this, true);
        mIv_MisstionThumb   = (ImageView)findViewById(R.id.iv_misssion_thumb);
        mIv_MisstionThumb.setAdjustViewBounds(true);
        mIv_MisstionThumb.setScaleType(ImageView.ScaleType.FIT_XY);
        mTxt_MissionTitle   = (TextView)findViewById(R.id.txt_mission_title);
        mTxt_MissionDesc    = (TextView)findViewById(R.id.txt_mission_desc);
        mIv_Ready           = (ImageView)findViewById(R.id.iv_ml_ready);
        mIv_Ready.setAdjustViewBounds(true);
        mIv_Ready.setScaleType(ImageView.ScaleType.FIT_XY);
        // Every row starts with char_01 as its ready icon; callers can swap it through the public
        // mIv_Ready.
        mIv_Ready.setImageResource(R.drawable.char_01);
	}

	public ImageView getIv_MisstionThumb() {
		return mIv_MisstionThumb;
	}

	/**
	 * The setters only replace the reference held here; the new view is not added to this layout.
	 */
	public void setIv_MisstionThumb(ImageView iv_MisstionThumb) {
		this.mIv_MisstionThumb = iv_MisstionThumb;
	}

	public TextView getTxt_MissionTitle() {
		return mTxt_MissionTitle;
	}

	public void setTxt_MissionTitle(TextView txt_MissionTitle) {
		this.mTxt_MissionTitle = txt_MissionTitle;
	}

	public TextView getTxt_MissionDesc() {
		return mTxt_MissionDesc;
	}

	public void setTxt_MissionDesc(TextView txt_MissionDesc) {
		this.mTxt_MissionDesc = txt_MissionDesc;
	}
}
