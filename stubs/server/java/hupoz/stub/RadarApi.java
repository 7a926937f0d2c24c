// Stand-in for the app's backend: radar (nearby users, avatar wall, AR).
package hupoz.stub;

import org.json.JSONArray;
import org.json.JSONObject;

final class RadarApi {
	private RadarApi() {}

	static void register(Router router) {
		// the avatar wall (nearby) and the AR radar (ar) ask alike; the client measures and sorts the distances
		router.on("/mobile/nearbyUsers", "nearby", RadarApi::nearbyUsers);
		router.on("/mobile/nearbyUsers", "ar", RadarApi::nearbyUsers);
	}

	/** Records the asker's point {x: latitude, y: longitude}; answers every user whose last point is known. */
	private static Reply nearbyUsers(Req r) throws Exception {
		Store.User me = r.user();
		if (me == null) return Reply.result(0);
		JSONObject point = r.json.optJSONObject("point");
		if (point != null && point.has("x") && point.has("y")) {
			me.latitude = point.getDouble("x");
			me.longitude = point.getDouble("y");
		}
		JSONArray users = new JSONArray();
		for (Store.User u : Store.users.values()) {
			if (u.latitude == 0 && u.longitude == 0) continue;
			users.put(Reply.obj("id", u.id, "sex", u.sex, "user_name", u.name, "avatar_url", u.avatar,
					"campus_name", u.campusName(), "college_name", u.collegeName(), "currentCampus", u.campusName(),
					"point", Reply.obj("x", u.latitude, "y", u.longitude)));
		}
		return Reply.result(1, "users", users);
	}
}
