package soldelix.apiclass;

/**
 * Parameters collected for the mission work screen: session code and selected mission code.
 */
public class MissionWorkParam {
	private String mSessionCode;
	private String mSelMissionCode;

	/**
	 * Both codes stay null until set; nothing here checks that they are.
	 */
	public MissionWorkParam() {
	}

	public String getSessionCode() {
		return mSessionCode;
	}

	public void setSessionCode(String sessionCode) {
		this.mSessionCode = sessionCode;
	}

	public String getSelMissionCode() {
		return mSelMissionCode;
	}

	public void setSelMissionCode(String selMissionCode) {
		this.mSelMissionCode = selMissionCode;
	}
}
