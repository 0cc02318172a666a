/*
 * Loads the organization's classes in one POST and lets the teacher flip each class between
 * ongoing and ended. loadEduList fills mEduList, and ManageAdapter reads that same list by
 * position, so every change to it has to be followed by notifyDataSetChanged. A row's button sends
 * the opposite state through setEduState. On success the screen reloads the whole list from the
 * server rather than editing the row locally, so what is shown always matches the server. Both
 * requests go through post, which adds the session code to their parameters.
 */
package net.pelrolix.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.RequestParams;
import com.loopj.android.http.TextHttpResponseHandler;

import soldelix.apiclass.MkCache;
import soldelix.apiclass.PelrolixConfig;

import java.util.ArrayList;

import net.pelrolix.R;
import net.pelrolix.util.CLog;
import net.pelrolix.util.PelrolixUtil;

import org.apache.http.Header;
import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 수업 관리 (선생님): 기관의 수업들을 보여 주고 (Education/getEduManageList), 진행 중인 수업은 끝내고
 * 끝난 수업은 다시 시작한다 (Education/setEduState). 수업이 없으면 csf_op5, 기관의 이용 기간이 끝났으면
 * ("2000") billing_7 을 보이고 앱을 끝낸다. 부른 화면은 돌아오면
 * 수업 목록을 다시 읽는다 (API 104; requests 1422 and 703).
 */
public class AdminEduManageActivity extends Activity implements View.OnClickListener {

	/**
	 * List view whose rows ManageAdapter builds.
	 */
	ListView manage_list;
	/**
	 * Hidden at creation and shown only after a load that leaves mEduList empty.
	 */
	TextView tv_no_data;
	ProgressBar mLoadingProgressBar;
	ManageAdapter mAdapter;
	/**
	 * Holds one JSON object per class. It is cleared and refilled in loadEduList's success
	 * callback, and ManageAdapter reads it by position.
	 */
	ArrayList<JSONObject> mEduList = new ArrayList<JSONObject>();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_admin_edu_manage);

		findViewById(R.id.btn_back).setOnClickListener(this);
		manage_list = (ListView) findViewById(R.id.manage_list);
		tv_no_data = (TextView) findViewById(R.id.tv_no_data);
		tv_no_data.setVisibility(View.GONE);
		mLoadingProgressBar = (ProgressBar) findViewById(R.id.LoadingProgressBar);
		mAdapter = new ManageAdapter(this);
		manage_list.setAdapter(mAdapter);

		// The first load runs at creation, so the spinner is visible from the start.
		loadEduList();
	}

	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.btn_back) {
			finish();
		}
	}

	/**
	 * Adds the session code to the caller's params, which changes that object, then sends it to
	 * the config prefix plus path, passed through jspConvertToDo. Each call creates its own
	 * AsyncHttpClient.
	 */
	private void post(String path, RequestParams params, TextHttpResponseHandler handler) {
		params.put("session", PelrolixConfig.instance().getGlobalUC().g_session_code);
		String url = PelrolixUtil.jspConvertToDo(PelrolixConfig.instance().getPrefixURL() + path);
		new AsyncHttpClient().post(url, params, handler);
	}

	/** 기관의 수업 목록을 다시 읽는다. */
	void loadEduList() {
		// Stays visible until one of the two callbacks hides it.
		mLoadingProgressBar.setVisibility(View.VISIBLE);
		RequestParams params = new RequestParams();
		params.put("type", "getEduManageList");
		post("Education/getEduManageList.jsp", params, new TextHttpResponseHandler() {
			@Override
			public void onSuccess(int statusCode, Header[] headers, String responseString) {
				mLoadingProgressBar.setVisibility(View.GONE);
				// The list is cleared before parsing, so an unreadable response leaves it empty
				// and the no-data text appears.
				mEduList.clear();
				try {
					JSONObject json = new JSONObject(responseString);
					// On "2000" the dialog opens and the return skips both the adapter refresh and
					// the no-data text.
					if ("2000".equals(json.optString("result"))) {
						showExpiration();
						return;
					}
					JSONArray data = json.optJSONArray("data");
					// A missing "data" array gives zero passes, which is handled like an empty
					// list.
					for (int i = 0; data != null && i < data.length(); i++) {
						mEduList.add(data.getJSONObject(i));
					}
				} catch (Exception e) {
					CLog.e("kcn", "AdminEduManageActivity list " + e);
				}
				mAdapter.notifyDataSetChanged();
				tv_no_data.setVisibility(mEduList.isEmpty() ? View.VISIBLE : View.GONE);
			}

			@Override
			public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
				mLoadingProgressBar.setVisibility(View.GONE);
				// After a network failure the previous list stays on screen unchanged.
				Toast.makeText(AdminEduManageActivity.this, R.string.teach_manage_fail, Toast.LENGTH_SHORT).show();
			}
		});
	}

	/**
	 * The dialog cannot be cancelled, and its only button ends the whole process through
	 * System.exit(0), not just this activity.
	 */
	void showExpiration() {
		AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(this);
		alertDialogBuilder.setMessage(R.string.billing_7).setCancelable(false).setPositiveButton(R.string.log_op3, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int id) {
				dialog.dismiss();
				System.exit(0);
			}
		});
		alertDialogBuilder.create().show();
	}

	/** 수업을 시작 ("1") 하거나 끝낸다 ("0"); 되면 목록을 다시 읽는다. */
	void setEduState(String eduCode, String state) {
		RequestParams params = new RequestParams();
		params.put("type", "setEduState");
		params.put("edu_code", eduCode);
		params.put("edu_state", state);
		post("Education/setEduState.jsp", params, new TextHttpResponseHandler() {
			@Override
			public void onSuccess(int statusCode, Header[] headers, String responseString) {
				// ok is true only when the response parses and its result is "0". A missing key
				// makes getString throw, which leaves ok false and shows the toast.
				boolean ok = false;
				try {
					ok = "0".equals(new JSONObject(responseString).getString("result"));
				} catch (Exception e) {
					CLog.e("kcn", "AdminEduManageActivity state " + e);
				}
				if (ok) {
					// Tells the caller that at least one class changed state.
					setResult(RESULT_OK);
					loadEduList();
				} else {
					Toast.makeText(AdminEduManageActivity.this, R.string.teach_manage_fail, Toast.LENGTH_SHORT).show();
				}
			}

			@Override
			public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
				Toast.makeText(AdminEduManageActivity.this, R.string.teach_manage_fail, Toast.LENGTH_SHORT).show();
			}
		});
	}

	/** 수업 한 줄: 썸네일, 이름, 반과 설명, 등록일, 상태와 시작/종료 버튼. */
	class ManageAdapter extends BaseAdapter {
		Context mContext;

		ManageAdapter(Context context) {
			mContext = context;
		}

		@Override
		public int getCount() {
			return mEduList.size();
		}

		@Override
		public Object getItem(int position) {
			return mEduList.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			if (convertView == null) {
				convertView = LayoutInflater.from(mContext).inflate(R.layout.item_admin_edu_manage, parent, false);
			}
			final JSONObject edu = mEduList.get(position);
			// Only "1" counts as ongoing. Any other value, including a missing key (optString
			// gives ""), is shown as ended.
			final boolean ongoing = "1".equals(edu.optString("edu_state"));
			((TextView) convertView.findViewById(R.id.manage_title)).setText(edu.optString("edu_name"));
			((TextView) convertView.findViewById(R.id.manage_desc)).setText(edu.optString("party_name") + " · " + edu.optString("edu_exp"));
			((TextView) convertView.findViewById(R.id.manage_date)).setText(edu.optString("edu_reg_date"));
			((TextView) convertView.findViewById(R.id.manage_ing)).setText(ongoing ? R.string.teach_edu_ongoing : R.string.teach_edu_ended);
			// The thumbnail goes through MkCache, resized to 170x170.
			MkCache.getMkCahceInstance(mContext).load(edu.optString("edu_thum_img")).resize(170, 170)
					.into((ImageView) convertView.findViewById(R.id.manage_img));
			Button manage_check = (Button) convertView.findViewById(R.id.manage_check);
			manage_check.setText(ongoing ? R.string.teach_edu_end : R.string.teach_edu_start);
			// The listener is replaced on every bind because convertView is reused. It captures
			// the final edu and ongoing of this position.
			manage_check.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// Sends the opposite of the current state: an ongoing "1" row sends "0", an
					// ended row sends "1".
					setEduState(edu.optString("edu_code"), ongoing ? "0" : "1");
				}
			});
			return convertView;
		}
	}
}
