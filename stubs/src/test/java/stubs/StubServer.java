/*
 * Stand-in for the Vellalin app server and the game's server, which can't be had here. It keeps its
 * users, orders and server ids in memory and computes each reply from the request's values. Tests
 * start it in their own JVM; by hand: java stubs/src/test/java/stubs/StubServer.java [port]
 */
package stubs;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.regex.Pattern;

/**
 * Answers each HTTP request while holding this instance's lock. It parses the multipart form
 * fields, keeps them as the last request for that path, and replies with JSON built from them, or
 * a 404 for an unknown path. The first login.action for a token gives it the next mid, starting at
 * 10001, and qiHuPayOrder.action accepts only such a mid as uid. /game/login registers "role" plus
 * the mid, which /game/order then requires. Both order paths take their numbers from one shared
 * counter, and a body that is not multipart gives no fields.
 */
public class StubServer {
	/** The server id that the Vellalin app server recorded for each mid. */
	public final Map<String, String> serverIds = new ConcurrentHashMap<>();
	private final Map<String, Map<String, String>> lastRequests = new ConcurrentHashMap<>();
	private final Map<String, String> midsByToken = new HashMap<>();
	private final Set<String> identityIds = new HashSet<>();
	private final HttpServer server;
	private int orders;

	public static void main(String[] args) throws IOException {
		int port = args.length > 0 ? Integer.parseInt(args[0]) : 8787;
		new StubServer(port);
		System.out.println("StubServer listening on 127.0.0.1:" + port);
	}

	public StubServer(int port) throws IOException {
		server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
		server.createContext("/", this::handle);
		server.start();
	}

	public void stop() {
		server.stop(0);
	}

	/** The values of the last request to this path, or null. */
	public Map<String, String> lastRequest(String path) {
		return lastRequests.get(path);
	}

	private synchronized void handle(HttpExchange exchange) throws IOException {
		String path = exchange.getRequestURI().getPath();
		Map<String, String> values = formValues(exchange);
		System.out.println("StubServer " + path + " " + values);
		lastRequests.put(path, values);
		String reply = reply(path, values, exchange.getRequestHeaders().getFirst("Host"));
		byte[] body = (reply == null ? "{\"error\":\"no such path\"}" : reply).getBytes(StandardCharsets.UTF_8);
		exchange.getResponseHeaders().set("Content-Type", "application/json; charset=UTF-8");
		exchange.sendResponseHeaders(reply == null ? 404 : 200, body.length);
		try (OutputStream out = exchange.getResponseBody()) {
			out.write(body);
		}
	}

	private String reply(String path, Map<String, String> values, String host) {
		String mid = values.getOrDefault("mid", "");
		switch (path) {
		case "/qihu/game/new/login.action":
			String token = values.getOrDefault("access_token", "");
			if (token.isEmpty()) {
				return json("response_code", "001", "response_msg", "access_token is empty");
			}
			mid = midsByToken.computeIfAbsent(token, t -> String.valueOf(10001 + midsByToken.size()));
			return json("response_code", "000", "response_msg", "ok", "mid", mid,
					"game_code", values.get("app_id"), "game_user_name", "user" + mid,
					"game_user_nickname", "player" + mid, "qihooUserId", "qh" + mid,
					"scode", UUID.randomUUID().toString());
		case "/qiHuPay/qiHuPayOrder.action":
			String uid = values.getOrDefault("uid", "");
			if (!midsByToken.containsValue(uid)) {
				return json("response_code", "002", "response_msg", "user '" + uid + "' has not logged in");
			}
			return json("response_code", "000", "response_msg", "ok", "order_id", "VL" + (++orders),
					"amount", values.get("amount"), "rate", "10",
					"notifyUri", "http://" + host + "/qiHuPay/notify.action", "eif", values.get("eif"));
		case "/qihu/game/new/fetchServerId.action":
			serverIds.put(mid, values.getOrDefault("sid", ""));
			return json("response_code", "000", "response_msg", "ok");
		case "/game/login":
			if (mid.isEmpty()) {
				return json("error", "mid is missing");
			}
			identityIds.add("role" + mid);
			return json("identityId", "role" + mid, "serverId", "1");
		case "/game/order":
			String identityId = values.getOrDefault("identityId", "");
			if (!identityIds.contains(identityId)) {
				return json("error", "identityId '" + identityId + "' has not logged in");
			}
			return json("orderId", "GO" + (++orders), "productInfo", values.get("amount") + " gold");
		default:
			return null;
		}
	}

	/** The fields of a multipart/form-data body, in their order. */
	private static Map<String, String> formValues(HttpExchange exchange) throws IOException {
		Map<String, String> values = new LinkedHashMap<>();
		String type = exchange.getRequestHeaders().getFirst("Content-Type");
		String body = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
		if (type == null || !type.contains("boundary=")) {
			return values;
		}
		String boundary = "--" + type.substring(type.indexOf("boundary=") + "boundary=".length());
		for (String part : body.split(Pattern.quote(boundary))) {
			int name = part.indexOf("name=\"");
			int content = part.indexOf("\r\n\r\n");
			if (name >= 0 && content > name) {
				values.put(part.substring(name + 6, part.indexOf('"', name + 6)),
						part.substring(content + 4, part.length() - 2));
			}
		}
		return values;
	}

	private static String json(String... namesAndValues) {
		StringBuilder json = new StringBuilder("{");
		for (int i = 0; i < namesAndValues.length; i += 2) {
			json.append(i == 0 ? "" : ",").append(quote(namesAndValues[i])).append(':')
					.append(quote(namesAndValues[i + 1]));
		}
		return json.append('}').toString();
	}

	private static String quote(String text) {
		return text == null ? "null"
				: '"' + text.replace("\\", "\\\\").replace("\"", "\\\"") + '"';
	}
}
