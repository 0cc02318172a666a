/*
 * Shows the users the current session can invite, lets the user check some of them, and asks the
 * server to create a message room for the checked users. On start, StudentInfoListUp posts a
 * request on a worker thread. mRelationUserListResponseHandler parses the teacher, student and
 * parent arrays into mArrStudentOrgList and signals handler, which builds StudentListAdapter or
 * shows the no-data text. The search box, the select-all toggle and the row click listener all
 * work on mArrStudentOrgList, which filtering rewrites in place, while mAllArrayList keeps every
 * loaded entry. Approving sends the checked codes through createMessageRoom, and
 * mCreateRoomResponseHandler returns room_code and room_user_list to the caller by result code and
 * closes the screen.
 */
package net.pelrolix.activity;

import android.app.Activity;
import android.app.Service;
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

import soldelix.apiclass.CommunityInviteClass;
import soldelix.apiclass.PelrolixConfig;
import soldelix.apiclass.HTTP_Network;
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
import org.apache.http.NameValuePair;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.ResponseHandler;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.util.EntityUtils;

public class CommunityInviteListActivity extends Activity implements View.OnClickListener {
	
	/**
	 * Result codes handed to the caller: 901 when the server answers result 0 and 902 when it
	 * answers 100; both carry room_code and room_user_list extras.
	 */
	private final static int RESULT_INVITE_OK = 901;
    private final static int RESULT_INVITE_ALREADY_EXIST = 902; 

	/**
	 * Created only once the list has loaded and null before that, which is why the search listener
	 * checks it.
	 */
	StudentListAdapter mAdStudentSelect;
	Context mContext;
	
	ListView mLvStudentSelect;
	
	TextView mSvStudentTitle;
	TextView mSvNoData;
	Button mStudent_Back;
	Button mStudent_approve;
	
	private RelativeLayout rl_btn_exit;
	private RelativeLayout rl_add_student;
	private TextView tv_add_student;
	private EditText et_search;
	/**
	 * Latest text of the search box, rewritten on every edit.
	 */
	private String searchString = "";
	
	int selectedRowForStudent = -1;
	
	/**
	 * Visible list. The adapter holds this same object, so StudentListAdapter.filter clears and
	 * refills it, and a row position indexes straight into it. Null until the relation-user
	 * response arrives.
	 */
	private ArrayList<CommunityInviteClass> 	 mArrStudentOrgList 		= null;
	/**
	 * Every loaded entry, copied when the adapter is built. It holds the same entry objects as the
	 * visible list, so a check made on a filtered row is seen here too. Null before the adapter
	 * exists.
	 */
	private ArrayList<CommunityInviteClass> 	 mAllArrayList 		= null;
	
	private ProgressBar mLoadingProgressBar;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.act_community_list_for_create_room);
		
		// Portrait is requested on every SDK level except Android 8.0 (API 26), where no
		// orientation is requested here.
		if(Build.VERSION.SDK_INT != Build.VERSION_CODES.O){
			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		}
		
		Init();
	}
	
	public void Init() {
		
		mSvStudentTitle = (TextView)findViewById(R.id.tv_student_title);
		
		mLvStudentSelect     = (ListView)findViewById(R.id.lv_newuser_student_select);
		
		mStudent_Back = (Button)findViewById(R.id.student_back);
		mStudent_Back.setOnClickListener(this);
		
		rl_btn_exit = (RelativeLayout)findViewById(R.id.rl_btn_exit);
		rl_btn_exit.setOnClickListener(this);
		
		rl_add_student = (RelativeLayout)findViewById(R.id.rl_add_student);
		rl_add_student.setOnClickListener(this);
		tv_add_student = (TextView)findViewById(R.id.tv_add_student);
		
		mStudent_approve = (Button)findViewById(R.id.btn_approve);
		mStudent_approve.setOnClickListener(this);
		
		mSvNoData = (TextView)findViewById(R.id.tv_no_data);
		mSvNoData.setVisibility(View.GONE);
		
		// Application context, used later to inflate row views and show toasts.
		mContext  = getApplicationContext();
		
		mLoadingProgressBar  = (ProgressBar) findViewById(R.id.LoadingProgressBar);
		mLoadingProgressBar.setVisibility(View.GONE);
		
		et_search = (EditText) findViewById(R.id.et_search);
		et_search.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				searchString = s.toString();
				// Before the list has loaded there is no adapter, so an edit then only updates
				// searchString.
				if(mAdStudentSelect != null) mAdStudentSelect.filter(searchString);
			}
			
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
				
			}
			
			@Override
			public void afterTextChanged(Editable s) {
				
			}
		});
		
		// The load starts last, after every view the response path touches (progress bar, list,
		// no-data text) has been looked up.
		StudentInfoListUp();
	}
	
	/**
	 * Runs from handler on message 1, after mArrStudentOrgList has been filled; building the
	 * adapter also builds mAllArrayList.
	 */
	public void InitStudentListAdapter() {
		
		mAdStudentSelect = new StudentListAdapter(mContext, mArrStudentOrgList);
		mLvStudentSelect.setAdapter(mAdStudentSelect);
		StudentListItemClickListener itemClickListener = new StudentListItemClickListener();
		mLvStudentSelect.setOnItemClickListener(itemClickListener);
		
		return;
	}
	
	@Override
	public void onClick(View v) {
		
		int nIndex = 0;

		switch (v.getId()) {
		case R.id.student_back :
		case R.id.rl_btn_exit :
			finish();
			break;
		
		case R.id.rl_add_student :
			if(mArrStudentOrgList != null) {
				int nCnt = mArrStudentOrgList.size();
				if(nCnt > 0){
					
					// The label doubles as toggle state. If it reads academy_35, every row in the
					// current, possibly filtered, list is checked; otherwise every such row is
					// unchecked. getView rewrites the label on redraw: for example, with all three
					// visible rows checked it becomes academy_36, so the next tap unchecks them.
					if(tv_add_student.getText().equals(getString(R.string.academy_35))){
						for(nIndex=0; nIndex<nCnt; nIndex++){
							mArrStudentOrgList.get(nIndex).setIsChecked(true);
						}
					} else {
						for(nIndex=0; nIndex<nCnt; nIndex++){
							mArrStudentOrgList.get(nIndex).setIsChecked(false);
						}
					}
					
					// This only triggers a redraw; the label flips when getView runs.
					mAdStudentSelect.notifyDataSetChanged();
				}
			}
			
			break;
		case  R.id.btn_approve:
            // the full list exists only once the adapter has been set up
            int size = mAllArrayList != null ? mAllArrayList.size() : 0;
            if(size>0){
                String strParam = "";
                // Walks the full list, not the filtered one, so checked users hidden by the
                // current search are still sent. For checked codes U1 and U3 the loop builds
                // U1,U3, with a comma added only before the second and later codes.
                for(int i=0;i<size;i++) {
                    if(mAllArrayList.get(i).getIsChecked()){
                        if(!strParam.equals("")){
                            strParam += ",";
                        }
                        strParam += mAllArrayList.get(i).getUserCode();
                    }
                }
                
                // With nothing checked, a toast is shown and no request is made.
                if(strParam.equals("")){
                	Toast.makeText(mContext, R.string.message_op30, Toast.LENGTH_SHORT).show();
                    break;
                }
                
                createMessageRoom(strParam);
            }
			break;
		default: break;
		}
	}

	/**
	 * Built with the no-argument constructor while the activity is constructed, so it runs on the
	 * main thread; this is where worker-thread results reach the views. Message 1 means the list
	 * was built and 2 means all three user arrays were absent; either way the spinner is hidden
	 * first.
	 */
	final Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			mLoadingProgressBar.setVisibility(View.GONE);
			
			if (msg.what == 1) {
				InitStudentListAdapter();
			} else if (msg.what == 2) {
				mSvNoData.setVisibility(View.VISIBLE);
				mLvStudentSelect.setVisibility(View.GONE);
			}
		}
	};
	
	/**
	 * Parses the createMessageRoom reply. A non-200 status is thrown as ClientProtocolException
	 * before any parsing, and a body that convJson rejects returns without finishing the activity.
	 */
	ResponseHandler<String> mCreateRoomResponseHandler = new ResponseHandler<String>() {    // API 125
	    @Override
	    public String handleResponse(final HttpResponse response) throws IOException {
	
	        int status = response.getStatusLine().getStatusCode();
	
	        if(status != HttpStatus.SC_OK) {
	            throw new ClientProtocolException("Unexpected response status: " + status);
	        }
	
	        HttpEntity entity = response.getEntity();
	
	        CLog.d("JH", "API 125 for CommunityInviteListActivity createMessageRoom" + " # Success" + " / Status : " + status);
	
	        if(entity != null) {
	
	            // The body is decoded by EntityUtils and re-encoded as UTF-8 bytes, the form
	            // convJson takes.
	            String responseStr = EntityUtils.toString(entity);
	            byte[] responseBytes = responseStr.getBytes(Charset.forName("UTF-8"));
	
	            ParserJson json = new ParserJson();
	
	            String result;
	
	            if(json.convJson(responseBytes) == false)
	                return null;
	
				result = json.parsingObject("result");
	            String roomCode = json.parsingObject("room_code");
	            String roomUserList = json.parsingObject("room_user_list");
	            
	            CLog.d("kcn", "CommunityInviteListActivity createMessageRoom m125ResponseHandler tmpStr:" + result);
	            // Results 0 and 100 both set a result with room_code and room_user_list and differ
	            // only in code (901 vs 902); 101 and any other value set no result. Whenever the
	            // body parses, the activity finishes.
	            if (result.equals("0")) {
	            	CLog.d("ijk", "Success!!");
	                Intent intent = new Intent();
	                intent.putExtra("room_code", roomCode);
	                intent.putExtra("room_user_list", roomUserList);	                
	                setResult(RESULT_INVITE_OK, intent);
	            } else if (result.equals("100")) {
	            	CLog.d("ijk", "Already existed!!");
	                Intent intent = new Intent();
	                intent.putExtra("room_code", roomCode);
	                intent.putExtra("room_user_list", roomUserList);
	                setResult(RESULT_INVITE_ALREADY_EXIST, intent);         
				} else if (result.equals("101")){
                    CLog.d("ijk", "No existed!!");
                }
				finish();
	        }
	
	        return null;
	    }
	};
	
	/**
	 * Parses the getRelationUserList reply into mArrStudentOrgList and signals handler; it touches
	 * no views itself. A non-200 status throws before parsing, and a body that convJson rejects
	 * returns with no message, so handler never runs for that response.
	 */
	ResponseHandler<String> mRelationUserListResponseHandler = new ResponseHandler<String>() {    // API 125
	    @Override
	    public String handleResponse(final HttpResponse response) throws IOException {

	        int status = response.getStatusLine().getStatusCode();

	        if(status != HttpStatus.SC_OK) {
	            throw new ClientProtocolException("Unexpected response status: " + status);
	        }

	        HttpEntity entity = response.getEntity();

	        CLog.d("JH", "API 125 for CommunityInviteListActivity" + " # Success" + " / Status : " + status);

	        if(entity != null) {

	            String responseStr = EntityUtils.toString(entity);
	            byte[] responseBytes = responseStr.getBytes(Charset.forName("UTF-8"));

	            ParserJson json = new ParserJson();

	            if(json.convJson(responseBytes) == false)
	                return null;

	            String teacherListStrSummary;
	            String studentListStrSummary;
	            String parentListStrSummary;

	            // The three top-level arrays are read here, before chgJson below repoints the same
	            // parser at each array element.
	            teacherListStrSummary = json.parsingObject("teacher_list");
	            CLog.d("kcn", "CommunityInviteListActivity m125ResponseHandler teacherStr:" + teacherListStrSummary);
	            studentListStrSummary = json.parsingObject("student_list");
	            CLog.d("kcn", "CommunityInviteListActivity m125ResponseHandler studentStr:" + studentListStrSummary);
	            parentListStrSummary = json.parsingObject("parent_list");
	            CLog.d("kcn", "CommunityInviteListActivity m125ResponseHandler parentStr:" + parentListStrSummary);

				ArrayList<String>  teacherListArrSummary = null;
				ArrayList<String>  studentListArrSummary = null;
				ArrayList<String>  parentListArrSummary  = null;
				
				CommunityInviteClass communityTeacherListClass = null;
				CommunityInviteClass communityStudentListClass = null;
				CommunityInviteClass communityParentListClass = null;

				teacherListArrSummary = json.parsingArray(teacherListStrSummary);
				studentListArrSummary = json.parsingArray(studentListStrSummary);
				parentListArrSummary  = json.parsingArray(parentListStrSummary);
	            
	            // No-data is shown only when all three arrays are missing. If any one is present,
	            // even empty, message 1 builds the list, which may then have no rows.
	            if( teacherListArrSummary == null && studentListArrSummary == null && parentListArrSummary == null) {
	                Message msg = handler.obtainMessage();
	                msg.what = 2;
	                handler.sendMessage(msg);
	            } else {
	                // A fresh list replaces any earlier one. Entries are appended teachers first,
	                // then students, then parents, which is the order shown while no search text
	                // is set.
	                mArrStudentOrgList = new ArrayList<CommunityInviteClass>();
	                
	                String userType="";
    				if(teacherListArrSummary != null){
        				for( int i=0; i < teacherListArrSummary.size(); i++ ){
    	                    json.chgJson(teacherListArrSummary.get(i));
    	                    communityTeacherListClass = new CommunityInviteClass();

    	                    userType = json.parsingObject("user_type");
    	                    // user_type 4 is stored as 1, so such users get the type-1 row style
    	                    // and the type-1 search fields in getView and filter.
    	                    if(userType.equals("4")){
    	                    	userType = "1";
    	                    }
    	                    
    	                    communityTeacherListClass.setUserCode(json.parsingObject("user_code"));
    	                    communityTeacherListClass.setUserType(userType);
    	                    communityTeacherListClass.setUserName(json.parsingObject("user_name"));
    	                    communityTeacherListClass.setUserEmail(json.parsingObject("user_email"));
    	                    communityTeacherListClass.setOrgName(json.parsingObject("org_name"));
    	                    communityTeacherListClass.setPartyName(json.parsingObject("party_name"));
    	                    // Fields a group does not carry are filled by parsingObject with an
    	                    // empty key: the child list for teachers and students, and the org and
    	                    // party names for parents.
    	                    communityTeacherListClass.setChildList(json.parsingObject(""));

    	                    mArrStudentOrgList.add(communityTeacherListClass);
    					}
    				}
    				
    				if(studentListArrSummary != null){
        				for( int i=0; i < studentListArrSummary.size(); i++ ){
        					
    	                    json.chgJson(studentListArrSummary.get(i));
    	                    communityStudentListClass = new CommunityInviteClass();
                            
                            userType = json.parsingObject("user_type");
                            if(userType.equals("4")){
                            	userType = "1";
                            }

    	                    communityStudentListClass.setUserCode(json.parsingObject("user_code"));
    	                    communityStudentListClass.setUserType(userType);
    	                    communityStudentListClass.setUserName(json.parsingObject("user_name"));
    	                    communityStudentListClass.setUserEmail(json.parsingObject("user_email"));
    	                    communityStudentListClass.setOrgName(json.parsingObject("org_name"));
    	                    communityStudentListClass.setPartyName(json.parsingObject("party_name"));
    	                    communityStudentListClass.setChildList(json.parsingObject(""));

    	                    mArrStudentOrgList.add(communityStudentListClass);
    					}
    				}
    				
    				if(parentListArrSummary != null){
        				for( int i=0; i < parentListArrSummary.size(); i++ ){
        					
    	                    json.chgJson(parentListArrSummary.get(i));
    	                    communityParentListClass = new CommunityInviteClass();

    	                    userType = json.parsingObject("user_type");
    	                    if(userType.equals("4")){
    	                    	userType = "1";
    	                    }
                            
    	                    communityParentListClass.setUserCode(json.parsingObject("user_code"));
    	                    communityParentListClass.setUserType(userType);
    	                    communityParentListClass.setUserName(json.parsingObject("user_name"));
    	                    communityParentListClass.setUserEmail(json.parsingObject("user_email"));
    	                    // Parent entries carry child_list in place of org and party, and
    	                    // type-3 rows display and search that instead.
    	                    communityParentListClass.setOrgName(json.parsingObject(""));
    	                    communityParentListClass.setPartyName(json.parsingObject(""));
    	                    communityParentListClass.setChildList(json.parsingObject("child_list"));

    	                    mArrStudentOrgList.add(communityParentListClass);
    					}

    				}
    				
	                Message msg = handler.obtainMessage();
	                msg.what = 1;
	                handler.sendMessage(msg);
	            }
	        }

	        return null;
	    }
	};
	
	/**
	 * Adapter over the activity's visible list that draws each entry by user type and check state;
	 * filter narrows the same list from mAllArrayList.
	 */
	private class StudentListAdapter extends BaseAdapter  {
		private Context 			  mContext;
		private ArrayList<CommunityInviteClass> arrStudentOrgList = null;
		
		StudentListAdapter(Context context, ArrayList<CommunityInviteClass> orgList) {
			
			mContext = context;
			// The passed list is kept by reference, not copied, which is why the activity's click
			// handlers can index mArrStudentOrgList by visible position.
			arrStudentOrgList = orgList;
			// Recreated on each construction, so mAllArrayList holds the entries as they were when
			// this adapter was made.
			mAllArrayList = new ArrayList<CommunityInviteClass>();
			mAllArrayList.addAll(orgList);
		}
		
		@Override
		public int getCount( ) {
			
			return arrStudentOrgList.size();
		}

		@Override
		public Object getItem( int nPosition ) {
			
			return arrStudentOrgList.get(nPosition);
		}

		@Override
		public long getItemId( int nPosition ) {
			
			return nPosition;
		}

		public View getView( int nPosition, View convertView, ViewGroup parent ) {
			OrgListItemView itemView;
			CLog.d("ijk", "CommunityInviteListActivity getView!! position "+nPosition );
			
			// A recycled view is reused only if it is an OrgListItemView; anything else gets a new
			// row.
			if ( convertView == null ) {
				itemView= new OrgListItemView( mContext );
			} else {
				if ( convertView instanceof OrgListItemView )
					itemView = (OrgListItemView)convertView;
				else
					itemView = new OrgListItemView( mContext );
			}
			
			// Types 1 and 2 show name, org and party on three lines over different backgrounds;
			// type 3 shows name and child list and hides the third line.
			if(arrStudentOrgList.get(nPosition).getUserType().equals("1")){
        		itemView.getSv_rl_student_background().setBackgroundResource(R.drawable.a_team_sel_btn_for_teacher);
        		itemView.getSv_1line().setText(getString(R.string.profile_dialog3) + " " + arrStudentOrgList.get(nPosition).getUserName());
        		itemView.getSv_2line().setText(getString(R.string.profile_dialog4) + " " + arrStudentOrgList.get(nPosition).getOrgName());
        		itemView.getSv_3line().setText(getString(R.string.profile_dialog5) + " " + arrStudentOrgList.get(nPosition).getPartyName());
        		itemView.getSv_3line().setVisibility(View.VISIBLE);
        	} else if(arrStudentOrgList.get(nPosition).getUserType().equals("2")){
        		itemView.getSv_rl_student_background().setBackgroundResource(R.drawable.a_team_sel_btn_for_student);
        		itemView.getSv_1line().setText(getString(R.string.profile_dialog3) + " " + arrStudentOrgList.get(nPosition).getUserName());
        		itemView.getSv_2line().setText(getString(R.string.profile_dialog4) + " " + arrStudentOrgList.get(nPosition).getOrgName());
        		itemView.getSv_3line().setText(getString(R.string.profile_dialog5) + " " + arrStudentOrgList.get(nPosition).getPartyName());
        		itemView.getSv_3line().setVisibility(View.VISIBLE);
        	} else if(arrStudentOrgList.get(nPosition).getUserType().equals("3")){
				itemView.getSv_rl_student_background().setBackgroundResource(R.drawable.a_team_sel_btn_for_parent_no_press);
        		itemView.getSv_1line().setText(getString(R.string.profile_dialog3) + " " + arrStudentOrgList.get(nPosition).getUserName());
        		itemView.getSv_2line().setText(getString(R.string.profile_dialog8) + " " + arrStudentOrgList.get(nPosition).getChildList());
        		itemView.getSv_3line().setVisibility(View.GONE);
        	}
			
			if(arrStudentOrgList.get(nPosition).getIsChecked()){
        		itemView.getSv_Check().setBackgroundResource(R.drawable.icon_check_on);
        	} else {
        		itemView.getSv_Check().setBackgroundResource(R.drawable.icon_check_nor);
        	}
			
			// Refreshes the select-all label each time any row is drawn. bCheckedAll ends true
			// only if the list is non-empty and no entry is unchecked: with rows checked, checked,
			// unchecked, the loop breaks at the third and the label shows academy_35.
			int nDstCnt = arrStudentOrgList.size();
			int nIndex = 0;
			boolean bCheckedAll = false;
			for(nIndex=0; nIndex<nDstCnt; nIndex++){
                if(arrStudentOrgList.get(nIndex).getIsChecked()){
                    bCheckedAll = true;
                    continue;
                }else{
                    bCheckedAll = false;
                    break;
                }
            }
			
			if(bCheckedAll){
				tv_add_student.setText(R.string.academy_36);
			} else {
				tv_add_student.setText(R.string.academy_35);
			}
			
			return itemView;
		}

		// filter by text
		public void filter(String charText) {
			// Clears the shared visible list, then refills it from mAllArrayList in original
			// order. Empty text restores every entry. Otherwise String.contains matches
			// case-sensitively on name, org or party for types 1 and 2, and on name or child list
			// for type 3. For example, Math keeps a student whose org name contains Math. Entries
			// of any other type come back only for empty text.
			arrStudentOrgList.clear();
			if ( charText.length() == 0 ) {
				arrStudentOrgList.addAll(mAllArrayList);
			} else {
				for (CommunityInviteClass e : mAllArrayList) {
					if (e.getUserType().equals("1")) { // Teacher
						if (!e.getUserName().contains(charText) && !e.getOrgName().contains(charText) && !e.getPartyName().contains(charText)) {
							continue;
						}
						arrStudentOrgList.add(e);
					} else if (e.getUserType().equals("2")) { // Student
						if (!e.getUserName().contains(charText) && !e.getOrgName().contains(charText) && !e.getPartyName().contains(charText)) {
							continue;
						}
						arrStudentOrgList.add(e);
					} else if (e.getUserType().equals("3")) { // Parent
						if (!e.getUserName().contains(charText) && !e.getChildList().contains(charText)) {
							continue;
						}
						arrStudentOrgList.add(e);
					} else {
						continue;
					}
				}
			}
			
			notifyDataSetChanged();
		}
	}
	
	/**
	 * Row view that inflates act_community_list_item into itself and keeps its background, three
	 * text lines and check icon for getView to fill.
	 */
	private class OrgListItemView extends LinearLayout {
		RelativeLayout mSv_rl_student_background;
		TextView mSv_1line;
		TextView mSv_2line;
		TextView mSv_3line;
		ImageView  mSv_Check;

		public OrgListItemView (Context context) {
			super(context);
			OrgListItemViewInit(context);
		}
		public OrgListItemView (Context context, AttributeSet as) {
			super(context,as);
			OrgListItemViewInit(context);
		}
		
		public void OrgListItemViewInit(Context context){
			LayoutInflater layoutInflater = (LayoutInflater) (context.getSystemService(Service.LAYOUT_INFLATER_SERVICE));
			// attachToRoot true makes the inflated layout a child of this LinearLayout, so the
			// findViewById calls below search that layout.
			layoutInflater.inflate(R.layout.act_community_list_item, this,true);
			
			mSv_rl_student_background = (RelativeLayout)findViewById(R.id.rl_community_background);
	        	
			mSv_1line          = (TextView)findViewById(R.id.tv_community_1line);
			mSv_2line          = (TextView)findViewById(R.id.tv_community_2line);
			mSv_3line          = (TextView)findViewById(R.id.tv_community_3line);
			mSv_Check          = (ImageView)findViewById(R.id.cb_check);
		}
		
		public RelativeLayout getSv_rl_student_background()     { return mSv_rl_student_background; }
		public TextView getSv_1line()          	{ return mSv_1line          ; }
		public TextView getSv_2line()          	{ return mSv_2line          ; }
		public TextView getSv_3line()          	{ return mSv_3line          ; }
		public ImageView  getSv_Check()           		{ return mSv_Check          ; }
	}
	
	/**
	 * Toggles the checked flag of the tapped entry. position indexes the filtered list, which is
	 * the same object as mArrStudentOrgList, and the redraw updates both the check icon and the
	 * select-all label.
	 */
	private class StudentListItemClickListener implements AdapterView.OnItemClickListener {
		@SuppressWarnings("rawtypes")
		public void onItemClick(AdapterView parent, View v, int position,long id) {
			
			selectedRowForStudent = position;
			
			if(mArrStudentOrgList.get(position).getIsChecked()){
				mArrStudentOrgList.get(position).setIsChecked(false);
			} else {
				mArrStudentOrgList.get(position).setIsChecked(true);
			}
			
			mAdStudentSelect.notifyDataSetChanged();
			
			return;
		}
	}
	
    /**
     * Runs the relation-user request on a worker thread and shows the spinner until the handler
     * receives message 1 or 2. The response is parsed by mRelationUserListResponseHandler off the main thread.
     */
    private void StudentInfoListUp () {    // loads the users that can be invited
    	mLoadingProgressBar.setVisibility(View.VISIBLE);
        Thread thread = new Thread(new Runnable() {

    		@Override
            public void run() {

                HTTP_Network http_network = new HTTP_Network();
                http_network.responseHandler = mRelationUserListResponseHandler;
                // Both requests use nAPI 125 and room_type 1; they differ in the type parameter,
                // the JSP path and the response handler.
                http_network.nAPI            = 125;

                ArrayList<NameValuePair> param = new ArrayList<NameValuePair>();

                param.add(new BasicNameValuePair("type", "getRelationUserList"));
                param.add(new BasicNameValuePair("session", PelrolixConfig.instance().getGlobalUC().g_session_code));
                param.add(new BasicNameValuePair("room_type", "1"));
                
                // The URL is the configured prefix plus the JSP path, passed through
                // PelrolixUtil.jspConvertToDo before posting.
                String url = PelrolixUtil.jspConvertToDo(PelrolixConfig.instance().getPrefixURL() + "community/getRelationUserList.jsp");

                http_network.requestPost(url, param);
            }
        });

        thread.start();
    }
    
    /**
     * Sends the comma-joined user codes to create a room on a worker thread.
     * mCreateRoomResponseHandler sets the result and finishes this activity.
     */
    private void createMessageRoom(final String user_list) {
        // Unlike StudentInfoListUp, no spinner is shown while this runs; user_list is final so the
        // runnable can capture it.
        Thread thread = new Thread(new Runnable() {

            @Override
            public void run() {

                HTTP_Network http_network = new HTTP_Network();
                http_network.responseHandler = mCreateRoomResponseHandler;
                http_network.nAPI            = 125;

                ArrayList<NameValuePair> param = new ArrayList<NameValuePair>();

                param.add(new BasicNameValuePair("type", "createMessageRoom"));
                param.add(new BasicNameValuePair("session", PelrolixConfig.instance().getGlobalUC().g_session_code));
                param.add(new BasicNameValuePair("room_type", "1"));
				param.add(new BasicNameValuePair("user_list", user_list));

                String url = PelrolixUtil.jspConvertToDo(PelrolixConfig.instance().getPrefixURL() + "community/createMessageRoom.jsp");

                http_network.requestPost(url, param);
            }
        });

        thread.start();
    }

}
