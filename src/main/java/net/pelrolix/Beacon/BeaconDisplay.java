package net.pelrolix.Beacon;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.squareup.picasso.Picasso;
import com.squareup.picasso.Target;

import java.util.ArrayList;

import soldelix.apiclass.MkCache;

/**
 * Shows a beacon map image stretched over the view and the beacons added to it, each drawn at its
 * center (view px) with the selected one highlighted. Tapping a beacon selects it and reports it.
 * When the map image has loaded, the ratio of image px to view px is reported so callers can turn
 * map coordinates into centers. Display type 2 is the read-only confirm view.
 * Editing (the default; the confirm view turns both off): a dock along the bottom holds the beacons
 * not yet on the map (addDockItem); a beacon dragged from the dock onto the map is placed there, a
 * placed beacon can be dragged to another place (setBeaconMoveEnable) and one dragged back onto the
 * dock leaves the map (onBeaconInfoRemoved). A beacon dropped on the map gets its place on the map
 * image (beaconX/Y) from its center, and is selected and reported as if tapped.
 */
public class BeaconDisplay extends View {

	public interface OnBeaconDisplayEventListener {
		void onClieckedBeaconInfo(BeaconInfo clickedBeaconInfo);
		void onBitmapLoaded(MapRatio ratio);
		void onBeaconInfoRemoved(BeaconInfo removedBeaconInfo);
	}

	/**
	 * Original map image px divided by displayed px, per axis.
	 */
	public static class MapRatio {
		private float mXRatio;
		private float mYRatio;

		public MapRatio(float xRatio, float yRatio) {
			mXRatio = xRatio;
			mYRatio = yRatio;
		}

		public float getxRatio() {
			return mXRatio;
		}

		public float getyRatio() {
			return mYRatio;
		}
	}

	private Activity mActivity;
	private int mDisplayType;
	private boolean mBeaconMoveEnable = true;
	private boolean mShowDock = true;
	private OnBeaconDisplayEventListener mListener;
	private Bitmap mMapBitmap;
	private boolean mRatioReported = false;
	private ArrayList<BeaconInfo> mBeaconInfoList = new ArrayList<BeaconInfo>();
	private ArrayList<BeaconInfo> mDockList = new ArrayList<BeaconInfo>();
	/**
	 * This is set on ACTION_DOWN to the beacon under the finger, or null. mDragged turns true only
	 * once the finger has moved past the drag threshold.
	 */
	private BeaconInfo mDragging;
	private boolean mDragged;
	private float mDownX, mDownY;
	private BeaconInfo mSelectedBeaconInfo;
	private Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private float mRadius;

	// Picasso keeps only a weak reference to its target, so the view holds it.
	private Target mMapTarget = new Target() {
		@Override
		public void onBitmapLoaded(Bitmap bitmap, Picasso.LoadedFrom from) {
			mMapBitmap = bitmap;
			// A new image clears the flag, so its own ratio is reported even if an earlier image's
			// was.
			mRatioReported = false;
			reportRatio();
			invalidate();
		}

		@Override
		public void onBitmapFailed(Drawable errorDrawable) {
		}

		@Override
		public void onPrepareLoad(Drawable placeHolderDrawable) {
		}
	};

	public BeaconDisplay(Context context) {
		super(context);
		init();
	}

	public BeaconDisplay(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	public BeaconDisplay(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init();
	}

	private void init() {
		// The base size for everything drawn and touched is 12 dp, e.g. 24 px at density 2. Dock
		// height, slot spacing, hit distance and drag threshold are all multiples of it.
		mRadius = 12 * getResources().getDisplayMetrics().density;
	}

	public void setActivity(Activity activity) {
		mActivity = activity;
	}

	public void setDisplayType(int type) {
		mDisplayType = type;
	}

	public void setOnBeaconDisplayEventListener(OnBeaconDisplayEventListener listener) {
		mListener = listener;
	}

	public void loadMapImage(String url) {
		MkCache.getMkCahceInstance(getContext()).load(url).into(mMapTarget);
	}

	public void setBeaconMoveEnable(boolean enable) {
		mBeaconMoveEnable = enable;
	}

	public void removeBeaconDockView() {
		mShowDock = false;
		invalidate();
	}

	public void addDockItem(BeaconInfo info) {
		mDockList.add(info);
		layoutDock();
		invalidate();
	}

	// The dock is a band of four radii along the bottom; its beacons sit in a row in it.
	private float dockTop() {
		// With height 800 and radius 24, the band starts at y 704.
		return getHeight() - mRadius * 4;
	}

	private void layoutDock() {
		for (int i = 0; i < mDockList.size(); i++) {
			// Slot i is centered at 2r + 6r·i, e.g. r 24 puts the third beacon (i 2) at x 336. The
			// wide gap leaves room for the tag text to the right of each circle. The row sits 2r
			// above the bottom, mid-band.
			mDockList.get(i).setCenterX((int) (mRadius * 2 + i * mRadius * 6));
			mDockList.get(i).setCenterY((int) (getHeight() - mRadius * 2));
		}
	}

	public void setSelectedBeaconInfo(BeaconInfo info) {
		mSelectedBeaconInfo = info;
		invalidate();
	}

	public void addItem(BeaconInfo info) {
		mBeaconInfoList.add(info);
	}

	public void beaconInvalidate() {
		invalidate();
	}

	// The ratio needs both the image and the view size, so it is reported once both are known.
	private void reportRatio() {
		// The ratio is reported at most once per loaded image; a later resize does not report it
		// again.
		if (mRatioReported || mMapBitmap == null || getWidth() == 0 || getHeight() == 0)
			return;
		mRatioReported = true;
		if (mListener != null) {
			// Example: a 1200 px wide image in a 600 px wide view gives an x ratio of 2.0.
			mListener.onBitmapLoaded(new MapRatio((float) mMapBitmap.getWidth() / getWidth(),
					(float) mMapBitmap.getHeight() / getHeight()));
		}
	}

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);
		// Dock slot centers depend on the height, so they are recomputed on every resize.
		layoutDock();
		reportRatio();
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		if (mMapBitmap != null) {
			// The image is stretched over the whole view without keeping its aspect, which is why
			// the ratio has two axes.
			canvas.drawBitmap(mMapBitmap, null, new Rect(0, 0, getWidth(), getHeight()), null);
		}
		if (mShowDock) {
			mPaint.setStyle(Paint.Style.FILL);
			mPaint.setColor(0xccffffff);
			canvas.drawRect(0, dockTop(), getWidth(), getHeight(), mPaint);
			for (BeaconInfo info : mDockList) {
				drawBeacon(canvas, info, false);
				// drawBeacon leaves the paint in stroke mode, so fill is set again before the tag
				// text.
				mPaint.setStyle(Paint.Style.FILL);
				mPaint.setColor(0xff000000);
				mPaint.setTextSize(mRadius);
				canvas.drawText(String.valueOf(info.getBeaconTag()), info.getCenterX() + mRadius * 1.2f, info.getCenterY() + mRadius / 3, mPaint);
			}
		}
		// Placed beacons are drawn last, so one dragged over the dock stays visible above it.
		for (BeaconInfo info : mBeaconInfoList) {
			drawBeacon(canvas, info, info.equals(mSelectedBeaconInfo));
		}
	}

	private void drawBeacon(Canvas canvas, BeaconInfo info, boolean selected) {
		mPaint.setStyle(Paint.Style.FILL);
		mPaint.setColor(selected ? 0xffff4040 : 0xff3080ff);
		canvas.drawCircle(info.getCenterX(), info.getCenterY(), selected ? mRadius * 1.3f : mRadius, mPaint);
		mPaint.setStyle(Paint.Style.STROKE);
		mPaint.setStrokeWidth(mRadius / 4);
		mPaint.setColor(0xffffffff);
		canvas.drawCircle(info.getCenterX(), info.getCenterY(), selected ? mRadius * 1.3f : mRadius, mPaint);
	}

	/**
	 * Returns the nearest beacon within two radii of the point, or null when there is none or the
	 * list is empty. On equal distance the later one in the list wins.
	 */
	private BeaconInfo hit(ArrayList<BeaconInfo> list, float x, float y) {
		BeaconInfo hit = null;
		float best = mRadius * 2;
		for (BeaconInfo info : list) {
			float d = (float) Math.hypot(x - info.getCenterX(), y - info.getCenterY());
			if (d <= best) {
				best = d;
				hit = info;
			}
		}
		return hit;
	}

	// A dragged beacon let go: on the dock it leaves the map, anywhere else it is placed there.
	private void drop(BeaconInfo info, float x, float y) {
		// remove reports whether the beacon came from the dock, which tells a dock-to-map move
		// from a move on the map.
		boolean fromDock = mDockList.remove(info);
		// The dock band only counts as a drop target while the dock is shown.
		if (mShowDock && y >= dockTop()) {
			mDockList.add(info);
			layoutDock();
			invalidate();
			// A dock beacon let go on the dock goes back to the end of the row.
			if (!fromDock) {
				mBeaconInfoList.remove(info);
				if (info.equals(mSelectedBeaconInfo))
					mSelectedBeaconInfo = null;
				if (mListener != null)
					mListener.onBeaconInfoRemoved(info);
			}
			return;
		}
		// The remaining dock beacons close up the gap left by the one placed.
		if (fromDock) {
			mBeaconInfoList.add(info);
			layoutDock();
		}
		// The center is clamped into the view, so a beacon dropped past an edge sits on that edge.
		info.setCenterX((int) Math.max(0, Math.min(x, getWidth())));
		info.setCenterY((int) Math.max(0, Math.min(y, getHeight())));
		if (mMapBitmap != null) {
			// Example: center x 300 in a 600 px view over a 1200 px image gives beaconX 600.
			// Without a loaded image, beaconX/Y keep their earlier values.
			info.setBeaconX((int) (info.getCenterX() * (float) mMapBitmap.getWidth() / getWidth()));
			info.setBeaconY((int) (info.getCenterY() * (float) mMapBitmap.getHeight() / getHeight()));
		}
		setSelectedBeaconInfo(info);
		if (mListener != null)
			mListener.onClieckedBeaconInfo(info);
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// Returning true on down is what makes the view receive the move and up events.
		if (event.getAction() == MotionEvent.ACTION_DOWN) {
			// a dock beacon, or with moving on a placed one, may be dragged
			mDownX = event.getX();
			mDownY = event.getY();
			mDragged = false;
			mDragging = mShowDock ? hit(mDockList, mDownX, mDownY) : null;
			if (mDragging == null && mBeaconMoveEnable)
				mDragging = hit(mBeaconInfoList, mDownX, mDownY);
			return true;
		}
		if (event.getAction() == MotionEvent.ACTION_MOVE) {
			// A drag starts only after the finger moves more than half a radius (12 px at r 24)
			// from the down point; from then on the beacon follows every move.
			if (mDragging != null && (mDragged || Math.hypot(event.getX() - mDownX, event.getY() - mDownY) > mRadius / 2)) {
				mDragged = true;
				mDragging.setCenterX((int) event.getX());
				mDragging.setCenterY((int) event.getY());
				invalidate();
			}
			return true;
		}
		if (event.getAction() == MotionEvent.ACTION_UP) {
			if (mDragged) {
				mDragged = false;
				drop(mDragging, event.getX(), event.getY());
				return true;
			}
			// A tap without a drag selects only placed beacons, never dock ones.
			BeaconInfo hit = hit(mBeaconInfoList, event.getX(), event.getY());
			if (hit != null) {
				setSelectedBeaconInfo(hit);
				if (mListener != null)
					mListener.onClieckedBeaconInfo(hit);
			}
			return true;
		}
		return super.onTouchEvent(event);
	}
}
