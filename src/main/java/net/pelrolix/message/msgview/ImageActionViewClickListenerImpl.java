package net.pelrolix.message.msgview;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.view.View;

class ImageActionViewClickListenerImpl implements View.OnClickListener {
    Uri mUri;
    Context mContext;

    public ImageActionViewClickListenerImpl(Context mContext, Uri uri) {
        mUri = uri;
        this.mContext = mContext;
    }

    @Override
    public void onClick(View v) {
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setDataAndType(mUri, "image/*");
        // Lets the receiving app read a content URI, such as the FileProvider one the thumbnail
        // views build, for this intent.
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        mContext.startActivity(intent);
    }
}
