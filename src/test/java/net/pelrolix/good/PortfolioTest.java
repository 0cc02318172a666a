/*
 * Robolectric tests that drive the portfolio page of CustomFragment, the course picker
 * PortEduListActivity and PortFolioActivity against one in-process AppServer that is started once
 * for the whole class. The helpers either log in through the real Login screen or post the login
 * request directly. They then run the main looper while background HTTP threads answer, and cap
 * each wait with a timeout. The server's store outlives each test, so every test that adds a
 * course, images or an attachment, or changes a team's members, undoes it in a finally block.
 * Later tests depend on the store's original contents, such as two courses in the picker.
 */
package net.pelrolix.good;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.content.FileProvider;
import android.view.View;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.util.HashMap;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;

import net.pelrolix.R;
import net.pelrolix.activity.CustomFragment;
import net.pelrolix.activity.DownloadFiles;
import net.pelrolix.activity.PortEduListActivity;
import net.pelrolix.activity.PortFolioActivity;
import net.pelrolix.item.HorizontalListView;
import net.pelrolix.item.PortFrag_Item_View;
import net.pelrolix.login.Login;
import net.pelrolix.login.LoginSteps;
import net.pelrolix.util.PelrolixUtil;
import server.AppServer;
import soldelix.apiclass.PelrolixConfig;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The portfolio page (CustomFragment page 4, PortFragment), its course picker, and a portfolio (PortFolioActivity). */
@RunWith(RobolectricTestRunner.class)
public class PortfolioTest {

	/**
	 * Set once in startServer and read by every test and helper; its store is the data the app's
	 * requests see.
	 */
	static AppServer server;

	@BeforeClass
	public static void startServer() throws Exception {
		server = AppServer.start();
	}

	// FileProvider keeps the storage roots of the first test in a static cache; each test has its own storage
	@Before
	public void forgetFileRoots() {
		ReflectionHelpers.setStaticField(FileProvider.class, "sCache", new HashMap<String, Object>());
	}

	static void runUntil(java.util.function.BooleanSupplier done) throws InterruptedException {
		// Allows at most 8000 ms, more than the 5000 ms LoginSteps.logIn waits. When the condition
		// never holds it returns without failing, so the assertion that follows reports the
		// problem.
		LoginSteps.runUntil(done, 8000);
	}

	/** Logs in through Login and opens the portfolio page by the drawer's portfolio item (106, then 131). */
	static CustomFragment portPage(String email, String password) throws Exception {
		// Wi-Fi and granted permissions are set before Login starts, so logIn reaches a started
		// screen instead of stopping at a permission request or a mobile-data question.
		LoginSteps.wifiOn();
		LoginSteps.permissionsGranted();
		Login login = LoginSteps.logIn(email, password);
		// CustomFragment is built from the exact intent Login started, so it receives whatever
		// extras Login put in it.
		CustomFragment home = Robolectric.buildActivity(CustomFragment.class, shadowOf(login).getNextStartedActivity()).setup().get();
		ListView drawer = (ListView) home.findViewById(R.id.drawer_list);
		// The click must wait until the drawer's adapter and the global EC data have both arrived
		// from the server.
		runUntil(() -> drawer.getAdapter() != null && !PelrolixConfig.instance().getGlobalEC().isEmpty());
		// The row view comes from the adapter rather than the screen, and position and id are both
		// 4, the portfolio item.
		drawer.performItemClick(drawer.getAdapter().getView(4, null, drawer), 4, 4);
		// Done only when the pager shows page 4 and the grid has an adapter, which means the
		// page's list request has answered.
		runUntil(() -> home.vp.getCurrentItem() == 4 && grid(home).getAdapter() != null);
		// Drops the screens started so far so that later getNextStartedActivity calls see only
		// what the test's own taps start.
		LoginSteps.forgetStarted(home);
		return home;
	}

	/** Posts login/login as Login does and sets the global session from its answer. */
	static void login(String email, String password) throws Exception {
		// The base URL comes from the soldelix.server system property and the path is the same one
		// Login posts to.
		HttpURLConnection c = (HttpURLConnection) new URL(System.getProperty("soldelix.server") + "API/JSP_API_3/login/login.do").openConnection();
		c.setDoOutput(true);
		try (OutputStream out = c.getOutputStream()) {
			// Sends a form body in which the id and the PelrolixUtil.encAES result are both
			// URL-encoded as UTF-8.
			out.write(("user_id=" + URLEncoder.encode(email, "UTF-8") + "&user_pass="
					+ URLEncoder.encode(PelrolixUtil.encAES(null, password), "UTF-8")).getBytes(StandardCharsets.UTF_8));
		}
		// getInputStream throws for an error status, so a refused login fails the test here rather
		// than later.
		JSONObject answer = new JSONObject(new String(c.getInputStream().readAllBytes(), StandardCharsets.UTF_8));
		// Session and user type go into the global UC so that PortFolioActivity, built without the
		// login screen, runs as this logged-in user.
		PelrolixConfig.instance().getGlobalUC().g_session_code = answer.getString("session");
		PelrolixConfig.instance().getGlobalUC().g_user_type = answer.getString("user_type");
	}

	static GridView grid(Activity home) {
		return (GridView) home.findViewById(R.id.port_m_grid);
	}

	static PortFrag_Item_View cell(Activity home, int i) {
		// Each call builds a fresh cell with no convertView, so it reflects the adapter's data at
		// the time of the call.
		return (PortFrag_Item_View) grid(home).getAdapter().getView(i, null, grid(home));
	}

	static String text(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	/** A team course of class 11 whose only team (791) is minsu's, with a work of his when asked; undo with removeCourse. */
	static void addCourse(boolean withWork) throws Exception {
		// A course, 590 in class 11, of team type "team", with one team (791, whose only member is
		// 201) and one mission (edu_miss_code 990, mission_code 890).
		JSONObject edu = new JSONObject().put("edu_code", "590").put("party_code", "11").put("edu_name", "모둠 탐구")
				.put("edu_exp", "모둠으로 탐구해요").put("edu_img", "insuser/edu/1001.png").put("edu_thum_img", "insuser/edu/1001.png")
				.put("cat_name", "과학").put("theme_type", "0").put("team_type", "team")
				.put("teams", new JSONArray().put(new JSONObject().put("team_code", "791").put("team_name", "가모둠").put("members", new JSONArray().put("201"))))
				.put("missions", new JSONArray().put(new JSONObject().put("edu_miss_code", "990").put("mission_code", "890")
						.put("mission_title", "물 관찰하기").put("mission_desc", "").put("mission_level", "1").put("mission_thumb", "insuser/edu/1002.png")));
		// Appending it gives the picker its second course, which pickCourse asserts by a count of
		// 2.
		server.store.getJSONArray("educations").put(edu);
		// Work 1390 carries course 590, team 791, user 201 and mission codes 890/990, so it
		// matches the new course's only team and mission.
		if (withWork)
			server.store.getJSONArray("portfolios").put(new JSONObject().put("pf_code", "1390").put("edu_code", "590").put("team_code", "791")
					.put("user_code", "201").put("miss_code", "890").put("edu_miss_code", "990").put("pf_img", "insuser/edu/1002.png"));
	}

	static void removeCourse() throws Exception {
		// Each triple names a store array, the key to compare and the value whose entries are
		// removed.
		for (String[] a : new String[][] {{"educations", "edu_code", "590"}, {"portfolios", "pf_code", "1390"}}) {
			JSONArray list = server.store.getJSONArray(a[0]);
			// Walking from the end keeps indexes that are still unchecked valid after a remove,
			// and duplicate entries are all removed.
			for (int i = list.length() - 1; i >= 0; i--)
				if (list.getJSONObject(i).getString(a[1]).equals(a[2])) list.remove(i);
		}
	}

	/** Opens PortEduListActivity from the page, picks the course at the row and hands its result back to the page. */
	static Intent pickCourse(CustomFragment home, int row) throws Exception {
		// Tapping the course area starts the picker for a result, which is captured in the next
		// line.
		home.findViewById(R.id.port_edu_area).performClick();
		ShadowActivity.IntentForResult pick = shadowOf(home).getNextStartedActivityForResult();
		assertEquals(PortEduListActivity.class.getName(), pick.intent.getComponent().getClassName());
		// The picker is built from the captured intent so it gets the page's extras.
		PortEduListActivity edus = Robolectric.buildActivity(PortEduListActivity.class, pick.intent).setup().get();
		ListView list = (ListView) edus.findViewById(R.id.portedu_listv);
		runUntil(() -> list.getAdapter() != null);
		assertEquals(2, list.getAdapter().getCount());
		// A row id equal to the row index is passed to the click listener.
		list.performItemClick(list.getAdapter().getView(row, null, list), row, row);
		Intent chosen = shadowOf(edus).getResultIntent();
		// The picker's result goes back to the page by hand with RESULT_OK; it is the same intent
		// the method returns to the caller.
		shadowOf(home).receiveResult(pick.intent, Activity.RESULT_OK, chosen);
		return chosen;
	}

	// job 1: API 131 lists the course's works of the student's team in the grid; a tap opens the portfolio
	@Test
	public void pageListsTheTeamsPortfoliosAndOpensOne() throws Exception {
		CustomFragment home = portPage("minsu@school.example", "minsu1234");
		assertEquals("우리 동네 탐험", text(home, R.id.port_e_text));
		// The default course holds two works of the student's team.
		assertEquals(2, grid(home).getAdapter().getCount());
		PortFrag_Item_View first = cell(home, 0);
		// The cell title has a "▶ " prefix, while the title extra passed to PortFolioActivity does
		// not.
		assertEquals("▶ 나무 관찰하기", first.getPort_m_Title().getText().toString());
		assertEquals("1모둠", first.getPort_TeamName().getText().toString());
		assertEquals("이민수", first.getPort_UserName().getText().toString());
		// no_data stays hidden while the grid has items.
		assertEquals(View.GONE, home.findViewById(R.id.no_data).getVisibility());

		// The second cell (index 1) is work 1102, whose code and title travel as the extras pfcode
		// and title.
		grid(home).performItemClick(cell(home, 1), 1, 1);
		Intent open = shadowOf(home).getNextStartedActivity();
		assertEquals(PortFolioActivity.class.getName(), open.getComponent().getClassName());
		assertEquals("1102", open.getStringExtra("pfcode"));
		assertEquals("나무 관찰하기", open.getStringExtra("title"));
	}

	// job 2: port_edu_area lists the user's courses with its team in each; the chosen course's works fill the grid
	@Test
	public void anotherCourseIsChosenAndItsPortfoliosShown() throws Exception {
		addCourse(true);
		try {
			CustomFragment home = portPage("minsu@school.example", "minsu1234");
			// Row 1 is the course that addCourse added.
			Intent chosen = pickCourse(home, 1);
			// The result extras copy team code, course code, name and theme type from the added
			// course's JSON.
			assertEquals("791", chosen.getStringExtra("Teamcode"));
			assertEquals("590", chosen.getStringExtra("Educode"));
			assertEquals("모둠 탐구", chosen.getStringExtra("Edutitle"));
			assertEquals("0", chosen.getStringExtra("Theme_type"));
			// The grid reloads asynchronously after the result, so the test waits until it holds
			// the added course's single work.
			runUntil(() -> grid(home).getAdapter().getCount() == 1);
			assertEquals("모둠 탐구", text(home, R.id.port_e_text));
			assertEquals("▶ 물 관찰하기", cell(home, 0).getPort_m_Title().getText().toString());
			assertEquals("가모둠", cell(home, 0).getPort_TeamName().getText().toString());
		} finally {
			removeCourse();
		}
	}

	// a course with no works of the team shows no_data with portf_op1
	@Test
	public void emptyCourseShowsNoPortfolioYet() throws Exception {
		// The course gets no work, so its list comes back empty.
		addCourse(false);
		try {
			CustomFragment home = portPage("minsu@school.example", "minsu1234");
			pickCourse(home, 1);
			// Waits for no_data because the empty list arrives asynchronously after the pick.
			runUntil(() -> home.findViewById(R.id.no_data).getVisibility() == View.VISIBLE);
			// An empty course puts the portf_op1 text in the title area, while the 2005 case keeps
			// the course name.
			assertEquals(home.getString(R.string.portf_op1), text(home, R.id.port_e_text));
			assertEquals(View.GONE, home.findViewById(R.id.rl_bottom_box_p).getVisibility());
		} finally {
			removeCourse();
		}
	}

	// 2005: the student is no longer in the team it asks for: the course name with no_data
	@Test
	public void teamNotTheStudentsGives2005AndTheCourseName() throws Exception {
		// The team is looked up before the page opens so that the finally block can restore its
		// members.
		JSONObject team = server.find("educations", "edu_code", "501").getJSONArray("teams").getJSONObject(0);
		try {
			CustomFragment home = portPage("minsu@school.example", "minsu1234");
			// Members are changed only after the first load succeeded, so only the refresh asks
			// for a team the student (201) is no longer in.
			team.put("members", new JSONArray().put("202"));
			home.findViewById(R.id.btn_refresh_mission).performClick();
			runUntil(() -> home.findViewById(R.id.no_data).getVisibility() == View.VISIBLE);
			assertEquals("우리 동네 탐험", text(home, R.id.port_e_text));
			assertEquals(View.GONE, home.findViewById(R.id.rl_bottom_box_p).getVisibility());
		} finally {
			// Puts back both members, 201 and 202.
			team.put("members", new JSONArray().put("201").put("202"));
		}
	}

	// job 3: a portfolio shows its pages (92 op 3) and thumbnails; its attachments (139) open as a web link or are downloaded and opened
	@Test
	public void portfolioShowsItsPagesAndOpensItsAttachments() throws Exception {
		JSONObject pf = server.find("portfolios", "pf_code", "1102");
		// Two images give the portfolio two pages and two thumbnails.
		pf.put("images", new JSONArray().put(new JSONObject().put("pf_img", "insuser/edu/1001.png"))
				.put(new JSONObject().put("pf_img", "insuser/edu/1002.png")));
		try {
			// Logs in by a direct request, because the activity is built here without the login
			// screen.
			login("minsu@school.example", "minsu1234");
			Intent intent = new Intent().putExtra("pfcode", "1102").putExtra("title", "나무 관찰하기");
			PortFolioActivity folio = Robolectric.buildActivity(PortFolioActivity.class, intent).setup().get();
			// Waits until the page adapter exists and the link button has become visible.
			runUntil(() -> folio.mFolioAdater != null && folio.link_Btn.getVisibility() == View.VISIBLE);
			assertEquals("나무 관찰하기", text(folio, R.id.txt_title));
			assertEquals(2, folio.mFolioAdater.getCount());
			HorizontalListView strip = (HorizontalListView) folio.findViewById(R.id.port_img_lv);
			assertEquals(2, strip.getAdapter().getCount());
			// Tapping thumbnail 1 moves the pager to page 1.
			strip.performItemClick(strip.getAdapter().getView(1, null, strip), 1, 1);
			assertEquals(1, folio.mMyFolioVpager.getCurrentItem());

			folio.link_Btn.performClick();
			ListView links = (ListView) folio.findViewById(R.id.lv_link);
			// The portfolio has two attachments: a web link at row 0 and a file at row 1.
			assertEquals(2, links.getAdapter().getCount());
			links.getAdapter().getView(0, null, links).findViewById(R.id.btn_preview).performClick();
			// stored without a scheme but with "http" in its path: it opens as http
			assertEquals("http://www.forest.example/http/photos", shadowOf(folio).getNextStartedActivity().getDataString());
			links.getAdapter().getView(1, null, links).findViewById(R.id.btn_preview).performClick();
			// Previewing the file attachment starts DownloadFiles for a result instead of a
			// viewer.
			Intent dl = shadowOf(folio).getNextStartedActivityForResult().intent;
			DownloadFiles d = Robolectric.buildActivity(DownloadFiles.class, dl).setup().get();
			// DownloadFiles finishes itself once the download is done.
			runUntil(d::isFinishing);
			shadowOf(folio).receiveResult(dl, 801, null);
			assertTrue(new File(android.os.Environment.getExternalStorageDirectory(), "Download/tree_memo.txt").exists());
			assertEquals("text/*", shadowOf(folio).getNextStartedActivity().getType());

			// The OK button finishes the activity.
			folio.findViewById(R.id.portfolio_ok).performClick();
			assertTrue(folio.isFinishing());
		} finally {
			pf.remove("images");
		}
	}

	// job 3: opening the sound again or stop while the player's progress thread is inside a position read (18) releases
	// the player only after that read, which so never meets a released player
	@Test
	public void stopReleasesTheSoundOnlyAfterTheProgressRead() throws Exception {
		// HeldPlayer.attachSound adds the sound attachment to the store, and the finally block
		// removes it as the third entry of portfolio_attachments.
		HeldPlayer.attachSound(server);
		try {
			login("minsu@school.example", "minsu1234");
			Intent intent = new Intent().putExtra("pfcode", "1102").putExtra("title", "나무 관찰하기");
			PortFolioActivity folio = Robolectric.buildActivity(PortFolioActivity.class, intent).setup().get();
			runUntil(() -> folio.link_Btn.getVisibility() == View.VISIBLE);
			// Every check of this test is made inside HeldPlayer.reopenAndStopWhileReading.
			HeldPlayer.reopenAndStopWhileReading(folio);
		} finally {
			server.store.getJSONArray("portfolio_attachments").remove(2);
		}
	}
}
