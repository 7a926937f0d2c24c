// Stand-in for the app's backend: accounts and the way in (register, login, schools, uploads, user info).
package hupoz.stub;

import org.json.JSONObject;

final class LoginApi {
	private LoginApi() {}

	static void register(Router router) {
		router.on("/mobile/login", "register", LoginApi::register);
		router.on("/mobile/login", "login", r -> {
			Store.User u = r.user();
			return u == null ? Reply.result(0) : Reply.result(1, account(u));
		});
		router.on("/mobile/login", "getColleges", r -> Reply.result(1, "colleges", Store.schools()));
		router.on("/mobile/login", "getCampuses", r -> Reply.result(1, "campuses",
				Reply.obj("provinces", Store.schools().getJSONArray("provinces"), "campuses", Store.schools().getJSONArray("campuses"))));
		router.on("/mobile/upload", "upfile", r -> {
			Store.User u = r.user();
			Req.Upload f = r.files.get("upfile");
			int index = r.json.optInt("index", 0);
			if (u == null || f == null || index < 0 || index > 3) return Reply.result(0);
			String url = Store.saveImage("a" + u.id, f.data);
			if (index == 0) u.avatar = url;
			else u.album[index - 1] = url;
			return Reply.result(1, "avatarUrl", url);
		});
		router.on("/mobile/upload", "uptwfile", r -> {
			Store.User u = r.user();
			Req.Upload f = r.files.get("uptwfile");
			if (u == null || f == null) return Reply.result(0);
			return Reply.result(1, "photoUrl", Store.saveImage("p" + u.id, f.data));
		});
		router.on("/mobile/userInfo", "userInfo", r -> {
			Store.User other = Store.get(r.json.optInt("id", -1));
			if (r.user() == null || other == null) return Reply.result(0);
			return Reply.result(1, "info", Reply.obj("avatar_url", other.avatar, "avatar_1", other.album[0], "avatar_2", other.album[1],
					"avatar_3", other.album[2], "email", other.email, "user_name", other.name, "statu", other.statu, "sex", other.sex,
					"rank", ProfileApi.place(other), "campus_name", other.campusName(), "college_name", other.collegeName()));
		});
	}

	/** state 2: the code is not in StubServer.activationCodes; state 0: the e-mail is taken. */
	private static Reply register(Req r) {
		JSONObject j = r.json;
		if (!StubServer.activationCodes.contains(j.optString("actcode", "").trim())) return Reply.result(2);
		Store.User u = Store.addUser(j.optString("email"), j.optString("password"));
		if (u == null) return Reply.result(0);
		u.name = j.optString("nickname");
		u.sex = j.optInt("gender");
		u.campusId = j.optInt("campusId");
		u.collegeId = j.optInt("collegeId");
		JSONObject loc = j.optJSONObject("location");
		if (loc != null) {
			u.latitude = loc.optDouble("x", 0);
			u.longitude = loc.optDouble("y", 0);
		}
		return Reply.result(1, account(u));
	}

	/** The 15 keys LoginActivity / RegisterActivity read into UserInfo. */
	private static JSONObject account(Store.User u) {
		return Reply.obj("id", u.id, "campus_id", u.campusId, "sex", u.sex, "register_date", u.registerDate, "email", u.email,
				"user_name", u.name, "avatar_url", u.avatar, "interests", u.interests, "college_id", u.collegeId,
				"campus_name", u.campusName(), "college_name", u.collegeName(), "avatar_1", u.album[0], "avatar_2", u.album[1],
				"avatar_3", u.album[2], "statu", u.statu);
	}
}
