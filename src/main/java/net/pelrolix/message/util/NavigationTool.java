package net.pelrolix.message.util;

import android.support.v4.app.FragmentActivity;

/**
 * 메신저 화면에서 프래그먼트를 붙일 Activity 와 컨테이너 id 를 들고 있는다.
 */
public class NavigationTool {

	private FragmentActivity mActivity;
	private int mContainerId;

	/**
	 * Keeps a strong reference to the activity for as long as this object lives.
	 */
	public NavigationTool(FragmentActivity activity, int containerId) {
		mActivity = activity;
		mContainerId = containerId;
	}
}
