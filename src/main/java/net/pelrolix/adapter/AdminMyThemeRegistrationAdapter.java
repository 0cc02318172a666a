package net.pelrolix.adapter;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;

import java.util.ArrayList;

/**
 * Page adapter of 미션 작품 등록하기 (AdminMyWorkSheetActivity): one page per fragment, in list order, as MissionWorkAdapter.
 */
public class AdminMyThemeRegistrationAdapter extends MissionWorkAdapter {

	/**
	 * Adds nothing to MissionWorkAdapter. Pages are read straight from the given list.
	 */
	public AdminMyThemeRegistrationAdapter(FragmentManager fm, ArrayList<Fragment> fragments) {
		super(fm, fragments);
	}
}
