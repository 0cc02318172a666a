/*
 * Shows a searchable, checkable list of users and teams and turns the checked entries into a new
 * message room on the server. Init wires the views and starts a worker thread that posts the list
 * request; mEduUserListResponseHandler parses the reply into mArrStudentOrgList and posts codes to
 * the main-thread handler, which hides the progress bar and builds StudentListAdapter or shows the
 * no-data text. The adapter shares mArrStudentOrgList as its visible list and copies it into
 * mAllArrayList as the full set, so search filtering never loses entries. The approve button joins
 * the checked entries into three comma lists and sends them through createMessageRoom, whose reply
 * handler shows a toast and finishes the activity.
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
import android.text.Editable;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import soldelix.apiclass.PelrolixConfig;
import soldelix.apiclass.HTTP_Network;
import soldelix.apiclass.MessageInviteClass;
import soldelix.parserjson.ParserJson;

import java.io.IOException;
import java.nio.charset.Charset;
import java.util.ArrayList;

import net.pelrolix.R;
import net.pelrolix.util.CLog;
import net.pelrolix.util.PelrolixUtil;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.ResponseHandler;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.util.EntityUtils;

public class MessageInviteListActivity extends Activity implements View.OnClickListener {

    Context mContext;
    Button mStudent_Back, mStudent_approve;
    TextView mSvStudentTitle;
    StudentListAdapter mAdStudentSelect;
    ListView mLvStudentSelect;
    TextView mSvNoData;
    private TextView tv_add_student;
    private RelativeLayout rl_add_student;
    private RelativeLayout rl_btn_exit;
    private EditText et_search;
    private ProgressBar mLoadingProgressBar;

    /**
     * Public result code that mAddRoomResponseHandler passes to setResult when the server reports
     * success, so the calling activity can tell a room was added.
     */
    public static final int RESULT_BTN_ADD = 501;

    private static final int RESULT_INVITE_OK = 901;
    private static final int RESULT_INVITE_ALREADY_EXIST = 902;

    private String searchString = "";
    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.act_community_list_for_create_room);
        
		// On API level 26 (O) the orientation is left as it is; on every other level the screen is
		// locked to portrait.
		if (Build.VERSION.SDK_INT == Build.VERSION_CODES.O) {
		} else {
			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }

        Init();
    }

    public void Init() {
    	mSvStudentTitle = (TextView) findViewById(R.id.tv_student_title);
    	mLvStudentSelect = (ListView) findViewById(R.id.lv_newuser_student_select);
    	mStudent_Back = (Button) findViewById(R.id.student_back);
    	mStudent_Back.setOnClickListener(this);
    	
        rl_btn_exit = (RelativeLayout)findViewById(R.id.rl_btn_exit);
        rl_btn_exit.setOnClickListener(this);

        rl_add_student = (RelativeLayout) findViewById(R.id.rl_add_student);
        rl_add_student.setOnClickListener(this);

        tv_add_student = (TextView)findViewById(R.id.tv_add_student);

    	mStudent_approve = (Button) findViewById(R.id.btn_approve);
    	mStudent_approve.setOnClickListener(this);

        mSvNoData = (TextView) findViewById(R.id.tv_no_data);
        mSvNoData.setVisibility(View.GONE);

        // The application context, not the activity, is what the adapter, the row views and every
        // toast receive.
        mContext = getApplicationContext();

        mLoadingProgressBar = (ProgressBar)findViewById(R.id.LoadingProgressBar);
        mLoadingProgressBar.setVisibility(View.GONE);

        et_search = (EditText)findViewById(R.id.et_search);
        et_search.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Each keystroke refilters right away, but only once the adapter exists; text
                // typed before the list has loaded is not applied when the list arrives.
                searchString = s.toString();
                if(mAdStudentSelect != null)
                    mAdStudentSelect.filter(searchString);
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });

        // The list fetch starts last, after every view is bound, because the reply handler and the
        // message handler touch these views; until the reply arrives, both lists and the adapter
        // stay null.
        StudentInfoListUp();
    }

    public void InitStudentListAdapter(){
        // The adapter takes the same list object as its visible list, so filtering it also changes
        // mArrStudentOrgList, which the item click listener indexes by visible position.
        mAdStudentSelect = new StudentListAdapter(mContext, mArrStudentOrgList);

        mLvStudentSelect.setAdapter(mAdStudentSelect);
        final StudentListItemClickListener itemClickListener = new StudentListItemClickListener();
        mLvStudentSelect.setOnItemClickListener(itemClickListener);
    }
    
    @Override
	public void onClick(View v) {
		switch (v.getId()) {
	        case R.id.student_back:
	        case R.id.rl_btn_exit:
	        	finish();
	            break;

            // Select-all toggle; it acts only on the currently visible, possibly filtered,
            // entries, so hidden entries keep their checked state.
            case R.id.rl_add_student:
                ArrayList<MessageInviteClass> list = mArrStudentOrgList;
                // the list is filled on a worker thread and is complete once the adapter exists
                if(list != null && mAdStudentSelect != null) {
                    int itemCnt = list.size();
                    if(itemCnt > 0) {
                        // The label chooses the direction: getView shows academy_35 when at least
                        // one visible entry is unchecked (or the list is empty), so a tap then
                        // checks all; otherwise it shows academy_36 and a tap unchecks all.
                        if(tv_add_student.getText().equals(getString(R.string.academy_35))) {
                            for (int i = 0; i < itemCnt; i++) {
                                mArrStudentOrgList.get(i).setIsChecked(true);
                            }
                        } else {
                            for (int i = 0; i < itemCnt; i++) {
                                mArrStudentOrgList.get(i).setIsChecked(false);
                            }
                        }
                        mAdStudentSelect.notifyDataSetChanged();
                    }
                }
                break;

			case R.id.btn_approve:
				ArrayList<MessageInviteClass> allList = mAllArrayList;
				// the full list only exists once the adapter has been created
				int itemCnt = allList != null ? allList.size() : 0;

				if (itemCnt > 0) {
					String user_list = "";
					String team_list = "";
					String room_name = "";
					int checkedCnt = 0;
	        		
	        		// The three lists stay aligned by position because each checked entry after
	        		// the first adds a comma even when its value is empty, e.g. a checked user
	        		// with code U1 followed by a checked team with code T1 gives user_list "U1,"
	        		// and team_list ",T1".
	        		for(int i = 0; i < itemCnt; i++) {
	        			if(allList.get(i).getIsChecked() == true) {
	        				if(checkedCnt > 0) 
	        					user_list += ",";
	        				if(allList.get(i).getUserCode() != null && !allList.get(i).getUserCode().equals(""))
	        					user_list += allList.get(i).getUserCode();

	        				if(checkedCnt > 0) 
	        					team_list += ",";
	        				if(allList.get(i).getTeamCode() != null && !allList.get(i).getTeamCode().equals(""))
	        					team_list += allList.get(i).getTeamCode();
	        				
	        				if(checkedCnt > 0) 
	        					room_name += ",";
	        				if(allList.get(i).getUserName() != null && !allList.get(i).getUserName().equals(""))
								room_name += allList.get(i).getUserName();
	        				checkedCnt++;
	        			}
	        		}

	        		// With nothing checked, or with a single checked entry that has no name, no
	        		// request is sent and a toast is shown instead.
	        		if(room_name.equals("")) {
	        			Toast.makeText(mContext, R.string.message_op30, Toast.LENGTH_SHORT).show();
	        			return;
	        		}

					// No progress bar is shown for this request; the result only surfaces as a
					// toast once the reply is handled.
					createMessageRoom(user_list, team_list, room_name);
				}
				break;
	        default:
	            break;
	    }
	}
	
	/**
	 * Filled only by the list reply on the worker thread; mAllArrayList is created by the adapter
	 * constructor and keeps every entry while mArrStudentOrgList holds the filtered view.
	 */
	private ArrayList<MessageInviteClass> mArrStudentOrgList = null;
    private ArrayList<MessageInviteClass> mAllArrayList = null;

	/**
	 * Built on the main thread when the activity is created, so handleMessage runs there and may
	 * touch views; the worker threads reach the UI only by posting codes to it.
	 */
	final Handler handler = new Handler() {
        public void handleMessage(Message msg) {
        	
        	// Every code hides the spinner, which covers both list outcomes; the room request
        	// never showed it.
        	mLoadingProgressBar.setVisibility(View.GONE);

        	// Code 1 means the list was parsed and the adapter can be built, 2 means the server
        	// returned neither users nor teams, 3 and 4 are the room-creation outcomes.
        	if(msg.what == 1){
        		InitStudentListAdapter();
        	} else if(msg.what == 2){
        		mSvNoData.setVisibility(View.VISIBLE);
        		mLvStudentSelect.setVisibility(View.GONE);
        	} else if( msg.what == 3) {
        		Toast.makeText(mContext, R.string.message_op32, Toast.LENGTH_SHORT).show();
        	} else if( msg.what == 4) {
        		Toast.makeText(mContext, R.string.message_op31, Toast.LENGTH_SHORT).show();
			} else if( msg.what == 5) {
				Toast.makeText(mContext, "error!!!", Toast.LENGTH_SHORT).show();
			}
        }
    };

	/**
	 * Runs on the list-fetch worker thread; it fills mArrStudentOrgList and hands off to the main
	 * thread, and its return value is always null.
	 */
	ResponseHandler<String> mEduUserListResponseHandler = new ResponseHandler<String>(){
        @Override
        public String handleResponse(HttpResponse response) throws ClientProtocolException, IOException {
        	
        	// Any status other than 200 throws instead of posting a code, and a 200 reply whose
        	// body is missing or not valid JSON posts nothing; in both cases the progress bar
        	// stays visible.
        	int status = response.getStatusLine().getStatusCode();
            if (status == HttpStatus.SC_OK) {
                HttpEntity httpEntity = response.getEntity();
                CLog.d("JH", "API 125 for MessageInviteListActivity # Success / Status : " + status);
                if (httpEntity != null) {
                    String strVal = EntityUtils.toString(httpEntity);
                    byte[] bytesVal = strVal.getBytes(Charset.forName("UTF-8"));
                    ParserJson json = new ParserJson();
                    if(json.convJson(bytesVal))
                    {
                        // The response holds two arrays, user_data and team_data, read as strings
                        // first and then split into element strings.
                        String userData = json.parsingObject("user_data");
						CLog.d("kcn", "MessageInviteListActivity m125ResponseHandler user_data:" + userData);

                        String teamData = json.parsingObject("team_data");
						CLog.d("kcn", "MessageInviteListActivity m125ResponseHandler team_data:" + teamData);

                        ArrayList<String> jArrayUser = json.parsingArray(userData);
                        ArrayList<String> jArrayTeam = json.parsingArray(teamData);
                        // The empty state is shown only when both arrays are missing; if only one
                        // is present, the list is built from that one alone.
                        if(jArrayUser == null && jArrayTeam == null) {
                            Message msg = handler.obtainMessage();
                            msg.what = 2;
                            handler.sendMessage(msg);
                        } else {
                        	// The list is fully built before code 1 is sent, and the adapter is
                        	// created only after that message, so the main thread never sees a
                        	// half-filled list through the adapter.
                        	mArrStudentOrgList = new ArrayList<MessageInviteClass>();
                            if(jArrayUser != null) {
	                            for(int i = 0; i < jArrayUser.size(); i++){
	                            	// Each element string is loaded into the same parser before
	                            	// its fields are read, so the fields below belong to the
	                            	// current element.
	                            	json.chgJson(jArrayUser.get(i));
	                            	MessageInviteClass sInfo = new MessageInviteClass();
	
	                            	sInfo.setTeamCode(json.parsingObject("team_code"));
	                            	sInfo.setUserCode(json.parsingObject("user_code"));
	                            	sInfo.setTeamName(json.parsingObject("team_name"));
	                            	sInfo.setUserName(json.parsingObject("user_name"));
	
	                            	mArrStudentOrgList.add(sInfo);
	                            }
                            }
                            if(jArrayTeam != null) {
	                            for(int i = 0; i < jArrayTeam.size(); i++){
	                            	json.chgJson(jArrayTeam.get(i));
	                            	// Team entries use the same four fields as user entries; only
	                            	// the display name differs, so the approve code treats both
	                            	// kinds alike.
	                            	MessageInviteClass sInfo = new MessageInviteClass();
	
	                            	sInfo.setTeamCode(json.parsingObject("team_code"));
	                            	sInfo.setUserCode(json.parsingObject("user_code"));
	                            	sInfo.setTeamName(json.parsingObject("team_name"));

									// teams are listed by name, with the "team" word replaced by the localized one
									sInfo.setUserName(json.parsingObject("team_name").replace("팀", MessageInviteListActivity.this.getString(R.string.message_op2)));
	
	                            	mArrStudentOrgList.add(sInfo);
	                            }
                            }
                            // Sent even when both arrays are present but empty, which gives an
                            // adapter with no rows rather than the no-data text.
                            Message msg = handler.obtainMessage();
                            msg.what = 1;
                            handler.sendMessage(msg);
                        }
                    }
                }
            } else {
                throw new ClientProtocolException("Unexpected response status: " + status);
            }

            // Nothing is returned; the results reach the rest of the activity only through the
            // shared fields and the handler messages.
            return null;             
        }
    };


	/**
	 * Runs on the room-creation worker thread; after any JSON reply it finishes the activity from
	 * that thread, whatever the result.
	 */
	ResponseHandler<String> mAddRoomResponseHandler = new ResponseHandler<String>(){
		@Override
		public String handleResponse(HttpResponse response) throws ClientProtocolException, IOException {

			int status = response.getStatusLine().getStatusCode();
			if (status == HttpStatus.SC_OK) {
				HttpEntity httpEntity = response.getEntity();
				CLog.d("JH", "API 125 for MessageInviteListActivity createMessageRoom2nd # Success / Status : " + status);
				if (httpEntity != null) {
					String strVal = EntityUtils.toString(httpEntity);
					byte[] bytesVal = strVal.getBytes(Charset.forName("UTF-8"));
					ParserJson json = new ParserJson();
					if(json.convJson(bytesVal))
					{
						String result = json.parsingObject("result");

						CLog.d("kcn", "MessageInviteListActivity createMessageRoom2nd tmpStr:" + result);


						// A result of "0" is success and sends code 3; "1108" and every other
						// value send code 4, so the user sees the same toast for both.
						if(result.equals("0")) {
							Message msg = handler.obtainMessage();
							msg.what = 3;
							handler.sendMessage(msg);

							Intent intent = new Intent();
							// The result code is set before finish so that it is delivered to the
							// caller.
							setResult(RESULT_BTN_ADD, intent);
						} else if(result.equals("1108")) {
							Message msg = handler.obtainMessage();
							msg.what = 4;
							handler.sendMessage(msg);
						} else {
							Message msg = handler.obtainMessage();
							msg.what = 4;
							handler.sendMessage(msg);
						}

						// Finishing here means the toast is the only feedback; a 200 reply whose
						// body is missing or not valid JSON leaves the activity open with no
						// message.
						finish();
					}
				}
			} else {
				throw new ClientProtocolException("Unexpected response status: " + status);
			}
			return null;             
		}
	};
	
	
	/**
	 * Keeps the visible list it was given and, through the constructor, the activity-level full
	 * copy that filter rebuilds from.
	 */
	private class StudentListAdapter extends BaseAdapter {
		private Context mContext;
        private ArrayList<MessageInviteClass> arrStudentOrgList;
        
        StudentListAdapter(Context c, ArrayList<MessageInviteClass> sampleSrc) {
            mContext = c;
            arrStudentOrgList = sampleSrc;

            // The full copy is taken once, at construction, so later filtering only ever changes
            // the visible list, never this one.
            mAllArrayList = new ArrayList<MessageInviteClass>();
            mAllArrayList.addAll(sampleSrc);
        }
        
        @Override
        public int getCount() {
            return this.arrStudentOrgList.size();
        }
        
        @Override
        public Object getItem(int position) {
            return this.arrStudentOrgList.get(position);
        }
        
        @Override
        public long getItemId(int position) {
            return position;
        }
        
        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
        	OrgListItemView itemView;
			CLog.d("ijk", "MessageInviteListActivity getView!! position "+position);
            // Recycled rows are reused only when they are OrgListItemView instances; any other
            // view type gets a fresh row.
            if(convertView == null){
            	itemView = new OrgListItemView(mContext);
            }else{
            	if( convertView instanceof OrgListItemView ) {
            		itemView = (OrgListItemView)convertView;
            	}else{
                	itemView = new OrgListItemView(mContext);
            	}
            }

        	itemView.getSv_1line().setText(arrStudentOrgList.get(position).getUserName());
        	if(arrStudentOrgList.get(position).getIsChecked() == true) {
                itemView.getSv_Check().setBackgroundResource(R.drawable.icon_check_on);
        	}else {
                itemView.getSv_Check().setBackgroundResource(R.drawable.icon_check_nor);
        	}

            // Every row refresh rescans the visible list to set the toggle label, e.g. three
            // visible entries with the second unchecked stop at index 1 and leave academy_35; an
            // empty list also leaves academy_35 because the loop never sets the flag.
            int cnt = arrStudentOrgList.size();
            boolean isAllChecked = false;
            for(int i = 0; i < cnt; i++) {
                if(arrStudentOrgList.get(i).getIsChecked() == false) {
                    isAllChecked = false;
                    break;
                }
                isAllChecked = true;
            }

            if(isAllChecked)
                tv_add_student.setText(R.string.academy_36);
            else
                tv_add_student.setText(R.string.academy_35);

            return itemView;
        }

        /**
         * Clearing and refilling the shared list keeps mArrStudentOrgList in step with what is
         * shown; the match is a case-sensitive substring test on the display name, and an empty
         * string restores every entry.
         */
        public void filter(String charText) {
            arrStudentOrgList.clear();
            if(charText.length() == 0) {
                arrStudentOrgList.addAll(mAllArrayList);
            } else {
                for(MessageInviteClass item : mAllArrayList) {
                    // Team entries match on their display name, which already has the team word
                    // localized, not on their raw team name.
                    if(item.getUserName().contains(charText)) {
                        arrStudentOrgList.add(item);
                    }
                }
            }
            notifyDataSetChanged();
        }
    }
	
	/**
	 * One list row: a text line for the entry name and an image whose background shows the checked
	 * state.
	 */
	private class OrgListItemView extends LinearLayout {

	        RelativeLayout mSv_rl_student_background;
	        TextView mSv_1line;
		    ImageView mSv_Check;

	        public OrgListItemView(Context context) {
	            super(context);
	            OrgListItemViewInit(context);
	        }
	        
	        public OrgListItemView(Context context, AttributeSet attrs) {
	            super(context, attrs);
	            OrgListItemViewInit(context);
	        }
	        
	        public void OrgListItemViewInit(final Context context) {
	            final LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	            // Inflating with attachToRoot true puts the layout inside this row, which is why
	            // the lookups below can use this view's own findViewById.
	            inflater.inflate(R.layout.act_message_invite_list_item, this, true);

	            mSv_rl_student_background = (RelativeLayout) findViewById(R.id.rl_community_background); 	            
	            mSv_1line = (TextView) findViewById(R.id.tv_community_1line);
	            mSv_Check =  (ImageView) findViewById(R.id.cb_check);
	    		
	        }

	        public RelativeLayout getSv_rl_student_background() {
	            return mSv_rl_student_background;
	        }
	        
	        public TextView getSv_1line() {
	            return mSv_1line;
	        }

	        public ImageView getSv_Check() {
	            return mSv_Check;
	        }

	}
	
	/**
	 * Holds the last tapped visible position; it is written here and not read anywhere else.
	 */
	int selectedRowForStudent = -1;
	private class StudentListItemClickListener implements AdapterView.OnItemClickListener {
		
        @Override
        public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
        	selectedRowForStudent = position;
            // The position comes from the visible list, so after filtering it still points at the
            // tapped entry; the change is made on the shared item object, so mAllArrayList sees it
            // too.
            if(mArrStudentOrgList.get(selectedRowForStudent).getIsChecked() == true) {
                mArrStudentOrgList.get(selectedRowForStudent).setIsChecked(false);
        	}else {
                mArrStudentOrgList.get(selectedRowForStudent).setIsChecked(true);
            }

            // Redraws the rows, which also recomputes the select-all label in getView.
            mAdStudentSelect.notifyDataSetChanged();

        }
	}
	
	/**
	 * The request runs on a background thread because Android does not allow network calls on the
	 * main thread. The reply arrives in mEduUserListResponseHandler.
	 */
	private void StudentInfoListUp( ) {

		mLoadingProgressBar.setVisibility(View.VISIBLE);

        Thread thread = new Thread(new Runnable() {
            public void run() {

        		HTTP_Network hNet = new HTTP_Network();
        		hNet.responseHandler = mEduUserListResponseHandler;
        		hNet.nAPI = 125;
               
                ArrayList<BasicNameValuePair> postList = new ArrayList<BasicNameValuePair>();

                postList.add(new BasicNameValuePair("type", "msgSenderList"));
                // The session code and the selected edu configuration come from global state that
                // must already be set when this activity starts.
                postList.add(new BasicNameValuePair("session", PelrolixConfig.instance().getGlobalUC().g_session_code));
                PelrolixConfig.EduConf eduConf = PelrolixConfig.instance().getGlobalEC().get(PelrolixConfig.instance().getSelectedEduIndex());
                postList.add(new BasicNameValuePair("edu_code", eduConf.g_edu_code));

                // The request path is built from the configured prefix and then passed through
                // PelrolixUtil before posting.
                String api_full_url = PelrolixUtil.jspConvertToDo(PelrolixConfig.instance().getPrefixURL() + "Chat/getEduUser.jsp");
        		hNet.requestPost(api_full_url, postList);
            }
        });
        thread.start();
	}


	/**
	 * room_type, miss_code and the three comma lists are posted exactly as built in onClick. The
	 * reply arrives in mAddRoomResponseHandler on this worker thread.
	 */
	private void createMessageRoom(final String user_list, final String team_list, final String room_name) {
		Thread thread = new Thread(new Runnable() {
			public void run() {

				HTTP_Network hNet = new HTTP_Network();
				hNet.responseHandler = mAddRoomResponseHandler;
				hNet.nAPI = 125;

				ArrayList<BasicNameValuePair> postList = new ArrayList<BasicNameValuePair>();

				postList.add(new BasicNameValuePair("type", "addRoom"));
				postList.add(new BasicNameValuePair("session", PelrolixConfig.instance().getGlobalUC().g_session_code));
				// The edu code is read again at send time, so it is taken from whichever edu index
				// is selected at that moment.
				PelrolixConfig.EduConf eduConf = PelrolixConfig.instance().getGlobalEC().get(PelrolixConfig.instance().getSelectedEduIndex());
				postList.add(new BasicNameValuePair("edu_code", eduConf.g_edu_code));
				// room_type and miss_code are fixed values; only the name and the two code lists
				// vary per request.
				postList.add(new BasicNameValuePair("room_type", "1"));
				postList.add(new BasicNameValuePair("room_name", room_name));
				postList.add(new BasicNameValuePair("user_code", user_list));
				postList.add(new BasicNameValuePair("team_code", team_list));
				postList.add(new BasicNameValuePair("miss_code", "0"));
				String api_full_url = PelrolixUtil.jspConvertToDo(PelrolixConfig.instance().getPrefixURL() + "Chat/addRoom.jsp");
				hNet.requestPost(api_full_url, postList);
			}
		});
		thread.start();
	}
	
}
