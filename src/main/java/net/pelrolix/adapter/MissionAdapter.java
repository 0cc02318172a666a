/*
 * Binds each MissionDto of the displayed list to a PsItemView row. A row shows a fixed icon, the
 * room title, the last message in a bubble picked by sender type, a time or a date, an unread
 * count and a marker for room type 1. The displayed list is the caller's own list object. A
 * snapshot copied at construction is what filter() rebuilds from, so rooms the caller adds later
 * are not in the snapshot and the next filter leaves them out.
 */
package net.pelrolix.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import soldelix.apiclass.MkCache;

import java.util.ArrayList;
import java.util.List;

import net.pelrolix.R;
import net.pelrolix.item.PsItemView;
import net.pelrolix.message.dto.MissionDto;
import net.pelrolix.message.util.Const;

/**
 * 미션방 목록. PersonAdapter 와 같은 줄(PsItemView)을 쓴다. filter() 는 PersonAdapter 처럼 호출한 쪽의 목록을
 * 다시 쓰므로 Mission 이 클릭 위치로 자기 목록을 찾아도 맞는다.
 */
public class MissionAdapter extends BaseAdapter {

	Context mContext;
	/**
	 * The same list object the caller passed in; filter() clears and refills it in place.
	 */
	List<MissionDto> MsData;
	/**
	 * Copy of the rooms as they were at construction, used as the source for every filter.
	 */
	ArrayList<MissionDto> arraylist;

	public MissionAdapter(Context context, List<MissionDto> datas) {
		mContext = context;
		MsData = datas;
		arraylist = new ArrayList<>();
		arraylist.addAll(datas);
	}

	@Override
	public int getCount() {
		return MsData.size();
	}

	@Override
	public Object getItem(int i) {
		return MsData.get(i);
	}

	@Override
	public long getItemId(int i) {
		return i;
	}

	@Override
	public View getView(int i, View view, ViewGroup viewGroup) {
		MissionDto ms = MsData.get(i);

		// Recycled rows are reused; the cast relies on this adapter only ever returning PsItemView
		// rows.
		PsItemView item_view = view == null ? new PsItemView(mContext) : (PsItemView) view;

		MkCache.getMkCahceInstance(mContext).load(R.drawable.message_icon_170men04).into(item_view.getthumb());

		item_view.getTitle().setText(ms.getRoom_title());
		// An empty last_text means no message yet, so the row shows the off bubble and the
		// placeholder string.
		if (!ms.last_text.equals("")) {
			item_view.getContents().setText(ms.last_text);
			// User type "2" gets the box_talk_on bubble, and every other type gets
			// box_talk_on_teacher.
			if (ms.last_user_type.equals("2")) {
				item_view.getContents().setBackgroundResource(R.drawable.box_talk_on);
			} else {
				item_view.getContents().setBackgroundResource(R.drawable.box_talk_on_teacher);
			}
		} else {
			item_view.getContents().setBackgroundResource(R.drawable.box_talk_off);
			item_view.getContents().setText(mContext.getString(R.string.ms_op1));
		}

		// "0" means no time, and anything else is parsed as epoch milliseconds. A message at 14:05
		// today shows the am/pm marker with "02:05", because KK runs 0-11. An older message shows
		// its yyyy-MM-dd date.
		if (!ms.datetime.equals("0")) {
			String TODAY = Const.getDateWithoutRatio(mContext, System.currentTimeMillis(), "yyyy-MM-dd");
			String ITEMDAY = Const.getDate(mContext, Long.valueOf(ms.datetime), "yyyy-MM-dd");
			if (TODAY.equals(ITEMDAY)) {
				item_view.getTime().setText(Const.getDate(mContext, Long.valueOf(ms.datetime), "a KK:mm"));
			} else {
				item_view.getTime().setText(ITEMDAY);
			}
		} else {
			item_view.getTime().setText("");
		}

		// PersonAdapter 처럼 새 표시는 숨기고, 새 메시지는 안 읽은 수로 보인다.
		item_view.getmNew().setVisibility(View.GONE);

		// INVISIBLE rather than GONE, so the count keeps its layout space when there are no unread
		// messages.
		if (ms.getRemain_count() == 0) {
			item_view.getCount().setVisibility(View.INVISIBLE);
		} else {
			item_view.getCount().setVisibility(View.VISIBLE);
			item_view.getCount().setText("" + ms.getRemain_count());
		}

		// The marker is shown only for room_type_index 1 and removed from layout for every other
		// type.
		item_view.getDolbal().setVisibility(ms.room_type_index == 1 ? View.VISIBLE : View.GONE);

		return item_view;
	}

	/** 빈 검색어는 모든 방을, 아니면 방 제목에 검색어가 든 방만 남긴다. */
	public void filter(String charText) {
		// An empty query keeps every room. Otherwise the match is a case-sensitive substring test,
		// so filter("ab") keeps a title "xaby" and drops "AB".
		MsData.clear();
		for (MissionDto rm : arraylist) {
			if (charText.length() == 0 || rm.getRoom_title().contains(charText)) {
				MsData.add(rm);
			}
		}
		notifyDataSetChanged();
	}
}
