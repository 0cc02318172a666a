/*
 * Builds one page of the review editor. init() wires the PhotoSortrView callbacks to this fragment
 * and loads the work image through MkCache into a held Target, which makes it edit_lay's
 * background. The host activity owns the tool toggles and tool buttons, which this page reads and
 * changes through isToolOff, setToolOff, releaseTools and setPenMode. The editor calls back
 * onZoom, onMove and onModeCheck to keep edit_lay's scale and pivot in step and to close open
 * panels. edit_reg renders every page and writes page and thumbnail files. A worker thread then
 * uploads them and posts the confirmation.
 */
package net.pelrolix.fragment;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.media.ExifInterface;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.v4.app.Fragment;
import android.support.v4.content.FileProvider;
import android.text.format.DateFormat;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import com.amazonaws.mobileconnectors.s3.transfermanager.TransferManager;
import com.rcgrobal.editor.PhotoSortrView;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.Target;

import soldelix.apiclass.HTTP_Network;
import soldelix.apiclass.MkCache;
import soldelix.apiclass.PelrolixConfig;
import soldelix.apiclass.PortfolioClass;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Date;

import net.pelrolix.R;
import net.pelrolix.activity.AdminMissionWorkActivity;
import net.pelrolix.adapter.Editor_GridView_Adapter;
import net.pelrolix.message.util.CUUtil;
import net.pelrolix.util.PelrolixUtil;

import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.NameValuePair;
import org.apache.http.client.ResponseHandler;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.util.EntityUtils;
import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 포트폴리오 한 장 (AdminMissionWorkActivity): the work image (pf_img) under a PhotoSortrView editor
 * (text, picture, pen, eraser, zoom), laid out as MissionWorkFragment (missionworkfragment_layout).
 * edit_reg sends every page of the screen back as the teacher's review of the work.
 * AdminSnapShotWorkFragment is this editor over a local picture; the host screen's tool state is
 * reached only through getWorkImage, getPages, isToolOff, setToolOff and setPenMode.
 */
public class AdminMissionWorkFragment extends Fragment implements PhotoSortrView.onImageCompleteListener, PhotoSortrView.ClearListener, PhotoSortrView.onTextColorListener, PhotoSortrView.TextEditOpenCloseListener, PhotoSortrView.onZoomListener, PhotoSortrView.onMoveListener, PhotoSortrView.onModeCheckListener {

	/**
	 * Its scale and pivot are set together with edit_lay's in onZoom and onMove, so drawn items
	 * stay on top of the zoomed image.
	 */
	public PhotoSortrView DrawView = null;
	public LinearLayout edit_lay = null;	// 작품 이미지 (확대 대상)
	public RelativeLayout edit_Layout;		// 펜/지우개 패널 자리
	RelativeLayout text_input_Layout;		// 글자 입력 패널 자리
	RelativeLayout ll_layout;
	ProgressBar mLoadingProgressBar;
	/**
	 * Root view that init and every panel look views up in, so it is only usable between
	 * onCreateView and onDestroyView.
	 */
	View vFrgment = null;
	DisplayMetrics metrics;

	PortfolioClass mPortfolioInfos;
	AdminMissionWorkActivity mParentActivity;

	/**
	 * "MODIFY", set by onTextColor, makes editorTextModify prefill the current text; any other
	 * value starts a new text.
	 */
	public String TEXT_MD = null;
	private boolean swEditor = true;	// 에디터 꺼짐 여부

	private int TextColor = 0xff000000;
	/**
	 * Text size is Text_Index*6+7, so the default index 7 gives 49.
	 */
	private int Text_Index = 8-1;	// Text Size 기본값
	private int TextSize = Text_Index*6+7;
	/**
	 * Default until the pen panel first opens and recomputes it from the zoom level.
	 */
	private int PenSize = 7;
	private int PenColor = 0xff000000;
	private boolean PenSel = true;	// true 기본펜, false 형광펜
	private boolean penEnteredBefore = false;
	/**
	 * 9 is past the last colour index 8, so no swatch is highlighted until one is picked.
	 */
	private int t_old_position = 9;
	private int p_old_position = 9;
	private int[]colorImg = {R.drawable.edit_color_red, R.drawable.edit_color_orange,
			R.drawable.edit_color_yellow, R.drawable.edit_color_green, R.drawable.edit_color_blue, R.drawable.edit_color_purple,
			R.drawable.edit_color_pink, R.drawable.edit_color_white, R.drawable.edit_color_black };
	private int[]colorImg_on = {R.drawable.edit_color_red_on, R.drawable.edit_color_orange_on,
			R.drawable.edit_color_yellow_on, R.drawable.edit_color_green_on, R.drawable.edit_color_blue_on, R.drawable.edit_color_purple_on,
			R.drawable.edit_color_pink_on,R.drawable.edit_color_white_on, R.drawable.edit_color_black_on };
	/**
	 * Matches colorImg by index; the picked entry is turned into the pen or text colour with
	 * Color.parseColor.
	 */
	public final String[]colorInt={"#ff0000", "#ff7f00", "#ffe400", "#00ff00",
			"#0000ff", "#7f007f", "#ff7fff", "#ffffff", "#000000" };

	int previousHeightDiffrence = 0;	// 키보드 높이
	/**
	 * Set when the gallery picker is launched, and cleared in onActivityResult for every request
	 * code.
	 */
	private boolean callGallery = false;
	private Uri outputFileUriFromSelection;
	/**
	 * Both codes are started from this fragment, so their results come to this fragment's
	 * onActivityResult.
	 */
	private static final int PICK_FROM_GALLERY = 100;
	private static final int CAPTURE_IMAGE_FROM_SELECTION = 700;

	// 호스트 화면의 도구 토글 (TextOnOff, p_clicks, del_clicks: true 이면 꺼짐)
	static final int TOOL_TEXT = 0;
	static final int TOOL_PEN = 1;
	static final int TOOL_ERASER = 2;

	// 호스트 화면의 도구 버튼 (두 화면 모두 같은 id): 0 텍스트, 1 갤러리, 2 펜, 3 지우개
	private static final int[] TOOL_BTN = {R.id.btn_edit01, R.id.btn_edit02, R.id.btn_edit03, R.id.btn_edit04};
	/**
	 * Same index order as TOOL_BTN. The ids are looked up in the host activity's views, not in
	 * this page's.
	 */
	private static final int[] TOOL_AREA = {R.id.rl_btn_edit01, R.id.rl_btn_edit02, R.id.rl_btn_edit03, R.id.rl_btn_edit04};
	private static final int[] TOOL_IMG = {R.drawable.btn_edit01, R.drawable.btn_edit02, R.drawable.btn_edit03, R.drawable.btn_edit04};

	/**
	 * A public no-argument constructor lets the framework re-create the fragment.
	 */
	public AdminMissionWorkFragment() {}

	public static AdminMissionWorkFragment newInstance() {
		return new AdminMissionWorkFragment();
	}

	public AdminMissionWorkActivity getParentActivity() {
		return mParentActivity;
	}

	/**
	 * Must be set before any tool method runs, because getPages, isToolOff, setToolOff and
	 * setPenMode all go through it.
	 */
	public void setParentActivity(AdminMissionWorkActivity parentActivity) {
		mParentActivity = parentActivity;
	}

	/**
	 * Must be called before onCreateView, because init() reads the image address from it.
	 */
	public void setPortfolioInfos(PortfolioClass info) {
		mPortfolioInfos = info;
	}

	/** 배경이 될 작품 이미지 (URL, content:// 또는 파일 경로) */
	String getWorkImage() {
		return mPortfolioInfos.getPfImgUrl();
	}

	/** 화면의 모든 페이지 */
	ArrayList<Fragment> getPages() {
		return getParentActivity().getArrPortfoioFragments();
	}

	boolean isToolOff(int tool) {
		// Any tool value other than TEXT or PEN is read as the eraser. In all three toggles, true
		// means off.
		if (tool == TOOL_TEXT) return getParentActivity().TextOnOff;
		if (tool == TOOL_PEN) return getParentActivity().p_clicks;
		return getParentActivity().del_clicks;
	}

	void setToolOff(int tool, boolean off) {
		if (tool == TOOL_TEXT) getParentActivity().TextOnOff = off;
		else if (tool == TOOL_PEN) getParentActivity().p_clicks = off;
		else getParentActivity().del_clicks = off;
	}

	void setPenMode(boolean state) {
		getParentActivity().setPenMode(state);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		vFrgment = inflater.inflate(R.layout.missionworkfragment_layout, container, false);

		metrics = new DisplayMetrics();
		// Screen metrics are kept for the colour grids, whose cell size depends on density.
		getActivity().getWindowManager().getDefaultDisplay().getMetrics(metrics);

		init();
		return vFrgment;
	}

	private void init() {
		ll_layout = (RelativeLayout) vFrgment.findViewById(R.id.ll_layout);
		edit_Layout = (RelativeLayout) vFrgment.findViewById(R.id.edit_Layout);
		edit_Layout.setVisibility(View.GONE);
		text_input_Layout = (RelativeLayout) vFrgment.findViewById(R.id.text_input_Layout);
		text_input_Layout.setVisibility(View.GONE);
		edit_lay = (LinearLayout) vFrgment.findViewById(R.id.edit_lay);
		mLoadingProgressBar = (ProgressBar) vFrgment.findViewById(R.id.LoadingProgressBar);

		DrawView = (PhotoSortrView) vFrgment.findViewById(R.id.dv);
		DrawView.setTextEditOpenCloseListener(this);
		DrawView.setOnZoomListener(this);
		DrawView.setOnMoveListener(this);
		DrawView.setOnModeCheckListener(this);
		DrawView.setOnImageCompleteListener(this);
		DrawView.setClearListener(this);
		DrawView.setOnTextColorListener(this);
		DrawView.setButtonImage(getResources().getDrawable(R.drawable.btn_x), getResources().getDrawable(R.drawable.modify));
		// Starts tracking the keyboard height, which the text panel uses as its bottom margin.
		checkKeyboardHeight(ll_layout);

		// 작품 이미지를 edit_lay 배경으로 (큰 이미지는 화면 크기로 줄임)
		String image = getWorkImage();
		Uri uri = image.startsWith("/") ? Uri.fromFile(new File(image)) : Uri.parse(image);
		mLoadingProgressBar.setVisibility(View.VISIBLE);
		// RGB_565 uses half the memory of ARGB_8888. centerInside with onlyScaleDown only shrinks
		// and keeps the aspect ratio, so a 4000x3000 image with a desired 1080x1920 becomes
		// 1080x810, and smaller images stay as they are.
		MkCache.getMkCahceInstance(getActivity()).load(uri).config(Bitmap.Config.RGB_565)
				.resize(PelrolixConfig.instance().getDesiredWidth(), PelrolixConfig.instance().getDesiredHeight())
				.centerInside().onlyScaleDown().into(mBackgroundTarget);
	}

	// Picasso keeps only a weak reference to a Target, so the fragment holds it.
	private Target mBackgroundTarget = new Target() {
		@Override
		public void onBitmapLoaded(Bitmap bitmap, Picasso.LoadedFrom from) {
			// A background on edit_lay is what edit_reg later takes as proof that this page's
			// image arrived.
			edit_lay.setBackgroundDrawable(new BitmapDrawable(getResources(), bitmap));
			mLoadingProgressBar.setVisibility(View.GONE);
			// The editor is sized to edit_lay's current measured size once the image is in place.
			DrawView.setLayoutSize(edit_lay.getWidth(), edit_lay.getHeight());
		}

		@Override
		public void onBitmapFailed(Drawable errorDrawable) {
			// A failed load leaves edit_lay with no background, which makes edit_reg refuse to
			// send.
			mLoadingProgressBar.setVisibility(View.GONE);
		}

		@Override
		public void onPrepareLoad(Drawable placeHolderDrawable) {
		}
	};

	@Override
	public void onDestroyView() {
		// Cancelling keeps a late load from touching the views of a destroyed page; the editor's
		// items are then cleared.
		MkCache.getMkCahceInstance(getActivity()).cancelRequest(mBackgroundTarget);
		DrawView.getData().clear();
		DrawView.allDelete();
		super.onDestroyView();
	}

	private void checkKeyboardHeight(final View parentLayout) {
		parentLayout.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
			@Override
			public void onGlobalLayout() {
				Rect r = new Rect();
				parentLayout.getWindowVisibleDisplayFrame(r);
				// 키보드가 떠 있으면 r.bottom 이 그만큼 작아진다
				previousHeightDiffrence = parentLayout.getRootView().getHeight() - r.bottom;
			}
		});
	}

	public void setTEXT_MD(String mode) {
		TEXT_MD = mode;
	}

	public String getTEXT_MD() {
		return TEXT_MD;
	}

	/** 에디터 온오프 */
	public void edit_popup() {
		// Only flips the flag; nothing else in this class reads it.
		swEditor = !swEditor;
	}

	/** 사진 추가: 카메라 또는 갤러리 */
	public void edit_gallery() {
		// Closes any open text panel before the photo dialog opens.
		removeEditorText();
		AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
		builder.setTitle(R.string.photo_select_dialog_title);
		builder.setItems(R.array.photo_select_dialog_items, new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				// 0 is the camera and 1 is the gallery, following the order of
				// photo_select_dialog_items.
				if (which == 0) {
					selfCaptureFromSelection();
				} else if (which == 1) {
					callGalleryForInputImage();
				}
			}
		});
		builder.setNegativeButton(R.string.profile_op8, null);
		builder.show();
	}

	private void selfCaptureFromSelection() {
		// Locks the host to portrait before the camera opens.
		getActivity().setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		String path = Environment.getExternalStorageDirectory().getAbsolutePath() + File.separator + "soldelix" + File.separator + "takepicture";
		new File(path).mkdirs();
		File file = new File(path + File.separator + DateFormat.format("yyyyMMddhhmmss", new Date()).toString() + ".png");
		// onActivityResult reads the photo back from this path, not from the result intent.
		outputFileUriFromSelection = Uri.fromFile(file);

		Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
			intent.putExtra(MediaStore.EXTRA_OUTPUT, FileProvider.getUriForFile(getActivity(), PelrolixConfig.instance().getFileUriProvider(), file));
		} else {
			intent.putExtra(MediaStore.EXTRA_OUTPUT, outputFileUriFromSelection);
		}
		startActivityForResult(intent, CAPTURE_IMAGE_FROM_SELECTION);
	}

	private void callGalleryForInputImage() {
		// 결과가 올 때까지 두 번째 선택창은 열지 않는다
		if (!callGallery) {
			Intent intent = new Intent(Intent.ACTION_PICK);
			intent.setType("vnd.android.cursor.dir/image");
			intent.setData(MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
			startActivityForResult(intent, PICK_FROM_GALLERY);
			// Set only after the picker was started, so the flag blocks further pickers until a
			// result arrives.
			callGallery = true;
		}
	}

	/** 지우개 패널: 항목 지우기 / 모두 지우기 */
	public void edit_del() {
		removeEditorText();
		edit_Layout.removeAllViews();
		View layout = LayoutInflater.from(getActivity()).inflate(R.layout.del_layout, (ViewGroup) vFrgment.findViewById(R.id.layout));
		RelativeLayout.LayoutParams rllp = new RelativeLayout.LayoutParams(
				RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
		rllp.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
		edit_Layout.addView(layout, rllp);

		((Button) layout.findViewById(R.id.btn_object)).setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// 누른 항목을 지우는 모드
				DrawView.setMode(PhotoSortrView.DEL);
				edit_Layout.removeAllViews();
				edit_Layout.setVisibility(View.GONE);
				// Buttons 0, 1 and 2 (text, gallery, pen) are made usable again, while the eraser
				// button stays as it is, and the eraser toggle is marked off.
				releaseTools(0, 1, 2);
				setToolOff(TOOL_ERASER, true);
			}
		});
		((Button) layout.findViewById(R.id.btn_all)).setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// Removes every item in the editor and then closes the panel the same way as
				// disappearEraseBox.
				DrawView.allDelete();
				disappearEraseBox();
			}
		});
	}

	/** 지정한 도구 버튼을 다시 누를 수 있게 하고 기본 이미지로 되돌린다 */
	void releaseTools(int... tools) {
		for (int i : tools) {
			// Each index picks the matching entries of TOOL_BTN, TOOL_IMG and TOOL_AREA. Button
			// and area are both made clickable again and the default image is restored.
			View btn = getActivity().findViewById(TOOL_BTN[i]);
			btn.setClickable(true);
			btn.setBackgroundResource(TOOL_IMG[i]);
			getActivity().findViewById(TOOL_AREA[i]).setClickable(true);
		}
	}

	public void disappearEraseBox() {
		edit_Layout.removeAllViews();
		edit_Layout.setVisibility(View.GONE);
		releaseTools(0, 1, 2);
		setToolOff(TOOL_ERASER, true);
		// Back to MOVE, so touches move items again instead of erasing them.
		DrawView.mUIType = PhotoSortrView.MOVE;
	}

	/** 글자 입력 시작 */
	public void showKeyboardUI() {
		// Size and colour reach the editor before the panel opens, so new text starts with the
		// current settings.
		DrawView.setTextEdit(TextSize, TextColor);
		editorTextModify();
	}

	/** true: 글자 패널, false: 펜 패널 (굵기, 기본펜/형광펜, 색) */
	public void showEditUI(final boolean isTxt) {
		if (isTxt) {
			editorTextModify();
			return;
		}
		edit_Layout.removeAllViews();
		View layout = LayoutInflater.from(getActivity()).inflate(R.layout.pen_layout, (ViewGroup) vFrgment.findViewById(R.id.layout));
		RelativeLayout.LayoutParams rllp = new RelativeLayout.LayoutParams(
				ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
		rllp.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
		edit_Layout.addView(layout, rllp);
		edit_Layout.setVisibility(View.VISIBLE);

		final Button basic_Btn = (Button) layout.findViewById(R.id.basic_pen);
		final Button brush_Btn = (Button) layout.findViewById(R.id.brush_pen);
		basic_Btn.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				basic_Btn.setBackgroundResource(R.drawable.edit_pen_on);
				brush_Btn.setBackgroundResource(R.drawable.edit_highrighter);
				PenSel = true;
			}
		});
		brush_Btn.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				basic_Btn.setBackgroundResource(R.drawable.edit_pen);
				brush_Btn.setBackgroundResource(R.drawable.edit_highrighter_on);
				PenSel = false;
			}
		});
		// Shows the current pen kind each time the panel opens, because PenSel outlives the panel.
		basic_Btn.setBackgroundResource(PenSel ? R.drawable.edit_pen_on : R.drawable.edit_pen);
		brush_Btn.setBackgroundResource(PenSel ? R.drawable.edit_highrighter : R.drawable.edit_highrighter_on);

		// 처음 펜을 열 때 확대 배율이 클수록 가는 펜 (화면에서 비슷한 굵기)
		if (!penEnteredBefore) {
			penEnteredBefore = true;
			// The larger of the two axis scales decides.
			float s = Math.max(edit_lay.getScaleX(), edit_lay.getScaleY());
			// Scale 3.0 passes the 2.9 test and gives 3, scale 1.2 gives 6, and 1.0 or less gives
			// 7. This happens only on the first opening, so a size picked later is kept.
			PenSize = s > 4.3f ? 1 : s > 3.6f ? 2 : s > 2.9f ? 3 : s > 2.2f ? 4 : s > 1.5f ? 5 : s > 1.0f ? 6 : 7;
		}
		final TextView pen_width_tv = (TextView) layout.findViewById(R.id.pen_width_tv);
		SeekBar pen_width_Bar = (SeekBar) layout.findViewById(R.id.pen_width_bar);
		pen_width_tv.setText(getString(R.string.size) + " " + PenSize);
		// Set before the listener is attached, so this call does not shift PenSize by the slider's
		// plus one.
		pen_width_Bar.setProgress(PenSize);
		pen_width_Bar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
			public void onStopTrackingTouch(SeekBar seekBar) {}
			public void onStartTrackingTouch(SeekBar seekBar) {}
			public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
				// Slider value p gives size p+1, capped at the slider's maximum. With a maximum of
				// 10, p=4 gives 5 and p=10 gives 10.
				PenSize = Math.min(progress + 1, seekBar.getMax());
				pen_width_tv.setText(getString(R.string.size) + " " + PenSize);
			}
		});

		GridView gridView = (GridView) layout.findViewById(R.id.pen_color_gv);
		gridView.setAdapter(new Editor_GridView_Adapter(getActivity(), metrics, p_old_position));
		gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// Runs before p_old_position is updated, so tapping the highlighted colour again
				// clears the highlight, though the colour is still applied.
				markColor(parent, position, p_old_position);
				PenColor = Color.parseColor(colorInt[position]);
				p_old_position = position;
				// Picking a colour ends the panel and starts drawing with the current size, kind
				// and colour.
				setPenState();
			}
		});
	}

	private void markColor(AdapterView<?> parent, int position, int oldPosition) {
		// Every cell is reset to its plain drawable first. Only a position different from the last
		// pick is then highlighted, so tapping red twice turns it on and then off.
		for (int i = 0; i < parent.getCount(); i++) {
			parent.getChildAt(i).setBackgroundResource(colorImg[i]);
		}
		if (position != oldPosition)
			parent.getChildAt(position).setBackgroundResource(colorImg_on[position]);
	}

	/** 펜 설정을 마치고 그리기 시작 */
	public void setPenState() {
		// Settings go to the editor before it switches to PEN mode.
		DrawView.setPenSetting(PenSel, PenSize, PenColor);
		DrawView.setMode(PhotoSortrView.PEN);
		getActivity().findViewById(TOOL_BTN[2]).setSelected(true);
		edit_Layout.setVisibility(View.GONE);
		edit_Layout.removeAllViews();
		// Text, gallery and eraser become usable again, while the pen button stays marked
		// selected. The pen toggle is marked off and the host's pen mode is cleared.
		releaseTools(0, 1, 3);
		setToolOff(TOOL_PEN, true);
		setPenMode(false);
	}

	public void removeEditorText() {
		// Does nothing when no text panel is open. Otherwise the view comes out of the panel area
		// first and then the editor drops its reference.
		if (DrawView.getTextLayout() != null) {
			text_input_Layout.removeView(DrawView.getTextLayout());
			DrawView.ClearTextLayout();
		}
	}

	/** 글자 입력 패널 (크기, 색, 입력칸): 열려 있으면 닫는다 */
	public void editorTextModify() {
		// A second call while the panel is open closes it instead of opening another.
		if (DrawView.getTextLayout() != null) {
			removeEditorText();
			return;
		}
		edit_Layout.removeAllViews();
		View layout = LayoutInflater.from(getActivity()).inflate(R.layout.text_layout, (ViewGroup) vFrgment.findViewById(R.id.layout));
		RelativeLayout.LayoutParams rllp = new RelativeLayout.LayoutParams(
				ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
		rllp.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
		rllp.bottomMargin = previousHeightDiffrence;	// 키보드 위

		final TextView text_width_tv = (TextView) layout.findViewById(R.id.text_width_tv);
		SeekBar text_width_Bar = (SeekBar) layout.findViewById(R.id.text_width_bar);
		// Set before the listener is attached, so Text_Index is not changed by this call; the
		// label shows the index capped at the slider's maximum.
		text_width_Bar.setProgress(Text_Index);
		text_width_tv.setText(getString(R.string.size) + " " + Math.min(Text_Index, text_width_Bar.getMax()));
		text_width_Bar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
			public void onStopTrackingTouch(SeekBar seekBar) {}
			public void onStartTrackingTouch(SeekBar seekBar) {}
			public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
				// Slider value p gives index p+1 and size 6(p+1)+7, so p=0 gives 13 and p=6 gives
				// 49.
				Text_Index = progress + 1;
				text_width_tv.setText(getString(R.string.size) + " " + Math.min(Text_Index, seekBar.getMax()));
				TextSize = Text_Index*6+7;
				DrawView.setTextEdit(TextSize, TextColor);
			}
		});

		GridView gridView = (GridView) layout.findViewById(R.id.text_color_gv);
		gridView.setAdapter(new Editor_GridView_Adapter(getActivity(), metrics, t_old_position));
		gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				markColor(parent, position, t_old_position);
				TextColor = Color.parseColor(colorInt[position]);
				DrawView.setTextEdit(TextSize, TextColor);
				t_old_position = position;
			}
		});
		// Current size and colour go to the editor before the input field is handed over.
		DrawView.setTextEdit(TextSize, TextColor);

		EditText edt_txt = (EditText) layout.findViewById(R.id.edt);
		Button btn_cancel = (Button) layout.findViewById(R.id.btn);
		// 수정 모드이면 이전 글자를 채운다
		if ("MODIFY".equals(getTEXT_MD())) {
			if (DrawView.getEditText() != null) {
				edt_txt.setText(DrawView.getEditText().getText().toString());
			} else if (DrawView.getmText() != null) {
				edt_txt.setText(DrawView.getmText());
			}
		} else {
			// A new text rather than an edit of an existing one.
			DrawView.isModify = false;
		}
		// The editor gets the field, its cancel button and the panel; the panel then goes into the
		// text area above the keyboard.
		DrawView.addTextLayout(edt_txt, btn_cancel, (RelativeLayout) layout);
		((InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE)).showSoftInput(edt_txt, InputMethodManager.SHOW_FORCED);
		text_input_Layout.addView(layout, rllp);
		text_input_Layout.setVisibility(View.VISIBLE);
	}

	public void disappearTextBox() {
		if (DrawView.getTextLayout() != null) {
			// Only when a text panel is open: restores the text button image, marks the text tool
			// off and removes the panel.
			getActivity().findViewById(TOOL_BTN[0]).setBackgroundResource(TOOL_IMG[0]);
			setToolOff(TOOL_TEXT, true);
			edit_Layout.removeAllViews();
			removeEditorText();
		}
	}

	/**
	 * 검토 결과 보내기: 모든 페이지(작품 위에 그린 것)를 파일 저장소에 올리고 작품에 확인을 기록한다
	 * (Education/confirmPortfolio). 서버는 그 페이지를 작품의 이미지로 두고 pf_confirm 을 "1",
	 * 팀의 미션 상태를 "4" 로 바꾼다. 기록되면 RESP_ADMIN_MISSION_WORK 로 화면을 닫는다.
	 */
	public void edit_reg() {
		// 작품 이미지를 아직 못 받은 페이지가 있으면 학생의 작품을 덮지 않도록 보내지 않는다
		for (Fragment f : getPages()) {
			// The cast assumes every page of the host is this class. A null background means that
			// page's image never arrived.
			if (((AdminMissionWorkFragment) f).edit_lay.getBackground() == null) {
				Toast.makeText(getActivity(), R.string.amswork_op3, Toast.LENGTH_SHORT).show();
				return;
			}
		}
		String root = Environment.getExternalStorageDirectory().getAbsolutePath() + "/soldelix";
		// Both folders are emptied before writing, so files from an earlier send cannot be picked
		// up. File names are result{i} and msthum{i}.
		clearDirectory(new File(root + "/temp"));
		clearDirectory(new File(root + "/temp2"));

		final ArrayList<String> pagePaths = new ArrayList<String>();
		ArrayList<Fragment> pages = getPages();
		// For page i the page file lands at index 2i and its thumbnail at 2i+1, the pairing
		// sendConfirm reads. Two pages give [result0, msthum0, result1, msthum1].
		for (int i = 0; i < pages.size(); i++) {
			Bitmap page = ((AdminMissionWorkFragment) pages.get(i)).capturePage();
			Bitmap thumb = thumbOf(page);
			saveBitmap(page, root + "/temp/result" + i + ".png", 100);
			saveBitmap(thumb, root + "/temp2/msthum" + i + ".png", 90);
			pagePaths.add(root + "/temp/result" + i + ".png");
			pagePaths.add(root + "/temp2/msthum" + i + ".png");
			// Both bitmaps are freed once written, before the next page is rendered.
			page.recycle();
			thumb.recycle();
		}

		final Activity activity = getActivity();
		// The dialog cannot be cancelled, so the screen stays blocked until the reply arrives.
		final ProgressDialog dialog = ProgressDialog.show(activity, null, getString(R.string.amswork_op2), true, false);
		// The code is read here on the UI thread and captured for the worker thread.
		final String pfCode = mPortfolioInfos.getPfCode();
		new Thread(new Runnable() {
			public void run() {
				final String result = sendConfirm(activity.getApplicationContext(), pfCode, pagePaths);
				activity.runOnUiThread(new Runnable() {
					public void run() {
						dialog.dismiss();
						// "0" means recorded. "400" gets the already-confirmed message, and null
						// or any other value gets the general failure message.
						if ("0".equals(result)) {
							activity.setResult(AdminMissionWorkActivity.RESP_ADMIN_MISSION_WORK);
							activity.finish();
						} else {
							// 400: 이미 확인한 작품
							Toast.makeText(activity, "400".equals(result) ? R.string.amswork_op4 : R.string.amswork_op3, Toast.LENGTH_SHORT).show();
						}
					}
				});
			}
		}).start();
	}

	/** 페이지와 썸네일을 번갈아 담은 paths 를 올리고 확인을 보낸다. 서버의 result, 실패하면 null */
	static String sendConfirm(Context context, String pfCode, ArrayList<String> paths) {
		// The session code names the folder inside the "insuser" bucket, and each public URL is
		// the download prefix plus "insuser/" plus that folder plus the file name.
		String session = PelrolixConfig.instance().getGlobalUC().g_session_code;
		String dirPath = session + "/temp/";
		String prefixURL = PelrolixConfig.instance().getDownloadPrefixURL() + "insuser/" + dirPath;
		// One stamp serves every page. Page 0 becomes "t" + stamp + "0.png" and its thumbnail "th"
		// + stamp + "0.png".
		String stamp = DateFormat.format("yyyyMMddhhmmss", new Date()).toString();
		TransferManager manager = PelrolixUtil.AWSUtil.getAWSTransferManager(context);
		try {
			JSONArray workList = new JSONArray();
			for (int i = 0; i < paths.size() / 2; i++) {
				String name = "t" + stamp + i + ".png";
				String thumbName = "th" + stamp + i + ".png";
				// waitForCompletion blocks this thread until the upload ends. A failure throws
				// into the catch, so no confirmation is posted.
				manager.upload("insuser", dirPath + name, new File(paths.get(i * 2))).waitForCompletion();
				manager.upload("insuser", dirPath + thumbName, new File(paths.get(i * 2 + 1))).waitForCompletion();
				// One entry per page, in page order, pairing the image URL with its thumbnail URL.
				workList.put(new JSONObject().put("work_img", prefixURL + name).put("work_thum_img", prefixURL + thumbName));
			}

			HTTP_Network net = new HTTP_Network();
			net.responseHandler = new ResponseHandler<String>() {
				@Override
				public String handleResponse(HttpResponse response) throws IOException {
					// The handler gives null for any status other than 200.
					return response.getStatusLine().getStatusCode() == HttpStatus.SC_OK ? EntityUtils.toString(response.getEntity(), "UTF-8") : null;
				}
			};
			ArrayList<NameValuePair> params = new ArrayList<NameValuePair>();
			params.add(new BasicNameValuePair("type", "confirmPortfolio"));
			params.add(new BasicNameValuePair("session", session));
			params.add(new BasicNameValuePair("pf_code", pfCode));
			// Sent as {"work_list":[{"work_img":…,"work_thum_img":…},…]}.
			params.add(new BasicNameValuePair("mission_data", new JSONObject().put("work_list", workList).toString()));
			String answer = net.requestPost(PelrolixUtil.jspConvertToDo(PelrolixConfig.instance().getPrefixURL() + "Education/confirmPortfolio.jsp"), params);
			// A reply without a "result" field throws JSONException, which ends in the catch and
			// returns null.
			return answer == null ? null : new JSONObject(answer).getString("result");
		} catch (Exception e) {
			// 올리지 못한 페이지가 있으면 보내지 않는다
			e.printStackTrace();
			return null;
		} finally {
			// Runs on every path, so the transfer manager is shut down after success and after
			// failure.
			manager.shutdownNow();
		}
	}

	/** 이 페이지의 작품 이미지와 그 위에 그린 것 */
	Bitmap capturePage() {
		// The page is rendered at the editor's on-screen size in ARGB_8888.
		Bitmap bitmap = Bitmap.createBitmap(DrawView.getWidth(), DrawView.getHeight(), Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(bitmap);
		Drawable sheet = edit_lay.getBackground();
		// 이미지를 못 받은 페이지는 그린 것만
		if (sheet != null) {
			// The background is stretched to the whole bitmap, and its bounds are then restored so
			// the on-screen drawing does not change.
			Rect bounds = sheet.copyBounds();
			sheet.setBounds(0, 0, bitmap.getWidth(), bitmap.getHeight());
			sheet.draw(canvas);
			sheet.setBounds(bounds);
		}
		// The editor's items are drawn over the image.
		DrawView.draw(canvas);
		return bitmap;
	}

	/** 썸네일: 로컬 서버는 원래 크기, 그 밖에는 1/4 */
	static Bitmap thumbOf(Bitmap page) {
		// A LOCAL server gets a full-size copy. Any other server gets a quarter on each side, so
		// 1080x1920 becomes 270x480.
		if (PelrolixConfig.mServerType == PelrolixConfig.ServerType.LOCAL)
			return Bitmap.createBitmap(page);
		return Bitmap.createScaledBitmap(page, page.getWidth() / 4, page.getHeight() / 4, true);
	}

	static void saveBitmap(Bitmap bitmap, String path, int quality) {
		try {
			FileOutputStream fout = new FileOutputStream(path);
			// Pages are written at quality 100 and thumbnails at 90; an IOException is only
			// printed.
			bitmap.compress(Bitmap.CompressFormat.JPEG, quality, fout);
			fout.flush();
			fout.close();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	static void clearDirectory(File dir) {
		// listFiles returns null for a missing folder. Only direct children are deleted, and
		// mkdirs then makes sure the folder exists.
		File[] children = dir.listFiles();
		if (children != null) {
			for (File child : children) {
				child.delete();
			}
		}
		dir.mkdirs();
	}

	/** 사진 파일을 읽어 화면보다 크면 줄이고 EXIF 방향대로 돌린다 */
	private Bitmap setImage(String path) {
		BitmapFactory.Options options = new BitmapFactory.Options();
		options.inPreferredConfig = Bitmap.Config.RGB_565;
		Bitmap b = BitmapFactory.decodeFile(path, options);

		int realWidth = PelrolixConfig.instance().getDesiredWidth();
		int realHeight = PelrolixConfig.instance().getDesiredHeight();
		if (options.outWidth > realWidth || options.outHeight > realHeight) {
			// 더 많이 넘치는 쪽에 맞춘다: 가로는 7/8, 세로는 3/5
			int desiredWidth, desiredHeight;
			// Fitting uses the side that overflows more. With a desired 1080x1920, a 4000x3000
			// photo overflows 3.70 by width against 1.56 by height, so it becomes 945x708.
			if ((float) options.outWidth / realWidth > (float) options.outHeight / realHeight) {
				desiredWidth = realWidth * 7/8;
				desiredHeight = (int) (options.outHeight * ((float) desiredWidth / options.outWidth));
			} else {
				desiredHeight = realHeight * 3/5;
				desiredWidth = (int) (options.outWidth * ((float) desiredHeight / options.outHeight));
			}
			Bitmap tmp = Bitmap.createScaledBitmap(b, desiredWidth, desiredHeight, true);
			b.recycle();
			b = tmp;
		}

		int exifOrientation = ExifInterface.ORIENTATION_NORMAL;
		try {
			exifOrientation = new ExifInterface(path).getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_NORMAL);
		} catch (IOException e) {
			e.printStackTrace();
		}
		// If the EXIF data cannot be read, the orientation stays NORMAL.
		return CUUtil.rotate(b, CUUtil.exifOrientationToDegrees(exifOrientation));
	}

	/** 사진을 보이는 영역 가운데에, 확대 배율과 상관없이 같은 크기로 놓는다 */
	private void placeImage(String realPath) {
		DrawView.addImage(setImage(realPath), realPath);
		DrawView.setMode(PhotoSortrView.MOVE);
		// Inverse of the zoom, so the photo looks the same size on screen at any zoom level.
		float sx = 1.0f / edit_lay.getScaleX();
		float sy = 1.0f / edit_lay.getScaleY();
		// Only when both axes are zoomed is the photo placed at the visible centre; otherwise it
		// goes to the centre of edit_lay.
		if (edit_lay.getScaleX() != 1.0 && edit_lay.getScaleY() != 1.0) {
			DrawView.loadImages(getActivity(), getCenterX(), getCenterY(), sx, sy);
		} else {
			DrawView.loadImages(getActivity(), edit_lay.getWidth() / 2, edit_lay.getHeight() / 2, sx, sy);
		}
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Cleared for every result, cancels included, so the gallery can be opened again.
		callGallery = false;

		if (requestCode == PICK_FROM_GALLERY) {
			// Data is null when the user backs out of the picker.
			if (data != null) {
				placeImage(CUUtil.getPath(getActivity(), data.getData()));
			}
		} else if (requestCode == CAPTURE_IMAGE_FROM_SELECTION) {
			// A cancelled capture adds nothing; any other result reads the file the camera was
			// told to write.
			if (resultCode != Activity.RESULT_CANCELED) {
				placeImage(outputFileUriFromSelection.getPath());
				// 찍은 사진이 기기 갤러리에 보이도록
				getActivity().sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, outputFileUriFromSelection));
			}
		}
	}

	/** 확대된 화면에서 보이는 영역의 가운데 (edit_lay 좌표) */
	public float getCenterX() {
		// The visible width is width/scale, and its left edge sits at (pivot/width) times the
		// hidden width. With width 1000 and scale 2, pivot 500 gives 500, pivot 0 gives 250 and
		// pivot 1000 gives 750.
		float width = edit_lay.getWidth();
		float vwidth = width / edit_lay.getScaleX();
		float pX = (edit_lay.getPivotX() / width) * (width - vwidth);
		return (vwidth + pX + pX) / 2;
	}

	public float getCenterY() {
		float height = edit_lay.getHeight();
		float vheight = height / edit_lay.getScaleY();
		float pY = (edit_lay.getPivotY() / height) * (height - vheight);
		return (vheight + pY + pY) / 2;
	}

	private float clampX(float x) {
		// Keeps a pivot inside 0..width so zooming never centres on a point outside the image.
		return Math.max(0, Math.min(x, edit_lay.getWidth()));
	}

	private float clampY(float y) {
		return Math.max(0, Math.min(y, edit_lay.getHeight()));
	}

	@Override
	public void onZoom(float scaleX, float scaleY, float x, float y, float px, float py) {
		float zoom_x = x;
		float zoom_y = y;
		// 이미 확대된 상태이면 지금 피벗 기준으로 옮긴다
		if (edit_lay.getScaleX() != 1 || edit_lay.getScaleY() != 1) {
			// With pivot 400 and a new gesture at x=600 after px=500, the pivot moves to 500, that
			// is by the gesture's shift.
			zoom_x = x - px + edit_lay.getPivotX();
			zoom_y = y - py + edit_lay.getPivotY();
		}
		zoom_x = clampX(zoom_x);
		zoom_y = clampY(zoom_y);

		// The editor and edit_lay get the same scale and pivot, so drawings track the image.
		DrawView.setLayoutScale(scaleX, scaleY);
		DrawView.setLayoutPivot(zoom_x, zoom_y);
		edit_lay.setScaleX(scaleX);
		edit_lay.setScaleY(scaleY);
		edit_lay.setPivotX(zoom_x);
		edit_lay.setPivotY(zoom_y);
	}

	@Override
	public void onMove(float x, float y) {
		// The pivot shifts by the delta and is clamped, so with width 1000 a pivot of 980 moved by
		// 50 stops at 1000.
		float move_x = clampX(edit_lay.getPivotX() + x);
		float move_y = clampY(edit_lay.getPivotY() + y);
		DrawView.setLayoutPivot(move_x, move_y);
		edit_lay.setPivotX(move_x);
		edit_lay.setPivotY(move_y);
	}

	@Override
	public void onModeCheck() {
		// 열려 있는 패널(지우개, 펜, 글자)을 닫는다
		if (!isToolOff(TOOL_ERASER)) {
			disappearEraseBox();
		}
		if (!isToolOff(TOOL_PEN)) {
			setPenState();
		}
		if (!isToolOff(TOOL_TEXT)) {
			((InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE))
					.hideSoftInputFromWindow(DrawView.getWindowToken(), 0);
			disappearTextBox();
			DrawView.mUIType = PhotoSortrView.MOVE;
		}
	}

	@Override
	public void onUpdate(boolean isAllClear) {
		// false closes the text panel, and true removes it and opens a fresh one.
		if (!isAllClear) {
			disappearTextBox();
		} else {
			// 글자 입력을 새로 연다
			removeEditorText();
			editorTextModify();
		}
	}

	@Override
	public void onImageComplete() {
		// Once the editor reports an image done, the text tool is marked off.
		setToolOff(TOOL_TEXT, true);
	}

	@Override
	public void onClear(boolean flag, String image) {
		removeEditorText();
	}

	@Override
	public void onTextColor() {
		// The panel opens in MODIFY mode so the existing text fills the field, with the editor's
		// mode set to NULL while the text tool is marked on.
		setTEXT_MD("MODIFY");
		DrawView.setMode(PhotoSortrView.NULL);
		showKeyboardUI();
		setToolOff(TOOL_TEXT, false);
	}
}
