package soldelix.apiclass;

/**
 * One scheduled (ongoing) education of API 90; only its thumbnail is read.
 */
public class ScheduledMissionClass {
	/**
	 * Null unless setEduThumb was called.
	 */
	private String mEduThumb;

	public ScheduledMissionClass() {
	}

	public String getEduThumb() {
		return mEduThumb;
	}

	public void setEduThumb(String eduThumb) {
		this.mEduThumb = eduThumb;
	}
}
