// Stand-in for the image-data type of com.rcgrobal.editor (drawing editor library, not served): the
// placement of one photo or text item, returned by TotalItem.getImageData().
package com.rcgrobal.editor;

import android.graphics.Bitmap;

public class ImageData {

	private String mImageType;	// PhotoSortrView.IMAGE_PHOTO 또는 IMAGE_TEXT
	private String mText;
	private int mFontSize;
	private int mPaintColor;
	private String mPath;
	private Bitmap mBitmap;
	private float mCenterX, mCenterY;
	private float mScaleX = 1.0f, mScaleY = 1.0f;
	private float mAngle;

	ImageData(String imageType, Bitmap bitmap, String path, String text, int fontSize, int paintColor) {
		mImageType = imageType;
		mBitmap = bitmap;
		mPath = path;
		mText = text;
		mFontSize = fontSize;
		mPaintColor = paintColor;
	}

	void setPlacement(float centerX, float centerY, float scaleX, float scaleY, float angle) {
		mCenterX = centerX;
		mCenterY = centerY;
		mScaleX = scaleX;
		mScaleY = scaleY;
		mAngle = angle;
	}

	void setText(String text, int fontSize, int paintColor) {
		mText = text;
		mFontSize = fontSize;
		mPaintColor = paintColor;
	}

	Bitmap getBitmap() {
		return mBitmap;
	}

	public String getImageType() {
		return mImageType;
	}

	public String getText() {
		return mText;
	}

	public int getFontSize() {
		return mFontSize;
	}

	public int getPaintColor() {
		return mPaintColor;
	}

	public String getPath() {
		return mPath;
	}

	public float getCenterX() {
		return mCenterX;
	}

	public float getCenterY() {
		return mCenterY;
	}

	public float getScaleX() {
		return mScaleX;
	}

	public float getScaleY() {
		return mScaleY;
	}

	public float getAngle() {
		return mAngle;
	}
}
