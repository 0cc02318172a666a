/*
 * Runs the worksheet screen for the mission selected in PelrolixConfig: a ViewPager of
 * MissionWorkFragment pages with an edit mode (text, gallery, pen, eraser and send tools), a list
 * of the mission's links, a small audio player and a beacon button. Init sends the worksheet-list
 * request (API 86) through HCli and starts loadMissionLink, whose worker thread hands the parsed
 * links to the main thread through the handler field, which then builds the link list. The
 * fragment list and mMWVpager are not created in this class; they arrive through
 * setArrMissionWorkFrgments and the public pager field, and onClick, setPenMode and
 * saveWorksheetToDB index the fragment list by the pager's current item. Link rows either open a
 * web URI or download a file through DownloadFiles and open it in onActivityResult; audio plays in
 * a draggable panel whose seek bar SeekBarThread keeps current. Leaving edit mode and onStop both
 * write the current page's drawn items to MissionDBAdapter and SharedPreferences.
 */
package net.pelrolix.activity;

import android.app.ProgressDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.content.FileProvider;
import android.support.v4.view.ViewPager;
import android.util.DisplayMetrics;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.RelativeLayout.LayoutParams;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import com.rcgrobal.editor.PhotoSortrView;
import com.rcgrobal.editor.TotalItem;

import soldelix.apiclass.PelrolixConfig;
import soldelix.apiclass.HTTP_Network;
import soldelix.apiclass.MissionLink;
import soldelix.apiclass.MissionWorkSheetInfo;
import soldelix.http.Apibox;
import soldelix.http.HCli;
import soldelix.parserjson.ParserJson;

import java.io.File;
import java.io.IOException;
import java.nio.charset.Charset;
import java.util.ArrayList;

import net.pelrolix.Beacon.BeaconInfo;
import net.pelrolix.Beacon.BeaconMap;
import net.pelrolix.R;
import net.pelrolix.adapter.MissionDBAdapter;
import net.pelrolix.adapter.MissionWorkAdapter;
import net.pelrolix.adapter.ViewPagerMissionWork;
import net.pelrolix.fragment.MissionWorkFragment;
import net.pelrolix.util.CLog;
import net.pelrolix.util.PelrolixUtil;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.ResponseHandler;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.util.EntityUtils;

public class MissionWorkActivity extends FragmentActivity implements OnClickListener {
	
	/**
	 * Read once, when the activity object is constructed. Integer.parseInt throws
	 * NumberFormatException if the stored type is not a decimal number. Throughout the class,
	 * types 0, 1 and 4 form one group: they get the save label on the send button and the beacon
	 * placing screen. Type 3 gets a switch button that cannot be clicked.
	 */
	private String sUserType = PelrolixConfig.instance().getGlobalUC().g_user_type;
	private int iUserType = Integer.parseInt(sUserType);
	
	/**
	 * Each element is cast to MissionWorkFragment, and its index must match the pager position,
	 * because onClick and saveWorksheetToDB call get(mMWVpager.getCurrentItem()).
	 */
	private ArrayList<Fragment> mArrMissionWorkFrgments;
	
	/**
	 * Tool toggles. True means the next tap on the pen (p_clicks) or the eraser (del_clicks) turns
	 * that tool on. Any other tool resets both to true, so only one tool is active at a time.
	 */
	public boolean p_clicks = true;
	public boolean del_clicks = true;
	private boolean mSWblock = false;
	/**
	 * True while the link list is hidden, so the next tap shows it. The link button, the list area
	 * and showDownloadFile all flip this one flag.
	 */
	private boolean LinkClick = true;
	
	private ArrayList<MissionWorkSheetInfo> mArrMssionWorkSheetInfos;
	public MissionWorkAdapter mMWAdapter;
	public ViewPagerMissionWork mMWVpager;
	private ArrayList<MissionLink> missionLinkArr;
	public LinkInputAdapter adapter;
	private ListView lv_link;
	private RelativeLayout rl_link_list_area;
	public Button back_Btn, link_Btn, switch_Btn, btn_send, text_Btn, left_Btn, right_Btn, eraser_Btn, pen_Btn, gallery_Btn, beacon_Btn;
	public RelativeLayout rl_text_Btn, rl_eraser_Btn, rl_pen_Btn, rl_gallery_Btn;
	private LinearLayout edit_button_bg;
	public TextView tv_title;
	public static MissionDBAdapter mDBA;
	public boolean TextOnOff = true;
	/**
	 * True while edit mode is off. switch_onoff enters edit mode when it is true and leaves it
	 * when it is false, then flips it.
	 */
	protected boolean sw_OnOff = true;
	public final String[] colorInt = {"#ff0000","#ff7f00","#ffe400","#00ff00","#0000ff","#7f007f","#ff7fff","#ffffff","#000000"};
	DisplayMetrics metrics;
	MissionWorkFragment mMissionWorkFrg;
	
	private Button bStart, bStop;
	private MediaPlayer mp;
	private TextView textView1, tv_music_seekbar_left, tv_music_seekbar_right; 
	private SeekBar sb;
	private RelativeLayout rl_media_player;
	/**
	 * Volatile because SeekBarThread polls it on its own thread, and its loop ends as soon as it
	 * becomes false.
	 */
	private volatile boolean isPlaying = false;
	/**
	 * Current top-left of the media player panel in pixels. showDownloadFile sets it, and each
	 * drag updates it.
	 */
	private int mParamsx = 0;
	private int mParamsy = 0;
	private int deviceWidth = 0;
    private int deviceHeight = 0;
    private int mMusicLayoutWidth = 0;
    private int mMusicLayoutHeight = 0;
    /**
     * -1 marks drag limits that are not yet known. They are computed from the device size on the
     * first ACTION_DOWN and kept after that.
     */
    private int MAX_X = -1;
    private int MAX_Y = -1;
    /**
     * Panel position and raw touch point at ACTION_DOWN. A move computes its offset from these,
     * not from the previous move, so small rounding errors do not add up over a drag.
     */
    private int PREV_X;
	private int PREV_Y;
	private float START_X, START_Y;
	private int pos;
	
	String mTitles = null;
	
	/**
	 * Scratch values for one database row. saveWorksheetToDB overwrites them for each drawn item
	 * before it calls createMWAdb.
	 */
	public int mwa_mission_sheet_index;
	public String mwa_email_id;
	public String mwa_work_code;
	public String mwa_edu_miss_code;
	public String mwa_image_type;
	public String mwa_image_text;
	public String mwa_line_path;
	public int mwa_image_text_font_size;
	public int mwa_image_text_paint_color;
	public String mwa_image_path;
	public float mwa_center_x;
	public float mwa_center_y;
	public float mwa_scale_x;
	public float mwa_scale_y;
	public float mwa_angle;
	
	/**
	 * Message codes handled by mProgressDialogHandler.
	 */
	private static final int DOWNLOAD_PROGRESS_DIALOG_SHOW = 400;
	private static final int DOWNLOAD_PROGRESS_DIALOG_HIDE = 500;
	ProgressDialog mDownloddProgressDialog;
	/**
	 * REQ_DOWNLOAD_FILE is the request code sent to DownloadFiles. onActivityResult opens the file
	 * only when the result code is REQ_DOWNLOAD_FILE_SUCCESS (801).
	 */
	private static final int REQ_DOWNLOAD_FILE = 800;
	private static final int REQ_DOWNLOAD_FILE_SUCCESS = 801;
	
	/**
	 * Set when a file link row is tapped, and read by showDownloadFile. They carry the chosen file
	 * across the startActivityForResult round trip, so a later tap replaces them.
	 */
	private String Save_Path;
	private String File_Name, Title_Name;
	
	
	private ArrayList<BeaconInfo> mArrBeaconDpInfos;
	private BeaconMap mBeaconMap;	

	public ArrayList<Fragment> getArrMissionWorkFrgments() 
	{
		return mArrMissionWorkFrgments;
	}
	public void setArrMissionWorkFrgments(ArrayList<Fragment> arrMissionWorkFrgments) 
	{
		this.mArrMissionWorkFrgments = arrMissionWorkFrgments;
	}
	
	public ArrayList<MissionWorkSheetInfo> getArrMssionWorkSheetInfos() 
	{
		return mArrMssionWorkSheetInfos;
	}
	public void setArrMssionWorkSheetInfos(ArrayList<MissionWorkSheetInfo> arrMssionWorkSheetInfos) 
	{
		this.mArrMssionWorkSheetInfos = arrMssionWorkSheetInfos;
	}
	
	/**
	 * Updates beacon_Btn right away, so it must not be called before Init has looked up
	 * beacon_Btn.
	 */
	public void setBeaconInfoList(ArrayList<BeaconInfo> beaconInfoList)
	{
		this.mArrBeaconDpInfos = beaconInfoList;
		updateBeconBtnVisibility();
	}
	
	public ArrayList<BeaconInfo> getBeaconInfoList()
	{
		return this.mArrBeaconDpInfos;
	}
	
	/**
	 * True only when the list is non-null and holds at least one beacon.
	 */
	public boolean isExistBeacon()
	{
		if(this.mArrBeaconDpInfos != null && !this.mArrBeaconDpInfos.isEmpty())
			return true;
		
		return false;
	}
	
	public BeaconMap getBeaconMap()
	{
		return this.mBeaconMap;
	}
	
	public void setBeaconMap(BeaconMap beaconMap)
	{
		this.mBeaconMap = beaconMap;
		updateBeconBtnVisibility();
	}
	
	/**
	 * Created during construction on the main thread, so its messages run there and may touch
	 * views. what 1 means links were parsed into missionLinkArr. what 2 means the response had no
	 * usable data array.
	 */
	final Handler handler = new Handler()
	{
		@Override
		public void handleMessage(Message msg)
		{
			if (msg.what == 1)
			{
				setUpLinkLv();
			}
			else if (msg.what == 2)
				link_Btn.setVisibility(View.GONE);
		}
	};
	
	/**
	 * Runs on the loadMissionLink worker thread. Any status other than 200 throws
	 * ClientProtocolException. Otherwise it replaces missionLinkArr and parses a body of the form
	 * {"data":[{...}, ...]}. Its return value is always null, because results travel through
	 * missionLinkArr and a handler message. If the entity is null or the JSON does not parse, no
	 * message is sent and the link button stays hidden as Init left it.
	 */
	ResponseHandler<String> mResponseHandler = new ResponseHandler<String>()
	{
		@Override
		public String handleResponse(HttpResponse response) throws ClientProtocolException, IOException
		{
			int status = response.getStatusLine().getStatusCode();
			if(status != HttpStatus.SC_OK)
			{
				throw new ClientProtocolException("Unexpected response status: " + status);

			}
			else
			{
				HttpEntity entity = response.getEntity();
				
				missionLinkArr = new ArrayList<MissionLink>();
				
				if(entity != null)
				{
					String resTxt = EntityUtils.toString(entity);
					// Trims the body and turns it back into UTF-8 bytes, which is the input
					// ParserJson.convJson takes.
					byte[] bytedata = resTxt.trim().getBytes(Charset.forName("UTF-8"));
					ParserJson parser = new ParserJson();
 					if(parser.convJson(bytedata))
					{
						String dataJSON = parser.parsingObject("data");
						MissionLink ml;
						
						ArrayList<String> svcDataJSONArr = parser.parsingArray(dataJSON);                  		
						if(svcDataJSONArr != null)
						{
							for(int i=0; i<svcDataJSONArr.size(); i++)
							{
								ml = null;
								String svcDataJSODStr = svcDataJSONArr.get(i);
								// Points the parser at this array element. dataJSON was already
								// extracted, so losing the root object here does no harm.
								parser.chgJson(svcDataJSODStr);										
								String missionCode = parser.parsingObject("edu_miss_code");
								String linkUrl = parser.parsingObject("edu_link");
								String linkTitle = parser.parsingObject("edu_link_title");
								String linkNo = parser.parsingObject("edu_link_code");
								String linkType = parser.parsingObject("edu_link_type");
								// Argument order is title, URL, link code, mission code, type.
								// LinkInputAdapter later reads the type as "0" for a web link and
								// "1" for a file.
								ml = new MissionLink(linkTitle, linkUrl, linkNo, missionCode, linkType);
	                	            	
								missionLinkArr.add(ml);
							}
							// The list is built on this worker thread and handed to the main
							// thread only through this message. setUpLinkLv then reads
							// missionLinkArr there.
							Message msg = handler.obtainMessage();
							msg.what = 1;
							handler.sendMessage(msg);
						}
						else
						{
							Message msg = handler.obtainMessage();
    	                    msg.what = 2;
    	                    handler.sendMessage(msg);
						}
					}
				}
			}
			return null;
		}
	};

	/**
	 * Shows or hides the download progress dialog on the main thread. A hide message with no
	 * dialog shown yet does nothing.
	 */
	Handler mProgressDialogHandler = new Handler()
	{
		@Override
		public void handleMessage(Message msg)
		{
			super.handleMessage(msg);
			if (msg.what == DOWNLOAD_PROGRESS_DIALOG_SHOW)
			{
				mDownloddProgressDialog = ProgressDialog.show(MissionWorkActivity.this, null, getString(R.string.regact_op29));
			}
			else if (msg.what == DOWNLOAD_PROGRESS_DIALOG_HIDE && mDownloddProgressDialog != null)
			{
				mDownloddProgressDialog.dismiss();
			}
		}
	};

	/**
	 * Opens the mission database in the static mDBA, starts both network requests, then looks up
	 * and sets up every view. Views start in their view-mode state: tools blanked and unclickable,
	 * arrows and the link button hidden.
	 */
	public void Init()
	{
		mDBA = new MissionDBAdapter(getApplicationContext()).open();
		
		if(PelrolixConfig.instance().getGloablEMC().isEmpty())
		{
			RestartActivity.doRestart(this);
		}
		else
		{
			// Requests the worksheet list (API 86) with the activity as the reference object, then
			// starts the separate link request.
			sndMWReqHTTP(86, this, 1);
			loadMissionLink();
		}
		
		rl_link_list_area = (RelativeLayout) findViewById(R.id.rl_link_list_area);
		rl_link_list_area.setVisibility(View.GONE);
		rl_link_list_area.setOnClickListener(this);
		
		lv_link = (ListView)findViewById(R.id.lv_link);
		
		// Status of the selected mission. It only affects the title for users outside types 0, 1
		// and 4: 4, 3 and 2 each pick a fixed string, and 1 or 0 show the title passed in the
		// intent. Any other value leaves the layout's title text.
		int mission_Status_Code = Integer.parseInt(PelrolixConfig.instance().getGloablEMC().get(PelrolixConfig.instance().getSelectedMissionIndex()).g_mission_status);		
		
		back_Btn = (Button)findViewById(R.id.btn_cancel);
		back_Btn.setOnClickListener(this);
		
		link_Btn = (Button)findViewById(R.id.btn_edit_link);
		link_Btn.setVisibility(View.GONE);

		beacon_Btn = (Button)findViewById(R.id.btn_beacon_link);
		updateBeconBtnVisibility();
		
		switch_Btn = (Button) findViewById(R.id.btn_imagepopup);
		switch_Btn.setOnClickListener(this);
		
		edit_button_bg = (LinearLayout) findViewById(R.id.edit_button_bg);
		edit_button_bg.setVisibility(View.INVISIBLE);
		// Type 3 users cannot enter edit mode through this button, which stays in its "on"
		// drawable.
		if(iUserType == 3)
		{
			switch_Btn.setClickable(false);
			switch_Btn.setBackgroundResource(R.drawable.btn_imagepopup_on);
		}
		
		btn_send = (Button) findViewById(R.id.btn_send); 
		
		tv_title = (TextView) findViewById(R.id.tv_title);		
		if(iUserType == 0 || iUserType == 1 || iUserType == 4)
		{
			tv_title.setText(mTitles);
		}
		else
		{
			if(mission_Status_Code == 4)
				tv_title.setText(R.string.missworkf_op2);
			else if(mission_Status_Code == 3)
				tv_title.setText(R.string.missworkf_op3);
			else if(mission_Status_Code == 2)
				tv_title.setText(R.string.missworkf_op4);
			else if((mission_Status_Code == 1) || (mission_Status_Code == 0))
				tv_title.setText(mTitles);
		}
		
		left_Btn = (Button) findViewById(R.id.vp_btn_left);
		left_Btn.setOnClickListener(this);
		left_Btn.setVisibility(View.GONE);
		right_Btn = (Button) findViewById(R.id.vp_btn_right);
		right_Btn.setOnClickListener(this);
		right_Btn.setVisibility(View.GONE);
		
		mMissionWorkFrg = new MissionWorkFragment();
		
		text_Btn = (Button) findViewById(R.id.btn_edit01);
		text_Btn.setOnClickListener(this);
		gallery_Btn = (Button) findViewById(R.id.btn_edit02);
		gallery_Btn.setOnClickListener(this);
		pen_Btn = (Button) findViewById(R.id.btn_edit03);
		pen_Btn.setOnClickListener(this);
		eraser_Btn = (Button) findViewById(R.id.btn_edit04);
		eraser_Btn.setOnClickListener(this);
		
		rl_text_Btn = (RelativeLayout) findViewById(R.id.rl_btn_edit01);
		rl_text_Btn.setOnClickListener(this);
		rl_gallery_Btn = (RelativeLayout) findViewById(R.id.rl_btn_edit02);
		rl_gallery_Btn.setOnClickListener(this);
		rl_pen_Btn = (RelativeLayout) findViewById(R.id.rl_btn_edit03);
		rl_pen_Btn.setOnClickListener(this);
		rl_eraser_Btn = (RelativeLayout) findViewById(R.id.rl_btn_edit04);
		rl_eraser_Btn.setOnClickListener(this);
		
		text_Btn.setBackground(null);
		gallery_Btn.setBackground(null);
		pen_Btn.setBackground(null);
		eraser_Btn.setBackground(null);

		// The label chosen here is cleared again just below, so the send button starts blank and
		// unclickable. switch_onoff sets the label again when edit mode is entered.
		if(iUserType == 0 || iUserType == 1 || iUserType == 4)
		{
			btn_send.setBackgroundResource(R.drawable.btn_login_selector);
			btn_send.setTextColor(Color.GRAY);
			btn_send.setText(R.string.snapshot_op12);
		}
		else
		{
			btn_send.setBackgroundResource(R.drawable.btn_login_selector);
			btn_send.setTextColor(Color.GRAY);
			btn_send.setText(R.string.submit_op9);
		}

		btn_send.setOnClickListener(this);
		
		btn_send.setClickable(false);

		btn_send.setBackground(null);
		btn_send.setText("");
		
		text_Btn.setClickable(false);
		gallery_Btn.setClickable(false);
		pen_Btn.setClickable(false);
		eraser_Btn.setClickable(false);
		rl_text_Btn.setClickable(false);
		rl_gallery_Btn.setClickable(false);
		rl_pen_Btn.setClickable(false);
		rl_eraser_Btn.setClickable(false);
		
		rl_media_player = (RelativeLayout) findViewById(R.id.rl_media_player);
		rl_media_player.setVisibility(View.GONE);
		rl_media_player.setOnClickListener(this);
		textView1 = (TextView) findViewById(R.id.textView1);
		tv_music_seekbar_left = (TextView) findViewById(R.id.tv_music_seekbar_left);
		tv_music_seekbar_right = (TextView) findViewById(R.id.tv_music_seekbar_right);
		sb = (SeekBar) findViewById(R.id.seekBar1);
		sb.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {			
			@Override
			public void onStopTrackingTouch(SeekBar seekBar) {
			}			
			@Override
			public void onStartTrackingTouch(SeekBar seekBar) {
			}
			@Override
			public void onProgressChanged(SeekBar seekBar, int progress,boolean fromUser) {				
				// Turns milliseconds into mm:ss and drops whole hours. For example, progress
				// 125000 gives 125 s, which is 2 min 5 s, so "02:05". Progress 3725000 gives 3725
				// % 3600 = 125 s, which is also "02:05".
				int r_sec = progress/1000;
				r_sec = r_sec%3600;
				int r_minite = r_sec/60;
				r_sec = r_sec%60;
				String convertText = String.format("%02d:%02d", r_minite,r_sec);
				tv_music_seekbar_left.setText(convertText);
				// Only a drag by the user seeks the player. Progress set by SeekBarThread must not
				// seek, or playback would stutter.
				if (fromUser) mp.seekTo(progress);
				// rewind and pause once playback gets near the end
				if(progress+300 >= seekBar.getMax())
				{
					// For example, with a max of 180000 ms, a progress of 179750 gives 180050 >=
					// 180000, so the player rewinds. Clearing isPlaying also ends SeekBarThread.
					// setProgress(0) calls this listener again with fromUser false, and that call
					// rewinds again only when the max is 300 or less.
					isPlaying = false;
					bStart.setBackgroundResource(R.drawable.media_player_play);
					seekBar.setProgress(0);
		        	mp.seekTo(0);
					mp.pause();
				}
			}
		});		
		bStart = (Button) findViewById(R.id.button1);
		bStop = (Button) findViewById(R.id.button4);
		
		bStart.setOnClickListener(new OnClickListener() {			
			@Override
			public void onClick(View v) {
				// Resumes from the current position. A new SeekBarThread is started because the
				// previous one exits once isPlaying turns false on pause.
				if(isPlaying == false)
				{
					pos = mp.getCurrentPosition();
					mp.seekTo(pos);
					mp.start();
					isPlaying = true;
					bStart.setBackgroundResource(R.drawable.media_player_pause);
					new SeekBarThread().start();
				} 
				else 
				{
					mp.pause();
					isPlaying = false;
					bStart.setBackgroundResource(R.drawable.media_player_play);
		        }
			}			
		});
		bStop.setOnClickListener(new OnClickListener() {			
			@Override
			public void onClick(View v) {
				stopMusic();
			}			
		});		
	}	
	
	/**
	 * Sets arrow visibility for the current page, then installs a page listener that keeps it
	 * right on later swipes; each call replaces the previous listener. For example, with 3 pages,
	 * page 0 shows only the right arrow, page 1 shows both and page 2 (2+1 == 3) shows only the
	 * left. On page 0 with fewer than 2 pages, this first step leaves the arrows as they were.
	 */
	public void vp_btn_set()
	{
		if(mMWVpager.getCurrentItem() == 0 && mMWAdapter.getCount() >= 2)
		{
			left_Btn.setVisibility(View.GONE);
			right_Btn.setVisibility(View.VISIBLE);
		}
		else if(mMWVpager.getCurrentItem() > 0)
		{
			if(mMWVpager.getCurrentItem()+1 == mMWAdapter.getCount())
			{
				right_Btn.setVisibility(View.GONE);
				left_Btn.setVisibility(View.VISIBLE);
			}
			else
			{
				right_Btn.setVisibility(View.VISIBLE);
				left_Btn.setVisibility(View.VISIBLE);
			}
		}
		
		mMWVpager.setOnPageChangeListener(new ViewPager.OnPageChangeListener()
		{
			@Override
			public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels)
			{	
			}
			@Override
			public void onPageScrollStateChanged(int state){}
			
			@Override
			public void onPageSelected(int position)
			{	
				// With a single page both arrows are hidden. Otherwise the left arrow is hidden
				// only on the first page and the right arrow only on the last.
				if(mMWAdapter.getCount() >= 2)
				{
					if(position == 0)
					{
						left_Btn.setVisibility(View.GONE);
						right_Btn.setVisibility(View.VISIBLE);
					}
					else
					{
						left_Btn.setVisibility(View.VISIBLE);
						if(position+1 == mMWAdapter.getCount())
							right_Btn.setVisibility(View.GONE);
						else
							right_Btn.setVisibility(View.VISIBLE);						
					}
				}
				else
				{
					left_Btn.setVisibility(View.GONE);
					right_Btn.setVisibility(View.GONE);
				}
			}
		});		
	}
	
	/**
	 * Builds "key=value" parameters from the session and the selected mission, lets Apibox turn
	 * them into a URL for nAPI and nTHID, then hands the request to HCli with refObj. Only nAPI 86
	 * has parameters. Any other value shows a toast, and params is still null when the URL is
	 * built.
	 */
	public void sndMWReqHTTP(int nAPI, Object refObj, int nTHID)
	{
		HCli httpReq = new HCli();
		Apibox apibox = new Apibox();
		String[] params = null;
		
		String paramSession = "session="+PelrolixConfig.instance().getGlobalUC().g_session_code;
		String paramMissionCode = "miss_code="+PelrolixConfig.instance().getGloablEMC().get(PelrolixConfig.instance().getSelectedMissionIndex()).g_mission_code;
		String paramMissionType = "theme_type="+PelrolixConfig.instance().getGloablEMC().get(PelrolixConfig.instance().getSelectedMissionIndex()).g_mission_theme_type;
		String paramMissionEduMissCode = "edu_miss_code="+PelrolixConfig.instance().getGloablEMC().get(PelrolixConfig.instance().getSelectedMissionIndex()).g_mission_edu_miss_code;
		
		switch(nAPI)
		{
		case 86:
			params = new String[] {"type=getWorkSheetlist", paramSession, paramMissionCode, paramMissionType, paramMissionEduMissCode};
			// The session value is masked in the log line.
			CLog.d("kcn", "MissionWorkActivity.sndMWReqHTTP() api 86 param : type=getWorkSheetlist, session=***, "+paramMissionCode+", "+paramMissionType+", "+paramMissionEduMissCode);
			break;
		
		default:
			Toast.makeText(getApplicationContext(), "Load Fail for MissionWorksheet API(86)",Toast.LENGTH_SHORT).show();
			break;
		}
		String reqURL = apibox.getAPI_URL(nAPI, params, nTHID);
		httpReq.setRefObject(refObj);
		httpReq.setURL(reqURL);
		httpReq.reqHTTP(nAPI, refObj, nTHID);

	}
	
	/**
	 * The request runs on a new thread because Android does not allow network calls on the main
	 * thread. mResponseHandler is attached to the HTTP_Network object, and it is that handler that
	 * fills missionLinkArr and posts the result back through the handler field.
	 */
	public void loadMissionLink()
	{

		new Thread(new Runnable()
		{
			@Override
			public void run()
			{
				HTTP_Network link_net = new HTTP_Network();
				link_net.responseHandler = mResponseHandler;                    
				link_net.nAPI = 139;
        	
				ArrayList<BasicNameValuePair> in = new ArrayList<BasicNameValuePair>();
        	
				String prefix_url = PelrolixConfig.instance().getPrefixURL();
				String session_code = PelrolixConfig.instance().getGlobalUC().g_session_code;
				String mission_code = PelrolixConfig.instance().getGloablEMC().get(PelrolixConfig.instance().getSelectedMissionIndex()).g_mission_edu_miss_code;
        	
				in.add(new BasicNameValuePair("type", "getLinkToMission"));				
				in.add(new BasicNameValuePair("session", session_code));
				in.add(new BasicNameValuePair("edu_miss_code", mission_code));
        	
				link_net.requestPost(prefix_url + "Education/getLinkToMission.jsp", in);
			}
		}).start();
	}

	/**
	 * Reached only through message 1 on the main thread. It makes a new adapter over the parsed
	 * links, and only then shows the link button and gives it its click listener.
	 */
	private void setUpLinkLv()
	{
		adapter = new LinkInputAdapter(getApplicationContext(), missionLinkArr);
		lv_link.setAdapter(adapter);
		link_Btn.setVisibility(View.VISIBLE);
		link_Btn.setOnClickListener(this);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) 
	{	
		super.onCreate(savedInstanceState);		
		// requestWindowFeature must come before setContentView, or the framework throws.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		
		setContentView(R.layout.activity_mission_work);
		metrics = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(metrics);
		
		Intent intent = getIntent();
		// Read before Init, because Init puts this title into tv_title.
		mTitles = intent.getStringExtra("ms_title");
		
		Init();
	}

	@Override
	protected void onStop()
	{
		super.onStop();
		
		// Saves the page shown whenever the activity leaves the screen, so edits survive being
		// backgrounded.
		saveWorksheetToDB();
		
		if (mDownloddProgressDialog != null)
		{
			mDownloddProgressDialog.dismiss();
		}
	}
	
	/**
	 * Persists only the page currently shown, and only once that fragment reports its restore as
	 * done. It first deletes every row for (email, mission, work code), then writes one row per
	 * drawn item with the item's index as the sheet index. Image items store their image fields
	 * and an empty line path. Stroke items store blank image fields, and their points go to a
	 * SharedPreferences file named by the line path. Nothing happens when no fragment list is set
	 * or it is empty.
	 */
	public void saveWorksheetToDB()
	{
		int fragCount = mArrMissionWorkFrgments != null ? mArrMissionWorkFrgments.size() : 0;
		if(fragCount>0)
		{
			mwa_email_id = PelrolixConfig.instance().getEmailId();
			mwa_edu_miss_code = PelrolixConfig.instance().getGloablEMC().get(PelrolixConfig.instance().getSelectedMissionIndex()).g_mission_edu_miss_code;
				
			final int currentItem = mMWVpager.getCurrentItem();		            
			MissionWorkFragment mwf = (MissionWorkFragment) mArrMissionWorkFrgments.get(currentItem);
			MissionWorkSheetInfo sheetInfo = mwf.getMissionWorkSheetInfos();
			mwa_work_code = sheetInfo.getWorkCode();
			final ArrayList<TotalItem> items = mwf.getDrawView().getmData();
			final int mDataLength = items.size();
			
			Boolean boolRestore = mwf.getIsRestoreDone();
			CLog.d("ijk", "check mDBA deleteMWAdb isRestoreDone is "+boolRestore);
			
			if(boolRestore == true)
			{
				Boolean bool = mDBA.deleteMWAdb(mwa_email_id, mwa_edu_miss_code, mwa_work_code);
				CLog.d("ijk", "deleteMWAdb ("+mwa_email_id+"/"+mwa_edu_miss_code+"/"+mwa_work_code+") result is "+bool);
				if (items != null && mDataLength > 0)
				{	
					for(int z=0; z<mDataLength; z++)
					{
						mwa_mission_sheet_index = z;
							
						if(items.get(z).getImageData()!=null)
						{	
							mwa_image_type = items.get(z).getImageData().getImageType();
							mwa_image_text = items.get(z).getImageData().getText();
							mwa_image_text_font_size = items.get(z).getImageData().getFontSize();
							mwa_image_text_paint_color = items.get(z).getImageData().getPaintColor();
							mwa_image_path = items.get(z).getImageData().getPath();
							mwa_center_x = items.get(z).getImageData().getCenterX();
							mwa_center_y = items.get(z).getImageData().getCenterY();
							mwa_scale_x = items.get(z).getImageData().getScaleX();
							mwa_scale_y = items.get(z).getImageData().getScaleY();
							mwa_angle = items.get(z).getImageData().getAngle();
							mwa_line_path = "";
						}
						// Runs after the image branch, so an item with both image data and path
						// data is stored as a stroke.
						if(items.get(z).getPathData()!=null)
						{
							mwa_image_type = "";
							mwa_image_text = "";
							mwa_image_text_font_size = 0;
							mwa_image_text_paint_color = 0;
							mwa_image_path = "";
							mwa_center_x = 0.0f;
							mwa_center_y = 0.0f;
							mwa_scale_x = 0.0f;
							mwa_scale_y = 0.0f;
							mwa_angle = 0.0f;
									
							// line strokes are stored in their own preferences file
							mwa_line_path = mwa_email_id+"_"+mwa_edu_miss_code+"_"+mwa_work_code+"_"+mwa_mission_sheet_index;
							
							SharedPreferences mSave = getSharedPreferences(mwa_line_path, 0);
							SharedPreferences.Editor ed = mSave.edit();
							// Clearing first removes points left by an older, longer stroke under
							// the same name. Without it, a stroke of 25 points saved over one of
							// 40 would leave x25 to x39 behind.
							ed.clear();
							ed.putInt("alpha", items.get(z).getColor().getAlpha());
							ed.putFloat("stroke",items.get(z).getColor().getStrokeWidth());
							ed.putInt("color", items.get(z).getColor().getColor());
							// The file holds alpha, stroke width, color, the point count and then
							// x0..x(count-1) and y0..y(count-1).
							int num = items.get(z).getPoint().size();
							ed.putInt("count", num);
							for(int k = 0; k < num; k++)
							{
								ed.putFloat("x"+k, items.get(z).getPoint().get(k).getPosX());
								ed.putFloat("y"+k, items.get(z).getPoint().get(k).getPosY());
							}
							// commit writes to disk right away, before createMWAdb records the row
							// that points to this file.
							ed.commit();
						}
						mDBA.createMWAdb(mwa_email_id, mwa_edu_miss_code, mwa_work_code, mwa_mission_sheet_index, mwa_image_type, mwa_image_text, mwa_image_text_font_size,
								mwa_image_text_paint_color, mwa_image_path, mwa_center_x, mwa_center_y, mwa_scale_x, mwa_scale_y, mwa_angle, mwa_line_path);
					}
				}
			}
		}	
	}

	public boolean getSWblock() 
	{
		return mSWblock;
	}
	public void setSWblock(boolean mSWblock) 
	{
		this.mSWblock = mSWblock;
	}
	

	@Override
	protected void onDestroy()
	{

		// Drops the pager, adapter and fragment list, so any click that arrives after destruction
		// hits the null check in onClick. stopMusic releases the player and ends SeekBarThread.
		mMWAdapter = null;
		
		if(mMWVpager != null)
		{
			mMWVpager.removeAllViews();
		}
		mMWVpager = null;

		if (mArrMissionWorkFrgments != null)
		{
			mArrMissionWorkFrgments.clear();
			mArrMissionWorkFrgments = null;
		}
		
		stopMusic();

		System.gc();	
			
		super.onDestroy();		
	}
	

	public void setPenMode(boolean bool)
	{
		// Sets the pen flag on the current page's drawing view only; other pages keep their own
		// flag.
		int currentItem = mMWVpager.getCurrentItem();
		MissionWorkFragment wf = (MissionWorkFragment) mArrMissionWorkFrgments.get(currentItem);
		
		wf.DrawView.mIsPenModeNow = bool;
	}
	
	
	@Override
	public void onClick(View v)
	{
		// The pager is null before it is set from outside and after onDestroy, and every case
		// below needs it.
		if(mMWVpager == null){
			return;
		}
		// Fixed once per click, so every fragment call in a case targets the same page.
		final int currentItem = mMWVpager.getCurrentItem();
		
		switch (v.getId())
		{
			case R.id.vp_btn_left:
				// No bounds check is needed, because the arrow leading off either end is hidden.
				// The page listener updates the arrows once the page changes.
				mMWVpager.setCurrentItem(currentItem-1, true);
				break;
			case R.id.vp_btn_right:
				mMWVpager.setCurrentItem(currentItem+1, true);
				break;
			
			case R.id.btn_cancel:	
				stopMusic();
				finish();			
				break;
			// The text tool resets the pen and eraser toggles. On the first tap it opens text
			// entry with the keyboard and UI type NULL. On the next tap it removes the editor text
			// and returns the view to MOVE.
			case R.id.btn_edit01:
			case R.id.rl_btn_edit01:
				((MissionWorkFragment)mArrMissionWorkFrgments.get(currentItem)).DrawView.setType(null, false);				
				
				p_clicks = true;
				((MissionWorkFragment)mArrMissionWorkFrgments.get(currentItem)).DrawView.mIsPenModeNow = false;
				del_clicks = true;
				if(TextOnOff == true)
				{
					((MissionWorkFragment)mArrMissionWorkFrgments.get(currentItem)).DrawView.mUIType = PhotoSortrView.NULL;
					((MissionWorkFragment)mArrMissionWorkFrgments.get(currentItem)).setTEXT_MD("BTN");
					((MissionWorkFragment) mArrMissionWorkFrgments.get(currentItem)).showKeyboardUI();
					TextOnOff = false;
				}
				else
				{
					((MissionWorkFragment)mArrMissionWorkFrgments.get(currentItem)).DrawView.mUIType = PhotoSortrView.MOVE;
					((MissionWorkFragment) mArrMissionWorkFrgments.get(currentItem)).removeEditorText();
					TextOnOff = true;
				}	
				break;
			// On the first tap the pen opens the edit layout, turns on pen mode, and disables the
			// text, gallery and eraser tools, showing their "_on" drawables. pen_Btn itself stays
			// clickable, so the second tap reaches the else branch and restores the other tools.
			case R.id.btn_edit03:
			case R.id.rl_btn_edit03:
				((MissionWorkFragment)mArrMissionWorkFrgments.get(currentItem)).DrawView.setType(null, false);
				TextOnOff = true;
				del_clicks = true;
				if(p_clicks == true)
				{
					((MissionWorkFragment)mArrMissionWorkFrgments.get(currentItem)).edit_Layout.setVisibility(View.VISIBLE);
					((MissionWorkFragment)mArrMissionWorkFrgments.get(currentItem)).DrawView.mUIType = PhotoSortrView.NULL;
					text_Btn.setClickable(false);
					gallery_Btn.setClickable(false);
					eraser_Btn.setClickable(false);
					rl_text_Btn.setClickable(false);
					rl_gallery_Btn.setClickable(false);
					rl_eraser_Btn.setClickable(false);
					text_Btn.setBackgroundResource(R.drawable.btn_edit01_on);
					gallery_Btn.setBackgroundResource(R.drawable.btn_edit02_on);
					eraser_Btn.setBackgroundResource(R.drawable.btn_edit04_on);
					((MissionWorkFragment) mArrMissionWorkFrgments.get(currentItem)).removeEditorText();
					((MissionWorkFragment) mArrMissionWorkFrgments.get(currentItem)).showEditUI(false);
					p_clicks = false;
					((MissionWorkFragment)mArrMissionWorkFrgments.get(currentItem)).DrawView.mIsPenModeNow = true;
				}
				else
				{
					((MissionWorkFragment)mArrMissionWorkFrgments.get(currentItem)).DrawView.mUIType = PhotoSortrView.MOVE;
					((MissionWorkFragment) mArrMissionWorkFrgments.get(currentItem)).edit_Layout.setVisibility(View.GONE);
					((MissionWorkFragment) mArrMissionWorkFrgments.get(currentItem)).edit_Layout.removeAllViews();
					text_Btn.setClickable(true);
					gallery_Btn.setClickable(true);
					eraser_Btn.setClickable(true);
					rl_text_Btn.setClickable(true);
					rl_gallery_Btn.setClickable(true);
					rl_eraser_Btn.setClickable(true);
					text_Btn.setBackgroundResource(R.drawable.btn_edit01);
					gallery_Btn.setBackgroundResource(R.drawable.btn_edit02);
					eraser_Btn.setBackgroundResource(R.drawable.btn_edit04);
					p_clicks = true;
					((MissionWorkFragment)mArrMissionWorkFrgments.get(currentItem)).DrawView.mIsPenModeNow = false;
				}
				break;
			// The eraser follows the same two-tap pattern as the pen. It calls edit_del on the
			// first tap and disables the pen, gallery and text tools until the second tap.
			case R.id.btn_edit04:
			case R.id.rl_btn_edit04:
				((MissionWorkFragment)mArrMissionWorkFrgments.get(currentItem)).DrawView.setType(null, false);					
				TextOnOff = true;
				p_clicks = true;
				((MissionWorkFragment)mArrMissionWorkFrgments.get(currentItem)).DrawView.mIsPenModeNow = false;
				if(del_clicks == true){
					((MissionWorkFragment)mArrMissionWorkFrgments.get(currentItem)).DrawView.mUIType = PhotoSortrView.NULL;
					((MissionWorkFragment) mArrMissionWorkFrgments.get(currentItem)).edit_Layout.setVisibility(View.VISIBLE);
					((MissionWorkFragment) mArrMissionWorkFrgments.get(currentItem)).edit_del();
					pen_Btn.setClickable(false);
					gallery_Btn.setClickable(false);
					text_Btn.setClickable(false);
					rl_pen_Btn.setClickable(false);
					rl_gallery_Btn.setClickable(false);
					rl_text_Btn.setClickable(false);
					pen_Btn.setBackgroundResource(R.drawable.btn_edit03_on);
					gallery_Btn.setBackgroundResource(R.drawable.btn_edit02_on);
					text_Btn.setBackgroundResource(R.drawable.btn_edit01_on);
					del_clicks = false;					
				} else {
					((MissionWorkFragment)mArrMissionWorkFrgments.get(currentItem)).DrawView.mUIType = PhotoSortrView.MOVE;
					((MissionWorkFragment) mArrMissionWorkFrgments.get(currentItem)).edit_Layout.setVisibility(View.GONE);
					((MissionWorkFragment) mArrMissionWorkFrgments.get(currentItem)).edit_Layout.removeAllViews();
					pen_Btn.setClickable(true);
					gallery_Btn.setClickable(true);
					text_Btn.setClickable(true);
					rl_pen_Btn.setClickable(true);
					rl_gallery_Btn.setClickable(true);
					rl_text_Btn.setClickable(true);
					pen_Btn.setBackgroundResource(R.drawable.btn_edit03);
					gallery_Btn.setBackgroundResource(R.drawable.btn_edit02);
					text_Btn.setBackgroundResource(R.drawable.btn_edit01);
					del_clicks = true;
				}				
				break;
			// The gallery is not a toggle. It resets all three tool flags and hands over to the
			// fragment's gallery action.
			case R.id.btn_edit02:
			case R.id.rl_btn_edit02:
				((MissionWorkFragment)mArrMissionWorkFrgments.get(currentItem)).DrawView.setType(null, false);
				TextOnOff = true;
				p_clicks = true;
				((MissionWorkFragment)mArrMissionWorkFrgments.get(currentItem)).DrawView.mIsPenModeNow = false;
				del_clicks = true;
				((MissionWorkFragment) mArrMissionWorkFrgments.get(currentItem)).edit_gallery();
				break;

			case R.id.btn_send:
				((MissionWorkFragment) mArrMissionWorkFrgments.get(currentItem)).DrawView.setType(null, false);
				// Types 0, 1 and 4 save the page; all other types send it.
				if((iUserType == 0 || iUserType == 1 || iUserType == 4)){
					((MissionWorkFragment) mArrMissionWorkFrgments.get(currentItem)).edit_save();
				}else{
					((MissionWorkFragment) mArrMissionWorkFrgments.get(currentItem)).edit_send();
				}			
				break;
			
			// tapping the list area toggles the link list just like the link button
			case R.id.rl_link_list_area:
			case R.id.btn_edit_link:
				if (LinkClick)
				{
					rl_link_list_area.setVisibility(View.VISIBLE);
					link_Btn.setBackgroundResource(R.drawable.edit_btn_link_on);
					LinkClick = false;
				}
				else
				{
					rl_link_list_area.setVisibility(View.GONE);
					link_Btn.setBackgroundResource(R.drawable.edit_btn_link);
					LinkClick = true;
				}
				break;
			case R.id.btn_beacon_link:
				beaconBtnset();
				break;
			// Clears the drawing view's type, flips edit mode through switch_onoff, and then
			// resets every tool flag. A tool left on before edit mode was switched then starts
			// fresh.
			case R.id.btn_imagepopup:				
				((MissionWorkFragment)mArrMissionWorkFrgments.get(currentItem)).DrawView.setType(null, false);
				switch_onoff(sw_OnOff, currentItem);
				((MissionWorkFragment)mArrMissionWorkFrgments.get(currentItem)).edit_popup();
				((MissionWorkFragment)mArrMissionWorkFrgments.get(currentItem)).removeEditorText();
				TextOnOff = true;
				p_clicks = true;
				((MissionWorkFragment)mArrMissionWorkFrgments.get(currentItem)).DrawView.mIsPenModeNow = false;
				del_clicks = true;
				break;
		}
	}
	
	/**
	 * onoff true enters edit mode: paging and arrows off, tools and send button enabled, drawing
	 * view in MOVE. onoff false leaves it: arrows recomputed, edit layout emptied, paging on,
	 * tools and send blanked, scale reset to 1, drawing view set to NULL, and the page saved.
	 */
	private void switch_onoff(boolean onoff, int currentItem) 
	{
		if(onoff == true)
		{
			// Swiping is blocked while editing, so edits stay on the page they were made on.
			mMWVpager.setPagingEnabled(false);
			left_Btn.setVisibility(View.GONE);
			right_Btn.setVisibility(View.GONE);
			text_Btn.setBackgroundResource(R.drawable.btn_edit01_selector);
			text_Btn.setClickable(true);
			rl_text_Btn.setClickable(true);
			gallery_Btn.setBackgroundResource(R.drawable.btn_edit02_selector);
			gallery_Btn.setClickable(true);
			rl_gallery_Btn.setClickable(true);
			pen_Btn.setBackgroundResource(R.drawable.btn_edit03_selector);
			pen_Btn.setClickable(true);
			rl_pen_Btn.setClickable(true);
			eraser_Btn.setBackgroundResource(R.drawable.btn_edit04_selector);
			eraser_Btn.setClickable(true);
			rl_eraser_Btn.setClickable(true);
			
			if(iUserType == 0 || iUserType == 1 || iUserType == 4)
			{
				btn_send.setBackgroundResource(R.drawable.btn_login_selector);
				btn_send.setTextColor(Color.BLACK);
				btn_send.setText(R.string.snapshot_op12);
			}
			else
			{
				btn_send.setBackgroundResource(R.drawable.btn_login_selector);
				btn_send.setTextColor(Color.BLACK);
				btn_send.setText(R.string.submit_op9);
			}
			btn_send.setClickable(true);
			switch_Btn.setBackgroundResource(R.drawable.btn_imagepopup_stop_selector);
			edit_button_bg.setVisibility(View.VISIBLE);
			sw_OnOff = false;
			((MissionWorkFragment)mArrMissionWorkFrgments.get(currentItem)).DrawView.mUIType = PhotoSortrView.MOVE;
			
		}
		else
		{
			vp_btn_set();
			if(((MissionWorkFragment)mArrMissionWorkFrgments.get(currentItem)).edit_Layout != null)
			{
				((MissionWorkFragment)mArrMissionWorkFrgments.get(currentItem)).edit_Layout.removeAllViews();
				((MissionWorkFragment)mArrMissionWorkFrgments.get(currentItem)).edit_Layout.setVisibility(View.GONE);
			}
			mMWVpager.setPagingEnabled(true);
			text_Btn.setBackground(null);
			text_Btn.setClickable(false);
			rl_text_Btn.setClickable(false);
			gallery_Btn.setBackground(null);
			gallery_Btn.setClickable(false);
			rl_gallery_Btn.setClickable(false);
			pen_Btn.setBackground(null);
			pen_Btn.setClickable(false);
			rl_pen_Btn.setClickable(false);
			eraser_Btn.setBackground(null);
			eraser_Btn.setClickable(false);
			rl_eraser_Btn.setClickable(false);
			
			if(iUserType == 0 || iUserType == 1 || iUserType == 4)
			{
				btn_send.setBackground(null);
				btn_send.setText("");
				btn_send.setTextColor(Color.GRAY);
			}
			else
			{
				btn_send.setBackground(null);
				btn_send.setText("");
				btn_send.setTextColor(Color.GRAY);
			}
			btn_send.setClickable(false);
			switch_Btn.setBackgroundResource(R.drawable.btn_imagepopup_selector);
			edit_button_bg.setVisibility(View.INVISIBLE);
			sw_OnOff = true;
			((MissionWorkFragment)mArrMissionWorkFrgments.get(currentItem)).DrawView.mUIType = PhotoSortrView.NULL;
			
			((MissionWorkFragment)mArrMissionWorkFrgments.get(currentItem)).edit_lay.setScaleX(1.0f);
			((MissionWorkFragment)mArrMissionWorkFrgments.get(currentItem)).edit_lay.setScaleY(1.0f);
			((MissionWorkFragment)mArrMissionWorkFrgments.get(currentItem)).DrawView.setScaleAsDefaultValue();
			
			// Saving here, after the scale is reset, writes the page each time edit mode is left,
			// not only when the activity stops.
			saveWorksheetToDB();

		}
		
	}	
	
	/**
	 * Shows each MissionLink as a row with title, URL and an icon, and handles taps on the row's
	 * preview area.
	 */
	private class LinkInputAdapter extends BaseAdapter 
	{    
		Context context_;
		LayoutInflater inflater_;
		ArrayList<MissionLink> arrList;    

		public LinkInputAdapter(Context context, ArrayList<MissionLink> arr) 
		{
			context_ = context;
			inflater_ = LayoutInflater.from(context_);
			arrList = arr;
		} 

		@Override       
		public int getCount() 
		{
			// A null or empty list gives 0 rows instead of throwing.
			if (arrList == null || arrList.isEmpty()){
				return 0;
			}
			return arrList.size(); 
		}                                                                     

		@Override   
		public Object getItem(int position) 
		{ 
			return arrList.get(position); 
		}

		@Override   
		public long getItemId(int position) 
		{ 
			return position; 
		}                          
        
		@Override
		public View getView(int position, View convertView, ViewGroup parent) 
		{        		
			CLog.d("ijk", "MissionWorkActivity getView!! position "+position);
			// A new row is inflated for every call and convertView is not reused. The position is
			// captured for the click listener below.
			View view = inflater_.inflate(R.layout.item_mission_link_list_for_link, parent, false);
			
			ImageButton btn_remove = (ImageButton)view.findViewById(R.id.btn_delete);
			RelativeLayout btn_preview = (RelativeLayout)view.findViewById(R.id.btn_preview);
			
			TextView tv_title = (TextView)view.findViewById(R.id.tv_title);
			TextView tv_url = (TextView)view.findViewById(R.id.tv_url);
			
			MissionLink ml = arrList.get(position);
			
			tv_title.setText(ml.getTitle());
			tv_url.setText(ml.getUrl());
			
			ImageView iv_link_icon = (ImageView)view.findViewById(R.id.iv_link_icon);
			
			// Type "1" is a file: the URL is hidden and the icon is chosen from the file name's
			// extension. If the name has no dot, lastIndexOf gives -1 and the whole name becomes
			// the "extension". For example, "README" matches no icon, so the layout's default
			// stays.
			if (arrList.get(position).getType().equals("1"))
			{
				tv_url.setVisibility(View.GONE);
				String fileUrl = arrList.get(position).getUrl();
				File urlFile = new File(fileUrl);
				String fileName = urlFile.getName();
				String fileExt = fileName.substring(fileName.lastIndexOf(".") + 1);
				// mp3, ac3 and wav get the sound icon. Other known extensions get a matching file
				// icon.
				if(!(fileExt.equalsIgnoreCase("mp3") || fileExt.equalsIgnoreCase("ac3") || fileExt.equalsIgnoreCase("wav")))
				{
					if (fileExt.equalsIgnoreCase("mp4") || fileExt.equalsIgnoreCase("3gp") || fileExt.equalsIgnoreCase("mov") || fileExt.equalsIgnoreCase("mpeg"))
					{
						iv_link_icon.setBackgroundResource(R.drawable.file_icon_video);
					}
					else if(fileExt.equalsIgnoreCase("jpg") || fileExt.equalsIgnoreCase("jpeg") || fileExt.equalsIgnoreCase("gif") || fileExt.equalsIgnoreCase("png")|| fileExt.equalsIgnoreCase("bmp"))
					{
						iv_link_icon.setBackgroundResource(R.drawable.file_icon_img);
					}
					else if(fileExt.equalsIgnoreCase("txt") || fileExt.equalsIgnoreCase("text") || fileExt.equalsIgnoreCase("rtf"))
					{
						iv_link_icon.setBackgroundResource(R.drawable.file_icon_txt);
					}
					else if(fileExt.equalsIgnoreCase("doc") || fileExt.equalsIgnoreCase("docx"))
					{
						iv_link_icon.setBackgroundResource(R.drawable.file_icon_doc);
					}
					else if(fileExt.equalsIgnoreCase("xls") || fileExt.equalsIgnoreCase("xlsx") || fileExt.equalsIgnoreCase("csv"))
					{
						iv_link_icon.setBackgroundResource(R.drawable.file_icon_xls);
					}
					else if(fileExt.equalsIgnoreCase("ppt") || fileExt.equalsIgnoreCase("pptx"))
					{
						iv_link_icon.setBackgroundResource(R.drawable.file_icon_ppt);
					}
					else if(fileExt.equalsIgnoreCase("pdf"))
					{
						iv_link_icon.setBackgroundResource(R.drawable.file_icon_pdf);
					}
					else if(fileExt.equalsIgnoreCase("hwp"))
					{
						iv_link_icon.setBackgroundResource(R.drawable.file_icon_hwp);
					}
				}
				else
				{
					iv_link_icon.setBackgroundResource(R.drawable.file_icon_snd);
				}
				
				// Both branches set the icon to the h_50px dimension on both sides, centered in
				// its parent.
				LayoutParams layoutParams = new LayoutParams(getResources().getDimensionPixelSize(R.dimen.h_50px),
						getResources().getDimensionPixelSize(R.dimen.h_50px));
				layoutParams.addRule(RelativeLayout.CENTER_VERTICAL);
				layoutParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
				iv_link_icon.setLayoutParams(layoutParams);
			}
			else
			{
				tv_url.setVisibility(View.VISIBLE);
				iv_link_icon.setBackgroundResource(R.drawable.file_link_icon);
				LayoutParams layoutParams = new LayoutParams(getResources().getDimensionPixelSize(R.dimen.h_50px),
						getResources().getDimensionPixelSize(R.dimen.h_50px));
				layoutParams.addRule(RelativeLayout.CENTER_VERTICAL);
				layoutParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
				iv_link_icon.setLayoutParams(layoutParams);
			}

			btn_remove.setVisibility(View.GONE);
			btn_preview.setOnClickListener(new OnClickListener()
			{
				@Override
				public void onClick(View v)
				{
					// Type "0" opens the URL as a web link. Any other type is treated as a file.
					if (arrList.get(position).getType().equals("0"))
					{
						String str = arrList.get(position).getUrl();
						Uri url = PelrolixUtil.webUri(str);
						
						Intent intent = new Intent(Intent.ACTION_VIEW, url); 
			        	startActivity(intent);
					}
					else
					{
						// The file is looked up by name in the public Downloads folder. For
						// example, a URL ending in "docs/plan.pdf" checks Downloads/plan.pdf, so
						// links that share a file name share one local file.
						Save_Path = Environment.getExternalStorageDirectory().getAbsolutePath() + "/" + Environment.DIRECTORY_DOWNLOADS;
						String fileUrl = arrList.get(position).getUrl();
						File urlFile = new File(fileUrl);
                		File_Name = urlFile.getName();
                		Title_Name = arrList.get(position).getTitle();
                		File fileExist = new File(Save_Path + "/" + File_Name);
                		if (!fileExist.exists())
                		{
                			// DownloadFiles fetches the file. onActivityResult opens it when the
                			// result code is REQ_DOWNLOAD_FILE_SUCCESS.
                			Intent intent = new Intent(getApplicationContext(), DownloadFiles.class);
                    		intent.putExtra("download_files_url", fileUrl);
                    		startActivityForResult(intent, REQ_DOWNLOAD_FILE);
                		}
                		else
                			showDownloadFile();
					}
				}
			});
			
			return view;    
		}
	}
	
	/**
	 * Opens the file last chosen in the link list, using Save_Path and File_Name. Audio plays in
	 * the in-app panel; other known types go to an outside viewer through a FileProvider URI.
	 */
	private void showDownloadFile()
	{
		File f = new File(Save_Path + "/" + File_Name);							        
  		int indexOfPoint = File_Name.lastIndexOf(".");
  		String extension = File_Name.substring(indexOfPoint + 1);
  		
  		if (extension.equalsIgnoreCase("mp3") || extension.equalsIgnoreCase("ac3") || extension.equalsIgnoreCase("wav"))
  		{
  			// Clears isPlaying under the same lock SeekBarThread holds while reading the player,
  			// so the old player is not read after it is released. startMusic then replaces mp.
  			synchronized (this) {
  				isPlaying = false;
  			}
  			if (mp != null) 
  				mp.release();
  			// Flips the link list, which hides it if it was open when the row was tapped, so the
  			// player panel is not covered.
  			if (LinkClick)
			{
				rl_link_list_area.setVisibility(View.VISIBLE);
				link_Btn.setBackgroundResource(R.drawable.edit_btn_link_on);
				LinkClick = false;
			}
			else
			{
				rl_link_list_area.setVisibility(View.GONE);
				link_Btn.setBackgroundResource(R.drawable.edit_btn_link);
				LinkClick = true;
			}
			DisplayMetrics metrics = new DisplayMetrics();
			getWindowManager().getDefaultDisplay().getMetrics(metrics);
			deviceWidth = metrics.widthPixels;
    		deviceHeight = metrics.heightPixels;
    		
    		rl_media_player.setVisibility(View.VISIBLE);
    		
    		mMusicLayoutWidth = getResources().getDimensionPixelSize(R.dimen.w_1100px);    		
    		mMusicLayoutHeight = getResources().getDimensionPixelSize(R.dimen.h_340px);  
    		rl_media_player.setLayoutParams(new RelativeLayout.LayoutParams(mMusicLayoutWidth, mMusicLayoutHeight));
    		
    		// Centers the panel horizontally and puts it h_200px above the bottom edge. For
    		// example, with a 1920x1200 screen and dimensions of 1100, 340 and 200 px, x =
    		// (1920-1100)/2 = 410 and y = 1200-340-200 = 660.
    		mParamsx = (deviceWidth - mMusicLayoutWidth) / 2;
    		mParamsy = deviceHeight - mMusicLayoutHeight - getResources().getDimensionPixelSize(R.dimen.h_200px);
    		rl_media_player.setX(mParamsx);
    		rl_media_player.setY(mParamsy);
    		rl_media_player.setAlpha(1.0f);
    		rl_media_player.setOnTouchListener(mViewTouchListener);
    		textView1.setText(Title_Name);
    		startMusic(Uri.fromFile(f));
  		}
  		else
  		{
  			Intent intent = new Intent();
            intent.setAction(Intent.ACTION_VIEW);
            // A FileProvider content URI, with read permission granted below, lets the outside
            // viewer open the file.
            Uri uri = FileProvider.getUriForFile(getApplicationContext(), PelrolixConfig.instance().getFileUriProvider(), f);
             
            if(extension.equalsIgnoreCase("mp4") || extension.equalsIgnoreCase("3gp") || extension.equalsIgnoreCase("mov") || extension.equalsIgnoreCase("mpeg"))
            {
                    intent.setDataAndType(uri, "video/*");
            }
            else if(extension.equalsIgnoreCase("jpg") || extension.equalsIgnoreCase("jpeg") || extension.equalsIgnoreCase("gif") || extension.equalsIgnoreCase("png")|| extension.equalsIgnoreCase("bmp"))
            {
                    intent.setDataAndType(uri, "image/*");
            }
            else if(extension.equalsIgnoreCase("txt") || extension.equalsIgnoreCase("text") || extension.equalsIgnoreCase("rtf"))
            {
                    intent.setDataAndType(uri, "text/*");
            }
            else if(extension.equalsIgnoreCase("doc") || extension.equalsIgnoreCase("docx"))
            {
                    intent.setDataAndType(uri, "application/msword");
            }
            else if(extension.equalsIgnoreCase("xls") || extension.equalsIgnoreCase("xlsx") || extension.equalsIgnoreCase("csv"))
            {
                    intent.setDataAndType(uri, "application/vnd.ms-excel");
            }
            else if(extension.equalsIgnoreCase("ppt") || extension.equalsIgnoreCase("pptx"))
            {
                    intent.setDataAndType(uri, "application/vnd.ms-powerpoint");
            }
            else if(extension.equalsIgnoreCase("pdf"))
            {
                    intent.setDataAndType(uri, "application/pdf");
            }
            else if(extension.equalsIgnoreCase("zip") || extension.equalsIgnoreCase("gzip"))
            {
                    intent.setDataAndType(uri, "application/zip");
            }
            else if(extension.equalsIgnoreCase("html"))
            {
                    intent.setDataAndType(uri, "text/html");
            }
            else if(extension.equalsIgnoreCase("hwp"))
            {
                    intent.setDataAndType(uri, "application/haansofthwp");
            }
            else
            {
                    // An unknown extension shows a toast and stops before any activity is started.
                    Toast.makeText(getApplicationContext(), R.string.regact_op30, Toast.LENGTH_SHORT).show();
                    return;
            }

            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            try
            {
                    startActivity(intent);
            }
            catch (ActivityNotFoundException e)
            {
                    // Shows a toast when no installed app handles this MIME type.
                    Toast.makeText(getApplicationContext(), R.string.regact_op32, Toast.LENGTH_SHORT).show();
            }
  		}
	}
	
	// lets the user drag the media player panel around the screen
	private OnTouchListener mViewTouchListener = new OnTouchListener() {
		@Override
		public boolean onTouch(View view, MotionEvent event) {
			int evX, evY;
			switch (event.getAction()) {
				// Limits are computed on the first touch, from the device size recorded in
				// showDownloadFile.
				case MotionEvent.ACTION_DOWN: {
					if(MAX_X == -1)
						setMaxPosition();
					START_X = event.getRawX();
					START_Y = event.getRawY();
					PREV_X = mParamsx;
					PREV_Y = mParamsy;
					break;
				}
				case MotionEvent.ACTION_MOVE:
					evX = (int) (event.getRawX() - START_X);
					evY = (int) (event.getRawY() - START_Y);
					// New position = start position + finger offset. For example, PREV_X 410 with
					// a raw move from 500 to 650 gives 560, which is then clamped to 0..MAX_X.
					mParamsx = PREV_X + evX;
					mParamsy = PREV_Y + evY;
					
					optimizePosition();			
					
					view.setX(mParamsx);
					view.setY(mParamsy);
					break;
				case MotionEvent.ACTION_UP:
				    break;
			}
			
			// Returning true consumes ACTION_DOWN, which the view needs in order to receive the
			// following ACTION_MOVE events.
			return true;
		}
	};
	/**
	 * The limits keep the whole panel on screen. For example, 1920 - 1100 = 820 is the largest x.
	 */
	private void setMaxPosition() {
        MAX_X = deviceWidth - mMusicLayoutWidth;
        MAX_Y = deviceHeight - mMusicLayoutHeight;
    }
	private void optimizePosition() {
        if(mParamsx > MAX_X) mParamsx = MAX_X;
        if(mParamsy > MAX_Y) mParamsy = MAX_Y;
        if(mParamsx < 0) mParamsx = 0;
        if(mParamsy < 0) mParamsy = 0;
    }
	/**
	 * MediaPlayer.create returns null when the file cannot be prepared; the panel is then hidden
	 * and a toast is shown. On success, the seek bar's max is the duration in ms, so progress
	 * values are positions the player can seek to.
	 */
	private void startMusic(Uri url) {
		mp = MediaPlayer.create(getApplicationContext(), url);
		if (mp==null)
		{
			rl_media_player.setVisibility(View.GONE);
			Toast.makeText(getApplicationContext(), R.string.regact_op30, Toast.LENGTH_SHORT).show();
			return;
		}
		mp.setLooping(false);
		mp.start();
		
		int max = mp.getDuration();
		sb.setMax(max);		
		isPlaying = true;
		new SeekBarThread().start();
		bStart.setBackgroundResource(R.drawable.media_player_pause);
		// The listener overwrites this placeholder with mm:ss as soon as progress changes.
		tv_music_seekbar_left.setText("00:00:00");
		// Same mm:ss conversion as the seek bar listener, hours dropped. For example, 245000 ms
		// gives "04:05".
		int r_sec = max/1000;
		r_sec = r_sec%3600;
		int r_minite = r_sec/60;
		r_sec = r_sec%60;
		String convertText = String.format("%02d:%02d", r_minite,r_sec);
		tv_music_seekbar_right.setText(convertText);
	}
	/**
	 * Setting isPlaying to false also ends SeekBarThread's loop; it is set under the lock SeekBarThread reads
	 * the player with, so the player is no longer read once it is released.
	 */
	private void stopMusic() {
		synchronized (this) {
			isPlaying = false;
		}
		rl_media_player.setVisibility(View.GONE);
		// mp is null until the first startMusic call.
		if (mp != null) 
			mp.release();
	}
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event)
	{
		// Stops playback before the default handling, which finishes the activity on back.
		if (keyCode == KeyEvent.KEYCODE_BACK) 
			stopMusic();
		return super.onKeyDown(keyCode, event);
	}
	@Override
	protected void onPause()
	{
		// Pauses only when playing. Clearing isPlaying also ends SeekBarThread, and play resumes
		// from the same position.
		if (isPlaying)
		{
			mp.pause();
			isPlaying = false;
			bStart.setBackgroundResource(R.drawable.media_player_play);
		}
		super.onPause();
	}
	// keeps the seek bar in step with playback while music is playing
	class SeekBarThread extends Thread{
		@Override
		public void run() {
			// Polls as fast as it can while playing. Inside the lock, isPlaying is checked again,
			// so the player is read only when stopMusic or showDownloadFile has not stopped
			// playback in the meantime.
			while (isPlaying) {
				synchronized (MissionWorkActivity.this) {
					if (!isPlaying) break;
					int current = mp.getCurrentPosition();
					sb.setProgress(current);
				}
			}
		}
	}
	
	/**
	 * Teachers (user types 0, 1, 4) get the beacon placing screen for the selected mission. Others get
	 * the beacon deployment screen only when a map and a non-empty beacon list are both
	 * present. Otherwise it hides the button and shows which of the two values is missing.
	 */
	private void beaconBtnset()
	{
		if(iUserType == 0 || iUserType == 1 || iUserType == 4)
		{
			Intent beaconEdit = new Intent(getApplicationContext(), BeaconDeployActivity.class);
			beaconEdit.putExtra(BeaconDeployActivity.KEY_EDU_MISS_CODE, PelrolixConfig.instance().getGloablEMC().get(PelrolixConfig.instance().getSelectedMissionIndex()).g_mission_edu_miss_code);
			startActivity(beaconEdit);
		}
		else if(this.getBeaconMap() != null && this.getBeaconInfoList() != null && !this.getBeaconInfoList().isEmpty())
		{
			Intent beaconEdit = new Intent(getApplicationContext(), BeaconDeployConfirmActivity.class);
			beaconEdit.putExtra("selected_map", this.getBeaconMap());
			beaconEdit.putExtra("beaconDpInfoList", this.getBeaconInfoList());
			startActivity(beaconEdit);	
		}
		else
		{
			// Hides the button and shows a toast for each missing value. If the list is non-null
			// but empty and a map is set, the button is hidden with no toast.
			beacon_Btn.setVisibility(View.GONE);
			if(this.getBeaconMap() == null)
				Toast.makeText(this, "beaconMap == null", Toast.LENGTH_SHORT).show();
			if(this.getBeaconInfoList() == null)
				Toast.makeText(this, "beaconInfoList == null", Toast.LENGTH_SHORT).show();
		}
	}
	
	private void updateBeconBtnVisibility()
	{
		// Since && binds tighter than ||, this reads: user type 0, 1 or 4, or (a map is set and
		// the beacon list is non-empty). The click listener is attached only when the button is
		// shown.
		if(iUserType == 0 || iUserType == 1 || iUserType == 4 || this.getBeaconMap() != null && this.getBeaconInfoList() != null && !this.getBeaconInfoList().isEmpty())
		{
			if(iUserType == 0 || iUserType == 1 || iUserType == 4 || this.getBeaconMap() != null && this.getBeaconInfoList() != null && !this.getBeaconInfoList().isEmpty())
			{
				beacon_Btn.setVisibility(View.VISIBLE);
				beacon_Btn.setOnClickListener(this);
			}
		}
		else
		{
			beacon_Btn.setVisibility(View.GONE);
		}
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		super.onActivityResult(requestCode, resultCode, data);
		
		// Only a finished download, marked by the custom result code 801, opens the file. A cancel
		// or any other result does nothing.
		if (requestCode == REQ_DOWNLOAD_FILE && resultCode == REQ_DOWNLOAD_FILE_SUCCESS)
		{
			showDownloadFile();
		}		
	}
}
