package soldelix.apiclass;

import android.app.Activity;

import java.io.File;
import java.util.List;

/**
 * One upload batch: the files to send, the session they belong to and the activity that started
 * the upload.
 */
public class UploadFileList {
	private int mSW;
	/**
	 * Holds a strong reference to the starting activity for as long as this batch is kept.
	 */
	private Activity mObjActivity;
	private String mSessionCode;
	private List<File> mSndFileList;

	public void setSW(int sw) {
		this.mSW = sw;
	}

	public void setObjActivity(Activity activity) {
		this.mObjActivity = activity;
	}

	public String getSessionCode() {
		return mSessionCode;
	}

	public void setSessionCode(String sessionCode) {
		this.mSessionCode = sessionCode;
	}

	public List<File> getSndFileList() {
		return mSndFileList;
	}

	/**
	 * The list is stored by reference, not copied, so later changes by the caller are visible
	 * through getSndFileList.
	 */
	public void setSndFileList(List<File> sndFileList) {
		this.mSndFileList = sndFileList;
	}
}
