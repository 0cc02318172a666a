// Stand-in for com.google.firebase.messaging.RemoteMessage (firebase-messaging; not served here).
// Only the members the app calls, plus the real API's Builder so a push can be built to hand to
// onMessageReceived. A built message has data only (getNotification() is null). fromExtras reads the message
// back from the intent FirebaseMessagingService is started with, as the real RemoteMessage(Bundle) does.
package com.google.firebase.messaging;

import android.os.Bundle;

import java.util.HashMap;
import java.util.Map;

public class RemoteMessage {

	private final String mFrom;
	private final Map<String, String> mData;

	private RemoteMessage(String from, Map<String, String> data) {
		mFrom = from;
		mData = data;
	}

	static RemoteMessage fromExtras(Bundle extras) {
		Map<String, String> data = new HashMap<String, String>();
		String from = null;
		if (extras != null) {
			for (String key : extras.keySet()) {
				Object value = extras.get(key);
				if (key.equals("from"))
					from = (String) value;
				else if (value instanceof String && !key.startsWith("google.") && !key.startsWith("gcm."))
					data.put(key, (String) value);
			}
		}
		return new RemoteMessage(from, data);
	}

	public String getFrom() {
		return mFrom;
	}

	public Map<String, String> getData() {
		return mData;
	}

	public Notification getNotification() {
		// Always null here. The library gives the notification payload when the message carries
		// one.
		return null;
	}

	public static class Notification {
		private final String mBody;

		Notification(String body) {
			mBody = body;
		}

		public String getBody() {
			return mBody;
		}
	}

	public static class Builder {
		private final String mTo;
		private final Map<String, String> mData = new HashMap<String, String>();

		public Builder(String to) {
			mTo = to;
		}

		public Builder addData(String key, String value) {
			mData.put(key, value);
			return this;
		}

		public RemoteMessage build() {
			return new RemoteMessage(mTo, new HashMap<String, String>(mData));
		}
	}
}
