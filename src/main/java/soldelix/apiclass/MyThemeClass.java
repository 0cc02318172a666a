/*
 * Holds one theme entry as plain strings: its descriptive text and images, and the category, party
 * and organisation codes that place it. Each value is kept exactly as the caller passes it to the
 * setter, and a field stays null until set. The class has no parsing, validation or derived
 * values.
 */
package soldelix.apiclass;

/**
 * One theme of the API 97 theme_list (the teacher's own education list).
 */
public class MyThemeClass {
	private String mThemeImg;
	private String mThemeDesc;
	private String mPartyCode;
	private String mCatCode;
	private String mThemeThumb;
	private String mThemeCode;
	private String mThemeTitle;
	private String mOrgCode;
	private String mThemeType;
	/**
	 * The date is kept as text in whatever format the caller supplies; nothing here parses or
	 * compares it.
	 */
	private String mThemeDate;

	public MyThemeClass() {
	}

	public String getThemeImg() {
		return mThemeImg;
	}

	public void setThemeImg(String themeImg) {
		this.mThemeImg = themeImg;
	}

	public String getThemeDesc() {
		return mThemeDesc;
	}

	public void setThemeDesc(String themeDesc) {
		this.mThemeDesc = themeDesc;
	}

	public String getPartyCode() {
		return mPartyCode;
	}

	public void setPartyCode(String partyCode) {
		this.mPartyCode = partyCode;
	}

	public String getCatCode() {
		return mCatCode;
	}

	public void setCatCode(String catCode) {
		this.mCatCode = catCode;
	}

	public String getThemeThumb() {
		return mThemeThumb;
	}

	public void setThemeThumb(String themeThumb) {
		this.mThemeThumb = themeThumb;
	}

	public String getThemeCode() {
		return mThemeCode;
	}

	public void setThemeCode(String themeCode) {
		this.mThemeCode = themeCode;
	}

	public String getThemeTitle() {
		return mThemeTitle;
	}

	public void setThemeTitle(String themeTitle) {
		this.mThemeTitle = themeTitle;
	}

	public String getOrgCode() {
		return mOrgCode;
	}

	public void setOrgCode(String orgCode) {
		this.mOrgCode = orgCode;
	}

	public String getThemeType() {
		return mThemeType;
	}

	public void setThemeType(String themeType) {
		this.mThemeType = themeType;
	}

	public String getThemeDate() {
		return mThemeDate;
	}

	public void setThemeDate(String themeDate) {
		this.mThemeDate = themeDate;
	}
}
