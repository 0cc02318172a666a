package net.pelrolix.adapter;

import android.content.Context;
import android.util.AttributeSet;

/**
 * Page view of AdminMissionWorkActivity (vp_admin_mw) and AdminMyWorkSheetActivity
 * (mytheme_reg_mission_viewpager): a ViewPagerMissionWork, whose swiping is switched off while
 * the editor is on.
 */
public class ViewPagerAdminMissionWork extends ViewPagerMissionWork {

	/**
	 * XML constructor only. Paging is switched through setPagingEnabled of ViewPagerMissionWork.
	 */
	public ViewPagerAdminMissionWork(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
}
