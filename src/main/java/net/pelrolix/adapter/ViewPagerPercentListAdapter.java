/*
 * Binds a list of PercentListItem entries to rows that show team progress, and opens
 * PercentTeamActivity when a row is tapped. getView reuses or creates a PercentListItemView. It
 * sets the title, the clear icon, a personal or team thumbnail, a stepped progress bar image, and
 * a star marker whose left offset follows the rate. onItemClick reads the tapped item's team code,
 * stores it as the selected index in the PelrolixConfig singleton, and starts the detail activity
 * through mFragPercentList. The list and the fragment live in public fields, so callers share them
 * by reference.
 */
package net.pelrolix.adapter;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.RelativeLayout;

import soldelix.apiclass.PelrolixConfig;
import soldelix.apiclass.PercentTeamParam;

import java.util.ArrayList;

import net.pelrolix.R;
import net.pelrolix.activity.PercentTeamActivity;
import net.pelrolix.fragment.PercentFragment;
import net.pelrolix.item.PercentListItem;
import net.pelrolix.item.PercentListItemView;

/**
 * Serves as both adapter and item click listener, so this same instance has to be registered as
 * the list's click listener for taps to reach onItemClick.
 */
public class ViewPagerPercentListAdapter extends BaseAdapter implements
		AdapterView.OnItemClickListener {
	String TAG = "ViewPagerPercentListAdapter";

	public class view {
	}

	Context mContext;
	LayoutInflater mInflater;
	/**
	 * Rows are read straight from this list by position, so edits to it appear only after the
	 * adapter is told its data changed; it must be non-null once the adapter is attached.
	 */
	public ArrayList<PercentListItem> mArrPercent;
	/**
	 * onItemClick uses this fragment as both the launch context and the caller of startActivity,
	 * so it must be assigned before any row is tapped.
	 */
	public PercentFragment mFragPercentList;

	public String getSessionCode() {
		return mSessionCode;
	}

	public void setSessionCode(String mSessionCode) {
		this.mSessionCode = mSessionCode;
	}

	/**
	 * Read and written only through its accessors; the three-argument constructor fills it.
	 */
	private String mSessionCode;

	/**
	 * Leaves mArrPercent and mInflater null, so a list must be assigned to mArrPercent before
	 * getCount or getView run.
	 */
	public ViewPagerPercentListAdapter(Context context) {
		mContext = context;
	}

	/**
	 * Keeps the given list by reference rather than copying it, and stores session_code through
	 * setSessionCode.
	 */
	public ViewPagerPercentListAdapter(Context context,
			ArrayList<PercentListItem> arrPercent, String session_code) {
		mContext = context;
		mArrPercent = arrPercent;
		mInflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		setSessionCode(session_code);
	}

	@Override
	public long getItemId(int position) {
		// The position doubles as the id, so an id names the same item only while the list order
		// is unchanged.
		return position;
	}

	@Override
	public Object getItem(int position) {
		return mArrPercent.get(position);
	}

	@Override
	public int getCount() {
		return mArrPercent.size();
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// Every step below reads the item at position again. The title and clear icon are set
		// before the try block, so they show even when later parsing fails.
		PercentListItemView itemView;
		int margin_position = 0;

		// Reuses the recycled row when one is given; the cast assumes every view handed back here
		// was made by this method.
		if (convertView == null) {
			itemView = new PercentListItemView(mContext);
		} else {
			itemView = (PercentListItemView) convertView;
		}

		// Each occurrence of the fixed character in the team title is replaced by the message_op2
		// string. The title then gets the misslistf_op2 prefix and a space.
		String RealTeam = mArrPercent.get(position).getmTeamTitle()
				.replace("\ud300", mContext.getString(R.string.message_op2));

		itemView.getmTxt_PercentTeamTitle().setText(
				mContext.getString(R.string.misslistf_op2) + " " + RealTeam);

		// The rate is compared as text outside the try block, so a rate that is empty, null or
		// not an integer hides the clear icon instead of making getView throw.
		if ("100".equals(mArrPercent.get(position).getmProgressRate())) {
			itemView.getIv_PercentClear().setVisibility(View.VISIBLE);
		} else {
			itemView.getIv_PercentClear().setVisibility(View.GONE);
		}

		// Any exception inside, such as a null team type or a rate that is not an integer, ends
		// the block early and is swallowed. The thumbnail, bar, star text and star position not
		// yet reached keep whatever a recycled row held.
		try {
			// Only the exact string personal picks the individual icon; every other value,
			// including a different letter case, gets the team icon.
			if (mArrPercent.get(position).getmTeamType().equals("personal")) {
				itemView.getmIv_PercentThumb_01().setBackgroundResource(
						R.drawable.academy_progress_icon_individual);
			} else {
				itemView.getmIv_PercentThumb_01().setBackgroundResource(
						R.drawable.academy_progress_icon_team);
			}

			// 0~9%
			if ((Integer.parseInt(mArrPercent.get(position).getmProgressRate()) == 0)) {
				// The rate is parsed again for each comparison and walked through bands. Zero
				// keeps margin 0, 1 to 9 uses w_38px, and each later 5-point band moves one
				// drawable and one dimen further, reaching w_756px at 100. For example, a rate of
				// 37 falls in the 35 to 39 band, giving academy_bar_progress07 and a margin of
				// w_266px.
				itemView.getmIv_PercentProgress_01().setImageResource(
						R.drawable.academy_bar_progress00);
			} else if ((Integer.parseInt(mArrPercent.get(position)
					.getmProgressRate()) >= 1)
					&& (Integer.parseInt(mArrPercent.get(position)
							.getmProgressRate()) <= 9)) {

				itemView.getmIv_PercentProgress_01().setImageResource(
						R.drawable.academy_bar_progress01);
				margin_position = mContext.getResources()
						.getDimensionPixelSize(R.dimen.w_38px);
			}

			// 10~14%
			else if ((Integer.parseInt(mArrPercent.get(position)
					.getmProgressRate()) >= 10)
					&& (Integer.parseInt(mArrPercent.get(position)
							.getmProgressRate()) <= 14)) {

				itemView.getmIv_PercentProgress_01().setImageResource(
						R.drawable.academy_bar_progress02);
				margin_position = mContext.getResources()
						.getDimensionPixelSize(R.dimen.w_76px);
			}

			// 15~19%
			else if ((Integer.parseInt(mArrPercent.get(position)
					.getmProgressRate()) >= 15)
					&& (Integer.parseInt(mArrPercent.get(position)
							.getmProgressRate()) <= 19)) {

				itemView.getmIv_PercentProgress_01().setImageResource(
						R.drawable.academy_bar_progress03);
				margin_position = mContext.getResources()
						.getDimensionPixelSize(R.dimen.w_114px);
			}

			// 20~24%
			else if ((Integer.parseInt(mArrPercent.get(position)
					.getmProgressRate()) >= 20)
					&& (Integer.parseInt(mArrPercent.get(position)
							.getmProgressRate()) <= 24)) {

				itemView.getmIv_PercentProgress_01().setImageResource(
						R.drawable.academy_bar_progress04);
				margin_position = mContext.getResources()
						.getDimensionPixelSize(R.dimen.w_152px);
			}

			// 25~29%
			else if ((Integer.parseInt(mArrPercent.get(position)
					.getmProgressRate()) >= 25)
					&& (Integer.parseInt(mArrPercent.get(position)
							.getmProgressRate()) <= 29)) {

				itemView.getmIv_PercentProgress_01().setImageResource(
						R.drawable.academy_bar_progress05);
				margin_position = mContext.getResources()
						.getDimensionPixelSize(R.dimen.w_190px);
			}

			// 30~34%
			else if ((Integer.parseInt(mArrPercent.get(position)
					.getmProgressRate()) >= 30)
					&& (Integer.parseInt(mArrPercent.get(position)
							.getmProgressRate()) <= 34)) {

				itemView.getmIv_PercentProgress_01().setImageResource(
						R.drawable.academy_bar_progress06);
				margin_position = mContext.getResources()
						.getDimensionPixelSize(R.dimen.w_228px);
			}

			// 35~39%
			else if ((Integer.parseInt(mArrPercent.get(position)
					.getmProgressRate()) >= 35)
					&& (Integer.parseInt(mArrPercent.get(position)
							.getmProgressRate()) <= 39)) {

				itemView.getmIv_PercentProgress_01().setImageResource(
						R.drawable.academy_bar_progress07);
				margin_position = mContext.getResources()
						.getDimensionPixelSize(R.dimen.w_266px);
			}

			// 40~44%
			else if ((Integer.parseInt(mArrPercent.get(position)
					.getmProgressRate()) >= 40)
					&& (Integer.parseInt(mArrPercent.get(position)
							.getmProgressRate()) <= 44)) {

				itemView.getmIv_PercentProgress_01().setImageResource(
						R.drawable.academy_bar_progress08);
				margin_position = mContext.getResources()
						.getDimensionPixelSize(R.dimen.w_304px);
			}

			// 45~49%
			else if ((Integer.parseInt(mArrPercent.get(position)
					.getmProgressRate()) >= 45)
					&& (Integer.parseInt(mArrPercent.get(position)
							.getmProgressRate()) <= 49)) {

				itemView.getmIv_PercentProgress_01().setImageResource(
						R.drawable.academy_bar_progress09);
				margin_position = mContext.getResources()
						.getDimensionPixelSize(R.dimen.w_342px);
			}

			// 50~54%
			else if ((Integer.parseInt(mArrPercent.get(position)
					.getmProgressRate()) >= 50)
					&& (Integer.parseInt(mArrPercent.get(position)
							.getmProgressRate()) <= 54)) {

				itemView.getmIv_PercentProgress_01().setImageResource(
						R.drawable.academy_bar_progress10);
				margin_position = mContext.getResources()
						.getDimensionPixelSize(R.dimen.w_380px);
			}

			// 55~59%
			else if ((Integer.parseInt(mArrPercent.get(position)
					.getmProgressRate()) >= 55)
					&& (Integer.parseInt(mArrPercent.get(position)
							.getmProgressRate()) <= 59)) {

				itemView.getmIv_PercentProgress_01().setImageResource(
						R.drawable.academy_bar_progress11);
				margin_position = mContext.getResources()
						.getDimensionPixelSize(R.dimen.w_414px);
			}

			// 60~64%
			else if ((Integer.parseInt(mArrPercent.get(position)
					.getmProgressRate()) >= 60)
					&& (Integer.parseInt(mArrPercent.get(position)
							.getmProgressRate()) <= 64)) {

				itemView.getmIv_PercentProgress_01().setImageResource(
						R.drawable.academy_bar_progress12);
				margin_position = mContext.getResources()
						.getDimensionPixelSize(R.dimen.w_452px);
			}

			// 65~69%
			else if ((Integer.parseInt(mArrPercent.get(position)
					.getmProgressRate()) >= 65)
					&& (Integer.parseInt(mArrPercent.get(position)
							.getmProgressRate()) <= 69)) {

				itemView.getmIv_PercentProgress_01().setImageResource(
						R.drawable.academy_bar_progress13);
				margin_position = mContext.getResources()
						.getDimensionPixelSize(R.dimen.w_490px);
			}

			// 70~74%
			else if ((Integer.parseInt(mArrPercent.get(position)
					.getmProgressRate()) >= 70)
					&& (Integer.parseInt(mArrPercent.get(position)
							.getmProgressRate()) <= 74)) {

				itemView.getmIv_PercentProgress_01().setImageResource(
						R.drawable.academy_bar_progress14);
				margin_position = mContext.getResources()
						.getDimensionPixelSize(R.dimen.w_528px);
			}

			// 75~79%
			else if ((Integer.parseInt(mArrPercent.get(position)
					.getmProgressRate()) >= 75)
					&& (Integer.parseInt(mArrPercent.get(position)
							.getmProgressRate()) <= 79)) {

				itemView.getmIv_PercentProgress_01().setImageResource(
						R.drawable.academy_bar_progress15);
				margin_position = mContext.getResources()
						.getDimensionPixelSize(R.dimen.w_566px);
			}

			// 80~84%
			else if ((Integer.parseInt(mArrPercent.get(position)
					.getmProgressRate()) >= 80)
					&& (Integer.parseInt(mArrPercent.get(position)
							.getmProgressRate()) <= 84)) {

				itemView.getmIv_PercentProgress_01().setImageResource(
						R.drawable.academy_bar_progress16);
				margin_position = mContext.getResources()
						.getDimensionPixelSize(R.dimen.w_604px);
			}

			// 85~89%
			else if ((Integer.parseInt(mArrPercent.get(position)
					.getmProgressRate()) >= 85)
					&& (Integer.parseInt(mArrPercent.get(position)
							.getmProgressRate()) <= 89)) {

				itemView.getmIv_PercentProgress_01().setImageResource(
						R.drawable.academy_bar_progress17);
				margin_position = mContext.getResources()
						.getDimensionPixelSize(R.dimen.w_642px);
			}

			// 90~94%
			else if ((Integer.parseInt(mArrPercent.get(position)
					.getmProgressRate()) >= 90)
					&& (Integer.parseInt(mArrPercent.get(position)
							.getmProgressRate()) <= 94)) {

				itemView.getmIv_PercentProgress_01().setImageResource(
						R.drawable.academy_bar_progress18);
				margin_position = mContext.getResources()
						.getDimensionPixelSize(R.dimen.w_680px);
			}

			// 95~99%
			else if ((Integer.parseInt(mArrPercent.get(position)
					.getmProgressRate()) >= 95)
					&& (Integer.parseInt(mArrPercent.get(position)
							.getmProgressRate()) <= 99)) {

				itemView.getmIv_PercentProgress_01().setImageResource(
						R.drawable.academy_bar_progress19);
				margin_position = mContext.getResources()
						.getDimensionPixelSize(R.dimen.w_718px);
			}

			// 100%
			else if ((Integer.parseInt(mArrPercent.get(position)
					.getmProgressRate()) == 100)) {
				// A rate below 0 or above 100 matches no branch. The bar image is then not set
				// here, and margin_position stays 0, so the star sits at the start of the bar.
				itemView.getmIv_PercentProgress_01().setImageResource(
						R.drawable.academy_bar_progress20);
				margin_position = mContext.getResources()
						.getDimensionPixelSize(R.dimen.w_756px);
			}

			// Shows the raw rate string on the star marker, without a percent sign.
			itemView.get_iv_percent_star_text().setText(
					mArrPercent.get(position).getmProgressRate());

			// The star is a square, with h_70px used for both its width and its height.
			int width = mContext.getResources().getDimensionPixelSize(
					R.dimen.h_70px);

			RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
					width, width);

			// Anchors the star below the title view, so its vertical place follows the title and
			// only the left margin moves it along the bar.
			params.addRule(RelativeLayout.BELOW, R.id.txt_percent_title);

			params.setMargins(margin_position, 0, 0, 0);

			// The star image and its text get the same params instance, so the text sits at the
			// star's offset and size.
			itemView.get_iv_percent_star().setLayoutParams(params);
			itemView.get_iv_percent_star_text().setLayoutParams(params);

		} catch (Exception e) {
		}

		return itemView;
	}

	/**
	 * The position indexes mArrPercent directly, so it has to match the row order that getView
	 * used.
	 */
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		// 진행률 상세보기 창으로 이동하기 위해 필요한 파라미터 수집 및 할당
		PercentTeamParam PTParam = new PercentTeamParam();

		// The session code comes from the global user state in PelrolixConfig, not from
		// mSessionCode.
		PTParam.setSessionCode(PelrolixConfig.instance().getGlobalUC().g_session_code);
		PTParam.setSelTeamCode(mArrPercent.get(position).getmTeamCode());

		// The team code must be an integer string, since parseInt throws NumberFormatException
		// otherwise and nothing here catches it. The parsed code, not the row position, is what
		// gets stored as the selected index.
		PelrolixConfig.instance().setSelectedPercentTeamIndex(Integer.parseInt(PTParam.getSelTeamCode()));

		// 진행률 전체 보기 화면으로 이동
		Intent Percent_Intent = new Intent();
		// The fragment's Activity is the launch context, so the fragment must still be attached
		// when the tap arrives; otherwise getActivity returns null.
		Percent_Intent.setClass(mFragPercentList.getActivity(),
				PercentTeamActivity.class);

		// No extras are put on the Intent. The target screen relies on the team index stored in
		// PelrolixConfig above.
		mFragPercentList.startActivity(Percent_Intent);
	}

}
