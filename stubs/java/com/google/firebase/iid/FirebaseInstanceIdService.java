// Stand-in for com.google.firebase.iid.FirebaseInstanceIdService (firebase-iid, pre-v20 API; not served here).
// A plain Service whose subclass overrides onTokenRefresh(); nothing here ever calls it by itself.
package com.google.firebase.iid;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

public class FirebaseInstanceIdService extends Service {

	public void onTokenRefresh() {
	}

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}
}
