/*
 * Shows a received image message row with sender, team, time, a thumbnail and status overlays.
 * makeLayout binds the views from the inflated layout, and the set* methods fill them from a
 * MessageDto. setMessage picks the display from the thumbnail path, the attachment state number
 * and whether the original file exists, and it sets the matching click listener and download
 * background. There is no upload path here: an unfinished attachment always shows the error state.
 * setMessageAttachState toggles the overlays for the chosen state.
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

public class ImageResThumbnailView extends MessageView {

	TextView tvMessagePerson, tvMessageTeam, tvMessageTime;
	ImageView mIvThumb, mIvUpload, mIvDownload, mIvDownloadBg, message_fail_icon;
	ProgressBar mPbProgress;
	MessageActivity mActivity;

	public ImageResThumbnailView(MessageActivity context) {
		super(context);
		mActivity = context;
	}
	public ImageResThumbnailView(MessageActivity context, AttributeSet attrs) {
		super(context, attrs);
		mActivity = context;
	}

	@Override
	protected void makeLayout(Context context) {
		LayoutInflater inflater = LayoutInflater.from(context);
		// The findViewById lookups below find their views only because this inflate attaches the
		// layout to this view first.
		inflater.inflate(R.layout.message_res_image, this, true);
		
		tvMessagePerson 	= (TextView) 		findViewById(R.id.tvMessagePerson);
		tvMessageTeam 		= (TextView) 		findViewById(R.id.tvMessageTeam);
		tvMessageTime 		= (TextView) 		findViewById(R.id.tvMessageTime);
		
		mIvThumb = (ImageView)    	 findViewById(R.id.mIvThumb);
		mPbProgress = (ProgressBar)  findViewById(R.id.progressBar);
		message_fail_icon = (ImageView)  findViewById(R.id.message_fail_icon);
		mIvUpload = (ImageView)    	 findViewById(R.id.mIvUpload);
		mIvDownload = (ImageView)    findViewById(R.id.mIvDownload);
		mIvDownloadBg = (ImageView)    findViewById(R.id.mIvDownloadBg);
	}
	
	
	@Override
	public void setMessageReceiver(MessageDto mDto) {
		tvMessagePerson.setText(mDto.getUser_name());
		
		String teamName = "";
		// Wraps a non-empty team name in parentheses. An empty name clears the label instead of
		// showing "()".
		if( !mDto.getTeam_name(mActivity).equals("") )
			teamName = "("+mDto.getTeam_name(mActivity)+")";
		tvMessageTeam.setText(teamName);
	}
	
	@Override
	public void setMessageReceivedTime(MessageDto mDto) {
		// Long.parseLong throws NumberFormatException if the datetime string is not a decimal
		// long.
		tvMessageTime.setText(Const.getDate(mActivity, Long.parseLong(mDto.getDatetime()),"y-M-d a KK:mm"));
	}

	/**
	 * 선택한 사진을  썸네일 이미지뷰에 set <br>
	 * <br>
	 *  작업 진행 사항 별 views 및 on/off, <br>
	 * 작업 진행 시, 각 View listener 동작 set <br>
	 */
	@Override
	public void setMessage(MessageDto mDto) {
		// The == null test catches a missing path, because "".equals(null) is false. The download
		// background is hidden so that only the fail image and fail icon remain.
		if ("".equals(mDto.getAttach().getLocal_thumb_path()) || mDto.getAttach().getLocal_thumb_path() == null){
			//no thumb exist
			setMessageAttachState(AttachViewState.None);
			setOnClickListener(new ErrorPopupClickListenerImpl(mActivity,R.string.message_op25));
			displayImage(mActivity, mIvThumb,R.drawable.message_attach_image_fail);
			mIvDownloadBg.setVisibility(View.GONE);
		}else{
			File originFile = new File(mDto.getAttach().getLocal_path());
			File thumbFile = new File(mDto.getAttach().getLocal_thumb_path());
			
			// Any state other than AttachmentState.Success's number or 1 gives the error popup,
			// whether or not the original file exists.
			if (mDto.getAttach().getState() != AttachmentState.Success.getNum() &&  mDto.getAttach().getState() != 1) {
				setMessageAttachState(AttachViewState.None);
				setOnClickListener(new ErrorPopupClickListenerImpl(mActivity,R.string.message_op25));
				displayImage(mActivity, mIvThumb,R.drawable.message_attach_image_fail);
				mIvDownloadBg.setVisibility(View.GONE);
			}else{
				//성공했을경우
				if(originFile.exists()) { //Play
					setMessageAttachState(AttachViewState.play);
					// FileProvider throws IllegalArgumentException if originFile lies outside the
					// configured provider's paths. The resulting content URI is what the viewer
					// app is granted read access to.
					Uri data = FileProvider.getUriForFile(mActivity,PelrolixConfig.instance().getFileUriProvider(), originFile);
					setOnClickListener(new ImageActionViewClickListenerImpl(mActivity,data));
					displayThumb(mActivity, mIvThumb, mDto.getAttach());
					mIvDownloadBg.setVisibility(View.GONE);
				} else {  //Download
					setMessageAttachState(AttachViewState.Download);
					setOnClickListener(new ImageDownloadClickListenerImpl(mActivity,mDto));
					displayThumb(mActivity, mIvThumb, mDto.getAttach());
					// Only the Download case shows this background. Every other branch sets it to
					// GONE, so it reflects the current message alone.
					mIvDownloadBg.setVisibility(View.VISIBLE);
				}
			}
		}
	}
	
	@Override
	public void setProgress(int progress) {
		mPbProgress.setProgress(progress);
	}
	
	/**
	 * Does nothing in this view. The fail icon follows setMessageAttachState only.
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
		// Sets every overlay in each branch so icons from a previous state never remain visible.
		// Only None shows the fail icon, and only Download and Upload show the progress bar.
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
	

}
