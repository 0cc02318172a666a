/*
 * Robolectric tests that drive the teacher screens against a local AppServer: they start screens
 * from intents, feed back results, and then check both the UI and the server's JSON store. Screens
 * and tests share state through the static PelrolixConfig globals, so each test first sets those
 * up, either through teacher() or through a full Login in home(). The server is started once per
 * class and its store persists between tests, so keepStore snapshots the educations and themes
 * arrays and restoreStore puts them back after each test. The static helpers call, runUntil and
 * start are also used by ReviewTest, which points the static server at its own instance.
 */
package net.pelrolix.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.support.v4.content.FileProvider;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Spinner;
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
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;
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
import java.time.Duration;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.function.BooleanSupplier;

import net.pelrolix.R;
import net.pelrolix.fragment.AdminEduListFragment;
import net.pelrolix.fragment.AdminMyEduListFragment;
import net.pelrolix.item.MyLink;
import net.pelrolix.login.Login;
import net.pelrolix.login.LoginSteps;
import net.pelrolix.util.PelrolixUtil;
import server.AppServer;
import soldelix.apiclass.PelrolixConfig;
import soldelix.http.Datahandling;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The teacher tools: basic themes, own themes, quick class and managing courses, against the replacement server. */
@RunWith(RobolectricTestRunner.class)
public class TeacherToolsTest {

	/**
	 * Shared by every test and by the static helpers; ReviewTest assigns its own server here so
	 * that find() and store reads in these helpers reach it.
	 */
	static AppServer server;
	/**
	 * Kept as JSON text rather than as the live arrays, so that later mutations of server.store
	 * cannot change the snapshot.
	 */
	String educations;
	String themes;

	@BeforeClass
	public static void startServer() throws Exception {
		// One server serves the whole class, which is why the store has to be snapshotted and
		// restored around each test.
		server = AppServer.start();
	}

	@Before
	public void keepStore() throws Exception {
		educations = server.store.getJSONArray("educations").toString();
		themes = server.store.getJSONArray("themes").toString();
	}

	@After
	public void restoreStore() throws Exception {
		// Only these two arrays are restored; a test that changes another key, such as orgs in the
		// expiry test, must restore it itself.
		server.store.put("educations", new JSONArray(educations));
		server.store.put("themes", new JSONArray(themes));
	}

	/** Posts a form to an API of the server and returns its answer. */
	static JSONObject call(String path, String form) throws Exception {
		// The path is appended directly to the system property, so that property must already end
		// with the separator.
		HttpURLConnection c = (HttpURLConnection) new URL(System.getProperty("soldelix.server") + "API/JSP_API_3/" + path).openConnection();
		// Enabling output makes HttpURLConnection send a POST with the form as its body.
		c.setDoOutput(true);
		c.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
		// The form is written exactly as given, so callers must URL-encode their values
		// themselves, as login() does.
		try (OutputStream out = c.getOutputStream()) {
			out.write(form.getBytes(StandardCharsets.UTF_8));
		}
		ByteArrayOutputStream body = new ByteArrayOutputStream();
		// getInputStream throws on an HTTP error status, so a failing API call makes the test fail
		// instead of returning a JSON body.
		try (InputStream in = c.getInputStream()) {
			in.transferTo(body);
		}
		// The answer must be a JSON object; anything else throws JSONException.
		return new JSONObject(body.toString("UTF-8"));
	}

	/** Posts login/login as Login does; returns the session. */
	static String login(String email, String pass) throws Exception {
		// The password goes through PelrolixUtil.encAES before encoding, and both values are
		// URL-encoded because call() sends the form unchanged.
		return call("login/login.do", "user_id=" + URLEncoder.encode(email, "UTF-8") + "&user_pass="
				+ URLEncoder.encode(PelrolixUtil.encAES(null, pass), "UTF-8")).getString("session");
	}

	/** Logs the teacher in and sets the globals as Intro, Login and the home screen (API 104) set them. */
	static void teacher() throws Exception {
		// The globals are filled from the stored user record, not from the login answer; only the
		// session comes from the server call.
		PelrolixConfig.UserConf uc = PelrolixConfig.instance().getGlobalUC();
		uc.g_session_code = login("teacher@school.example", "teach1234");
		JSONObject user = server.find("users", "user_email", "teacher@school.example");
		uc.g_user_type = user.getString("user_type");
		uc.g_org_code = user.getString("org_code");
		uc.g_party_code = user.getString("party_code");
		uc.g_user_org_code = user.getString("user_org_code");
		uc.g_user_name = user.getString("user_name");
		// Reset so that a test can assert that a registration sets the flag, as
		// basicThemeRegisteredForAClassShowsOnItsHomeScreens does.
		PelrolixConfig.instance().getGlobalCP().g_isThemeEduListRefesh = false;
		// Intro and Login keep the screen size
		PelrolixConfig.mDeviceWidth = RuntimeEnvironment.getApplication().getResources().getDisplayMetrics().widthPixels;
		PelrolixConfig.mDeviceHeight = RuntimeEnvironment.getApplication().getResources().getDisplayMetrics().heightPixels;
	}

	/** Runs the main looper until the condition holds or the time is up. */
	static boolean runUntil(int millis, BooleanSupplier done) throws InterruptedException {
		// The loop runs at most millis / 100 rounds, checking the condition before each one: 5000
		// gives up to 50 rounds, and any value under 100 gives none, so only the final check runs.
		// Each round advances the main looper's clock by 100 ms and also sleeps 100 ms of real
		// time, which lets HTTP threads finish and post their results.
		for (int i = 0; i < millis / 100 && !done.getAsBoolean(); i++) {
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
			Thread.sleep(100);
		}
		// The condition is checked once more and its value returned, so the caller can assert on
		// it. With a supplier that is always false, the helper is just a fixed wait.
		return done.getAsBoolean();
	}

	/** The latest dialog is the expiry dialog (billing_7). */
	static boolean expiryShown() {
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		// The check is null-safe: no dialog or a dialog without a message counts as not shown.
		CharSequence message = dialog == null ? null : shadowOf(dialog).getMessage();
		return message != null && message.toString().equals(RuntimeEnvironment.getApplication().getString(R.string.billing_7));
	}

	static JSONObject last(String array) throws Exception {
		// getJSONObject(-1) throws on an empty array, so this is meant to be used after a save has
		// appended a record.
		JSONArray list = server.store.getJSONArray(array);
		return list.getJSONObject(list.length() - 1);
	}

	static <T extends Activity> T start(Class<T> type, Intent intent) {
		// Fails early when the previous screen started nothing, or started a different screen than
		// the one expected.
		assertNotNull(intent);
		assertEquals(type.getName(), intent.getComponent().getClassName());
		// setup() runs create, start and resume, so the returned screen has already sent its first
		// requests.
		return Robolectric.buildActivity(type, intent).setup().get();
	}

	/** The teacher logs in through Login; the home screen (CustomFragment) Login opens, once its courses are in (104, 105). */
	static ActivityController<CustomFragment> home() throws Exception {
		// Wi-Fi and permissions are set before logIn because Login goes through these steps first.
		LoginSteps.wifiOn();
		LoginSteps.permissionsGranted();
		// Clearing the course list makes the wait below reflect the courses loaded by this login,
		// not ones left over from an earlier test.
		PelrolixConfig.instance().getGlobalEC().clear();
		Login login = LoginSteps.logIn("teacher@school.example", "teach1234");
		// The home screen is built from the intent Login started; reading it also consumes it from
		// the shadow's queue.
		ActivityController<CustomFragment> home = Robolectric.buildActivity(CustomFragment.class, shadowOf(login).getNextStartedActivity()).setup();
		assertTrue(runUntil(8000, () -> PelrolixConfig.instance().getGlobalEC().size() > 0));
		// Intro keeps the screen size (the drawing editor sizes its pages by it)
		PelrolixConfig.mDeviceWidth = RuntimeEnvironment.getApplication().getResources().getDisplayMetrics().widthPixels;
		PelrolixConfig.mDeviceHeight = RuntimeEnvironment.getApplication().getResources().getDisplayMetrics().heightPixels;
		return home;
	}

	/** The next screen of this kind the activity started, skipping the others. */
	static Intent started(Activity a, Class<?> screen) {
		// Every intent read here is consumed, including those of other screens that get skipped,
		// so a later call cannot see them; null means no matching screen was started.
		for (Intent i; (i = shadowOf(a).getNextStartedActivity()) != null; )
			if (i.getComponent().getClassName().equals(screen.getName())) return i;
		return null;
	}

	static void clickDrawer(CustomFragment home, int position) {
		ListView list = (ListView) home.findViewById(R.id.drawer_list);
		// The click uses the row view that the adapter builds for that position.
		list.performItemClick(list.getAdapter().getView(position, null, list), position, position);
		// Idling runs work the click posted, such as starting a screen, before the caller looks
		// for the started intent.
		shadowOf(Looper.getMainLooper()).idle();
	}

	static boolean hasCourse(String eduCode) {
		// This is a linear scan of the global course list that the home screen fills from API 104.
		for (PelrolixConfig.EduConf ec : PelrolixConfig.instance().getGlobalEC())
			if (ec.g_edu_code.equals(eduCode)) return true;
		return false;
	}

	static Spinner spinnerWithClasses(Activity act) throws Exception {
		Spinner sp = (Spinner) act.findViewById(R.id.sp_party);
		// The spinner's adapter only arrives once the class list answer has been parsed. Position
		// 0 is not a class (sending with it warns with teach_no_class), so tests choose position
		// 1.
		assertTrue(runUntil(5000, () -> sp.getAdapter() != null));
		return sp;
	}

	@Test
	public void basicThemeRegisteredForAClassShowsOnItsHomeScreens() throws Exception {
		ActivityController<CustomFragment> home = home();
		home.get().findViewById(R.id.btn_basic).performClick();
		AdminBasicEduListActivity list = start(AdminBasicEduListActivity.class, started(home.get(), AdminBasicEduListActivity.class));
		AdminEduListFragment frag = (AdminEduListFragment) list.getSupportFragmentManager().findFragmentById(R.id.ll_fragment);
		// adapter_school is the readiness signal here; the other category adapters are checked as
		// already filled when it is set.
		assertTrue(runUntil(5000, () -> frag.adapter_school != null));
		assertEquals(1, frag.adapter_smart_adventure.getCount());
		assertEquals(1, frag.adapter_school.getCount());
		// a category with no theme: an empty grid counted (0)
		assertEquals(0, frag.adapter_creation.getCount());
		assertEquals("(0)", frag.tv_creation_count.getText().toString());

		// Clicking the first school theme's cell starts the registration screen for that theme.
		frag.adapter_school.getView(0, null, frag.gv_school).performClick();
		Intent regIntent = shadowOf(list).getNextStartedActivity();
		AdminBasicThemeRegActivity reg = start(AdminBasicThemeRegActivity.class, regIntent);
		Spinner sp = spinnerWithClasses(reg);
		assertEquals("우리 학교 소개", ((TextView) reg.findViewById(R.id.sel_theme_title)).getText().toString());
		assertEquals(1, ((ListView) reg.findViewById(R.id.listv_mission)).getAdapter().getCount());
		assertEquals("교실 지도 그리기", reg.mMissionListItems.get(0).getMissionTitle());
		assertEquals("지도 그리는 법", ((MyLink) ((ListView) reg.findViewById(R.id.lv_mission_link)).getAdapter().getItem(0)).getTitle());
		// Three entries are expected: the no-class entry at position 0 and two classes after it.
		assertEquals(3, sp.getAdapter().getCount());
		assertEquals("3학년 1반", sp.getAdapter().getItem(1));

		// Position 1 is the class whose party_code, 11, is checked on the stored course below.
		sp.setSelection(1);
		reg.findViewById(R.id.btn_send).performClick();
		assertTrue(runUntil(5000, reg::isFinishing));
		// 1301 is the result code that the registration screen finishes with after a successful
		// register.
		assertEquals(1301, shadowOf(reg).getResultCode());
		assertTrue(PelrolixConfig.instance().getGlobalCP().g_isThemeEduListRefesh);
		// The registration appended a new course record; it carries the theme code, the class and
		// the first mission of the theme.
		JSONObject edu = last("educations");
		assertEquals("602", edu.getString("th_code"));
		assertEquals("11", edu.getString("party_code"));
		assertEquals("우리 학교 소개", edu.getString("edu_name"));
		assertEquals("803", edu.getJSONArray("missions").getJSONObject(0).getString("mission_code"));

		// result 1301 closes the theme list too; back home, the teacher's course list has it
		shadowOf(list).receiveResult(regIntent, 1301, null);
		assertTrue(list.isFinishing());
		// Pausing and resuming the home screen makes it read its course list again, and the new
		// course code then shows up in the globals.
		home.pause().resume();
		assertTrue(runUntil(5000, () -> hasCourse(edu.optString("edu_code"))));

		// and a student of that class gets it from the home screen's call (API 105)
		JSONObject user = server.find("users", "user_email", "minsu@school.example");
		// Logging in as the student gives a fresh session. The new course is expected as the last
		// entry of that class's edu_codes.
		JSONArray codes = call("Education/findUserEducation.do", "type=findUserEducation&session=" + login("minsu@school.example", "minsu1234")
				+ "&org_code=1&party_code=11&user_org_code=" + user.getString("user_org_code")).getJSONArray("edu_codes");
		assertEquals(edu.getString("edu_code"), codes.getJSONObject(codes.length() - 1).getString("edu_code"));
	}

	// the home screen's theme list (API 17, sub-type 1): its categories of one theme, one theme and none fill its lists
	@Test
	public void homeScreensThemeListFillsItsCategories() throws Exception {
		CustomFragment home = home().get();
		// The request goes straight through the home screen's sender with API 17 and sub-type 1,
		// without a click.
		home.sndMainReqHTTP(17, home.mFragTheme, 1);
		// Two themes in total: one in the first category and one in the second, while the third
		// stays empty as checked below.
		assertTrue(runUntil(5000, () -> home.mFragTheme.arrTheme1.size() + home.mFragTheme.arrTheme2.size() == 2));
		assertEquals("601", home.mFragTheme.arrTheme1.get(0).getThemeCode());
		assertEquals("602", home.mFragTheme.arrTheme2.get(0).getThemeCode());
		assertEquals(0, home.mFragTheme.arrTheme3.size());
	}

	// a theme's mission without a thumbnail (API 101) is left out; its other missions still show
	@Test
	public void missionWithoutAThumbnailIsLeftOut() throws Exception {
		teacher();
		// The registration screen reads its theme from this global, so it must be set before the
		// screen is built.
		PelrolixConfig.instance().getGlobalRC().g_theme_code = "602";
		AdminBasicThemeRegActivity reg = Robolectric.buildActivity(AdminBasicThemeRegActivity.class).setup().get();
		spinnerWithClasses(reg);
		JSONObject answer = call("Category/getThemeMission.do", "type=themeMission&session="
				+ PelrolixConfig.instance().getGlobalUC().g_session_code + "&th_code=602");
		// A mission without a mission_thumb key is appended to a real server answer for theme 602.
		answer.getJSONArray("data").put(new JSONObject().put("mission_level", "1").put("mission_title", "그림 없는 미션")
				.put("mission_code", "899").put("mission_desc", ""));
		// The answer is fed directly to the parser under API number 101 with the screen as target,
		// bypassing the network; only the mission with a thumbnail survives.
		new Datahandling().reqParsing(answer.toString().getBytes(StandardCharsets.UTF_8), 101, reg, 1);
		assertEquals(1, reg.mMissionListItems.size());
		assertEquals("교실 지도 그리기", reg.mMissionListItems.get(0).getMissionTitle());
	}

	@Test
	public void myThemeMadeFromAPictureWithALinkIsSavedAndRegistered() throws Exception {
		ActivityController<CustomFragment> home = home();
		home.get().findViewById(R.id.btn_myth).performClick();
		AdminMyEduListActivity list = start(AdminMyEduListActivity.class, started(home.get(), AdminMyEduListActivity.class));
		AdminMyEduListFragment frag = (AdminMyEduListFragment) list.getSupportFragmentManager().findFragmentById(R.id.ll_fragment);
		assertTrue(runUntil(5000, () -> frag.mMyThemeListView.getAdapter() != null));
		// The teacher starts with no own theme, so the list is empty before the add.
		assertEquals(0, frag.mMyThemeListView.getAdapter().getCount());

		list.findViewById(R.id.btn_add).performClick();
		Intent regIntent = shadowOf(list).getNextStartedActivity();
		AdminMyThemeRegActivity reg = start(AdminMyThemeRegActivity.class, regIntent);
		Spinner sp = spinnerWithClasses(reg);
		((EditText) reg.findViewById(R.id.et_theme_title)).setText("골목 탐험");
		((EditText) reg.findViewById(R.id.et_mission_title)).setText("골목 지도");

		// a picture from the gallery becomes the mission's worksheet
		reg.findViewById(R.id.rl_miss_add).performClick();
		// The add button asks the gallery for content; the test plays the gallery by answering
		// with a file Uri.
		Intent pick = shadowOf(reg).getNextStartedActivity();
		assertEquals(Intent.ACTION_GET_CONTENT, pick.getAction());
		File pic = new File(RuntimeEnvironment.getApplication().getCacheDir(), "alley.png");
		// A real 64x48 PNG is written so that the worksheet editor can decode the picked image.
		try (FileOutputStream out = new FileOutputStream(pic)) {
			Bitmap.createBitmap(64, 48, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		shadowOf(reg).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(pic)));
		// A picked picture opens the worksheet editor directly.
		Intent sheetIntent = shadowOf(reg).getNextStartedActivity();
		AdminMyWorkSheetActivity sheet = start(AdminMyWorkSheetActivity.class, sheetIntent);
		// A plain one-second wait, 10 rounds, so the editor can load the picture; the result is
		// ignored.
		runUntil(1000, () -> false);
		sheet.findViewById(R.id.btn_imagepopup).performClick();
		sheet.findViewById(R.id.btn_send).performClick();
		// The editor's send finishes synchronously, so no wait is needed here.
		assertTrue(sheet.isFinishing());
		assertEquals(Activity.RESULT_OK, shadowOf(sheet).getResultCode());
		// Only RESULT_OK is passed back; the registration screen then lists one mission.
		shadowOf(reg).receiveResult(sheetIntent, Activity.RESULT_OK, null);
		assertEquals(1, ((ListView) reg.findViewById(R.id.listv_mission)).getAdapter().getCount());

		// a link for the mission, added in the link screen
		reg.findViewById(R.id.btn_edit_link).performClick();
		Intent linkIntent = shadowOf(reg).getNextStartedActivity();
		// The link screen receives the current links under EXISTING_LIST, even when there are
		// none.
		assertNotNull(linkIntent.getParcelableArrayListExtra(MissionLinkInputActivity.EXISTING_LIST));
		MissionLinkInputActivity links = start(MissionLinkInputActivity.class, linkIntent);
		links.et_search_word.setText("동네 지도");
		links.rl_add_link.performClick();
		links.btn_footer_confirm.performClick();
		// Confirming returns the links under RESULT_KEY; that same result intent is handed to the
		// registration screen below.
		ArrayList<MyLink> back = shadowOf(links).getResultIntent().getParcelableArrayListExtra(MissionLinkInputActivity.RESULT_KEY);
		assertEquals(1, back.size());
		shadowOf(reg).receiveResult(linkIntent, Activity.RESULT_OK, shadowOf(links).getResultIntent());

		sp.setSelection(1);
		reg.findViewById(R.id.btn_send).performClick();
		// A longer wait, because the save uploads the worksheet and the thumbnail before the theme
		// is stored.
		assertTrue(runUntil(15000, reg::isFinishing));
		JSONObject theme = last("themes");
		assertEquals("골목 탐험", theme.getString("th_name"));
		assertEquals("101", theme.getString("user_code"));
		JSONObject mission = theme.getJSONArray("missions").getJSONObject(0);
		assertEquals("골목 지도", mission.getString("mission_title"));
		// Uploaded images are keyed in server.files by the path that the theme record stores.
		assertTrue(server.files.containsKey(mission.getJSONArray("worksheets").getJSONObject(0).getString("work_img")));
		assertTrue(server.files.containsKey(mission.getString("mission_thumb")));
		JSONObject link = mission.getJSONArray("links").getJSONObject(0);
		assertEquals("동네 지도", link.getString("link_title"));
		// The stored address equals the string resource beacon_op18.
		assertEquals(reg.getString(R.string.beacon_op18), link.getString("link_url"));
		JSONObject edu = last("educations");
		assertEquals(theme.getString("th_code"), edu.getString("th_code"));
		assertEquals("11", edu.getString("party_code"));

		// back on the list, the new theme is listed (API 97)
		shadowOf(list).receiveResult(regIntent, Activity.RESULT_OK, null);
		// After the result, the list asks the server again (API 97) and shows the new theme.
		assertTrue(runUntil(5000, () -> frag.mMyThemeListView.getAdapter().getCount() == 1));
		assertEquals(theme.getString("th_code"), frag.mMyThemeListInfo.get(0).getThemeCode());
	}

	// both link screens: a title with no page in the browser yet adds no link
	@Test
	public void noLinkIsAddedWhileTheBrowserHasNoPage() throws Exception {
		MissionLinkInputActivity links = Robolectric.buildActivity(MissionLinkInputActivity.class, new Intent()).setup().get();
		// the start page has not committed, so the browser has no address
		shadowOf(links.mWebView).pushEntryToHistory(null);
		links.et_search_word.setText("동네 지도");
		links.rl_add_link.performClick();
		assertEquals(0, links.mMissionLinkList.size());

		// The beacon link screen follows the same rule; it is checked on its own list.
		BeaconLinkInputActivity beaconLinks = Robolectric.buildActivity(BeaconLinkInputActivity.class, new Intent()).setup().get();
		shadowOf(beaconLinks.mWebView).pushEntryToHistory(null);
		beaconLinks.et_search_word.setText("정글짐 안전 수칙");
		beaconLinks.rl_add_link.performClick();
		assertEquals(0, beaconLinks.mBeaconLinkList.size());
	}

	// the link screen is recreated (rotation) while the download screen is open; the finished download still opens
	@Test
	public void fileLinkOpensAfterTheLinkScreenIsRecreatedDuringItsDownload() throws Exception {
		// FileProvider keeps the storage roots of the first test in a static cache; each test has its own storage
		ReflectionHelpers.setStaticField(FileProvider.class, "sCache", new HashMap<String, Object>());
		ArrayList<MyLink> list = new ArrayList<>();
		// A single existing link whose address names a PDF file, so that previewing it goes
		// through the download screen.
		list.add(new MyLink("골목 안내", "http://files.example/alley_guide.pdf", "1"));
		ActivityController<MissionLinkInputActivity> links = Robolectric.buildActivity(MissionLinkInputActivity.class,
				new Intent().putParcelableArrayListExtra(MissionLinkInputActivity.EXISTING_LIST, list)).setup();
		ListView rows = links.get().lv_link;
		// row 0 is the list's header
		rows.getAdapter().getView(1, null, rows).findViewById(R.id.btn_preview).performClick();
		// The started-for-result record keeps the intent that receiveResult needs below, so that
		// the result matches the request.
		Intent download = shadowOf(links.get()).getNextStartedActivityForResult().intent;
		assertEquals(DownloadFiles.class.getName(), download.getComponent().getClassName());

		// recreate() replaces the screen; from here on links.get() returns the new instance, which
		// must handle the download result.
		links.recreate();
		// The downloaded file is created where the screen looks for it, in the external Download
		// directory.
		File pdf = new File(Environment.getExternalStorageDirectory(), "Download/alley_guide.pdf");
		pdf.getParentFile().mkdirs();
		Files.write(pdf.toPath(), "%PDF".getBytes(StandardCharsets.UTF_8));
		// 801 is the result code the download screen reports; the recreated screen then opens the
		// file.
		shadowOf(links.get()).receiveResult(download, 801, null);
		Intent open = shadowOf(links.get()).getNextStartedActivity();
		// The file is shared through FileProvider as a content URI with the PDF type, not as a
		// file path.
		assertEquals("content://net.pelrolix.academy.fileprovider/download/alley_guide.pdf", open.getDataString());
		assertEquals("application/pdf", open.getType());
		// The cache is cleared again so that later tests do not reuse this test's storage roots.
		ReflectionHelpers.setStaticField(FileProvider.class, "sCache", new HashMap<String, Object>());
	}

	@Test
	public void savedThemeReopensWithItsMissionsAndKeepsItsWorksheets() throws Exception {
		teacher();
		// A saved own theme is seeded with one mission and one worksheet; user_code 101 is the
		// teacher's, as the theme save test shows.
		server.store.getJSONArray("themes").put(new JSONObject().put("th_code", "650").put("user_code", "101").put("org_code", "1")
				.put("th_name", "내 테마").put("th_exp", "설명").put("th_img", "insuser/edu/801.png").put("th_thum_img", "insuser/edu/801.png")
				.put("cat_code", "5").put("cat_name", "나의 테마").put("theme_type", "1").put("th_reg_date", "2026-03-02")
				.put("missions", new JSONArray().put(new JSONObject().put("mission_code", "860").put("mission_title", "미션")
						.put("mission_desc", "").put("mission_level", "1").put("mission_thumb", "insuser/edu/801.png")
						.put("worksheets", new JSONArray().put(new JSONObject().put("work_code", "1060").put("work_img", "insuser/edu/1001.png")))
						.put("links", new JSONArray()))));

		AdminMyEduListActivity list = Robolectric.buildActivity(AdminMyEduListActivity.class).setup().get();
		AdminMyEduListFragment frag = (AdminMyEduListFragment) list.getSupportFragmentManager().findFragmentById(R.id.ll_fragment);
		assertTrue(runUntil(5000, () -> frag.mMyThemeListView.getAdapter() != null));
		assertEquals(1, frag.mMyThemeListView.getAdapter().getCount());
		// A null view is enough here, since the list only uses the position.
		frag.mMyThemeListView.performItemClick(null, 0, 0);
		AdminMyThemeRegActivity reg = start(AdminMyThemeRegActivity.class, shadowOf(list).getNextStartedActivity());
		spinnerWithClasses(reg);
		assertEquals("내 테마", ((EditText) reg.findViewById(R.id.et_theme_title)).getText().toString());
		// Opening the theme loads its missions into the global mission list that the screen edits.
		assertEquals("미션", PelrolixConfig.instance().getGlobalMTC().g_MyMissionList.get(0).g_MyMissionTitle);

		((EditText) reg.findViewById(R.id.et_theme_title)).setText("고친 테마");
		reg.findViewById(R.id.btn_send).performClick();
		assertTrue(runUntil(5000, reg::isFinishing));
		assertEquals(reg.getString(R.string.teach_save_done), ShadowToast.getTextOfLatestToast());
		JSONObject theme = server.find("themes", "th_code", "650");
		assertEquals("고친 테마", theme.getString("th_name"));
		JSONObject mission = theme.getJSONArray("missions").getJSONObject(0);
		assertEquals("860", mission.getString("mission_code"));
		assertEquals("insuser/edu/1001.png", mission.getJSONArray("worksheets").getJSONObject(0).getString("work_img"));
		// Re-saving an existing theme registers no new course; restoreStore has not run yet, so
		// the snapshot still holds the count from before the test.
		assertEquals(new JSONArray(educations).length(), server.store.getJSONArray("educations").length());
	}

	@Test
	public void quickClassOpensTheQuickThemeForAClassAtOnce() throws Exception {
		CustomFragment home = home().get();
		// Drawer position 0 opens quick class; position 1 opens course management.
		clickDrawer(home, 0);
		AdminEduQuickModeActivity quick = start(AdminEduQuickModeActivity.class, started(home, AdminEduQuickModeActivity.class));
		// The quick screen learns its theme code from the server; 603 is the quick theme.
		assertTrue(runUntil(5000, () -> quick.mQuickThemeCode != null));
		assertEquals("603", quick.mQuickThemeCode);
		quick.findViewById(R.id.btn_send).performClick();
		Intent confIntent = shadowOf(quick).getNextStartedActivity();
		QuickConfActivity conf = start(QuickConfActivity.class, confIntent);
		spinnerWithClasses(conf).setSelection(1);
		conf.findViewById(R.id.btn_send).performClick();
		assertTrue(runUntil(5000, conf::isFinishing));
		assertEquals(1301, shadowOf(conf).getResultCode());
		JSONObject edu = last("educations");
		assertEquals("603", edu.getString("th_code"));
		assertEquals("빠른 수업", edu.getString("edu_name"));
		// The course is created with edu_state 1, the started state; ending a course sets it to 0.
		assertEquals("1", edu.getString("edu_state"));
		shadowOf(quick).receiveResult(confIntent, 1301, null);
		assertTrue(quick.isFinishing());
	}

	@Test
	public void manageEndsACourseAndStartsItAgain() throws Exception {
		ActivityController<CustomFragment> controller = home();
		CustomFragment home = controller.get();
		clickDrawer(home, 1);
		Intent manageIntent = started(home, AdminEduManageActivity.class);
		AdminEduManageActivity manage = start(AdminEduManageActivity.class, manageIntent);
		ListView lv = (ListView) manage.findViewById(R.id.manage_list);
		assertTrue(runUntil(5000, () -> lv.getAdapter().getCount() > 0));
		assertEquals(View.GONE, manage.findViewById(R.id.tv_no_data).getVisibility());
		View row = lv.getAdapter().getView(0, null, lv);
		assertEquals("우리 동네 탐험", ((TextView) row.findViewById(R.id.manage_title)).getText().toString());
		assertEquals(manage.getString(R.string.teach_edu_ongoing), ((TextView) row.findViewById(R.id.manage_ing)).getText().toString());

		// The row's check toggles the course: here it ends course 501, and pressing it again below
		// starts the course.
		row.findViewById(R.id.manage_check).performClick();
		assertTrue(runUntil(5000, () -> manage.getString(R.string.teach_edu_ended).equals(
				((TextView) lv.getAdapter().getView(0, null, lv).findViewById(R.id.manage_ing)).getText().toString())));
		assertEquals("0", server.find("educations", "edu_code", "501").getString("edu_state"));
		manage.findViewById(R.id.btn_back).performClick();
		assertTrue(manage.isFinishing());

		// back home the course list is read again (104): the ended course is gone, and the drawer's entry says there is none
		shadowOf(home).receiveResult(manageIntent, shadowOf(manage).getResultCode(), null);
		// An empty list means the re-read course list no longer holds the ended course.
		assertTrue(runUntil(5000, () -> PelrolixConfig.instance().getGlobalEC().isEmpty()));
		// Resetting first guarantees that the toast asserted next comes from this drawer click.
		ShadowToast.reset();
		clickDrawer(home, 1);
		assertEquals(home.getString(R.string.csf_op5), ShadowToast.getTextOfLatestToast());
		// No management screen was started; the drawer only showed the toast.
		assertEquals(null, started(home, AdminEduManageActivity.class));

		// the home screen's own button still opens it; starting the course again brings it back home
		home.findViewById(R.id.btn_edumanage).performClick();
		Intent againIntent = started(home, AdminEduManageActivity.class);
		AdminEduManageActivity again = start(AdminEduManageActivity.class, againIntent);
		ListView lv2 = (ListView) again.findViewById(R.id.manage_list);
		assertTrue(runUntil(5000, () -> lv2.getAdapter().getCount() > 0));
		lv2.getAdapter().getView(0, null, lv2).findViewById(R.id.manage_check).performClick();
		// Starting the course again sets edu_state back to 1 on the server.
		assertTrue(runUntil(5000, () -> "1".equals(server.find("educations", "edu_code", "501").optString("edu_state"))));
		again.findViewById(R.id.btn_back).performClick();
		shadowOf(home).receiveResult(againIntent, shadowOf(again).getResultCode(), null);
		assertTrue(runUntil(5000, () -> hasCourse("501")));
	}

	@Test
	public void manageWithNoCourseShowsTheNoCourseText() throws Exception {
		teacher();
		// An empty array; restoreStore puts the snapshot back after the test.
		server.store.put("educations", new JSONArray());
		AdminEduManageActivity manage = Robolectric.buildActivity(AdminEduManageActivity.class).setup().get();
		TextView none = (TextView) manage.findViewById(R.id.tv_no_data);
		assertTrue(runUntil(5000, () -> none.getVisibility() == View.VISIBLE));
		assertEquals(manage.getString(R.string.csf_op5), none.getText().toString());
	}

	@Test
	public void noClassChosenWarnsAndRegistersNothing() throws Exception {
		teacher();
		int before = server.store.getJSONArray("educations").length();
		PelrolixConfig.instance().getGlobalRC().g_theme_code = "601";
		AdminBasicThemeRegActivity reg = Robolectric.buildActivity(AdminBasicThemeRegActivity.class).setup().get();
		spinnerWithClasses(reg);
		reg.findViewById(R.id.btn_send).performClick();
		// The warning appears at once on click, without waiting for any answer.
		assertEquals(reg.getString(R.string.teach_no_class), ShadowToast.getTextOfLatestToast());
		assertFalse(reg.isFinishing());

		QuickConfActivity conf = Robolectric.buildActivity(QuickConfActivity.class,
				new Intent().putExtra("theme_code", "603")).setup().get();
		spinnerWithClasses(conf);
		// Reset so the second assertion cannot pass on the first screen's warning.
		ShadowToast.reset();
		conf.findViewById(R.id.btn_send).performClick();
		assertEquals(conf.getString(R.string.teach_no_class), ShadowToast.getTextOfLatestToast());
		// A short wait so that any request that had been sent would have landed before the count
		// is compared.
		runUntil(500, () -> false);
		assertEquals(before, server.store.getJSONArray("educations").length());
	}

	@Test
	public void themeWithNoMissionCannotBeRegistered() throws Exception {
		teacher();
		// Theme 699 has no mission; the screen then disables both the class spinner and send.
		PelrolixConfig.instance().getGlobalRC().g_theme_code = "699";
		AdminBasicThemeRegActivity reg = Robolectric.buildActivity(AdminBasicThemeRegActivity.class).setup().get();
		// The toast comes from the answer, so the test waits for it.
		assertTrue(runUntil(5000, () -> ShadowToast.getTextOfLatestToast() != null));
		assertEquals(reg.getString(R.string.datahan_op2), ShadowToast.getTextOfLatestToast());
		assertFalse(reg.findViewById(R.id.sp_party).isEnabled());
		assertFalse(reg.findViewById(R.id.btn_send).isEnabled());
	}

	@Test
	public void expiredOrganisationGetsTheExpiryDialogOnThemeListsAndManageScreen() throws Exception {
		teacher();
		JSONObject org = server.find("orgs", "org_code", "1");
		String expire = org.getString("expire_day");
		// A past expiry day makes the organisation expired. The orgs key is not restored by
		// restoreStore, hence the finally block below.
		org.put("expire_day", "2020-01-01");
		try {
			Robolectric.buildActivity(AdminBasicEduListActivity.class).setup();
			assertTrue(runUntil(5000, TeacherToolsTest::expiryShown));
			ShadowAlertDialog.reset();

			Robolectric.buildActivity(AdminMyEduListActivity.class).setup();
			assertTrue(runUntil(5000, TeacherToolsTest::expiryShown));
			// The expiry dialog cannot be dismissed by cancelling.
			assertFalse(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).isCancelable());
			ShadowAlertDialog.reset();

			AdminEduManageActivity manage = Robolectric.buildActivity(AdminEduManageActivity.class).setup().get();
			assertTrue(runUntil(5000, TeacherToolsTest::expiryShown));
			// With the expiry dialog shown, the no-course text stays hidden.
			assertEquals(View.GONE, manage.findViewById(R.id.tv_no_data).getVisibility());
		} finally {
			org.put("expire_day", expire);
		}
	}
}
