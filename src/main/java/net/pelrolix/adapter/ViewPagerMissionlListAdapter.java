/*
 * Backs a mission list with the shared mission list held by the PelrolixConfig singleton, reading
 * every value from it live by position. getView sets each row's status icon, and for a beacon
 * mission that user type 2 or 3 must still deploy and that has now opened, it writes the new state
 * back into the shared list, reports it to the server on a background thread and blinks the row.
 * onItemClick either opens the beacon deploy screen, for a beacon mission not yet open, or starts
 * the mission work screen through mFragMissionList. mFragMissionList must be set from outside
 * before clicks can launch mission work.
 */
package net.pelrolix.adapter;

import android.bluetooth.BluetoothAdapter;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.BaseAdapter;
import android.widget.Toast;

import soldelix.apiclass.PelrolixConfig;
import soldelix.apiclass.HTTP_Network;
import soldelix.apiclass.MissionWorkParam;
import soldelix.apiclass.MkCache;

import java.io.IOException;
import java.util.ArrayList;

import net.pelrolix.Beacon.BeaconInfo;
import net.pelrolix.Beacon.BeaconMap;
import net.pelrolix.Beacon.BeaconMissionInfo;
import net.pelrolix.R;
import net.pelrolix.activity.BeaconDeployConfirmActivity;
import net.pelrolix.activity.MissionWorkActivity;
import net.pelrolix.fragment.MissionListFragment;
import net.pelrolix.item.MissionListItemView;
import net.pelrolix.util.CLog;
import net.pelrolix.util.PelrolixUtil;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.ResponseHandler;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.util.EntityUtils;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 미션별 비콘 정보와 상태를 Mission List UI에서 보여주기 위한 Adapter<br>
 * 
 * @category 리스트뷰 어댑터
 */
public class ViewPagerMissionlListAdapter extends BaseAdapter implements OnItemClickListener {

	/**
	 * Set by the owning fragment. While it is null, clicks on ordinary missions only log and start
	 * nothing.
	 */
	public MissionListFragment mFragMissionList;
	Context mContext;

	/**
	 * Request code passed to startActivityForResult, so the fragment's result callback receives it
	 * back.
	 */
	private static final int REQ_MISSION_WORK = 1500;

	/**
	 * Copied from the global user config when the adapter is built. The request code paths in this
	 * class read the global session code directly instead.
	 */
	private String mSessionCode;

	public ViewPagerMissionlListAdapter(Context context) {
		super();
		mContext = context;
		mSessionCode = PelrolixConfig.instance().getGlobalUC().g_session_code;
	}

	@Override
	public int getCount() {
		// Read from the shared list on every call, so the row count follows that list rather than
		// a private copy.
		return PelrolixConfig.instance().getGloablEMC().size();
	}

	@Override
	public Object getItem(int position) {
		return PelrolixConfig.instance().getGloablEMC().get(position);
	}

	@Override
	public long getItemId(int position) {
		// The position doubles as the row id.
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {

		MissionListItemView itemView;

		if(convertView == null){
			itemView = new MissionListItemView(mContext);
		} else {
			itemView = (MissionListItemView) convertView;
			// A reused row stops the blinking its previous item started.
			itemView.clearAnimation();
		}

		// 과제설명
		itemView.getTxt_MissionTitle().setText("▶ "+PelrolixConfig.instance().getGloablEMC().get(position).g_mission_title);
		itemView.getTxt_MissionDesc().setText(PelrolixConfig.instance().getGloablEMC().get(position).g_mission_desc);

		// 대상 미션의 정보 중 비콘 미션 여부 / 진행 상태값을 가져오기 위한 처리
		int misstion_is_beacon = (PelrolixConfig.instance().getGloablEMC().get(position).g_mission_isbeacon==null)?0:Integer.parseInt(PelrolixConfig.instance().getGloablEMC().get(position).g_mission_isbeacon);
		// Parsed on every call, so a null or non-numeric status throws NumberFormatException while
		// the row is drawn.
		int misstion_currr_status = Integer.parseInt(PelrolixConfig.instance().getGloablEMC().get(position).g_mission_status);
		// 비콘 장착 상태값이 0 이면 비콘 장착이 필요한 상태
		int user_type = Integer.parseInt(PelrolixConfig.instance().getGlobalUC().g_user_type);
		// A missing beacon status is treated as 0, meaning the beacon still has to be deployed.
		int misstion_beacon_deploy_state = (PelrolixConfig.instance().getGloablEMC().get(position).g_mission_beacon_status==null)?0:Integer.parseInt(PelrolixConfig.instance().getGloablEMC().get(position).g_mission_beacon_status);

		// Example: beacon status null (0), isbeacon "1", status "1" and user type "2" enters this
		// branch. Status 2, 3 or 4, or user type 1, falls to the plain status icons below.
		if( misstion_beacon_deploy_state==0 && misstion_is_beacon==1 && (misstion_currr_status!=4 && misstion_currr_status!=3 && misstion_currr_status!=2) && (user_type==2||user_type==3) ) {
			// When g_willBeaconLoop is false the row gets the icon of its status, 0 or 1 here, as
			// once the beacon report below has run.
			if(PelrolixConfig.instance().getGloablEMC().get(position).g_willBeaconLoop) {
				// The mission is still closed, so the row keeps the waiting icon until the beacon
				// opens it.
				if( !PelrolixConfig.instance().getGloablEMC().get(position).g_mission_isopen ) {

					itemView.mIv_Ready.setImageResource(R.drawable.char_05);
				} else {
					// 비콘을 장착시킨 상태이므로 서버에 비콘이 장착되었음을 전송한다(주의: 서버에 전송시 상태값은 "0 미준비상태" 변경되어야 한다)

					PelrolixConfig.instance().getGloablEMC().get(position).g_mission_status = "0";
					// Writing isbeacon "0" and status "0" into the shared list makes the branch
					// condition false on the next redraw. The row then shows char_01, and the
					// server report below is sent only once for this mission.
					PelrolixConfig.instance().getGloablEMC().get(position).g_mission_isbeacon = "0";
					PelrolixConfig.instance().getGloablEMC().get(position).g_willBeaconLoop = false;
					// Returns at once because the request runs on its own thread. Its outcome is
					// only logged and never changes the list.
					sendBeaconStatus(PelrolixConfig.instance().getGloablEMC().get(position).g_mission_edu_miss_code);

					// 미션 준비 짐싸상태 아이콘으로 변경한다.
					itemView.mIv_Ready.setImageResource(R.drawable.char_01);

					// 항목을 깜빡이게 하는 애니메이션
					AlphaAnimation animation = new AlphaAnimation(0.0f, 1.0f);
					// Each fade lasts 100 ms after a 50 ms offset. A repeat count of 30 gives 31
					// plays, alternating fade-in and fade-out because of REVERSE, about 3.1 s of
					// blinking.
					animation.setDuration(100);
					animation.setStartOffset(50);
					animation.setRepeatCount(30);
					animation.setRepeatMode(Animation.REVERSE);
					animation.setAnimationListener(new Animation.AnimationListener() {

						@Override
						public void onAnimationStart(Animation animation) {

						}

						@Override
						public void onAnimationRepeat(Animation animation) {

						}

						@Override
						public void onAnimationEnd(Animation animation) {

						}
					});

					itemView.startAnimation(animation);
				}
			} else {
				itemView.mIv_Ready.setImageResource(R.drawable.char_01);
			}
		} else {
			// Status 0 and 1 share one icon. Any value other than 0 to 4 leaves the image
			// unchanged, so a reused row keeps its previous icon.
			if(misstion_currr_status==0) {
				itemView.mIv_Ready.setImageResource(R.drawable.char_01);
			} else if(misstion_currr_status==1) {
				itemView.mIv_Ready.setImageResource(R.drawable.char_01);
			} else if(misstion_currr_status==2) {
				itemView.mIv_Ready.setImageResource(R.drawable.char_03);
			} else if(misstion_currr_status==3) {
				itemView.mIv_Ready.setImageResource(R.drawable.char_02);
			} else if(misstion_currr_status==4) {
				itemView.mIv_Ready.setImageResource(R.drawable.char_04);
			}
		}

		BitmapFactory.Options options = new BitmapFactory.Options();
		options.inJustDecodeBounds = false;
		options.inSampleSize = 2;
		options.inPreferredConfig = Bitmap.Config.RGB_565;
		{
			options.inPurgeable = true;
			options.inDither = true;
		}

		// Loads the thumbnail URL through MkCache, scaled to 170 by 170, straight into the row's
		// image view.
		MkCache.getMkCahceInstance(mContext).load(PelrolixConfig.instance().getGloablEMC().get(position).g_mission_thumb)
				.resize(170, 170)
				.into(itemView.getIv_MisstionThumb());

		return itemView;
	}

	public String getSessionCode() {
		return mSessionCode;
	}

	public void setSessionCode(String mSessionCode) {
		this.mSessionCode = mSessionCode;
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

		CLog.d("kcn", "ViewPagerMissionlistAdapter.onItemClick()");
		// Writes "0" back into the shared list, so both this parse and later getView calls see a
		// number instead of null.
		if(PelrolixConfig.instance().getGloablEMC().get(position).g_mission_isbeacon==null)
			PelrolixConfig.instance().getGloablEMC().get(position).g_mission_isbeacon = "0";

		int misstion_is_beacon = Integer.parseInt(PelrolixConfig.instance().getGloablEMC().get(position).g_mission_isbeacon);
		int user_type = Integer.parseInt(PelrolixConfig.instance().getGlobalUC().g_user_type);

		// A closed beacon mission, clicked by user type 2 or 3, goes to the deploy flow instead of
		// mission work.
		if(misstion_is_beacon==1 && !PelrolixConfig.instance().getGloablEMC().get(position).g_mission_isopen && (user_type==2||user_type==3)){
			//bluetooth active가 되어 있는지 체크
			BluetoothAdapter mBluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
			// A radio that is still turning on counts as ready, as well as one that is fully on.
			if(mBluetoothAdapter != null && (mBluetoothAdapter.getState() == BluetoothAdapter.STATE_TURNING_ON || mBluetoothAdapter.getState() == BluetoothAdapter.STATE_ON)){
				ArrayList<BeaconMissionInfo> missionIdList = PelrolixConfig.instance().getGloablEMC().get(position).getBeaconMssionInfoList();
				ArrayList<BeaconInfo> beaconInfos = new ArrayList<BeaconInfo>();
				BeaconMap beaconMap = null;
				// Each BeaconMissionInfo becomes one BeaconInfo, with x and y parsed by
				// Integer.valueOf. beaconMap ends up holding the map of the last entry, or null if
				// the list is empty.
				for(BeaconMissionInfo map : missionIdList) {
					beaconMap = new BeaconMap(map.getMap_index(), map.getMap_url());
					BeaconInfo beaconInfo = new BeaconInfo();
					beaconInfo.setBeaconX(Integer.valueOf(map.getX()));
					beaconInfo.setBeaconY(Integer.valueOf(map.getY()));
					beaconInfo.setBeaconLinkList(map.getBeacon_link());
					beaconInfo.setBeaconIndex(map.getBeacon_index());
					beaconInfo.setBeaconTag(map.getBeacon_tag());
					beaconInfos.add(beaconInfo);
				}

				Intent intent = new Intent(mContext, BeaconDeployConfirmActivity.class);
				intent.putExtra("selected_map",beaconMap);
				intent.putParcelableArrayListExtra("beaconDpInfoList",beaconInfos);
				intent.putExtra("beaconNotOpenState",true);
				// NEW_TASK is set because mContext is a plain Context, and it may not be an
				// Activity.
				intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				mContext.startActivity(intent);

				// Stops any row blinking once the screen is launched. getChildAt only covers rows
				// currently shown and returns null beyond them, hence the null check.
				for(int i=0; i<parent.getCount(); i++){
					if(parent.getChildAt(i)!=null)
						parent.getChildAt(i).clearAnimation();
				}

			} else {
				// With Bluetooth off, this asks the system to enable it and tells the user. On a
				// device without a Bluetooth adapter, only the toast appears.
				if(mBluetoothAdapter != null)
					mBluetoothAdapter.enable();
				Toast.makeText(mContext, R.string.msadapter_op7, Toast.LENGTH_SHORT).show();
			}
		} else {
			MissionWorkParam mwp = new MissionWorkParam();
			mwp.setSessionCode(PelrolixConfig.instance().getGlobalUC().g_session_code);
			mwp.setSelMissionCode(PelrolixConfig.instance().getGloablEMC().get(position).g_mission_code);

			// Stores the chosen position in the shared config before the work screen starts.
			PelrolixConfig.instance().setSelectedMissionIndex(position);

			String selected_mission_desc = PelrolixConfig.instance().getGloablEMC().get(position).g_mission_title;

			Intent intent = new Intent();

			// Only the fragment can start the activity for a result, so without it nothing is
			// launched.
			if (mFragMissionList != null) {
				CLog.d("kcn", "ViewPagerMissionlistAdapter.onItemClick()   mFragMissionList != null");
				intent.setClass(mFragMissionList.getActivity(), MissionWorkActivity.class);
				intent.putExtra("ms_title", selected_mission_desc);
				mFragMissionList.startActivityForResult(intent, REQ_MISSION_WORK);

				for(int i=0; i<parent.getCount(); i++){
					if(parent.getChildAt(i)!=null)
						parent.getChildAt(i).clearAnimation();
				}
			} else {
				CLog.d("kcn", "ViewPagerMissionlistAdapter.onItemClick()  mFragMissionList == null");
			}
		}
	}

	/***
	 * 미션의 비콘 장착 상태를 서버로 전송 <br>
	 * 서버 응답 결과값 <br>
	 * 0 성공 <br>
	 * 100 권한오류 <br>
	 * 101 교육미션 없음 <br>
	 * 999 서버에러 <br>
	 *
	 * @param eduMissionCode 교육 미션 코드
	 *
	 */

	public void sendBeaconStatus(final String eduMissionCode) {

		// Runs the request off the calling thread, which here is the UI thread drawing the row.
		Thread networkQ = new Thread(new Runnable() {
			@Override
			public void run() {
				HTTP_Network netWrk = new HTTP_Network();
				netWrk.nAPI = 241;
				netWrk.responseHandler = mResponseHandlerForBeacon;

				ArrayList<BasicNameValuePair> nameValuePairs = new ArrayList<BasicNameValuePair>();
				nameValuePairs.add(new BasicNameValuePair("type", "setActivateEduBeaconStatus"));
				// The session code is trimmed before sending. A null global session code throws
				// inside this thread.
				nameValuePairs.add(new BasicNameValuePair("session", PelrolixConfig.instance().getGlobalUC().g_session_code.trim()));
				nameValuePairs.add(new BasicNameValuePair("edu_miss_code",eduMissionCode));

				// The URL is the configured prefix plus the page path, passed through
				// jspConvertToDo before the request.
				String strPath=PelrolixUtil.jspConvertToDo(PelrolixConfig.instance().getPrefixURL()+ "Education/setActivateEduBeaconStatus.jsp");
				CLog.d("ijk", "alarm up!!! sendBeaconStatus strPath is " + strPath + " params is " + nameValuePairs );
				netWrk.request(strPath, nameValuePairs);
			}
		});

		networkQ.start();
	}

	/**
	 * Reads the reply to the beacon status report. A 200 reply has its JSON "result" code logged,
	 * and a JSON parse error is printed. The handler always returns null.
	 */
	ResponseHandler<String> mResponseHandlerForBeacon = new ResponseHandler<String>() {
		@Override
		public String handleResponse(HttpResponse response) throws IOException {
			int responseStatus = response.getStatusLine().getStatusCode();
			CLog.d("ijk", "alarm up!!! response status is " + responseStatus);
			// A 200 reply with no entity is skipped without logging a result.
			if (responseStatus == HttpStatus.SC_OK) {
				HttpEntity entity = response.getEntity();
				if (entity != null) {
					String responseBody = EntityUtils.toString(entity);
					try {

						JSONObject json = new JSONObject(responseBody);
						String status = json.getString("result");

						// Each known result code from the method comment gets its own log label.
						// Any other code falls to the last branch.
						if(status.equals("0")) {
							CLog.d("ijk", "alarm up!!! response result is " + status + " \uc131\uacf5");
						} else if(status.equals("100")) {
							CLog.d("ijk", "alarm up!!! response result is " + status + " \uad8c\ud55c\uc624\ub958");
						} else if(status.equals("101")) {
							CLog.d("ijk", "alarm up!!! response result is " + status + " \uad50\uc721\ubbf8\uc158 \uc5c6\uc74c");
						} else if(status.equals("999")) {
							CLog.d("ijk", "alarm up!!! response result is " + status + " \uc11c\ubc84 \uc5d0\ub7ec");
						} else {
							CLog.d("ijk", "alarm up!!! response result is " + status + " \uc815\uc758\ub418\uc9c0 \uc54a\uc740 \uc5d0\ub7ec");
						}
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
			} else {
				// Any non-200 status is thrown from inside HTTP_Network's request call on the
				// background thread.
				throw new ClientProtocolException("Unexpected response status: " + responseStatus);
			}
			return null;
		}
	};

}
