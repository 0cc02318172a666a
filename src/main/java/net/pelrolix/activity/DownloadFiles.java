package net.pelrolix.activity;

import android.app.Activity;
import android.os.Bundle;

/**
 * Downloads the file at extra "download_files_url" to the public Downloads folder and returns
 * result code 801 on success. (Skeleton for now.)
 */
public class DownloadFiles extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}
}
