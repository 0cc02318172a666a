/*
 * Holds the thumbnail, title, code, progress rate and portfolio code of one team mission row, each
 * as a string set through its setter.
 */
package net.pelrolix.item;

/**
 * Plain holder for one mission row of a team's progress (API 35). The rate is kept as the received string.
 */
public class PercentTeamListItem {
	private String mPercentTeamMissionThumb;
	private String mPercentTeamMissionTitle;
	private String mPercentTeamMissionCode;
	/**
	 * Kept as text exactly as set; anything drawing a progress bar from it has to parse it first.
	 */
	private String mPercentTeamProgressRate;
	private String mPercentTeamPfCode;	// 팀이 제출한 작품 (없으면 null)

	/**
	 * Leaves every field null; the item is filled afterwards through the setters.
	 */
	public PercentTeamListItem() {
	}

	public String getmPercentTeamMissionThumb() {
		return mPercentTeamMissionThumb;
	}

	public void setmPercentTeamMissionThumb(String mPercentTeamMissionThumb) {
		this.mPercentTeamMissionThumb = mPercentTeamMissionThumb;
	}

	public String getmPercentTeamMissionTitle() {
		return mPercentTeamMissionTitle;
	}

	public void setmPercentTeamMissionTitle(String mPercentTeamMissionTitle) {
		this.mPercentTeamMissionTitle = mPercentTeamMissionTitle;
	}

	public String getmPercentTeamMissionCode() {
		return mPercentTeamMissionCode;
	}

	public void setmPercentTeamMissionCode(String mPercentTeamMissionCode) {
		this.mPercentTeamMissionCode = mPercentTeamMissionCode;
	}

	public String getmPercentTeamProgressRate() {
		return mPercentTeamProgressRate;
	}

	public void setmPercentTeamProgressRate(String mPercentTeamProgressRate) {
		this.mPercentTeamProgressRate = mPercentTeamProgressRate;
	}

	public String getmPercentTeamPfCode() {
		return mPercentTeamPfCode;
	}

	public void setmPercentTeamPfCode(String mPercentTeamPfCode) {
		this.mPercentTeamPfCode = mPercentTeamPfCode;
	}
}
