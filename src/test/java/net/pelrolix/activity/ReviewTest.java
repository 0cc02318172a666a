package net.pelrolix.activity;

import android.content.Intent;
import android.os.Environment;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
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
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Arrays;

import net.pelrolix.Beacon.BeaconDisplay;
import net.pelrolix.Beacon.BeaconInfo;
import net.pelrolix.R;
import net.pelrolix.fragment.AdminMissionWorkFragment;
import net.pelrolix.good.HeldPlayer;
import net.pelrolix.login.LoginSteps;
import net.pelrolix.mission.MissionSession;
import server.AppServer;
import soldelix.apiclass.PelrolixConfig;
import soldelix.http.Datahandling;

import static net.pelrolix.activity.TeacherToolsTest.call;
import static net.pelrolix.activity.TeacherToolsTest.runUntil;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The teacher reviews a team's submitted work (AdminMissionWorkActivity) and places a mission's beacons (BeaconDeployActivity). */
@RunWith(RobolectricTestRunner.class)
public class ReviewTest {

	/**
	 * Shared with TeacherToolsTest, whose static helpers (call, teacher, runUntil, start) this
	 * class reuses.
	 */
	static AppServer server;
	JSONObject saved;

	@BeforeClass
	public static void startServer() throws Exception {
		server = AppServer.start();
		// TeacherToolsTest's helpers read their own static server, so it must point at this one
		// before any of them run.
		TeacherToolsTest.server = server;
	}

	@Before
	public void keepStore() throws Exception {
		// A copy made through toString, so later changes to server.store do not reach the
		// snapshot.
		saved = new JSONObject(server.store.toString());
		// Each test starts logged in as the teacher with fresh session globals.
		TeacherToolsTest.teacher();
	}

	@After
	public void restoreStore() throws Exception {
		// Only these four keys are put back. A key that did not exist before the test is removed
		// rather than left as the test made it.
		for (String key : new String[] {"portfolios", "mission_states", "mission_beacons", "portfolio_attachments"})
			if (saved.has(key)) server.store.put(key, saved.get(key));
			else server.store.remove(key);
	}

	/** Team 701's state of mission 901 as the server has it. */
	static String state() throws Exception {
		// The store may have no mission_states at all. Then, as when no entry matches, the state
		// is "0".
		JSONArray states = server.store.optJSONArray("mission_states");
		for (int i = 0; states != null && i < states.length(); i++)
			if (states.getJSONObject(i).getString("edu_miss_code").equals("901") && states.getJSONObject(i).getString("team_code").equals("701"))
				return states.getJSONObject(i).getString("edu_miss_state");
		return "0";
	}

	/** The work screen as the progress detail's row of mission 901 of team 701 opens it, once its pages are in. */
	static AdminMissionWorkActivity openWork() throws Exception {
		// The progress detail is built below, so course 501 and team 701 must be chosen before it.
		PelrolixConfig.instance().getGlobalPC().g_selected_educode = "501";
		PelrolixConfig.instance().setSelectedPercentTeamIndex(701);
		PercentTeamActivity team = Robolectric.buildActivity(PercentTeamActivity.class).setup().get();
		assertTrue(runUntil(5000, () -> team.mlv_PercentTeamList.getAdapter() != null));
		LoginSteps.forgetStarted(team);
		// Row 0 is the team's latest work, which the next line checks is portfolio 1102.
		team.mlv_PercentTeamList.performItemClick(team.mlv_PercentTeamList.getAdapter().getView(0, null, team.mlv_PercentTeamList), 0, 0);
		Intent open = shadowOf(team).getNextStartedActivity();
		assertEquals("1102", open.getStringExtra("pfcode"));
		AdminMissionWorkActivity work = TeacherToolsTest.start(AdminMissionWorkActivity.class, open);
		// The first page's edit layer gets a background only once its page image is in. Acting
		// before that would send an empty editor.
		assertTrue(runUntil(8000, () -> work.mAdminMWVpager != null
				&& ((AdminMissionWorkFragment) work.getArrPortfoioFragments().get(0)).edit_lay.getBackground() != null));
		return work;
	}

	static JSONObject work1102() {
		return server.find("portfolios", "pf_code", "1102");
	}

	// job 1: a row of the progress detail opens the team's latest work; the teacher turns the editor on and sends it:
	// the drawn pages become the work's images, it is confirmed and the team's mission state is 4
	@Test
	public void teacherConfirmsATeamsWorkFromTheProgressDetail() throws Exception {
		AdminMissionWorkActivity work = openWork();
		work.findViewById(R.id.btn_imagepopup).performClick();
		assertEquals(View.VISIBLE, work.findViewById(R.id.btn_send).getVisibility());
		work.findViewById(R.id.btn_send).performClick();
		assertTrue(runUntil(15000, work::isFinishing));
		assertEquals(AdminMissionWorkActivity.RESP_ADMIN_MISSION_WORK, shadowOf(work).getResultCode());

		JSONObject pf = work1102();
		assertEquals("1", pf.getString("pf_confirm"));
		assertEquals(1, pf.getJSONArray("images").length());
		// The editor's drawn page on external storage. The server must hold exactly these bytes
		// under the work's pf_img.
		File page = new File(Environment.getExternalStorageDirectory(), "soldelix/temp/result0.png");
		assertArrayEquals(Files.readAllBytes(page.toPath()), server.files.get(pf.getString("pf_img")));
		assertEquals("4", state());
		// The API's answer must agree with the store: state 4 and confirmed.
		JSONObject pages = call("Category/getPortfolioList.jsp", "session=" + PelrolixConfig.instance().getGlobalUC().g_session_code + "&pf_code=1102");
		assertEquals(Arrays.asList("4", "1"), Arrays.asList(pages.getString("edu_miss_state"), pages.getString("pf_confirm")));
	}

	// a work confirmed meanwhile (state 4) refuses the send of a screen opened before, and opens with the editor locked
	@Test
	public void confirmedWorkRefusesASecondEdit() throws Exception {
		AdminMissionWorkActivity work = openWork();
		work.findViewById(R.id.btn_imagepopup).performClick();
		// Confirms the work on the server after the screen has loaded and before the send. The
		// screen still holds its old state.
		server.store.getJSONArray("mission_states").put(new JSONObject().put("edu_miss_code", "901").put("team_code", "701").put("edu_miss_state", "4"));
		work.findViewById(R.id.btn_send).performClick();
		assertTrue(runUntil(15000, () -> "이미 확인한 작품입니다.".equals(ShadowToast.getTextOfLatestToast())));
		assertFalse(work.isFinishing());
		// The refused send writes nothing to the portfolio.
		assertFalse(work1102().has("pf_confirm"));
		assertFalse(work1102().has("images"));

		// Opened anew, the screen reads state 4 and locks the editor.
		AdminMissionWorkActivity again = openWork();
		assertFalse(again.findViewById(R.id.btn_imagepopup).isClickable());
		assertEquals(View.GONE, again.findViewById(R.id.btn_send).getVisibility());
	}

	// a sound attachment of the work plays in the screen's player; opening another sound or stop while the progress
	// thread is inside a position read (2) releases the player only after that read, which so never meets a released player
	@Test
	public void soundIsReleasedOnlyAfterTheProgressRead() throws Exception {
		HeldPlayer.attachSound(server);
		AdminMissionWorkActivity work = openWork();
		assertTrue(runUntil(5000, () -> work.link_Btn.getVisibility() == View.VISIBLE));
		HeldPlayer.reopenAndStopWhileReading(work);
	}

	// an answer of API 92 without portfolio_info gives the work screen no pages
	@Test
	public void workAnswerWithoutPagesLeavesNoPages() throws Exception {
		AdminMissionWorkActivity work = openWork();
		// Request code 92 with no portfolio_info key. The adapter must end with zero pages rather
		// than keep or break on the old ones.
		String answer = "{\"result\":\"0\",\"user_type\":\"1\",\"edu_miss_state\":\"2\",\"pf_confirm\":\"0\"}";
		new Datahandling().reqParsing(answer.getBytes(StandardCharsets.UTF_8), 92, work, 1);
		assertEquals(0, work.mAdminMWVpager.getAdapter().getCount());
	}

	/** The beacon screen of mission 901 as the teacher's beacon button of its worksheet screen opens it, once its map and beacons are in. */
	static BeaconDeployActivity openDeploy() throws Exception {
		MissionSession.open("teacher@school.example", "teach1234", 0);
		MissionWorkActivity work = Robolectric.buildActivity(MissionWorkActivity.class, new Intent().putExtra("ms_title", "나무 관찰하기")).setup().get();
		work.findViewById(R.id.btn_beacon_link).performClick();
		Intent open = TeacherToolsTest.started(work, BeaconDeployActivity.class);
		assertEquals("901", open.getStringExtra(BeaconDeployActivity.KEY_EDU_MISS_CODE));
		BeaconDeployActivity deploy = TeacherToolsTest.start(BeaconDeployActivity.class, open);
		// centerY stays 0 until the dock beacons are laid out. A drag from an unlaid beacon would
		// start at the corner.
		assertTrue(runUntil(8000, () -> !deploy.mDockList.isEmpty() && deploy.mDockList.get(0).getCenterY() > 0));
		return deploy;
	}

	/**
	 * One gesture: down, a single move at the midpoint, then up, 50 ms apart. All three events
	 * share downTime t, as one gesture must.
	 */
	static void drag(BeaconDisplay display, float fromX, float fromY, float toX, float toY) {
		long t = SystemClock.uptimeMillis();
		display.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, fromX, fromY, 0));
		display.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_MOVE, (fromX + toX) / 2, (fromY + toY) / 2, 0));
		display.dispatchTouchEvent(MotionEvent.obtain(t, t + 100, MotionEvent.ACTION_UP, toX, toY, 0));
	}

	/** Mission 901's beacons as API 109 gives them to team 701 (index:x:y:links). */
	static String beaconList() throws Exception {
		// Reads the first mission in data, 901 for team 701.
		JSONArray list = call("Education/choiceEduMissionList.do", "session=" + PelrolixConfig.instance().getGlobalUC().g_session_code
				+ "&edu_code=501&team_code=701").getJSONArray("data").getJSONObject(0).getJSONArray("beacon_list");
		StringBuilder s = new StringBuilder();
		for (int i = 0; i < list.length(); i++)
			s.append(list.getJSONObject(i).getString("beacon_index")).append(':').append(list.getJSONObject(i).getString("x")).append(':')
					.append(list.getJSONObject(i).getString("y")).append(':').append(list.getJSONObject(i).getJSONArray("beacon_link").length()).append(' ');
		// For example "1:140:90:1 2:450:300:2", i.e. index:x:y:link count, space-separated, with
		// the trailing space trimmed.
		return s.toString().trim();
	}

	// job 2: the teacher drags the organisation's third beacon from the dock onto the map, gives it a link and saves:
	// the worksheet list (86) and the mission list (109) then carry it with its place on the map image
	@Test
	public void beaconDraggedOntoTheMapWithALinkIsSaved() throws Exception {
		BeaconDeployActivity deploy = openDeploy();
		BeaconDisplay display = (BeaconDisplay) deploy.findViewById(R.id.beacon_mapview);
		// The dock lists the beacons not yet placed. Its first is the organisation's third beacon.
		BeaconInfo jungle = deploy.mDockList.get(0);
		assertEquals("정글짐", jungle.getBeaconTag());
		drag(display, jungle.getCenterX(), jungle.getCenterY(), display.getWidth() / 2f, display.getHeight() / 4f);
		assertEquals("정글짐", ((TextView) deploy.findViewById(R.id.tv_beacon_tag)).getText().toString());

		deploy.findViewById(R.id.btn_beacon_link).performClick();
		Intent input = shadowOf(deploy).getNextStartedActivity();
		BeaconLinkInputActivity links = TeacherToolsTest.start(BeaconLinkInputActivity.class, input);
		links.et_search_word.setText("정글짐 안전 수칙");
		links.rl_add_link.performClick();
		links.btn_footer_confirm.performClick();
		// Robolectric does not pass a finished activity's result back on its own, so it is handed
		// over here.
		shadowOf(deploy).receiveResult(input, shadowOf(links).getResultCode(), shadowOf(links).getResultIntent());
		assertEquals(View.GONE, deploy.findViewById(R.id.tv_empty_beacon_link).getVisibility());

		deploy.findViewById(R.id.btn_beacon_deploy_save).performClick();
		assertTrue(runUntil(5000, deploy::isFinishing));
		// The drop point is truncated to a pixel, then scaled to the 600x400 map image and
		// truncated again. For example, a 480x800 view gives 240*600/480 = 300 and 200*400/800 =
		// 100.
		int x = (int) ((int) (display.getWidth() / 2f) * 600f / display.getWidth()), y = (int) ((int) (display.getHeight() / 4f) * 400f / display.getHeight());
		// Beacons 1 and 2 keep their places and links. The new beacon takes index 3 with its one
		// link.
		assertEquals("1:140:90:1 2:450:300:2 3:" + x + ":" + y + ":1", beaconList());
		JSONArray sheets = call("Category/getWorkSheetList.do", "session=" + PelrolixConfig.instance().getGlobalUC().g_session_code
				+ "&miss_code=801&edu_miss_code=901").getJSONArray("beacon_data");
		assertEquals("정글짐 안전 수칙", sheets.getJSONObject(2).getJSONArray("beacon_link").getJSONObject(0).getString("beacon_link_title"));
		// The third worksheet beacon's minor matches the beacon index 3.
		assertEquals("3", sheets.getJSONObject(2).getString("minor"));
	}

	// a placed beacon dragged back onto the dock leaves the map, and the saved mission no longer has it
	@Test
	public void beaconDraggedOffTheMapIsRemoved() throws Exception {
		BeaconDeployActivity deploy = openDeploy();
		BeaconDisplay display = (BeaconDisplay) deploy.findViewById(R.id.beacon_mapview);
		// Index 1 of the placed beacons, the one at 450:300 with two links.
		BeaconInfo ginkgo = deploy.mBeaconInfoList.get(1);
		assertEquals("은행나무", ginkgo.getBeaconTag());
		// Dropped 5 px above the map's bottom edge, where the dock sits.
		drag(display, ginkgo.getCenterX(), ginkgo.getCenterY(), display.getWidth() / 2f, display.getHeight() - 5);
		assertEquals(1, deploy.mBeaconInfoList.size());

		deploy.findViewById(R.id.btn_beacon_deploy_save).performClick();
		assertTrue(runUntil(5000, deploy::isFinishing));
		assertEquals("1:140:90:1", beaconList());
	}
}
