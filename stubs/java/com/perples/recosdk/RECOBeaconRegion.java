// Stand-in for com.perples.recosdk.RECOBeaconRegion (the RECO beacon SDK, not served here): the beacons a
// monitor watches, by proximity uuid and, when given, major and minor.
package com.perples.recosdk;

public class RECOBeaconRegion {

	private final String mProximityUuid;
	private final Integer mMajor;
	private final Integer mMinor;
	private final String mUniqueIdentifier;

	public RECOBeaconRegion(String proximityUuid, String uniqueIdentifier) {
		this(proximityUuid, null, null, uniqueIdentifier);
	}

	public RECOBeaconRegion(String proximityUuid, int major, String uniqueIdentifier) {
		this(proximityUuid, Integer.valueOf(major), null, uniqueIdentifier);
	}

	public RECOBeaconRegion(String proximityUuid, int major, int minor, String uniqueIdentifier) {
		this(proximityUuid, Integer.valueOf(major), Integer.valueOf(minor), uniqueIdentifier);
	}

	private RECOBeaconRegion(String proximityUuid, Integer major, Integer minor, String uniqueIdentifier) {
		mProximityUuid = proximityUuid;
		mMajor = major;
		mMinor = minor;
		mUniqueIdentifier = uniqueIdentifier;
	}

	public String getProximityUuid() {
		return mProximityUuid;
	}

	/** null when the region takes any major */
	public Integer getMajor() {
		return mMajor;
	}

	/** null when the region takes any minor */
	public Integer getMinor() {
		return mMinor;
	}

	public String getUniqueIdentifier() {
		return mUniqueIdentifier;
	}

	/** Whether the beacon belongs to this region (uuids compare without case). */
	public boolean contains(RECOBeacon beacon) {
		return mProximityUuid.equalsIgnoreCase(beacon.getProximityUuid())
				&& (mMajor == null || mMajor.intValue() == beacon.getMajor())
				&& (mMinor == null || mMinor.intValue() == beacon.getMinor());
	}
}
