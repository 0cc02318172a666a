package server;

import org.json.JSONObject;

import net.pelrolix.util.PelrolixUtil;

/** The replacement server's calls for logging in and out, password reset and joining. */
class LoginApis {

	static void install(AppServer server) {
		// login: the app sends the password as PelrolixUtil.encAES gives it; the store keeps it plain
		server.api("login/login", p -> {
			JSONObject user = server.find("users", "user_email", p.get("user_id"));
			if (user == null) return new JSONObject().put("result", 1101);
			if (!PelrolixUtil.encAES(null, user.getString("password")).equals(p.get("user_pass")))
				return new JSONObject().put("result", 1102);
			return new JSONObject().put("result", 0).put("session", server.openSession(user)).put("user_type", user.getString("user_type"));
		});
	}
}
