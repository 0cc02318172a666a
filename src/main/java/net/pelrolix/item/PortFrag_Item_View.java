/*
 * Builds one portfolio-list cell by inflating portfrag_item_view into this LinearLayout and
 * holding its image and three text views for an adapter to fill through the getters.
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
 * 포트폴리오 목록 한 칸: inflates portfrag_item_view into itself and exposes its child views.
 */
public class PortFrag_Item_View extends LinearLayout {

	Context mContext;

	ImageView mPort_Img;		// 작품 이미지
	TextView mPort_m_Title;		// 미션 이름
	TextView mPort_TeamName;	// 팀 이름
	TextView mPort_UserName;	// 사용자 이름

	public PortFrag_Item_View(Context context) {
		super(context);
		Init(context);
	}

	public PortFrag_Item_View(Context context, AttributeSet attrs) {
		super(context, attrs);
		Init(context);
	}

	/**
	 * Called from both constructors; attachToRoot true makes the inflated views children of this
	 * cell, where the lookups below find them.
	 */
	private void Init(Context context) {
		mContext = context;

		LayoutInflater inflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		inflater.inflate(R.layout.portfrag_item_view, this, true);
		mPort_Img = (ImageView) findViewById(R.id.port_m_img);
		mPort_Img.setAdjustViewBounds(true);
		// FIT_XY fills the image view on both axes, so the work image may be stretched out of its
		// proportions.
		mPort_Img.setScaleType(ImageView.ScaleType.FIT_XY);
		mPort_m_Title = (TextView) findViewById(R.id.port_m_title);
		mPort_TeamName = (TextView) findViewById(R.id.port_team_name);
		mPort_UserName = (TextView) findViewById(R.id.port_user_name);
	}

	public ImageView getPort_Img() {
		return mPort_Img;
	}

	public TextView getPort_m_Title() {
		return mPort_m_Title;
	}

	public TextView getPort_TeamName() {
		return mPort_TeamName;
	}

	public TextView getPort_UserName() {
		return mPort_UserName;
	}
}
