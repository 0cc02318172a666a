/*
 * Wraps android.util.Log so that debug and verbose output is dropped when
 * PelrolixConfig.mIsReleaseMode is set, while error output is always written.
 */
package net.pelrolix.util;

import android.util.Log;

import soldelix.apiclass.PelrolixConfig;

/**
 * 로그 출력 래퍼. 배포 모드(PelrolixConfig.mIsReleaseMode)에서는 오류 로그만 남긴다.
 */
public class CLog {

	public static void d(String tag, String msg) {
		if (!PelrolixConfig.mIsReleaseMode) Log.d(tag, String.valueOf(msg));
	}

	public static void v(String tag, String msg) {
		if (!PelrolixConfig.mIsReleaseMode) Log.v(tag, String.valueOf(msg));
	}

	/**
	 * String.valueOf turns a null message into the text "null" instead of passing null on.
	 */
	public static void e(String tag, String msg) {
		Log.e(tag, String.valueOf(msg));
	}
}
