/*
 * Loads result images from external storage into a grid of checkable cells, lets the user add more
 * pictures from the gallery, and uploads the checked images with their thumbnails before
 * submitting a mission record. Init reads the "rsize" extra and starts DoFindImageList, which
 * decodes the files off the UI thread and then builds ImageAdapter over the shared
 * mThumbImageInfoList. Sending uses sendSubmitData (transfer manager) for REAL or TEST server
 * types and sendLocalData (multipart posts) otherwise. Both then post the submission with
 * mResponseHandler, whose message 1 closes the progress dialog, starts the push request and
 * finishes with the OK result. Thumbnail paths live in the global ms_ImgPath list, which
 * saveThumbImg appends to and the send code reads by position.
 */
package net.pelrolix.activity;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.os.StrictMode;
import android.provider.MediaStore;
import android.text.format.DateFormat;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.sdk.android.oss.OSS;
import com.amazonaws.mobileconnectors.s3.transfermanager.TransferManager;
import com.amazonaws.mobileconnectors.s3.transfermanager.Upload;

import soldelix.apiclass.PelrolixConfig;
import soldelix.apiclass.GalleryItem;
import soldelix.apiclass.HTTP_Network;
import soldelix.apiclass.UploadFileList;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Random;

import net.pelrolix.R;
import net.pelrolix.util.CLog;
import net.pelrolix.util.PelrolixUtil;

import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.NameValuePair;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.ResponseHandler;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.ContentType;
import org.apache.http.entity.mime.HttpMultipartMode;
import org.apache.http.entity.mime.MultipartEntity;
import org.apache.http.entity.mime.content.FileBody;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Screen for reviewing and submitting mission result images; it listens for clicks on the exit
 * area and on the cancel, send and add-file buttons.
 */
public class SubmitActivity extends Activity implements View.OnClickListener {

	GridView mGvSubmit;
	TextView mTvSndMsg;
	public Button mBtnCancel, mBtnSend, mBtnAdd;
	public int nResult;
	private TransferManager manager;
	private OSS oss;
	ProgressDialog mLoagindDialog;
	ImageAdapter mListAdapter;
	/**
	 * Request code for the gallery pick, matched again in onActivityResult.
	 */
	private final int REQ_SUBMIT_RESULT = 800;
	/**
	 * Result codes returned to the calling activity through setResult: OK after a successful
	 * submission, CANCEL on back, cancel or exit.
	 */
	private final int RESULT_SUBMIT_OK = 1401;
	private final int RESULT_SUBMIT_CANCEL = 1402;
	/**
	 * Both values are read from the global config once, when the activity object is constructed,
	 * so later config changes are not seen here.
	 */
	String mUserType = PelrolixConfig.instance().getGlobalUC().g_user_type;
	public int mDeviceType = PelrolixConfig.instance().getGlobalCP().g_DeviceType;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Must run before setContentView, or the window feature request is rejected.
		requestWindowFeature(Window.FEATURE_NO_TITLE);

		WindowManager.LayoutParams layoutParams = getWindow().getAttributes();
		// Assigning the field rather than OR-ing it leaves FLAG_DIM_BEHIND as the only window
		// flag; with dimAmount 0.5 whatever lies behind this window is darkened by half.
		layoutParams.flags = WindowManager.LayoutParams.FLAG_DIM_BEHIND;
		layoutParams.dimAmount = 0.5f;
		getWindow().setAttributes(layoutParams);

		setContentView(R.layout.activity_submit);

		// Orientation is locked to portrait on every API level except 26.
		if(Build.VERSION.SDK_INT != Build.VERSION_CODES.O) {
			this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		}

		Init();

	}

	/**
	 * Binds the views and listeners first, then starts the image load, because the load task ends
	 * by setting an adapter on mGvSubmit.
	 */
	private void Init() {
        mGvSubmit = (GridView) findViewById(R.id.gv_result_submit_imagelist);
        mTvSndMsg = (EditText) findViewById(R.id.et_result_submit_explain);
        mBtnCancel = (Button) findViewById(R.id.btn_result_submit_cancel);
        mBtnSend = (Button) findViewById(R.id.btn_result_submit_send);
        mBtnAdd = (Button)findViewById(R.id.btn_result_submit_addfile);
        mBtnCancel.setOnClickListener(this);
        mBtnSend.setOnClickListener(this);
        mBtnAdd.setOnClickListener(this);
		
        rl_btn_exit = (RelativeLayout)findViewById(R.id.rl_btn_exit);
		rl_btn_exit.setOnClickListener(this);

		Intent intent = getIntent();
		// The caller must pass the result count as a decimal string under "rsize"; it decides how
		// many resultN.png files findThumbList decodes.
		nResult = Integer.parseInt(intent.getStringExtra("rsize"));

		// The list must exist before the task starts, because findThumbList appends to it from the
		// worker thread.
		mThumbImageInfoList = new ArrayList<GalleryItem>();
		LoadCacheResult(nResult);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	/**
	 * Empties the local list, the global thumbnail path list and the adapter's data, recycling the
	 * decoded bitmaps; mArrData is the same list object as mThumbImageInfoList, since updateUI
	 * passes that list to the adapter.
	 */
	private void clearBitmapData(){
		if(mThumbImageInfoList.size() > 0) {
			mThumbImageInfoList.clear();
		}

		if(PelrolixConfig.instance().getGlobalMSP().ms_ImgPath.size() > 0){
			PelrolixConfig.instance().getGlobalMSP().ms_ImgPath.clear();
		}

		if(mListAdapter.mArrData.size() > 0) {
			for (int i =0; i < mListAdapter.mArrData.size(); i++){
				mListAdapter.mArrData.get(i).getBitmap().recycle();
				mListAdapter.mArrData.get(i).setBitmap(null);
				mListAdapter.mArrData.clear();
			}
		}
		// Requests a collection so the recycled bitmap memory can be reclaimed before the activity
		// closes.
		System.gc();
	}

	/**
	 * Starts the background decode; the image count comes from the nResult field.
	 */
	void LoadCacheResult(int rsize) {
		new DoFindImageList().execute();
	}
	
	/**
	 * Runs on the AsyncTask worker thread and adds exactly one GalleryItem per index, even when
	 * decoding fails and the bitmap is null, so the return value always equals nResult; for
	 * example nResult 3 decodes result0.png, result1.png and result2.png and returns 3.
	 */
	private long findThumbList() {
		BitmapFactory.Options options = null;
		Bitmap bmp = null;

		long photoMs = 0;
		String sd = Environment.getExternalStorageDirectory()
				.getAbsolutePath()
				+ "/soldelix/temp/";

		for (int i = 0; i < nResult; i++) {
			GalleryItem info = new GalleryItem();
			// Files are expected as result0.png to result(n-1).png under /soldelix/temp/ on external
			// storage, one for each of the nResult results.
			String file = sd + "result" + Integer.toString(i) + ".png";
			info.setPath(file);
			options = new BitmapFactory.Options();
			options.inJustDecodeBounds = false;
			// RGB_565 stores two bytes per pixel with no alpha, halving memory compared with
			// ARGB_8888.
			options.inPreferredConfig = Bitmap.Config.RGB_565;
			options.inDither = true;
			
			File fileInfo = new File(file);
			// Files over 100000 bytes are sampled more coarsely; a missing file has length 0,
			// takes the factor of 4, and decodeFile then returns null.
			if (fileInfo.length() > 100000)
			{
				options.inSampleSize = 10;
			} else {
				// A sample size of 4 shrinks each side to a quarter, so a 2000x1500 image decodes
				// to 500x375.
				options.inSampleSize = 4;
			}

			CLog.d("JH", "SubmitActivity ThumbImage SampleSize ? "
					+ options.inSampleSize);

			bmp = BitmapFactory.decodeFile(file, options);
			
			CLog.d("ijk", "findThumbList /No is "+ i + " /bmp is " + bmp);
			info.setBitmap(bmp);
			// Every loaded result starts checked, so all of them are sent unless the user taps
			// them off.
			info.setCheckedState(true);
			mThumbImageInfoList.add(info);
			photoMs++;
		}
		return photoMs;
	}

	/**
	 * Called from onPostExecute on the UI thread; mListAdapter stays null until this runs.
	 */
	private void updateUI() {
		mListAdapter = new ImageAdapter(this, R.layout.gallery_cell, mThumbImageInfoList);
		mGvSubmit.setAdapter(mListAdapter);
	}

	/**
	 * Collects the checked images into mFL and, in the same order, the thumbnail paths at matching
	 * positions into mSndThumbList, then starts the upload on a worker thread.
	 */
	public void SendMissionWorkResult() {

		initProgressDialog();
		
		UploadFileList uploadFileList = new UploadFileList();
		uploadFileList.setSW(1);
		uploadFileList.setObjActivity(SubmitActivity.this);
		uploadFileList.setSessionCode(PelrolixConfig
				.instance().getGlobalUC().g_session_code);
		List<File> mFL = new ArrayList<File>();
		mSndThumbList = new ArrayList<String>();
		for (int i = 0; i < mThumbImageInfoList.size(); i++) {
			if (mThumbImageInfoList.get(i).getCheckedState() == true) {
				mFL.add(new File(mThumbImageInfoList.get(i).getPath()));
				// 썸네일은 목록 위치 그대로 ms_ImgPath 에서 가져와 mFL 과 같은 순서로 둔다.
				if (PelrolixConfig.instance().getGlobalMSP().ms_ImgPath.size() > i) {
					mSndThumbList.add(PelrolixConfig.instance().getGlobalMSP().ms_ImgPath.get(i));
				}
			}
		}
		
		if(mFL.size() > 0) {
			// The bar counts finished image pairs; for example 3 checked images give a maximum of
			// 3, and each pair uploaded adds 1.
			HProgressDialog.setMax(mFL.size());
			HProgressDialog.setProgress(0);
			HProgressDialog.show();

			uploadFileList.setSndFileList(mFL);

			// The server type alone picks the upload route; both routes end in the same
			// submitMission request.
			if (PelrolixConfig.mServerType == PelrolixConfig.ServerType.REAL
					|| PelrolixConfig.mServerType == PelrolixConfig.ServerType.TEST) {
				sendSubmitData(uploadFileList);
			} else {
				sendLocalData(uploadFileList);
			}
		}else{
			// With nothing checked, nothing is uploaded; the dialog built above is never shown.
			Toast.makeText(this, R.string.submit_op4, Toast.LENGTH_SHORT).show();
		}
	}
	
	ProgressDialog HProgressDialog;
	List<String> mSndThumbList;
	/**
	 * Builds a new horizontal progress dialog on each call; it cannot be cancelled by back or an
	 * outside touch, so it stays up until the response handler or an upload failure dismisses it.
	 */
	private void initProgressDialog(){
		HProgressDialog = new ProgressDialog(this);
		HProgressDialog.setIcon(R.drawable.inslogo100);
		HProgressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
		HProgressDialog.setOwnerActivity(this);
		HProgressDialog.setCancelable(false);
		HProgressDialog.setCanceledOnTouchOutside(false);
		HProgressDialog.setTitle(R.string.submit_op2);
		HProgressDialog.setMessage(getString(R.string.submit_op3));
	}

	/**
	 * The result is set before finish so the caller receives RESULT_SUBMIT_OK.
	 */
	private void finishSubmit() {

		setResult(RESULT_SUBMIT_OK);
		clearBitmapData();
		finish();
	}

	/**
	 * Back sets the cancel result and frees the bitmaps; returning super.onKeyDown lets the
	 * default handling close the activity.
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event){
		if(keyCode == KeyEvent.KEYCODE_BACK){
			setResult(RESULT_SUBMIT_CANCEL);
			clearBitmapData();
		}
		return super.onKeyDown(keyCode, event);
	}

	/**
	 * On a worker thread, each file goes up as two multipart posts to the upload endpoint: the
	 * image as part "images" and its thumbnail as part "images2". The download URLs are gathered
	 * in matching order and then used to post the submission.
	 */
	protected void sendLocalData(final UploadFileList fileList) {
		Thread thSendLocalData = new Thread(new Runnable() {
			public void run() {

				String sessionCode = fileList.getSessionCode();
				String prefixURL = PelrolixConfig.instance().getDownloadPrefixURL()
						+ "insuser/" + sessionCode + "/temp/";
				List<String> downUrlList = new ArrayList<String>();
				List<String> downUrlList2 = new ArrayList<String>();
				// Relaxes StrictMode for this worker thread only, so the blocking network calls
				// below are not flagged.
				if (Build.VERSION.SDK_INT > 9) {
					StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder()
							.permitAll().build();
					StrictMode.setThreadPolicy(policy);
				}
				try {
					for (int i = 0; i < fileList.getSndFileList().size(); i++) {
						String namePrefix = "t";
						String namePrefix2 = "th";
						// Each name is the prefix, a 14-digit timestamp and the loop index; for
						// index 2 the image becomes "t" + timestamp + "2.png" and the thumbnail
						// "th" + timestamp + "2.png".
						String dateFileName = namePrefix
								+ DateFormat.format("yyyyMMddhhmmss",
										new Date()).toString();
						String dateFileName2 = namePrefix2
								+ DateFormat.format("yyyyMMddhhmmss",
										new Date()).toString();
						String fileInfo = dateFileName
								+ Integer.toString(i) + ".png";
						String fileInfo2 = dateFileName2
								+ Integer.toString(i) + ".png";

						// The source path comes from position i of the send list, which holds only
						// the checked images.
						final String imagefileName = fileList.getSndFileList().get(i)
								.getPath();
						
						HttpClient httpclient = new DefaultHttpClient();
						HttpPost httppost = new HttpPost(
								PelrolixConfig.instance().getPrefixURL()
										+ "upload/fileupload.jsp?session="
										+ sessionCode + "&upload_type=temp");
						MultipartEntity mpEntity = new MultipartEntity(
								HttpMultipartMode.BROWSER_COMPATIBLE);

						File imgFileName = new File(imagefileName);
						// Only the file name of finalFile is used, as the name sent in the
						// multipart body; the directory part has no effect on the upload.
						String scopePath = imgFileName.getCanonicalPath();
						String dirPath = scopePath.substring(0,
								scopePath.lastIndexOf("/") + 1);
						File finalFile = new File(dirPath + fileInfo);
						// The local file is sent under the generated name and keeps its own, so the
						// server receives it under the same name that is listed in work_list.
						FileBody bin = new FileBody(imgFileName, ContentType.DEFAULT_BINARY, finalFile.getName());

						// The thumbnail for image i is taken from the send thumbnail list at the same
						// index, which pairs it with the checked image above.
						String images2fileName = mSndThumbList.get(i);

						HttpClient httpclient2 = new DefaultHttpClient();
						HttpPost httppost2 = new HttpPost(
								PelrolixConfig.instance().getPrefixURL()
										+ "upload/fileupload.jsp?session="
										+ sessionCode + "&upload_type=temp");
						MultipartEntity mpEntity2 = new MultipartEntity(
								HttpMultipartMode.BROWSER_COMPATIBLE);

						File imgFileName2 = new File(images2fileName);
						String scopePath2 = imgFileName2.getCanonicalPath();
						String dirPath2 = scopePath2.substring(0,
								scopePath2.lastIndexOf("/") + 1);
						File finalFile2 = new File(dirPath2 + fileInfo2);
						FileBody bin2 = new FileBody(imgFileName2, ContentType.DEFAULT_BINARY, finalFile2.getName());

						// Each URL is prefix + "insuser/" + session + "/temp/" + generated name,
						// the location the upload above is expected to reach.
						downUrlList.add(prefixURL + fileInfo);
						mpEntity.addPart("images", bin);
						CLog.d("JH", "Submit.Local URL : " + prefixURL
								+ fileInfo);
						httppost.setEntity(mpEntity);
						// execute blocks until the server replies, so the thumbnail post for the
						// same index starts only after the image post completes.
						httpclient.execute(httppost);

						downUrlList2.add(prefixURL + fileInfo2);
						CLog.d("JH", "Submit.Local URL2 : " + prefixURL
								+ fileInfo2);

						mpEntity2.addPart("images2", bin2);

						httppost2.setEntity(mpEntity2);
						httpclient2.execute(httppost2);

						if (HProgressDialog == null) {
							initProgressDialog();
						}
						// Advances the bar once per pair, after both posts for this index have
						// returned.
						HProgressDialog.incrementProgressBy(1);
					}
				} catch (IOException e) {
					e.printStackTrace();
					// A failed upload submits nothing; the dialog closes so the user can send again.
					runOnUiThread(new Runnable() {
						public void run() {
							HProgressDialog.dismiss();
						}
					});
					return;
				}

				HTTP_Network request = new HTTP_Network();
				request.nAPI = 30;
				// Routes the submission reply through mResponseHandler, so only an HTTP 200 with a
				// body closes the screen.
				request.responseHandler = mResponseHandler;
				ArrayList<NameValuePair> params = null;

				JSONObject jsonObject = new JSONObject();
				JSONArray jsonArray = new JSONArray();

				// UploadFile to Server
				try {
					params = new ArrayList<NameValuePair>();
					params.add(new BasicNameValuePair("session",
							PelrolixConfig.instance().getGlobalUC().g_session_code));
					params.add(new BasicNameValuePair("edu_code",
							PelrolixConfig.instance().getGlobalEC()
									.get(PelrolixConfig.instance().getSelectedEduIndex()).g_edu_code));
					params.add(new BasicNameValuePair("team_code",
							PelrolixConfig.instance().getGlobalTC().g_team_code));

					// ToJSONArray to DownloadURL
					for (int i = 0; i < downUrlList.size(); i++) {
						JSONObject val = new JSONObject();
						try {

							val.put("work_img", downUrlList.get(i));
							val.put("work_thum_img", downUrlList2.get(i));
							jsonArray.put(val);
						} catch (JSONException e) {
							e.printStackTrace();
						}
					}
					try {
						jsonObject.put("work_list", jsonArray);
					} catch (JSONException e) {
						e.printStackTrace();
					}

					String defaultDesc = getString(R.string.submit_op5);
					if(mTvSndMsg.getText().toString() != null){
						// The text typed in the explanation field is sent as mission_desc.
						params.add(new BasicNameValuePair("mission_desc", mTvSndMsg.getText().toString()));
					}else{
                     	params.add(new BasicNameValuePair("mission_desc", defaultDesc));
					}

					// Sent as a JSON string of the form {"work_list":[...]}.
					params.add(new BasicNameValuePair("mission_data",
							jsonObject.toString()));
					// The selected mission index in the global config must point at an existing
					// entry, or get throws and the catch below only prints the stack trace.
					params.add(new BasicNameValuePair("mission_code",
							PelrolixConfig.instance().getGloablEMC()
									.get(PelrolixConfig.instance().getSelectedMissionIndex()).g_mission_code));

					params.add(new BasicNameValuePair("org_code",
							PelrolixConfig.instance().getGlobalUC().g_org_code));
					params.add(new BasicNameValuePair("party_code",
							PelrolixConfig.instance().getGlobalUC().g_party_code));
					params.add(new BasicNameValuePair("theme_type",
							PelrolixConfig.instance().getGloablEMC()
									.get(PelrolixConfig.instance().getSelectedMissionIndex()).g_mission_theme_type));

					// Reached only when no upload above failed with an IOException, so work_list
					// holds every checked image.
					request.requestPost(
							PelrolixUtil.jspConvertToDo(PelrolixConfig.instance().getPrefixURL() + "Education/submitMission.jsp"),
							params);
				} catch (Exception exception) {
					exception.printStackTrace();
				}
			}
		});
		thSendLocalData.start();
	}

	/**
	 * On a worker thread, uploads each image and its thumbnail through the transfer manager into
	 * bucket "insuser" under the key session/temp/name, waits for both transfers, and then posts
	 * the same submission parameters as the local route.
	 */
	protected void sendSubmitData(final UploadFileList fileList) {
		Thread thSendSubmitData = new Thread(new Runnable() {
			public void run() {

				String sessionCode = fileList.getSessionCode() + "/";
				final String dirPath = sessionCode + "temp/";
				List<String> downUrlList = new ArrayList<String>();
				List<String> downUrlList2 = new ArrayList<String>();


				final String prefixURL = PelrolixConfig.instance()
						.getDownloadPrefixURL() + "insuser/" + dirPath;
				// A new transfer manager is stored in the field for each send and shut down after
				// the loop.
				manager = PelrolixUtil.AWSUtil.getAWSTransferManager(getApplicationContext());
				for (int i = 0; i < fileList.getSndFileList().size(); i++) {
					String namePrefix = "t";
					String namePrefix2 = "th";
					String dateFileName = namePrefix
							+ DateFormat.format("yyyyMMddhhmmss", new Date())
							.toString();
					String dateFileName2 = namePrefix2
							+ DateFormat.format("yyyyMMddhhmmss", new Date())
							.toString();
					String fileInfo = dateFileName + Integer.toString(i)
							+ ".png";
					String fileInfo2 = dateFileName2 + Integer.toString(i)
							+ ".png";

					// The transfer starts right away; File.toString gives the path of the checked
					// image.
					Upload upload = manager.upload("insuser", dirPath + fileInfo,
							new File(fileList.getSndFileList().get(i)
									.toString()));

					// Only an image with a thumbnail at the same index is listed in work_list and
					// counted on the progress bar; an image without one is still uploaded but left
					// out of both.
					if (mSndThumbList.size() > i) {
						Upload upload2 = manager.upload("insuser", dirPath + fileInfo2,
								new File(mSndThumbList.get(i)));

						downUrlList.add(prefixURL + fileInfo);
						downUrlList2.add(prefixURL + fileInfo2);
						if (HProgressDialog == null) {
							Looper.prepare();
							initProgressDialog();
							Looper.loop();
						}
						HProgressDialog.incrementProgressBy(1);
						if (upload.isDone()) {
							upload2.isDone();
						}

						try {
							// Blocks this worker thread until both transfers end, so pairs go up
							// one at a time; an interrupt is printed and the loop moves on.
							upload.waitForCompletion();
							upload2.waitForCompletion();

						} catch (InterruptedException e) {
							e.printStackTrace();
						}
					}
				}

				manager.shutdownNow(); // Transfer manager를 종료한다.(진행 중일 경우 중지한다)

				HTTP_Network request = new HTTP_Network();
				request.nAPI = 30;
				request.responseHandler = mResponseHandler;
				ArrayList<NameValuePair> params = null;

				JSONObject jsonObject = new JSONObject();
				JSONArray jsonArray = new JSONArray();

				// UploadFile to Server
				try {
					params = new ArrayList<NameValuePair>();
					params.add(new BasicNameValuePair("session",
							PelrolixConfig.instance().getGlobalUC().g_session_code));
					params.add(new BasicNameValuePair("edu_code",
							PelrolixConfig.instance().getGlobalEC()
									.get(PelrolixConfig.instance().getSelectedEduIndex()).g_edu_code));
					params.add(new BasicNameValuePair("team_code",
							PelrolixConfig.instance().getGlobalTC().g_team_code));
					// ToJSONArray to DownloadURL
					for (int i = 0; i < downUrlList.size(); i++) {
						JSONObject val = new JSONObject();
						try {

							val.put("work_img", downUrlList.get(i));
							val.put("work_thum_img", downUrlList2.get(i));
							jsonArray.put(val);
						} catch (JSONException e) {
							e.printStackTrace();
						}
					}
					try {
						jsonObject.put("work_list", jsonArray);
					} catch (JSONException e) {
						e.printStackTrace();
					}

					params.add(new BasicNameValuePair("mission_data",
							jsonObject.toString()));

					String defaultDesc = getString(R.string.submit_op5);
						if(mTvSndMsg.getText().toString() != null){
							params.add(new BasicNameValuePair("mission_desc", mTvSndMsg.getText().toString()));
						}else{
							params.add(new BasicNameValuePair("mission_desc", defaultDesc));
						}

					params.add(new BasicNameValuePair("mission_code",
							PelrolixConfig.instance().getGloablEMC()
									.get(PelrolixConfig.instance().getSelectedMissionIndex()).g_mission_code));
					params.add(new BasicNameValuePair("org_code",
							PelrolixConfig.instance().getGlobalUC().g_org_code));
					params.add(new BasicNameValuePair("party_code",
							PelrolixConfig.instance().getGlobalUC().g_party_code));
					params.add(new BasicNameValuePair("theme_type",
							PelrolixConfig.instance().getGloablEMC()
									.get(PelrolixConfig.instance().getSelectedMissionIndex()).g_mission_theme_type));
				} catch (Exception exception) {
					exception.printStackTrace();
				}

				// The request runs outside the try, so it is sent with whatever parameters were
				// added before any exception.
				CLog.d("JH", "Submit parmas");

				request.requestPost(
						PelrolixUtil.jspConvertToDo(PelrolixConfig.instance().getPrefixURL() + "Education/submitMission.jsp"),
						params);
			}
		});
		thSendSubmitData.start();
	}

	/**
	 * On HTTP 200 with a body, sends message 1 to the UI handler; any other status throws
	 * ClientProtocolException to the code running the handler. The return value is always null.
	 */
	ResponseHandler<String> mResponseHandler = new ResponseHandler<String>() {
		public String handleResponse(HttpResponse response)
				throws ClientProtocolException, IOException {
			int code = response.getStatusLine().getStatusCode();

			CLog.d("JH", "상태코드는 ? " + code);

			if (code == HttpStatus.SC_OK) {
				if (response.getEntity() != null) {
					Message message = handler.obtainMessage();
					message.what = 1;
					handler.sendMessage(message);
				}
			} else {
				throw new ClientProtocolException("Unexpected response status: "
						+ code);
			}

			return null;
		}
	};

	/**
	 * Same status check as mResponseHandler, but a success posts message 2, which starts another
	 * push request.
	 */
	ResponseHandler<String> mPushResponseHandler = new ResponseHandler<String>() {
		public String handleResponse(HttpResponse response)
				throws ClientProtocolException, IOException {
			int code = response.getStatusLine().getStatusCode();

			if (code == HttpStatus.SC_OK) {
				if (response.getEntity() != null) {
					Message message = handler.obtainMessage();
					message.what = 2;
					handler.sendMessage(message);
				}
			} else {
				throw new ClientProtocolException("Unexpected response status: "
						+ code);
			}

			return null;
		}
	};

	/**
	 * Created while the activity is built on the main thread, so messages sent from worker threads
	 * are handled on the UI thread, where dialogs and finish may be called.
	 */
	Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {

			// Message 1 dismisses the dialog, sends the push, sets the OK result and finishes.
			// Message 3, sent after a push, matches no branch here.
			if (msg.what == 1) {
				if (HProgressDialog != null) {
					HProgressDialog.dismiss();
					HProgressDialog = null;
				}
				// The push runs on its own thread and keeps running after finishSubmit closes this
				// screen.
				pushSendSubmit();
				finishSubmit();

			} else if (msg.what == 2) {
				pushSendSubmit();
			}
		}
	};

	/**
	 * Sends the push notice for the submitted mission on a worker thread with the session, edu,
	 * mission and team codes; it uses request rather than requestPost, and its reply goes to
	 * mPushSendSubmitResponseHandler.
	 */
	public void pushSendSubmit() {

		Thread thPushSendSubmit = new Thread(new Runnable() {
			public void run() {
				HTTP_Network request = new HTTP_Network();
				request.nAPI = 301;
				request.responseHandler = mPushSendSubmitResponseHandler;
				ArrayList<NameValuePair> params = null;

				try {
					params = new ArrayList<NameValuePair>();
					params.add(new BasicNameValuePair("type","pushSendSubmit"));
					params.add(new BasicNameValuePair("session_code", PelrolixConfig
							.instance().getGlobalUC().g_session_code));
					params.add(new BasicNameValuePair("edu_code", PelrolixConfig
							.instance().getGlobalEC()
							.get(PelrolixConfig.instance().getSelectedEduIndex()).g_edu_code));
					params.add(new BasicNameValuePair("miss_code", PelrolixConfig
							.instance().getGloablEMC()
							.get(PelrolixConfig.instance().getSelectedMissionIndex()).g_mission_code));
					params.add(new BasicNameValuePair("team_code", PelrolixConfig
							.instance().getGlobalTC().g_team_code));
				} catch (Exception exception) {
					exception.printStackTrace();
				}

				request.request(PelrolixConfig.instance()
						.getPrefixURL() + "Push/pushSendSubmit.jsp", params);
			}
		});
		thPushSendSubmit.start();

	}

	/**
	 * On HTTP 200 with a body, logs the status and sends message 3; other statuses throw
	 * ClientProtocolException.
	 */
	ResponseHandler<String> mPushSendSubmitResponseHandler = new ResponseHandler<String>() {
		public String handleResponse(HttpResponse response)
				throws ClientProtocolException, IOException {


			int code = response.getStatusLine().getStatusCode();

			if (code == HttpStatus.SC_OK) {
				if (response.getEntity() != null) {
					CLog.d("JH", "Api 301 상태값" + code);
					Message message = handler.obtainMessage();
					message.what = 3;
					handler.sendMessage(message);
				}
			} else {
				throw new ClientProtocolException("Unexpected response status: " + code);
			}
			return null;
		}
	};

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		// The exit area and the cancel button share one branch: cancel result, free the bitmaps,
		// close.
		case R.id.rl_btn_exit:
		case R.id.btn_result_submit_cancel:
			setResult(RESULT_SUBMIT_CANCEL);
			clearBitmapData();
			finish();
			break;
		case R.id.btn_result_submit_send:
			SendMissionWorkResult();
			break;
		case R.id.btn_result_submit_addfile:	
			LoadSubmitListFromGallery();
			break;
			
		default:
			break;
		}
	}

	/**
	 * Opens the system picker for external images; the choice comes back in onActivityResult under
	 * REQ_SUBMIT_RESULT.
	 */
	void LoadSubmitListFromGallery() {
		Intent intent = new Intent(Intent.ACTION_PICK);
		intent.setType(MediaStore.Images.Media.CONTENT_TYPE);
		intent.setData(MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
		startActivityForResult(intent, REQ_SUBMIT_RESULT);
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {

		// resultCode is not checked; a cancelled pick arrives with null data and is ignored.
		if (requestCode == REQ_SUBMIT_RESULT) {
			if (data != null) {
				String strImgPath = getRealPathFromURI(data.getData());
	    		GalleryItem info = new GalleryItem();
	    		info.setPath(strImgPath);
	    		
	    		BitmapFactory.Options options = new BitmapFactory.Options();
	    		options.inJustDecodeBounds = false;
	    		options.inPreferredConfig = Bitmap.Config.RGB_565;
	    		options.inDither = true;
	    		// Decodes at full resolution with no sample size, unlike the result images loaded
	    		// at startup.
	    		Bitmap bmp = BitmapFactory.decodeFile(strImgPath, options);
	    		
	    		if(bmp != null) {
	    			info.setBitmap(bmp);
	    			info.setCheckedState(true);
	    			mThumbImageInfoList.add(info);
	    			// The thumbnail is written on a background thread, and its path reaches
	    			// ms_ImgPath only when that write finishes.
	    			saveThumbImg(bmp);
	    			mListAdapter.notifyDataSetChanged();
	    		}
	   		 }
		}
	}

	/**
	 * Resolves a content URI to a file path through the MediaStore DATA column of the first row;
	 * when the resolver returns no cursor, the URI's own path is used.
	 */
	private String getRealPathFromURI (Uri contentUri) {
	       Cursor cursor = getContentResolver().query(contentUri, null, null, null, null);
	       if (cursor == null) {
	           return contentUri.getPath();
	       } else {
	           cursor.moveToFirst();
	           int idx = cursor.getColumnIndex(MediaStore.Images.Media.DATA);
	           String path = cursor.getString(idx);
	           cursor.close();
	           return path;
	       }
	}

	/**
	 * Maps device type 1, 2 and 3 to widths of 250, 550 and 350; any other value gives 0.
	 */
	public int ImgWidgh() {
		int device = mDeviceType;
		int ImgWidgh = 0;
		if (device == 1) {
			ImgWidgh = 250;
		} else if (device == 2) {
			ImgWidgh = 550;
		} else if (device == 3) {
			ImgWidgh = 350;
		}
		return ImgWidgh;
	}

	/**
	 * Maps device type 1, 2 and 3 to heights of 200, 320 and 200; any other value gives 0.
	 */
	public int ImgHeight() {
		int device = mDeviceType;
		
		int ImgHeight = 0;
		if (device == 1) {
			ImgHeight = 200;
		} else if (device == 2) {
			ImgHeight = 320;
		} else if (device == 3) {
			ImgHeight = 200;
		}
		return ImgHeight;
	}
	
	/**
	 * On a worker thread, writes a quarter-size copy of the bitmap under /soldelix/temp2 and
	 * appends its path to the global ms_ImgPath list.
	 */
	public void saveThumbImg(final Bitmap src){
	    	
        	Thread thSaveImage = new Thread(new Runnable() {
    			public void run() {
                	File dirs = new File(Environment.getExternalStorageDirectory()
                			.getAbsolutePath() + "/soldelix");

                	// mkdir creates a single level, so the parent /soldelix is made before temp2
                	// inside it.
                	if(!dirs.exists()){
                		dirs.mkdir();
                	}
                	
                	File dest2 = new File(Environment
                    	.getExternalStorageDirectory().getAbsolutePath()
                    	+ "/soldelix/temp2");
                	
                	if(!dest2.exists()){
                		dest2.mkdir();
                	}                	
                	
                	Random ref = new Random();
                	// Picks a number from 0 to 99, giving names gmsthum0.png to gmsthum99.png.
                	int gimageChName = ref.nextInt(100);
                	String gimage = "gmsthum" + gimageChName + ".png";
                	String path = Environment.getExternalStorageDirectory().getAbsolutePath() + "/soldelix/temp2/";
                	String file = path + gimage;
                	
                	FileOutputStream out = null;
                		try {
    						out = new FileOutputStream(file);
    						
    					} catch (FileNotFoundException e1) {
    						e1.printStackTrace();
    						// When the file cannot be opened, the method returns before adding
    						// anything to ms_ImgPath.
    						return;
    					}
    					int CheckWidth = src.getWidth();
                    	int CheckHeight = src.getHeight();
                    	// Integer division, so a 4000x3000 bitmap becomes 1000x750.
                    	CheckWidth = CheckWidth / 4; //이미지 폭을 4분의 1로 축소
                    	CheckHeight = CheckHeight / 4;

                    	Bitmap imgCacheSmallThum = Bitmap.createScaledBitmap(
                        		src, CheckWidth, CheckHeight, true);
                    	
                    	// Written in JPEG format at quality 90, even though the name ends in .png.
                    	imgCacheSmallThum.compress(Bitmap.CompressFormat.JPEG, 90, out);
                    	imgCacheSmallThum = null;
                    	System.gc();

                    	try {
							out.flush();
                    		out.close();
                    		out = null;
                    		System.gc();
						} catch (IOException e) {
							e.printStackTrace();
						}
                    	
                    	// Runs only after the file has been written and closed, so send code that
                    	// reads ms_ImgPath sees only finished thumbnails.
                    	PelrolixConfig.instance().getGlobalMSP().ms_ImgPath.add(file);

    				}
            
    			
    		});
        	thSaveImage.start();
    	}

	/** 로딩 Task */
	private class DoFindImageList extends AsyncTask<String, Integer, Long> {

		@Override
		protected void onPreExecute() {
			mLoagindDialog = ProgressDialog.show(SubmitActivity.this, null,
					getString(R.string.submit_op1), true, false);
			super.onPreExecute();
		}

		@Override
		protected Long doInBackground(String... params) {
			// The params are ignored; the count of loaded items is passed on to onPostExecute.
			return findThumbList();
		}

		@Override
		protected void onCancelled() {
			super.onCancelled();
		}

		@Override
		protected void onPostExecute(Long aLong) {
			updateUI();
			mLoagindDialog.dismiss();

		}

	}

	/**
	 * Shared by the loader, the gallery pick, the send code and the adapter, which holds this same
	 * list object.
	 */
	ArrayList<GalleryItem> mThumbImageInfoList;
	private RelativeLayout rl_btn_exit;

	/**
	 * Each grid cell shows the item's bitmap and a radio button that reflects its checked flag;
	 * tapping a cell flips the flag, which SendMissionWorkResult reads to choose what to send.
	 */
	private class ImageAdapter extends BaseAdapter {

		private Context mContext;
		private int mCellLayout;
		public ArrayList<GalleryItem> mArrData;
		private LayoutInflater mLiInflater;

		public ImageAdapter(Context context, int cellLayout,
				ArrayList<GalleryItem> arrData) {

			mContext = context;
			mCellLayout = cellLayout;
			mArrData = arrData;
			mLiInflater = (LayoutInflater) mContext
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

		}

		public int getCount() {
			return mArrData.size();
		}

		public Object getItem(int position) {
			return mArrData.get(position);
		}

		public long getItemId(int position) {
			return position;
		}

		/**
		 * Reuses recycled cells through the holder stored as the view tag and binds the cell to
		 * position, replacing its click listener on each bind.
		 */
		public View getView(final int position, View convertView, ViewGroup parent) {

			View v = convertView;
			ImageViewHolder holder = null;

			if (v == null) {
				v = mLiInflater.inflate(mCellLayout, parent, false);
				holder = new ImageViewHolder();
				holder.ivImage = (ImageView) v
						.findViewById(R.id.iv_submit_gvImage);
				holder.ivImage.setAdjustViewBounds(true);
				holder.ivImage.setScaleType(ImageView.ScaleType.FIT_XY);
				holder.chkImage = (RadioButton) v
						.findViewById(R.id.chk_submit_check);
				v.setTag(holder);
			} else {
				holder = (ImageViewHolder) v.getTag();
			}

			// The radio state is set on every bind, because a recycled cell still carries the
			// state of its earlier position.
			if (mArrData.get(position).getCheckedState() == true) {
				holder.chkImage.setChecked(true);
				holder.chkImage.setSelected(true);
			} else {
				holder.chkImage.setChecked(false);
				holder.chkImage.setSelected(false);
			}
			
			File cache = new File(mArrData.get(position).getPath());
			long cacheKb = cache.length();
			
			CLog.d("ijk", "SubmitActivity /Position is "+ position + " /Image : " + mArrData.get(position).getBitmap());
			
			holder.ivImage.setImageBitmap(mArrData.get(position).getBitmap());
			SubmitActivity.this.setProgressBarIndeterminateVisibility(false);

			v.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					// Toggles the flag on the data item, not on the view, then refreshes so every
					// visible cell redraws from the data.
					if (mArrData.get(position).getCheckedState() == true) {
						mArrData.get(position).setCheckedState(false);
					} else {
						mArrData.get(position).setCheckedState(true);
					}
					mListAdapter.notifyDataSetChanged();

				}
			});

			return v;
		}
	}

	/**
	 * Caches a cell's image and radio views so getView does not call findViewById again when the
	 * cell is reused.
	 */
	static class ImageViewHolder {
		RadioButton chkImage;
		ImageView ivImage;
	}
}
