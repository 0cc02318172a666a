// Stand-in for com.perples.recosdk.RECOBeaconManager (the RECO beacon SDK, not served here): the beacon
// scanner. There is no Bluetooth radio to scan with, so the beacons in range are those named by the
// system property soldelix.beacons ("uuid:major:minor,uuid:major:minor,..."; unset or empty: none), read
// again at every scan. Like the SDK it scans for the scan period, sleeps for the sleep period, and tells
// the monitoring listener, on the main thread, when a monitored region's state is first known and when
// a beacon of the region comes into range (enter) or none is left in range (exit).
package com.perples.recosdk;

import android.content.Context;
import android.os.Handler;
import android.os.RemoteException;

import java.util.ArrayList;
import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.Map;

public class RECOBeaconManager {

	public static final String BEACONS_PROPERTY = "soldelix.beacons";

	private final Handler mHandler;
	private RECOMonitoringListener mMonitoringListener;
	private long mScanPeriod = 1000L;
	private long mSleepPeriod = 10000L;
	private boolean mBound = false;
	private final Map<RECOBeaconRegion, RECOBeaconRegionState> mRegions = new LinkedHashMap<RECOBeaconRegion, RECOBeaconRegionState>();

	private final Runnable mScan = new Runnable() {
		@Override
		public void run() {
			scan();
			if (mBound && !mRegions.isEmpty())
				mHandler.postDelayed(this, mScanPeriod + mSleepPeriod);
		}
	};

	private RECOBeaconManager(Context context) {
		mHandler = new Handler(context.getMainLooper());
	}

	/** A manager of its own for each caller (each service monitors its own regions). */
	public static RECOBeaconManager getInstance(Context context, boolean scanRecoOnly, boolean enableRangingTimeout) {
		// scanRecoOnly and enableRangingTimeout are ignored, so any beacon the property names
		// counts, RECO or not.
		return new RECOBeaconManager(context);
	}

	public void setMonitoringListener(RECOMonitoringListener listener) {
		mMonitoringListener = listener;
	}

	public void setScanPeriod(long millis) {
		mScanPeriod = millis;
	}

	public void setSleepPeriod(long millis) {
		mSleepPeriod = millis;
	}

	public void bind(final RECOServiceConnectListener listener) {
		mHandler.post(new Runnable() {
			@Override
			public void run() {
				// Always connects here. onServiceFail is never called, though the SDK reports
				// failures through it.
				mBound = true;
				listener.onServiceConnect();
			}
		});
	}

	public void unbind() throws RemoteException {
		mBound = false;
		mRegions.clear();
		mHandler.removeCallbacksAndMessages(null);
	}

	public void startMonitoringForRegion(final RECOBeaconRegion region) throws RemoteException {
		if (!mBound)
			throw new RemoteException("RECO service is not bound");
		boolean first = mRegions.isEmpty();
		mRegions.put(region, RECOBeaconRegionState.RECOBeaconRegionUnknown);
		mHandler.post(new Runnable() {
			@Override
			public void run() {
				if (mMonitoringListener != null && mRegions.containsKey(region))
					mMonitoringListener.didStartMonitoringForRegion(region);
			}
		});
		if (first) {
			mHandler.removeCallbacks(mScan);
			mHandler.postDelayed(mScan, mScanPeriod);
		}
	}

	public void stopMonitoringForRegion(RECOBeaconRegion region) throws RemoteException {
		mRegions.remove(region);
		if (mRegions.isEmpty())
			mHandler.removeCallbacks(mScan);
	}

	public Collection<RECOBeaconRegion> getMonitoredRegions() {
		return new ArrayList<RECOBeaconRegion>(mRegions.keySet());
	}

	/** The beacons "in range": those the soldelix.beacons property names. */
	static ArrayList<RECOBeacon> beaconsInRange() {
		ArrayList<RECOBeacon> list = new ArrayList<RECOBeacon>();
		String setting = System.getProperty(BEACONS_PROPERTY, "");
		for (String one : setting.split(",")) {
			String[] part = one.trim().split(":");
			if (part.length != 3)
				continue;
			try {
				list.add(new RECOBeacon(part[0].trim(), Integer.parseInt(part[1].trim()), Integer.parseInt(part[2].trim())));
			} catch (NumberFormatException e) {
				// not a beacon: skipped
			}
		}
		return list;
	}

	private void scan() {
		ArrayList<RECOBeacon> inRange = beaconsInRange();
		for (RECOBeaconRegion region : new ArrayList<RECOBeaconRegion>(mRegions.keySet())) {
			if (!mRegions.containsKey(region))
				continue;	// stopped by a listener meanwhile
			ArrayList<RECOBeacon> found = new ArrayList<RECOBeacon>();
			for (RECOBeacon beacon : inRange)
				if (region.contains(beacon))
					found.add(beacon);
			RECOBeaconRegionState before = mRegions.get(region);
			RECOBeaconRegionState now = found.isEmpty() ? RECOBeaconRegionState.RECOBeaconRegionOutside : RECOBeaconRegionState.RECOBeaconRegionInside;
			if (now == before)
				continue;
			mRegions.put(region, now);
			if (mMonitoringListener == null)
				continue;
			mMonitoringListener.didDetermineStateForRegion(now, region);
			if (now == RECOBeaconRegionState.RECOBeaconRegionInside)
				mMonitoringListener.didEnterRegion(region, found);
			else if (before == RECOBeaconRegionState.RECOBeaconRegionInside)
				mMonitoringListener.didExitRegion(region);
		}
	}
}
