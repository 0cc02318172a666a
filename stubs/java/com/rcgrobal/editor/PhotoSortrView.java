// Stand-in for com.rcgrobal.editor.PhotoSortrView (drawing editor library, not served): the drawing
// canvas laid over a worksheet. It keeps its items (photos, texts, pen strokes) in sheet coordinates,
// draws them through the sheet's zoom (setLayoutScale / setLayoutPivot), and handles touches by mode:
// MOVE/ADD drag, pinch-scale and rotate an item, tap its delete or modify button, or zoom and pan the
// sheet (reported through onZoom / onMove); PEN draws strokes; DEL deletes the touched item; NULL
// ignores touches. saveView() writes the view as a picture.
package com.rcgrobal.editor;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.DashPathEffect;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Environment;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RelativeLayout;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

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

	// 활동지 확대 한도
	private static final float MAX_ZOOM = 5.0f;

	// 손가락 동작
	private static final int TOUCH_NONE = 0;
	private static final int TOUCH_ITEM = 1;
	private static final int TOUCH_ITEM_PINCH = 2;
	private static final int TOUCH_SHEET = 3;
	private static final int TOUCH_SHEET_ZOOM = 4;
	private static final int TOUCH_PEN = 5;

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

	// 활동지 확대: 화면 좌표 = pivot + scale * (활동지 좌표 - pivot)
	private float mLayoutScaleX = 1.0f, mLayoutScaleY = 1.0f;
	private float mLayoutPivotX, mLayoutPivotY;
	private int mLayoutWidth, mLayoutHeight;
	private final Matrix mLayoutMatrix = new Matrix();
	private final Matrix mLayoutInverse = new Matrix();
	private Drawable mDeleteButton, mModifyButton;
	private final float mButtonSize;

	private final Paint mTextPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final Paint mFramePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final Paint mBitmapPaint = new Paint(Paint.FILTER_BITMAP_FLAG);

	// 진행 중인 손가락 동작
	private int mTouch = TOUCH_NONE;
	private float mLastX, mLastY;
	private float mStartSpan, mStartAngle, mStartScaleX, mStartScaleY, mStartItemAngle, mStartZoom;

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
		this(context, null);
	}

	public PhotoSortrView(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public PhotoSortrView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		mButtonSize = 28 * context.getResources().getDisplayMetrics().density;
		mFramePaint.setStyle(Paint.Style.STROKE);
		mFramePaint.setColor(0xff2196f3);
		mFramePaint.setStrokeWidth(2);
		mFramePaint.setPathEffect(new DashPathEffect(new float[] { 8, 6 }, 0));
	}

	// 선택 항목 지정 (null 이면 선택 해제)
	public void setType(ImageData selected, boolean modify) {
		mSelected = selected;
		isModify = modify;
		invalidate();
	}

	public void setMode(int mode) {
		mUIType = mode;
		invalidate();
	}

	// size 는 1~15 단계 또는 저장된 선 굵기, 둘 다 같은 선 굵기(활동지 좌표 px)로 쓴다
	public void setPenSetting(boolean basic, int size, int color) {
		mPenBasic = basic;
		mPenSize = size;
		mPenColor = color;
	}

	public void setTextEdit(int size, int color) {
		mTextSize = size;
		mTextColor = color;
	}

	// 입력창의 버튼을 누르면 입력한 글이 현재 크기/색의 텍스트 항목이 된다 (수정 중이면 선택한 글을 바꾼다)
	public void addTextLayout(EditText edt, Button btn, RelativeLayout layout) {
		mEditText = edt;
		mTextButton = btn;
		mTextLayout = layout;
		mTextButton.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				String text = mEditText == null ? "" : mEditText.getText().toString();
				if (text.length() > 0) {
					if (isModify && mSelected != null && IMAGE_TEXT.equals(mSelected.getImageType())) {
						mSelected.setText(text, mTextSize, mTextColor);
					} else {
						addTextFromDB(text, mTextSize, mTextColor);
						float[] c = { getWidth() / 2f, getHeight() / 2f };
						mLayoutInverse.mapPoints(c);
						mLastImage.getImageData().setPlacement(c[0], c[1], 1.0f, 1.0f, 0f);
						mSelected = mLastImage.getImageData();
					}
					mText = text;
					mUIType = MOVE;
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

	// 마지막에 추가한 사진을 (cx, cy) 에 배율 (sx, sy) 로 놓고 선택한다
	public void loadImages(Context context, float cx, float cy, float sx, float sy) {
		if (mLastImage != null) {
			mLastImage.getImageData().setPlacement(cx, cy, sx, sy, 0f);
			mSelected = mLastImage.getImageData();
		}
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

	// 현재 펜 설정으로 선을 시작(LINE_START)하고 점을 이어(LINE_MOVE) 끝낸다(LINE_END)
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
		updateLayoutMatrix();
	}

	public void setLayoutPivot(float px, float py) {
		mLayoutPivotX = px;
		mLayoutPivotY = py;
		updateLayoutMatrix();
	}

	public void setLayoutSize(int width, int height) {
		mLayoutWidth = width;
		mLayoutHeight = height;
	}

	public void setScaleAsDefaultValue() {
		mLayoutScaleX = 1.0f;
		mLayoutScaleY = 1.0f;
		updateLayoutMatrix();
	}

	private void updateLayoutMatrix() {
		mLayoutMatrix.reset();
		mLayoutMatrix.postScale(mLayoutScaleX, mLayoutScaleY, mLayoutPivotX, mLayoutPivotY);
		mLayoutMatrix.invert(mLayoutInverse);
		invalidate();
	}

	// 지금 보이는 모습(배경 포함)을 사진 폴더의 Pictures/soldelix/<시각>.png 로 저장한다
	public void saveView() {
		mSelected = null;
		if (getWidth() <= 0 || getHeight() <= 0)
			return;
		Bitmap bitmap = Bitmap.createBitmap(getWidth(), getHeight(), Bitmap.Config.ARGB_8888);
		draw(new Canvas(bitmap));
		File dir = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), "soldelix");
		dir.mkdirs();
		File file = new File(dir, new SimpleDateFormat("yyyyMMddHHmmss", Locale.US).format(new Date()) + ".png");
		try {
			FileOutputStream out = new FileOutputStream(file);
			try {
				bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
			} finally {
				out.close();
			}
			getContext().sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, Uri.fromFile(file)));
		} catch (IOException e) {
			e.printStackTrace();
		}
		bitmap.recycle();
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

	// ---- 그리기 ----

	// 배경(저장·제출 때 활동지 그림)과 항목을 모두 활동지 확대에 맞춰 그린다
	@Override
	public void draw(Canvas canvas) {
		int save = canvas.save();
		canvas.concat(mLayoutMatrix);
		super.draw(canvas);
		canvas.restoreToCount(save);
	}

	@Override
	protected void onDraw(Canvas canvas) {
		for (TotalItem item : mData) {
			if (item.getPathData() != null) {
				canvas.drawPath(item.getPathData(), item.getColor());
				continue;
			}
			ImageData d = item.getImageData();
			int save = canvas.save();
			canvas.concat(itemMatrix(d));
			float[] size = contentSize(d);
			if (IMAGE_TEXT.equals(d.getImageType())) {
				textPaint(d);
				Paint.FontMetrics fm = mTextPaint.getFontMetrics();
				String[] lines = d.getText().split("\n");
				float lineHeight = fm.descent - fm.ascent;
				for (int i = 0; i < lines.length; i++)
					canvas.drawText(lines[i], -size[0] / 2, -size[1] / 2 + i * lineHeight - fm.ascent, mTextPaint);
			} else if (d.getBitmap() != null && !d.getBitmap().isRecycled()) {
				canvas.drawBitmap(d.getBitmap(), -size[0] / 2, -size[1] / 2, mBitmapPaint);
			}
			canvas.restoreToCount(save);
		}
		if (mSelected != null && mData.contains(itemOf(mSelected)))
			drawSelection(canvas, mSelected);
	}

	// 선택한 항목의 테두리와 지우기(오른쪽 위), 글 고치기(왼쪽 위, 글만) 버튼
	private void drawSelection(Canvas canvas, ImageData d) {
		float[] size = contentSize(d);
		float[] corners = { -size[0] / 2, -size[1] / 2, size[0] / 2, -size[1] / 2, size[0] / 2, size[1] / 2, -size[0] / 2, size[1] / 2 };
		itemMatrix(d).mapPoints(corners);
		for (int i = 0; i < 4; i++) {
			int j = (i + 1) % 4;
			canvas.drawLine(corners[i * 2], corners[i * 2 + 1], corners[j * 2], corners[j * 2 + 1], mFramePaint);
		}
		float half = mButtonSize / 2 / mLayoutScaleX;
		if (mDeleteButton != null) {
			mDeleteButton.setBounds((int) (corners[2] - half), (int) (corners[3] - half), (int) (corners[2] + half), (int) (corners[3] + half));
			mDeleteButton.draw(canvas);
		}
		if (mModifyButton != null && IMAGE_TEXT.equals(d.getImageType())) {
			mModifyButton.setBounds((int) (corners[0] - half), (int) (corners[1] - half), (int) (corners[0] + half), (int) (corners[1] + half));
			mModifyButton.draw(canvas);
		}
	}

	private void textPaint(ImageData d) {
		mTextPaint.setTextSize(d.getFontSize() > 0 ? d.getFontSize() : FONT_SIZE_1);
		mTextPaint.setColor(d.getPaintColor());
		mTextPaint.setAlpha(Color.alpha(d.getPaintColor()));
	}

	// 항목 내용의 크기 (배율 적용 전, 활동지 px)
	private float[] contentSize(ImageData d) {
		if (IMAGE_TEXT.equals(d.getImageType())) {
			textPaint(d);
			float w = 0;
			String[] lines = d.getText().split("\n");
			for (String line : lines)
				w = Math.max(w, mTextPaint.measureText(line));
			Paint.FontMetrics fm = mTextPaint.getFontMetrics();
			float h = Math.max(fm.descent - fm.ascent, mTextPaint.getTextSize()) * lines.length;
			return new float[] { w, h };
		}
		Bitmap b = d.getBitmap();
		return b == null ? new float[] { 0, 0 } : new float[] { b.getWidth(), b.getHeight() };
	}

	// 항목 좌표(중심이 0,0) → 활동지 좌표
	private Matrix itemMatrix(ImageData d) {
		Matrix m = new Matrix();
		m.postScale(d.getScaleX(), d.getScaleY());
		m.postRotate((float) Math.toDegrees(d.getAngle()));
		m.postTranslate(d.getCenterX(), d.getCenterY());
		return m;
	}

	private TotalItem itemOf(ImageData d) {
		for (TotalItem item : mData)
			if (item.getImageData() == d)
				return item;
		return null;
	}

	// ---- 터치 ----

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		int action = event.getActionMasked();
		if (action == MotionEvent.ACTION_DOWN) {
			// 패널이 열린 채 활동지를 누르면 먼저 알린다 (패널을 닫고 모드를 바꿀 수 있다)
			if (mModeCheckListener != null)
				mModeCheckListener.onModeCheck();
			mTouch = TOUCH_NONE;
			if (mUIType == NULL)
				return false;
		}
		if (mUIType == NULL)
			return false;

		float[] p = { event.getX(event.getActionIndex()), event.getY(event.getActionIndex()) };
		float[] sheet = p.clone();
		mLayoutInverse.mapPoints(sheet);

		switch (action) {
		case MotionEvent.ACTION_DOWN:
			mLastX = p[0];
			mLastY = p[1];
			if (mUIType == PEN) {
				addLineFromDB(sheet[0], sheet[1], LINE_START);
				mTouch = TOUCH_PEN;
			} else if (mUIType == DEL) {
				TotalItem hit = itemAt(sheet[0], sheet[1]);
				if (hit != null)
					removeItem(hit);
			} else {
				touchDownMove(p, sheet);
			}
			return true;
		case MotionEvent.ACTION_POINTER_DOWN:
			if (event.getPointerCount() == 2 && (mTouch == TOUCH_ITEM || mTouch == TOUCH_SHEET)) {
				mStartSpan = span(event);
				mStartAngle = angle(event);
				mLastX = (event.getX(0) + event.getX(1)) / 2;
				mLastY = (event.getY(0) + event.getY(1)) / 2;
				if (mTouch == TOUCH_ITEM) {
					mStartScaleX = mSelected.getScaleX();
					mStartScaleY = mSelected.getScaleY();
					mStartItemAngle = mSelected.getAngle();
					mTouch = TOUCH_ITEM_PINCH;
				} else {
					mStartZoom = mLayoutScaleX;
					mTouch = TOUCH_SHEET_ZOOM;
				}
			}
			return true;
		case MotionEvent.ACTION_MOVE:
			touchMove(event, p, sheet);
			return true;
		case MotionEvent.ACTION_POINTER_UP:
			// 두 손가락 동작이 끝나면 다음 누름까지 쉰다
			if (mTouch == TOUCH_ITEM_PINCH || mTouch == TOUCH_SHEET_ZOOM)
				mTouch = TOUCH_NONE;
			return true;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			if (mTouch == TOUCH_PEN && mCurrentLine != null)
				addLineFromDB(sheet[0], sheet[1], LINE_END);
			mTouch = TOUCH_NONE;
			invalidate();
			return true;
		}
		return true;
	}

	// MOVE/ADD 에서 누름: 선택한 항목의 버튼, 항목, 빈 곳 순서로 본다
	private void touchDownMove(float[] p, float[] sheet) {
		if (mSelected != null && itemOf(mSelected) != null) {
			float[] size = contentSize(mSelected);
			float[] corners = { size[0] / 2, -size[1] / 2, -size[0] / 2, -size[1] / 2 };
			itemMatrix(mSelected).mapPoints(corners);
			mLayoutMatrix.mapPoints(corners);
			if (near(p, corners[0], corners[1])) {
				removeItem(itemOf(mSelected));
				return;
			}
			if (IMAGE_TEXT.equals(mSelected.getImageType()) && near(p, corners[2], corners[3])) {
				isModify = true;
				mText = mSelected.getText();
				if (mTextColorListener != null)
					mTextColorListener.onTextColor();
				return;
			}
		}
		TotalItem hit = itemAt(sheet[0], sheet[1]);
		if (hit != null && hit.getImageData() != null) {
			mSelected = hit.getImageData();
			mTouch = TOUCH_ITEM;
		} else {
			mSelected = null;
			mTouch = TOUCH_SHEET;
		}
		invalidate();
	}

	private void touchMove(MotionEvent event, float[] p, float[] sheet) {
		switch (mTouch) {
		case TOUCH_PEN:
			for (int h = 0; h < event.getHistorySize(); h++) {
				float[] hp = { event.getHistoricalX(h), event.getHistoricalY(h) };
				mLayoutInverse.mapPoints(hp);
				addLineFromDB(hp[0], hp[1], LINE_MOVE);
			}
			addLineFromDB(sheet[0], sheet[1], LINE_MOVE);
			break;
		case TOUCH_ITEM: {
			float dx = (p[0] - mLastX) / mLayoutScaleX, dy = (p[1] - mLastY) / mLayoutScaleY;
			mSelected.setPlacement(mSelected.getCenterX() + dx, mSelected.getCenterY() + dy, mSelected.getScaleX(), mSelected.getScaleY(), mSelected.getAngle());
			mLastX = p[0];
			mLastY = p[1];
			break;
		}
		case TOUCH_ITEM_PINCH: {
			if (event.getPointerCount() < 2)
				break;
			float mx = (event.getX(0) + event.getX(1)) / 2, my = (event.getY(0) + event.getY(1)) / 2;
			float k = mStartSpan > 0 ? span(event) / mStartSpan : 1;
			float angle = mStartItemAngle + angle(event) - mStartAngle;
			mSelected.setPlacement(mSelected.getCenterX() + (mx - mLastX) / mLayoutScaleX, mSelected.getCenterY() + (my - mLastY) / mLayoutScaleY,
					Math.max(0.1f, mStartScaleX * k), Math.max(0.1f, mStartScaleY * k), angle);
			mLastX = mx;
			mLastY = my;
			break;
		}
		case TOUCH_SHEET: {
			// 확대한 활동지를 끈다: 피벗이 d 만큼 움직이면 그림은 (1 - 배율) * d 만큼 움직인다
			float dx = p[0] - mLastX, dy = p[1] - mLastY;
			if (mLayoutScaleX > 1.0f && mMoveListener != null)
				mMoveListener.onMove(-dx / (mLayoutScaleX - 1.0f), -dy / (mLayoutScaleY - 1.0f));
			mLastX = p[0];
			mLastY = p[1];
			break;
		}
		case TOUCH_SHEET_ZOOM: {
			if (event.getPointerCount() < 2)
				break;
			float fx = (event.getX(0) + event.getX(1)) / 2, fy = (event.getY(0) + event.getY(1)) / 2;
			float zoom = mStartSpan > 0 ? mStartZoom * span(event) / mStartSpan : mStartZoom;
			zoom = Math.max(1.0f, Math.min(MAX_ZOOM, zoom));
			if (mZoomListener != null)
				mZoomListener.onZoom(zoom, zoom, fx, fy, mLastX, mLastY);
			mLastX = fx;
			mLastY = fy;
			break;
		}
		}
		invalidate();
	}

	private void removeItem(TotalItem item) {
		mData.remove(item);
		String type = item.getImageData() != null ? item.getImageData().getImageType() : "";
		if (item.getImageData() == mSelected)
			mSelected = null;
		if (item == mLastImage)
			mLastImage = null;
		if (mClearListener != null)
			mClearListener.onClear(true, type);
		invalidate();
	}

	// 활동지 좌표 (x, y) 에 있는 맨 위 항목 (선은 굵기 안쪽이면 닿은 것으로 본다)
	private TotalItem itemAt(float x, float y) {
		float slop = 12 / mLayoutScaleX;
		for (int i = mData.size() - 1; i >= 0; i--) {
			TotalItem item = mData.get(i);
			if (item.getImageData() != null) {
				ImageData d = item.getImageData();
				Matrix inverse = new Matrix();
				itemMatrix(d).invert(inverse);
				float[] q = { x, y };
				inverse.mapPoints(q);
				float[] size = contentSize(d);
				float hw = size[0] / 2 + slop / Math.max(0.1f, d.getScaleX()), hh = size[1] / 2 + slop / Math.max(0.1f, d.getScaleY());
				if (Math.abs(q[0]) <= hw && Math.abs(q[1]) <= hh)
					return item;
			} else {
				List<PathPoint> pts = item.getPoint();
				float reach = item.getColor().getStrokeWidth() / 2 + slop;
				for (int k = 0; k < pts.size(); k++) {
					PathPoint a = pts.get(k), b = pts.get(Math.min(k + 1, pts.size() - 1));
					if (segmentDistance(x, y, a, b) <= reach)
						return item;
				}
			}
		}
		return null;
	}

	private static float segmentDistance(float x, float y, PathPoint a, PathPoint b) {
		float vx = b.getPosX() - a.getPosX(), vy = b.getPosY() - a.getPosY();
		float len = vx * vx + vy * vy;
		float t = len == 0 ? 0 : Math.max(0, Math.min(1, ((x - a.getPosX()) * vx + (y - a.getPosY()) * vy) / len));
		return (float) Math.hypot(x - (a.getPosX() + t * vx), y - (a.getPosY() + t * vy));
	}

	private boolean near(float[] p, float x, float y) {
		return Math.abs(p[0] - x) <= mButtonSize / 2 && Math.abs(p[1] - y) <= mButtonSize / 2;
	}

	private static float span(MotionEvent e) {
		return (float) Math.hypot(e.getX(0) - e.getX(1), e.getY(0) - e.getY(1));
	}

	private static float angle(MotionEvent e) {
		return (float) Math.atan2(e.getY(1) - e.getY(0), e.getX(1) - e.getX(0));
	}
}
