package soldelix.apiclass;

/**
 * One worksheet of a mission (API 86 "data" element). The work code keys the locally saved
 * drawing, and the work image is the sheet's background URL.
 */
public class MissionWorkSheetInfo {
	/**
	 * Keys the locally saved drawing, so it must stay the same across reloads for the drawing to
	 * be found again.
	 */
	private String mWorkCode;
	private String mWorkDesc;
	/**
	 * Background image URL, stored as given; nothing here checks it.
	 */
	private String mWorkImage;
	private String mWorkLevel;
	private String mWorkTitle;

	public String getWorkCode() {
		return mWorkCode;
	}

	public void setWorkCode(String workCode) {
		this.mWorkCode = workCode;
	}

	public void setWorkDesc(String workDesc) {
		this.mWorkDesc = workDesc;
	}

	public String getWorkImage() {
		return mWorkImage;
	}

	public void setWorkImage(String workImage) {
		this.mWorkImage = workImage;
	}

	public void setWorkLevel(String workLevel) {
		this.mWorkLevel = workLevel;
	}

	public void setWorkTitle(String workTitle) {
		this.mWorkTitle = workTitle;
	}
}
