package net.pelrolix.Beacon;

import java.util.ArrayList;
import java.util.Objects;

/**
 * A beacon of a mission (API 109 beacon_list) or of attendance (API 104 attendance_list).
 * Two infos are equal when uuid, major and minor are equal, so a beacon heard by a monitoring
 * service can be looked up in the mission lists.
 */
public class BeaconMissionInfo {
	private String mUuid;
	private String mMajor;
	private String mMinor;
	private String mBeaconIndex;
	private String mBeaconTag;
	private String mMapIndex;
	private String mMapUrl;
	private ArrayList<BeaconLink> mBeaconLink;
	private String mX;
	private String mY;

	/**
	 * Uuid, major and minor have no setters, so an info's hash stays fixed while it sits in a set
	 * or map.
	 */
	public BeaconMissionInfo(String uuid, String major, String minor) {
		mUuid = uuid;
		mMajor = major;
		mMinor = minor;
	}

	public String getPuuid() {
		return mUuid;
	}

	public String getMajor() {
		return mMajor;
	}

	public String getMinor() {
		return mMinor;
	}

	public String getBeacon_index() {
		return mBeaconIndex;
	}

	public void setBeacon_index(String beaconIndex) {
		mBeaconIndex = beaconIndex;
	}

	public String getBeacon_tag() {
		return mBeaconTag;
	}

	public void setBeacon_tag(String beaconTag) {
		mBeaconTag = beaconTag;
	}

	public String getMap_index() {
		return mMapIndex;
	}

	public void setMap_index(String mapIndex) {
		mMapIndex = mapIndex;
	}

	public String getMap_url() {
		return mMapUrl;
	}

	public void setMap_url(String mapUrl) {
		mMapUrl = mapUrl;
	}

	public ArrayList<BeaconLink> getBeacon_link() {
		return mBeaconLink;
	}

	public void setBeacon_link(ArrayList<BeaconLink> beaconLink) {
		mBeaconLink = beaconLink;
	}

	/** Integer string, px on the original map image. */
	public String getX() {
		return mX;
	}

	public void setX(String x) {
		mX = x;
	}

	/** Integer string, px on the original map image. */
	public String getY() {
		return mY;
	}

	public void setY(String y) {
		mY = y;
	}

	@Override
	public boolean equals(Object o) {
		if (this == o) return true;
		if (!(o instanceof BeaconMissionInfo)) return false;
		BeaconMissionInfo other = (BeaconMissionInfo) o;
		// Only uuid, major and minor count, so the same beacon listed under different missions or
		// maps is equal. A null field equals only null.
		return Objects.equals(mUuid, other.mUuid) && Objects.equals(mMajor, other.mMajor) && Objects.equals(mMinor, other.mMinor);
	}

	@Override
	public int hashCode() {
		// Hashes the same three fields as equals, so hash-based lookups agree with it.
		return Objects.hash(mUuid, mMajor, mMinor);
	}
}
