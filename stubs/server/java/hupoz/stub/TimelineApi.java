// Stand-in for the app's backend: timeline (flirts, shares, asks, help requests, comments, replies).
package hupoz.stub;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.function.Predicate;
import org.json.JSONArray;
import org.json.JSONObject;

public final class TimelineApi {
	static final int FLIRT = 0, SHARE = 1, ASK = 2, HELP = 3;

	/** A post of any type; its id is unique over all types and doubles as the timeline's nid. */
	static final class Post {
		final int id, type, authorId, campusId;
		final String content, photoUrl, reward;
		/** Epoch seconds. */
		final long time = System.currentTimeMillis() / 1000;
		/** The sex the flirt's author gave (flirts only). */
		int sex;
		String location = "";

		Post(int id, int type, int authorId, int campusId, String content, String photoUrl, String reward) {
			this.id = id;
			this.type = type;
			this.authorId = authorId;
			this.campusId = campusId;
			this.content = content;
			this.photoUrl = photoUrl;
			this.reward = reward;
		}
	}

	/** A comment on a share/ask/help, or an anonymous reply on a flirt (postId tells which). */
	static final class Comment {
		final int id, postId, authorId;
		final String content;
		final long time = System.currentTimeMillis() / 1000;
		/** -1 and "" when nobody is mentioned. */
		final int mentionUserId;
		final String mentionUserName;
		String location = "", device = "android";

		Comment(int id, int postId, int authorId, String content, int mentionUserId, String mentionUserName) {
			this.id = id;
			this.postId = postId;
			this.authorId = authorId;
			this.content = content;
			this.mentionUserId = mentionUserId;
			this.mentionUserName = mentionUserName;
		}
	}

	static final List<Post> posts = new CopyOnWriteArrayList<>();
	static final List<Comment> comments = new CopyOnWriteArrayList<>();
	/** "flirtId:userId" -> the anonymous name of that replier in that flirt. */
	private static final Map<String, String> randomNames = new ConcurrentHashMap<>();
	private static final AtomicInteger nextPost = new AtomicInteger(1), nextComment = new AtomicInteger(1);
	private static final Random random = new Random();
	private static final String[] ADJ = {"害羞的", "安静的", "快乐的", "迷路的", "勇敢的", "懒懒的", "神秘的", "爱笑的"};
	private static final String[] NOUN = {"猫咪", "松鼠", "企鹅", "兔子", "熊猫", "海豚", "小鹿", "刺猬"};

	private TimelineApi() {}

	/** Test data, stored as the release screens would store it; returns the post's id. */
	public static int addPost(int type, int authorId, int campusId, String content, String photoUrl, String reward) {
		Post p = new Post(nextPost.getAndIncrement(), type, authorId, campusId, content, photoUrl, reward);
		posts.add(p);
		return p.id;
	}

	/** Test data: a comment as the comment and flirt-reply screens would store it (mention: a user id or -1). */
	public static void addComment(int postId, int authorId, String content, int mention) {
		Store.User m = mention < 0 ? null : Store.get(mention);
		comments.add(new Comment(nextComment.getAndIncrement(), postId, authorId, content, mention, m == null ? "" : m.name));
	}

	/** The id of the user's latest post, -1 if none. */
	public static int latestPostOf(int authorId) {
		int id = -1;
		for (Post p : posts) {
			if (p.authorId == authorId) id = p.id;
		}
		return id;
	}

	/** The post is gone (deleted by its author). */
	public static void removePost(int id) {
		posts.removeIf(p -> p.id == id);
	}

	static Post post(int id) {
		for (Post p : posts) {
			if (p.id == id) return p;
		}
		return null;
	}

	/** Posts newest first. */
	static List<Post> posts(Predicate<Post> which) {
		List<Post> out = new ArrayList<>();
		for (Post p : posts) {
			if (which.test(p)) out.add(p);
		}
		out.sort(Comparator.comparingInt((Post p) -> p.id).reversed());
		return out;
	}

	/** Comments/replies of a post, newest first. */
	static List<Comment> commentsOf(int postId) {
		List<Comment> out = new ArrayList<>();
		for (Comment c : comments) {
			if (c.postId == postId) out.add(c);
		}
		out.sort(Comparator.comparingInt((Comment c) -> c.id).reversed());
		return out;
	}

	static void register(Router router) {
		// whole campus, by type, own and another user's timeline
		pages(router, "/mobile/timeline/", "timeline", "timelineRefresh", "timelineMore", "nodes",
				(r, u) -> p -> p.campusId == r.json.optInt("cid", -1));
		pages(router, "/mobile/ask/", "askMain", "askRefresh", "askMore", "asks",
				(r, u) -> p -> p.type == ASK && p.campusId == r.json.optInt("cid", -1));
		pages(router, "/mobile/help/", "helpMain", "helpRefresh", "helpMore", "helps",
				(r, u) -> p -> p.type == HELP && p.campusId == r.json.optInt("cid", -1));
		pages(router, "/mobile/timelineUser/", "timelineForUserMain", "timelineForUserRefresh", "timelineForUserMore", "nodes",
				(r, u) -> p -> p.authorId == r.json.optInt("uid", -1));
		// flirts are anonymous: another user's timeline leaves them out
		pages(router, "/mobile/timelineOfUser/", "timelineOfUserMain", "timelineOfUserRefresh", "timelineOfUserMore", "nodes",
				(r, u) -> p -> p.type != FLIRT && p.authorId == r.json.optInt("uid", -1));

		router.on("/mobile/main", "flirt", r -> flirts(r, 0, 0));
		router.on("/mobile/main", "flirtrefresh", r -> flirts(r, r.json.optInt("newestFlirtId", 0), 0));
		router.on("/mobile/main", "flirtmore", r -> flirts(r, 0, r.json.optInt("lastFlirtId", 0)));
		router.on("/mobile/impulse", "impulsemain", r -> shares(r, 0, 0));
		router.on("/mobile/impulse", "impulseRefresh", r -> shares(r, r.json.optInt("newestPulseId", 0), 0));
		router.on("/mobile/impulse", "impulsemore", r -> shares(r, 0, r.json.optInt("lastPulseId", 0)));

		router.on("/mobile/comment/main", "commentMain", r -> comments(r, 0, 0));
		router.on("/mobile/comment/refresh", "commentRefresh", r -> comments(r, r.json.optInt("id", 0), 0));
		router.on("/mobile/comment/more", "commentMore", r -> comments(r, 0, r.json.optInt("id", 0)));
		router.on("/mobile/comment/add", "addComment", TimelineApi::addComment);

		router.on("/mobile/main", "readflirtreply", r -> replies(r, 0, 0));
		router.on("/mobile/main", "refreshflirtreply", r -> replies(r, r.json.optInt("newestFlirtReplyId", 0), 0));
		router.on("/mobile/main", "readmoreflirtreply", r -> replies(r, 0, r.json.optInt("lastFlirtReplyId", 0)));
		router.on("/mobile/main", "sendflirtreply", TimelineApi::sendReply);

		router.on("/mobile/flirt", "sendflirt", r -> {
			Post p = add(r, FLIRT, r.json.optInt("campusId", -1), "", "");
			if (p == null) return Reply.result(0);
			p.sex = r.json.optInt("sex", 0);
			return Reply.result(1, "id", p.id);
		});
		router.on("/mobile/impulse", "sendimpulse", r -> {
			Post p = add(r, SHARE, r.json.optInt("campus_id", -1), r.json.optString("photo_url", ""), "");
			return p == null ? Reply.result(0) : Reply.result(1, "id", p.id);
		});
		// ReleaseAskActivity reads result.state: the reply carries both shapes
		router.on("/mobile/ask/add", "askAdd", r -> {
			Post p = add(r, ASK, r.json.optInt("cid", -1), "", "");
			return Reply.both(p == null ? 0 : 1, p == null ? new JSONObject() : Reply.obj("id", p.id));
		});
		router.on("/mobile/help/add", "helpAdd", r -> {
			String reward = r.json.optString("reward", "").trim();
			Post p = reward.isEmpty() ? null : add(r, HELP, r.json.optInt("cid", -1), "", reward);
			return p == null ? Reply.top("state", 0) : Reply.top("state", 1, "id", p.id);
		});

		router.on("/mobile/topUsers", "topUsers", r -> {
			if (r.user() == null) return Reply.top("state", 0, "users", new JSONArray());
			int cid = r.json.optInt("cid", -1);
			List<Store.User> list = new ArrayList<>();
			for (Store.User u : Store.users.values()) {
				if (u.campusId == cid) list.add(u);
			}
			list.sort(Comparator.comparingInt((Store.User u) -> -u.rank).thenComparingInt(u -> u.id));
			JSONArray users = new JSONArray();
			for (Store.User u : list.subList(0, Math.min(50, list.size()))) {
				users.put(Reply.obj("id", u.id, "user_name", u.name, "sex", u.sex, "avatar_url", u.avatar, "statu", u.statu,
						"college_name", u.collegeName(), "rank", u.rank));
			}
			return Reply.top("state", 1, "users", users);
		});
	}

	interface Filter {
		Predicate<Post> of(Req r, Store.User u);
	}

	/** main / refresh (id = newest nid held) / more (id = oldest nid held), top-level {state, more, <key>[]}. */
	private static void pages(Router router, String base, String main, String refresh, String more, String key, Filter filter) {
		router.on(base + "main", main, r -> page(r, filter, key, false, false));
		router.on(base + "refresh", refresh, r -> page(r, filter, key, true, false));
		router.on(base + "more", more, r -> page(r, filter, key, false, true));
	}

	private static Reply page(Req r, Filter filter, String key, boolean refresh, boolean more) throws Exception {
		Store.User u = r.user();
		if (u == null) return Reply.top("state", 0, "more", 0, key, new JSONArray());
		int id = r.json.optInt("id", 0);
		JSONObject out = slice(posts(filter.of(r, u)), r.json.optInt("count", 40), refresh ? id : 0, more ? id : 0, key, "more");
		out.put("state", 1);
		return Reply.json(out);
	}

	private static Reply flirts(Req r, int newer, int older) throws Exception {
		if (r.user() == null) return Reply.result(0);
		int cid = r.json.optInt("campusId", -1);
		return Reply.result(1, slice(posts(p -> p.type == FLIRT && p.campusId == cid), r.json.optInt("flirtNum", 40), newer, older,
				"info", "numLeft"));
	}

	private static Reply shares(Req r, int newer, int older) throws Exception {
		if (r.user() == null) return Reply.result(0);
		int cid = r.json.optInt("campusId", -1);
		return Reply.result(1, slice(posts(p -> p.type == SHARE && p.campusId == cid), r.json.optInt("count", 40), newer, older,
				"info", "more"));
	}

	/**
	 * One page of posts (newest first): those newer than newer (refresh, flag 1 when more than count are new),
	 * older than older (more), or the newest (main); flag 1 when older ones are left.
	 */
	private static JSONObject slice(List<Post> list, int count, int newer, int older, String key, String flagKey) throws Exception {
		List<Post> pick = new ArrayList<>();
		for (Post p : list) {
			if (p.id <= newer || (older > 0 && p.id >= older)) continue;
			pick.add(p);
		}
		JSONArray nodes = new JSONArray();
		for (Post p : pick.subList(0, Math.min(count, pick.size()))) nodes.put(node(p));
		return Reply.obj(key, nodes, flagKey, pick.size() > count ? 1 : 0);
	}

	private static JSONObject node(Post p) throws Exception {
		Store.User a = Store.get(p.authorId);
		JSONObject n = Reply.obj("type", p.type, "nid", p.id, "id", p.id, "user_id", p.authorId, "campus_id", p.campusId,
				"is_cross", 0, "commentNum", commentsOf(p.id).size(), "time", Store.time(p.time), "content", p.content);
		if (p.type == FLIRT) {
			return merge(n, Reply.obj("sex", p.sex, "sent_location", p.location, "meet_time", Store.time(p.time), "description", "",
					"meet_location", "", "is_anonymous", 1));
		}
		merge(n, Reply.obj("user_name", a == null ? "" : a.name, "avatar_url", a == null ? Store.DEFAULT_AVATAR : a.avatar,
				"location", p.location, "campus_name", Store.name("campuses", p.campusId), "college_name", a == null ? "" : a.collegeName()));
		if (p.type == SHARE) merge(n, Reply.obj("photo_url", p.photoUrl, "title", "", "device", "android"));
		if (p.type == HELP) merge(n, Reply.obj("reward", p.reward));
		return n;
	}

	private static JSONObject merge(JSONObject into, JSONObject from) throws Exception {
		for (java.util.Iterator<String> it = from.keys(); it.hasNext();) {
			String k = it.next();
			into.put(k, from.get(k));
		}
		return into;
	}

	/** A new post by the caller with the json's content (and location), one RP point to the caller; null when not allowed or empty. */
	private static Post add(Req r, int type, int campusId, String photoUrl, String reward) {
		Store.User u = r.user();
		String content = r.json.optString("content", "").trim();
		if (u == null || content.isEmpty() || campusId < 0) return null;
		Post p = new Post(nextPost.getAndIncrement(), type, u.id, campusId, content, photoUrl, reward);
		p.location = Store.name("campuses", campusId);
		posts.add(p);
		u.rank++;
		return p;
	}

	/** The post a comment/reply request names, if it is of one of the given types. */
	private static Post target(Req r, String key, int... types) {
		Post p = post(r.json.optInt(key, -1));
		if (p == null) return null;
		for (int t : types) {
			if (p.type == t) return p;
		}
		return null;
	}

	private static Post commented(Req r) {
		int type = r.json.optInt("type", -1);
		Post p = target(r, "entity_id", SHARE, ASK, HELP);
		return p != null && p.type == type ? p : null;
	}

	private static List<Comment> window(List<Comment> all, int count, int newer, int older, int[] flag) {
		List<Comment> pick = new ArrayList<>();
		for (Comment c : all) {
			if (c.id <= newer || (older > 0 && c.id >= older)) continue;
			pick.add(c);
		}
		flag[0] = pick.size() > count ? 1 : 0;
		return pick.subList(0, Math.min(count, pick.size()));
	}

	/** Top-level {state, more, commentNum, comments[]}. */
	private static Reply comments(Req r, int newer, int older) {
		Post p = commented(r);
		if (r.user() == null || p == null) return Reply.top("state", 0);
		List<Comment> all = commentsOf(p.id);
		int[] flag = new int[1];
		JSONArray out = new JSONArray();
		for (Comment c : window(all, r.json.optInt("count", 40), newer, older, flag)) {
			Store.User a = Store.get(c.authorId);
			out.put(Reply.obj("id", c.id, "user_id", c.authorId, "user_name", a == null ? "" : a.name,
					"avatar_url", a == null ? Store.DEFAULT_AVATAR : a.avatar, "location", c.location, "device", c.device,
					"time", Store.time(c.time), "content", c.content, "campus_id", a == null ? 0 : a.campusId,
					"campus_name", a == null ? "" : a.campusName(), "college_name", a == null ? "" : a.collegeName(),
					"mention_user_id", c.mentionUserId, "mention_user_name", c.mentionUserName));
		}
		return Reply.top("state", 1, "more", flag[0], "commentNum", all.size(), "comments", out);
	}

	private static Reply addComment(Req r) {
		Store.User u = r.user();
		Post p = commented(r);
		String content = r.json.optString("content", "").trim();
		if (u == null || p == null || content.isEmpty()) return Reply.top("state", 0);
		int mention = r.json.optInt("mention_user_id", -1);
		Store.User m = Store.get(mention);
		Comment c = new Comment(nextComment.getAndIncrement(), p.id, u.id, content, m == null ? -1 : m.id, m == null ? "" : m.name);
		c.location = Store.name("campuses", u.campusId);
		c.device = r.json.optString("device", "android");
		comments.add(c);
		u.rank++;
		return Reply.top("state", 1, "id", c.id);
	}

	/** result {numLeft, commentNum, flirtreply[]}. */
	private static Reply replies(Req r, int newer, int older) {
		Post p = target(r, "flirtId", FLIRT);
		if (r.user() == null || p == null) return Reply.result(0);
		List<Comment> all = commentsOf(p.id);
		int[] flag = new int[1];
		JSONArray out = new JSONArray();
		for (Comment c : window(all, r.json.optInt("reflirtNum", 40), newer, older, flag)) {
			Store.User a = Store.get(c.authorId);
			out.put(Reply.obj("id", c.id, "user_id", c.authorId, "sex", c.authorId == p.authorId ? p.sex : a == null ? 0 : a.sex,
					"random_name", randomName(p, c.authorId), "content", c.content, "time", Store.time(c.time),
					"location", c.location, "device_id", c.device));
		}
		return Reply.result(1, Reply.obj("numLeft", flag[0], "commentNum", all.size(), "flirtreply", out));
	}

	private static Reply sendReply(Req r) {
		Store.User u = r.user();
		Post p = target(r, "flirtId", FLIRT);
		String content = r.json.optString("content", "").trim();
		if (u == null || p == null || content.isEmpty()) return Reply.result(0);
		Comment c = new Comment(nextComment.getAndIncrement(), p.id, u.id, content, -1, "");
		c.location = Store.name("campuses", u.campusId);
		comments.add(c);
		u.rank++;
		return Reply.result(1, "id", c.id);
	}

	/** The replier's name in this flirt: "楼主" for its author, else a random name kept for the flirt, unique in it. */
	static synchronized String randomName(Post flirt, int userId) {
		if (userId == flirt.authorId) return "楼主";
		String key = flirt.id + ":" + userId;
		String name = randomNames.get(key);
		List<String> taken = namesOf(flirt.id);
		for (int tries = 0; name == null; tries++) {
			String candidate = ADJ[random.nextInt(ADJ.length)] + NOUN[random.nextInt(NOUN.length)] + (tries < 50 ? "" : tries);
			if (!taken.contains(candidate)) name = candidate;
		}
		randomNames.put(key, name);
		return name;
	}

	private static List<String> namesOf(int flirtId) {
		List<String> out = new ArrayList<>();
		for (Map.Entry<String, String> e : randomNames.entrySet()) {
			if (e.getKey().startsWith(flirtId + ":")) out.add(e.getValue());
		}
		return out;
	}
}
