// Stand-in for the app's backend: one parsed request (form POST, GET query or multipart) with its signed fields.
package hupoz.stub;

import com.sun.net.httpserver.HttpExchange;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;
import org.json.JSONObject;

public final class Req {
	/** A file part of a multipart upload. */
	public static final class Upload {
		public final String filename;
		public final byte[] data;

		Upload(String filename, byte[] data) {
			this.filename = filename;
			this.data = data;
		}
	}

	public final String path;
	public final Map<String, String> fields = new HashMap<>();
	public final Map<String, Upload> files = new HashMap<>();
	public String cmd;
	/** The json field as received (the key is computed over it). */
	public String rawJson;
	public JSONObject json;

	private Req(String path) {
		this.path = path;
	}

	/** Parses the request; null when it carries no cmd or no readable json. */
	static Req read(HttpExchange ex) throws Exception {
		Req r = new Req(ex.getRequestURI().getPath());
		byte[] body = ex.getRequestBody().readAllBytes();
		String type = ex.getRequestHeaders().getFirst("Content-Type");
		if (ex.getRequestURI().getRawQuery() != null) form(ex.getRequestURI().getRawQuery(), r.fields);
		if (type != null && type.toLowerCase().startsWith("multipart/form-data")) {
			r.multipart(body, param(type, "boundary"));
		} else if (body.length > 0) {
			form(new String(body, StandardCharsets.ISO_8859_1), r.fields);
		}
		r.cmd = r.fields.get("cmd");
		r.rawJson = r.fields.get("json");
		if (r.cmd == null || r.rawJson == null) return null;
		try {
			r.json = new JSONObject(r.rawJson);
		} catch (Exception e) {
			return null;
		}
		return r;
	}

	/** key = lowercase hex MD5 of json + ct + cv + cmd (UTF-8). */
	boolean keyValid() throws Exception {
		String s = rawJson + fields.getOrDefault("ct", "") + fields.getOrDefault("cv", "") + cmd;
		StringBuilder hex = new StringBuilder();
		for (byte b : MessageDigest.getInstance("MD5").digest(s.getBytes(StandardCharsets.UTF_8))) {
			hex.append(String.format("%02x", b & 0xff));
		}
		return hex.toString().equals(fields.get("key"));
	}

	/** The caller's own account: email (or idInServer) plus password from the json; null if they don't match. */
	public Store.User user() {
		Store.User u = json.has("email") ? Store.byEmail(json.optString("email")) : Store.get(json.optInt("idInServer", -1));
		return u != null && u.password.equals(json.optString("password")) ? u : null;
	}

	private static void form(String s, Map<String, String> out) {
		for (String pair : s.split("&")) {
			if (pair.isEmpty()) continue;
			int eq = pair.indexOf('=');
			String k = eq < 0 ? pair : pair.substring(0, eq), v = eq < 0 ? "" : pair.substring(eq + 1);
			out.put(URLDecoder.decode(k, StandardCharsets.UTF_8), URLDecoder.decode(v, StandardCharsets.UTF_8));
		}
	}

	private static String param(String header, String name) {
		for (String p : header.split(";")) {
			p = p.trim();
			if (p.toLowerCase().startsWith(name + "=")) {
				String v = p.substring(name.length() + 1);
				return v.startsWith("\"") ? v.substring(1, v.length() - 1) : v;
			}
		}
		return null;
	}

	private void multipart(byte[] b, String boundary) {
		if (boundary == null) return;
		byte[] delim = ("\r\n--" + boundary).getBytes(StandardCharsets.ISO_8859_1);
		int pos = indexOf(b, Arrays.copyOfRange(delim, 2, delim.length), 0);
		if (pos < 0) return;
		pos += delim.length - 2;
		while (pos + 2 <= b.length && !(b[pos] == '-' && b[pos + 1] == '-')) {
			int headEnd = indexOf(b, "\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1), pos);
			if (headEnd < 0) return;
			int end = indexOf(b, delim, headEnd + 4);
			if (end < 0) return;
			String disposition = null;
			for (String h : new String(b, pos, headEnd - pos, StandardCharsets.UTF_8).split("\r\n")) {
				if (h.toLowerCase().startsWith("content-disposition:")) disposition = h;
			}
			byte[] data = Arrays.copyOfRange(b, headEnd + 4, end);
			if (disposition != null) {
				String name = param(disposition, "name"), filename = param(disposition, "filename");
				if (filename != null) files.put(name, new Upload(filename, data));
				else fields.put(name, new String(data, StandardCharsets.UTF_8));
			}
			pos = end + delim.length;
		}
	}

	private static int indexOf(byte[] b, byte[] pat, int from) {
		outer:
		for (int i = from; i <= b.length - pat.length; i++) {
			for (int j = 0; j < pat.length; j++) {
				if (b[i + j] != pat[j]) continue outer;
			}
			return i;
		}
		return -1;
	}
}
