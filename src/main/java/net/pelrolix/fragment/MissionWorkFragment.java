/*
 * Shows and edits one page of a mission worksheet: it downloads the page image into edit_lay,
 * overlays a PhotoSortrView where the user adds photos, text and pen strokes, and zooms or pans
 * both views together. After the download finishes it replays the saved drawing for the page,
 * using database rows and per-stroke SharedPreferences files. On send, ProgressDlg walks every
 * sibling fragment held by the parent activity. For each page marked as touched it writes a full
 * image and a thumbnail to external storage, copies the thumbnail paths into global config and
 * opens SubmitActivity. setParentActivity and setMissionWorkSheetInfos must be called before the
 * view is created, because onCreateView and init read both. Editor settings such as Text_Index,
 * PenSize, PenSel and the last picked colour positions are plain fields shared by the popup panels
 * and their listeners.
 */
package net.pelrolix.fragment;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.media.ExifInterface;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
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

import com.rcgrobal.editor.PhotoSortrView;

import soldelix.apiclass.PelrolixConfig;
import soldelix.apiclass.MissionWorkSheetInfo;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;

import net.pelrolix.Beacon.BeaconInfo;
import net.pelrolix.Beacon.BeaconMap;
import net.pelrolix.R;
import net.pelrolix.activity.BeaconDeployConfirmActivity;
import net.pelrolix.activity.MissionWorkActivity;
import net.pelrolix.activity.SubmitActivity;
import net.pelrolix.adapter.Editor_GridView_Adapter;
import net.pelrolix.message.util.CUUtil;
import net.pelrolix.util.CLog;

public class MissionWorkFragment extends Fragment implements View.OnClickListener, PhotoSortrView.onImageCompleteListener, PhotoSortrView.ClearListener, PhotoSortrView.onTextColorListener, PhotoSortrView.TextEditOpenCloseListener, PhotoSortrView.onZoomListener, PhotoSortrView.onMoveListener, PhotoSortrView.onModeCheckListener {

	/**
	 * Parsed from the global user type string in init, so a non-numeric value throws
	 * NumberFormatException there.
	 */
	private int mUserType;
	/**
	 * Read once from global config when the fragment object is constructed.
	 */
	private String sUserType = PelrolixConfig.instance().getGlobalUC().g_user_type;
	/**
	 * Created by handler message 1 and dismissed by message 2.
	 */
	ProgressDialog mProgressDialog;
	private RelativeLayout ll_mswork_top ;
	/**
	 * Started in init and cancelled in onDestroy, so onDestroy relies on init having run.
	 */
	private DownloadMWImageTaskForMission mDownloadAsync;
	/**
	 * Bitmaps produced by the download task, recycled in onDestroy.
	 */
	ArrayList<Bitmap> bmStreamForRecycle;
	public ProgressBar mLoadingProgressBar;
	/**
	 * Holds the downloaded worksheet image as its background; its scale and pivot are the zoom
	 * state that onZoom, onMove, getCenterX/Y and the image-placement code all read.
	 */
	public LinearLayout edit_lay = null;

	/**
	 * Bottom container that holds one popup panel at a time (delete, text or pen); each panel
	 * builder empties it first.
	 */
	public RelativeLayout edit_Layout;
	/**
	 * Hosts the text-entry layout that is registered with DrawView while text is being typed.
	 */
	public RelativeLayout text_input_Layout;
	View vFrgment = null;
	public ProgressDialog mLoagindDialog;

	/**
	 * Marks this page as edited; ProgressDlg and captureFragmentsOneByOne skip every page where it
	 * is false.
	 */
	private boolean mIsTouch = false;
	
	public PhotoSortrView DrawView = null;
	
	/**
	 * Full paths of the thumbnails written during a send, in write order; ProgressDlg copies them
	 * into the global ms_ImgPath once progress reaches 100.
	 */
	public ArrayList<String> GalleryPath = new ArrayList<String>();

	/**
	 * Flipped by edit_popup; each flip also marks the page as touched.
	 */
	private boolean swEditor = true;

	/**
	 * Index into colorImg, colorImg_on and colorInt of the last picked text colour; 9 is outside
	 * the 0..8 range, so no click position matches it before the first pick.
	 */
	private int t_old_position = 9;
	/**
	 * Same as t_old_position, but for the pen colour grid.
	 */
	private int p_old_position = 9;

	/**
	 * Set to "MODIFY" by onTextColor; editorTextModify calls equals on it when it opens a new
	 * editor, so it must be set before that path runs.
	 */
	public String TEXT_MD = null;
    /**
     * true selects the basic pen and false the highlighter; it is passed as the basic flag to
     * penSet.
     */
    private boolean PenSel = true;

    /**
     * Filled by editorTextModify when it closes an open text editor.
     */
    private String mCachingTextData;
	MissionWorkSheetInfo mMissionWorkSheetInfos;
	MissionWorkActivity mParentActivity;
	
	/**
	 * Opaque black in ARGB.
	 */
	private int TextColor = 0xff000000;
	private int Text_Index = 8-1;	// Text Size 기본값
	/**
	 * Derived as Text_Index*6+7; with the default index of 7 this gives 49.
	 */
	private int TextSize = Text_Index*6+7;
	/**
	 * 7 matches the value the pen panel picks for an unzoomed page (scale 1.0 or less).
	 */
	private int PenSize = 7;
	private int PenColor = 0xff000000;
	/**
	 * Nine swatch drawables whose order matches colorImg_on and colorInt, so one grid position
	 * indexes all three arrays.
	 */
	private int[]colorImg = {R.drawable.edit_color_red, R.drawable.edit_color_orange,
			R.drawable.edit_color_yellow, R.drawable.edit_color_green, R.drawable.edit_color_blue, R.drawable.edit_color_purple,
			R.drawable.edit_color_pink, R.drawable.edit_color_white, R.drawable.edit_color_black };
	private int[]colorImg_on = {R.drawable.edit_color_red_on, R.drawable.edit_color_orange_on,
			R.drawable.edit_color_yellow_on, R.drawable.edit_color_green_on, R.drawable.edit_color_blue_on, R.drawable.edit_color_purple_on,
			R.drawable.edit_color_pink_on,R.drawable.edit_color_white_on, R.drawable.edit_color_black_on };
	/**
	 * Parsed with Color.parseColor when a swatch is picked; position 8 gives opaque black.
	 */
	public final String[]colorInt={"#ff0000", "#ff7f00", "#ffe400", "#00ff00",
			"#0000ff", "#7f007f", "#ff7fff", "#ffffff", "#000000" };
	private TextView text_width_tv;
	private TextView pen_width_tv;
	public RelativeLayout ll_layout = null;

	/**
	 * Blocks a second picker launch until onActivityResult clears it.
	 */
	private boolean callGallery = false;

	private int pen_color = PhotoSortrView.PAINT_RED;
	private int pen_size = PhotoSortrView.STROKE_SIZE_1;
	private int text_color = 0xff000000;
	private int text_size = PhotoSortrView.FONT_SIZE_1;

	/**
	 * Absolute path of the file the camera is asked to write; built in selfCaptureFromSelection.
	 */
	private String mFilePathFromSelection;
	private Uri outputFileUriFromSelection;
	/**
	 * Same value as Activity.RESULT_CANCELED; checked against the camera result.
	 */
	public static final int RESULT_CANCELED = 0;
	private static final int PICK_FROM_CAMERA = 200;
	private static final int CROP_FROM_CAMERA = 300;
	private static final int PICK_FROM_GALLERY = 100;
	/**
	 * Request code for SubmitActivity; RESULT_SUBMIT_OK and RESULT_SUBMIT_CANCEL are the two
	 * result codes onActivityResult acts on for it.
	 */
	private static final int REQ_SUBMIT_OK = 1400;
	private static final int RESULT_SUBMIT_OK = 1401;
	private static final int RESULT_SUBMIT_CANCEL = 1402;

	public int mDeviceType = PelrolixConfig.instance().getGlobalCP().g_DeviceType;
	
	
	/**
	 * The fragment framework needs a public no-argument constructor to recreate fragments;
	 * configuration is passed through the setters instead.
	 */
	public MissionWorkFragment(){}

	/**
	 * Reset to false in init; the edit_* entry points act only while it is false.
	 */
	private boolean isSamSung = false;
	private final int CAPTURE_IMAGE_FROM_SELECTION = 700;
	
	private SeekBar text_width_Bar;
	private SeekBar pen_width_Bar;
	/**
	 * Filled from the parent activity's display in onCreateView and passed to both colour-grid
	 * adapters.
	 */
	DisplayMetrics metrics;

	/**
	 * Set once restoreWorksheetFromDB finishes, whether or not a cursor came back.
	 */
	private boolean isRestoreDone = false;
	/**
     * 펜, 텍스트 굵기 초기값은 처음 진입 시 확대 배율에 따라 지정
     */
    private boolean penEnteredBefore = false;
    /**
     * Starts true and nothing in this class sets it false, so showKeyboardUI skips its scale-based
     * sizing and keeps the current Text_Index.
     */
    private boolean textEnteredBefore = true;
    
    /**
     * Last keypad height measured by checkKeyboardHeight; used as the bottom margin of the
     * text-entry layout so it sits above the keyboard.
     */
    int previousHeightDiffrence = 0;
    /**
     * true while the message-1 dialog is showing, and set false if the user cancels it.
     */
    boolean isShowMissionLink = true;

    // 1: 진행 다이얼로그 표시, 2: 다이얼로그 닫고 링크 버튼 표시, 3: 안내 토스트, 4: 이미지 경로 저장
    Handler mProgressDialogHandler = new Handler() {
    	// A Handler built with no Looper binds to the thread that constructs the fragment, so all
    	// four messages are handled on that thread.
    	@Override
    	public void handleMessage(Message msg) {
    		super.handleMessage(msg);
    		if (msg.what == 1) {
    			mProgressDialog = ProgressDialog.show(getActivity(), null, null);
    			mProgressDialog.setCancelable(true);
    			mProgressDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
    				@Override
    				public void onCancel(DialogInterface dialog) {
    					isShowMissionLink = false;
    				}
    			});
    			// Set after the dialog is shown, so each new message 1 resets any earlier cancel.
    			isShowMissionLink = true;
    		} else if (msg.what == 2) {
    			if (mProgressDialog != null) {
    				mProgressDialog.dismiss();
    			}
    			// Needs the parent activity reference, which onDestroy clears.
    			getParentActivity().link_Btn.setVisibility(View.VISIBLE);
    		} else if (msg.what == 3) {
    			Toast.makeText(getActivity(), R.string.amswork_op18, Toast.LENGTH_SHORT).show();
    		} else if (msg.what == 4) {
    			// A fresh list replaces the global one, so paths from an earlier send do not carry
    			// over.
    			PelrolixConfig.instance().getGlobalMSP().ms_ImgPath = new ArrayList<String>();
    			for (String strPath : GalleryPath) {
    				PelrolixConfig.instance().getGlobalMSP().ms_ImgPath.add(strPath);
    			}
    		}
    	}
    };
    
    
	/**
	 * Returns the reference given through setParentActivity, not getActivity(); it is null before
	 * that call and again after onDestroy.
	 */
	public MissionWorkActivity getParentActivity() {
		return mParentActivity;
	}

	public void setParentActivity(MissionWorkActivity mParentActivity) {
		this.mParentActivity = mParentActivity;
	}

	public PhotoSortrView getDrawView() {
		return DrawView;
	}

	public void setDrawView(PhotoSortrView mDrawView) {
		DrawView = mDrawView;
	}

	
	public MissionWorkSheetInfo getMissionWorkSheetInfos() {
		return mMissionWorkSheetInfos;
	}

	/**
	 * Must be called before onCreateView, because init reads the work image URL and the work code
	 * from this object.
	 */
	public void setMissionWorkSheetInfos(MissionWorkSheetInfo mw) {
		CLog.d("kcn", "MissionWorkFragment.setMissionWorkSheetInfos()  mw:" + mw);
		mMissionWorkSheetInfos = mw;
	}
	
	public static final MissionWorkFragment newInstance()
	{
		return new MissionWorkFragment();
	}
	/**
	 * Fills metrics from the parent activity's display before init, because the colour grids later
	 * read it; both steps need setParentActivity to have been called.
	 */
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState)
	{
		vFrgment = inflater.inflate(R.layout.missionworkfragment_layout, container, false);

		metrics = new DisplayMetrics();
        getParentActivity().getWindowManager().getDefaultDisplay().getMetrics(metrics);
        
        init();
        return vFrgment;
	}
	
	

	public boolean getIsTouch() {
		return mIsTouch;
	}

	public void setIsTouch(boolean isTouched) {
		mIsTouch = isTouched;
	}
	
	public boolean getswEditor() {
		return swEditor;
	}

	public void setswEditor(boolean swEditor) {
		this.swEditor = swEditor;
	}
	

	/**
	 * Wires the views, starts the background download and attaches this fragment as every
	 * PhotoSortrView listener. The download's onPostExecute touches DrawView and edit_lay, and
	 * AsyncTask posts it to the main thread after init returns, so DrawView is assigned by then.
	 */
	private void init()
	{
		mUserType = Integer.parseInt(PelrolixConfig.instance().getGlobalUC().g_user_type);
		TextView title = (TextView)vFrgment.findViewById(R.id.txt_mwtitle);
		
        ll_layout = (RelativeLayout) vFrgment.findViewById(R.id.ll_layout);
        

		edit_Layout = (RelativeLayout) vFrgment.findViewById(R.id.edit_Layout);
		edit_Layout.setVisibility(View.GONE);
		text_input_Layout = (RelativeLayout) vFrgment.findViewById(R.id.text_input_Layout);
		text_input_Layout.setVisibility(View.GONE);
		
		edit_lay = (LinearLayout) vFrgment.findViewById(R.id.edit_lay);
        
        // Exactly one layout and one URL are queued, so the task downloads a single image for
        // edit_lay.
        ArrayList<LinearLayout> imglist = new ArrayList<LinearLayout>();
        imglist.add(edit_lay);
        
        ArrayList<String> idsList = new ArrayList<String>();
        idsList.add(mMissionWorkSheetInfos.getWorkImage());
        
        mLoadingProgressBar = (ProgressBar)vFrgment.findViewById(R.id.LoadingProgressBar);
        mLoadingProgressBar.setVisibility(View.GONE);
        mDownloadAsync = new DownloadMWImageTaskForMission(imglist, getActivity(), mMissionWorkSheetInfos.getWorkCode());
        mDownloadAsync.execute(idsList);
        
        
        DrawView = (PhotoSortrView)vFrgment.findViewById(R.id.dv);
        DrawView.setTextEditOpenCloseListener(this); //글씨쓰기 시작/끝 리스너
        DrawView.setOnZoomListener(this);
        DrawView.setOnMoveListener(this);
        DrawView.setOnModeCheckListener(this); //모드구분
        DrawView.setOnImageCompleteListener(this);
        DrawView.setClearListener(this);
        DrawView.setOnTextColorListener(this);
        Drawable bt = getResources().getDrawable(R.drawable.btn_x);
        Drawable md = getResources().getDrawable(R.drawable.modify);
        
        DrawView.setButtonImage(bt, md);
        // captureFragmentsOneByOne reads getDrawingCache, which depends on this cache being
        // enabled.
        DrawView.setDrawingCacheEnabled(true);
        // Tracks keypad height from here on for placing the text editor.
        checkKeyboardHeight(ll_layout);
        isSamSung = false;
	}
	
	/**
	 * Recycles the downloaded bitmaps, cancels the download (interrupting it if it is running),
	 * drops view and activity references, and empties DrawView. It assumes init ran, because
	 * mDownloadAsync and DrawView are used without null checks.
	 */
	@Override
	public void onDestroy() {
		int size = bmStreamForRecycle != null ? bmStreamForRecycle.size() : 0;
        if(size != 0){
            for (Bitmap bitmap : bmStreamForRecycle) {
            	bitmap.recycle();
			}
        }
		mDownloadAsync.cancel(true);
		
		mMissionWorkSheetInfos = null;

		mParentActivity = null;
		mLoagindDialog = null;
		ll_layout = null;

		builder = null;
		alertDialog = null;
		
		// Turning the cache off releases the bitmap captured for sends.
		DrawView.setDrawingCacheEnabled(false);	//캐쉬된 비트맵 버리기
		
		DrawView.getData().clear();
		DrawView.allDelete();
		DrawView = null;
		
		System.gc();
		super.onDestroy();
	}

	/**
	 * Registers a layout listener that recomputes the keypad height on every global layout pass.
	 */
	private void checkKeyboardHeight(final View parentLayout) {

		parentLayout.getViewTreeObserver().addOnGlobalLayoutListener(
				new ViewTreeObserver.OnGlobalLayoutListener() {

					@Override
					public void onGlobalLayout() {

						Rect r = new Rect();
						parentLayout.getWindowVisibleDisplayFrame(r);

						int screenHeight = parentLayout.getRootView()
								.getHeight();

						// r.bottom is the position above soft keypad or device
						// button.
						// if keypad is shown, the r.bottom is smaller than that
						// before.
						int keypadHeight = screenHeight - r.bottom;

						previousHeightDiffrence = keypadHeight;
					}
				});
	}

		
	/**
	 * Flips swEditor; both branches mark the page as touched, so opening the popup alone counts as
	 * an edit for sending.
	 */
	public void edit_popup(){
		if(getswEditor()){
			setswEditor(false);
			setIsTouch(true);
		}else{
			setswEditor(true);
			setIsTouch(true);
		}
	}
	
	public void edit_text(){
		if(isSamSung == false){
		}
	}

	/**
	 * Closes any open text editor before showing the camera/gallery choice.
	 */
	public void edit_gallery(){
		if(isSamSung == false){
			if(DrawView.getTextLayout() != null){
				text_input_Layout.removeView(DrawView.getTextLayout());
				DrawView.ClearTextLayout();
			}
			showChoiceList();
		}
	}
	
	private AlertDialog.Builder builder;
    private AlertDialog alertDialog;
    /**
     * Item 0 starts a camera capture into a file and item 1 opens the gallery picker; any other
     * index does nothing. The builder is kept in a field so that onDestroy can null it.
     */
    public void showChoiceList(){
		builder = new AlertDialog.Builder(getParentActivity());
        builder.setTitle(R.string.photo_select_dialog_title);
        builder.setItems(R.array.photo_select_dialog_items, new DialogInterface.OnClickListener() {
             public void onClick(DialogInterface dialog, int which) {
            	 if(which == 0){
            		 selfCaptureFromSelection();
            	 }
                 else if(which == 1){
                	 showPicUI();
                 }
             }
         });
        // An AlertDialog button dismisses the dialog by default, so the empty handler just closes
        // it.
        builder.setNegativeButton(R.string.profile_op8, new AlertDialog.OnClickListener() {
   			@Override
   			public void onClick(DialogInterface dialog, int which) {
   			}
   		});
        builder.show();
    }
	/**
	 * Locks portrait orientation, builds the path <external
	 * storage>/soldelix/takepicture/<yyyyMMddhhmmss>.png, creates both folders and asks the camera
	 * to write the photo to that file.
	 */
	public void selfCaptureFromSelection() {
		getParentActivity().setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		Intent intent = new Intent();

		String storageRoot = Environment.getExternalStorageDirectory().getAbsolutePath();
		String path = storageRoot + File.separator + "soldelix" + File.separator
				+ "takepicture";
		String fileName = DateFormat.format("yyyyMMddhhmmss", new Date()).toString();
		mFilePathFromSelection = path + File.separator + fileName + ".png";

		// File.mkdir creates only one level, so the app folder is created before its takepicture
		// child.
		File appDir = new File(storageRoot + File.separator + "soldelix");
		if (!appDir.exists())
			appDir.mkdir();
		File pictureDir = new File(path);
		if (!pictureDir.exists())
			pictureDir.mkdir();

		File file = new File(mFilePathFromSelection);
		outputFileUriFromSelection = Uri.fromFile(file);
		// From Android M on, the camera gets a content Uri from FileProvider under the authority
		// in config; older releases get the plain file Uri. outputFileUriFromSelection keeps the
		// file Uri in both cases for reading the result back.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
			Uri outputUri = FileProvider.getUriForFile(getActivity(), PelrolixConfig.instance().getFileUriProvider(), file);
			intent.setAction(MediaStore.ACTION_IMAGE_CAPTURE);
			intent.putExtra(MediaStore.EXTRA_OUTPUT, outputUri);
		} else {
			intent.setAction(MediaStore.ACTION_IMAGE_CAPTURE);
			intent.putExtra(MediaStore.EXTRA_OUTPUT, outputFileUriFromSelection);
		}
		startActivityForResult(intent, CAPTURE_IMAGE_FROM_SELECTION);
	}

	public void edit_pen(){
		if(isSamSung == false){
		}
	}

	public void edit_del(){
		if(isSamSung == false){
			showDelUI();
		}
	}

	/**
	 * Opens the beacon confirmation screen only when the parent activity has a map and a non-empty
	 * beacon list; otherwise the beacon button is hidden.
	 */
	public void edit_beacon(){
	    BeaconMap selectBeacon = ((MissionWorkActivity) getActivity()).getBeaconMap();
	    ArrayList<BeaconInfo> selectBeaconInfoList = ((MissionWorkActivity) getActivity()).getBeaconInfoList();
	    if(selectBeacon != null && selectBeaconInfoList != null && !selectBeaconInfoList.isEmpty()){
	        Intent intent = new Intent(getActivity(), BeaconDeployConfirmActivity.class);
            intent.putExtra("selected_map", selectBeacon);
            intent.putExtra("beaconDpInfoList", selectBeaconInfoList);
            startActivity(intent);
	    }else{
	        getParentActivity().beacon_Btn.setVisibility(View.GONE);
	    }
	}
	
	/**
	 * Reads the selected mission's status and response number from global config. Status 4 or a
	 * non-empty response number only shows a toast; otherwise the worksheet is saved to the
	 * database first and then captured and submitted by ProgressDlg.
	 */
	public void edit_send(){
	   
	    // parseInt throws if the stored status is not numeric.
	    int statusCode = Integer.parseInt(PelrolixConfig.instance().getGloablEMC()
                .get(PelrolixConfig.instance().getSelectedMissionIndex()).g_mission_status);
		
        if(statusCode == 4){
            Toast.makeText(getParentActivity(), R.string.missworkf_op5, Toast.LENGTH_LONG).show();
        }else{
            String missonRspNo = PelrolixConfig.instance().getGloablEMC()
                    .get(PelrolixConfig.instance().getSelectedMissionIndex()).g_mission_vr_no;
            if (missonRspNo != null && !missonRspNo.equals("")) {
                Toast.makeText(getParentActivity(), R.string.academy_89, Toast.LENGTH_SHORT).show();
            } else {

                ((MissionWorkActivity) getActivity()).saveWorksheetToDB();
                // The three nulls fill the varargs parameter; doInBackground never reads it.
                new ProgressDlg(getParentActivity()).execute(null, null, null);
            }
        }
	}
	
	/**
	 * Copies edit_lay's background image onto DrawView before saveView, so the saved view includes
	 * the worksheet page under the drawing.
	 */
	public void edit_save(){
		if(isSamSung == false){
			if(DrawView.getTextLayout() !=null){
				text_input_Layout.removeView(DrawView.getTextLayout());
				DrawView.ClearTextLayout();
			}
			Drawable d = edit_lay.getBackground();
            DrawView.setBackground(d);
            DrawView.saveView();

		}
	}
	
	/**
	 * Makes sure the soldelix folder exists, then empties and recreates temp (full images) and
	 * temp2 (thumbnails), so each send starts with empty output folders.
	 */
	public void directoryInitialize() {
		File folder = new File(Environment.getExternalStorageDirectory().getAbsolutePath() + "/soldelix");
		if (!folder.exists()) {
			folder.mkdir();
		}
		
		File temp = new File(Environment.getExternalStorageDirectory().getAbsolutePath() + "/soldelix/temp");
		if (temp.exists()) {
			deleteDirectory(Environment.getExternalStorageDirectory().getAbsolutePath() + "/soldelix/temp");
		}
		// mkdir runs whether or not the folder was deleted, so temp exists afterwards either way,
		// unless deletion left it behind.
		temp.mkdir();

		
		File temp2 = new File(Environment.getExternalStorageDirectory().getAbsolutePath() + "/soldelix/temp2");
		if (temp2.exists()) {
			deleteDirectory(Environment.getExternalStorageDirectory().getAbsolutePath() + "/soldelix/temp2");
		}
		temp2.mkdir();

	}

	
	/**
	 * Writes temp2/msthum<index>.png, for example msthum2.png for index 2, compressed as JPEG at
	 * quality 90. If the file cannot be opened it returns before the path is recorded.
	 */
	public void saveThumbImgByIndex(Bitmap bit, int index){
		FileOutputStream fout = null;
		
		String tmpGalleryName = "msthum"+Integer.toString(index)+".png";
		String tmpGalleryPath = Environment.getExternalStorageDirectory().getAbsolutePath() + "/soldelix/temp2/";
		String tmpGalleryFullPath = tmpGalleryPath + tmpGalleryName;
		try {
		    CLog.d("kcn", "MissionWorkFragment   tmpGalleryFullPath : "+tmpGalleryFullPath);
		    fout = new FileOutputStream(tmpGalleryFullPath);
			
		} catch (FileNotFoundException e) {
		    CLog.d("kcn", "MissionWorkFragment   err : "+e.getMessage());
			e.printStackTrace();
			return;
		}
		
		// Recorded only after the stream opens, so GalleryPath lists files that were actually
		// created.
		GalleryPath.add(tmpGalleryFullPath);
		
		// compress runs while the log message is built; Java evaluates the argument before calling
		// CLog.d, so the write happens whatever CLog does with the text.
		CLog.d("ijk","saveThumbImg /No is "+index+" /success is "+bit.compress(Bitmap.CompressFormat.JPEG, 90, fout));

		System.gc();
		try {
			 fout.flush();
			 fout.close();
			 System.gc();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Writes temp/result<index>.png as JPEG at quality 100, then asks the media scanner to rescan
	 * external storage; it returns quietly if the file cannot be opened.
	 */
	public void saveMainImgByIndex(Bitmap bit, int index){		
		
		FileOutputStream fout = null;
		
		String tmpGalleryName = "result"+Integer.toString(index)+".png";
		
		try {
			 fout = new FileOutputStream(Environment.getExternalStorageDirectory().getAbsolutePath() + "/soldelix/temp/"+tmpGalleryName);
			
		} catch (FileNotFoundException e) {
		    
			e.printStackTrace();
		}
		
		
		CLog.d("ijk","saveMainImgByIndex fout "+fout);
		if(fout ==null){
			CLog.d("JH","fout = Null");
			return;
		}
		
		CLog.d("ijk","saveMainImgByIndex /No is "+index+" /success is "+bit.compress(Bitmap.CompressFormat.JPEG, 100, fout));

		System.gc();
		getParentActivity().sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, Uri.parse("file://" + Environment.getExternalStorageDirectory())));
		try {
			 fout.flush();
			 fout.close();
			 System.gc();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	//폴더 삭제
	public void deleteDirectory (String path) {
		// Deletes depth-first, because File.delete fails on a directory that still has children.
		// listFiles returns null when the path is missing or is not a directory, and then nothing
		// is deleted or broadcast.
		File file = new File(path);
		File[] childFileList = file.listFiles();
		if(childFileList!=null){
			for(File childFile : childFileList){
				if(childFile.isDirectory()) {
					deleteDirectory(childFile.getAbsolutePath());    //하위 디렉토리 루프
				}
				else {
					childFile.delete();    //하위 파일삭제
				}
			}
			file.delete();    //root 삭제

			getParentActivity().sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, Uri.parse("file://" + Environment.getExternalStorageDirectory())));   
		}
		
		System.gc();
		if(childFileList != null){
			System.gc();
		}
	}
	

	/**
	 * idx is the page's position in the parent activity's fragment list and curIdx its zero-based
	 * order among touched pages, which names the output files. The returned map is always empty,
	 * because nothing is put in it.
	 */
	public HashMap<String, Object> captureFragmentsOneByOne(int idx, int curIdx){
	    
		HashMap<String, Object> strMap= new HashMap<String, Object>();
		/*
		 * 프래그먼트에 따로따로 해당 File명 붙여서 저장 
		 */
		MissionWorkFragment fmt = (MissionWorkFragment)getParentActivity().getArrMissionWorkFrgments().get(idx);
		if(fmt.getIsTouch()){
			Drawable d = fmt.edit_lay.getBackground();

			PhotoSortrView drawView = fmt.getDrawView();
			drawView.setBackground(d);
			// This works only while the drawing cache is enabled, as set in init.
			Bitmap tmpBitmap = drawView.getDrawingCache();
			
			int thumbnailImageWidth = 0, thumbnailImageHeight = 0;
			
			// 썸네일 여부에 따른 이미지 크기 처리
			// 타 서버는 썸네일의 크기를 1/4로 처리  
			if(PelrolixConfig.mServerType == PelrolixConfig.ServerType.LOCAL) {
				// 로컬 서버는 원래 크기 그대로 사용
				thumbnailImageWidth = edit_lay.getWidth();
				thumbnailImageHeight = edit_lay.getHeight();
			}else{
				// Example: a 1080x1440 page gives a 270x360 thumbnail on a non-local server;
				// integer division drops any remainder.
				thumbnailImageWidth = edit_lay.getWidth() / 4;
				thumbnailImageHeight = edit_lay.getHeight() / 4;
			}
			
			Bitmap bitmap = Bitmap.createScaledBitmap(tmpBitmap, thumbnailImageWidth, thumbnailImageHeight, true);
			
			CLog.d("ijk","saveMainImg /Bitmap is "+bitmap+"/index is "+idx+"/count is "+curIdx);
			// The full image comes from the unscaled cache and the thumbnail from the scaled copy;
			// both share curIdx in their file names.
			saveMainImgByIndex(tmpBitmap, curIdx);
			saveThumbImgByIndex(bitmap,curIdx);
			
			// Both bitmaps are freed right after writing; tmpBitmap is the view's drawing cache,
			// so the view drops it itself and rebuilds it on the next getDrawingCache call.
			bitmap.recycle();
			drawView.destroyDrawingCache();
			
		}
		return strMap;
	}
	
	/**
	 * Decodes a photo, shrinks it to fit the configured size if needed and rotates it by its EXIF
	 * orientation. When data is non-null, the path is resolved from its Uri through CUUtil.getPath
	 * and the mPhotoPath argument is ignored; otherwise mPhotoPath is used as given.
	 */
	private Bitmap setImage(Intent data, String mPhotoPath)
	{
		File f;
		if(data != null){
	    	Uri targetUri = data.getData();
			mPhotoPath = CUUtil.getPath(getParentActivity(),targetUri);

	    	f = new File(mPhotoPath);
		}
		else{
			f = new File(mPhotoPath);
		}

		BitmapFactory.Options options = new BitmapFactory.Options();
		options.inJustDecodeBounds = false;
		options.inPreferredConfig = Bitmap.Config.RGB_565;
		options.inDither = true;
		options.inSampleSize = 1;
		// With inJustDecodeBounds false and inSampleSize 1, decodeFile loads the full image and
		// also fills outWidth/outHeight, which the size check below reads.
		Bitmap b = BitmapFactory.decodeFile(mPhotoPath, options);

		
		int realWidth = 0, realHeight = 0;
		realWidth = PelrolixConfig.instance().getDesiredWidth();
		realHeight = PelrolixConfig.instance().getDesiredHeight();
		
		// Example: with a target of 1080x1920, a 4000x3000 photo has ratios 3.70 and 1.56, so
		// width wins; 1080*7/8 = 945, scale 945/4000 = 0.236, and the height becomes 708. When
		// height wins instead, the target height is 3/5 of the desired height.
		if(options.outWidth > realWidth || options.outHeight > realHeight){
            //optimize
            float  ratioRealWidth = 0f, ratioRealHeight = 0f;
            int desiredWidth = 0, desiredHeight = 0;
            float widthRatio = (float )options.outWidth/ realWidth;
            float heightRatio = (float )options.outHeight/ realHeight;
            if(widthRatio>heightRatio){
                desiredWidth = realWidth * 7/8;
                ratioRealWidth = (float)desiredWidth/options.outWidth;
                desiredHeight = (int) (options.outHeight * ratioRealWidth);
            }
            else{
                desiredHeight = realHeight *3/5;
                ratioRealHeight = (float)desiredHeight/options.outHeight;
                desiredWidth = (int) (options.outWidth * ratioRealHeight);
            }
            
            CLog.d("ijk", "mission Add image on edit realWidth is "+realWidth+" /realHeight is "+realHeight);
            CLog.d("ijk", "mission Add image on edit options.outWidth is "+options.outWidth+" /options.outHeight is "+options.outHeight);
            CLog.d("ijk", "mission Add image on edit ratioWidth is "+widthRatio+" /ratioHeight is "+heightRatio);
            CLog.d("ijk", "mission Add image on edit ratioRealWidth is "+ratioRealWidth+" /ratioRealHeight is "+ratioRealHeight);
            CLog.d("ijk", "mission Add image on edit desiredWidth is "+desiredWidth+" /desiredHeight is "+desiredHeight);
            
            Bitmap tmp = Bitmap.createScaledBitmap(b, desiredWidth, desiredHeight, true);
            // The full-size decode is recycled once its scaled copy exists, so only one large
            // bitmap is kept.
            b.recycle();
            b = tmp;
        }
		
				
		ExifInterface exif = null;
        try {
        	exif = new ExifInterface(mPhotoPath);
        } catch (IOException e) {
            e.printStackTrace();
        }
        // If EXIF cannot be read, orientation falls back to ORIENTATION_NORMAL.
        int exifOrientation = exif != null ? exif.getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_NORMAL) : ExifInterface.ORIENTATION_NORMAL;

        int exifDegree = CUUtil.exifOrientationToDegrees(exifOrientation);

        b = CUUtil.rotate(b, exifDegree);
        
		return b;
	}


	/**
	 * Opens the image picker on external media with the given request code; callGallery blocks a
	 * second launch until onActivityResult clears it.
	 */
	private void callGalleryForInputImage(final int requestCode){
		try {
			if (!callGallery) {				
				Intent intent = new Intent(Intent.ACTION_PICK);
				intent.setType("vnd.android.cursor.dir/image");
				intent.setData(MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
				startActivityForResult(intent, requestCode);
				
				callGallery = true;					
			}
		} catch (ActivityNotFoundException e) {
			if (!callGallery) {
				Intent intent = new Intent(Intent.ACTION_PICK);
				intent.setType("vnd.android.cursor.dir/image");
				intent.setData(MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
				startActivityForResult(intent, requestCode);
				callGallery = true;
			}							
		}
	}
	/**
	 * Starts the camera without an output Uri; the result comes back under requestCode.
	 */
	private void cameraCall(final int requestCode){
		Intent intent = new Intent();
		// 기본 카메라모드
		intent.setAction(MediaStore.ACTION_IMAGE_CAPTURE);
		startActivityForResult(intent, requestCode);
	}
	private void showPicUI() {
		callGalleryForInputImage(PICK_FROM_GALLERY);
	}
	
	/**
	 * Closes any text editor, then puts a delete panel at the bottom of edit_Layout with two
	 * actions: per-object delete mode, or delete everything.
	 */
	private void showDelUI() {
		if(DrawView.getTextLayout() !=null){
			text_input_Layout.removeView(DrawView.getTextLayout());
			DrawView.ClearTextLayout();
		}
		edit_Layout.removeAllViews();
		LayoutInflater inflater = (LayoutInflater)getParentActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View layout = inflater.inflate(R.layout.del_layout, (ViewGroup) vFrgment.findViewById(R.id.layout));
		Button btn_object = (Button) layout.findViewById(R.id.btn_object);
		Button btn_all = (Button) layout.findViewById(R.id.btn_all);
		RelativeLayout.LayoutParams rllp = new RelativeLayout.LayoutParams(
				RelativeLayout.LayoutParams.WRAP_CONTENT,
				RelativeLayout.LayoutParams.WRAP_CONTENT);
		rllp.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
		edit_Layout.addView(layout, rllp);

		btn_object.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// Puts DrawView in DEL mode, closes the panel, re-enables the text, pen and
				// gallery buttons, resets their images, and sets del_clicks so onModeCheck leaves
				// the erase box alone.
				DrawView.setMode(PhotoSortrView.DEL);
				edit_Layout.removeAllViews();
				edit_Layout.setVisibility(View.GONE);
				getParentActivity().text_Btn.setClickable(true);
				getParentActivity().pen_Btn.setClickable(true);
				getParentActivity().gallery_Btn.setClickable(true);
				getParentActivity().rl_text_Btn.setClickable(true);
				getParentActivity().rl_pen_Btn.setClickable(true);
				getParentActivity().rl_gallery_Btn.setClickable(true);
				getParentActivity().gallery_Btn.setBackgroundResource(R.drawable.btn_edit02);
				getParentActivity().pen_Btn.setBackgroundResource(R.drawable.btn_edit03);
				getParentActivity().text_Btn.setBackgroundResource(R.drawable.btn_edit01);
				getParentActivity().del_clicks = true;
				setswEditor(true);
			}
		});
		btn_all.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// Deletes every item and then resets the tool bar and mode through
				// disappearEraseBox.
				DrawView.allDelete();
				disappearEraseBox();
			}
		});
	}
	/**
	 * Does the same reset as the per-object button, but leaves DrawView in MOVE mode instead of
	 * DEL.
	 */
	public void disappearEraseBox(){
		edit_Layout.removeAllViews();
		edit_Layout.setVisibility(View.GONE);
		getParentActivity().text_Btn.setClickable(true);
		getParentActivity().pen_Btn.setClickable(true);
		getParentActivity().gallery_Btn.setClickable(true);
		getParentActivity().rl_text_Btn.setClickable(true);
		getParentActivity().rl_pen_Btn.setClickable(true);
		getParentActivity().rl_gallery_Btn.setClickable(true);
		getParentActivity().gallery_Btn.setBackgroundResource(R.drawable.btn_edit02);
		getParentActivity().pen_Btn.setBackgroundResource(R.drawable.btn_edit03);
		getParentActivity().text_Btn.setBackgroundResource(R.drawable.btn_edit01);
		getParentActivity().del_clicks = true;
		setswEditor(true);
		DrawView.mUIType = PhotoSortrView.MOVE;
	}
	
	public void showPenUI(final boolean basic, int size, int color) {
		DrawView.setPenSetting(basic, size, color);
		DrawView.setMode(PhotoSortrView.PEN);
	}

	/**
	 * Applies the current text size and colour to DrawView, then opens or closes the text editor
	 * through editorTextModify. The scale table runs only on a first entry; for example, scale 2.5
	 * gives index 3, plus 1 makes 4, so TextSize is 31.
	 */
	public void showKeyboardUI(){
		if (textEnteredBefore == true) {
        }else{
            // 처음 텍스트 Edit 진입 처리
            textEnteredBefore = true;
            float sx = edit_lay.getScaleX();
            float sy = edit_lay.getScaleY();
            float s = (sx > sy) ? sx : sy;

            if (s > 4.3f) {
                Text_Index=0;
            } else if (s > 3.6f) {
                Text_Index=1;
            } else if (s > 2.9f) {
                Text_Index=2;
            } else if (s > 2.2f) {
                Text_Index=3;
            } else if (s > 1.5f) {
                Text_Index=4;
            } else if (s > 1.0f) {
                Text_Index=5;
            } else {
                Text_Index=6;
            }
            Text_Index+=1;
            setTextSize(Text_Index);
		}
        DrawView.setTextEdit(getTextSize(),getTextColor());
		editorTextModify();
	}
	
	/**
	 * isTxt true builds the text size and colour panel; false builds the pen panel with a
	 * pen/highlighter toggle, width bar and colour grid. Both are inflated into edit_Layout, which
	 * is emptied first, and anchored to its bottom.
	 */
	public void showEditUI(final boolean isTxt) {		
			if(isTxt){
				edit_Layout.removeAllViews();
				LayoutInflater inflater = (LayoutInflater)getParentActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
				View layout = inflater.inflate(R.layout.text_lay, (ViewGroup) vFrgment.findViewById(R.id.layout));
				RelativeLayout.LayoutParams rllp = new RelativeLayout.LayoutParams(
						ViewGroup.LayoutParams.WRAP_CONTENT,
						ViewGroup.LayoutParams.WRAP_CONTENT);
				rllp.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
				edit_Layout.addView(layout,rllp);
				edit_Layout.setVisibility(View.VISIBLE);

				
				// Index 0 is raised to 1, so the text size never drops below 13.
				if(Text_Index == 0)
					Text_Index =1;
				text_width_Bar = (SeekBar)layout.findViewById(R.id.text_width_bar);
				text_width_Bar.setProgress(Text_Index);
				text_width_tv = (TextView)layout.findViewById(R.id.text_width_tv);
				
				// The 16th step is labelled 15, the same label the bar listener shows at that
				// step.
				if(Text_Index == 16){
					text_width_tv.setText(getString(R.string.size)+" 15");
				}else{
					text_width_tv.setText(getString(R.string.size)+" "+Text_Index);
				}
				GridView gridView = (GridView)layout.findViewById(R.id.text_color_gv);
				gridView.setAdapter(new Editor_GridView_Adapter(getParentActivity(), metrics, t_old_position));
				
				text_width_Bar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
					@Override
					public void onStopTrackingTouch(SeekBar seekBar) {

					}

					@Override
					public void onStartTrackingTouch(SeekBar seekBar) {
					}

					@Override
					public void onProgressChanged(SeekBar seekBar,int progress, boolean fromUser) {
						// Seek progress p maps to index p+1; for example, progress 4 gives index 5
						// and TextSize 37, and the new size reaches DrawView at once.
						Text_Index = progress+1;
						
						if(Text_Index == 16){
							text_width_tv.setText(getString(R.string.size)+" "+seekBar.getMax());
						}else{
							text_width_tv.setText(getString(R.string.size)+" "+Text_Index);
						}
						setTextSize(Text_Index);
						DrawView.setTextEdit(getTextSize(),getTextColor());
						
					}
				});
				DrawView.setTextEdit(getTextSize(),getTextColor());
				gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
					@Override
					public void onItemClick(AdapterView<?> parent, View view,
							int position, long id) {
						
						// Resets every swatch to its off image; the picked one gets its on image
						// only when it differs from the last pick.
						for(int i=0; i<parent.getCount(); i++){
							parent.getChildAt(i).setBackgroundResource(colorImg[i]);
							if(position != t_old_position)
								parent.getChildAt(position).setBackgroundResource(colorImg_on[position]);
						}
						// Parses the picked hex string, pushes it with the current size to
						// DrawView, remembers the position, reopens the editor through
						// editorTextModify and hides the panel.
						setTextColor(Color.parseColor(colorInt[position]));
						DrawView.setTextEdit(getTextSize(),getTextColor());
						t_old_position = position;
						editorTextModify();
						edit_Layout.setVisibility(View.GONE);
	                }
				});
				DrawView.setTextEdit(getTextSize(),getTextColor());
			}else{
				edit_Layout.removeAllViews();
				LayoutInflater inflater = (LayoutInflater)getParentActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
				View layout = inflater.inflate(R.layout.pen_layout, (ViewGroup) vFrgment.findViewById(R.id.layout));
				RelativeLayout.LayoutParams rllp = new RelativeLayout.LayoutParams(
						ViewGroup.LayoutParams.WRAP_CONTENT,
						ViewGroup.LayoutParams.WRAP_CONTENT);
				rllp.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
				edit_Layout.addView(layout,rllp);
				edit_Layout.setVisibility(View.VISIBLE);

				final Button basic_Btn = (Button) layout.findViewById(R.id.basic_pen);
				final Button brush_Btn = (Button) layout.findViewById(R.id.brush_pen);
				// These buttons only change PenSel and their own images; the choice reaches
				// DrawView when a colour is picked and setPenState runs.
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
				
				if(PenSel){
					basic_Btn.setBackgroundResource(R.drawable.edit_pen_on);
					brush_Btn.setBackgroundResource(R.drawable.edit_highrighter);
				}else{
					basic_Btn.setBackgroundResource(R.drawable.edit_pen);
					brush_Btn.setBackgroundResource(R.drawable.edit_highrighter_on);
				}
				
				pen_width_Bar = (SeekBar)layout.findViewById(R.id.pen_width_bar);
				pen_width_tv = (TextView)layout.findViewById(R.id.pen_width_tv);
				
				//펜굵기 초기값 수정
	            if (penEnteredBefore == false) {
                    penEnteredBefore=true;
                    float sx = edit_lay.getScaleX();
                    float sy = edit_lay.getScaleY();
                    float s = (sx > sy) ? sx : sy;
                    
                    if (s > 4.3f) {
                        PenSize=1;
                    } else if (s > 3.6f) {
                        PenSize=2;
                    } else if (s > 2.9f) {
                        PenSize=3;
                    } else if (s > 2.2f) {
                        PenSize=4;
                    } else if (s > 1.5f) {
                        PenSize=5;
                    } else if (s > 1.0f) {
                        PenSize=6;
                    } else {
                    	PenSize=7;
                    }
                    
                    setSize(PenSize);
                }
				pen_width_tv.setText(getString(R.string.size)+" "+getPenSize());
				pen_width_Bar.setProgress(getPenSize());

				GridView gridView = (GridView)layout.findViewById(R.id.pen_color_gv);
				gridView.setAdapter(new Editor_GridView_Adapter(getParentActivity(), metrics, p_old_position));
				
				pen_width_Bar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
					@Override 
					public void onStopTrackingTouch(SeekBar seekBar) {
	                }

					@Override	
					public void onStartTrackingTouch(SeekBar seekBar) {
					}

					@Override
					public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
						// Progress p maps to width p+1; at the 16th step the bar's maximum is used
						// for both the label and the width.
						int size = progress + 1;
						if(size == 16){
							pen_width_tv.setText(getString(R.string.size)+" "+seekBar.getMax());
							setSize(seekBar.getMax());
						}else{
							pen_width_tv.setText(getString(R.string.size)+" "+size);
							setSize(size);
						}
					}
					
				});
				
				gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
					@Override
					public void onItemClick(AdapterView<?> parent, View view,
							int position, long id) {
						
						for(int i=0; i<parent.getCount(); i++){
							parent.getChildAt(i).setBackgroundResource(colorImg[i]);
							if(position != p_old_position)
								parent.getChildAt(position).setBackgroundResource(colorImg_on[position]);
						}
						
						// The colour is stored first so that setPenState applies it along with
						// PenSel and the current width.
						setColor(Color.parseColor(colorInt[position]));
						
						p_old_position = position;
						setPenState();
	                }
				});
			}
	}
	
	/**
	 * Sends PenSel, width and colour to DrawView in PEN mode, closes the panel, re-enables the
	 * other tool buttons, resets their images, and sets p_clicks so onModeCheck does not apply the
	 * pen again.
	 */
	public void setPenState(){
		penSet(PenSel, getPenSize(), getPenColor());
        getParentActivity().pen_Btn.setSelected(true);
        edit_Layout.setVisibility(View.GONE);
        edit_Layout.removeAllViews();

        getParentActivity().text_Btn.setClickable(true);
        getParentActivity().eraser_Btn.setClickable(true);
		getParentActivity().gallery_Btn.setClickable(true);
		getParentActivity().rl_text_Btn.setClickable(true);
		getParentActivity().rl_eraser_Btn.setClickable(true);
		getParentActivity().rl_gallery_Btn.setClickable(true);
		
		getParentActivity().gallery_Btn.setBackgroundResource(R.drawable.btn_edit02);
		getParentActivity().eraser_Btn.setBackgroundResource(R.drawable.btn_edit04);
		getParentActivity().text_Btn.setBackgroundResource(R.drawable.btn_edit01);
		getParentActivity().p_clicks = true;
		getParentActivity().setPenMode(false);
	}
	
	public void penSet(final boolean basic, int size, int color) {
		DrawView.setPenSetting(basic,size,color);
        DrawView.setMode(PhotoSortrView.PEN);
	}
	
	/**
	 * Maps a step to a font size: step 1 gives 13 and step 16 gives 103, six units per step.
	 */
	private void setTextSize(int index){
		TextSize = index*6+7;
	}
	
	private int getTextSize(){
		return TextSize;
	}
	private void setTextColor(int color){
		TextColor = color;
	}
	private int getTextColor(){
		return TextColor;
	}
	private void setSize(int size){
		PenSize = size;
	}
	private int getPenSize(){
		return PenSize;
	}
	private void setColor(int color){
		PenColor = color;
	}
	private int getPenColor(){
		return PenColor;
	}
	
	public void removeEditorText(){
		if(DrawView.getTextLayout() != null){
			text_input_Layout.removeView(DrawView.getTextLayout());
			DrawView.ClearTextLayout();
		}
	}
	
	/**
	 * Works as a toggle. If a text editor is open, it closes it and keeps its text in
	 * mCachingTextData. Otherwise it builds a new editor with a size bar, colour grid, EditText
	 * and cancel button, lifts it above the keypad by previousHeightDiffrence, refills the old
	 * text in MODIFY mode, registers it with DrawView and forces the soft keyboard.
	 */
	public void editorTextModify(){
		// OpenTextEditor
		if(DrawView.getTextLayout() !=null){
			mCachingTextData = DrawView.getEditText().toString();
            text_input_Layout.removeView(DrawView.getTextLayout());
            DrawView.ClearTextLayout();
		}else{
			edit_Layout.removeAllViews();
			LayoutInflater inflater = (LayoutInflater)getParentActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			View layout = inflater.inflate(R.layout.text_layout, (ViewGroup) vFrgment.findViewById(R.id.layout));
			RelativeLayout.LayoutParams rllp = new RelativeLayout.LayoutParams(
					ViewGroup.LayoutParams.WRAP_CONTENT,
					ViewGroup.LayoutParams.WRAP_CONTENT);
			rllp.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
			rllp.bottomMargin = previousHeightDiffrence;

			// Same floor as in showEditUI: index 0 becomes 1 before the bar is set.
			if(Text_Index == 0)
				Text_Index+=1;
			text_width_Bar = (SeekBar)layout.findViewById(R.id.text_width_bar);
			text_width_Bar.setProgress(Text_Index);
			text_width_tv = (TextView)layout.findViewById(R.id.text_width_tv);
			if(Text_Index == 16){
				text_width_tv.setText(getString(R.string.size)+" 15");
			}else{
				text_width_tv.setText(getString(R.string.size)+" "+Text_Index);
			}


			GridView gridView = (GridView)layout.findViewById(R.id.text_color_gv);
			gridView.setAdapter(new Editor_GridView_Adapter(getParentActivity(), metrics, t_old_position));
			
			text_width_Bar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
				@Override
				public void onStopTrackingTouch(SeekBar seekBar) {
				}

				@Override
				public void onStartTrackingTouch(SeekBar seekBar) {
				}

				@Override
				public void onProgressChanged(SeekBar seekBar,int progress, boolean fromUser) {
					Text_Index = progress+1;
					if(Text_Index == 16){
						text_width_tv.setText(getString(R.string.size)+" "+seekBar.getMax());
					}else{
						text_width_tv.setText(getString(R.string.size)+" "+Text_Index);
					}
					setTextSize(Text_Index);
					DrawView.setTextEdit(getTextSize(),getTextColor());
					
				}
			});
			
			
			gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
				@Override
				public void onItemClick(AdapterView<?> parent, View view,
						int position, long id) {
					
					for(int i=0; i<parent.getCount(); i++){
						parent.getChildAt(i).setBackgroundResource(colorImg[i]);
						if(position != t_old_position)
							parent.getChildAt(position).setBackgroundResource(colorImg_on[position]);
					}
					// Unlike the panel in showEditUI, picking a colour here keeps the editor open
					// and only restyles the text being typed.
					setTextColor(Color.parseColor(colorInt[position]));
					DrawView.setTextEdit(getTextSize(),getTextColor());
					t_old_position = position;
					
                }
			});
			DrawView.setTextEdit(getTextSize(),getTextColor());

			final EditText edt_txt = (EditText) layout.findViewById(R.id.edt);
			final Button btn_cancel = (Button) layout.findViewById(R.id.btn);
			
			//수정 모드일 경우 OldText 복원
			if(getTEXT_MD().equals("MODIFY")){
				// DrawView's open EditText is preferred; its stored text is the fallback.
				if(DrawView.getEditText() != null){
					edt_txt.setText(DrawView.getEditText().getText().toString());
				}else if(DrawView.getmText() != null){
					edt_txt.setText(DrawView.getmText());
				}
			}else{
				// Any mode other than MODIFY starts a new text item instead of editing the old
				// one.
				DrawView.isModify = false;
			}
			// The layout is registered with DrawView before the keyboard request, which targets
			// the EditText that DrawView reports.
			DrawView.addTextLayout(edt_txt, btn_cancel, (RelativeLayout)layout);
            //InputMethodManager setting
			((InputMethodManager) getParentActivity().getSystemService(Activity.INPUT_METHOD_SERVICE)).showSoftInput(DrawView.getEditText(), InputMethodManager.SHOW_FORCED);
			text_input_Layout.addView(layout,rllp);
			text_input_Layout.setVisibility(View.VISIBLE);
		}
	}
	
	/**
	 * callGallery is cleared for every result, so the picker can open again even after a cancel.
	 */
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		super.onActivityResult(requestCode, resultCode, data);
		callGallery = false;
		
		if(requestCode == PICK_FROM_GALLERY)
		{
			if(data != null)
			{
				Uri targetUri = data.getData();
				String realPath = CUUtil.getPath(getParentActivity(), targetUri);
				
				DrawView.addImage(setImage(data, null), realPath);
				DrawView.setMode(PhotoSortrView.MOVE);
				
				// Added items are scaled by the inverse of the page zoom; for example, a zoom of 2
				// gives 0.5.
				float sx = 0f, sy = 0f;
				if(edit_lay.getScaleX() == 1.0 && edit_lay.getScaleY() == 1.0){
					sx = 1.0f;
					sy = 1.0f;
				}else{
					sx = 1.0f/edit_lay.getScaleX();
					sy = 1.0f/edit_lay.getScaleY();
				}
				
				// Only when both axes are zoomed is the image centred on the visible region from
				// getCenterX/Y; otherwise it goes to the middle of edit_lay.
				if(edit_lay.getScaleX() != 1.0 && edit_lay.getScaleY() != 1.0){
					DrawView.loadImages(getActivity(),getCenterX(), getCenterY(), sx, sy);
				}else{
					DrawView.loadImages(getActivity(),edit_lay.getWidth()/2, edit_lay.getHeight()/2, sx, sy);
				}
			}			
		}else if(requestCode == CAPTURE_IMAGE_FROM_SELECTION){
			if(resultCode != RESULT_CANCELED){
			    
				// The camera wrote to the file given in selfCaptureFromSelection, so the stored
				// file Uri is read instead of the result intent. It is wrapped in an Intent so
				// that setImage resolves it through getData.
				String realPath = CUUtil.getPath(getParentActivity(), outputFileUriFromSelection);
				
				Intent makIntent = new Intent();
				makIntent.setData(outputFileUriFromSelection);

				DrawView.addImage(setImage(makIntent, null), realPath);

				DrawView.setMode(PhotoSortrView.MOVE);
				
				// Asks the media scanner to index the new photo.
				allGellaryToImgFile(getParentActivity(), outputFileUriFromSelection);
				
				
				float sx = 0f, sy = 0f;
				if(edit_lay.getScaleX() == 1.0 && edit_lay.getScaleY() == 1.0){
					sx = 1.0f;
					sy = 1.0f;
				}else{
					sx = 1.0f/edit_lay.getScaleX();
					sy = 1.0f/edit_lay.getScaleY();
				}
				
				if(edit_lay.getScaleX() != 1.0 && edit_lay.getScaleY() != 1.0){
					DrawView.loadImages(getActivity(),getCenterX(), getCenterY(), sx, sy);
				}else{
					// Unlike the gallery branch, an unzoomed page centres the photo on half the
					// device size, not half of edit_lay.
					DrawView.loadImages(getActivity(),PelrolixConfig.mDeviceWidth/2, PelrolixConfig.mDeviceHeight/2, sx, sy);
				}
			}
		}else if(requestCode == CROP_FROM_CAMERA)
		{
			if(data != null)
			{
				Uri targetUri = data.getData();
				String realPath = CUUtil.getPath(getParentActivity(), targetUri);

				DrawView.addImage(setImage(data, null), realPath);
				DrawView.setMode(PhotoSortrView.ADD);
			}
		}else if(requestCode == PICK_FROM_CAMERA)
		{
			if(data != null)
			{
				Uri mImageCaptureUri = data.getData();
				// Sends the picked photo to a crop activity for a 400x400 square; its result comes
				// back as CROP_FROM_CAMERA and is added in ADD mode.
				Intent intent = new Intent("com.android.camera.action.CROP");
				intent.setDataAndType(mImageCaptureUri, "image/*");
				
				intent.putExtra("scale", true);
				intent.putExtra("outputX", 400);
				intent.putExtra("outputY", 400);
				intent.putExtra("aspectX", 1);
				intent.putExtra("aspectY", 1);
				startActivityForResult(intent, CROP_FROM_CAMERA);
			}
		}else if((requestCode == REQ_SUBMIT_OK)) {
            // Both submit outcomes close the hosting activity; any other result code leaves it
            // open.
            if (resultCode == RESULT_SUBMIT_OK) {
                getActivity().finish();
            } else if (resultCode == RESULT_SUBMIT_CANCEL) {
                getActivity().finish();
            }
        }
	}
	
	/**
	 * On KitKat and later only the given file is scanned; older releases broadcast
	 * ACTION_MEDIA_MOUNTED for the whole external storage root.
	 */
	private void allGellaryToImgFile(Context context, Uri imageUri) {
		if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT){
			Intent intent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
			intent.setData(imageUri);
			context.sendBroadcast(intent);
		}
		else{
			context.sendBroadcast(new Intent(Intent.ACTION_MEDIA_MOUNTED, Uri.parse("file://" +  Environment.getExternalStorageDirectory())));
		}
	}
	
	@Override
	public void onUpdate(boolean isAllClear) {
		// A partial update just closes the text editor; a full clear builds a fresh text-entry
		// layout and registers it with DrawView.
		if(!isAllClear){
			//disapperTextBox
			disappearTextBox();
		}else{
			edit_Layout.removeAllViews();
			LayoutInflater inflater = (LayoutInflater)getParentActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			View layout = inflater.inflate(R.layout.text_layout, (ViewGroup) vFrgment.findViewById(R.id.layout));
			final EditText edt_txt = (EditText) layout.findViewById(R.id.edt);
			final Button btn_cancel = (Button) layout.findViewById(R.id.btn);
			RelativeLayout.LayoutParams rllp = new RelativeLayout.LayoutParams(
					ViewGroup.LayoutParams.WRAP_CONTENT,
					ViewGroup.LayoutParams.WRAP_CONTENT);
			rllp.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
			rllp.bottomMargin = previousHeightDiffrence;
			DrawView.addTextLayout(edt_txt, btn_cancel, (RelativeLayout)layout);
		}
	}
	
	/**
	 * Acts only while a text editor is open; it restores the text button image and sets TextOnOff
	 * so that onModeCheck does not close it again.
	 */
	public void disappearTextBox(){
		if(DrawView.getTextLayout() !=null){
			getParentActivity().text_Btn.setBackgroundResource(R.drawable.btn_edit01);
			getParentActivity().TextOnOff = true;
			edit_Layout.removeAllViews();
			text_input_Layout.removeView(DrawView.getTextLayout());
			DrawView.ClearTextLayout();
		}
	}

	@Override
	public void onImageComplete() {
		getParentActivity().TextOnOff = true;
	}

	@Override
	public void onClear(boolean flag, String image) {
		if(DrawView.getTextLayout() !=null){
			text_input_Layout.removeView(DrawView.getTextLayout());
			DrawView.ClearTextLayout();
		}
	}
	/**
	 * Runs when DrawView reports a text item for editing: it enters MODIFY mode, stops drawing
	 * with NULL mode, opens the editor and clears TextOnOff so the next onModeCheck closes it.
	 */
	@Override
	public void onTextColor() {
		setTEXT_MD("MODIFY");
		DrawView.setMode(PhotoSortrView.NULL);
		showKeyboardUI();
		getParentActivity().TextOnOff = false;
	}

	public void setTEXT_MD(String mode){
		TEXT_MD = mode;
	}
	
	public String getTEXT_MD(){
		return TEXT_MD;
	}
	
	public void setDrawViewAddPhoto(String image_url){
		// A null intent makes setImage decode straight from image_url as a local path.
		DrawView.addImageFromDB(setImage(null, image_url), image_url);
	}
	public void setDrawViewAddText(String text, int fontSize, int color){
		DrawView.addTextFromDB(text, fontSize, color);
	}
	public void setDrawViewAddLine(float x, float y, int action){
		DrawView.addLineFromDB(x, y, action);
	}
	public void setDrawViewSetPenSetting(boolean basic, int size, int color) {
		DrawView.setPenSetting(basic,size,color);
	}
	
	/**
	 * Replays the saved items for one worksheet sequence, queried by email, the selected mission's
	 * code and mw_seq. A row with an empty pref_name is a photo or text item placed at its stored
	 * centre, scale and angle; any other row names a SharedPreferences file holding one pen
	 * stroke. Every row marks the page as touched.
	 */
	public void restoreWorksheetFromDB(String mw_seq)
	{
		Cursor cursor = MissionWorkActivity.mDBA.fetchMWAdb(PelrolixConfig.instance().getEmailId(),
				PelrolixConfig.instance().getGloablEMC().get(PelrolixConfig.instance().getSelectedMissionIndex()).g_mission_edu_miss_code,
				mw_seq);

		if(cursor != null)
		{
			PhotoSortrView mDrawView = getDrawView();
			CLog.d("ijk","check mDBA fetchMWAdb "+mw_seq+"/count is "+cursor.getCount()+"/mDrawView is "+mDrawView);
			
			if(cursor.getCount() > 0 && mDrawView != null)
			{
				while(cursor.moveToNext())
				{
					setIsTouch(true);
					
					// Columns 0 to 15 are read by position, so the query must return them in this
					// order.
					int row_id = cursor.getInt(0);
					String email = cursor.getString(1);
					String edu_miss_code = cursor.getString(2);
					String work_code = cursor.getString(3);
					int sheet_index = cursor.getInt(4);
					String draw_type = cursor.getString(5);
					String draw_text = cursor.getString(6);
					int font_size = cursor.getInt(7);
					int paint_color = cursor.getInt(8);
					String image_url = cursor.getString(9);
					float center_x = cursor.getFloat(10);
					float center_y = cursor.getFloat(11);
					float scale_x = cursor.getFloat(12);
					float scale_y = cursor.getFloat(13);
					float angle = cursor.getFloat(14);
					String pref_name = cursor.getString(15);

					if(pref_name.equals("")){

						if(draw_type.equals(PhotoSortrView.IMAGE_PHOTO)){
							if(image_url != null){
								setDrawViewAddPhoto(image_url);
								getDrawView().loadImagesFromDB(getActivity(), center_x, center_y, scale_x, scale_y, angle, 0, 0, "");
							}
						}else if(draw_type.equals(PhotoSortrView.IMAGE_TEXT)){
							if(draw_text != null){
								setDrawViewAddText(draw_text, font_size, paint_color);							
								getDrawView().loadImagesFromDB(getActivity(), center_x, center_y, scale_x, scale_y, angle, font_size, paint_color, draw_text);
							}
						}
					}else{
						SharedPreferences sp = getActivity().getSharedPreferences(pref_name, Context.MODE_PRIVATE);
						
						int sharedPrefAlpha = sp.getInt("alpha", 0);
				        int sharedPrefStroke = (int) sp.getFloat("stroke", 0);
				        int sharedPrefColor = sp.getInt("color", 0);
				        int sharedPrefCount = sp.getInt("count", 0);
				        
				        Boolean sharedPrefPen = false;
				        
				        // Alpha LINE_ALPHA_88 restores a highlighter stroke; LINE_ALPHA_255 or any
				        // other value restores the basic pen.
				        if (sharedPrefAlpha == PhotoSortrView.LINE_ALPHA_255) {
				            sharedPrefPen = true;
				        } else if (sharedPrefAlpha == PhotoSortrView.LINE_ALPHA_88){
				            sharedPrefPen = false;
				        } else {
				            sharedPrefPen = true;
				        }
				        
				        // Points are stored as x0/y0 to x(n-1)/y(n-1). For count 3 the sequence is
				        // START (which also sets the pen), MOVE, END; for count 1 only START is
				        // sent, and for count 0 nothing is drawn.
				        for(int i = 0; i < sharedPrefCount; i++ ) {
				        	if( i == 0 ) {
				        		setDrawViewSetPenSetting(sharedPrefPen, sharedPrefStroke, sharedPrefColor);
				                setDrawViewAddLine((sp.getFloat("x" + i, 0)), (sp.getFloat("y" + i, 0)), PhotoSortrView.LINE_START);
				        	} else if (i == sharedPrefCount -1 ) {
				        		setDrawViewAddLine((sp.getFloat("x" + i, 0)), (sp.getFloat("y" + i, 0)), PhotoSortrView.LINE_END);
				        	} else {
				        		setDrawViewAddLine((sp.getFloat("x" + i, 0)), (sp.getFloat("y" + i, 0)), PhotoSortrView.LINE_MOVE);
				        	}
				        }
					}
				}
			}
			cursor.close();
		}
		isRestoreDone = true;
	}
	
	public Boolean getIsRestoreDone(){
		return isRestoreDone; 
	}

	/**
	 * Applies a pinch zoom to both DrawView and edit_lay so they stay aligned. On an unzoomed page
	 * the pivot is the gesture point; otherwise the pivot moves by the gap between the gesture
	 * point and (px, py). For example, pivot 500, x 300 and px 200 give 600. The result is then
	 * clamped to the layout bounds.
	 */
	@Override
	public void onZoom(float scaleX, float scaleY, float x, float y, float px,
			float py) {

		CLog.d("zoom", "onZoom edit_lay.getWidth():"+edit_lay.getWidth()
				+"/edit_lay.getHeight():"+edit_lay.getHeight());
		CLog.d("zoom", "onZoom edit_lay.getPivotX():"+edit_lay.getPivotX()
				+"/edit_lay.getPivotY():"+edit_lay.getPivotY());
		CLog.d("zoom", "onZoom scalex:"+scaleX
				+"/scaley:"+scaleY);
		CLog.d("zoom", "onZoom pivotcx:"+x
				+"/pivotcy:"+y);
		CLog.d("zoom", "onZoom pivotpx:"+px
				+"/pivotpy:"+py);
		
		float zoom_x = x;
		float zoom_y = y;

		
		if(edit_lay.getScaleX() == 1 && edit_lay.getScaleY() == 1){
			
		}else{
			zoom_x = x-px+edit_lay.getPivotX();
			zoom_y = y-py+edit_lay.getPivotY();
		}
		
		if(zoom_x < 0){
			zoom_x = 0;
		}

		if(zoom_y < 0){
			zoom_y = 0;
		
		}

		// Clamping keeps the pivot inside edit_lay, so the zoom never anchors outside the page.
		if(zoom_x > edit_lay.getWidth()){
			zoom_x = edit_lay.getWidth();
		}

		if(zoom_y > edit_lay.getHeight()){
			zoom_y = edit_lay.getHeight();
		}
		
		CLog.d("zoom", "onZoom xCalcu:"+zoom_x
				+"/yCalcu:"+zoom_y);
		
		DrawView.setLayoutScale(scaleX, scaleY);
		DrawView.setLayoutPivot(zoom_x, zoom_y);
		CLog.d("zoom", "DrawView.mUIType:"+DrawView.mUIType);
		
		edit_lay.setScaleX(scaleX);
		edit_lay.setScaleY(scaleY);
		edit_lay.setPivotX(zoom_x);
		edit_lay.setPivotY(zoom_y);
	}
	
	/**
	 * Pans by moving the pivot of both views by (x, y), clamped to the layout. For example, pivot
	 * 950 plus 80 on a 1000-wide layout gives 1030, which is clamped to 1000.
	 */
	@Override
	public void onMove(float x, float y) {
		CLog.d("zoom", "onMove edit_lay.getPivotX():"+edit_lay.getPivotX()
				+"/edit_lay.getPivotY():"+edit_lay.getPivotY());
		CLog.d("zoom", "onMove pivotx:"+x
				+"/pivoty:"+y);

		float move_x = (edit_lay.getPivotX()+x);
		float move_y = (edit_lay.getPivotY()+y);
		
		if(move_x < 0){
			move_x = 0;
		}

		if(move_y < 0){
			move_y = 0;
		
		}

		if(move_x > edit_lay.getWidth()){
			move_x = edit_lay.getWidth();
		}

		if(move_y > edit_lay.getHeight()){
			move_y = edit_lay.getHeight();
		}
		
		CLog.d("zoom", "onMove xCalcu:"+move_x
				+"/yCalcu:"+move_y);
		
		DrawView.setLayoutPivot(move_x, move_y);
		
		edit_lay.setPivotX(move_x);
		edit_lay.setPivotY(move_y);
		
		
		
	}
	
	/**
	 * Returns the centre of the visible region in unscaled layout coordinates. The visible width
	 * is width/scale, and its left edge is pivot/width*(width-visible). Example: width 1000, scale
	 * 2, pivot 1000 gives a visible width of 500, an offset of 500 and a centre of 750.
	 */
	public float getCenterX(){
		float width = edit_lay.getWidth();
		float vwidth = width/edit_lay.getScaleX();
		float pX = (edit_lay.getPivotX()/width)*(width-vwidth);
		return (vwidth+pX+pX)/2;
	}
	
	/**
	 * Same calculation on the vertical axis, using height, scaleY and pivotY.
	 */
	public float getCenterY(){
		float height = edit_lay.getHeight();
		float vheight = height/edit_lay.getScaleY();
		float pY = (edit_lay.getPivotY()/height)*(height-vheight);
		return (vheight+pY+pY)/2;
	}
	
	@Override
	public void onClick(View v) {
	}
	/**
	 * Called by DrawView to close whatever is open. It uses the parent activity's flags: the erase
	 * box when del_clicks is false, a pending pen choice when p_clicks is false, and the text
	 * editor and keyboard when TextOnOff is false, which then returns DrawView to MOVE mode.
	 */
	@Override
    public void onModeCheck()
    {
        if (! getParentActivity().del_clicks)
        {
			CLog.d("zoom","disappearEraseBox!");
			disappearEraseBox();
        }
        if (! getParentActivity().p_clicks) {
			CLog.d("zoom","setPenState!!");
            setPenState();
        }
        if (! getParentActivity().TextOnOff) {
			CLog.d("zoom","disappearTextBox!!!");
			((InputMethodManager) getParentActivity().getSystemService(Activity.INPUT_METHOD_SERVICE))
				.hideSoftInputFromWindow(DrawView.getEditText().getWindowToken(), 0);
			disappearTextBox();
			DrawView.mUIType = PhotoSortrView.MOVE;
        }
    }
	
	/**
	 * Runs the send: the background thread prepares folders, counts touched pages and paces one
	 * progress step per page. Each capture runs in onProgressUpdate, which AsyncTask runs on the
	 * main thread, where the views and drawing caches are read. When progress reaches 100, the
	 * thumbnail paths go to global config and SubmitActivity starts.
	 */
	public class ProgressDlg extends AsyncTask<ArrayList<Bitmap>, Integer, Void> {

		private Context mContext;

	    ProgressDlg(Context c){
		 this.mContext = c;
		 
		 }

		ProgressDialog dialog;
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			// The dialog cannot be cancelled, so the user waits until every page is written.
			dialog = new ProgressDialog( mContext);
			dialog.setMessage(getString(R.string.missworkf_op6));
			dialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
			dialog.setCancelable(false);
			dialog.show();
			// Each send lists only the thumbnails it writes itself.
			GalleryPath.clear();
		}

		@Override
		protected void onPostExecute(Void result) {
			super.onPostExecute(result);
			dialog.dismiss();
		}



		@Override
		protected Void doInBackground(ArrayList<Bitmap>... params) {
			
			ArrayList<Fragment> fr = getParentActivity().getArrMissionWorkFrgments();
			// Folders are emptied before the first publishProgress, so every capture writes into a
			// fresh temp and temp2.
			directoryInitialize();
					
			
			int arListSize = fr.size();
			int progressNum = 0;
			
			for(int i=0; i< arListSize; i++){
			    MissionWorkFragment fmt = (MissionWorkFragment) fr.get(i);
			    if(fmt.getIsTouch()){
			        ++ progressNum;
			    }
			}
			
			int orderNum = 0;
			for(int i=0; i< arListSize; i++){
				MissionWorkFragment fmt = (MissionWorkFragment) fr.get(i);
				if(fmt.getIsTouch()){
					++orderNum;
					// Example: with 3 touched pages, percent is 33, 66 and then exactly 100 on the
					// last one. With no touched page this loop body never runs, so there is no
					// division by zero and no submit.
					int percent = (100 * orderNum) / progressNum;	// 현재 순번/분할량	
					int delay = 500;
					try {
						Thread.sleep(delay);
					} catch (InterruptedException ie) {
						ie.printStackTrace();
					}
					// The values are percent, position in the fragment list, zero-based order
					// among touched pages, and the total count of touched pages.
					publishProgress(new Integer[] { percent, i, orderNum-1, progressNum });
				}
			}
			return null;
		}

		@Override
		protected void onProgressUpdate(Integer... values) {
		    
			super.onProgressUpdate(values);
			int percent = values[0];
			int idx = values[1];
			int progress = values[2];
			int allAmountOfProgress = values[3];
			dialog.setProgress(percent);

			// Captures run in the order the main thread receives the updates, which matches
			// orderNum.
			captureFragmentsOneByOne(idx, progress);
			
			if(percent == 100){
                

				PelrolixConfig.instance().getGlobalMSP().ms_ImgPath = new ArrayList<String>();
				for(String strPath : GalleryPath) {
					PelrolixConfig.instance().getGlobalMSP().ms_ImgPath.add(strPath);
				}
				
				Intent intent = new Intent(getParentActivity(), SubmitActivity.class);
				// rsize is the number of touched pages, passed as a string.
				intent.putExtra("rsize", Integer.toString(allAmountOfProgress));
                startActivityForResult(intent, REQ_SUBMIT_OK);
                
			}
			
		}

	}
	
	/**
	 * Downloads the page image on a background thread, then sets it as the background of each
	 * queued layout and replays the saved worksheet on the main thread.
	 */
	public class DownloadMWImageTaskForMission extends AsyncTask<ArrayList<String>, Void, ArrayList<Bitmap>>
	{
	    private Activity mContext;
		ArrayList<LinearLayout> llImages;
		ArrayList<Bitmap> bmStreams;
		public int mDeviceType = PelrolixConfig.instance().getGlobalCP().g_DeviceType;
		
		public String mWorkCode;
		
		ProgressDialog imgDialog;

	    public DownloadMWImageTaskForMission(ArrayList<LinearLayout> ll, Activity context, String workCode) {
	    	llImages = ll;
	    	mContext = context;
	    	
	    	mWorkCode = workCode;
	    }
	    
	    @Override
	    protected void onPreExecute() {
			super.onPreExecute();
	    	mLoadingProgressBar.setVisibility(View.VISIBLE);
		}
	    
	    @Override
	    protected ArrayList<Bitmap> doInBackground( ArrayList<String>...params) {
	        bmStreams = new ArrayList<Bitmap>();
	        // Runs once per layout, but every pass reads the first URL in the first list.
	        for(int i = 0; i < llImages.size(); i++)
	        {
	            try {
	            	String imgDownloadPath = params[0].get(0);
					InputStream in = new URL(imgDownloadPath).openStream();
					BitmapFactory.Options options = new BitmapFactory.Options();
					options.inJustDecodeBounds = false;
					options.inPreferredConfig = Bitmap.Config.RGB_565;
					options.inPurgeable = true;
					options.inDither = true;
					options.inSampleSize = 1;
	                Bitmap bitmap = BitmapFactory.decodeStream(in, null, options);	                

                    int realWidth = 0, realHeight = 0;
                    
                    realWidth = PelrolixConfig.instance().getDesiredWidth();
                    realHeight = PelrolixConfig.instance().getDesiredHeight();
                    
                    // When either side exceeds the configured size, the image is scaled to exactly
                    // that size, so its aspect ratio can change. Smaller images are kept as they
                    // are.
                    if(options.outWidth > realWidth || options.outHeight > realHeight){
                        // 지정 크기로 축소
                        Bitmap tmp = Bitmap.createScaledBitmap(bitmap, realWidth, realHeight, true);
                        bitmap.recycle();
                        bmStreams.add(tmp);
                        
                    } else{
                        bmStreams.add(bitmap);

                    }
                          
	                in.close();
	                System.gc();
	            } catch (Exception e) {
	                e.printStackTrace();
	            }
	        }
	        return bmStreams;       
		}
	    
	    @Override
	    protected void onPostExecute(ArrayList<Bitmap> result) {
	    	// Kept so onDestroy can recycle these bitmaps.
	    	bmStreamForRecycle = result;
	        // Bitmap i goes to layout i, and only as many layouts as there are bitmaps are filled.
	        // The saved worksheet is replayed afterwards, on top of the background.
	        for(int i = 0; i < result.size(); i++)
	        {
	            BitmapDrawable bmpDraw = new BitmapDrawable(result.get(i));	            
	            llImages.get(i).setBackgroundDrawable(bmpDraw);
	        }
	        
	        // 저장된 작업 복원
	        restoreWorksheetFromDB(mWorkCode);	        
	        mLoadingProgressBar.setVisibility(View.GONE);
	        
	        // DrawView is null after onDestroy, so this check skips sizing when the fragment is
	        // already gone; otherwise DrawView gets the current size of edit_lay.
	        if(DrawView != null)
	        	DrawView.setLayoutSize(edit_lay.getWidth(), edit_lay.getHeight());
	    }
	    
	}
	
}
