/*
 * Shows one portfolio page and lets the user give it a good. sendAPI posts the request on a new
 * thread. The response handler runs off the main thread, parses the JSON result, and posts a
 * message to a main-looper Handler. That Handler updates the parent activity's heart and state,
 * and sets its result for a new good. The parent must be set through setParentActivity before any
 * reply arrives.
 */
package net.pelrolix.fragment;

import android.app.Activity;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import soldelix.apiclass.HTTP_Network;
import soldelix.apiclass.PelrolixConfig;
import soldelix.apiclass.PortfolioGoodClass;

import java.io.IOException;
import java.util.ArrayList;

import net.pelrolix.R;
import net.pelrolix.activity.GoodMissionActivity;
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
import org.json.JSONObject;

/**
 * 우수작 한 장 보기 (a PortFolio_Fragment page) that can give the work a good.
 */
public class GoodMissionFragment extends PortFolio_Fragment {

	/**
	 * Dereferenced in the UI handler without a null check.
	 */
	GoodMissionActivity mGoodParentActivity;

	// 굿 결과: 등록됨(200), 이미 등록함(1208)
	private static final int WHAT_GOOD_DONE = 1;
	private static final int WHAT_GOOD_ALREADY = 2;

	public GoodMissionFragment() {}

	public static GoodMissionFragment newInstance() {
		return new GoodMissionFragment();
	}

	public void setPortfolioInfos(PortfolioGoodClass info) {
		setPortfolioInfo(info);
	}

	public void setParentActivity(GoodMissionActivity parentActivity) {
		mGoodParentActivity = parentActivity;
	}

	/**
	 * 굿 보내기 (API 144 Category/setGoodPortfolio.jsp, type, session, edu_miss_code, pf_code). The
	 * answer {"result":"200"} (given) or {"result":"1208"} (given before) turns the heart on; a new
	 * good also becomes the screen's result for the good list (isGoodCompleted, GoodListPosition).
	 */
	public void sendAPI() {
		// The codes are read on the caller's thread before the worker starts, so the request uses
		// the values current at call time.
		final String eduMissCode = mPortfolioInfo.getEduMisscode();
		final String pfCode = mPortfolioInfo.getPfCode();
		new Thread(new Runnable() {
			public void run() {
				HTTP_Network net = new HTTP_Network();
				net.nAPI = 144;
				// This handler, not the caller, receives the reply.
				net.responseHandler = mGoodResponseHandler;

				ArrayList<NameValuePair> params = new ArrayList<NameValuePair>();
				params.add(new BasicNameValuePair("type", "setGoodPortfolio"));
				params.add(new BasicNameValuePair("session", PelrolixConfig.instance().getGlobalUC().g_session_code));
				params.add(new BasicNameValuePair("edu_miss_code", eduMissCode));
				params.add(new BasicNameValuePair("pf_code", pfCode));
				net.request(PelrolixConfig.instance().getPrefixURL() + "Category/setGoodPortfolio.jsp", params);
			}
		}).start();
	}

	private ResponseHandler<String> mGoodResponseHandler = new ResponseHandler<String>() {
		@Override
		public String handleResponse(HttpResponse response) throws ClientProtocolException, IOException {
			int responseCode = response.getStatusLine().getStatusCode();
			HttpEntity entity = response.getEntity();
			// Non-200 HTTP status or an empty body leaves the screen unchanged.
			if (responseCode == HttpStatus.SC_OK && entity != null) {
				String body = EntityUtils.toString(entity);
				CLog.d("kcn", "GoodMissionFragment setGoodPortfolio : " + body);
				try {
					String result = new JSONObject(body).getString("result");
					// A result that is neither 200 nor 1208 sends no message, so nothing changes.
					if ("200".equals(result))
						mUIHandler.sendEmptyMessage(WHAT_GOOD_DONE);
					else if ("1208".equals(result))
						mUIHandler.sendEmptyMessage(WHAT_GOOD_ALREADY);
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
			// The return value is not used; results travel only through mUIHandler.
			return null;
		}
	};

	/**
	 * Bound to the main looper so the view and activity changes run on the UI thread, even though
	 * messages come from the network thread.
	 */
	private Handler mUIHandler = new Handler(Looper.getMainLooper()) {
		@Override
		public void handleMessage(Message msg) {
			GoodMissionActivity parent = mGoodParentActivity;
			// Both the new-good and the given-before messages turn on the heart and set
			// availableGoodCountUpState to 1.
			parent.iv_heart.setBackgroundResource(R.drawable.good_sticker_heart);
			parent.availableGoodCountUpState = 1;
			// Only a new good sets a result, so the list screen learns which position to update.
			if (msg.what == WHAT_GOOD_DONE) {
				Intent data = new Intent();
				data.putExtra("isGoodCompleted", true);
				data.putExtra("GoodListPosition", parent.positionFromList);
				parent.setResult(Activity.RESULT_OK, data);
			}
		}
	};
}
