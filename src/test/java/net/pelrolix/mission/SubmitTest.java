/*
 * Tests the submit screen's upload against the local server. openSubmit logs in as the student,
 * sets the course and org globals, captures the first worksheet page and builds SubmitActivity
 * from the intent the worksheet screen starts. Each test then presses send and checks what the
 * server store gained since the test began, comparing uploaded image bytes with the files written
 * under external storage. keepStore and restoreStore snapshot the portfolios, pushes and
 * mission_states arrays and put them back around each test, so counts start fresh. Submit result
 * codes are fed back to the worksheet screen to check that it closes.
 */
package net.pelrolix.mission;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Environment;
import android.widget.EditText;
import android.widget.GridView;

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
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.ServerSocket;
import java.net.URL;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import net.pelrolix.R;
import net.pelrolix.activity.MissionWorkActivity;
import net.pelrolix.activity.SubmitActivity;
import server.AppServer;
import soldelix.apiclass.PelrolixConfig;

import static net.pelrolix.mission.MissionSession.runFor;
import static net.pelrolix.mission.MissionSession.runUntil;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class SubmitTest {

	static AppServer server;
	/**
	 * Snapshot of the whole store, taken by reparsing its JSON text so later edits to server.store
	 * do not reach it.
	 */
	JSONObject saved;

	@BeforeClass
	public static void startServer() throws Exception {
		server = AppServer.start();
	}

	/** The store's portfolios, pushes and mission states go back as they were after each test. */
	@Before
	public void keepStore() throws Exception {
		saved = new JSONObject(server.store.toString());
	}

	@After
	public void restoreStore() throws Exception {
		// Keys absent before the test are removed rather than emptied, so the store regains its
		// earlier shape.
		for (String key : new String[] {"portfolios", "pushes", "mission_states"})
			if (saved.has(key)) server.store.put(key, saved.get(key));
			else server.store.remove(key);
	}

	/** Minsu (team 701 of course 501) captures the first worksheet page and gets the submit screen the worksheet screen opens. */
	static SubmitActivity openSubmit(MissionWorkActivity[] work) throws Exception {
		MissionSession.open("minsu@school.example", "minsu1234", 0);
		// Course 501 becomes the only and selected course; the portfolio checked below carries
		// that edu_code.
		PelrolixConfig.instance().getGlobalEC().clear();
		PelrolixConfig.EduConf edu = new PelrolixConfig.EduConf();
		edu.g_edu_code = "501";
		PelrolixConfig.instance().getGlobalEC().add(edu);
		PelrolixConfig.instance().setSelectedEduIndex(0);
		PelrolixConfig.instance().getGlobalUC().g_org_code = "1";
		PelrolixConfig.instance().getGlobalUC().g_party_code = "11";

		MissionWorkActivity a = MissionWorkTest.openWork("나무 관찰하기");
		// The array slot hands the worksheet screen back to the caller along with the submit
		// screen.
		work[0] = a;
		a.findViewById(R.id.btn_imagepopup).performClick();
		a.findViewById(R.id.btn_send).performClick();
		assertTrue(runUntil(5000, () -> shadowOf(a).peekNextStartedActivity() != null));
		SubmitActivity s = Robolectric.buildActivity(SubmitActivity.class, shadowOf(a).getNextStartedActivity()).setup().get();
		GridView grid = (GridView) s.findViewById(R.id.gv_result_submit_imagelist);
		// The grid's adapter is set once the captured images are listed.
		assertTrue(runUntil(5000, () -> grid.getAdapter() != null));
		return s;
	}

	/** What the store's array got since the test began. */
	static JSONArray after(String key, JSONObject saved) {
		JSONArray now = server.store.optJSONArray(key), then = saved.optJSONArray(key);
		JSONArray added = new JSONArray();
		// Counts on the store only appending: elements past the snapshot's length are the new
		// ones. With 3 then and 5 now, indices 3 and 4 are returned. A missing array gives an
		// empty result.
		for (int i = then == null ? 0 : then.length(); now != null && i < now.length(); i++) added.put(now.opt(i));
		return added;
	}

	static byte[] fetch(String key) throws Exception {
		// Reads the server property at call time, so it uses the same base address as the app.
		try (InputStream in = new URL(System.getProperty("soldelix.server", "http://127.0.0.1:18080/") + key).openStream()) {
			return in.readAllBytes();
		}
	}

	/** Mission 901's state for team 701, as the mission list gets it. */
	static String state() throws Exception {
		// Returns the state of the first mission in the list data.
		return new JSONObject(MissionSession.call("Education/choiceEduMissionList.do", "type=choiceEduMissionList&session="
				+ PelrolixConfig.instance().getGlobalUC().g_session_code + "&edu_code=501&team_code=701"))
				.getJSONArray("data").getJSONObject(0).getString("edu_miss_state");
	}

	static File sd(String path) {
		return new File(Environment.getExternalStorageDirectory(), path);
	}

	@Test
	public void submittedWorkIsStoredAsAPortfolioWithItsImagesAndThePushIsRecorded() throws Exception {
		MissionWorkActivity[] work = new MissionWorkActivity[1];
		SubmitActivity s = openSubmit(work);
		assertEquals(1, ((GridView) s.findViewById(R.id.gv_result_submit_imagelist)).getAdapter().getCount());
		((EditText) s.findViewById(R.id.et_result_submit_explain)).setText("잎이 넓어요");

		s.findViewById(R.id.btn_result_submit_send).performClick();
		// Uploading images and recording the portfolio can take a while, so up to 15 seconds are
		// allowed.
		assertTrue(runUntil(15000, s::isFinishing));
		assertEquals(1401, shadowOf(s).getResultCode());

		JSONArray pfs = after("portfolios", saved);
		assertEquals(1, pfs.length());
		JSONObject pf = pfs.getJSONObject(0);
		// Expected portfolio fields: course 501, team 701, user 201, mission 801, course mission
		// 901, pf_count 0 and the description typed above.
		assertEquals(Arrays.asList("501", "701", "201", "801", "901", "0", "잎이 넓어요"), Arrays.asList(pf.getString("edu_code"),
				pf.getString("team_code"), pf.getString("user_code"), pf.getString("miss_code"), pf.getString("edu_miss_code"),
				pf.getString("pf_count"), pf.getString("pf_desc")));
		assertEquals(1, pf.getJSONArray("images").length());
		// The stored image must match the captured page byte for byte, and the stored thumbnail
		// must match msthum0.png.
		assertArrayEquals(Files.readAllBytes(sd("soldelix/temp/result0.png").toPath()), fetch(pf.getString("pf_img")));
		assertArrayEquals(Files.readAllBytes(sd("soldelix/temp2/msthum0.png").toPath()), fetch(pf.getString("pf_thum_img")));
		// After a successful submit the mission's state reads 2; the failed upload test expects 0
		// instead.
		assertEquals("2", state());

		// The push is recorded in the background, so the test polls until exactly one new entry
		// appears.
		assertTrue(runUntil(5000, () -> after("pushes", saved).length() == 1));
		JSONObject push = after("pushes", saved).getJSONObject(0);
		assertEquals(Arrays.asList("201", "501", "801", "701", "[\"101\"]"), Arrays.asList(push.getString("user_code"),
				push.getString("edu_code"), push.getString("miss_code"), push.getString("team_code"), push.getJSONArray("to").toString()));

		// Handing code 1401 back to the worksheet screen closes it.
		shadowOf(work[0]).receiveResult(s.getIntent(), 1401, null);
		assertTrue(work[0].isFinishing());
	}

	@Test
	public void uncheckedImagesAreLeftOutAndAGalleryImageKeepsItsOwnThumbnail() throws Exception {
		MissionWorkActivity[] work = new MissionWorkActivity[1];
		SubmitActivity s = openSubmit(work);
		File picked = sd("DCIM/leaf.png");
		picked.getParentFile().mkdirs();
		try (FileOutputStream out = new FileOutputStream(picked)) {
			Bitmap.createBitmap(80, 60, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		s.findViewById(R.id.btn_result_submit_addfile).performClick();
		// Returns the picked file's URI as the picker result, as a gallery would.
		shadowOf(s).receiveResult(shadowOf(s).getNextStartedActivity(), Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picked)));
		// The path list grows to two once the gallery image's thumbnail has been written.
		assertTrue(runUntil(3000, () -> PelrolixConfig.instance().getGlobalMSP().ms_ImgPath.size() == 2));
		GridView grid = (GridView) s.findViewById(R.id.gv_result_submit_imagelist);
		assertEquals(2, grid.getAdapter().getCount());
		// Clicking row 0 unchecks the captured page, so only the gallery image is uploaded.
		grid.getAdapter().getView(0, null, grid).performClick();
		// The second path is the gallery image's own thumbnail, which the uploaded thumbnail must
		// equal.
		File thumb = new File(PelrolixConfig.instance().getGlobalMSP().ms_ImgPath.get(1));

		s.findViewById(R.id.btn_result_submit_send).performClick();
		assertTrue(runUntil(15000, s::isFinishing));

		JSONArray images = after("portfolios", saved).getJSONObject(0).getJSONArray("images");
		assertEquals(1, images.length());
		assertArrayEquals(Files.readAllBytes(picked.toPath()), fetch(images.getJSONObject(0).getString("pf_img")));
		assertArrayEquals(Files.readAllBytes(thumb.toPath()), fetch(images.getJSONObject(0).getString("pf_thum_img")));
	}

	@Test
	public void aGalleryImageWhoseThumbnailCannotBeWrittenLeavesTheAppRunning() throws Exception {
		MissionWorkActivity[] work = new MissionWorkActivity[1];
		SubmitActivity s = openSubmit(work);
		// a file stands where the thumbnail folder goes
		File temp2 = sd("soldelix/temp2");
		for (File f : temp2.listFiles()) assertTrue(f.delete());
		// Replaces the emptied temp2 folder with a plain file, so the gallery thumbnail cannot be
		// written.
		assertTrue(temp2.delete() && temp2.createNewFile());
		File picked = sd("DCIM/leaf.png");
		picked.getParentFile().mkdirs();
		try (FileOutputStream out = new FileOutputStream(picked)) {
			Bitmap.createBitmap(80, 60, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		List<Throwable> crashes = new ArrayList<>();
		Thread.UncaughtExceptionHandler before = Thread.getDefaultUncaughtExceptionHandler();
		// Collects uncaught exceptions from background threads; the previous handler is put back
		// in finally.
		Thread.setDefaultUncaughtExceptionHandler((t, e) -> crashes.add(e));
		try {
			s.findViewById(R.id.btn_result_submit_addfile).performClick();
			shadowOf(s).receiveResult(shadowOf(s).getNextStartedActivity(), Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picked)));
			runFor(1500);
		} finally {
			Thread.setDefaultUncaughtExceptionHandler(before);
		}
		assertEquals(new ArrayList<Throwable>(), crashes);
		// The grid still shows both images while the path list keeps only the captured page's
		// thumbnail.
		assertEquals(2, ((GridView) s.findViewById(R.id.gv_result_submit_imagelist)).getAdapter().getCount());
		assertEquals(1, PelrolixConfig.instance().getGlobalMSP().ms_ImgPath.size());
	}

	@Test
	public void aFailedUploadRecordsNothing() throws Exception {
		MissionWorkActivity[] work = new MissionWorkActivity[1];
		SubmitActivity s = openSubmit(work);
		String serverAddress = System.getProperty("soldelix.server");
		int closed;
		try (ServerSocket free = new ServerSocket(0)) {
			// Binding port 0 and closing the socket leaves a port with no listener.
			closed = free.getLocalPort();
		}
		// the file store cannot be reached while the upload starts
		System.setProperty("soldelix.server", "http://127.0.0.1:" + closed + "/");
		try {
			s.findViewById(R.id.btn_result_submit_send).performClick();
			runFor(4000);
		} finally {
			System.setProperty("soldelix.server", serverAddress);
		}
		// After the failed upload, the screen stays open, no portfolio or push is added and the
		// state remains 0.
		assertFalse(s.isFinishing());
		assertEquals(0, after("portfolios", saved).length());
		assertEquals(0, after("pushes", saved).length());
		assertEquals("0", state());
	}

	@Test
	public void nothingCheckedIsNotSentAndCancelClosesTheWorksheet() throws Exception {
		MissionWorkActivity[] work = new MissionWorkActivity[1];
		SubmitActivity s = openSubmit(work);
		GridView grid = (GridView) s.findViewById(R.id.gv_result_submit_imagelist);
		// Unchecks the only image, so send is refused with a toast and nothing is uploaded.
		grid.getAdapter().getView(0, null, grid).performClick();
		s.findViewById(R.id.btn_result_submit_send).performClick();
		assertEquals("제출할 이미지를 한 장 이상 선택해 주세요.", ShadowToast.getTextOfLatestToast());
		runFor(1000);
		assertFalse(s.isFinishing());
		assertEquals(0, after("portfolios", saved).length());

		s.findViewById(R.id.btn_result_submit_cancel).performClick();
		assertTrue(s.isFinishing());
		// Cancel finishes with code 1402; handing that code back closes the worksheet screen too.
		assertEquals(1402, shadowOf(s).getResultCode());
		shadowOf(work[0]).receiveResult(s.getIntent(), 1402, null);
		assertTrue(work[0].isFinishing());
	}
}
