package net.pelrolix.adapter;

import android.content.Context;

import java.util.ArrayList;
import java.util.List;

import net.pelrolix.message.dto.MissionDto;
import net.pelrolix.message.dto.PersonDto;

/**
 * 미션방 목록. 줄 표시는 PersonAdapter 그대로 쓰고(각 미션방을 PersonDto 로 옮겨 담는다), filter()
 * 는 PersonAdapter 처럼 호출한 쪽의 목록도 같은 순서로 다시 쓴다. 그래서 Mission 이 클릭 위치로
 * 자기 목록을 찾아도 맞는다.
 */
public class MissionAdapter extends PersonAdapter {

	List<MissionDto> MsData;
	ArrayList<MissionDto> msArraylist;

	public MissionAdapter(Context context, List<MissionDto> datas) {
		super(context, toPersonList(datas));
		MsData = datas;
		msArraylist = new ArrayList<>(datas);
	}

	@Override
	public void filter(String charText) {
		MsData.clear();
		for (MissionDto rm : msArraylist) {
			if (charText.length() == 0 || rm.getRoom_title().contains(charText)) {
				MsData.add(rm);
			}
		}
		super.filter(charText);
	}

	private static List<PersonDto> toPersonList(List<MissionDto> datas) {
		List<PersonDto> rows = new ArrayList<PersonDto>();
		for (MissionDto ms : datas) {
			PersonDto ps = new PersonDto();
			ps.room_type = ms.room_type;
			ps.room_code = ms.room_code;
			ps.room_title = ms.room_title;
			ps.remain_count = String.valueOf(ms.remain_count);
			ps.datetime = ms.datetime;
			ps.last_user = ms.last_user;
			ps.last_user_type = ms.last_user_type;
			ps.last_text = ms.last_text;
			ps.thumb = ms.thumb;
			ps.room_type_index = String.valueOf(ms.room_type_index);
			rows.add(ps);
		}
		return rows;
	}
}
