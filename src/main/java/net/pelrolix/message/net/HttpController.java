package net.pelrolix.message.net;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;

import java.lang.ref.WeakReference;

/**
 * 통신 오류 알림. 인자 2개 형태는 마지막으로 ConnClientR 요청을 보낸 Activity 위에 띄운다.
 */
public class HttpController {

	/**
	 * Held weakly so a finished activity is not kept alive; get() may return null, and then no
	 * dialog is shown.
	 */
	private static WeakReference<Activity> mActivity = new WeakReference<Activity>(null);

	static void setActivity(Activity activity) {
		mActivity = new WeakReference<Activity>(activity);
	}

	public static void DialogAlert(int type, String msg) {
		DialogAlert(mActivity.get(), type, msg);
	}

	/** type 은 호출한 쪽의 구분값(1: 통신 오류)이며 표시는 같다. 창이 없거나 닫히는 중이면 띄우지 않는다. */
	public static void DialogAlert(Context context, int type, String msg) {
		// A null context or a finishing activity gets no dialog at all.
		if (context == null || (context instanceof Activity && ((Activity) context).isFinishing())) {
			return;
		}
		new AlertDialog.Builder(context)
				.setMessage(msg)
				.setPositiveButton(android.R.string.ok, null)
				.show();
	}
}
