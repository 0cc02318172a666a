/*
 * Turns each Firebase data message into on-device feedback: onMessageReceived copies the payload
 * keys into instance fields, rewrites the display text according to the "pt" type, and vibrates or
 * plays the default notification sound according to the ringer mode. It then calls showMessage,
 * which posts a message to the handler. The handler shows a dialog activity or a toast, posts a
 * system notification, and sends a local broadcast for chat-type messages. The fields are shared
 * state: they must all be set before showMessage runs, because the handler, setNotification and
 * getRoomCodeIsSameWithMessageActivity read them later instead of taking parameters.
 */
package net.pelrolix.fcm;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.ActivityManager.RunningTaskInfo;
import android.app.AlertDialog;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.media.AudioManager;
import android.media.Ringtone;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.os.Message;
import android.os.Vibrator;
import android.preference.PreferenceManager;
import android.support.v4.content.LocalBroadcastManager;
import android.widget.Toast;

import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;

import soldelix.apiclass.PelrolixConfig;

import java.io.IOException;
import java.util.List;

import net.pelrolix.R;
import net.pelrolix.activity.AlertDialogActivity;
import net.pelrolix.activity.ParentNameListActivity;
import net.pelrolix.pelrolix.ActivityStack;
import net.pelrolix.intro.Intro;
import net.pelrolix.message.act.MessageActivity;
import net.pelrolix.util.CLog;
import net.pelrolix.util.PelrolixUtil;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.ResponseHandler;

public class MessagingService extends FirebaseMessagingService {
    private static final String TAG = "ijk";

    /**
     * Action of the in-process LocalBroadcastManager broadcast that the handler sends for types
     * 301, 6, 7 and 9, so that open screens can reload their messages.
     */
    public static final String BR_GCM_MESSAGE = "GCMIntentService.BR_GCM_MESSAGE";

    /**
     * Per-message state that each onMessageReceived call overwrites and that the handler reads
     * later, so a second message that arrives before the handler runs replaces these values.
     */
    String gcm_msg = null;
    String push_type = null;

    /**
     * Read once, when the service instance is created; onMessageReceived reads g_user_type again
     * on every message, but the handler's admin check uses this copy.
     */
    String mUserType = PelrolixConfig.instance().getGlobalUC().g_user_type;
    /**
     * Copy of the "push_setting_value" preference, which defaults to false, so no toast, dialog,
     * notification or sound happens until the user turns it on.
     */
    private Boolean bPushValue = false;
    private AlertDialog.Builder dlg = null;

    String org_name = null;
    String party_name = null;
    String user_name = null;
    String edu_code = null;
    String room_code = null;
    String room_title = null;
    String edu_name = null;
    String mission_name = null;
    /**
     * Brackets that wrap names in the display templates, e.g. org "Alpha", party "Beta" give
     * "[Alpha Beta]".
     */
    String leftMark = "[";
    String rightMark = "]";

    /**
     * Created with the no-argument constructor, so it runs on the looper of the thread that builds
     * the service; showMessage's worker thread posts to it, and the UI calls run there.
     */
    final Handler handler = new Handler() {
        @Override
        // 새로운 메세지를 받을경우 자동으로 호출
        public void handleMessage(Message msg) {
            // what 1 comes only from mResponseHandler after a 200 response that has a body; what 2
            // comes from showMessage.
            if(msg.what == 1 )
            {
                // Toasts only a non-empty message.
                if( !gcm_msg.equals("") )
                    Toast.makeText(getApplicationContext(), gcm_msg, Toast.LENGTH_SHORT).show();
            }else if(msg.what == 2 )
            {
                if (bPushValue) { // 알림 설정이 체크되었다면
                    // Skips all display when the user is already looking at the room this message
                    // belongs to.
                    if (!getRoomCodeIsSameWithMessageActivity())
                    {
                        // 프로젝트 저장 퍼미션 및 토스트 메시지 알림 이외의 알림인 경우. 단 관리자의 경우는 알럿창으로 보여줌.
                        if (!push_type.equals("2") && !push_type.equals("3") && !push_type.equals("100")
                        && !push_type.equals("101") && !push_type.equals("102") && !push_type.equals("103")) {
                            // User types "2" and "3" get a dialog activity carrying the type, text
                            // and room; every other type gets a long toast.
                            if (mUserType.equals("2") || mUserType.equals("3")) { // 관리자용 팝업창으로 보여주자!!

                                Intent intent = new Intent(getApplicationContext(), AlertDialogActivity.class);
                                // Needed because the activity is started from the application
                                // context rather than from an Activity.
                                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                intent.putExtra("gcm_type", push_type);
                                intent.putExtra("gcm_message", gcm_msg);
                                intent.putExtra("room_code", room_code);
                                intent.putExtra("room_title", room_title);
                                startActivity(intent);
                            } else { // 교사용 Toast 메시지 보여주자!!!
                                if (gcm_msg != null && !gcm_msg.equals("")) {
                                    Toast.makeText(getApplicationContext(), gcm_msg, Toast.LENGTH_LONG).show();
                                }
                            }

                            // Type 99 goes to the notice style, whose id grows on each call so
                            // notices stack; every other type uses setNotification's single id 0,
                            // so each one replaces the last.
                            if (push_type.equals("99")) {
                                setNotificationForNotice(getApplicationContext(),
                                        getString(R.string.gcm_op6), gcm_msg);
                            } else {
                                setNotification(getApplicationContext(),
                                        getString(R.string.gcm_op2), gcm_msg);
                            }
                        }
                    }
                }

                // 교/학/학 메시지에 대한 broadcast message 처리 - ACTION_MESSAGE_BY_TEACHER
                if (push_type.equals("301")|| push_type.equals("6") || push_type.equals("7") || push_type.equals("9") ) {
                    // Sent outside the bPushValue check, so lists refresh even when alerts are off
                    // or the room is already open.
                    LocalBroadcastManager.getInstance(getApplicationContext()).sendBroadcast(new Intent(BR_GCM_MESSAGE));
                }
            }
        }
    };

    /**
     * Maps an HTTP response to a toast trigger: status 200 with an entity posts what 1, any other
     * status throws ClientProtocolException with the code.
     */
    ResponseHandler<String> mResponseHandler = new ResponseHandler<String>() {
        public String handleResponse(HttpResponse response)
                throws ClientProtocolException, IOException {
            String result = null;

            HttpEntity entity = null;
            switch (response.getStatusLine().getStatusCode()) {
                case HttpStatus.SC_OK:
                    entity = response.getEntity();
                    if (entity != null) {
                        Message msg = handler.obtainMessage();
                        msg.what = 1;
                        handler.sendMessage(msg);
                    }
                    break;
                default:
                    throw new ClientProtocolException("Unexpected response status: " + response.getStatusLine().getStatusCode());
            }
            // Always null; the posted message is the only effect.
            return result;
        }
    };

    /**
     * Called when message is received.
     *
     * @param remoteMessage Object representing the message received from Firebase Cloud Messaging.
     */
    @Override
    public void onMessageReceived(RemoteMessage remoteMessage) {
        CLog.d(TAG, "fcm From: " + remoteMessage.getFrom());

        // Check if message contains a data payload.
        if (remoteMessage.getData().size() > 0) {
            CLog.d(TAG, "fcm Message data payload: " + remoteMessage.getData());
            if (remoteMessage.getNotification() != null) {
                CLog.d(TAG, "fcm Message Notification Body: " + remoteMessage.getNotification().getBody());
            }

            // These two log the values left by the previous message (null on the first), because
            // the fields are not yet updated.
            CLog.d(TAG, "fcm handleMessage onMessage!!!push_type is " + push_type);
            CLog.d(TAG, "fcm handleMessage onMessage!!!gcm_msg is " + gcm_msg);

            CLog.d("kcn", "GCMIntentService.onMessage()");

            // 설정 값을 참조해서 메시지를 보여줄지 안보여줄지를 결정해서 보여준다.
            push_type = remoteMessage.getData().get("pt"); // 99 일경우 공지사항
            SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
            // Read fresh on each message, so a change to the setting applies to the next push.
            bPushValue = pref.getBoolean("push_setting_value", false);

            CLog.d(TAG, "GCMIntentService onMessage!!! push setting value is " + bPushValue + " push_type is " + push_type);

            // Throws NumberFormatException if g_user_type is not numeric; both branches read "pm"
            // the same way and differ only in the log text.
            int nUserType = Integer.parseInt(PelrolixConfig.instance().getGlobalUC().g_user_type);
            if (nUserType == 1 || nUserType == 4) {
                gcm_msg = remoteMessage.getData().get("pm"); // setPushMsg : session 참가자 메시지
                CLog.d("kcn", "GCMIntentService.onMessage() nUserType == 1, pushasessmsg: :" + gcm_msg);
            }
            else {
                gcm_msg = remoteMessage.getData().get("pm"); // setPushMsg : session 참가자 메시지
                CLog.d("kcn", "GCMIntentService.onMessage() nUserType == 2, pushasessmsg: :" + gcm_msg);
            }

            org_name = remoteMessage.getData().get("on");
            party_name = remoteMessage.getData().get("pn");
            user_name = remoteMessage.getData().get("un");
            edu_name = remoteMessage.getData().get("en");
            mission_name = remoteMessage.getData().get("mn");

            // Each name keeps its first four characters plus ".." once it is five or more long;
            // shorter or null values pass through.
            org_name = addSpot(org_name, 5);
            party_name = addSpot(party_name, 5);
            user_name = addSpot(user_name, 5);
            edu_name = addSpot(edu_name, 5);
            mission_name = addSpot(mission_name, 5);

            edu_code = remoteMessage.getData().get("ec");
            room_code = remoteMessage.getData().get("rc");
            room_title = remoteMessage.getData().get("rt");
            // With len 5, "Science Club" becomes "Scie.."; "Art" stays "Art".
            room_title = addSpot(room_title, 5); // 제목 5자로 절삭

            // Replaced after truncation, so this fixed label is never shortened.
            if (push_type.equals("301") || push_type.equals("302")) {
                room_title = getString(R.string.message_op33);
            }

            if (push_type.equals("4")) //e_ent_out: 세션퇴장 // gcm푸쉬 등록 ( 원격 전송 )
            {
                // Type 4 builds text from two bracketed parts, e.g. "[Alpha Beta] Kim" and
                // "[Course]", filled into string gcm_op10.
                gcm_msg = getString(R.string.gcm_op10, leftMark + org_name + " " + party_name + rightMark + " " + user_name, leftMark + edu_name + rightMark);
            } else if (push_type.equals("9")) //e_session_out: 미션중일때 세션 퇴장 // gcm푸쉬 등록 ( 원격 전송 )
            {
                gcm_msg = getString(R.string.gcm_op11, leftMark + org_name + " " + party_name + rightMark + " " + user_name, leftMark + mission_name + rightMark);
            } else if (push_type.equals("6")) // e_grwrt: 전체쓰기 // gcm푸쉬 등록 ( 로컬 전송 )
            {
                // 전체쓰기 푸시 메시지 구분
                String userType = remoteMessage.getData().get("ut");
                // "ut" is the sender's type; it selects the label placed between the sender's name
                // and the body, as "Kim <label>: hello". Any other value leaves the raw "pm" body.
                if (userType.equals("1") || userType.equals("4")) // 학생일경우
                    gcm_msg = user_name + " " + getString(R.string.join_op4) + ": " + gcm_msg;
                else if (userType.equals("2")) // 교사, 학부모일경우.
                    gcm_msg = user_name + " " + getString(R.string.join_op5) + ": " + gcm_msg;
                else if (userType.equals("3"))  // 교육기관일경우.
                    gcm_msg = user_name + " " + getString(R.string.join_op44) + ": " + gcm_msg;
            } else if (push_type.equals("2")) // 교사계정이 강제로 세션 참여인원을 추방시킬경우
            {
                // A global broadcast, unlike BR_GCM_MESSAGE, so receivers registered through
                // Context.registerReceiver can see it; the handler shows nothing for type 2.
                Intent refreshEduListIntent = new Intent("net.pelrolix.activity.refresh.education");
                sendBroadcast(refreshEduListIntent);
            } else if (push_type.equals("3")) {
                // 별도 처리 없음
            } else if (push_type.equals("7")) // e_mgrwt_mis: 미션중 전체쓰기 // gcm푸쉬 등록 ( 로컬 전송 )
                gcm_msg = getString(R.string.gcm_op12, leftMark + edu_name + rightMark, leftMark + mission_name + rightMark);

            else if (push_type.equals("100") || push_type.equals("101") || push_type.equals("102") || push_type.equals("103") ) {
                // Stores the most recent of types 100 to 103 and overwrites any earlier one;
                // commit writes synchronously. The handler shows nothing for these types.
                SharedPreferences.Editor editor = pref.edit();
                editor.putString("busan_setting_value", push_type); // 100-교원, 101-공통, 102-학부모, 103-학생
                editor.commit();
            } else if (push_type.equals("99")) {
                // 공지사항 알림은 handler에서 처리
            } else if (push_type.equals("11")) { // 즉시 알림 메시지.
                // Type 11 ignores "pm" and shows the sender's name with string gcm_op7.
                gcm_msg = user_name + " " + getString(R.string.gcm_op7);
            } else if (push_type.equals("300")) {
                // 별도 처리 없음
            } else if (push_type.equals("301")) { // 교/학/학 메시지 broadcast 처리 - MESSAGE_BY_TEACHER
                // Same labeling as type 6, keyed on the sender type "ut".
                String userType = remoteMessage.getData().get("ut");
                if (userType.equals("1") || userType.equals("4")) // 학생일경우
                    gcm_msg = user_name + " " + getString(R.string.join_op4) + ": " + gcm_msg;
                else if (userType.equals("2")) // 교사, 학부모일경우.
                    gcm_msg = user_name + " " + getString(R.string.join_op5) + ": " + gcm_msg;
                else if (userType.equals("3"))  // 교육기관일경우.
                    gcm_msg = user_name + " " + getString(R.string.join_op44) + ": " + gcm_msg;
            } else if (push_type.equals("302")) { // 출석 푸시.
                String systemMsgType = remoteMessage.getData().get("smt"); // 7-출석, 8-지각
                String commuteTime = remoteMessage.getData().get("ct"); // 통근 시간
                // "smt" 7 or 8 picks string themef_op28 or themef_op29, and
                // PelrolixUtil.getAttendanceMessage combines it with the "ct" time. Any other
                // value keeps the raw "pm" text.
                if (systemMsgType.equals("7")) {
                    String system_msg = user_name + " " + getString(R.string.join_op5) + ": " + getString(R.string.themef_op28);
                    gcm_msg = PelrolixUtil.getAttendanceMessage(getApplicationContext(), commuteTime, system_msg, 1);
                } else if (systemMsgType.equals("8")) {
                    String system_msg = user_name + " " + getString(R.string.join_op5) + ": " + getString(R.string.themef_op29);
                    gcm_msg = PelrolixUtil.getAttendanceMessage(getApplicationContext(), commuteTime, system_msg, 1);
                }

                // Sent whatever the smt value, so an attendance screen can refresh using the two
                // extras.
                Intent refreshAttList = new Intent("net.pelrolix.activity.attendance");
                refreshAttList.putExtra("system_msg_type", systemMsgType);
                refreshAttList.putExtra("commute_time", commuteTime);
                sendBroadcast(refreshAttList);

            } else if (push_type.equals("12")) {
                String rs = remoteMessage.getData().get("rs"); // result
                // Only the exact string "true" picks gcm_op8; any other value picks gcm_op9.
                if (rs.equals("true")) {
                    gcm_msg = user_name + " " + getString(R.string.gcm_op8);
                } else {
                    gcm_msg = user_name + " " + getString(R.string.gcm_op9);
                }
            }

            // 설정이 체크되었다면 작업을 하지만 아니면 패스한다.
            if (bPushValue) {
                // Uses the same setting, open-room and type filters as the handler, so sound or
                // vibration plays only when the handler will also show something.
                if (!getRoomCodeIsSameWithMessageActivity()) {
                    // As in the handler, the setting types 100 to 103 show nothing and so make no sound.
                    if (!push_type.equals("2") && !push_type.equals("3") && !push_type.equals("100")
                    && !push_type.equals("101") && !push_type.equals("102") && !push_type.equals("103")) { // 프로젝트 저장 퍼미션 및 토스트 메시지 알림 이외의 알림인 경우.
                        // 무음설정, 진동설정, 소리설정에 따라서 알림
                        AudioManager am = (AudioManager) getApplicationContext().getSystemService(Context.AUDIO_SERVICE);
                        // Silent mode does nothing, vibrate mode buzzes for one second, and normal
                        // mode plays the default notification sound.
                        switch (am.getRingerMode()) {
                            case AudioManager.RINGER_MODE_SILENT:
                                break;
                            case AudioManager.RINGER_MODE_VIBRATE:
                                notiVibe();
                                break;
                            case AudioManager.RINGER_MODE_NORMAL:
                                notiBeep();
                                break;
                        }
                    }
                }
            }
            // Called even when alerts are off, because the handler still has to send the local
            // broadcast.
            showMessage();
        } else {
            CLog.d(TAG, "fcm Message data is NULL!!!!");
        }
    }

    /**
     * Builds the tap target from push_type and the global session code, then posts an
     * auto-cancelling notification under id 0; any exception is logged and the notification is
     * dropped.
     */
    private void setNotification(Context context , String title, String message) {
        try {
            NotificationManager nm = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);

            Intent notificationIntent = null;
            String msg = message;
            CLog.d(TAG, "GCMIntentService setNotification gcm_msg is " + gcm_msg);

            String g_session_code = PelrolixConfig.instance().getGlobalUC().g_session_code;
            CLog.d(TAG, "push and g_session_code is " + g_session_code);

            // Session code "0" means no session is joined, so the tap opens Intro; for chat-like
            // types the extras let Intro carry on to the room.
            if (g_session_code.equals("0")) //session_code가 0일경우는 세션에 참여하고 있지 않을경우이므로, Intro로 연결!!!
            {
                notificationIntent = new Intent(context, Intro.class);

                if (push_type.equals("6") || push_type.equals("7") || push_type.equals("9") || push_type.equals("11")|| push_type.equals("301") || push_type.equals("302")) {
                    notificationIntent.putExtra("push_type", push_type);
                    notificationIntent.putExtra("room_code", room_code);
                    notificationIntent.putExtra("room_title", room_title);
                }
            } else {
                // With a session joined, types 6, 7 and 9 open the chat room as non-community, 301
                // and 302 open it as community, and 11 opens the parent name list. Any other type
                // gets an empty Intent with no target.
                if (push_type.equals("6") || push_type.equals("7") || push_type.equals("9")) {
                    notificationIntent = new Intent(context, MessageActivity.class);
                    notificationIntent.putExtra("room_code", room_code);
                    notificationIntent.putExtra("room_title", room_title);
                    notificationIntent.putExtra("type", "true");
                    notificationIntent.putExtra("fromCommunity", false);
                } else if (push_type.equals("11")) {
                    notificationIntent = new Intent(context, ParentNameListActivity.class);
                } else if (push_type.equals("301") || push_type.equals("302")) { // 커뮤니티 및 출석 메시지 단말 띄움.
                    notificationIntent = new Intent(context, MessageActivity.class);
                    notificationIntent.putExtra("room_code", room_code);
                    notificationIntent.putExtra("room_title", room_title);
                    notificationIntent.putExtra("type", "true");
                    notificationIntent.putExtra("fromCommunity", true);
                } else
                    notificationIntent = new Intent();
            }
            // REORDER_TO_FRONT brings an existing instance of the target activity forward instead
            // of stacking a new copy.
            notificationIntent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
            PendingIntent contentIntent = PendingIntent.getActivity(context, 0, notificationIntent, Intent.FLAG_ACTIVITY_NEW_TASK);

            Notification notification = null;

            // Android 8.0 and later require a channel; both branches here and in
            // setNotificationForNotice use the same channel id.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                String CHANNEL_ID = "pelrolix_channel_id";    // The id of the channel.
                CharSequence CHANNEL_NAME = "pelrolix_channel_name";  // The user-visible name of the channel.

// Create a notification and set the notification channel.
                NotificationChannel mChannel =
                        new NotificationChannel(CHANNEL_ID, CHANNEL_NAME, NotificationManager.IMPORTANCE_DEFAULT);

// Configure the notification channel.
                mChannel.setDescription("channel description");
                mChannel.enableLights(true);
                mChannel.setLightColor(Color.GREEN);
                mChannel.enableVibration(true);
                mChannel.setVibrationPattern(new long[]{100, 200, 100, 200});
                mChannel.setLockscreenVisibility(Notification.VISIBILITY_PRIVATE);
                // Safe to repeat: creating a channel whose id already exists keeps the importance
                // and other behavior the user has set for it.
                nm.createNotificationChannel(mChannel);

                Notification.Builder nBuilder = new Notification.Builder(context, CHANNEL_ID)
                        .setContentIntent(contentIntent)
                        .setSmallIcon(R.drawable.ic_launcher)
                        .setContentText(msg)
                        .setTicker(msg);
                // The title falls back to gcm_op1 when gcm_msg is null; callers pass gcm_msg as
                // message, so this matches the shown text.
                if (gcm_msg == null)
                    nBuilder.setContentTitle(getString(R.string.gcm_op1));
                else
                    nBuilder.setContentTitle(title);

                notification = nBuilder.build();
                // FLAG_AUTO_CANCEL removes the notification when it is tapped.
                notification.flags |= Notification.FLAG_AUTO_CANCEL;
            } else {
                Notification.Builder nBuilder = new Notification.Builder(context)
                        .setContentIntent(contentIntent)
                        .setSmallIcon(R.drawable.ic_launcher)
                        .setContentText(msg)
                        .setTicker(msg);
                if (gcm_msg == null)
                    nBuilder.setContentTitle(getString(R.string.gcm_op1));
                else
                    nBuilder.setContentTitle(title);

                notification = nBuilder.build();
                notification.flags |= Notification.FLAG_AUTO_CANCEL;
            }

            // A fixed id of 0 means each call replaces the previous one.
            nm.notify(0, notification);
        }catch(Exception e){
            CLog.e("kcn","GCMIntentService [setNotification] Exception : " + e.getMessage());
        }
    }

    /**
     * Posts a notice with the full text in expanded big-text form and an empty collapsed line. It
     * has no tap action, and each call gets its own id.
     */
    private void setNotificationForNotice(Context context , String title, String message) {
        try {
            NotificationManager nm = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);

            BitmapFactory.decodeResource(context.getResources(), R.drawable.ic_launcher);
            String msg = message;
            // A null message is replaced by gcm_op1, so the notice always has body text.
            if (message == null)
                msg = getString(R.string.gcm_op1);

            Notification notification = null;

            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                String CHANNEL_ID = "pelrolix_channel_id";    // The id of the channel.
                CharSequence CHANNEL_NAME = "pelrolix_channel_name";  // The user-visible name of the channel.

// Create a notification and set the notification channel.
                NotificationChannel mChannel =
                        new NotificationChannel(CHANNEL_ID, CHANNEL_NAME, NotificationManager.IMPORTANCE_DEFAULT);

// Configure the notification channel.
                mChannel.setDescription("channel description");
                mChannel.enableLights(true);
                mChannel.setLightColor(Color.GREEN);
                mChannel.enableVibration(true);
                mChannel.setVibrationPattern(new long[]{100, 200, 100, 200});
                mChannel.setLockscreenVisibility(Notification.VISIBILITY_PRIVATE);
                nm.createNotificationChannel(mChannel);

                Notification.Builder nBuilder = new Notification.Builder(context, CHANNEL_ID)
                        .setContentTitle(title)
                        .setContentText("")
                        .setSmallIcon(R.drawable.ic_launcher)
                        .setStyle(new Notification.BigTextStyle().bigText(msg));

                notification = nBuilder.build();
            }else{
                Notification.Builder nBuilder = new Notification.Builder(context)
                        .setContentTitle(title)
                        .setContentText("")
                        .setSmallIcon(R.drawable.ic_launcher)
                        .setStyle(new Notification.BigTextStyle().bigText(msg));

                notification = nBuilder.build();
            }

            CLog.d(TAG, "GCMIntentService setNotification for Notice gcm_msg is " + msg);
            notification.flags |= Notification.FLAG_AUTO_CANCEL;

            // Increments the shared counter before use, so each notice gets a new id and earlier
            // notices are not replaced; e.g. counter 3 posts id 4.
            PelrolixConfig.instance().getGlobalCP().g_GcmPushNotiIndex++;
            nm.notify(PelrolixConfig.instance().getGlobalCP().g_GcmPushNotiIndex, notification);
        }catch(Exception e){
            CLog.e("kcn","GCMIntentService [setNotification] Exception : " + e.getMessage());
        }
    }

    /**
     * True only when the top task shows MessageActivity, the tracked foreground activity exists,
     * and its room code equals room_code in the matching mode; every other case returns false,
     * which lets the alert proceed.
     */
    public boolean getRoomCodeIsSameWithMessageActivity() {
        if (room_code == null)
            return false;
        // Checked first because ActivityStack's foreground activity is cast to MessageActivity
        // below.
        String topActivityName = getCurrentTopActivity();
        if (!topActivityName.equals("net.pelrolix.message.act.MessageActivity"))
            return false;

        Activity foreMessageActivity = ActivityStack.getInstance().getForegroundActivity();
        if(foreMessageActivity == null)
            return false;

        MessageActivity messageActivity = (MessageActivity) foreMessageActivity;
        String openRoomCode = messageActivity.getMessageRoomCode();
        boolean bFromCommunity = messageActivity.getMessageFromCommunity();

        // Types 6, 7 and 9 match only a room opened as non-community, and 301 and 302 only one
        // opened from the community, so the same code open in the other mode still alerts.
        if (push_type.equals("6") || push_type.equals("7") || push_type.equals("9")) {
            if (!bFromCommunity) { // 대화방에서 푸시 메시지 왔을때!!!!
                if (openRoomCode.equals(room_code))
                    return true;
                else
                    return false;
            }
        } else if (push_type.equals("301") || push_type.equals("302")) {
            if (bFromCommunity) { // 커뮤니티 메시지가 푸시 왔을때!!!
                if (openRoomCode.equals(room_code))
                    return true;
                else
                    return false;
            }
        }

        // Every other type, including 99 and 11, never suppresses the alert.
        return false;
    }

    /**
     * Plays the default notification sound once; a failure is printed and ignored.
     */
    public void notiBeep() {
        try {
            Uri notification = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
            Ringtone r = RingtoneManager.getRingtone(getApplicationContext(), notification);
            r.play();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void notiVibe() {
        Vibrator vibe = (Vibrator) getApplicationContext().getSystemService(VIBRATOR_SERVICE);
        // Vibrates for 1000 ms.
        vibe.vibrate(1000);
    }

    // handler 메소드 호출
    public void showMessage() {
        // Only sends what 2 from a short-lived thread; the handler does the work on its own
        // looper, after onMessageReceived has set every field.
        new Thread(new Runnable() {
            public void run() {
                Message msg = handler.obtainMessage();
                msg.what = 2;
                handler.sendMessage(msg);
            }
        }).start();
    }

    /**
     * Returns the class name of the activity on top of the most recent task, or "" when there is
     * none.
     */
    public String getCurrentTopActivity() {
        ActivityManager am = (ActivityManager) getSystemService(Context.ACTIVITY_SERVICE);
        // getRunningTasks is limited on API 21+ and may return only the caller's own tasks. With no
        // task, such as when the app is not running, no activity is on top.
        List<RunningTaskInfo> tasks = am.getRunningTasks(1);
        // With no task, such as when the app is not running, "" never equals the MessageActivity
        // name, so the caller returns false.
        if (tasks.isEmpty())
            return "";
        ComponentName topActivity = tasks.get(0).topActivity;
        String topActivityName = topActivity.getClassName();
        CLog.d(TAG, "GCMIntentService.onMessage() topactivityname is " + topActivityName);
        return topActivityName;
    }

    /**
     * Strings of length len or more keep len-1 characters plus "..", e.g. "Hello" with len 5 gives
     * "Hell.."; shorter strings and null come back unchanged.
     */
    private String addSpot(String str, int len )
    {
        if(str != null && str.length() >= len )
            return str.substring(0, len-1)+"..";
        else
            return str;
    }
}
