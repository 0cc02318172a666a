// Stand-in for com.google.firebase.iid.FirebaseInstanceId (firebase-iid, pre-v20 API; not served here).
// Only the members the app calls. There is no Firebase project: getToken() hands out one fixed local token,
// so the app can send a device_token to its (replacement) server. deleteInstanceId() drops it (getToken() is
// then null, as before a first token); issueToken() is the push service's side: it gives the token again and,
// as the real library does for a new token, has the app's instance id service's onTokenRefresh() run.
package com.google.firebase.iid;

import android.content.Context;

public class FirebaseInstanceId {

	public static final String LOCAL_TOKEN = "local-fcm-token";

	private static final FirebaseInstanceId INSTANCE = new FirebaseInstanceId();

	private volatile String mToken = LOCAL_TOKEN;

	public static FirebaseInstanceId getInstance() {
		return INSTANCE;
	}

	public String getToken() {
		// Gives a fixed token at once; the library gives null until one is fetched.
		return mToken;
	}

	public void deleteInstanceId() {
		mToken = null;
	}

	/** Gives the app its token and tells its FirebaseInstanceIdService (INSTANCE_ID_EVENT) that the token is new. */
	public static void issueToken(Context context) {
		INSTANCE.mToken = LOCAL_TOKEN;
		FirebaseInstanceIdService.refresh(context);
	}
}
