/*
 * Downloads a message attachment when its MessageView is clicked. onClick detaches the listener
 * and zeroes the progress bar, then a background thread runs download. download streams the server
 * url into the attachment's local_path and posts percentages back to the view. Afterwards the UI
 * thread calls setMessage with the DTO and shows an alert on failure.
 */
package net.pelrolix.message.msgview;

import android.view.View;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

import net.pelrolix.R;
import net.pelrolix.message.act.MessageActivity;
import net.pelrolix.message.dto.MessageDto;
import net.pelrolix.message.net.HttpController;
import net.pelrolix.util.CLog;

/**
 * 누르면 첨부 원본을 서버 주소(url)에서 local_path 로 받는다. 받는 동안 눌린 메시지뷰의 진행 막대를
 * 채우고, 다 받으면 setMessage 를 다시 불러 재생 상태로 바꾼다. 실패하면 받다 만 파일을 지운다.
 */
class ImageDownloadClickListenerImpl implements View.OnClickListener {
	MessageActivity mActivity;
	MessageDto mDto;

	public ImageDownloadClickListenerImpl(MessageActivity activity, MessageDto dto) {
		mActivity = activity;
		mDto = dto;
	}

	@Override
	public void onClick(View v) {
		final MessageView view = (MessageView) v;
		view.setOnClickListener(null);	// 받는 동안 다시 누르지 않게
		view.setProgress(0);

		new Thread(new Runnable() {
			@Override
			public void run() {
				final boolean ok = download(view);
				mActivity.runOnUiThread(new Runnable() {
					@Override
					public void run() {
						// Runs whether or not the download succeeded, so the view is always
						// redrawn from the DTO.
						view.setMessage(mDto);
						if (!ok) {
							HttpController.DialogAlert(mActivity, 1, mActivity.getString(R.string.message_op25));
						}
					}
				});
			}
		}).start();
	}

	private boolean download(final MessageView view) {
		File file = new File(mDto.getAttach().getLocal_path());
		try {
			file.getParentFile().mkdirs();
			HttpURLConnection conn = (HttpURLConnection) new URL(mDto.getAttach().getUrl()).openConnection();
			// Throwing on any non-200 status sends it through the catch, which deletes the file.
			if (conn.getResponseCode() != HttpURLConnection.HTTP_OK) {
				throw new java.io.IOException("status " + conn.getResponseCode());
			}
			long total = conn.getContentLength();
			InputStream in = conn.getInputStream();
			OutputStream out = new FileOutputStream(file);
			byte[] buf = new byte[8192];
			long done = 0;
			int n;
			while ((n = in.read(buf)) != -1) {
				out.write(buf, 0, n);
				done += n;
				// getContentLength returns -1 when the length is unknown, so progress is posted
				// only for a positive total; 4096 of 16384 bytes gives 25.
				if (total > 0) {
					final int percent = (int) (done * 100 / total);
					mActivity.runOnUiThread(new Runnable() {
						@Override
						public void run() {
							view.setProgress(percent);
						}
					});
				}
			}
			out.close();
			in.close();
			conn.disconnect();
			return true;
		} catch (Exception e) {
			CLog.e("kcn", "ImageDownloadClickListenerImpl download fail : " + e.getMessage());
			file.delete();
			return false;
		}
	}
}
