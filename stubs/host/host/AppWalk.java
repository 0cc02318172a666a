// Stand-in for the device: runs the app in Robolectric for the start command (see README).
package host;

import android.app.Activity;
import android.app.Dialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import com.google.firebase.messaging.FirebaseMessagingService;

import java.time.Duration;

import net.pelrolix.intro.Intro;

import static org.robolectric.Shadows.shadowOf;

/**
 * Robolectric stands in for the device here: this starts the launcher activity, Intro, against the
 * replacement server and follows each screen the app opens, printing what it shows.
 */
@RunWith(RobolectricTestRunner.class)
public class AppWalk {

	@Test
	public void walk() throws Exception {
		Activity screen = Robolectric.buildActivity(Intro.class).setup().get();
		for (int step = 0; step < 5 && screen != null; step++) {
			Intent next = waitForNext(screen);
			print(screen);
			if (next == null) break;
			screen = Robolectric.buildActivity(Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class), next).setup().get();
		}
		// the push the setting soldelix.push gives, if any, arrives on the last screen
		ShadowToast.reset();
		if (screen != null && FirebaseMessagingService.sendFromSetting(screen)) {
			Intent next = waitForNext(screen);
			System.out.println("== push " + System.getProperty("soldelix.push"));
			NotificationManager nm = (NotificationManager) screen.getSystemService(Context.NOTIFICATION_SERVICE);
			for (Notification n : shadowOf(nm).getAllNotifications())
				System.out.println("  [notification] " + shadowOf(n).getContentTitle() + ": "
						+ (shadowOf(n).getBigText() != null ? shadowOf(n).getBigText() : shadowOf(n).getContentText()));
			if (ShadowToast.getTextOfLatestToast() != null) System.out.println("  [toast] " + ShadowToast.getTextOfLatestToast());
			if (next != null) print(Robolectric.buildActivity(Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class), next).setup().get());
		}
	}

	/** Lets the main looper and the app's background threads run until the screen opens another or 10 s pass. */
	static Intent waitForNext(Activity screen) throws InterruptedException {
		for (int i = 0; i < 100; i++) {
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
			Intent next = shadowOf(screen).getNextStartedActivity();
			if (next != null && next.getComponent() != null) return next;
			Thread.sleep(100);
		}
		return null;
	}

	static void print(Activity screen) {
		System.out.println("== " + screen.getClass().getSimpleName());
		printTexts(screen.getWindow().getDecorView(), "  ");
		Dialog dialog = ShadowDialog.getLatestDialog();
		if (dialog != null && dialog.isShowing()) {
			System.out.println("  [dialog]");
			printTexts(dialog.getWindow().getDecorView(), "    ");
		}
	}

	static void printTexts(View view, String indent) {
		if (view.getVisibility() != View.VISIBLE) return;
		if (view instanceof TextView) {
			TextView text = (TextView) view;
			String shown = text.getText().length() > 0 ? text.getText().toString() : (text.getHint() != null ? "(" + text.getHint() + ")" : "");
			if (!shown.isEmpty()) System.out.println(indent + shown.replace('\n', ' '));
		}
		if (view instanceof ViewGroup)
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) printTexts(((ViewGroup) view).getChildAt(i), indent);
	}
}
