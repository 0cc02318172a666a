/*
 * Builds one row of the good-works list by inflating good_item_view into this LinearLayout and
 * keeping references to its thumbnail, medal image and four text views, which an adapter then
 * fills through the getters.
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
 * 우수작 목록 한 줄: inflates good_item_view into itself and exposes its child views.
 */
public class GoodListItemView extends LinearLayout {

	Context mContext;

	ImageView mIv_GoodThumb;		// 작품 이미지
	ImageView mIv_GoodCount_Img;	// 굿 메달 이미지
	TextView mTv_GoodTitle;			// 미션 이름
	TextView mTv_GoodPartyName;		// 기관명
	TextView mTv_GoodUserName;		// 사용자 이름
	TextView mTv_GoodCount;			// 굿 갯수

	public GoodListItemView(Context context) {
		super(context);
		Init(context);
	}

	public GoodListItemView(Context context, AttributeSet attrs) {
		super(context, attrs);
		Init(context);
	}

	/**
	 * Both constructors run this, so a row made in code and one made from XML get the same
	 * children; inflating with attachToRoot true makes the layout's views children of this row,
	 * which is why findViewById on the row finds them.
	 */
	private void Init(Context context) {
		mContext = context;

		LayoutInflater inflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		inflater.inflate(R.layout.good_item_view, this, true);
		mIv_GoodThumb = (ImageView) findViewById(R.id.iv_good_list_thumb);
		mIv_GoodThumb.setAdjustViewBounds(true);
		// FIT_XY stretches the thumbnail to the view's bounds on both axes, without keeping the
		// image's aspect ratio.
		mIv_GoodThumb.setScaleType(ImageView.ScaleType.FIT_XY);
		mIv_GoodCount_Img = (ImageView) findViewById(R.id.iv_good_count);
		mTv_GoodTitle = (TextView) findViewById(R.id.txt_good_list_title);
		mTv_GoodPartyName = (TextView) findViewById(R.id.txt_good_party_name);
		mTv_GoodUserName = (TextView) findViewById(R.id.txt_good_user_name);
		mTv_GoodCount = (TextView) findViewById(R.id.txt_good_count);
	}

	public ImageView getmIv_GoodThumb() {
		return mIv_GoodThumb;
	}

	public ImageView getIv_GoodCount_Img() {
		return mIv_GoodCount_Img;
	}

	public TextView getmTv_GoodTitle() {
		return mTv_GoodTitle;
	}

	public TextView getmTv_GoodPartyName() {
		return mTv_GoodPartyName;
	}

	public TextView getmTv_GoodUserName() {
		return mTv_GoodUserName;
	}

	public TextView getmTv_GoodCount() {
		return mTv_GoodCount;
	}
}
