// Stand-in for com.perples.recosdk.RECOMonitoringListener (the RECO beacon SDK, not served here).
package com.perples.recosdk;

import java.util.Collection;

public interface RECOMonitoringListener {
	void didDetermineStateForRegion(RECOBeaconRegionState state, RECOBeaconRegion region);

	void didEnterRegion(RECOBeaconRegion region, Collection<RECOBeacon> beacons);

	void didExitRegion(RECOBeaconRegion region);

	void didStartMonitoringForRegion(RECOBeaconRegion region);

	void monitoringDidFailForRegion(RECOBeaconRegion region, RECOErrorCode errorCode);
}
