package soldelix.apiclass;

/**
 * One education entry (code and title) of the API 90 list.
 */
public class PercentEduClass {
	/**
	 * Both fields are null until set; the code is kept as text.
	 */
	private String mEduCode;
	private String mEduName;

	public PercentEduClass() {
	}

	public String getEduCode() {
		return mEduCode;
	}

	public void setEduCode(String eduCode) {
		this.mEduCode = eduCode;
	}

	public String getEduName() {
		return mEduName;
	}

	public void setEduName(String eduName) {
		this.mEduName = eduName;
	}
}
