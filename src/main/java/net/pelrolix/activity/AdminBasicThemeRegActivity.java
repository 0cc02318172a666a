/*
 * Lets a teacher register a basic theme as a course for one of the organization's groups. On
 * create it requests the theme's missions (API 101); tapping a mission shows that mission's links
 * below the list. The group spinner, led by a hint row, is filled from the API 102 list and only
 * then enables the send button. Sending calls API 65 through sndAddEducation, ignoring repeat taps
 * while waiting, and a successful registration finishes the screen with result 1301.
 */
package net.pelrolix.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;

import soldelix.apiclass.EduPerson;
import soldelix.apiclass.MkCache;
import soldelix.apiclass.PelrolixConfig;
import soldelix.http.Apibox;
import soldelix.http.HCli;
import soldelix.parserjson.ParserJson;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

import net.pelrolix.R;
import net.pelrolix.item.MissionListItem;
import net.pelrolix.item.MyLink;
import net.pelrolix.util.CLog;
import net.pelrolix.util.PelrolixUtil;

import org.apache.http.Header;

/**
 * 기초 테마 등록: 기초 테마의 미션과 링크를 보여 주고 (API 101 sub-type 1), 기관의 반 (API 102 sub-type 1)
 * 중 하나를 골라 수업으로 등록한다 (API 65). 등록되면 1301 로 끝나 기초 테마 목록도 닫힌다.
 * Started by BasicEduAdapter: the theme code is in getGlobalRC().g_theme_code, extras theme_title
 * and theme_desc.
 */
public class AdminBasicThemeRegActivity extends Activity implements View.OnClickListener {

	private static final int REP_BASIC_REG = 1301;

	public ArrayList<MissionListItem> mMissionListItems;
	public ArrayList<EduPerson> mPersonInfos;

	ImageButton btn_back;
	TextView sel_theme_title;
	TextView sel_theme_desc;
	ListView listv_mission;
	ListView lv_mission_link;
	Spinner sp_party;
	Button btn_send;
	ProgressBar mLoadingProgressBar;

	MissionAdapter mMissionAdapter;
	LinkAdapter mLinkAdapter;
	/**
	 * Index into mMissionListItems of the mission whose links are shown; reset to 0 whenever a new
	 * list is mapped.
	 */
	int mSelectedMission = 0;
	/**
	 * True while an API 65 request is waiting; set in regEducation and cleared only in onResult.
	 */
	boolean mIsRegistering = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_admin_basic_theme_reg);

		btn_back = (ImageButton) findViewById(R.id.btn_back);
		btn_back.setOnClickListener(this);
		sel_theme_title = (TextView) findViewById(R.id.sel_theme_title);
		sel_theme_desc = (TextView) findViewById(R.id.sel_theme_desc);
		listv_mission = (ListView) findViewById(R.id.listv_mission);
		lv_mission_link = (ListView) findViewById(R.id.lv_mission_link);
		sp_party = (Spinner) findViewById(R.id.sp_party);
		btn_send = (Button) findViewById(R.id.btn_send);
		btn_send.setOnClickListener(this);
		// Stays disabled until spinnerSetup has a group list to choose from.
		btn_send.setEnabled(false);
		mLoadingProgressBar = (ProgressBar) findViewById(R.id.LoadingProgressBar);
		mLoadingProgressBar.setVisibility(View.VISIBLE);

		listv_mission.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// position is the index in mMissionListItems, since MissionAdapter maps rows to
				// items one to one.
				mSelectedMission = position;
				refreshMissLinkAdapterForFileNLink();
			}
		});

		// 테마의 미션 목록 가져오기
		sndRegReqHTTP(101, this, 1);
	}

	/**
	 * Builds the query for API 101 (missions of the current theme code) or API 102 (user info
	 * list), both carrying the session code, and hands it to HCli together with refObj and repAPI.
	 */
	public void sndRegReqHTTP(int reqAPI, Object refObj, int repAPI) {
		HCli reqHttpClient = new HCli();
		Apibox apibox = new Apibox();
		String session = String.format("session=%s", PelrolixConfig.instance().getGlobalUC().g_session_code);
		String[] apiParam = null;

		switch (reqAPI) {
			case 101:
				apiParam = new String[]{"type=themeMission", session,
						String.format("th_code=%s", PelrolixConfig.instance().getGlobalRC().g_theme_code)};
				break;
			case 102:
				apiParam = new String[]{"type=getUserInfoList", session};
				break;
		}

		reqHttpClient.setRefObject(refObj);
		reqHttpClient.setURL(apibox.getAPI_URL(reqAPI, apiParam, repAPI));
		reqHttpClient.reqHTTP(reqAPI, refObj, repAPI);
	}

	/** 기관의 반 목록을 요청한다 (API 102 → spinnerSetup). */
	public void mk_onMyOrgPartyInfo() {
		sndRegReqHTTP(102, this, 1);
	}

	/** 받은 미션들을 목록에 건다. */
	public void arrayMapping() {
		// Resetting the selection keeps mSelectedMission a valid index when the new list is
		// shorter than the old one.
		mSelectedMission = 0;
		mMissionAdapter = new MissionAdapter(this, mMissionListItems);
		listv_mission.setAdapter(mMissionAdapter);
	}

	/** 고른 미션의 링크와 파일 링크를 보여 준다. */
	public void refreshMissLinkAdapterForFileNLink() {
		ArrayList<MyLink> links = mMissionListItems.get(mSelectedMission).getMyLinks();
		// The first call creates and attaches the adapter; later calls swap its list and notify,
		// so the ListView keeps one adapter. mSelectedMission must index an existing mission.
		if (mLinkAdapter == null) {
			mLinkAdapter = new LinkAdapter(this, links);
			lv_mission_link.setAdapter(mLinkAdapter);
		} else {
			mLinkAdapter.mLinks = links;
			mLinkAdapter.notifyDataSetChanged();
		}
	}

	/**
	 * Title and description come from the extras the starting screen passed, not from the server
	 * response.
	 */
	public void updateUI() {
		sel_theme_title.setText(getIntent().getStringExtra("theme_title"));
		sel_theme_desc.setText(getIntent().getStringExtra("theme_desc"));
		mLoadingProgressBar.setVisibility(View.GONE);
	}

	/** 미션이 없는 테마: 반을 고르거나 등록할 수 없다. */
	public void mk_onSpinnerHolding() {
		mLoadingProgressBar.setVisibility(View.GONE);
		sp_party.setEnabled(false);
		btn_send.setEnabled(false);
	}

	/** 반 목록: 맨 앞은 "반 선택" 안내. */
	public void spinnerSetup() {
		// Position 0 is the hint row, so spinner position n stands for mPersonInfos index n - 1.
		sp_party.setAdapter(partyAdapter(this, mPersonInfos, R.string.teach_choose_class));
		btn_send.setEnabled(true);
	}

	/** 반 선택 목록의 어댑터: 안내 한 줄 다음에 반 이름들. */
	static ArrayAdapter<String> partyAdapter(Context context, ArrayList<EduPerson> persons, int hint) {
		ArrayList<String> names = new ArrayList<String>();
		names.add(context.getString(hint));
		for (EduPerson p : persons) {
			names.add(p.getPartyName());
		}
		ArrayAdapter<String> adapter = new ArrayAdapter<String>(context, android.R.layout.simple_spinner_item, names);
		adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		return adapter;
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.btn_back:
				finish();
				break;
			case R.id.btn_send:
				regEducation();
				break;
			default:
				break;
		}
	}

	private void regEducation() {
		int sel = sp_party.getSelectedItemPosition();
		// Position 0 (the hint) and -1 (nothing selected) are both rejected before the busy flag
		// is set; for example position 2 picks mPersonInfos.get(1).
		if (mPersonInfos == null || sel <= 0) {
			Toast.makeText(this, R.string.teach_no_class, Toast.LENGTH_SHORT).show();
			return;
		}
		if (mIsRegistering) return;
		mIsRegistering = true;
		mLoadingProgressBar.setVisibility(View.VISIBLE);

		sndAddEducation(mPersonInfos.get(sel - 1), PelrolixConfig.instance().getGlobalRC().g_theme_code, "0",
				PelrolixConfig.instance().getGlobalRC().g_theme_cate_code,
				getIntent().getStringExtra("theme_title"), getIntent().getStringExtra("theme_desc"),
				new AddEducationHandler(this) {
					@Override
					void onResult(boolean registered) {
						mIsRegistering = false;
						mLoadingProgressBar.setVisibility(View.GONE);
						if (registered) {
							// On failure the screen stays open and the flag is already cleared, so
							// the teacher can try again.
							setResult(REP_BASIC_REG);
							finish();
						}
					}
				});
	}

	/**
	 * API 65 (Education/addEducation): 테마를 한 반의 수업으로 등록한다. 이름과 설명이 비면 서버가 테마의
	 * 것을 쓴다. 수업은 바로 시작된다 (edu_state 1); 학생은 혼자 참여한다 (team_type personal).
	 */
	public static void sndAddEducation(EduPerson person, String thCode, String themeType, String catCode,
									   String eduName, String eduExp, AsyncHttpResponseHandler handler) {
		// Session and organization code come from the signed-in user; the group code and the user
		// organization code come from the chosen EduPerson.
		PelrolixConfig.UserConf uc = PelrolixConfig.instance().getGlobalUC();
		// Course name and description are URL-encoded since they may hold spaces or non-ASCII
		// text, while codes go in as they are; the registration date is today in the device's
		// default time zone, formatted yyyy-MM-dd.
		String[] apiParam = {"type=addEducation",
				"session=" + uc.g_session_code,
				"org_code=" + uc.g_org_code,
				"party_code=" + person.getPartyCode(),
				"user_org_code=" + person.getOrgCode(),
				"th_code=" + thCode,
				"theme_type=" + themeType,
				"cat_code=" + (catCode == null ? "" : catCode),
				"edu_name=" + encode(eduName),
				"edu_exp=" + encode(eduExp),
				"team_type=personal",
				"edu_state=1",
				"edu_reg_date=" + new SimpleDateFormat("yyyy-MM-dd").format(new Date())};
		// The response goes straight to handler through AsyncHttpClient, not through HCli like the
		// screen's other requests.
		String url = new Apibox().getAPI_URL(65, apiParam, 1);
		CLog.d("kcn", "addEducation " + url);
		new AsyncHttpClient().get(url, handler);
	}

	private static String encode(String value) {
		try {
			// null becomes an empty value instead of the text "null"; every Java platform supports
			// UTF-8, so the catch branch is not reached in practice.
			return value == null ? "" : URLEncoder.encode(value, "UTF-8");
		} catch (UnsupportedEncodingException e) {
			return "";
		}
	}

	/**
	 * API 65 의 답: result "0" 이면 등록된 것. 홈 화면은 돌아가면 수업 목록을 다시 읽는다
	 * (g_isThemeEduListRefesh).
	 */
	abstract static class AddEducationHandler extends AsyncHttpResponseHandler {
		Context mContext;

		AddEducationHandler(Context context) {
			mContext = context;
		}

		abstract void onResult(boolean registered);

		@Override
		public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
			ParserJson pj = new ParserJson();
			// Counts as registered only when the body parses as JSON and its result is "0"; a
			// parse failure or any other result counts as failure.
			boolean ok = pj.convJson(responseBody) && "0".equals(pj.parsingObject("result"));
			if (ok) {
				PelrolixConfig.instance().getGlobalCP().g_isThemeEduListRefesh = true;
			}
			Toast.makeText(mContext, ok ? R.string.teach_reg_done : R.string.teach_reg_fail, Toast.LENGTH_SHORT).show();
			onResult(ok);
		}

		@Override
		public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
			Toast.makeText(mContext, R.string.teach_reg_fail, Toast.LENGTH_SHORT).show();
			// HTTP and network errors also end in onResult(false), so the caller's busy state is
			// cleared on both success and failure.
			onResult(false);
		}
	}

	/** 미션 한 줄: 썸네일, 제목, 설명. */
	class MissionAdapter extends BaseAdapter {
		Context mContext;
		ArrayList<MissionListItem> mItems;

		MissionAdapter(Context context, ArrayList<MissionListItem> items) {
			mContext = context;
			mItems = items;
		}

		@Override
		public int getCount() {
			return mItems.size();
		}

		@Override
		public Object getItem(int position) {
			return mItems.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// Rows are recycled, so every field below is set again for each position rather than
			// only when the view is inflated.
			if (convertView == null) {
				convertView = LayoutInflater.from(mContext).inflate(R.layout.item_theme_mission, parent, false);
			}
			MissionListItem item = mItems.get(position);
			((TextView) convertView.findViewById(R.id.txt_mission_title)).setText(item.getMissionTitle());
			((TextView) convertView.findViewById(R.id.txt_mission_desc)).setText(item.getMissionDesc());
			// The thumbnail is fetched through the shared MkCache and resized to 170 by 170 before
			// being put in the row.
			MkCache.getMkCahceInstance(mContext).load(item.getmMissionThumb()).resize(170, 170)
					.into((ImageView) convertView.findViewById(R.id.iv_misssion_thumb));
			return convertView;
		}
	}

	/** 링크 한 줄: 제목과 주소. 누르면 링크를 연다. 여기서는 지울 수 없다. */
	static class LinkAdapter extends BaseAdapter {
		Context mContext;
		ArrayList<MyLink> mLinks;

		LinkAdapter(Context context, ArrayList<MyLink> links) {
			mContext = context;
			mLinks = links;
		}

		@Override
		public int getCount() {
			return mLinks.size();
		}

		@Override
		public Object getItem(int position) {
			return mLinks.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			if (convertView == null) {
				convertView = LayoutInflater.from(mContext).inflate(R.layout.item_mission_link_list_for_link, parent, false);
			}
			final MyLink link = mLinks.get(position);
			// The row layout has delete controls, hidden on every bind since links cannot be
			// removed here; a link of type "0" gets the link icon and any other type the file
			// icon.
			convertView.findViewById(R.id.btn_delete).setVisibility(View.GONE);
			convertView.findViewById(R.id.rl_delete).setVisibility(View.GONE);
			((ImageView) convertView.findViewById(R.id.iv_link_icon)).setBackgroundResource(
					"0".equals(link.getType()) ? R.drawable.file_link_icon : R.drawable.file_icon_img);
			((TextView) convertView.findViewById(R.id.tv_title)).setText(link.getTitle());
			((TextView) convertView.findViewById(R.id.tv_url)).setText(link.getUrl());
			((RelativeLayout) convertView.findViewById(R.id.btn_preview)).setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// The listener is replaced on each bind, so a recycled row opens the link it
					// currently shows; PelrolixUtil.webUri turns the stored text into the Uri
					// passed to ACTION_VIEW.
					String url = link.getUrl();
					Uri uri = PelrolixUtil.webUri(url);
					mContext.startActivity(new Intent(Intent.ACTION_VIEW, uri));
				}
			});
			return convertView;
		}
	}
}
