// Part of the replacement for the app's own server (see AppServer and README).
package server;

import org.json.JSONArray;
import org.json.JSONObject;

import java.time.LocalDate;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * The replacement server's calls for the home screen: the user's organisation and
 * class, the class's courses, entering a course (team or personal), the drawer's profile, the
 * class change and the parent/child list, and the progress and ranking panels.
 *
 * Store used: users, orgs, parties, educations (edu_state "0" = ended, hidden from the home list;
 * team_type "team" or "personal"; teams[] {team_code, team_name, members[user_code],
 * max_members?}; max_members? on a personal course caps its participants), portfolios (see
 * ProgressApis; pf_count = its likes, pf_img = its image). A parent (user_type 3) acts for its
 * chosen child (users[].children[0]): the child's class, team and progress. Attendance
 * (stubs/data/beacon.json): attendance_beacons[] {org_code, uuid, major, minor, tag}, attendances[]
 * {user_code, org_code, commute_type, commute_time}.
 */
class HomeApis {

	static void install(AppServer server) {
		// API 104: the user's organisation, class and attendance state
		server.api("Education/findUserOrgParty", p -> {
			JSONObject user = server.user(p);
			if (user == null) return answer("100", "findUserParty");
			JSONObject who = actor(server, user);
			JSONObject party = server.find("parties", "party_code", who.optString("party_code"));
			JSONObject org = server.find("orgs", "org_code", who.optString("org_code"));
			JSONObject a = answer("0", "findUserParty")
					.put("user_org_code", who.optString("user_org_code")).put("party_code", who.optString("party_code"))
					.put("party_name", party == null ? "" : party.getString("party_name")).put("org_code", who.optString("org_code"))
					.put("org_name", org == null ? "" : org.getString("org_name")).put("user_name", who.optString("user_name"));
			if ("3".equals(user.optString("user_type")))
				a.put("parent_code", user.getString("user_code")).put("parent_user_name", user.getString("user_name"))
						.put("parent_user_email", user.getString("user_email"));
			// the organisation's attendance beacons (none: the key is left out, which hides attendance) and
			// whether the student went in / left on the device's day
			JSONArray beacons = new JSONArray();
			JSONArray all = server.store.optJSONArray("attendance_beacons");
			for (int i = 0; all != null && i < all.length(); i++)
				if (all.getJSONObject(i).optString("org_code").equals(who.optString("org_code"))) beacons.put(all.getJSONObject(i));
			if (beacons.length() > 0) a.put("attendance_list", beacons);
			String day = p.get("device_time") != null && p.get("device_time").length() >= 10 ? p.get("device_time").substring(0, 10)
					: LocalDate.now().format(java.time.format.DateTimeFormatter.ofPattern("yyyy_MM_dd"));
			JSONObject go = commute(server, who.optString("user_code"), "0", day), leave = commute(server, who.optString("user_code"), "1", day);
			a.put("attendance_go", go == null ? "0" : "1").put("attendance_go_time", go == null ? "0" : go.getString("commute_time"))
					.put("attendance_leave", leave == null ? "0" : "1").put("attendance_leave_time", leave == null ? "0" : leave.getString("commute_time"));
			return a;
		});

		// API 1001: a student's arrival (commute_type "0") or leaving ("1") at commute_time (yyyy_MM_dd_HH_mm_ss,
		// device time), once a day each (store: attendances); "100" not a student, "101" already recorded
		server.api("attend/sendCommute", p -> {
			JSONObject user = server.user(p);
			if (user == null || !"2".equals(user.optString("user_type"))) return answer("100", "sendCommute");
			String type = p.get("commute_type"), time = p.get("commute_time");
			if (!"0".equals(type) && !"1".equals(type) || time == null || !time.matches("\\d{4}_\\d{2}_\\d{2}_\\d{2}_\\d{2}_\\d{2}"))
				return answer("999", "sendCommute");
			synchronized (server.store) {
				if (commute(server, user.getString("user_code"), type, time.substring(0, 10)) != null) return answer("101", "sendCommute");
				if (!server.store.has("attendances")) server.store.put("attendances", new JSONArray());
				server.store.getJSONArray("attendances").put(new JSONObject().put("user_code", user.getString("user_code"))
						.put("org_code", user.optString("org_code")).put("commute_type", type).put("commute_time", time));
			}
			return answer("0", "sendCommute");
		});

		// API 105: the running courses of the class
		server.api("Education/findUserEducation", p -> {
			JSONObject user = server.user(p);
			if (user == null) return answer("100", "findUserEducation");
			JSONArray list = new JSONArray();
			for (JSONObject edu : courses(server, actor(server, user).optString("party_code"))) {
				String thumb = edu.optString("edu_thum_img");
				list.put(new JSONObject().put("edu_code", edu.getString("edu_code")).put("edu_name", edu.getString("edu_name"))
						.put("edu_exp", edu.optString("edu_exp")).put("edu_img", fileUrl(edu.getString("edu_img")))
						.put("edu_thum_img", thumb.isEmpty() ? "" : fileUrl(thumb))
						.put("cat_code", edu.optString("cat_code")).put("cat_name", edu.optString("cat_name"))
						.put("th_code", edu.optString("th_code")).put("th_name", edu.optString("th_name"))
						.put("theme_type", edu.optString("theme_type")));
			}
			// no course: the key is left out, which the app reads as "no course"
			return list.length() == 0 ? answer("0", "findUserEducation") : answer("0", "findUserEducation").put("edu_codes", list);
		});

		// API 106: whether the user has a team in the course
		server.api("Education/takePartEducation", p -> {
			JSONObject user = server.user(p);
			if (user == null) return answer("100", "takePartEducation");
			if (server.expired(user)) return answer("2000", "takePartEducation");
			JSONObject edu = course(server, user, p.get("edu_code"));
			if (edu == null) return answer("300", "takePartEducation");
			JSONObject team = teamOf(edu, actor(server, user).getString("user_code"));
			return answer("0", "takePartEducation").put("isteam", team == null ? "0" : "1")
					.put("team_code", team == null ? "null" : team.getString("team_code"))
					.put("team_name", team == null ? "" : team.getString("team_name")).put("team_type", edu.optString("team_type"));
		});

		// API 108: the teams of a team course
		server.api("Education/choiceEduTeam", p -> {
			JSONObject user = server.user(p);
			if (user == null) return answer("100", "choiceEduTeam");
			JSONObject edu = course(server, user, p.get("edu_code"));
			JSONArray list = new JSONArray();
			JSONArray teams = edu == null ? null : edu.optJSONArray("teams");
			for (int i = 0; teams != null && i < teams.length(); i++)
				list.put(new JSONObject().put("edu_code", edu.getString("edu_code")).put("team_code", teams.getJSONObject(i).getString("team_code"))
						.put("team_name", teams.getJSONObject(i).getString("team_name")));
			return answer("0", "choiceEduTeam").put("edu_codes", list);
		});

		// API 107: joins the chosen team (team course) or a team of one's own (personal course, no
		// team_code); "4000" when the team or the course is full
		server.api("Education/takePartTeam", p -> {
			JSONObject user = server.user(p);
			if (user == null) return answer("100", "takePartTeam");
			if (server.expired(user)) return answer("2000", "takePartTeam");
			if ("3".equals(user.optString("user_type"))) return answer("200", "takePartTeam");
			JSONObject edu = course(server, user, p.get("edu_code"));
			if (edu == null) return answer("300", "takePartTeam");
			synchronized (server.store) {
				String me = user.getString("user_code");
				JSONArray teams = edu.optJSONArray("teams");
				if (teams == null) edu.put("teams", teams = new JSONArray());
				JSONObject now = teamOf(edu, me);
				String code = p.get("team_code");
				if (code == null || code.isEmpty()) {
					if (now != null) return answer("0", "takePartTeam").put("team_code", now.getString("team_code"));
					if (edu.has("max_members") && teams.length() >= edu.getInt("max_members")) return answer("4000", "takePartTeam");
					JSONObject team = new JSONObject().put("team_code", nextTeamCode(server)).put("team_name", user.getString("user_name"))
							.put("members", new JSONArray().put(me));
					teams.put(team);
					return answer("0", "takePartTeam").put("team_code", team.getString("team_code"));
				}
				JSONObject team = null;
				for (int i = 0; i < teams.length(); i++)
					if (teams.getJSONObject(i).getString("team_code").equals(code)) team = teams.getJSONObject(i);
				if (team == null) return answer("400", "takePartTeam");
				if (team != now) {
					JSONArray members = team.optJSONArray("members");
					if (members == null) team.put("members", members = new JSONArray());
					if (team.has("max_members") && members.length() >= team.getInt("max_members")) return answer("4000", "takePartTeam");
					if (now != null) remove(now.getJSONArray("members"), me);
					members.put(me);
				}
				return answer("0", "takePartTeam").put("team_code", code);
			}
		});

		// API 127: the signed-in account, for the drawer header
		server.api("user/getProfileList", p -> {
			JSONObject user = server.user(p);
			if (user == null) return answer("100", "getProfileList");
			return answer("0", "getProfileList").put("profile_info", new JSONArray().put(profile(server, user)));
		});

		// ProfileActvity: changes the account's name
		server.api("user/setProfile", p -> {
			JSONObject user = server.user(p);
			if (user == null) return answer("100", "setProfile");
			String name = p.get("user_name") == null ? "" : p.get("user_name").trim();
			if (name.isEmpty()) return answer("300", "setProfile");
			user.put("user_name", name);
			return answer("0", "setProfile");
		});

		// ChangeClassActvity: the classes of the user's organisation, the user's own marked
		server.api("user/getPartyList", p -> {
			JSONObject user = server.user(p);
			if (user == null) return answer("100", "getPartyList");
			JSONArray list = new JSONArray();
			JSONArray parties = server.store.getJSONArray("parties");
			for (int i = 0; i < parties.length(); i++) {
				JSONObject party = parties.getJSONObject(i);
				if (!party.getString("org_code").equals(user.optString("org_code"))) continue;
				list.put(new JSONObject().put("party_code", party.getString("party_code")).put("party_name", party.getString("party_name"))
						.put("is_mine", party.getString("party_code").equals(user.optString("party_code")) ? "1" : "0"));
			}
			return answer("0", "getPartyList").put("party_info", list);
		});

		// ChangeClassActvity: moves the user to another class of its organisation
		server.api("user/changeParty", p -> {
			JSONObject user = server.user(p);
			if (user == null) return answer("100", "changeParty");
			JSONObject party = server.find("parties", "party_code", p.get("party_code"));
			if (party == null || !party.getString("org_code").equals(user.optString("org_code"))) return answer("300", "changeParty");
			user.put("party_code", party.getString("party_code"));
			return answer("0", "changeParty");
		});

		// ParentNameListActivity: a parent's children, or a student's parents
		server.api("user/getFamilyList", p -> {
			JSONObject user = server.user(p);
			if (user == null) return answer("100", "getFamilyList");
			JSONArray list = new JSONArray();
			JSONArray users = server.store.getJSONArray("users");
			for (int i = 0; i < users.length(); i++) {
				JSONObject other = users.getJSONObject(i);
				JSONArray children = "3".equals(user.optString("user_type")) ? user.optJSONArray("children") : other.optJSONArray("children");
				String child = "3".equals(user.optString("user_type")) ? other.getString("user_code") : user.getString("user_code");
				if ("3".equals(user.optString("user_type")) == "3".equals(other.optString("user_type"))) continue;
				for (int j = 0; children != null && j < children.length(); j++)
					if (children.getString(j).equals(child)) list.put(profile(server, other));
			}
			return answer("0", "getFamilyList").put("family_info", list);
		});

		// API 146: per theme of the class's courses, the user's (team's) score and the average of all teams
		server.api("Education/getProgressThemeAvg", p -> {
			JSONObject user = server.user(p);
			if (user == null) return answer("100", "getProgressThemeAvgWhenStudent").put("data", new JSONArray());
			JSONObject who = actor(server, user);
			JSONArray data = new JSONArray();
			List<String> themes = new ArrayList<String>();
			List<JSONObject> edus = courses(server, who.optString("party_code"));
			for (JSONObject edu : edus) if (!themes.contains(edu.optString("th_code"))) themes.add(edu.optString("th_code"));
			for (String th : themes) {
				int missions = 0, mine = 0, rates = 0, teamCount = 0;
				JSONObject first = null;
				for (JSONObject edu : edus) {
					if (!th.equals(edu.optString("th_code"))) continue;
					if (first == null) first = edu;
					JSONArray ms = edu.optJSONArray("missions");
					missions += ms == null ? 0 : ms.length();
					JSONObject team = teamOf(edu, who.getString("user_code"));
					if (team != null) mine += done(server, edu, team.getString("team_code"));
					JSONArray teams = edu.optJSONArray("teams");
					for (int i = 0; teams != null && i < teams.length(); i++, teamCount++)
						rates += rate(server, edu, teams.getJSONObject(i).getString("team_code"));
				}
				data.put(new JSONObject().put("th_name", first.optString("th_name")).put("th_thum_img", fileUrl(first.optString("edu_thum_img")))
						.put("my_score", String.valueOf(missions == 0 ? 0 : mine * 100 / missions))
						.put("all_score", String.valueOf(teamCount == 0 ? 0 : rates / teamCount)));
			}
			return answer("0", "getProgressThemeAvgWhenStudent").put("data", data);
		});

		// API 148: per course of the teacher's class, the teams' average rate and how many are below / at or above it
		server.api("Education/getProgressMissionAvg", p -> {
			JSONObject user = server.user(p);
			if (user == null) return answer("100", "getProgressThemeAvg").put("data", new JSONArray());
			JSONArray data = new JSONArray();
			for (JSONObject edu : courses(server, user.optString("party_code"))) {
				JSONArray teams = edu.optJSONArray("teams");
				int n = teams == null ? 0 : teams.length(), sum = 0, joined = 0, low = 0;
				int[] rates = new int[n];
				for (int i = 0; i < n; i++) {
					rates[i] = rate(server, edu, teams.getJSONObject(i).getString("team_code"));
					sum += rates[i];
					JSONArray members = teams.getJSONObject(i).optJSONArray("members");
					if (members != null && members.length() > 0) joined++;
				}
				int avg = n == 0 ? 0 : sum / n;
				for (int r : rates) if (r < avg) low++;
				data.put(new JSONObject().put("th_thum_img", fileUrl(edu.optString("edu_thum_img"))).put("th_name", edu.optString("th_name"))
						.put("miss_name", edu.getString("edu_name")).put("team_type", "personal".equals(edu.optString("team_type")) ? "1" : "0")
						.put("team_count", String.valueOf(n)).put("tatal_team_count", String.valueOf(n)).put("attend_count", String.valueOf(joined))
						.put("avg_Low_Count", String.valueOf(low)).put("avg_High_Count", String.valueOf(n - low)).put("all_score", String.valueOf(avg)));
			}
			return answer("0", "getProgressThemeAvg").put("data", data);
		});

		// API 147: the course's three most liked works
		server.api("Education/getPortfolioRanking", p -> {
			JSONObject user = server.user(p);
			if (user == null) return answer("100", "getPortfolioRanking");
			JSONObject edu = course(server, user, p.get("edu_code"));
			if (edu == null) return answer("300", "getPortfolioRanking");
			List<JSONObject> works = new ArrayList<JSONObject>();
			JSONArray pfs = server.store.optJSONArray("portfolios");
			for (int i = 0; pfs != null && i < pfs.length(); i++)
				if (pfs.getJSONObject(i).optString("edu_code").equals(edu.getString("edu_code"))) works.add(pfs.getJSONObject(i));
			// most likes first; equal likes keep the order of submission
			works.sort((a, b) -> b.optInt("pf_count", 0) - a.optInt("pf_count", 0));
			JSONArray data = new JSONArray();
			for (JSONObject pf : works.subList(0, Math.min(3, works.size()))) {
				JSONObject author = server.find("users", "user_code", pf.optString("user_code"));
				JSONObject party = server.find("parties", "party_code", edu.getString("party_code"));
				JSONObject org = party == null ? null : server.find("orgs", "org_code", party.getString("org_code"));
				JSONObject mission = MissionApis.mission(server, pf.optString("edu_miss_code"));
				String img = pf.optString("pf_img");
				if (img.isEmpty() && mission != null) img = mission.optString("mission_thumb");
				data.put(new JSONObject().put("pf_code", pf.getString("pf_code")).put("pf_img", fileUrl(img))
						.put("miss_name", mission == null ? "" : mission.getString("mission_title"))
						.put("user_name", author == null ? "" : author.getString("user_name"))
						.put("party_name", party == null ? "" : party.getString("party_name"))
						.put("org_name", org == null ? "" : org.getString("org_name"))
						.put("edu_miss_good", String.valueOf(pf.optInt("pf_count", 0))));
			}
			return answer("0", "getPortfolioRanking").put("data", data);
		});
	}

	static JSONObject answer(String result, String type) throws Exception {
		return new JSONObject().put("result", result).put("result_desc", "").put("type", type);
	}

	/** The user the home screen is about: a parent's chosen child, otherwise the user. */
	static JSONObject actor(AppServer server, JSONObject user) throws Exception {
		JSONArray children = user.optJSONArray("children");
		if ("3".equals(user.optString("user_type")) && children != null && children.length() > 0) {
			JSONObject child = server.find("users", "user_code", children.getString(0));
			if (child != null) return child;
		}
		return user;
	}

	/** The user's arrival ("0") or leaving ("1") recorded on the day (yyyy_MM_dd), or null. */
	static JSONObject commute(AppServer server, String userCode, String type, String day) throws Exception {
		JSONArray list = server.store.optJSONArray("attendances");
		for (int i = 0; list != null && i < list.length(); i++) {
			JSONObject c = list.getJSONObject(i);
			if (c.getString("user_code").equals(userCode) && c.getString("commute_type").equals(type) && c.getString("commute_time").startsWith(day))
				return c;
		}
		return null;
	}

	/** The running courses of a class, in the store's order. */
	static List<JSONObject> courses(AppServer server, String partyCode) throws Exception {
		List<JSONObject> list = new ArrayList<JSONObject>();
		JSONArray edus = server.store.optJSONArray("educations");
		for (int i = 0; edus != null && i < edus.length(); i++) {
			JSONObject edu = edus.getJSONObject(i);
			if (edu.optString("party_code").equals(partyCode) && !"0".equals(edu.optString("edu_state"))) list.add(edu);
		}
		return list;
	}

	/** A course of the user's (or the chosen child's) class, or null. */
	static JSONObject course(AppServer server, JSONObject user, String eduCode) throws Exception {
		for (JSONObject edu : courses(server, actor(server, user).optString("party_code")))
			if (edu.getString("edu_code").equals(eduCode)) return edu;
		return null;
	}

	static JSONObject teamOf(JSONObject edu, String userCode) throws Exception {
		JSONArray teams = edu.optJSONArray("teams");
		for (int i = 0; teams != null && i < teams.length(); i++) {
			JSONArray members = teams.getJSONObject(i).optJSONArray("members");
			for (int j = 0; members != null && j < members.length(); j++)
				if (members.getString(j).equals(userCode)) return teams.getJSONObject(i);
		}
		return null;
	}

	/** How many of the course's missions the team has submitted. */
	static int done(AppServer server, JSONObject edu, String teamCode) throws Exception {
		JSONArray ms = edu.optJSONArray("missions");
		int n = 0;
		for (int i = 0; ms != null && i < ms.length(); i++)
			if (ProgressApis.submitted(server, edu, teamCode, ms.getJSONObject(i))) n++;
		return n;
	}

	/** The team's share of the course's missions submitted, in whole percent. */
	static int rate(AppServer server, JSONObject edu, String teamCode) throws Exception {
		JSONArray ms = edu.optJSONArray("missions");
		return ms == null || ms.length() == 0 ? 0 : done(server, edu, teamCode) * 100 / ms.length();
	}

	static String nextTeamCode(AppServer server) throws Exception {
		int max = 0;
		JSONArray edus = server.store.optJSONArray("educations");
		for (int i = 0; edus != null && i < edus.length(); i++) {
			JSONArray teams = edus.getJSONObject(i).optJSONArray("teams");
			for (int j = 0; teams != null && j < teams.length(); j++)
				max = Math.max(max, Integer.parseInt(teams.getJSONObject(j).getString("team_code")));
		}
		return String.valueOf(max + 1);
	}

	static void remove(JSONArray list, String value) throws Exception {
		for (int i = list.length() - 1; i >= 0; i--)
			if (list.getString(i).equals(value)) list.remove(i);
	}

	/** One account as the profile calls give it. */
	static JSONObject profile(AppServer server, JSONObject user) throws Exception {
		JSONObject party = server.find("parties", "party_code", user.optString("party_code"));
		JSONObject org = server.find("orgs", "org_code", user.optString("org_code"));
		return new JSONObject().put("user_code", user.getString("user_code")).put("user_email", user.getString("user_email"))
				.put("user_name", user.getString("user_name")).put("user_type", user.getString("user_type"))
				.put("org_code", user.optString("org_code")).put("org_name", org == null ? "" : org.getString("org_name"))
				.put("party_code", user.optString("party_code")).put("party_name", party == null ? "" : party.getString("party_name"));
	}

	/** The address the app fetches a stored file from: the server's own file store. */
	static String fileUrl(String key) {
		return key.startsWith("http") ? key : System.getProperty("soldelix.server", "http://127.0.0.1:18080/") + key;
	}
}
