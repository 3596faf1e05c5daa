// Stand-in for the app's own backend server, which can't be had. The app reaches it as its HTTP
// proxy (-Dhttp.proxyHost=127.0.0.1 -Dhttp.proxyPort=PORT), so it answers by path whatever host a
// request names. Events and topics come from stubs/stubserver/data.json, the rest lives in memory.
package stubserver;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.logging.Logger;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

public class BackendServer implements HttpHandler {
	static final Logger LOG = Logger.getLogger("stubserver");
	static final String DIR = "stubs/stubserver/";
	static final String JSON = "application/json; charset=utf-8";

	HttpServer server;
	ExecutorService executor;
	Catalog catalog;
	Accounts accounts;
	byte[] placeholder;

	public static BackendServer start(int port) throws IOException {
		BackendServer b = new BackendServer();
		try {
			b.catalog = new Catalog(new File(DIR + "data.json"));
			b.accounts = new Accounts(b.catalog);
		} catch (JSONException e) {
			throw new IOException("bad " + DIR + "data.json", e);
		}
		b.placeholder = Files.readAllBytes(new File(DIR + "placeholder.png").toPath());
		b.server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
		b.server.createContext("/", b);
		b.executor = Executors.newCachedThreadPool();
		b.server.setExecutor(b.executor);
		b.server.start();
		return b;
	}

	public int port() {
		return server.getAddress().getPort();
	}

	public void stop() {
		server.stop(0);
		executor.shutdownNow();
	}

	public static void main(String[] args) throws Exception {
		BackendServer b = start(args.length > 0 ? Integer.parseInt(args[0]) : 8080);
		System.out.println("stubserver listening on 127.0.0.1:" + b.port());
		Thread.currentThread().join();
	}

	static JSONObject ok() throws JSONException {
		return new JSONObject().put("code", 1);
	}

	static JSONObject fail(String msg) throws JSONException {
		return new JSONObject().put("code", 0).put("msg", msg);
	}

	@Override
	public void handle(HttpExchange ex) throws IOException {
		try {
			String path = ex.getRequestURI().getPath();
			while (path.length() > 1 && path.endsWith("/"))
				path = path.substring(0, path.length() - 1);
			byte[] body = readAll(ex.getRequestBody());
			synchronized (this) {
				if (accounts.photos.containsKey(path)) {
					send(ex, 200, path.endsWith(".png") ? "image/png" : "image/jpeg", accounts.photos.get(path));
					return;
				}
			}
			if (path.matches("(?i).*\\.(png|jpe?g)")) {
				send(ex, 200, "image/png", placeholder);
				return;
			}
			Map<String, String> q = query(ex.getRequestURI().getRawQuery());
			String type = String.valueOf(ex.getRequestHeaders().getFirst("Content-Type"));
			if (type.startsWith("application/x-www-form-urlencoded"))
				q.putAll(query(new String(body, StandardCharsets.UTF_8)));
			JSONObject answer;
			synchronized (this) {
				if (path.equals("/user/uploadphoto"))
					answer = upload(ex, type, body);
				else
					answer = answer(path, q);
			}
			if (answer == null)
				send(ex, 404, JSON, fail("没有这个接口: " + path).toString().getBytes(StandardCharsets.UTF_8));
			else
				send(ex, 200, JSON, answer.toString().getBytes(StandardCharsets.UTF_8));
		} catch (Exception e) {
			LOG.warning("failed: " + ex.getRequestURI() + ": " + e);
			try {
				send(ex, 400, JSON, fail(String.valueOf(e)).toString().getBytes(StandardCharsets.UTF_8));
			} catch (JSONException never) {
				ex.close();
			}
		}
	}

	JSONObject answer(String path, Map<String, String> q) throws JSONException {
		switch (path) {
		case "/api/tag_hot":
			return ok().put("keyword", catalog.hotKeywords());
		case "/api/dateapi": {
			// "date=theme-5/?offset=15&page=1" arrives with the offset inside the date
			String date = Accounts.p(q, "date");
			int k = date.indexOf('?');
			if (k >= 0) {
				q.putAll(query(date.substring(k + 1)));
				date = date.substring(0, k);
			}
			date = date.replaceAll("/+$", "");
			if (!date.startsWith("theme-"))
				return catalog.days(Accounts.p(q, "cityid"), date, num(q, "offset", 15));
			Catalog.Topic t = catalog.topics.get(date.substring("theme-".length()));
			return t == null ? fail("没有这个专题") : page(catalog.themeEntries(t), q);
		}
		case "/api/catapi": {
			JSONObject a = page(catalog.cityTopics(Accounts.p(q, "cityid")), q);
			long last;
			try {
				last = Long.parseLong(Accounts.p(q, "lastdate"));
			} catch (NumberFormatException e) {
				last = 0;
			}
			return a.getInt("code") == 1 ? a.put("count", String.valueOf(catalog.topicsAfter(Accounts.p(q, "cityid"), last))) : a;
		}
		case "/api/eventapi": {
			JSONArray list = new JSONArray();
			Catalog.Topic t = catalog.topics.get(Accounts.p(q, "catid"));
			if (t != null) {
				for (Catalog.Event e : catalog.topicEvents(t))
					list.put(e.json);
			} else {
				for (Catalog.Event e : catalog.cityEvents(Accounts.p(q, "cityid")))
					if (!"1".equals(Accounts.p(q, "price_type")) || Catalog.discounted(e.json))
						list.put(e.json);
			}
			return page(list, q);
		}
		case "/api/eventinfoapi": {
			Catalog.Event e = catalog.events.get(Accounts.p(q, "eventid"));
			return e == null ? fail("活动不存在") : ok().put("data", e.json);
		}
		case "/api/searchkey": {
			JSONArray list = catalog.search(Accounts.p(q, "keywords"), Accounts.p(q, "city"));
			return page(list, q);
		}
		case "/api/custom_message":
			return accounts.custom(q);
		case "/api/searchorder":
			return accounts.searchOrder(q);
		case "/api/addorder":
			return accounts.addOrder(q);
		case "/user/login":
			return accounts.login(q);
		case "/user/sendcheckcode":
			return accounts.sendCheckCode(q);
		case "/user/verifycheckcode":
			return accounts.verifyCheckCode(q);
		case "/user/register":
			return accounts.register(q);
		case "/user/addaddress":
			return accounts.addAddress(q);
		case "/user/changeaddress":
			return accounts.changeAddress(q);
		case "/user/deleteaddress":
			return accounts.deleteAddress(q);
		case "/user/usercollect":
			return accounts.collect(q);
		case "/user/changename":
			return accounts.changeName(q);
		case "/user/changepassword":
			return accounts.changePassword(q);
		case "/version/update":
			return catalog.version(Accounts.p(q, "version"));
		default:
			return null;
		}
	}

	/** Entries page-1 times offset on, offset of them; nothing at all: code 0. */
	static JSONObject page(JSONArray all, Map<String, String> q) throws JSONException {
		if (all.length() == 0)
			return fail("没有相关活动信息");
		int n = num(q, "offset", 15), from = (Math.max(num(q, "page", 1), 1) - 1) * n;
		JSONArray list = new JSONArray();
		for (int i = from; i < all.length() && i < from + n; i++)
			list.put(all.get(i));
		return ok().put("list", list);
	}

	static int num(Map<String, String> q, String key, int otherwise) {
		try {
			int n = Integer.parseInt(Accounts.p(q, key));
			return n > 0 ? n : otherwise;
		} catch (NumberFormatException e) {
			return otherwise;
		}
	}

	/** A multipart/form-data POST of the text field userid and the file headphoto. */
	JSONObject upload(HttpExchange ex, String type, byte[] body) throws JSONException {
		Matcher m = Pattern.compile("boundary=\"?([^\";]+)").matcher(type);
		if (!type.startsWith("multipart/form-data") || !m.find())
			return fail("需要 multipart/form-data");
		byte[] delimiter = ("--" + m.group(1)).getBytes(StandardCharsets.ISO_8859_1);
		Map<String, String> fields = new HashMap<String, String>();
		String fileName = null;
		byte[] file = null;
		int at = indexOf(body, delimiter, 0);
		while (at >= 0) {
			int start = at + delimiter.length, next = indexOf(body, delimiter, start);
			if (next < 0 || body.length >= start + 2 && body[start] == '-' && body[start + 1] == '-')
				break;
			int head = indexOf(body, "\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1), start);
			if (head < 0 || head > next)
				break;
			String headers = new String(body, start, head - start, StandardCharsets.UTF_8);
			byte[] content = new byte[Math.max(0, next - 2 - (head + 4))];
			System.arraycopy(body, head + 4, content, 0, content.length);
			Matcher name = Pattern.compile("(?i);\\s*name=\"([^\"]*)\"").matcher(headers);
			Matcher fn = Pattern.compile("(?i)filename=\"([^\"]*)\"").matcher(headers);
			if (name.find()) {
				if (name.group(1).equals("headphoto")) {
					file = content;
					fileName = fn.find() ? fn.group(1) : null;
				} else {
					fields.put(name.group(1), new String(content, StandardCharsets.UTF_8));
				}
			}
			at = next;
		}
		String host = ex.getRequestHeaders().getFirst("Host");
		return accounts.uploadPhoto(fields, fileName, file, host != null ? host : "127.0.0.1:" + port());
	}

	static int indexOf(byte[] a, byte[] b, int from) {
		outer: for (int i = Math.max(from, 0); i <= a.length - b.length; i++) {
			for (int j = 0; j < b.length; j++)
				if (a[i + j] != b[j])
					continue outer;
			return i;
		}
		return -1;
	}

	static Map<String, String> query(String raw) {
		Map<String, String> m = new HashMap<String, String>();
		if (raw == null)
			return m;
		try {
			for (String pair : raw.split("&")) {
				int i = pair.indexOf('=');
				if (!pair.isEmpty())
					m.put(URLDecoder.decode(i < 0 ? pair : pair.substring(0, i), "UTF-8"),
							i < 0 ? "" : URLDecoder.decode(pair.substring(i + 1), "UTF-8"));
			}
		} catch (IOException e) {
			throw new IllegalStateException(e);
		}
		return m;
	}

	static byte[] readAll(InputStream in) throws IOException {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		byte[] buf = new byte[8192];
		for (int n; (n = in.read(buf)) > 0;)
			out.write(buf, 0, n);
		return out.toByteArray();
	}

	static void send(HttpExchange ex, int status, String type, byte[] data) throws IOException {
		ex.getResponseHeaders().set("Content-Type", type);
		ex.sendResponseHeaders(status, data.length);
		OutputStream os = ex.getResponseBody();
		os.write(data);
		os.close();
	}
}
