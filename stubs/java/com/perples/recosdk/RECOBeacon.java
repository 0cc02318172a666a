// Stand-in for com.perples.recosdk.RECOBeacon (the RECO beacon SDK, not served here): one beacon heard by
// the scanner. Only the members the app uses.
package com.perples.recosdk;

public class RECOBeacon {

	private final String mProximityUuid;
	private final int mMajor;
	private final int mMinor;

	public RECOBeacon(String proximityUuid, int major, int minor) {
		mProximityUuid = proximityUuid;
		mMajor = major;
		mMinor = minor;
	}

	public String getProximityUuid() {
		return mProximityUuid;
	}

	public int getMajor() {
		return mMajor;
	}

	public int getMinor() {
		return mMinor;
	}
}
