// Stand-in for the app's backend: a reply (JSON in either shape the app reads, text, file or bare status).
package hupoz.stub;

import com.sun.net.httpserver.HttpExchange;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Iterator;
import org.json.JSONObject;

public final class Reply {
	private static final String JSON = "application/json; charset=utf-8";
	final int status;
	final String type;
	final byte[] body;
	final Path file;

	private Reply(int status, String type, byte[] body, Path file) {
		this.status = status;
		this.type = type;
		this.body = body;
		this.file = file;
	}

	/** {"result":{"state":state, k1:v1, ...}} for postHttp/getHttp/upload/HttpLongPost callers; null values become "". */
	public static Reply result(int state, Object... kv) {
		return result(state, obj(kv));
	}

	/** {"result":{"state":state, ...fields}}. */
	public static Reply result(int state, JSONObject fields) {
		JSONObject r = merge(new JSONObject(), fields);
		put(r, "state", state);
		JSONObject top = new JSONObject();
		put(top, "result", r);
		return json(top);
	}

	/** A top-level object {k1:v1, ...} for jsonPostHttp callers; null values become "". */
	public static Reply top(Object... kv) {
		return json(obj(kv));
	}

	/** Both shapes at once: {"state":state, ...fields, "result":{"state":state, ...fields}}. */
	public static Reply both(int state, JSONObject fields) {
		JSONObject top = merge(new JSONObject(), fields);
		put(top, "state", state);
		put(top, "result", merge(new JSONObject(), top));
		return json(top);
	}

	public static Reply json(JSONObject o) {
		return new Reply(200, JSON, o.toString().getBytes(StandardCharsets.UTF_8), null);
	}

	public static Reply text(String s) {
		return new Reply(200, "text/plain; charset=utf-8", s.getBytes(StandardCharsets.UTF_8), null);
	}

	public static Reply file(String type, Path p) {
		return new Reply(200, type, null, p);
	}

	public static Reply status(int code) {
		return new Reply(code, null, new byte[0], null);
	}

	/** A JSON object from key/value pairs; a null value becomes "". */
	public static JSONObject obj(Object... kv) {
		JSONObject o = new JSONObject();
		for (int i = 0; i + 1 < kv.length; i += 2) {
			put(o, (String) kv[i], kv[i + 1] == null ? "" : kv[i + 1]);
		}
		return o;
	}

	private static JSONObject merge(JSONObject into, JSONObject from) {
		for (Iterator<String> it = from.keys(); it.hasNext();) {
			String k = it.next();
			put(into, k, from.opt(k));
		}
		return into;
	}

	private static void put(JSONObject o, String k, Object v) {
		try {
			o.put(k, v);
		} catch (Exception e) {
			throw new IllegalArgumentException(k, e);
		}
	}

	void send(HttpExchange ex) throws Exception {
		if (type != null) ex.getResponseHeaders().set("Content-Type", type);
		long len = file != null ? Files.size(file) : body.length;
		ex.sendResponseHeaders(status, len == 0 ? -1 : len);
		if (len == 0) return;
		try (OutputStream out = ex.getResponseBody()) {
			if (file != null) Files.copy(file, out);
			else out.write(body);
		}
	}
}
