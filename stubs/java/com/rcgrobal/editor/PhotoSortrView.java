// Stand-in for com.rcgrobal.editor.PhotoSortrView (drawing editor library, not served): a plain View
// that keeps the items, modes, pen/text settings, zoom values and listeners its callers set.
// It does not draw the items or handle touches yet; the real editor comes later.
package com.rcgrobal.editor;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Paint;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RelativeLayout;

import java.util.ArrayList;
import java.util.List;

public class PhotoSortrView extends View {

	// 모드 (mUIType)
	public static final int NULL = 0;
	public static final int MOVE = 1;
	public static final int ADD = 2;
	public static final int DEL = 3;
	public static final int PEN = 4;

	public static final int FONT_SIZE_1 = 13;
	public static final int STROKE_SIZE_1 = 1;
	public static final int PAINT_RED = 0xffff0000;

	public static final String IMAGE_PHOTO = "photo";
	public static final String IMAGE_TEXT = "text";

	// 기본 펜 / 형광펜 투명도
	public static final int LINE_ALPHA_255 = 255;
	public static final int LINE_ALPHA_88 = 88;

	public static final int LINE_START = 0;
	public static final int LINE_MOVE = 1;
	public static final int LINE_END = 2;

	public int mUIType = NULL;
	public boolean mIsPenModeNow = false;
	public boolean isModify = false;

	private ArrayList<TotalItem> mData = new ArrayList<TotalItem>();
	private ImageData mSelected;
	private TotalItem mLastImage;
	private TotalItem mCurrentLine;

	private boolean mPenBasic = true;
	private int mPenSize = STROKE_SIZE_1;
	private int mPenColor = PAINT_RED;
	private int mTextSize = FONT_SIZE_1;
	private int mTextColor = 0xff000000;

	private EditText mEditText;
	private Button mTextButton;
	private RelativeLayout mTextLayout;
	private String mText;

	private float mLayoutScaleX = 1.0f, mLayoutScaleY = 1.0f;
	private float mLayoutPivotX, mLayoutPivotY;
	private int mLayoutWidth, mLayoutHeight;
	private Drawable mDeleteButton, mModifyButton;

	private TextEditOpenCloseListener mTextEditListener;
	private onZoomListener mZoomListener;
	private onMoveListener mMoveListener;
	private onModeCheckListener mModeCheckListener;
	private onImageCompleteListener mImageCompleteListener;
	private ClearListener mClearListener;
	private onTextColorListener mTextColorListener;

	public interface onImageCompleteListener { void onImageComplete(); }
	public interface ClearListener { void onClear(boolean flag, String image); }
	public interface onTextColorListener { void onTextColor(); }
	public interface TextEditOpenCloseListener { void onUpdate(boolean isAllClear); }
	public interface onZoomListener { void onZoom(float scaleX, float scaleY, float x, float y, float px, float py); }
	public interface onMoveListener { void onMove(float x, float y); }
	public interface onModeCheckListener { void onModeCheck(); }

	public PhotoSortrView(Context context) {
		super(context);
	}

	public PhotoSortrView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public PhotoSortrView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	// 선택 항목 지정 (null 이면 선택 해제)
	public void setType(ImageData selected, boolean modify) {
		mSelected = selected;
		isModify = modify;
	}

	public void setMode(int mode) {
		mUIType = mode;
	}

	// size 는 1~15 단계 또는 저장된 선 굵기, 둘 다 선 굵기로 쓴다
	public void setPenSetting(boolean basic, int size, int color) {
		mPenBasic = basic;
		mPenSize = size;
		mPenColor = color;
	}

	public void setTextEdit(int size, int color) {
		mTextSize = size;
		mTextColor = color;
	}

	// 입력창의 버튼을 누르면 입력한 글이 현재 크기/색의 텍스트 항목이 된다
	public void addTextLayout(EditText edt, Button btn, RelativeLayout layout) {
		mEditText = edt;
		mTextButton = btn;
		mTextLayout = layout;
		mTextButton.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				String text = mEditText.getText().toString();
				if (text.length() > 0) {
					if (isModify && mSelected != null && IMAGE_TEXT.equals(mSelected.getImageType())) {
						mSelected.setText(text, mTextSize, mTextColor);
					} else {
						addTextFromDB(text, mTextSize, mTextColor);
						mLastImage.getImageData().setPlacement(getWidth() / 2, getHeight() / 2, 1.0f, 1.0f, 0f);
					}
					mText = text;
					if (mImageCompleteListener != null)
						mImageCompleteListener.onImageComplete();
				}
				isModify = false;
				if (mTextEditListener != null)
					mTextEditListener.onUpdate(false);
				invalidate();
			}
		});
	}

	public View getTextLayout() {
		return mTextLayout;
	}

	public void ClearTextLayout() {
		mTextLayout = null;
		mEditText = null;
		mTextButton = null;
	}

	public EditText getEditText() {
		return mEditText;
	}

	public String getmText() {
		return mText;
	}

	public void addImage(Bitmap bitmap, String path) {
		mLastImage = new TotalItem(new ImageData(IMAGE_PHOTO, bitmap, path, "", 0, 0));
		mData.add(mLastImage);
	}

	// 마지막에 추가한 사진을 (cx, cy) 에 배율 (sx, sy) 로 놓는다
	public void loadImages(Context context, float cx, float cy, float sx, float sy) {
		if (mLastImage != null)
			mLastImage.getImageData().setPlacement(cx, cy, sx, sy, 0f);
		if (mImageCompleteListener != null)
			mImageCompleteListener.onImageComplete();
		invalidate();
	}

	public void addImageFromDB(Bitmap bitmap, String path) {
		addImage(bitmap, path);
	}

	public void addTextFromDB(String text, int fontSize, int color) {
		mLastImage = new TotalItem(new ImageData(IMAGE_TEXT, null, "", text, fontSize, color));
		mData.add(mLastImage);
	}

	public void addLineFromDB(float x, float y, int action) {
		if (action == LINE_START || mCurrentLine == null) {
			Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
			paint.setStyle(Paint.Style.STROKE);
			paint.setStrokeCap(Paint.Cap.ROUND);
			paint.setStrokeJoin(Paint.Join.ROUND);
			paint.setColor(mPenColor);
			paint.setAlpha(mPenBasic ? LINE_ALPHA_255 : LINE_ALPHA_88);
			paint.setStrokeWidth(mPenSize);
			mCurrentLine = new TotalItem(paint);
			mData.add(mCurrentLine);
		}
		mCurrentLine.addPoint(x, y);
		if (action == LINE_END)
			mCurrentLine = null;
		invalidate();
	}

	// 마지막에 추가한 사진/텍스트의 위치, 배율, 각도를 복원한다
	public void loadImagesFromDB(Context context, float cx, float cy, float sx, float sy, float angle, int fontSize, int color, String text) {
		if (mLastImage != null)
			mLastImage.getImageData().setPlacement(cx, cy, sx, sy, angle);
		invalidate();
	}

	public List<TotalItem> getData() {
		return mData;
	}

	public ArrayList<TotalItem> getmData() {
		return mData;
	}

	public void allDelete() {
		mData.clear();
		mSelected = null;
		mLastImage = null;
		mCurrentLine = null;
		invalidate();
	}

	public void setLayoutScale(float sx, float sy) {
		mLayoutScaleX = sx;
		mLayoutScaleY = sy;
	}

	public void setLayoutPivot(float px, float py) {
		mLayoutPivotX = px;
		mLayoutPivotY = py;
	}

	public void setLayoutSize(int width, int height) {
		mLayoutWidth = width;
		mLayoutHeight = height;
	}

	public void setScaleAsDefaultValue() {
		mLayoutScaleX = 1.0f;
		mLayoutScaleY = 1.0f;
	}

	// 현재 화면 저장: 대역에서는 다시 그리기만 한다
	public void saveView() {
		invalidate();
	}

	public void setButtonImage(Drawable delete, Drawable modify) {
		mDeleteButton = delete;
		mModifyButton = modify;
	}

	public void setTextEditOpenCloseListener(TextEditOpenCloseListener l) {
		mTextEditListener = l;
	}

	public void setOnZoomListener(onZoomListener l) {
		mZoomListener = l;
	}

	public void setOnMoveListener(onMoveListener l) {
		mMoveListener = l;
	}

	public void setOnModeCheckListener(onModeCheckListener l) {
		mModeCheckListener = l;
	}

	public void setOnImageCompleteListener(onImageCompleteListener l) {
		mImageCompleteListener = l;
	}

	public void setClearListener(ClearListener l) {
		mClearListener = l;
	}

	public void setOnTextColorListener(onTextColorListener l) {
		mTextColorListener = l;
	}
}
