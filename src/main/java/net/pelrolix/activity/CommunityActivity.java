/*
 * Shows the user's community chat rooms and opens MessageActivity for a tapped room. loadRooms
 * posts community/getRoomList through ConnClientR and rebuilds listRows, which RoomAdapter
 * renders. It runs on create, on each BR_GCM_MESSAGE broadcast while the screen is resumed, and
 * after the invite or message screen returns an expected code. The add button starts
 * CommunityInviteListActivity. Its 901 or 902 result carries the room_code and room_user_list
 * extras, which openRoom then uses as the room code and title.
 */
package net.pelrolix.activity;

import android.app.Activity;
import android.autil.v1.AJson;
import android.autil.v1.Parser;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import soldelix.apiclass.PelrolixConfig;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.pelrolix.R;
import net.pelrolix.fcm.MessagingService;
import net.pelrolix.item.PsItemView;
import net.pelrolix.message.act.MessageActivity;
import net.pelrolix.message.dto.PersonDto;
import net.pelrolix.message.net.ConnClientR;
import net.pelrolix.message.net.HttpController;
import net.pelrolix.util.PelrolixUtil;

/**
 * 커뮤니티 화면 (선생님/학생/학부모 대화). 내 커뮤니티 대화방 목록과, 새 대화 상대를 고르는
 * CommunityInviteListActivity 로 가는 버튼. 새 방(901)이나 이미 있던 방(902)이 돌아오면 그 방을 연다.
 */
public class CommunityActivity extends Activity implements View.OnClickListener {

	/**
	 * Passed to ConnClientR.connPostJson with each request.
	 */
	private final String TAG = "CommunityActivity";

	/**
	 * Request and result codes are paired in onActivityResult. 910/901/902 belong to the invite
	 * screen and 920/900 to the message screen.
	 */
	private static final int REQ_COMMUNITY_INVITE = 910;
	private static final int REQ_GO_TO_MESSAGE = 920;
	private static final int RESULT_INVITE_OK = 901;
	private static final int RESULT_INVITE_ALREADY_EXIST = 902;
	private static final int RESULT_GO_TO_MESSAGE = 900;

	private ListView mLvRoom;
	private TextView mTvNoData;
	private ProgressBar mLoadingProgressBar;
	/**
	 * Shared by the adapter and the click handler. It is cleared and refilled in place, so the
	 * adapter sees the new rows after notifyDataSetChanged.
	 */
	private List<PersonDto> listRows = new ArrayList<PersonDto>();
	private RoomAdapter mAdapter;

	// 새 메시지 푸시가 오면 방 목록을 다시 읽는다
	private BroadcastReceiver mReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			loadRooms();
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.act_community);

		((Button) findViewById(R.id.student_back)).setOnClickListener(this);
		((Button) findViewById(R.id.btn_add)).setOnClickListener(this);

		mTvNoData = (TextView) findViewById(R.id.tv_no_data);
		mTvNoData.setVisibility(View.GONE);
		mLoadingProgressBar = (ProgressBar) findViewById(R.id.LoadingProgressBar);
		mLoadingProgressBar.setVisibility(View.GONE);

		mLvRoom = (ListView) findViewById(R.id.lv_community_room);
		mAdapter = new RoomAdapter();
		mLvRoom.setAdapter(mAdapter);
		mLvRoom.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// The position indexes listRows directly, because the adapter serves rows in
				// listRows order.
				openRoom(listRows.get(position).getRoom_code(), listRows.get(position).getRoom_title());
			}
		});

		loadRooms();
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Pairs with the unregister in onPause, so the receiver is registered at most once at a
		// time.
		LocalBroadcastManager.getInstance(this).registerReceiver(mReceiver, new IntentFilter(MessagingService.BR_GCM_MESSAGE));
	}

	@Override
	protected void onPause() {
		super.onPause();
		LocalBroadcastManager.getInstance(this).unregisterReceiver(mReceiver);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.student_back:
				finish();
				break;
			case R.id.btn_add:
				startActivityForResult(new Intent(this, CommunityInviteListActivity.class), REQ_COMMUNITY_INVITE);
				break;
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// New and already existing rooms are handled the same way. The room_user_list extra
		// becomes the title of the opened room.
		if (requestCode == REQ_COMMUNITY_INVITE && (resultCode == RESULT_INVITE_OK || resultCode == RESULT_INVITE_ALREADY_EXIST)) {
			// Reloads so the room appears in the list when the user comes back from it.
			loadRooms();
			openRoom(data.getStringExtra("room_code"), data.getStringExtra("room_user_list"));
		} else if (requestCode == REQ_GO_TO_MESSAGE && resultCode == RESULT_GO_TO_MESSAGE) {
			loadRooms();
		}
	}

	/**
	 * The room is opened for a result under REQ_GO_TO_MESSAGE, so a 900 return reloads the list.
	 */
	private void openRoom(String roomCode, String roomTitle) {
		Intent intent = new Intent(this, MessageActivity.class);
		intent.putExtra("room_code", roomCode);
		intent.putExtra("room_title", roomTitle);
		intent.putExtra("type", "true");
		intent.putExtra("fromCommunity", true);
		startActivityForResult(intent, REQ_GO_TO_MESSAGE);
	}

	/** 커뮤니티 대화방 목록 (community/getRoomList) */
	private void loadRooms() {
		Map<String, String> param = new HashMap<String, String>();
		param.put("type", "roomList");
		param.put("session", PelrolixConfig.instance().getGlobalUC().g_session_code);
		param.put("room_type", "1");

		String url = PelrolixUtil.jspConvertToDo(PelrolixConfig.instance().getPrefixURL() + "community/getRoomList.jsp");
		// Stays visible until either the success or the failure callback hides it.
		mLoadingProgressBar.setVisibility(View.VISIBLE);
		ConnClientR.connPostJson(TAG, this, url, param, false, new ConnClientR.CallBack() {
			@Override
			public void onSuccess(Parser.Data res) {
				mLoadingProgressBar.setVisibility(View.GONE);
				// Cleared before refilling, so repeated loads (create, broadcast, return) replace
				// the list rather than grow it.
				listRows.clear();
				for (int i = 0; i < res.getListCnt(); i++) {
					listRows.add(new PersonDto(AJson.parseJSONObject(res.getListData(), i)));
				}
				// The no-data label is updated only after a successful load. It is shown when the
				// server returns zero rooms.
				mTvNoData.setVisibility(listRows.isEmpty() ? View.VISIBLE : View.GONE);
				mAdapter.notifyDataSetChanged();
			}

			@Override
			public void onFail(String msg) {
				mLoadingProgressBar.setVisibility(View.GONE);
				HttpController.DialogAlert(CommunityActivity.this, 1, msg);
			}

			@Override
			public void onError(String msg, Parser.Data res) {
				// Errors are handled like failures: the parsed response is ignored and the message
				// is shown in the same dialog.
				onFail(msg);
			}
		});
	}

	/** 방 한 줄: 제목, 마지막 메시지, 안 읽은 수 */
	private class RoomAdapter extends BaseAdapter {
		@Override
		public int getCount() {
			return listRows.size();
		}

		@Override
		public Object getItem(int position) {
			return listRows.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// A recycled view is cast back to PsItemView. This works because getView only ever
			// creates PsItemView rows.
			PsItemView item = convertView == null ? new PsItemView(CommunityActivity.this) : (PsItemView) convertView;
			PersonDto room = listRows.get(position);
			item.getthumb().setImageResource(R.drawable.message_icon_170men04);
			item.getTitle().setText(room.getRoom_title());
			// An empty last message gets the "off" bubble and the ms_op1 text. Otherwise
			// last_user_type "2" picks box_talk_on, and any other value picks box_talk_on_teacher.
			if (room.getLast_text().equals("")) {
				item.getContents().setBackgroundResource(R.drawable.box_talk_off);
				item.getContents().setText(R.string.ms_op1);
			} else {
				item.getContents().setBackgroundResource(room.getLast_user_type().equals("2") ? R.drawable.box_talk_on : R.drawable.box_talk_on_teacher);
				item.getContents().setText(room.getLast_text());
			}
			// Time, new marker and dolbal are reset on every bind, so a recycled row never shows
			// them.
			item.getTime().setText("");
			item.getmNew().setVisibility(View.GONE);
			item.getDolbal().setVisibility(View.GONE);
			// A remain_count of "0" hides the badge with INVISIBLE, which keeps its space in the
			// layout. Any other value is shown as text.
			if ("0".equals(room.getRemain_count())) {
				item.getCount().setVisibility(View.INVISIBLE);
			} else {
				item.getCount().setVisibility(View.VISIBLE);
				item.getCount().setText(room.getRemain_count());
			}
			return item;
		}
	}
}
