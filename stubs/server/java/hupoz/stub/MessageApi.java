// Stand-in for the app's backend: messages (private, anonymous, comments).
package hupoz.stub;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.function.Function;
import java.util.function.Predicate;
import org.json.JSONArray;
import org.json.JSONObject;

final class MessageApi {
	private MessageApi() {}

	/** A private message (flirtId -1) or an anonymous one on a flirt. time in epoch seconds. */
	static final class Msg {
		final int id, flirtId, from, to;
		final String content;
		final long time = System.currentTimeMillis() / 1000;

		Msg(int id, int flirtId, int from, int to, String content) {
			this.id = id;
			this.flirtId = flirtId;
			this.from = from;
			this.to = to;
			this.content = content;
		}
	}

	/** Oldest first; ids grow with time. */
	static final List<Msg> msgs = new CopyOnWriteArrayList<>();
	private static final AtomicInteger nextId = new AtomicInteger(1);

	static void register(Router router) {
		router.on("/mobile/msg", "readmessagemain", MessageApi::conversations);
		router.on("/mobile/msg", "getMsgWithUser", r -> page(r, -1, "withUserId", "msgList", null, false));
		router.on("/mobile/msg", "refreshMsgWithUser", r -> page(r, -1, "withUserId", "msgList", "newestMsgId", true));
		router.on("/mobile/msg", "moreMsgWithUser", r -> page(r, -1, "withUserId", "msgList", "fromId", false));
		router.on("/mobile/msg", "sendmessage", r -> send(r, -1));
		router.on("/mobile/amsg", "flirtsWithMsg", MessageApi::flirtsWithMsg);
		router.on("/mobile/amsg", "usersInFlirt", MessageApi::usersInFlirt);
		router.on("/mobile/amsg", "aMsgWithUser", r -> page(r, r.json.optInt("flirtId", -1), "withUserId", "msgs", null, false));
		router.on("/mobile/amsg", "aMsgWithUserRefresh", r -> page(r, r.json.optInt("flirtId", -1), "withUserId", "msgs", "offSet", true));
		router.on("/mobile/amsg", "aMsgWithUserMore", r -> page(r, r.json.optInt("flirtId", -1), "withUserId", "msgs", "offSet", false));
		// also what ReleaseAMessageActivity sends
		router.on("/mobile/amsg", "addAMsg", r -> send(r, r.json.optInt("flirtId", -1)));
		for (String step : new String[] {"main", "refresh", "more"}) {
			String cmd = step.substring(0, 1).toUpperCase() + step.substring(1);
			router.on("/mobile/commentUser/" + step, "commentUser" + cmd, r -> comments(r, false, step, "id"));
			router.on("/mobile/acommentUser/" + step, "acommentUser" + cmd, r -> comments(r, true, step, "index"));
		}
		router.on("/mobile/timeline/entity", "getEntity", MessageApi::entity);
		router.on("/mobile/pr", "pr", MessageApi::potentialFriends);
	}

	/** Anonymous messages show time through ConstantClass.getTime: seconds ago only under a day. */
	static long atime(long epoch) {
		long ago = Math.max(0, System.currentTimeMillis() / 1000 - epoch);
		return ago < 86400 ? ago : epoch;
	}

	private static boolean between(Msg m, int flirtId, int a, int b) {
		return m.flirtId == flirtId && (m.from == a && m.to == b || m.from == b && m.to == a);
	}

	private static List<Msg> newestFirst(Predicate<Msg> p) {
		List<Msg> out = new ArrayList<>();
		for (Msg m : msgs) {
			if (p.test(m)) out.add(0, m);
		}
		return out;
	}

	/** readmessagemain: one row per partner with the latest private message, latest conversation first. */
	private static Reply conversations(Req r) {
		Store.User me = r.user();
		if (me == null) return Reply.result(0);
		Map<Integer, Msg> last = new LinkedHashMap<>();
		for (Msg m : newestFirst(m -> m.flirtId == -1 && (m.from == me.id || m.to == me.id))) {
			last.putIfAbsent(m.from == me.id ? m.to : m.from, m);
		}
		JSONArray rows = new JSONArray();
		last.forEach((uid, m) -> {
			Store.User u = Store.get(uid);
			rows.put(Reply.obj("uid", uid, "user_name", u.name, "avatar_url", u.avatar, "time", Store.time(m.time), "content", m.content));
		});
		return Reply.result(1, "messageMain", rows);
	}

	/**
	 * A conversation page, newest first: init (no offset key) the latest count; refresh (newer=true) the
	 * messages above the offset id, more=1 (client replaces its list) when more than count are newer;
	 * more (newer=false) those below it, more=1 while older ones remain.
	 */
	private static Reply page(Req r, int flirtId, String withKey, String listKey, String offsetKey, boolean newer) {
		Store.User me = r.user();
		int with = r.json.optInt(withKey, -1), count = r.json.optInt("count", 40);
		if (me == null || Store.get(with) == null) return Reply.result(0);
		int offset = offsetKey == null ? -1 : r.json.optInt(offsetKey, 0);
		List<Msg> all = newestFirst(m -> between(m, flirtId, me.id, with)
				&& (offsetKey == null || (newer ? m.id > offset : m.id < offset)));
		JSONArray list = new JSONArray();
		for (Msg m : all.subList(0, Math.min(count, all.size()))) {
			list.put(Reply.obj("id", m.id, "from_user_id", m.from, "content", m.content, "time", flirtId == -1 ? Store.time(m.time) : atime(m.time)));
		}
		return Reply.result(1, "more", all.size() > count ? 1 : 0, listKey, list);
	}

	/**
	 * sendmessage / addAMsg: stores the message from the caller to toUserId. An anonymous one needs the
	 * flirt, and one side of it must be the flirt's author (only the author answers people who wrote).
	 */
	private static Reply send(Req r, int flirtId) {
		Store.User me = r.user();
		int to = r.json.optInt("toUserId", -1);
		String content = r.json.optString("content");
		if (me == null || Store.get(to) == null || to == me.id || content.isEmpty()) return Reply.result(0);
		if (r.cmd.equals("addAMsg")) {
			TimelineApi.Post flirt = TimelineApi.post(flirtId);
			if (flirt == null || flirt.type != 0 || (flirt.authorId != me.id && flirt.authorId != to)) return Reply.result(0);
		}
		msgs.add(new Msg(nextId.getAndIncrement(), flirtId, me.id, to, content));
		return Reply.result(1);
	}

	/** flirtsWithMsg: flirts on which I sent or got anonymous messages, the latest conversation first. */
	private static Reply flirtsWithMsg(Req r) {
		Store.User me = r.user();
		if (me == null) return Reply.result(0);
		Map<Integer, Msg> last = new LinkedHashMap<>();
		for (Msg m : newestFirst(m -> m.flirtId != -1 && (m.from == me.id || m.to == me.id))) {
			last.putIfAbsent(m.flirtId, m);
		}
		JSONArray rows = new JSONArray();
		for (int id : last.keySet()) {
			TimelineApi.Post f = TimelineApi.post(id);
			if (f == null) continue;
			rows.put(Reply.obj("id", f.id, "user_id", f.authorId, "sex", Store.get(f.authorId).sex, "content", f.content,
					"campus_id", f.campusId, "time", Store.time(f.time), "sent_location", "", "device_id", "android"));
		}
		return Reply.result(1, "flirts", rows);
	}

	/** usersInFlirt: on my flirt, one row per person who wrote, with the latest message between us. */
	private static Reply usersInFlirt(Req r) {
		Store.User me = r.user();
		TimelineApi.Post f = TimelineApi.post(r.json.optInt("flirtId", -1));
		if (me == null || f == null || f.authorId != me.id) return Reply.result(0);
		Map<Integer, Msg> last = new LinkedHashMap<>();
		for (Msg m : newestFirst(m -> m.flirtId == f.id && (m.from == me.id || m.to == me.id))) {
			last.putIfAbsent(m.from == me.id ? m.to : m.from, m);
		}
		JSONArray rows = new JSONArray();
		last.forEach((uid, m) -> rows.put(Reply.obj("uid", uid, "sex", Store.get(uid).sex, "content", m.content, "time", Store.time(m.time))));
		return Reply.result(1, "msgs", rows);
	}

	/**
	 * commentUser* (others' comments on my shares, asks and help requests, and comments mentioning me) and
	 * acommentUser* (others' anonymous replies on my flirts); top-level shape, newest first, paged by comment id.
	 */
	private static Reply comments(Req r, boolean anonymous, String step, String offsetKey) {
		Store.User me = r.user();
		if (me == null) return Reply.top("state", 0);
		int count = r.json.optInt("count", 40), offset = r.json.optInt(offsetKey, 0);
		List<TimelineApi.Comment> all = new ArrayList<>();
		for (TimelineApi.Comment c : TimelineApi.comments) {
			TimelineApi.Post p = TimelineApi.post(c.postId);
			if (p == null || c.authorId == me.id || (p.type == 0) != anonymous) continue;
			if (anonymous ? p.authorId != me.id : p.authorId != me.id && c.mentionUserId != me.id) continue;
			if (step.equals("refresh") && c.id <= offset || step.equals("more") && c.id >= offset) continue;
			all.add(0, c);
		}
		JSONArray rows = new JSONArray();
		Function<TimelineApi.Comment, JSONObject> row = c -> {
			TimelineApi.Post p = TimelineApi.post(c.postId);
			Store.User u = Store.get(c.authorId);
			return anonymous
					? Reply.obj("id", c.id, "sex", u.sex, "flirt_id", p.id, "random_name", TimelineApi.randomName(p, u.id),
							"time", Store.time(c.time), "content", c.content, "fcontent", p.content)
					: Reply.obj("id", c.id, "user_id", u.id, "author_id", p.authorId, "type", p.type, "entity_id", p.id,
							"user_name", u.name, "avatar_url", u.avatar, "time", Store.time(c.time), "content", c.content, "location", "");
		};
		for (TimelineApi.Comment c : all.subList(0, Math.min(count, all.size()))) {
			rows.put(row.apply(c));
		}
		return Reply.both(1, Reply.obj("more", all.size() > count ? 1 : 0, "comments", rows));
	}

	/** getEntity: the post of that type and id as nodes[0] in the shape the timeline lists give; state 0 if gone. */
	private static Reply entity(Req r) {
		TimelineApi.Post p = TimelineApi.post(r.json.optInt("id", -1));
		if (r.user() == null || p == null || p.type != r.json.optInt("type", -1)) return Reply.top("state", 0);
		Store.User a = Store.get(p.authorId);
		JSONObject node = p.type == 0
				? Reply.obj("type", 0, "nid", p.id, "id", p.id, "user_id", a.id, "campus_id", p.campusId, "sex", a.sex, "is_anonymous", 1,
						"time", Store.time(p.time), "sent_location", "", "content", p.content, "commentNum", commentNum(p.id))
				: Reply.obj("type", p.type, "nid", p.id, "id", p.id, "user_id", a.id, "campus_id", p.campusId, "time", Store.time(p.time),
						"content", p.content, "commentNum", commentNum(p.id), "location", "", "user_name", a.name, "avatar_url", a.avatar,
						"campus_name", a.campusName(), "college_name", a.collegeName(), "device", "android", "title", "",
						"photo_url", p.photoUrl, "reward", p.reward);
		return Reply.both(1, Reply.obj("nodes", new JSONArray().put(node)));
	}

	private static int commentNum(int postId) {
		int n = 0;
		for (TimelineApi.Comment c : TimelineApi.comments) {
			if (c.postId == postId) n++;
		}
		return n;
	}

	/** pr: potential friends are the other users of my campus, the most recently registered first, at most 50. */
	private static Reply potentialFriends(Req r) {
		Store.User me = r.user();
		if (me == null) return Reply.result(0);
		List<Store.User> same = new ArrayList<>();
		for (Store.User u : Store.users.values()) {
			if (u.id != me.id && u.campusId == me.campusId) same.add(u);
		}
		same.sort((a, b) -> b.id - a.id);
		JSONArray rows = new JSONArray();
		for (Store.User u : same.subList(0, Math.min(50, same.size()))) {
			rows.put(Reply.obj("id", u.id, "user_name", u.name, "sex", u.sex, "avatar_url", u.avatar,
					"campus_name", u.campusName(), "college_name", u.collegeName()));
		}
		return Reply.result(1, "users", rows);
	}
}
