/*
 * Lets the user pick one of their class's courses for the portfolio page and hands it back to the
 * caller. onCreate wires the back button and the row click, then posts getPortfolioEduList.
 * onSuccess refills mEduList from the response's data array and installs an EduAdapter that reads
 * that same list. A row click returns team_code, edu_name, edu_code and theme_type as string
 * extras with RESULT_OK. The back button finishes without setting a result, so the caller sees
 * RESULT_CANCELED.
 */
package net.pelrolix.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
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
 * Education picker for the portfolio page, started by PortFragment for a result
 * (Teamcode, Edutitle, Educode, Theme_type).
 * 내 반의 수업 목록(Category/getPortfolioEduList, 수업마다 내 팀 코드)에서 하나를 고르면 그 값을
 * 돌려주고 닫는다. portedu_backbtn 이나 뒤로 가기는 결과 없이 닫는다.
 */
public class PortEduListActivity extends Activity {

	ListView portedu_listv;
	// 수업 목록 (data: edu_code, edu_name, edu_exp, cat_name, edu_thum_img, theme_type, team_code)
	ArrayList<JSONObject> mEduList = new ArrayList<JSONObject>();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.port_edu_list);

		findViewById(R.id.portedu_backbtn).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// No setResult here, so the caller receives RESULT_CANCELED with no data Intent.
				finish();
			}
		});

		portedu_listv = (ListView) findViewById(R.id.portedu_listv);
		portedu_listv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// position indexes mEduList directly, which holds because EduAdapter maps its rows
				// one to one onto mEduList.
				JSONObject edu = mEduList.get(position);
				Intent data = new Intent();
				// optString gives an empty string for a missing key instead of throwing, so a
				// course without team_code still returns, with an empty Teamcode extra.
				data.putExtra("Teamcode", edu.optString("team_code"));
				data.putExtra("Edutitle", edu.optString("edu_name"));
				data.putExtra("Educode", edu.optString("edu_code"));
				data.putExtra("Theme_type", edu.optString("theme_type"));
				setResult(RESULT_OK, data);
				finish();
			}
		});

		sendEduList();
	}

	// 내 반의 수업 목록 요청
	void sendEduList() {
		RequestParams params = new RequestParams();
		AsyncHttpClient client = new AsyncHttpClient();
		params.put("type", "getPortfolioEduList");
		params.put("session", PelrolixConfig.instance().getGlobalUC().g_session_code);
		client.post(PelrolixUtil.jspConvertToDo(PelrolixConfig.instance().getPrefixURL() + "Category/getPortfolioEduList.jsp"), params, new TextHttpResponseHandler() {
			@Override
			public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
				Toast.makeText(getApplicationContext(), R.string.profile_dialog7, Toast.LENGTH_SHORT).show();
			}

			@Override
			public void onSuccess(int statusCode, Header[] headers, String responseString) {
				try {
					JSONArray data = new JSONObject(responseString).optJSONArray("data");
					// Cleared first so each successful response replaces the previous entries
					// instead of adding to them.
					mEduList.clear();
					// A missing or non-array data field leaves mEduList empty, and the new adapter
					// then shows no rows; this screen has no separate empty-state text.
					for (int i = 0; data != null && i < data.length(); i++) {
						mEduList.add(data.getJSONObject(i));
					}
					// A fresh adapter is attached after each response rather than updating an old
					// one.
					portedu_listv.setAdapter(new EduAdapter(PortEduListActivity.this));
				} catch (Exception e) {
					CLog.e("ijk", "getPortfolioEduList " + e.toString());
				}
			}
		});
	}

	// 수업 한 줄: 그림, 이름, 설명, 과목
	class EduAdapter extends BaseAdapter {
		Context mContext;

		EduAdapter(Context context) {
			mContext = context;
		}

		@Override
		public int getCount() {
			// Reads the activity's current mEduList, so the count follows the latest response.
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
			// Rows are reused when Android passes a convertView. Every field is set again below so
			// a reused row never keeps another course's text or picture.
			if (convertView == null)
				convertView = LayoutInflater.from(mContext).inflate(R.layout.port_edu_item, parent, false);
			JSONObject edu = mEduList.get(position);
			((TextView) convertView.findViewById(R.id.portedu_title)).setText(edu.optString("edu_name"));
			((TextView) convertView.findViewById(R.id.portedu_desc)).setText(edu.optString("edu_exp"));
			((TextView) convertView.findViewById(R.id.portedu_category)).setText(edu.optString("cat_name"));
			// The thumbnail URL is loaded through MkCache and scaled to 128 by 128 before being
			// placed in the row's image view.
			MkCache.getMkCahceInstance(mContext).load(edu.optString("edu_thum_img")).resize(128, 128)
					.into((ImageView) convertView.findViewById(R.id.portedu_img));
			return convertView;
		}
	}
}
