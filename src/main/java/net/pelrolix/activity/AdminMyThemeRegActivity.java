/*
 * Keeps editing state in two parallel lists: the global g_MyMissionList (titles, local worksheet
 * files, uploaded URLs) and mLinks (one link list per mission), in the same order. MissionAdapter
 * takes its count from mLinks but reads missions from the global list, so the two must match in
 * length once each result is handled. Adding a mission runs the gallery, then
 * AdminMyWorkSheetActivity. The worksheet result either confirms the new entry by adding its link
 * list or trims the extra global entry. Saving runs uploadAndSave on a worker thread, then onSaved
 * on the UI thread, which either finishes or registers the theme as a class.
 */
package net.pelrolix.activity;

import android.app.Activity;
import android.content.ClipData;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.amazonaws.mobileconnectors.s3.transfermanager.TransferManager;

import soldelix.apiclass.EduPerson;
import soldelix.apiclass.HTTP_Network;
import soldelix.apiclass.MkCache;
import soldelix.apiclass.PelrolixConfig;
import soldelix.http.Apibox;
import soldelix.http.HCli;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;

import net.pelrolix.R;
import net.pelrolix.item.MissionListItem;
import net.pelrolix.item.MyLink;
import net.pelrolix.util.CLog;
import net.pelrolix.util.PelrolixUtil;

import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.ResponseHandler;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.util.EntityUtils;
import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 나의 테마 만들기/고치기. 미션은 갤러리 사진을 골라 AdminMyWorkSheetActivity 에서 꾸민 활동지들이고
 * (getGlobalMTC().g_MyMissionList), 미션마다 MissionLinkInputActivity 로 링크를 단다. 저장하면 새
 * 활동지를 파일 저장소에 올리고 테마를 서버에 저장한 뒤 (Category/saveMyTheme), 반을 골랐으면 그 반의
 * 수업으로 등록한다 (API 65). Extra th_code (with th_title, th_desc) opens a saved theme: its missions
 * come from API 101 sub-type 2; the classes from API 102 sub-type 3.
 */
public class AdminMyThemeRegActivity extends Activity implements View.OnClickListener {

	/**
	 * Request codes for the three screens this activity starts. onActivityResult tells their
	 * results apart by these codes.
	 */
	private static final int REQ_GALLERY = 100;
	private static final int REQ_WORKSHEET = 200;
	private static final int REQ_LINK = 300;

	/**
	 * Read only by arrayMapping and not assigned in this class, so it must be set before that
	 * call.
	 */
	public ArrayList<MissionListItem> mMissionListItems;
	/**
	 * Spinner position minus one indexes this list, because position 0 is the "save only" entry.
	 * When it is null, onSaved only saves.
	 */
	public ArrayList<EduPerson> mPersonInfos;

	ImageButton btn_back;
	EditText et_theme_title;
	EditText et_theme_desc;
	EditText et_mission_title;
	EditText et_mission_desc;
	RelativeLayout rl_miss_add;
	Button btn_edit_link;
	ListView listv_mission;
	ListView lv_mission_link;
	Spinner sp_party;
	Button btn_send;
	ProgressBar mLoadingProgressBar;

	/**
	 * Null for a new theme. After a successful save it holds the server's code, so saving again
	 * sends it as th_code.
	 */
	String mThemeCode;
	// 미션마다의 링크 (g_MyMissionList 와 같은 순서)
	ArrayList<ArrayList<MyLink>> mLinks = new ArrayList<ArrayList<MyLink>>();
	/**
	 * Indexes both mLinks and g_MyMissionList. It stays 0 even when there are no missions, which
	 * is why each use checks mLinks.isEmpty first.
	 */
	int mSelectedMission = 0;
	MissionAdapter mMissionAdapter;
	/**
	 * Created on first use, then kept; later refreshes swap the list it shows.
	 */
	AdminBasicThemeRegActivity.LinkAdapter mLinkAdapter;
	/**
	 * Blocks a second save while the worker thread runs. It is reset only when the save fails or
	 * the class registration callback returns.
	 */
	boolean mIsSaving = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_admin_my_theme_reg);

		btn_back = (ImageButton) findViewById(R.id.btn_back);
		btn_back.setOnClickListener(this);
		et_theme_title = (EditText) findViewById(R.id.et_theme_title);
		et_theme_desc = (EditText) findViewById(R.id.et_theme_desc);
		et_mission_title = (EditText) findViewById(R.id.et_mission_title);
		et_mission_desc = (EditText) findViewById(R.id.et_mission_desc);
		rl_miss_add = (RelativeLayout) findViewById(R.id.rl_miss_add);
		rl_miss_add.setOnClickListener(this);
		btn_edit_link = (Button) findViewById(R.id.btn_edit_link);
		btn_edit_link.setOnClickListener(this);
		listv_mission = (ListView) findViewById(R.id.listv_mission);
		lv_mission_link = (ListView) findViewById(R.id.lv_mission_link);
		sp_party = (Spinner) findViewById(R.id.sp_party);
		btn_send = (Button) findViewById(R.id.btn_send);
		btn_send.setOnClickListener(this);
		mLoadingProgressBar = (ProgressBar) findViewById(R.id.LoadingProgressBar);

		PelrolixConfig.MyThemeConf mtc = PelrolixConfig.instance().getGlobalMTC();
		// Clearing the global config and giving it a fresh list keeps missions from an earlier use
		// of this screen out of the new theme.
		mtc.MyThemeConfClear();
		mtc.g_MyMissionList = new ArrayList<PelrolixConfig.MyMissionClass>();

		mMissionAdapter = new MissionAdapter(this);
		listv_mission.setAdapter(mMissionAdapter);
		listv_mission.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				mSelectedMission = position;
				refreshMissLinkAdapterForFileNLink();
			}
		});

		mThemeCode = getIntent().getStringExtra("th_code");
		// Setting g_MyThemeCode here makes the shared config name the theme being edited.
		if (mThemeCode != null) {
			mtc.g_MyThemeCode = mThemeCode;
			et_theme_title.setText(getIntent().getStringExtra("th_title"));
			et_theme_desc.setText(getIntent().getStringExtra("th_desc"));
			mLoadingProgressBar.setVisibility(View.VISIBLE);
			// 저장된 테마의 미션 가져오기
			sndRegReqHTTP(101, this, 2);
		} else {
			mLoadingProgressBar.setVisibility(View.GONE);
			// A new theme has no missions to fetch, so only the class list is requested.
			mk_onMyOrgPartyInfo();
		}
	}

	public void sndRegReqHTTP(int reqAPI, Object refObj, int repAPI) {
		HCli reqHttpClient = new HCli();
		Apibox apibox = new Apibox();
		String session = String.format("session=%s", PelrolixConfig.instance().getGlobalUC().g_session_code);
		String[] apiParam = null;

		// Only 101 and 102 are handled. Any other number leaves apiParam null.
		switch (reqAPI) {
			case 101:
				apiParam = new String[]{"type=themeMission", session, String.format("th_code=%s", mThemeCode)};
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
		sndRegReqHTTP(102, this, 3);
	}

	/** 서버의 미션들을 g_MyMissionList 로 옮긴다 (활동지는 서버에 있고 썸네일 주소만 가진다). */
	public void arrayMapping() {
		ArrayList<PelrolixConfig.MyMissionClass> list = PelrolixConfig.instance().getGlobalMTC().g_MyMissionList;
		// Both lists are cleared together so they stay parallel.
		list.clear();
		mLinks.clear();
		for (MissionListItem item : mMissionListItems) {
			PelrolixConfig.MyMissionClass mission = new PelrolixConfig.MyMissionClass();
			mission.g_MyMissionTitle = item.getMissionTitle();
			mission.g_MyMissionDesc = item.getMissionDesc();
			mission.g_MyMissionCode = item.getMissionCode();
			mission.g_MyAWS3ThumUrls = new ArrayList<String>();
			// A server mission gets one thumbnail URL and no local worksheet files. uploadAndSave
			// therefore skips uploading it, and because g_MyAWS3Urls stays null it sends an empty
			// worksheets array.
			mission.g_MyAWS3ThumUrls.add(item.getmMissionThumb());
			list.add(mission);
			// Copies the item's links into a new list, so later edits do not change the item's
			// list.
			mLinks.add(new ArrayList<MyLink>(item.getMyLinks()));
		}
		mSelectedMission = 0;
		mMissionAdapter.notifyDataSetChanged();
	}

	/** 고른 미션의 링크를 보여 준다. */
	public void refreshMissLinkAdapterForFileNLink() {
		// With no missions nothing changes, and the link list keeps whatever it was showing.
		if (mLinks.isEmpty()) return;
		if (mLinkAdapter == null) {
			mLinkAdapter = new AdminBasicThemeRegActivity.LinkAdapter(this, mLinks.get(mSelectedMission));
			lv_mission_link.setAdapter(mLinkAdapter);
		} else {
			// The adapter now holds the same list object that mLinks holds. A later mLinks.set
			// replaces that object, so this refresh has to run again.
			mLinkAdapter.mLinks = mLinks.get(mSelectedMission);
			mLinkAdapter.notifyDataSetChanged();
		}
	}

	public void updateUI() {
		mLoadingProgressBar.setVisibility(View.GONE);
	}

	/** 미션을 받지 못했다: 반 목록 없이 새로 만든다. */
	public void mk_onSpinnerHolding() {
		mLoadingProgressBar.setVisibility(View.GONE);
		sp_party.setEnabled(false);
	}

	/** 반 목록: 맨 앞은 "수업으로 등록하지 않음". */
	public void spinnerSetup() {
		sp_party.setAdapter(AdminBasicThemeRegActivity.partyAdapter(this, mPersonInfos, R.string.teach_save_only));
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.btn_back:
				finish();
				break;
			case R.id.rl_miss_add:
				// A title is required before picking, because it is read from the field when the
				// gallery returns.
				if (et_mission_title.getText().toString().trim().equals("")) {
					Toast.makeText(this, R.string.teach_no_mission_title, Toast.LENGTH_SHORT).show();
					break;
				}
				Intent pick = new Intent(Intent.ACTION_GET_CONTENT);
				pick.setType("image/*");
				// With multiple selection, several picks arrive in ClipData and a single pick may
				// arrive only through getData, so both are checked below.
				pick.putExtra(Intent.EXTRA_ALLOW_MULTIPLE, true);
				startActivityForResult(pick, REQ_GALLERY);
				break;
			case R.id.btn_edit_link:
				if (mLinks.isEmpty()) {
					Toast.makeText(this, R.string.teach_no_mission, Toast.LENGTH_SHORT).show();
					break;
				}
				Intent link = new Intent(this, MissionLinkInputActivity.class);
				link.putParcelableArrayListExtra(MissionLinkInputActivity.EXISTING_LIST, mLinks.get(mSelectedMission));
				startActivityForResult(link, REQ_LINK);
				break;
			case R.id.btn_send:
				saveMyTheme();
				break;
			default:
				break;
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		PelrolixConfig.MyThemeConf mtc = PelrolixConfig.instance().getGlobalMTC();
		if (requestCode == REQ_GALLERY && resultCode == RESULT_OK && data != null) {
			ArrayList<String> uris = new ArrayList<String>();
			ClipData clip = data.getClipData();
			if (clip != null) {
				for (int i = 0; i < clip.getItemCount(); i++) uris.add(clip.getItemAt(i).getUri().toString());
			} else if (data.getData() != null) {
				uris.add(data.getData().toString());
			}
			if (uris.isEmpty()) return;

			// 새 미션을 목록 끝에 두고 활동지를 꾸미러 간다. 취소하면 그 화면이 이 미션을 지운다.
			PelrolixConfig.MyMissionClass mission = new PelrolixConfig.MyMissionClass();
			mission.g_MyMissionTitle = et_mission_title.getText().toString().trim();
			mission.g_MyMissionDesc = et_mission_desc.getText().toString().trim();
			mtc.g_MyMissionList.add(mission);
			mtc.g_MyMissionListIndex = mtc.g_MyMissionList.size() - 1;

			Intent sheet = new Intent(this, AdminMyWorkSheetActivity.class);
			sheet.putStringArrayListExtra("gallery_uri", uris);
			startActivityForResult(sheet, REQ_WORKSHEET);
		} else if (requestCode == REQ_WORKSHEET) {
			if (resultCode == RESULT_OK) {
				// Adding an empty link list brings the two lists back to equal size and selects
				// the new mission.
				mLinks.add(new ArrayList<MyLink>());
				mSelectedMission = mLinks.size() - 1;
				et_mission_title.setText("");
				et_mission_desc.setText("");
			}
			// 활동지 화면이 미션을 지우지 못하고 끝났으면 여기서 맞춘다
			while (mtc.g_MyMissionList.size() > mLinks.size()) {
				mtc.g_MyMissionList.remove(mtc.g_MyMissionList.size() - 1);
			}
			// Runs on every worksheet result, including a cancel, so the rows match the trimmed
			// list.
			mMissionAdapter.notifyDataSetChanged();
			refreshMissLinkAdapterForFileNLink();
		} else if (requestCode == REQ_LINK && resultCode == RESULT_OK && data != null) {
			ArrayList<MyLink> links = data.getParcelableArrayListExtra(MissionLinkInputActivity.RESULT_KEY);
			if (links != null) {
				// Replaces the link list of the selected mission only.
				mLinks.set(mSelectedMission, links);
				refreshMissLinkAdapterForFileNLink();
			}
		}
	}

	private void saveMyTheme() {
		final String title = et_theme_title.getText().toString().trim();
		final String desc = et_theme_desc.getText().toString().trim();
		if (title.equals("")) {
			Toast.makeText(this, R.string.teach_no_theme_title, Toast.LENGTH_SHORT).show();
			return;
		}
		if (mLinks.isEmpty()) {
			Toast.makeText(this, R.string.teach_no_mission, Toast.LENGTH_SHORT).show();
			return;
		}
		// This check comes after validation, so the missing-title and missing-mission toasts still
		// show during a save.
		if (mIsSaving) return;
		mIsSaving = true;
		mLoadingProgressBar.setVisibility(View.VISIBLE);
		// The spinner is read on the UI thread before the worker starts, and the value is passed
		// through to onSaved.
		final int sel = sp_party.getSelectedItemPosition();

		Thread thread = new Thread() {
			public void run() {
				// Uploads and the POST block, so they run off the UI thread. onSaved touches
				// views, so it is posted back with runOnUiThread.
				final String thCode = uploadAndSave(title, desc);
				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						onSaved(thCode, sel, title, desc);
					}
				});
			}
		};
		thread.start();
	}

	/** 새 활동지를 올리고 테마를 저장한다. 저장된 테마 코드, 실패하면 null. (작업 스레드) */
	private String uploadAndSave(String title, String desc) {
		ArrayList<PelrolixConfig.MyMissionClass> list = PelrolixConfig.instance().getGlobalMTC().g_MyMissionList;
		String session = PelrolixConfig.instance().getGlobalUC().g_session_code;
		try {
			TransferManager manager = null;
			JSONArray missions = new JSONArray();
			for (int i = 0; i < list.size(); i++) {
				PelrolixConfig.MyMissionClass mission = list.get(i);
				// 꾸민 활동지가 있는 미션만 올린다 (저장된 미션은 서버의 활동지를 그대로 쓴다)
				if (mission.g_MyWorkSheetGalleryPaths != null) {
					// The transfer manager is created only when at least one mission has new local
					// files.
					if (manager == null) manager = PelrolixUtil.AWSUtil.getAWSTransferManager(getApplicationContext());
					// Each mission gets its own key prefix from the session, the current time and
					// its index. For example, mission 1's second sheet gets the key ending
					// "_1_w1.png" and its thumbnail "_1_t1.png".
					String dirPath = session + "/mytheme/" + System.currentTimeMillis() + "_" + i + "_";
					mission.g_MyAWS3Urls = new ArrayList<String>();
					mission.g_MyAWS3ThumUrls = new ArrayList<String>();
					for (int j = 0; j < mission.g_MyWorkSheetGalleryPaths.size(); j++) {
						mission.g_MyAWS3Urls.add(upload(manager, dirPath + "w" + j + ".png", mission.g_MyWorkSheetGalleryPaths.get(j)));
						// Thumbnails use the same index j, so g_MyWorkThumGalleryPaths must be at
						// least as long as the sheet list.
						mission.g_MyAWS3ThumUrls.add(upload(manager, dirPath + "t" + j + ".png", mission.g_MyWorkThumGalleryPaths.get(j)));
					}
					// Clearing the local paths makes a later save reuse the uploaded URLs, and
					// makes MissionAdapter show the URL thumbnail.
					mission.g_MyWorkSheetGalleryPaths = null;
					mission.g_MyWorkThumGalleryPaths = null;
				}
				JSONObject m = new JSONObject();
				// g_MyMissionCode must not be null here. The code "0" is sent as an empty string.
				m.put("mission_code", mission.g_MyMissionCode.equals("0") ? "" : mission.g_MyMissionCode);
				m.put("mission_title", mission.g_MyMissionTitle);
				m.put("mission_desc", mission.g_MyMissionDesc);
				// Requires at least one thumbnail URL. The server receives only the first one.
				m.put("mission_thumb", mission.g_MyAWS3ThumUrls.get(0));
				m.put("worksheets", new JSONArray(mission.g_MyAWS3Urls == null ? new ArrayList<String>() : mission.g_MyAWS3Urls));
				JSONArray links = new JSONArray();
				// mLinks.get(i) relies on mLinks being in the same order as the global list.
				for (MyLink l : mLinks.get(i)) {
					links.put(new JSONObject().put("link_title", l.getTitle()).put("link_url", l.getUrl()).put("link_type", l.getType()));
				}
				m.put("links", links);
				missions.put(m);
			}
			// Each upload has already been waited for, so shutting down here does not cut one
			// short.
			if (manager != null) manager.shutdownNow();

			HTTP_Network netTask = new HTTP_Network();
			netTask.responseHandler = new ResponseHandler<String>() {
				@Override
				public String handleResponse(HttpResponse response) throws IOException {
					// Any status other than 200 yields null, which the code below treats as a
					// failed save.
					return response.getStatusLine().getStatusCode() == 200 ? EntityUtils.toString(response.getEntity(), "UTF-8") : null;
				}
			};
			ArrayList<NameValuePair> params = new ArrayList<NameValuePair>();
			params.add(new BasicNameValuePair("type", "saveMyTheme"));
			params.add(new BasicNameValuePair("session", session));
			params.add(new BasicNameValuePair("th_code", mThemeCode == null ? "" : mThemeCode));
			params.add(new BasicNameValuePair("th_title", title));
			params.add(new BasicNameValuePair("th_desc", desc));
			params.add(new BasicNameValuePair("missions", missions.toString()));
			String url = PelrolixConfig.instance().getPrefixURL() + "Category/saveMyTheme.jsp";
			String answer = netTask.request(PelrolixUtil.jspConvertToDo(url), params);
			CLog.v("kcn", "saveMyTheme response : " + answer);
			if (answer == null) return null;
			JSONObject json = new JSONObject(answer);
			// Succeeds only when result is "0". It then returns the server's th_code, which is new
			// for a new theme.
			return "0".equals(json.getString("result")) ? json.getString("th_code") : null;
		} catch (Exception e) {
			CLog.e("kcn", "AdminMyThemeRegActivity.uploadAndSave() " + e);
			e.printStackTrace();
			return null;
		}
	}

	/** 파일 저장소(insuser 버킷)에 올리고 내려받을 주소를 돌려준다. */
	private String upload(TransferManager manager, String key, String path) throws Exception {
		// Waits for the upload to finish before returning, so files go up one at a time on the
		// worker thread. The URL is the download prefix plus "insuser/" plus the key.
		manager.upload("insuser", key, new File(path)).waitForCompletion();
		return PelrolixConfig.instance().getDownloadPrefixURL() + "insuser/" + key;
	}

	private void onSaved(String thCode, int sel, String title, String desc) {
		if (thCode == null) {
			mIsSaving = false;
			mLoadingProgressBar.setVisibility(View.GONE);
			Toast.makeText(this, R.string.teach_save_fail, Toast.LENGTH_SHORT).show();
			return;
		}
		// Keeping the new code means a retry after a failed class registration updates the same
		// theme instead of creating another.
		mThemeCode = thCode;
		PelrolixConfig.instance().getGlobalMTC().g_MyThemeCode = thCode;
		// RESULT_OK is set before registration, so the caller gets it even if registration fails
		// and the user then backs out.
		setResult(RESULT_OK);
		// Position 0, or no class list at all, means save only. For example, position 2 registers
		// with mPersonInfos.get(1).
		if (mPersonInfos == null || sel <= 0) {
			Toast.makeText(this, R.string.teach_save_done, Toast.LENGTH_SHORT).show();
			finish();
			return;
		}
		AdminBasicThemeRegActivity.sndAddEducation(mPersonInfos.get(sel - 1), thCode, "1", "", title, desc,
				new AdminBasicThemeRegActivity.AddEducationHandler(this) {
					@Override
					void onResult(boolean registered) {
						mIsSaving = false;
						mLoadingProgressBar.setVisibility(View.GONE);
						// When registration fails, the screen stays open with mIsSaving reset, so
						// send can be pressed again.
						if (registered) finish();
					}
				});
	}

	/** 미션 한 줄: 첫 활동지 썸네일, 제목, 설명. */
	class MissionAdapter extends BaseAdapter {
		Context mContext;

		MissionAdapter(Context context) {
			mContext = context;
		}

		@Override
		public int getCount() {
			// The count comes from mLinks rather than the global list, so a mission still waiting
			// for its worksheet result is not shown.
			return mLinks.size();
		}

		@Override
		public Object getItem(int position) {
			return PelrolixConfig.instance().getGlobalMTC().g_MyMissionList.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			if (convertView == null) {
				convertView = LayoutInflater.from(mContext).inflate(R.layout.item_theme_mission, parent, false);
			}
			PelrolixConfig.MyMissionClass mission = PelrolixConfig.instance().getGlobalMTC().g_MyMissionList.get(position);
			((TextView) convertView.findViewById(R.id.txt_mission_title)).setText(mission.g_MyMissionTitle);
			((TextView) convertView.findViewById(R.id.txt_mission_desc)).setText(mission.g_MyMissionDesc);
			ImageView thumb = (ImageView) convertView.findViewById(R.id.iv_misssion_thumb);
			// Local thumbnails, present before upload, take priority. After upload the stored URL
			// is used instead.
			if (mission.g_MyWorkThumGalleryPaths != null && !mission.g_MyWorkThumGalleryPaths.isEmpty()) {
				MkCache.getMkCahceInstance(mContext).load(new File(mission.g_MyWorkThumGalleryPaths.get(0))).resize(170, 170).into(thumb);
			} else if (mission.g_MyAWS3ThumUrls != null && !mission.g_MyAWS3ThumUrls.isEmpty()) {
				MkCache.getMkCahceInstance(mContext).load(mission.g_MyAWS3ThumUrls.get(0)).resize(170, 170).into(thumb);
			}
			return convertView;
		}
	}
}
