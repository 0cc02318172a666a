/*
 * Confirm-or-cancel dialog whose title and message are string resource ids stored in the fragment
 * arguments. Each button calls the listener set through setMyDialogListener, if any.
 */
package net.pelrolix.fragment;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.content.DialogInterface;
import android.os.Bundle;

import net.pelrolix.R;

/**
 * 제목/내용과 확인(profile_op7)/취소(profile_op8) 버튼이 있는 다이얼로그.
 */
public class MyDialogFragment extends DialogFragment {

	/**
	 * Callbacks receive the dialog itself, so one listener can tell several dialogs apart.
	 */
	public interface MyDialogListener {
		void onOkClicked(MyDialogFragment dialog);

		void onCancelClicked(MyDialogFragment dialog);
	}

	private MyDialogListener mListener;

	/**
	 * The ids go into arguments rather than fields, so they survive re-creation of the fragment.
	 */
	public static MyDialogFragment newInstance(int title, int message) {
		MyDialogFragment frag = new MyDialogFragment();
		Bundle args = new Bundle();
		args.putInt("title", title);
		args.putInt("message", message);
		frag.setArguments(args);
		return frag;
	}

	public void setMyDialogListener(MyDialogListener listener) {
		mListener = listener;
	}

	/**
	 * Both ids are read back from the arguments; the dialog requires creation through newInstance.
	 */
	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {
		return new AlertDialog.Builder(getActivity())
				.setTitle(getArguments().getInt("title"))
				.setMessage(getArguments().getInt("message"))
				.setPositiveButton(R.string.profile_op7, new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						// The listener is not saved with the fragment, so after re-creation the
						// buttons may call nothing.
						if (mListener != null)
							mListener.onOkClicked(MyDialogFragment.this);
					}
				})
				.setNegativeButton(R.string.profile_op8, new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						if (mListener != null)
							mListener.onCancelClicked(MyDialogFragment.this);
					}
				})
				.create();
	}
}
