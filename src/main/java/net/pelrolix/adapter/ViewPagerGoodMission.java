package net.pelrolix.adapter;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;

/**
 * Page view of the works (vp_good_mw, GoodMissionActivity).
 */
public class ViewPagerGoodMission extends ViewPager {

	/**
	 * XML constructor only. Swiping is never switched off here.
	 */
	public ViewPagerGoodMission(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
}
