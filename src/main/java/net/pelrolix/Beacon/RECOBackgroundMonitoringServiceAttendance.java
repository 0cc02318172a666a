package net.pelrolix.Beacon;

import java.util.ArrayList;

import soldelix.apiclass.PelrolixConfig;

/**
 * 출석 비콘 감시 서비스.<br>
 * 소속 기관의 출석 비콘(API 104 attendance_list, 전역 ATC)을 감시하고, 미션 비콘 서비스와 같은
 * "net.pelrolix.Beacon.displayevent" 를 보낸다. CustomFragment 가 시작/중지한다.
 */
public class RECOBackgroundMonitoringServiceAttendance extends RECOBackgroundMonitoringService {

	/** 감시할 비콘: uuid 가 있는 출석 비콘 */
	@Override
	protected ArrayList<BeaconMissionInfo> getWatchedBeacons() {
		ArrayList<BeaconMissionInfo> list = new ArrayList<BeaconMissionInfo>();
		for (BeaconMissionInfo beacon : PelrolixConfig.instance().getGloablATC().getAttendanceInfoList()) {
			// Entries without a uuid cannot form a region and are left out; the rest still need a
			// numeric major and minor.
			if (beacon.getPuuid() != null && !beacon.getPuuid().equals("")) {
				list.add(beacon);
			}
		}
		return list;
	}
}
