package net.pelrolix.adapter;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;

import java.util.ArrayList;

/**
 * Page adapter of 우수작 보기 (GoodMissionActivity): one page per fragment, in list order, as MissionWorkAdapter.
 */
public class GoodMissionAdapter extends MissionWorkAdapter {

	/**
	 * Adds nothing to MissionWorkAdapter. Pages are read straight from the given list.
	 */
	public GoodMissionAdapter(FragmentManager fm, ArrayList<Fragment> fragments) {
		super(fm, fragments);
	}
}
