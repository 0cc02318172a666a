package net.pelrolix.good;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.content.FileProvider;
import android.os.Looper;
import android.view.View;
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
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.time.Duration;
import java.util.HashMap;

import net.pelrolix.R;
import net.pelrolix.activity.CustomFragment;
import net.pelrolix.activity.DownloadFiles;
import net.pelrolix.activity.GoodMissionActivity;
import net.pelrolix.activity.GoodOrgActivity;
import net.pelrolix.item.GoodListItem;
import net.pelrolix.item.GoodListItemView;
import net.pelrolix.item.HorizontalListView;
import net.pelrolix.login.Login;
import net.pelrolix.login.LoginSteps;
import server.AppServer;
import soldelix.apiclass.PelrolixConfig;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The good works page (CustomFragment page 3, GoodListFragment), the class picker, a work and its like. */
@RunWith(RobolectricTestRunner.class)
public class GoodTest {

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

	/**
	 * Allows 8 seconds, longer than the 5 seconds the login steps use.
	 */
	static void runUntil(java.util.function.BooleanSupplier done) throws InterruptedException {
		LoginSteps.runUntil(done, 8000);
	}

	/** Logs in through Login and opens the good works page by the drawer's good works item (106, then 100). */
	static CustomFragment goodPage(String email, String password) throws Exception {
		LoginSteps.wifiOn();
		LoginSteps.permissionsGranted();
		Login login = LoginSteps.logIn(email, password);
		CustomFragment home = Robolectric.buildActivity(CustomFragment.class, shadowOf(login).getNextStartedActivity()).setup().get();
		ListView drawer = (ListView) home.findViewById(R.id.drawer_list);
		// The drawer item only works once its adapter is set and the global list from the server
		// is filled.
		runUntil(() -> drawer.getAdapter() != null && !PelrolixConfig.instance().getGlobalEC().isEmpty());
		// Drawer position 3 is the good works item, and it shows pager page 3.
		drawer.performItemClick(drawer.getAdapter().getView(3, null, drawer), 3, 3);
		runUntil(() -> home.vp.getCurrentItem() == 3 && list(home).getAdapter() != null && list(home).getAdapter().getCount() > 0);
		// Later checks then see only activities started from the good works page.
		LoginSteps.forgetStarted(home);
		return home;
	}

	static ListView list(Activity home) {
		return (ListView) home.findViewById(R.id.good_m_list);
	}

	static GoodListItemView row(Activity home, int i) {
		return (GoodListItemView) list(home).getAdapter().getView(i, null, list(home));
	}

	static String pfCode(Activity home, int i) {
		return ((GoodListItem) list(home).getAdapter().getItem(i)).getmGoodPFolio();
	}

	/** A work as the submit call records it, in course 501 (class 3학년 1반) unless told. */
	static JSONObject work(String pfCode, String eduCode, String userCode, String eduMissCode, int likes) throws Exception {
		// miss_code follows edu_code: mission 901 belongs to 801 and any other to 802. pf_count is
		// stored as a string.
		JSONObject pf = new JSONObject().put("pf_code", pfCode).put("edu_code", eduCode).put("team_code", "701").put("user_code", userCode)
				.put("miss_code", "901".equals(eduMissCode) ? "801" : "802").put("edu_miss_code", eduMissCode).put("theme_type", "0")
				.put("pf_img", "insuser/edu/1001.png").put("pf_thum_img", "insuser/edu/1001.png").put("pf_count", String.valueOf(likes));
		server.store.getJSONArray("portfolios").put(pf);
		return pf;
	}

	static void removeWorks(String from) throws Exception {
		JSONArray pfs = server.store.getJSONArray("portfolios");
		// Walks backwards so that remove(i) never shifts an entry not yet visited. Codes are
		// compared as strings, which matches number order only for codes of equal length, as the
		// four-digit ones here are.
		for (int i = pfs.length() - 1; i >= 0; i--)
			if (pfs.getJSONObject(i).getString("pf_code").compareTo(from) >= 0) pfs.remove(i);
	}

	static int medal(GoodListItemView row) {
		return shadowOf(row.getIv_GoodCount_Img().getDrawable()).getCreatedFromResId();
	}

	/** Scrolls the list to its end as a finger would, and lets the scroll settle. */
	static void scrollToEnd(ListView list) throws Exception {
		list.smoothScrollToPosition(list.getAdapter().getCount() - 1);
		// 20 × 100 ms gives 2 s of main looper time, enough for the smooth scroll to end and to
		// ask for the next page.
		for (int i = 0; i < 20; i++) shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
	}

	// job 1: 25 works a page, most liked first; scrolling to the end appends the next page, and past the last page nothing more comes
	@Test
	public void listPagesTwentyFiveAtATimeAndStopsAtTheLastPage() throws Exception {
		// 26 new works plus the two in the store (1101, 1102) make 28, so page 0 holds 25 and page
		// 1 holds 3.
		for (int i = 0; i < 26; i++) work(String.valueOf(1300 + i), "501", i % 2 == 0 ? "201" : "202", "902", 0);
		// Two likes put 1101 first. Among the works with no likes the asserts show the newest code
		// first (1325) and 1102 last.
		server.find("portfolios", "pf_code", "1101").put("pf_count", "2");
		try {
			CustomFragment home = goodPage("minsu@school.example", "minsu1234");
			assertEquals("예시초등학교 3학년 1반", ((TextView) home.findViewById(R.id.txt_good_title)).getText().toString());
			assertEquals(25, list(home).getAdapter().getCount());
			assertEquals("1101", pfCode(home, 0));
			assertEquals("1325", pfCode(home, 1));
			GoodListItemView first = row(home, 0);
			assertEquals("▶ 나무 관찰하기", first.getmTv_GoodTitle().getText().toString());
			assertEquals("이민수", first.getmTv_GoodUserName().getText().toString());
			assertEquals("좋아요 2", first.getmTv_GoodCount().getText().toString());

			scrollToEnd(list(home));
			runUntil(() -> list(home).getAdapter().getCount() == 28);
			assertEquals(28, list(home).getAdapter().getCount());
			assertEquals("1102", pfCode(home, 27));
			// The page counter is 0-based, so 1 is the second page.
			assertEquals(1, home.getFragGoodList().getCountforPageNumber());

			// page 2 is empty: the list stays, and the page counter goes back to the last page
			scrollToEnd(list(home));
			runUntil(() -> home.getFragGoodList().mLoadingProgressBar.getVisibility() == View.GONE);
			assertEquals(28, list(home).getAdapter().getCount());
			// The empty page leaves the counter at the last page that had works.
			assertEquals(1, home.getFragGoodList().getCountforPageNumber());
		} finally {
			removeWorks("1300");
			// Undoes the like count set above, so other tests see 1101 with no likes.
			server.find("portfolios", "pf_code", "1101").remove("pf_count");
		}
	}

	// job 1: the medal follows the like count: 10 and more gold, 5 silver, 1 bronze, none the plain good
	@Test
	public void rowsShowTheirMedalByLikeCount() throws Exception {
		int[] likes = {10, 9, 5, 4, 1};
		for (int i = 0; i < likes.length; i++) work(String.valueOf(1300 + i), "501", "202", "902", likes[i]);
		try {
			CustomFragment home = goodPage("minsu@school.example", "minsu1234");
			// Six rows: the five new works and then a stored work with no likes. So 9 is still
			// silver and 4 still bronze.
			int[] medals = {R.drawable.academy_good_gold, R.drawable.academy_good_silver, R.drawable.academy_good_silver,
					R.drawable.academy_good_bronze, R.drawable.academy_good_bronze, R.drawable.academy_good_good};
			for (int i = 0; i < medals.length; i++) assertEquals("row " + i, medals[i], medal(row(home, i)));
			assertEquals("좋아요 10", row(home, 0).getmTv_GoodCount().getText().toString());
		} finally {
			removeWorks("1300");
		}
	}

	// job 1: "나의 작품" shows only the user's works (flag 1), "전체" all again; tapping the filter already on reloads nothing
	@Test
	public void mineShowsOnlyTheUsersWorksAndAllShowsEveryone() throws Exception {
		CustomFragment home = goodPage("minsu@school.example", "minsu1234");
		// The store holds two works in course 501: 1101 by 이민수 and 1102 by someone else.
		assertEquals(2, list(home).getAdapter().getCount());
		home.findViewById(R.id.btn_good_my).performClick();
		runUntil(() -> list(home).getAdapter().getCount() == 1);
		assertEquals("1101", pfCode(home, 0));
		assertEquals("이민수", row(home, 0).getmTv_GoodUserName().getText().toString());

		home.findViewById(R.id.btn_good_my).performClick();
		// Tapping the filter already on starts no load, so the bar is already gone with no wait.
		assertEquals(View.GONE, home.getFragGoodList().mLoadingProgressBar.getVisibility());
		home.findViewById(R.id.btn_good_all).performClick();
		runUntil(() -> list(home).getAdapter().getCount() == 2);
		assertEquals("1102", pfCode(home, 0));
	}

	// job 2: area_good_arr opens GoodOrgActivity with the classes of the user's organisation; the chosen one reloads the list from page 0
	@Test
	public void anotherClassIsChosenAndItsWorksShown() throws Exception {
		// A second class, 595, in party 12. The picker lists it second, after the user's own
		// class.
		JSONObject edu = new JSONObject().put("edu_code", "595").put("party_code", "12").put("edu_name", "2반 그림일기")
				.put("edu_state", "0").put("missions", new JSONArray());
		server.store.getJSONArray("educations").put(edu);
		work("1300", "595", "202", "902", 3);
		try {
			CustomFragment home = goodPage("minsu@school.example", "minsu1234");
			home.findViewById(R.id.area_good_arr).performClick();
			ShadowActivity.IntentForResult pick = shadowOf(home).getNextStartedActivityForResult();
			assertEquals(GoodOrgActivity.class.getName(), pick.intent.getComponent().getClassName());
			GoodOrgActivity org = Robolectric.buildActivity(GoodOrgActivity.class, pick.intent).setup().get();
			ListView orgs = (ListView) org.findViewById(R.id.listv_good);
			runUntil(() -> orgs.getAdapter() != null);
			assertEquals(2, orgs.getAdapter().getCount());
			assertEquals("예시초등학교 3학년 2반", orgs.getAdapter().getItem(1));
			orgs.performItemClick(orgs.getAdapter().getView(1, null, orgs), 1, 1);
			Intent chosen = shadowOf(org).getResultIntent();
			assertEquals("12", chosen.getStringExtra("sel_Partycode"));
			assertEquals("1", chosen.getStringExtra("sel_Orgcode"));

			// Hands the picker's result back to the page by hand, as the page would get it from
			// onActivityResult.
			shadowOf(home).receiveResult(pick.intent, Activity.RESULT_OK, chosen);
			runUntil(() -> list(home).getAdapter().getCount() == 1);
			assertEquals("1300", pfCode(home, 0));
			assertEquals("3학년 2반", row(home, 0).getmTv_GoodPartyName().getText().toString());
			assertEquals("예시초등학교 3학년 2반", ((TextView) home.findViewById(R.id.txt_good_title)).getText().toString());
		} finally {
			removeWorks("1300");
			JSONArray edus = server.store.getJSONArray("educations");
			// The education added above was put last, so removing the last entry undoes it.
			edus.remove(edus.length() - 1);
		}
	}

	/** Starts the work screen with the extras the list's adapter gives, after a tap on the row. */
	static GoodMissionActivity openWork(CustomFragment home, int position) throws Exception {
		list(home).performItemClick(row(home, position), position, position);
		// Peeks rather than takes, so the opening intent is still there when
		// likeIsCountedAndTheListShowsIt passes the result back for it.
		Intent open = shadowOf(home).peekNextStartedActivityForResult().intent;
		assertEquals(GoodMissionActivity.class.getName(), open.getComponent().getClassName());
		GoodMissionActivity work = Robolectric.buildActivity(GoodMissionActivity.class, open).setup().get();
		// availableGoodCountUpState is 0 until the like check answers. 2 means the user may like
		// and 1 means they already have.
		runUntil(() -> work.mGoodMWAdapter != null && work.availableGoodCountUpState != 0);
		return work;
	}

	// job 3: API 92 gives the work's pages and thumbnails; its attachments (139) open as a web link or are downloaded and opened
	@Test
	public void workShowsItsPagesAndOpensItsAttachments() throws Exception {
		JSONObject pf = server.find("portfolios", "pf_code", "1102");
		// Two pages, so both the pager and the thumbnail strip hold 2 items.
		pf.put("images", new JSONArray().put(new JSONObject().put("pf_img", "insuser/edu/1001.png"))
				.put(new JSONObject().put("pf_img", "insuser/edu/1002.png")));
		try {
			CustomFragment home = goodPage("minsu@school.example", "minsu1234");
			GoodMissionActivity work = openWork(home, 0);
			runUntil(() -> work.link_Btn.getVisibility() == View.VISIBLE);
			assertEquals("나무 관찰하기", ((TextView) work.findViewById(R.id.txt_title)).getText().toString());
			assertEquals(2, work.mGoodMWAdapter.getCount());
			HorizontalListView strip = (HorizontalListView) work.findViewById(R.id.good_work_img_lv);
			assertEquals(2, strip.getAdapter().getCount());
			strip.performItemClick(strip.getAdapter().getView(1, null, strip), 1, 1);
			assertEquals(1, work.mGoodMWVpager.getCurrentItem());

			work.link_Btn.performClick();
			ListView links = (ListView) work.findViewById(R.id.lv_link);
			assertEquals(View.VISIBLE, work.findViewById(R.id.rl_link_list_area).getVisibility());
			assertEquals(2, links.getAdapter().getCount());
			LoginSteps.forgetStarted(work);
			links.getAdapter().getView(0, null, links).findViewById(R.id.btn_preview).performClick();
			Intent web = shadowOf(work).getNextStartedActivity();
			assertEquals(Intent.ACTION_VIEW, web.getAction());
			// stored without a scheme but with "http" in its path: it opens as http
			assertEquals("http://www.forest.example/http/photos", web.getDataString());

			links.getAdapter().getView(1, null, links).findViewById(R.id.btn_preview).performClick();
			Intent dl = shadowOf(work).getNextStartedActivityForResult().intent;
			assertEquals(DownloadFiles.class.getName(), dl.getComponent().getClassName());
			DownloadFiles d = Robolectric.buildActivity(DownloadFiles.class, dl).setup().get();
			runUntil(d::isFinishing);
			// 801 is the result DownloadFiles sets after a good download. Robolectric does not
			// deliver it to the work screen, so the next line does.
			assertEquals(801, shadowOf(d).getResultCode());
			shadowOf(work).receiveResult(dl, 801, null);
			assertTrue(new File(android.os.Environment.getExternalStorageDirectory(), "Download/tree_memo.txt").length() > 0);
			Intent open = shadowOf(work).getNextStartedActivity();
			assertEquals("text/*", open.getType());
			assertEquals("content://net.pelrolix.academy.fileprovider/download/tree_memo.txt", open.getDataString());
		} finally {
			pf.remove("images");
		}
	}

	// job 3: a sound attachment plays in the screen's player; opening another sound (35) or stop (26) while the progress
	// thread is inside a position read releases the player only after that read, which so never meets a released player
	@Test
	public void soundIsReleasedOnlyAfterTheProgressRead() throws Exception {
		HeldPlayer.attachSound(server);
		try {
			GoodMissionActivity work = openWork(goodPage("minsu@school.example", "minsu1234"), 0);
			runUntil(() -> work.link_Btn.getVisibility() == View.VISIBLE);
			HeldPlayer.reopenAndStopWhileReading(work);
		} finally {
			// Index 2 is the third attachment, the one attachSound added.
			server.store.getJSONArray("portfolio_attachments").remove(2);
		}
	}

	// job 4: 143 says the user may like (200); the like is counted once in the store, and the list shows the new count from the screen's result
	@Test
	public void likeIsCountedAndTheListShowsIt() throws Exception {
		JSONObject pf = server.find("portfolios", "pf_code", "1101");
		try {
			CustomFragment home = goodPage("jiyeon@school.example", "jiyeon1234");
			assertEquals("1101", pfCode(home, 1));
			GoodMissionActivity work = openWork(home, 1);
			assertEquals(2, work.availableGoodCountUpState);
			assertEquals(R.drawable.good_box_heart, shadowOf(work.iv_heart.getBackground()).getCreatedFromResId());

			work.findViewById(R.id.good_count_up).performClick();
			assertEquals(View.VISIBLE, work.iv_popup.getVisibility());
			runUntil(() -> work.availableGoodCountUpState == 1);
			assertEquals(R.drawable.good_sticker_heart, shadowOf(work.iv_heart.getBackground()).getCreatedFromResId());
			assertEquals("1", pf.getString("pf_count"));
			assertEquals(1, server.store.getJSONArray("portfolio_likes").length());
			assertEquals(Activity.RESULT_OK, shadowOf(work).getResultCode());
			Intent result = shadowOf(work).getResultIntent();
			assertTrue(result.getBooleanExtra("isGoodCompleted", false));
			assertEquals(1, result.getIntExtra("GoodListPosition", -1));

			// The intent that opened the work screen, which the result must answer.
			shadowOf(home).receiveResult(shadowOf(home).getNextStartedActivityForResult().intent, Activity.RESULT_OK, result);
			assertEquals("좋아요 1", row(home, 1).getmTv_GoodCount().getText().toString());
			assertEquals(R.drawable.academy_good_bronze, medal(row(home, 1)));
		} finally {
			pf.remove("pf_count");
			// The like above left a record, and the next test must start with none.
			server.store.put("portfolio_likes", new JSONArray());
		}
	}

	// job 4: a user who has liked a work of the mission gets 1208: the heart is on, a tap only says so, nothing is counted and no result is set
	@Test
	public void secondLikeOfTheMissionIsRefused() throws Exception {
		// User 202's like of 1102 in mission 901. The refusal below for 1101 rests on 1101 being
		// in that same mission.
		server.store.getJSONArray("portfolio_likes").put(new JSONObject().put("user_code", "202").put("pf_code", "1102").put("edu_miss_code", "901"));
		try {
			CustomFragment home = goodPage("jiyeon@school.example", "jiyeon1234");
			GoodMissionActivity work = openWork(home, 1);
			assertEquals(1, work.availableGoodCountUpState);
			assertEquals(R.drawable.good_sticker_heart, shadowOf(work.iv_heart.getBackground()).getCreatedFromResId());
			ShadowToast.reset();
			work.findViewById(R.id.good_count_up).performClick();
			assertEquals(work.getString(R.string.goodfrag_op2), ShadowToast.getTextOfLatestToast());
			// Waits a full second with no condition, so any request the tap sent would reach the
			// store before the checks.
			LoginSteps.runUntil(() -> false, 1000);
			assertEquals(0, server.find("portfolios", "pf_code", "1101").optInt("pf_count", 0));
			assertEquals(Activity.RESULT_CANCELED, shadowOf(work).getResultCode());
			assertNull(shadowOf(work).getResultIntent());
		} finally {
			server.store.put("portfolio_likes", new JSONArray());
		}
	}
}
