/*
 * Shows one chat room, sends text and sends photos or videos as attachments. loadMessages fetches
 * the room's messages and appends the attachments still in mSending, so an upload in progress or
 * one that failed stays listed after each reload; a BR_GCM_MESSAGE local broadcast triggers a
 * reload while the activity is resumed. A chosen file goes through sendAttach on a worker thread:
 * makeAttach copies it into the chat folder with a thumbnail, upload stores both in the insuser
 * bucket, and sendAttachMessage posts their URLs from the UI thread. Success removes the
 * attachment from mSending and reloads; failure marks it Fail for retryAttachUpload.
 */
package net.pelrolix.message.act;

import android.app.Activity;
import android.autil.v1.AJson;
import android.autil.v1.Parser;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.ExifInterface;
import android.media.MediaMetadataRetriever;
import android.media.ThumbnailUtils;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.v4.content.LocalBroadcastManager;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.amazonaws.mobileconnectors.s3.transfermanager.TransferManager;

import soldelix.apiclass.PelrolixConfig;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.pelrolix.R;
import net.pelrolix.fcm.MessagingService;
import net.pelrolix.message.dto.AttachDto;
import net.pelrolix.message.dto.MessageDto;
import net.pelrolix.message.msgview.ImageReqThumbnailView;
import net.pelrolix.message.msgview.ImageResThumbnailView;
import net.pelrolix.message.msgview.MessageView;
import net.pelrolix.message.msgview.VideoReqThumbnailView;
import net.pelrolix.message.msgview.VideoResThumbnailView;
import net.pelrolix.message.net.ConnClientR;
import net.pelrolix.message.net.HttpController;
import net.pelrolix.message.util.CUUtil;
import net.pelrolix.message.util.Const;
import net.pelrolix.util.CLog;
import net.pelrolix.util.PelrolixUtil;

/**
 * 대화방 화면. 시작 extras: room_code, room_title, type, fromCommunity(커뮤니티 대화면 true).
 * 목록을 다시 읽게 하려면 결과 900 으로 끝낸다.
 * 메시지는 오래된 것부터 보이고, 사진/동영상은 파일 저장소(insuser 버킷)에 올린 뒤 그 주소를 보낸다.
 */
public class MessageActivity extends Activity implements View.OnClickListener {

	private final String TAG = "MessageActivity";

	public static final int RESULT_GO_TO_MESSAGE = 900;

	// AttachDialog 가 쓰는 요청 번호
	static final int REQ_CAMERA = 10;
	/**
	 * Image and video picks return a content Uri in the result Intent, which onActivityResult
	 * turns into a file path; only REQ_VIDEO makes the attachment a video.
	 */
	static final int REQ_IMAGE = 11;
	static final int REQ_VIDEO = 12;

	/**
	 * Read from the room_code extra; sent with every request, used in the upload key
	 * message/<room>/ and as the start of each attachment's local file name.
	 */
	private String mRoomCode;
	private boolean mFromCommunity;

	private ListView mLvMessage;
	private EditText mEtSend;
	private ProgressBar mLoadingProgressBar;
	/**
	 * Rows the adapter shows, in order: the server's messages as received, then mSending's
	 * entries; loadMessages rebuilds it and sendAttach appends to it.
	 */
	private List<MessageDto> listRows = new ArrayList<MessageDto>();
	// 올리는 중이거나 올리지 못한 첨부 (서버 목록 뒤에 붙여 보인다)
	private List<MessageDto> mSending = new ArrayList<MessageDto>();
	private MessageAdapter mAdapter;

	// 새 메시지 푸시가 오면 다시 읽는다
	private BroadcastReceiver mReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			// Any broadcast it receives reloads the whole list; it is registered only from
			// onResume to onPause.
			loadMessages();
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.act_message);

		mRoomCode = getIntent().getStringExtra("room_code");
		mFromCommunity = getIntent().getBooleanExtra("fromCommunity", false);

		// 어떻게 닫혀도 목록이 다시 읽히도록
		setResult(RESULT_GO_TO_MESSAGE);

		((TextView) findViewById(R.id.tv_room_title)).setText(getIntent().getStringExtra("room_title"));
		findViewById(R.id.btn_back).setOnClickListener(this);
		findViewById(R.id.msg_btn_send).setOnClickListener(this);
		findViewById(R.id.msg_file_add).setOnClickListener(this);
		mEtSend = (EditText) findViewById(R.id.msg_send);
		mLoadingProgressBar = (ProgressBar) findViewById(R.id.LoadingProgressBar);

		mLvMessage = (ListView) findViewById(R.id.listv_message);
		mAdapter = new MessageAdapter();
		mLvMessage.setAdapter(mAdapter);

		loadMessages();
	}

	@Override
	protected void onResume() {
		super.onResume();
		LocalBroadcastManager.getInstance(this).registerReceiver(mReceiver, new IntentFilter(MessagingService.BR_GCM_MESSAGE));
	}

	@Override
	protected void onPause() {
		super.onPause();
		LocalBroadcastManager.getInstance(this).unregisterReceiver(mReceiver);
	}

	public String getMessageRoomCode() {
		return mRoomCode;
	}

	public boolean getMessageFromCommunity() {
		return mFromCommunity;
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.btn_back:
				finish();
				break;
			case R.id.msg_btn_send:
				sendText();
				break;
			case R.id.msg_file_add:
				new AttachDialog(this).show();
				break;
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// A cancelled camera or picker sends nothing and shows no message.
		if (resultCode != RESULT_OK) return;
		String path = null;
		if (requestCode == REQ_CAMERA) {
			// The camera result is read from this fixed path rather than from the Intent;
			// makeAttach copies it to a new name before anything is uploaded.
			path = Environment.getExternalStorageDirectory().getAbsolutePath() + File.separator + "soldelix" + File.separator + "takepicture.jpg";
		} else if ((requestCode == REQ_IMAGE || requestCode == REQ_VIDEO) && data != null && data.getData() != null) {
			// CUUtil.getPath turns the picked Uri into a file path; a null result shows the
			// message_op25 alert below.
			path = CUUtil.getPath(this, data.getData());
		} else {
			return;
		}
		if (path == null) {
			HttpController.DialogAlert(this, 1, getString(R.string.message_op25));
			return;
		}
		sendAttach(path, requestCode == REQ_VIDEO);
	}

	/** 기본 파라미터 (type, session, room_code) */
	private Map<String, String> param(String type) {
		// Every chat request carries the request type, the session code from the global user
		// config and this room's code; callers add their own fields.
		Map<String, String> param = new HashMap<String, String>();
		param.put("type", type);
		param.put("session", PelrolixConfig.instance().getGlobalUC().g_session_code);
		param.put("room_code", mRoomCode);
		return param;
	}

	private String url(String api) {
		return PelrolixUtil.jspConvertToDo(PelrolixConfig.instance().getPrefixURL() + api);
	}

	/** 대화 목록 (Chat/getMessageList). 읽으면 서버가 이 방의 안 읽은 수를 지운다. */
	private void loadMessages() {
		mLoadingProgressBar.setVisibility(View.VISIBLE);
		ConnClientR.connPostJson(TAG, this, url("Chat/getMessageList.jsp"), param("messageList"), false, new ConnClientR.CallBack() {
			@Override
			public void onSuccess(Parser.Data res) {
				mLoadingProgressBar.setVisibility(View.GONE);
				listRows.clear();
				for (int i = 0; i < res.getListCnt(); i++) {
					MessageDto dto = new MessageDto(AJson.parseJSONObject(res.getListData(), i));
					// Server attachments get local file paths here, which may start a thumbnail
					// download.
					if (dto.getAttach() != null) setLocalPath(dto.getAttach());
					listRows.add(dto);
				}
				// Pending and failed attachments go after the server rows; one leaves mSending
				// only once its message was accepted, after which the server list includes it, so
				// it is not listed twice.
				listRows.addAll(mSending);
				mAdapter.notifyDataSetChanged();
			}

			@Override
			public void onFail(String msg) {
				mLoadingProgressBar.setVisibility(View.GONE);
				HttpController.DialogAlert(MessageActivity.this, 1, msg);
			}

			@Override
			public void onError(String msg, Parser.Data res) {
				onFail(msg);
			}
		});
	}

	/** 글 보내기 (Chat/sendMessage) */
	private void sendText() {
		String text = mEtSend.getText().toString().trim();
		if (text.equals("")) return;
		Map<String, String> param = param("sendMessage");
		param.put("text", text);
		ConnClientR.connPostJson(TAG, this, url("Chat/sendMessage.jsp"), param, false, new ConnClientR.CallBack() {
			@Override
			public void onSuccess(Parser.Data res) {
				// The field is cleared only after the server accepts the text, so a failed send
				// keeps it for another try.
				mEtSend.setText("");
				loadMessages();
			}

			@Override
			public void onFail(String msg) {
				HttpController.DialogAlert(MessageActivity.this, 1, msg);
			}

			@Override
			public void onError(String msg, Parser.Data res) {
				onFail(msg);
			}
		});
	}

	/** 첨부를 보관할 폴더 (FileProvider 의 soldelix/ 아래) */
	private static File chatDir() {
		File dir = new File(Environment.getExternalStorageDirectory(), "soldelix" + File.separator + "message");
		dir.mkdirs();
		return dir;
	}

	/** 서버에서 온 첨부: 원본과 썸네일은 주소의 파일 이름으로 보관한다. 썸네일이 없으면 받아 온다. */
	private void setLocalPath(AttachDto attach) {
		// The local file name is the last segment of the URL: for …/message/R7/R7_1234.jpg it is
		// R7_1234.jpg inside the chat folder.
		attach.local_path = new File(chatDir(), new File(attach.getUrl()).getName()).getAbsolutePath();
		// An empty thumb_url leaves local_thumb_path empty too, and nothing is downloaded.
		if (attach.thumb_url.equals("")) {
			attach.local_thumb_path = "";
			return;
		}
		final File thumb = new File(chatDir(), new File(attach.thumb_url).getName());
		attach.local_thumb_path = thumb.getAbsolutePath();
		// An existing file is reused, so reloads download each thumbnail only once.
		if (!thumb.exists()) {
			final String thumbUrl = attach.thumb_url;
			// The download runs on its own thread because network work is not allowed on the UI
			// thread; on success the adapter redraws so rows pick up the file, and on failure
			// nothing changes on screen.
			new Thread() {
				public void run() {
					if (save(thumbUrl, thumb)) {
						runOnUiThread(new Runnable() {
							@Override
							public void run() {
								mAdapter.notifyDataSetChanged();
							}
						});
					}
				}
			}.start();
		}
	}

	/** 주소의 파일을 받아 file 에 둔다 (작업 스레드). 실패하면 받다 만 파일을 지운다. */
	private boolean save(String url, File file) {
		try {
			HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
			if (conn.getResponseCode() != HttpURLConnection.HTTP_OK) return false;
			copy(conn.getInputStream(), new FileOutputStream(file));
			return true;
		} catch (Exception e) {
			CLog.e(TAG, "save fail : " + e.getMessage());
			// Removing a partly written file lets the next setLocalPath find it missing and
			// download it again.
			file.delete();
			return false;
		}
	}

	/**
	 * Copies in 8 KB chunks until the end of the stream, then closes both streams.
	 */
	private static void copy(InputStream in, OutputStream out) throws java.io.IOException {
		byte[] buf = new byte[8192];
		int n;
		while ((n = in.read(buf)) != -1) {
			out.write(buf, 0, n);
		}
		in.close();
		out.close();
	}

	/** 고른 사진/동영상을 대화방 폴더에 복사하고 썸네일을 만든 뒤 올린다. */
	private void sendAttach(final String path, final boolean video) {
		new Thread() {
			public void run() {
				final MessageDto dto = makeAttach(path, video);
				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						if (dto == null) {
							HttpController.DialogAlert(MessageActivity.this, 1, getString(R.string.message_op25));
							return;
						}
						// Added to mSending so reloads keep it, and to listRows so it shows at
						// once.
						mSending.add(dto);
						listRows.add(dto);
						mAdapter.notifyDataSetChanged();
					}
				});
				// upload posts its result with runOnUiThread too, after the runnable above, so the
				// row is already in mSending when its state changes.
				if (dto != null) upload(dto);
			}
		}.start();
	}

	/** 보낼 첨부 메시지 (작업 스레드). 원본을 읽을 수 없으면 null. */
	private MessageDto makeAttach(String path, boolean video) {
		File src = new File(path);
		if (!src.exists()) return null;
		// For room R7 at 1234 ms this gives R7_1234, so a .jpg source is copied to R7_1234.jpg
		// with its thumbnail in R7_1234_t.jpg.
		String name = mRoomCode + "_" + System.currentTimeMillis();
		// The extension is kept only when the last dot comes after the last slash: /dcim/a.png
		// gives .png, while /my.dir/photo has none and falls back to .mp4 or .jpg.
		String ext = path.lastIndexOf('.') > path.lastIndexOf('/') ? path.substring(path.lastIndexOf('.')) : (video ? ".mp4" : ".jpg");
		File file = new File(chatDir(), name + ext);
		File thumbFile = new File(chatDir(), name + "_t.jpg");

		AttachDto attach = new AttachDto();
		attach.type = video ? "video" : "image";
		attach.local_path = file.getAbsolutePath();
		attach.local_thumb_path = "";
		try {
			copy(new FileInputStream(src), new FileOutputStream(file));
			Bitmap thumb;
			if (video) {
				thumb = ThumbnailUtils.createVideoThumbnail(path, MediaStore.Images.Thumbnails.MINI_KIND);
				attach.video_duration = videoDuration(path);
			} else {
				// 긴 변이 640 이하가 되도록 줄여 읽는다
				BitmapFactory.Options options = new BitmapFactory.Options();
				options.inJustDecodeBounds = true;
				BitmapFactory.decodeFile(path, options);
				options.inSampleSize = 1;
				while (Math.max(options.outWidth, options.outHeight) / options.inSampleSize > 640) {
					// A 4000x3000 photo gives 4000, 2000, 1000 and then 500 at inSampleSize 8, so
					// the thumbnail decodes at about 500x375; a size that cannot be read leaves
					// the sample at 1.
					options.inSampleSize *= 2;
				}
				options.inJustDecodeBounds = false;
				thumb = BitmapFactory.decodeFile(path, options);
				try {
					// Turns the thumbnail by the photo's EXIF orientation so it shows upright; if
					// the EXIF data cannot be read, the unrotated thumbnail is kept.
					thumb = CUUtil.rotate(thumb, CUUtil.exifOrientationToDegrees(
							new ExifInterface(path).getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_NORMAL)));
				} catch (Exception e) {
					CLog.e(TAG, "exif : " + e.getMessage());
				}
			}
			// Without a thumbnail, local_thumb_path stays empty and upload sends an empty
			// thumb_url.
			if (thumb != null) {
				OutputStream out = new FileOutputStream(thumbFile);
				thumb.compress(Bitmap.CompressFormat.JPEG, 80, out);
				out.close();
				attach.local_thumb_path = thumbFile.getAbsolutePath();
			}
		} catch (Exception e) {
			CLog.e(TAG, "makeAttach fail : " + e.getMessage());
			// Any failure while copying or writing the thumbnail removes the copied original and
			// returns null, which sendAttach reports with the message_op25 alert.
			file.delete();
			return null;
		}

		MessageDto dto = new MessageDto();
		// mine selects the outgoing thumbnail views in the adapter; datetime is whole seconds, so
		// 1234567 ms becomes "1234".
		dto.mine = true;
		dto.user_name = PelrolixConfig.instance().getGlobalUC().g_user_name;
		dto.datetime = String.valueOf(System.currentTimeMillis() / 1000);
		dto.attach = attach;
		return dto;
	}

	private static int videoDuration(String path) {
		MediaMetadataRetriever retriever = new MediaMetadataRetriever();
		try {
			retriever.setDataSource(path);
			return Integer.parseInt(retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION));
		} catch (Exception e) {
			return 0;
		} finally {
			try {
				retriever.release();
			} catch (Exception e) {
			}
		}
	}

	/** 보내지 못한 첨부 다시 올리기 (올리는 중이면 아무것도 하지 않는다) */
	public void retryAttachUpload(final MessageDto dto) {
		if (dto.getAttach().getState() != AttachmentState.Fail.getNum()) return;
		// Setting Ready on the UI thread before the thread starts makes a second tap return above,
		// so one failure starts one upload.
		dto.getAttach().state = AttachmentState.Ready.getNum();
		mAdapter.notifyDataSetChanged();
		new Thread() {
			public void run() {
				upload(dto);
			}
		}.start();
	}

	/** 원본과 썸네일을 파일 저장소에 올리고 (작업 스레드), 그 주소로 메시지를 보낸다. */
	private void upload(final MessageDto dto) {
		final AttachDto attach = dto.getAttach();
		boolean uploaded;
		TransferManager manager = null;
		try {
			// A transfer manager is made for each upload and shut down in finally whether or not
			// the upload worked.
			manager = PelrolixUtil.AWSUtil.getAWSTransferManager(getApplicationContext());
			String dirPath = "message/" + mRoomCode + "/";
			attach.url = uploadFile(manager, dirPath, attach.local_path);
			// The thumbnail is uploaded only when makeAttach wrote one; a failure in either upload
			// fails the whole attachment.
			attach.thumb_url = attach.local_thumb_path.equals("") ? "" : uploadFile(manager, dirPath, attach.local_thumb_path);
			uploaded = true;
		} catch (Exception e) {
			CLog.e(TAG, "upload fail : " + e);
			uploaded = false;
		} finally {
			if (manager != null) manager.shutdownNow();
		}

		final boolean ok = uploaded;
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				if (!ok) {
					attach.state = AttachmentState.Fail.getNum();
					mAdapter.notifyDataSetChanged();
					return;
				}
				sendAttachMessage(dto);
			}
		});
	}

	/** 파일 저장소(insuser 버킷)에 올리고 내려받을 주소를 돌려준다. */
	private static String uploadFile(TransferManager manager, String dirPath, String path) throws Exception {
		// Example key: message/R7/R7_1234.jpg, returned as the download prefix followed by
		// insuser/message/R7/R7_1234.jpg.
		String key = dirPath + new File(path).getName();
		// waitForCompletion blocks this worker thread until the transfer ends and throws if it
		// fails, which upload catches.
		manager.upload("insuser", key, new File(path)).waitForCompletion();
		return PelrolixConfig.instance().getDownloadPrefixURL() + "insuser/" + key;
	}

	/** 올린 첨부의 메시지 (Chat/sendMessage). 되면 목록을 다시 읽고, 안 되면 다시 올리기를 보인다. */
	private void sendAttachMessage(final MessageDto dto) {
		AttachDto attach = dto.getAttach();
		Map<String, String> param = param("sendMessage");
		param.put("attach_type", attach.type);
		// 목록의 마지막 대화로 보일 말
		param.put("text", getString(attach.isVideo() ? R.string.chat_attach_video : R.string.chat_attach_image));
		param.put("file_url", attach.url);
		param.put("thumb_url", attach.thumb_url);
		param.put("video_duration", String.valueOf(attach.video_duration));
		ConnClientR.connPostJson(TAG, this, url("Chat/sendMessage.jsp"), param, false, new ConnClientR.CallBack() {
			@Override
			public void onSuccess(Parser.Data res) {
				// Marked Success and dropped from mSending before the reload, so the server's copy
				// replaces the local row.
				dto.getAttach().state = AttachmentState.Success.getNum();
				mSending.remove(dto);
				loadMessages();
			}

			@Override
			public void onFail(String msg) {
				// The attachment stays in mSending marked Fail, so reloads keep it and getView
				// shows its fail mark for a retry.
				dto.getAttach().state = AttachmentState.Fail.getNum();
				mAdapter.notifyDataSetChanged();
			}

			@Override
			public void onError(String msg, Parser.Data res) {
				onFail(msg);
			}
		});
	}

	/** 메시지 한 줄: 글은 보낸 사람, 팀, 시간, 내용. 첨부는 msgview 의 썸네일 뷰 (받기/올리기 중인 뷰를 다른 메시지에 다시 쓰지 않도록 매번 새로 만든다). */
	private class MessageAdapter extends BaseAdapter {
		@Override
		public int getCount() {
			return listRows.size();
		}

		@Override
		public Object getItem(int position) {
			return listRows.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			MessageDto dto = listRows.get(position);
			if (dto.getAttach() == null) {
				View row = LayoutInflater.from(MessageActivity.this).inflate(R.layout.message_text_item, parent, false);
				((LinearLayout) row).setGravity(dto.mine ? Gravity.RIGHT : Gravity.LEFT);
				((TextView) row.findViewById(R.id.res_txt_person)).setText(dto.getUser_name());
				String team = dto.getTeam_name(MessageActivity.this);
				((TextView) row.findViewById(R.id.res_txt_team)).setText(team.equals("") ? "" : "(" + team + ")");
				((TextView) row.findViewById(R.id.res_txt_msg)).setText(dto.getText());
				row.findViewById(R.id.res_txt_msg).setBackgroundResource(dto.user_type.equals("2") ? R.drawable.box_talk_on : R.drawable.box_talk_on_teacher);
				((TextView) row.findViewById(R.id.res_txt_time)).setText(Const.getDate(MessageActivity.this, Long.parseLong(dto.getDatetime()), "y-M-d a KK:mm"));
				return row;
			}

			MessageView view;
			// Own attachments use the Req views and others' use the Res views, each in a video or
			// an image form.
			if (dto.mine) {
				view = dto.getAttach().isVideo() ? new VideoReqThumbnailView(MessageActivity.this) : new ImageReqThumbnailView(MessageActivity.this);
			} else {
				view = dto.getAttach().isVideo() ? new VideoResThumbnailView(MessageActivity.this) : new ImageResThumbnailView(MessageActivity.this);
			}
			view.setMessageReceiver(dto);
			view.setMessageReceivedTime(dto);
			view.setMessage(dto);
			// Views are new on each call, so only the fail mark needs setting; every other state
			// keeps the view's default.
			if (dto.getAttach().getState() == AttachmentState.Fail.getNum()) {
				view.setMessageFailVisibility(View.VISIBLE);
			}
			return view;
		}
	}
}
