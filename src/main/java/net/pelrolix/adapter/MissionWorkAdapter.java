/*
 * Serves pages straight from the given fragment list by position, with a count equal to the list
 * size; the list is held and not copied.
 */
package net.pelrolix.adapter;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import java.util.ArrayList;

/**
 * Pager adapter for the worksheet pages: one MissionWorkFragment per worksheet, in order.
 */
public class MissionWorkAdapter extends FragmentPagerAdapter {

	private ArrayList<Fragment> mFragments;

	public MissionWorkAdapter(FragmentManager fm, ArrayList<Fragment> fragments) {
		super(fm);
		mFragments = fragments;
	}

	@Override
	public Fragment getItem(int position) {
		return mFragments.get(position);
	}

	@Override
	public int getCount() {
		return mFragments.size();
	}
}
