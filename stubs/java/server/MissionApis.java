// Part of the replacement for the app's own server (see AppServer and README).
package server;

import org.json.JSONArray;
import org.json.JSONObject;

import java.time.LocalDate;

/** The replacement server's calls for missions, worksheets, submitting and beacons. */
class MissionApis {

	static void install(AppServer server) {
		// API 109: the course's missions, each with the state of the asking team
		// (store: educations[].missions, mission_states); "2000" when the user's organisation has expired
		server.api("Education/choiceEduMissionList", p -> {
			JSONObject user = server.user(p);
			if (user == null) return new JSONObject().put("result", "100");
			if (server.expired(user))
				return new JSONObject().put("result", "2000");
			JSONObject edu = server.find("educations", "edu_code", p.get("edu_code"));
			if (edu == null) return new JSONObject().put("result", "101");
			JSONArray data = new JSONArray();
			JSONArray missions = edu.optJSONArray("missions");
			for (int i = 0; missions != null && i < missions.length(); i++) {
				JSONObject m = missions.getJSONObject(i);
				String state = missionState(server, m.getString("edu_miss_code"), p.get("team_code"));
				data.put(new JSONObject()
						.put("edu_miss_code", m.getString("edu_miss_code"))
						.put("mission_code", m.getString("mission_code"))
						.put("mission_title", m.getString("mission_title"))
						.put("mission_desc", m.getString("mission_desc"))
						.put("mission_level", m.getString("mission_level"))
						.put("mission_thumb", fileUrl(m.getString("mission_thumb")))
						.put("theme_type", edu.getString("theme_type"))
						.put("edu_miss_state", state)
						.put("mission_percent", Integer.parseInt(state) >= 2 ? "100" : "0")
						.put("beacon_status", beaconStatus(server, m, p.get("team_code")))
						.putOpt("beacon_list", beaconList(server, m.getString("edu_miss_code"))));
			}
			return new JSONObject().put("result", "0").put("data", data);
		});

		// a student's team has reached a beacon of a beacon mission: the mission stays open for the team
		// (store: beacon_opened[] {edu_miss_code, team_code}); "100" not a student of a team of the course,
		// "101" no such mission
		server.api("Education/setActivateEduBeaconStatus", p -> {
			JSONObject user = server.user(p);
			if (user == null || !"2".equals(user.optString("user_type"))) return new JSONObject().put("result", "100");
			String code = p.get("edu_miss_code");
			JSONObject edu = courseOf(server, code);
			if (edu == null) return new JSONObject().put("result", "101");
			JSONObject team = HomeApis.teamOf(edu, user.getString("user_code"));
			if (team == null) return new JSONObject().put("result", "100");
			synchronized (server.store) {
				if ("0".equals(beaconStatus(server, mission(server, code), team.getString("team_code")))) {
					if (!server.store.has("beacon_opened")) server.store.put("beacon_opened", new JSONArray());
					server.store.getJSONArray("beacon_opened").put(new JSONObject().put("edu_miss_code", code).put("team_code", team.getString("team_code")));
				}
			}
			return new JSONObject().put("result", "0");
		});

		// API 86: the worksheets of a course mission, in order
		server.api("Category/getWorkSheetList", p -> {
			if (server.user(p) == null) return new JSONObject().put("result", "100");
			JSONObject m = mission(server, p.get("edu_miss_code"));
			if (m == null || !m.getString("mission_code").equals(p.get("miss_code")))
				return new JSONObject().put("result", "101");
			JSONArray data = new JSONArray();
			JSONArray sheets = m.optJSONArray("worksheets");
			for (int i = 0; sheets != null && i < sheets.length(); i++) {
				JSONObject w = sheets.getJSONObject(i);
				data.put(new JSONObject()
						.put("work_code", w.getString("work_code"))
						.put("work_title", w.getString("work_title"))
						.put("work_desc", w.getString("work_desc"))
						.put("work_level", w.getString("work_level"))
						.put("work_img", fileUrl(w.getString("work_img"))));
			}
			return new JSONObject().put("result", "0").put("data", data).putOpt("beacon_data", beaconList(server, m.getString("edu_miss_code")));
		});

		// the links of a course mission (store: mission_links); type "0" a web address, "1" a stored file
		server.api("Education/getLinkToMission", p -> {
			if (server.user(p) == null) return new JSONObject().put("result", "100");
			String code = p.get("edu_miss_code");
			if (mission(server, code) == null) return new JSONObject().put("result", "101");
			JSONArray data = new JSONArray();
			JSONArray links = server.store.optJSONArray("mission_links");
			for (int i = 0; links != null && i < links.length(); i++) {
				JSONObject l = links.getJSONObject(i);
				if (!code.equals(l.getString("edu_miss_code"))) continue;
				String link = l.getString("edu_link");
				data.put(new JSONObject()
						.put("edu_miss_code", code)
						.put("edu_link_code", l.getString("edu_link_code"))
						.put("edu_link_title", l.getString("edu_link_title"))
						.put("edu_link_type", l.getString("edu_link_type"))
						.put("edu_link", "1".equals(l.getString("edu_link_type")) ? fileUrl(link) : link));
			}
			return new JSONObject().put("result", "0").put("data", data);
		});

		// API 30: a team member's submitted work on a course mission. Its images, uploaded to the file
		// store before, become a portfolio of that user and mission (store: portfolios, see
		// ProgressApis; here also theme_type, pf_img/pf_thum_img = the first image, images[] =
		// every {pf_img, pf_thum_img} in order, pf_desc = the explanation, pf_count "0" likes,
		// pf_reg_date), and the team's state becomes "2" (submitted). A work whose images are not
		// all in the file store is not recorded ("102").
		server.api("Education/submitMission", p -> {
			JSONObject user = server.user(p);
			if (user == null) return new JSONObject().put("result", "100");
			if (server.expired(user))
				return new JSONObject().put("result", "2000");
			JSONObject edu = server.find("educations", "edu_code", p.get("edu_code"));
			JSONObject m = null;
			JSONArray missions = edu == null ? null : edu.optJSONArray("missions");
			for (int i = 0; missions != null && i < missions.length(); i++)
				if (missions.getJSONObject(i).getString("mission_code").equals(p.get("mission_code"))) m = missions.getJSONObject(i);
			if (m == null) return new JSONObject().put("result", "101");
			JSONArray works = new JSONObject(p.getOrDefault("mission_data", "{}")).optJSONArray("work_list");
			JSONArray images = new JSONArray();
			for (int i = 0; works != null && i < works.length(); i++) {
				String img = fileKey(works.getJSONObject(i).optString("work_img"));
				String thum = fileKey(works.getJSONObject(i).optString("work_thum_img"));
				if (!server.files.containsKey(img) || !server.files.containsKey(thum)) return new JSONObject().put("result", "102");
				images.put(new JSONObject().put("pf_img", img).put("pf_thum_img", thum));
			}
			if (images.length() == 0) return new JSONObject().put("result", "102");
			synchronized (server.store) {
				JSONArray pfs = server.store.optJSONArray("portfolios");
				if (pfs == null) server.store.put("portfolios", pfs = new JSONArray());
				int code = 1100;
				for (int i = 0; i < pfs.length(); i++) code = Math.max(code, pfs.getJSONObject(i).optInt("pf_code"));
				JSONObject pf = new JSONObject().put("pf_code", String.valueOf(code + 1)).put("edu_code", edu.getString("edu_code"))
						.put("team_code", p.getOrDefault("team_code", "-1")).put("user_code", user.getString("user_code"))
						.put("miss_code", m.getString("mission_code")).put("edu_miss_code", m.getString("edu_miss_code"))
						.put("theme_type", edu.getString("theme_type")).put("pf_img", images.getJSONObject(0).getString("pf_img"))
						.put("pf_thum_img", images.getJSONObject(0).getString("pf_thum_img")).put("images", images)
						.put("pf_desc", p.getOrDefault("mission_desc", "")).put("pf_count", "0").put("pf_reg_date", LocalDate.now().toString());
				pfs.put(pf);
				if (Integer.parseInt(missionState(server, m.getString("edu_miss_code"), pf.getString("team_code"))) < 2) {
					JSONArray states = server.store.optJSONArray("mission_states");
					if (states == null) server.store.put("mission_states", states = new JSONArray());
					JSONObject state = new JSONObject().put("edu_miss_code", m.getString("edu_miss_code")).put("team_code", pf.getString("team_code"));
					for (int i = 0; i < states.length(); i++)
						if (states.getJSONObject(i).getString("edu_miss_code").equals(m.getString("edu_miss_code"))
								&& states.getJSONObject(i).getString("team_code").equals(pf.getString("team_code"))) state = states.getJSONObject(i);
					if (!state.has("edu_miss_state")) states.put(state);
					state.put("edu_miss_state", "2");
				}
				return new JSONObject().put("result", "0").put("pf_code", pf.getString("pf_code"));
			}
		});

		// API 301: the push a submit asks for, recorded in the store array "pushes" as
		// {push_type, user_code (sender), edu_code, miss_code, team_code, to[] (the teachers of the
		// course's class), push_date}
		server.api("Push/pushSendSubmit", p -> {
			JSONObject user = server.user(java.util.Collections.singletonMap("session", p.get("session_code")));
			if (user == null) return new JSONObject().put("result", "100");
			JSONObject edu = server.find("educations", "edu_code", p.get("edu_code"));
			if (edu == null) return new JSONObject().put("result", "101");
			JSONArray to = new JSONArray();
			JSONArray users = server.store.getJSONArray("users");
			for (int i = 0; i < users.length(); i++)
				if ("1".equals(users.getJSONObject(i).optString("user_type")) && edu.getString("party_code").equals(users.getJSONObject(i).optString("party_code")))
					to.put(users.getJSONObject(i).getString("user_code"));
			synchronized (server.store) {
				JSONArray pushes = server.store.optJSONArray("pushes");
				if (pushes == null) server.store.put("pushes", pushes = new JSONArray());
				pushes.put(new JSONObject().put("push_type", "pushSendSubmit").put("user_code", user.getString("user_code"))
						.put("edu_code", edu.getString("edu_code")).put("miss_code", p.getOrDefault("miss_code", ""))
						.put("team_code", p.getOrDefault("team_code", "-1")).put("to", to).put("push_date", LocalDate.now().toString()));
			}
			return new JSONObject().put("result", "0");
		});
	}

	/** The file store's key of an address the app was given for a stored file (see fileUrl). */
	static String fileKey(String url) {
		String prefix = System.getProperty("soldelix.server", "http://127.0.0.1:18080/");
		return url.startsWith(prefix) ? url.substring(prefix.length()) : url;
	}

	/** The course holding the course mission with this edu_miss_code, or null. */
	static JSONObject courseOf(AppServer server, String eduMissCode) throws Exception {
		JSONArray edus = server.store.optJSONArray("educations");
		for (int i = 0; edus != null && i < edus.length(); i++) {
			JSONArray missions = edus.getJSONObject(i).optJSONArray("missions");
			for (int j = 0; missions != null && j < missions.length(); j++)
				if (missions.getJSONObject(j).getString("edu_miss_code").equals(eduMissCode)) return edus.getJSONObject(i);
		}
		return null;
	}

	/**
	 * The beacons placed for a course mission (store: mission_beacons, stubs/data/beacon.json), as API 109's
	 * beacon_list and API 86's beacon_data give them; null when it has none.
	 */
	static JSONArray beaconList(AppServer server, String eduMissCode) throws Exception {
		JSONArray list = new JSONArray();
		JSONArray beacons = server.store.optJSONArray("mission_beacons");
		for (int i = 0; beacons != null && i < beacons.length(); i++) {
			JSONObject b = beacons.getJSONObject(i);
			if (!b.getString("edu_miss_code").equals(eduMissCode)) continue;
			list.put(new JSONObject(b.toString()).put("map_url", fileUrl(b.getString("map_url"))));
		}
		return list.length() == 0 ? null : list;
	}

	/** A beacon mission: "1" when the team has reached one of its beacons (beacon_opened), else "0"; any other its stored beacon_status. */
	static String beaconStatus(AppServer server, JSONObject mission, String teamCode) throws Exception {
		if (beaconList(server, mission.getString("edu_miss_code")) == null) return mission.optString("beacon_status", "0");
		JSONArray opened = server.store.optJSONArray("beacon_opened");
		for (int i = 0; opened != null && i < opened.length(); i++)
			if (opened.getJSONObject(i).getString("edu_miss_code").equals(mission.getString("edu_miss_code"))
					&& opened.getJSONObject(i).getString("team_code").equals(teamCode)) return "1";
		return "0";
	}

	/** The course mission with this edu_miss_code, or null. */
	static JSONObject mission(AppServer server, String eduMissCode) throws Exception {
		JSONArray edus = server.store.optJSONArray("educations");
		for (int i = 0; edus != null && i < edus.length(); i++) {
			JSONArray missions = edus.getJSONObject(i).optJSONArray("missions");
			for (int j = 0; missions != null && j < missions.length(); j++)
				if (missions.getJSONObject(j).getString("edu_miss_code").equals(eduMissCode)) return missions.getJSONObject(j);
		}
		return null;
	}

	/** A team's state for a course mission (0/1 ready, 2 submitted, 3 confirmed, 4 closed); "0" when the store has none. */
	static String missionState(AppServer server, String eduMissCode, String teamCode) throws Exception {
		JSONArray states = server.store.optJSONArray("mission_states");
		for (int i = 0; states != null && i < states.length(); i++) {
			JSONObject s = states.getJSONObject(i);
			if (s.getString("edu_miss_code").equals(eduMissCode) && s.getString("team_code").equals(teamCode))
				return s.getString("edu_miss_state");
		}
		return "0";
	}

	/** The address the app fetches a stored file from: the server's own file store. */
	static String fileUrl(String key) {
		return key.startsWith("http") ? key : System.getProperty("soldelix.server", "http://127.0.0.1:18080/") + key;
	}
}
