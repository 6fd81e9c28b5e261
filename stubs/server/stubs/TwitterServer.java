// Stand-in for Twitter's OAuth 1.0a and status endpoints that twitter4j calls (request token,
// the authenticate page, access token, statuses/update), on loopback. It issues tokens, accepts
// the placeholder consumer key only, checks that a post carries an access token it issued, and
// keeps the posted statuses. The authenticate page approves at once and redirects to the
// callback, as a signed-in user pressing "Authorize" would.
package stubs;

import com.google.gson.JsonObject;
import com.sun.net.httpserver.*;
import java.io.*;
import java.net.*;
import java.util.*;
import java.util.concurrent.*;

import static java.nio.charset.StandardCharsets.UTF_8;

public class TwitterServer {
	private final HttpServer http;
	private final String consumerKey;
	/** request token → callback URL, verifier once authorized */
	private final Map<String, String[]> requestTokens = new ConcurrentHashMap<>();
	/** access token → screen name */
	private final Map<String, String> accessTokens = new ConcurrentHashMap<>();
	private final List<String> statuses = new CopyOnWriteArrayList<>();

	private TwitterServer(int port, String consumerKey) throws IOException {
		this.consumerKey = consumerKey;
		http = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
		http.createContext("/", this::handle);
		http.start();
	}

	public static TwitterServer start(int port, String consumerKey) throws IOException {
		return new TwitterServer(port, consumerKey);
	}

	public String baseUrl() {
		return "http://" + http.getAddress().getAddress().getHostAddress() + ":" + http.getAddress().getPort() + "/";
	}

	/** The statuses posted so far, oldest first. */
	public List<String> statuses() {
		return statuses;
	}

	/** Revokes every access token issued so far, as a user taking back the app's access would. */
	public void revokeAccessTokens() {
		accessTokens.clear();
	}

	public void stop() {
		http.stop(0);
	}

	public static void main(String[] args) throws IOException {
		System.out.println(start(args.length > 0 ? Integer.parseInt(args[0]) : 8081, args.length > 1 ? args[1] : "placeholder-consumer-key").baseUrl());
	}

	private void handle(HttpExchange ex) throws IOException {
		// OAuth parameters come in the header, the others (oauth_callback, oauth_verifier, status) in the form body
		Map<String, String> oauth = params(ex.getRequestHeaders().getFirst("Authorization"), ",\\s*", true);
		Map<String, String> form = params(new String(ex.getRequestBody().readAllBytes(), UTF_8), "&", false);
		String path = ex.getRequestURI().getPath(), token = oauth.get("oauth_token");
		String authorizing = params(ex.getRequestURI().getRawQuery(), "&", false).get("oauth_token");
		String[] request = authorizing == null ? null : requestTokens.get(authorizing);
		if (path.equals("/oauth/authenticate") && request != null) {
			request[1] = UUID.randomUUID().toString();
			String callback = request[0] + (request[0].contains("?") ? "&" : "?");
			ex.getResponseHeaders().set("Location", callback + "oauth_token=" + authorizing + "&oauth_verifier=" + request[1]);
			send(ex, 302, "text/plain", "");
		} else if (!consumerKey.equals(oauth.get("oauth_consumer_key"))) {
			send(ex, 401, "application/json", "{\"errors\":[{\"code\":32,\"message\":\"Could not authenticate you.\"}]}");
		} else if (path.equals("/oauth/request_token")) {
			String issued = UUID.randomUUID().toString();
			requestTokens.put(issued, new String[] {form.get("oauth_callback"), null});
			send(ex, 200, "text/plain", "oauth_token=" + issued + "&oauth_token_secret=" + UUID.randomUUID() + "&oauth_callback_confirmed=true");
		} else if (path.equals("/oauth/access_token") && token != null && requestTokens.containsKey(token)
				&& Objects.equals(requestTokens.get(token)[1], form.get("oauth_verifier"))) {
			requestTokens.remove(token);
			String issued = UUID.randomUUID().toString();
			accessTokens.put(issued, "catalog_user");
			send(ex, 200, "text/plain", "oauth_token=" + issued + "&oauth_token_secret=" + UUID.randomUUID()
					+ "&user_id=1&screen_name=catalog_user");
		} else if (path.equals("/1.1/statuses/update.json") && token != null && accessTokens.containsKey(token)) {
			String status = form.get("status");
			statuses.add(status);
			JsonObject posted = new JsonObject();
			posted.addProperty("id", statuses.size());
			posted.addProperty("text", status);
			send(ex, 200, "application/json", posted.toString());
		} else {
			send(ex, 401, "application/json", "{\"errors\":[{\"code\":89,\"message\":\"Invalid or expired token.\"}]}");
		}
	}

	/** Splits "k=v" pairs (an OAuth header's values are quoted), percent-decoding both. */
	private static Map<String, String> params(String raw, String separator, boolean header) {
		Map<String, String> map = new HashMap<>();
		if (raw == null) {
			return map;
		}
		for (String part : (header ? raw.replaceFirst("^OAuth\\s+", "") : raw).split(separator)) {
			int eq = part.indexOf('=');
			if (eq > 0) {
				String value = part.substring(eq + 1);
				map.put(URLDecoder.decode(part.substring(0, eq).trim(), UTF_8),
						URLDecoder.decode(header ? value.replaceAll("^\"|\"$", "") : value, UTF_8));
			}
		}
		return map;
	}

	private static void send(HttpExchange ex, int status, String type, String body) throws IOException {
		byte[] bytes = body.getBytes(UTF_8);
		ex.getResponseHeaders().set("Content-Type", type + "; charset=UTF-8");
		ex.sendResponseHeaders(status, bytes.length == 0 ? -1 : bytes.length);
		try (OutputStream out = ex.getResponseBody()) {
			out.write(bytes);
		}
	}
}
