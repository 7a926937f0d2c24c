// Stand-in for the app's backend: own profile (photos, signature, RP, settings).
package hupoz.stub;

final class ProfileApi {
	private ProfileApi() {}

	static void register(Router router) {
		// ProfileActivity.GetRpValue reads the top level: state and rank (the user's place)
		router.on("/mobile/rank", "rank", r -> {
			Store.User u = r.user();
			return u == null ? Reply.top("state", 0) : Reply.top("state", 1, "rank", place(u));
		});
		// ProfileActivity.UpdateStatu reads the top-level state
		router.on("/mobile/updateStatu", "updateStatu", r -> {
			Store.User u = r.user();
			String statu = r.json.optString("statu", "");
			if (u == null || statu.isEmpty() || statu.length() > 30) return Reply.top("state", 0);
			u.statu = statu;
			return Reply.top("state", 1);
		});
	}

	/**
	 * The user's RP place on the own campus: 1 + the campus users with more RP points (Store.User.rank, one
	 * for each post, comment and flirt reply: TimelineApi), the earlier registered first on equal points.
	 */
	static int place(Store.User u) {
		int place = 1;
		for (Store.User o : Store.users.values()) {
			if (o != u && o.campusId == u.campusId && (o.rank > u.rank || (o.rank == u.rank && o.id < u.id))) place++;
		}
		return place;
	}
}
