/*
 * Builds one team-progress row by inflating percent_team_item_view into this LinearLayout and
 * keeping its mission thumbnail, progress bar, star and two text views for an adapter to fill
 * through the getters.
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
 * Team progress row view that inflates percent_team_item_view into itself and exposes its child
 * views. The star and its label sit in a RelativeLayout below txt_percent_team_title.
 */
public class PercentTeamListItemView extends LinearLayout {

	Context mContext;

	ImageView mIv_PercentTeamThumb_01;		// 미션 썸네일
	ImageView mIv_PercentTeamProgress_01;	// 진행 막대
	ImageView mIv_PercentTeamStar;
	TextView mTxt_PercentTeamMissionTitle;
	TextView mTxt_PercentStarText;

	public PercentTeamListItemView(Context context) {
		super(context);
		Init(context);
	}

	public PercentTeamListItemView(Context context, AttributeSet attrs) {
		super(context, attrs);
		Init(context);
	}

	/**
	 * Both constructors run this; inflating with attachToRoot true puts the layout's views inside
	 * this row, so findViewById searches the row's own children.
	 */
	private void Init(Context context) {
		mContext = context;

		LayoutInflater inflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		inflater.inflate(R.layout.percent_team_item_view, this, true);
		mTxt_PercentTeamMissionTitle = (TextView) findViewById(R.id.txt_percent_team_title);
		mIv_PercentTeamThumb_01 = (ImageView) findViewById(R.id.iv_percent_team_thumb);
		mIv_PercentTeamThumb_01.setAdjustViewBounds(true);
		// Stretches the mission thumbnail to the view's bounds on both axes, without keeping its
		// aspect ratio.
		mIv_PercentTeamThumb_01.setScaleType(ImageView.ScaleType.FIT_XY);
		mIv_PercentTeamProgress_01 = (ImageView) findViewById(R.id.iv_percent_team_progress);
		mIv_PercentTeamStar = (ImageView) findViewById(R.id.iv_percent_team_star);
		mTxt_PercentStarText = (TextView) findViewById(R.id.iv_percent_star_text);
	}

	public TextView getmTxt_PercentTeamMissionTitle() {
		return mTxt_PercentTeamMissionTitle;
	}

	public ImageView getmIv_PercentTeamThumb_01() {
		return mIv_PercentTeamThumb_01;
	}

	public ImageView getmIv_PercentTeamProgress_01() {
		return mIv_PercentTeamProgress_01;
	}

	public ImageView get_iv_percent_team_star() {
		return mIv_PercentTeamStar;
	}

	/**
	 * Returns the TextView beside the star, whatever its iv_ name suggests.
	 */
	public TextView get_iv_percent_star_text() {
		return mTxt_PercentStarText;
	}
}
