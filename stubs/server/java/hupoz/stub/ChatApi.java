// Stand-in for the app's backend: campus group chat.
package hupoz.stub;

import java.util.ArrayList;
import java.util.List;
import org.json.JSONArray;
import org.json.JSONObject;

final class ChatApi {
	private ChatApi() {}

	/** How long chatUpdate holds a request when nothing newer arrives (the client asks again at once). */
	static final long HOLD_MILLIS = 3000;

	static final class Chat {
		final int id, uid, cid, mentionId;
		final String content, mentionName;
		final long time = System.currentTimeMillis() / 1000;

		Chat(int id, int uid, int cid, String content, int mentionId, String mentionName) {
			this.id = id;
			this.uid = uid;
			this.cid = cid;
			this.content = content;
			this.mentionId = mentionId;
			this.mentionName = mentionName;
		}
	}

	/** Oldest first; guarded by itself, notified on every new chat. */
	static final List<Chat> chats = new ArrayList<>();

	static void register(Router router) {
		router.on("/mobile/chat/init", "chatInit", r -> r.user() == null ? Reply.result(0)
				: Reply.result(1, "chats", newer(r.json.optInt("cid"), Integer.MIN_VALUE, r.json.optInt("count", 200))));
		router.on("/mobile/chat/update", "chatUpdate", ChatApi::update);
		router.on("/mobile/chat/new", "chatNew", ChatApi::add);
	}

	/** Long poll: answers the campus's chats newer than id as soon as there are any, else empty after HOLD_MILLIS. */
	private static Reply update(Req r) throws InterruptedException {
		if (r.user() == null) return Reply.result(0);
		int cid = r.json.optInt("cid"), id = r.json.optInt("id", -1);
		long end = System.currentTimeMillis() + HOLD_MILLIS;
		synchronized (chats) {
			JSONArray found;
			while ((found = newer(cid, id, Integer.MAX_VALUE)).length() == 0 && System.currentTimeMillis() < end) {
				chats.wait(Math.max(1, end - System.currentTimeMillis()));
			}
			return Reply.result(1, "chats", found);
		}
	}

	/** chatNew: stores the caller's chat in the campus it names, with its @mention if any. */
	private static Reply add(Req r) {
		Store.User u = r.user();
		JSONObject c = r.json.optJSONObject("chat");
		if (u == null || c == null || c.optString("content").isEmpty()) return Reply.result(0);
		int mention = c.optInt("mention_user_id", -1);
		Store.User m = Store.get(mention);
		synchronized (chats) {
			chats.add(new Chat(chats.size() + 1, u.id, c.optInt("cid"), c.optString("content"), m == null ? -1 : mention,
					m == null ? "" : c.optString("mention_username", m.name)));
			chats.notifyAll();
		}
		return Reply.result(1);
	}

	/** The campus's chats with an id above id, newest first, at most count; create_at as the app's time. */
	private static JSONArray newer(int cid, int id, int count) {
		JSONArray out = new JSONArray();
		synchronized (chats) {
			for (int i = chats.size() - 1; i >= 0 && out.length() < count; i--) {
				Chat c = chats.get(i);
				if (c.cid != cid || c.id <= id) continue;
				Store.User u = Store.get(c.uid);
				JSONObject o = Reply.obj("id", c.id, "uid", c.uid, "user_name", u.name, "avatar_url", u.avatar,
						"create_at", Store.time(c.time), "content", c.content);
				if (c.mentionId != -1) {
					o = Reply.obj("id", c.id, "uid", c.uid, "user_name", u.name, "avatar_url", u.avatar, "create_at",
							Store.time(c.time), "content", c.content, "mention_user_id", c.mentionId, "mention_username", c.mentionName);
				}
				out.put(o);
			}
		}
		return out;
	}
}
