package net.pelrolix.Beacon;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

/**
 * Monitors the beacons of the current missions (PelrolixConfig EMC lists) and broadcasts
 * "net.pelrolix.Beacon.displayevent" (extras SIDE, UUID, MAJOR, MINOR). Started and stopped by
 * CustomFragment. For now a plain started service; the beacon monitoring comes later.
 */
public class RECOBackgroundMonitoringService extends Service {

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}
}
