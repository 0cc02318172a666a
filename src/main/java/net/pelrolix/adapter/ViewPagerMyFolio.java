package net.pelrolix.adapter;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;

/**
 * Page view of the works (portfolio_vP, PortFolioActivity).
 */
public class ViewPagerMyFolio extends ViewPager {

	/**
	 * XML constructor only. Swiping is never switched off here.
	 */
	public ViewPagerMyFolio(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
}
