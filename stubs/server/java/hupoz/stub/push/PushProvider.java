// Stand-in for the push provider: its XMPP server (Apache Vysper with in-band registration) and its app-key check.
package hupoz.stub.push;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.lang.reflect.Field;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.SecureRandom;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.TimeZone;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import org.apache.mina.core.filterchain.DefaultIoFilterChainBuilder;
import org.apache.mina.filter.codec.ProtocolCodecFilter;
import org.apache.mina.transport.socket.nio.NioSocketAcceptor;
import org.apache.vysper.mina.StanzaLoggingFilter;
import org.apache.vysper.mina.XmppIoHandlerAdapter;
import org.apache.vysper.mina.codec.XMPPProtocolCodecFactory;
import org.apache.vysper.storage.inmemory.MemoryStorageProviderRegistry;
import org.apache.vysper.xmpp.addressing.Entity;
import org.apache.vysper.xmpp.addressing.EntityImpl;
import org.apache.vysper.xmpp.authorization.AccountManagement;
import org.apache.vysper.xmpp.delivery.failure.IgnoreFailureStrategy;
import org.apache.vysper.xmpp.modules.extension.xep0077_inbandreg.InBandRegistrationModule;
import org.apache.vysper.xmpp.protocol.QueuedStanzaProcessor;
import org.apache.vysper.xmpp.server.DefaultServerRuntimeContext;
import org.apache.vysper.xmpp.server.Endpoint;
import org.apache.vysper.xmpp.server.ServerRuntimeContext;
import org.apache.vysper.xmpp.server.XMPPServer;
import org.apache.vysper.xmpp.stanza.MessageStanzaType;
import org.apache.vysper.xmpp.stanza.StanzaBuilder;
import org.apache.vysper.xmpp.state.resourcebinding.ResourceRegistry;
import javax.net.ssl.KeyManager;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLContextSpi;
import javax.net.ssl.SSLEngine;
import javax.net.ssl.SSLServerSocketFactory;
import javax.net.ssl.SSLSessionContext;
import javax.net.ssl.SSLSocketFactory;
import javax.net.ssl.TrustManager;
import org.json.JSONObject;

public final class PushProvider {
	/** The provider's XMPP domain and the host the app-key check hands out (a name of stubs/hosts). */
	public static final String DOMAIN = "push.melralin.example";
	public static final int PORT = 5222;
	/** The provider's own account, the sender of every push. */
	public static final String SENDER = "push@" + DOMAIN;
	/** App keys registered with the provider (the app's PushService.APP_KEY); an unknown key gets code -10. */
	public static final List<String> appKeys = new CopyOnWriteArrayList<>(List.of("YOUR_APP_KEY"));

	private static XMPPServer server;
	private static AccountManagement accounts;

	private PushProvider() {}

	/** Hooks the app-key check into the backend's HTTP listener; the XMPP server starts at its first use. */
	public static void start(HttpServer http) {
		http.createContext("/push/appkey", PushProvider::appKey);
	}

	/**
	 * POST appkey, deviceid: code 0 with the device's account to register, 1 when that account already
	 * exists on the XMPP server, -10 for an unknown key.
	 */
	private static void appKey(HttpExchange ex) throws IOException {
		JSONObject answer = new JSONObject();
		try {
			Map<String, String> form = form(new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8));
			String key = form.getOrDefault("appkey", "");
			String device = form.getOrDefault("deviceid", "").replaceAll("[^0-9A-Za-z]", "").toLowerCase();
			if (!appKeys.contains(key)) {
				answer.put("code", -10).put("message", "app key not registered").put("host", "").put("account", "").put("port", "");
			} else if (device.isEmpty()) {
				answer.put("code", -1).put("message", "no device id").put("host", "").put("account", "").put("port", "");
			} else {
				String account = "d" + device;
				boolean known = exists(account);
				answer.put("code", known ? 1 : 0).put("message", known ? "device known" : "new device")
						.put("host", DOMAIN).put("account", account).put("port", String.valueOf(PORT));
			}
			answer.put("remark", "");
		} catch (Exception e) {
			e.printStackTrace();
			ex.sendResponseHeaders(500, -1);
			ex.close();
			return;
		}
		byte[] body = answer.toString().getBytes(StandardCharsets.UTF_8);
		ex.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
		ex.sendResponseHeaders(200, body.length);
		try (OutputStream out = ex.getResponseBody()) {
			out.write(body);
		}
	}

	/** Whether the account (local part) is registered on the XMPP server. */
	public static boolean exists(String account) throws Exception {
		return accounts().verifyAccountExists(jid(account));
	}

	/** Whether the account has an available (logged-in) resource. */
	public static boolean online(String account) throws Exception {
		accounts();
		ResourceRegistry registry = server.getServerRuntimeContext().getResourceRegistry();
		List<String> bound = registry.getBoundResources(jid(account), false);
		return bound != null && !bound.isEmpty() && !registry.getAvailableResources(jid(account)).isEmpty();
	}

	/** Registers an account on the XMPP server directly (password = the app key it was handed out for). */
	public static void addAccount(String account, String password) throws Exception {
		accounts().addUser(jid(account), password);
	}

	/** Sends a push: a chat message from the provider's account to the device account. */
	public static void push(String account, String text) throws Exception {
		push(account, text, null);
	}

	/** A push carrying a jabber:x:delay stamp, as the server marks a stored (old) message. */
	public static void push(String account, String text, Date delayedSince) throws Exception {
		accounts();
		Entity to = jid(account);
		StanzaBuilder message = StanzaBuilder.createMessageStanza(EntityImpl.parse(SENDER), to, MessageStanzaType.CHAT, null, text);
		if (delayedSince != null) {
			SimpleDateFormat stamp = new SimpleDateFormat("yyyyMMdd'T'HH:mm:ss");
			stamp.setTimeZone(TimeZone.getTimeZone("UTC"));
			message.startInnerElement("x", "jabber:x:delay").addAttribute("from", DOMAIN)
					.addAttribute("stamp", stamp.format(delayedSince)).endInnerElement();
		}
		server.getServerRuntimeContext().getStanzaRelay().relay(to, message.build(), new IgnoreFailureStrategy());
	}

	private static Entity jid(String account) throws Exception {
		return EntityImpl.parse(account + "@" + DOMAIN);
	}

	private static synchronized AccountManagement accounts() throws Exception {
		if (server == null) {
			MemoryStorageProviderRegistry storage = new MemoryStorageProviderRegistry();
			AccountManagement store = (AccountManagement) storage.retrieve(AccountManagement.class);
			store.addUser(EntityImpl.parse(SENDER), "provider-secret");
			XMPPServer xmpp = new XMPPServer(DOMAIN);
			xmpp.setStorageProviderRegistry(storage);
			xmpp.addEndpoint(new AddressEndpoint(System.getProperty("stub.ip", "127.0.0.1"), PORT));
			xmpp.setTLSCertificateInfo(new File(System.getProperty("stub.tls.keystore")), "changeit");
			xmpp.start();
			// Vysper runs a session's stanzas on a pool of 10 threads, and marks the stream's opening as written only
			// after handing it to mina: a <proceed/> answered on another thread then goes out with a second <?xml?>
			// prolog, which the client cannot parse. One thread keeps each session's stanzas in order.
			Field executor = QueuedStanzaProcessor.class.getDeclaredField("executor");
			executor.setAccessible(true);
			((ExecutorService) executor.get(xmpp.getServerRuntimeContext().getStanzaProcessor())).shutdown();
			executor.set(xmpp.getServerRuntimeContext().getStanzaProcessor(), Executors.newSingleThreadExecutor());
			xmpp.addModule(new InBandRegistrationModule());
			SSLContext tls = xmpp.getServerRuntimeContext().getSslContext();
			((DefaultServerRuntimeContext) xmpp.getServerRuntimeContext()).setTlsContextFactory(() -> tls12(tls));
			accounts = store;
			server = xmpp;
		}
		return accounts;
	}

	/**
	 * The server's TLS limited to 1.2: mina 2.0.2's SslFilter loses a TLS 1.3 client's first data sent
	 * with its Finished (the phone's Conscrypt does so), and the stream then stalls after STARTTLS.
	 */
	private static SSLContext tls12(SSLContext tls) {
		SSLContextSpi spi = new SSLContextSpi() {
			@Override
			protected void engineInit(KeyManager[] km, TrustManager[] tm, SecureRandom random) {}

			@Override
			protected SSLSocketFactory engineGetSocketFactory() {
				return tls.getSocketFactory();
			}

			@Override
			protected SSLServerSocketFactory engineGetServerSocketFactory() {
				return tls.getServerSocketFactory();
			}

			@Override
			protected SSLEngine engineCreateSSLEngine() {
				return only12(tls.createSSLEngine());
			}

			@Override
			protected SSLEngine engineCreateSSLEngine(String host, int port) {
				return only12(tls.createSSLEngine(host, port));
			}

			@Override
			protected SSLSessionContext engineGetServerSessionContext() {
				return tls.getServerSessionContext();
			}

			@Override
			protected SSLSessionContext engineGetClientSessionContext() {
				return tls.getClientSessionContext();
			}
		};
		return new SSLContext(spi, tls.getProvider(), "TLSv1.2") {};
	}

	private static SSLEngine only12(SSLEngine engine) {
		engine.setEnabledProtocols(new String[] {"TLSv1.2"});
		return engine;
	}

	private static Map<String, String> form(String body) {
		Map<String, String> fields = new HashMap<>();
		for (String pair : body.split("&")) {
			int eq = pair.indexOf('=');
			if (eq > 0) {
				fields.put(URLDecoder.decode(pair.substring(0, eq), StandardCharsets.UTF_8),
						URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
			}
		}
		return fields;
	}

	/** Vysper's TCPEndpoint, bound to the stand-in address instead of every interface. */
	private static final class AddressEndpoint implements Endpoint {
		private final String ip;
		private final int port;
		private ServerRuntimeContext context;
		private NioSocketAcceptor acceptor;

		AddressEndpoint(String ip, int port) {
			this.ip = ip;
			this.port = port;
		}

		@Override
		public void setServerRuntimeContext(ServerRuntimeContext context) {
			this.context = context;
		}

		@Override
		public void start() throws IOException {
			NioSocketAcceptor socket = new NioSocketAcceptor();
			DefaultIoFilterChainBuilder filters = new DefaultIoFilterChainBuilder();
			filters.addLast("xmppCodec", new ProtocolCodecFilter(new XMPPProtocolCodecFactory()));
			filters.addLast("loggingFilter", new StanzaLoggingFilter());
			socket.setFilterChainBuilder(filters);
			XmppIoHandlerAdapter handler = new XmppIoHandlerAdapter();
			handler.setServerRuntimeContext(context);
			socket.setHandler(handler);
			socket.setReuseAddress(true);
			socket.bind(new InetSocketAddress(ip, port));
			acceptor = socket;
		}

		@Override
		public void stop() {
			acceptor.unbind();
			acceptor.dispose();
		}
	}
}
