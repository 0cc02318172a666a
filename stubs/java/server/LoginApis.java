// Part of the replacement for the app's own server (see AppServer and README).
package server;

import org.json.JSONArray;
import org.json.JSONObject;

import java.nio.charset.StandardCharsets;
import java.time.LocalDate;
import java.util.Base64;
import java.util.Random;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

import net.pelrolix.util.PelrolixUtil;

/**
 * The replacement server's calls for logging in and out, password reset and joining.
 *
 * Store (stubs/data/login.json adds its "login_users" to "users"):
 * users[].state  a follow-up the user must finish before logging in; login/login answers it instead of 0:
 *                "100"  a parent (user_type 3) who has not chosen a child yet, or another user who has
 *                       not accepted an organisation: users[].invites [{org_code, party_code}]
 *                "1103" a parent whose child link was taken away
 *                "1104" a parent whose child has moved to another class
 *                "1105" a parent whose child's account was closed
 *                the parent states end when the parent chooses a child (user/setParentStudent), "100" of
 *                other users when they accept an organisation (user/acceptOrg)
 * pwd_tokens     {email: {token, made (ms), wrong}}: the password-reset codes; the code is also printed,
 *                where the real server would mail it
 * devices        {device_id: user_code}: the device each login came from, dropped again at logout
 */
class LoginApis {

	/** A reset code lasts ten minutes and is dropped after five wrong tries. */
	static final long TOKEN_LIFE_MS = 10 * 60 * 1000;
	static final int TOKEN_TRIES = 5;

	static void install(AppServer server) throws Exception {
		JSONArray more = (JSONArray) server.store.remove("login_users");
		for (int i = 0; more != null && i < more.length(); i++)
			server.store.getJSONArray("users").put(more.get(i));

		// login: the app sends the password as PelrolixUtil.encAES gives it; the store keeps it plain
		server.api("login/login", p -> {
			JSONObject user = server.find("users", "user_email", p.get("user_id"));
			if (user == null) return new JSONObject().put("result", 1101);
			if (!PelrolixUtil.encAES(null, user.getString("password")).equals(p.get("user_pass")))
				return new JSONObject().put("result", 1102);
			if (p.get("device_id") != null) server.store.getJSONObject("devices").put(p.get("device_id"), user.getString("user_code"));
			int result = Integer.parseInt(user.optString("state", "0"));
			return new JSONObject().put("result", result).put("session", server.openSession(user)).put("user_type", user.getString("user_type"));
		});

		// logout: the app sends only its device id
		server.api("login/logout", p -> {
			boolean known = p.get("device_id") != null && server.store.getJSONObject("devices").remove(p.get("device_id")) != null;
			return answer(0, "logout", known ? "logged out" : "no login from this device");
		});

		// ProfileOrgListDialogActivity: the organisations (classes) the user may accept
		server.api("user/getInviteOrgList", p -> {
			JSONObject user = server.user(p);
			if (user == null) return answer(100, "getInviteOrgList", "no session");
			JSONArray list = new JSONArray();
			JSONArray invites = user.optJSONArray("invites");
			for (int i = 0; invites != null && i < invites.length(); i++) {
				JSONObject inv = invites.getJSONObject(i);
				JSONObject org = server.find("orgs", "org_code", inv.getString("org_code"));
				JSONObject party = server.find("parties", "party_code", inv.getString("party_code"));
				if (org == null || party == null) continue;
				list.put(new JSONObject().put("org_code", org.getString("org_code")).put("org_name", org.getString("org_name"))
						.put("party_code", party.getString("party_code")).put("party_name", party.getString("party_name")));
			}
			return answer(0, "getInviteOrgList", "ok").put("org_info", list);
		});

		// the user accepts one of its invitations: it joins that class and its follow-up ends
		server.api("user/acceptOrg", p -> {
			JSONObject user = server.user(p);
			if (user == null) return answer(100, "acceptOrg", "no session");
			JSONArray invites = user.optJSONArray("invites");
			for (int i = 0; invites != null && i < invites.length(); i++) {
				JSONObject inv = invites.getJSONObject(i);
				if (inv.getString("org_code").equals(p.get("org_code")) && inv.getString("party_code").equals(p.get("party_code"))) {
					user.put("org_code", inv.getString("org_code")).put("party_code", inv.getString("party_code"));
					user.remove("invites");
					user.remove("state");
					return answer(0, "acceptOrg", "ok");
				}
			}
			return answer(101, "acceptOrg", "no such invitation");
		});

		// ProfileStudentListDialogActivity: the students of the parent's organisation whose name holds student_name
		server.api("user/getStudentList", p -> {
			JSONObject user = server.user(p);
			if (user == null) return answer(100, "getStudentList", "no session");
			String name = p.get("student_name") == null ? "" : p.get("student_name");
			JSONArray list = new JSONArray();
			JSONArray users = server.store.getJSONArray("users");
			for (int i = 0; i < users.length(); i++) {
				JSONObject u = users.getJSONObject(i);
				if (!"2".equals(u.getString("user_type")) || !u.optString("org_code").equals(user.optString("org_code"))
						|| !u.getString("user_name").contains(name)) continue;
				JSONObject party = server.find("parties", "party_code", u.optString("party_code"));
				list.put(new JSONObject().put("user_code", u.getString("user_code")).put("user_name", u.getString("user_name"))
						.put("party_name", party == null ? "" : party.getString("party_name")));
			}
			return answer(0, "getStudentList", "ok").put("student_info", list);
		});

		// the parent chooses its child (a student of its organisation); the parent's follow-up ends
		server.api("user/setParentStudent", p -> {
			JSONObject user = server.user(p);
			if (user == null) return answer(100, "setParentStudent", "no session");
			JSONObject child = server.find("users", "user_code", p.get("student_code"));
			if (!"3".equals(user.getString("user_type")) || child == null || !"2".equals(child.getString("user_type"))
					|| !child.optString("org_code").equals(user.optString("org_code")))
				return answer(101, "setParentStudent", "not a student of this organisation");
			user.put("children", new JSONArray().put(child.getString("user_code")));
			user.remove("state");
			return answer(0, "setParentStudent", "ok");
		});

		// password reset 1: a code for a registered email; 35 no such account, 100 not an email address
		server.api("user/makeFindPwdToken", p -> {
			String email = p.get("user_email") == null ? "" : p.get("user_email").trim();
			if (!email.matches("[^@\\s]+@[^@\\s]+\\.[^@\\s]+")) return answer(100, "makeFindPwdToken", "not an email address");
			if (server.find("users", "user_email", email) == null) return answer(35, "makeFindPwdToken", "no such account");
			String token = String.format("%06d", new Random().nextInt(1000000));
			server.store.getJSONObject("pwd_tokens").put(email, new JSONObject().put("token", token).put("made", System.currentTimeMillis()).put("wrong", 0));
			System.out.println("[mail to " + email + "] 비밀번호 찾기 인증번호: " + token);
			return answer(0, "makeFindPwdToken", "sent");
		});

		// password reset 2: 0 the right code; 500 a wrong one, 1500 too old, 2500 too many wrong tries, 3500 none asked for;
		// 100 a request of another type, which checks nothing
		server.api("user/checkFindPwdToken", p -> {
			if (!"checkFindPwdToken".equals(p.get("type"))) return answer(100, "checkFindPwdToken", "not a code check");
			int code = checkToken(server, p.get("user_email"), p.get("user_token"));
			return answer(code == 3000 ? 500 : code, "checkFindPwdToken", code == 0 ? "ok" : "refused");
		});

		// password reset 3: stores the new password (the app sends it plain) and uses the code up;
		// 1000 no such account, 1500/2500/3500 as above, 3000 a wrong code, 100 a request of another type
		server.api("user/changePwdWithToken", p -> {
			if (!"changePwdWithToken".equals(p.get("type"))) return answer(100, "changePwdWithToken", "not a password change");
			JSONObject user = server.find("users", "user_email", p.get("user_email"));
			if (user == null) return answer(1000, "changePwdWithToken", "no such account");
			int code = checkToken(server, p.get("user_email"), p.get("user_token"));
			if (code != 0) return answer(code, "changePwdWithToken", "refused");
			user.put("password", p.get("new_password"));
			server.store.getJSONObject("pwd_tokens").remove(p.get("user_email"));
			return answer(0, "changePwdWithToken", "changed");
		});

		// OrgNameListActivity: the organisations whose name holds school_name; no school_info when none does
		server.api("user/getSchoolInfo", p -> {
			String name = p.get("school_name") == null ? "" : p.get("school_name").trim();
			JSONArray list = new JSONArray();
			JSONArray orgs = server.store.getJSONArray("orgs");
			for (int i = 0; i < orgs.length(); i++) {
				JSONObject org = orgs.getJSONObject(i);
				if (org.getString("org_name").contains(name))
					list.put(new JSONObject().put("school_code", org.getString("org_code"))
							.put("school_name", org.getString("org_name")).put("school_address", org.optString("org_addr")));
			}
			JSONObject answer = answer(0, "getSchoolInfo", list.length() + " found");
			return list.length() == 0 ? answer : answer.put("school_info", list);
		});

		// OrgCreateActivity: a new organisation, with the 30 days' trial a new subscription starts with; 3301 no name, 3302 the name is taken
		server.api("user/createOrg", p -> {
			String name = p.get("org_name") == null ? "" : p.get("org_name").trim();
			if (name.isEmpty()) return answer(3301, "createOrg", "no name");
			if (server.find("orgs", "org_name", name) != null) return answer(3302, "createOrg", "name taken");
			String code = nextCode(server, "orgs", "org_code");
			server.store.getJSONArray("orgs").put(new JSONObject().put("org_code", code).put("org_name", name)
					.put("org_addr", p.get("org_address") == null ? "" : p.get("org_address").trim())
					.put("expire_day", LocalDate.now().plusDays(30).toString()));
			return answer(0, "createOrg", "created").put("org_code", code).put("org_name", name);
		});

		// Policy: registers a user (password as PelrolixUtil.encAES gives it) in the organisation org_code.
		// A teacher naming a class gets that class and may log in at once; a student, or a teacher naming
		// none, is invited to the organisation's classes, and a parent has to choose a child (state "100").
		// 1201 the email is taken, 1202 a field is missing, 1203 no such organisation
		server.api("user/join", p -> {
			String email = p.get("user_email") == null ? "" : p.get("user_email").trim();
			String name = p.get("user_name") == null ? "" : p.get("user_name").trim();
			String type = p.get("user_type") == null ? "" : p.get("user_type");
			if (email.isEmpty() || name.isEmpty() || !type.matches("[123]") || p.get("user_pass") == null)
				return answer(1202, "join", "missing field");
			if (server.find("users", "user_email", email) != null) return answer(1201, "join", "email taken");
			JSONObject org = server.find("orgs", "org_code", p.get("org_code"));
			if (org == null) return answer(1203, "join", "no such organisation");
			String password = decAES(p.get("user_pass"));
			String code = nextCode(server, "users", "user_code");
			JSONObject user = new JSONObject().put("user_code", code).put("user_email", email).put("password", password)
					.put("user_type", type).put("user_name", name).put("org_code", org.getString("org_code"))
					.put("party_code", "").put("user_org_code", nextCode(server, "users", "user_org_code"));
			String partyName = p.get("party_name") == null ? "" : p.get("party_name").trim();
			if ("1".equals(type) && !partyName.isEmpty()) {
				String party = nextCode(server, "parties", "party_code");
				server.store.getJSONArray("parties").put(new JSONObject().put("party_code", party)
						.put("org_code", org.getString("org_code")).put("party_name", partyName));
				user.put("party_code", party);
			} else if ("3".equals(type)) {
				user.put("children", new JSONArray()).put("state", "100");
			} else {
				JSONArray invites = new JSONArray();
				JSONArray parties = server.store.getJSONArray("parties");
				for (int i = 0; i < parties.length(); i++)
					if (parties.getJSONObject(i).getString("org_code").equals(org.getString("org_code")))
						invites.put(new JSONObject().put("org_code", org.getString("org_code")).put("party_code", parties.getJSONObject(i).getString("party_code")));
				user.put("invites", invites).put("state", "100");
			}
			server.store.getJSONArray("users").put(user);
			return answer(0, "join", "joined").put("user_code", code);
		});
	}

	static JSONObject answer(int result, String type, String desc) throws Exception {
		return new JSONObject().put("result", result).put("result_desc", desc).put("type", type);
	}

	/** 0 when the code is the email's live code; 3000 a wrong code (counted), 1500 too old, 2500 too many wrong tries, 3500 none. */
	static int checkToken(AppServer server, String email, String token) throws Exception {
		JSONObject t = email == null ? null : server.store.getJSONObject("pwd_tokens").optJSONObject(email);
		if (t == null) return 3500;
		if (t.getInt("wrong") >= TOKEN_TRIES) return 2500;
		if (System.currentTimeMillis() - t.getLong("made") > TOKEN_LIFE_MS) return 1500;
		if (!t.getString("token").equals(token)) {
			t.put("wrong", t.getInt("wrong") + 1);
			return 3000;
		}
		return 0;
	}

	/** One more than the highest numeric code in the store's array. */
	static String nextCode(AppServer server, String array, String field) throws Exception {
		long max = 0;
		JSONArray list = server.store.getJSONArray(array);
		for (int i = 0; i < list.length(); i++)
			if (list.getJSONObject(i).optString(field).matches("\\d+"))
				max = Math.max(max, Long.parseLong(list.getJSONObject(i).getString(field)));
		return Long.toString(max + 1);
	}

	/** Reverses PelrolixUtil.encAES (its comment gives the scheme). */
	static String decAES(String enc) throws Exception {
		Cipher c = Cipher.getInstance("AES/CBC/PKCS5Padding");
		c.init(Cipher.DECRYPT_MODE, new SecretKeySpec(PelrolixUtil.AES_KEY.getBytes(StandardCharsets.UTF_8), "AES"),
				new IvParameterSpec(PelrolixUtil.AES_IV.getBytes(StandardCharsets.UTF_8)));
		return new String(c.doFinal(Base64.getDecoder().decode(enc)), StandardCharsets.UTF_8);
	}
}
