// Stand-in for the app's backend: timeline (flirts, shares, asks, help requests, comments, replies).
package hupoz.stub;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.atomic.AtomicInteger;
import org.json.JSONObject;

public final class TimelineApi {
	private TimelineApi() {}

	/** A post: type 0 flirt, 1 share (tweet with photo / feeling without), 2 ask, 3 help. time in epoch seconds. */
	static final class Post {
		final int id, type, authorId, campusId;
		final String content, photoUrl, reward;
		final long time = System.currentTimeMillis() / 1000;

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

	/** A comment on a post (on a flirt: an anonymous flirt reply); mention is a user id or -1. */
	static final class Comment {
		final int id, postId, authorId, mention;
		final String content;
		final long time = System.currentTimeMillis() / 1000;

		Comment(int id, int postId, int authorId, String content, int mention) {
			this.id = id;
			this.postId = postId;
			this.authorId = authorId;
			this.content = content;
			this.mention = mention;
		}
	}

	static final List<Post> posts = new CopyOnWriteArrayList<>();
	static final List<Comment> comments = new CopyOnWriteArrayList<>();
	private static final AtomicInteger nextPost = new AtomicInteger(1), nextComment = new AtomicInteger(1);

	static void register(Router router) {
		router.on("/mobile/flirt", "sendflirt", r -> Reply.result(post(r, 0, r.json.optInt("campusId"), "", "")));
		router.on("/mobile/impulse", "sendimpulse", r -> Reply.result(post(r, 1, r.json.optInt("campus_id"), r.json.optString("photo_url"), "")));
		router.on("/mobile/ask/add", "askAdd", r -> Reply.both(post(r, 2, r.json.optInt("cid"), "", ""), new JSONObject()));
		router.on("/mobile/help/add", "helpAdd", r -> Reply.both(post(r, 3, r.json.optInt("cid"), "", r.json.optString("reward")), new JSONObject()));
		router.on("/mobile/comment/add", "addComment", r -> Reply.both(comment(r, r.json.optInt("entity_id", -1),
				r.json.optInt("type", -1), r.json.optInt("mention_user_id", -1)), new JSONObject()));
		router.on("/mobile/main", "sendflirtreply", r -> Reply.result(comment(r, r.json.optInt("flirtId", -1), 0, -1)));
	}

	/** Test data, stored as the release screens would store it; returns the post's id. */
	public static int addPost(int type, int authorId, int campusId, String content, String photoUrl, String reward) {
		Post p = new Post(nextPost.getAndIncrement(), type, authorId, campusId, content, photoUrl, reward);
		posts.add(p);
		return p.id;
	}

	/** Test data: a comment as the comment and flirt-reply screens would store it. */
	public static void addComment(int postId, int authorId, String content, int mention) {
		comments.add(new Comment(nextComment.getAndIncrement(), postId, authorId, content, mention));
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

	/** Stores a post by the caller; state 1, or 0 for a wrong account or empty content. */
	private static int post(Req r, int type, int campusId, String photoUrl, String reward) {
		Store.User u = r.user();
		String content = r.json.optString("content");
		if (u == null || content.isEmpty()) return 0;
		posts.add(new Post(nextPost.getAndIncrement(), type, u.id, campusId, content, photoUrl, reward));
		return 1;
	}

	/** Stores a comment by the caller on a post of that type; state 1, or 0. */
	private static int comment(Req r, int postId, int type, int mention) {
		Store.User u = r.user();
		Post p = post(postId);
		String content = r.json.optString("content");
		if (u == null || p == null || p.type != type || content.isEmpty()) return 0;
		comments.add(new Comment(nextComment.getAndIncrement(), postId, u.id, content, mention));
		return 1;
	}
}
