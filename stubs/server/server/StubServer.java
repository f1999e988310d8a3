/*
 * Stand-in for the app's backend server (http://203.0.113.1/wisdomWanan/ and 203.0.113.10), which cannot be
 * had here. Plain JDK HttpServer on 127.0.0.1:${http.proxyPort}: the app's OkHttp and Glide send every request
 * to it through the JVM's HTTP proxy setting, and it answers by the path after /wisdomWanan/. Users, carts,
 * orders and the rest live in memory; catalogue data is read from stubs/server/data.json. Each part of the
 * app registers its endpoints in its own *Api class.
 */
package server;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.Executors;
import java.util.concurrent.atomic.AtomicInteger;

public class StubServer {

	public interface Handler {
		/** Returns the answer: a String is sent as it is, anything else as JSON. */
		Object handle(Req req) throws Exception;
	}

	public static final Gson GSON = new GsonBuilder().disableHtmlEscaping().create();
	static final Map<String, Handler> routes = new ConcurrentHashMap<String, Handler>();
	public static final Map<String, User> usersByPhone = new ConcurrentHashMap<String, User>();
	static final Map<String, User> usersByTicket = new ConcurrentHashMap<String, User>();
	/** Codes sent by sendRegCode.do, keyed by phone + "/" + optType. */
	public static final Map<String, String> codes = new ConcurrentHashMap<String, String>();
	private static final AtomicInteger ids = new AtomicInteger(1000);
	public static JsonObject data;
	private static HttpServer http;

	public static synchronized void start() {
		if (http != null) {
			return;
		}
		try {
			if (data == null) {
				data = JsonParser.parseString(new String(Files.readAllBytes(Paths.get("stubs/server/data.json")),
						StandardCharsets.UTF_8)).getAsJsonObject();
				UserApi.register();
				HomeApi.register();
				AccountApi.register();
				PersonalApi.register();
				MallApi.register();
				AddressScoreApi.register();
				CartApi.register();
				OrderApi.register();
				ShopApi.register();
				ReserveApi.register();
				InfoApi.register();
				NewsApi.register();
				JobsApi.register();
				TourismApi.register();
			}
			http = HttpServer.create(new InetSocketAddress("127.0.0.1", Integer.getInteger("http.proxyPort", 8503)), 0);
			http.createContext("/", StubServer::serve);
			http.setExecutor(Executors.newCachedThreadPool());
			http.start();
		} catch (Exception e) {
			throw new RuntimeException(e);
		}
	}

	/** Stops answering (the data stays); start() brings it back. */
	public static synchronized void stop() {
		if (http != null) {
			http.stop(0);
			http = null;
		}
	}

	public static void route(String path, Handler handler) {
		routes.put(path, handler);
	}

	public static String newId() {
		return String.valueOf(ids.incrementAndGet());
	}

	private static void serve(HttpExchange ex) {
		try {
			String path = ex.getRequestURI().getPath();
			int at = path.indexOf("/wisdomWanan/");
			String key = at >= 0 ? path.substring(at + "/wisdomWanan/".length()) : path.substring(1);
			Object answer;
			int code = 200;
			String type = "application/json;charset=utf-8";
			if (key.matches(".*\\.(png|jpg|jpeg|gif)$")) {
				answer = Images.png(key);
				type = "image/png";
			} else {
				Handler h = routes.get(key);
				if (h == null) {
					code = 404;
					answer = fail("no such call: " + key);
				} else {
					answer = h.handle(new Req(key, ex));
				}
			}
			byte[] body;
			if (answer instanceof byte[]) {
				body = (byte[]) answer;
			} else if (answer instanceof String) {
				body = ((String) answer).getBytes(StandardCharsets.UTF_8);
				if (((String) answer).startsWith("<")) {
					type = "text/html;charset=utf-8";
				}
			} else {
				body = GSON.toJson(answer).getBytes(StandardCharsets.UTF_8);
			}
			ex.getResponseHeaders().set("Content-Type", type);
			ex.sendResponseHeaders(code, body.length);
			OutputStream out = ex.getResponseBody();
			out.write(body);
			out.close();
		} catch (Throwable t) {
			t.printStackTrace();
			try {
				ex.sendResponseHeaders(500, -1);
			} catch (Exception ignored) {
			}
		} finally {
			ex.close();
		}
	}

	// ---- answers ----

	public static Map<String, Object> ok(Object data) {
		Map<String, Object> m = new LinkedHashMap<String, Object>();
		m.put("status", 1);
		m.put("showMessage", "成功");
		m.put("data", data);
		return m;
	}

	public static Map<String, Object> ok() {
		return ok(new JsonArray());
	}

	public static Map<String, Object> fail(String message) {
		Map<String, Object> m = new LinkedHashMap<String, Object>();
		m.put("status", 0);
		m.put("showMessage", message);
		return m;
	}

	/** The page of a list that the request's page / pageSize ask for (page from 1, size 10 by default). */
	public static <T> List<T> page(List<T> all, Req req) {
		int page = req.intParam("page", 1);
		int size = req.intParam("pageSize", 10);
		int from = Math.max(0, (page - 1) * size);
		if (from >= all.size()) {
			return new ArrayList<T>();
		}
		return new ArrayList<T>(all.subList(from, Math.min(all.size(), from + size)));
	}

	// ---- catalogue data ----

	/** Copies of the items of a data.json list. */
	public static List<JsonObject> list(String name) {
		List<JsonObject> out = new ArrayList<JsonObject>();
		JsonElement e = data.get(name);
		if (e != null) {
			for (JsonElement item : e.getAsJsonArray()) {
				out.add(item.getAsJsonObject().deepCopy());
			}
		}
		return out;
	}

	/** The item of a data.json list whose field "id" is the given one, or null. */
	public static JsonObject find(String name, String id) {
		return find(name, "id", id);
	}

	public static JsonObject find(String name, String field, String value) {
		for (JsonObject o : list(name)) {
			if (o.has(field) && o.get(field).getAsString().equals(value)) {
				return o;
			}
		}
		return null;
	}

	public static String str(JsonObject o, String field) {
		JsonElement e = o.get(field);
		return e == null || e.isJsonNull() ? "" : e.getAsString();
	}

	// ---- users ----

	public static class User {
		public final String id;
		public final String phone;
		public volatile String md5;
		public final String ticket;
		public volatile String nickname;
		public volatile String headImg = "";
		public volatile int score;

		User(String phone, String md5) {
			this.id = newId();
			this.phone = phone;
			this.md5 = md5;
			this.ticket = java.util.UUID.randomUUID().toString().replace("-", "");
		}
	}

	/** Registers a user as userRegister.do does (password: its MD5 hex); null if the phone is taken. */
	public static synchronized User addUser(String phone, String md5) {
		if (usersByPhone.containsKey(phone)) {
			return null;
		}
		User u = new User(phone, md5.toLowerCase());
		usersByPhone.put(phone, u);
		usersByTicket.put(u.ticket, u);
		return u;
	}

	public static User userByTicket(String ticket) {
		return ticket == null ? null : usersByTicket.get(ticket);
	}

	public static String md5(String s) {
		try {
			byte[] d = java.security.MessageDigest.getInstance("MD5").digest(s.getBytes(StandardCharsets.UTF_8));
			StringBuilder sb = new StringBuilder();
			for (byte b : d) {
				sb.append(String.format("%02x", b));
			}
			return sb.toString();
		} catch (Exception e) {
			throw new RuntimeException(e);
		}
	}

	// ---- requests ----

	public static class Req {
		public final String path;
		public final String method;
		/** Form fields, keys exactly as the app sends them ("areaId " keeps its space). */
		public final Map<String, String> params = new LinkedHashMap<String, String>();
		/** Uploaded files of a multipart request, by part name. */
		public final Map<String, byte[]> files = new LinkedHashMap<String, byte[]>();
		public final String ticket;

		Req(String path, HttpExchange ex) throws Exception {
			this.path = path;
			this.method = ex.getRequestMethod();
			String t = null;
			List<String> cookies = ex.getRequestHeaders().get("Cookie");
			if (cookies != null) {
				for (String line : cookies) {
					for (String c : line.split(";")) {
						String[] kv = c.trim().split("=", 2);
						if (kv.length == 2 && kv[0].equals("ticket")) {
							t = kv[1].replace("\"", "");
						}
					}
				}
			}
			this.ticket = t;
			String query = ex.getRequestURI().getRawQuery();
			if (query != null) {
				parseForm(query);
			}
			byte[] body = readAll(ex.getRequestBody());
			String type = ex.getRequestHeaders().getFirst("Content-Type");
			if (type != null && type.startsWith("multipart/")) {
				parseMultipart(body, type.substring(type.indexOf("boundary=") + 9).replace("\"", ""));
			} else if (body.length > 0) {
				parseForm(new String(body, StandardCharsets.UTF_8));
			}
		}

		private void parseForm(String s) throws Exception {
			for (String pair : s.split("&")) {
				if (pair.isEmpty()) {
					continue;
				}
				String[] kv = pair.split("=", 2);
				params.put(URLDecoder.decode(kv[0], "UTF-8"), kv.length > 1 ? URLDecoder.decode(kv[1], "UTF-8") : "");
			}
		}

		private void parseMultipart(byte[] body, String boundary) {
			String text = new String(body, StandardCharsets.ISO_8859_1);
			String sep = "--" + boundary;
			for (String part : text.split(java.util.regex.Pattern.quote(sep))) {
				int headEnd = part.indexOf("\r\n\r\n");
				if (headEnd < 0) {
					continue;
				}
				String head = part.substring(0, headEnd);
				String content = part.substring(headEnd + 4);
				if (content.endsWith("\r\n")) {
					content = content.substring(0, content.length() - 2);
				}
				java.util.regex.Matcher name = java.util.regex.Pattern.compile("name=\"([^\"]*)\"").matcher(head);
				if (!name.find()) {
					continue;
				}
				String key = new String(name.group(1).getBytes(StandardCharsets.ISO_8859_1), StandardCharsets.UTF_8);
				byte[] bytes = content.getBytes(StandardCharsets.ISO_8859_1);
				if (head.contains("filename=")) {
					files.put(key, bytes);
				} else {
					params.put(key, new String(bytes, StandardCharsets.UTF_8));
				}
			}
		}

		public String param(String name) {
			String v = params.get(name);
			return v == null ? "" : v;
		}

		public int intParam(String name, int def) {
			try {
				return Integer.parseInt(param(name).trim());
			} catch (NumberFormatException e) {
				return def;
			}
		}

		/** The user whose ticket cookie came with the request, or null. */
		public User user() {
			return userByTicket(ticket);
		}
	}

	static byte[] readAll(InputStream in) throws java.io.IOException {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		byte[] buf = new byte[8192];
		int n;
		while ((n = in.read(buf)) > 0) {
			out.write(buf, 0, n);
		}
		return out.toByteArray();
	}
}
