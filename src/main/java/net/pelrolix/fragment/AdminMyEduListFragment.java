/*
 * Shows the signed-in teacher's own themes as a list and opens a tapped theme for editing.
 * onCreateView builds a bare ListView and shows a spinner dialog. It then sends the theme-list
 * request with this fragment as the reference object, so the reply can be handed back to it.
 * setEduListAdapter and progressDismiss are the public entry points for that reply. Coming back
 * from the edit screen repeats the spinner-and-request step, so edits show up in the list.
 */
package net.pelrolix.fragment;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;

import soldelix.apiclass.MkCache;
import soldelix.apiclass.MyThemeClass;
import soldelix.apiclass.PelrolixConfig;
import soldelix.http.Apibox;
import soldelix.http.HCli;

import java.util.ArrayList;

import net.pelrolix.R;
import net.pelrolix.activity.AdminMyThemeRegActivity;
import net.pelrolix.item.MissionListItemView;

/**
 * The teacher's own education (my theme) list. It requests API 97 sub-type 1; Datahandling then
 * fills mMyThemeListInfo and sets or refreshes the list adapter and calls progressDismiss().
 * A tap on a theme opens it in AdminMyThemeRegActivity (extras th_code, th_title, th_desc); on
 * return the list is read again.
 */
public class AdminMyEduListFragment extends Fragment {

	/**
	 * Request code for the edit screen; onActivityResult only reacts to this code.
	 */
	public static final int REQ_MY_THEME_REG = 1300;

	/**
	 * Filled from outside the fragment and passed to setEduListAdapter; starts empty, so the list
	 * shows nothing until a reply arrives.
	 */
	public ArrayList<MyThemeClass> mMyThemeListInfo = new ArrayList<MyThemeClass>();
	public ListView mMyThemeListView;
	public Context mContext;

	/**
	 * Holds only the currently open spinner; progressDismiss sets it back to null.
	 */
	ProgressDialog mProgressDialog;

	public AdminMyEduListFragment() {
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
							 Bundle savedInstanceState) {
		// The application context outlives the activity, and the row adapter uses it for image
		// loading.
		mContext = getActivity().getApplicationContext();
		mMyThemeListView = new ListView(getActivity());
		mMyThemeListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// The row object comes from the adapter's getItem, so it is the MyThemeClass at
				// that position.
				MyThemeClass info = (MyThemeClass) parent.getItemAtPosition(position);
				Intent intent = new Intent(getActivity(), AdminMyThemeRegActivity.class);
				intent.putExtra("th_code", info.getThemeCode());
				intent.putExtra("th_title", info.getThemeTitle());
				intent.putExtra("th_desc", info.getThemeDesc());
				// Using the fragment's startActivityForResult sends the result to this fragment's
				// onActivityResult.
				startActivityForResult(intent, REQ_MY_THEME_REG);
			}
		});

		// The spinner must exist before the request goes out, so the reply path has a dialog to
		// dismiss.
		progressCreate();
		// 나의 교육 목록 가져오기
		sndEduReqHTTP(97, this, 1);
		return mMyThemeListView;
	}

	/**
	 * The four parameters below are built the same way for any reqAPI. The session, organisation
	 * and party codes are read from the global user config when the call is made. reqAPI and
	 * repAPI pick the URL and are passed on to the client with refObj.
	 */
	public void sndEduReqHTTP(int reqAPI, Object refObj, int repAPI) {
		HCli reqHttpClient = new HCli();
		Apibox apibox = new Apibox();
		// Apibox 97 joins four parameters.
		String[] apiParam = {"type=myThemeList",
				String.format("session=%s", PelrolixConfig.instance().getGlobalUC().g_session_code),
				String.format("org_code=%s", PelrolixConfig.instance().getGlobalUC().g_org_code),
				String.format("party_code=%s", PelrolixConfig.instance().getGlobalUC().g_party_code)};

		reqHttpClient.setRefObject(refObj);
		reqHttpClient.setURL(apibox.getAPI_URL(reqAPI, apiParam, repAPI));
		reqHttpClient.reqHTTP(reqAPI, refObj, repAPI);
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// The list is reloaded whatever resultCode the edit screen returned.
		if (requestCode == REQ_MY_THEME_REG) {
			progressCreate();
			sndEduReqHTTP(97, this, 1);
		}
	}

	/**
	 * A new adapter is made on each call and keeps a reference to the given list, not a copy.
	 */
	public void setEduListAdapter(ArrayList<MyThemeClass> list) {
		AdminMyEduListAdapter adapter = new AdminMyEduListAdapter(list);
		mMyThemeListView.setAdapter(adapter);
	}

	public void progressCreate() {
		mProgressDialog = new ProgressDialog(getActivity());
		mProgressDialog.setIcon(R.drawable.inslogo100);
		mProgressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
		mProgressDialog.setMessage(getString(R.string.manage_op13));
		mProgressDialog.show();
	}

	/**
	 * Because the field is cleared, a second call does nothing.
	 */
	public void progressDismiss() {
		if (mProgressDialog != null) {
			mProgressDialog.dismiss();
			mProgressDialog = null;
		}
	}

	/**
	 * The dialog cannot be cancelled, so its only exit is the button, which ends the whole process
	 * through System.exit(0).
	 */
	public void showExpiration() {
		AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(getActivity());
		alertDialogBuilder.setMessage(R.string.billing_7).setCancelable(false).setPositiveButton(R.string.log_op3, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int id) {
				dialog.dismiss();
				System.exit(0);
			}
		});

		alertDialogBuilder.create().show();
	}

	/**
	 * One row per theme: thumbnail, title and description, shown in a MissionListItemView.
	 */
	public class AdminMyEduListAdapter extends BaseAdapter {

		public ArrayList<MyThemeClass> mMyThemeInfos;

		public AdminMyEduListAdapter(ArrayList<MyThemeClass> list) {
			mMyThemeInfos = list;
		}

		@Override
		public int getCount() {
			return mMyThemeInfos.size();
		}

		@Override
		public Object getItem(int position) {
			return mMyThemeInfos.get(position);
		}

		@Override
		public long getItemId(int position) {
			// Row ids are just positions, so they change when the list is reloaded.
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			MissionListItemView itemView;
			if (convertView == null) {
				itemView = new MissionListItemView(getActivity());
				// The ready icon is hidden only when a row is first built; rows reused through
				// convertView keep that setting.
				itemView.mIv_Ready.setVisibility(View.GONE);
			} else {
				itemView = (MissionListItemView) convertView;
			}

			MyThemeClass info = mMyThemeInfos.get(position);
			itemView.getTxt_MissionTitle().setText(info.getThemeTitle());
			itemView.getTxt_MissionDesc().setText(info.getThemeDesc());
			// The thumbnail is loaded through the shared cache and scaled to 170 by 170 before it
			// is shown.
			MkCache.getMkCahceInstance(mContext).load(info.getThemeThumb())
					.resize(170, 170)
					.into(itemView.getIv_MisstionThumb());
			return itemView;
		}
	}
}
