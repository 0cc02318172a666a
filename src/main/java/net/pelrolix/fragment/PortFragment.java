/*
 * Fetches the portfolio list for one selected education and shows it in a grid. An education is
 * chosen either from the global config through mk_onNowEduMyPortfolio or from the result of
 * PortEduListActivity; that sets the code, title, team code and theme type that sendAPI sends as a
 * GET from a new thread. mResponseHandler parses the JSON reply, fills mPortItem and posts a
 * numbered message to handler, which hides the spinner and switches between the grid, the no-data
 * box and an exit dialog. Init has to run first, because sendAPI and handler use the views it
 * looks up.
 */
package net.pelrolix.fragment;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import soldelix.apiclass.PelrolixConfig;
import soldelix.apiclass.HTTP_Network;

import java.io.IOException;
import java.util.ArrayList;

import net.pelrolix.R;
import net.pelrolix.activity.CustomFragment;
import net.pelrolix.activity.PortEduListActivity;
import net.pelrolix.activity.PortFolioActivity;
import net.pelrolix.adapter.PortFrag_Adapter;
import net.pelrolix.item.PortFrag_Item;
import net.pelrolix.message.dto.EduDto;
import net.pelrolix.util.CLog;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.NameValuePair;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.ResponseHandler;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.util.EntityUtils;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Works as its own click listener, for the education picker button only.
 */
public class PortFragment extends Fragment implements View.OnClickListener {

	private View view;
	
	public ProgressBar mLoadingProgressBar;
	public Button mPort_Edu_Area;
	public GridView mPort_Ms_List;
	public TextView mPort_E_Text;
	public PortFrag_Adapter adapter;
	private ArrayList<PortFrag_Item> mPortItem;
	
	public RelativeLayout mPortFrg_noData, mPortFrg_Listll;
	public TextView mPortFrg_txt_nodata;
	
	EduDto eduDto;
	/**
	 * Request code sent with startActivityForResult and checked in onActivityResult.
	 */
	private final int REQ_EDU = 77;
	public String mUsercode, mTeamcode, mEdutitle, mEducode, mSessioncode;
	public int mUsertype;
	
	private Context mContext;
	private CustomFragment mRefMain;
	
	/**
	 * mUsercode receives the user type string from the global config, and parseInt throws
	 * NumberFormatException unless it is numeric; mUsertype later decides whether sendAPI adds
	 * team_code.
	 */
	public PortFragment() {
		mUsercode = PelrolixConfig.instance().getGlobalUC().g_user_type;
		mUsertype = Integer.parseInt(mUsercode);
		mSessioncode = PelrolixConfig.instance().getGlobalUC().g_session_code;
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
	{
		// The layout is inflated before the container check, so a null container returns null and
		// Init never runs.
		view = inflater.inflate(R.layout.portfrag_main, container, false);
		if(container == null) 
		{
			return null;
		}
		Init();
		return view;
	}

	public void Init() {
		// The application context is kept for the adapter that InitList builds.
		setContext(getActivity().getApplicationContext());
		
		mPort_E_Text = (TextView) view.findViewById(R.id.port_e_text);
		mPort_Ms_List = (GridView) view.findViewById(R.id.port_m_grid);
		mPort_Edu_Area = (Button) view.findViewById(R.id.port_edu_area);
		mPort_Edu_Area.setOnClickListener(this);
		
		mPortFrg_noData = (RelativeLayout) view.findViewById(R.id.no_data);
		// Starting state shows the list box and hides the no-data box; the spinner stays hidden
		// until sendAPI shows it.
		mPortFrg_noData.setVisibility(View.GONE);
		mPortFrg_Listll = (RelativeLayout) view.findViewById(R.id.rl_bottom_box_p);
		mPortFrg_Listll.setVisibility(View.VISIBLE);
				
		mPortFrg_txt_nodata = (TextView) view.findViewById(R.id.portfrg_notext);
		
		mLoadingProgressBar = (ProgressBar) view.findViewById(R.id.LoadingProgressBar);
		mLoadingProgressBar.setVisibility(View.GONE);
	}
	
	public void mk_onNowEduMyPortfolio() {
		// 현재 교육과 사용자 본인의 포트폴리오 목록 불러옴
		if (Integer.parseInt(PelrolixConfig.instance().getGlobalUC().g_user_type) == 2 || Integer.parseInt(PelrolixConfig.instance().getGlobalUC().g_user_type) == 3)
			mTeamcode = PelrolixConfig.instance().getGlobalTC().g_team_code;
		
		// Title and code both come from the config entry at the selected education index.
		mEdutitle = PelrolixConfig.instance().getGlobalEC().get(PelrolixConfig.instance().getSelectedEduIndex()).g_edu_name;
		mEducode = PelrolixConfig.instance().getGlobalEC().get(PelrolixConfig.instance().getSelectedEduIndex()).g_edu_code;
		
		sendAPI();
	}
	
	public String mThemeType = null;
	public void sendAPI() {
		// The spinner is shown on the calling thread before the worker starts; each message that
		// handler receives hides it again.
		mLoadingProgressBar.setVisibility(View.VISIBLE);
		
		new Thread(new Runnable() {
			@Override
			public void run() {			
				// A null or empty theme type falls back to the selected education's theme type;
				// with a negative selected index the thread returns before any request is built.
				if (mThemeType == null || mThemeType.equals("")) {
					if (PelrolixConfig.instance().getSelectedEduIndex() < 0)
						return;
					mThemeType = PelrolixConfig.instance().getGlobalEC().get(PelrolixConfig.instance().getSelectedEduIndex()).g_edu_th_type;
				}
				// API 131 get TeamPortfolioList
				HTTP_Network mNetwork = new HTTP_Network();
				// The reply goes to mResponseHandler, so all parsing happens there and not in this
				// runnable.
				mNetwork.responseHandler = mResponseHandler;
				mNetwork.nAPI = 131;
				
				eduDto = new EduDto();
				
				ArrayList<NameValuePair> pairParams = new ArrayList<NameValuePair>();
				pairParams.add(new BasicNameValuePair("type", "getTeamPortfolioList"));
				pairParams.add(new BasicNameValuePair("session", mSessioncode));
				pairParams.add(new BasicNameValuePair("org_code", PelrolixConfig.instance().getGlobalUC().g_org_code));
				pairParams.add(new BasicNameValuePair("party_code", PelrolixConfig.instance().getGlobalUC().g_party_code));
				pairParams.add(new BasicNameValuePair("edu_code", mEducode));
				pairParams.add(new BasicNameValuePair("theme_type", mThemeType));
				// Cleared once added, so a later call without a new pick reads the theme type from
				// config again.
				mThemeType = null;
				// User types 2 and 3 send team_code, matching the check in mk_onNowEduMyPortfolio.
				if (mUsertype == 2 || mUsertype == 3) {
					pairParams.add(new BasicNameValuePair("team_code", mTeamcode));
				}
				// The endpoint is the config's URL prefix plus the fixed JSP path, requested as a
				// GET with the pairs above.
				mNetwork.requestGet(PelrolixConfig.instance().getPrefixURL() + "Category/getTeamPortfolioList.jsp", pairParams);
			}
		}).start();
	}
	
	/**
	 * A new adapter is built over the current mPortItem on every successful reply, replacing the
	 * grid's previous one.
	 */
	public void InitList() {
		adapter = new PortFrag_Adapter(mContext, mPortItem);
		mPort_Ms_List.setAdapter(adapter);
		mPort_Ms_List.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int Position, long id) {
				// Opens the portfolio by its code, passing the title shown on the item; both come
				// from the grid's own list, which a newer response may not have replaced yet.
				String PF_CODE = ((PortFrag_Item) parent.getItemAtPosition(Position)).getPort_m_pfcode();
				Intent i = new Intent(getActivity(), PortFolioActivity.class);
				i.putExtra("pfcode", PF_CODE);
				i.putExtra("title", ((PortFrag_Item) parent.getItemAtPosition(Position)).getPort_m_title());
				startActivity(i);
			}
		});
	}
	
	/**
	 * The message codes are 1 for a filled list, 2 for an empty array, 3 for result 2005 and 4 for
	 * result "2000" (which shows the exit dialog); any other code only hides the spinner.
	 */
	final Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			mLoadingProgressBar.setVisibility(View.GONE);
			if(msg.what == 1) {
				InitList();
				// Uses mEdutitle from the last selection, whereas code 3 reads the name from
				// config.
				mPort_E_Text.setText(mEdutitle);
				if (mPortFrg_Listll != null)
					mPortFrg_Listll.setVisibility(View.VISIBLE);
				if (mPortFrg_noData != null)
					mPortFrg_noData.setVisibility(View.GONE);
			} else if(msg.what == 2) {
				if (mPort_E_Text != null)
					mPort_E_Text.setText(R.string.portf_op1);
				if (mPortFrg_Listll != null)
					mPortFrg_Listll.setVisibility(View.GONE);
				if (mPortFrg_noData != null)
					mPortFrg_noData.setVisibility(View.VISIBLE);
			} else if(msg.what == 3) {
				String edu_name = PelrolixConfig.instance().getGlobalEC().get(PelrolixConfig.instance().getSelectedEduIndex()).g_edu_name;
				mPort_E_Text.setText(edu_name);
				if (mPortFrg_Listll != null)
					mPortFrg_Listll.setVisibility(View.GONE);
				if (mPortFrg_noData != null)
					mPortFrg_noData.setVisibility(View.VISIBLE);
			} else if (msg.what == 4) {
				showExpiration();
			}
		}
	};
	
	/**
	 * Only posts messages to handler and never touches views, so the view changes run on the
	 * handler's thread.
	 */
	ResponseHandler<String> mResponseHandler = new ResponseHandler<String>() {
		@Override
		public String handleResponse(HttpResponse response) throws IOException {
			int status = response.getStatusLine().getStatusCode();
			if (status != HttpStatus.SC_OK) {
				// A non-200 status throws before the body is read, so no message is posted and the
				// spinner stays visible.
				throw new ClientProtocolException("Unexpected response status: " + status);
			}
			HttpEntity entity = response.getEntity();
			CLog.d("JH", "API 131 # status ? " + status);
			if (entity != null) {
				String res = EntityUtils.toString(entity);
				CLog.d("kcn", "PortFragment api 131 res : " + res.trim());
				try {
					JSONObject resultObject = new JSONObject(res);
					// "result" is compared as a string for "2000" and then read with getInt; for
					// example "2005" fails the string test, getInt gives 2005, and message 3 is
					// sent.
					String ip = resultObject.getString("result");
					CLog.d("ijk_billing_test","Api getTeamPortfolioList c_pay_status is "+ip);
					if(ip.equals("2000")){
						Message msg = handler.obtainMessage();
            			msg.what = 4;	            			
            			handler.sendMessage(msg);
            			return null;
            		}			
					if (resultObject.getInt("result") == 2005) {
						Message msg = handler.obtainMessage();
						msg.what = 3;
						handler.sendMessage(msg);
						return null;
					}						
					// getJSONArray throws JSONException when the key is missing or is not an
					// array; the catch below only prints it and posts no message.
					JSONArray PortArray = resultObject.getJSONArray("portfolio_info");
					if ((PortArray == null) || (PortArray.length() == 0)) {
						Message msg = handler.obtainMessage();
						msg.what = 2;
						handler.sendMessage(msg);
					} else {
						// The field is replaced with a new list, while the grid's adapter keeps
						// its old list until message 1 runs InitList.
						mPortItem = new ArrayList<PortFrag_Item>();
						if (mPortItem != null) {
							// Each element needs all five string keys; one missing key aborts the
							// whole parse with no message sent.
							for(int j = 0; j < PortArray.length(); j++) {
								JSONObject jsonObjt = PortArray.getJSONObject(j);
								PortFrag_Item item = new PortFrag_Item();
								item.setPort_m_user(jsonObjt.getString("user_name"));
								item.setPort_m_title(jsonObjt.getString("miss_name"));
								item.setPort_m_team(jsonObjt.getString("team_name"));
								item.setPort_m_img(jsonObjt.getString("miss_thum_img"));
								item.setPort_m_pfcode(jsonObjt.getString("pf_code"));
								
								mPortItem.add(item);
							}
						}
						Message msg = handler.obtainMessage();
						msg.what = 1;
						handler.sendMessage(msg);
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
			// Every path returns null; the results reach the UI only through handler messages.
			return null;
		}
	};

	public void setContext(Context context) {
		mContext = context;
	}
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.port_edu_area:
			Intent i = new Intent(getActivity(), PortEduListActivity.class);
			startActivityForResult(i, REQ_EDU);
			break;
		}
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent intent)
	{
		super.onActivityResult(requestCode, resultCode, intent);
		// Any result code is accepted as long as data came back; the chosen education, including
		// its theme type, drives the next request in place of the config values.
		if(requestCode == REQ_EDU && intent != null) {
			mTeamcode = intent.getStringExtra("Teamcode");
			mEdutitle = intent.getStringExtra("Edutitle");
			mEducode = intent.getStringExtra("Educode");
			mThemeType = intent.getStringExtra("Theme_type");
			sendAPI();
		}
	}
	
	public CustomFragment getRefMain() {
		return mRefMain;
	}

	public void setmRefMain(CustomFragment mRefMain) {
		this.mRefMain = mRefMain;
	}
	
	/**
	 * The dialog cannot be cancelled, and its single button dismisses it and then ends the process
	 * with System.exit(0).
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
