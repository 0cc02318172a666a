/*
 * Holds one organisation's code, name and address as separate strings. The fields start as null,
 * and nothing checks that the code and the name belong together.
 */
package soldelix.apiclass;

/**
 * 기관(학교) 하나: 코드, 이름, 주소 (user/getSchoolInfo 의 school_info 항목).
 */
public class OrgClass {
	private String mOrgCode;
	private String mOrgName;
	private String mOrgAddr;

	public OrgClass() {
	}

	public String getOrgCode() {
		return mOrgCode;
	}

	public void setOrgCode(String orgCode) {
		this.mOrgCode = orgCode;
	}

	public String getOrgName() {
		return mOrgName;
	}

	public void setOrgName(String orgName) {
		this.mOrgName = orgName;
	}

	public String getOrgAddr() {
		return mOrgAddr;
	}

	public void setOrgAddr(String orgAddr) {
		this.mOrgAddr = orgAddr;
	}
}
