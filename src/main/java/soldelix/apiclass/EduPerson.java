/*
 * Holds one organisation-and-class pairing, with its session code, as plain strings set one by one
 * through setters. Nothing is checked or parsed, and each field stays null until its setter runs,
 * so readers must allow for null.
 */
package soldelix.apiclass;

/**
 * One organisation/party entry of the API 102 org_info list (a teacher's org and party).
 */
public class EduPerson {
	private String mOrgName;
	private String mPartyCode;
	private String mSessionCode;
	private String mOrgCode;
	private String mPartyName;

	public EduPerson() {
	}

	public String getOrgName() {
		return mOrgName;
	}

	public void setOrgName(String orgName) {
		this.mOrgName = orgName;
	}

	public String getPartyCode() {
		return mPartyCode;
	}

	public void setPartyCode(String partyCode) {
		this.mPartyCode = partyCode;
	}

	public String getSessionCode() {
		return mSessionCode;
	}

	public void setSessionCode(String sessionCode) {
		this.mSessionCode = sessionCode;
	}

	public String getOrgCode() {
		return mOrgCode;
	}

	public void setOrgCode(String orgCode) {
		this.mOrgCode = orgCode;
	}

	public String getPartyName() {
		return mPartyName;
	}

	public void setPartyName(String partyName) {
		this.mPartyName = partyName;
	}
}
