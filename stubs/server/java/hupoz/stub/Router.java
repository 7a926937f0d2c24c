// Stand-in for the app's backend: maps path + cmd to the handler of an area.
package hupoz.stub;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public final class Router {
	public interface Handler {
		Reply handle(Req req) throws Exception;
	}

	private final Map<String, Handler> routes = new ConcurrentHashMap<>();

	/** Registers the handler for requests to path (e.g. "/mobile/login") with the given cmd. */
	public void on(String path, String cmd, Handler handler) {
		routes.put(path + " " + cmd, handler);
	}

	Handler find(String path, String cmd) {
		return routes.get(path + " " + cmd);
	}
}
