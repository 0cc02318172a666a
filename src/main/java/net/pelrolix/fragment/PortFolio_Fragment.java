/*
 * Builds a full-size ImageView for one portfolio page and loads the work image into it from the
 * URL of the PortFolioMyClass passed in beforehand.
 */
package net.pelrolix.fragment;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import soldelix.apiclass.MkCache;
import soldelix.apiclass.PortFolioMyClass;

import net.pelrolix.activity.PortFolioActivity;

/**
 * 포트폴리오 한 장 보기: shows the work image (pf_img) fitted into the page.
 * GoodMissionFragment is this page for a good work.
 */
public class PortFolio_Fragment extends Fragment {

	/**
	 * Must be set with setPortfolioInfo before the view is created, since onCreateView reads its
	 * image URL.
	 */
	PortFolioMyClass mPortfolioInfo;
	PortFolioActivity mParentActivity;

	public PortFolio_Fragment() {}

	public static PortFolio_Fragment newInstance() {
		return new PortFolio_Fragment();
	}

	public void setPortfolioInfo(PortFolioMyClass info) {
		mPortfolioInfo = info;
	}

	public void setParentActivity(PortFolioActivity parentActivity) {
		mParentActivity = parentActivity;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		ImageView iv = new ImageView(getActivity());
		iv.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
		iv.setScaleType(ImageView.ScaleType.FIT_CENTER);

		// The image is fetched through MkCache's shared instance, scaled to fit the view and kept
		// inside its bounds, so the whole work shows in its own proportions.
		MkCache.getMkCahceInstance(getActivity()).load(mPortfolioInfo.getPfImgUrl()).fit().centerInside().into(iv);
		return iv;
	}
}
