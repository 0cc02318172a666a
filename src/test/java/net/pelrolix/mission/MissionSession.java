package net.pelrolix.mission;

import android.os.Looper;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.time.Duration;

import net.pelrolix.util.PelrolixUtil;
import soldelix.apiclass.PelrolixConfig;

import static org.robolectric.Shadows.shadowOf;

/** A session for the mission screens: a login posted to the server and the globals set as Login and the home screen set them. */
public class MissionSession {

	/**
	 * Read once when the class loads, so changing soldelix.server later does not move call();
	 * fetch in SubmitTest reads it anew each time.
	 */
	static final String API = System.getProperty("soldelix.server", "http://127.0.0.1:18080/") + "API/JSP_API_3/";

	/** Logs in, then sets the mission list of course 501 for team 701 as API 109 gives it, with the mission at index selected. */
	public static void open(String email, String password, int index) throws Exception {
		// The encrypted password is URL-encoded afterwards, so any character the cipher text holds
		// survives the form encoding.
		JSONObject login = new JSONObject(call("login/login.do", "user_id=" + enc(email) + "&user_pass=" + enc(PelrolixUtil.encAES(null, password))));
		PelrolixConfig.instance().getGlobalUC().g_session_code = login.getString("session");
		PelrolixConfig.instance().getGlobalUC().g_user_type = login.getString("user_type");
		PelrolixConfig.instance().setEmailId(email);
		PelrolixConfig.mDeviceWidth = 320;
		PelrolixConfig.mDeviceHeight = 470;
		PelrolixConfig.instance().getGlobalTC().g_team_code = "701";

		JSONArray data = new JSONObject(call("Education/choiceEduMissionList.do", "type=choiceEduMissionList&session="
				+ login.getString("session") + "&edu_code=501&team_code=701")).getJSONArray("data");
		// Cleared first, so calling open twice in one test replaces the missions instead of adding
		// a second copy.
		PelrolixConfig.instance().getGloablEMC().clear();
		for (int i = 0; i < data.length(); i++) {
			JSONObject m = data.getJSONObject(i);
			PelrolixConfig.EduMissionConf emc = new PelrolixConfig.EduMissionConf();
			emc.g_mission_status = m.getString("edu_miss_state");
			emc.g_mission_code = m.getString("mission_code");
			emc.g_mission_title = m.getString("mission_title");
			emc.g_mission_desc = m.getString("mission_desc");
			emc.g_mission_theme_type = m.getString("theme_type");
			emc.g_mission_edu_miss_code = m.getString("edu_miss_code");
			emc.g_mission_vr_no = "";
			PelrolixConfig.instance().getGloablEMC().add(emc);
		}
		// The index must lie within the list just loaded; 0 is the first mission in the server's
		// order.
		PelrolixConfig.instance().setSelectedMissionIndex(index);
	}

	/** Posts a form to the server and returns the answer's text. */
	static String call(String path, String form) throws Exception {
		HttpURLConnection c = (HttpURLConnection) new URL(API + path).openConnection();
		c.setDoOutput(true);
		c.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
		try (OutputStream out = c.getOutputStream()) {
			out.write(form.getBytes(StandardCharsets.UTF_8));
		}
		// getInputStream throws on an HTTP error status, so a failing call ends the test with an
		// exception.
		try (InputStream in = c.getInputStream()) {
			ByteArrayOutputStream buf = new ByteArrayOutputStream();
			in.transferTo(buf);
			return buf.toString("UTF-8");
		}
	}

	static String enc(String s) throws Exception {
		return URLEncoder.encode(s, "UTF-8");
	}

	/** Runs the main looper while background threads talk to the server. */
	static void runFor(int millis) throws InterruptedException {
		// Steps of 100 ms of looper time plus 100 ms of real sleep; a remainder under 100 is
		// dropped, e.g. 250 gives 2 steps.
		for (int i = 0; i < millis / 100; i++) {
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
			Thread.sleep(100);
		}
	}

	/** Runs the main looper until the condition holds or the time is up. */
	static boolean runUntil(int millis, java.util.function.BooleanSupplier done) throws InterruptedException {
		// The condition is checked before each step and once more at the end, so one that already
		// holds returns without idling.
		for (int i = 0; i < millis / 100 && !done.getAsBoolean(); i++) {
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
			Thread.sleep(100);
		}
		return done.getAsBoolean();
	}
}
