/*
 * Shows one portfolio, identified by the "pfcode" and "title" Intent extras, together with its
 * attached links and files. On create it sends request 92 through HCli and starts a worker thread
 * that posts the attachment request. The response handler parses the attachments into MissionLink
 * items and posts a message to handler, which builds the link list on the UI thread. Tapping a
 * link either opens a browser or reuses or downloads a file into the Downloads folder;
 * showDownloadFile then plays audio in a draggable in-app player or hands other types to a viewer
 * app. The player, the seek bar listener and SeekBarThread coordinate through the volatile
 * isPlaying flag and the activity's monitor lock.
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
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ImageView.ScaleType;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.RelativeLayout.LayoutParams;
import android.widget.SeekBar;
import android.widget.SeekBar.OnSeekBarChangeListener;
import android.widget.TextView;
import android.widget.Toast;

import soldelix.apiclass.PelrolixConfig;
import soldelix.apiclass.HTTP_Network;
import soldelix.apiclass.MissionLink;
import soldelix.apiclass.MkCache;
import soldelix.apiclass.PortFolioMyClass;
import soldelix.http.Apibox;
import soldelix.http.HCli;
import soldelix.parserjson.ParserJson;

import java.io.File;
import java.io.IOException;
import java.nio.charset.Charset;
import java.util.ArrayList;

import net.pelrolix.R;
import net.pelrolix.adapter.PortFolio_PagerAdapter;
import net.pelrolix.adapter.ViewPagerMyFolio;
import net.pelrolix.item.HorizontalListView;
import net.pelrolix.util.CLog;
import net.pelrolix.util.PelrolixUtil;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.ResponseHandler;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.util.EntityUtils;

/**
 * One onClick handles the exit, OK and link-toggle views. The thumbnail strip, seek bar and player
 * buttons have their own listeners set in Init.
 */
public class PortFolioActivity extends FragmentActivity implements OnClickListener {
	TextView txt_title;
	String title;
	Button btn_close;
	RelativeLayout rl_btn_exit;
	Button btn_portfolio_ok;
	/**
	 * Within this class these fragment, adapter and pager fields are only reached through their
	 * accessors or public visibility; nothing here assigns the pager, yet the thumbnail click uses
	 * it.
	 */
	private ArrayList<Fragment> mArrPortFolioFrgments;

	private String mEduMissState;
	public PortFolio_PagerAdapter mFolioAdater;
	public ViewPagerMyFolio mMyFolioVpager;
	private String mPfConfirm;
	private ArrayList<PortFolioMyClass> mPFList;
	private String mPfCode;

	public ArrayList<Fragment> getArrPortFolioFrgments() {
		return mArrPortFolioFrgments;
	}

	public void setArrPortFolioFrgments(ArrayList<Fragment> mArrPortFolioFrgments) {
		this.mArrPortFolioFrgments = mArrPortFolioFrgments;
	}

	public String getEduMissState() {
		return this.mEduMissState;
	}

	public void setEduMissState(String eduMissState) {
		this.mEduMissState = eduMissState;
	}

	public String getPfConfirm() {
		return this.mPfConfirm;
	}

	public void setPfConfirm(String pfConfirm) {
		this.mPfConfirm = pfConfirm;
	}

	public ArrayList<PortFolioMyClass> getPFList() {
		return this.mPFList;
	}

	/**
	 * The thumbnail adapter reads the list through getPFList on every call, so notifying it after
	 * a swap is enough to redraw the strip. The null check covers a call made before Init has
	 * created the adapter.
	 */
	public void setPFList(ArrayList<PortFolioMyClass> pfList) {
		this.mPFList = pfList;
		if (adapterPortThumb != null) {
			adapterPortThumb.notifyDataSetChanged();
		}
	}

	public String getPfCode() {
		return this.mPfCode;
	}

	public void setPfCode(String pfCode) {
		this.mPfCode = pfCode;
	}

	/**
	 * Set from the same Intent extra as mPfCode. sndReqHTTP reads this field, while
	 * loadMissionLink reads getPfCode.
	 */
	public String mPF_Code;

	private ArrayList<MissionLink> missionLinkArr;
	public Button link_Btn;
	private ListView lv_link;
	private RelativeLayout rl_link_list_area;
	/**
	 * True while the link list is hidden. Every toggle branch flips it together with the list
	 * visibility and the button background, so the three stay in step.
	 */
	private boolean LinkClick = true;

	HorizontalListView port_img_lv;
	public LinkInputAdapter adapter;
	private PortThumbAdapter adapterPortThumb;
	private RelativeLayout rl_media_player;
	private TextView textView1;
	private SeekBar sb;
	private TextView tv_music_seekbar_left;
	private TextView tv_music_seekbar_right;
	private Button bStart;
	private Button bStop;
	private MediaPlayer mp;
	/**
	 * Only holds the player position read just before resuming.
	 */
	private int pos;
	/**
	 * Volatile because the UI thread writes it and SeekBarThread polls it in its loop condition.
	 */
	private volatile boolean isPlaying = false;

	/**
	 * Handled by mProgressDialogHandler: 400 shows the download dialog and 500 hides it.
	 */
	private static final int DOWNLOAD_PROGRESS_DIALOG_SHOW = 400;
	private static final int DOWNLOAD_PROGRESS_DIALOG_HIDE = 500;
	/**
	 * 800 is the request code for DownloadFiles. 801 is the result code that onActivityResult
	 * treats as a finished download.
	 */
	private static final int REQ_DOWNLOAD_FILE = 800;
	private static final int REQ_DOWNLOAD_FILE_SUCCESS = 801;
	/**
	 * Set when a file link is tapped and read again by showDownloadFile. They must survive the
	 * trip through DownloadFiles, because onActivityResult passes no file details.
	 */
	private String Save_Path;
	private String File_Name;
	private String Title_Name;

	ProgressDialog mDownloddProgressDialog;
	/**
	 * Current top-left position of the floating audio panel in pixels, updated while it is
	 * dragged.
	 */
	private int mParamsx = 0;
	private int mParamsy = 0;
	private int deviceWidth = 0;
	private int deviceHeight = 0;
	private int mMusicLayoutWidth = 0;
	private int mMusicLayoutHeight = 0;
	/**
	 * -1 means the drag bounds have not been computed yet; the first ACTION_DOWN computes them.
	 */
	private int MAX_X = -1;
	private int MAX_Y = -1;
	/**
	 * START holds the raw touch point at ACTION_DOWN, and PREV holds the panel position at that
	 * moment; each move offsets PREV by the distance from START.
	 */
	private float START_X;
	private float START_Y;
	private int PREV_X,PREV_Y;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.portfolio_main);
		// The screen is locked to portrait on every API level except 26, where the requested
		// orientation is left unset.
		if (Build.VERSION.SDK_INT != 26) {
			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		}

		// Init must come first because the title text view it looks up is written just below.
		Init();

		Intent intent = getIntent();
		if (intent != null) {
			mPF_Code = intent.getStringExtra("pfcode");
			this.setPfCode(mPF_Code);
			title = intent.getStringExtra("title");
			txt_title.setText(title);
		}

		// The session and portfolio code are sent as query parameters, and this activity is passed
		// to HCli as the reference object for the reply.
		sndReqHTTP(92, PortFolioActivity.this, 3);

		// Reads the code through getPfCode, so it must run after setPfCode above.
		loadMissionLink();

	}

	/**
	 * Looks up the views and wires their listeners. The link button and link list start hidden
	 * until attachments arrive, and the media panel starts hidden until an audio file is opened.
	 */
	public void Init() {

		btn_close = (Button) findViewById(R.id.btn_exit);
		btn_close.setOnClickListener(this);

		rl_btn_exit = (RelativeLayout) findViewById(R.id.rl_btn_exit);
		rl_btn_exit.setOnClickListener(this);

		btn_portfolio_ok = (Button) findViewById(R.id.portfolio_ok);
		btn_portfolio_ok.setOnClickListener(this);

		txt_title = (TextView) findViewById(R.id.txt_title);

		port_img_lv = (HorizontalListView) findViewById(R.id.port_img_lv);
		adapterPortThumb = new PortThumbAdapter(PortFolioActivity.this);
		port_img_lv.setAdapter(adapterPortThumb);
		port_img_lv.setOnItemClickListener(new OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parentView, View view, int position, long id) {
				// The thumbnail index is used directly as the pager page, so the pager's pages
				// must follow the same order as the PF list.
				mMyFolioVpager.setCurrentItem(position);
			}
		});

		link_Btn = (Button) findViewById(R.id.btn_edit_link);
		link_Btn.setVisibility(View.GONE);

		lv_link = (ListView) findViewById(R.id.lv_link);
		rl_link_list_area = (RelativeLayout) findViewById(R.id.rl_link_list_area);
		rl_link_list_area.setVisibility(View.GONE);
		// Tapping the list area itself toggles it the same way as the link button does.
		rl_link_list_area.setOnClickListener(this);

		rl_media_player = (RelativeLayout) findViewById(R.id.rl_media_player);
		rl_media_player.setVisibility(View.GONE);
		rl_media_player.setOnClickListener(this);

		textView1 = (TextView) findViewById(R.id.textView1);
		tv_music_seekbar_left = (TextView) findViewById(R.id.tv_music_seekbar_left);
		tv_music_seekbar_right = (TextView) findViewById(R.id.tv_music_seekbar_right);
		sb = (SeekBar) findViewById(R.id.seekBar1);
		sb.setOnSeekBarChangeListener(new OnSeekBarChangeListener() {

			@Override
			public void onStopTrackingTouch(SeekBar seekBar) {
			}

			@Override
			public void onStartTrackingTouch(SeekBar seekBar) {
			}

			@Override
			public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
				// Progress is in milliseconds, because the max is the player's duration. For
				// example, 125000 gives s=125, m=2, s=5, which shows as "02:05"; minutes are taken
				// modulo an hour, so hours do not appear.
				int s = progress / 1000;
				int m = (s % 3600) / 60;
				s %= 60;	
				String time = String.format("%02d:%02d", m, s);
				tv_music_seekbar_left.setText(time);

				// Only seek on user drags; progress set by SeekBarThread also lands here and must not
				// feed back into the player.
				if (fromUser) {
					mp.seekTo(progress);
				}
				// 끝까지 왔을경우 처리 300 =.3초
				if (progress + 300 >= seekBar.getMax()) {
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
			public void onClick(View v) {

				if (isPlaying == false) {
					// Resume from where pause left the player; a new SeekBarThread is started because
					// the previous one exits once isPlaying goes false.
					pos = mp.getCurrentPosition();
					mp.seekTo(pos);
					mp.start();
					isPlaying = true;
					bStart.setBackgroundResource(R.drawable.media_player_pause);
					new SeekBarThread().start();
				} else {
					// Clearing isPlaying ends the running SeekBarThread after its current pass.
					mp.pause();
					isPlaying = false;
					bStart.setBackgroundResource(R.drawable.media_player_play);
				}
			}
		});

		bStop.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				// Hides the panel and releases the player; playing again needs a new file tap,
				// which creates a fresh player.
				stopMusic();
			}
		});
	}

	@Override
	protected void onStop() {
		super.onStop();
		// Dismisses the download dialog when the activity stops, so it is not left over the next
		// screen.
		if (mDownloddProgressDialog != null)
			mDownloddProgressDialog.dismiss();
	}

	/**
	 * Created during construction on the main thread, so messages sent from worker threads are
	 * handled on the UI thread.
	 */
	Handler mProgressDialogHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);

			if (msg.what == DOWNLOAD_PROGRESS_DIALOG_SHOW) {
				mDownloddProgressDialog = ProgressDialog.show(PortFolioActivity.this, null, getString(R.string.regact_op29));
			} else if (msg.what == DOWNLOAD_PROGRESS_DIALOG_HIDE) {
				if (mDownloddProgressDialog != null)
					mDownloddProgressDialog.dismiss();
			}
		}
	};

	/**
	 * Views may only change on the UI thread, so the attachment parser reports here. Message 1
	 * builds the list and shows the link button; message 2 keeps the button hidden.
	 */
	final Handler handler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			if (msg.what == 1) {
				setUpLinkLv();
			} else if (msg.what == 2) {
				link_Btn.setVisibility(View.GONE);
			}
		}
	};

	/**
	 * Builds "name=value" parameter strings for the API id and lets Apibox turn them into the URL.
	 * Only id 92 adds parameters; any other id passes a null array.
	 */
	public void sndReqHTTP(int apiID, Object refObject, int reqOperation) {
		HCli clt = new HCli();
		Apibox api = new Apibox();

		String[] param = null;
		String sess = null;
		String pfCode = null;

		// The session code comes from the global user state in PelrolixConfig.
		sess = "session=" + PelrolixConfig.instance().getGlobalUC().g_session_code;

		switch (apiID) {
		case 92:
			pfCode = "pf_code=" + mPF_Code;
			param = new String[] { sess, pfCode };
			break;
		default:
			break;
		}

		String URL = api.getAPI_URL(apiID, param, reqOperation);

		clt.setRefObject(refObject);
		clt.setURL(URL);
		clt.reqHTTP(apiID, refObject, reqOperation);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_edit_link:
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

		// The exit button and its larger wrapper both close the screen.
		case R.id.btn_exit:
		case R.id.rl_btn_exit:
			finish();
			break;
		case R.id.rl_link_list_area:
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
		// The OK button also just closes the screen; nothing is saved here.
		case R.id.portfolio_ok:
			finish();
			break;

		default:
			break;
		}
	}

	/**
	 * Runs the POST on a new thread so the network call stays off the UI thread. The reply goes to
	 * mResponseHandler through net.responseHandler.
	 */
	public void loadMissionLink() {
		new Thread(new Runnable() {
			public void run() {
				HTTP_Network net = new HTTP_Network();
				net.responseHandler = mResponseHandler;
				net.nAPI = 139;

				ArrayList nameValuePairs = new ArrayList<>();
				String serverURL = PelrolixConfig.instance().getPrefixURL();
				String session = PelrolixConfig.instance().getGlobalUC().g_session_code;
				String pfCode = getPfCode();
				// Form fields are the request type, the session code and the portfolio code.
				nameValuePairs.add(new BasicNameValuePair("type", "getPortfolioAttachment"));
				nameValuePairs.add(new BasicNameValuePair("session", session));
				nameValuePairs.add(new BasicNameValuePair("pf_code", pfCode));

				net.requestPost(PelrolixUtil.jspConvertToDo(serverURL + "Education/getPortfolioAttachment.jsp"),
						nameValuePairs);
			}
		}).start();
	}

	/**
	 * Runs off the UI thread, so it only touches views by sending messages to handler.
	 */
	ResponseHandler<String> mResponseHandler = new ResponseHandler<String>() {
		@Override
		public String handleResponse(final HttpResponse response) throws IOException {
			int statusCode = response.getStatusLine().getStatusCode();
			if (statusCode == 200) {
				HttpEntity entity = response.getEntity();
				// The list is replaced before parsing. If the entity is null or the JSON fails to
				// convert, no message is sent and the link button stays hidden.
				missionLinkArr = new ArrayList<MissionLink>();
				if (entity != null) {
					String json = EntityUtils.toString(entity);
					json = json.trim();
					byte[] jsonSTR = json.getBytes(Charset.forName("UTF-8"));
					ParserJson pj = new ParserJson();
					if (pj.convJson(jsonSTR)) {
						String dataJson = pj.parsingObject("data");
						// A null "data" array sends message 2. A non-null array, even an empty
						// one, builds the list and shows the button.
						ArrayList<String> dataArr = pj.parsingArray(dataJson);

						if (dataArr != null) {
							for (int i = 0; i < dataArr.size(); i++) {
								// Reuses the same parser for each array element, reading the five
								// fields of one attachment at a time.
								pj.chgJson(dataArr.get(i));
								String attCode = pj.parsingObject("attach_code");
								String attUrl = pj.parsingObject("pf_link");
								String title = pj.parsingObject("pf_link_title");
								String group = pj.parsingObject("pf_group");
								String attType = pj.parsingObject("pf_link_type");
								MissionLink missionLink = new MissionLink(title, attUrl, group, attCode, attType);
								missionLinkArr.add(missionLink);
							}
							Message msg = handler.obtainMessage();
							msg.what = 1;
							handler.sendMessage(msg);
						} else {
							Message msg = handler.obtainMessage();
							msg.what = 2;
							handler.sendMessage(msg);
						}
					}
				}
			} else {
				// On a non-200 status no list is built and no message is sent; the exception goes
				// back to the caller of the handler.
				throw new ClientProtocolException("Unexpected response status: " + statusCode);
			}
			return null;
		}
	};

	/**
	 * Must run on the UI thread. It shows the link button and only then attaches its click
	 * listener.
	 */
	private void setUpLinkLv() {
		adapter = new LinkInputAdapter(getApplicationContext(), missionLinkArr);
		lv_link.setAdapter(adapter);
		link_Btn.setVisibility(View.VISIBLE);
		link_Btn.setOnClickListener(this);
	}

	/**
	 * Renders attachments with a title, an optional URL line and a type icon. Tapping the preview
	 * area opens the link or the file.
	 */
	private class LinkInputAdapter extends BaseAdapter {
		Context context_;
		LayoutInflater inflater_;
		ArrayList<MissionLink> missionLinkArr;

		public LinkInputAdapter(Context context_, ArrayList<MissionLink> missionLinkArr_) {
			this.context_ = context_;
			this.inflater_ = LayoutInflater.from(context_);
			this.missionLinkArr = missionLinkArr_;
		}

		@Override
		public int getCount() {
			// Returns 0 for both a null and an empty list, so the ListView draws nothing before
			// data arrives.
			if (this.missionLinkArr == null || this.missionLinkArr.isEmpty()) {
				return 0;
			}
			return this.missionLinkArr.size();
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
			CLog.d("ijk", "MissionWorkActivity getView!! position " + position);
			// Inflates a fresh row on every call instead of reusing convertView.
			View v = inflater_.inflate(R.layout.item_mission_link_list_for_link, parent, false);

			ImageButton btn_del = (ImageButton) v.findViewById(R.id.btn_delete);
			RelativeLayout btn_preview = (RelativeLayout) v.findViewById(R.id.btn_preview);
			TextView tv_title = (TextView) v.findViewById(R.id.tv_title);
			TextView tv_url = (TextView) v.findViewById(R.id.tv_url);
			MissionLink link = missionLinkArr.get(position);
			tv_title.setText(link.getTitle());
			tv_url.setText(link.getUrl());
			ImageView iv_icon = (ImageView) v.findViewById(R.id.iv_link_icon);

			// Type "2" rows hide the URL and pick the icon from the file extension. The extension
			// is whatever follows the last dot, compared ignoring case: "a.final.PDF" gives "PDF",
			// which matches pdf. A name with no dot yields the whole name, which matches no
			// branch, so the icon keeps its layout default.
			if (missionLinkArr.get(position).getType().equals("2")) {
				tv_url.setVisibility(View.GONE);
				String url = missionLinkArr.get(position).getUrl();
				File file = new File(url);
				String fileName = file.getName();

				int extIndex = fileName.lastIndexOf(".");
				String fileExt = fileName.substring(extIndex + 1);
				if (fileExt.equalsIgnoreCase("mp3") ||
						fileExt.equalsIgnoreCase("ac3") ||
						fileExt.equalsIgnoreCase("wav")) { // snd_mp3
					iv_icon.setBackgroundResource(R.drawable.file_icon_snd);
				} else if (fileExt.equalsIgnoreCase("mp4") ||
						fileExt.equalsIgnoreCase("3gp") ||
						fileExt.equalsIgnoreCase("mov") ||
						fileExt.equalsIgnoreCase("mpeg")) { // video_mpeg
					iv_icon.setBackgroundResource(R.drawable.file_icon_video);
				} else if (fileExt.equalsIgnoreCase("jpg") ||
						fileExt.equalsIgnoreCase("jpeg") ||
						fileExt.equalsIgnoreCase("gif") ||
						fileExt.equalsIgnoreCase("png") ||
						fileExt.equalsIgnoreCase("bmp")) { // image
					iv_icon.setBackgroundResource(R.drawable.file_icon_img);
				} else if (fileExt.equalsIgnoreCase("txt") ||
						fileExt.equalsIgnoreCase("text") ||
						fileExt.equalsIgnoreCase("rtf")) { // text
					iv_icon.setBackgroundResource(R.drawable.file_icon_txt);
				} else if (fileExt.equalsIgnoreCase("doc") || fileExt.equalsIgnoreCase("docx")) { // word
					iv_icon.setBackgroundResource(R.drawable.file_icon_doc);
				} else if (fileExt.equalsIgnoreCase("xls") || fileExt.equalsIgnoreCase("xlsx") ||
						fileExt.equalsIgnoreCase("csv")) { // excel
					iv_icon.setBackgroundResource(R.drawable.file_icon_xls);
				} else if (fileExt.equalsIgnoreCase("ppt") || fileExt.equalsIgnoreCase("pptx")) { // powerpoint
					iv_icon.setBackgroundResource(R.drawable.file_icon_ppt);
				} else if (fileExt.equalsIgnoreCase("pdf")) { // pdf
					iv_icon.setBackgroundResource(R.drawable.file_icon_pdf);
				} else if (fileExt.equalsIgnoreCase("hwp")) { // hwp
					iv_icon.setBackgroundResource(R.drawable.file_icon_hwp);
				}

				// Both branches force the icon to a centred square of the h_50px size.
				LayoutParams params = new LayoutParams(getResources().getDimensionPixelSize(R.dimen.h_50px),
						getResources().getDimensionPixelSize(R.dimen.h_50px));
				params.addRule(RelativeLayout.CENTER_VERTICAL);
				params.addRule(RelativeLayout.CENTER_HORIZONTAL);
				iv_icon.setLayoutParams(params);
			} else {
				// Every type other than "2" shows its URL with the generic link icon.
				tv_url.setVisibility(View.VISIBLE);
				iv_icon.setBackgroundResource(R.drawable.file_link_icon);
				LayoutParams params = new LayoutParams(getResources().getDimensionPixelSize(R.dimen.h_50px),
						getResources().getDimensionPixelSize(R.dimen.h_50px));
				params.addRule(RelativeLayout.CENTER_VERTICAL);
				params.addRule(RelativeLayout.CENTER_HORIZONTAL);
				iv_icon.setLayoutParams(params);
			}

			btn_del.setVisibility(View.GONE);
			btn_preview.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					// Only type "0" opens in a browser. Any other type, including one shown with
					// the link icon, goes down the file path.
					if (missionLinkArr.get(position).getType().equals("0")) { // 링크

						String url = missionLinkArr.get(position).getUrl();
						Uri WebUri = PelrolixUtil.webUri(url);
						Intent intent = new Intent(Intent.ACTION_VIEW, WebUri);
						startActivity(intent);

					} else { // 파일
						// The local copy lives in the public Downloads folder under the last path
						// segment of the URL. For example, ".../files/doc.pdf" is saved as
						// "Downloads/doc.pdf".
						Save_Path = Environment.getExternalStorageDirectory().getAbsolutePath() + "/" + Environment.DIRECTORY_DOWNLOADS;
						String url = missionLinkArr.get(position).getUrl();
						File file = new File(url);
						File_Name = file.getName();
						Title_Name = missionLinkArr.get(position).getTitle();
						File file_Check = new File(Save_Path + "/" + File_Name);

						// An existing file with the same name is opened without downloading again.
						// Two attachments that share a file name therefore map to one local file.
						if(!file_Check.exists()){

							Intent intent = new Intent(getApplicationContext(), DownloadFiles.class);
							intent.putExtra("download_files_url", url);

							// DownloadFiles reports back through onActivityResult, which opens the
							// file only on the success result code.
							startActivityForResult(intent,REQ_DOWNLOAD_FILE);
						}else{

							showDownloadFile();

						}

					}
				}
			});
			return v;
		}
	}

	// 다운로드 받은 파일을 보여주는 메소드.
	private void showDownloadFile(){


		// Rebuilds the path from the fields set when the row was tapped. The extension is taken as
		// in the list adapter.
		File file = new File(Save_Path + "/" + File_Name);
		int extIndex = File_Name.lastIndexOf(".");
		String fileExt = File_Name.substring(extIndex + 1);

		if (fileExt.equalsIgnoreCase("mp3") ||
				fileExt.equalsIgnoreCase("ac3") ||
				fileExt.equalsIgnoreCase("wav")) { // snd_mp3/wav
			// Any earlier player is released first so only one MediaPlayer plays at a time; the
			// lock waits out a SeekBarThread read.
			isPlaying = false;
			synchronized (this) {
				if (mp != null) {
					mp.release();
				}
			}

			// Flips the link list; since the tap came from an open list, this normally hides it
			// before the player appears.
			if (LinkClick) {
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
			mMusicLayoutWidth = getResources().getDimensionPixelSize(R.dimen.w_1100px);
			mMusicLayoutHeight = getResources().getDimensionPixelSize(R.dimen.h_340px);
			rl_media_player.setLayoutParams(new RelativeLayout.LayoutParams(mMusicLayoutWidth, mMusicLayoutHeight));
			// Centres the panel horizontally and places it h_200px above the bottom edge. For
			// example, a 1600x2560 screen with an 1100x340 panel and 200 px gives x=250 and
			// y=2020.
			mParamsx = (deviceWidth - mMusicLayoutWidth) / 2;
			mParamsy = deviceHeight - mMusicLayoutHeight - getResources().getDimensionPixelSize(R.dimen.h_200px);
			rl_media_player.setX(mParamsx);
			rl_media_player.setY(mParamsy);
			rl_media_player.setAlpha(1.0f);
			// The drag listener's bounds rely on deviceWidth and deviceHeight having been set just
			// above.
			rl_media_player.setOnTouchListener(mViewTouchListener);
			textView1.setText(Title_Name);
			startMusic(Uri.fromFile(file));

		} else if (fileExt.equalsIgnoreCase("mp4") ||
				fileExt.equalsIgnoreCase("3gp") ||
				fileExt.equalsIgnoreCase("mov") ||
				fileExt.equalsIgnoreCase("mpeg")) {
			Intent intent = new Intent();
			intent.setAction(Intent.ACTION_VIEW);
			// The file is shared through a FileProvider URI, using the authority from
			// PelrolixConfig, with read permission granted so the viewer app can open it.
			Uri uri_file = FileProvider.getUriForFile(getApplicationContext(), PelrolixConfig.instance().getFileUriProvider(), file);
			intent.setDataAndType(uri_file, "video/*");
			intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);

			try{


				// If no installed app handles this MIME type, a toast is shown instead.
				startActivity(intent);

			}catch(ActivityNotFoundException e){
				Toast.makeText(getApplicationContext(), R.string.regact_op32, Toast.LENGTH_SHORT).show();
			}
		} else if (fileExt.equalsIgnoreCase("jpg") ||
				fileExt.equalsIgnoreCase("jpeg") ||
				fileExt.equalsIgnoreCase("gif") ||
				fileExt.equalsIgnoreCase("png") ||
				fileExt.equalsIgnoreCase("bmp")) {
			Intent intent = new Intent();
			intent.setAction(Intent.ACTION_VIEW);
			Uri uri_file = FileProvider.getUriForFile(getApplicationContext(), PelrolixConfig.instance().getFileUriProvider(), file);
			intent.setDataAndType(uri_file, "image/*");
			intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);

			try{


				startActivity(intent);

			}catch(ActivityNotFoundException e){
				Toast.makeText(getApplicationContext(), R.string.regact_op32, Toast.LENGTH_SHORT).show();
			}
		} else if (fileExt.equalsIgnoreCase("txt") ||
				fileExt.equalsIgnoreCase("text") ||
				fileExt.equalsIgnoreCase("rtf")) {
			Intent intent = new Intent();
			intent.setAction(Intent.ACTION_VIEW);
			Uri uri_file = FileProvider.getUriForFile(getApplicationContext(), PelrolixConfig.instance().getFileUriProvider(), file);
			intent.setDataAndType(uri_file, "text/*");
			intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);

			try{

				startActivity(intent);

			}catch(ActivityNotFoundException e){
				Toast.makeText(getApplicationContext(), R.string.regact_op32, Toast.LENGTH_SHORT).show();
			}
		} else if (fileExt.equalsIgnoreCase("doc") ||
				fileExt.equalsIgnoreCase("docx")) {
			Intent intent = new Intent();
			intent.setAction(Intent.ACTION_VIEW);
			Uri uri_file = FileProvider.getUriForFile(getApplicationContext(), PelrolixConfig.instance().getFileUriProvider(), file);
			intent.setDataAndType(uri_file, "application/msword");
			intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);

			try{

				startActivity(intent);

			}catch(ActivityNotFoundException e){
				Toast.makeText(getApplicationContext(), R.string.regact_op32, Toast.LENGTH_SHORT).show();
			}
		} else if (fileExt.equalsIgnoreCase("xls") ||
				fileExt.equalsIgnoreCase("xlsx") ||
				fileExt.equalsIgnoreCase("csv")) {
			Intent intent = new Intent();
			intent.setAction(Intent.ACTION_VIEW);
			Uri uri_file = FileProvider.getUriForFile(getApplicationContext(), PelrolixConfig.instance().getFileUriProvider(), file);
			intent.setDataAndType(uri_file, "application/vnd.ms-excel");
			intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);

			try{

				startActivity(intent);

			}catch(ActivityNotFoundException e){
				Toast.makeText(getApplicationContext(), R.string.regact_op32, Toast.LENGTH_SHORT).show();
			}
		} else if (fileExt.equalsIgnoreCase("ppt") ||
				fileExt.equalsIgnoreCase("pptx")) {
			Intent intent = new Intent();
			intent.setAction(Intent.ACTION_VIEW);
			Uri uri_file = FileProvider.getUriForFile(getApplicationContext(), PelrolixConfig.instance().getFileUriProvider(), file);
			intent.setDataAndType(uri_file, "application/vnd.ms-powerpoint");
			intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);

			try{

				startActivity(intent);

			}catch(ActivityNotFoundException e){
				Toast.makeText(getApplicationContext(), R.string.regact_op32, Toast.LENGTH_SHORT).show();
			}
		} else if (fileExt.equalsIgnoreCase("pdf")) {
			Intent intent = new Intent();
			intent.setAction(Intent.ACTION_VIEW);
			Uri uri_file = FileProvider.getUriForFile(getApplicationContext(), PelrolixConfig.instance().getFileUriProvider(), file);
			intent.setDataAndType(uri_file, "application/pdf");
			intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);

			try{

				startActivity(intent);

			}catch(ActivityNotFoundException e){
				Toast.makeText(getApplicationContext(), R.string.regact_op32, Toast.LENGTH_SHORT).show();
			}
		} else if (fileExt.equalsIgnoreCase("zip") ||
				fileExt.equalsIgnoreCase("gzip")) {
			Intent intent = new Intent();
			intent.setAction(Intent.ACTION_VIEW);
			Uri uri_file = FileProvider.getUriForFile(getApplicationContext(), PelrolixConfig.instance().getFileUriProvider(), file);
			intent.setDataAndType(uri_file, "application/zip");
			intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);

			try{

				startActivity(intent);

			}catch(ActivityNotFoundException e){
				Toast.makeText(getApplicationContext(), R.string.regact_op32, Toast.LENGTH_SHORT).show();
			}
		} else if (fileExt.equalsIgnoreCase("html") ) {
			Intent intent = new Intent();
			intent.setAction(Intent.ACTION_VIEW);
			Uri uri_file = FileProvider.getUriForFile(getApplicationContext(), PelrolixConfig.instance().getFileUriProvider(), file);
			intent.setDataAndType(uri_file, "text/html");
			intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);

			try{

				startActivity(intent);

			}catch(ActivityNotFoundException e){
				Toast.makeText(getApplicationContext(), R.string.regact_op32, Toast.LENGTH_SHORT).show();
			}
		} else if (fileExt.equalsIgnoreCase("hwp")) {
			Intent intent = new Intent();
			intent.setAction(Intent.ACTION_VIEW);
			Uri uri_file = FileProvider.getUriForFile(getApplicationContext(), PelrolixConfig.instance().getFileUriProvider(), file);
			intent.setDataAndType(uri_file, "application/haansofthwp");
			intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);

			try{

				startActivity(intent);

			}catch(ActivityNotFoundException e){
				Toast.makeText(getApplicationContext(), R.string.regact_op32, Toast.LENGTH_SHORT).show();
			}
		} else {
			FileProvider.getUriForFile(getApplicationContext(), PelrolixConfig.instance().getFileUriProvider(), file);
			// Extensions outside the handled list only get a toast, and nothing is opened.
			Toast.makeText(getApplicationContext(), R.string.regact_op30, Toast.LENGTH_SHORT).show();
			return;
		}



	}

	/**
	 * MediaPlayer.create returns null when the file cannot be prepared; in that case the panel is
	 * hidden and a toast is shown.
	 */
	private void startMusic(Uri musicUri) {
		mp = MediaPlayer.create(getApplicationContext(), musicUri);
		if (mp == null) {
			rl_media_player.setVisibility(View.GONE);
			Toast.makeText(getApplicationContext(), R.string.regact_op30, Toast.LENGTH_SHORT).show();
			return;
		}
		mp.setLooping(false);
		mp.start();
		int maxValue = mp.getDuration();
		// Using the duration as the seek bar max keeps progress in the same milliseconds that
		// getCurrentPosition returns.
		sb.setMax(maxValue);
		isPlaying = true;
		new SeekBarThread().start();
		bStart.setBackgroundResource(R.drawable.media_player_pause);
		tv_music_seekbar_left.setText("00:00:00");

		// Right-hand label uses the same minutes and seconds format; 245000 ms shows as "04:05".
		int s = maxValue / 1000;
		int m = (s % 3600) / 60;
		s %= 60;

		String time = String.format("%02d:%02d", m, s);
		tv_music_seekbar_right.setText(time);
	}

	/**
	 * Hides the panel and ends the SeekBarThread loop by clearing isPlaying before the player is
	 * released; the lock waits out a read the loop has already begun.
	 */
	private synchronized void stopMusic() {
		isPlaying = false;
		rl_media_player.setVisibility(View.GONE);
		if (mp != null) {
			mp.release();
		}
	}

	/**
	 * Copies the player position into the seek bar in a tight loop, without sleeping. It stops
	 * when isPlaying is cleared by pause, stop, the end-of-track reset, or a new file being
	 * opened.
	 */
	class SeekBarThread extends Thread {
		public void run() {
			// 강제로 종료 시키기 전에 반복
			while (isPlaying) {
				// 현재 위치를 가져옴
				int currentPos;
				// The check and the read hold the lock that release takes.
				synchronized (PortFolioActivity.this) {
					if (!isPlaying)
						break;
					currentPos = mp.getCurrentPosition();
				}
				// 현재 위치를 progress에 넣음
				sb.setProgress(currentPos);
			}
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			// Stops and releases the player, then lets the default back handling close the
			// activity.
			stopMusic();
		}
		return super.onKeyDown(keyCode, event);
	}

	@Override
	protected void onPause() {

		// Pausing clears isPlaying, so SeekBarThread exits. The play button later resumes from the
		// current position and starts a new thread.
		if (isPlaying) {
			mp.pause();
			isPlaying = false;
			bStart.setBackgroundResource(R.drawable.media_player_play);
		}
		super.onPause();
	}

	@Override
	protected void onDestroy() {
		// Releases the player when the activity is destroyed.
		stopMusic();
		super.onDestroy();
	}

	/**
	 * Holds no list of its own; every call reads the activity's current PF list.
	 */
	public class PortThumbAdapter extends BaseAdapter {
		Context mContext;
		int imageWidth_;
		int imageHeight_;

		PortThumbAdapter(Context context) {
			mContext = context;
			// Every thumbnail is loaded at the w_150px by h_150px size.
			imageWidth_ = mContext.getResources().getDimensionPixelOffset(R.dimen.w_150px);
			imageHeight_ = mContext.getResources().getDimensionPixelOffset(R.dimen.h_150px);

		}

		@Override
		public int getCount() {
			if (getPFList() == null || getPFList().isEmpty())
				return 0;
			else
				return getPFList().size();
		}

		@Override
		public Object getItem(int position) {
			if (getPFList() == null || getPFList().isEmpty())
				return null;
			else
				return getPFList().get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// Inflates a fresh view for each position.
			convertView = LayoutInflater.from(mContext).inflate(R.layout.item_port_work_thumb, parent, false);
			ImageView thum_Image = (ImageView) convertView.findViewById(R.id.iv_port_thumb);
			thum_Image.setAdjustViewBounds(true);
			thum_Image.setScaleType(ScaleType.FIT_XY);
			PortFolioMyClass pfItem = getPFList().get(position);
			BitmapFactory.Options options = new BitmapFactory.Options();
			options.inJustDecodeBounds = false;
			options.inSampleSize = 6;
			options.inPreferredConfig = Bitmap.Config.RGB_565;
			options.inPurgeable = true;
			options.inDither = true;
			// MkCache loads the image URL, resizes it to the thumbnail size and sets it into the
			// ImageView.
			MkCache.getMkCahceInstance(getApplicationContext()).load(pfItem.getPfImgUrl()).resize(imageWidth_, imageHeight_)
					.into(thum_Image);

			return convertView;
		}

	}

	/**
	 * Drags the audio panel by the finger's raw screen offset from where the touch began.
	 */
	private View.OnTouchListener mViewTouchListener = new View.OnTouchListener() {
		public boolean onTouch(View v, MotionEvent event) {
			switch (event.getAction()) {
			case MotionEvent.ACTION_DOWN:
				// The bounds are computed once, on the first touch, from the sizes recorded in
				// showDownloadFile.
				if (MAX_X == -1) {
					setMaxPosition();
				}
				START_X = event.getRawX();
				START_Y = event.getRawY();
				PREV_X = mParamsx;
				PREV_Y = mParamsy;
				break;
			case MotionEvent.ACTION_UP:
				break;
			case MotionEvent.ACTION_MOVE:
				// Example: down at raw (500,900) with the panel at (250,2020), then a move to
				// (600,850), gives x=100 and y=-50. The panel moves to (350,1970) before clamping.
				int x = (int)(event.getRawX() - START_X);
				int y = (int)(event.getRawY() - START_Y);
				mParamsx = PREV_X + x;
				mParamsy = PREV_Y + y;
				optimizePosition();
				v.setX(mParamsx);
				v.setY(mParamsy);
				break;
			}
			// Returning true consumes the gesture, so the view keeps receiving the MOVE events.
			return true;
		}
	};
	/**
	 * Largest top-left position that still keeps the whole panel on screen. With a 1600 px width
	 * and an 1100 px panel, MAX_X is 500.
	 */
	private void setMaxPosition() {
		MAX_X = deviceWidth - mMusicLayoutWidth;
		MAX_Y = deviceHeight - mMusicLayoutHeight;
	}

	/**
	 * Clamps the panel position into the range 0..MAX on each axis. Upper bounds are applied
	 * first, then lower bounds, so negative values end at 0.
	 */
	private void optimizePosition() {
		if (mParamsx > MAX_X) {
			mParamsx = MAX_X;
		}
		if (mParamsy > MAX_Y) {
			mParamsy = MAX_Y;
		}
		if (mParamsx < 0) {
			mParamsx = 0;
		}
		if (mParamsy < 0) {
			mParamsy = 0;
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {

		super.onActivityResult(requestCode, resultCode, data);

		// Only DownloadFiles' success code opens the file. Any other result, such as a cancelled
		// download, does nothing.
		if(requestCode == REQ_DOWNLOAD_FILE
				&&resultCode == REQ_DOWNLOAD_FILE_SUCCESS){

			showDownloadFile();

		}

	}


}
