package net.pelrolix.message.msgview;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.view.View;

/**
 * Opens a content URI in an external player as video. The URI is fixed at construction.
 */
class VideoActionViewClickListenerImpl implements View.OnClickListener {
	Uri mUri;
    Context mContext;
    public VideoActionViewClickListenerImpl(Context mContext,Uri uri) {
        this.mContext = mContext;
		mUri=uri;
		
	}
	@Override
	public void onClick(android.view.View v) {
		Intent intent = new Intent(Intent.ACTION_VIEW);
		intent.setDataAndType(mUri, "video/*");
		// Without this flag, the receiving app cannot read a FileProvider URI belonging to this
		// app.
		intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
		mContext.startActivity(intent);
	}
}
