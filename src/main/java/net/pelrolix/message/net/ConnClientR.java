/*
 * Turns the parameter map into name-value pairs and optionally shows a progress dialog. It records
 * the activity for HttpController alerts and reads the body on a new worker thread through
 * mBodyHandler. The result is then posted to a main-thread Handler, which dismisses the dialog
 * before deliver sorts the body into connection failure, parse error, success or result error.
 */
package net.pelrolix.message.net;

import android.app.Activity;
import android.app.ProgressDialog;
import android.autil.v1.Parser;
import android.os.Handler;
import android.os.Looper;

import soldelix.apiclass.HTTP_Network;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import net.pelrolix.util.CLog;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.NameValuePair;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.ResponseHandler;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.util.EntityUtils;
import org.json.JSONException;

/**
 * JSON API 호출. 요청은 작업 스레드에서 보내고, 결과는 메인 스레드에서 CallBack 으로 돌려준다.
 * result 가 "0" 이거나 없을 때, 또는 "2000"(만료) 일 때는 onSuccess 로 넘겨 호출한 쪽이 판단한다.
 */
public class ConnClientR {

	public interface CallBack {
		void onSuccess(Parser.Data data);
		void onFail(String msg);
		void onError(String msg, Parser.Data data);
	}

	private static final Handler mHandler = new Handler(Looper.getMainLooper());

	public static void connPostJson(String tag, Activity activity, String url, Map<String, String> params, CallBack callBack) {
		connPostJson(tag, activity, url, params, false, callBack);
	}

	public static void connPostJson(String tag, Activity activity, String url, Map<String, String> params, boolean showProgress, CallBack callBack) {
		conn(tag, activity, url, params, true, showProgress, callBack);
	}

	public static void connGetJson(String tag, Activity activity, String url, Map<String, String> params, boolean showProgress, CallBack callBack) {
		conn(tag, activity, url, params, false, showProgress, callBack);
	}

	private static void conn(final String tag, final Activity activity, final String url, Map<String, String> params,
			final boolean isPost, boolean showProgress, final CallBack callBack) {
		// Recorded before the request so that the two-argument HttpController.DialogAlert can
		// later show alerts over this activity.
		HttpController.setActivity(activity);

		final List<NameValuePair> pairs = new ArrayList<NameValuePair>();
		for (Map.Entry<String, String> e : params.entrySet()) {
			pairs.add(new BasicNameValuePair(e.getKey(), e.getValue()));
		}

		// An indeterminate dialog with no title or message, created only when requested and when
		// an activity exists.
		final ProgressDialog progress = showProgress && activity != null ? ProgressDialog.show(activity, null, null, true) : null;

		new Thread(new Runnable() {
			@Override
			public void run() {
				HTTP_Network network = new HTTP_Network();
				network.responseHandler = mBodyHandler;
				// A null body means no usable response came back, and deliver reports it through
				// onFail.
				final String body = isPost ? network.requestPost(url, pairs) : network.requestGet(url, pairs);
				CLog.d(tag, "ConnClientR " + url + " : " + body);

				mHandler.post(new Runnable() {
					@Override
					public void run() {
						if (progress != null && progress.isShowing()) progress.dismiss();
						deliver(url, body, callBack);
					}
				});
			}
		}).start();
	}

	private static void deliver(String url, String body, CallBack callBack) {
		// For example, a 404 makes mBodyHandler throw, HTTP_Network returns null, and onFail
		// receives "connection failed : " followed by the url.
		if (body == null) {
			callBack.onFail("connection failed : " + url);
			return;
		}

		Parser.Data data;
		try {
			data = Parser.parse(body);
		} catch (JSONException e) {
			// An unparseable body reaches onError with null data, unlike result errors, which
			// carry the parsed data.
			callBack.onError("bad response : " + url, null);
			return;
		}

		// A missing result key reads as "0", so {"a":1} goes to onSuccess, while {"result":"1"}
		// goes to onError with the parsed data.
		String result = data.getData().optString("result", "0");
		if (result.equals("0") || result.equals("2000")) {
			callBack.onSuccess(data);
		} else {
			callBack.onError("result " + result + " : " + url, data);
		}
	}

	/** 200 이 아니면 예외 (HTTP_Network 가 null 을 돌려준다), 본문은 UTF-8 로 읽는다. */
	private static final ResponseHandler<String> mBodyHandler = new ResponseHandler<String>() {
		@Override
		public String handleResponse(HttpResponse response) throws IOException {
			int status = response.getStatusLine().getStatusCode();
			if (status != HttpStatus.SC_OK) {
				throw new ClientProtocolException("Unexpected response status: " + status);
			}
			HttpEntity entity = response.getEntity();
			return entity == null ? null : EntityUtils.toString(entity, "UTF-8");
		}
	};
}
