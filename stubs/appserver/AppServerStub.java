/*
 * Stand-in for the app server, not the real one: on a free loopback port it answers
 * checkNeedUpdate against the latest version it was started with, and wxLogin in place
 * of the WeChat sign-in.
 */
package appserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

public class AppServerStub {

	private final HttpServer server;
	private final String latest;
	private final Map<String, Integer> uids = new HashMap<String, Integer>();

	public AppServerStub(String latest) throws IOException {
		this.latest = latest;
		server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		server.createContext("/common_interface/AppInterface.php", new HttpHandler() {
			@Override
			public void handle(HttpExchange exchange) throws IOException {
				Map<String, String> query = new HashMap<String, String>();
				String raw = exchange.getRequestURI().getRawQuery();
				for (String pair : (raw == null ? "" : raw).split("&")) {
					String[] kv = pair.split("=", 2);
					query.put(kv[0], kv.length > 1 ? kv[1] : "");
				}
				byte[] body = answer(query).getBytes("UTF-8");
				exchange.sendResponseHeaders(200, body.length);
				exchange.getResponseBody().write(body);
				exchange.close();
			}
		});
		server.start();
	}

	public String address() {
		return "http://127.0.0.1:" + server.getAddress().getPort();
	}

	public void stop() {
		server.stop(0);
	}

	private synchronized String answer(Map<String, String> query) {
		if ("checkNeedUpdate".equals(query.get("method"))) {
			if (older(query.getOrDefault("vnum", ""), latest)) {
				return "{\"code\":1,\"url\":\"" + address() + "/app-" + latest + ".apk\",\"desc\":\"版本 " + latest + " 已发布\"}";
			}
			return "{\"code\":0}";
		}
		String code = query.getOrDefault("code", "");
		if (!"wxLogin".equals(query.get("method")) || code.isEmpty()) {
			return "{\"code\":1}";
		}
		int uid = uids.computeIfAbsent(code, k -> uids.size() + 1);
		return "{\"code\":0,\"uid\":\"" + uid + "\",\"ukey\":\"" + UUID.randomUUID() + "\",\"url\":\"" + address() + "/home?uid=" + uid + "\"}";
	}

	/** Compares dotted versions part by part; a missing part counts as 0. */
	private static boolean older(String version, String than) {
		String[] a = version.split("\\.");
		String[] b = than.split("\\.");
		for (int i = 0; i < Math.max(a.length, b.length); i++) {
			int x = i < a.length ? Integer.parseInt(a[i]) : 0;
			int y = i < b.length ? Integer.parseInt(b[i]) : 0;
			if (x != y) {
				return x < y;
			}
		}
		return false;
	}
}
