/*
 * Robolectric tests that feed data pushes to the app's messaging service while a logged-in home
 * screen is up, then check what the app shows. The checks cover posted notifications,
 * AlertDialogActivity starts, local broadcasts, stored preferences and the home course list. The
 * static fields are shared by every test: the server starts once per class, and app is set by
 * startHome, or directly in the token test. startHome must therefore run before push,
 * notifications, topScreen or started, all of which read app. The last test instead removes the
 * push token, drives Login by hand and then issues a token.
 */
package net.pelrolix.fcm;

import android.app.ActivityManager;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.preference.PreferenceManager;
import android.support.v4.content.LocalBroadcastManager;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.google.firebase.iid.FirebaseInstanceId;
import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.util.Collections;
import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;

import net.pelrolix.R;
import net.pelrolix.activity.AlertDialogActivity;
import net.pelrolix.activity.CustomFragment;
import net.pelrolix.login.Login;
import net.pelrolix.login.LoginSteps;
import net.pelrolix.message.act.MessageActivity;
import server.AppServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

/** Pushes the push service hands to MessagingService while the app runs, and the token refresh that reaches Login. */
@RunWith(RobolectricTestRunner.class)
public class PushTest {

	/**
	 * Started once in startServer and kept for the whole class, so any change a test makes to its
	 * store must be undone in that test.
	 */
	static AppServer server;
	/**
	 * Null until startHome or the token test assigns it, and each helper below calls a method on
	 * it.
	 */
	static Application app;

	@BeforeClass
	public static void startServer() throws Exception {
		server = AppServer.start();
	}

	/** Logs in through Login and starts the home screen it opens, with pushes on or off by its drawer toggle. */
	static CustomFragment startHome(String email, String password, boolean pushes) throws Exception {
		app = RuntimeEnvironment.getApplication();
		LoginSteps.wifiOn();
		LoginSteps.permissionsGranted();
		Login login = LoginSteps.logIn(email, password);
		CustomFragment home = Robolectric.buildActivity(CustomFragment.class, shadowOf(login).getNextStartedActivity()).setup().get();
		// Polls for up to 8000 ms until the course list has at least one row, so the home screen
		// has loaded before the push toggle is read.
		LoginSteps.runUntil(() -> courses(home) > 0, 8000);
		// The stored flag defaults to false when absent, and the toggle is clicked only when it
		// differs from pushes, so one click is expected to bring the two into line.
		if (PreferenceManager.getDefaultSharedPreferences(app).getBoolean("push_setting_value", false) != pushes)
			home.findViewById(R.id.push_setting_tb).performClick();
		LoginSteps.forgetStarted(home);
		// The ActivityManager now reports the home screen as the top task; later tests replace
		// this with MessageActivity or an empty list.
		topScreen(CustomFragment.class);
		return home;
	}

	static int courses(CustomFragment home) {
		ListView list = (ListView) home.findViewById(R.id.lv_theme_list);
		// A list with no adapter yet counts as 0, so runUntil can poll this before loading
		// finishes without a null dereference.
		return list.getAdapter() == null ? 0 : list.getAdapter().getCount();
	}

	/** The device's task list: the screen on top. */
	static void topScreen(Class<?> screen) {
		// A single fake task whose top activity is the given screen class.
		ActivityManager.RunningTaskInfo task = new ActivityManager.RunningTaskInfo();
		task.topActivity = new ComponentName(app, screen);
		shadowOf((ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE)).setTasks(Collections.singletonList(task));
	}

	/** A data message from the server, key and value pairs. */
	static void push(String... data) {
		RemoteMessage.Builder message = new RemoteMessage.Builder("server");
		// Arguments are read as key, value pairs, so data must have an even length; a trailing key
		// with no value makes data[i + 1] throw. For example, push("pt", "99") adds exactly one
		// pair.
		for (int i = 0; i < data.length; i += 2) message.addData(data[i], data[i + 1]);
		FirebaseMessagingService.send(app, message.build());
	}

	static List<Notification> notifications() {
		// Every notification posted so far, in the order the shadow reports them; the tests pick
		// entries by identity rather than by position.
		return shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).getAllNotifications();
	}

	/** Counts BR_GCM_MESSAGE, the broadcast after which MessagingService has decided what to show. */
	static AtomicInteger countRoomBroadcasts() {
		AtomicInteger count = new AtomicInteger();
		// Only broadcasts sent after this registration are counted, and the receiver stays
		// registered for the rest of the test.
		LocalBroadcastManager.getInstance(app).registerReceiver(new BroadcastReceiver() {
			public void onReceive(Context context, Intent intent) {
				count.incrementAndGet();
			}
		}, new IntentFilter(MessagingService.BR_GCM_MESSAGE));
		return count;
	}

	/** The next screen of this kind the app started, skipping the others. */
	static Intent started(Class<?> screen) {
		// Each call takes intents off the shared started queue and discards those of other
		// screens, so a second call sees only later starts; it returns null once the queue is
		// empty.
		for (Intent i; (i = shadowOf(app).getNextStartedActivity()) != null; )
			if (i.getComponent() != null && i.getComponent().getClassName().equals(screen.getName())) return i;
		return null;
	}

	// the job: a room message for a student shows AlertDialogActivity and a notification that opens the room; a notice stacks its own
	@Test
	public void roomMessageShowsAlertAndNotificationAndNoticeStacks() throws Exception {
		startHome("jiyeon@school.example", "jiyeon1234", true);
		// The same room-message payload is reused in three other tests, each under a different
		// screen or setting state.
		push("pt", "6", "ut", "2", "un", "김선생", "pm", "돋보기를 가져오세요", "rc", "3001", "rt", "나무 관찰하기");
		// Waits until the first notification is posted, up to 5000 ms.
		LoginSteps.runUntil(() -> notifications().size() == 1, 5000);

		// The expected text is the un value, a fixed label, a colon and the pm value.
		String message = "김선생 교사/학부모: 돋보기를 가져오세요";
		Notification n = notifications().get(0);
		assertEquals("알림 메시지", shadowOf(n).getContentTitle());
		assertEquals(message, shadowOf(n).getContentText());
		// The saved intent behind the notification's tap action.
		Intent tap = shadowOf(n.contentIntent).getSavedIntent();
		assertEquals(MessageActivity.class.getName(), tap.getComponent().getClassName());
		assertEquals("3001", tap.getStringExtra("room_code"));
		// The expected title keeps the first four characters of rt and adds two dots.
		assertEquals("나무 관..", tap.getStringExtra("room_title"));
		assertFalse(tap.getBooleanExtra("fromCommunity", true));

		// Skips any other screens started before the dialog.
		Intent alert = started(AlertDialogActivity.class);
		assertEquals("6", alert.getStringExtra("gcm_type"));
		assertEquals(message, alert.getStringExtra("gcm_message"));
		AlertDialogActivity dialog = Robolectric.buildActivity(AlertDialogActivity.class, alert).setup().get();
		assertEquals("알림 메시지", ((TextView) dialog.findViewById(R.id.tv_gcm_alert_title)).getText().toString());
		assertEquals(message, ((TextView) dialog.findViewById(R.id.tv_gcm_alert_message)).getText().toString());
		dialog.findViewById(R.id.btn_gcm_alert_go).performClick();
		Intent room = shadowOf(dialog).getNextStartedActivity();
		assertEquals(MessageActivity.class.getName(), room.getComponent().getClassName());
		assertEquals("3001", room.getStringExtra("room_code"));
		// type is carried as the string "true", not as a boolean extra.
		assertEquals("true", room.getStringExtra("type"));
		assertFalse(room.getBooleanExtra("fromCommunity", true));

		push("pt", "99", "pm", "내일은 휴교합니다");
		LoginSteps.runUntil(() -> notifications().size() == 2, 5000);
		// The order of the two notifications is not fixed, so the one that is not n is taken.
		Notification notice = notifications().get(0) == n ? notifications().get(1) : notifications().get(0);
		assertEquals("공지사항", shadowOf(notice).getContentTitle());
		assertEquals("내일은 휴교합니다", shadowOf(notice).getBigText());
		Intent noticeAlert = started(AlertDialogActivity.class);
		AlertDialogActivity noticeDialog = Robolectric.buildActivity(AlertDialogActivity.class, noticeAlert).setup().get();
		assertEquals("공지사항", ((TextView) noticeDialog.findViewById(R.id.tv_gcm_alert_title)).getText().toString());
		// A notice's dialog hides its go button, unlike the room message's dialog.
		assertEquals(View.GONE, noticeDialog.findViewById(R.id.btn_gcm_alert_go).getVisibility());
	}

	// 101 keeps the setting and type 2 (taken out of a session) reloads the home screen's courses, both without showing anything
	@Test
	public void sessionAndSettingPushesShowNothing() throws Exception {
		CustomFragment home = startHome("minsu@school.example", "minsu1234", true);
		int before = courses(home);
		// The server's store is mutated directly. One extra education makes the reload visible as
		// a count of before + 1.
		JSONArray edus = server.store.getJSONArray("educations");
		// Copying through toString leaves the first entry untouched while giving the copy a new
		// code and name.
		edus.put(new JSONObject(edus.getJSONObject(0).toString()).put("edu_code", "595").put("edu_name", "새 수업"));
		try {
			push("pt", "101", "pm", "설정");
			// The setting push is done once busan_setting_value holds the pt value.
			LoginSteps.runUntil(() -> "101".equals(PreferenceManager.getDefaultSharedPreferences(app).getString("busan_setting_value", null)), 5000);
			assertEquals("101", PreferenceManager.getDefaultSharedPreferences(app).getString("busan_setting_value", null));

			push("pt", "2", "pm", "수업에서 나가게 되었습니다");
			LoginSteps.runUntil(() -> courses(home) == before + 1, 8000);
			assertEquals(before + 1, courses(home));
			// Neither push may post a notification or start a dialog.
			assertEquals(0, notifications().size());
			assertNull(started(AlertDialogActivity.class));
		} finally {
			// Removes the appended education even if an assertion fails, because the shared server
			// serves later tests.
			edus.remove(edus.length() - 1);
		}
	}

	// with pushes off nothing is shown, but the attendance texts and the room lists still hear of the push
	@Test
	public void pushesOffShowNothingButScreensStillRefresh() throws Exception {
		CustomFragment home = startHome("jiyeon@school.example", "jiyeon1234", false);
		// The ct value has hour 08 and minute 05, which the screen is expected to show as 8:5,
		// without zero padding.
		push("pt", "302", "smt", "7", "ct", "2024_05_07_08_05_00", "un", "이부모");
		TextView status = (TextView) home.findViewById(R.id.attendance_status_text);
		LoginSteps.runUntil(() -> status.getText().toString().equals("등원 오전 8:5"), 5000);
		assertEquals("등원 오전 8:5", status.getText().toString());

		// Registered after the attendance push, so only the room push is counted.
		AtomicInteger roomBroadcasts = countRoomBroadcasts();
		push("pt", "6", "ut", "2", "un", "김선생", "pm", "돋보기를 가져오세요", "rc", "3001", "rt", "나무 관찰하기");
		LoginSteps.runUntil(() -> roomBroadcasts.get() == 1, 5000);
		assertEquals(1, roomBroadcasts.get());
		// With pushes off, the broadcast still arrives but nothing is posted or started.
		assertEquals(0, notifications().size());
		assertNull(started(AlertDialogActivity.class));
	}

	// a message for the room open in MessageActivity shows nothing; a community message with the same code does
	@Test
	public void sameRoomOpenShowsNothing() throws Exception {
		startHome("jiyeon@school.example", "jiyeon1234", true);
		// Opens the same room code as the push, with fromCommunity false.
		Intent open = new Intent(app, MessageActivity.class).putExtra("room_code", "3001").putExtra("room_title", "나무 관찰하기")
				.putExtra("type", "true").putExtra("fromCommunity", false);
		Robolectric.buildActivity(MessageActivity.class, open).setup();
		// The top task must be MessageActivity for the push to match the open room.
		topScreen(MessageActivity.class);
		AtomicInteger roomBroadcasts = countRoomBroadcasts();

		push("pt", "6", "ut", "2", "un", "김선생", "pm", "돋보기를 가져오세요", "rc", "3001", "rt", "나무 관찰하기");
		LoginSteps.runUntil(() -> roomBroadcasts.get() == 1, 5000);
		assertEquals(1, roomBroadcasts.get());
		assertEquals(0, notifications().size());
		assertNull(started(AlertDialogActivity.class));

		// Type 301 with the same rc value still notifies. Its tap intent is expected to carry a
		// community title and fromCommunity true.
		push("pt", "301", "ut", "2", "un", "김선생", "pm", "커뮤니티 소식", "rc", "3001");
		LoginSteps.runUntil(() -> notifications().size() == 1, 5000);
		Intent tap = shadowOf(notifications().get(0).contentIntent).getSavedIntent();
		assertEquals("커뮤니티", tap.getStringExtra("room_title"));
		assertEquals(true, tap.getBooleanExtra("fromCommunity", false));
	}

	// for a teacher, with no task of the app running a room message still notifies, and a notice without text shows the fallback text
	@Test
	public void noTaskOrNoTextStillNotifies() throws Exception {
		startHome("teacher@school.example", "teach1234", true);
		// An empty task list means no screen of the app is on top.
		shadowOf((ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE)).setTasks(Collections.emptyList());
		push("pt", "6", "ut", "2", "un", "김선생", "pm", "돋보기를 가져오세요", "rc", "3001", "rt", "나무 관찰하기");
		LoginSteps.runUntil(() -> notifications().size() == 1, 5000);
		assertEquals(1, notifications().size());
		Notification room = notifications().get(0);

		// A notice with no pm key.
		push("pt", "99");
		LoginSteps.runUntil(() -> notifications().size() == 2, 5000);
		Notification notice = notifications().get(0) == room ? notifications().get(1) : notifications().get(0);
		// The missing text falls back to the gcm_op1 string resource.
		assertEquals(app.getString(R.string.gcm_op1), shadowOf(notice).getBigText());
	}

	// with no token yet Login sends nothing; the token's arrival (InstanceIDService) makes it log in
	@Test
	public void tokenRefreshLogsInThroughLogin() throws Exception {
		app = RuntimeEnvironment.getApplication();
		LoginSteps.wifiOn();
		LoginSteps.permissionsGranted();
		// Removes the token so that the login attempt below has none to send.
		FirebaseInstanceId.getInstance().deleteInstanceId();
		try {
			Login login = Robolectric.buildActivity(Login.class).setup().get();
			LoginSteps.type(login, R.id.et_log_id, "minsu@school.example");
			LoginSteps.type(login, R.id.et_log_pw, "minsu1234");
			// Clears earlier starts so the null check after the click reflects only this attempt.
			LoginSteps.forgetStarted(login);
			LoginSteps.click(login, R.id.bt_log_login);
			// Without a token, the attempt shows the log_op18 text followed by "!!" and opens no
			// screen.
			assertEquals(login.getString(R.string.log_op18) + "!!", ShadowToast.getTextOfLatestToast());
			assertNull(shadowOf(login).peekNextStartedActivity());

			// The token's arrival alone must make Login go on to the home screen, with no second
			// click.
			FirebaseInstanceId.issueToken(app);
			LoginSteps.runUntil(() -> shadowOf(login).peekNextStartedActivity() != null, 5000);
			Intent next = shadowOf(login).getNextStartedActivity();
			assertNotNull(next);
			assertEquals(CustomFragment.class.getName(), next.getComponent().getClassName());
		} finally {
			// Issues a token again even when an assertion fails, so later tests start with one.
			FirebaseInstanceId.issueToken(app);
		}
	}
}
