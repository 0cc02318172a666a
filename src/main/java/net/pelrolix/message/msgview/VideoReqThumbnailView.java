/*
 * Shows a video message row with sender, team, time, a thumbnail, a duration label and status
 * overlays, including a play icon. makeLayout binds the views, and the set* methods fill them from
 * a MessageDto. setMessage chooses the Upload, play, Download or None state from the thumbnail
 * path, the attachment state number and whether the original exists, and sets the click listener
 * that fits that state. It also formats the duration as minutes and seconds. setMessageAttachState
 * toggles the five overlays, and setMessageFailVisibility can override the fail icon directly.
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

public class VideoReqThumbnailView extends MessageView {

    TextView tvMessagePerson, tvMessageTeam, tvMessageTime, tv_duration;
	ImageView mIvThumb, mIvUpload, mIvDownload, message_fail_icon, mIvPlay;
	ProgressBar mPbProgress;

    MessageActivity mActivity;

    public VideoReqThumbnailView(MessageActivity context) {
        super(context);
        mActivity = context;
    }

    public VideoReqThumbnailView(MessageActivity context,AttributeSet attrs) {
		super(context, attrs);
        mActivity = context;
	}

	
	@Override
	protected void makeLayout(Context context) {
		LayoutInflater inflater = LayoutInflater.from(context);
		// Attaches the layout to this view, so it must run before the findViewById lookups below.
		inflater.inflate(R.layout.message_req_video, this, true);
		
		mIvThumb = (ImageView)    	 findViewById(R.id.mIvThumb);
		mPbProgress = (ProgressBar)  findViewById(R.id.progressBar);
		message_fail_icon = (ImageView)  findViewById(R.id.message_fail_icon);
		mIvUpload = (ImageView)    	 findViewById(R.id.mIvUpload);
		mIvDownload = (ImageView)    findViewById(R.id.mIvDownload);
		mIvPlay = (ImageView)    	 findViewById(R.id.mIvPlay);
		tvMessagePerson 	= (TextView) 		findViewById(R.id.tvMessagePerson);
		tvMessageTeam 		= (TextView) 		findViewById(R.id.tvMessageTeam);
		tvMessageTime 		= (TextView) 		findViewById(R.id.tvMessageTime);
		tv_duration 		= (TextView) 		findViewById(R.id.tv_duration);
		
	}

	@Override
	public void setMessageReceiver(MessageDto mDto) {
		tvMessagePerson.setText(mDto.getUser_name());

		String teamName = "";
		// Wraps a non-empty team name as "(name)". An empty name sets an empty label.
		if( !mDto.getTeam_name(mActivity).equals("") )
			teamName = "("+mDto.getTeam_name(mActivity)+")";
		tvMessageTeam.setText(teamName);
	}
	
	@Override
	public void setMessageReceivedTime(MessageDto mDto) {
		// The datetime string has to parse as a long, or NumberFormatException is thrown.
		tvMessageTime.setText(Const.getDate(mActivity, Long.parseLong(mDto.getDatetime()),"y-M-d a KK:mm"));
	}
	
	@Override
	public void setMessage(MessageDto mDto) {
		// The null case is caught by the second test, because "".equals(null) is false. In this
		// branch tv_duration is left untouched.
		if ("".equals(mDto.getAttach().getLocal_thumb_path()) || mDto.getAttach().getLocal_thumb_path() == null) {
			// no thumb exist
			setMessageAttachState(AttachViewState.None);
			setOnClickListener(new ErrorPopupClickListenerImpl(mActivity, R.string.message_op25));
			displayImage(mActivity, mIvThumb, R.drawable.message_attach_image_fail);

          
		} else {
			File originFile = new File(mDto.getAttach().getLocal_path());
			File thumbFile = new File(mDto.getAttach().getLocal_thumb_path());
			
			  // The success branch needs the state to equal AttachmentState.Success's number or 1.
			  // Any other value counts as unfinished.
			  if (mDto.getAttach().getState() != AttachmentState.Success.getNum() && mDto.getAttach().getState() != 1) {
                // An unfinished video whose original still exists can be retried through
                // ImageUploadClickListenerImpl. A missing original gives only the error popup.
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
                    // FileProvider throws IllegalArgumentException for a file outside its
                    // configured paths. The content URI is handed to
                    // VideoActionViewClickListenerImpl, which grants read access.
                    Uri data  = FileProvider.getUriForFile(mActivity,PelrolixConfig.instance().getFileUriProvider(),originFile);
                    setOnClickListener(new VideoActionViewClickListenerImpl(
                            mActivity, data));
                      displayThumb(mActivity, mIvThumb, mDto.getAttach());
                } else { // Download
                    setMessageAttachState(AttachViewState.Download);
                    // Success with no local copy, so a click downloads the file through
                    // VideoDownloadClickListenerImpl.
                    setOnClickListener(new VideoDownloadClickListenerImpl(
                            mActivity, mDto));
                    displayThumb(mActivity, mIvThumb, mDto.getAttach());
                }
			}

                // Splits the duration in milliseconds into minutes and seconds: 125000 ms gives 2
                // and 5. Whole hours are dropped, so 3725000 ms also gives 2 and 5.
                int millisecond = mDto.getAttach().getVideoDuration();
                int seconds = (millisecond / 1000) % 60;
                int minute = (millisecond / 60000) % 60;
                // The message_op26 string resource formats the minute and seconds values in that
                // order.
                tv_duration.setText(String.format(mActivity.getString(R.string.message_op26), minute, seconds));
		}
	}

	public void setProgress(int progress) {
		mPbProgress.setProgress(progress);
	}

	/**
	 * 메세지뷰의 실패 아이콘 표시 여부 변경
	 * 
	 * @param vis
	 *            View.VISIBLE/View.INVISIBLE/View.GONE
	 */
	public void setMessageFailVisibility(int vis) {
		// Passes vis straight through. A later setMessageAttachState call resets the icon.
		message_fail_icon.setVisibility(vis);
	}
	

	/**
	 * 이미지 메세지뷰를 변경함.
	 * 
	 * @param type
	 *            AttachViewState
	 */
	@Override
	public void setMessageAttachState(AttachViewState type) {
		// Each branch sets all five overlays. Only play shows mIvPlay, and only None shows the
		// fail icon.
		if (type == AttachViewState.Download) {
			mIvDownload.setVisibility(View.VISIBLE);
			mIvUpload.setVisibility(View.INVISIBLE);
			mPbProgress.setVisibility(View.VISIBLE);
			mIvPlay.setVisibility(View.INVISIBLE);
			message_fail_icon.setVisibility(View.INVISIBLE);
		} else if (type == AttachViewState.Upload) {
			mIvDownload.setVisibility(View.INVISIBLE);
			mIvUpload.setVisibility(View.VISIBLE);
			mPbProgress.setVisibility(View.VISIBLE);
			mIvPlay.setVisibility(View.INVISIBLE);
			message_fail_icon.setVisibility(View.INVISIBLE);
		} else if (type == AttachViewState.play) {
			mPbProgress.setVisibility(View.INVISIBLE);
			mIvUpload.setVisibility(View.INVISIBLE);
			mIvDownload.setVisibility(View.INVISIBLE);
			mIvPlay.setVisibility(View.VISIBLE);
			message_fail_icon.setVisibility(View.INVISIBLE);
		} else if (type == AttachViewState.None) {
			mIvDownload.setVisibility(View.INVISIBLE);
			mIvUpload.setVisibility(View.INVISIBLE);
			mPbProgress.setVisibility(View.INVISIBLE);
			mIvPlay.setVisibility(View.INVISIBLE);
			message_fail_icon.setVisibility(View.VISIBLE);
		}
	}
	
}
