// Stand-in for com.google.firebase.messaging.FirebaseMessagingService (firebase-messaging; not served here).
// A Service whose subclass overrides onMessageReceived(RemoteMessage). No push arrives by itself: send() is the
// push service's side. As the real service does, it creates the app's service declared for MESSAGING_EVENT on the
// main thread, starts it with an intent whose extras are the data message ("from" the sender), and the service hands
// onMessageReceived that message on a worker thread. A test sends with its own call; sendFromSetting()
// sends the data message that the system property soldelix.push gives, form-encoded ("pt=99&pm=...").
package com.google.firebase.messaging;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;

import java.net.URLDecoder;
import java.util.Map;

public class FirebaseMessagingService extends Service {

	public static final String ACTION_MESSAGING_EVENT = "com.google.firebase.MESSAGING_EVENT";

	public void onMessageReceived(RemoteMessage remoteMessage) {
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		if (intent != null && ACTION_MESSAGING_EVENT.equals(intent.getAction())) {
			final RemoteMessage message = RemoteMessage.fromExtras(intent.getExtras());
			new Thread(new Runnable() {
				public void run() {
					onMessageReceived(message);
				}
			}).start();
		}
		return START_NOT_STICKY;
	}

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	/** Hands the message to the app's messaging service, as the push service does when a message comes for the device. */
	public static void send(Context context, RemoteMessage message) {
		final Context app = context.getApplicationContext();
		final Intent intent = new Intent(ACTION_MESSAGING_EVENT).setPackage(app.getPackageName());
		for (Map.Entry<String, String> e : message.getData().entrySet())
			intent.putExtra(e.getKey(), e.getValue());
		if (message.getFrom() != null)
			intent.putExtra("from", message.getFrom());
		final ResolveInfo info = app.getPackageManager().resolveService(intent, 0);
		if (info == null)
			throw new IllegalStateException("no service for " + ACTION_MESSAGING_EVENT);
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			public void run() {
				try {
					// Created outside the system. Unlike a started service, nothing binds, stops
					// or destroys this instance.
					FirebaseMessagingService service = (FirebaseMessagingService) Class.forName(info.serviceInfo.name).newInstance();
					service.attachBaseContext(app);
					service.onCreate();
					service.onStartCommand(intent, 0, 1);
				} catch (ReflectiveOperationException e) {
					throw new IllegalStateException(e);
				}
			}
		});
	}

	/** Sends the data message of the system property soldelix.push, if it is set; returns whether it was. */
	public static boolean sendFromSetting(Context context) {
		// This is a JVM property of this process. Values set with Android's setprop do not reach
		// it.
		String setting = System.getProperty("soldelix.push", "");
		if (setting.isEmpty())
			return false;
		RemoteMessage.Builder builder = new RemoteMessage.Builder("soldelix.push");
		try {
			for (String pair : setting.split("&")) {
				int eq = pair.indexOf('=');
				if (eq > 0)
					builder.addData(URLDecoder.decode(pair.substring(0, eq), "UTF-8"), URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
			}
		} catch (java.io.UnsupportedEncodingException e) {
			throw new IllegalStateException(e);
		}
		send(context, builder.build());
		return true;
	}
}
