package net.pelrolix.mission;

import android.app.ActivityManager;
import android.app.AlarmManager;
import android.app.AlertDialog;
import android.app.Service;
import android.bluetooth.BluetoothAdapter;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.Parcel;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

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
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowApplication;
import org.robolectric.shadows.ShadowToast;

import java.time.ZoneOffset;
import java.time.ZonedDateTime;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.TimeZone;
import java.util.function.BooleanSupplier;

import net.pelrolix.Beacon.BeaconDisplay;
import net.pelrolix.Beacon.BeaconInfo;
import net.pelrolix.Beacon.BeaconLink;
import net.pelrolix.Beacon.BeaconMap;
import net.pelrolix.Beacon.RECOBackgroundMonitoringService;
import net.pelrolix.Beacon.RECOBackgroundMonitoringServiceAttendance;
import net.pelrolix.R;
import net.pelrolix.activity.BeaconDeployConfirmActivity;
import net.pelrolix.activity.CustomFragment;
import net.pelrolix.activity.MissionWorkActivity;
import net.pelrolix.login.Login;
import net.pelrolix.login.LoginSteps;
import server.AppServer;
import soldelix.apiclass.PelrolixConfig;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Beacons: attendance by the school's gate beacon, beacon missions opening in range, and the beacon map. */
@RunWith(RobolectricTestRunner.class)
public class BeaconTest {

	static AppServer server;
	/**
	 * GATE and OAK share this UUID and differ only in the two numbers after it.
	 */
	static final String UUID = "5A4BCFCE-174E-4BAC-A814-092E77F6B7E5";
	/** 예시초등학교 정문: the attendance beacon of org 1 */
	static final String GATE = UUID + ":100:1";
	/** 느티나무: a beacon of mission 901 */
	static final String OAK = UUID + ":200:1";

	/**
	 * Keyed by service class name, in start order; restore() destroys every entry so no service
	 * outlives its test.
	 */
	final Map<String, ServiceController<? extends Service>> running = new LinkedHashMap<>();
	TimeZone zone;
	String attendances, opened;
	ActivityController<CustomFragment> homeScreen;

	@BeforeClass
	public static void startServer() throws Exception {
		server = AppServer.start();
	}

	@Before
	public void keep() throws Exception {
		zone = TimeZone.getDefault();
		// Kept as strings, not as the live arrays, so the copies stay as they are while tests add
		// to or replace the store's arrays.
		attendances = server.store.getJSONArray("attendances").toString();
		opened = server.store.getJSONArray("beacon_opened").toString();
		// Every test starts with the adapter reported as on.
		shadowOf(BluetoothAdapter.getDefaultAdapter()).setState(BluetoothAdapter.STATE_ON);
	}

	@After
	public void restore() throws Exception {
		// The property lists the beacons the app hears, comma-separated; clearing it lets the next
		// test start out of range of all of them.
		System.clearProperty("soldelix.beacons");
		for (ServiceController<? extends Service> c : running.values()) c.destroy();
		// deviceHour changes the JVM default zone, which would otherwise carry over into later
		// tests.
		TimeZone.setDefault(zone);
		server.store.put("attendances", new JSONArray(attendances));
		server.store.put("beacon_opened", new JSONArray(opened));
	}

	/** Sets the device's clock to the hour of the day (by its time zone; the date and minutes stay). */
	static void deviceHour(int hour) {
		// The offset is the wanted hour minus the current UTC hour: at 14:30 UTC, deviceHour(9)
		// gives "GMT-05:00" and a local time of 9:30.
		TimeZone.setDefault(TimeZone.getTimeZone(String.format("GMT%+03d:00", hour - ZonedDateTime.now(ZoneOffset.UTC).getHour())));
	}

	/**
	 * Plays the system's part for the services the app starts and stops (Robolectric only records the
	 * calls): creates, starts and destroys them, and keeps ActivityManager's list of running services.
	 */
	@SuppressWarnings("unchecked")
	void runServices() throws Exception {
		ShadowApplication app = shadowOf(RuntimeEnvironment.getApplication());
		// Stops are handled before starts, so a service stopped and started again since the last
		// round ends up running in a new instance.
		for (Intent i; (i = app.getNextStoppedService()) != null; ) {
			ServiceController<? extends Service> c = running.remove(i.getComponent().getClassName());
			if (c != null) c.destroy();
		}
		for (Intent i; (i = app.getNextStartedService()) != null; ) {
			String name = i.getComponent().getClassName();
			// A service is created only once; a repeated start just delivers another startCommand
			// to the same instance.
			if (!running.containsKey(name))
				running.put(name, Robolectric.buildService((Class<? extends Service>) Class.forName(name), i).create());
			running.get(name).withIntent(i).startCommand(0, 1);
		}
		// Rebuilt each round so ActivityManager lists exactly the services left in running after
		// this round's stops and starts.
		List<ActivityManager.RunningServiceInfo> list = new ArrayList<>();
		for (String name : running.keySet()) {
			ActivityManager.RunningServiceInfo info = new ActivityManager.RunningServiceInfo();
			info.service = new ComponentName(RuntimeEnvironment.getApplication(), name);
			list.add(info);
		}
		shadowOf((ActivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.ACTIVITY_SERVICE)).setServices(list);
	}

	/** Runs the main looper and the services until done holds, at most millis. */
	boolean runUntil(int millis, BooleanSupplier done) throws Exception {
		// Polls in 100 ms rounds, services first and then the looper: 5000 gives at most 50
		// rounds, and under 100 gives none.
		for (int i = 0; i < millis / 100 && !done.getAsBoolean(); i++) {
			runServices();
			MissionSession.runFor(100);
		}
		// Checked once more so a condition that becomes true in the last round still counts.
		return done.getAsBoolean();
	}

	void runFor(int millis) throws Exception {
		runUntil(millis, () -> false);
	}

	/** Logs in through Login and starts the home screen it opens, with its attendance state (104). */
	CustomFragment home(String email, String password) throws Exception {
		LoginSteps.wifiOn();
		LoginSteps.permissionsGranted();
		Login login = LoginSteps.logIn(email, password);
		homeScreen = Robolectric.buildActivity(CustomFragment.class, shadowOf(login).getNextStartedActivity());
		CustomFragment home = homeScreen.setup().get();
		// Up to 8 seconds for the login to load the org and for the attendance panel to show.
		assertTrue(runUntil(8000, () -> PelrolixConfig.instance().getGlobalUC().g_org_name.equals("예시초등학교")
				&& home.findViewById(R.id.rl_attendance).getVisibility() == View.VISIBLE));
		return home;
	}

	/** Enters the home screen's course: the mission list (109). */
	ListView missions(CustomFragment home) throws Exception {
		runFor(1000);
		home.mFragTheme.getView().findViewById(R.id.iv_sch_mission).performClick();
		assertTrue(runUntil(5000, () -> home.getFragMisson().mlv_MissionList.getAdapter() != null));
		return home.getFragMisson().mlv_MissionList;
	}

	static String text(android.app.Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	/** The user's arrival ("0") or leaving ("1") the server recorded, or null. */
	static JSONObject commute(String userCode, String type) {
		// Returns the first match; type "0" is arrival and "1" is leaving.
		JSONArray list = server.store.optJSONArray("attendances");
		for (int i = 0; i < list.length(); i++)
			if (list.optJSONObject(i).optString("user_code").equals(userCode) && list.optJSONObject(i).optString("commute_type").equals(type))
				return list.optJSONObject(i);
		return null;
	}

	/** Whether the server has the beacon mission open for the team. */
	static boolean opened(String eduMissCode, String teamCode) {
		JSONArray list = server.store.optJSONArray("beacon_opened");
		for (int i = 0; i < list.length(); i++)
			if (list.optJSONObject(i).optString("edu_miss_code").equals(eduMissCode) && list.optJSONObject(i).optString("team_code").equals(teamCode))
				return true;
		return false;
	}

	static Intent startedScreen(Class<?> screen) {
		// Started intents of other screens ahead of the match are consumed and lost; null when
		// none matches.
		for (Intent i; (i = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null; )
			if (i.getComponent().getClassName().equals(screen.getName())) return i;
		return null;
	}

	/** The scheduled daily alarm of the receiver (CustomFragment's AttendanceAlarmServiceGo or ...Leave). */
	static ShadowAlarmManager.ScheduledAlarm alarm(CustomFragment home, Class<?> receiver) {
		// Matched by the component of the PendingIntent's saved intent; null once the alarm is
		// cancelled.
		for (ShadowAlarmManager.ScheduledAlarm a : shadowOf((AlarmManager) home.getSystemService(Context.ALARM_SERVICE)).getScheduledAlarms())
			if (shadowOf(a.operation).getSavedIntent().getComponent().getClassName().equals(receiver.getName())) return a;
		return null;
	}

	// job 1: a student at the gate beacon before noon is recorded as arriving (sendCommute "0"); the dialog and the status show it
	@Test
	public void gateBeaconBeforeNoonRecordsArrival() throws Exception {
		// Before noon the gate beacon counts as arrival.
		deviceHour(9);
		CustomFragment home = home("minsu@school.example", "minsu1234");
		assertEquals("-", text(home, R.id.attendance_status_text));
		runFor(500);
		assertTrue(running.containsKey(RECOBackgroundMonitoringServiceAttendance.class.getName()));

		// The gate comes into range only after the attendance service is running.
		System.setProperty("soldelix.beacons", GATE);
		assertTrue(runUntil(5000, () -> ShadowAlertDialog.getLatestAlertDialog() != null));
		JSONObject go = commute("201", "0");
		assertNotNull(go);
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("출석", shadowOf(dialog).getTitle().toString());
		// commute_time reads yyyy_MM_dd_HH_mm_ss; parseInt drops leading zeros, so "08" and "05"
		// become "8:5", as the screen shows them.
		String[] t = go.getString("commute_time").split("_");
		String time = Integer.parseInt(t[3]) + ":" + Integer.parseInt(t[4]);
		assertTrue(Integer.parseInt(t[3]) < 12);
		assertEquals(Integer.parseInt(t[0]) + "." + Integer.parseInt(t[1]) + "." + Integer.parseInt(t[2]) + " AM " + time + " 등원했습니다.",
				shadowOf(dialog).getMessage().toString());
		assertEquals("등원 오전 " + time, text(home, R.id.attendance_status_text));
		assertEquals("-", text(home, R.id.attendance_leave_status_text));
		assertEquals("1", PelrolixConfig.instance().getGlobalUC().g_attendance_go);
		runFor(300);
		assertFalse("the attendance service stops once recorded", running.containsKey(RECOBackgroundMonitoringServiceAttendance.class.getName()));
		assertNull(commute("201", "1"));
	}

	// before and after noon: arrived already, the morning login shows it and does not watch the gate; the noon alarm
	// re-arms the watch and the gate after noon records leaving ("1"); the midnight alarm clears the day
	@Test
	public void noonAlarmRearmsTheGateAndAfterNoonItRecordsLeaving() throws Exception {
		deviceHour(9);
		String today = ZonedDateTime.now(TimeZone.getDefault().toZoneId()).format(java.time.format.DateTimeFormatter.ofPattern("yyyy_MM_dd"));
		// An arrival at 08:05 today, recorded before the login.
		server.store.getJSONArray("attendances").put(new JSONObject().put("user_code", "201").put("org_code", "1")
				.put("commute_type", "0").put("commute_time", today + "_08_05_00"));
		// The gate is in range from the start, yet no dialog follows, because arrival is already
		// recorded.
		System.setProperty("soldelix.beacons", GATE);
		CustomFragment home = home("minsu@school.example", "minsu1234");
		assertEquals("등원 오전 8:5", text(home, R.id.attendance_status_text));
		runFor(2000);
		assertFalse(running.containsKey(RECOBackgroundMonitoringServiceAttendance.class.getName()));
		assertNull(ShadowAlertDialog.getLatestAlertDialog());

		// Moves the clock past noon, then fires the alarm the real noon would.
		deviceHour(15);
		shadowOf((AlarmManager) home.getSystemService(Context.ALARM_SERVICE)).fireAlarm(alarm(home, CustomFragment.AttendanceAlarmServiceLeave.class));
		assertTrue(runUntil(5000, () -> commute("201", "1") != null && ShadowAlertDialog.getLatestAlertDialog() != null));
		String[] t = commute("201", "1").getString("commute_time").split("_");
		assertEquals(today, t[0] + "_" + t[1] + "_" + t[2]);
		// 12-hour display: hour 15 shows as "3:m" after " PM "; the next line rules out hour 12,
		// where this would give 0.
		String time = (Integer.parseInt(t[3]) - 12) + ":" + Integer.parseInt(t[4]);
		assertTrue(Integer.parseInt(t[3]) > 12);
		assertTrue(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString().endsWith(" PM " + time + " 하원했습니다."));
		assertEquals("하원 오후 " + time, text(home, R.id.attendance_leave_status_text));
		assertEquals("등원 오전 8:5", text(home, R.id.attendance_status_text));
		runFor(300);
		assertFalse(running.containsKey(RECOBackgroundMonitoringServiceAttendance.class.getName()));

		shadowOf((AlarmManager) home.getSystemService(Context.ALARM_SERVICE)).fireAlarm(alarm(home, CustomFragment.AttendanceAlarmServiceGo.class));
		runFor(300);
		assertEquals("-", text(home, R.id.attendance_status_text));
		assertEquals("-", text(home, R.id.attendance_leave_status_text));
		assertEquals("0", PelrolixConfig.instance().getGlobalUC().g_attendance_go);
		assertTrue(running.containsKey(RECOBackgroundMonitoringServiceAttendance.class.getName()));
	}

	// job 2: a beacon mission stays closed (char_05) and a tap shows its map; its beacon in range opens it: the map closes,
	// the row opens and reports setActivateEduBeaconStatus, so the next list has it open; a mission beacon is no attendance
	@Test
	public void missionBeaconInRangeOpensTheMission() throws Exception {
		// Emptied so mission 901 starts closed for every team.
		server.store.put("beacon_opened", new JSONArray());
		deviceHour(9);
		CustomFragment home = home("minsu@school.example", "minsu1234");
		ListView lv = missions(home);
		assertEquals(R.drawable.char_05, MissionListTest.icon(lv, 0));
		runFor(300);
		assertTrue(running.containsKey(RECOBackgroundMonitoringService.class.getName()));

		lv.performItemClick(lv.getAdapter().getView(0, null, lv), 0, 0);
		Intent map = startedScreen(BeaconDeployConfirmActivity.class);
		// The tap on the closed mission opens the map marked as not open, with the mission's two
		// beacons.
		assertTrue(map.getBooleanExtra("beaconNotOpenState", false));
		assertEquals(2, map.getParcelableArrayListExtra("beaconDpInfoList").size());
		BeaconDeployConfirmActivity screen = Robolectric.buildActivity(BeaconDeployConfirmActivity.class, map).setup().get();

		System.setProperty("soldelix.beacons", OAK);
		assertTrue(runUntil(5000, () -> screen.isFinishing()));
		assertEquals("비콘 미션이 열렸습니다.", ShadowToast.getTextOfLatestToast());
		assertTrue(PelrolixConfig.instance().getGloablEMC().get(0).g_mission_isopen);
		assertEquals(R.drawable.char_01, MissionListTest.icon(lv, 0));
		// The server's record is polled on its own, since it can arrive after the screen has
		// changed.
		assertTrue(runUntil(3000, () -> opened("901", "701")));
		assertNull("a mission beacon is no attendance", commute("201", "0"));

		// Out of range again, so the open state after the refresh can come only from the server's
		// list.
		System.clearProperty("soldelix.beacons");
		home.findViewById(R.id.btn_refresh_mission).performClick();
		assertTrue(runUntil(5000, () -> "1".equals(PelrolixConfig.instance().getGloablEMC().get(0).g_mission_beacon_status)));
		assertEquals(R.drawable.char_01, MissionListTest.icon(lv, 0));
	}

	// job 3: the worksheet's beacon button opens the map: the beacons at their places and the first one's links; a tap
	// on another beacon lists its links, and a link opens in the browser
	@Test
	public void beaconMapPlacesBeaconsAndListsTheTappedOnesLinks() throws Exception {
		MissionSession.open("minsu@school.example", "minsu1234", 0);
		MissionWorkActivity work = Robolectric.buildActivity(MissionWorkActivity.class, new Intent().putExtra("ms_title", "나무 관찰하기")).setup().get();
		assertTrue(runUntil(8000, () -> work.beacon_Btn.getVisibility() == View.VISIBLE));
		work.beacon_Btn.performClick();
		// the system hands the extras to the new screen in a parcel (the list was put as Serializable, is read as Parcelables)
		Parcel parcel = Parcel.obtain();
		startedScreen(BeaconDeployConfirmActivity.class).writeToParcel(parcel, 0);
		parcel.setDataPosition(0);
		BeaconDeployConfirmActivity map = Robolectric.buildActivity(BeaconDeployConfirmActivity.class, Intent.CREATOR.createFromParcel(parcel)).setup().get();
		ArrayList<BeaconInfo> beacons = map.getIntent().getParcelableArrayListExtra("beaconDpInfoList");
		BeaconDisplay display = (BeaconDisplay) map.findViewById(R.id.beacon_mapview);
		// Centres are set only once the view has been laid out, so this waits for a nonzero one.
		assertTrue(runUntil(5000, () -> beacons.get(1).getCenterX() > 0));
		// Stored points are scaled by view size over 600 × 400: 450 in a 300 px wide view gives
		// 450 / 2 = 225.
		assertEquals((int) (450 / (600f / display.getWidth())), beacons.get(1).getCenterX());
		assertEquals((int) (300 / (400f / display.getHeight())), beacons.get(1).getCenterY());
		assertEquals((int) (140 / (600f / display.getWidth())), beacons.get(0).getCenterX());
		GridView links = (GridView) map.findViewById(R.id.lv_beacon_link);
		assertEquals(1, links.getAdapter().getCount());
		assertEquals("느티나무 알아보기", ((BeaconLink) links.getAdapter().getItem(0)).getTitle());

		long t = SystemClock.uptimeMillis();
		// A tap 3 px off a beacon's centre still selects it.
		display.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, beacons.get(1).getCenterX() + 3, beacons.get(1).getCenterY() - 3, 0));
		display.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, beacons.get(1).getCenterX() + 3, beacons.get(1).getCenterY() - 3, 0));
		assertEquals(2, links.getAdapter().getCount());
		View row = links.getAdapter().getView(1, null, links);
		assertEquals("은행잎 모양", ((TextView) row.findViewById(R.id.tv_title)).getText().toString());
		row.findViewById(R.id.btn_preview).performClick();
		Intent browse = shadowOf(map).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, browse.getAction());
		assertEquals("http://www.example.org/ginkgo", browse.getDataString());
	}

	// a beacon out of range changes nothing: another beacon by the gate and a beacon of no mission are heard, not the gate or the oak;
	// and the screen hears the beacon event only from inside the app
	@Test
	public void beaconsOutOfRangeChangeNothing() throws Exception {
		server.store.put("beacon_opened", new JSONArray());
		deviceHour(9);
		// One beacon shares the gate's first number with another second number, the other shares
		// the oak's first number; note the space after the comma.
		System.setProperty("soldelix.beacons", UUID + ":100:2, " + UUID + ":200:9");
		CustomFragment home = home("minsu@school.example", "minsu1234");
		ListView lv = missions(home);
		runFor(2500);
		assertTrue(running.containsKey(RECOBackgroundMonitoringService.class.getName()));
		assertTrue(running.containsKey(RECOBackgroundMonitoringServiceAttendance.class.getName()));
		assertFalse(PelrolixConfig.instance().getGloablEMC().get(0).g_mission_isopen);
		assertEquals(R.drawable.char_05, MissionListTest.icon(lv, 0));
		assertEquals("-", text(home, R.id.attendance_status_text));
		assertNull(ShadowAlertDialog.getLatestAlertDialog());
		// The latest toast is the failure message; String.valueOf turns no toast into "null".
		assertFalse(String.valueOf(ShadowToast.getTextOfLatestToast()), "비콘 미션이 열렸습니다.".equals(ShadowToast.getTextOfLatestToast()));
		assertNull(commute("201", "0"));
		assertFalse(opened("901", "701"));
		int beaconReceivers = 0;
		for (ShadowApplication.Wrapper r : shadowOf(RuntimeEnvironment.getApplication()).getRegisteredReceivers())
			if (r.getIntentFilter().hasAction(RECOBackgroundMonitoringService.ACTION_DISPLAY_EVENT)) {
				beaconReceivers++;
				// Each registration of the display event must carry the not-exported flag, so only
				// the app can send to it.
				assertEquals("not exported", Context.RECEIVER_NOT_EXPORTED, r.flags & Context.RECEIVER_NOT_EXPORTED);
			}
		assertTrue(beaconReceivers >= 2);
	}

	// closing the home screen ends its daily attendance alarms; an alarm already on its way no longer reaches the closed screen
	@Test
	public void closedHomeScreenEndsItsAttendanceAlarms() throws Exception {
		deviceHour(9);
		CustomFragment home = home("minsu@school.example", "minsu1234");
		runFor(500);
		assertTrue(running.containsKey(RECOBackgroundMonitoringServiceAttendance.class.getName()));
		assertNotNull(alarm(home, CustomFragment.AttendanceAlarmServiceGo.class));
		homeScreen.destroy();
		runFor(300);
		assertNull(alarm(home, CustomFragment.AttendanceAlarmServiceGo.class));
		assertNull(alarm(home, CustomFragment.AttendanceAlarmServiceLeave.class));
		assertFalse(running.containsKey(RECOBackgroundMonitoringServiceAttendance.class.getName()));

		// Delivers the arrival alarm to a screen already destroyed; it must start no service.
		new CustomFragment.AttendanceAlarmServiceGo().onReceive(RuntimeEnvironment.getApplication(), new Intent());
		runFor(300);
		assertFalse(running.containsKey(RECOBackgroundMonitoringServiceAttendance.class.getName()));
	}

	// the map screen with no beacon shows no links; a link stored without a scheme opens as http, and one no app opens shows a message
	@Test
	public void beaconMapWithNoBeaconAndLinksWithoutScheme() throws Exception {
		BeaconMap schoolyard = new BeaconMap("1", "insuser/beacon/schoolyard.png");
		BeaconDeployConfirmActivity empty = Robolectric.buildActivity(BeaconDeployConfirmActivity.class, new Intent()
				.putExtra("selected_map", schoolyard).putParcelableArrayListExtra("beaconDpInfoList", new ArrayList<BeaconInfo>())).setup().get();
		assertEquals(View.VISIBLE, empty.findViewById(R.id.tv_empty_beacon_link).getVisibility());

		BeaconInfo beacon = new BeaconInfo();
		// The link is stored without a scheme, so opening it adds http.
		beacon.setBeaconLinkList(new ArrayList<>(List.of(new BeaconLink("나무 이야기", "www.example.org/http-guide"))));
		ArrayList<BeaconInfo> beacons = new ArrayList<>(List.of(beacon));
		BeaconDeployConfirmActivity map = Robolectric.buildActivity(BeaconDeployConfirmActivity.class, new Intent()
				.putExtra("selected_map", schoolyard).putParcelableArrayListExtra("beaconDpInfoList", beacons)).setup().get();
		GridView links = (GridView) map.findViewById(R.id.lv_beacon_link);
		links.getAdapter().getView(0, null, links).findViewById(R.id.btn_preview).performClick();
		assertEquals("http://www.example.org/http-guide", shadowOf(map).getNextStartedActivity().getDataString());

		// From here startActivity fails when no app handles the intent, which leads to the
		// message.
		shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
		links.getAdapter().getView(0, null, links).findViewById(R.id.btn_preview).performClick();
		assertEquals("이 파일을 열 앱이 없습니다.", ShadowToast.getTextOfLatestToast());
		// The failed open leaves the map screen open.
		assertFalse(map.isFinishing());
	}
}
