/*
 * Builds one progress-list row by inflating percent_item_view into this LinearLayout and keeping
 * its icon, progress bar, clear mark, star and two text views for an adapter to set through the
 * getters.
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
 * Progress list row view that inflates percent_item_view into itself and exposes its child views.
 * The star and its label sit in a RelativeLayout below txt_percent_title.
 */
public class PercentListItemView extends LinearLayout {

	Context mContext;

	ImageView mIv_PercentThumb_01;		// 개인/팀 아이콘
	ImageView mIv_PercentProgress_01;	// 진행 막대
	ImageView mIv_PercentClear;			// 100% 완료 표시
	ImageView mIv_PercentStar;
	TextView mTxt_PercentTeamTitle;
	TextView mTxt_PercentStarText;

	public PercentListItemView(Context context) {
		super(context);
		Init(context);
	}

	public PercentListItemView(Context context, AttributeSet attrs) {
		super(context, attrs);
		Init(context);
	}

	/**
	 * Run by both constructors; inflating with attachToRoot true makes the layout's views children
	 * of this row, so the lookups below search the row itself.
	 */
	private void Init(Context context) {
		mContext = context;

		LayoutInflater inflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		inflater.inflate(R.layout.percent_item_view, this, true);
		mTxt_PercentTeamTitle = (TextView) findViewById(R.id.txt_percent_title);
		mIv_PercentThumb_01 = (ImageView) findViewById(R.id.iv_percent_thumb);
		mIv_PercentProgress_01 = (ImageView) findViewById(R.id.iv_percent_progress);
		mIv_PercentClear = (ImageView) findViewById(R.id.per_clear);
		mIv_PercentStar = (ImageView) findViewById(R.id.iv_percent_star);
		mTxt_PercentStarText = (TextView) findViewById(R.id.iv_percent_star_text);
	}

	public TextView getmTxt_PercentTeamTitle() {
		return mTxt_PercentTeamTitle;
	}

	public ImageView getmIv_PercentThumb_01() {
		return mIv_PercentThumb_01;
	}

	public ImageView getmIv_PercentProgress_01() {
		return mIv_PercentProgress_01;
	}

	public ImageView getIv_PercentClear() {
		return mIv_PercentClear;
	}

	public ImageView get_iv_percent_star() {
		return mIv_PercentStar;
	}

	/**
	 * Returns the TextView beside the star, whatever its iv_ name suggests.
	 */
	public TextView get_iv_percent_star_text() {
		return mTxt_PercentStarText;
	}
}
