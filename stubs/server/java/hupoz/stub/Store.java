// Stand-in for the app's backend: the shared store (users, schools from campuses.json, uploaded files) for the JVM's life.
package hupoz.stub;

import java.awt.Graphics2D;
import java.awt.RenderingHints;
import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicInteger;
import javax.imageio.ImageIO;
import org.json.JSONArray;
import org.json.JSONObject;

public final class Store {
	/** The avatar of a user who has not uploaded one (the app keeps it as its own thumbnail). */
	public static final String DEFAULT_AVATAR = "img/default.png";

	public static final class User {
		public final int id;
		public final String email;
		public volatile String password, name, avatar = DEFAULT_AVATAR, interests = "", statu = "";
		public final String[] album = {"", "", ""};
		public volatile int sex, campusId, collegeId, rank;
		/** Epoch seconds. */
		public final long registerDate = System.currentTimeMillis() / 1000;
		public volatile double latitude, longitude;

		User(int id, String email) {
			this.id = id;
			this.email = email;
		}

		public String campusName() {
			return Store.name("campuses", campusId);
		}

		public String collegeName() {
			return Store.name("colleges", collegeId);
		}
	}

	public static final Map<Integer, User> users = new ConcurrentHashMap<>();
	private static final AtomicInteger nextId = new AtomicInteger(1), nextFile = new AtomicInteger(1);
	private static JSONObject schools;

	private Store() {}

	/** Adds a user; null when the e-mail is taken. */
	public static synchronized User addUser(String email, String password) {
		if (byEmail(email) != null) return null;
		User u = new User(nextId.getAndIncrement(), email);
		u.password = password;
		users.put(u.id, u);
		return u;
	}

	public static User get(int id) {
		return users.get(id);
	}

	public static User byEmail(String email) {
		for (User u : users.values()) {
			if (u.email.equalsIgnoreCase(email)) return u;
		}
		return null;
	}

	/** The seed schools: {provinces[{id,name}], campuses[{id,name,pid}], colleges[{id,name,cid}]}. */
	public static synchronized JSONObject schools() throws Exception {
		if (schools == null) {
			schools = new JSONObject(Files.readString(StubServer.seedDir().resolve("campuses.json"), StandardCharsets.UTF_8));
		}
		return schools;
	}

	/** Name of the campus/college/province with that id in the seed list, "" if none. */
	public static String name(String list, int id) {
		try {
			JSONArray a = schools().getJSONArray(list);
			for (int i = 0; i < a.length(); i++) {
				if (a.getJSONObject(i).getInt("id") == id) return a.getJSONObject(i).getString("name");
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return "";
	}

	/** The app's time field: seconds ago when under a week, else epoch seconds. */
	public static long time(long epochSeconds) {
		long ago = Math.max(0, System.currentTimeMillis() / 1000 - epochSeconds);
		return ago < 604800 ? ago : epochSeconds;
	}

	/**
	 * Stores uploaded image bytes under /static/up/ with a _thumb.jpg (scaled down) and a _crop.jpg
	 * (square centre) copy beside it; returns the path relative to /static/.
	 */
	public static String saveImage(String prefix, byte[] data) throws Exception {
		String rel = "up/" + prefix + "_" + System.currentTimeMillis() + "_" + nextFile.getAndIncrement();
		Path base = StubServer.dataDir().resolve(rel);
		Files.createDirectories(base.getParent());
		Files.write(base.resolveSibling(base.getFileName() + ".jpg"), data);
		Files.write(base.resolveSibling(base.getFileName() + "_thumb.jpg"), scaled(data, 200, false));
		Files.write(base.resolveSibling(base.getFileName() + "_crop.jpg"), scaled(data, 200, true));
		return rel + ".jpg";
	}

	/** JPEG of the image scaled to fit size (cut to a centre square first if square); the same bytes if it can't be decoded. */
	static byte[] scaled(byte[] data, int size, boolean square) {
		try {
			BufferedImage in = ImageIO.read(new ByteArrayInputStream(data));
			if (in == null) return data;
			int w = in.getWidth(), h = in.getHeight(), x = 0, y = 0;
			if (square) {
				int s = Math.min(w, h);
				x = (w - s) / 2;
				y = (h - s) / 2;
				w = h = s;
			}
			double k = Math.min(1.0, (double) size / Math.max(w, h));
			int tw = Math.max(1, (int) Math.round(w * k)), th = Math.max(1, (int) Math.round(h * k));
			BufferedImage out = new BufferedImage(tw, th, BufferedImage.TYPE_INT_RGB);
			Graphics2D g = out.createGraphics();
			g.setRenderingHint(RenderingHints.KEY_INTERPOLATION, RenderingHints.VALUE_INTERPOLATION_BILINEAR);
			g.drawImage(in, 0, 0, tw, th, x, y, x + w, y + h, null);
			g.dispose();
			ByteArrayOutputStream bytes = new ByteArrayOutputStream();
			return ImageIO.write(out, "jpg", bytes) ? bytes.toByteArray() : data;
		} catch (Exception e) {
			return data;
		}
	}
}
