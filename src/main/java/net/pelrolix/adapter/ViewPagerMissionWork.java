package net.pelrolix.adapter;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;

/**
 * ViewPager for the worksheet pages whose swiping can be switched off while a page is being
 * edited; setCurrentItem still works.
 */
public class ViewPagerMissionWork extends ViewPager {

	private boolean mPagingEnabled = true;

	public ViewPagerMissionWork(Context context) {
		super(context);
	}

	public ViewPagerMissionWork(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setPagingEnabled(boolean enabled) {
		mPagingEnabled = enabled;
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// While disabled, every touch is refused, so no swipe starts. setCurrentItem still changes
		// page.
		return mPagingEnabled && super.onTouchEvent(event);
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent event) {
		// Not intercepting lets touches reach the page's editor instead of the pager.
		return mPagingEnabled && super.onInterceptTouchEvent(event);
	}
}
