/*
 * Checks the progress screens against an AppServer started once for the class; the tests edit its
 * JSON store directly. Most tests reach the page through Login and the drawer with progressPage,
 * change portfolios, courses or an organisation's expiry in server.store, then refresh and compare
 * the rows, bars and dialogs. Each edit is undone in a finally block, by removeAll or by restoring
 * a saved value, so later tests see the store as loaded. The team-detail test instead logs in over
 * HTTP with login and sets the global selections by hand before building PercentTeamActivity. The
 * last two tests build ViewPagerPercentListAdapter rows directly, with no server.
 */
package net.pelrolix.progress;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;

import net.pelrolix.R;
import net.pelrolix.activity.CustomFragment;
import net.pelrolix.activity.PercentEduActivity;
import net.pelrolix.activity.PercentTeamActivity;
import net.pelrolix.adapter.ViewPagerPercentListAdapter;
import net.pelrolix.item.PercentListItem;
import net.pelrolix.item.PercentListItemView;
import net.pelrolix.item.PercentTeamListItem;
import net.pelrolix.item.PercentTeamListItemView;
import net.pelrolix.login.Login;
import net.pelrolix.login.LoginSteps;
import net.pelrolix.util.PelrolixUtil;
import server.AppServer;
import soldelix.apiclass.PelrolixConfig;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class ProgressTest {

	/**
	 * Started once in startServer and shared by every test.
	 */
	static AppServer server;

	@BeforeClass
	public static void startServer() throws Exception {
		server = AppServer.start();
	}

	/** Posts login/login as Login does and sets the global session from its answer. */
	static void login(String email, String pass) throws Exception {
		// The base URL comes from the soldelix.server system property. The password is sent
		// encrypted with PelrolixUtil.encAES(null, pass), and both values are URL-encoded because
		// the body is a form.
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
		// Stores the answer's session and user_type in the global config; screens built without
		// Login rely on these.
		PelrolixConfig.instance().getGlobalUC().g_session_code = answer.getString("session");
		PelrolixConfig.instance().getGlobalUC().g_user_type = answer.getString("user_type");
	}

	/** Logs in through Login, starts the CustomFragment it opens and goes to the progress page by the drawer's progress item. */
	static CustomFragment progressPage(String email, String password) throws Exception {
		LoginSteps.wifiOn();
		LoginSteps.permissionsGranted();
		Login login = LoginSteps.logIn(email, password);
		// Builds the home screen from the Intent that the finished login recorded.
		CustomFragment home = Robolectric.buildActivity(CustomFragment.class, shadowOf(login).getNextStartedActivity()).setup().get();
		ListView drawer = (ListView) home.findViewById(R.id.drawer_list);
		// Waits up to 8000 ms for the drawer adapter and a non-empty getGlobalEC(), so the page is
		// not opened before the courses load.
		LoginSteps.runUntil(() -> drawer.getAdapter() != null && !PelrolixConfig.instance().getGlobalEC().isEmpty(), 8000);
		// Position 2 of the drawer is the progress item, and the wait below expects the pager to
		// land on page 2.
		drawer.performItemClick(drawer.getAdapter().getView(2, null, drawer), 2, 2);
		// rows(home) is null until the list gets its adapter, so it is checked before its count.
		LoginSteps.runUntil(() -> home.vp.getCurrentItem() == 2 && rows(home) != null && rows(home).getCount() > 0, 8000);
		return home;
	}

	/**
	 * Gives null until the progress list has an adapter; the waits in this file rely on that.
	 */
	static ListAdapter rows(CustomFragment home) {
		return ((ListView) home.findViewById(R.id.PercentList)).getAdapter();
	}

	static String text(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	/**
	 * Builds one portfolio record with the fields the store's portfolios array uses.
	 */
	static JSONObject portfolio(String pfCode, String eduCode, String teamCode, String userCode, String missCode, String eduMissCode) throws Exception {
		return new JSONObject().put("pf_code", pfCode).put("edu_code", eduCode).put("team_code", teamCode).put("user_code", userCode)
				.put("miss_code", missCode).put("edu_miss_code", eduMissCode);
	}

	/**
	 * Walks backwards so that removing index i does not shift entries not yet checked; every match
	 * is removed.
	 */
	static void removeAll(String array, String field, String value) throws Exception {
		JSONArray list = server.store.getJSONArray(array);
		for (int i = list.length() - 1; i >= 0; i--)
			if (list.getJSONObject(i).getString(field).equals(value)) list.remove(i);
	}

	static int barOf(View row, int id) {
		// Gives the resource id the bar's drawable was made from, so it can be compared with
		// R.drawable values.
		return shadowOf(((android.widget.ImageView) row.findViewById(id)).getDrawable()).getCreatedFromResId();
	}

	// job 1: the progress page lists each team of the course with the rate the server computes from its portfolios
	@Test
	public void progressPageShowsTeamRatesFromTheStoreAndOpensATeam() throws Exception {
		// The finally block removes portfolio 1190 even when an assert fails, keeping the store as
		// loaded for the other tests.
		try {
			CustomFragment home = progressPage("minsu@school.example", "minsu1234");
			assertEquals("우리 동네 탐험", text(home, R.id.txt_edu_title));
			ListView list = (ListView) home.findViewById(R.id.PercentList);
			PercentListItemView row = (PercentListItemView) rows(home).getView(0, null, list);
			assertEquals("▶ 1모둠", row.getmTxt_PercentTeamTitle().getText().toString());
			assertEquals("50", row.get_iv_percent_star_text().getText().toString());
			// The asserts in this file pair rates with bars as 0 with progress00, 5 with
			// progress01, 50 with progress10 and 100 with progress20.
			assertEquals(R.drawable.academy_bar_progress10, barOf(row, R.id.iv_percent_progress));

			// the team submits its other mission; the refresh button asks again
			server.store.getJSONArray("portfolios").put(portfolio("1190", "501", "701", "202", "802", "902"));
			home.findViewById(R.id.btn_refresh_mission).performClick();
			// The wait reads the item model; a new row view is built afterwards because the old
			// one keeps its old values.
			LoginSteps.runUntil(() -> "100".equals(((PercentListItem) rows(home).getItem(0)).getmProgressRate()), 5000);
			row = (PercentListItemView) rows(home).getView(0, null, list);
			assertEquals(View.VISIBLE, row.getIv_PercentClear().getVisibility());

			// a tap on the team opens its missions
			LoginSteps.forgetStarted(home);
			list.performItemClick(row, 0, 0);
			Intent next = shadowOf(home).getNextStartedActivity();
			assertEquals(PercentTeamActivity.class.getName(), next.getComponent().getClassName());
			// The stored value is 701, the team code of the tapped row, not its position 0.
			assertEquals(701, PelrolixConfig.instance().getSelectedPercentTeamIndex());
		} finally {
			removeAll("portfolios", "pf_code", "1190");
		}
	}

	// job 2: PercentTeamActivity, started as the list's tap starts it, lists the team's missions with their rates (API 35)
	@Test
	public void teamDetailListsTheTeamsMissionsWithTheirRates() throws Exception {
		// PercentTeamActivity is built without the list tap, so the session, course 501 and team
		// 701 that the tap would leave are set here first.
		login("minsu@school.example", "minsu1234");
		PelrolixConfig.instance().getGlobalPC().g_selected_educode = "501";
		PelrolixConfig.instance().setSelectedPercentTeamIndex(701);

		PercentTeamActivity act = Robolectric.buildActivity(PercentTeamActivity.class).setup().get();
		// The missions arrive from the server after setup, so the test waits for the adapter.
		LoginSteps.runUntil(() -> act.mlv_PercentTeamList.getAdapter() != null, 5000);

		ListAdapter adapter = act.mlv_PercentTeamList.getAdapter();
		assertNotNull(adapter);
		// Team 701 has two missions: the first done at 100 with bar progress20, the second at 0.
		assertEquals(2, adapter.getCount());
		PercentTeamListItemView first = (PercentTeamListItemView) adapter.getView(0, null, act.mlv_PercentTeamList);
		assertEquals("▶ 나무 관찰하기", first.getmTxt_PercentTeamMissionTitle().getText().toString());
		assertEquals("100", first.get_iv_percent_star_text().getText().toString());
		assertEquals(R.drawable.academy_bar_progress20, barOf(first, R.id.iv_percent_team_progress));
		assertEquals("0", ((PercentTeamListItem) adapter.getItem(1)).getmPercentTeamProgressRate());
	}

	// job 3: another course picked in PercentEduActivity is the one the page then shows
	@Test
	public void anotherCourseFromThePickerIsShown() throws Exception {
		// Adds course 591 (party 11) with one team, 791, and one mission, plus a portfolio for
		// that mission, so the team's rate should come out as 100.
		JSONArray teams = new JSONArray().put(new JSONObject().put("team_code", "791").put("team_name", "바다모둠").put("members", new JSONArray().put("201")));
		JSONArray missions = new JSONArray().put(new JSONObject().put("mission_code", "891").put("edu_miss_code", "991")
				.put("mission_title", "조개 찾기").put("mission_desc", "").put("mission_level", "1").put("mission_thumb", ""));
		server.store.getJSONArray("educations").put(new JSONObject().put("edu_code", "591").put("party_code", "11").put("edu_name", "바다 탐험")
				.put("edu_exp", "").put("edu_img", "").put("edu_thum_img", "").put("cat_code", "1").put("cat_name", "과학").put("th_code", "691")
				.put("th_name", "바다").put("theme_type", "0").put("team_type", "team").put("teams", teams).put("missions", missions));
		server.store.getJSONArray("portfolios").put(portfolio("1191", "591", "791", "201", "891", "991"));
		try {
			CustomFragment home = progressPage("minsu@school.example", "minsu1234");
			while (shadowOf(home).getNextStartedActivityForResult() != null) ;
			home.findViewById(R.id.area_percent_arr).performClick();
			ShadowActivity.IntentForResult pick = shadowOf(home).getNextStartedActivityForResult();
			assertEquals(PercentEduActivity.class.getName(), pick.intent.getComponent().getClassName());

			PercentEduActivity picker = Robolectric.buildActivity(PercentEduActivity.class, pick.intent).setup().get();
			ListView courses = (ListView) picker.findViewById(R.id.PercentEduList);
			int sea = 0;
			while (!"591".equals(PelrolixConfig.instance().getGlobalEC().get(sea).g_edu_code)) sea++;
			// The row view is passed as null, with the same value as both position and id.
			courses.performItemClick(null, sea, sea);
			// Robolectric does not deliver the picker's result, so its code and Intent are handed
			// to home by hand.
			shadowOf(home).receiveResult(pick.intent, shadowOf(picker).getResultCode(), shadowOf(picker).getResultIntent());
			LoginSteps.runUntil(() -> "바다모둠".equals(((PercentListItem) rows(home).getItem(0)).getmTeamTitle()), 5000);

			assertEquals("바다 탐험", text(home, R.id.txt_edu_title));
			assertEquals(1, rows(home).getCount());
			assertEquals("100", ((PercentListItem) rows(home).getItem(0)).getmProgressRate());
		} finally {
			// Removes both added records even when an assert fails.
			removeAll("educations", "edu_code", "591");
			removeAll("portfolios", "pf_code", "1191");
		}
	}

	// an organisation whose subscription has run out gets result 2000 on the progress page: the expiry dialog
	@Test
	public void expiredOrganisationGetsTheExpiryDialog() throws Exception {
		JSONObject org = server.find("orgs", "org_code", "1");
		// The fixture's expiry is saved so the finally block can put it back for later tests.
		String expires = org.getString("expire_day");
		try {
			CustomFragment home = progressPage("minsu@school.example", "minsu1234");
			// The date is moved into the past only after the page has loaded, so only the refresh
			// meets the expired organisation.
			org.put("expire_day", "2020-01-01");
			// Cleared so that a dialog from earlier cannot satisfy the wait.
			ShadowAlertDialog.reset();
			home.findViewById(R.id.btn_refresh_mission).performClick();
			LoginSteps.runUntil(() -> ShadowAlertDialog.getLatestAlertDialog() != null && ShadowAlertDialog.getLatestAlertDialog().isShowing()
					&& home.getString(R.string.billing_7).equals(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString()), 5000);
			AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
			assertTrue(dialog.isShowing());
			assertEquals(home.getString(R.string.billing_7), shadowOf(dialog).getMessage().toString());
		} finally {
			org.put("expire_day", expires);
		}
	}

	/** The bar art and the star's margin for a rate of 0, one in 1-9, and 100 (the only one marked clear). */
	@Test
	public void barBucketsForZeroLowAndFull() {
		Context context = RuntimeEnvironment.getApplication();
		ArrayList<PercentListItem> items = new ArrayList<PercentListItem>();
		for (String rate : new String[] {"0", "5", "100"}) {
			PercentListItem item = new PercentListItem();
			item.setmTeamCode("701");
			item.setmTeamTitle("1모둠");
			item.setmProgressRate(rate);
			item.setmTeamType("team");
			items.add(item);
		}
		// Builds rows straight from the adapter with items made by hand, so no server or activity
		// is involved.
		ViewPagerPercentListAdapter adapter = new ViewPagerPercentListAdapter(context, items, "s");
		int[] bars = {R.drawable.academy_bar_progress00, R.drawable.academy_bar_progress01, R.drawable.academy_bar_progress20};
		// The star's expected left margins for rates 0, 5 and 100 are 0, 38 and 756.
		int[] margins = {0, 38, 756};
		for (int i = 0; i < 3; i++) {
			PercentListItemView row = (PercentListItemView) adapter.getView(i, null, null);
			assertEquals(bars[i], barOf(row, R.id.iv_percent_progress));
			assertEquals(margins[i], ((RelativeLayout.LayoutParams) row.get_iv_percent_star().getLayoutParams()).leftMargin);
			// Only the third row, rate 100, shows the clear icon.
			assertEquals(i == 2 ? View.VISIBLE : View.GONE, row.getIv_PercentClear().getVisibility());
		}
	}

	/** A rate that is empty (19): the row still shows, without the clear icon. */
	@Test
	public void rowWithAnEmptyRateShowsWithoutTheClearIcon() {
		PercentListItem item = new PercentListItem();
		item.setmTeamCode("701");
		item.setmTeamTitle("1모둠");
		// An empty rate must not throw while the row is built, and the title still gets its "▶ "
		// prefix.
		item.setmProgressRate("");
		item.setmTeamType("team");
		ArrayList<PercentListItem> items = new ArrayList<PercentListItem>();
		items.add(item);
		PercentListItemView row = (PercentListItemView) new ViewPagerPercentListAdapter(RuntimeEnvironment.getApplication(), items, "s").getView(0, null, null);
		assertEquals("▶ 1모둠", row.getmTxt_PercentTeamTitle().getText().toString());
		// The clear icon stays hidden when the rate is empty.
		assertEquals(View.GONE, row.getIv_PercentClear().getVisibility());
	}
}
