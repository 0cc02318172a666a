// Part of the replacement for the app's own server (see AppServer and README).
package server;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

/**
 * The replacement server's calls for the messenger: room lists, rooms and their messages.
 * Rooms live in the store's "rooms" (stubs/data/messenger.json): room_code, room_type ("0" a
 * course's mission room, "1" a personal room), edu_code (none for a community room, which has
 * "community": true), room_title, members (user codes), messages ({user_code, text, datetime in
 * epoch seconds; an image or video message also has attach_type, file_url, thumb_url, video_duration in ms})
 * and unread ({user_code: count}); "room_seq" is the last room code given.
 */
class MessengerApis {

	static void install(AppServer server) {
		installRoom(server);

		// the room list of a course: room_type 0 (mission rooms) or 1 (personal rooms) the user belongs to
		server.api("Chat/getRoomList", p -> {
			JSONObject user = server.user(p);
			if (user == null) return new JSONObject().put("result", "1");
			if (server.expired(user)) return new JSONObject().put("result", "2000");
			synchronized (server.store) {
				JSONArray data = new JSONArray();
				for (JSONObject room : rooms(server))
					if (!room.optBoolean("community") && room.optString("room_type").equals(p.get("room_type"))
							&& room.optString("edu_code").equals(p.get("edu_code")) && isMember(server, room, user))
						data.put(row(server, room, user));
				return new JSONObject().put("result", "0").put("data", data);
			}
		});

		// the community rooms (teachers, students and parents) the user belongs to
		server.api("community/getRoomList", p -> {
			JSONObject user = server.user(p);
			if (user == null) return new JSONObject().put("result", "1");
			synchronized (server.store) {
				JSONArray data = new JSONArray();
				for (JSONObject room : rooms(server))
					if (room.optBoolean("community") && isMember(server, room, user)) data.put(row(server, room, user));
				return new JSONObject().put("result", "0").put("data", data);
			}
		});

		// who can be invited to a personal room of the course: its party's users and the course's teams
		server.api("Chat/getEduUser", p -> {
			JSONObject user = server.user(p);
			JSONObject edu = server.find("educations", "edu_code", p.get("edu_code"));
			if (user == null || edu == null) return new JSONObject().put("result", "1");
			JSONArray users = new JSONArray();
			JSONArray all = server.store.getJSONArray("users");
			for (int i = 0; i < all.length(); i++) {
				JSONObject u = all.getJSONObject(i);
				if (u.optString("user_code").equals(user.optString("user_code")) || u.optString("user_type").equals("3")
						|| !u.optString("party_code").equals(edu.optString("party_code"))) continue;
				JSONObject team = teamOf(edu, u.optString("user_code"));
				users.put(new JSONObject().put("user_code", u.optString("user_code")).put("user_name", u.optString("user_name"))
						.put("team_code", team == null ? "" : team.optString("team_code"))
						.put("team_name", team == null ? "" : team.optString("team_name")));
			}
			JSONArray teams = new JSONArray();
			JSONArray eduTeams = edu.optJSONArray("teams");
			for (int i = 0; eduTeams != null && i < eduTeams.length(); i++) {
				JSONObject t = eduTeams.getJSONObject(i);
				teams.put(new JSONObject().put("team_code", t.optString("team_code")).put("user_code", "").put("team_name", t.optString("team_name")));
			}
			return new JSONObject().put("result", "0").put("user_data", users).put("team_data", teams);
		});

		// a new personal room: slot i of user_code / team_code is a user, or (with no user) a whole team
		server.api("Chat/addRoom", p -> {
			JSONObject user = server.user(p);
			JSONObject edu = server.find("educations", "edu_code", p.get("edu_code"));
			if (user == null || edu == null) return new JSONObject().put("result", "1");
			Set<String> members = new LinkedHashSet<String>();
			members.add(user.optString("user_code"));
			String[] userCodes = p.getOrDefault("user_code", "").split(",", -1);
			String[] teamCodes = p.getOrDefault("team_code", "").split(",", -1);
			for (int i = 0; i < Math.max(userCodes.length, teamCodes.length); i++) {
				String u = i < userCodes.length ? userCodes[i].trim() : "";
				String t = i < teamCodes.length ? teamCodes[i].trim() : "";
				if (!u.isEmpty()) {
					if (server.find("users", "user_code", u) != null) members.add(u);
				} else if (!t.isEmpty()) {
					JSONObject team = team(edu, t);
					JSONArray m = team == null ? null : team.optJSONArray("members");
					for (int j = 0; m != null && j < m.length(); j++) members.add(m.getString(j));
				}
			}
			if (members.size() < 2) return new JSONObject().put("result", "1");
			synchronized (server.store) {
				JSONObject room = newRoom(server, "1", p.getOrDefault("room_name", ""), members);
				room.put("edu_code", edu.optString("edu_code"));
				return new JSONObject().put("result", "0").put("room_code", room.getString("room_code"));
			}
		});

		// users related to the caller for the community: those of the caller's (or the children's) party
		server.api("community/getRelationUserList", p -> {
			JSONObject user = server.user(p);
			if (user == null) return new JSONObject().put("result", "1");
			Set<String> parties = parties(server, user);
			JSONArray teachers = new JSONArray(), students = new JSONArray(), parents = new JSONArray();
			JSONArray all = server.store.getJSONArray("users");
			for (int i = 0; i < all.length(); i++) {
				JSONObject u = all.getJSONObject(i);
				String type = u.optString("user_type");
				if (u.optString("user_code").equals(user.optString("user_code"))) continue;
				if (type.equals("3")) {
					if (!intersects(parties(server, u), parties)) continue;
					List<String> names = new ArrayList<String>();
					JSONArray children = u.optJSONArray("children");
					for (int j = 0; children != null && j < children.length(); j++) {
						JSONObject child = server.find("users", "user_code", children.getString(j));
						if (child != null) names.add(child.optString("user_name"));
					}
					parents.put(person(u).put("child_list", String.join(",", names)));
				} else if (parties.contains(u.optString("party_code"))) {
					JSONObject org = server.find("orgs", "org_code", u.optString("org_code"));
					JSONObject party = server.find("parties", "party_code", u.optString("party_code"));
					JSONObject row = person(u).put("org_name", org == null ? "" : org.optString("org_name"))
							.put("party_name", party == null ? "" : party.optString("party_name"));
					(type.equals("2") ? students : teachers).put(row);
				}
			}
			return new JSONObject().put("result", "0").put("teacher_list", teachers).put("student_list", students).put("parent_list", parents);
		});

		// a community room with the caller and user_list: "0" a new room, "100" the one these people already have
		server.api("community/createMessageRoom", p -> {
			JSONObject user = server.user(p);
			if (user == null) return new JSONObject().put("result", "1");
			Set<String> members = new LinkedHashSet<String>();
			members.add(user.optString("user_code"));
			for (String u : p.getOrDefault("user_list", "").split(","))
				if (server.find("users", "user_code", u.trim()) != null) members.add(u.trim());
			if (members.size() < 2) return new JSONObject().put("result", "101");
			synchronized (server.store) {
				String result = "100";
				JSONObject room = null;
				for (JSONObject r : rooms(server))
					if (r.optBoolean("community") && memberSet(r).equals(members)) room = r;
				if (room == null) {
					List<String> names = new ArrayList<String>();
					for (String m : members)
						if (!m.equals(user.optString("user_code"))) names.add(server.find("users", "user_code", m).optString("user_name"));
					room = newRoom(server, "1", String.join(",", names), members).put("community", true);
					result = "0";
				}
				List<String> all = new ArrayList<String>();
				for (String m : memberSet(room)) all.add(server.find("users", "user_code", m).optString("user_name"));
				return new JSONObject().put("result", result).put("room_code", room.getString("room_code"))
						.put("room_user_list", String.join(",", all));
			}
		});
	}

	static void installRoom(AppServer server) {
		// a room's messages, oldest first, as the caller sees them; reading them clears the caller's unread count
		server.api("Chat/getMessageList", p -> {
			JSONObject user = server.user(p);
			synchronized (server.store) {
				JSONObject room = server.find("rooms", "room_code", p.get("room_code"));
				if (user == null || room == null || !isMember(server, room, user)) return new JSONObject().put("result", "1");
				List<JSONObject> messages = new ArrayList<JSONObject>();
				JSONArray m = room.optJSONArray("messages");
				for (int i = 0; m != null && i < m.length(); i++) messages.add(m.getJSONObject(i));
				messages.sort((a, b) -> Long.compare(a.optLong("datetime"), b.optLong("datetime")));
				JSONObject edu = server.find("educations", "edu_code", room.optString("edu_code"));
				JSONArray data = new JSONArray();
				for (JSONObject msg : messages) {
					JSONObject sender = server.find("users", "user_code", msg.optString("user_code"));
					JSONObject team = edu == null ? null : teamOf(edu, msg.optString("user_code"));
					data.put(new JSONObject().put("user_name", sender == null ? "" : sender.optString("user_name"))
							.put("user_type", sender == null ? "" : sender.optString("user_type"))
							.put("team_name", team == null ? "" : team.optString("team_name"))
							.put("is_me", msg.optString("user_code").equals(user.optString("user_code")) ? "1" : "0")
							.put("text", msg.optString("text")).put("datetime", msg.optString("datetime", "0"))
							.put("attach_type", msg.optString("attach_type")).put("file_url", msg.optString("file_url"))
							.put("thumb_url", msg.optString("thumb_url")).put("video_duration", msg.optString("video_duration", "0")));
				}
				if (room.optJSONObject("unread") == null) room.put("unread", new JSONObject());
				room.getJSONObject("unread").put(user.optString("user_code"), 0);
				return new JSONObject().put("result", "0").put("data", data);
			}
		});

		// a message to the room: a text, or an image or video ("attach_type", with a text for the room list) whose
		// file the app has put in the file store (file_url, thumb_url); each other member has one more unread message
		server.api("Chat/sendMessage", p -> {
			JSONObject user = server.user(p);
			String text = p.getOrDefault("text", "").trim(), attach = p.getOrDefault("attach_type", "");
			synchronized (server.store) {
				JSONObject room = server.find("rooms", "room_code", p.get("room_code"));
				if (user == null || room == null || !isMember(server, room, user)) return new JSONObject().put("result", "1");
				if (attach.isEmpty() ? text.isEmpty() : !stored(server, p.get("file_url"))) return new JSONObject().put("result", "1");
				JSONObject msg = new JSONObject().put("user_code", user.optString("user_code")).put("text", text)
						.put("datetime", String.valueOf(System.currentTimeMillis() / 1000));
				if (!attach.isEmpty())
					msg.put("attach_type", attach).put("file_url", p.get("file_url")).put("thumb_url", p.getOrDefault("thumb_url", ""))
							.put("video_duration", p.getOrDefault("video_duration", "0"));
				if (!room.has("messages")) room.put("messages", new JSONArray());
				room.getJSONArray("messages").put(msg);
				if (room.optJSONObject("unread") == null) room.put("unread", new JSONObject());
				JSONObject unread = room.getJSONObject("unread");
				for (String member : memberSet(room))
					if (!member.equals(user.optString("user_code"))) unread.put(member, unread.optInt(member) + 1);
				return new JSONObject().put("result", "0");
			}
		});
	}

	/** The file store holds the file of this download address (prefix, then bucket/key). */
	static boolean stored(AppServer server, String url) {
		if (url == null || url.isEmpty()) return false;
		String path = java.net.URI.create(url).getPath();
		return path != null && path.length() > 1 && server.files.containsKey(path.substring(1));
	}

	static List<JSONObject> rooms(AppServer server) throws Exception {
		if (!server.store.has("rooms")) server.store.put("rooms", new JSONArray());
		List<JSONObject> list = new ArrayList<JSONObject>();
		JSONArray rooms = server.store.getJSONArray("rooms");
		for (int i = 0; i < rooms.length(); i++) list.add(rooms.getJSONObject(i));
		return list;
	}

	static JSONObject newRoom(AppServer server, String type, String title, Set<String> members) throws Exception {
		int code = server.store.optInt("room_seq", 3100) + 1;
		server.store.put("room_seq", code);
		JSONObject room = new JSONObject().put("room_code", String.valueOf(code)).put("room_type", type)
				.put("room_title", title).put("room_type_index", "0").put("members", new JSONArray(members))
				.put("messages", new JSONArray()).put("unread", new JSONObject());
		if (!server.store.has("rooms")) server.store.put("rooms", new JSONArray());
		server.store.getJSONArray("rooms").put(room);
		return room;
	}

	static Set<String> memberSet(JSONObject room) throws Exception {
		Set<String> set = new LinkedHashSet<String>();
		JSONArray m = room.optJSONArray("members");
		for (int i = 0; m != null && i < m.length(); i++) set.add(m.getString(i));
		return set;
	}

	/** A member, or a parent of one. */
	static boolean isMember(AppServer server, JSONObject room, JSONObject user) throws Exception {
		Set<String> members = memberSet(room);
		if (members.contains(user.optString("user_code"))) return true;
		JSONArray children = user.optJSONArray("children");
		for (int i = 0; children != null && i < children.length(); i++)
			if (members.contains(children.getString(i))) return true;
		return false;
	}

	/** One row of a room list as the user sees it: the last message and the user's unread count. */
	static JSONObject row(AppServer server, JSONObject room, JSONObject user) throws Exception {
		JSONArray messages = room.optJSONArray("messages");
		JSONObject last = messages == null || messages.length() == 0 ? null : messages.getJSONObject(messages.length() - 1);
		JSONObject lastUser = last == null ? null : server.find("users", "user_code", last.optString("user_code"));
		JSONObject row = new JSONObject().put("room_code", room.optString("room_code")).put("room_type", room.optString("room_type"))
				.put("room_title", room.optString("room_title")).put("room_type_index", room.optString("room_type_index", "0"))
				.put("remain_count", String.valueOf(room.optJSONObject("unread") == null ? 0 : room.getJSONObject("unread").optInt(user.optString("user_code"))))
				.put("datetime", last == null ? "0" : last.optString("datetime", "0"))
				.put("last_user", lastUser == null ? "" : lastUser.optString("user_name"))
				.put("last_user_type", lastUser == null ? "" : lastUser.optString("user_type"))
				.put("last_text", last == null ? "" : last.optString("text")).put("thumb_img", "")
				.put("team_code", room.optString("team_code")).put("team_name", "");
		JSONObject edu = server.find("educations", "edu_code", room.optString("edu_code"));
		JSONObject team = edu == null ? null : team(edu, room.optString("team_code"));
		if (team != null) row.put("team_name", team.optString("team_name"));
		return row;
	}

	static JSONObject team(JSONObject edu, String teamCode) throws Exception {
		JSONArray teams = edu.optJSONArray("teams");
		for (int i = 0; teams != null && i < teams.length(); i++)
			if (teams.getJSONObject(i).optString("team_code").equals(teamCode)) return teams.getJSONObject(i);
		return null;
	}

	static JSONObject teamOf(JSONObject edu, String userCode) throws Exception {
		JSONArray teams = edu.optJSONArray("teams");
		for (int i = 0; teams != null && i < teams.length(); i++) {
			JSONArray m = teams.getJSONObject(i).optJSONArray("members");
			for (int j = 0; m != null && j < m.length(); j++)
				if (m.getString(j).equals(userCode)) return teams.getJSONObject(i);
		}
		return null;
	}

	/** The user's party, and for a parent the children's parties. */
	static Set<String> parties(AppServer server, JSONObject user) throws Exception {
		Set<String> set = new LinkedHashSet<String>();
		if (!user.optString("party_code").isEmpty()) set.add(user.optString("party_code"));
		JSONArray children = user.optJSONArray("children");
		for (int i = 0; children != null && i < children.length(); i++) {
			JSONObject child = server.find("users", "user_code", children.getString(i));
			if (child != null) set.add(child.optString("party_code"));
		}
		return set;
	}

	static boolean intersects(Set<String> a, Set<String> b) throws Exception {
		for (String s : a) if (b.contains(s)) return true;
		return false;
	}

	static JSONObject person(JSONObject u) throws Exception {
		return new JSONObject().put("user_code", u.optString("user_code")).put("user_type", u.optString("user_type"))
				.put("user_name", u.optString("user_name")).put("user_email", u.optString("user_email"));
	}
}
