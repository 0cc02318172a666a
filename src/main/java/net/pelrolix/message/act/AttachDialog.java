/*
 * Shows a title-less dialog of attach buttons that start a gallery picker for images or videos, or
 * the camera, and then close. Each launch goes through the owning Activity's
 * startActivityForResult with a request code from MessageActivity, so the picked item or photo is
 * delivered to that Activity and not to this dialog. The camera path always targets the same fixed
 * file.
 */
package net.pelrolix.message.act;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.v4.content.FileProvider;
import android.view.View;
import android.view.Window;
import android.widget.Button;

import soldelix.apiclass.PelrolixConfig;

import java.io.File;

import net.pelrolix.R;
import net.pelrolix.util.CLog;

/**
 * 첨부 다이얼로그 클래스
 */
public class AttachDialog extends Dialog implements View.OnClickListener
{
	/**
	 * Pickers are started from this Activity so that their results reach its onActivityResult.
	 */
	Activity mActivity;

	// 첨부 버튼
	Button btn_image;
	Button btn_movie;
	Button btn_picture;
	Button btn_file;

	public AttachDialog(Activity activity)
	{
		super(activity);
		mActivity = activity;
		initLayout();
	}

	private void initLayout()
	{
		// Must come before setContentView, because window features can't be requested once content
		// has been set.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.message_attach_dailog);

		// 첨부 버튼
		btn_image = (Button) findViewById(R.id.btn_image);
		btn_movie = (Button) findViewById(R.id.btn_movie);
		btn_picture = (Button) findViewById(R.id.btn_picture);
		btn_file = (Button) findViewById(R.id.btn_file);

		btn_image.setOnClickListener(this);
		btn_movie.setOnClickListener(this);
		btn_picture.setOnClickListener(this);
		btn_file.setOnClickListener(this);
	}

	@Override
	public void onClick(View v)
	{
		// In each handled case the intent is started first and the dialog is then dismissed.
		switch (v.getId()) {
		case R.id.btn_image:
			imageCall();
			dismiss();
			break;
		case R.id.btn_movie:
			movieCall();
			dismiss();
			break;
		case R.id.btn_picture:
			cameraCall();
			dismiss();
			break;
		}
	}

	/** 갤러리에서 사진가져오기 */
	private void imageCall()
	{
		Intent intent = new Intent(Intent.ACTION_PICK);
		// ACTION_PICK over the external images content URI lets the user choose one media-store
		// item; its Uri returns to the Activity under REQ_IMAGE.
		intent.setType(android.provider.MediaStore.Images.Media.CONTENT_TYPE);
		intent.setData(MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
		mActivity.startActivityForResult(intent, MessageActivity.REQ_IMAGE);
	}
	
	/** 갤러리에서 비디오 가져오기 */
	private void movieCall()
	{
		Intent intent = new Intent(Intent.ACTION_PICK);
		intent.setType(android.provider.MediaStore.Video.Media.CONTENT_TYPE);
		intent.setData(MediaStore.Video.Media.EXTERNAL_CONTENT_URI);
		mActivity.startActivityForResult(intent, MessageActivity.REQ_VIDEO);
	}

	/** 카메라 */
	private void cameraCall() {
		CLog.d("kcn", "AttachDialog.cameraCall()");
		
		Intent intent = new Intent();
		
		// The target is <external storage>/soldelix/takepicture.jpg. mkdir creates only the last
		// folder and its result is ignored, so a folder that already exists is fine.
		String path = Environment.getExternalStorageDirectory().getAbsolutePath();
		String directory = path + File.separator + "soldelix";
		String fileName = path + File.separator + "soldelix" + File.separator + "takepicture.jpg";

		//폴더 만들기 없으면은..
		File dir = new File(directory);
		dir.mkdir();
		File saveFile = new File(fileName);
		Uri uri = Uri.fromFile(saveFile);

		// From Android M on, the path is handed over through the FileProvider authority from
		// PelrolixConfig; the provider must be declared with that authority and cover this
		// directory, or getUriForFile throws.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M)
		{
			Uri cameraFileUri = FileProvider.getUriForFile(
					mActivity, PelrolixConfig.instance().getFileUriProvider(), saveFile);

			intent.setAction(MediaStore.ACTION_IMAGE_CAPTURE);
			intent.putExtra(MediaStore.EXTRA_OUTPUT, cameraFileUri);
		}
		else
		{
			intent.setAction(MediaStore.ACTION_IMAGE_CAPTURE);
			// 촬영 결과를 저장할 파일 경로 지정
			intent.putExtra(MediaStore.EXTRA_OUTPUT, uri);
		}
		
		// Because EXTRA_OUTPUT is set, the camera writes the photo to the fixed path rather than
		// returning it in the result intent.
		mActivity.startActivityForResult(intent, MessageActivity.REQ_CAMERA);
	}
}
