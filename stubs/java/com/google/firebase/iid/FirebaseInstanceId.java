// Stand-in for com.google.firebase.iid.FirebaseInstanceId (firebase-iid, pre-v20 API; not served here).
// Only the members the app calls. There is no Firebase project: getToken() hands out one fixed local token,
// so the app can send a device_token to its (replacement) server.
package com.google.firebase.iid;

public class FirebaseInstanceId {

	public static final String LOCAL_TOKEN = "local-fcm-token";

	private static final FirebaseInstanceId INSTANCE = new FirebaseInstanceId();

	public static FirebaseInstanceId getInstance() {
		return INSTANCE;
	}

	public String getToken() {
		return LOCAL_TOKEN;
	}
}
