/*
 * Drawing editor over one device picture, hosted by AdminMyWorkSheetActivity. The text, pen and
 * delete tool flags and the pen mode live on the host activity, so all pages share them. On
 * completion, every page is captured and saved as a PNG, along with a thumbnail. The file paths
 * are stored on the mission currently selected in the global theme config. The editor then reports
 * RESULT_OK and closes.
 */
package net.pelrolix.fragment;

import android.app.Activity;
import android.graphics.Bitmap;
import android.os.Environment;
import android.support.v4.app.Fragment;

import soldelix.apiclass.PelrolixConfig;

import java.io.File;
import java.util.ArrayList;

import net.pelrolix.activity.AdminMyWorkSheetActivity;

/**
 * 미션 작품 한 장 (AdminMyWorkSheetActivity): the AdminMissionWorkFragment editor over one picture
 * from the device. edit_reg saves every page of the screen as the worksheet pictures of the
 * mission being registered (g_MyMissionList[g_MyMissionListIndex]).
 */
public class AdminSnapShotWorkFragment extends AdminMissionWorkFragment {

	/**
	 * Returned unchanged by getWorkImage; stays null until setImageUri is called.
	 */
	private String mImageUri;

	public AdminSnapShotWorkFragment() {}

	public static AdminSnapShotWorkFragment newInstance() {
		return new AdminSnapShotWorkFragment();
	}

	public void setImageUri(String uri) {
		mImageUri = uri;
	}

	/**
	 * The cast only works while the hosting activity is an AdminMyWorkSheetActivity.
	 */
	private AdminMyWorkSheetActivity getHost() {
		return (AdminMyWorkSheetActivity) getActivity();
	}

	@Override
	String getWorkImage() {
		return mImageUri;
	}

	@Override
	ArrayList<Fragment> getPages() {
		return getHost().getArrFragments();
	}

	/**
	 * TOOL_TEXT and TOOL_PEN have their own flags; any other tool value reads the delete flag.
	 */
	@Override
	boolean isToolOff(int tool) {
		if (tool == TOOL_TEXT) return getHost().TextOnOff;
		if (tool == TOOL_PEN) return getHost().p_clicks;
		return getHost().del_clicks;
	}

	@Override
	void setToolOff(int tool, boolean off) {
		if (tool == TOOL_TEXT) getHost().TextOnOff = off;
		else if (tool == TOOL_PEN) getHost().p_clicks = off;
		else getHost().del_clicks = off;
	}

	@Override
	void setPenMode(boolean state) {
		getHost().setPenMode(state);
	}

	/** 완료: 페이지마다 작품 이미지(worksheet<n>.png)와 썸네일(workthum<n>.png)을 저장해 미션에 넣는다 */
	@Override
	public void edit_reg() {
		PelrolixConfig.MyThemeConf mtc = PelrolixConfig.instance().getGlobalMTC();
		// The mission is the one at g_MyMissionListIndex, so that index must point at a valid
		// entry before saving.
		PelrolixConfig.MyMissionClass mission = mtc.g_MyMissionList.get(mtc.g_MyMissionListIndex);
		String dir = Environment.getExternalStorageDirectory().getAbsolutePath() + "/soldelix/mytheme/";
		new File(dir).mkdirs();

		// Fresh lists replace any paths saved for this mission earlier.
		mission.g_MyWorkSheetGalleryPaths = new ArrayList<String>();
		mission.g_MyWorkThumGalleryPaths = new ArrayList<String>();
		for (Fragment f : getPages()) {
			// Each host page is cast to this class, so all pages must be
			// AdminSnapShotWorkFragment.
			Bitmap page = ((AdminSnapShotWorkFragment) f).capturePage();
			Bitmap thumb = thumbOf(page);
			// 번호는 테마 전체에서 이어지므로 다른 미션의 파일을 덮지 않는다
			String pagePath = dir + "worksheet" + (mtc.g_MyWorksheetIndex++) + ".png";
			// Post-increment uses the current number and then advances it. For example, with both
			// indexes at 3 and two pages, the files are worksheet3/workthum3 and
			// worksheet4/workthum4, and both indexes end at 5.
			String thumbPath = dir + "workthum" + (mtc.g_MyWorkThumIndex++) + ".png";
			saveBitmap(page, pagePath, 100);
			saveBitmap(thumb, thumbPath, 90);
			mission.g_MyWorkSheetGalleryPaths.add(pagePath);
			mission.g_MyWorkThumGalleryPaths.add(thumbPath);
			// The bitmaps are released once written, since one pair is made per page.
			page.recycle();
			thumb.recycle();
		}

		getActivity().setResult(Activity.RESULT_OK);
		getActivity().finish();
	}
}
