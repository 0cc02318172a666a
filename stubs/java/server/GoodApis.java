// Part of the replacement for the app's own server (see AppServer and README).
package server;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * The replacement server's calls for good works and portfolios: the good list of a class (API 100)
 * and the classes it may show, a work's pages (API 92, every sub-operation) and attachments (API
 * 139), liking a work (API 143 check, setGoodPortfolio), and the portfolio page of a course (API
 * 131) with its course picker.
 *
 * Works are the store's "portfolios" (see ProgressApis and MissionApis' submit: pf_code, edu_code,
 * team_code, user_code, miss_code, edu_miss_code, and where recorded theme_type, pf_img,
 * pf_thum_img, images[] {pf_img, pf_thum_img}, pf_desc, pf_count (its likes), pf_reg_date,
 * pf_confirm?). A work without images shows one page: its pf_img, else its mission's picture.
 * Store of its own (stubs/data/good.json): portfolio_attachments[] {attach_code, pf_code,
 * pf_link_title, pf_link (a web address, or a file store key), pf_link_type ("0" web link, "2"
 * file)}, portfolio_likes[] {user_code, pf_code, edu_miss_code}. A user likes one work of a course
 * mission once (API 143 asks by edu_miss_code); each like adds one to the work's pf_count.
 * A parent (user_type 3) sees as its chosen child (HomeApis.actor).
 */
class GoodApis {

	static void install(AppServer server) {
		// API 100: the works of a class, most liked first (then the newest), a page of "length" at a
		// time; flag "1" only the user's own. "300" for a class the user may not choose (see below).
		server.api("Category/getGoodPortfolioListThatIsPaging", p -> {
			JSONObject user = server.user(p);
			if (user == null) return list("100");
			if (server.expired(user)) return list("2000");
			JSONObject who = HomeApis.actor(server, user);
			JSONObject party = server.find("parties", "party_code", p.get("party_code"));
			if (party == null || !party.getString("org_code").equals(p.get("org_code"))
					|| !party.getString("org_code").equals(who.optString("org_code"))) return list("300");
			List<JSONObject> works = new ArrayList<JSONObject>();
			JSONArray pfs = server.store.optJSONArray("portfolios");
			for (int i = 0; pfs != null && i < pfs.length(); i++) {
				JSONObject pf = pfs.getJSONObject(i);
				JSONObject edu = server.find("educations", "edu_code", pf.optString("edu_code"));
				if (edu == null || !edu.optString("party_code").equals(party.getString("party_code"))) continue;
				if ("1".equals(p.get("flag")) && !pf.optString("user_code").equals(who.getString("user_code"))) continue;
				works.add(pf);
			}
			works.sort((a, b) -> a.optInt("pf_count", 0) != b.optInt("pf_count", 0) ? b.optInt("pf_count", 0) - a.optInt("pf_count", 0)
					: b.optInt("pf_code") - a.optInt("pf_code"));
			int length = Integer.parseInt(p.getOrDefault("length", "25")), from = Integer.parseInt(p.getOrDefault("page", "0")) * length;
			JSONObject answer = list("0");
			for (int i = Math.max(from, 0); i < works.size() && i < from + length; i++) {
				JSONObject pf = works.get(i);
				JSONObject author = server.find("users", "user_code", pf.optString("user_code"));
				JSONObject mission = MissionApis.mission(server, pf.optString("edu_miss_code"));
				answer.getJSONArray("portfolio_info").put(new JSONObject().put("pf_code", pf.getString("pf_code"))
						.put("miss_thum_img", thumb(pf, mission)).put("miss_name", mission == null ? "" : mission.getString("mission_title"))
						.put("party_name", party.getString("party_name")).put("user_name", author == null ? "" : author.getString("user_name"))
						.put("pf_count", String.valueOf(pf.optInt("pf_count", 0))));
			}
			return answer;
		});

		// GoodOrgActivity: the classes whose good works the user may see, those of its (child's) organisation
		server.api("Category/getGoodOrgList", p -> {
			JSONObject user = server.user(p);
			if (user == null) return new JSONObject().put("result", "100");
			JSONObject who = HomeApis.actor(server, user);
			JSONObject org = server.find("orgs", "org_code", who.optString("org_code"));
			JSONArray data = new JSONArray();
			JSONArray parties = server.store.getJSONArray("parties");
			for (int i = 0; org != null && i < parties.length(); i++) {
				JSONObject party = parties.getJSONObject(i);
				if (party.getString("org_code").equals(org.getString("org_code")))
					data.put(new JSONObject().put("org_code", org.getString("org_code")).put("org_name", org.getString("org_name"))
							.put("party_code", party.getString("party_code")).put("party_name", party.getString("party_name")));
			}
			return new JSONObject().put("result", "0").put("data", data);
		});

		// API 92: a work's pages, one per image, with its team's state of the mission and the asking user's type
		server.api("Category/getPortfolioList", p -> {
			JSONObject user = server.user(p);
			if (user == null) return new JSONObject().put("result", "100");
			JSONObject pf = server.find("portfolios", "pf_code", p.get("pf_code"));
			if (pf == null) return new JSONObject().put("result", "101");
			JSONObject edu = server.find("educations", "edu_code", pf.optString("edu_code"));
			JSONObject mission = MissionApis.mission(server, pf.optString("edu_miss_code"));
			JSONArray images = pf.optJSONArray("images");
			if (images == null || images.length() == 0)
				images = new JSONArray().put(new JSONObject().put("pf_img", pf.optString("pf_img", mission == null ? "" : mission.optString("mission_thumb"))));
			JSONArray pages = new JSONArray();
			for (int i = 0; i < images.length(); i++) {
				JSONObject img = images.getJSONObject(i);
				pages.put(new JSONObject().put("pf_code", pf.getString("pf_code")).put("edu_code", pf.optString("edu_code"))
						.put("team_code", pf.optString("team_code")).put("edu_miss_code", pf.optString("edu_miss_code"))
						.put("user_code", pf.optString("user_code")).put("miss_code", pf.optString("miss_code"))
						.put("pf_count", String.valueOf(pf.optInt("pf_count", 0))).put("pf_reg_date", pf.optString("pf_reg_date"))
						.put("pf_group", pf.getString("pf_code"))
						.put("theme_type", pf.optString("theme_type", edu == null ? "0" : edu.optString("theme_type", "0")))
						.put("pf_img", MissionApis.fileUrl(img.getString("pf_img")))
						.put("pf_thum_img", MissionApis.fileUrl(img.optString("pf_thum_img", img.getString("pf_img")))));
			}
			return new JSONObject().put("result", "0").put("user_type", user.optString("user_type"))
					.put("edu_miss_state", MissionApis.missionState(server, pf.optString("edu_miss_code"), pf.optString("team_code")))
					.put("pf_confirm", pf.optString("pf_confirm", "0")).put("portfolio_info", pages);
		});

		// API 139: a work's attachments; a work without any gets no "data" (the app then hides its link button)
		server.api("Education/getPortfolioAttachment", p -> {
			if (server.user(p) == null) return new JSONObject().put("result", "100");
			JSONArray data = new JSONArray();
			JSONArray all = server.store.optJSONArray("portfolio_attachments");
			for (int i = 0; all != null && i < all.length(); i++) {
				JSONObject a = all.getJSONObject(i);
				if (!a.getString("pf_code").equals(p.get("pf_code"))) continue;
				String type = a.getString("pf_link_type");
				data.put(new JSONObject().put("attach_code", a.getString("attach_code")).put("pf_group", a.getString("pf_code"))
						.put("pf_link_title", a.getString("pf_link_title")).put("pf_link_type", type)
						.put("pf_link", "0".equals(type) ? a.getString("pf_link") : MissionApis.fileUrl(a.getString("pf_link"))));
			}
			JSONObject answer = new JSONObject().put("result", "0");
			return data.length() == 0 ? answer : answer.put("data", data);
		});

		// API 143: "1208" when the user has liked a work of this course mission, "200" when it may
		server.api("Category/getGoodPortfolioCheck", p -> {
			JSONObject user = server.user(p);
			if (user == null) return new JSONObject().put("result", "100");
			return new JSONObject().put("result", liked(server, user, p.get("edu_miss_code")) ? "1208" : "200");
		});

		// GoodMissionFragment.sendAPI: the like, once per user and course mission ("1208" given before,
		// "101" no such work of that mission); the work's pf_count goes up by one
		server.api("Category/setGoodPortfolio", p -> {
			JSONObject user = server.user(p);
			if (user == null) return new JSONObject().put("result", "100");
			JSONObject pf = server.find("portfolios", "pf_code", p.get("pf_code"));
			if (pf == null || !pf.optString("edu_miss_code").equals(p.get("edu_miss_code"))) return new JSONObject().put("result", "101");
			synchronized (server.store) {
				if (liked(server, user, p.get("edu_miss_code"))) return new JSONObject().put("result", "1208");
				if (!server.store.has("portfolio_likes")) server.store.put("portfolio_likes", new JSONArray());
				server.store.getJSONArray("portfolio_likes").put(new JSONObject().put("user_code", user.getString("user_code"))
						.put("pf_code", pf.getString("pf_code")).put("edu_miss_code", pf.getString("edu_miss_code")));
				pf.put("pf_count", String.valueOf(pf.optInt("pf_count", 0) + 1));
			}
			return new JSONObject().put("result", "200").put("pf_count", pf.getString("pf_count"));
		});

		// API 131: the works of a course of the user's (child's) class: a student's or parent's those of
		// the team it sends, which must be its own team in the course ("2005" when it has none there);
		// a teacher's all of them. "300" no such course.
		server.api("Category/getTeamPortfolioList", p -> {
			JSONObject user = server.user(p);
			if (user == null) return new JSONObject().put("result", "100");
			if (server.expired(user)) return new JSONObject().put("result", "2000");
			JSONObject edu = HomeApis.course(server, user, p.get("edu_code"));
			if (edu == null) return new JSONObject().put("result", "300").put("portfolio_info", new JSONArray());
			String type = user.optString("user_type");
			JSONObject team = HomeApis.teamOf(edu, HomeApis.actor(server, user).getString("user_code"));
			boolean member = "2".equals(type) || "3".equals(type);
			if (member && (team == null || !team.getString("team_code").equals(p.get("team_code"))))
				return new JSONObject().put("result", "2005");
			JSONArray list = new JSONArray();
			JSONArray pfs = server.store.optJSONArray("portfolios");
			for (int i = 0; pfs != null && i < pfs.length(); i++) {
				JSONObject pf = pfs.getJSONObject(i);
				if (!pf.optString("edu_code").equals(edu.getString("edu_code"))) continue;
				if (member && !pf.optString("team_code").equals(team.getString("team_code"))) continue;
				JSONObject author = server.find("users", "user_code", pf.optString("user_code"));
				JSONObject mission = MissionApis.mission(server, pf.optString("edu_miss_code"));
				JSONObject theirs = null;
				JSONArray teams = edu.optJSONArray("teams");
				for (int t = 0; teams != null && t < teams.length(); t++)
					if (teams.getJSONObject(t).getString("team_code").equals(pf.optString("team_code"))) theirs = teams.getJSONObject(t);
				list.put(new JSONObject().put("pf_code", pf.getString("pf_code")).put("miss_thum_img", thumb(pf, mission))
						.put("miss_name", mission == null ? "" : mission.getString("mission_title"))
						.put("team_name", theirs == null ? "" : theirs.getString("team_name"))
						.put("user_name", author == null ? "" : author.getString("user_name")));
			}
			return new JSONObject().put("result", "0").put("portfolio_info", list);
		});

		// PortEduListActivity: the running courses of the user's (child's) class, each with its team there ("" none)
		server.api("Category/getPortfolioEduList", p -> {
			JSONObject user = server.user(p);
			if (user == null) return new JSONObject().put("result", "100");
			JSONObject who = HomeApis.actor(server, user);
			JSONArray data = new JSONArray();
			for (JSONObject edu : HomeApis.courses(server, who.optString("party_code"))) {
				JSONObject team = HomeApis.teamOf(edu, who.getString("user_code"));
				data.put(new JSONObject().put("edu_code", edu.getString("edu_code")).put("edu_name", edu.getString("edu_name"))
						.put("edu_exp", edu.optString("edu_exp")).put("cat_name", edu.optString("cat_name"))
						.put("edu_thum_img", MissionApis.fileUrl(edu.optString("edu_thum_img", edu.optString("edu_img"))))
						.put("theme_type", edu.optString("theme_type")).put("team_code", team == null ? "" : team.getString("team_code")));
			}
			return new JSONObject().put("result", "0").put("data", data);
		});
	}

	static JSONObject list(String result) throws Exception {
		return new JSONObject().put("result", result).put("portfolio_info", new JSONArray());
	}

	/** A work's picture for the lists: its thumbnail, else its image, else its mission's picture. */
	static String thumb(JSONObject pf, JSONObject mission) {
		String img = pf.optString("pf_thum_img", pf.optString("pf_img"));
		if (img.isEmpty() && mission != null) img = mission.optString("mission_thumb");
		return MissionApis.fileUrl(img);
	}

	static boolean liked(AppServer server, JSONObject user, String eduMissCode) throws Exception {
		JSONArray likes = server.store.optJSONArray("portfolio_likes");
		for (int i = 0; likes != null && i < likes.length(); i++)
			if (likes.getJSONObject(i).getString("user_code").equals(user.getString("user_code"))
					&& likes.getJSONObject(i).getString("edu_miss_code").equals(eduMissCode)) return true;
		return false;
	}
}
