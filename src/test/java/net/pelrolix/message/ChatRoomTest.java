/*
 * Robolectric tests drive the chat room screen against an in-process AppServer that is started
 * once for the class. Before each test the server's rooms array is saved as JSON text, and after
 * each test it is put back, so sent messages and unread changes don't reach the next test. The
 * helpers post form calls as another device would, log Minsu in and open a room, and read rows
 * straight from the message list's adapter. Each wait goes through MessengerTest.runUntil, which
 * runs the main looper while the app's HTTP threads finish.
 */
package net.pelrolix.message;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Environment;
import android.support.v4.content.FileProvider;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.google.firebase.messaging.RemoteMessage;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.HashMap;

import net.pelrolix.R;
import net.pelrolix.activity.CustomFragment;
import net.pelrolix.fcm.MessagingService;
import net.pelrolix.item.PsItemView;
import net.pelrolix.message.act.AttachmentState;
import net.pelrolix.message.act.MessageActivity;
import net.pelrolix.message.dto.MessageDto;
import net.pelrolix.message.msgview.ImageReqThumbnailView;
import net.pelrolix.message.msgview.VideoResThumbnailView;
import net.pelrolix.message.util.Const;
import net.pelrolix.util.PelrolixUtil;
import server.AppServer;
import soldelix.apiclass.PelrolixConfig;

import static net.pelrolix.message.MessengerTest.runUntil;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The chat room (MessageActivity): its messages, sending text and attachments, and the msgview bubbles' states. */
@RunWith(RobolectricTestRunner.class)
public class ChatRoomTest {

	static AppServer server;
	/**
	 * Kept as a string because toString serialises the array, so later changes to the live rooms
	 * array can't alter the saved copy.
	 */
	private String roomsBefore;

	@BeforeClass
	public static void startServer() throws Exception {
		server = AppServer.start();
	}

	@Before
	public void keepRooms() throws Exception {
		roomsBefore = server.store.getJSONArray("rooms").toString();
		// FileProvider keeps the storage roots of the first test in a static cache; each test has its own storage
		ReflectionHelpers.setStaticField(FileProvider.class, "sCache", new HashMap<String, Object>());
	}

	@After
	public void restoreRooms() throws Exception {
		// addMessage in MessengerTest takes the same store lock, so the rooms array is never
		// swapped in the middle of another holder's update.
		synchronized (server.store) {
			// A fresh parse replaces the whole array, which drops added rooms, appended messages
			// and changed unread counts together.
			server.store.put("rooms", new JSONArray(roomsBefore));
		}
	}

	/** Posts one call to the server as another device would (form body) and returns its answer. */
	static JSONObject post(String api, String form) throws Exception {
		HttpURLConnection c = (HttpURLConnection) new URL(System.getProperty("soldelix.server") + "API/JSP_API_3/" + api).openConnection();
		// Setting output on makes HttpURLConnection send a POST carrying the form body written
		// below.
		c.setDoOutput(true);
		c.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
		try (OutputStream out = c.getOutputStream()) {
			out.write(form.getBytes(StandardCharsets.UTF_8));
		}
		ByteArrayOutputStream body = new ByteArrayOutputStream();
		// For an HTTP error status, getInputStream throws an IOException, so a refused call fails
		// the test instead of returning an error object.
		try (InputStream in = c.getInputStream()) {
			in.transferTo(body);
		}
		// An answer that is not a JSON object throws a JSONException here.
		return new JSONObject(body.toString("UTF-8"));
	}

	/** Jiyeon (202) on her own device: her session. */
	static String jiyeonSession() throws Exception {
		// The password is encrypted with PelrolixUtil.encAES(null, …), the same way
		// MessengerTest.login sends it, and the call returns only the session field of the answer.
		return post("login/login.do", "user_id=" + URLEncoder.encode("jiyeon@school.example", "UTF-8") + "&user_pass="
				+ URLEncoder.encode(PelrolixUtil.encAES(null, "jiyeon1234"), "UTF-8")).getString("session");
	}

	/** Minsu logged in, in the room as its lists open it. */
	static MessageActivity openRoom(String code, String title) throws Exception {
		// login stores the session in the global PelrolixConfig, and the room's own requests read
		// it from there.
		MessengerTest.login("minsu@school.example", "minsu1234");
		// The personal list opens a room with type "false" (checked in MessengerTest), so "true"
		// matches the mission list's way of opening it.
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), MessageActivity.class)
				.putExtra("room_code", code).putExtra("room_title", title).putExtra("type", "true");
		// setup runs create, start and resume, so the room begins to load its messages.
		MessageActivity room = Robolectric.buildActivity(MessageActivity.class, intent).setup().get();
		// If no row arrives within the wait, runUntil returns anyway, and the test then fails at
		// its first assertion on the rows.
		runUntil(() -> list(room).getAdapter().getCount() > 0);
		return room;
	}

	static JSONObject room(String code) {
		return server.find("rooms", "room_code", code);
	}

	static ListView list(Activity room) {
		return (ListView) room.findViewById(R.id.listv_message);
	}

	static View row(Activity room, int position) {
		// Passing null as convertView asks the adapter for a row that is not recycled from another
		// position.
		return list(room).getAdapter().getView(position, null, list(room));
	}

	static String text(View row, int id) {
		return ((TextView) row.findViewById(id)).getText().toString();
	}

	/**
	 * The result is View.VISIBLE, INVISIBLE or GONE, to be compared in assertions.
	 */
	static int shown(View row, int id) {
		return row.findViewById(id).getVisibility();
	}

	/** Picks a 60 x 40 photo from the gallery through the attach button's dialog. */
	static File attachPhoto(MessageActivity room) throws Exception {
		room.findViewById(R.id.msg_file_add).performClick();
		Dialog dialog = ShadowDialog.getLatestDialog();
		dialog.findViewById(R.id.btn_image).performClick();
		// The intent is popped from the shadow's record so that receiveResult can match this exact
		// request.
		Intent pick = shadowOf(room).getNextStartedActivityForResult().intent;
		assertEquals(Intent.ACTION_PICK, pick.getAction());
		File photo = new File(Environment.getExternalStorageDirectory(), "leaf.png");
		try (FileOutputStream out = new FileOutputStream(photo)) {
			// A blank 60 x 40 bitmap is written as a PNG, so its bytes can later be compared with
			// what reached the server.
			Bitmap.createBitmap(60, 40, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		// The pick result carries a file: Uri to the written photo, as a gallery pick's data
		// would.
		shadowOf(room).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(photo)));
		return photo;
	}

	@Test
	public void roomShowsMessagesTakesTextAndPhotoAndClosesWith900() throws Exception {
		CustomFragment home = MessengerTest.openMessenger("minsu@school.example", "minsu1234");
		ListView missions = MessengerTest.missionList(home);
		// Clicking row 0 makes the list start MessageActivity, and the test then builds that
		// activity itself from the recorded intent.
		missions.performItemClick(missions.getAdapter().getView(0, null, missions), 0, 0);
		Intent toRoom = shadowOf(home).getNextStartedActivity();
		MessageActivity room = Robolectric.buildActivity(MessageActivity.class, toRoom).setup().get();
		runUntil(() -> list(room).getAdapter().getCount() == 2);

		assertEquals("나무 관찰하기", text(room.getWindow().getDecorView(), R.id.tv_room_title));
		View first = row(room, 0), second = row(room, 1);
		assertEquals("잎의 모양과 색을 잘 살펴보세요.", text(first, R.id.res_txt_msg));
		assertEquals("김선생", text(first, R.id.res_txt_person));
		assertEquals("이민수", text(second, R.id.res_txt_person));
		assertEquals("(1모둠)", text(second, R.id.res_txt_team));
		// The expected text uses the same formatter and pattern as the app, so the check doesn't
		// depend on the runner's time zone or locale.
		assertEquals(Const.getDateWithoutRatio(room, 1733900600000L, "y-M-d a KK:mm"), text(second, R.id.res_txt_time));
		assertEquals(0, room("3001").getJSONObject("unread").getInt("201"));

		// The count is read before sending, so the check is relative: one sent message raises
		// 202's count by exactly one, for example from 0 to 1.
		int unreadBefore = room("3001").getJSONObject("unread").getInt("202");
		((EditText) room.findViewById(R.id.msg_send)).setText("잎이 톱니 모양이에요");
		room.findViewById(R.id.msg_btn_send).performClick();
		runUntil(() -> list(room).getAdapter().getCount() == 3);
		assertEquals("잎이 톱니 모양이에요", text(row(room, 2), R.id.res_txt_msg));
		assertEquals(unreadBefore + 1, room("3001").getJSONObject("unread").getInt("202"));

		File photo = attachPhoto(room);
		// The row must exist and its upload icon must have left VISIBLE; after a failed upload
		// that icon stays visible, as the retry test shows.
		runUntil(() -> list(room).getAdapter().getCount() == 4 && row(room, 3).findViewById(R.id.mIvUpload).getVisibility() != View.VISIBLE);
		View sent = row(room, 3);
		assertTrue(sent instanceof ImageReqThumbnailView);
		assertEquals(View.INVISIBLE, shown(sent, R.id.mIvDownload));
		assertEquals(View.INVISIBLE, shown(sent, R.id.message_fail_icon));
		// The index is 3 because room 3001 holds its two stored messages, then the text sent
		// above, then the photo.
		JSONObject last = room("3001").getJSONArray("messages").getJSONObject(3);
		assertEquals("image", last.getString("attach_type"));
		// The file_url is mapped to the server's files key, and the stored bytes must equal the
		// PNG that was picked.
		assertArrayEquals(Files.readAllBytes(photo.toPath()), server.files.get(key(last.getString("file_url"))));

		room.findViewById(R.id.btn_back).performClick();
		assertTrue(room.isFinishing());
		assertEquals(MessageActivity.RESULT_GO_TO_MESSAGE, shadowOf(room).getResultCode());
		// The current mission fragment is kept so the wait below can tell when the home screen has
		// replaced it.
		Object shown = home.getFragmentMessageBase().getFragmentMission();
		// Delivering the room's result code to home, as the system would on return, is what
		// triggers the list reload.
		shadowOf(home).receiveResult(toRoom, shadowOf(room).getResultCode(), null);
		runUntil(() -> home.getFragmentMessageBase().getFragmentMission() != shown && MessengerTest.missionList(home).getAdapter() != null);
		PsItemView reloaded = MessengerTest.row(MessengerTest.missionList(home), 0);
		// An image sent last shows the chat_attach_image text as the room's last message, and the
		// unread badge is hidden.
		assertEquals(room.getString(R.string.chat_attach_image), reloaded.getContents().getText().toString());
		assertEquals(View.INVISIBLE, reloaded.getCount().getVisibility());
	}

	/** The file store's bucket/key of a download address. */
	static String key(String url) {
		return java.net.URI.create(url).getPath().substring(1);
	}

	@Test
	public void messageFromAnotherMemberShowsWhenThePushReloadsTheRoom() throws Exception {
		MessageActivity room = openRoom("3003", "박지연");
		assertEquals(1, list(room).getAdapter().getCount());

		String jiyeon = jiyeonSession();
		// The message is stored on the server first; the push below only makes the open room fetch
		// its list again.
		assertEquals("0", post("Chat/sendMessage.do", "session=" + jiyeon + "&room_code=3003&text="
				+ URLEncoder.encode("시장 입구에서 만나", "UTF-8")).getString("result"));
		// onMessageReceived is called directly with a built RemoteMessage, so no real push service
		// is involved.
		MessagingService service = Robolectric.setupService(MessagingService.class);
		service.onMessageReceived(new RemoteMessage.Builder("server").addData("pt", "7").addData("ut", "2")
				.addData("pm", "시장 입구에서 만나").addData("un", "박지연").addData("rc", "3003").addData("rt", "박지연").build());
		runUntil(() -> list(room).getAdapter().getCount() == 2);

		View received = row(room, 1);
		assertEquals("시장 입구에서 만나", text(received, R.id.res_txt_msg));
		assertEquals("박지연", text(received, R.id.res_txt_person));
		assertEquals(0, room("3003").getJSONObject("unread").getInt("201"));
	}

	@Test
	public void receivedVideoDownloadsThenPlays() throws Exception {
		// nanoTime makes the name unique, so neither the server's files nor the local download
		// clash with another test or run.
		String name = "clip" + System.nanoTime();
		byte[] clip = "a short clip".getBytes(StandardCharsets.UTF_8);
		server.files.put("insuser/message/3001/" + name + ".mp4", clip);
		// The thumbnail reuses image bytes that are already stored, so the bubble has a real
		// picture to decode.
		server.files.put("insuser/message/3001/" + name + "_t.jpg", server.files.get("insuser/edu/801.png"));
		String prefix = System.getProperty("soldelix.server") + "insuser/message/3001/" + name;
		// video_duration is in milliseconds: 125000 ms is 125 s, or 2 min 5 s, which the bubble
		// shows as "02:05".
		assertEquals("0", post("Chat/sendMessage.do", "session=" + jiyeonSession() + "&room_code=3001&attach_type=video&file_url="
				+ URLEncoder.encode(prefix + ".mp4", "UTF-8") + "&thumb_url=" + URLEncoder.encode(prefix + "_t.jpg", "UTF-8")
				+ "&video_duration=125000").getString("result"));

		MessageActivity room = openRoom("3001", "나무 관찰하기");
		// The room shows three rows: the two stored messages and then Jiyeon's video.
		runUntil(() -> list(room).getAdapter().getCount() == 3);
		View video = row(room, 2);
		assertTrue(video instanceof VideoResThumbnailView);
		assertEquals("박지연", text(video, R.id.tvMessagePerson));
		assertEquals("02:05", text(video, R.id.tv_duration));
		assertEquals(View.VISIBLE, shown(video, R.id.mIvDownload));
		assertEquals(View.INVISIBLE, shown(video, R.id.mIvPlay));

		// The first click downloads the clip; the play icon appearing marks the end of the
		// download.
		video.performClick();
		runUntil(() -> video.findViewById(R.id.mIvPlay).getVisibility() == View.VISIBLE);
		assertEquals(View.INVISIBLE, shown(video, R.id.mIvDownload));
		// The download is saved under soldelix/message/ using the name from the file URL.
		File local = new File(Environment.getExternalStorageDirectory(), "soldelix/message/" + name + ".mp4");
		assertArrayEquals(clip, Files.readAllBytes(local.toPath()));
		video.performClick();
		Intent play = shadowOf(room).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, play.getAction());
		assertEquals("video/*", play.getType());
	}

	@Test
	public void failedUploadShowsItsRetryAndTheRetrySends() throws Exception {
		MessageActivity room = openRoom("3001", "나무 관찰하기");
		// The real session is saved so the finally block can restore it even if the wait throws.
		String session = PelrolixConfig.instance().getGlobalUC().g_session_code;
		try {
			// An unknown session makes the upload request fail, which drives the bubble into its
			// Fail state.
			PelrolixConfig.instance().getGlobalUC().g_session_code = "no-such-session";
			attachPhoto(room);
			// The wait checks the item's attachment state rather than a view; position 2 is the
			// new photo, after the room's two stored messages.
			runUntil(() -> ((MessageDto) list(room).getAdapter().getItem(2)).getAttach().getState() == AttachmentState.Fail.getNum());
		} finally {
			// The session is restored before the retry click, so the retry is sent with a valid
			// session.
			PelrolixConfig.instance().getGlobalUC().g_session_code = session;
		}
		View failed = row(room, 2);
		assertEquals(AttachmentState.Fail.getNum(), ((MessageDto) list(room).getAdapter().getItem(2)).getAttach().getState());
		assertEquals(View.VISIBLE, shown(failed, R.id.mIvUpload));
		assertEquals(View.VISIBLE, shown(failed, R.id.progressBar));
		// A failed upload adds nothing to the server, so the room still holds only its two
		// messages.
		assertEquals(2, room("3001").getJSONArray("messages").length());

		failed.performClick();
		// optJSONArray gives null while the array is missing, and the resulting
		// NullPointerException counts as not yet done in runUntil.
		runUntil(() -> room("3001").optJSONArray("messages").length() == 3
				&& row(room, 2).findViewById(R.id.mIvUpload).getVisibility() != View.VISIBLE);
		// The retry reuses the failed row, so the list still has three rows rather than gaining a
		// duplicate.
		assertEquals(3, list(room).getAdapter().getCount());
		assertEquals("image", room("3001").getJSONArray("messages").getJSONObject(2).getString("attach_type"));
	}
}
