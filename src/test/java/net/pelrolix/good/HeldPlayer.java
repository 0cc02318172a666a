package net.pelrolix.good;

import android.app.Activity;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;

import org.json.JSONObject;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicBoolean;

import net.pelrolix.R;
import server.AppServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * A playing player put in a screen's field mp: the screen's progress thread is held inside its next position read,
 * before the player looks at its state, until letGo. A released player throws there, as on a device.
 */
public class HeldPlayer extends MediaPlayer {

	/**
	 * Flips once, so only the first read off the main thread is held.
	 */
	final AtomicBoolean held = new AtomicBoolean(true);
	final CountDownLatch reading = new CountDownLatch(1), go = new CountDownLatch(1), done = new CountDownLatch(1);
	volatile IllegalStateException failure;

	/** Work 1102's third attachment, a sound file already in Downloads, so that it opens in the screen's player at once. */
	public static void attachSound(AppServer server) throws Exception {
		server.store.getJSONArray("portfolio_attachments").put(new JSONObject().put("attach_code", "3").put("pf_code", "1102")
				.put("pf_link_title", "숲 소리 듣기").put("pf_link", "insuser/link/forest.mp3").put("pf_link_type", "2"));
		File file = new File(Environment.getExternalStorageDirectory(), "Download/forest.mp3");
		file.getParentFile().mkdirs();
		file.createNewFile();
		// Registers the empty file as 60 s of media, so the screen's player can prepare and play
		// it.
		ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(RuntimeEnvironment.getApplication(), Uri.fromFile(file)),
				new ShadowMediaPlayer.MediaInfo(60000, 0));
	}

	/**
	 * Plays the screen's third link, the sound attachSound added, then opens it again and then stops it, each while the
	 * progress thread is held inside a position read; neither release may meet that read.
	 */
	public static void reopenAndStopWhileReading(Activity screen) throws Exception {
		ListView links = (ListView) screen.findViewById(R.id.lv_link);
		View sound = links.getAdapter().getView(2, null, links).findViewById(R.id.btn_preview);
		sound.performClick();
		assertEquals(View.VISIBLE, screen.findViewById(R.id.rl_media_player).getVisibility());

		HeldPlayer held = holdIn(screen);
		sound.performClick();
		// Null means the held read finished before the old player was released.
		assertNull(held.letGo());
		held = holdIn(screen);
		// button4 stops the sound. The player area must then be hidden.
		screen.findViewById(R.id.button4).performClick();
		assertNull(held.letGo());
		assertEquals(View.GONE, screen.findViewById(R.id.rl_media_player).getVisibility());
	}

	/** Puts a playing HeldPlayer in the screen and returns once its progress thread is held in a read. */
	public static HeldPlayer holdIn(Activity screen) throws Exception {
		// Registers "held" as 60 s of media, so setDataSource and prepare below succeed.
		ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource("held"), new ShadowMediaPlayer.MediaInfo(60000, 0));
		HeldPlayer player = new HeldPlayer();
		// EMULATE makes calls in a wrong state, such as after release, throw IllegalStateException
		// instead of passing.
		shadowOf(player).setInvalidStateBehavior(ShadowMediaPlayer.InvalidStateBehavior.EMULATE);
		player.setDataSource("held");
		player.prepare();
		player.start();
		// Replaces the screen's player directly. The screen's own code is what must release it.
		ReflectionHelpers.setField(screen, "mp", player);
		// The screen's progress thread must come into its next read within 5 s.
		assertTrue(player.reading.await(5, TimeUnit.SECONDS));
		return player;
	}

	@Override
	public int getCurrentPosition() {
		// Reads on the main thread, and every read after the first held one, pass straight
		// through.
		if (Thread.currentThread() == Looper.getMainLooper().getThread() || !held.compareAndSet(true, false))
			return super.getCurrentPosition();
		reading.countDown();
		try {
			// a screen that makes its release wait for this read gets it back after this timeout
			go.await(1, TimeUnit.SECONDS);
			return super.getCurrentPosition();
		} catch (IllegalStateException e) {
			failure = e;
			throw e;
		} catch (InterruptedException e) {
			throw new RuntimeException(e);
		} finally {
			// Counted down on every way out, so letGo does not wait its full 5 s after a read that
			// returned or threw.
			done.countDown();
		}
	}

	/** Lets the held read go on and returns what it threw, or null. */
	public IllegalStateException letGo() throws InterruptedException {
		go.countDown();
		assertTrue(done.await(5, TimeUnit.SECONDS));
		return failure;
	}
}
