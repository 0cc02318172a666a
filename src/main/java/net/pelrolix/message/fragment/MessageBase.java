/*
 * Hosts the messenger screen: a search field, Mission/Person toggle buttons, a reload button and a
 * container (R.id.ll_fragment). Whenever the mode changes or a reload is needed, a fresh Mission
 * or Person child fragment tagged "Mission" or "Person" is swapped into that container. Search
 * text is kept in a static string and pushed to the current child's adapter through the children's
 * static adapter getters. While the fragment is resumed, a local broadcast receiver either reloads
 * the child or, if the child is still loading, raises its refresh count. requestEduList and
 * requestSearchRoomList query the server and choose the child to show; the mode fields isMisson,
 * isSearch and mTabSel are shared by all these paths.
 */
package net.pelrolix.message.fragment;

import android.autil.v1.AJson;
import android.autil.v1.Parser;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.content.LocalBroadcastManager;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import soldelix.apiclass.PelrolixConfig;
import soldelix.apiclass.HTTP_Network;
import soldelix.parserjson.ParserJson;

import java.io.IOException;
import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.pelrolix.R;
import net.pelrolix.activity.MessageInviteListActivity;
import net.pelrolix.adapter.MissionAdapter;
import net.pelrolix.adapter.PersonAdapter;
import net.pelrolix.fcm.MessagingService;
import net.pelrolix.message.dto.EduDto;
import net.pelrolix.message.dto.MissionDto;
import net.pelrolix.message.dto.PersonDto;
import net.pelrolix.message.net.ConnClientR;
import net.pelrolix.message.net.HttpController;
import net.pelrolix.message.util.NavigationTool;
import net.pelrolix.util.CLog;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.NameValuePair;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.ResponseHandler;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.util.EntityUtils;

/**
 * 메신저 메인 프래그먼트
 */
public class MessageBase extends Fragment implements View.OnClickListener
{
	/**
	 * The prefix and the session (mSession) are read once, when the fragment is constructed, so
	 * later changes in PelrolixConfig are not seen by this instance.
	 */
	private String mUrlPrefix = PelrolixConfig.instance().getPrefixURL();
	private final String TAG = "MessageBase";

	private View view;
	private LayoutInflater mLayoutInflater;
	private ViewGroup mcontainer;

	/**
	 * Request code for the invite screen; onActivityResult acts only when that screen returns
	 * RESULT_BTN_ADD (501).
	 */
	private static final int REQ_BTN_ADD = 500;
	public static final int RESULT_BTN_ADD = 501;

	/**
	 * Static, so the last typed text is shared by every instance and outlives recreation of this
	 * fragment until the field is cleared.
	 */
	public static String searchString = "";
	private String mSearchKeyword;

	private NavigationTool navigationTool = null;

	private EditText et_search;
	private Button btnMission;
	private Button btnPerson;
	private Button btnAdd;

	private Button btnReload;

	/**
	 * Static, but written through the instance setter mk_set_page_position; the broadcast receiver
	 * reacts only when it is 1.
	 */
	public static int mPagePosition;  // edu2의 포지션

	/**
	 * Filled by requestEduList and cleared at the start of each successful response.
	 */
	public List<EduDto> listRows  = new ArrayList<EduDto>();

	private List<MissionDto> listMissonRows  = new ArrayList<MissionDto>();
	private List<PersonDto> listPersonRows  = new ArrayList<PersonDto>();
	private List<MissionDto> searchlistMissonRows;

	// 미션 타입 : true / 개인 : false
	private boolean isMisson = true;

	// 검색 상태 유무
	private boolean isSearch = false;
	/**
	 * Sent as room_type in the room search: "0" while in Mission mode and "1" in Person mode.
	 */
	private String mTabSel = "0";

	private String mType = "curEduList";
	private String mSession = PelrolixConfig.instance().getGlobalUC().g_session_code;
	// 인덱스는 0
	private String index = "0";

	private Mission fragmentMission;
	private Person fragmentPerson;

	private Button btn_search_edit;
	
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
    	this.mLayoutInflater = inflater;
    	this.mcontainer = container;
    	
    	// attachToRoot is false because the fragment manager attaches the returned view itself.
    	this.view = inflater.inflate(R.layout.message_main, container, false);

		// init looks up views inside this.view, so the view must be inflated first.
		init();
	      
        return this.view;
    }

	/**
	 * Binds views and listeners in the inflated layout. It is called again from
	 * mk_onMessangerStart, and each call adds one more TextWatcher to et_search.
	 */
	public void init()
	{
		mSearchKeyword = null;

		// 새로운 프레그먼트 처리를 위한 객체
		navigationTool = new NavigationTool(getActivity(), R.id.ll_fragment);

		// 검색 에디트 텍스트
		btn_search_edit = (Button) view.findViewById(R.id.btn_search_edit);
		et_search = (EditText) view.findViewById(R.id.et_search);

		// 미션 버튼
		btnMission = (Button) view.findViewById(R.id.btn_mission);

		// 개인 버튼
		btnPerson = (Button) view.findViewById(R.id.btn_person);

		// 추가 버튼
		btnAdd = (Button) view.findViewById(R.id.btn_add);
		// Hidden at start because the screen opens in Mission mode; setButtonBackground shows it
		// only in Person mode.
		btnAdd.setVisibility(View.GONE);

		btnReload = (Button)view.findViewById(R.id.btn_reload);

		btnMission.setOnClickListener(this);
		btnPerson.setOnClickListener(this);
		btnAdd.setOnClickListener(this);
		btn_search_edit.setOnClickListener(this);
		btnReload.setOnClickListener(this);

		et_search.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				// The text goes to the adapter for the current mode; when that adapter is null,
				// the text is only stored in searchString.
				searchString = s.toString();

				// 미션 어탭티 처리
				if (isMisson) {
					MissionAdapter missionAdapter = Mission.getmsAdapter();
					if (missionAdapter != null) {
						missionAdapter.filter(searchString);
					}
					// 개인 어탭터 처리
				} else {
					PersonAdapter personAdapter = Person.getpsAdapter();
					if (personAdapter != null) {
						personAdapter.filter(searchString);
					}
				}
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) { }
			@Override
			public void afterTextChanged(Editable s) { }
		});
	}

	/**
	 * 현재 검색 문자열을 가져온다.
	 * @return
	 */
	public String getSearchString()
	{
		return searchString;
	}
	
	/** 새로운 에듀로 진입했을때. */
	public void mk_onMessangerStart()
	{
		// Rebinds the views, shows a new Mission child with no preloaded rows, then clears the
		// global g_isMessangerStart flag.
		init();
		showFragment(true, null, null);		// 미션으로 보여준다.
		
		PelrolixConfig.instance().getGloablEMC().size();
		
		PelrolixConfig.instance().getGlobalCP().g_isMessangerStart = false;
	}
	
	/** 리드로우처리 */
	public void mk_onMessangerReadraw()
	{
		reloadMessage();
	}
	
	/** 키보드 가리기 */
	public void mk_onMessangerRemoveKeyboard()
	{
		if (et_search != null) {    	    	
			hideKeyboard(et_search);
	    }    	
	}
	
	/** 프라그먼트 지우기. */
	public void mk_onMessangerRemoveFragment()
	{
		// Removes only the child tagged for the current mode, then resets to Mission mode with an
		// empty search and room type "0". The NullPointerException catch covers getActivity()
		// returning null while detached.
		String tag = isMisson ? "Mission" : "Person";
		
        try {
        	FragmentManager manager = getActivity().getSupportFragmentManager();
        	if(manager != null){
        		FragmentTransaction transaction = manager.beginTransaction();
                Fragment listFragment = manager.findFragmentByTag(tag);
                if (listFragment != null) {
                	transaction.remove(listFragment);
				    // commitAllowingStateLoss lets the removal proceed even after the Activity's
				    // state has been saved, at the cost of it not being restored.
				    transaction.commitAllowingStateLoss();                 
                } 
        	}
 		} catch (NullPointerException e) { e.printStackTrace(); }
		isMisson = true;
		setButtonBackground (true);
		et_search.setText("");
		isSearch = false;
		mTabSel = "0";
	}
	
	/** 에딧 택스트 clear . */
	public void mk_et_search_set_text()
	{
		if (et_search != null) { et_search.setText(""); }
	}
	
	/** 페이지포지션 set 시키기 edu2 페이지 포지션. */
	public void mk_set_page_position(int mPosition)
	{
		this.mPagePosition = mPosition;		
	}
	
	// 리시버 등록	 
	BroadcastReceiver mBroadcastReceiver;	 
	/**
	 * A new receiver is built on each registration and kept in mBroadcastReceiver so that
	 * unregistBR removes that same instance.
	 */
	private void registBR()
	{
		IntentFilter intentFilter = new IntentFilter();
		intentFilter.addAction(MessagingService.BR_GCM_MESSAGE);
		// receiver 를 정의한다.
		mBroadcastReceiver = new BroadcastReceiver()
		{
			@Override
			public void onReceive(Context context, Intent intent)
			{
				// Pushes are ignored when the current studying edu code is "0" or mPagePosition is
				// not 1. If the visible child is mid-load, only its refresh count rises; otherwise
				// its list position is saved and it is recreated by reloadMessage.
				if (!PelrolixConfig.instance().getCurrentStudyingEduCode().equals("0"))
				{
					if (mPagePosition == 1)
					{
						if (isMisson)
						{
							if (!isLoadingNowMission())
							{
								setListViewPositionMission();
								reloadMessage();
							}
							else
							{
								increaseMissionCount();
							}
						}
						else
						{
							if (!isLoadingNowPerson())
							{
								setListViewPositionPerson();
								reloadMessage();
							}
							else
							{
								increasePersonCount();
							}
						}
					}
				}
			}
		};
		  
		LocalBroadcastManager.getInstance(getActivity().getApplicationContext()).registerReceiver(mBroadcastReceiver,
				intentFilter);
	 }

	 // 리시버 해제
	 private void unregistBR() {
		 LocalBroadcastManager.getInstance(getActivity().getApplicationContext())
				 .unregisterReceiver(mBroadcastReceiver);
	 }

	 @Override
	 public void onResume()
	 {		 	 
		super.onResume();
		// Registration here and removal in onPause mean pushes are handled only while the fragment
		// is resumed.
		registBR();
	 }
	 
	 @Override
	 public void onPause()
	 {
		super.onPause();
		unregistBR();
	 }
	
	/**
	 * 미션, 개인 버튼 배경 설정
	 * 
	 * @param isMission
	 */
	private void setButtonBackground(boolean isMission)
	{
		// Both buttons are first reset to their off images, so only the selected one ends up with
		// its _on image.
		btnMission.setBackgroundResource(R.drawable.academy_message_btn_mission);
		btnPerson.setBackgroundResource(R.drawable.academy_message_btn_men);

		if (isMission)
		{	
			btnMission.setBackgroundResource(R.drawable.academy_message_btn_mission_on);
			btnAdd.setVisibility(View.GONE);
		}
		else
		{
			btnPerson.setBackgroundResource(R.drawable.academy_message_btn_men_on);
			btnAdd.setVisibility(View.VISIBLE);
		}
	}
	 
	/**
	 * Built without a Looper argument, so it runs on the thread that constructs the fragment. The
	 * search response handler posts to it from its worker thread to update et_search. what 1 (no
	 * mission results) and what 2 (no personal rooms) give the same UI: cleared text and the
	 * msbase_op1 hint.
	 */
	final Handler handler = new Handler()
	{	
		@Override
		public void handleMessage(Message msg)
		{	
			//UI 작업을 한다.
	    	if(msg.what == 1){
	    		//검색된 값이 없습니다.
	    		et_search.setText("");
	    		et_search.setHint(R.string.msbase_op1);
	    	} else if(msg.what == 2) {
	    		//메세지 개설방이 없습니다.
	    		et_search.setText("");
	    		et_search.setHint(R.string.msbase_op1);
	    	}		
		}	
	};

	/**
	 * HTTP 네트워크 API 처리 부분(에듀 정보를 가져온다.)
	 */
	private void requestEduList()
	{
		// edu_code comes from the globally selected edu index, and last_index is always "0"
		// because index is never reassigned.
		Map<String, String> param = new HashMap<String, String>();
		param.put("type", mType);
		param.put("session", mSession);
		param.put("edu_code",
				PelrolixConfig.instance().getGlobalEC()
				.get(PelrolixConfig.instance().getSelectedEduIndex()).g_edu_code);
		param.put("last_index", index);
		
		ConnClientR.connPostJson(TAG, getActivity(), mUrlPrefix + "Education/getEduList.jsp", param,
				new ConnClientR.CallBack()
				{
					@Override
					public void onSuccess(Parser.Data re)
					{
						CLog.d("kcn", "MessageBase.onSuccess() data : " + re.getData());

						CLog.d("JH", "API 26 #Success");
						EduDto eduDto;
						listRows.clear();
						for (int i = 0; i < re.getListCnt(); i++)
						{
							eduDto = new EduDto(AJson.parseJSONObject(re.getListData(), i));
							listRows.add(eduDto);
						}

						// The mode is kept by checking which child tag is attached: a "Mission"
						// fragment means Mission is rebuilt, otherwise Person. An empty result
						// leaves the current child untouched.
						if (listRows.size() > 0)
						{
							// 미션방 프래그 먼트
							if (getActivity().getSupportFragmentManager().findFragmentByTag("Mission") != null)
							{
								showFragment(true, null, null);
							}
							else
							{
								// 개인방 프래그 먼트
								showFragment(false, null, null);
							}
						}
					}

					@Override
					public void onFail(String result_msg)
					{
						HttpController.DialogAlert(1, result_msg);

						return;
					}

					@Override
					public void onError(String result_msg, Parser.Data data)
					{
						// Errors take the same alert path as failures.
						onFail(result_msg);
					}
				});
	}
	
	/**
	 * 검색값 select
	 * @param searchText
	 */
	@SuppressWarnings("unused")
	private void requestSearchRoomList(String searchText)
	{
		// The keyword is stored in a field so the worker thread can read it. The request runs on a
		// new Thread and its reply is handled by mResponseHandler.
		mSearchKeyword = searchText;

		Thread thread = new Thread(new Runnable()
		{
			@Override
			public void run()
			{
				HTTP_Network network = new HTTP_Network();
				network.responseHandler = mResponseHandler;
				network.nAPI = 7;

				List<NameValuePair> value = new ArrayList<NameValuePair>();
				value.add(new BasicNameValuePair("type", "searchRoom"));
				value.add(new BasicNameValuePair("session", mSession));
				value.add(new BasicNameValuePair("input_text", mSearchKeyword));
				value.add(new BasicNameValuePair("edu_code", PelrolixConfig.instance().getGlobalEC()
						.get(PelrolixConfig.instance().getSelectedEduIndex()).g_edu_code));
				value.add(new BasicNameValuePair("room_type", mTabSel));

				network.request(PelrolixConfig.instance().getPrefixURL()+"Chat/getSearchRoomList.jsp", value);
			}
		});

		thread.start();
	}
	
	ResponseHandler<String> mResponseHandler = new ResponseHandler<String>()
	{
		@Override
		public String handleResponse(HttpResponse response) throws IOException
		{
			// Non-200 statuses skip all handling and return null; a 200 with no entity throws
			// ClientProtocolException.
			int status = response.getStatusLine().getStatusCode();

			if (status == HttpStatus.SC_OK)
			{
				HttpEntity entity = response.getEntity();

				CLog.d("JH", "API 7 #Success Status : " + status);
			
				if (entity == null)
				    throw new ClientProtocolException("Unexpected response status: " + status);

				final String re = EntityUtils.toString(entity);
				// The code from here on runs on the network thread, including hideKeyboard and
				// showFragment.
				isSearch = true;
				hideKeyboard(et_search);

				if (isMisson) // 미션방
				{
					searchlistMissonRows = new ArrayList<MissionDto>();
					listMissonRows.clear();

					// If convJson rejects the bytes, the list stays cleared and no handler message
					// is posted.
					byte[] newBytes = re.getBytes(Charset.forName("UTF-8"));
					CLog.d("JH", "MessageBase.mResponseHandler api 7  res " + new String(newBytes));
					
					ParserJson pj = new ParserJson();
					if (pj.convJson(newBytes))
					{
						ArrayList<String> pl = pj.parsingArray(pj.parsingObject("data"));
						if (pl != null)
						{
							MissionDto rowsmissionDto; // 처리 변수
							for (int i = 0; i < pl.size(); i++)
							{
								pj.chgJson(pl.get(i));
								rowsmissionDto = new MissionDto();
								rowsmissionDto.last_user = pj.parsingObject("last_user");
								rowsmissionDto.last_user_type = pj.parsingObject("last_user_type");
								rowsmissionDto.team_name = pj.parsingObject("team_name");
								rowsmissionDto.team_code = pj.parsingObject("team_code");
								// Integer.parseInt throws NumberFormatException when
								// room_type_index or remain_count is absent or not numeric, which
								// ends the whole handler.
								rowsmissionDto.room_type_index = Integer.parseInt(pj.parsingObject("room_type_index"));
								rowsmissionDto.remain_count = Integer.parseInt(pj.parsingObject("remain_count"));
								rowsmissionDto.thumb = pj.parsingObject("thumb_img");
								rowsmissionDto.last_text = pj.parsingObject("last_text");
								rowsmissionDto.datetime = pj.parsingObject("datetime");
								rowsmissionDto.room_title = pj.parsingObject("room_title");
								rowsmissionDto.room_code = pj.parsingObject("room_code");
								// Mission rows get room_type "0" locally, while Person rows take
								// room_type from the response.
								rowsmissionDto.room_type = "0";
								
								listMissonRows.add(rowsmissionDto);

								if (listMissonRows.size() > 0)
								{
									// showFragment is called inside the loop, so each parsed row
									// creates a new Mission child holding the rows so far. For
									// example, 3 rows give 3 replacements, the last with all 3
									// rows.
									showFragment(true, listMissonRows, null);
								}
								else
								{
									Message msg = handler.obtainMessage();
									msg.what = 1;
									handler.sendMessage(msg);
								}
							}
						}
						else
						{
							// When parsingArray returns null, what 1 is posted so the UI thread
							// clears the field and shows the no-result hint.
							Message msg = handler.obtainMessage();
							msg.what = 1;
							handler.sendMessage(msg);
						}
					}
				}
				else // 개인방
				{				
					listPersonRows.clear();				
					
					byte[] newBytes = re.getBytes(Charset.forName("UTF-8"));
							
					ParserJson pj = new ParserJson();
					if (pj.convJson(newBytes))
					{
						ArrayList<String> pl = pj.parsingArray(pj.parsingObject("data"));
						if(pl != null)
						{		
							PersonDto rowspersonDto; // 처리 변수
							for (int i = 0; i < pl.size(); i++)
							{
								pj.chgJson(pl.get(i));
								rowspersonDto = new PersonDto();
								rowspersonDto.room_type = pj.parsingObject("room_type");
								rowspersonDto.room_code = pj.parsingObject("room_code");
								rowspersonDto.room_title = pj.parsingObject("room_title");
								// PersonDto keeps remain_count and room_type_index as strings, so
								// no number parsing happens in this branch.
								rowspersonDto.remain_count = pj.parsingObject("remain_count");
								rowspersonDto.datetime = pj.parsingObject("datetime");
								rowspersonDto.last_user = pj.parsingObject("last_user");
								rowspersonDto.last_user_type = pj.parsingObject("last_user_type");
								rowspersonDto.last_text = pj.parsingObject("last_text");
								rowspersonDto.thumb = pj.parsingObject("thumb_img");
								rowspersonDto.room_type_index = pj.parsingObject("room_type_index");
								
								listPersonRows.add(rowspersonDto);
							}
						}    				
						else
						{	
							Message msg = handler.obtainMessage();
	    					msg.what = 2;
	    					handler.sendMessage(msg);
						} 
					}

					// The Person child is shown once after the loop, and only if at least one row
					// was parsed.
					if (listPersonRows.size() > 0)
					{
						showFragment(false, null, listPersonRows);
					}
				}
			}
			
			return null;
		}
	};	

	@Override
	public void onClick(View v)
	{
		switch (v.getId())
		{
			// 추가 버튼
			case R.id.btn_add:
			{
				// Started from the fragment, so the result returns to this fragment's
				// onActivityResult under REQ_BTN_ADD.
				Intent intent = new Intent();
				intent.setClass(getActivity(), MessageInviteListActivity.class);
				startActivityForResult(intent, REQ_BTN_ADD);
				break;
			}
			// 미션 버튼
			case R.id.btn_mission:
			{
				// Tapping the mode that is already active does nothing. Switching rebuilds the
				// Mission child and resets the search state and the room type to "0".
				if (isMisson == false)
				{
					isMisson = true;
					setButtonBackground(isMisson);
					
					et_search.setText("");
					
					// 미션방 프래그 먼트
					showFragment(isMisson, null, null);
					isSearch = false;
					mTabSel = "0";
					
					// Saves the scroll position of the Person child being left, unless it is still
					// loading.
					if (!isLoadingNowPerson())
					{
						setListViewPositionPerson();
					}
				}
				break;
			}
			// 개인 버튼
			case R.id.btn_person:
			{
				if (isMisson)
				{
					// Demo mode is checked first, then user type "3"; either one shows a toast and
					// stays in Mission mode.
					if (PelrolixConfig.instance().getGlobalCP().g_isDemo)
					{	// 데모 버전에서는 사용 불가
						Toast.makeText(getActivity(), R.string.msbase_op3, Toast.LENGTH_SHORT).show();
						break;
					}

					// 사용자 타입 "3" 은 개인방 사용 불가
					if (PelrolixConfig.instance().getGlobalUC().g_user_type.equals("3")) 
					{
						Toast.makeText(getActivity(), R.string.message_op28, Toast.LENGTH_SHORT).show();
						break;
					}

					// g_POldMessageSize is replaced with a new empty map on every switch into
					// Person mode.
					PelrolixConfig.instance().getGlobalCP().g_POldMessageSize = new HashMap<>();   			
					
					isMisson = false;
					setButtonBackground(isMisson);

					et_search.setText("");
					
					// 개인방 프래그 먼트
					showFragment(isMisson, null, null);
					isSearch = false;
					
					mTabSel = "1";
					
					if (!isLoadingNowMission())
					{
						setListViewPositionMission();
					}
				}			
			
				break;
			}
			// 재로딩 버튼
			case R.id.btn_reload:
			{
				// Reload is skipped while the current child is loading, so a tap during a load has
				// no effect.
				if (isMisson)
				{
					if (!isLoadingNowMission())
					{
						setListViewPositionMission();
						reloadMessage();
					}
				}
				else
				{
					if (!isLoadingNowPerson())
					{
						setListViewPositionPerson();
						reloadMessage();
					}
				}
				break;
			}
		}	
	}
	
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		super.onActivityResult(requestCode, resultCode, data);
	
		// Only a REQ_BTN_ADD (500) request returning RESULT_BTN_ADD (501) rebuilds the Person
		// child; other results are ignored.
		if(requestCode == REQ_BTN_ADD && resultCode == RESULT_BTN_ADD)
		{
			showFragment(false, null, null);	
		}		
	}
	
	/** 메세지 리로드시키기위해. */
	private void reloadMessage() {
    	// Both global refresh flags are cleared before the rebuild. Both branches pass isMisson,
    	// so the child of the current mode is recreated.
    	PelrolixConfig.instance().getGlobalCP().g_Message_refresh = false;
    	PelrolixConfig.instance().getGlobalCP().g_Message_Prefresh = false;
		if(isMisson){
			// 미션방 프래그 먼트
			showFragment(isMisson, null, null);	
		} else {
			// 개인방 프래그 먼트
			showFragment(isMisson, null, null);
		}
	}
	
	
	private void hideKeyboard(EditText et) {
		// Needs the fragment to be attached, because getActivity() is dereferenced.
		InputMethodManager imm = (InputMethodManager)getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
		imm.hideSoftInputFromWindow(et.getWindowToken(), 0);
	}	
	
	/**
	 * 프래그 먼트 붙이는 부분 처리 부분
	 * 
	 * @param isMission true 면 미션방, false 면 개인방
	 * @param listMissonRows 미션방 목록
	 * @param listPersonRows 개인방 목록
	 */
	private void showFragment(boolean isMission, List<MissionDto> listMissonRows, 
			List<PersonDto> listPersonRows)
	{
		// Always builds a new child from the given rows (null on a plain reload) with this
		// fragment as its parent, and replaces whatever is in R.id.ll_fragment. The "Mission" and
		// "Person" tags are what requestEduList and mk_onMessangerRemoveFragment look up.
		if (isMission) 
		{
			fragmentMission = new Mission(listMissonRows, this);

			try {
	    		FragmentManager manager = getActivity().getSupportFragmentManager();
	    		if(manager != null){
	    			FragmentTransaction tra = manager.beginTransaction();
	    			tra.replace(R.id.ll_fragment, fragmentMission, "Mission");
	    			tra.commitAllowingStateLoss();
	    		}
	    	} catch (NullPointerException e) { e.printStackTrace(); }
		}
		else
		{
			fragmentPerson = new Person(listPersonRows, this);
    			
    		try {
    			FragmentManager manager = getActivity().getSupportFragmentManager();
    			if(manager != null){
	    			FragmentTransaction tra = manager.beginTransaction();
	    			tra.replace(R.id.ll_fragment, fragmentPerson, "Person");
	    			tra.commitAllowingStateLoss();
    			}

    		} catch (NullPointerException e) { e.printStackTrace(); }
    	}
	}
	
	public Mission getFragmentMission(){
		return fragmentMission;
	}
	
	public Person getFragmentPerson(){
		return fragmentPerson;
	}

	/**
	 * fragmentMission still refers to the last Mission child created, even after a Person child
	 * has replaced it in the container.
	 */
	public void setListViewPositionMission(){
		if(fragmentMission != null)
			fragmentMission.saveListViewPosition();
	}

	public void increaseMissionCount() {
		if(fragmentMission != null)
			fragmentMission.increaseRefreshCount();
	}
	
	public void setListViewPositionPerson(){
		if(fragmentPerson != null)
			fragmentPerson.saveListViewPosition();
	}

	public void increasePersonCount() {
		if(fragmentPerson != null)
			fragmentPerson.increaseRefreshCount();
	}
	
	/**
	 * Returns false when no Mission child was ever created, so callers go on to save the position
	 * and reload.
	 */
	public boolean isLoadingNowMission(){
		if(fragmentMission != null)
			return fragmentMission.isLoadingNow();
		
		return false;
	}
	
	public boolean isLoadingNowPerson(){
		if(fragmentPerson != null)
			return fragmentPerson.isLoadingNow();
		return false;
	}
}
