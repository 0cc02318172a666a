// Stand-in for com.perples.recosdk.RECOBeaconRegionState (the RECO beacon SDK, not served here).
package com.perples.recosdk;

public enum RECOBeaconRegionState {
	RECOBeaconRegionUnknown,
	RECOBeaconRegionInside,
	RECOBeaconRegionOutside
}
