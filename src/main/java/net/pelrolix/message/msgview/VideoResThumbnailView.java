/*
 * Renders a chat message whose attachment is a video, as a thumbnail with an overlay for play,
 * download, upload or failure, plus sender, team and send time. The setters use child views that
 * makeLayout binds, so it must have run before them. setMessage picks an attach state from the
 * thumbnail path, the attachment's state number and whether the video file is on disk. It then
 * sets a matching click listener and thumbnail. setMessageAttachState toggles the overlay icons,
 * and setProgress drives the progress bar shown while downloading or uploading.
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

public class VideoResThumbnailView extends MessageView {
    ImageView mIvThumb;
    ProgressBar mPbProgress;

    ImageView mIvUpload;
    ImageView mIvPlay;
    ImageView mIvDownload;
    TextView tv_duration;

    TextView tvMessagePerson;
    TextView tvMessageTeam;
    TextView tvMessageTime;
    ImageView message_fail_icon;

    /**
     * Kept as MessageActivity rather than plain Context because the click listeners, the team-name
     * lookup and string resources all take it.
     */
    MessageActivity mActivity;

    public VideoResThumbnailView(MessageActivity activity, AttributeSet attrs) {
        super(activity, attrs);
        mActivity = activity;
    }

    public VideoResThumbnailView(MessageActivity activity) {
        super(activity);
        mActivity = activity;
    }

    protected void makeLayout(Context context) {
        LayoutInflater.from(context).inflate(R.layout.message_res_video,
                this, true);
        tvMessagePerson = findViewById(R.id.tvMessagePerson);
        tvMessageTeam = findViewById(R.id.tvMessageTeam);
        tvMessageTime = findViewById(R.id.tvMessageTime);
        mIvThumb = findViewById(R.id.mIvThumb);

        mPbProgress = findViewById(R.id.progressBar);
        message_fail_icon = findViewById(R.id.message_fail_icon);

        mIvUpload = findViewById(R.id.mIvUpload);
        mIvDownload = findViewById(R.id.mIvDownload);
        mIvPlay = findViewById(R.id.mIvPlay);

        tv_duration= findViewById(R.id.tv_duration);
    }

    @Override
    public void setMessageReceiver(MessageDto message) {
        tvMessagePerson.setText(message.getUser_name());
        // A team name is wrapped in parentheses only when non-empty, so "Sales" becomes "(Sales)"
        // and an empty name leaves the label blank instead of showing "()".
        String teamname = !message.getTeam_name(mActivity).equals("") ? "("
                + message.getTeam_name(mActivity) + ")" : "";
        tvMessageTeam.setText(teamname);
    }

    @Override
    public void setMessageReceivedTime(MessageDto message) {
        // The stored datetime is a numeric string and is parsed to a long, so a non-numeric value
        // throws NumberFormatException; KK with "a" gives a 0-11 hour followed by an AM/PM marker.
        tvMessageTime.setText(Const.getDate(mActivity, Long.parseLong(message
                .getDatetime()), "y-M-d a KK:mm"));

    }


    @Override
    public void setMessage(MessageDto message) {

        String thumbPath = message.getAttach().getLocal_thumb_path();
        String videoPath = message.getAttach().getLocal_path();

            // "".equals returns false for null, so a null path still reaches the second check;
            // either way, there is no thumbnail and the message is shown as a failed attachment.
            if ("".equals(thumbPath) || thumbPath == null)
            {
                setMessageAttachState(AttachViewState.None);
                super.setOnClickListener(new ErrorPopupClickListenerImpl(this.mActivity, R.string.message_op25));
                super.displayImage(mActivity, mIvThumb, R.drawable.message_attach_image_fail);
            }else {
                /**파일 유무**/
                File videoFile = new File(videoPath);
                File thumbFile = new File(thumbPath);

                /**썸네일 파일 유무 추후 체크 & 쎔네일 프로세스필요**/
                if (message.getAttach().getState() == AttachmentState.Success.getNum() || message.getAttach().getState() == 1)
                {
                    // Existence of the local video file, not of the thumbnail file, decides
                    // between playing now and offering a download.
                    if (videoFile.exists()) {
                        setMessageAttachState(AttachViewState.play);
                        // Playback goes through a FileProvider content URI, so the provider
                        // authority from PelrolixConfig must match the one declared for the app, or
                        // getUriForFile throws.
                        Uri fileUri = FileProvider.getUriForFile(mActivity, PelrolixConfig.instance().getFileUriProvider(), videoFile);
                        super.setOnClickListener(new VideoActionViewClickListenerImpl(mActivity, fileUri));
                        super.displayThumb(mActivity, mIvThumb, message.getAttach());
                    } else {
                        // The thumbnail is still drawn from the attachment here, so the user sees
                        // a preview before the video is fetched.
                        setMessageAttachState(AttachViewState.Download);
                        super.setOnClickListener(new VideoDownloadClickListenerImpl(mActivity, message));
                        super.displayThumb(mActivity, mIvThumb, message.getAttach());
                    }
                }
                else{
                    setMessageAttachState(AttachViewState.None);
                    super.setOnClickListener(new ErrorPopupClickListenerImpl(this.mActivity, R.string.message_op25));
                    super.displayImage(mActivity, mIvThumb, R.drawable.message_attach_image_fail);
                }

                // Only reached when a thumbnail path exists; in the null or empty case tv_duration
                // keeps whatever text it already had.
                int millisecond = message.getAttach().getVideoDuration();
                int seconds  = (millisecond / 1000) % 60 ;
                // Minutes wrap at 60 and hours are dropped: 125000 ms gives 2 and 5, while 3725000
                // ms (1 h 2 min 5 s) also gives 2 and 5.
                int minutes = ((millisecond / (1000*60)) % 60);

                // The message_op26 format string receives minutes first, then seconds.
                tv_duration.setText(String.format(mActivity.getString(R.string.message_op26),minutes,seconds));
            }

    }

    public void setMessageFailVisibility(int nVisibility){

    }


    @Override
    public void setProgress(int percent) {
        mPbProgress.setProgress(percent);
    }

    @Override
    public void setMessageAttachState(AttachViewState state) {
        // Each branch sets all five overlays so no icon lingers from an earlier state; Download
        // and Upload both show the progress bar, and a state matching no branch leaves visibility
        // unchanged.
        if (state == AttachViewState.play) {
            mIvDownload.setVisibility(View.INVISIBLE);
            mIvUpload.setVisibility(View.INVISIBLE);
            mPbProgress.setVisibility(View.INVISIBLE);
            mIvPlay.setVisibility(View.VISIBLE);
            message_fail_icon.setVisibility(View.INVISIBLE);
        } else if (state == AttachViewState.Download) {
            mIvDownload.setVisibility(View.VISIBLE);
            mIvUpload.setVisibility(View.INVISIBLE);
            mPbProgress.setVisibility(View.VISIBLE);
            mIvPlay.setVisibility(View.INVISIBLE);
            message_fail_icon.setVisibility(View.INVISIBLE);
        } else if (state == AttachViewState.Upload) {
            mIvDownload.setVisibility(View.INVISIBLE);
            mIvUpload.setVisibility(View.VISIBLE);
            mPbProgress.setVisibility(View.VISIBLE);
            mIvPlay.setVisibility(View.INVISIBLE);
            message_fail_icon.setVisibility(View.INVISIBLE);
        } else if (state == AttachViewState.None) {
            mIvDownload.setVisibility(View.INVISIBLE);
            mIvUpload.setVisibility(View.INVISIBLE);
            mPbProgress.setVisibility(View.INVISIBLE);
            mIvPlay.setVisibility(View.INVISIBLE);
            message_fail_icon.setVisibility(View.VISIBLE);
        }
    }
}
