/*
 * Tests the home screen end to end under Robolectric against a local AppServer whose in-memory
 * store the tests edit. Each test logs in through LoginSteps, builds the CustomFragment activity
 * that Login started, and waits until the views filled from the server appear. Screens the home
 * opens are built from the captured intents, and their results are fed back with receiveResult.
 * The server store and the global PelrolixConfig outlast each test, so every change to courses,
 * users, portfolios or session state is undone in finally.
 */
package net.pelrolix.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Looper;
import android.os.SystemClock;
import android.preference.PreferenceManager;
import android.support.v4.app.FragmentActivity;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.function.BooleanSupplier;

import net.pelrolix.R;
import net.pelrolix.fragment.ThemeFragment;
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

/** The home screen (CustomFragment with ThemeFragment), its drawer, and the screens it opens. */
@RunWith(RobolectricTestRunner.class)
public class HomeTest {

	/**
	 * Started once for the whole class and shared by all tests; its store can be changed, so each
	 * test must put back what it alters.
	 */
	static AppServer server;

	@BeforeClass
	public static void startServer() throws Exception {
		server = AppServer.start();
	}

	static void runUntil(BooleanSupplier done) throws InterruptedException {
		// Hands an 8000 limit to LoginSteps.runUntil, which decides how the waiting is done.
		LoginSteps.runUntil(done, 8000);
	}

	/** Logs in through Login, starts the CustomFragment that Login opens and waits for its course list (104, 105). */
	static CustomFragment loginAndStartHome(String email, String password) throws Exception {
		// Wi-Fi and permissions are prepared before the login; the next started activity must be
		// CustomFragment, or the test fails here.
		LoginSteps.wifiOn();
		LoginSteps.permissionsGranted();
		Login login = LoginSteps.logIn(email, password);
		Intent next = shadowOf(login).getNextStartedActivity();
		assertNotNull("Login opened nothing", next);
		assertEquals(CustomFragment.class.getName(), next.getComponent().getClassName());
		// setup() runs the create, start and resume steps; the wait needs both the course title
		// and the drawer's user id, so home is returned only after both of them have been filled
		// in.
		CustomFragment home = Robolectric.buildActivity(CustomFragment.class, next).setup().get();
		runUntil(() -> text(home, R.id.sel_theme_title).length() > 0 && text(home, R.id.s_userid).length() > 0);
		return home;
	}

	static String text(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	/** The next screen the activity started for a result, skipping the others. */
	static ShadowActivity.IntentForResult started(Activity a, Class<?> screen) {
		// Consumes started-for-result intents in order until one matches, so any skipped intents
		// are gone for later calls; returns null when none match.
		for (ShadowActivity.IntentForResult i; (i = shadowOf(a).getNextStartedActivityForResult()) != null; )
			if (i.intent.getComponent().getClassName().equals(screen.getName())) return i;
		return null;
	}

	/** The next screen of this kind the activity started, skipping the others. */
	static Intent startedScreen(Activity a, Class<?> screen) {
		// Like started, but for plain startActivity calls; skipped intents are consumed as well.
		for (Intent i; (i = shadowOf(a).getNextStartedActivity()) != null; )
			if (i.getComponent().getClassName().equals(screen.getName())) return i;
		return null;
	}

	static void clickDrawer(CustomFragment home, int position) {
		ListView list = (ListView) home.findViewById(R.id.drawer_list);
		// Clicks with a freshly built row view, then idles the main looper so that work posted by
		// the click runs before the test looks for started screens.
		list.performItemClick(list.getAdapter().getView(position, null, list), position, position);
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Adds a course to class 11 (3학년 1반) for one test; undo with removeCourse. */
	static JSONObject addCourse(String code, String name, String partyCode, String teamType, JSONArray teams) throws Exception {
		// th_code is "6" followed by the code, so code "590" gives "6590"; the same object is
		// returned so the caller can change it further, as with max_members.
		JSONObject edu = new JSONObject().put("edu_code", code).put("party_code", partyCode).put("edu_name", name)
				.put("edu_exp", name + " 설명").put("edu_img", "insuser/edu/1001.png").put("edu_thum_img", "")
				.put("cat_code", "1").put("cat_name", "과학").put("th_code", "6" + code).put("th_name", name)
				.put("theme_type", "0").put("team_type", teamType).put("teams", teams).put("missions", new JSONArray());
		server.store.getJSONArray("educations").put(edu);
		return edu;
	}

	static void removeCourse(String code) throws Exception {
		JSONArray edus = server.store.getJSONArray("educations");
		// Walks backwards so that removing an element does not shift entries still to be checked;
		// every entry with the code is removed.
		for (int i = edus.length() - 1; i >= 0; i--)
			if (edus.getJSONObject(i).getString("edu_code").equals(code)) edus.remove(i);
	}

	// job 1: 104 fills the user's organisation and class, 105 the course strip; the arrows and a swipe move between courses
	@Test
	public void homeShowsTheClassCoursesAndMovesBetweenThem() throws Exception {
		addCourse("590", "우리 반 일기", "11", "personal", new JSONArray());
		try {
			CustomFragment home = loginAndStartHome("minsu@school.example", "minsu1234");
			assertEquals("예시초등학교", PelrolixConfig.instance().getGlobalUC().g_org_name);
			assertEquals("3학년 1반", PelrolixConfig.instance().getGlobalUC().g_party_name);
			// Two courses are expected: the one added above and the class's existing course "우리 동네
			// 탐험", which is shown first.
			assertEquals(2, ((ListView) home.findViewById(R.id.lv_theme_list)).getAdapter().getCount());
			assertEquals("우리 동네 탐험", text(home, R.id.sel_theme_title));
			assertEquals("동네의 자연과 사람을 살펴봐요", text(home, R.id.sel_theme_desc));
			assertEquals("진행중인 수업 (1/2)", text(home, R.id.tv_theme_ongoing_lay_count));
			// The left arrow is hidden on the first course and the right arrow on the last, so the
			// arrows track both ends of the list.
			assertEquals(View.INVISIBLE, home.findViewById(R.id.vp_btn_left).getVisibility());

			home.findViewById(R.id.vp_btn_right).performClick();
			assertEquals("우리 반 일기", text(home, R.id.sel_theme_title));
			assertEquals("진행중인 수업 (2/2)", text(home, R.id.tv_theme_ongoing_lay_count));
			// The position selected with the arrows is also written to g_EduListIndex in the
			// global parameters.
			assertEquals(1, PelrolixConfig.instance().getGlobalCP().g_EduListIndex);
			assertEquals(View.INVISIBLE, home.findViewById(R.id.vp_btn_right).getVisibility());

			// a swipe to the right on the course image goes back to the previous course
			View image = home.findViewById(R.id.iv_sch_mission);
			long t = SystemClock.uptimeMillis();
			// A down at x=100 followed 100 ms later by an up at x=300 is a 200-pixel move to the
			// right, and the test expects it to select the previous course.
			image.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 100, 50, 0));
			image.dispatchTouchEvent(MotionEvent.obtain(t, t + 100, MotionEvent.ACTION_UP, 300, 50, 0));
			assertEquals("우리 동네 탐험", text(home, R.id.sel_theme_title));
			assertEquals(0, PelrolixConfig.instance().getSelectedEduIndex());
		} finally {
			// Runs even when an assertion fails, so later tests do not see the added course.
			removeCourse("590");
		}
	}

	// job 2: a student sees the ranking (147) first, then the progress per theme (146); a ranked work opens PortFolioActivity
	@Test
	public void studentSeesRankingAndProgress() throws Exception {
		JSONArray pfs = server.store.getJSONArray("portfolios");
		// With pf_count set to 1 and 3 on the first two portfolios, the test expects 박지연 first
		// with 3 and 이민수 second, and an empty third slot.
		pfs.getJSONObject(0).put("pf_count", 1);
		pfs.getJSONObject(1).put("pf_count", 3);
		try {
			CustomFragment home = loginAndStartHome("minsu@school.example", "minsu1234");
			assertEquals("minsu@school.example", text(home, R.id.s_userid));
			assertEquals("이민수", text(home, R.id.s_username));
			assertEquals("예시초등학교", text(home, R.id.s_userorg));
			// The ranking reply comes after home is ready, so it gets its own wait.
			runUntil(() -> text(home, R.id.tv_student_pf_rangking_first_user_name).length() > 0);
			assertEquals(View.VISIBLE, home.findViewById(R.id.rl_student_pf_rangking).getVisibility());
			assertEquals("박지연", text(home, R.id.tv_student_pf_rangking_first_user_name));
			assertEquals("3", text(home, R.id.tv_student_pf_rangking_first_good));
			assertEquals("이민수", text(home, R.id.tv_student_pf_rangking_second_user_name));
			assertEquals("", text(home, R.id.tv_student_pf_rangking_third_user_name));

			home.findViewById(R.id.iv_student_pfranking_first).performClick();
			// The first-ranked work must open PortFolioActivity with its portfolio code and title
			// as extras.
			ShadowActivity.IntentForResult work = started(home, PortFolioActivity.class);
			assertEquals("1102", work.intent.getStringExtra("pfcode"));
			assertEquals("나무 관찰하기", work.intent.getStringExtra("title"));

			home.findViewById(R.id.btn_student_allprog_academy).performClick();
			ListView progress = (ListView) home.findViewById(R.id.lv_student_allprogress);
			runUntil(() -> progress.getAdapter() != null && progress.getAdapter().getCount() > 0);
			View row = progress.getAdapter().getView(0, null, progress);
			assertEquals("동네 탐험", ((TextView) row.findViewById(R.id.tv_title)).getText().toString());
			// team 701 has submitted one of the course's two missions
			assertEquals("50%", ((TextView) row.findViewById(R.id.academy_main_progress_score_text_individual)).getText().toString());
			// The individual and team columns both show 50%.
			assertEquals("50%", ((TextView) row.findViewById(R.id.academy_main_progress_score_text_team)).getText().toString());
		} finally {
			// Removing the key restores the store's original portfolios.
			pfs.getJSONObject(0).remove("pf_count");
			pfs.getJSONObject(1).remove("pf_count");
		}
	}

	// job 2: a teacher starts on the quick menu; the progress tab lists 148, and tab 1 is relabelled for assessment
	@Test
	public void teacherSeesQuickMenuAndCourseProgress() throws Exception {
		CustomFragment home = loginAndStartHome("teacher@school.example", "teach1234");
		assertEquals("선생님 모드", text(home, R.id.txt_usermode));
		assertEquals(View.VISIBLE, home.findViewById(R.id.rl_teacher_quickmenu).getVisibility());
		assertEquals("평가", text(home, R.id.top_menu1_txt));
		assertEquals("teacher@school.example", text(home, R.id.s_userid));

		home.findViewById(R.id.btn_teacher_allprog_academy).performClick();
		ListView progress = (ListView) home.findViewById(R.id.lv_teacher_allprogress);
		runUntil(() -> progress.getAdapter() != null && progress.getAdapter().getCount() > 0);
		View row = progress.getAdapter().getView(0, null, progress);
		assertEquals("동네 탐험", ((TextView) row.findViewById(R.id.tv_title)).getText().toString());
		assertEquals("50%", ((TextView) row.findViewById(R.id.academy_main_progress_score_text_team)).getText().toString());
		// Opening the progress list hides the quick menu, and the quick-menu button shows it
		// again.
		assertEquals(View.GONE, home.findViewById(R.id.rl_teacher_quickmenu).getVisibility());

		home.findViewById(R.id.btn_teacher_quickmenu_academy).performClick();
		assertEquals(View.VISIBLE, home.findViewById(R.id.rl_teacher_quickmenu).getVisibility());
		home.findViewById(R.id.btn_quick).performClick();
		// btn_quick uses a plain startActivity, so startedScreen is used here rather than started.
		assertNotNull(startedScreen(home, AdminEduQuickModeActivity.class));
	}

	// job 3: Loading shows its extras for its time and returns; the push question comes once and the drawer toggle changes it
	@Test
	public void loadingThenPushQuestionOnceThenDrawerToggle() throws Exception {
		CustomFragment home = loginAndStartHome("jiyeon@school.example", "jiyeon1234");
		ShadowActivity.IntentForResult load = started(home, Loading.class);
		// The time extra is passed as the string "3000", not as a number.
		assertEquals("3000", load.intent.getStringExtra("time"));
		Loading loading = Robolectric.buildActivity(Loading.class, load.intent).setup().get();
		assertEquals(home.getString(R.string.themef_op1), text(loading, R.id.tv_loading_title));
		assertEquals(home.getString(R.string.themef_op2), text(loading, R.id.tv_loading_desc));
		// Idling 2500 ms leaves Loading open and another 600 ms (3100 ms in all) finishes it,
		// which brackets the 3000 ms time.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2500));
		assertFalse(loading.isFinishing());
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(600));
		assertTrue(loading.isFinishing());
		assertEquals(Activity.RESULT_OK, shadowOf(loading).getResultCode());

		ShadowAlertDialog.reset();
		// Feeding Loading's result back brings up the push question; accepting stores both the
		// value and the initialised flag and checks the drawer toggle.
		shadowOf(home).receiveResult(load.intent, Activity.RESULT_OK, null);
		AlertDialog ask = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals(home.getString(R.string.themef_op24), shadowOf(ask).getMessage().toString());
		ask.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(home);
		assertTrue(pref.getBoolean("push_setting_value", false));
		assertTrue(pref.getBoolean("is_push_setting_initialized", false));
		assertTrue(home.pushToggleButton.isChecked());

		ShadowAlertDialog.reset();
		// The same result a second time must show no dialog, so the question is asked only once.
		shadowOf(home).receiveResult(load.intent, Activity.RESULT_OK, null);
		assertNull(ShadowAlertDialog.getLatestAlertDialog());

		// One click on the toggle turns the stored value back to false.
		home.pushToggleButton.performClick();
		assertFalse(pref.getBoolean("push_setting_value", true));
	}

	// job 4: a team course: 106 → 108 → TeamSelectActivity → 700 → the mission page and 107, which the server keeps
	@Test
	public void enteringATeamCourseChoosesATeam() throws Exception {
		// Two empty teams, 791 and 792, are given to the new team course.
		JSONArray teams = new JSONArray().put(new JSONObject().put("team_code", "791").put("team_name", "가모둠").put("members", new JSONArray()))
				.put(new JSONObject().put("team_code", "792").put("team_name", "나모둠").put("members", new JSONArray()));
		JSONObject edu = addCourse("590", "모둠 탐구", "11", "team", teams);
		try {
			CustomFragment home = loginAndStartHome("minsu@school.example", "minsu1234");
			// Moving right selects the added course before its image is tapped.
			home.findViewById(R.id.vp_btn_right).performClick();
			home.findViewById(R.id.iv_sch_mission).performClick();
			// Waits until TeamSelectActivity is the next screen started for a result; peek does
			// not consume it, so started can still take it afterwards.
			runUntil(() -> shadowOf(home).peekNextStartedActivityForResult() != null
					&& shadowOf(home).peekNextStartedActivityForResult().intent.getComponent().getClassName().equals(TeamSelectActivity.class.getName()));
			ShadowActivity.IntentForResult pick = started(home, TeamSelectActivity.class);
			TeamSelectActivity select = Robolectric.buildActivity(TeamSelectActivity.class, pick.intent).setup().get();
			ListView list = (ListView) select.findViewById(R.id.lv_team_select);
			assertEquals(2, list.getAdapter().getCount());
			// Picking the second row finishes with result code 700 and stores 792 as the global
			// team code.
			list.performItemClick(list.getAdapter().getView(1, null, list), 1, 1);
			assertEquals(700, shadowOf(select).getResultCode());
			assertEquals("792", PelrolixConfig.instance().getGlobalTC().g_team_code);

			// Passing 700 back makes home join the chosen team; the test then expects user 201 in
			// that team's member list, the main layout hidden, the pager on its first page and the
			// course name in the title.
			shadowOf(home).receiveResult(pick.intent, 700, null);
			runUntil(() -> edu.optJSONArray("teams").optJSONObject(1).optJSONArray("members").length() > 0);
			assertEquals("201", teams.getJSONObject(1).getJSONArray("members").getString(0));
			assertEquals(View.GONE, home.findViewById(R.id.main).getVisibility());
			assertEquals(0, home.vp.getCurrentItem());
			assertEquals("모둠 탐구", text(home, R.id.top_title));
		} finally {
			removeCourse("590");
		}
	}

	// job 4: a personal course asks first and joins with a team of one's own; a full course gives "인원이 초과되었습니다"
	@Test
	public void personalCourseAsksThenJoinsAndFullCourseRefuses() throws Exception {
		JSONObject open = addCourse("590", "우리 반 일기", "11", "personal", new JSONArray());
		// max_members set to 0 makes the second course full from the start.
		addCourse("591", "꽉 찬 수업", "11", "personal", new JSONArray()).put("max_members", 0);
		try {
			CustomFragment home = loginAndStartHome("minsu@school.example", "minsu1234");
			home.findViewById(R.id.vp_btn_right).performClick();
			ShadowAlertDialog.reset();
			home.findViewById(R.id.iv_sch_mission).performClick();
			// A personal course asks themef_op22 first; accepting creates a team holding only user
			// 201 and opens the course page.
			runUntil(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
			AlertDialog join = ShadowAlertDialog.getLatestAlertDialog();
			assertEquals(home.getString(R.string.themef_op22), shadowOf(join).getMessage().toString());
			join.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
			runUntil(() -> home.findViewById(R.id.main).getVisibility() == View.GONE);
			assertEquals("우리 반 일기", text(home, R.id.top_title));
			JSONObject team = open.getJSONArray("teams").getJSONObject(0);
			assertEquals(PelrolixConfig.instance().getGlobalTC().g_team_code, team.getString("team_code"));
			assertEquals("201", team.getJSONArray("members").getString(0));

			// Going home and moving right selects the full course; the same dialog is shown again,
			// and accepting gives the over-capacity toast while the main layout stays visible.
			home.findViewById(R.id.ib_go_home).performClick();
			home.findViewById(R.id.vp_btn_right).performClick();
			ShadowToast.reset();
			home.findViewById(R.id.iv_sch_mission).performClick();
			runUntil(() -> join.isShowing());
			join.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
			runUntil(() -> ShadowToast.getTextOfLatestToast() != null);
			assertEquals("인원이 초과되었습니다", ShadowToast.getTextOfLatestToast());
			assertEquals(View.VISIBLE, home.findViewById(R.id.main).getVisibility());
		} finally {
			removeCourse("590");
			removeCourse("591");
		}
	}

	// an organisation whose subscription has expired: entering a course gives the billing_7 dialog
	@Test
	public void expiredOrganisationShowsExpiryOnEntering() throws Exception {
		// Added under party 21 for the expired organisation's user; no arrow is pressed, so this
		// is the course that is tapped.
		addCourse("593", "만료된 수업", "21", "team", new JSONArray());
		try {
			CustomFragment home = loginAndStartHome("late@maryo.example", "late1234");
			assertEquals("만료초등학교", text(home, R.id.s_userorg));
			ShadowAlertDialog.reset();
			home.findViewById(R.id.iv_sch_mission).performClick();
			runUntil(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
			AlertDialog expired = ShadowAlertDialog.getLatestAlertDialog();
			assertEquals(home.getString(R.string.billing_7), shadowOf(expired).getMessage().toString());
			// The main layout stays visible, so the course is not entered.
			assertEquals(View.VISIBLE, home.findViewById(R.id.main).getVisibility());
		} finally {
			removeCourse("593");
		}
	}

	// job 5: the student drawer: ChangeClassActvity moves the user to a class without courses, 1411 reloads 104 and 105
	@Test
	public void drawerChangesClassAndHomeShowsNoCourse() throws Exception {
		JSONObject minsu = server.find("users", "user_code", "201");
		try {
			CustomFragment home = loginAndStartHome("minsu@school.example", "minsu1234");
			ListView drawer = (ListView) home.findViewById(R.id.drawer_list);
			// The drawer has one row for each entry of drawer_list_name.
			assertEquals(home.getResources().getStringArray(R.array.drawer_list_name).length, drawer.getAdapter().getCount());
			// Row 5 opens ChangeClassActvity for a result with request code 1410.
			clickDrawer(home, 5);
			ShadowActivity.IntentForResult change = started(home, ChangeClassActvity.class);
			assertEquals(1410, change.requestCode);
			ChangeClassActvity screen = Robolectric.buildActivity(ChangeClassActvity.class, change.intent).setup().get();
			ListView parties = (ListView) screen.findViewById(R.id.lv_change_class);
			runUntil(() -> parties.getAdapter() != null);
			assertEquals(2, parties.getAdapter().getCount());
			// The list holds the current class, marked (현재 반), and one other; choosing the other
			// and confirming moves user 201 to party 12 in the store and finishes with 1411.
			assertEquals("3학년 1반 (현재 반)", parties.getAdapter().getItem(0));
			parties.performItemClick(parties.getAdapter().getView(1, null, parties), 1, 1);
			ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
			runUntil(screen::isFinishing);
			assertEquals(1411, shadowOf(screen).getResultCode());
			assertEquals("12", minsu.getString("party_code"));

			ShadowToast.reset();
			// After 1411 comes back, the test waits for both the new class name and the
			// datahan_op1 toast; the title then shows csf_op5 and the global course list is empty.
			shadowOf(home).receiveResult(change.intent, 1411, null);
			runUntil(() -> "3학년 2반".equals(PelrolixConfig.instance().getGlobalUC().g_party_name)
					&& home.getString(R.string.datahan_op1).equals(ShadowToast.getTextOfLatestToast()));
			assertEquals(home.getString(R.string.csf_op5), text(home, R.id.sel_theme_title));
			assertEquals(0, PelrolixConfig.instance().getGlobalEC().size());
		} finally {
			// Puts user 201 back in class 11 for the other tests.
			minsu.put("party_code", "11");
		}
	}

	// job 5: the profile (profile_area) changes the name, and 1411 reloads 104 into the drawer header
	@Test
	public void profileChangesTheNameShownInTheDrawer() throws Exception {
		JSONObject jiyeon = server.find("users", "user_code", "202");
		try {
			CustomFragment home = loginAndStartHome("jiyeon@school.example", "jiyeon1234");
			home.findViewById(R.id.profile_area).performClick();
			ShadowActivity.IntentForResult open = started(home, ProfileActvity.class);
			ProfileActvity profile = Robolectric.buildActivity(ProfileActvity.class, open.intent).setup().get();
			runUntil(() -> text(profile, R.id.tv_profile_email).length() > 0);
			assertEquals("jiyeon@school.example", text(profile, R.id.tv_profile_email));
			assertEquals("3학년 1반", text(profile, R.id.tv_profile_party));
			assertEquals("박지연", text(profile, R.id.et_profile_name));
			((TextView) profile.findViewById(R.id.et_profile_name)).setText("박지은");
			// Saving the edited name finishes the profile screen with 1411.
			profile.findViewById(R.id.btn_profile_save).performClick();
			runUntil(profile::isFinishing);
			assertEquals(1411, shadowOf(profile).getResultCode());

			// Feeding 1411 back reloads the user data, so both the drawer name and g_user_name
			// change.
			shadowOf(home).receiveResult(open.intent, 1411, null);
			runUntil(() -> "박지은".equals(text(home, R.id.s_username)));
			assertEquals("박지은", PelrolixConfig.instance().getGlobalUC().g_user_name);
		} finally {
			// Restores the stored name in the server's user entry.
			jiyeon.put("user_name", "박지연");
		}
	}

	// job 5: a parent's drawer names the parent and the child, its list entry shows the children, and the back key asks before leaving
	@Test
	public void parentDrawerOpensTheChildListAndBackAsksToExit() throws Exception {
		CustomFragment home = loginAndStartHome("parent@school.example", "parent1234");
		assertEquals("학부모 모드", text(home, R.id.txt_usermode));
		// In parent mode the drawer's organisation line shows the child's name.
		assertEquals("이민수", text(home, R.id.s_userorg));
		assertEquals("이부모", text(home, R.id.s_username));
		// Row 6 opens ParentNameListActivity with a plain startActivity.
		clickDrawer(home, 6);
		Intent open = startedScreen(home, ParentNameListActivity.class);
		assertNotNull(open);
		ParentNameListActivity list = Robolectric.buildActivity(ParentNameListActivity.class, open).setup().get();
		ListView names = (ListView) list.findViewById(R.id.lv_parent_name);
		runUntil(() -> names.getAdapter() != null);
		assertEquals(home.getString(R.string.home_children_title), text(list, R.id.tv_parent_name_title));
		assertEquals(1, names.getAdapter().getCount());
		assertTrue(names.getAdapter().getItem(0).toString().contains("이민수"));

		// the back key asks before leaving
		ShadowAlertDialog.reset();
		// onKeyDown is called directly; the dialog's negative button dismisses it and leaves home
		// running.
		home.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		AlertDialog exit = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals(home.getString(R.string.csf_op1), shadowOf(exit).getTitle().toString());
		assertEquals(home.getString(R.string.csf_op2), shadowOf(exit).getMessage().toString());
		exit.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertFalse(exit.isShowing());
		assertFalse(home.isFinishing());
	}

	// with no session (code "0") the home screen builds no layout, and resuming it is harmless
	@Test
	public void homeScreenWithNoSessionResumes() throws Exception {
		String session = PelrolixConfig.instance().getGlobalUC().g_session_code;
		// The session code lives in the global config, which outlasts this test, so the old value
		// is put back in finally.
		PelrolixConfig.instance().getGlobalUC().g_session_code = "0";
		try {
			// ThemeFragment is hosted in a bare FragmentActivity; executePendingTransactions
			// brings it to resumed at once, and no activity may have been started.
			FragmentActivity host = Robolectric.buildActivity(FragmentActivity.class).setup().get();
			ThemeFragment theme = new ThemeFragment();
			host.getSupportFragmentManager().beginTransaction().add(android.R.id.content, theme).commit();
			host.getSupportFragmentManager().executePendingTransactions();
			assertTrue(theme.isResumed());
			assertNull(shadowOf(host).getNextStartedActivity());
		} finally {
			PelrolixConfig.instance().getGlobalUC().g_session_code = session;
		}
	}
}
