package net.pelrolix.adapter;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;

import java.util.ArrayList;

/**
 * Page adapter of 포트폴리오 작품 보기·편집 (AdminMissionWorkActivity): one page per fragment, in list order, as MissionWorkAdapter.
 */
public class AdminMissionWorkAdapter extends MissionWorkAdapter {

	/**
	 * Adds nothing to MissionWorkAdapter. Pages are read straight from the given list.
	 */
	public AdminMissionWorkAdapter(FragmentManager fm, ArrayList<Fragment> fragments) {
		super(fm, fragments);
	}
}
