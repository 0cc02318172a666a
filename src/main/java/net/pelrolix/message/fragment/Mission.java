package net.pelrolix.message.fragment;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.autil.v1.AJson;
import android.autil.v1.Parser;
import android.autil.v1.view.CustomAdapter;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.ProgressBar;

import soldelix.apiclass.PelrolixConfig;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.pelrolix.R;
import net.pelrolix.adapter.MissionAdapter;
import net.pelrolix.message.act.MessageActivity;
import net.pelrolix.message.dto.MissionDto;
import net.pelrolix.message.net.ConnClientR;
import net.pelrolix.message.net.HttpController;
import net.pelrolix.util.CLog;
import net.pelrolix.util.PelrolixUtil;

import org.json.JSONException;

/**
 * Lists the mission rooms (room_type "0"). Rows come either from the constructor or from a
 * getRoomList request made when the view is ready.
 */
public class Mission extends Fragment {

	private ListView listView;
	Context mContext;
	private final int RESULT_MESSAGE_ACT = 8998;
	private final int REQ_GO_TO_MESSAGE_MISSION = 600;
	private final int RESULT_GO_TO_MESSAGE = 900;
	private String mUrlPrefix = PelrolixConfig.instance().getPrefixURL();
	private final String TAG = "Mission";
	private List<MissionDto> listRows = new ArrayList<MissionDto>();
	private CustomAdapter<MissionDto> missionAdapter;
	public static MissionAdapter msAdapter;
	private boolean hasGivenRows = false;
	private String mType = "roomList";
	private String mEduCode;
	/**
	 * Read once when the fragment is built, so a later change to the session code is not seen by
	 * this instance.
	 */
	private String mSession = PelrolixConfig.instance().getGlobalUC().g_session_code;
	private String mroom_type = "0";
	private MessageBase mMessageBase;
	public ProgressBar mLoadingProgressBar;
	public int mDeviceType =  PelrolixConfig.instance().getGlobalCP().g_DeviceType;
	/**
	 * Static, so the scroll position and the last opened room outlive this instance and are shared
	 * by every Mission fragment.
	 */
	private static int mListViewPosition;
	private static String mSelRoomcode;
	private static int mSelRemain;
	private int refreshCount = 0;

	public Mission() {
		this(null);
	}

	@SuppressLint("ValidFragment")
	public Mission(List<MissionDto> listRow) {
		if (!PelrolixConfig.instance().getGlobalEC().isEmpty()) {
			if (PelrolixConfig.instance().getSelectedEduIndex() >= 0) {
				int selEduIndex = PelrolixConfig.instance().getSelectedEduIndex();
				this.mEduCode = PelrolixConfig.instance().getGlobalEC().get(selEduIndex).g_edu_code;
			}
		}

		if (listRow != null) {
			hasGivenRows = true;
			listRows.clear();
			listRows.addAll(listRow);
		}
	}

	@SuppressLint("ValidFragment")
	public Mission(List<MissionDto> listRow, MessageBase base) {
		this(listRow);
		mMessageBase = base;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		setContext(this.getActivity().getApplicationContext());
		View view = inflater.inflate(R.layout.frg_mission, container, false);
		listView = (ListView) view.findViewById(R.id.listv_mission);
		mLoadingProgressBar = (ProgressBar) view.findViewById(R.id.LoadingProgressBar);
        mLoadingProgressBar.setVisibility(View.GONE);

		return view;
	}

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		CLog.d("JH", "Mission.onAttach()");
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		CLog.d("JH", "Mission.onActivityCreated()");
		// hasGivenRows is true only when rows were handed to the constructor; otherwise the list is
		// fetched.
		if (hasGivenRows == false) {
			requestRoomList();
		} else {
			initList();
		}
	}

	/**
	 * Does nothing, not even showing the spinner, unless g_EduListIndex is a valid index into the
	 * edu list. thCode is read with getSelectedEduIndex instead, which is not range-checked here.
	 */
	public void requestRoomList() {
		CLog.d("JH", "Mission.isHttpConntion()");
		CLog.d("kcn","Mission.isHttpConntion()  g_EduListIndex:"+PelrolixConfig.instance().getGlobalCP().g_EduListIndex+", getGlobalEC().size() : "+PelrolixConfig.instance().getGlobalEC().size());

		if (PelrolixConfig.instance().getGlobalCP().g_EduListIndex >= 0 && PelrolixConfig.instance().getGlobalCP().g_EduListIndex < PelrolixConfig.instance().getGlobalEC().size()) {

			Map<String, String> param = new HashMap<String, String>();
			param.put("type", mType);
			param.put("session", mSession);
			param.put("edu_code", mEduCode);
			param.put("room_type", mroom_type);

			String thType  = PelrolixConfig.instance().getGlobalEC().get(PelrolixConfig.instance().getGlobalCP().g_EduListIndex).g_edu_th_type;
			String thCode  = PelrolixConfig.instance().getGlobalEC().get(PelrolixConfig.instance().getSelectedEduIndex()).g_edu_th_code;
			String teamCode = PelrolixConfig.instance().getGlobalTC().g_team_code;

			// Throws NumberFormatException if g_user_type is not numeric. User types other than 0
			// to 4 send no team_code at all.
			int userType =Integer.parseInt(PelrolixConfig.instance().getGlobalUC().g_user_type);
			param.put("th_code",thCode);
			param.put("theme_type",thType);
			if(userType == 2 || userType == 3){
				param.put("team_code",teamCode);
			}else if(userType == 0 || userType == 1 || userType == 4){
				param.put("team_code","-1");  //널처리해야함
			}

			CLog.d("kcn","Mission.isHttpConntion() api 1 getRoomList param : type:"+mType+", session:"+mSession+", edu_code:"+mEduCode+",room_type"+mroom_type +", th_code:"+thCode+", theme_type:"+thType+", team_code:"+teamCode);

			String url = PelrolixUtil.jspConvertToDo(mUrlPrefix + "Chat/getRoomList.jsp");
            mLoadingProgressBar.setVisibility(View.VISIBLE);
			ConnClientR.connGetJson(TAG, this.getActivity(), url, param, false,
					new ConnClientR.CallBack() {
						@Override
						public void onSuccess(Parser.Data res) {
							CLog.d("kcn","Mission@ConnClientR.CallBack.onSuccess()api 1 getRoomList res ");
							CLog.d("kcn","..api 1 getRoomList res      data : " + res.getData());
							CLog.d("JH", "API 1 #Mission Success ");
							try {
								String result = res.getData().getString("result");
								CLog.d("ijk_billing_test","Api getRoomList Mission c_pay_status is "+result);
								// Result "2000" shows the blocking expiration dialog and stops
								// here, leaving the spinner visible and the list unbuilt.
								if(result.equals("2000")){
									showExpiration();
									return;
								}
							} catch (JSONException e) {
								e.printStackTrace();
							}
							// msChange must run before g_NewMessageSize is replaced below, because
							// it copies the previous counts into g_OldMessageSize.
							if (PelrolixConfig.instance().getGlobalCP().g_Message_refresh == true) {
								msChange();
							}
							PelrolixConfig.instance().getGlobalCP().g_NewMessageSize = new HashMap<String, Integer>();
							// Each result replaces the rows, so running this again on the same
							// instance lists each room once.
							listRows.clear();
							for (int i = 0; i < res.getListCnt(); i++) {
								listRows.add(new MissionDto(AJson.parseJSONObject(res.getListData(), i)));
							}
							// The count map is rebuilt from every row in listRows. A repeated
							// room_code keeps the last row's count.
							if (listRows != null) {
								for (int i = 0; i < listRows.size(); i++) {
									PelrolixConfig.instance().getGlobalCP().g_NewMessageSize.put(
											listRows.get(i).getRoom_code(),
											listRows.get(i).getRemain_count());
								}
							}
							initList();
                            mLoadingProgressBar.setVisibility(View.GONE);
							if(refreshCount > 0) refreshCount = 0;
						}

						@Override
						public void onFail(String msg) {
                            mLoadingProgressBar.setVisibility(View.GONE);
							refreshCount = 0;
							HttpController.DialogAlert(1,msg);
						}
						@Override
						public void onError(String msg, Parser.Data res) {
                            mLoadingProgressBar.setVisibility(View.GONE);
							refreshCount = 0;
							onFail(msg);
						}
					});
		}
	}

	/**
	 * Copies the new counts into g_OldMessageSize. The room opened last is first overwritten with
	 * the count it had when it was clicked. Nothing happens while the new map is empty.
	 */
	public void msChange() {
		CLog.d("kcn", "Mission.msChange()");
		if (PelrolixConfig.instance().getGlobalCP().g_NewMessageSize.isEmpty() != true) {
			if (mSelRoomcode != null) {
				PelrolixConfig.instance().getGlobalCP().g_NewMessageSize.remove(mSelRoomcode);
				PelrolixConfig.instance().getGlobalCP().g_NewMessageSize.put(mSelRoomcode, mSelRemain);
			}
			PelrolixConfig.instance().getGlobalCP().g_OldMessageSize.clear();
			PelrolixConfig.instance().getGlobalCP().g_OldMessageSize
					.putAll(PelrolixConfig.instance().getGlobalCP().g_NewMessageSize);
		}
	}

	/**
	 * A new adapter is built on every call. The static msAdapter is replaced each time, so
	 * getmsAdapter returns the most recent one.
	 */
	public void initList() {
		CLog.d("kcn","Mission.initList()");
		msAdapter = new MissionAdapter(mContext, listRows);

		if (mMessageBase != null) {
			// The filter is applied before setAdapter so the list first appears already filtered
			// by the search text.
			msAdapter.filter(mMessageBase.getSearchString());
		}

		listView.setAdapter(msAdapter);
		listView.setSelection(mListViewPosition);
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, final View view, int position, long id) {
				// The position is used directly as an index into listRows, so it matches the
				// clicked item only while the adapter shows rows in the same order.
				mSelRoomcode = listRows.get(position).getRoom_code();
				mSelRemain = listRows.get(position).getRemain_count();
				Intent intent = new Intent(Mission.this.getActivity(), MessageActivity.class);
				intent.putExtra("room_code", listRows.get(position).getRoom_code());// 룸코드
				intent.putExtra("room_title", listRows.get(position).getRoom_title());// 타이틀
				intent.putExtra("type", "true");// 미션,개인 true:미션, false:개인
				mListViewPosition = listView.getFirstVisiblePosition();
				startActivityForResult(intent, REQ_GO_TO_MESSAGE_MISSION);
			}

		});
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// With the no-arg constructor, which the system uses to rebuild the fragment, mMessageBase
		// is null and nothing is redrawn.
		if (requestCode == REQ_GO_TO_MESSAGE_MISSION && resultCode == RESULT_GO_TO_MESSAGE && mMessageBase != null) {
			mMessageBase.mk_onMessangerReadraw();
		}
	}

	public static MissionAdapter getmsAdapter() {
		return msAdapter;
	}

	public void setContext(Context context) {
		mContext = context;
	}

	public void setListViewPosition(int pos) {
		mListViewPosition = pos;
	}

	public void saveListViewPosition(){

		if (listView != null){
			mListViewPosition = listView.getFirstVisiblePosition();
		}

	}
	public void increaseRefreshCount(){
		refreshCount++;
	}

	public boolean isLoadingNow() {
		if(mLoadingProgressBar != null && mLoadingProgressBar.getVisibility() == View.VISIBLE) return true;
		return false;
	}
	/**
	 * Not cancelable, and its only button ends the whole process with System.exit(0).
	 */
	public void showExpiration(){
		AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
		builder.setMessage(R.string.billing_7)
				.setCancelable(false)
				.setPositiveButton(R.string.log_op3, new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int id) {
						dialog.dismiss();
						System.exit(0);
					}
				});
		AlertDialog alert = builder.create();
		alert.show();
	}
}
