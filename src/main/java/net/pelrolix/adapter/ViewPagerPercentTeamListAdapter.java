/*
 * Fills list rows from a list of team mission progress items. For each row it shows a prefixed
 * mission title and a thumbnail loaded through MkCache at 170 by 170 pixels. It also picks one of
 * 21 progress bar drawables from the item's rate string and places a star marker, labelled with
 * the same rate, at a left offset that matches that bar. getView, getCount, getItem and
 * onItemClick all index the same mArrPercentTeam list by position. Tapping a row opens
 * AdminMissionWorkActivity for that item's pfcode when the item has one.
 */
package net.pelrolix.adapter;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import soldelix.apiclass.MkCache;

import java.util.ArrayList;

import net.pelrolix.R;
import net.pelrolix.activity.AdminMissionWorkActivity;
import net.pelrolix.item.PercentTeamListItem;
import net.pelrolix.item.PercentTeamListItemView;
import net.pelrolix.util.CLog;

public class ViewPagerPercentTeamListAdapter extends BaseAdapter implements OnItemClickListener {

	Context mContext;
	LayoutInflater mInflater;
	/**
	 * Holds the caller's list object itself, not a copy, so changes the caller makes to it are
	 * seen on the next getView or getCount.
	 */
	private ArrayList<PercentTeamListItem> mArrPercentTeam;
	final String TAG = "Percent_Team_Selected";
	private String mSessionCode;

	public class view {

	}

	/**
	 * Sets only the context and leaves the item list and inflater null. getCount, getItem and
	 * getView all read the list, so only the three-argument constructor gives an instance they can
	 * run on.
	 */
	public ViewPagerPercentTeamListAdapter(Context context) {
		mContext = context;
	}

		/**
		 * Stores the list and session code that the row methods and click handler later read.
		 */
		public ViewPagerPercentTeamListAdapter(Context context, ArrayList<PercentTeamListItem> PercentTeams, String sessionCode) {
			mContext = context;
			mArrPercentTeam = PercentTeams;
			mInflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			setSessionCode(sessionCode);
		}

		/**
		 * Builds or refreshes one row from the item at position; the item's rate string drives the
		 * bar image, the star's position and the star's text.
		 */
		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {
			PercentTeamListItemView itemView;
			// A recycled row is cast straight to PercentTeamListItemView, so the list this adapter
			// backs must only hand back rows that this method created.
			if (convertView == null) {
				itemView = new PercentTeamListItemView(mContext);
			} else {
				itemView = (PercentTeamListItemView) convertView;
			}

			// The title is the string resource, a single space, then the item's mission title.
			itemView.getmTxt_PercentTeamMissionTitle().setText(mContext.getString(R.string.misslistf_op2) + " " + mArrPercentTeam.get(position).getmPercentTeamMissionTitle());

			// imgs and thumbUrls are parallel lists that the loop below pairs by index k; each
			// holds one entry here, so the loop runs once.
			ArrayList<ImageView> imgs = new ArrayList<ImageView>();
			imgs.add(itemView.getmIv_PercentTeamThumb_01());
			ArrayList<String> thumbUrls = new ArrayList<String>();

			thumbUrls.add(mArrPercentTeam.get(position).getmPercentTeamMissionThumb());

			BitmapFactory.Options options = new BitmapFactory.Options();
			options.inJustDecodeBounds = false;
			options.inSampleSize = 2;
			options.inPreferredConfig = Bitmap.Config.RGB_565;
			options.inPurgeable = true;
			options.inDither = true;

			for (int k = 0; k < imgs.size(); k++) {
				CLog.d("kcn", "ViewPagerPercentTeamListAdapter.getView()" + thumbUrls.get(k));
				// MkCache loads the thumbnail URL, scales it to 170 by 170 and sets it on the
				// row's image view.
				MkCache.getMkCahceInstance(mContext).load(thumbUrls.get(k)).resize(170, 170).into(imgs.get(k));
			}

			// Left offset of the star marker, matching the filled length of the progress bar
			int marginLeft = 0;

			// Any exception in here, such as a NumberFormatException for a null or non-numeric
			// rate, is caught and ignored. The row is then returned with the bar image, star text
			// and star position it already had, which for a recycled row belong to an earlier
			// item.
			try {
				// The rate is parsed again for every comparison. 0 gives progress00 and offset 0,
				// 1 to 9 gives progress01, each later five-point band steps one drawable up, and
				// exactly 100 gives progress20. For example, 37 fails every earlier test, matches
				// 35 to 39, and gets progress07 with offset w_266px.
				if (Integer.parseInt(mArrPercentTeam.get(position).getmPercentTeamProgressRate()) == 0) {
					itemView.getmIv_PercentTeamProgress_01().setImageResource(R.drawable.academy_bar_progress00);

					marginLeft = 0;

				} else if (Integer.parseInt(mArrPercentTeam.get(position).getmPercentTeamProgressRate()) >= 1
						&& Integer.parseInt(mArrPercentTeam.get(position).getmPercentTeamProgressRate()) <= 9) {
					itemView.getmIv_PercentTeamProgress_01().setImageResource(R.drawable.academy_bar_progress01);

					marginLeft = mContext.getResources().getDimensionPixelSize(R.dimen.w_38px);
				} else if (Integer.parseInt(mArrPercentTeam.get(position).getmPercentTeamProgressRate()) >= 10
						&& Integer.parseInt(mArrPercentTeam.get(position).getmPercentTeamProgressRate()) <= 14) {
					itemView.getmIv_PercentTeamProgress_01().setImageResource(R.drawable.academy_bar_progress02);

					marginLeft = mContext.getResources().getDimensionPixelSize(R.dimen.w_76px);
				} else if (Integer.parseInt(mArrPercentTeam.get(position).getmPercentTeamProgressRate()) >= 15
						&& Integer.parseInt(mArrPercentTeam.get(position).getmPercentTeamProgressRate()) <= 19) {
					itemView.getmIv_PercentTeamProgress_01().setImageResource(R.drawable.academy_bar_progress03);

					marginLeft = mContext.getResources().getDimensionPixelSize(R.dimen.w_114px);
				} else if (Integer.parseInt(mArrPercentTeam.get(position).getmPercentTeamProgressRate()) >= 20
						&& Integer.parseInt(mArrPercentTeam.get(position).getmPercentTeamProgressRate()) <= 24) {
					itemView.getmIv_PercentTeamProgress_01().setImageResource(R.drawable.academy_bar_progress04);

					marginLeft = mContext.getResources().getDimensionPixelSize(R.dimen.w_152px);
				} else if (Integer.parseInt(mArrPercentTeam.get(position).getmPercentTeamProgressRate()) >= 25
						&& Integer.parseInt(mArrPercentTeam.get(position).getmPercentTeamProgressRate()) <= 29) {
					itemView.getmIv_PercentTeamProgress_01().setImageResource(R.drawable.academy_bar_progress05);

					marginLeft = mContext.getResources().getDimensionPixelSize(R.dimen.w_190px);
				} else if (Integer.parseInt(mArrPercentTeam.get(position).getmPercentTeamProgressRate()) >= 30
						&& Integer.parseInt(mArrPercentTeam.get(position).getmPercentTeamProgressRate()) <= 34) {
					itemView.getmIv_PercentTeamProgress_01().setImageResource(R.drawable.academy_bar_progress06);

					marginLeft = mContext.getResources().getDimensionPixelSize(R.dimen.w_228px);
				} else if (Integer.parseInt(mArrPercentTeam.get(position).getmPercentTeamProgressRate()) >= 35
						&& Integer.parseInt(mArrPercentTeam.get(position).getmPercentTeamProgressRate()) <= 39) {
					itemView.getmIv_PercentTeamProgress_01().setImageResource(R.drawable.academy_bar_progress07);

					marginLeft = mContext.getResources().getDimensionPixelSize(R.dimen.w_266px);
				} else if (Integer.parseInt(mArrPercentTeam.get(position).getmPercentTeamProgressRate()) >= 40
						&& Integer.parseInt(mArrPercentTeam.get(position).getmPercentTeamProgressRate()) <= 44) {
					itemView.getmIv_PercentTeamProgress_01().setImageResource(R.drawable.academy_bar_progress08);

					marginLeft = mContext.getResources().getDimensionPixelSize(R.dimen.w_304px);
				} else if (Integer.parseInt(mArrPercentTeam.get(position).getmPercentTeamProgressRate()) >= 45
						&& Integer.parseInt(mArrPercentTeam.get(position).getmPercentTeamProgressRate()) <= 49) {
					itemView.getmIv_PercentTeamProgress_01().setImageResource(R.drawable.academy_bar_progress09);
					marginLeft = mContext.getResources().getDimensionPixelSize(R.dimen.w_342px);
				} else if (Integer.parseInt(mArrPercentTeam.get(position).getmPercentTeamProgressRate()) >= 50
						&& Integer.parseInt(mArrPercentTeam.get(position).getmPercentTeamProgressRate()) <= 54) {
					itemView.getmIv_PercentTeamProgress_01().setImageResource(R.drawable.academy_bar_progress10);
					marginLeft = mContext.getResources().getDimensionPixelSize(R.dimen.w_380px);
				} else if (Integer.parseInt(mArrPercentTeam.get(position).getmPercentTeamProgressRate()) >= 55
						&& Integer.parseInt(mArrPercentTeam.get(position).getmPercentTeamProgressRate()) <= 59) {
					itemView.getmIv_PercentTeamProgress_01().setImageResource(R.drawable.academy_bar_progress11);
					marginLeft = mContext.getResources().getDimensionPixelSize(R.dimen.w_414px);
				} else if (Integer.parseInt(mArrPercentTeam.get(position).getmPercentTeamProgressRate()) >= 60
						&& Integer.parseInt(mArrPercentTeam.get(position).getmPercentTeamProgressRate()) <= 64) {
					itemView.getmIv_PercentTeamProgress_01().setImageResource(R.drawable.academy_bar_progress12);
					marginLeft = mContext.getResources().getDimensionPixelSize(R.dimen.w_452px);
				} else if (Integer.parseInt(mArrPercentTeam.get(position).getmPercentTeamProgressRate()) >= 65
						&& Integer.parseInt(mArrPercentTeam.get(position).getmPercentTeamProgressRate()) <= 69) {
					itemView.getmIv_PercentTeamProgress_01().setImageResource(R.drawable.academy_bar_progress13);
					marginLeft = mContext.getResources().getDimensionPixelSize(R.dimen.w_490px);
				} else if (Integer.parseInt(mArrPercentTeam.get(position).getmPercentTeamProgressRate()) >= 70
						&& Integer.parseInt(mArrPercentTeam.get(position).getmPercentTeamProgressRate()) <= 74) {
					itemView.getmIv_PercentTeamProgress_01().setImageResource(R.drawable.academy_bar_progress14);
					marginLeft = mContext.getResources().getDimensionPixelSize(R.dimen.w_528px);
				} else if (Integer.parseInt(mArrPercentTeam.get(position).getmPercentTeamProgressRate()) >= 75
						&& Integer.parseInt(mArrPercentTeam.get(position).getmPercentTeamProgressRate()) <= 79) {
					itemView.getmIv_PercentTeamProgress_01().setImageResource(R.drawable.academy_bar_progress15);
					marginLeft = mContext.getResources().getDimensionPixelSize(R.dimen.w_566px);
				} else if (Integer.parseInt(mArrPercentTeam.get(position).getmPercentTeamProgressRate()) >= 80
						&& Integer.parseInt(mArrPercentTeam.get(position).getmPercentTeamProgressRate()) <= 84) {
					itemView.getmIv_PercentTeamProgress_01().setImageResource(R.drawable.academy_bar_progress16);
					marginLeft = mContext.getResources().getDimensionPixelSize(R.dimen.w_604px);
				} else if (Integer.parseInt(mArrPercentTeam.get(position).getmPercentTeamProgressRate()) >= 85
						&& Integer.parseInt(mArrPercentTeam.get(position).getmPercentTeamProgressRate()) <= 89) {
					itemView.getmIv_PercentTeamProgress_01().setImageResource(R.drawable.academy_bar_progress17);
					marginLeft = mContext.getResources().getDimensionPixelSize(R.dimen.w_642px);
				} else if (Integer.parseInt(mArrPercentTeam.get(position).getmPercentTeamProgressRate()) >= 90
						&& Integer.parseInt(mArrPercentTeam.get(position).getmPercentTeamProgressRate()) <= 94) {
					itemView.getmIv_PercentTeamProgress_01().setImageResource(R.drawable.academy_bar_progress18);
					marginLeft = mContext.getResources().getDimensionPixelSize(R.dimen.w_680px);
				} else if (Integer.parseInt(mArrPercentTeam.get(position).getmPercentTeamProgressRate()) >= 95
						&& Integer.parseInt(mArrPercentTeam.get(position).getmPercentTeamProgressRate()) <= 99) {
					itemView.getmIv_PercentTeamProgress_01().setImageResource(R.drawable.academy_bar_progress19);
					marginLeft = mContext.getResources().getDimensionPixelSize(R.dimen.w_718px);
				} else if (Integer.parseInt(mArrPercentTeam.get(position).getmPercentTeamProgressRate()) == 100) {
					itemView.getmIv_PercentTeamProgress_01().setImageResource(R.drawable.academy_bar_progress20);
					marginLeft = mContext.getResources().getDimensionPixelSize(R.dimen.w_756px);
				}
				// The star label shows the raw rate string as it came from the item, for example
				// "37".
				itemView.get_iv_percent_star_text().setText(mArrPercentTeam.get(position).getmPercentTeamProgressRate());
				// The h_70px dimension is used for both the width and the height, so the star and
				// its label occupy the same square.
				int imagewidth = mContext.getResources().getDimensionPixelSize(R.dimen.h_70px);
				// One LayoutParams object is given to both the star image and its text. Both are
				// placed below the title view with the same left margin, so the label sits on top
				// of the star and they move together.
				RelativeLayout.LayoutParams imageLayoutParams = new RelativeLayout.LayoutParams(imagewidth, imagewidth);
				imageLayoutParams.addRule(RelativeLayout.BELOW, R.id.txt_percent_team_title);
				imageLayoutParams.setMargins(marginLeft, 0, 0, 0);
				itemView.get_iv_percent_team_star().setLayoutParams(imageLayoutParams);
				itemView.get_iv_percent_star_text().setLayoutParams(imageLayoutParams);
			} catch (Exception e) {
			}
			// The row is returned even when the try block failed part way.
			return itemView;
		}

		@Override
		public int getCount() {
			// The row count is the list's size, so the list must be non-null.
			return mArrPercentTeam.size();
		}

		@Override
		public Object getItem(int position) {

			// Returns the PercentTeamListItem itself; callers cast it back from Object.
			return mArrPercentTeam.get(position);
		}

		/**
		 * The session code is stored through the constructor and setter; nothing shown here reads
		 * it while building rows.
		 */
		public String getSessionCode() {
			return mSessionCode;
		}

		public void setSessionCode(String mSessionCode) {
			this.mSessionCode = mSessionCode;
		}

		@Override
		public long getItemId(int position) {
			// The id is just the position, so it changes for an item when entries are inserted or
			// removed before it.
			return position;
		}

	/**
	 * Runs only if this adapter is also registered as the list's item click listener. The position
	 * indexes mArrPercentTeam directly, and an item with a null pfcode ignores the tap.
	 */
	@Override
	public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
		// 팀이 제출한 작품이 있는 미션이면 그 작품을 연다 (교사는 확인할 수 있다)
		String pfCode = mArrPercentTeam.get(position).getmPercentTeamPfCode();
		if (pfCode != null) {
			// Starts the activity with the parent view's context rather than mContext and passes
			// the code under the extra key "pfcode".
			parent.getContext().startActivity(new Intent(parent.getContext(), AdminMissionWorkActivity.class).putExtra("pfcode", pfCode));
		}
	}
}
