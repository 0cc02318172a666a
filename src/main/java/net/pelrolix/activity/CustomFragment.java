package net.pelrolix.activity;

import android.app.ActivityManager;
import android.app.AlarmManager;
import android.app.AlertDialog;
import android.app.PendingIntent;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.preference.PreferenceManager;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.view.ViewPager;
import android.support.v4.widget.DrawerLayout;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ToggleButton;

import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.RequestParams;
import com.loopj.android.http.TextHttpResponseHandler;

import soldelix.apiclass.PelrolixConfig;
import soldelix.apiclass.HTTP_Network;
import soldelix.apiclass.MkCache;
import soldelix.apiclass.ScheduledMissionClass;
import soldelix.http.Apibox;
import soldelix.http.HCli;
import soldelix.parserjson.ParserJson;

import java.io.IOException;
import java.nio.charset.Charset;
import java.sql.Date;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import net.pelrolix.Beacon.BeaconInfo;
import net.pelrolix.Beacon.BeaconMissionInfo;
import net.pelrolix.Beacon.RECOBackgroundMonitoringService;
import net.pelrolix.Beacon.RECOBackgroundMonitoringServiceAttendance;
import net.pelrolix.R;
import net.pelrolix.adapter.CustomFragMentPagerAdapter;
import net.pelrolix.adapter.DrawerAdapter;
import net.pelrolix.fragment.GoodListFragment;
import net.pelrolix.fragment.MissionListFragment;
import net.pelrolix.fragment.PercentFragment;
import net.pelrolix.fragment.PortFragment;
import net.pelrolix.fragment.ThemeFragment;
import net.pelrolix.intro.Intro;
import net.pelrolix.item.DrawerListItem;
import net.pelrolix.message.fragment.MessageBase;
import net.pelrolix.message.fragment.Mission;
import net.pelrolix.message.fragment.Person;
import net.pelrolix.util.CLog;
import net.pelrolix.util.PelrolixUtil;

import org.apache.http.Header;
import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.NameValuePair;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.ResponseHandler;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.util.EntityUtils;
import org.json.JSONObject;

import com.squareup.picasso.Picasso;
import com.squareup.picasso.Target;

/**
 * One click listener serves the refresh button, drawer button, profile area, logout button, home
 * button and the five top tabs; onClick dispatches on the view id.
 */
public class CustomFragment extends FragmentActivity implements View.OnClickListener {

    private static final String TAG = "pelrolix";
    
    private static final int REQUEST_ENABLE_BT = 1;

	/**
	 * Request codes for startActivityForResult. onActivityResult closes the drawer for
	 * REQ_CREATOR_ACTIVITY, closes it and re-requests API 104 for REQ_EDU_MANAGEMENT, and
	 * re-requests API 104 for REQ_PROFILE_ADD only when the result code is 1411.
	 */
	private final int REQ_EDU_MANAGEMENT = 1422;
	private final int REQ_CREATOR_ACTIVITY = 1400;
	private final int REQ_PROFILE_ADD = 1410;
	private static final int REQ_ALARMUP = 3000;

    /**
     * The five pager fragments in page order. The index in this list is the pager position that
     * callOnPageSelected, onClick and setCurrentInflateItem switch on, so reordering it changes
     * which fragment each tab and switch case reaches.
     */
    private List<Fragment> 	fragments;
    private MissionListFragment mFragMisson;
    private MessageBase 	mFragMessage;
    private PercentFragment mFragPercent;
    public ThemeFragment 	mFragTheme;
    private GoodListFragment 	mFragGoodList;
    private PortFragment	mFragPort;
    
    ImageButton ib_go_home;
	FrameLayout	mMainFragment;
	
    private Context mContext;
    private String  mSessionCode;
    
    /**
     * Mission beacons that have already raised an alarm. updateInfo skips beaconAlramUp for any
     * beacon in it, and clearAlaramUpedBeacon replaces it with an empty list; contains and remove
     * depend on BeaconMissionInfo equality.
     */
    ArrayList<BeaconMissionInfo> mAlaramUpedBeacon = new ArrayList<BeaconMissionInfo>();
    
    public DrawerLayout drawerLayout;
    public View drawerView;
    public String []mLeftMenuDrawerStringArr;
    
    private UserInfo mUserInfo;
    public ViewPager vp;
    Button btn_refresh_mission;
    
    /**
     * Page number last read from mFragGoodList for API 100; it is refreshed on each such request
     * rather than counted here.
     */
    private int mPageNumber = 0;
    /**
     * Page size sent as the length parameter of every getGoodPortfolioList request.
     */
    private int mPageLength = 25;
    
    ImageView iv_bg02;
    ImageView drawer_menu;
    TextView top_title;
    
	String push_type;
	String room_code;
	String room_title;

	private ArrayList<DrawerListItem> drawer_data = new ArrayList<DrawerListItem>();

	private ArrayList<ScheduledMissionClass> mSchMissionInfos = null;

	/**
	 * Receivers for the beacon event broadcast. Each is created lazily by its *_on method and set
	 * back to null by its *_off method after unregistering, so a non-null value means this
	 * activity registered it.
	 */
	private BroadcastReceiver broadcastReceiver = null;
	private BroadcastReceiver broadcastReceiverAttendance = null;
	
	/**
	 * Action of the broadcast that broadcastReceiverForPush listens for to resync the push toggle.
	 */
	public static final String BROADCAST_PUSH_INITIALIZE_ACTION = "net.pelrolix.activity.push.initialize";
	
	private BluetoothAdapter mBluetoothAdapter;
	private BluetoothManager mBluetoothManager;
	
	public ToggleButton pushToggleButton;
	
	private RelativeLayout rl_attendance;
	private RelativeLayout rl_attendance_divider;
	private TextView s_userid;
	private TextView attendance_status_text;
	private TextView attendance_leave_status_text;
	private AlertDialog attendanceDialog;
	
	/**
	 * Epoch milliseconds of the beacon event that triggered the current commute request. The
	 * attendance receiver writes it just before sendUserAttend, and handler messages 3 and 4 read
	 * it to format the dialog and status text.
	 */
	private long commuteTimeUTC = 0;
	/**
	 * "0" for a go request and "1" for a leave request. mResponseHandlerAttendance reads it on the
	 * network thread to choose handler message 3 or 4, so it must be set before sendUserAttend is
	 * called.
	 */
	private String commuteTypeGlobal;
	/**
	 * Guards against a second commute request while one is pending. sendUserAttend tests and sets
	 * it under a lock on this activity, and only a non-200 attendance response or
	 * attendanceBeaconService_off sets it back to false.
	 */
	private volatile boolean isSendingCommuteAPI = false;

	/**
	 * Action received by broadcastReceiverForRefreshEducation, which reloads the theme fragment's
	 * progress and education list.
	 */
	public static final String BROADCAST_REFRESH_EDUCATION_ACTION = "net.pelrolix.activity.refresh.education";
	
	/**
	 * Action received by broadcastReceiverForAttendance. Its system_msg_type extra "7" updates the
	 * go text and "8" the leave text from the commute_time extra.
	 */
	public static final String BROADCAST_ATTENDANCE = "net.pelrolix.activity.attendance";
	
	// signature permission (manifest) that keeps the beacon event inside the app before Android 13
	private static final String BEACON_EVENT_PERMISSION = "net.pelrolix.permission.BEACON_EVENT";
	
	/**
	 * These instances exist so that their constructors set the static customF fields. The alarms
	 * address the receiver classes through explicit intents, not these objects.
	 */
	private AttendanceAlarmServiceGo attendanceAlarmGo;
	private AttendanceAlarmServiceLeave attendanceAlarmLeave;

	/**
	 * Receiver for the daily alarm set by registerAlarmForAttendanceGo. The system delivers the
	 * alarm to an instance built with the no-argument constructor, so the activity is reached only
	 * through the static customF, which the one-argument constructor sets and onDestroy clears.
	 */
	public static class AttendanceAlarmServiceGo extends BroadcastReceiver{
		public static CustomFragment customF;
		
		public AttendanceAlarmServiceGo() {}
		public AttendanceAlarmServiceGo(CustomFragment customF) {
			AttendanceAlarmServiceGo.customF = customF;
		}
		
		@Override
		public void onReceive(Context context, Intent intent) {
			CLog.d("ijk", "AttendanceAlarmService!!! Go!!! onReceive~ customF is " + customF);
			if(customF != null){
				// For user type "2" the alarm starts the attendance beacon service if it is not
				// running and then resets both day flags to "0". The next beacon event between 0
				// and 11 o'clock is then treated as an unrecorded go.
				if(PelrolixConfig.instance().getGlobalUC().g_user_type.equals("2")){
					//출석 기록은 bluetoothService수행.
					
					customF.attendanceBeaconServiceOnAfterCheck();
					
					PelrolixConfig.instance().getGlobalUC().g_attendance_go = "0";
					PelrolixConfig.instance().getGlobalUC().g_attendance_leave = "0";
				}
				
				// User types "2" and "3" both get their status texts reset. Type "3" gets only
				// this, with no service start and no flag change.
				if(PelrolixConfig.instance().getGlobalUC().g_user_type.equals("2") || PelrolixConfig.instance().getGlobalUC().g_user_type.equals("3") ){
					customF.initializeAttedanceText();
				}
			}
		}
	}
	
	/**
	 * Receiver for the daily alarm first due at 12:00. Unlike the go receiver, it resets neither
	 * flags nor texts; it only restarts the attendance beacon service for user type "2" so that a
	 * leave can be recorded in the afternoon.
	 */
	public static class AttendanceAlarmServiceLeave extends BroadcastReceiver{
		public static CustomFragment customF;
		
		public AttendanceAlarmServiceLeave() {}
		public AttendanceAlarmServiceLeave(CustomFragment customF) {
			AttendanceAlarmServiceLeave.customF = customF;
		}
		
		@Override
		public void onReceive(Context context, Intent intent) {
			CLog.d("ijk", "AttendanceAlarmService!!! Leave!!! onReceive~ customF is " + customF);
			
			if(customF != null){
				if(PelrolixConfig.instance().getGlobalUC().g_user_type.equals("2")){
					//출석 기록은 bluetoothService수행.

					customF.attendanceBeaconServiceOnAfterCheck();
				}
			}
		}
	}
	
    /**
     * Steps run in a fixed order. initDisplay must come first because it calls setContentView and
     * looks up drawer_menu and btn_refresh_mission, which setGoMainFromEdu uses at the end.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        
        // A session code of "0" in the shared config closes the screen before any view or fragment
        // is created.
        if ("0".equals(PelrolixConfig.instance().getGlobalUC().g_session_code)) {
            finish();
            return;
        }
        
        Intent intent = getIntent();
        push_type = intent.getStringExtra("push_type");
        room_code = intent.getStringExtra("room_code");
        room_title = intent.getStringExtra("room_title");
        
        mContext = this;
        
        setDeviceTypeOnGloablCP();
        
        initDisplay();

        // ThemeFragment fills R.id.main and receives the push_type, room_code and room_title
        // extras read from the launch intent.
        mFragTheme = new ThemeFragment();
        mFragTheme.setRefMain(CustomFragment.this);
        mFragTheme.setPushAction(push_type, room_code, room_title);
        FragmentTransaction tFT = getSupportFragmentManager().beginTransaction();
        tFT.replace(R.id.main, mFragTheme);
        tFT.commit();        
        
        mMainFragment 	= (FrameLayout)findViewById(R.id.main);
        ib_go_home 		= (ImageButton)findViewById(R.id.ib_go_home);
		ib_go_home.setOnClickListener(this);
        
        fragments   = new ArrayList<Fragment>();

        mFragMisson = new MissionListFragment();
		mFragMisson.setmRefMain(CustomFragment.this);
        fragments.add(mFragMisson);
        
        mFragMessage = new MessageBase();
        fragments.add(mFragMessage);
        
        mFragPercent = new PercentFragment();
		mFragPercent.setmRefMain(CustomFragment.this);
        fragments.add(mFragPercent);
        
        mFragGoodList = new GoodListFragment();
        mFragGoodList.setmRefMain(CustomFragment.this);
        fragments.add(mFragGoodList);
        
        mFragPort = new PortFragment();
        mFragPort.setmRefMain(CustomFragment.this);
        fragments.add(mFragPort);
        
        vp = (ViewPager)findViewById(R.id.vp);
        CustomFragMentPagerAdapter adapt = new CustomFragMentPagerAdapter(
                getSupportFragmentManager(), mContext, fragments);
        
        vp.setAdapter(adapt);
        // A limit equal to the page count keeps all five fragments retained, so the mFrag*
        // references stay attached while the user switches tabs.
        vp.setOffscreenPageLimit(fragments.size());
        vp.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrollStateChanged(int state) {
            }
            
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            }
            
            @Override
            public void onPageSelected(int position) {
                callOnPageSelected(position);
            }
        });
        vp.setCurrentItem(0);
        
        top_title = (TextView)findViewById(R.id.top_title);
        // Opens on the main frame with the home button hidden and the drawer button shown, rather
        // than on the pager.
        setGoMainFromEdu();
    }
    
    /**
     * Fills the attendance panel from the shared flags. It then uses the first entry of the
     * attendance beacon list to decide whether to show the panel, run the beacon service and arm
     * the two daily alarms. With an empty list only the texts are set. It needs the views looked
     * up in mk_onInitListView.
     */
    public void startAttendanceService(){
		if(PelrolixConfig.instance().getGlobalUC().g_user_type.equals("2") || PelrolixConfig.instance().getGlobalUC().g_user_type.equals("3") ){
			// A flag of "1" means the time was already recorded, so the stored time is formatted
			// with getAttendanceMessage. Otherwise the csf_op19 text is shown.
			if(PelrolixConfig.instance().getGlobalUC().g_attendance_leave.equals("1")){
				String commuteTime = PelrolixConfig.instance().getGlobalUC().g_attendance_leave_time;
				String attendDate = PelrolixUtil.getAttendanceMessage(getApplicationContext(), commuteTime, getString(R.string.themef_op31), 2);
				attendance_leave_status_text.setText(attendDate);
			}else{
				attendance_leave_status_text.setText(R.string.csf_op19);
			}

			if(PelrolixConfig.instance().getGlobalUC().g_attendance_go.equals("1")){
				String commuteTime = PelrolixConfig.instance().getGlobalUC().g_attendance_go_time;
				String attendDate = PelrolixUtil.getAttendanceMessage(getApplicationContext(), commuteTime, getString(R.string.themef_op30), 2);
				attendance_status_text.setText(attendDate);
			}else{
				attendance_status_text.setText(R.string.csf_op19);
			}
		}				
		
		// only the first attendance beacon is checked
		for(BeaconMissionInfo attendanceBeaconInfo : PelrolixConfig.instance().getGloablATC().getAttendanceInfoList() ){
			// An empty getPuuid() value hides the panel and its divider and, for user type "2",
			// stops the service and its receiver.
			if(attendanceBeaconInfo.getPuuid().equals("") ){
				rl_attendance.setVisibility(View.GONE);
				rl_attendance_divider.setVisibility(View.GONE);

				if(PelrolixConfig.instance().getGlobalUC().g_user_type.equals("2")){
					attendanceBeaconService_off();
				}
				
				break;
			}else{
				if(PelrolixConfig.instance().getGlobalUC().g_user_type.equals("2") || PelrolixConfig.instance().getGlobalUC().g_user_type.equals("3") ){
					rl_attendance.setVisibility(View.VISIBLE);
					rl_attendance_divider.setVisibility(View.VISIBLE);
				}
				
				// Only user type "2" runs the beacon service. The device clock hour splits the
				// day: 0–11 is "am" and 12–23 is "pm". The service is skipped when the current
				// half's record already exists. For example, at 10 o'clock with g_attendance_go
				// "1" nothing starts, while at 15 o'clock with g_attendance_leave "0" it starts.
				if(PelrolixConfig.instance().getGlobalUC().g_user_type.equals("2")){
					long now = System.currentTimeMillis();
					Date date = new Date(now);
					SimpleDateFormat sdf = new SimpleDateFormat("H");
					String dateformat = sdf.format(date);
					int hour = Integer.parseInt(dateformat);				
					
					String checkTime;
					if (hour >= 0 && hour <= 11) {
						checkTime = "am";
					} 
					else {
						checkTime = "pm";
					}
					
					if( (PelrolixConfig.instance().getGlobalUC().g_attendance_go.equals("1") && checkTime.equals("am")) ||
							(PelrolixConfig.instance().getGlobalUC().g_attendance_leave.equals("1") && checkTime.equals("pm")) ){
						
					}else{
						attendanceBeaconService_on();
					}
				}
				
				//알림.
				if(PelrolixConfig.instance().getGlobalUC().g_user_type.equals("2") || PelrolixConfig.instance().getGlobalUC().g_user_type.equals("3") ){
					// Creating these instances sets the static customF in both receiver classes,
					// which the alarms need to reach this activity. Each call re-registers both
					// alarms with the same PendingIntents, which replaces the earlier schedules.
					attendanceAlarmGo = new AttendanceAlarmServiceGo(CustomFragment.this);
					attendanceAlarmLeave = new AttendanceAlarmServiceLeave(CustomFragment.this);
					registerAlarmForAttendanceGo();
					registerAlarmForAttendanceLeave();
				}
				
				break;
			}
		}
    }
    
    /**
     * Called from the go alarm to show the csf_op19 text for both go and leave.
     */
    public void initializeAttedanceText(){
		attendance_status_text.setText(R.string.csf_op19);
		attendance_leave_status_text.setText(R.string.csf_op19);
    }
    
    /**
     * Runs on every pager page change. The position is first forwarded to mFragMessage, then the
     * page refreshes itself. Every page except 1 also removes the message keyboard and message
     * sub-fragment. Page 2 sets g_callflow_index to 1 before redrawing PercentFragment, so a later
     * API 34 request stores and sends the selected education's code.
     */
    public void callOnPageSelected(int position) {
        if (position == 0) {
            btn_refresh_mission.setVisibility(View.VISIBLE);
        } else {
            btn_refresh_mission.setVisibility(View.VISIBLE);
        }
        
        menu_selector(position);
        mFragMessage.mk_set_page_position(position);
        
        switch (position) {
            case 0 :
                mFragMessage.mk_onMessangerRemoveKeyboard();
                mFragMessage.mk_onMessangerRemoveFragment();
                getFragMisson().mk_onDisplayMissionStatus();
                break;
            case 1 :
                mFragMessage.mk_onMessangerReadraw();
                break;
            case 2 :
                mFragMessage.mk_onMessangerRemoveKeyboard();
                mFragMessage.mk_onMessangerRemoveFragment();
                PelrolixConfig.instance().getGlobalPC().g_callflow_index = 1;
                mFragPercent.mk_onDisplayPercentForSelectedEdu();
                break;
            case 3 :
                mFragMessage.mk_onMessangerRemoveKeyboard();
                mFragMessage.mk_onMessangerRemoveFragment();
                mFragGoodList.mk_onDisplayGoodListForOrg();
                break;
            case 4 :
                mFragMessage.mk_onMessangerRemoveKeyboard();
                mFragMessage.mk_onMessangerRemoveFragment();
                mFragPort.mk_onNowEduMyPortfolio();
                break;
            default : break;
        }
    }
    
    /**
     * Sets g_DeviceType from the screen size class and the model name. Only the xlarge class looks
     * at the model: a model shorter than two characters, or one beginning with "Le" or "SM", gives
     * 2; "LG" gives 1; any other prefix leaves the previous value. Every other size class gives 3.
     * For example, model "SM01" on an xlarge screen gives 2, while "AB12" changes nothing.
     */
    private void setDeviceTypeOnGloablCP() {
        
        Configuration configuration = getResources().getConfiguration();
        int screenSize = configuration.screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK;
        switch(screenSize) {
        case Configuration.SCREENLAYOUT_SIZE_XLARGE:
            {
                String model = android.os.Build.MODEL;
                if (model.length() < 2) {
                    PelrolixConfig.instance().getGlobalCP().g_DeviceType = 2;
                } else {
                    String prefix = model.substring(0, 2);
                    if (prefix.compareTo("Le") == 0) {
                        PelrolixConfig.instance().getGlobalCP().g_DeviceType = 2;
                    } else if (prefix.compareTo("SM") == 0) {
                        PelrolixConfig.instance().getGlobalCP().g_DeviceType = 2;
                    } else if (prefix.compareTo("LG") == 0) {
                        PelrolixConfig.instance().getGlobalCP().g_DeviceType = 1;
                    }
                }
            } break;
        default:
            PelrolixConfig.instance().getGlobalCP().g_DeviceType = 3;
        }
    }

    public MessageBase getFragmentMessageBase() {
        return mFragMessage;
    }
    
    public MissionListFragment getFragMisson() {
        return mFragMisson;
    }
    
    public GoodListFragment getFragGoodList() {
        return mFragGoodList;
    }
    
    public PercentFragment getFragPercent() {
        return mFragPercent;
    }
    
    public PortFragment getFragPortfolio() {
        return mFragPort;
    }
    
    public void setmSchMissionInfo(ArrayList<ScheduledMissionClass> Info) {
    	mSchMissionInfos = Info;
    }

	/**
	 * Builds the query parameters for API number nAPI and sends them with a new HCli. r_obj goes
	 * to HCli both through setRefObject and in reqHTTP. sw selects a variant inside cases 100 and
	 * 107 and is also passed to Apibox and HCli. An API number with no case leaves tParam null.
	 */
	public void sndMainReqHTTP(int nAPI, Object r_obj, int sw)
	{
		CLog.d("kcn", "CustomFragment.sndMainReqHTTP()  apinum="+nAPI+", sw="+sw);
    	HCli p_httpCli = new HCli();
     	Apibox box = new Apibox();
     	String tURL = null;

     	String tParam[] = null;
     	// Parameters are plain "key=value" strings with no encoding applied here.
     	// Apibox.getAPI_URL assembles the URL from this array.
     	String session = "session="+PelrolixConfig.instance().getGlobalUC().g_session_code;
        CLog.d("JH", "UserSession Code ? " + PelrolixConfig.instance().getGlobalUC().g_session_code);
     	switch(nAPI) {
     	
     	case 17:
     		tParam = new String[] { "type=themeList", session, "last_index=0"};
     		break;
     		
     	case 90:
     		tParam = new String[] { "type=getNowEdu", session};
     		break;
     		
     	case 91:
     		tParam = new String[] { session };
     		break;
     	
     	// Good-portfolio paging. Every sw value reads the page number from mFragGoodList and sends
     	// page, length, org code and party code. sw 1 and 2 send flag=0, sw 3 and 4 send flag=1,
     	// and any other sw leaves tParam null.
     	case 100:
     	{
     		if(sw==1) {
         		mPageNumber = mFragGoodList.getCountforPageNumber();
         		String count = "page="+mPageNumber;
         		String length = "length="+mPageLength;
         	    String org_code = "org_code="+mFragGoodList.getOrgCode();
         			tParam = new String[] {"type="+"getGoodPortfolioList", session,org_code,"flag="+ "0",count,length,"party_code="+mFragGoodList.getPartyCode()};
         			CLog.d("kcn", "CustomFragment.sndMainReqHTTP() api 100 #1 : type="+"getGoodPortfolioList"+" / "+session+"/"+org_code+" / "+"flag="+ "0");
         	} else if(sw==2) {
         		mPageNumber = mFragGoodList.getCountforPageNumber();
         		String count = "page="+mPageNumber;
         		String length = "length="+mPageLength;
         	    String org_code = "org_code="+mFragGoodList.getOrgCode();
         			tParam = new String[] {"type="+"getGoodPortfolioList", session,org_code,"flag="+ "0",count,length,"party_code="+mFragGoodList.getPartyCode()};
         			CLog.d("kcn", "CustomFragment.sndMainReqHTTP() api 100 #2 : type="+"getGoodPortfolioList"+" / "+session+"/"+org_code+" / "+"flag="+ "0");
         	} else if(sw==3) {
         		mPageNumber = mFragGoodList.getCountforPageNumber();
         		String count = "page="+mPageNumber;
         		String length = "length="+mPageLength;
         	    String org_code = "org_code="+mFragGoodList.getOrgCode();
         			tParam = new String[] {"type="+"getGoodPortfolioList", session,org_code,"flag="+ "1",count,length,"party_code="+mFragGoodList.getPartyCode()};
         			CLog.d("kcn", "CustomFragment.sndMainReqHTTP() api 100 #3 : type="+"getGoodPortfolioList"+" / "+session+"/"+org_code+" / "+"flag="+ "1");
         	} else if(sw==4) {
         		mPageNumber = mFragGoodList.getCountforPageNumber();
         		String count = "page="+mPageNumber;
         		String length = "length="+mPageLength;
         	    String org_code = "org_code="+mFragGoodList.getOrgCode();
         			tParam = new String[] {"type="+"getGoodPortfolioList", session,org_code,"flag="+ "1",count,length,"party_code="+mFragGoodList.getPartyCode()};
         			CLog.d("kcn", "CustomFragment.sndMainReqHTTP() api 100 #4 : type="+"getGoodPortfolioList"+" / "+session+"/"+org_code+" / "+"flag="+ "1");	
         	}
     	}
     	break;
     	case 104: 
     		{ 
     			// device_time comes from getTimeFormat, so a clock reading of 9:05:03 puts
     			// "09_05_03" at the end of the value.
     			String deviceTime = "device_time="+getTimeFormat(System.currentTimeMillis());
     			tParam = new String[] {"type=findUserParty",session, deviceTime };
     			CLog.d("kcn", "CustomFragment.sndMainReqHTTP() api 104 : " + session+ "/"+deviceTime );
     		}
     		break;
     		
     	case 105:
     		{
     			
                String org_code = "org_code=" + PelrolixConfig.instance().getGlobalUC().g_org_code;
                String party_code = "party_code=" + PelrolixConfig.instance().getGlobalUC().g_party_code;
                String user_org_code = "user_org_code=" + PelrolixConfig.instance().getGlobalUC().g_user_org_code;
                
                CLog.d("JH", "org_code ? " + PelrolixConfig.instance().getGlobalUC().g_org_code);
                CLog.d("JH", "party_code ? " + PelrolixConfig.instance().getGlobalUC().g_party_code);

     			tParam = new String[] { "type=findUserEducation",session, org_code,party_code,user_org_code };
     		}
     		break;
     			
     	case 24:
     			// Overwrites the shared selected theme code with "9" and reads it back for
     			// theme_code. After this request, every other reader of getSelectedThemeCode also
     			// sees "9".
     			PelrolixConfig.instance().setSelectedThemeCode("9");
     			String id = "theme_code="+PelrolixConfig.instance().getSelectedThemeCode();
     			tParam = new String[] { "type=missionList",session, id, "last_index=0"};
     			break;
     			
     	// edu_code depends on g_callflow_index. With 1, the code of the selected education is
     	// stored in g_selected_educode and sent; with 2, the previously stored g_selected_educode
     	// is sent; with 0 or any other value, the selected education's code is sent without
     	// storing it. The first lookup always indexes getGlobalEC with getSelectedEduIndex, even
     	// in case 2.
     	case 34:
     	{
     		int index = PelrolixConfig.instance().getGlobalPC().g_callflow_index;
     		String edu_code = "edu_code="+PelrolixConfig.instance().
     					getGlobalEC().get(PelrolixConfig.instance().getSelectedEduIndex()).g_edu_code;
     		switch(index) {
     		case 0:
     			break;
     		case 1:
     			PelrolixConfig.instance().getGlobalPC().g_selected_educode = PelrolixConfig.instance().
     					getGlobalEC().get(PelrolixConfig.instance().getSelectedEduIndex()).g_edu_code;
     			edu_code="edu_code="+PelrolixConfig.instance().
     					getGlobalEC().get(PelrolixConfig.instance().getSelectedEduIndex()).g_edu_code;
     			break;
     		case 2:
     			edu_code="edu_code="+ PelrolixConfig.instance().getGlobalPC().g_selected_educode;
     			break;
     		}     	
    			tParam = new String[] { "type=teamProgress",session, edu_code};
    			CLog.d("kcn", "CustomFragment.sndMainReqHTTP()  34 param : " + session + ", " + edu_code );
     	}
     		break;
     	case 106:
     		{
     			CLog.d("kcn","CustomFragment.sndMainReqHTTP() API 106. 교육 참가여부  Education/takePartEducation.jsp");
     			// APIs 106, 107 and 108 pick the education with g_EduListIndex, while 34, 109 and
     			// setGoEduFromMain use getSelectedEduIndex.
     			int EduListIndex = PelrolixConfig.instance().getGlobalCP().g_EduListIndex;
     			String edu_code = "edu_code="+PelrolixConfig.instance().getGlobalEC().get(EduListIndex).g_edu_code;
     			String user_org_code = "user_org_code="+PelrolixConfig.instance().getGlobalUC().g_user_org_code;
     			tParam = new String[] {"type=takePartEducation",session, edu_code,user_org_code, 
     					"theme_type="+PelrolixConfig.instance().getGlobalEC().get(EduListIndex).g_edu_th_type};
     		}
 			break;
 		case 108:
 			{
 				CLog.d("kcn","CustomFragment.sndMainReqHTTP() API 108. 교육 새로 참가했을 때(isteam=0) 교육에 대한 팀코드 및 정보 받아오기  Education/choiceEduTeam.jsp");
 				int EduListIndex = PelrolixConfig.instance().getGlobalCP().g_EduListIndex;
 				String edu_code = "edu_code="+PelrolixConfig.instance().getGlobalEC().get(EduListIndex).g_edu_code;
 				tParam = new String[] {"type=choiceEduTeam",session, edu_code}; 
 			}
 			break;
 			
 		case 109:
 			{
 				CLog.d("kcn","CustomFragment.sndMainReqHTTP() API 109. 팀과 방깍지 참여 후, 해당 교육의 미션리스트 보여주기  Education/choiceEduMissionList.jsp");
 				int listIndex = PelrolixConfig.instance().getSelectedEduIndex();
 				String edu_code = "edu_code="+PelrolixConfig.instance().getGlobalEC().get(listIndex).g_edu_code;
 				String team_code = "team_code="+PelrolixConfig.instance().getGlobalTC().g_team_code;
 				tParam = new String[] {"type=choiceEduMissionList",session, edu_code,team_code}; 
 			}
 			break;
 			
     	// takePartTeam: sw 1 also sends team_code from the shared team config, sw 2 omits it, and
     	// any other sw leaves tParam null.
     	case 107:
     	{
     		if(sw==1) {
         		String org_code = "org_code="+PelrolixConfig.instance().getGlobalUC().g_org_code;
         		String party_code = "party_code="+PelrolixConfig.instance().getGlobalUC().g_party_code;
         		String user_org_code = "user_org_code="+PelrolixConfig.instance().getGlobalUC().g_user_org_code;
         		int EduListIndex = PelrolixConfig.instance().getGlobalCP().g_EduListIndex;
         		String edu_code = "edu_code="+PelrolixConfig.instance().getGlobalEC().get(EduListIndex).g_edu_code;
         		String team_code = "team_code="+PelrolixConfig.instance().getGlobalTC().g_team_code;
 
         		tParam = new String[] {"type=takePartTeam",session, org_code,party_code,user_org_code, 
         				edu_code,team_code, "theme_type="+PelrolixConfig.instance().getGlobalEC().get(EduListIndex).g_edu_th_type};
     		} else if(sw==2) {
         		String org_code = "org_code="+PelrolixConfig.instance().getGlobalUC().g_org_code;
         		String party_code = "party_code="+PelrolixConfig.instance().getGlobalUC().g_party_code;
         		String user_org_code = "user_org_code="+PelrolixConfig.instance().getGlobalUC().g_user_org_code;
         		int EduListIndex = PelrolixConfig.instance().getGlobalCP().g_EduListIndex;
         		String edu_code = "edu_code="+PelrolixConfig.instance().getGlobalEC().get(EduListIndex).g_edu_code;
 
         		tParam = new String[] {"type=takePartTeam",session, org_code,party_code,user_org_code, 
         				edu_code, "theme_type="+PelrolixConfig.instance().getGlobalEC().get(EduListIndex).g_edu_th_type};
     		}
     	}
     		break;
     	}

	 	// For APIs 109, 100 and 104, the URL from Apibox is passed through jspConvertToDo, the
	 	// same conversion sendUserAttend and sendLogOut apply. Other APIs keep Apibox's URL as it
	 	// is.
	 	tURL = box.getAPI_URL(nAPI, tParam, sw);
	 	p_httpCli.setRefObject(r_obj);
	 	
		if(nAPI==109 || nAPI==100 || nAPI==104) {
	 		tURL = PelrolixUtil.jspConvertToDo(tURL);			
	 	}
	 	CLog.d("kcn", "tURL : "+ tURL);
     	CLog.d("JH", "API Num : " + nAPI);
		p_httpCli.setURL(tURL);
		p_httpCli.reqHTTP(nAPI, r_obj, sw);
	}
	
	/**
	 * Returns false for every key. The back key opens a confirmation dialog whose positive button
	 * ends the whole process with System.exit(0) and whose negative button only closes the dialog.
	 */
	@Override
    public boolean onKeyDown(int keyCode, KeyEvent event){
        if(keyCode == KeyEvent.KEYCODE_BACK){
            new AlertDialog.Builder(this)
            .setIcon(R.drawable.inslogo100)
            .setTitle(R.string.csf_op1)
            .setMessage(R.string.csf_op2)
            .setPositiveButton( R.string.csf_op3,
                    new DialogInterface.OnClickListener(){
                public void onClick(DialogInterface dialog, int whichButton){
                	System.exit(0);
                }
            }
            )
            .setNegativeButton( R.string.csf_op4, null)
            .show();
        }
        return false;
    }
	
	/**
	 * Must run before anything that calls findViewById. It removes the title bar, which has to
	 * happen before setContentView, inflates the layout, loads the background, wires drawer_menu,
	 * the five tabs and the refresh button, then highlights tab 0.
	 */
	public void initDisplay() {
		requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_main_p);
        iv_bg02 	= (ImageView)findViewById(R.id.iv_bg02);
        setBackground();
		InitButton(0);
		menu_selector(0);
	}
    
    /**
     * Picasso holds targets weakly, so the target is stored as the image view's tag to keep it
     * reachable until the bitmap arrives. A failed load leaves the image as it was. Called from
     * initDisplay and again on each onResume, since onStop clears the image.
     */
    private void setBackground() {
        Target target = new Target(){
            @Override
            public void onBitmapFailed(Drawable errorDrawable) {
            }
            @Override
            public void onBitmapLoaded(Bitmap bitmap, Picasso.LoadedFrom from) {
            	iv_bg02.setImageBitmap(bitmap);
            }
            @Override
            public void onPrepareLoad(Drawable placeHolderDrawable) {
            }
        };
        
        iv_bg02.setTag(target);
        MkCache.getMkCahceInstance(mContext).load(R.drawable.bg_main).into(target);
    }
    
    private void clearBackground() {
        iv_bg02.setImageDrawable(null);
    }
	
	@Override
	public void onClick(View v) {
		
		int view_id = v.getId();
		
		switch(view_id) {
		// While the main frame is visible, refresh goes to ThemeFragment. Otherwise it goes to the
		// fragment on the current pager page, and page 1 first resets both message list positions.
		case R.id.btn_refresh_mission: 
			if(mMainFragment.getVisibility() == View.VISIBLE) {
				mFragTheme.refreshStudentProgress();
				mFragTheme.mk_refreshMainEduList();
			} else {
			    if (vp.getCurrentItem() == 0) {
					getFragMisson().mk_onDisplayMissionStatus();
		        } else if (vp.getCurrentItem() == 1) {
		        	// skip while a previous load is still running
		        	if(!mFragMessage.isLoadingNowMission() && !mFragMessage.isLoadingNowPerson()) {
		        		mFragMessage.setListViewPositionMission();
		        		mFragMessage.setListViewPositionPerson();
		        		mFragMessage.mk_onMessangerReadraw();
		        	}
		        } else if (vp.getCurrentItem() == 2) {
		            mFragPercent.mk_onDisplayPercentForSelectedEdu();
		        } else if (vp.getCurrentItem() == 3) {
		            mFragGoodList.mk_onDisplayGoodListForOrg();
		        } else if (vp.getCurrentItem() == 4) {
		            mFragPort.mk_onNowEduMyPortfolio();
		        }
			}
			break;
		case R.id.drawer_menu:
			if(drawerLayout != null) {
				drawerLayout.openDrawer(drawerView);
			}
			break;
		case R.id.profile_area:
			Intent intentF = new Intent();
			intentF.setClass(getApplicationContext(), ProfileActvity.class);
			startActivityForResult(intentF, REQ_PROFILE_ADD);
			break;
		case R.id.s_logout:
			sendLogOut();
			break;
		// Resets the message list positions, hides the messenger keyboard, then returns to the
		// main frame through setGoMainFromEdu.
		case R.id.ib_go_home:
			initializeMessageListIndex();
			mFragMessage.mk_onMessangerRemoveKeyboard();
			setGoMainFromEdu();
			break;
			
		// Each tab highlights itself and moves the pager without animation. setCurrentInflateItem
		// calls menu_selector again, and when the page changes, callOnPageSelected calls it a
		// third time.
		case R.id.top_menu0:
	        CLog.v(TAG, "CustomFragment onClick top menu 0");
			menu_selector(0);
			setCurrentInflateItem(0);
			break;
		case R.id.top_menu1:
	        CLog.v(TAG, "CustomFragment onClick top menu 1");
			menu_selector(1);
			setCurrentInflateItem(1);
			break;
		case R.id.top_menu2:
	        CLog.v(TAG, "CustomFragment onClick top menu 2");
			menu_selector(2);
			setCurrentInflateItem(2);
			break;
		case R.id.top_menu3:
	        CLog.v(TAG, "CustomFragment onClick top menu 3");
			menu_selector(3);
			setCurrentInflateItem(3);
			break;
		case R.id.top_menu4:
	        CLog.v(TAG, "CustomFragment onClick top menu 4");
			menu_selector(4);
			setCurrentInflateItem(4);
			break;

		default:
			break;
		}
	}
	
	/**
	 * Switches from the main frame to the pager view. A selected education index of 0 or more
	 * titles the top bar with that education's name; a negative index passes control to
	 * mFragTheme.enterCheckedEdu.
	 */
	public void setGoEduFromMain() {
		setRefreshMissionBtnVisibility(View.GONE);
		mMainFragment.setVisibility(View.GONE);
		ib_go_home.setVisibility(View.VISIBLE);
		drawer_menu.setVisibility(View.GONE);
		if(PelrolixConfig.instance().getSelectedEduIndex()>= 0) {
			String title = PelrolixConfig.instance().
					getGlobalEC().get(PelrolixConfig.instance().getSelectedEduIndex()).g_edu_name;
			top_title.setText(title);
		} else {
			mFragTheme.enterCheckedEdu();
		}
	}
	
	/**
	 * Same steps as the drawer entry that calls call_reqTeamSelect(2). drawerLayout must already
	 * have been set by mk_onInitListView.
	 */
	public void goAssessment() {
		initializeMessageListIndex();
		mFragTheme.call_reqTeamSelect(2);
		drawerLayout.closeDrawers();
	}
	
	/**
	 * Reverse of setGoEduFromMain. The top title shows the fixed test-server label only when the
	 * prefix URL equals the test server address; any other prefix gets csf_op6.
	 */
	public void setGoMainFromEdu() {
		mMainFragment.setVisibility(View.VISIBLE);
		ib_go_home.setVisibility(View.GONE);
		drawer_menu.setVisibility(View.VISIBLE);
		
        if(PelrolixConfig.instance().getPrefixURL().equals("http://test.server.example/API/JSP_API_3/")){
        	top_title.setText("테스트 서버");
        }else{
        	top_title.setText(getString(R.string.csf_op6));
        }
        setRefreshMissionBtnVisibility(View.VISIBLE);
	}
	
	/**
	 * Positions 0 to 4 move the pager without animation and highlight the matching tab. 5 to 8
	 * only call setCurrentItem, and other values do nothing.
	 */
	public void setCurrentInflateItem(int position) {
	    if (position == 0) {
	        vp.setCurrentItem(0, false);
	        menu_selector(0);
	    } else if (position == 1) {
	        vp.setCurrentItem(1, false);
	        menu_selector(1);
	    } else if (position == 2) {
	        vp.setCurrentItem(2, false);
	        menu_selector(2);
	    } else if (position == 3) {
	        vp.setCurrentItem(3, false);
	        menu_selector(3);
	    } else if (position == 4) {
	        vp.setCurrentItem(4, false);
	        menu_selector(4);
	    } else if (position == 5) {
	        vp.setCurrentItem(5, false);
	    } else if (position == 6) {
	        vp.setCurrentItem(6, false);
	    } else if (position == 7) {
	        vp.setCurrentItem(7, false);
	    } else if (position == 8) {
	        vp.setCurrentItem(8, false);
	    }
	}
	
	/**
	 * iMode 0 also looks up and wires drawer_menu; any other mode wires only the tabs and the
	 * refresh button. The refresh button is looked up inside setRefreshMissionBtnVisibility.
	 */
	public void InitButton(int iMode) {
		if(iMode==0) {
			drawer_menu	= (ImageView)findViewById(R.id.drawer_menu);
			drawer_menu.setOnClickListener(this);
		}
		
		((LinearLayout)findViewById(R.id.top_menu0)).setOnClickListener(this);
		((LinearLayout)findViewById(R.id.top_menu1)).setOnClickListener(this);
		((LinearLayout)findViewById(R.id.top_menu2)).setOnClickListener(this);
		((LinearLayout)findViewById(R.id.top_menu3)).setOnClickListener(this);
		((LinearLayout)findViewById(R.id.top_menu4)).setOnClickListener(this);
		
		setRefreshMissionBtnVisibility( View.VISIBLE );
	}

	/**
	 * Any value other than View.GONE looks up btn_refresh_mission and sets this activity as its
	 * listener. The GONE branch uses the field directly, so the first call must pass another
	 * value, as InitButton does.
	 */
	private void setRefreshMissionBtnVisibility( int visible )
	{
		if( visible == View.GONE )
		{
			btn_refresh_mission.setVisibility( View.VISIBLE );
			return;
		}
		
		btn_refresh_mission = (Button)findViewById( R.id.btn_refresh_mission );
		btn_refresh_mission.setOnClickListener( this );
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		super.onActivityResult(requestCode, resultCode, data);
		
		if(requestCode == REQ_CREATOR_ACTIVITY) {
			drawerLayout.closeDrawers();
		} else if(requestCode == REQ_PROFILE_ADD) {
			if(resultCode ==  1411) {
				sndMainReqHTTP(104, mFragTheme, 1);
			}
		} else if(requestCode == REQ_EDU_MANAGEMENT) {
			drawerLayout.closeDrawers();
			sndMainReqHTTP(104, mFragTheme, 1);
		} else if( requestCode == REQ_ALARMUP ) {
			// Reads beaconDpInfoList from the activity's own intent and removes its first entry
			// from mAlaramUpedBeacon. A null or empty list changes nothing.
			Intent intentFromBeaconService = getIntent();
			ArrayList<BeaconInfo> latestInsidePointBeacon = intentFromBeaconService.getParcelableArrayListExtra("beaconDpInfoList"); 
			if(latestInsidePointBeacon != null && !latestInsidePointBeacon.isEmpty()) {
				mAlaramUpedBeacon.remove(latestInsidePointBeacon.get(0));
			}
		}
	}

	/**
	 * The background bitmap is reloaded on every resume and cleared on every stop, so it is not
	 * held while the screen is hidden.
	 */
	@Override
	public void onResume() {
        super.onResume();
        setBackground();
	}
	
	@Override
	public void onPause()
	{
        super.onPause();
	}
	
	@Override
	public void onStop()
	{
        super.onStop();
        clearBackground();
	}

	/**
	 * Tears down the push and refresh receivers, the attendance service with its beacon receiver,
	 * and the attendance receiver. The unregister helpers ignore the exception raised for a
	 * receiver that was never registered.
	 */
	@Override
	public void onDestroy()
	{
		unregisterPushInitializeReceiver();
		unregisterRefreshEducationReceiver();
		attendanceBeaconService_off();
		unregisterAttendanceReceiver();
		// the daily attendance alarms call into this screen: they end with it
		if (AttendanceAlarmServiceGo.customF == this) {
			AlarmManager am = (AlarmManager)getSystemService(ALARM_SERVICE);
			// These PendingIntents are built like those in registerAlarmForAttendanceGo and
			// registerAlarmForAttendanceLeave (request code 0, explicit receiver class). They
			// match the registered ones, so cancel removes both repeating alarms.
			am.cancel(PendingIntent.getBroadcast(this, 0, new Intent(this, AttendanceAlarmServiceGo.class), 0));
			am.cancel(PendingIntent.getBroadcast(this, 0, new Intent(this, AttendanceAlarmServiceLeave.class), 0));
			AttendanceAlarmServiceGo.customF = null;
			AttendanceAlarmServiceLeave.customF = null;
		}
		super.onDestroy();
	}

	@Override
	public void onStart()
	{
		super.onStart();
	}
	
	/**
	 * Sets up the drawer panel: profile area, logout, user id, names, payment days, attendance
	 * panel, push toggle and the menu list. It also registers the push, refresh-education and
	 * attendance receivers; the unregister helpers called from onDestroy tolerate it not having
	 * run.
	 */
	public void mk_onInitListView() {
		((RelativeLayout)findViewById(R.id.profile_area)).setOnClickListener(this);
		drawerLayout = (DrawerLayout)findViewById(R.id.drawer_layout);
		
		Button s_logout = (Button)findViewById(R.id.s_logout);
		s_logout.setOnClickListener(this);
		// Starts before s_userid is assigned below. The result reaches s_userid only through
		// handler messages, which, when this method runs on the main thread, are handled after it
		// returns.
		sendUserInfo();
		
		s_userid  = (TextView)findViewById(R.id.s_userid);
		TextView 	s_userorg = (TextView)findViewById(R.id.s_userorg);
		TextView 	s_username = (TextView)findViewById(R.id.s_username);
		// Only with payments enabled and user type "1". A g_pay_status of "3" shows
		// g_pay_free_days, and any other status shows g_pay_expire_remain_days, both through the
		// billing_12 format.
		if(PelrolixConfig.instance().getPaymentEnable()){  //결제기능 열림.
			if(PelrolixConfig.instance().getGlobalUC().g_user_type.equals("1")){
				TextView      s_pay_remain_day = (TextView)findViewById(R.id.s_pay_remain_day);
				if(PelrolixConfig.instance().getGlobalUC().g_pay_status.equals("3")){
					s_pay_remain_day.setText(String.format(getString(R.string.billing_12), PelrolixConfig.instance().getGlobalUC().g_pay_free_days));
				}else{
					s_pay_remain_day.setText(String.format(getString(R.string.billing_12), PelrolixConfig.instance().getGlobalUC().g_pay_expire_remain_days));
				}
				s_pay_remain_day.setVisibility(View.VISIBLE);
			}
		}
		
		// User type "3" shows g_user_name in the organisation field and g_parent_user_name in the
		// name field. Every other type shows the organisation name and the user name.
		if(PelrolixConfig.instance().getGlobalUC().g_user_type.equals("3")) {
			s_userorg.setText(PelrolixConfig.instance().getGlobalUC().g_user_name);
			s_username.setText(PelrolixConfig.instance().getGlobalUC().g_parent_user_name);
		} else {
			s_userorg.setText(PelrolixConfig.instance().getGlobalUC().g_org_name);
			s_username.setText(PelrolixConfig.instance().getGlobalUC().g_user_name);
		}
		
		drawerView 	= findViewById(R.id.drawer);
		
		ListView leftDrawer 	= (ListView)findViewById(R.id.drawer_list);
		
		attendance_status_text = (TextView)findViewById(R.id.attendance_status_text);
		attendance_leave_status_text = (TextView)findViewById(R.id.attendance_leave_status_text);
		rl_attendance = (RelativeLayout)findViewById(R.id.rl_attendance);
		rl_attendance_divider = (RelativeLayout)findViewById(R.id.rl_attendance_divider);
		// The attendance panel starts hidden; only startAttendanceService makes it visible.
		rl_attendance.setVisibility( View.GONE );
		rl_attendance_divider.setVisibility( View.GONE );
		
		/* Push init */
		this.registerPushInitializeReceiver();
		pushToggleButton = (ToggleButton)findViewById(R.id.push_setting_tb);
		// push_setting_value defaults to false when never stored. The toggle's checked state and
		// background come from it, and broadcastReceiverForPush may later overwrite both.
		SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(this.getApplicationContext());
		Boolean pushSetting = pref.getBoolean("push_setting_value", false);
		CLog.d("ijk", "GCMIntentService push setting value is " + pushSetting);
		if (pushSetting) {
			pushToggleButton.setBackgroundDrawable(getResources().getDrawable(R.drawable.push_setting_on));
		} else {
			pushToggleButton.setBackgroundDrawable(getResources().getDrawable(R.drawable.push_setting_off));
		}
		pushToggleButton.setChecked(pushSetting);
		// A tap stores the new state and also sets is_push_setting_initialized to true. commit
		// writes synchronously on the calling thread.
		pushToggleButton.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				if (pushToggleButton.isChecked()) {
					pushToggleButton.setBackgroundDrawable(getResources().getDrawable(R.drawable.push_setting_on));
					SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(getApplicationContext()).edit();
					editor.putBoolean("push_setting_value", true);
					editor.putBoolean("is_push_setting_initialized", true);
					editor.commit();
					CLog.d("ijk", "GCMIntentService push setting is checked!!");
				} else {
					pushToggleButton.setBackgroundDrawable(getResources().getDrawable(R.drawable.push_setting_off));
					SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(getApplicationContext()).edit();
					editor.putBoolean("push_setting_value", false);
					editor.putBoolean("is_push_setting_initialized", true);
					editor.commit();
					CLog.d("ijk", "GCMIntentService push setting is unchecked!!");					
				}
			}
		});
		
		this.registerRefreshEducationReceiver();
		this.registerAttendanceReceiver();
	    
		// g_user_type must parse as an integer here, or parseInt throws. Types 0, 1 and 4 get the
		// management menu, 3 the parent menu, and every other value the default menu. The same
		// userType selects the item table below, so positions must match the chosen string array.
		int userType = Integer.parseInt(PelrolixConfig.instance().getGlobalUC().g_user_type);
		switch(userType) {
		case 0:
		case 1:
		case 4: 
			mLeftMenuDrawerStringArr = getResources().getStringArray(R.array.drawer_list_manage);
			break;
		case 3: {	
			mLeftMenuDrawerStringArr = getResources().
					getStringArray(R.array.drawer_list_name_for_parent);
		}
			break;
		default: {
			mLeftMenuDrawerStringArr = getResources().getStringArray(R.array.drawer_list_name);			
		}
			break;
		}
		
		for(int i=0; i<mLeftMenuDrawerStringArr.length; i++) {
			drawer_data.add(new DrawerListItem("a", 1, true));
		}
		leftDrawer.setAdapter(new DrawerAdapter(this, R.layout.drawer_list_item1, mLeftMenuDrawerStringArr));

		leftDrawer.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// For types 0, 1 and 4, positions 0 to 3 open admin screens, 4 to 8 call
				// call_reqTeamSelect with 1 to 5, and 9 opens ChangeClassActvity. Every other
				// type, including 3, uses the second table: 0 to 4 call call_reqTeamSelect with 1
				// to 5, 5 opens ChangeClassActvity, and 6 opens ParentNameListActivity.
				switch(userType) {
				case 0:
				case 1:
				case 4: 
					{
						switch (position) {			
						case 0:
							Intent addQuickEduIntent = new Intent();
							addQuickEduIntent.setClass(getApplicationContext(), AdminEduQuickModeActivity.class);
							startActivity(addQuickEduIntent);
							break;
			
						case 1:
							// With no educations in the shared list, a toast is shown instead of
							// opening the edit screen.
							if (PelrolixConfig.instance().getGlobalEC().isEmpty()) {
								Toast.makeText(mContext, R.string.csf_op5, Toast.LENGTH_LONG).show();
							} else {
								Intent editEduIntent = new Intent();
								editEduIntent.setClass(getApplicationContext(), AdminEduManageActivity.class);
								startActivityForResult( editEduIntent, REQ_EDU_MANAGEMENT );
							}
							break;
						case 2:
							Intent basicEduIntent = new Intent();
							basicEduIntent.setClass(getApplicationContext(), AdminBasicEduListActivity.class);
							startActivityForResult( basicEduIntent, REQ_CREATOR_ACTIVITY );
							break;
						case 3:
							Intent myEduIntent = new Intent();
							myEduIntent.setClass(getApplicationContext(), AdminMyEduListActivity.class);
							startActivityForResult( myEduIntent, REQ_CREATOR_ACTIVITY );
							break;
						case 4:
							mFragTheme.call_reqTeamSelect(1);
							drawerLayout.closeDrawers();
							break;
						case 5:
							initializeMessageListIndex();
							mFragTheme.call_reqTeamSelect(2);
							drawerLayout.closeDrawers();
							break;
						case 6:
							mFragTheme.call_reqTeamSelect(3);
							drawerLayout.closeDrawers();
							break;
						case 7:
							mFragTheme.call_reqTeamSelect(4);
							drawerLayout.closeDrawers();
							break;
						case 8:
							mFragTheme.call_reqTeamSelect(5);
							drawerLayout.closeDrawers();
							break;
						case 9:
							Intent intentF = new Intent();
							intentF.setClass(getApplicationContext(), ChangeClassActvity.class);
							startActivityForResult(intentF, REQ_PROFILE_ADD);
							
							drawerLayout.closeDrawers();
							break;
						}
					}
					break;
				case 2: default: {
					switch (position) {
					case 0:
						mFragTheme.call_reqTeamSelect(1);
						drawerLayout.closeDrawers();
						break;
					case 1:
						initializeMessageListIndex();					
						mFragTheme.call_reqTeamSelect(2);
						drawerLayout.closeDrawers();
						break;
					case 2:
						mFragTheme.call_reqTeamSelect(3);
						drawerLayout.closeDrawers();
						break;
					case 3:
						mFragTheme.call_reqTeamSelect(4);
						drawerLayout.closeDrawers();
						break;
					case 4:
						mFragTheme.call_reqTeamSelect(5);
						drawerLayout.closeDrawers();
						break;
					case 5:
						Intent intentChangeClass = new Intent();
						intentChangeClass.setClass(getApplicationContext(), ChangeClassActvity.class);
						startActivityForResult(intentChangeClass, REQ_PROFILE_ADD);
						break;
					case 6:
						Intent intentParent = new Intent();
						intentParent.setClass(getApplicationContext(), ParentNameListActivity.class);
						startActivity(intentParent);
						
						drawerLayout.closeDrawers();
						break;
					}
				}
					break;
				}
			}
		});
	}

	/**
	 * Resets all five tabs to the inactive look, then shows the active text of tab iFlag; a value
	 * outside 0–4 leaves every tab inactive. Every active tab except 1 also resets the message
	 * list positions. All views are looked up again on each call.
	 */
	public void menu_selector(int iFlag){
		
		TextView menu0_imgText = (TextView) findViewById(R.id.top_menu0_img_text);
		TextView menu1_imgText = (TextView) findViewById(R.id.top_menu1_img_text);
		TextView menu2_imgText = (TextView) findViewById(R.id.top_menu2_img_text);
		TextView menu3_imgText = (TextView) findViewById(R.id.top_menu3_img_text);
		TextView menu4_imgText = (TextView) findViewById(R.id.top_menu4_img_text);
		
		ImageView menu0_img = (ImageView) findViewById(R.id.top_menu0_img);
		TextView menu0_txt = (TextView) findViewById(R.id.top_menu0_txt);
		
		ImageView menu1_img = (ImageView) findViewById(R.id.top_menu1_img);
		TextView menu1_txt = (TextView) findViewById(R.id.top_menu1_txt);
		
		ImageView menu2_img = (ImageView) findViewById(R.id.top_menu2_img);
		TextView menu2_txt = (TextView) findViewById(R.id.top_menu2_txt);
		
		ImageView menu3_img = (ImageView) findViewById(R.id.top_menu3_img);
		TextView menu3_txt = (TextView) findViewById(R.id.top_menu3_txt);
		
		ImageView menu4_img = (ImageView) findViewById(R.id.top_menu4_img);
		TextView menu4_txt = (TextView) findViewById(R.id.top_menu4_txt);
		
		// For user type "1", tab 1 is relabelled with academy_19 and its assess backgrounds on
		// every call, before the active state is chosen.
		if(PelrolixConfig.instance().getGlobalUC().g_user_type.equals("1")) {
			menu1_txt.setBackgroundResource(R.drawable.academy_btn_assess_on);
			menu1_imgText.setBackgroundResource(R.drawable.academy_btn_assess);
			menu1_txt.setText(getString(R.string.academy_19));
			menu1_imgText.setText(getString(R.string.academy_19));
		}
		
		//비활성때
		menu0_img.setVisibility(View.GONE);
		menu0_imgText.setVisibility(View.VISIBLE);
		menu1_img.setVisibility(View.GONE);
		menu1_imgText.setVisibility(View.VISIBLE);
		menu2_img.setVisibility(View.GONE);
		menu2_imgText.setVisibility(View.VISIBLE);
		menu3_img.setVisibility(View.GONE);
		menu3_imgText.setVisibility(View.VISIBLE);
		menu4_img.setVisibility(View.GONE);
		menu4_imgText.setVisibility(View.VISIBLE);
		
		menu0_txt.setVisibility(View.GONE);
		menu1_txt.setVisibility(View.GONE);
		menu2_txt.setVisibility(View.GONE);
		menu3_txt.setVisibility(View.GONE);
		menu4_txt.setVisibility(View.GONE);

		//활성
		if (iFlag == 0) {
			menu0_imgText.setVisibility(View.GONE);
			menu0_txt.setVisibility(View.VISIBLE);
			initializeMessageListIndex();
		} else if (iFlag == 1) {
			menu1_imgText.setVisibility(View.GONE);
			menu1_txt.setVisibility(View.VISIBLE);
		} else if (iFlag == 2) {
			menu2_imgText.setVisibility(View.GONE);
			menu2_txt.setVisibility(View.VISIBLE);
			initializeMessageListIndex();
		} else if (iFlag == 3) {
			menu3_imgText.setVisibility(View.GONE);
			menu3_txt.setVisibility(View.VISIBLE);
			initializeMessageListIndex();
		} else if (iFlag == 4) {
			menu4_imgText.setVisibility(View.GONE);
			menu4_txt.setVisibility(View.VISIBLE);
			initializeMessageListIndex();
		}
    }
	
	/**
	 * Requests the profile list on a new thread each call, with nAPI 127 and mResponseHandler. The
	 * thread only sends; the view change comes back as handler message 1 or 2.
	 */
	public void sendUserInfo(){
		new Thread(new Runnable() {
			public void run() {
						
    			HTTP_Network network = new HTTP_Network();
    			network.nAPI = 127;
                network.responseHandler = mResponseHandler;
                
                ArrayList<NameValuePair> params = new ArrayList<NameValuePair>();
                params.add(new BasicNameValuePair("type", "getProfileList"));
                params.add(new BasicNameValuePair("session", PelrolixConfig.instance().getGlobalUC().g_session_code.trim()));
                
                // Unlike the attendance and logout URLs, this one is not passed through
                // jspConvertToDo.
                final String url = PelrolixConfig.instance().getPrefixURL() + "user/getProfileList.jsp";
                
                network.request(url, params);
        	}
    	}).start();
	}
	
	// user 출석 기록
	public void sendUserAttend(final String cTime, final String commuteType){
		// Only the thread that finds isSendingCommuteAPI false sends, so two beacon events close
		// together produce a single request. The success path does not clear the flag here;
		// attendanceBeaconService_off, which handler messages 3 and 4 call, clears it.
		new Thread(new Runnable() {
			public void run() {
				HTTP_Network network = new HTTP_Network();
				network.nAPI = 1001;
				network.responseHandler = mResponseHandlerAttendance;
                
               	ArrayList<NameValuePair> params = new ArrayList<NameValuePair>();
				params.add(new BasicNameValuePair("type", "sendCommute"));
				params.add(new BasicNameValuePair("session", PelrolixConfig.instance().getGlobalUC().g_session_code.trim()));
				params.add(new BasicNameValuePair("org_code", PelrolixConfig.instance().getGlobalUC().g_org_code));
				
				params.add(new BasicNameValuePair("commute_type", commuteType));
				params.add(new BasicNameValuePair("commute_time", cTime));
                
               	String url = PelrolixConfig.instance().getPrefixURL() + "attend/sendCommute.jsp";
               	url = PelrolixUtil.jspConvertToDo(url);	//------------ JSP를 .DO로 변경시켜준다.
               	
				boolean isFirst;
				synchronized (CustomFragment.this) {
					isFirst = !isSendingCommuteAPI;
					isSendingCommuteAPI = true;
				}
				if(isFirst){
					CLog.d("ijk", "sendCommute api call!!!!");
					network.request(url, params); 
				}
			}
    	}).start();
	}

	/**
	 * Created during the activity's field initialisation, so its messages run on the main thread,
	 * and network threads post to it to touch views. Message 1 shows the user id, 2 clears it, and
	 * 3 and 4 finish a go or leave record.
	 */
	final Handler handler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			if (msg.what == 1) {
				s_userid.setText(mUserInfo.getUser_id());
				CLog.d("JH", "User ID : " + mUserInfo.getUser_id().toString());
			} else if (msg.what == 2) {
				s_userid.setText("");
			} else if (msg.what == 3) {
				// Dialog fields come from separate SimpleDateFormat patterns in the device time
				// zone, so hours and minutes are not padded; for example, 8:05 yields hour12 "8"
				// and minute "5".
				Date date = new Date(commuteTimeUTC);
				SimpleDateFormat yearf = new SimpleDateFormat("yyyy");
				SimpleDateFormat monthf = new SimpleDateFormat("M");
				SimpleDateFormat dayf = new SimpleDateFormat("d");
				SimpleDateFormat ampmf = new SimpleDateFormat("a");
				SimpleDateFormat hour24f = new SimpleDateFormat("H");
				SimpleDateFormat hour12f = new SimpleDateFormat("K");
				SimpleDateFormat minutef = new SimpleDateFormat("m");

				String year = yearf.format(date);
				String month = monthf.format(date);
				String day = dayf.format(date);
				String ampm = ampmf.format(date);
				String hour12 = hour12f.format(date);
				String hour24 = hour24f.format(date);
				String minute = minutef.format(date);

				String attendMessage = String.format(getString(R.string.themef_op28), year, month, day, ampm, hour12, minute);
				CLog.d("ijk", "AttendanceAlarmService!!! go time is " + attendMessage);
				attendanceDialog = new AlertDialog.Builder(mContext)
				.setIcon(R.drawable.inslogo100)
				.setTitle(getString(R.string.themef_op27))
				.setMessage(attendMessage)
				.setPositiveButton(getString(R.string.profile_op7),
						new DialogInterface.OnClickListener(){
					public void onClick(DialogInterface dialog, int whichButton){
						dialog.dismiss();
					}
				}).show();

				// The go is recorded in the shared config before the service stops. Stopping also
				// clears isSendingCommuteAPI and unregisters the beacon receiver, so later beacon
				// events are not received until an alarm restarts the service.
				PelrolixConfig.instance().getGlobalUC().g_attendance_go = "1";
				attendanceBeaconService_off();

				String statusFormat = getString(R.string.themef_op30);
				int hour = Integer.parseInt(hour24);
				String ampmText;
				// Converts the 24-hour reading for the status text. Hours 0–11 use csf_op23 with
				// the hour unchanged, 12 uses csf_op24 with 12, and 13–23 use csf_op24 with 12
				// subtracted; for example, 13:05 gives csf_op24, "1", "5".
				if (hour >= 12) {
					ampmText = mContext.getString(R.string.csf_op24);
					if (hour >= 13) {
						hour -= 12;
					}
				} else {
					ampmText = mContext.getString(R.string.csf_op23);
				}
				attendance_status_text.setText(String.format(statusFormat, ampmText, Integer.toString(hour), minute));
			} else if (msg.what == 4) {
				// Same steps as message 3, but with the leave texts themef_op29 and themef_op31
				// and the g_attendance_leave flag.
				Date date = new Date(commuteTimeUTC);
				SimpleDateFormat yearf = new SimpleDateFormat("yyyy");
				SimpleDateFormat monthf = new SimpleDateFormat("M");
				SimpleDateFormat dayf = new SimpleDateFormat("d");
				SimpleDateFormat ampmf = new SimpleDateFormat("a");
				SimpleDateFormat hour24f = new SimpleDateFormat("H");
				SimpleDateFormat hour12f = new SimpleDateFormat("K");
				SimpleDateFormat minutef = new SimpleDateFormat("m");

				String year = yearf.format(date);
				String month = monthf.format(date);
				String day = dayf.format(date);
				String ampm = ampmf.format(date);
				String hour12 = hour12f.format(date);
				String hour24 = hour24f.format(date);
				// show noon as 12 instead of 0
				String hourText = hour12.equals("0") && hour24.equals("12") ? "12" : hour12;
				String minute = minutef.format(date);

				String attendMessage = String.format(getString(R.string.themef_op29), year, month, day, ampm, hourText, minute);
				CLog.d("ijk", "AttendanceAlarmService!!! leave time is " + attendMessage);
				attendanceDialog = new AlertDialog.Builder(mContext)
				.setIcon(R.drawable.inslogo100)
				.setTitle(getString(R.string.themef_op27))
				.setMessage(attendMessage)
				.setPositiveButton(getString(R.string.profile_op7),
						new DialogInterface.OnClickListener(){
					public void onClick(DialogInterface dialog, int whichButton){
						dialog.dismiss();
					}
				}).show();

				PelrolixConfig.instance().getGlobalUC().g_attendance_leave = "1";
				attendanceBeaconService_off();

				String statusFormat = getString(R.string.themef_op31);
				int hour = Integer.parseInt(hour24);
				String ampmText;
				if (hour >= 12) {
					ampmText = mContext.getString(R.string.csf_op24);
					if (hour >= 13) {
						hour -= 12;
					}
				} else {
					ampmText = mContext.getString(R.string.csf_op23);
				}
				attendance_leave_status_text.setText(String.format(statusFormat, ampmText, Integer.toString(hour), minute));
			}
		}
	};

	/**
	 * Runs on the thread that sendUserInfo started. On HTTP 200 it parses profile_info as an
	 * array: a non-null array sends message 1, null sends message 2, and an unparsable body or
	 * missing entity sends nothing. Any other status throws ClientProtocolException.
	 */
	ResponseHandler<String> mResponseHandler = new ResponseHandler<String>() {

		@Override
		public String handleResponse(HttpResponse response) throws IOException {

			int status = response.getStatusLine().getStatusCode();
			if (status == HttpStatus.SC_OK) {

				HttpEntity entity = response.getEntity();

				if (entity != null) {

					byte[] data = EntityUtils.toString(entity).getBytes(Charset.forName("UTF-8"));

					boolean isConvert = false;

					ParserJson mParserJson = new ParserJson();

					isConvert = mParserJson.convJson(data);

					if(isConvert == true){
						//Json 파싱을 한다.

						ArrayList<String> mProfileInfo = null;

						String profileInfo = mParserJson.parsingObject("profile_info");

						mProfileInfo = mParserJson.parsingArray(profileInfo);

						if(mProfileInfo != null){

							mUserInfo = new UserInfo();

							// Each entry overwrites the id, so with several profiles the last
							// entry's user_email is kept.
							for(int i = 0; i < mProfileInfo.size(); i ++){

								mParserJson.chgJson( mProfileInfo.get(i));

								mUserInfo.setUser_id( mParserJson.parsingObject("user_email") );

							}

							// mUserInfo is written on the network thread and read on the main
							// thread; the message hand-off orders the write before the read.
							Message msg = handler.obtainMessage();
							msg.what = 1;
							handler.sendMessage(msg); 
						}else{
							Message msg = handler.obtainMessage();
							msg.what = 2;
							handler.sendMessage(msg); 
						}
					}
				}
			} else {
				throw new ClientProtocolException("Unexpected response status: " + status);
			}
			return null;
		}
	};
	
	/**
	 * Runs on the sendUserAttend thread. A non-200 status clears isSendingCommuteAPI before
	 * throwing, so the next beacon event may send again. For a parsed body, result "0" sends
	 * message 3 or 4 according to commuteTypeGlobal; any other result is only logged or ignored,
	 * and the flag stays set.
	 */
	ResponseHandler<String> mResponseHandlerAttendance = new ResponseHandler<String>() {
        @Override
        public String handleResponse(HttpResponse response) throws IOException {
            
        int status = response.getStatusLine().getStatusCode();
        if (status != HttpStatus.SC_OK) {
        	isSendingCommuteAPI = false;
            throw new ClientProtocolException("Unexpected response status: " + status);
        }   
        
        HttpEntity entity = response.getEntity();
        
	    	//UI에 접근을 해야 하기 때문에 핸들러에서 화면 출력을 한다.
	        CLog.d("JH", "API 1001 Success # status : " + status);
            
	        
	        if (entity != null) {
				byte[] data = EntityUtils.toString(entity).getBytes(Charset.forName("UTF-8"));
				
				boolean isOk = false;
				
				ParserJson mParserJson = new ParserJson();
				isOk = mParserJson.convJson(data);
				
				if(isOk == true){
					//Json 파싱을 한다.
					String result = mParserJson.parsingObject("result");

					if(result.equals("0")){
						
						//정상동작.
						if(commuteTypeGlobal.equals("0")){
							Message msg = handler.obtainMessage();
							msg.what = 3;
							handler.sendMessage(msg); 
						}else{
							Message msg = handler.obtainMessage();
							msg.what = 4;
							handler.sendMessage(msg); 
						}
					}else{
						if(result.equals("100")){
							CLog.d("ijk", "sendCommute api call!!!! this is not student.");
						}else if(result.equals("101")){
							CLog.d("ijk", "sendCommute api call!!!! already registered.");
						}
					}
				}	        
	        } 
            return null;
        }
    };

	/**
	 * Requests that Bluetooth be turned on when there is no adapter or it is off; the request is
	 * made with REQUEST_ENABLE_BT.
	 */
	public void BluetoothSetting() {
		mBluetoothManager = (BluetoothManager) getSystemService(Context.BLUETOOTH_SERVICE);
		mBluetoothAdapter = mBluetoothManager.getAdapter();
		if (mBluetoothAdapter == null || !mBluetoothAdapter.isEnabled()) {
			Intent enableBtIntent = new Intent(
					BluetoothAdapter.ACTION_REQUEST_ENABLE);
			startActivityForResult(enableBtIntent, REQUEST_ENABLE_BT);
		}
	}
    
	/**
	 * Reuses the existing receiver if one was created, registers it for the beacon event and
	 * starts RECOBackgroundMonitoringService. Every event goes to updateInfo, and
	 * BeaconService_off undoes both steps.
	 */
	public void BeaconService_on() {
        if (broadcastReceiver == null)
		{
			broadcastReceiver = new BroadcastReceiver()
			{
				@Override
				public void onReceive(Context context, Intent intent) {
					updateInfo(intent);
				}
			};
		}
		registerBeaconEventReceiver(broadcastReceiver);
		startService(new Intent(getApplicationContext(), RECOBackgroundMonitoringService.class));
	}
	
	public void BeaconService_off() {
		
		// The service is stopped only if ActivityManager lists it as running, and the receiver is
		// unregistered only if this activity holds one.
		if(isBeaconServiceRunning( RECOBackgroundMonitoringService.class ) == true)
		{
			stopService(new Intent(getApplicationContext(), RECOBackgroundMonitoringService.class));
		}
		
		if(broadcastReceiver != null)
		{
			unregisterReceiver(broadcastReceiver);
			broadcastReceiver = null;
		}
	}
	
	/**
	 * Same pattern as BeaconService_on, but for RECOBackgroundMonitoringServiceAttendance and a
	 * receiver that records commutes.
	 */
	public void attendanceBeaconService_on() {
        if (broadcastReceiverAttendance == null)
		{
        	broadcastReceiverAttendance = new BroadcastReceiver()
			{
				@Override
				public void onReceive(Context context, Intent intent) {
					CLog.d("ijk", "attendanceBeaconService_on onReceive!!!");
					// 미션 비콘 서비스도 같은 action 으로 보내므로 출석 비콘만 출석으로 친다
					if (!PelrolixConfig.instance().getGloablATC().getAttendanceInfoList().contains(new BeaconMissionInfo(
							intent.getStringExtra("UUID"), intent.getStringExtra("MAJOR"), intent.getStringExtra("MINOR")))) {
						return;
					}
					
					// The device clock hour decides the record type. Hours 0–11 send a go ("0")
					// only while g_attendance_go is "0"; 12–23 send a leave ("1") only while
					// g_attendance_leave is "0". commuteTimeUTC and commuteTypeGlobal are set
					// before sendUserAttend so the response handler can read them. For example, an
					// event at 14:20:07 with g_attendance_leave "0" sends a commute_time ending
					// "_14_20_07" with type "1".
					long now = System.currentTimeMillis();
					Date date = new Date(now);
					SimpleDateFormat sdf = new SimpleDateFormat("H");
					String dateformat = sdf.format(date);
					int hour = Integer.parseInt(dateformat);
					if (hour >= 0 && hour <= 11) {
						if(PelrolixConfig.instance().getGlobalUC().g_attendance_go.equals("0")){
							CLog.d("ijk", "sendUserAttend!!! time is " + now + " commuteType is " + 0);
							commuteTimeUTC = now;
							commuteTypeGlobal = "0";
							sendUserAttend(getTimeFormat(now), "0");		
						}
					} else {
						if(PelrolixConfig.instance().getGlobalUC().g_attendance_leave.equals("0")){
							CLog.d("ijk", "sendUserAttend!!! time is " + now + " commuteType is " + 1);
							commuteTimeUTC = now;
							commuteTypeGlobal = "1";
							sendUserAttend(getTimeFormat(now), "1");
						}
					}
				}
			};
		}
		registerBeaconEventReceiver(broadcastReceiverAttendance);
		startService(new Intent(getApplicationContext(), RECOBackgroundMonitoringServiceAttendance.class));
	}

	/** Registers a receiver of the beacon event, which only the app's own beacon services may send. */
	private void registerBeaconEventReceiver(BroadcastReceiver receiver) {
		// Both branches filter on the same ACTION_DISPLAY_EVENT, so while both receivers are
		// registered, each receives every beacon event.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
			registerReceiver(receiver, new IntentFilter(RECOBackgroundMonitoringService.ACTION_DISPLAY_EVENT), Context.RECEIVER_NOT_EXPORTED);
		} else {
			registerReceiver(receiver, new IntentFilter(RECOBackgroundMonitoringService.ACTION_DISPLAY_EVENT), BEACON_EVENT_PERMISSION, null);
		}
	}

	/**
	 * Also clears isSendingCommuteAPI, which lets sendUserAttend send again once the service
	 * restarts.
	 */
	public void attendanceBeaconService_off() {
		if(isBeaconServiceRunning( RECOBackgroundMonitoringServiceAttendance.class ) == true)
		{
			stopService(new Intent(getApplicationContext(), RECOBackgroundMonitoringServiceAttendance.class));
		}

		if(broadcastReceiverAttendance != null)
		{
			unregisterReceiver(broadcastReceiverAttendance);
			broadcastReceiverAttendance = null;
		}
		
		isSendingCommuteAPI = false;
	}
	
	/**
	 * Starts the attendance service and its receiver only when the service is not already running;
	 * if it is running, nothing changes.
	 */
	public void attendanceBeaconServiceOnAfterCheck(){
		if(isBeaconServiceRunning( RECOBackgroundMonitoringServiceAttendance.class ) == true)
		{
			
		}else{
			attendanceBeaconService_on();
		}		
	}
	
	/**
	 * Repeats daily from the next 00:00, inexactly and on RTC, so the alarm does not wake a
	 * sleeping device and may fire late. setTriggerTime keeps the current seconds, so registering
	 * at 9:30:15 first fires near 00:00:15 the next day.
	 */
	public void registerAlarmForAttendanceGo(){
		Intent intent = new Intent(this, AttendanceAlarmServiceGo.class);
        PendingIntent sender = PendingIntent.getBroadcast(this, 0, intent, 0);
        
		AlarmManager am = (AlarmManager)getSystemService(ALARM_SERVICE);
        
        long firstTime = setTriggerTime(0, 0);
        showAttendanceTime(firstTime, "Go");
        am.setInexactRepeating(AlarmManager.RTC, firstTime, AlarmManager.INTERVAL_DAY, sender);
	}
	
	public void registerAlarmForAttendanceLeave(){
		Intent intent = new Intent(this, AttendanceAlarmServiceLeave.class);
        PendingIntent sender = PendingIntent.getBroadcast(this, 0, intent, 0);
        
		AlarmManager am = (AlarmManager)getSystemService(ALARM_SERVICE);
        
        // Same as the go alarm, but first due at 12:00. Both use request code 0 and are told apart
        // by their explicit receiver class.
        long firstTime = setTriggerTime(12, 0);
        showAttendanceTime(firstTime, "Leave");
        am.setInexactRepeating(AlarmManager.RTC, firstTime, AlarmManager.INTERVAL_DAY, sender);
	}
	
	// next time (now or later) at which the clock shows hour:minute
	private long setTriggerTime(int hour, int minute){
        // Works from the current clock hour and minute in the device time zone and only adds or
        // subtracts whole minutes and hours, so the seconds and milliseconds of now carry into the
        // result. For a 12:00 target: at 9:30 it adds 3 hours to 12:30, then subtracts 30 minutes
        // at the end; at 14:10 it adds 22 hours and subtracts 10 minutes, giving 12:00 next day;
        // at 12:00 it returns now.
        long triggerTime 	= System.currentTimeMillis();
        
        Date date 	= new Date(triggerTime);
        SimpleDateFormat hourf = new SimpleDateFormat("H");
        SimpleDateFormat minutef = new SimpleDateFormat("m");
        
        String dateformath 	= hourf.format(date);
        String dateformatm 	= minutef.format(date);
        
        int int_hour 	= Integer.parseInt(dateformath);
        int int_minute 	= Integer.parseInt(dateformatm);
        
        int int_hour2	= hour;
        int int_minute2 	= minute;

        long gap 	= 0;
        long second = 1000;
        long minuteL = 60;
        
        if(int_hour == int_hour2){	// 시간이 같고
        	
        	if(int_minute == int_minute2){
        		return triggerTime;
        	}
        	else if(int_minute < int_minute2){
        		gap = ((int_minute2-int_minute)*minuteL) * second;
        		return triggerTime + gap;
        	}
        	
        	triggerTime += AlarmManager.INTERVAL_DAY;	// 다음날 같은 시각
        }
        else if(int_hour < int_hour2){	// alarm 설정해야 할 시각이 더 크면
        	gap = ((int_hour2-int_hour)*minuteL*minuteL)*second;// gap은 millisecond단위
        	triggerTime += gap;
        	
        	if(int_minute == int_minute2 ){
        		return triggerTime;
        	}
        	else if(int_minute < int_minute2){
        		gap = ((int_minute2-int_minute)*minuteL)*second;
        		return triggerTime + gap;
        	}
        }
        else{	// 지금 시간이 더 크면 -- from next day
        	gap = ((24-(int_hour-int_hour2))*minuteL*minuteL)*second;
        	triggerTime += gap;
        	
        	if(int_minute == int_minute2 ){
        		return triggerTime;
        	}
        	else if(int_minute < int_minute2){
        		gap = ((int_minute2-int_minute)*minuteL)*second;
        		return triggerTime + gap;
        	}
        }
        
        // Reached whenever the current minute is past the target minute. The hour step overshot by
        // that many minutes, which are removed here; for example, 12:20 plus one day minus 20
        // minutes gives 12:00 the next day.
        triggerTime -= ((int_minute-int_minute2)*minuteL*second);
        
        return triggerTime;
	}
	
	/**
	 * Only logs the computed trigger time as year, month, day, hour and minute; it changes no
	 * state.
	 */
	private void showAttendanceTime(long time, String status){
		Date date 	= new Date(time);
        SimpleDateFormat yearf = new SimpleDateFormat("yyyy");
        SimpleDateFormat monthf = new SimpleDateFormat("M");
        SimpleDateFormat dayf = new SimpleDateFormat("d");
        SimpleDateFormat hour24f = new SimpleDateFormat("H");
        SimpleDateFormat minutef = new SimpleDateFormat("m");
        
        String year 	= yearf.format(date);
        String month 	= monthf.format(date);
        String day 	= dayf.format(date);
        String hour 	= hour24f.format(date);
        String minute 	= minutef.format(date);

		CLog.d("ijk", "AttendanceAlarmService register!!! " + status + " " + year + "/" + month + "/" + day + " " + hour + "h " + minute + "m");
	}
	
	/**
	 * Scans the services reported by ActivityManager and matches on the fully qualified class
	 * name. From Android 8, getRunningServices reports only the caller's own services.
	 */
	private boolean isBeaconServiceRunning( Class<?> cls )
	{
		boolean running = false;
		
		ActivityManager manager = (ActivityManager)getSystemService(Context.ACTIVITY_SERVICE);
		List< ActivityManager.RunningServiceInfo > services = manager.getRunningServices( Integer.MAX_VALUE );
		
		for ( int i = 0; i < services.size(); i++) 
		{
			ActivityManager.RunningServiceInfo service = services.get(i);
			
			if (cls.getName().equals(service.service.getClassName()) )
			{
				running = true;
				break;
			}
		}

		return running;
	}

	/**
	 * Handles mission beacon events; only "inside" events act. Each mission with
	 * g_mission_isbeacon "1" whose beacon list holds an equal beacon is opened if still closed,
	 * the mission list is redrawn, and an alarm runs unless the beacon is already in
	 * mAlaramUpedBeacon. An already open mission is left alone.
	 */
	private void updateInfo(Intent intent)
	{

		String side = intent.getStringExtra("SIDE");
		
		String beaconUUID = intent.getStringExtra("UUID");
		String beaconMajor = intent.getStringExtra("MAJOR");
		String beaconMinor = intent.getStringExtra("MINOR");

		BeaconMissionInfo targetBeaconInfo = new BeaconMissionInfo(beaconUUID, beaconMajor, beaconMinor);

		if(side.equals("inside")) {
			for (int i = 0; i < PelrolixConfig.instance().getGloablEMC().size(); i++) {
				
				if("1".equals(PelrolixConfig.instance().getGloablEMC().get(i).g_mission_isbeacon)) {
					
					ArrayList<BeaconMissionInfo> beacons = PelrolixConfig.instance().getGloablEMC().get(i).getBeaconMssionInfoList();
					for(int j=0 ; j<beacons.size() ; j++) {
						BeaconMissionInfo compareBeacon = beacons.get(j);
						if(compareBeacon.equals(targetBeaconInfo)) {	//receiver가 감지한 비컨이 아직 미션에 있는 상태라면
							if (!PelrolixConfig.instance().getGloablEMC().get(i).g_mission_isopen) {
								PelrolixConfig.instance().getGloablEMC().get(i).g_mission_isopen = true;
								// The receiver was registered without a handler, so onReceive, and
								// with it this adapter refresh, runs on the main thread.
								mFragMisson.adapter.notifyDataSetChanged();
								if (!mAlaramUpedBeacon.contains(targetBeaconInfo)) {
									beaconAlramUp(compareBeacon);
								}
							}
						}
					}
				}
			}
		}
	}

	/**
	 * Debounce flag for beaconAlramUp. It is set on the main thread and cleared on a Timer thread,
	 * hence volatile.
	 */
	private volatile boolean repeatBuffer = false;
	
	public void clearAlaramUpedBeacon(){
		if(mAlaramUpedBeacon != null){
			mAlaramUpedBeacon = new ArrayList<BeaconMissionInfo>();
		}
	}

	/**
	 * Drops any call within 500 ms of the last accepted one; the timer clears the flag and then
	 * cancels its own thread. An accepted call adds the beacon to mAlaramUpedBeacon, sends
	 * BROADCAST_FINISH_BEACON_ACTIVITY_ACTION and shows the csf_op15 toast.
	 */
	public void beaconAlramUp(BeaconMissionInfo compareBeaconInfo) {
		if(repeatBuffer){
			return;
		}
		
		// ignore further alarms for 500 ms
		final Timer timer = new Timer();
		timer.schedule(new TimerTask() {
			@Override
			public void run() { 
				repeatBuffer = false;
				timer.cancel();
			}
		}, 500);
		repeatBuffer = true;
		mAlaramUpedBeacon.add(compareBeaconInfo);

		ArrayList<BeaconInfo> beaconList = new ArrayList<BeaconInfo>();
		BeaconInfo beacon = new BeaconInfo();
        beacon.setBeaconX(Integer.valueOf(compareBeaconInfo.getX()));
        beacon.setBeaconY(Integer.valueOf(compareBeaconInfo.getY()));
        beacon.setBeaconLinkList(compareBeaconInfo.getBeacon_link());
        beacon.setBeaconIndex(compareBeaconInfo.getBeacon_index());
        beacon.setBeaconTag(compareBeaconInfo.getBeacon_tag());
        beaconList.add(beacon);
        if(!beaconList.isEmpty()) {
        	mAlaramUpedBeacon.remove(beaconList.get(0));
        }
		
		Intent intent4FinishBeaconDeployConfirmActivity = new Intent( BeaconDeployConfirmActivity.BROADCAST_FINISH_BEACON_ACTIVITY_ACTION );
		sendBroadcast( intent4FinishBeaconDeployConfirmActivity );
		
    	Toast.makeText(mContext, R.string.csf_op15, Toast.LENGTH_SHORT).show();
	}

    // 로그아웃 보내기
    void sendLogOut(){
           	
       	// Logs out with an asynchronous POST carrying type=logout and device_id.
       	// LogoutResponseHandler then turns off auto login and returns to the intro screen.
       	RequestParams params = new RequestParams();
       	AsyncHttpClient client = new AsyncHttpClient();
       	params.put("type", "logout");
       	
       	String bt_mac;
    	BluetoothAdapter mBtAdapter = BluetoothAdapter.getDefaultAdapter();
    	// Without a Bluetooth adapter, a fixed literal string is sent as device_id.
    	if(mBtAdapter == null){
    		//no bluetooth capabilities.
    		bt_mac = "deviceEmulator6164!";
    	}else{
    		bt_mac = mBtAdapter.getAddress();
    	}
    	CLog.d("ijk", "Logout bt mac is " + bt_mac);
       	
    	params.put("device_id", bt_mac);
       	           
       	client.post(PelrolixUtil.jspConvertToDo(PelrolixConfig.instance().getPrefixURL() + "login/logout.jsp"), params, new LogoutResponseHandler());
    	
       	CLog.d("ijk", "sendLogOut request!!!");
    }
    
    /**
     * Failure and success end the same way: auto login is turned off and Intro starts in a new,
     * cleared task. On success, the body must parse as JSON with an int result and string
     * result_desc and type; if any is missing, the exception is swallowed and neither step runs.
     */
    public class LogoutResponseHandler extends TextHttpResponseHandler{
        
        @Override
        public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
        	
        	CLog.d("ijk", "sendLogOut response fail!!!");
        	
        	//인트로 화면으로.(비자동로그인 처리)
    		PelrolixUtil.PreferenceUtil.setLoginAuto(CustomFragment.this, false);
    		restartIntro();
        	
        }
        
        @Override
        public void onSuccess(int statusCode, Header[] headers, String responseString) {
        	
            try {
            	
                JSONObject response = new JSONObject(responseString);
                int result = response.getInt("result");
                String result_desc = response.getString("result_desc");
                String type = response.getString("type");
                
                CLog.d("ijk", "sendLogOut response result:" + result + "/result_desc:" + result_desc + "/type:" + type);
                
                //인트로 화면으로.(비자동로그인 처리)
        		PelrolixUtil.PreferenceUtil.setLoginAuto(CustomFragment.this, false);
        		restartIntro();
                
        	} catch (Exception e) {
        		
        	}
        }
    }
	
	/**
	 * Registered in mk_onInitListView and removed in onDestroy through
	 * unregisterPushInitializeReceiver.
	 */
	private void registerPushInitializeReceiver() {
		IntentFilter filter = new IntentFilter(BROADCAST_PUSH_INITIALIZE_ACTION);	
		this.registerReceiver(broadcastReceiverForPush, filter);
	}
	
	/**
	 * unregisterReceiver throws IllegalArgumentException for a receiver that is not registered.
	 * That and any other Exception is ignored, while other throwables are rethrown.
	 */
	private void unregisterPushInitializeReceiver() {
		try{
		this.unregisterReceiver(broadcastReceiverForPush);
		}catch(Exception e){
			
		}catch(Throwable e){
			throw e;
		}
	}
	
	/**
	 * Keeps the toggle in step with a push setting sent by broadcast; a missing extra counts as
	 * false. Only the view changes; the preference is not written here.
	 */
	private BroadcastReceiver broadcastReceiverForPush = new BroadcastReceiver() {
		
		@Override
		public void onReceive(Context context, Intent intent) {
			Boolean pushSetting = intent.getBooleanExtra("push_setting_value", false);
			CLog.d("ijk", "onReceive push setting is initialized!!! The value is " + pushSetting);
			if (pushSetting) {
				pushToggleButton.setBackgroundDrawable(getResources().getDrawable(R.drawable.push_setting_on));
			} else {
				pushToggleButton.setBackgroundDrawable(getResources().getDrawable(R.drawable.push_setting_off));
			}
			
			pushToggleButton.setChecked(pushSetting);
		}
	};
	
	/**
	 * FLAG_ACTIVITY_CLEAR_TASK with NEW_TASK removes every activity of the current task, this one
	 * included, before Intro starts.
	 */
	private void restartIntro()
	{
		Intent intent = new Intent( getApplicationContext(), Intro.class );

		intent.addFlags( Intent.FLAG_ACTIVITY_CLEAR_TASK );
		intent.addFlags( Intent.FLAG_ACTIVITY_NEW_TASK );
		
		startActivity( intent );
	}
	
	/**
	 * Same register and unregister pattern as the push receiver, for the refresh-education and
	 * attendance actions.
	 */
	private void registerRefreshEducationReceiver() {
		IntentFilter filter = new IntentFilter(BROADCAST_REFRESH_EDUCATION_ACTION);	
		this.registerReceiver(broadcastReceiverForRefreshEducation, filter);
	}
	
	private void unregisterRefreshEducationReceiver() {
		try{
		this.unregisterReceiver(broadcastReceiverForRefreshEducation);
		}catch(Exception e){
			
		}catch(Throwable e){
			throw e;
		}
	}
	
	private void registerAttendanceReceiver() {
		IntentFilter filter = new IntentFilter(BROADCAST_ATTENDANCE);	
		this.registerReceiver(broadcastReceiverForAttendance, filter);
	}
	
	private void unregisterAttendanceReceiver() {
		try{
		this.unregisterReceiver(broadcastReceiverForAttendance);
		}catch(Exception e){
			
		}catch(Throwable e){
			throw e;
		}
	}
	
	private BroadcastReceiver broadcastReceiverForRefreshEducation = new BroadcastReceiver() {
		
		@Override
		public void onReceive(Context context, Intent intent) {
			CLog.d("ijk", "onReceive broadcastReceiverForRefresh!!!");
			
			mFragTheme.refreshStudentProgress();
			mFragTheme.mk_refreshMainEduList();
		}
	};
	
	/**
	 * A go ("7") or leave ("8") notice updates only the matching status text, and any other type
	 * changes nothing. The shared g_attendance flags are not touched here.
	 */
	private BroadcastReceiver broadcastReceiverForAttendance = new BroadcastReceiver() {
		
		@Override
		public void onReceive(Context context, Intent intent) {
			CLog.d("ijk", "onReceive broadcastReceiverForAttedance!!!");
			
			String alarmType = intent.getStringExtra("system_msg_type");
			String commuteTime = intent.getStringExtra("commute_time");
			
			//출근 step
			if(alarmType.equals("7")){
				String attendDate = PelrolixUtil.getAttendanceMessage(getApplicationContext(), commuteTime, getString(R.string.themef_op30), 2);
				attendance_status_text.setText(attendDate);
			}
			
			//퇴근 step
			if(alarmType.equals("8")){
				String attendDate = PelrolixUtil.getAttendanceMessage(getApplicationContext(), commuteTime, getString(R.string.themef_op31), 2);
				attendance_leave_status_text.setText(attendDate);
			}
		}
	};
	
	// yyyy_MM_dd_HH_mm_ss
	private String getTimeFormat(long time) {
	    // Each field is zero padded, so 9:05:03 in the morning ends in "_09_05_03". All six
	    // patterns format the same Date, so every part describes one instant in the device time
	    // zone.
	    Date date 	= new Date(time);
        SimpleDateFormat year = new SimpleDateFormat("yyyy");
        SimpleDateFormat month = new SimpleDateFormat("MM");
        SimpleDateFormat day = new SimpleDateFormat("dd");
        SimpleDateFormat hour24 = new SimpleDateFormat("HH");
        SimpleDateFormat minute = new SimpleDateFormat("mm");
        SimpleDateFormat second = new SimpleDateFormat("ss");
        
        String y = year.format(date);
        String m = month.format(date);
        String d = day.format(date);
        String h = hour24.format(date);
        String min = minute.format(date);
        String sec = second.format(date);        

        return y + "_" + m + "_" + d +  "_" + h + "_" + min + "_" + sec;
	}
	
	/**
	 * Sets the list position of both message sub-fragments to 0, skipping either one that
	 * MessageBase does not return.
	 */
	private void initializeMessageListIndex(){
		if(mFragMessage != null){
			Mission mFragMession = mFragMessage.getFragmentMission();
			if(mFragMession != null){
				mFragMession.setListViewPosition(0);
			}
			
			Person mFragPerson = mFragMessage.getFragmentPerson();
			if(mFragPerson != null){
				mFragPerson.setListViewPosition(0);
			}
		}
	}
	
	/**
	 * A code set with setSessionCode takes precedence; until then, the shared session code is
	 * returned.
	 */
	public String getSessionCode() {
		return mSessionCode != null ? mSessionCode : PelrolixConfig.instance().getGlobalUC().g_session_code;
	}
	
	public void setSessionCode(String mSessionCode) {
		this.mSessionCode = mSessionCode;
	}
	
	/**
	 * Carries the id parsed by mResponseHandler from the network thread to handler message 1.
	 */
	private class UserInfo{
		
		String user_id;
		
		public void setUser_id(String user_id){this.user_id = user_id;}
		public String getUser_id(){return user_id;}
		
	}

}
