/*
 * Exercises the worksheet screen: paging, the link list with web, file and sound links, saving or
 * submitting a captured page, and the closed-mission and failure paths. Each test first calls
 * MissionSession.open to log in over HTTP and fill the global mission list with one mission
 * selected. openWork then builds the activity and pumps the looper until the pages, the links and
 * the first page's restore are ready. Robolectric records started activities without running them,
 * so downloads are run by building DownloadFiles from the recorded intent and handing its result
 * back by hand.
 */
package net.pelrolix.mission;

import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.util.Arrays;
import java.util.Map;

import net.pelrolix.R;
import net.pelrolix.activity.DownloadFiles;
import net.pelrolix.activity.MissionWorkActivity;
import net.pelrolix.activity.SubmitActivity;
import net.pelrolix.fragment.MissionWorkFragment;
import server.AppServer;
import soldelix.apiclass.PelrolixConfig;

import static net.pelrolix.mission.MissionSession.runUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class MissionWorkTest {

	@BeforeClass
	public static void startServer() throws Exception {
		// Started once for the class; the returned handle is not kept here.
		AppServer.start();
	}

	/**
	 * Holds the controller of the most recent screen built by openWork; each call replaces it.
	 */
	static ActivityController<MissionWorkActivity> last;

	/** Starts the worksheet screen as the mission list's adapter does and waits for its pages and links. */
	static MissionWorkActivity openWork(String title) throws Exception {
		// Only the title goes in the intent; the mission itself comes from the index that
		// MissionSession.open stored in the globals.
		Intent intent = new Intent().putExtra("ms_title", title);
		last = Robolectric.buildActivity(MissionWorkActivity.class, intent).setup();
		final MissionWorkActivity a = last.get();
		// Waits up to eight seconds, in 100 ms steps, until the pager adapter exists, the link
		// button shows and the first page reports its restore as done.
		assertTrue(runUntil(8000, () -> a.mMWAdapter != null && a.link_Btn.getVisibility() == View.VISIBLE
				&& ((MissionWorkFragment) a.getArrMissionWorkFrgments().get(0)).getIsRestoreDone()));
		return a;
	}

	@Test
	public void worksheetsArePagedWithTheirSheetImagesAndLinks() throws Exception {
		MissionSession.open("minsu@school.example", "minsu1234", 0);
		MissionWorkActivity a = openWork("나무 관찰하기");

		// The mission at index 0 has two worksheet pages.
		assertEquals(2, a.mMWAdapter.getCount());
		assertEquals("나무 관찰하기", ((TextView) a.findViewById(R.id.tv_title)).getText().toString());
		MissionWorkFragment first = (MissionWorkFragment) a.getArrMissionWorkFrgments().get(0);
		// The first page carries work code 1001 from the seeded sheets.
		assertEquals("1001", first.getMissionWorkSheetInfos().getWorkCode());
		// A background on the edit layer shows that the sheet image was loaded onto the page.
		assertNotNull(first.edit_lay.getBackground());
		// With two pages, page 0 hides the left arrow. One step right reaches the last page, where
		// the arrows swap.
		assertEquals(View.GONE, a.findViewById(R.id.vp_btn_left).getVisibility());
		assertEquals(View.VISIBLE, a.findViewById(R.id.vp_btn_right).getVisibility());

		a.findViewById(R.id.vp_btn_right).performClick();
		assertEquals(1, a.mMWVpager.getCurrentItem());
		assertEquals(View.VISIBLE, a.findViewById(R.id.vp_btn_left).getVisibility());
		assertEquals(View.GONE, a.findViewById(R.id.vp_btn_right).getVisibility());

		// Opening the link panel lists the mission's three links, which the tests below use by
		// row: 0 web, 1 PDF file, 2 sound.
		a.link_Btn.performClick();
		ListView links = (ListView) a.findViewById(R.id.lv_link);
		assertEquals(View.VISIBLE, a.findViewById(R.id.rl_link_list_area).getVisibility());
		assertEquals(3, links.getAdapter().getCount());
	}

	/** Taps a row of the mission's link list. */
	static void tapLink(MissionWorkActivity a, int row) {
		ListView links = (ListView) a.findViewById(R.id.lv_link);
		// Builds a fresh row view and clicks its preview button rather than the row itself.
		links.getAdapter().getView(row, null, links).findViewById(R.id.btn_preview).performClick();
	}

	/** Runs the DownloadFiles screen the worksheet screen started and hands its result back. */
	static File download(MissionWorkActivity a) throws Exception {
		// A file link starts DownloadFiles for a result; download_files_url in its intent names
		// the file.
		Intent dl = shadowOf(a).getNextStartedActivityForResult().intent;
		assertEquals(DownloadFiles.class.getName(), dl.getComponent().getClassName());
		DownloadFiles d = Robolectric.buildActivity(DownloadFiles.class, dl).setup().get();
		// DownloadFiles finishes itself when the download is done; up to five seconds are allowed.
		assertTrue(runUntil(5000, d::isFinishing));
		assertEquals(801, shadowOf(d).getResultCode());
		// Hands code 801 from DownloadFiles back to the worksheet screen, which then acts on the
		// downloaded file.
		shadowOf(a).receiveResult(dl, 801, null);
		// The expected local path is Download/ plus the URL's last path segment; a URL ending in
		// guide.pdf gives Download/guide.pdf.
		return new File(android.os.Environment.getExternalStorageDirectory(), "Download/" + new File(dl.getStringExtra("download_files_url")).getName());
	}

	@Test
	public void webLinkOpensTheBrowserAndFileLinkIsDownloadedAndOpened() throws Exception {
		MissionSession.open("minsu@school.example", "minsu1234", 0);
		MissionWorkActivity a = openWork("나무 관찰하기");

		tapLink(a, 0);
		Intent web = shadowOf(a).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, web.getAction());
		// stored without a scheme but with "http" in its path: it opens as http
		assertEquals("http://www.forest.example/http/trees", web.getDataString());

		tapLink(a, 1);
		// The PDF is downloaded with content, then opened as application/pdf through the file
		// provider's content URI with a read grant.
		File pdf = download(a);
		assertTrue(pdf.length() > 0);
		Intent open = shadowOf(a).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, open.getAction());
		assertEquals("application/pdf", open.getType());
		assertEquals("content://net.pelrolix.academy.fileprovider/download/guide.pdf", open.getDataString());
		assertTrue((open.getFlags() & Intent.FLAG_GRANT_READ_URI_PERMISSION) != 0);
	}

	@Test
	public void soundLinkPlaysInTheAppsPanel() throws Exception {
		MissionSession.open("minsu@school.example", "minsu1234", 0);
		MissionWorkActivity a = openWork("나무 관찰하기");
		File mp3 = new File(android.os.Environment.getExternalStorageDirectory(), "Download/forest.mp3");
		// Registers 60 seconds of media for the file URI that the sound link is saved to, so the
		// shadow player can prepare it.
		ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(a, android.net.Uri.fromFile(mp3)), new ShadowMediaPlayer.MediaInfo(60000, 0));

		tapLink(a, 2);
		assertTrue(download(a).exists());
		assertEquals(View.VISIBLE, a.findViewById(R.id.rl_media_player).getVisibility());
		assertEquals("숲 소리 듣기", ((TextView) a.findViewById(R.id.textView1)).getText().toString());
		// 60000 ms of media is shown as 01:00 at the seekbar's right end.
		assertEquals("01:00", ((TextView) a.findViewById(R.id.tv_music_seekbar_right)).getText().toString());

		// button4 closes the player panel again.
		a.findViewById(R.id.button4).performClick();
		assertEquals(View.GONE, a.findViewById(R.id.rl_media_player).getVisibility());
	}

	@Test
	public void teacherSavesThePictureAndStudentSubmits() throws Exception {
		// As the teacher, the send button reads 저장 and saves one PNG under Pictures/soldelix
		// instead of starting another screen.
		MissionSession.open("teacher@school.example", "teach1234", 0);
		MissionWorkActivity a = openWork("나무 관찰하기");
		a.findViewById(R.id.btn_imagepopup).performClick();
		TextView send = (TextView) a.findViewById(R.id.btn_send);
		assertEquals("저장", send.getText().toString());
		send.performClick();
		assertNull(shadowOf(a).getNextStartedActivity());
		File[] saved = new File(android.os.Environment.getExternalStoragePublicDirectory(android.os.Environment.DIRECTORY_PICTURES), "soldelix").listFiles();
		assertEquals(1, saved.length);
		assertTrue(saved[0].getName().endsWith(".png") && saved[0].length() > 0);

		// Opening the session again as the student replaces the teacher's globals before the
		// screen is rebuilt.
		MissionSession.open("minsu@school.example", "minsu1234", 0);
		a = openWork("나무 관찰하기");
		a.findViewById(R.id.btn_imagepopup).performClick();
		send = (TextView) a.findViewById(R.id.btn_send);
		assertEquals("제출", send.getText().toString());
		send.performClick();
		final MissionWorkActivity student = a;
		// The submit screen starts after background work. Peeking waits for it without consuming
		// the intent, which is then taken on the next line.
		assertTrue(runUntil(5000, () -> shadowOf(student).peekNextStartedActivity() != null));
		Intent submit = shadowOf(a).getNextStartedActivity();
		assertEquals(SubmitActivity.class.getName(), submit.getComponent().getClassName());
		// rsize 1 matches the single captured page, saved as result0.png.
		assertEquals("1", submit.getStringExtra("rsize"));
		assertTrue(new File(android.os.Environment.getExternalStorageDirectory(), "soldelix/temp/result0.png").exists());
	}

	@Test
	public void closedMissionCannotBeSubmitted() throws Exception {
		// Index 1 selects the second mission, which the seeded data marks closed. Its title bar
		// shows the closed notice, and send shows a toast and starts nothing.
		MissionSession.open("minsu@school.example", "minsu1234", 1);
		MissionWorkActivity a = openWork("시장 인터뷰");
		assertEquals("마감된 미션입니다", ((TextView) a.findViewById(R.id.tv_title)).getText().toString());
		a.findViewById(R.id.btn_imagepopup).performClick();
		a.findViewById(R.id.btn_send).performClick();
		assertEquals("마감된 미션은 제출할 수 없습니다.", ShadowToast.getTextOfLatestToast());
		assertNull(shadowOf(a).getNextStartedActivity());
	}

	/** Presses send on the open page and takes the submit screen it starts. */
	static Intent send(MissionWorkActivity a) throws Exception {
		a.findViewById(R.id.btn_send).performClick();
		assertTrue(runUntil(5000, () -> shadowOf(a).peekNextStartedActivity() != null));
		// Taking the intent, rather than peeking, clears it so a later call waits for a new one.
		Intent submit = shadowOf(a).getNextStartedActivity();
		assertEquals(SubmitActivity.class.getName(), submit.getComponent().getClassName());
		return submit;
	}

	@Test
	public void sendingAgainCapturesThePageAnewAndListsItOnce() throws Exception {
		MissionSession.open("minsu@school.example", "minsu1234", 0);
		MissionWorkActivity a = openWork("나무 관찰하기");
		a.findViewById(R.id.btn_imagepopup).performClick();
		// The submit screen started here is never built, which stands for the student backing out
		// without sending.
		send(a);
		// the page keeps a drawing cache it can draw and capture with again
		assertFalse(((MissionWorkFragment) a.getArrMissionWorkFrgments().get(0)).getDrawView().getDrawingCache().isRecycled());
		// back from the submit screen without sending, the student sends again
		send(a);
		File thumb = new File(android.os.Environment.getExternalStorageDirectory(), "soldelix/temp2/msthum0.png");
		// After two sends the path list holds one thumbnail, so a second capture replaces the
		// entry instead of adding one.
		assertEquals(Arrays.asList(thumb.getPath()), PelrolixConfig.instance().getGlobalMSP().ms_ImgPath);
		assertTrue(thumb.length() > 0);
	}

	@Test
	public void pagesThatCannotBeWrittenStillLeadToTheSubmitScreen() throws Exception {
		MissionSession.open("minsu@school.example", "minsu1234", 0);
		MissionWorkActivity a = openWork("나무 관찰하기");
		// files stand where the capture folders go, so neither folder can be made or written
		File sd = android.os.Environment.getExternalStorageDirectory();
		new File(sd, "soldelix").mkdirs();
		// createNewFile succeeds only when nothing exists at the path yet, so these assertions
		// confirm that plain files now block the folders.
		assertTrue(new File(sd, "soldelix/temp").createNewFile());
		assertTrue(new File(sd, "soldelix/temp2").createNewFile());
		a.findViewById(R.id.btn_imagepopup).performClick();
		// The submit screen still opens with one image, but no thumbnail path is recorded.
		assertEquals("1", send(a).getStringExtra("rsize"));
		assertTrue(PelrolixConfig.instance().getGlobalMSP().ms_ImgPath.isEmpty());
	}

	@Test
	public void leavingWhenTheWorksheetsCannotBeLoadedClosesCleanly() throws Exception {
		MissionSession.open("minsu@school.example", "minsu1234", 0);
		AppServer server = AppServer.start();
		// Reads the server's handler map by reflection so the original worksheet handler can be
		// put back afterwards.
		Map<String, AppServer.Api> apis = ReflectionHelpers.getField(server, "apis");
		AppServer.Api sheets = apis.get("Category/getWorkSheetList");
		// the worksheet list (API 86) fails on the server
		server.api("Category/getWorkSheetList", p -> {
			throw new IllegalStateException("worksheets unavailable");
		});
		try {
			ActivityController<MissionWorkActivity> c = Robolectric.buildActivity(MissionWorkActivity.class,
					new Intent().putExtra("ms_title", "나무 관찰하기")).setup();
			// Gives the failing request 1.5 seconds; no worksheet fragments are built.
			MissionSession.runFor(1500);
			assertNull(c.get().getArrMissionWorkFrgments());
			// The full pause, stop and destroy sequence must run without throwing when no pages
			// exist.
			c.pause().stop().destroy();
		} finally {
			// Restores the original handler in finally, so later tests load worksheets again.
			server.api("Category/getWorkSheetList", sheets);
		}
	}
}
