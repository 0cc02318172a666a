package soldelix.apiclass;

/**
 * Parameters collected for the team progress screen: session code and selected team code.
 */
public class PercentTeamParam {
	private String mSessionCode;
	private String mSelTeamCode;

	/**
	 * Both codes are null until set; nothing here checks them.
	 */
	public PercentTeamParam() {
	}

	public String getSessionCode() {
		return mSessionCode;
	}

	public void setSessionCode(String sessionCode) {
		this.mSessionCode = sessionCode;
	}

	public String getSelTeamCode() {
		return mSelTeamCode;
	}

	public void setSelTeamCode(String selTeamCode) {
		this.mSelTeamCode = selTeamCode;
	}
}
