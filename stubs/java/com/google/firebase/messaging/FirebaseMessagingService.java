// Stand-in for com.google.firebase.messaging.FirebaseMessagingService (firebase-messaging; not served here).
// A plain Service whose subclass overrides onMessageReceived(RemoteMessage); no push ever arrives by itself.
package com.google.firebase.messaging;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

public class FirebaseMessagingService extends Service {

	public void onMessageReceived(RemoteMessage remoteMessage) {
	}

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}
}
