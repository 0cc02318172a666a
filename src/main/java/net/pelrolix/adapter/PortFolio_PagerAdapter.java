package net.pelrolix.adapter;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;

import java.util.ArrayList;

/**
 * Page adapter of 포트폴리오 보기 (PortFolioActivity): one page per fragment, in list order, as MissionWorkAdapter.
 */
public class PortFolio_PagerAdapter extends MissionWorkAdapter {

	public PortFolio_PagerAdapter(FragmentManager fm, ArrayList<Fragment> fragments) {
		super(fm, fragments);
	}
}
