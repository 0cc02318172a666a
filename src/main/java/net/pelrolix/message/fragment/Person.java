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
import android.widget.RelativeLayout;

import soldelix.apiclass.PelrolixConfig;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.pelrolix.R;
import net.pelrolix.adapter.PersonAdapter;
import net.pelrolix.message.act.MessageActivity;
import net.pelrolix.message.dto.PersonDto;
import net.pelrolix.message.net.ConnClientR;
import net.pelrolix.message.net.HttpController;
import net.pelrolix.util.CLog;
import net.pelrolix.util.PelrolixUtil;

import org.json.JSONException;

/**
 * Lists the personal rooms (room_type "1"). Its flow matches Mission, but it posts the request and
 * shows a no-data panel when the result is empty.
 */
public class Person extends Fragment {

	private ListView listView;
	Context mContext;
	private final int REQ_GO_TO_MESSAGE_PERSON = 700;
	private final int RESULT_GO_TO_MESSAGE = 900;
	private String mUrlPrefix = PelrolixConfig.instance().getPrefixURL();
	private final String TAG = "Person";
	private List<PersonDto> listRows = new ArrayList<PersonDto>();
	private CustomAdapter<PersonDto> personAdapter;
	public static PersonAdapter psAdapter;
	private boolean hasGivenRows = false;
	private String mType = "roomList";
	private String mEduCode;
	private String mThemeCode;
	private String mTeamCode;
	private String mSession = PelrolixConfig.instance().getGlobalUC().g_session_code;
	private String mroom_type = "1";
	private MessageBase mMessageBase;
	private RelativeLayout rl_nodata;
	public ProgressBar mLoadingProgressBar;
	public int mDeviceType =  PelrolixConfig.instance().getGlobalCP().g_DeviceType;
	private static int mListViewPosition;
	private static String mSelRoomcode;
	/**
	 * A String here, while Mission keeps the remain count as an int.
	 */
	private static String mSelRemain;
	private int refreshCount = 0;

	public Person() {
		this(null);
	}

	@SuppressLint("ValidFragment")
	public Person(List<PersonDto> listRow) {
		// Unlike Mission, getSelectedEduIndex is used without a check; a negative value throws
		// here when the edu list is not empty.
		if (!PelrolixConfig.instance().getGlobalEC().isEmpty()) {
			this.mEduCode = PelrolixConfig.instance().getGlobalEC().get(PelrolixConfig.instance().getSelectedEduIndex()).g_edu_code;
			this.mThemeCode = PelrolixConfig.instance().getGlobalEC().get(PelrolixConfig.instance().getSelectedEduIndex()).g_edu_th_code;
			this.mTeamCode = PelrolixConfig.instance().getGlobalTC().g_team_code;
		}

		if (listRow != null) {
			hasGivenRows = true;
			listRows.clear();
			listRows.addAll(listRow);
		}
	}

	@SuppressLint("ValidFragment")
	public Person(List<PersonDto> listRow, MessageBase base) {
		this(listRow);
		mMessageBase = base;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		setContext(this.getActivity().getApplicationContext());
		View view = inflater.inflate(R.layout.frg_person, container, false);
		listView = (ListView) view.findViewById(R.id.listv_person);

		rl_nodata = (RelativeLayout) view.findViewById(R.id.rl_nodata);
		rl_nodata.setVisibility(View.GONE);

		mLoadingProgressBar = (ProgressBar) view.findViewById(R.id.LoadingProgressBar);
		mLoadingProgressBar.setVisibility(View.GONE);
		return view;
	}

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// Fetches only when no rows were passed in and getGloablEMC is not empty; rows passed in are
		// shown as they are.
		if (hasGivenRows == false) {
			if(PelrolixConfig.instance().getGloablEMC().size() > 0 )
				requestRoomList();
		} else {
			InitList();
		}
	}

	public void requestRoomList() {
		CLog.d("kcn", "Person.isHttpConnection()");

		Map<String, String> param = new HashMap<String, String>();
		param.put("type", mType);
		param.put("session", mSession);
		param.put("edu_code", mEduCode);
		param.put("room_type", mroom_type);
		param.put("th_code", mThemeCode);
		param.put("team_code", mTeamCode);

		// Like Mission, nothing is sent unless g_EduListIndex is a valid index into the edu list.
		int idx = PelrolixConfig.instance().getGlobalCP().g_EduListIndex;
		if (idx < 0 || idx >= PelrolixConfig.instance().getGlobalEC().size()) return;
		String theme_type  = PelrolixConfig.instance().getGlobalEC().get(idx).g_edu_th_type;

		param.put("theme_type",theme_type);

		String url = PelrolixUtil.jspConvertToDo(mUrlPrefix + "Chat/getRoomList.jsp");
		mLoadingProgressBar.setVisibility(View.VISIBLE);
		ConnClientR.connPostJson(TAG, this.getActivity(), url, param, false,
				new ConnClientR.CallBack() {
					@Override
					public void onSuccess(Parser.Data res) {
						CLog.d("kcn", "Person@ConnClientR.CallBack.onSuccess()");
						CLog.d("kcn", "..      data : " + res.getData());
						CLog.d("JH", "API 1 #Person Success ");
						try {
							String result = res.getData().getString("result");
							CLog.d("ijk_billing_test", "Api getRoomList person c_pay_status is "+result);
							if(result.equals("2000")){
								showExpiration();
								return;
							}
						} catch (JSONException e) {
							e.printStackTrace();
						}

						// Each result replaces the rows. An empty result shows rl_nodata and skips the
						// count-map rebuild, so g_PNewMessageSize keeps its previous contents.
						listRows.clear();
						if (res.getListCnt() == 0) {
							InitList();
							rl_nodata.setVisibility(View.VISIBLE);
							mLoadingProgressBar.setVisibility(View.GONE);
							if(refreshCount > 0) refreshCount = 0;
						} else {
							// msChange must run before g_PNewMessageSize is replaced.
							if (PelrolixConfig.instance().getGlobalCP().g_Message_Prefresh == true) {
								msChange();
							}
							PelrolixConfig.instance().getGlobalCP().g_PNewMessageSize = new HashMap<>();
							rl_nodata.setVisibility(View.GONE);
							for (int i = 0; i < res.getListCnt(); i++) {
								listRows.add(new PersonDto(AJson.parseJSONObject(res.getListData(), i)));
							}
							if (listRows != null) {
								for (int i = 0; i < listRows.size(); i++) {
									PelrolixConfig.instance().getGlobalCP().g_PNewMessageSize.put(
											listRows.get(i).getRoom_code(),
											listRows.get(i).getRemain_count());
								}
							}
							InitList();
							mLoadingProgressBar.setVisibility(View.GONE);
							if(refreshCount > 0) refreshCount = 0;
						}
					}

					@Override
					public void onFail(String msg) {
						mLoadingProgressBar.setVisibility(View.GONE);
						refreshCount = 0;
						HttpController.DialogAlert(Person.this.getActivity(),1,msg);
					}
					@Override
					public void onError(String msg, Parser.Data res) {
						mLoadingProgressBar.setVisibility(View.GONE);
						refreshCount = 0;
						onFail(msg);
					}
				});
	}

	public void InitList() {
		CLog.d("kcn", "Person.initList()");
		psAdapter = new PersonAdapter(mContext, listRows);

		if (mMessageBase != null) {
			psAdapter.filter(mMessageBase.getSearchString());
		}

		listView.setAdapter(psAdapter);
		listView.setSelection(mListViewPosition);
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, final View view, int position, long id) {
				mSelRoomcode = listRows.get(position).getRoom_code();
				mSelRemain = listRows.get(position).getRemain_count();
				Intent intent = new Intent(Person.this.getActivity(), MessageActivity.class);
				intent.putExtra("room_code", listRows.get(position).getRoom_code());// 룸코드
				intent.putExtra("room_title", listRows.get(position).getRoom_title());// 타이틀
				intent.putExtra("type", "false");// 미션,개인 true:미션, false:개인
				mListViewPosition = listView.getFirstVisiblePosition();
				startActivityForResult(intent, REQ_GO_TO_MESSAGE_PERSON);
			}

		});
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// mMessageBase is null when the system rebuilt this fragment through the no-arg constructor.
		if (requestCode == REQ_GO_TO_MESSAGE_PERSON && resultCode == RESULT_GO_TO_MESSAGE && mMessageBase != null) {
			mMessageBase.mk_onMessangerReadraw();
		}
	}

	public void msChange() {
		CLog.d("kcn", "Person.msChange()");
		if (PelrolixConfig.instance().getGlobalCP().g_PNewMessageSize.isEmpty() != true) {
			if (mSelRoomcode != null) {
				PelrolixConfig.instance().getGlobalCP().g_PNewMessageSize.remove(mSelRoomcode);
				PelrolixConfig.instance().getGlobalCP().g_PNewMessageSize.put(mSelRoomcode, mSelRemain);
			}
			PelrolixConfig.instance().getGlobalCP().g_POldMessageSize.clear();
			// This null check comes after g_PNewMessageSize has already been dereferenced above.
			if (PelrolixConfig.instance().getGlobalCP().g_PNewMessageSize != null) {
				PelrolixConfig.instance().getGlobalCP().g_POldMessageSize
						.putAll(PelrolixConfig.instance().getGlobalCP().g_PNewMessageSize);
			}
		}
	}

	public static PersonAdapter getpsAdapter() {
		return psAdapter;
	}

	/**
	 * Returns a width per device type. Types 1 to 3 give 300; all other types, including ones not
	 * listed, give 0.
	 */
	public int ImgWidgh() {
		int resu = 0;
		switch (mDeviceType) {
		case 0:
			resu = 0;
			break;
		case 1:
			resu = 300;
			break;
		case 2:
			resu = 300;
			break;
		case 3:
			resu = 300;
			break;
		case 4:
			resu = 0;
			break;
		case 9:
			resu = 0;
			break;
		}

		return resu;
	}

	/**
	 * Same device types as ImgWidgh, except that type 2 gives 390.
	 */
	public int ImgHeight() {
		int resu = 0;
		switch (mDeviceType) {
		case 0:
			resu = 0;
			break;
		case 1:
			resu = 300;
			break;
		case 2:
			resu = 390;
			break;
		case 3:
			resu = 300;
			break;
		case 4:
			resu = 0;
			break;
		case 9:
			resu = 0;
			break;
		}

		return resu;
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

	public boolean isLoadingNow(){

		if( mLoadingProgressBar != null  &&  mLoadingProgressBar.getVisibility() == View.VISIBLE) return true;
		return false;

	}
	/**
	 * Not cancelable, and its only button ends the process with System.exit(0).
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
