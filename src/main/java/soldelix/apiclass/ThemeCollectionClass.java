package soldelix.apiclass;

/**
 * One page of up to three themes (left, center, right); an unfilled slot stays null.
 */
public class ThemeCollectionClass {
	/**
	 * Any slot may be null when a page holds fewer than three themes, so read every slot with a
	 * null check.
	 */
	private ThemeClass mThemeLeft;
	private ThemeClass mThemeCenter;
	private ThemeClass mThemeRight;

	public ThemeCollectionClass() {
	}

	public ThemeClass getThemeLeft() {
		return mThemeLeft;
	}

	public void setThemeLeft(ThemeClass themeLeft) {
		this.mThemeLeft = themeLeft;
	}

	public ThemeClass getThemeCenter() {
		return mThemeCenter;
	}

	public void setThemeCenter(ThemeClass themeCenter) {
		this.mThemeCenter = themeCenter;
	}

	public ThemeClass getThemeRight() {
		return mThemeRight;
	}

	public void setThemeRight(ThemeClass themeRight) {
		this.mThemeRight = themeRight;
	}
}
