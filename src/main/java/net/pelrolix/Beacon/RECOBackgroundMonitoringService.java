/*
 * Watches a set of beacons through the RECO SDK and broadcasts an enter or exit event for each.
 * The first start binds to the SDK; once it connects, or on any later start while connected, the
 * watch list is rebuilt from getWatchedBeacons, which subclasses override to change the set. Each
 * beacon becomes a region named uuid:major:minor, and mBeacons maps that name back to the beacon
 * so the enter and exit callbacks can fill the broadcast.
 */
package net.pelrolix.Beacon;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;
import android.os.RemoteException;

import com.perples.recosdk.RECOBeacon;
import com.perples.recosdk.RECOBeaconManager;
import com.perples.recosdk.RECOBeaconRegion;
import com.perples.recosdk.RECOBeaconRegionState;
import com.perples.recosdk.RECOErrorCode;
import com.perples.recosdk.RECOMonitoringListener;
import com.perples.recosdk.RECOServiceConnectListener;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;

import net.pelrolix.util.CLog;
import soldelix.apiclass.PelrolixConfig;

/**
 * 미션 비콘 감시 서비스.<br>
 * 진행 중인 교육의 비콘 미션(API 109 beacon_list, 전역 EMC)의 비콘들을 RECO SDK로 감시하고, 비콘 영역에
 * 들어오면 "inside", 나가면 "outside" 로 "net.pelrolix.Beacon.displayevent" (SIDE, UUID, MAJOR, MINOR) 를
 * 보낸다. CustomFragment 가 시작/중지한다.
 */
public class RECOBackgroundMonitoringService extends Service implements RECOServiceConnectListener, RECOMonitoringListener {

	public static final String ACTION_DISPLAY_EVENT = "net.pelrolix.Beacon.displayevent";

	// 1초 스캔, 10초 휴식
	private static final long SCAN_PERIOD = 1000L;
	private static final long SLEEP_PERIOD = 10000L;

	private RECOBeaconManager mRecoManager;
	private boolean mConnected = false;
	private ArrayList<RECOBeaconRegion> mRegions = new ArrayList<RECOBeaconRegion>();
	// region id -> 감시 중인 비콘 (방송에는 서버가 준 값 그대로 싣는다)
	private HashMap<String, BeaconMissionInfo> mBeacons = new HashMap<String, BeaconMissionInfo>();

	@Override
	public void onCreate() {
		super.onCreate();
		mRecoManager = RECOBeaconManager.getInstance(getApplicationContext(), false, false);
		mRecoManager.setMonitoringListener(this);
		// Scan and sleep periods are set in onCreate, which runs before the first onStartCommand,
		// so they are in place before any region is monitored.
		mRecoManager.setScanPeriod(SCAN_PERIOD);
		mRecoManager.setSleepPeriod(SLEEP_PERIOD);
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		// 다시 시작되면 비콘 목록을 새로 읽는다
		if (mConnected) {
			startMonitoring();
		} else {
			mRecoManager.bind(this);
		}
		// START_STICKY asks the system to recreate the service after it is killed; the new
		// instance starts with mConnected false and so binds again.
		return START_STICKY;
	}

	@Override
	public void onDestroy() {
		stopMonitoring();
		try {
			mRecoManager.unbind();
		} catch (RemoteException e) {
			CLog.e("ijk", "RECO unbind failed: " + e);
		}
		mConnected = false;
		super.onDestroy();
	}

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	/** 감시할 비콘: 비콘 미션들의 비콘 */
	protected ArrayList<BeaconMissionInfo> getWatchedBeacons() {
		ArrayList<BeaconMissionInfo> list = new ArrayList<BeaconMissionInfo>();
		for (PelrolixConfig.EduMissionConf emc : PelrolixConfig.instance().getGloablEMC()) {
			if ("1".equals(emc.g_mission_isbeacon) && emc.getBeaconMssionInfoList() != null) {
				list.addAll(emc.getBeaconMssionInfoList());
			}
		}
		return list;
	}

	private void startMonitoring() {
		// Stopping first clears mRegions and mBeacons, so each call rebuilds the watch set from
		// scratch and regions from an earlier list are not left running.
		stopMonitoring();
		for (BeaconMissionInfo beacon : getWatchedBeacons()) {
			String id = beacon.getPuuid() + ":" + beacon.getMajor() + ":" + beacon.getMinor();
			// A beacon listed twice under the same uuid, major and minor is watched once, under
			// the first info seen.
			if (mBeacons.containsKey(id)) {
				continue;
			}
			try {
				// Major and minor arrive as strings; a beacon whose values are not integers throws
				// here, before its region starts, and is logged and skipped.
				RECOBeaconRegion region = new RECOBeaconRegion(beacon.getPuuid(),
						Integer.parseInt(beacon.getMajor()), Integer.parseInt(beacon.getMinor()), id);
				mRecoManager.startMonitoringForRegion(region);
				mRegions.add(region);
				mBeacons.put(id, beacon);
			} catch (NumberFormatException e) {
				CLog.e("ijk", "beacon " + id + " has no numeric major/minor");
			} catch (RemoteException e) {
				CLog.e("ijk", "RECO monitoring failed: " + e);
			}
		}
		CLog.d("ijk", getClass().getSimpleName() + " monitoring " + mBeacons.keySet());
	}

	private void stopMonitoring() {
		for (RECOBeaconRegion region : mRegions) {
			try {
				mRecoManager.stopMonitoringForRegion(region);
			} catch (RemoteException e) {
				CLog.e("ijk", "RECO stop monitoring failed: " + e);
			}
		}
		mRegions.clear();
		mBeacons.clear();
	}

	private void sendDisplayEvent(String side, RECOBeaconRegion region) {
		BeaconMissionInfo beacon = mBeacons.get(region.getUniqueIdentifier());
		// An event for a region with no entry in mBeacons, such as one cleared by a restart, sends
		// nothing.
		if (beacon == null) {
			return;
		}
		Intent intent = new Intent(ACTION_DISPLAY_EVENT);
		intent.putExtra("SIDE", side);
		intent.putExtra("UUID", beacon.getPuuid());
		intent.putExtra("MAJOR", beacon.getMajor());
		intent.putExtra("MINOR", beacon.getMinor());
		sendBroadcast(intent);
	}

	@Override
	public void onServiceConnect() {
		mConnected = true;
		startMonitoring();
	}

	@Override
	public void onServiceFail(RECOErrorCode errorCode) {
		CLog.e("ijk", "RECO service failed: " + errorCode);
	}

	@Override
	public void didDetermineStateForRegion(RECOBeaconRegionState state, RECOBeaconRegion region) {
		CLog.d("ijk", "beacon region " + region.getUniqueIdentifier() + " is " + state);
	}

	@Override
	public void didEnterRegion(RECOBeaconRegion region, Collection<RECOBeacon> beacons) {
		sendDisplayEvent("inside", region);
	}

	@Override
	public void didExitRegion(RECOBeaconRegion region) {
		sendDisplayEvent("outside", region);
	}

	@Override
	public void didStartMonitoringForRegion(RECOBeaconRegion region) {
	}

	@Override
	public void monitoringDidFailForRegion(RECOBeaconRegion region, RECOErrorCode errorCode) {
		CLog.e("ijk", "beacon region " + region.getUniqueIdentifier() + " failed: " + errorCode);
	}
}
