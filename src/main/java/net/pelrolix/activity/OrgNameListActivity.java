/*
 * Shows organizations matching a search keyword passed in the launching intent, lets the user pick
 * one or open a creation screen, and reports the choice back through global config fields plus a
 * result code. onCreate calls Init, which reads the "keyword" and "caller" extras and, when a
 * keyword is present, posts a request from a worker thread. The response handler parses the JSON
 * into mArrOrgList and messages the Handler, which either binds the list adapter (what 1) or shows
 * the no-data text (what 2). Picking a row, or returning OK from the creation screen, writes
 * g_JoinOrgCode and g_JoinOrgName and then finishes with a result code chosen by mCaller.
 */
package net.pelrolix.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import soldelix.apiclass.PelrolixConfig;
import soldelix.apiclass.HTTP_Network;
import soldelix.apiclass.OrgClass;
import soldelix.parserjson.ParserJson;

import java.io.IOException;
import java.nio.charset.Charset;
import java.util.ArrayList;

import net.pelrolix.R;
import net.pelrolix.util.CLog;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.NameValuePair;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.ResponseHandler;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.util.EntityUtils;

public class OrgNameListActivity extends Activity implements View.OnClickListener{

	private final int RESULT_ORG_CANCEL	  		 		= 2001;
	private final int REQ_SELECT_ORG						= 3100;
	/**
	 * Result codes sent back when mCaller is 1, meaning the caller extra was "login".
	 */
	private final int RESP_SELECT_ORG_OK					= 3101;
	private final int RESP_SELECT_ORG_CANCEL				= 3102;

	/**
	 * Result codes sent back for any other caller value.
	 */
	private final int RESP_TEACHER_SEARCH_ORG_OK			= 3111;
	private final int RESP_TEACHER_SEARCH_ORG_CANCEL		= 3112;

	/**
	 * Request code for the creation screen; only a 3201 reply from it is acted on.
	 */
	private final int REQ_CREATE_ORG						= 3200;
	private final int RESP_CREATE_ORG_OK					= 3201;

	private RelativeLayout rl_btn_exit, lv_btn_box;
	private Button btn_create_org;

	//학교명 리스트
	private ArrayList<OrgClass> mArrOrgList	= null;
	OrgListAdapter mAdOrgSelect;
	/**
	 * Holds 1 when the caller extra is "login" and 2 otherwise, and decides which pair of result
	 * codes is returned.
	 */
	private int mCaller;
	ListView mLvOrgSelect;
	Context mContext;
	TextView mTvOrgTitle,mTvNoData;
	Button mBtnOrgBack;
	public int mDeviceType = PelrolixConfig.instance().getGlobalCP().g_DeviceType;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.act_org_list);

		// Every version except API 26 (Android 8.0) is locked to portrait; on API 26 the requested
		// orientation is left unchanged.
		if (Build.VERSION.SDK_INT != Build.VERSION_CODES.O){
			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		}
		Init();
	}

	public void Init(){
		mTvOrgTitle		= (TextView) findViewById(R.id.tv_org_title);
		mTvNoData		= (TextView) findViewById(R.id.tv_no_data);
		mTvNoData.setVisibility(View.GONE);
		mLvOrgSelect	= (ListView) findViewById(R.id.lv_newuser_org_select);		
		mBtnOrgBack		= (Button) findViewById(R.id.org_back);
		mBtnOrgBack.setOnClickListener(this);

		lv_btn_box = findViewById(R.id.lv_btn_box);
		// The create-organization box becomes visible only when payment is enabled; otherwise it
		// keeps whatever visibility the layout gives it.
		if(PelrolixConfig.instance().getPaymentEnable()) {
			lv_btn_box.setVisibility(View.VISIBLE);
		}
		btn_create_org = findViewById(R.id.btn_create_org);
		btn_create_org.setOnClickListener(this);
		rl_btn_exit = findViewById(R.id.rl_btn_exit);
		rl_btn_exit.setOnClickListener(this);
		mContext = getApplicationContext();

		// Precondition: the intent must carry extras with a non-null "caller" string, or this
		// throws. The value is trimmed before comparing, so " login " also gives mCaller 1.
		Bundle bundle = getIntent().getExtras();
		String orgName = bundle.getString("keyword");
		if((bundle.getString("caller").trim().compareTo("login")) == 0 )		mCaller = 1;
		else																	mCaller = 2;
		
		// With no keyword, no request is sent and the list never gets an adapter.
		if(orgName != null)   OrgInfoListUp(orgName);		
	}

	@Override
	public void onClick(View v) {
		// Back and exit finish without calling setResult, so the parent gets the Activity default
		// RESULT_CANCELED rather than 3102 or 3112.
		if (v == mBtnOrgBack || v == rl_btn_exit) {
			finish();
		} else if (v == btn_create_org){
			// 기관 생성
			Intent i = new Intent();
			i.setClass(getApplicationContext(), OrgCreateActivity.class);
			startActivityForResult(i, REQ_CREATE_ORG);
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

		// Any other request or result code leaves this screen open. On an OK result, data is read
		// without a null check.
		if(requestCode == REQ_CREATE_ORG && resultCode == RESP_CREATE_ORG_OK) {
			String strOrgCode = data.getStringExtra("create_org_code");
			String strOrgName = data.getStringExtra("create_org_name");
			CLog.d("ijk", "exit from create org activity. strOrgCode is " + strOrgCode + "/strOrgName is " + strOrgName);
			// The chosen organization is passed to the parent through these shared global fields,
			// not through the result Intent.
			PelrolixConfig.instance().getGlobalCP().g_JoinOrgCode = strOrgCode;
			PelrolixConfig.instance().getGlobalCP().g_JoinOrgName = strOrgName;
			ReturnSuccessParent();
		}
	}

	public void ReturnSuccessParent(){
		// For example, a login caller gets 3101; any other caller gets 3111.
		if(mCaller == 1)												setResult(RESP_SELECT_ORG_OK);
		else																	setResult(RESP_TEACHER_SEARCH_ORG_OK);
		finish();
	}
	
	public void ReturnCancelParent(){
		// A login caller gets 3102; any other caller gets 3112.
		if(mCaller == 1)												setResult(RESP_SELECT_ORG_CANCEL);
		else																	setResult(RESP_TEACHER_SEARCH_ORG_CANCEL);
		finish();
	}

	/**
	 * Runs on the Handler's thread once the response handler has filled mArrOrgList. The adapter
	 * keeps that same list reference.
	 */
	public void InitOrgListAdapter(){
		mAdOrgSelect = new OrgListAdapter(mContext, mArrOrgList);
		mLvOrgSelect.setAdapter(mAdOrgSelect);
		OrgListItemClickListener itemClickListener = new OrgListItemClickListener();
		mLvOrgSelect.setOnItemClickListener(itemClickListener);
	}

	private class OrgListAdapter extends BaseAdapter {

		private ArrayList<OrgClass> mArrOrgList;
		private Context mContext;

		OrgListAdapter(Context c, ArrayList<OrgClass> list) {
			mContext = c;
			mArrOrgList = list;
		}

		@Override
		public int getCount() {
			return mArrOrgList.size();
		}

		@Override
		public Object getItem(int position) {
			return mArrOrgList.get(position);
		}

		@Override
		public long getItemId(int position) {
			// The row position doubles as the item id.
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			OrgListItemView itemView;

			if (convertView == null) {
				itemView = new OrgListItemView(mContext);
			} else {
				// A recycled view is reused only if it is an OrgListItemView; anything else is
				// replaced with a freshly inflated row.
				if (convertView instanceof OrgListItemView) {
					itemView = (OrgListItemView) convertView;
				} else {
					itemView = new OrgListItemView(mContext);
				}
			}

			itemView.getTvOrgCode().setText((mArrOrgList.get(position).getOrgCode()));
			// The name and address are each prefixed with a string resource and a space.
			itemView.getTvOrgName().setText(getString(R.string.orglist_op2) + " " + mArrOrgList.get(position).getOrgName());
			itemView.getTvOrgAddr().setText(getString(R.string.orglist_op3) + " " + mArrOrgList.get(position).getOrgAddr());

			return itemView;
		}
	}

	/**
	 * Row view that inflates act_org_list_item into itself and keeps its three text views for the
	 * adapter to fill.
	 */
	private class OrgListItemView extends LinearLayout {

		TextView mTv_OrgCode, mTv_OrgName, mTv_OrgAddr;

		public OrgListItemView(Context context) {
			super(context);
			OrgListItemViewInit(context);
		}

		public OrgListItemView(Context context, AttributeSet attrs) {
			super(context, attrs);
			OrgListItemViewInit(context);
		}

		public void OrgListItemViewInit(Context context){
			LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			inflater.inflate(R.layout.act_org_list_item, this, true);
			mTv_OrgCode = (TextView) findViewById(R.id.tv_new_user_org_code);
			mTv_OrgName = (TextView) findViewById(R.id.tv_new_user_org_name);
			mTv_OrgAddr = (TextView) findViewById(R.id.tv_new_usr_org_addr);
			// The code view is given text in getView but stays hidden while still taking up layout
			// space.
			mTv_OrgCode.setVisibility(View.INVISIBLE);
		}

		public TextView getTvOrgCode() {
			return mTv_OrgCode;		
		}

		public TextView getTvOrgName() {
			return mTv_OrgName;
		}

		public TextView getTvOrgAddr() {
			return mTv_OrgAddr;
		}

	}

	private class OrgListItemClickListener implements AdapterView.OnItemClickListener{
		@Override
		public void onItemClick(AdapterView<?> adapterView, View v, int position, long id) {
			// Reads from the activity's mArrOrgList, which holds the same list the adapter shows.
			String strOrgCode = mArrOrgList.get(position).getOrgCode();
			String strOrgName = mArrOrgList.get(position).getOrgName();
			// Only a null name counts as a cancel; a null code with a non-null name is still
			// returned as success.
			if(strOrgName != null){
				PelrolixConfig.instance().getGlobalCP().g_JoinOrgCode = strOrgCode;
				PelrolixConfig.instance().getGlobalCP().g_JoinOrgName = strOrgName;
				ReturnSuccessParent();
			} else {
				ReturnCancelParent();
			}
		}
	}

	//여기까지 학교명 리스트 어댑터부분

	final Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			// Message 1 is sent after the list is fully built. Message 2 is sent when parsingArray
			// returns null. If the JSON conversion fails, no message is sent and the screen stays
			// unchanged.
			if(msg.what == 1) {	// 성공
				InitOrgListAdapter();
			} else if(msg.what == 2) {	// 데이터가 없음
				mLvOrgSelect.setVisibility(View.GONE);
				mTvNoData.setVisibility(View.VISIBLE);
			}
		}
	};

	//기관정보 해당 사용자가 검색한 학교명으로 업데이트
	private void OrgInfoListUp(final String findSchool){

		// requestPost is called on a new worker thread rather than the UI thread, so results reach
		// the views only through the Handler.
		new Thread(new Runnable() {
			@Override
			public void run() {
				HTTP_Network org_Http = new HTTP_Network();
				org_Http.responseHandler = mResponseHandler;
				// The same number 124 appears in the response handler's log line.
				org_Http.nAPI = 124;

				// 요청 파라미터 추가
				ArrayList<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
				nameValuePairs.add(new BasicNameValuePair("type", "getSchoolInfo"));
				nameValuePairs.add(new BasicNameValuePair("school_name", findSchool));
				// The endpoint path is appended to the configured URL prefix.
				org_Http.requestPost(PelrolixConfig.instance().getPrefixURL() + "user/getSchoolInfo.jsp", nameValuePairs);
			}
		}).start();
	}

	ResponseHandler<String> mResponseHandler = new ResponseHandler<String>() {

		@Override
		public String handleResponse(HttpResponse response) throws ClientProtocolException, IOException {
			// A non-200 status throws ClientProtocolException, and the Handler gets no message.
			int status = response.getStatusLine().getStatusCode();
			if (status == HttpStatus.SC_OK) {
				HttpEntity entity = response.getEntity();
				CLog.d("JH", "API 124 # Success / status : " + status);
				if(entity != null) {
					String data = EntityUtils.toString(entity);
					// The body string is re-encoded as UTF-8 bytes because convJson takes a byte
					// array.
					byte[] bytes = data.getBytes(Charset.forName("UTF-8"));
					ParserJson jsonParser = new ParserJson();
					if(jsonParser.convJson(bytes)) {
						ArrayList<String> arrList = jsonParser.parsingArray(jsonParser.parsingObject("school_info"));
						if(arrList != null) {
							// mArrOrgList is replaced here, off the UI thread. Each array element
							// string is loaded back into the same parser with chgJson and read as
							// one record, so three elements produce three OrgClass entries.
							mArrOrgList = new ArrayList<OrgClass>();
							for(int i = 0; i < arrList.size(); i++) {
								jsonParser.chgJson(arrList.get(i));
								OrgClass orgClass = new OrgClass();
								orgClass.setOrgCode(jsonParser.parsingObject("school_code"));
								orgClass.setOrgName(jsonParser.parsingObject("school_name"));
								orgClass.setOrgAddr(jsonParser.parsingObject("school_address"));
								mArrOrgList.add(orgClass);
							}

							Message msgShowOrgList = handler.obtainMessage();
							msgShowOrgList.what = 1;
							handler.sendMessage(msgShowOrgList);
						} else {
							Message msgShowOrgList = handler.obtainMessage();
							msgShowOrgList.what = 2;
							handler.sendMessage(msgShowOrgList);
						}
					}
				}
			} else {
				throw new ClientProtocolException("Unexpected response status: " + status);
			}
			// Returns null on every path that does not throw; the parsed results travel through
			// mArrOrgList and the Handler instead.
			return null;
		}
	};
}
