package net.pelrolix.adapter;

import android.content.Context;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import java.util.List;

/**
 * Pager of the main screen's pages (mission list, messages, progress, good works, portfolio),
 * in the order CustomFragment gives them.
 */
public class CustomFragMentPagerAdapter extends FragmentPagerAdapter {
	Context mContext;
	List<Fragment> mFragments;

	public CustomFragMentPagerAdapter(FragmentManager fm, Context context, List<Fragment> fragments) {
		super(fm);
		mContext = context;
		mFragments = fragments;
	}

	/**
	 * FragmentPagerAdapter calls this only the first time a position is shown and then reuses that
	 * fragment, so later list changes do not replace pages already made.
	 */
	@Override
	public Fragment getItem(int position) {
		return mFragments.get(position);
	}

	@Override
	public int getCount() {
		return mFragments.size();
	}
}
