/*
 * Shows an image message row with sender, team, time, a thumbnail and status overlays. makeLayout
 * inflates the layout and binds the child views, and the set* methods then fill them from a
 * MessageDto. setMessage chooses one of four attach states from the thumbnail path, the attachment
 * state number and whether the original file exists, and it pairs each state with a click
 * listener. setMessageAttachState shows or hides the overlays to match that state. setProgress,
 * displayDownload and displayPlay let callers drive the progress bar during a transfer.
 */
package net.pelrolix.message.msgview;

import android.content.Context;
import android.net.Uri;
import android.support.v4.content.FileProvider;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import soldelix.apiclass.PelrolixConfig;

import java.io.File;

import net.pelrolix.R;
import net.pelrolix.message.act.AttachmentState;
import net.pelrolix.message.act.MessageActivity;
import net.pelrolix.message.dto.MessageDto;
import net.pelrolix.message.util.Const;

public class ImageReqThumbnailView extends MessageView {

	TextView tvMessagePerson, tvMessageTeam, tvMessageTime;
	ImageView mIvThumb, mIvUpload, mIvDownload, message_fail_icon;
	ProgressBar mPbProgress;
	MessageActivity mActivity;

	public ImageReqThumbnailView(MessageActivity context) {
		super(context);
		mActivity = context;
	}

	public ImageReqThumbnailView(MessageActivity context, AttributeSet attrs) {
		super(context, attrs);
		mActivity = context;
	}

	@Override
	protected void makeLayout(Context context) {
		LayoutInflater inflater = LayoutInflater.from(context);
		// Attaches the inflated layout to this view, so the findViewById calls below must come
		// after it.
		inflater.inflate(R.layout.message_req_image, this, true);

		tvMessagePerson = (TextView) findViewById(R.id.tvMessagePerson);
		tvMessageTeam = (TextView) findViewById(R.id.tvMessageTeam);
		tvMessageTime = (TextView) findViewById(R.id.tvMessageTime);

		mIvThumb = (ImageView) findViewById(R.id.mIvThumb);
		mPbProgress = (ProgressBar) findViewById(R.id.progressBar);
		message_fail_icon = (ImageView) findViewById(R.id.message_fail_icon);
		mIvUpload = (ImageView) findViewById(R.id.mIvUpload);
		mIvDownload = (ImageView) findViewById(R.id.mIvDownload);
	}


	@Override
	public void setMessageReceiver(MessageDto mDto) {
		tvMessagePerson.setText(mDto.getUser_name());

		String teamName = "";
		// An empty team name leaves the label blank instead of showing "()". A team "Sales" shows
		// as "(Sales)".
		if (!mDto.getTeam_name(mActivity).equals(""))
			teamName = "(" + mDto.getTeam_name(mActivity) + ")";
		tvMessageTeam.setText(teamName);
	}

	@Override
	public void setMessageReceivedTime(MessageDto mDto) {
		// The datetime string must hold a decimal long. Any other text makes Long.parseLong throw
		// NumberFormatException.
		tvMessageTime.setText(Const.getDate(mActivity,
				Long.parseLong(mDto.getDatetime()), "y-M-d a KK:mm"));
	}

	/**
	 * 선택한 사진을 썸네일 이미지뷰에 set <br>
	 * <br>
	 * 작업 진행 사항 별 views 및 on/off, <br>
	 * 작업 진행 시, 각 View listener 동작 set <br>
	 */
	@Override
	public void setMessage(MessageDto mDto) {
		// "".equals(null) is false, so the == null check is what catches a missing path without a
		// NullPointerException. When there is no thumbnail, the row shows the fail image and a
		// click opens the message_op25 popup.
		if ("".equals(mDto.getAttach().getLocal_thumb_path())
				|| mDto.getAttach().getLocal_thumb_path() == null) {
			// no thumb exist
			setMessageAttachState(AttachViewState.None);
			setOnClickListener(new ErrorPopupClickListenerImpl(mActivity,
					R.string.message_op25));
			displayImage(mActivity, mIvThumb,
					R.drawable.message_attach_image_fail);
		} else {
			File originFile = new File(mDto.getAttach().getLocal_path());

			// The success branch runs only when the state equals AttachmentState.Success's number
			// or 1. Every other state is treated as unfinished.
			if (mDto.getAttach().getState() != AttachmentState.Success
					.getNum() && mDto.getAttach().getState() != 1) {
				// An unfinished attachment whose original file still exists gets the Upload state
				// and an upload listener. If the file is gone, the view falls back to the error
				// popup.
				if (originFile.exists()) {
					setMessageAttachState(AttachViewState.Upload);
					setOnClickListener(new ImageUploadClickListenerImpl(
							mActivity, mDto));
					displayThumb(mActivity, mIvThumb, mDto.getAttach());

				} else {
					setMessageAttachState(AttachViewState.None);
					setOnClickListener(new ErrorPopupClickListenerImpl(
							mActivity, R.string.message_op25));
					displayImage(mActivity, mIvThumb,
							R.drawable.message_attach_image_fail);
				}
			} else {
				// 성공했을경우
				if (originFile.exists()) { // Play
					setMessageAttachState(AttachViewState.play);
					// Builds a content URI from the configured provider authority. FileProvider
					// throws IllegalArgumentException if the file is outside that provider's
					// configured paths.
					Uri data = FileProvider.getUriForFile(mActivity,PelrolixConfig.instance().getFileUriProvider(), originFile);
					setOnClickListener(new ImageActionViewClickListenerImpl(
							mActivity, data));
					displayThumb(mActivity, mIvThumb, mDto.getAttach());
				} else { // Download
					// The transfer succeeded but there is no local copy, so a click fetches the
					// file through ImageDownloadClickListenerImpl.
					setMessageAttachState(AttachViewState.Download);
					setOnClickListener(new ImageDownloadClickListenerImpl(
							mActivity, mDto));
					displayThumb(mActivity, mIvThumb, mDto.getAttach());
				}
			}
		}
	}


	@Override
	public void setProgress(int progress) {
		mPbProgress.setProgress(progress);
	}

	/**
	 * Does nothing in this view. The fail icon is shown or hidden only through
	 * setMessageAttachState.
	 */
	@Override
	public void setMessageFailVisibility(int vis) {

	}

	/**
	 * 이미지 메세지뷰를 변경함.
	 * 
	 * @param type
	 *            AttachViewState
	 */
	@Override
	public void setMessageAttachState(AttachViewState type) {
		// Each branch sets all four overlays, so no icon from an earlier state stays on screen.
		// None is the only state that shows the fail icon.
		if (type == AttachViewState.play) {
			mIvDownload.setVisibility(View.INVISIBLE);
			mIvUpload.setVisibility(View.INVISIBLE);
			mPbProgress.setVisibility(View.INVISIBLE);
			message_fail_icon.setVisibility(View.INVISIBLE);
		} else if (type == AttachViewState.Download) {
			mIvDownload.setVisibility(View.VISIBLE);
			mIvUpload.setVisibility(View.INVISIBLE);
			mPbProgress.setVisibility(View.VISIBLE);
			message_fail_icon.setVisibility(View.INVISIBLE);
		} else if (type == AttachViewState.Upload) {
			mIvDownload.setVisibility(View.INVISIBLE);
			mIvUpload.setVisibility(View.VISIBLE);
			mPbProgress.setVisibility(View.VISIBLE);
			message_fail_icon.setVisibility(View.INVISIBLE);
		} else if (type == AttachViewState.None) {
			mIvDownload.setVisibility(View.INVISIBLE);
			mIvUpload.setVisibility(View.INVISIBLE);
			mPbProgress.setVisibility(View.INVISIBLE);
			message_fail_icon.setVisibility(View.VISIBLE);
		}
	}

	public void displayDownload() {
		mPbProgress.setVisibility(VISIBLE);
	}

	public void displayPlay() {
		// GONE, unlike INVISIBLE, also frees the bar's layout space.
		mPbProgress.setVisibility(GONE);
	}

	public ProgressBar getProgressBar() {
		return mPbProgress;
	}

}
