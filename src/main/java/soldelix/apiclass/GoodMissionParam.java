package soldelix.apiclass;

/**
 * 우수작 보기 요청 값 (ViewPagerGoodlListAdapter → GoodMissionActivity).
 */
public class GoodMissionParam {
	private String mSessionCode;
	private String mSelPfCode;	// 선택한 포트폴리오 코드

	public void setSessionCode(String sessionCode) {
		this.mSessionCode = sessionCode;
	}

	/**
	 * Returns null if setSelPfCode was never called.
	 */
	public String getSelPfCode() {
		return mSelPfCode;
	}

	public void setSelPfCode(String selPfCode) {
		this.mSelPfCode = selPfCode;
	}
}
