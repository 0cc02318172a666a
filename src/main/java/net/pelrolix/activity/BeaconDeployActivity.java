/*
 * Lets the user place a mission's beacons on a map image, edit each beacon's links, and save the
 * layout. onCreate sets up the BeaconDisplay and calls loadDeploy. loadDeploy posts on a worker
 * thread and passes the response to setDeploy on the UI thread. setDeploy fills mBeaconInfoList
 * (placed beacons) and mDockList (unplaced ones), then asks the display to load the map.
 * onBitmapLoaded adds both lists to the view only once that image exists. Display callbacks keep
 * mCurrentBeaconInfo as the selected beacon, which the link editor reads and writes. Saving needs
 * mMapIndex, which a successful load sets.
 */
package net.pelrolix.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import soldelix.apiclass.HTTP_Network;
import soldelix.apiclass.PelrolixConfig;

import java.io.IOException;
import java.util.ArrayList;

import net.pelrolix.Beacon.BeaconDisplay;
import net.pelrolix.Beacon.BeaconInfo;
import net.pelrolix.Beacon.BeaconLink;
import net.pelrolix.R;
import net.pelrolix.util.CLog;
import net.pelrolix.util.PelrolixUtil;

import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.ResponseHandler;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.util.EntityUtils;
import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 비콘 배치: 교사가 미션(extra "edu_miss_code")의 비콘을 기관의 지도에 놓고 비콘마다 링크를 정한다.
 * 지도, 기관의 비콘과 이미 놓인 비콘은 Education/getBeaconDeploy 로 받는다. 아직 놓지 않은 비콘은
 * 지도 아래(BeaconDisplay 의 dock)에 있다가 지도로 끌어 놓고, 지도의 비콘을 다시 아래로 끌면 빠진다.
 * 고른 비콘의 링크는 BeaconLinkInputActivity 에서 고친다. 저장하면 Education/setBeaconDeploy 로
 * 보내고, 그 뒤 API 86 의 beacon_data 와 109 의 beacon_list 가 이 비콘들을 준다.
 */
public class BeaconDeployActivity extends Activity implements View.OnClickListener {

	/**
	 * Extra key for the mission code, which is read once in onCreate and sent with both the load
	 * and the save request.
	 */
	public static final String KEY_EDU_MISS_CODE = "edu_miss_code";
	/**
	 * Request code for the link editor; onActivityResult matches on it before it reads the
	 * returned list.
	 */
	private static final int REQ_BEACON_LINK = 100;

	BeaconDisplay beaconDisplay;
	ArrayList<BeaconInfo> mBeaconInfoList = new ArrayList<BeaconInfo>();	// 지도에 놓인 비콘
	ArrayList<BeaconInfo> mDockList = new ArrayList<BeaconInfo>();		// 아직 놓지 않은 비콘
	/**
	 * Beacon whose tag and links the lower panel shows. It is null until a beacon is clicked, and
	 * it goes back to null when that beacon is removed from the map.
	 */
	BeaconInfo mCurrentBeaconInfo;
	String mEduMissCode;
	/**
	 * Set only by a load whose result is "0". While it is null, the save button does nothing.
	 */
	String mMapIndex;
	TextView tv_beacon_tag;
	TextView tv_empty_beacon_link;
	ListView lv_beacon_link;
	/**
	 * Set before saveDeploy and cleared in the response callback on the UI thread, so taps during
	 * a request do not start a second save.
	 */
	boolean mIsSaving = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_beacon_deploy);
		mEduMissCode = getIntent().getStringExtra(KEY_EDU_MISS_CODE);

		beaconDisplay = (BeaconDisplay) findViewById(R.id.beacon_mapview);
		beaconDisplay.setActivity(this);
		beaconDisplay.setDisplayType(1);
		beaconDisplay.setBeaconMoveEnable(true);
		beaconDisplay.setOnBeaconDisplayEventListener(new BeaconDisplay.OnBeaconDisplayEventListener() {

			// A beacon is added to the placed list only if contains (BeaconInfo.equals) does not
			// find it, so clicking an already placed beacon again does not duplicate it in the
			// save payload.
			@Override
			public void onClieckedBeaconInfo(BeaconInfo clickedBeaconInfo) {
				// 아래에서 끌어 놓은 비콘도 여기로 온다
				if (!mBeaconInfoList.contains(clickedBeaconInfo)) {
					mBeaconInfoList.add(clickedBeaconInfo);
				}
				mCurrentBeaconInfo = clickedBeaconInfo;
				showLinks();
			}

			@Override
			public void onBitmapLoaded(BeaconDisplay.MapRatio ratio) {
				// 지도 이미지의 좌표를 화면 좌표로
				for (BeaconInfo beaconInfo : mBeaconInfoList) {
					// Converts image coordinates to screen coordinates by dividing by the
					// display's ratio. For example, getBeaconX 400 with an xRatio of 2.0 gives
					// centre x 200. The int cast drops any fraction.
					beaconInfo.setCenterX((int) (beaconInfo.getBeaconX() / ratio.getxRatio()));
					beaconInfo.setCenterY((int) (beaconInfo.getBeaconY() / ratio.getyRatio()));
					beaconDisplay.addItem(beaconInfo);
				}
				for (BeaconInfo beaconInfo : mDockList) {
					beaconDisplay.addDockItem(beaconInfo);
				}
				// Redraws once, after every placed and docked item has been added.
				beaconDisplay.beaconInvalidate();
			}

			@Override
			public void onBeaconInfoRemoved(BeaconInfo removedBeaconInfo) {
				mBeaconInfoList.remove(removedBeaconInfo);
				// Clears the selection when the removed beacon was the selected one, so the link
				// button cannot edit a beacon that is no longer in the saved list.
				if (removedBeaconInfo == mCurrentBeaconInfo) {
					mCurrentBeaconInfo = null;
				}
				showLinks();
			}
		});

		tv_beacon_tag = (TextView) findViewById(R.id.tv_beacon_tag);
		tv_empty_beacon_link = (TextView) findViewById(R.id.tv_empty_beacon_link);
		lv_beacon_link = (ListView) findViewById(R.id.lv_beacon_link);
		((Button) findViewById(R.id.btn_map_dp_cancel)).setOnClickListener(this);
		((Button) findViewById(R.id.btn_beacon_link)).setOnClickListener(this);
		((Button) findViewById(R.id.btn_beacon_deploy_save)).setOnClickListener(this);
		// Called before any data arrives, so the panel starts with the beacon_op5 placeholder and
		// the empty-links label.
		showLinks();

		loadDeploy();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_map_dp_cancel:
			finish();
			break;
		case R.id.btn_beacon_link:
			// 고른 비콘의 링크를 고친다 (취소하면 그대로)
			if (mCurrentBeaconInfo != null) {
				Intent intent = new Intent(this, BeaconLinkInputActivity.class);
				intent.putParcelableArrayListExtra(BeaconLinkInputActivity.EXISTING_LIST, mCurrentBeaconInfo.getBeaconLinkList());
				startActivityForResult(intent, REQ_BEACON_LINK);
			}
			break;
		case R.id.btn_beacon_deploy_save:
			// Ignored while a save is running or before a successful load has set mMapIndex.
			if (!mIsSaving && mMapIndex != null) {
				mIsSaving = true;
				saveDeploy();
			}
			break;
		default:
			break;
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Links change only on RESULT_OK while a beacon is still selected. The returned list
		// replaces the beacon's list as a whole, and the panel is redrawn.
		if (requestCode == REQ_BEACON_LINK && resultCode == RESULT_OK && mCurrentBeaconInfo != null) {
			ArrayList<BeaconLink> links = data.getParcelableArrayListExtra(BeaconLinkInputActivity.RESULT_KEY);
			mCurrentBeaconInfo.setBeaconLinkList(links);
			showLinks();
		}
	}

	/** 고른 비콘의 이름과 링크 제목들 */
	void showLinks() {
		ArrayList<String> titles = new ArrayList<String>();
		// If no beacon is selected or its list is null, titles stays empty, so an empty adapter is
		// set and the empty-links label is shown.
		if (mCurrentBeaconInfo != null && mCurrentBeaconInfo.getBeaconLinkList() != null) {
			for (BeaconLink link : mCurrentBeaconInfo.getBeaconLinkList()) {
				titles.add(link.getTitle());
			}
		}
		tv_beacon_tag.setText(mCurrentBeaconInfo == null ? getString(R.string.beacon_op5) : mCurrentBeaconInfo.getBeaconTag());
		// A new adapter is created on every call, so the list always reflects the selected
		// beacon's current links.
		lv_beacon_link.setAdapter(new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1, titles));
		tv_empty_beacon_link.setVisibility(titles.isEmpty() ? View.VISIBLE : View.GONE);
	}

	/** 지도, 기관의 비콘, 이미 놓인 비콘을 받는다 */
	private void loadDeploy() {
		// post blocks until the server answers, so it runs on a worker thread. setDeploy touches
		// views, so it is posted back to the UI thread.
		new Thread(new Runnable() {
			public void run() {
				ArrayList<NameValuePair> params = new ArrayList<NameValuePair>();
				params.add(new BasicNameValuePair("type", "getBeaconDeploy"));
				params.add(new BasicNameValuePair("session", PelrolixConfig.instance().getGlobalUC().g_session_code));
				params.add(new BasicNameValuePair("edu_miss_code", mEduMissCode));
				final String answer = post("Education/getBeaconDeploy.jsp", params);
				runOnUiThread(new Runnable() {
					public void run() {
						setDeploy(answer);
					}
				});
			}
		}).start();
	}

	private void setDeploy(String answer) {
		try {
			JSONObject json = new JSONObject(answer);
			// Any result other than "0" returns before the lists or mMapIndex are filled, so
			// nothing is displayed and saving stays disabled.
			if (!"0".equals(json.getString("result"))) {
				return;
			}
			mMapIndex = json.getString("map_index");
			JSONArray placed = json.getJSONArray("beacon_data");
			ArrayList<String> placedIndexes = new ArrayList<String>();
			// Each placed entry becomes a BeaconInfo with its beacon_link array converted into
			// BeaconLink objects. Its beacon_index is recorded for the dock filter below.
			for (int i = 0; i < placed.length(); i++) {
				BeaconInfo beaconInfo = new BeaconInfo(placed.getJSONObject(i));
				JSONArray beaconLink = placed.getJSONObject(i).getJSONArray("beacon_link");
				ArrayList<BeaconLink> links = new ArrayList<BeaconLink>();
				for (int j = 0; j < beaconLink.length(); j++) {
					links.add(new BeaconLink(beaconLink.getJSONObject(j).getString("beacon_link_title"),
							beaconLink.getJSONObject(j).getString("beacon_link_url")));
				}
				beaconInfo.setBeaconLinkList(links);
				mBeaconInfoList.add(beaconInfo);
				placedIndexes.add(beaconInfo.getBeaconIndex());
			}
			JSONArray beacons = json.getJSONArray("beacon_list");
			for (int i = 0; i < beacons.length(); i++) {
				// Skips beacons that are already placed, so none is both on the map and in the
				// dock. For example, beacon_list A, B, C with A placed leaves B and C in the dock.
				if (placedIndexes.contains(beacons.getJSONObject(i).getString("beacon_index"))) continue;
				BeaconInfo beaconInfo = new BeaconInfo();
				beaconInfo.setBeaconIndex(beacons.getJSONObject(i).getString("beacon_index"));
				beaconInfo.setBeaconTag(beacons.getJSONObject(i).getString("beacon_tag"));
				// Docked beacons start with an empty list rather than null, so the link editor and
				// showLinks get a list to read.
				beaconInfo.setBeaconLinkList(new ArrayList<BeaconLink>());
				mDockList.add(beaconInfo);
			}
			// 비콘은 지도 이미지를 받은 뒤(onBitmapLoaded) 놓인다
			beaconDisplay.loadMapImage(json.getString("map_url"));
		} catch (Exception e) {
			// A parse error is only logged. Entries added before the error stay in the lists, and
			// the map image is not requested.
			CLog.e("kcn", "BeaconDeployActivity.setDeploy() " + e);
		}
	}

	/** 지도에 놓인 비콘(지도 이미지 좌표)과 그 링크를 보낸다 */
	private void saveDeploy() {
		// The payload is built on the UI thread from the current placed list before the thread
		// starts, so the worker reads only the finished JSONArray. Each entry holds beacon_index,
		// x and y from getBeaconX/getBeaconY, and a beacon_link array. A null link list is sent as
		// an empty array.
		final JSONArray beaconData = new JSONArray();
		try {
			for (BeaconInfo beaconInfo : mBeaconInfoList) {
				JSONArray links = new JSONArray();
				if (beaconInfo.getBeaconLinkList() != null) {
					for (BeaconLink link : beaconInfo.getBeaconLinkList()) {
						links.put(new JSONObject().put("beacon_link_title", link.getTitle()).put("beacon_link_url", link.getUrl()));
					}
				}
				beaconData.put(new JSONObject().put("beacon_index", beaconInfo.getBeaconIndex())
						.put("x", beaconInfo.getBeaconX()).put("y", beaconInfo.getBeaconY()).put("beacon_link", links));
			}
		} catch (Exception e) {
			// On a JSON error the request is still sent, with the entries built so far.
			CLog.e("kcn", "BeaconDeployActivity.saveDeploy() " + e);
		}
		new Thread(new Runnable() {
			public void run() {
				ArrayList<NameValuePair> params = new ArrayList<NameValuePair>();
				params.add(new BasicNameValuePair("type", "setBeaconDeploy"));
				params.add(new BasicNameValuePair("session", PelrolixConfig.instance().getGlobalUC().g_session_code));
				params.add(new BasicNameValuePair("edu_miss_code", mEduMissCode));
				params.add(new BasicNameValuePair("map_index", mMapIndex));
				params.add(new BasicNameValuePair("beacon_data", beaconData.toString()));
				final String answer = post("Education/setBeaconDeploy.jsp", params);
				runOnUiThread(new Runnable() {
					public void run() {
						// Cleared before the result is checked, so the user can tap save again
						// after a failure.
						mIsSaving = false;
						try {
							// Only result "0" shows beacon_op6, sets RESULT_OK and finishes. A
							// null answer, a parse error or any other result falls through to the
							// beacon_op7 toast and keeps the screen open.
							if ("0".equals(new JSONObject(answer).getString("result"))) {
								Toast.makeText(BeaconDeployActivity.this, R.string.beacon_op6, Toast.LENGTH_SHORT).show();
								setResult(RESULT_OK);
								finish();
								return;
							}
						} catch (Exception e) {
							CLog.e("kcn", "BeaconDeployActivity setBeaconDeploy " + e);
						}
						Toast.makeText(BeaconDeployActivity.this, R.string.beacon_op7, Toast.LENGTH_SHORT).show();
					}
				});
			}
		}).start();
	}

	/** 서버의 응답 본문, 실패하면 null */
	static String post(String api, ArrayList<NameValuePair> params) {
		// Synchronous helper shared by both requests. The URL is the configured prefix plus api,
		// passed through jspConvertToDo. The handler returns the UTF-8 body only for status 200
		// and null for any other status.
		HTTP_Network net = new HTTP_Network();
		net.responseHandler = new ResponseHandler<String>() {
			@Override
			public String handleResponse(HttpResponse response) throws IOException {
				return response.getStatusLine().getStatusCode() == 200 ? EntityUtils.toString(response.getEntity(), "UTF-8") : null;
			}
		};
		return net.requestPost(PelrolixUtil.jspConvertToDo(PelrolixConfig.instance().getPrefixURL() + api), params);
	}
}
