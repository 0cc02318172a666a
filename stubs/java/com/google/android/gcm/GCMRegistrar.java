// Stand-in for com.google.android.gcm.GCMRegistrar (the old gcm.jar helper library, not served here).
// Only the members the app calls. There is no GCM service: nothing registers, and the id stays empty.
package com.google.android.gcm;

import android.content.Context;

public final class GCMRegistrar {

	private GCMRegistrar() {
	}

	/**
	 * Never throws here; the library can.
	 */
	public static void checkDevice(Context context) {
	}

	public static void checkManifest(Context context) {
	}

	// 등록 id (등록된 적이 없으므로 항상 "")
	public static String getRegistrationId(Context context) {
		return "";
	}

	public static void register(Context context, String... senderIds) {
	}

	public static void unregister(Context context) {
	}
}
