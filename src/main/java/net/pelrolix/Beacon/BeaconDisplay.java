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
	private BeaconInfo mSelectedBeaconInfo;
	private Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private float mRadius;

	// Picasso keeps only a weak reference to its target, so the view holds it.
	private Target mMapTarget = new Target() {
		@Override
		public void onBitmapLoaded(Bitmap bitmap, Picasso.LoadedFrom from) {
			mMapBitmap = bitmap;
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
		if (mRatioReported || mMapBitmap == null || getWidth() == 0 || getHeight() == 0)
			return;
		mRatioReported = true;
		if (mListener != null) {
			mListener.onBitmapLoaded(new MapRatio((float) mMapBitmap.getWidth() / getWidth(),
					(float) mMapBitmap.getHeight() / getHeight()));
		}
	}

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);
		reportRatio();
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		if (mMapBitmap != null) {
			canvas.drawBitmap(mMapBitmap, null, new Rect(0, 0, getWidth(), getHeight()), null);
		}
		for (BeaconInfo info : mBeaconInfoList) {
			boolean selected = info.equals(mSelectedBeaconInfo);
			mPaint.setStyle(Paint.Style.FILL);
			mPaint.setColor(selected ? 0xffff4040 : 0xff3080ff);
			canvas.drawCircle(info.getCenterX(), info.getCenterY(), selected ? mRadius * 1.3f : mRadius, mPaint);
			mPaint.setStyle(Paint.Style.STROKE);
			mPaint.setStrokeWidth(mRadius / 4);
			mPaint.setColor(0xffffffff);
			canvas.drawCircle(info.getCenterX(), info.getCenterY(), selected ? mRadius * 1.3f : mRadius, mPaint);
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if (event.getAction() == MotionEvent.ACTION_DOWN)
			return true;
		if (event.getAction() == MotionEvent.ACTION_UP) {
			BeaconInfo hit = null;
			float best = mRadius * 2;
			for (BeaconInfo info : mBeaconInfoList) {
				float d = (float) Math.hypot(event.getX() - info.getCenterX(), event.getY() - info.getCenterY());
				if (d <= best) {
					best = d;
					hit = info;
				}
			}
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
