/*
 * Shows a read-only map of beacons passed in through the intent and, in a grid, the links of the
 * selected beacon. onCreate reads the beacon list, the map and a flag that hides links. It then
 * asks the display to load the map image. When the bitmap arrives, onBitmapLoaded scales each
 * beacon's stored coordinates by the map ratio and adds it to the display. Tapping a beacon swaps
 * in a new link adapter for that beacon, and the adapter's getCount toggles the title and the
 * empty message. onPause hands the list back as the result, and a broadcast with a fixed action
 * finishes the screen.
 */
package net.pelrolix.activity;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import soldelix.apiclass.MkCache;

import java.util.ArrayList;

import net.pelrolix.Beacon.BeaconDisplay;
import net.pelrolix.Beacon.BeaconInfo;
import net.pelrolix.Beacon.BeaconLink;
import net.pelrolix.Beacon.BeaconMap;
import net.pelrolix.R;
import net.pelrolix.util.CLog;
import net.pelrolix.util.PelrolixUtil;

import com.squareup.picasso.Picasso;
import com.squareup.picasso.Target;

public class BeaconDeployConfirmActivity extends Activity implements View.OnClickListener, AdapterView.OnItemClickListener {

	ArrayList<BeaconInfo> mBeaconInfoList;
	GridView lv_beacon_link;
	BeaconMap mBeaconMap;
	BeaconDisplay beaconDisplay;
	BeaconInfo mCurrentBeaconInfo;
	BeaconLinkAdapter mBeaconLinkAdapter;
	TextView tv_empty_beacon_link;
	LinearLayout link_title_lay;
	ImageView iv_bg;
	/**
	 * Intent key for the ArrayList of BeaconInfo; onCreate reads it, and onPause writes the same
	 * list back as the result.
	 */
	public static final String KEY_BEACON_DEPLOY_LIST = "beaconDpInfoList";
	public static final String KEY_BEACON_MAP = "selected_map";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		overridePendingTransition(R.anim.anim_in, R.anim.anim_out);
		setContentView(R.layout.activity_beacon_deply_confirm);
		// The receiver is registered here and unregistered in onDestroy, so a finish broadcast is
		// heard for the whole life of the activity.
		registerFinishReceiver();
		mBeaconInfoList = this.getIntent().getParcelableArrayListExtra(KEY_BEACON_DEPLOY_LIST);
		mBeaconMap = this.getIntent().getParcelableExtra(KEY_BEACON_MAP);
		// The extra defaults to false, so links are shown unless the caller sets it to true.
		mBeaconNotOpenState = this.getIntent().getBooleanExtra(KEY_BEACON_NOT_OPEN_STATE, false);
		beaconDisplay = (BeaconDisplay) findViewById(R.id.beacon_mapview);
		beaconDisplay.setActivity(this);
		beaconDisplay.setDisplayType(2);
		beaconDisplay.setOnBeaconDisplayEventListener(new BeaconDisplay.OnBeaconDisplayEventListener() {

			@Override
			public void onClieckedBeaconInfo(BeaconInfo clickedBeaconInfo) {
				if(!mBeaconNotOpenState) {
					// indexOf finds the matching entry through BeaconInfo's equals, so the stored
					// instance is the one whose links are shown.
					int idx = mBeaconInfoList.indexOf(clickedBeaconInfo);
					mCurrentBeaconInfo = mBeaconInfoList.get(idx);
					ArrayList<BeaconLink> beaconLinkList = mCurrentBeaconInfo.getBeaconLinkList();
					// A fresh adapter is built for each tap, so getCount runs again and resets the
					// title and the empty-message visibility for the new beacon.
					mBeaconLinkAdapter = new BeaconLinkAdapter(BeaconDeployConfirmActivity.this, beaconLinkList);
					lv_beacon_link.setAdapter(mBeaconLinkAdapter);
				}
			}

			@Override
            public void onBitmapLoaded(BeaconDisplay.MapRatio ratio) {
				for (BeaconInfo beaconInfo : mBeaconInfoList) {
					// Stored coordinates are divided by the ratio and truncated by the int cast.
					// For example, beaconX 301 with xRatio 1.5 gives 200.67, and the center
					// becomes 200.
					int realCenterX = (int) (beaconInfo.getBeaconX() / ratio.getxRatio());
					int realCenterY = (int) (beaconInfo.getBeaconY() / ratio.getyRatio());
					beaconInfo.setCenterX(realCenterX);
					beaconInfo.setCenterY(realCenterY);
					beaconDisplay.addItem(beaconInfo);
				}
				// The display is redrawn once, after every beacon has been added, not once per
				// item.
				beaconDisplay.beaconInvalidate();
            }

			@Override
            public void onBeaconInfoRemoved(BeaconInfo removedBeaconInfo) {
            }
		});
		// Beacons are placed only in onBitmapLoaded, because the scaling needs the ratio of the
		// loaded map.
		beaconDisplay.loadMapImage(mBeaconMap.getMapUrl());
		beaconDisplay.setBeaconMoveEnable(false);
		beaconDisplay.removeBeaconDockView();
		// With an empty list, nothing is selected and mCurrentBeaconInfo stays null.
		if(mBeaconInfoList.size()>0){
			mCurrentBeaconInfo = mBeaconInfoList.get(0);
			beaconDisplay.setSelectedBeaconInfo(mCurrentBeaconInfo);
		}

		iv_bg = (ImageView) findViewById(R.id.iv_bg);

		tv_empty_beacon_link = (TextView) findViewById(R.id.tv_empty_beacon_link);
		// Starting state: the empty message is shown and the title is hidden until an adapter
		// reports at least one link.
		tv_empty_beacon_link.setVisibility(View.VISIBLE);

		link_title_lay = (LinearLayout) findViewById(R.id.link_title_lay);
		link_title_lay.setVisibility(View.GONE);
		// The grid is looked up here, after the listener above already refers to it. That is safe
		// only because the listener reads it when a beacon is tapped, not while it is being
		// registered.
		lv_beacon_link = (GridView) findViewById(R.id.lv_beacon_link);
		lv_beacon_link.setOnItemClickListener(this);
		Button btn_map_dp_cancel = (Button) findViewById(R.id.btn_map_dp_cancel);
		btn_map_dp_cancel.setOnClickListener(this);
		TextView tv_title = (TextView) findViewById(R.id.tv_title);
		tv_title.setText(getString(R.string.beacon_op23));
		// With an empty list there is no beacon whose links could be shown.
		if(!mBeaconNotOpenState && mCurrentBeaconInfo != null) {
			if(mCurrentBeaconInfo.getBeaconLinkList().size()>0){
				mBeaconLinkAdapter = new BeaconLinkAdapter(
						BeaconDeployConfirmActivity.this,
						mCurrentBeaconInfo.getBeaconLinkList());
				lv_beacon_link.setAdapter(mBeaconLinkAdapter);
				// The view for position 0 is built through the adapter with no parent instead of
				// being taken from the grid.
				lv_beacon_link.performItemClick(
						lv_beacon_link.getAdapter().getView(0, null, null),
						0,
						lv_beacon_link.getAdapter().getItemId(0));
			}
		}
	}

	/**
	 * Runs from onStart and is paired with clearBackground in onStop, so the background image is
	 * set only while the activity is visible.
	 */
	private void setBackground() {
		Target target = new Target() {

			@Override
			public void onBitmapLoaded(Bitmap bitmap, Picasso.LoadedFrom from) {
				iv_bg.setImageBitmap(bitmap);
			}

			@Override
			public void onBitmapFailed(Drawable errorDrawable) {
			}

			@Override
			public void onPrepareLoad(Drawable placeHolderDrawable) {
			}
		};
		iv_bg.setTag(target);

		MkCache.
		getMkCahceInstance(getApplicationContext()).
		load(R.drawable.common_box_contents02).
		into(iv_bg);
	}

	private void clearBackground() {
		iv_bg.setImageDrawable(null);
	}

	@Override
	public void onStart() {
		super.onStart();
		setBackground();
	}

	@Override
	public void onStop() {
		super.onStop();
		clearBackground();
	}
	
	/**
	 * When true, taps on beacons and the startup step leave the link grid without an adapter.
	 */
	boolean mBeaconNotOpenState = false;

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

	}

	public static final String KEY_BEACON_NOT_OPEN_STATE = "beaconNotOpenState";

	@Override
	public void onClick(View v) {
		int id = v.getId();
		switch (id) {
		case R.id.btn_map_dp_cancel:
			finish();
			break;

		default:
			break;
		}
	}

	/**
	 * Each pause stores RESULT_OK with the beacon list, including the centers set in
	 * onBitmapLoaded.
	 */
	@Override
	protected void onPause() {
		super.onPause();
		Intent intent = new Intent();
		intent.putParcelableArrayListExtra(KEY_BEACON_DEPLOY_LIST, mBeaconInfoList);
		setResult(RESULT_OK, intent);
	}

	/**
	 * Keeps a reference to the list it was given, so deletions change that list object directly.
	 */
	private class BeaconLinkAdapter extends BaseAdapter {
		ArrayList<BeaconLink> beaconLink_;
		LayoutInflater inflater_;
		Context context_;

		public BeaconLinkAdapter(Context context, ArrayList<BeaconLink> list) {
			context_ = context;
			inflater_ = LayoutInflater.from(context_);
			beaconLink_ = list;
		}

		// Also toggles the link title and the empty-list message
		@Override
		public int getCount() {
			if (beaconLink_ == null || beaconLink_.isEmpty()) {
				link_title_lay.setVisibility(View.GONE);
				tv_empty_beacon_link.setVisibility(View.VISIBLE);
				return 0;
			} else {
				link_title_lay.setVisibility(View.VISIBLE);
				tv_empty_beacon_link.setVisibility(View.GONE);
				return beaconLink_.size();
			}
		}

		@Override
		public Object getItem(int position) {
			return beaconLink_.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {
			// A new row is inflated for every call and convertView is ignored, so each row's
			// listeners always belong to the row they were built for.
			convertView = inflater_.inflate(R.layout.academy_item_mission_link_list_for_link, parent, false);
			BeaconLinkHolder holder = new BeaconLinkHolder();
			holder.btn_delete_ = (ImageButton) convertView.findViewById(R.id.btn_delete);
			holder.rl_delete = (RelativeLayout) convertView.findViewById(R.id.rl_delete);
			holder.rl_delete.setVisibility(View.GONE);
			holder.btn_preview_ = (RelativeLayout) convertView.findViewById(R.id.btn_preview);
			holder.tv_title_ = (TextView) convertView.findViewById(R.id.tv_title);
			holder.tv_url_ = (TextView) convertView.findViewById(R.id.tv_url);
			convertView.setTag(holder);

			BeaconLink beaconLink = beaconLink_.get(position);
			holder.tv_title_.setText(beaconLink.getTitle());
			holder.tv_url_.setText(beaconLink.getUrl());

			holder.btn_delete_.setOnClickListener(
					new View.OnClickListener() {

						@Override
						public void onClick(View v) {
							// The position was captured when the row was bound.
							// notifyDataSetChanged rebuilds the rows, so the remaining rows get
							// their new positions.
							beaconLink_.remove(position);
							notifyDataSetChanged();
						}
					});

			holder.rl_delete.setOnClickListener(
					new View.OnClickListener() {

						@Override
						public void onClick(View v) {
							beaconLink_.remove(position);
							notifyDataSetChanged();
						}
					});

			holder.btn_preview_.setOnClickListener(
					new View.OnClickListener() {

						@Override
						public void onClick(View v) {
							String url = beaconLink_.get(position).getUrl();
							// Any URL not starting with "http://" or "https://" gets a scheme prefix
							// so ACTION_VIEW has something to resolve.
							Uri uri = PelrolixUtil.webUri(url);
							Intent intent = new Intent(Intent.ACTION_VIEW, uri); 
							// No installed app may open the link, so the failure is shown as a message.
							try {
								startActivity(intent);
							} catch (ActivityNotFoundException e) {
								Toast.makeText(getApplicationContext(), R.string.regact_op32, Toast.LENGTH_SHORT).show();
							}
						}
					});

			return convertView;
		}
	}

	/**
	 * Holds a row's views; it is stored as the row's tag but is rebuilt on every getView call.
	 */
	static class BeaconLinkHolder {
		ImageButton btn_delete_;
		RelativeLayout rl_delete;
		RelativeLayout btn_preview_;
		TextView tv_title_;
		TextView tv_url_;
	}

	private void registerFinishReceiver() {
		IntentFilter filter = new IntentFilter(BROADCAST_FINISH_BEACON_ACTIVITY_ACTION);
		this.registerReceiver(broadcastReceiver, filter);
	}

	/**
	 * Any broadcast with this action, sent in this process or another, finishes the activity
	 * through the receiver below.
	 */
	public static final String BROADCAST_FINISH_BEACON_ACTIVITY_ACTION = "net.pelrolix.activity.finish.BeaconDeployConfirmActivity";

	private BroadcastReceiver broadcastReceiver = new BroadcastReceiver() {

		@Override
		public void onReceive(Context context, Intent intent) {
			CLog.d("ijk", "onReceive finish BeaconDeployConfirmActivity activity!!!");
			BeaconDeployConfirmActivity.this.finish();
		}
	};

	private void unregisterFinishReceiver() {
		unregisterReceiver(broadcastReceiver);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Matches registerFinishReceiver in onCreate.
		unregisterFinishReceiver();
	}
}
