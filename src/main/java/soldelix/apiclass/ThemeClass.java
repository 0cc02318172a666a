/*
 * Holds one theme as plain strings filled by setters, which the caller copies from a server list.
 * Each field stays null until its setter runs, and nothing is validated or derived here.
 */
package soldelix.apiclass;

/**
 * One theme (textbook) of the API 17 theme_list, or of the API 97 my_theme_list.
 * The category code is "1" to "4" (smart adventure, school, creation, other).
 */
public class ThemeClass {
	private String mThemeCode;
	private String mThemeName;
	private String mThemeDesc;
	private String mThemeThumb;
	private String mThemeType;
	/**
	 * Kept as the raw string such as "1"; nothing in this class maps it to a category name or
	 * limits it to the four values.
	 */
	private String mCatCode;

	public ThemeClass() {
	}

	public String getThemeCode() {
		return mThemeCode;
	}

	public void setThemeCode(String themeCode) {
		this.mThemeCode = themeCode;
	}

	public String getThemeName() {
		return mThemeName;
	}

	public void setThemeName(String themeName) {
		this.mThemeName = themeName;
	}

	public String getThemeDesc() {
		return mThemeDesc;
	}

	public void setThemeDesc(String themeDesc) {
		this.mThemeDesc = themeDesc;
	}

	public String getThemeThumb() {
		return mThemeThumb;
	}

	public void setThemeThumb(String themeThumb) {
		this.mThemeThumb = themeThumb;
	}

	public String getThemeType() {
		return mThemeType;
	}

	public void setThemeType(String themeType) {
		this.mThemeType = themeType;
	}

	public String getCatCode() {
		return mCatCode;
	}

	public void setCatCode(String catCode) {
		this.mCatCode = catCode;
	}
}
