// Stand-in for com.google.firebase.iid.FirebaseInstanceIdService (firebase-iid, pre-v20 API; not served here).
// A Service whose subclass overrides onTokenRefresh(). Nothing calls it by itself: refresh() (used by
// FirebaseInstanceId.issueToken) creates the app's service declared for INSTANCE_ID_EVENT on the main thread and
// starts it, and the service runs onTokenRefresh() on a worker thread, as the real one does.
package com.google.firebase.iid;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;

public class FirebaseInstanceIdService extends Service {

	public static final String ACTION_INSTANCE_ID_EVENT = "com.google.firebase.INSTANCE_ID_EVENT";

	public void onTokenRefresh() {
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		if (intent != null && ACTION_INSTANCE_ID_EVENT.equals(intent.getAction())) {
			new Thread(new Runnable() {
				public void run() {
					onTokenRefresh();
				}
			}).start();
		}
		return START_NOT_STICKY;
	}

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	static void refresh(Context context) {
		final Context app = context.getApplicationContext();
		final Intent intent = new Intent(ACTION_INSTANCE_ID_EVENT).setPackage(app.getPackageName());
		final ResolveInfo info = app.getPackageManager().resolveService(intent, 0);
		if (info == null)
			throw new IllegalStateException("no service for " + ACTION_INSTANCE_ID_EVENT);
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			public void run() {
				try {
					// Created outside the system, so unlike a real started service, nothing stops
					// it or calls onDestroy.
					FirebaseInstanceIdService service = (FirebaseInstanceIdService) Class.forName(info.serviceInfo.name).newInstance();
					service.attachBaseContext(app);
					service.onCreate();
					service.onStartCommand(intent, 0, 1);
				} catch (ReflectiveOperationException e) {
					throw new IllegalStateException(e);
				}
			}
		});
	}
}
