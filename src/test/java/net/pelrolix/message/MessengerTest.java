/*
 * Robolectric tests cover the home screen's messenger page against an in-process AppServer: the
 * mission and personal room lists, the search filter, the invite screens that create personal and
 * community rooms, and reloads driven by pushes. As in ChatRoomTest, each test saves the server's
 * rooms array beforehand and restores it afterwards. The static helpers (runUntil, login,
 * openMessenger, row) are shared with ChatRoomTest. They must run in order: login fills the global
 * session, startHome clears the course and mission config and waits for the course list, and
 * openMessenger enters the course and opens the messenger page.
 */
package net.pelrolix.message;

import android.app.AlertDialog;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.content.LocalBroadcastManager;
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
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.function.BooleanSupplier;

import net.pelrolix.R;
import net.pelrolix.activity.CommunityActivity;
import net.pelrolix.activity.CommunityInviteListActivity;
import net.pelrolix.activity.CustomFragment;
import net.pelrolix.activity.MessageInviteListActivity;
import net.pelrolix.item.PsItemView;
import net.pelrolix.fcm.MessagingService;
import net.pelrolix.message.act.MessageActivity;
import net.pelrolix.message.fragment.MessageBase;
import net.pelrolix.message.fragment.Mission;
import net.pelrolix.message.fragment.Person;
import net.pelrolix.util.PelrolixUtil;
import server.AppServer;
import soldelix.apiclass.PelrolixConfig;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class MessengerTest {

	static AppServer server;

	@BeforeClass
	public static void startServer() throws Exception {
		server = AppServer.start();
	}

	/**
	 * This is the rooms array as JSON text, restored after each test.
	 */
	private String roomsBefore;

	@Before
	public void keepRoomsAndClearToasts() throws Exception {
		roomsBefore = server.store.getJSONArray("rooms").toString();
		// Both are reset so that each test sees only its own toasts and dialogs; clickAndReload
		// stops on any alert dialog, so one left over would end its wait early.
		ShadowToast.reset();
		ShadowAlertDialog.reset();
	}

	/** Each test leaves the server's rooms as it found them. */
	@After
	public void restoreRooms() throws Exception {
		// addMessage and the tests' own store edits take the same lock, so the array is not
		// swapped during one of them.
		synchronized (server.store) {
			server.store.put("rooms", new JSONArray(roomsBefore));
		}
	}

	/** Runs the main looper while the app's HTTP threads talk to the server, until done (at most 4 s). */
	static void runUntil(BooleanSupplier done) throws InterruptedException {
		// Each round moves the looper clock 50 ms and then sleeps 50 ms of real time so the
		// background threads can progress; 80 rounds give about 4 s. On timeout the loop just
		// returns, so the caller's next assertion reports the failure.
		for (int i = 0; i < 80; i++) {
			// idleFor runs the tasks due on Robolectric's main looper, including the results that
			// the HTTP threads post back to it.
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
			try {
				// An exception from the condition, such as a fragment whose view is still null,
				// counts as not done yet instead of failing.
				if (done.getAsBoolean()) return;
			} catch (RuntimeException notYet) {
			}
			Thread.sleep(50);
		}
	}

	/** Posts login/login as Login does and sets the global session from its answer. */
	static void login(String email, String pass) throws Exception {
		// The request is built the same way as ChatRoomTest.post, but the answer is stored in the
		// global config instead of being returned.
		HttpURLConnection c = (HttpURLConnection) new URL(System.getProperty("soldelix.server") + "API/JSP_API_3/login/login.do").openConnection();
		c.setDoOutput(true);
		c.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
		try (OutputStream out = c.getOutputStream()) {
			out.write(("user_id=" + URLEncoder.encode(email, "UTF-8") + "&user_pass="
					+ URLEncoder.encode(PelrolixUtil.encAES(null, pass), "UTF-8")).getBytes(StandardCharsets.UTF_8));
		}
		ByteArrayOutputStream body = new ByteArrayOutputStream();
		try (InputStream in = c.getInputStream()) {
			in.transferTo(body);
		}
		JSONObject answer = new JSONObject(body.toString("UTF-8"));
		PelrolixConfig.instance().getGlobalUC().g_session_code = answer.getString("session");
		// user_type is stored next to the session; parentAndDemoUserStayOnTheMissionTab later
		// overwrites it to test the tab rules.
		PelrolixConfig.instance().getGlobalUC().g_user_type = answer.getString("user_type");
	}

	/** The course the user studies, as the home screen sets it when a course is entered. */
	static void studyCourse(String eduCode) {
		// After the clear, the list holds one course at index 0, so the selected course is always
		// the one given.
		PelrolixConfig.instance().getGlobalEC().clear();
		PelrolixConfig.EduConf edu = new PelrolixConfig.EduConf();
		edu.g_edu_code = eduCode;
		PelrolixConfig.instance().getGlobalEC().add(edu);
		PelrolixConfig.instance().setSelectedEduIndex(0);
	}

	/** The main screen startHome started last, to pause and resume it. */
	static ActivityController<CustomFragment> homeScreen;

	/** Logs in as Login does and starts the main screen it opens, with no course or mission list of an earlier run. */
	static CustomFragment startHome(String email, String pass) throws Exception {
		login(email, pass);
		// PelrolixConfig is a single instance shared by all tests, so both lists are emptied here;
		// the wait at 419 depends on the course list being empty until this home screen fills it.
		PelrolixConfig.instance().getGlobalEC().clear();
		PelrolixConfig.instance().getGloablEMC().clear();
		// setup runs create, start and resume; the controller is kept in homeScreen so a test can
		// pause and resume the screen later.
		homeScreen = Robolectric.buildActivity(CustomFragment.class,
				new Intent(RuntimeEnvironment.getApplication(), CustomFragment.class)).setup();
		CustomFragment home = homeScreen.get();
		runUntil(() -> !PelrolixConfig.instance().getGlobalEC().isEmpty());
		return home;
	}

	/** The main screen, with the course entered from its image (mission page) and then the messenger page opened. */
	static CustomFragment openMessenger(String email, String pass) throws Exception {
		CustomFragment home = startHome(email, pass);
		// The course image loads the missions into getGloablEMC, and the next step waits until
		// that list is not empty.
		home.findViewById(R.id.iv_sch_mission).performClick();
		runUntil(() -> !PelrolixConfig.instance().getGloablEMC().isEmpty());
		// top_menu1 opens the messenger page, whose mission list gets an adapter once the rooms
		// have loaded.
		home.findViewById(R.id.top_menu1).performClick();
		runUntil(() -> missionList(home).getAdapter() != null);
		return home;
	}

	/** Clicks a messenger button and runs until the tab's list fragment has been replaced and has loaded. */
	static void clickAndReload(CustomFragment home, int button) throws InterruptedException {
		MessageBase base = home.getFragmentMessageBase();
		// The current fragment instances are kept because a reload is recognised by a tab fragment
		// being replaced.
		Object mission = base.getFragmentMission(), person = base.getFragmentPerson();
		messengerView(home, button).performClick();
		// The wait ends on the first of these: an alert (a refused request), a new mission
		// fragment with an adapter, or a new person fragment with an adapter or its no-data panel
		// shown; && binds tighter than ||.
		runUntil(() -> ShadowAlertDialog.getLatestAlertDialog() != null
				|| base.getFragmentMission() != mission && missionList(home).getAdapter() != null
				|| base.getFragmentPerson() != person && (personList(home).getAdapter() != null
						|| base.getFragmentPerson().getView().findViewById(R.id.rl_nodata).getVisibility() == View.VISIBLE));
	}

	static View messengerView(CustomFragment home, int id) {
		return home.getFragmentMessageBase().getView().findViewById(id);
	}

	static ListView missionList(CustomFragment home) {
		// The current fragment is looked up on every call, so after a reload this returns the new
		// fragment's list.
		return (ListView) home.getFragmentMessageBase().getFragmentMission().getView().findViewById(R.id.listv_mission);
	}

	static ListView personList(CustomFragment home) {
		return (ListView) home.getFragmentMessageBase().getFragmentPerson().getView().findViewById(R.id.listv_person);
	}

	static PsItemView row(ListView list, int position) {
		// The cast holds only for lists whose rows are PsItemView; the community and messenger
		// room lists are read this way.
		return (PsItemView) list.getAdapter().getView(position, null, list);
	}

	static void addMessage(String roomCode, String userCode, String text) throws Exception {
		synchronized (server.store) {
			// The message goes straight into the store, with its time in whole seconds as text
			// (milliseconds / 1000), so the app sees it only after a fetch.
			room(roomCode).getJSONArray("messages").put(new JSONObject().put("user_code", userCode).put("text", text)
					.put("datetime", String.valueOf(System.currentTimeMillis() / 1000)));
		}
	}

	/** Puts a list fragment built as the system rebuilds one (no-arg constructor) where the messenger shows its lists. */
	static <T extends Fragment> T rebuilt(CustomFragment home, Class<T> list, String tag) {
		// Fragment.instantiate uses the no-arg constructor with no arguments bundle, as on a
		// restore, so the fragment must find its state by itself.
		T fragment = list.cast(Fragment.instantiate(home, list.getName()));
		// The tag lets a test find the fragment again; commit is applied when the main looper next
		// runs, which runUntil does.
		home.getSupportFragmentManager().beginTransaction().replace(R.id.ll_fragment, fragment, tag).commit();
		return fragment;
	}

	static void removePersonalRooms() throws Exception {
		synchronized (server.store) {
			JSONArray rooms = server.store.getJSONArray("rooms");
			// The loop runs backwards so that remove(i) shifts only entries already visited. Going
			// forwards over two matching rooms at 0 and 1, removing index 0 would move the second
			// to 0 while i moved on to 1, and it would be skipped.
			for (int i = rooms.length() - 1; i >= 0; i--)
				if (rooms.getJSONObject(i).getString("room_type").equals("1")) rooms.remove(i);
		}
	}

	static JSONObject room(String code) throws Exception {
		return server.find("rooms", "room_code", code);
	}

	static String lineOf(ListView list, int position) {
		// Invite list rows show their name in tv_community_1line, which positionOf searches.
		View row = list.getAdapter().getView(position, null, list);
		return ((TextView) row.findViewById(R.id.tv_community_1line)).getText().toString();
	}

	static int positionOf(ListView list, String line) {
		for (int i = 0; i < list.getAdapter().getCount(); i++)
			if (lineOf(list, i).equals(line)) return i;
		// Throwing AssertionError fails the test with the missing row's text in the message.
		throw new AssertionError("no row " + line);
	}

	@Test
	public void roomListsShowTheRoomsWithUnreadCountsAndReload() throws Exception {
		CustomFragment home = openMessenger("minsu@school.example", "minsu1234");

		ListView missions = missionList(home);
		// Minsu's course has two mission rooms; the first shows its last message and a visible
		// unread badge of 2.
		assertEquals(2, missions.getAdapter().getCount());
		PsItemView first = row(missions, 0);
		assertEquals("나무 관찰하기", first.getTitle().getText().toString());
		assertEquals("네, 선생님!", first.getContents().getText().toString());
		assertEquals("2", first.getCount().getText().toString());
		assertEquals(View.VISIBLE, first.getCount().getVisibility());
		PsItemView second = row(missions, 1);
		// A room with no messages yet shows the ms_op1 text in place of a last message, and no
		// badge.
		assertEquals(home.getString(R.string.ms_op1), second.getContents().getText().toString());
		assertEquals(View.INVISIBLE, second.getCount().getVisibility());

		// The message is added only on the server, so it appears in row 1 only after the reload.
		addMessage("3002", "202", "시장에 언제 갈까?");
		clickAndReload(home, R.id.btn_reload);
		assertEquals("시장에 언제 갈까?", row(missionList(home), 1).getContents().getText().toString());

		// The personal tab lists one room, with Jiyeon and one unread message, and shows the add
		// button.
		clickAndReload(home, R.id.btn_person);
		ListView persons = personList(home);
		assertEquals(1, persons.getAdapter().getCount());
		assertEquals("박지연", row(persons, 0).getTitle().getText().toString());
		assertEquals("1", row(persons, 0).getCount().getText().toString());
		assertEquals(View.VISIBLE, messengerView(home, R.id.btn_add).getVisibility());
	}

	@Test
	public void searchFilterKeepsRowsAndTheirRoomsTogether() throws Exception {
		CustomFragment home = openMessenger("minsu@school.example", "minsu1234");

		((EditText) messengerView(home, R.id.et_search)).setText("시장");
		ListView missions = missionList(home);
		assertEquals(1, missions.getAdapter().getCount());
		assertEquals("시장 인터뷰", row(missions, 0).getTitle().getText().toString());
		// The click on filtered row 0 opens room 3002, so a filtered position maps to its own
		// room, not to unfiltered row 0 (room 3001).
		missions.performItemClick(missions.getAdapter().getView(0, null, missions), 0, 0);
		Intent opened = shadowOf(home).getNextStartedActivity();
		assertEquals(MessageActivity.class.getName(), opened.getComponent().getClassName());
		assertEquals("3002", opened.getStringExtra("room_code"));

		((EditText) messengerView(home, R.id.et_search)).setText("");
		assertEquals(2, missionList(home).getAdapter().getCount());
	}

	@Test
	public void parentAndDemoUserStayOnTheMissionTab() throws Exception {
		CustomFragment home = startHome("parent@school.example", "parent1234");
		home.findViewById(R.id.top_menu1).performClick();
		runUntil(() -> missionList(home).getAdapter() != null);
		messengerView(home, R.id.btn_person).performClick();
		// A parent is refused the personal tab with the message_op28 toast, and no person fragment
		// is created.
		assertEquals(home.getString(R.string.message_op28), ShadowToast.getTextOfLatestToast());
		assertEquals(null, home.getFragmentMessageBase().getFragmentPerson());

		// The finally block resets only the demo flag, because the next login overwrites the user
		// type.
		PelrolixConfig.instance().getGlobalUC().g_user_type = "2";
		PelrolixConfig.instance().getGlobalCP().g_isDemo = true;
		try {
			messengerView(home, R.id.btn_person).performClick();
			assertEquals(home.getString(R.string.msbase_op3), ShadowToast.getTextOfLatestToast());
			assertEquals(null, home.getFragmentMessageBase().getFragmentPerson());
		} finally {
			PelrolixConfig.instance().getGlobalCP().g_isDemo = false;
		}
	}

	@Test
	public void personalTabWithNoRoomsShowsNoData() throws Exception {
		// The personal rooms are removed before the messenger opens, so the first fetch of the
		// personal tab comes back empty.
		removePersonalRooms();
		CustomFragment home = openMessenger("minsu@school.example", "minsu1234");
		clickAndReload(home, R.id.btn_person);
		View person = home.getFragmentMessageBase().getFragmentPerson().getView();
		assertEquals(View.VISIBLE, person.findViewById(R.id.rl_nodata).getVisibility());
		// Once the empty result has loaded, the progress bar is gone and only the no-data panel
		// shows.
		assertEquals(View.GONE, person.findViewById(R.id.LoadingProgressBar).getVisibility());
	}

	// a rebuilt mission list asks for the course's rooms, lists each once when fetched again, and takes the room's closing result
	@Test
	public void rebuiltMissionListLoadsRefetchesAndTakesTheRoomResult() throws Exception {
		CustomFragment home = openMessenger("minsu@school.example", "minsu1234");
		// The rebuilt Mission has no arguments, so the course it asks for must come from the
		// global config; it still lists the course's two rooms.
		Mission mission = rebuilt(home, Mission.class, "Mission");
		runUntil(() -> !mission.isLoadingNow() && ((ListView) mission.getView().findViewById(R.id.listv_mission)).getAdapter() != null);
		ListView list = (ListView) mission.getView().findViewById(R.id.listv_mission);
		assertEquals(2, list.getAdapter().getCount());

		// A second fetch into the same fragment must not add rows a second time, so the count
		// stays at 2.
		mission.requestRoomList();
		runUntil(() -> !mission.isLoadingNow());
		assertEquals(2, list.getAdapter().getCount());

		list.performItemClick(list.getAdapter().getView(0, null, list), 0, 0);
		Intent toRoom = shadowOf(home).getNextStartedActivity();
		// Delivering RESULT_GO_TO_MESSAGE to home must not throw, and the fragment found under the
		// "Mission" tag must still be the rebuilt one.
		shadowOf(home).receiveResult(toRoom, MessageActivity.RESULT_GO_TO_MESSAGE, null);
		assertSame(mission, home.getSupportFragmentManager().findFragmentByTag("Mission"));
	}

	// a rebuilt personal list fetched again in place: rooms replace the no-data panel and the old rows, a room opens as personal and its result is taken
	@Test
	public void rebuiltPersonalListRefetchesInPlaceAndOpensAPersonalRoom() throws Exception {
		removePersonalRooms();
		CustomFragment home = openMessenger("minsu@school.example", "minsu1234");
		clickAndReload(home, R.id.btn_person);
		Person person = rebuilt(home, Person.class, "Person");
		// With no personal rooms on the server, the rebuilt list first shows its no-data panel.
		runUntil(() -> person.getView().findViewById(R.id.rl_nodata).getVisibility() == View.VISIBLE);
		// The saved rooms are put back so the next fetches find the personal room again.
		synchronized (server.store) {
			server.store.put("rooms", new JSONArray(roomsBefore));
		}
		// Two fetches in a row check that fetching again in place neither duplicates the row nor
		// leaves the no-data panel visible.
		for (int fetch = 0; fetch < 2; fetch++) {
			person.requestRoomList();
			runUntil(() -> !person.isLoadingNow());
		}
		ListView list = (ListView) person.getView().findViewById(R.id.listv_person);
		assertEquals(View.GONE, person.getView().findViewById(R.id.rl_nodata).getVisibility());
		assertEquals(1, list.getAdapter().getCount());

		list.performItemClick(list.getAdapter().getView(0, null, list), 0, 0);
		Intent toRoom = shadowOf(home).getNextStartedActivity();
		// A room opened from the personal list carries type "false"; the mission list's rooms use
		// "true".
		assertEquals("false", toRoom.getStringExtra("type"));
		shadowOf(home).receiveResult(toRoom, MessageActivity.RESULT_GO_TO_MESSAGE, null);

		// The same ListView object is kept, so the count of 0 shows that the fetch emptied the
		// rows in place.
		removePersonalRooms();
		person.requestRoomList();
		runUntil(() -> !person.isLoadingNow());
		assertEquals(0, list.getAdapter().getCount());

		// with no course left in the list, a fetch sends nothing
		PelrolixConfig.instance().getGlobalEC().clear();
		person.requestRoomList();
		// The flag is read straight after the call, with no wait, so false means no request was
		// started.
		assertFalse(person.isLoadingNow());
	}

	// paused under another screen, the messenger no longer reloads on a room push; resumed, it does again
	@Test
	public void pausedMessengerReloadsOnPushesOnlyWhenResumed() throws Exception {
		CustomFragment home = openMessenger("minsu@school.example", "minsu1234");
		MessageBase base = home.getFragmentMessageBase();
		Object shown = base.getFragmentMission();
		homeScreen.pause();
		// The broadcast is sent through LocalBroadcastManager while home is paused; idle delivers
		// it on the main looper.
		LocalBroadcastManager.getInstance(home).sendBroadcast(new Intent(MessagingService.BR_GCM_MESSAGE));
		shadowOf(Looper.getMainLooper()).idle();
		// The same mission fragment is still shown, so the paused screen did not reload.
		assertSame(shown, base.getFragmentMission());

		homeScreen.resume();
		LocalBroadcastManager.getInstance(home).sendBroadcast(new Intent(MessagingService.BR_GCM_MESSAGE));
		shadowOf(Looper.getMainLooper()).idle();
		// A new fragment instance shows that the resumed screen reloaded on the same broadcast.
		assertNotSame(shown, base.getFragmentMission());
	}

	@Test
	public void refusedRequestAlertsAndExpiredSubscriptionBlocks() throws Exception {
		CustomFragment home = openMessenger("minsu@school.example", "minsu1234");
		String session = PelrolixConfig.instance().getGlobalUC().g_session_code;
		// The expiry date of org 1 is saved so the finally block can put it back.
		JSONObject org = server.find("orgs", "org_code", "1");
		String expireDay = org.getString("expire_day");
		try {
			PelrolixConfig.instance().getGlobalUC().g_session_code = "no-such-session";
			clickAndReload(home, R.id.btn_reload);
			AlertDialog alert = ShadowAlertDialog.getLatestAlertDialog();
			assertNotNull(alert);
			// The alert text names the failing call's path, Chat/getRoomList, and the progress bar
			// is hidden again.
			assertTrue(shadowOf(alert).getMessage().toString().contains("Chat/getRoomList"));
			assertEquals(View.GONE, home.getFragmentMessageBase().getFragmentMission().mLoadingProgressBar.getVisibility());

			PelrolixConfig.instance().getGlobalUC().g_session_code = session;
			// A past expiry date makes the next reload end in the billing_7 alert, which can't be
			// cancelled, and the mission list gets no adapter.
			org.put("expire_day", "2020-01-01");
			ShadowAlertDialog.reset();
			clickAndReload(home, R.id.btn_reload);
			AlertDialog expired = ShadowAlertDialog.getLatestAlertDialog();
			assertEquals(home.getString(R.string.billing_7), shadowOf(expired).getMessage().toString());
			assertFalse(shadowOf(expired).isCancelable());
			assertEquals(null, missionList(home).getAdapter());
		} finally {
			PelrolixConfig.instance().getGlobalUC().g_session_code = session;
			// Both the session and the expiry date are restored even if an assertion above fails.
			org.put("expire_day", expireDay);
		}
	}

	@Test
	public void addButtonCreatesAPersonalRoomThatTheListShows() throws Exception {
		CustomFragment home = openMessenger("minsu@school.example", "minsu1234");
		clickAndReload(home, R.id.btn_person);
		// On the personal tab, the add button starts MessageInviteListActivity; the test then
		// builds that activity from the recorded intent.
		messengerView(home, R.id.btn_add).performClick();
		Intent toInvite = shadowOf(home).getNextStartedActivity();
		assertEquals(MessageInviteListActivity.class.getName(), toInvite.getComponent().getClassName());

		MessageInviteListActivity invite = Robolectric.buildActivity(MessageInviteListActivity.class, toInvite).setup().get();
		ListView list = (ListView) invite.findViewById(R.id.lv_newuser_student_select);
		runUntil(() -> list.getAdapter() != null);
		// The team row must be present (positionOf throws otherwise), but only the teacher is
		// checked here.
		positionOf(list, "1모둠");
		int teacher = positionOf(list, "김선생");
		// A null view with the position as id is enough to toggle the row's check in this list.
		list.performItemClick(null, teacher, teacher);
		invite.findViewById(R.id.btn_approve).performClick();
		runUntil(() -> invite.isFinishing());
		assertTrue(invite.isFinishing());
		assertEquals(MessageInviteListActivity.RESULT_BTN_ADD, shadowOf(invite).getResultCode());

		Object shown = home.getFragmentMessageBase().getFragmentPerson();
		// The invite's result code and intent are handed to home, which replaces the person
		// fragment; the new room is the second row, with no messages yet.
		shadowOf(home).receiveResult(toInvite, shadowOf(invite).getResultCode(), shadowOf(invite).getResultIntent());
		runUntil(() -> home.getFragmentMessageBase().getFragmentPerson() != shown && personList(home).getAdapter() != null);
		ListView persons = personList(home);
		assertEquals(2, persons.getAdapter().getCount());
		assertEquals("김선생", row(persons, 1).getTitle().getText().toString());
		assertEquals(home.getString(R.string.ms_op1), row(persons, 1).getContents().getText().toString());
	}

	@Test
	public void approveWithNobodyCheckedOnlyAsksToChoose() throws Exception {
		login("minsu@school.example", "minsu1234");
		// The invite screen is started directly, without a home screen, so the course it lists is
		// set in the global config here.
		studyCourse("501");
		// The room count is taken so the test can prove that nothing was created.
		int before = server.store.getJSONArray("rooms").length();
		MessageInviteListActivity invite = Robolectric.buildActivity(MessageInviteListActivity.class).setup().get();
		ListView list = (ListView) invite.findViewById(R.id.lv_newuser_student_select);
		runUntil(() -> list.getAdapter() != null);

		invite.findViewById(R.id.btn_approve).performClick();
		// The wait ends on the toast that asks the user to choose someone; the screen stays open.
		runUntil(() -> ShadowToast.getTextOfLatestToast() != null);

		assertEquals(invite.getString(R.string.message_op30), ShadowToast.getTextOfLatestToast());
		assertTrue(!invite.isFinishing());
		assertEquals(before, server.store.getJSONArray("rooms").length());
	}

	// a checked person with no team, then a checked team: each keeps its own slot, so both the person and the team's members join
	@Test
	public void approvedPersonWithNoTeamAndATeamBothJoinTheRoom() throws Exception {
		login("minsu@school.example", "minsu1234");
		studyCourse("501");
		MessageInviteListActivity invite = Robolectric.buildActivity(MessageInviteListActivity.class).setup().get();
		ListView list = (ListView) invite.findViewById(R.id.lv_newuser_student_select);
		runUntil(() -> list.getAdapter() != null);
		int teacher = positionOf(list, "김선생"), team = positionOf(list, "1모둠");
		list.performItemClick(null, teacher, teacher);
		list.performItemClick(null, team, team);
		invite.findViewById(R.id.btn_approve).performClick();
		runUntil(() -> invite.isFinishing());

		JSONArray rooms = server.store.getJSONArray("rooms");
		JSONObject room = rooms.getJSONObject(rooms.length() - 1);
		// The title joins the checked names in the order they were checked.
		assertEquals("김선생,1모둠", room.getString("room_title"));
		// The expected array is compared as exact text, so both the order of the codes and the
		// absence of duplicates are checked.
		assertEquals("[\"201\",\"101\",\"202\"]", room.getJSONArray("members").toString());
	}

	@Test
	public void communityButtonLeadsToANewRoomThatIsReusedAndOpened() throws Exception {
		CustomFragment home = startHome("teacher@school.example", "teach1234");
		// The teacher's theme fragment has the community button, which starts CommunityActivity.
		home.mFragTheme.getView().findViewById(R.id.btn_teacher_parent_community).performClick();
		Intent toCommunity = shadowOf(home).getNextStartedActivity();
		assertEquals(CommunityActivity.class.getName(), toCommunity.getComponent().getClassName());
		CommunityActivity community = Robolectric.buildActivity(CommunityActivity.class, toCommunity).setup().get();
		runUntil(() -> community.findViewById(R.id.LoadingProgressBar).getVisibility() == View.GONE);
		ListView rooms = (ListView) community.findViewById(R.id.lv_community_room);
		// The teacher has no community rooms yet, so the list is empty and tv_no_data is shown.
		assertEquals(0, rooms.getAdapter().getCount());
		assertEquals(View.VISIBLE, community.findViewById(R.id.tv_no_data).getVisibility());

		community.findViewById(R.id.btn_add).performClick();
		Intent toInvite = shadowOf(community).getNextStartedActivity();
		assertEquals(CommunityInviteListActivity.class.getName(), toInvite.getComponent().getClassName());
		String roomCode = null;
		// The first pass expects result 901 with a new room's code; the second checks the same
		// parent again, expects 902 and the same room code.
		for (int expected : new int[] {901, 902}) {
			// Each pass builds a new invite screen from the same recorded intent.
			CommunityInviteListActivity invite = Robolectric.buildActivity(CommunityInviteListActivity.class, toInvite).setup().get();
			ListView list = (ListView) invite.findViewById(R.id.lv_newuser_student_select);
			runUntil(() -> list.getAdapter() != null);
			// Parent rows show the profile_dialog3 text, a space and then the name.
			int parent = positionOf(list, invite.getString(R.string.profile_dialog3) + " 이부모");
			list.performItemClick(null, parent, parent);
			invite.findViewById(R.id.btn_approve).performClick();
			runUntil(() -> invite.isFinishing());

			assertEquals(expected, shadowOf(invite).getResultCode());
			Intent result = shadowOf(invite).getResultIntent();
			// The code from the first pass is kept, and the second pass must return the same one.
			if (roomCode == null) roomCode = result.getStringExtra("room_code");
			assertEquals(roomCode, result.getStringExtra("room_code"));
			// On each result, the community list shows one room and opens it in MessageActivity
			// with fromCommunity set.
			shadowOf(community).receiveResult(toInvite, expected, result);
			runUntil(() -> rooms.getAdapter().getCount() == 1);
			Intent opened = shadowOf(community).getNextStartedActivity();
			assertEquals(MessageActivity.class.getName(), opened.getComponent().getClassName());
			assertEquals(roomCode, opened.getStringExtra("room_code"));
			assertTrue(opened.getBooleanExtra("fromCommunity", false));
		}
		// After two passes there is still one row, so the reused room was not listed twice.
		assertEquals(1, rooms.getAdapter().getCount());
		assertEquals("이부모", row(rooms, 0).getTitle().getText().toString());
	}

	@Test
	public void newMessagePushReloadsTheShownList() throws Exception {
		CustomFragment home = openMessenger("minsu@school.example", "minsu1234");
		addMessage("3001", "202", "나뭇잎 사진 올렸어");

		MessagingService service = Robolectric.setupService(MessagingService.class);
		// The push is built by hand and passed straight to the service's handler.
		service.onMessageReceived(new RemoteMessage.Builder("server").addData("pt", "6").addData("ut", "2")
				.addData("pm", "나뭇잎 사진 올렸어").addData("un", "박지연").addData("rc", "3001").addData("rt", "나무 관찰하기").build());
		// The wait ends when row 0's last-message line shows the new text, meaning the list was
		// fetched again.
		runUntil(() -> row(missionList(home), 0).getContents().getText().toString().equals("나뭇잎 사진 올렸어"));

		assertEquals("나뭇잎 사진 올렸어", row(missionList(home), 0).getContents().getText().toString());

		// the community list, open, reloads on a community push (301): the room's last message and unread count
		synchronized (server.store) {
			// Community room 3050 is added straight to the store, with members 101 and 201 and no
			// messages.
			server.store.getJSONArray("rooms").put(new JSONObject().put("room_code", "3050").put("room_type", "1").put("community", true)
					.put("room_title", "김선생").put("members", new JSONArray().put("101").put("201")).put("messages", new JSONArray()));
		}
		// CommunityActivity is started without an intent and lists the new room once it has
		// loaded.
		CommunityActivity community = Robolectric.buildActivity(CommunityActivity.class).setup().get();
		ListView rooms = (ListView) community.findViewById(R.id.lv_community_room);
		runUntil(() -> rooms.getAdapter().getCount() == 1);
		addMessage("3050", "101", "내일 견학 갑니다");
		// Setting 201's unread count to 1 is what the row's badge should show after the push.
		room("3050").put("unread", new JSONObject().put("201", 1));
		service.onMessageReceived(new RemoteMessage.Builder("server").addData("pt", "301").addData("ut", "2")
				.addData("pm", "내일 견학 갑니다").addData("un", "김선생").addData("rc", "3050").build());
		runUntil(() -> row(rooms, 0).getContents().getText().toString().equals("내일 견학 갑니다"));

		assertEquals("내일 견학 갑니다", row(rooms, 0).getContents().getText().toString());
		assertEquals("1", row(rooms, 0).getCount().getText().toString());
	}
}
