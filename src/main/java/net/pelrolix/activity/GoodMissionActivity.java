/*
 * Displays one mission's portfolio works in a pager with a horizontal thumbnail strip, lets the
 * user give the current work a "good" heart, and lists the portfolio's links and attached files.
 * Network calls run on worker threads, and their replies reach the views through Handlers created
 * on the main thread. The good button is gated by availableGoodCountUpState, which the API 143
 * check fills in after setPFList receives the list. A link opens in a browser. A file is first
 * downloaded if needed and then either played in a draggable in-app audio panel or passed to an
 * external viewer. isPlaying and the activity's monitor coordinate the seek-bar updater thread
 * with releasing the MediaPlayer.
 */
package net.pelrolix.activity;

import android.app.ProgressDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.content.FileProvider;
import android.util.DisplayMetrics;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import soldelix.apiclass.PelrolixConfig;
import soldelix.apiclass.HTTP_Network;
import soldelix.apiclass.MissionLink;
import soldelix.apiclass.MkCache;
import soldelix.apiclass.PortfolioGoodClass;
import soldelix.http.Apibox;
import soldelix.http.HCli;
import soldelix.parserjson.ParserJson;

import java.io.File;
import java.io.IOException;
import java.nio.charset.Charset;
import java.util.ArrayList;

import net.pelrolix.R;
import net.pelrolix.adapter.GoodMissionAdapter;
import net.pelrolix.adapter.ViewPagerGoodMission;
import net.pelrolix.fragment.GoodMissionFragment;
import net.pelrolix.item.HorizontalListView;
import net.pelrolix.util.CLog;
import net.pelrolix.util.PelrolixUtil;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.ResponseHandler;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.util.EntityUtils;
import org.json.JSONException;
import org.json.JSONObject;

public class GoodMissionActivity extends FragmentActivity implements View.OnClickListener{

	Button btn_close;
	RelativeLayout rl_btn_exit;
	Button btn_good_count_up;

	/**
	 * Indexed by pager position; the good button casts the entry at the pager's current item to
	 * GoodMissionFragment, so the two must stay in the same order.
	 */
	private ArrayList<Fragment> mArrPortfolioFrgments;
	public ViewPagerGoodMission mGoodMWVpager;
	public GoodMissionAdapter mGoodMWAdapter;
	
	public ImageView iv_heart;

	public ImageView iv_popup;
	
	private Intent good_mission_intent;
	private Intent view_adminwork_intent;
	
	/**
	 * Backs GoodThumbAdapter. It is replaced only through setPFList, which also starts the good
	 * check for the list's first entry.
	 */
	private ArrayList<PortfolioGoodClass> mPFList;
	private String mEduMissState;
	private String mPfConfirm;
	
	private GoodThumbAdapter adapterGood;
	
	HorizontalListView lv_good_list;
	TextView txt_title;
	public Button link_Btn;
	private ListView lv_link;
	private RelativeLayout rl_link_list_area;

	/**
	 * True while the link list is hidden. Both onClick and the audio branch of showDownloadFile
	 * flip it, so the button image and the list's visibility stay paired.
	 */
	private boolean LinkClick = true;
	public LinkInputAdapter adapter;
	private ArrayList<MissionLink> missionLinkArr;
	private String mPfCode;

	private RelativeLayout rl_media_player;
	private Button bStart, bStop;
	private TextView tv_music_seekbar_left, tv_music_seekbar_right;
	private TextView textView1;
	private SeekBar sb;
	private MediaPlayer mp;

	/**
	 * Volatile because SeekBarThread polls it off the main thread; clearing it on the main thread
	 * ends that loop.
	 */
	private volatile boolean isPlaying = false;
	
	/**
	 * Raw touch coordinates at ACTION_DOWN; each move is measured from here.
	 */
	private float START_X, START_Y;
	/**
	 * Panel position at ACTION_DOWN; the move offset is added to this, not to the last moved
	 * position.
	 */
	private int PREV_X, PREV_Y;
	/**
	 * Current top-left of the media panel in pixels. It is set when the panel opens and clamped
	 * while it is dragged.
	 */
	private int mParamsx = 0;
	private int mParamsy = 0;

	/**
	 * Screen size in pixels. It is filled only when an audio file is shown, before the panel can
	 * be dragged.
	 */
	private int deviceWidth = 0;
	private int deviceHeight = 0;

	private int mMusicLayoutWidth = 0;
	private int mMusicLayoutHeight = 0;

	/**
	 * -1 means the drag limits are not yet computed; the first ACTION_DOWN fills them from the
	 * screen and panel sizes.
	 */
	private int MAX_X = -1, MAX_Y = -1;
	private int pos;
	/**
	 * Set by a file row's preview click and read later by showDownloadFile, which may run only
	 * after DownloadFiles returns; the fields carry the chosen file across that round trip.
	 */
	private String File_Name;

	private String Title_Name;

	private String Save_Path;

	// 0: not checked yet, 1: already marked as good, 2: can be marked as good
	public int availableGoodCountUpState = 0;

	String TAG = "GoodMissionActivity";

	/**
	 * Taken from the "miss_position" extra, or 0 when it is absent.
	 */
	public int positionFromList = 0;

	public ArrayList<Fragment> getArrPortfoioFragments() {
		return mArrPortfolioFrgments;
	}

	public void setArrPortfolioFrgments(ArrayList<Fragment> arrFragment) {
		mArrPortfolioFrgments = arrFragment;
	}

	public String getEduMissState() {
		return mEduMissState;
	}

	public void setEduMissState(String missionState) {
		mEduMissState = missionState;
	}

	public String getPfConfirm() {
		return mPfConfirm;
	}

	public void setPfConfirm(String pfConfirm) {
		mPfConfirm = pfConfirm;
	}

	public ArrayList<PortfolioGoodClass> getPFList() {
		return mPFList;
	}

	/**
	 * Reads element 0, so the list must be non-empty; a null list throws NullPointerException and
	 * an empty one throws IndexOutOfBoundsException. The good check runs for that first entry's
	 * mission code only, and then the thumbnail strip is refreshed.
	 */
	public void setPFList(ArrayList<PortfolioGoodClass> pfList) {
		mPFList = pfList;
		getGoodPortfolioCheck(mPFList.get(0).getEduMisscode());
		if (adapterGood != null)
			adapterGood.notifyDataSetChanged();
	}

	public String getPfCode() {
		return mPfCode;
	}
	public void setPfCode(String s) {
		this.mPfCode = s;
	}


	@Override 
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState); 
		setContentView(R.layout.activity_good_mission);
		// On API level 26 the orientation is left unlocked; every other level is forced to
		// portrait.
		if( Build.VERSION.SDK_INT != 26 ) {
			this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		}

		// Init runs before the requests so the views and adapters the replies touch already exist.
		Init();
		
		good_mission_intent = getIntent();
		// Asks HCli for API 92 with this activity as the reference object; sndReqHTTP takes its
		// pf_code from the global selected index, not from the "pfcode" extra.
		sndReqHTTP(92, this, 2);

		// Fetches the attachments for the "pfcode" extra that Init stored through setPfCode.
		loadMissionLink();
	}

	/**
	 * Binds views and listeners only. The pager is not created here, so the handlers that need it
	 * return early while mGoodMWVpager is null.
	 */
	public void Init() {

		btn_close = (Button)findViewById(R.id.btn_exit);
		btn_close.setOnClickListener(this);

		rl_btn_exit = (RelativeLayout)findViewById(R.id.rl_btn_exit);
		rl_btn_exit.setOnClickListener(this);

		btn_good_count_up = (Button)findViewById(R.id.good_count_up);
		btn_good_count_up.setOnClickListener(this);

		iv_popup = (ImageView) findViewById(R.id.good_popup);
		iv_popup.setVisibility(View.GONE);
		
		iv_heart = (ImageView)findViewById(R.id.iv_good_heart);

		lv_good_list = (HorizontalListView)findViewById(R.id.good_work_img_lv);
		adapterGood = new GoodThumbAdapter(this);
		lv_good_list.setAdapter(adapterGood);
		lv_good_list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// Thumbnail positions match pager positions because both come from the same
				// portfolio list. This call has no null check, so the pager is expected to be
				// assigned before thumbnails appear.
				mGoodMWVpager.setCurrentItem(position);
			}
		});
		
		String missionName = getIntent().getStringExtra("miss_name");
		
		txt_title = (TextView)findViewById(R.id.txt_title);
		txt_title.setText(missionName);
		
		positionFromList = getIntent().getIntExtra("miss_position", 0);
		setPfCode(getIntent().getStringExtra("pfcode"));

		link_Btn = (Button)findViewById(R.id.btn_edit_link);
		// The link button stays hidden until the attachment reply arrives with a data array.
		link_Btn.setVisibility(View.GONE);
		
	    lv_link = (ListView) findViewById(R.id.lv_link);

		rl_link_list_area = (RelativeLayout)findViewById(R.id.rl_link_list_area);
		rl_link_list_area.setVisibility(View.GONE);
		rl_link_list_area.setOnClickListener(this);
		
		rl_media_player = (RelativeLayout)findViewById(R.id.rl_media_player);
		rl_media_player.setVisibility(View.GONE);
		rl_media_player.setOnClickListener(this);
		
		textView1 = (TextView)findViewById(R.id.textView1);
		
		tv_music_seekbar_left = (TextView)findViewById(R.id.tv_music_seekbar_left);
		tv_music_seekbar_right = (TextView)findViewById(R.id.tv_music_seekbar_right);

		sb = (SeekBar)findViewById(R.id.seekBar1);
		sb.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {

			public void onStopTrackingTouch(SeekBar seekBar) {
			}

			public void onStartTrackingTouch(SeekBar seekBar) {
			}

			public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
				// Progress is in milliseconds. For example, 125000 gives 125 s, so minutes 2 and
				// seconds 5 display as "02:05"; the % 60 on minutes drops whole hours.
				int seconds = (progress / 1000) % 60 ;
				int minutes = (progress / (1000*60)) % 60;
				String str = String.format("%02d:%02d", minutes, seconds);
				tv_music_seekbar_left.setText(str);
				// Only user drags seek. Progress set by SeekBarThread arrives with fromUser false,
				// so it never feeds back into seekTo.
				if(fromUser)
					mp.seekTo(progress);

				// rewind and pause when playback reaches the end
				if(progress+300 >= seekBar.getMax()){
					isPlaying = false;
					bStart.setBackgroundResource(R.drawable.media_player_play);
					seekBar.setProgress(0);
					mp.seekTo(0);
					mp.pause();
				}
			}
		});

		bStart = (Button)findViewById(R.id.button1);
		bStop = (Button)findViewById(R.id.button4);

		bStart.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// Resumes from the paused position and starts a fresh updater thread, because the
				// previous one ended when isPlaying went false.
				if (!isPlaying) {
					pos = mp.getCurrentPosition();
					mp.seekTo(pos);
					mp.start();
					isPlaying = true;
					bStart.setBackgroundResource(R.drawable.media_player_pause);
					new SeekBarThread().start();
				} else {
					mp.pause();
					isPlaying = false;
					bStart.setBackgroundResource(R.drawable.media_player_play);
				}
			}
		});
		// Stop releases the player and hides the panel; playing again needs a new
		// showDownloadFile.
		bStop.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				stopMusic();
			}
		});
	}

	@Override
	public void onStart() {
		super.onStart();
	}
	
	public void onStop() {
		super.onStop();

		// Dismisses the download dialog so it does not outlive the window.
		if(mDownloddProgressDialog != null){
			mDownloddProgressDialog.dismiss();
		}
	}
	@Override
	public void onResume() {
		super.onResume();
	}

	@Override
	public void onPause() {
		// Pauses without releasing, so play resumes from the same position after the activity
		// returns.
		if(isPlaying){
			mp.pause();
			isPlaying=false;
			bStart.setBackgroundResource(R.drawable.media_player_play);
		}
		super.onPause();
	}

	@Override
	protected void onDestroy() {
		mGoodMWVpager = null;
		if(mGoodMWVpager != null)
			mGoodMWVpager.removeAllViews();

		mGoodMWVpager = null;

		// Empties the fragment list before dropping it.
		if(mArrPortfolioFrgments != null){
			mArrPortfolioFrgments.clear();
			mArrPortfolioFrgments = null;
		}

		// Clears isPlaying and releases the player under the lock, which ends any running
		// SeekBarThread.
		stopMusic();
		System.gc();
		super.onDestroy();
	}

	@Override
	public void onClick(View v) {
		// The link area and the link button share one toggle; tapping the open list area also
		// closes it.
		switch (v.getId()) {
		case R.id.rl_link_list_area:
		case R.id.btn_edit_link:
			if(mGoodMWVpager == null) return;

			// Opens the list with the "on" button image, or closes it with the normal one.
			if (LinkClick) {
				rl_link_list_area.setVisibility(View.VISIBLE);
				link_Btn.setBackgroundResource(R.drawable.academy_file_link_on);
				LinkClick = false;
			} else {
				rl_link_list_area.setVisibility(View.GONE);
				link_Btn.setBackgroundResource(R.drawable.academy_file_link);
				LinkClick = true;
			}
			break;
		case R.id.btn_exit:
		case R.id.rl_btn_exit:
			finish();
			break;
		case R.id.good_count_up:

			// The good button does nothing until the pager is assigned.
			if(mGoodMWVpager == null) return;

			int pos = mGoodMWVpager.getCurrentItem();

			// State 0 means no check reply has arrived, or the reply's result was neither "1208"
			// nor "200"; the tap is ignored.
			if(availableGoodCountUpState == 0)
				return;

			else if(availableGoodCountUpState == 1) {
				Toast.makeText(getApplicationContext(), getString(R.string.goodfrag_op2), Toast.LENGTH_SHORT).show();
				return;
			}
			else {
				// Users whose g_user_type is "3" get a message instead. Everyone else has the
				// current page's fragment send the good request, and the heart popup plays;
				// alphaListener hides it again when the animation ends.
				if(PelrolixConfig.instance().getGlobalUC().g_user_type.equals("3")) {
					Toast.makeText(getApplicationContext(), R.string.message_op28, Toast.LENGTH_SHORT).show();
					return;
				} else {
					((GoodMissionFragment)mArrPortfolioFrgments.get(pos)).sendAPI();
					iv_popup.setVisibility(View.VISIBLE);
					Animation ani = AnimationUtils.loadAnimation(this,
							R.anim.anim_good);
					iv_popup.startAnimation(ani);
					ani.setAnimationListener(alphaListener);
				}
			}

			break;
		}
	}

	private void getGoodPortfolioCheck(final String edu_miss_code) {

		// Runs on a worker thread because the request blocks on the network; the reply is handled
		// by mGoodCheckResponseHandler, which is registered here.
		Thread netThread = new Thread() {
			@Override
			public void run() {
				HTTP_Network net = new HTTP_Network();

				// API 143 with type, session and mission code as form fields.
				net.nAPI = 143;
				net.responseHandler = mGoodCheckResponseHandler;

				ArrayList param = new ArrayList();
				param.add(new BasicNameValuePair("type","getGoodPortfolioCheck"));
				param.add(new BasicNameValuePair("session", PelrolixConfig.instance().getGlobalUC().g_session_code));
				param.add(new BasicNameValuePair("edu_miss_code", edu_miss_code));
				net.request(PelrolixConfig.instance().getPrefixURL() + "Category/getGoodPortfolioCheck.jsp", param);
			}
		};
		netThread.start();
	}

	/**
	 * Runs on the network thread, so it posts to mUIHandler rather than touching views. Only a 200
	 * status with a body is parsed. Result "1208" means already marked and "200" means not yet;
	 * any other value, a JSON error or another status posts nothing and leaves the state
	 * unchanged. It always returns null.
	 */
	private ResponseHandler<String> mGoodCheckResponseHandler = new ResponseHandler<String>() {
		@Override
		public String handleResponse(HttpResponse response) throws ClientProtocolException, IOException {

			int responseCode = response.getStatusLine().getStatusCode();

			if(responseCode == 200){
				HttpEntity entity = response.getEntity();
				String responseText = null;

				CLog.d("JH", "API 143 Success # status : " + responseCode);

				if(entity != null) {
					responseText = EntityUtils.toString(entity);
					CLog.d("kcn", "GoodMissionActivity mResponse143Handler : " + responseText);
					try {
						JSONObject jsonObjectResult = new JSONObject(responseText);
						String goodResult = jsonObjectResult.getString("result");
						CLog.d("kcn", "GoodMissionActivity goodResult : " + goodResult);
						if ("1208".equals(goodResult))
							mUIHandler.sendEmptyMessage(WHAT_ALREADY_CHECKED);
						else if ("200".equals(goodResult))
							mUIHandler.sendEmptyMessage(WHAT_NOT_YET_CHECKED);
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
			}
			return null;
		}
	};

	/**
	 * Message codes for mUIHandler; only these two are handled there.
	 */
	private static final int WHAT_ALREADY_CHECKED = 100;
	private static final int WHAT_NOT_YET_CHECKED = 101;

	/**
	 * Created as a field initializer while the activity is built on the main thread, so it runs
	 * there. It sets the heart image and the state the good button reads.
	 */
	Handler mUIHandler = new Handler() {
		public void handleMessage(android.os.Message msg) {
			if (msg.what == WHAT_ALREADY_CHECKED) {
				iv_heart.setBackgroundResource(R.drawable.good_sticker_heart);
				availableGoodCountUpState = 1;
			} else if (msg.what == WHAT_NOT_YET_CHECKED) {
				iv_heart.setBackgroundResource(R.drawable.good_box_heart);
				availableGoodCountUpState = 2;
			}
		};
	};
	
	/**
	 * Builds the API URL through Apibox and hands it to HCli. Only API 92 gets parameters: the
	 * session and pf_code set to the global selected index, so index 5 gives "pf_code=5". Every
	 * other apiNum passes null parameters.
	 */
	public void sndReqHTTP(int apiNum, Object refObject, int reqOperation) {
		CLog.d("kcn", "GoodMissionActivity.sndReqHTTP(apinum?" +apiNum +", sw?" +reqOperation +")");
		HCli cli = new HCli();
		Apibox apibox = new Apibox();
		String APIUrl = null;

		String session = "session=" + PelrolixConfig.instance().getGlobalUC().g_session_code;

		int selectedGoodMissionIndex = PelrolixConfig.instance().getSelectedGoodMissionIndex();
		CLog.v(TAG, "GoodMissionActivity selected PfCode :" + selectedGoodMissionIndex);


		String []params = null;

		switch(apiNum)
		{
		case 92:
			params = new String[]{session, "pf_code=" +selectedGoodMissionIndex};
			break;

		default:
			params = null;
		break;
		}

		// reqOperation is passed to both the URL builder and the request.
		APIUrl = apibox.getAPI_URL(apiNum, params, reqOperation);
		
		cli.setRefObject(refObject);
		cli.setURL(APIUrl);
		cli.reqHTTP(apiNum, refObject, reqOperation);

	}

	Animation.AnimationListener alphaListener = new Animation.AnimationListener() {
		public void onAnimationEnd(Animation animation) {
			iv_popup.setVisibility(View.GONE);
		}
		public void onAnimationRepeat(Animation animation) {
		}
		public void onAnimationStart(Animation animation) {
		}
	};
	
	/**
	 * Thumbnail adapter over the outer mPFList. Its count is 0 when the list is null or empty, so
	 * getView is only asked for valid positions.
	 */
	public class GoodThumbAdapter extends BaseAdapter {

		Context mContext;
		int imageWidth_;
		int imageHeight_;

		GoodThumbAdapter(Context context) {
			mContext = context;
			// Every thumbnail is requested at the w_150px by h_150px dimension size.
			imageWidth_		= mContext.getResources().getDimensionPixelOffset(R.dimen.w_150px);
			imageHeight_	= mContext.getResources().getDimensionPixelOffset(R.dimen.h_150px);
		}

		@Override
		public int getCount() {
			if (mPFList != null && !mPFList.isEmpty())
				return mPFList.size();
			else
				return 0;
		}

		@Override
		public Object getItem(int position) {
			if (mPFList != null && !mPFList.isEmpty())
				return mPFList.get(position);
			else
				return null;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// Inflates a new row on every call; convertView is not reused.
			View itemView = LayoutInflater.from(mContext).inflate(R.layout.item_good_work_thumb, parent, false);
			ImageView imageView = (ImageView) itemView.findViewById(R.id.iv_good_thumb);
			imageView.setAdjustViewBounds(true);
			imageView.setScaleType(ImageView.ScaleType.FIT_XY);

			PortfolioGoodClass portfolioData = mPFList.get(position);
			BitmapFactory.Options opts = new BitmapFactory.Options();
			opts.inJustDecodeBounds = false;
			opts.inSampleSize 		= 6;
			opts.inPreferredConfig 	= Bitmap.Config.RGB_565;
			opts.inPurgeable 		= true;
			opts.inDither 			= true;

			// MkCache loads the work's image URL, resizes it to the adapter's fixed size, and sets
			// it into the row's ImageView.
			MkCache.getMkCahceInstance(getApplicationContext())
			.load(portfolioData.getPfImgUrl())
			.resize(imageWidth_, imageHeight_)
			.into(imageView);

			return itemView;
		}
	}
	
	public void loadMissionLink() {
		// Fetches the attachment list for getPfCode on a worker thread; mResponseHandler parses
		// the reply.
		new Thread(new Runnable() {
			@Override
			public void run(){
				HTTP_Network nw = new HTTP_Network();
				nw.responseHandler = mResponseHandler;
				nw.nAPI = 139;
				ArrayList param = new ArrayList();
				String url = PelrolixConfig.instance().getPrefixURL();
				String session_code = PelrolixConfig.instance().getGlobalUC().g_session_code;
				String pf_code = getPfCode();

				param.add(new BasicNameValuePair("type", "getPortfolioAttachment"));
				param.add(new BasicNameValuePair("session", session_code));
				param.add(new BasicNameValuePair("pf_code", pf_code));
				url = url + "Education/getPortfolioAttachment.jsp";
				// The .jsp address is rewritten by PelrolixUtil.jspConvertToDo before the POST.
				url = PelrolixUtil.jspConvertToDo(url);
				nw.requestPost(url, param);
			}
		}).start();
	}

	/**
	 * Runs on the network thread. A non-200 status throws ClientProtocolException. On 200 a fresh
	 * list is always built; if the body is missing or is not valid JSON, no message is sent and
	 * the link button stays hidden.
	 */
	ResponseHandler<String> mResponseHandler = new ResponseHandler<String>() {

		public String handleResponse(HttpResponse response) throws IOException {
			int statusCode = response.getStatusLine().getStatusCode();
			if(statusCode == 200) {
				HttpEntity entity = response.getEntity();
				missionLinkArr = new ArrayList<MissionLink>();

				if(entity != null) {
					String content = EntityUtils.toString(entity);
					String parsingContent = content.trim();
					// The trimmed text is re-encoded as UTF-8 bytes because ParserJson.convJson
					// takes bytes.
					byte[] bytesContent = parsingContent.getBytes(Charset.forName("UTF-8"));
					ParserJson pj = new ParserJson();
					if(pj.convJson(bytesContent)) {
						String dataJson = pj.parsingObject("data");
						// Each element of "data" is one attachment; chgJson re-points the parser
						// at that element before its fields are read.
						ArrayList<String> arrData = pj.parsingArray(dataJson);
						if (arrData != null) {
							for (int cdi = 0; cdi < arrData.size(); cdi++) {
								pj.chgJson(arrData.get(cdi));
								String att_code = pj.parsingObject("attach_code");
								String att_url = pj.parsingObject("pf_link");
								String att_title = pj.parsingObject("pf_link_title");
								String att_group = pj.parsingObject("pf_group");
								String att_type = pj.parsingObject("pf_link_type");
								MissionLink missionLinkData = new MissionLink(att_title, att_url, att_group, att_code, att_type);
								missionLinkArr.add(missionLinkData);
							}
							// The list is complete before this message is sent, so the main thread
							// sees all entries. An empty data array still reaches this branch and
							// shows the button with an empty list.
							Message msg = handler.obtainMessage();
							msg.what = 1;
							handler.sendMessage(msg);
						} else {
							// Reached when "data" does not parse as an array.
							Message msg = handler.obtainMessage();
							msg.what = 2;
							handler.sendMessage(msg);
						}
					}
				}
			} else {
				throw new ClientProtocolException("Unexpected response status: " + statusCode);
			}
			return null;
		}
	};

	/**
	 * Main-thread side of the attachment reply: 1 builds the list, 2 keeps the button hidden.
	 */
	final Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			if(msg.what == 1) {
				setUpLinkLv();
			}  else if(msg.what == 2) {
				link_Btn.setVisibility(View.GONE);
			}
		}
	};
	
	/**
	 * The adapter is rebuilt over the current missionLinkArr. The button becomes visible and
	 * clickable only here, so the link toggle works only after a successful reply.
	 */
	private void setUpLinkLv() {
		adapter = new LinkInputAdapter(getApplicationContext(), missionLinkArr);
		lv_link.setAdapter(adapter);
		link_Btn.setVisibility(View.VISIBLE);
		link_Btn.setOnClickListener(this);
	}

	/**
	 * Keeps its own reference to the list it is given, shadowing the activity field of the same
	 * name.
	 */
	private class LinkInputAdapter extends BaseAdapter {
		LayoutInflater inflater_;
		Context context_;
		ArrayList<MissionLink> missionLinkArr;

		public LinkInputAdapter (Context context_, ArrayList<MissionLink> missionLinkArr) {
			this.context_ = context_;
			inflater_ = LayoutInflater.from(this.context_);
			this.missionLinkArr = missionLinkArr;
		}

		@Override
		public int getCount() {
			if (missionLinkArr == null || missionLinkArr.isEmpty())
				return 0;

			return missionLinkArr.size();
		}

		@Override
		public Object getItem(int position) {
			return missionLinkArr.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {

			CLog.d("ijk", "MissionWorkActivity getView!! position " +position);
			// Inflates a new row for every position, ignoring convertView.
			convertView = inflater_.inflate(R.layout.item_mission_link_list_for_link, parent, false);
			ImageButton btnLinkDelete = (ImageButton)convertView.findViewById(R.id.btn_delete);
			RelativeLayout rlLinkPreview = (RelativeLayout)convertView.findViewById(R.id.btn_preview);
			TextView tvLinkName = (TextView)convertView.findViewById(R.id.tv_title);
			TextView tvLink = (TextView)convertView.findViewById(R.id.tv_url);

			MissionLink ml = missionLinkArr.get(position);
			tvLinkName.setText(ml.getTitle());
			tvLink.setText(ml.getUrl());

			ImageView iv_link_Icon = (ImageView)convertView.findViewById(R.id.iv_link_icon);

			// type "2" is an attached file, anything else is a web link
			if (missionLinkArr.get(position).getType().equals("2")) {
				tvLink.setVisibility(View.GONE);
				String filePath = missionLinkArr.get(position).getUrl();
				File f = new File(filePath);
				String fileNameLink = f.getName();
				// Takes the text after the last dot. With no dot, lastIndexOf gives -1 and the
				// whole name is used; "song.MP3" yields "MP3", which matches mp3 because the
				// comparison ignores case.
				int lastIndexLink = fileNameLink.lastIndexOf(".");
				fileNameLink = fileNameLink.substring(lastIndexLink+1);

				// An extension not listed in any branch sets no icon, so the row keeps the
				// layout's default image.
				if (fileNameLink.equalsIgnoreCase("mp3") || fileNameLink.equalsIgnoreCase("ac3") || fileNameLink.equalsIgnoreCase("wav")) {
					iv_link_Icon.setBackgroundResource(R.drawable.file_icon_snd);
				} else if (fileNameLink.equalsIgnoreCase("mp4") || fileNameLink.equalsIgnoreCase("3gp") || fileNameLink.equalsIgnoreCase("mov") || fileNameLink.equalsIgnoreCase("mpeg")) {
					iv_link_Icon.setBackgroundResource(R.drawable.file_icon_video);
				} else if (fileNameLink.equalsIgnoreCase("jpg") ||  fileNameLink.equalsIgnoreCase("jpeg") ||  fileNameLink.equalsIgnoreCase("gif") ||  fileNameLink.equalsIgnoreCase("png") ||  fileNameLink.equalsIgnoreCase("bmp")) {
					iv_link_Icon.setBackgroundResource(R.drawable.file_icon_img);
				} else if (fileNameLink.equalsIgnoreCase("txt")
						|| fileNameLink.equalsIgnoreCase("text")
						|| fileNameLink.equalsIgnoreCase("rtf")) {
					iv_link_Icon.setBackgroundResource(R.drawable.file_icon_txt);
				} else if (fileNameLink.equalsIgnoreCase("doc")
						|| fileNameLink.equalsIgnoreCase("docx")) {
					iv_link_Icon.setBackgroundResource(R.drawable.file_icon_doc);
				} else if (fileNameLink.equalsIgnoreCase("xls")
						|| fileNameLink.equalsIgnoreCase("xlsx")
						|| fileNameLink.equalsIgnoreCase("csv")) {
					iv_link_Icon.setBackgroundResource(R.drawable.file_icon_xls);
				} else if (fileNameLink.equalsIgnoreCase("ppt")
						|| fileNameLink.equalsIgnoreCase("pptx")) {
					iv_link_Icon.setBackgroundResource(R.drawable.file_icon_ppt);
				} else if (fileNameLink.equalsIgnoreCase("pdf")) {
					iv_link_Icon.setBackgroundResource(R.drawable.file_icon_pdf);
				} else if (fileNameLink.equalsIgnoreCase("hwp")) {
					iv_link_Icon.setBackgroundResource(R.drawable.file_icon_hwp);
				}
				// File icons are centred at h_50px square with no top margin.
				RelativeLayout.LayoutParams imageParams = new RelativeLayout.LayoutParams(
						getResources().getDimensionPixelSize(R.dimen.h_50px), 
						getResources().getDimensionPixelSize(R.dimen.h_50px)
						);
				imageParams.addRule(RelativeLayout.CENTER_VERTICAL);
				imageParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
				iv_link_Icon.setLayoutParams(imageParams);

			} else {
				tvLink.setVisibility(View.VISIBLE);
				iv_link_Icon.setBackgroundResource(R.drawable.file_link_icon);
				// Link icons use the same size plus an h_25px top margin, because the URL line is
				// visible in these rows.
				RelativeLayout.LayoutParams imageParams = new RelativeLayout.LayoutParams(
						getResources().getDimensionPixelSize(R.dimen.h_50px), 
						getResources().getDimensionPixelSize(R.dimen.h_50px)
						);
				imageParams.addRule(RelativeLayout.CENTER_VERTICAL);
				imageParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
				imageParams.topMargin = getResources().getDimensionPixelSize(R.dimen.h_25px);
				iv_link_Icon.setLayoutParams(imageParams);
			}

			// Links are view-only in this screen, so delete is always hidden.
			btnLinkDelete.setVisibility(View.GONE);

			rlLinkPreview.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// Only type "0" opens as a web link; any other type is treated as a file. A
					// row whose type is neither "0" nor "2" therefore shows the link layout but
					// downloads when tapped.
					if (missionLinkArr.get(position).getType().equals("0")) {
						String url = missionLinkArr.get(position).getUrl();
						Uri u = PelrolixUtil.webUri(url);
						Intent i = new Intent(android.content.Intent.ACTION_VIEW, u);
						startActivity(i);
					} else {
						// The file is expected in the public Downloads directory under the last
						// path segment of its URL. If it is already there, the download step is
						// skipped.
						Save_Path = Environment.getExternalStorageDirectory().getAbsolutePath() +"/"+Environment.DIRECTORY_DOWNLOADS;
						String filePath = missionLinkArr.get(position).getUrl();
						File f = new File(filePath);
						File_Name = f.getName();
						Title_Name = missionLinkArr.get(position).getTitle();
						File downloadfile = new File(Save_Path +"/"+File_Name);
						if(downloadfile.exists() == false) {
							Intent intentDownloadFiles = new Intent(getApplicationContext(), DownloadFiles.class);
							intentDownloadFiles.putExtra("download_files_url", filePath);
							// onActivityResult opens the file only when DownloadFiles returns
							// REQ_DOWNLOAD_FILE_SUCCESS.
							startActivityForResult(intentDownloadFiles, REQ_DOWNLOAD_FILE);
						} else {
							showDownloadFile();
						}
					}
				}
			});

			return convertView;
		}
	}

	/**
	 * 800 and 801 are the request and result codes for DownloadFiles; 400 and 500 are the show and
	 * hide messages for mProgressDialogHandler.
	 */
	private static final int REQ_DOWNLOAD_FILE 				= 800;
	private static final int REQ_DOWNLOAD_FILE_SUCCESS 		= 801;
	private static final int DOWNLOAD_PROGRESS_DIALOG_SHOW 	= 400;
	private static final int DOWNLOAD_PROGRESS_DIALOG_HIDE 	= 500;
	ProgressDialog mDownloddProgressDialog;

	Handler mProgressDialogHandler = new Handler(){
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			if(msg.what == DOWNLOAD_PROGRESS_DIALOG_SHOW){
				// Each show message creates a new dialog and keeps only the latest in
				// mDownloddProgressDialog, which onStop also dismisses.
				mDownloddProgressDialog = ProgressDialog.show(GoodMissionActivity.this, null, getString(R.string.regact_op29));
			}
			else if(msg.what == DOWNLOAD_PROGRESS_DIALOG_HIDE){
				if(mDownloddProgressDialog != null)
					mDownloddProgressDialog.dismiss();
			}
		}
	};

	/**
	 * Needs Save_Path and File_Name from an earlier preview click. The extension is taken the same
	 * way as in the link rows, so "a.WAV" counts as audio.
	 */
	private void showDownloadFile() {
		File downloadfile = new File(Save_Path +"/"+File_Name);
		int lastIndex = File_Name.lastIndexOf(".");
		String fileType = File_Name.substring(lastIndex+1);
		// audio files are played in the in-app player, others are opened by an external viewer
		if (fileType.equalsIgnoreCase("mp3") || fileType.equalsIgnoreCase("ac3") || fileType.equalsIgnoreCase("wav")) {
			isPlaying=false;
			// Releases any earlier player first, so only one MediaPlayer holds resources at a
			// time; the lock waits out an updater read.
			synchronized (this) {
				if(mp != null)
					mp.release();
			}

			// The same toggle as the link button. The list was opened to reach this file, so here
			// it normally closes.
			if(LinkClick){
				rl_link_list_area.setVisibility(View.VISIBLE);
				link_Btn.setBackgroundResource(R.drawable.academy_file_link_on);
				LinkClick = false;
			} else {
				rl_link_list_area.setVisibility(View.GONE);
				link_Btn.setBackgroundResource(R.drawable.academy_file_link);
				LinkClick = true;
			}

			DisplayMetrics dm = new DisplayMetrics();
			getWindowManager().getDefaultDisplay().getMetrics(dm);
			deviceWidth = dm.widthPixels;
			deviceHeight = dm.heightPixels;

			rl_media_player.setVisibility(View.VISIBLE);
			// The panel is sized from w_1100px by h_340px before being placed.
			mMusicLayoutWidth = getResources().getDimensionPixelSize(R.dimen.w_1100px);
			mMusicLayoutHeight = getResources().getDimensionPixelSize(R.dimen.h_340px);
			rl_media_player.setLayoutParams(new RelativeLayout.LayoutParams(mMusicLayoutWidth, mMusicLayoutHeight));

			// Centres the panel horizontally and sets it h_200px above the bottom. For example, a
			// 1440 by 2560 screen with a 1100 by 340 panel and a 200 margin gives x = 170 and y =
			// 2020.
			mParamsx = ((deviceWidth - mMusicLayoutWidth)/2);
			mParamsy = (deviceHeight - mMusicLayoutHeight - getResources().getDimensionPixelSize(R.dimen.h_200px));

			rl_media_player.setX(mParamsx);
			rl_media_player.setY(mParamsy);
			rl_media_player.setAlpha(1.0f);
			rl_media_player.setOnTouchListener(mViewTouchListener);
			textView1.setText(Title_Name);
			// A file Uri is used here because MediaPlayer reads the file inside this app.
			startMusic(Uri.fromFile(downloadfile));
		} else {
			Intent intentFileShow= new Intent();
			intentFileShow.setAction(Intent.ACTION_VIEW);
			// Outside apps need a content URI from FileProvider with the configured authority.
			// getUriForFile throws IllegalArgumentException if the file lies outside the
			// provider's declared paths.
			Uri fileUri = FileProvider.getUriForFile(getApplicationContext(), PelrolixConfig.instance().getFileUriProvider(), downloadfile);
			if (fileType.equalsIgnoreCase("mp4") || fileType.equalsIgnoreCase("3gp") || fileType.equalsIgnoreCase("mov") || fileType.equalsIgnoreCase("mpeg")) {
				intentFileShow.setDataAndType(fileUri, "video/*");
			} else if (fileType.equalsIgnoreCase("jpg") ||  fileType.equalsIgnoreCase("jpeg") ||  fileType.equalsIgnoreCase("gif") ||  fileType.equalsIgnoreCase("png") ||  fileType.equalsIgnoreCase("bmp")) {
				intentFileShow.setDataAndType(fileUri, "image/*");
			} else if (fileType.equalsIgnoreCase("txt") 
					|| fileType.equalsIgnoreCase("text") 
					|| fileType.equalsIgnoreCase("rtf")) {
				intentFileShow.setDataAndType(fileUri, "text/*");
			} else if (fileType.equalsIgnoreCase("doc") 
					|| fileType.equalsIgnoreCase("docx")) {
				intentFileShow.setDataAndType(fileUri, "application/msword");
			} else if (fileType.equalsIgnoreCase("xls") 
					|| fileType.equalsIgnoreCase("xlsx") 
					|| fileType.equalsIgnoreCase("csv")) {
				intentFileShow.setDataAndType(fileUri, "application/vnd.ms-excel");
			} else if (fileType.equalsIgnoreCase("ppt") 
					|| fileType.equalsIgnoreCase("pptx")) {
				intentFileShow.setDataAndType(fileUri, "application/vnd.ms-powerpoint");
			} else if (fileType.equalsIgnoreCase("pdf")) {
				intentFileShow.setDataAndType(fileUri, "application/pdf");
			} else if (fileType.equalsIgnoreCase("hwp")) {
				intentFileShow.setDataAndType(fileUri, "application/haansofthwp");
			} else if (fileType.equalsIgnoreCase("zip") || fileType.equalsIgnoreCase("gzip")) {
				intentFileShow.setDataAndType(fileUri, "application/zip");
			} else if (fileType.equalsIgnoreCase("html")) {
				intentFileShow.setDataAndType(fileUri, "text/html");
			} else {
				// Any extension without a MIME mapping stops here, before an intent is sent.
				Toast.makeText(getApplicationContext(), R.string.regact_op30, Toast.LENGTH_SHORT).show();
				return;
			}
			// Grants the receiving app read access to the content URI.
			intentFileShow.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
			// If no installed app handles the type, a message is shown instead of a crash.
			try {
				startActivity(intentFileShow);
			} catch(ActivityNotFoundException e) {
				Toast.makeText(getApplicationContext(), R.string.regact_op32, Toast.LENGTH_SHORT).show();
			}
		}
	}

	// lets the user drag the media player panel around the screen
	private View.OnTouchListener mViewTouchListener = new View.OnTouchListener() {
		// Returning true for ACTION_DOWN is what keeps the move events arriving at this listener.
		@Override
		public boolean onTouch(View v, MotionEvent event) {

			switch (event.getAction()) {
			case MotionEvent.ACTION_DOWN:
				// The limits are computed once, from the screen size captured when the panel
				// opened.
				if (MAX_X == -1)
					setMaxPosition();

				START_X = event.getRawX();
				START_Y = event.getRawY();
				PREV_X = mParamsx;
				PREV_Y = mParamsy;

				break;
			case MotionEvent.ACTION_UP:
				break;
			case MotionEvent.ACTION_MOVE:
				// Raw coordinates keep the offset in screen space while the panel itself moves.
				// For example, a down at (500, 800) over a panel at (170, 2020) and a move to
				// (560, 700) give (230, 1920) before clamping.
				int offsetX = (int) (event.getRawX() - START_X);
				int offsetY = (int) (event.getRawY() - START_Y);

				mParamsx = PREV_X + offsetX;
				mParamsy = PREV_Y + offsetY;

				// Clamping happens before setX and setY, so the panel never leaves the screen.
				optimizePosition();

				v.setX(mParamsx);
				v.setY(mParamsy);
				break;

			default:
				break;
			}
			return true;
		}
	};

	private void startMusic(Uri file) {
		// create returns an already prepared player, or null if the file cannot be opened.
		mp = MediaPlayer.create(getApplicationContext(), file);
		// On failure the panel is hidden again and the unsupported-file message is shown.
		if(mp == null){
			rl_media_player.setVisibility(View.GONE);
			Toast.makeText(getApplicationContext(), R.string.regact_op30, Toast.LENGTH_SHORT).show();
			return;
		}
		mp.setLooping(false);
		mp.start();
		int musicLength = mp.getDuration();   
		// The seek bar's maximum is the duration in milliseconds, so progress equals the playback
		// position.
		sb.setMax(musicLength);
		isPlaying=true;
		new SeekBarThread().start();
		bStart.setBackgroundResource(R.drawable.media_player_pause);
		tv_music_seekbar_left.setText("00:00:00");

		// For example, 200000 ms gives minutes 3 and seconds 20, shown as "03:20".
		int seconds = (musicLength / 1000) % 60 ;
		int minutes = (musicLength / (1000*60)) % 60;
		String str = String.format("%02d:%02d", minutes, seconds);
		tv_music_seekbar_right.setText(str);
	}

	/**
	 * Hides the panel and releases the player. The updater loop ends because isPlaying is cleared
	 * first, and the lock waits out a read it has already begun.
	 */
	private synchronized void stopMusic() {
		isPlaying=false;
		rl_media_player.setVisibility(View.GONE);
		if(mp!=null)
			mp.release();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Stops playback before default back handling runs.
		if (keyCode == KeyEvent.KEYCODE_BACK){
			stopMusic();
		}
		return super.onKeyDown(keyCode, event);
	}

	/**
	 * The largest x and y that keep the whole panel on screen. For example, 1440 - 1100 gives
	 * MAX_X = 340.
	 */
	private void setMaxPosition() {
		MAX_X = deviceWidth - mMusicLayoutWidth;
		MAX_Y = deviceHeight - mMusicLayoutHeight;
	}

	// keeps the media player panel inside the screen bounds
	private void optimizePosition() {
		// The upper bounds are applied before the zero floors. If the panel is larger than the
		// screen, MAX is negative and the result ends at 0.
		if (mParamsx > MAX_X)
			mParamsx = MAX_X;

		if (mParamsy > MAX_Y)
			mParamsy = MAX_Y;

		if (mParamsx < 0)
			mParamsx = 0;

		if (mParamsy < 0)
			mParamsy = 0;
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Other result codes, including a cancelled download, do nothing.
		if(requestCode == REQ_DOWNLOAD_FILE && resultCode == REQ_DOWNLOAD_FILE_SUCCESS){
			showDownloadFile();
		}
	}

	// updates the seek bar while music is playing
	class SeekBarThread extends Thread {
		/**
		 * isPlaying is re-checked inside the lock, so a release that ran after the loop test is
		 * never followed by getCurrentPosition.
		 */
		public void run() {
			while(isPlaying) {
				int current;
				// The check and the read hold the lock that release takes.
				synchronized (GoodMissionActivity.this) {
					if(!isPlaying)
						break;
					current = mp.getCurrentPosition();
				}
				// Setting progress runs onProgressChanged. Near the end that callback rewinds,
				// pauses and clears isPlaying, which ends this loop.
				sb.setProgress(current);
			}
		}
	}

}
