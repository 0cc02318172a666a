package net.pelrolix.message.util;

import java.text.SimpleDateFormat;
import java.util.Date;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

/**
 * 메시지 공통: FCM 토큰 수신 알림과 시간 표시.
 */
public class Const {

	// 서버 datetime 은 초 단위(epoch seconds)라서 밀리초로 바꿀 때 곱하는 값
	public static final long TIME_RATIO = 1000L;

	public interface TokenListener {
		void onToken();
	}

	private static TokenListener mTokenListener;

	public static void setTokenListener(TokenListener listener) {
		mTokenListener = listener;
	}

	// InstanceIDService 가 새 토큰을 받으면 호출한다. 리스너는 메인 스레드에서 불린다.
	public static void notifyToken() {
		// Always posts, even on the main thread, and reads the listener only when the task runs.
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			public void run() {
				if (mTokenListener != null) {
					mTokenListener.onToken();
				}
			}
		});
	}

	// 서버 시간(초)을 pattern 으로 표시
	public static String getDate(Context context, long time, String pattern) {
		// E.g. 1500000000 seconds becomes 1500000000000 milliseconds.
		return getDateWithoutRatio(context, time * TIME_RATIO, pattern);
	}

	// 밀리초 시간을 pattern 으로 표시
	public static String getDateWithoutRatio(Context context, long millis, String pattern) {
		// Uses the default locale and time zone; context is not used.
		return new SimpleDateFormat(pattern).format(new Date(millis));
	}
}
