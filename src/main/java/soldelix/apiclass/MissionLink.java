package soldelix.apiclass;

import net.pelrolix.item.MyLink;

/**
 * A link attached to a mission (getLinkToMission "data" element): a MyLink (title, url, type
 * "0" web / "1" file) with the link code and the mission code it belongs to.
 */
public class MissionLink extends MyLink {
	private String mLinkNo;
	private String mMissionCode;

	/**
	 * Argument order differs from MyLink: type comes last here but third in super(title, url,
	 * type).
	 */
	public MissionLink(String title, String url, String linkNo, String missionCode, String type) {
		super(title, url, type);
		mLinkNo = linkNo;
		mMissionCode = missionCode;
	}
}
