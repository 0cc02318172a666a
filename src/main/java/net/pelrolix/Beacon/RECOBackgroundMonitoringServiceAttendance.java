package net.pelrolix.Beacon;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

/**
 * Monitors the attendance beacons (PelrolixConfig attendance list) and broadcasts
 * "net.pelrolix.Beacon.displayevent" (extras SIDE, UUID, MAJOR, MINOR). Started and stopped by
 * CustomFragment. For now a plain started service; the beacon monitoring comes later.
 */
public class RECOBackgroundMonitoringServiceAttendance extends Service {

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}
}
