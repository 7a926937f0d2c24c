// Stand-in for the app's backend: starts the HTTP (:80) and HTTPS (:443) listeners and routes requests by path (+ cmd).
package hupoz.stub;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import com.sun.net.httpserver.HttpsExchange;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;
import java.io.FileInputStream;
import java.io.InputStream;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.security.KeyStore;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

public final class StubServer {
	/** The server's version string, answered by GET /mobile/version (the app's own versionName is 1.0). */
	public static volatile String version = "1.0";
	/**
	 * Activation codes accepted at register. RegisterActivity never checks its "注册码" field and sends it
	 * as typed, so it may be empty: "" is accepted (no code); a non-empty code must be one of these, else state 2.
	 */
	public static final List<String> activationCodes = new CopyOnWriteArrayList<>(List.of("", "hupoz", "hupoz2013", "888888"));

	public static final Router router = new Router();
	private static boolean started;
	private static Path dataDir;

	private StubServer() {}

	/** Starts both listeners once per JVM; later calls do nothing. */
	public static synchronized void start() {
		if (started) return;
		try {
			String ip = System.getProperty("stub.ip", "127.0.0.1");
			String data = System.getProperty("stub.data");
			dataDir = data != null ? Files.createDirectories(Paths.get(data)) : Files.createTempDirectory("hupoz-stub");
			LoginApi.register(router);
			TimelineApi.register(router);
			MessageApi.register(router);
			ChatApi.register(router);
			ProfileApi.register(router);
			RadarApi.register(router);
			ExecutorService pool = Executors.newCachedThreadPool(r -> {
				Thread t = new Thread(r, "stub-server");
				t.setDaemon(true);
				return t;
			});
			HttpServer http = HttpServer.create(new InetSocketAddress(ip, 80), 50);
			http.createContext("/", StubServer::handle);
			http.setExecutor(pool);
			String ks = System.getProperty("stub.tls.keystore");
			if (ks != null) {
				KeyStore store = KeyStore.getInstance("PKCS12");
				try (InputStream in = new FileInputStream(ks)) {
					store.load(in, "changeit".toCharArray());
				}
				KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
				kmf.init(store, "changeit".toCharArray());
				SSLContext ssl = SSLContext.getInstance("TLS");
				ssl.init(kmf.getKeyManagers(), null, null);
				HttpsServer https = HttpsServer.create(new InetSocketAddress(ip, 443), 50);
				https.setHttpsConfigurator(new HttpsConfigurator(ssl));
				https.createContext("/", StubServer::handle);
				https.setExecutor(pool);
				https.start();
			}
			hupoz.stub.push.PushProvider.start(http);
			http.start();
			started = true;
		} catch (Exception e) {
			throw new IllegalStateException("stand-in backend could not start", e);
		}
	}

	/** Folder of uploaded files (served under /static/). */
	public static Path dataDir() {
		return dataDir;
	}

	/** Seed data folder (stubs/server). */
	public static Path seedDir() {
		return Paths.get(System.getProperty("stub.dir", "stubs/server"));
	}

	private static void handle(HttpExchange ex) {
		Reply reply;
		try {
			String path = ex.getRequestURI().getPath();
			if (path.equals("/mobile/version")) {
				reply = Reply.text(version);
			} else if (path.startsWith("/static/")) {
				reply = staticFile(path.substring(8));
			} else {
				Req req = Req.read(ex);
				if (req == null) {
					reply = Reply.status(400);
				} else if (!req.keyValid()) {
					reply = Reply.status(403);
				} else if (req.json.has("password") && !(ex instanceof HttpsExchange)) {
					reply = Reply.status(403); // credentials are taken over HTTPS only
				} else {
					Router.Handler h = router.find(path, req.cmd);
					reply = h == null ? Reply.status(404) : h.handle(req);
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
			reply = Reply.status(500);
		}
		try {
			reply.send(ex);
		} catch (Exception e) {
			// client went away
		} finally {
			ex.close();
		}
	}

	private static Reply staticFile(String rel) throws Exception {
		if (rel.equals("hupoz_" + version + ".apk")) {
			String apk = System.getProperty("app.resources");
			return apk == null ? Reply.status(404) : Reply.file("application/vnd.android.package-archive", Paths.get(apk));
		}
		for (Path base : new Path[] {dataDir, seedDir().resolve("static")}) {
			Path p = base.resolve(rel).normalize();
			if (p.startsWith(base) && Files.isRegularFile(p)) {
				return Reply.file(rel.endsWith(".png") ? "image/png" : "image/jpeg", p);
			}
		}
		return Reply.status(404);
	}
}
