// Stand-in for com.rcgrobal.editor.TotalItem (drawing editor library, not served): one canvas item,
// either a photo/text image (getImageData) or a pen stroke (getPathData, getColor, getPoint).
package com.rcgrobal.editor;

import android.graphics.Paint;
import android.graphics.Path;

import java.util.ArrayList;
import java.util.List;

public class TotalItem {

	private ImageData mImageData;
	private Path mPathData;
	private Paint mPaint;
	private List<PathPoint> mPoints;

	TotalItem(ImageData imageData) {
		mImageData = imageData;
	}

	TotalItem(Paint paint) {
		mPathData = new Path();
		mPaint = paint;
		mPoints = new ArrayList<PathPoint>();
	}

	void addPoint(float x, float y) {
		if (mPoints.isEmpty())
			mPathData.moveTo(x, y);
		else
			mPathData.lineTo(x, y);
		mPoints.add(new PathPoint(x, y));
	}

	public ImageData getImageData() {
		return mImageData;
	}

	public Path getPathData() {
		return mPathData;
	}

	public Paint getColor() {
		return mPaint;
	}

	public List<PathPoint> getPoint() {
		return mPoints;
	}
}
