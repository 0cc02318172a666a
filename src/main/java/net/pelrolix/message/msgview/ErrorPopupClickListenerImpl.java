/*
 * On every click, shows a fixed string resource in a dialog with only an OK button over the given
 * MessageActivity; the clicked view itself is not used.
 */
package net.pelrolix.message.msgview;

import android.app.AlertDialog;
import android.view.View;

import net.pelrolix.message.act.MessageActivity;

/**
 * 누르면 주어진 문구를 알림창으로 보여준다.
 */
class ErrorPopupClickListenerImpl implements View.OnClickListener {
	MessageActivity mActivity;
	int mStringRes;

	public ErrorPopupClickListenerImpl(MessageActivity activity, int stringRes) {
		mActivity = activity;
		mStringRes = stringRes;
	}

	@Override
	public void onClick(View v) {
		new AlertDialog.Builder(mActivity)
				.setMessage(mStringRes)
				.setPositiveButton(android.R.string.ok, null)
				.show();
	}
}
