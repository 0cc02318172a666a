/*
 * Drives the mission list screen end to end under Robolectric against a local AppServer that the
 * class starts once. Each test logs in through the real Login screen, builds the home activity
 * that login launched and taps into the course, so the list fragment fetches missions in the
 * background. runUntil then pumps the main looper until the adapter appears. Tests that edit the
 * server's store or an org record undo the edit in a finally block, so later tests still see the
 * two seeded missions.
 */
package net.pelrolix.mission;

import android.content.Intent;
import android.widget.ListView;

import org.json.JSONObject;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

import net.pelrolix.R;
import net.pelrolix.activity.CustomFragment;
import net.pelrolix.activity.MissionWorkActivity;
import net.pelrolix.fragment.MissionListFragment;
import net.pelrolix.item.MissionListItemView;
import net.pelrolix.login.Login;
import net.pelrolix.login.LoginSteps;
import server.AppServer;
import soldelix.apiclass.PelrolixConfig;

import static net.pelrolix.mission.MissionSession.runFor;
import static net.pelrolix.mission.MissionSession.runUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class MissionListTest {

	/**
	 * Kept so tests can edit the server's in-memory store and records, which the mission list
	 * reads on refresh.
	 */
	static AppServer server;

	@BeforeClass
	public static void startServer() throws Exception {
		// Started once for the whole class; every test reaches it over HTTP through the app's own
		// network code.
		server = AppServer.start();
	}

	/** Logs in through Login, starts the home screen it opens and enters the selected course (page 0, the mission list). */
	static CustomFragment enterCourse(String email, String password) throws Exception {
		// Wi-Fi and granted permissions are set up before logging in, as the login flow requires.
		LoginSteps.wifiOn();
		LoginSteps.permissionsGranted();
		Login login = LoginSteps.logIn(email, password);
		// Builds the home activity from the exact intent Login started, so it receives the extras
		// login put there.
		CustomFragment home = Robolectric.buildActivity(CustomFragment.class, shadowOf(login).getNextStartedActivity()).setup().get();
		// Gives background loading two seconds, idling the looper in 100 ms steps, before the home
		// screen's theme view is touched.
		runFor(2000);
		// Tapping the mission icon opens the mission list page, which starts the list fetch.
		home.mFragTheme.getView().findViewById(R.id.iv_sch_mission).performClick();
		return home;
	}

	/**
	 * Builds a fresh row view from the adapter on each call, so the result follows the adapter's
	 * current data and runUntil can poll it after a refresh. It returns the resource id the row's
	 * ready icon was created from.
	 */
	static int icon(ListView lv, int row) {
		MissionListItemView item = (MissionListItemView) lv.getAdapter().getView(row, null, lv);
		return shadowOf(item.mIv_Ready.getDrawable()).getCreatedFromResId();
	}

	@Test
	public void missionsShowTheirStateOpenOnTapAndReloadOnRefresh() throws Exception {
		CustomFragment home = enterCourse("minsu@school.example", "minsu1234");
		MissionListFragment list = home.getFragMisson();
		// The adapter is set once the fetch returns, so its presence means the list has loaded.
		assertTrue(runUntil(5000, () -> list.mlv_MissionList.getAdapter() != null));
		ListView lv = list.mlv_MissionList;
		assertEquals(2, lv.getAdapter().getCount());
		MissionListItemView first = (MissionListItemView) lv.getAdapter().getView(0, null, lv);
		// The row title carries a play marker in front of the title; the intent extra checked
		// below holds the bare title.
		assertEquals("▶ 나무 관찰하기", first.getTxt_MissionTitle().getText().toString());
		// Each row's icon follows its mission's seeded state: char_01 for the first mission and
		// char_04 for the second.
		assertEquals(R.drawable.char_01, icon(lv, 0));
		assertEquals(R.drawable.char_04, icon(lv, 1));

		// Tapping a row starts the worksheet screen for a result and passes the mission title in
		// the intent.
		lv.performItemClick(first, 0, 0);
		Intent work = shadowOf(home).getNextStartedActivityForResult().intent;
		assertEquals(MissionWorkActivity.class.getName(), work.getComponent().getClassName());
		assertEquals("나무 관찰하기", work.getStringExtra("ms_title"));

		// A new state record for mission 901 of team 701; after the refresh, the first row's icon
		// must change to char_02.
		JSONObject done = new JSONObject().put("edu_miss_code", "901").put("team_code", "701").put("edu_miss_state", "3");
		server.store.getJSONArray("mission_states").put(done);
		try {
			home.findViewById(R.id.btn_refresh_mission).performClick();
			assertTrue(runUntil(5000, () -> icon(lv, 0) == R.drawable.char_02));
		} finally {
			// Drops the record appended above, which is the last element, so the store is back to
			// its seed even if the wait fails.
			server.store.getJSONArray("mission_states").remove(server.store.getJSONArray("mission_states").length() - 1);
		}
	}

	@Test
	public void refreshingAFilledListShowsTheMissionsItHoldsNow() throws Exception {
		CustomFragment home = enterCourse("minsu@school.example", "minsu1234");
		MissionListFragment list = home.getFragMisson();
		assertTrue(runUntil(5000, () -> list.mlv_MissionList.getAdapter() != null));
		assertEquals(2, list.mlv_MissionList.getCount());
		// Removes the second mission from the global list directly, without the server.
		// mk_onRefreshList redraws from that list with no looper pumping, so the count falls from
		// 2 to 1 at once.
		PelrolixConfig.instance().getGloablEMC().remove(1);
		list.mk_onRefreshList();
		assertEquals(1, list.mlv_MissionList.getCount());
	}

	@Test
	public void expiredSubscriptionStopsTheMissionList() throws Exception {
		CustomFragment home = enterCourse("minsu@school.example", "minsu1234");
		assertTrue(runUntil(5000, () -> home.getFragMisson().mlv_MissionList.getAdapter() != null));
		// Moving org 1's expiry into the past makes the next refresh's subscription check fail.
		JSONObject org = server.find("orgs", "org_code", "1");
		org.put("expire_day", "2020-01-01");
		try {
			home.findViewById(R.id.btn_refresh_mission).performClick();
			String expired = home.getString(R.string.billing_7);
			// Waits for an alert whose message is the billing_7 text; a different dialog shown
			// earlier does not satisfy the condition.
			assertTrue(runUntil(5000, () -> ShadowAlertDialog.getLatestAlertDialog() != null
					&& expired.equals(String.valueOf(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage()))));
			assertTrue(ShadowAlertDialog.getLatestAlertDialog().isShowing());
		} finally {
			// Puts back a far-future expiry so the other tests in this class pass the check.
			org.put("expire_day", "2099-12-31");
		}
	}
}
