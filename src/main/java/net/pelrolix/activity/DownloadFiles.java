/*
 * Downloads one URL to a file in external storage's Downloads folder and reports the outcome as
 * this activity's result. onCreate shows a progress dialog and runs download on a worker thread.
 * The UI thread then dismisses the dialog, sets 801 (or RESULT_CANCELED with a failure toast) and
 * finishes. download writes to a ".part" file and renames it to the final name only after the
 * whole body has been read.
 */
package net.pelrolix.activity;

import android.app.Activity;
import android.app.ProgressDialog;
import android.os.Bundle;
import android.os.Environment;
import android.widget.Toast;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

import net.pelrolix.R;
import net.pelrolix.util.CLog;

/**
 * Downloads the file at extra "download_files_url" to the public Downloads folder, under the
 * URL's file name (the name the callers look for), and returns result code 801 on success. A
 * failed download leaves no file behind and returns RESULT_CANCELED.
 */
public class DownloadFiles extends Activity {

	private static final int RESULT_DOWNLOAD_SUCCESS = 801;

	private ProgressDialog mProgressDialog;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		final String url = getIntent().getStringExtra("download_files_url");
		mProgressDialog = ProgressDialog.show(this, null, getString(R.string.regact_op29));

		new Thread(new Runnable() {
			@Override
			public void run() {
				// A missing URL extra skips the download and counts as a failure.
				final boolean done = url != null && download(url);
				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						if (mProgressDialog != null)
							mProgressDialog.dismiss();
						if (done) {
							setResult(RESULT_DOWNLOAD_SUCCESS);
						} else {
							Toast.makeText(getApplicationContext(), R.string.mwork_download_fail, Toast.LENGTH_SHORT).show();
							setResult(RESULT_CANCELED);
						}
						finish();
					}
				});
			}
		}).start();
	}

	// 받는 중에는 .part 파일에 쓰고, 다 받은 뒤에 이름을 바꾼다
	private boolean download(String url) {
		File dir = new File(Environment.getExternalStorageDirectory().getAbsolutePath() + "/" + Environment.DIRECTORY_DOWNLOADS);
		// The return value is ignored. An existing folder is fine.
		dir.mkdirs();
		// File.getName keeps the last path segment of the URL, so ".../files/report.pdf" is saved
		// as "report.pdf".
		File file = new File(dir, new File(url).getName());
		File part = new File(dir, file.getName() + ".part");
		HttpURLConnection conn = null;
		try {
			conn = (HttpURLConnection) new URL(url).openConnection();
			// 10 s limits for connecting and for each read. A timeout raises an IOException and
			// ends up in the catch below.
			conn.setConnectTimeout(10000);
			conn.setReadTimeout(10000);
			// Any status other than 200 fails before anything is written.
			if (conn.getResponseCode() != HttpURLConnection.HTTP_OK) {
				CLog.d("DownloadFiles", "status " + conn.getResponseCode() + " for " + url);
				return false;
			}
			InputStream in = conn.getInputStream();
			OutputStream out = new FileOutputStream(part);
			try {
				byte[] buf = new byte[8192];
				// Copies in 8 KB chunks until read signals end of stream.
				for (int n; (n = in.read(buf)) > 0; )
					out.write(buf, 0, n);
			} finally {
				// Both streams are closed even if a write throws. The exception then still reaches
				// the outer catch.
				out.close();
				in.close();
			}
			// Reports success only if the rename to the final name succeeds.
			return part.renameTo(file);
		} catch (IOException e) {
			CLog.d("DownloadFiles", "download failed: " + e);
			// Removes the partial file after an I/O error.
			part.delete();
			return false;
		} finally {
			if (conn != null)
				conn.disconnect();
		}
	}

	@Override
	protected void onDestroy() {
		// Dismisses the dialog if the activity is destroyed before the worker's runnable has
		// dismissed it.
		if (mProgressDialog != null)
			mProgressDialog.dismiss();
		super.onDestroy();
	}
}
