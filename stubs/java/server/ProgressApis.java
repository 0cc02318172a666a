// Part of the replacement for the app's own server (see AppServer and README).
package server;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.Map;

/**
 * The replacement server's calls for the progress page.
 *
 * Submitted work lives in the store array "portfolios" (seeded in stubs/data/progress.json, added
 * to by the submit call), one entry per submitted mission work, all values strings:
 *   {"pf_code", "edu_code", "team_code", "user_code", "miss_code", "edu_miss_code"}
 * (other areas may add fields of their own to an entry). A team has done a mission of an
 * education when a portfolio with that edu_code, team_code and edu_miss_code exists; its rate in
 * the education is the share of the education's missions it has done, in whole percent.
 */
class ProgressApis {

	static void install(AppServer server) {
		// API 34: every team of the education with its rate
		server.api("Education/TeamProgress", p -> {
			JSONObject denied = denied(server, p);
			if (denied != null) return denied;
			JSONObject edu = server.find("educations", "edu_code", p.get("edu_code"));
			JSONArray data = new JSONArray();
			JSONArray teams = edu == null ? null : edu.optJSONArray("teams");
			for (int i = 0; teams != null && i < teams.length(); i++) {
				JSONObject team = teams.getJSONObject(i);
				JSONArray missions = edu.optJSONArray("missions");
				int total = missions == null ? 0 : missions.length(), done = 0;
				for (int m = 0; m < total; m++)
					if (submitted(server, edu, team.getString("team_code"), missions.getJSONObject(m))) done++;
				data.put(new JSONObject().put("team_code", team.getString("team_code")).put("team_title", team.getString("team_name"))
						.put("progress_rate", String.valueOf(total == 0 ? 0 : done * 100 / total)));
			}
			return ok("teamProgress", data).put("team_type", edu == null ? "" : edu.optString("team_type"));
		});

		// API 35: the education's missions, each 100 when the team has submitted it, else 0, with the
		// team's latest work of it (pf_code; a tap on the row opens it)
		server.api("Education/TeamProgressDetail", p -> {
			JSONObject denied = denied(server, p);
			if (denied != null) return denied;
			JSONObject edu = server.find("educations", "edu_code", p.get("edu_code"));
			JSONArray data = new JSONArray();
			JSONArray missions = edu == null ? null : edu.optJSONArray("missions");
			for (int m = 0; missions != null && m < missions.length(); m++) {
				JSONObject mission = missions.getJSONObject(m);
				data.put(new JSONObject().put("mission_thumb", fileUrl(mission.optString("mission_thumb")))
						.put("mission_title", mission.getString("mission_title")).put("mission_code", mission.getString("mission_code"))
						.put("progress_rate", submitted(server, edu, p.get("team_code"), mission) ? "100" : "0")
						.putOpt("pf_code", TeacherApis.workOf(server, edu, p.get("team_code"), mission)));
			}
			return ok("teamProgressDetail", data);
		});
	}

	/** The answer for a call without a session ("100") or from an expired organisation ("2000"), or null. */
	static JSONObject denied(AppServer server, Map<String, String> p) throws Exception {
		JSONObject user = server.user(p);
		if (user == null) return new JSONObject().put("result", "100").put("result_desc", "no session");
		if (server.expired(user))
			return new JSONObject().put("result", "2000").put("result_desc", "expired");
		return null;
	}

	static JSONObject ok(String type, JSONArray data) throws Exception {
		return new JSONObject().put("result", "0").put("result_desc", "").put("type", type).put("last_index", "0").put("data", data);
	}

	static boolean submitted(AppServer server, JSONObject edu, String teamCode, JSONObject mission) throws Exception {
		JSONArray pfs = server.store.optJSONArray("portfolios");
		for (int i = 0; pfs != null && i < pfs.length(); i++) {
			JSONObject pf = pfs.getJSONObject(i);
			if (pf.optString("edu_code").equals(edu.getString("edu_code")) && pf.optString("team_code").equals(teamCode)
					&& pf.optString("edu_miss_code").equals(mission.getString("edu_miss_code"))) return true;
		}
		return false;
	}

	/** A stored file's address on this server, as the app loads it. */
	static String fileUrl(String key) {
		return System.getProperty("soldelix.server", "http://127.0.0.1:18080/") + key;
	}
}
