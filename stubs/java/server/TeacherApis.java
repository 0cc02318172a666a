// Part of the replacement for the app's own server (see AppServer and README).
package server;

import org.json.JSONArray;
import org.json.JSONObject;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Map;

/**
 * The replacement server's calls for the teacher tools: basic and own themes (store array "themes",
 * seeded from teacher.json: each with its missions, their worksheets and links; a teacher's own
 * themes carry the teacher's user_code), the organisation's classes, and registering a theme as a
 * course of a class (store array "educations", in seed.json's shape), listing, starting and ending
 * those courses; reviewing a submitted work (confirmPortfolio) and placing a course mission's beacons
 * on the organisation's map (getBeaconDeploy, setBeaconDeploy).
 */
class TeacherApis {

	static void install(AppServer server) {
		// API 17: the basic themes (no owner, not the quick theme), one theme_list group per category
		server.api("Category/getTheme", p -> {
			JSONObject user = server.user(p);
			if (user == null) return answer("100", "themeList");
			if (server.expired(user)) return answer("2000", "themeList");
			JSONArray data = new JSONArray();
			for (String cat : new String[]{"1", "2", "3", "4"}) {
				JSONArray list = new JSONArray();
				for (JSONObject th : themes(server)) {
					if (th.has("user_code") || th.optBoolean("quick") || !cat.equals(th.optString("cat_code"))) continue;
					list.put(new JSONObject().put("theme_code", th.getString("th_code")).put("theme_title", th.getString("th_name"))
							.put("theme_desc", th.getString("th_exp")).put("theme_thumb", url(th.getString("th_thum_img")))
							.put("theme_cate", cat));
				}
				data.put(new JSONObject().put("theme_list", list));
			}
			return answer("0", "themeList").put("data", data);
		});

		// API 97: op 1 the teacher's own themes (theme_list), op 2 the quick theme (my_theme_list)
		server.api("Category/getMyTheme", p -> {
			JSONObject user = server.user(p);
			String type = p.get("type");
			if (user == null) return answer("100", type);
			if (server.expired(user)) return answer("2000", type);
			JSONArray list = new JSONArray();
			boolean quick = "quickThemeList".equals(type);
			for (JSONObject th : themes(server)) {
				if (quick && th.optBoolean("quick")) {
					list.put(new JSONObject().put("cat_code", th.getString("cat_code")).put("theme_type", th.getString("theme_type"))
							.put("my_th_thum_img", url(th.getString("th_thum_img"))).put("my_th_title", th.getString("th_name"))
							.put("my_th_code", th.getString("th_code")).put("my_th_desc", th.getString("th_exp")));
				} else if (!quick && user.getString("user_code").equals(th.optString("user_code"))) {
					list.put(new JSONObject().put("th_img", url(th.getString("th_img"))).put("th_desc", th.getString("th_exp"))
							.put("party_code", user.getString("party_code")).put("cat_code", th.getString("cat_code"))
							.put("th_thum_img", url(th.getString("th_thum_img"))).put("th_code", th.getString("th_code"))
							.put("th_title", th.getString("th_name")).put("org_code", th.optString("org_code"))
							.put("theme_type", th.getString("theme_type")).put("th_date", th.getString("th_reg_date")));
				}
			}
			return answer("0", type).put(quick ? "my_theme_list" : "theme_list", list);
		});

		// API 101: a theme (basic, or the teacher's own) with its missions and their links
		server.api("Category/getThemeMission", p -> {
			JSONObject user = server.user(p);
			if (user == null) return answer("100", "themeMission");
			JSONObject th = visibleTheme(server, user, p.get("th_code"));
			if (th == null) return answer("300", "themeMission");
			JSONArray data = new JSONArray();
			JSONArray missions = th.getJSONArray("missions");
			for (int i = 0; i < missions.length(); i++) {
				JSONObject m = missions.getJSONObject(i);
				JSONArray links = new JSONArray(), files = new JSONArray();
				JSONArray all = m.optJSONArray("links");
				for (int j = 0; all != null && j < all.length(); j++) {
					JSONObject l = all.getJSONObject(j);
					JSONObject link = new JSONObject().put("link_title", l.getString("link_title")).put("link_type", l.getString("link_type"))
							.put("link_url", "0".equals(l.getString("link_type")) ? l.getString("link_url") : url(l.getString("link_url")));
					("0".equals(l.getString("link_type")) ? links : files).put(link);
				}
				data.put(new JSONObject().put("mission_level", m.getString("mission_level")).put("mission_thumb", url(m.getString("mission_thumb")))
						.put("mission_title", m.getString("mission_title")).put("mission_code", m.getString("mission_code"))
						.put("mission_desc", m.getString("mission_desc")).put("link_data", links).put("file_link_data", files));
			}
			return answer("0", "themeMission").put("cat_code", th.getString("cat_code")).put("th_img", url(th.getString("th_img")))
					.put("session_code", p.get("session")).put("theme_type", th.getString("theme_type")).put("th_code", th.getString("th_code"))
					.put("th_name", th.getString("th_name")).put("th_reg_date", th.getString("th_reg_date")).put("th_exp", th.getString("th_exp"))
					.put("data", data);
		});

		// API 102: the classes of the user's organisation
		server.api("user/getUserInfoList", p -> {
			JSONObject user = server.user(p);
			if (user == null) return answer("100", "getUserInfoList");
			JSONObject org = server.find("orgs", "org_code", user.getString("org_code"));
			JSONArray info = new JSONArray();
			JSONArray parties = server.store.getJSONArray("parties");
			for (int i = 0; i < parties.length(); i++) {
				JSONObject party = parties.getJSONObject(i);
				if (!party.getString("org_code").equals(user.getString("org_code"))) continue;
				info.put(new JSONObject().put("org_name", org.getString("org_name")).put("party_code", party.getString("party_code"))
						.put("user_code", user.getString("user_code")).put("user_org_code", user.getString("user_org_code"))
						.put("party_name", party.getString("party_name")));
			}
			return answer("0", "getUserInfoList").put("user_code", user.getString("user_code")).put("org_info", info);
		});

		// API 65: registers a theme as a course of one class of the teacher's organisation
		server.api("Education/addEducation", p -> {
			JSONObject user = server.user(p);
			if (!teacher(user)) return answer("100", "addEducation");
			if (server.expired(user)) return answer("2000", "addEducation");
			JSONObject party = server.find("parties", "party_code", p.get("party_code"));
			if (party == null || !party.getString("org_code").equals(user.getString("org_code"))) return answer("300", "addEducation");
			synchronized (server.store) {
				JSONObject th = visibleTheme(server, user, p.get("th_code"));
				if (th == null) return answer("400", "addEducation");
				String eduCode = nextCode(server.store, "edu_code");
				int missCode = Integer.parseInt(nextCode(server.store, "edu_miss_code"));
				JSONArray missions = new JSONArray();
				JSONArray from = th.getJSONArray("missions");
				for (int i = 0; i < from.length(); i++) {
					JSONObject m = new JSONObject(from.getJSONObject(i).toString());
					missions.put(m.put("edu_miss_code", String.valueOf(missCode++)));
				}
				JSONObject edu = new JSONObject().put("edu_code", eduCode).put("party_code", party.getString("party_code"))
						.put("edu_name", or(p.get("edu_name"), th.getString("th_name"))).put("edu_exp", or(p.get("edu_exp"), th.getString("th_exp")))
						.put("edu_img", th.getString("th_img")).put("edu_thum_img", th.getString("th_thum_img"))
						.put("cat_code", or(p.get("cat_code"), th.getString("cat_code"))).put("cat_name", th.optString("cat_name"))
						.put("th_code", th.getString("th_code")).put("th_name", th.getString("th_name"))
						.put("theme_type", or(p.get("theme_type"), th.getString("theme_type"))).put("team_type", or(p.get("team_type"), "personal"))
						.put("teams", new JSONArray()).put("missions", missions)
						.put("edu_state", or(p.get("edu_state"), "1")).put("edu_reg_date", today()).put("user_code", user.getString("user_code"));
				server.store.getJSONArray("educations").put(edu);
				return answer("0", "addEducation").put("edu_code", eduCode);
			}
		});

		// saves the teacher's own theme (new when th_code is empty): title, description and its
		// missions as JSON [{mission_code, mission_title, mission_desc, mission_thumb, worksheets:[url], links:[...]}]
		server.api("Category/saveMyTheme", p -> {
			JSONObject user = server.user(p);
			if (!teacher(user)) return answer("100", "saveMyTheme");
			if (server.expired(user)) return answer("2000", "saveMyTheme");
			JSONArray sent = new JSONArray(or(p.get("missions"), "[]"));
			if (or(p.get("th_title"), "").trim().isEmpty() || sent.length() == 0) return answer("300", "saveMyTheme");
			synchronized (server.store) {
				JSONObject th = null;
				if (!or(p.get("th_code"), "").isEmpty()) {
					th = server.find("themes", "th_code", p.get("th_code"));
					if (th == null || !user.getString("user_code").equals(th.optString("user_code"))) return answer("400", "saveMyTheme");
				}
				JSONArray old = th == null ? new JSONArray() : th.getJSONArray("missions");
				int missCode = Integer.parseInt(nextCode(server.store, "mission_code"));
				int workCode = Integer.parseInt(nextCode(server.store, "work_code"));
				JSONArray missions = new JSONArray();
				for (int i = 0; i < sent.length(); i++) {
					JSONObject s = sent.getJSONObject(i);
					JSONObject kept = null;
					for (int j = 0; j < old.length(); j++)
						if (old.getJSONObject(j).getString("mission_code").equals(s.optString("mission_code"))) kept = old.getJSONObject(j);
					JSONArray works = new JSONArray();
					JSONArray imgs = s.optJSONArray("worksheets");
					if (imgs == null || imgs.length() == 0) {
						if (kept == null) return answer("300", "saveMyTheme");
						works = kept.getJSONArray("worksheets");
					}
					for (int j = 0; imgs != null && j < imgs.length(); j++)
						works.put(new JSONObject().put("work_code", String.valueOf(workCode++)).put("work_title", s.getString("mission_title"))
								.put("work_desc", s.getString("mission_desc")).put("work_img", path(imgs.getString(j))).put("work_level", "1"));
					JSONArray links = new JSONArray();
					JSONArray sentLinks = s.optJSONArray("links");
					for (int j = 0; sentLinks != null && j < sentLinks.length(); j++) {
						JSONObject l = sentLinks.getJSONObject(j);
						links.put(new JSONObject().put("link_title", l.getString("link_title")).put("link_url", path(l.getString("link_url")))
								.put("link_type", l.optString("link_type", "0")));
					}
					String thumb = s.optString("mission_thumb", "");
					missions.put(new JSONObject().put("mission_code", kept != null ? kept.getString("mission_code") : String.valueOf(missCode++))
							.put("mission_title", s.getString("mission_title")).put("mission_desc", s.getString("mission_desc"))
							.put("mission_level", "1").put("mission_thumb", thumb.isEmpty() ? kept.getString("mission_thumb") : path(thumb))
							.put("worksheets", works).put("links", links));
				}
				if (th == null) {
					th = new JSONObject().put("th_code", nextCode(server.store, "th_code")).put("user_code", user.getString("user_code"))
							.put("org_code", user.getString("org_code")).put("cat_code", "5").put("cat_name", "나의 테마")
							.put("theme_type", "1").put("th_reg_date", today());
					server.store.getJSONArray("themes").put(th);
				}
				String thumb = missions.getJSONObject(0).getString("mission_thumb");
				th.put("th_name", p.get("th_title").trim()).put("th_exp", or(p.get("th_desc"), "")).put("th_img", thumb).put("th_thum_img", thumb)
						.put("missions", missions);
				return answer("0", "saveMyTheme").put("th_code", th.getString("th_code"));
			}
		});

		// the courses of the teacher's organisation, for managing them
		server.api("Education/getEduManageList", p -> {
			JSONObject user = server.user(p);
			if (!teacher(user)) return answer("100", "getEduManageList");
			if (server.expired(user)) return answer("2000", "getEduManageList");
			JSONArray data = new JSONArray();
			JSONArray edus = server.store.getJSONArray("educations");
			for (int i = 0; i < edus.length(); i++) {
				JSONObject edu = edus.getJSONObject(i);
				JSONObject party = server.find("parties", "party_code", edu.getString("party_code"));
				if (party == null || !party.getString("org_code").equals(user.getString("org_code"))) continue;
				data.put(new JSONObject().put("edu_code", edu.getString("edu_code")).put("edu_name", edu.getString("edu_name"))
						.put("edu_exp", edu.optString("edu_exp")).put("edu_thum_img", url(edu.getString("edu_thum_img")))
						.put("th_code", edu.getString("th_code")).put("party_name", party.getString("party_name"))
						.put("edu_state", edu.optString("edu_state", "1")).put("edu_reg_date", edu.optString("edu_reg_date")));
			}
			return answer("0", "getEduManageList").put("data", data);
		});

		// starts (edu_state 1) or ends (0) a course of the teacher's organisation
		server.api("Education/setEduState", p -> {
			JSONObject user = server.user(p);
			if (!teacher(user)) return answer("100", "setEduState");
			if (server.expired(user)) return answer("2000", "setEduState");
			JSONObject edu = server.find("educations", "edu_code", p.get("edu_code"));
			JSONObject party = edu == null ? null : server.find("parties", "party_code", edu.getString("party_code"));
			if (party == null || !party.getString("org_code").equals(user.getString("org_code"))) return answer("300", "setEduState");
			if (!"0".equals(p.get("edu_state")) && !"1".equals(p.get("edu_state"))) return answer("400", "setEduState");
			edu.put("edu_state", p.get("edu_state"));
			return answer("0", "setEduState").put("edu_code", edu.getString("edu_code")).put("edu_state", p.get("edu_state"));
		});

		// the teacher's review of a submitted work (AdminMissionWorkFragment.edit_reg): the pages drawn on,
		// uploaded to the file store before, become the work's images (mission_data work_list as submitMission
		// takes it), the work is confirmed (pf_confirm "1") and its team's state of the mission becomes "4",
		// after which no second review is taken ("400"). "100" not a teacher, "101" no such work, "300" a work
		// of another organisation's course, "102" a page not in the file store
		server.api("Education/confirmPortfolio", p -> {
			JSONObject user = server.user(p);
			if (!teacher(user)) return answer("100", "confirmPortfolio");
			if (server.expired(user)) return answer("2000", "confirmPortfolio");
			synchronized (server.store) {
				JSONObject pf = server.find("portfolios", "pf_code", p.get("pf_code"));
				if (pf == null) return answer("101", "confirmPortfolio");
				if (!ownCourse(server, user, server.find("educations", "edu_code", pf.optString("edu_code")))) return answer("300", "confirmPortfolio");
				String code = pf.getString("edu_miss_code"), team = pf.optString("team_code", "-1");
				if ("4".equals(MissionApis.missionState(server, code, team))) return answer("400", "confirmPortfolio");
				JSONArray works = new JSONObject(or(p.get("mission_data"), "{}")).optJSONArray("work_list");
				JSONArray images = new JSONArray();
				for (int i = 0; works != null && i < works.length(); i++) {
					String img = path(works.getJSONObject(i).optString("work_img")), thum = path(works.getJSONObject(i).optString("work_thum_img"));
					if (!server.files.containsKey(img) || !server.files.containsKey(thum)) return answer("102", "confirmPortfolio");
					images.put(new JSONObject().put("pf_img", img).put("pf_thum_img", thum));
				}
				if (images.length() == 0) return answer("102", "confirmPortfolio");
				pf.put("images", images).put("pf_img", images.getJSONObject(0).getString("pf_img"))
						.put("pf_thum_img", images.getJSONObject(0).getString("pf_thum_img")).put("pf_confirm", "1");
				if (!server.store.has("mission_states")) server.store.put("mission_states", new JSONArray());
				JSONArray states = server.store.getJSONArray("mission_states");
				JSONObject state = null;
				for (int i = 0; i < states.length(); i++)
					if (states.getJSONObject(i).getString("edu_miss_code").equals(code) && states.getJSONObject(i).getString("team_code").equals(team))
						state = states.getJSONObject(i);
				if (state == null) states.put(state = new JSONObject().put("edu_miss_code", code).put("team_code", team));
				state.put("edu_miss_state", "4");
				return answer("0", "confirmPortfolio").put("pf_code", pf.getString("pf_code")).put("edu_miss_state", "4");
			}
		});

		// the beacon screen of a course mission (BeaconDeployActivity): the map of the teacher's organisation
		// (store: beacon_maps {org_code, map_index, map_url}, stubs/data/beacon_deploy.json), its beacons
		// (org_beacons {org_code, beacon_index, beacon_tag, uuid, major, minor}) and those placed for the
		// mission, as API 86's beacon_data. "101" no course mission of the organisation, "300" no map
		server.api("Education/getBeaconDeploy", p -> {
			JSONObject user = server.user(p);
			if (!teacher(user)) return answer("100", "getBeaconDeploy");
			if (server.expired(user)) return answer("2000", "getBeaconDeploy");
			if (!ownCourse(server, user, MissionApis.courseOf(server, p.get("edu_miss_code")))) return answer("101", "getBeaconDeploy");
			JSONObject map = server.find("beacon_maps", "org_code", user.getString("org_code"));
			if (map == null) return answer("300", "getBeaconDeploy");
			JSONArray beacons = new JSONArray();
			for (JSONObject b : orgBeacons(server, user))
				beacons.put(new JSONObject().put("beacon_index", b.getString("beacon_index")).put("beacon_tag", b.getString("beacon_tag")));
			JSONArray placed = MissionApis.beaconList(server, p.get("edu_miss_code"));
			return answer("0", "getBeaconDeploy").put("map_index", map.getString("map_index")).put("map_url", url(map.getString("map_url")))
					.put("beacon_list", beacons).put("beacon_data", placed == null ? new JSONArray() : placed);
		});

		// saves where the mission's beacons are on the organisation's map and their links: beacon_data
		// [{beacon_index, x, y (map image px), beacon_link [{beacon_link_title, beacon_link_url}]}] replaces the
		// mission's beacons (store: mission_beacons, which API 86 and 109 give); "300" another map or a beacon
		// the organisation does not have
		server.api("Education/setBeaconDeploy", p -> {
			JSONObject user = server.user(p);
			if (!teacher(user)) return answer("100", "setBeaconDeploy");
			if (server.expired(user)) return answer("2000", "setBeaconDeploy");
			String code = p.get("edu_miss_code");
			if (!ownCourse(server, user, MissionApis.courseOf(server, code))) return answer("101", "setBeaconDeploy");
			JSONObject map = server.find("beacon_maps", "org_code", user.getString("org_code"));
			if (map == null || !map.getString("map_index").equals(p.get("map_index"))) return answer("300", "setBeaconDeploy");
			JSONArray sent = new JSONArray(or(p.get("beacon_data"), "[]"));
			JSONArray placed = new JSONArray();
			for (int i = 0; i < sent.length(); i++) {
				JSONObject s = sent.getJSONObject(i), b = null;
				for (JSONObject o : orgBeacons(server, user))
					if (o.getString("beacon_index").equals(s.optString("beacon_index"))) b = o;
				if (b == null) return answer("300", "setBeaconDeploy");
				placed.put(new JSONObject().put("beacon_index", b.getString("beacon_index")).put("edu_miss_code", code)
						.put("uuid", b.getString("uuid")).put("major", b.getString("major")).put("minor", b.getString("minor"))
						.put("beacon_tag", b.getString("beacon_tag")).put("map_index", map.getString("map_index")).put("map_url", map.getString("map_url"))
						.put("x", String.valueOf(s.getInt("x"))).put("y", String.valueOf(s.getInt("y")))
						.put("beacon_link", s.optJSONArray("beacon_link") == null ? new JSONArray() : s.getJSONArray("beacon_link")));
			}
			synchronized (server.store) {
				if (!server.store.has("mission_beacons")) server.store.put("mission_beacons", new JSONArray());
				JSONArray all = server.store.getJSONArray("mission_beacons");
				for (int i = all.length() - 1; i >= 0; i--)
					if (all.getJSONObject(i).getString("edu_miss_code").equals(code)) all.remove(i);
				for (int i = 0; i < placed.length(); i++) all.put(placed.get(i));
			}
			return answer("0", "setBeaconDeploy").put("edu_miss_code", code);
		});
	}

	/** A course of a class of the teacher's organisation. */
	static boolean ownCourse(AppServer server, JSONObject user, JSONObject edu) throws Exception {
		JSONObject party = edu == null ? null : server.find("parties", "party_code", edu.getString("party_code"));
		return party != null && party.getString("org_code").equals(user.getString("org_code"));
	}

	/** The beacons of the user's organisation. */
	static java.util.List<JSONObject> orgBeacons(AppServer server, JSONObject user) throws Exception {
		java.util.List<JSONObject> list = new java.util.ArrayList<JSONObject>();
		JSONArray all = server.store.optJSONArray("org_beacons");
		for (int i = 0; all != null && i < all.length(); i++)
			if (all.getJSONObject(i).getString("org_code").equals(user.getString("org_code"))) list.add(all.getJSONObject(i));
		return list;
	}

	/** The latest work (pf_code) of the team on the course mission, or null (API 35's rows). */
	static String workOf(AppServer server, JSONObject edu, String teamCode, JSONObject mission) throws Exception {
		String code = null;
		JSONArray pfs = server.store.optJSONArray("portfolios");
		for (int i = 0; pfs != null && i < pfs.length(); i++) {
			JSONObject pf = pfs.getJSONObject(i);
			if (pf.optString("edu_code").equals(edu.getString("edu_code")) && pf.optString("team_code").equals(teamCode)
					&& pf.optString("edu_miss_code").equals(mission.getString("edu_miss_code"))
					&& (code == null || pf.optInt("pf_code") > Integer.parseInt(code))) code = pf.getString("pf_code");
		}
		return code;
	}

	static JSONObject answer(String result, String type) throws Exception {
		return new JSONObject().put("result", result).put("result_desc", "0".equals(result) ? "success" : "fail").put("type", type);
	}

	static boolean teacher(JSONObject user) {
		return user != null && ("0".equals(user.optString("user_type")) || "1".equals(user.optString("user_type")) || "4".equals(user.optString("user_type")));
	}

	static String today() {
		return new SimpleDateFormat("yyyy-MM-dd").format(new Date());
	}

	static Iterable<JSONObject> themes(AppServer server) throws Exception {
		java.util.List<JSONObject> list = new java.util.ArrayList<JSONObject>();
		JSONArray all = server.store.optJSONArray("themes");
		for (int i = 0; all != null && i < all.length(); i++) list.add(all.getJSONObject(i));
		return list;
	}

	/** A basic theme, or one of the user's own. */
	static JSONObject visibleTheme(AppServer server, JSONObject user, String thCode) throws Exception {
		JSONObject th = server.find("themes", "th_code", thCode);
		if (th == null || (th.has("user_code") && !user.getString("user_code").equals(th.getString("user_code")))) return null;
		return th;
	}

	/** One more than the largest number under the key anywhere in the store. */
	static String nextCode(Object node, String key) {
		return String.valueOf(maxOf(node, key) + 1);
	}

	private static long maxOf(Object node, String key) {
		long max = 0;
		if (node instanceof JSONObject) {
			JSONObject o = (JSONObject) node;
			for (java.util.Iterator<String> keys = o.keys(); keys.hasNext(); ) {
				String k = keys.next();
				if (k.equals(key)) {
					try {
						max = Math.max(max, Long.parseLong(o.optString(k)));
					} catch (NumberFormatException e) {
						// not a number: not a code
					}
				} else {
					max = Math.max(max, maxOf(o.opt(k), key));
				}
			}
		} else if (node instanceof JSONArray) {
			JSONArray a = (JSONArray) node;
			for (int i = 0; i < a.length(); i++) max = Math.max(max, maxOf(a.opt(i), key));
		}
		return max;
	}

	static String or(String value, String otherwise) {
		return value == null || value.isEmpty() ? otherwise : value;
	}

	private static String prefix() {
		return System.getProperty("soldelix.server", "http://127.0.0.1:18080/");
	}

	/** A stored file's download address (stored paths are bucket/key, as in seed.json). */
	static String url(String path) {
		return path.startsWith("http") ? path : prefix() + path;
	}

	/** A download address of this server as the stored bucket/key path; other addresses as they are. */
	static String path(String url) {
		return url.startsWith(prefix()) ? url.substring(prefix().length()) : url;
	}
}
