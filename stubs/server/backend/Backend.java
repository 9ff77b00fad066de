// Backend stand-in for tests: an in-memory server of the app's endpoints, routed by path whatever the host. Start: java -Djdk.net.hosts.file=stubs/hosts -cp target/test-classes backend.Backend [port]
package backend;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.MessageDigest;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.Set;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.function.Function;

public class Backend {
	public static final String IMAGE_HOST = "www.photoshare.example";

	public static class User {
		public int id, gender, age, agefieldId, avatar, irregular, roleType = 1;
		public String username, mobile, password, nickname = "", realname = "", description = "", hometown = "",
				hobbies = "", location = "", camera = "", agefieldString = "", resume = "", level = "star1", extId,
				stnum, created, updated, rctoken = "";
	}

	public static class Picture {
		public int id, owner, width, height;
		public byte[] data;
		public String created;
	}

	public static class Album {
		public int id, creator, cover, isPrivate, isRace, peopleLimit, visits, isSystem, obsolete, series;
		public String name, description = "", coverUrl = "", sponsor = "", submitStart = "", submitDeadline = "",
				raceStart = "", raceDeadline = "", created, updated;
	}

	/** A picture, or a video: video holds its URL and the picture is its poster. */
	public static class Photo {
		public int id, album, creator, picture, original, point, rank;
		public String name = "", description = "", focal = "", shutter = "", aperture = "", iso = "", camera = "",
				video = "", created, updated;
	}

	public static class Comment {
		public int id, photo, creator, to;
		public String text, html = "", picture = "", created;
	}

	/** A notification: kind is comment, like, follow, race, apply, agree, contact or friend. */
	public static class Msg {
		public int id, from, to, album, photo;
		public String kind, text = "", created;
		public boolean fetched;
	}

	static class Req {
		Map<String, String> p = new HashMap<>();
		byte[] file;
		User me;

		String s(String k) {
			String v = p.get(k);
			return v == null ? "" : v;
		}

		int i(String k) {
			try {
				return Integer.parseInt(s(k).trim());
			} catch (NumberFormatException e) {
				return 0;
			}
		}
	}

	final Map<String, Function<Req, Object>> routes = new HashMap<>();
	final Map<Integer, User> users = new LinkedHashMap<>();
	final Map<Integer, Picture> pictures = new LinkedHashMap<>();
	final Map<Integer, Album> albums = new LinkedHashMap<>();
	final Map<Integer, Photo> photos = new LinkedHashMap<>();
	final Map<Integer, Comment> comments = new LinkedHashMap<>();
	final Map<Integer, Msg> msgs = new LinkedHashMap<>();
	/** Relations as "kind:a:b": member/follower/applicant/refused/entrant:album:user, like/collect:photo:user,
	 * follow:from:to, contact:from:to (pending friend request), updated:user:id (update handed out by msg/update). */
	final Set<String> rels = new LinkedHashSet<>();
	final Map<String, String> relText = new HashMap<>();
	final Map<String, String[]> sms = new HashMap<>();
	final List<String[]> reports = new ArrayList<>();
	final Map<String, Object> config;
	int nextId;
	private final Random random = new Random();
	private HttpServer server;
	private ExecutorService pool;
	private int port;

	Backend() {
		config = loadConfig();
		Users.register(this);
		Albums.register(this);
		Photos.register(this);
	}

	public static Backend start() throws IOException {
		return start(80);
	}

	public static Backend start(int port) throws IOException {
		Backend b = new Backend();
		b.port = port;
		b.server = HttpServer.create(new InetSocketAddress(System.getProperty("backend.address", "127.0.0.1"), port), 0);
		b.server.createContext("/", b::serve);
		b.pool = Executors.newCachedThreadPool();
		b.server.setExecutor(b.pool);
		b.server.start();
		return b;
	}

	public void stop() {
		server.stop(0);
		pool.shutdownNow();
	}

	public static void main(String[] args) throws IOException {
		start(args.length > 0 ? Integer.parseInt(args[0]) : 80);
		System.out.println("backend stand-in listening on 127.0.0.1:" + (args.length > 0 ? args[0] : "80"));
	}

	public synchronized void reset() {
		users.clear();
		pictures.clear();
		albums.clear();
		photos.clear();
		comments.clear();
		msgs.clear();
		rels.clear();
		relText.clear();
		sms.clear();
		reports.clear();
		nextId = 0;
	}

	// ---- seed and read API for tests ----

	public synchronized int addUser(String account, String mobile, String plainPassword, String nickname) {
		User u = new User();
		u.id = ++nextId;
		u.username = account;
		u.mobile = mobile;
		u.password = md5(plainPassword);
		u.nickname = nickname;
		u.stnum = String.valueOf(100000 + u.id);
		u.created = u.updated = now();
		users.put(u.id, u);
		return u.id;
	}

	public synchronized int addAlbum(int creator, String name, int isPrivate) {
		return newAlbum(creator, name, isPrivate, 0).id;
	}

	/** A race (is_race 1) open for entries until submitDeadline, voted until raceDeadline ("yyyy-MM-dd HH:mm:ss"). */
	public synchronized int addRace(int creator, String name, String submitDeadline, String raceDeadline) {
		Album a = newAlbum(creator, name, 0, 1);
		a.submitStart = a.raceStart = a.created;
		a.submitDeadline = submitDeadline;
		a.raceDeadline = raceDeadline;
		return a.id;
	}

	public synchronized int addTinyRace(int creator, String name) {
		return newAlbum(creator, name, 0, 2).id;
	}

	public synchronized void addMember(int album, int user) {
		rels.add(rel("member", album, user));
	}

	public synchronized void addFollow(int from, int to) {
		rels.add(rel("follow", from, to));
	}

	public synchronized void addContactRequest(int from, int to, String msg) {
		rels.add(rel("contact", from, to));
		relText.put(rel("contact", from, to), msg);
		event("contact", from, to, 0, 0, msg);
	}

	/** A photo with a generated width x height JPEG picture. */
	public synchronized int addPhoto(int album, int creator, String name, int width, int height) {
		Picture pic = newPicture(creator, Photos.makeJpeg(width, height));
		return newPhoto(album, creator, pic.id, name).id;
	}

	public synchronized String smsCode(String mobile) {
		String[] c = sms.get(mobile);
		return c == null ? null : c[0];
	}

	public synchronized User user(int id) {
		return users.get(id);
	}

	public synchronized Album album(int id) {
		return albums.get(id);
	}

	public synchronized Photo photo(int id) {
		return photos.get(id);
	}

	public synchronized List<Photo> photos(int album) {
		List<Photo> l = new ArrayList<>();
		for (Photo p : photos.values()) if (p.album == album) l.add(p);
		return l;
	}

	public synchronized List<Comment> comments(int photo) {
		List<Comment> l = new ArrayList<>();
		for (Comment c : comments.values()) if (c.photo == photo) l.add(c);
		return l;
	}

	/** Notifications addressed to a user, oldest first. */
	public synchronized List<Msg> messages(int to) {
		List<Msg> l = new ArrayList<>();
		for (Msg m : msgs.values()) if (m.to == to) l.add(m);
		return l;
	}

	/** True when the relation kind:a:b holds, e.g. has("like", photo, user), has("member", album, user). */
	public synchronized boolean has(String kind, int a, int b) {
		return rels.contains(rel(kind, a, b));
	}

	public synchronized List<String[]> reports() {
		return new ArrayList<>(reports);
	}

	// ---- state helpers ----

	static String rel(String kind, int a, int b) {
		return kind + ":" + a + ":" + b;
	}

	/** The b's with kind:a:b. */
	List<Integer> seconds(String kind, int a) {
		List<Integer> l = new ArrayList<>();
		String pre = kind + ":" + a + ":";
		for (String r : rels) if (r.startsWith(pre)) l.add(Integer.parseInt(r.substring(pre.length())));
		return l;
	}

	/** The a's with kind:a:b. */
	List<Integer> firsts(String kind, int b) {
		List<Integer> l = new ArrayList<>();
		for (String r : rels) {
			String[] f = r.split(":");
			if (f[0].equals(kind) && f[2].equals(String.valueOf(b))) l.add(Integer.parseInt(f[1]));
		}
		return l;
	}

	void dropRels(String kind, int a) {
		rels.removeIf(r -> r.startsWith(kind + ":" + a + ":"));
	}

	Album newAlbum(int creator, String name, int isPrivate, int isRace) {
		Album a = new Album();
		a.id = ++nextId;
		a.creator = creator;
		a.name = name;
		a.isPrivate = isPrivate;
		a.isRace = isRace;
		a.created = a.updated = now();
		albums.put(a.id, a);
		return a;
	}

	Picture newPicture(int owner, byte[] data) {
		Picture p = new Picture();
		p.id = ++nextId;
		p.owner = owner;
		p.data = data;
		int[] wh = Photos.size(data);
		p.width = wh[0];
		p.height = wh[1];
		p.created = now();
		pictures.put(p.id, p);
		return p;
	}

	Photo newPhoto(int album, int creator, int picture, String name) {
		Photo p = new Photo();
		p.id = ++nextId;
		p.album = album;
		p.creator = creator;
		p.picture = picture;
		p.name = name;
		p.created = p.updated = now();
		photos.put(p.id, p);
		return p;
	}

	Msg event(String kind, int from, int to, int album, int photo, String text) {
		Msg m = new Msg();
		m.id = ++nextId;
		m.kind = kind;
		m.from = from;
		m.to = to;
		m.album = album;
		m.photo = photo;
		m.text = text;
		m.created = now();
		msgs.put(m.id, m);
		return m;
	}

	String code() {
		return String.valueOf(100000 + random.nextInt(900000));
	}

	String picUrl(int picture, String tag) {
		Picture p = pictures.get(picture);
		if (p == null) return "";
		return "http://" + IMAGE_HOST + (port == 80 ? "" : ":" + port) + "/pic/" + p.width + "_" + p.height + "_"
				+ p.id + "_" + tag + ".jpg";
	}

	static String now() {
		return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date());
	}

	static String md5(String s) {
		try {
			StringBuilder sb = new StringBuilder();
			for (byte b : MessageDigest.getInstance("MD5").digest(s.getBytes(StandardCharsets.UTF_8)))
				sb.append(String.format("%02x", b));
			return sb.toString();
		} catch (Exception e) {
			throw new IllegalStateException(e);
		}
	}

	/** The caller if userid/fromuserid names a user and the password (when sent) matches. */
	User auth(Req r) {
		User u = r.me;
		if (u == null) return null;
		String pw = r.s("password");
		return pw.isEmpty() || pw.equalsIgnoreCase(u.password) ? u : null;
	}

	static <T> List<T> page(List<T> l, Req r) {
		int size = r.i("pagesize"), from = Math.max(0, r.i("page")) * size;
		if (size <= 0) return l;
		return from >= l.size() ? new ArrayList<>() : l.subList(from, Math.min(l.size(), from + size));
	}

	/** A 1-based page, as the legacy calls send. */
	static <T> List<T> page1(List<T> l, Req r) {
		int size = r.i("pagesize"), from = Math.max(0, r.i("page") - 1) * size;
		if (size <= 0) return l;
		return from >= l.size() ? new ArrayList<>() : l.subList(from, Math.min(l.size(), from + size));
	}

	@SuppressWarnings("unchecked")
	static <T> T cast(Object o) {
		return (T) o;
	}

	// ---- replies ----

	static Map<String, Object> m(Object... kv) {
		Map<String, Object> m = new LinkedHashMap<>();
		for (int i = 0; i < kv.length; i += 2) m.put((String) kv[i], kv[i + 1]);
		return m;
	}

	static Map<String, Object> ok(Object... kv) {
		Map<String, Object> m = m("result", 1);
		m.putAll(m(kv));
		return m;
	}

	static Map<String, Object> fail(String message) {
		return m("result", 0, "message", message);
	}

	/** A reply marked for XML. */
	static final class Xml {
		final Map<String, Object> body;

		Xml(Map<String, Object> body) {
			this.body = body;
		}
	}

	/** A JSON object whose last member holds the same data as root-less XML, so both the JSON and the XML readers of the app accept it. */
	static final class Dual {
		final Map<String, Object> body;

		Dual(Map<String, Object> body) {
			this.body = body;
		}
	}

	static String json(Object v) {
		StringBuilder sb = new StringBuilder();
		json(sb, v);
		return sb.toString();
	}

	@SuppressWarnings("unchecked")
	private static void json(StringBuilder sb, Object v) {
		if (v == null) sb.append("null");
		else if (v instanceof Number || v instanceof Boolean) sb.append(v);
		else if (v instanceof Map) {
			sb.append('{');
			boolean first = true;
			for (Map.Entry<String, Object> e : ((Map<String, Object>) v).entrySet()) {
				if (!first) sb.append(',');
				first = false;
				json(sb, e.getKey());
				sb.append(':');
				json(sb, e.getValue());
			}
			sb.append('}');
		} else if (v instanceof List) {
			sb.append('[');
			for (int i = 0; i < ((List<?>) v).size(); i++) {
				if (i > 0) sb.append(',');
				json(sb, ((List<?>) v).get(i));
			}
			sb.append(']');
		} else {
			sb.append('"');
			for (char c : v.toString().toCharArray()) {
				if (c == '"' || c == '\\') sb.append('\\').append(c);
				else if (c < 0x20 || c == '<') sb.append(String.format("\\u%04x", (int) c));
				else sb.append(c);
			}
			sb.append('"');
		}
	}

	@SuppressWarnings("unchecked")
	static String xml(Map<String, Object> m) {
		StringBuilder sb = new StringBuilder();
		for (Map.Entry<String, Object> e : m.entrySet()) {
			List<?> items = e.getValue() instanceof List ? (List<?>) e.getValue() : List.of(e.getValue() == null ? "" : e.getValue());
			for (Object v : items) {
				sb.append('<').append(e.getKey()).append('>');
				// Backslashes in text values become '/' and newlines become spaces. Plain XML
				// escaping would keep both characters.
				if (v instanceof Map) sb.append(xml((Map<String, Object>) v));
				else sb.append(v.toString().replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;")
						.replace("\"", "&quot;").replace("'", "&apos;").replace("\\", "/").replace("\n", " "));
				sb.append("</").append(e.getKey()).append('>');
			}
		}
		return sb.toString();
	}

	/** Parses JSON text (objects to LinkedHashMap, arrays to List, numbers to Long/Double); null when malformed. */
	static Object parseJson(String s) {
		try {
			int[] pos = {0};
			return value(s, pos);
		} catch (RuntimeException e) {
			return null;
		}
	}

	private static Object value(String s, int[] p) {
		while (Character.isWhitespace(s.charAt(p[0]))) p[0]++;
		char c = s.charAt(p[0]);
		if (c == '{' || c == '[') {
			boolean obj = c == '{';
			Map<String, Object> map = new LinkedHashMap<>();
			List<Object> list = new ArrayList<>();
			p[0]++;
			while (true) {
				while (Character.isWhitespace(s.charAt(p[0])) || s.charAt(p[0]) == ',') p[0]++;
				if (s.charAt(p[0]) == (obj ? '}' : ']')) {
					p[0]++;
					return obj ? map : list;
				}
				if (obj) {
					String k = (String) value(s, p);
					while (s.charAt(p[0]) != ':') p[0]++;
					p[0]++;
					map.put(k, value(s, p));
				} else list.add(value(s, p));
			}
		}
		if (c == '"') {
			StringBuilder sb = new StringBuilder();
			for (p[0]++; s.charAt(p[0]) != '"'; p[0]++) {
				char ch = s.charAt(p[0]);
				if (ch == '\\') {
					ch = s.charAt(++p[0]);
					if (ch == 'u') {
						ch = (char) Integer.parseInt(s.substring(p[0] + 1, p[0] + 5), 16);
						p[0] += 4;
					} else if (ch == 'n') ch = '\n';
					else if (ch == 't') ch = '\t';
				}
				sb.append(ch);
			}
			p[0]++;
			return sb.toString();
		}
		int start = p[0];
		while (p[0] < s.length() && ",}] \n\r\t".indexOf(s.charAt(p[0])) < 0) p[0]++;
		String t = s.substring(start, p[0]);
		if (t.equals("null")) return null;
		if (t.equals("true") || t.equals("false")) return Boolean.valueOf(t);
		// A number with an upper-case E exponent is valid JSON, but it reaches Long.valueOf and
		// throws here, so parseJson gives null for the whole text.
		return t.contains(".") || t.contains("e") ? (Object) Double.valueOf(t) : (Object) Long.valueOf(t);
	}

	@SuppressWarnings("unchecked")
	private static Map<String, Object> loadConfig() {
		try {
			File f = new File("stubs/server/backend/config.json");
			String text;
			if (f.exists()) text = new String(Files.readAllBytes(f.toPath()), StandardCharsets.UTF_8);
			else try (InputStream in = Backend.class.getResourceAsStream("config.json")) {
				text = new String(in.readAllBytes(), StandardCharsets.UTF_8);
			}
			return (Map<String, Object>) parseJson(text);
		} catch (IOException | NullPointerException e) {
			throw new IllegalStateException("backend config.json not found", e);
		}
	}

	// ---- HTTP ----

	private void serve(HttpExchange ex) throws IOException {
		try {
			String path = ex.getRequestURI().getPath().toLowerCase();
			byte[] out;
			String type;
			if (path.startsWith("/pic/")) {
				byte[] img = image(path.substring(5));
				if (img == null) {
					ex.sendResponseHeaders(404, -1);
					return;
				}
				out = img;
				type = img.length > 1 && img[0] == (byte) 0x89 ? "image/png" : "image/jpeg";
			} else {
				Req r = new Req();
				params(r, ex.getRequestURI().getRawQuery());
				byte[] body = ex.getRequestBody().readAllBytes();
				String ct = ex.getRequestHeaders().getFirst("Content-Type");
				if (ct != null && ct.toLowerCase().startsWith("multipart/")) multipart(r, body, ct);
				else if (body.length > 0) params(r, new String(body, StandardCharsets.UTF_8));
				Object reply;
				synchronized (this) {
					String id = r.p.containsKey("userid") ? r.s("userid") : r.s("fromuserid");
					try {
						r.me = users.get(Integer.parseInt(id.trim()));
					} catch (NumberFormatException e) {
						r.me = null;
					}
					Function<Req, Object> h = routes.get(path);
					reply = h == null ? fail("unknown path " + path) : h.apply(r);
				}
				String text;
				type = "application/json; charset=UTF-8";
				if (reply instanceof Xml) {
					text = "<?xml version=\"1.0\" encoding=\"UTF-8\"?>" + xml(((Xml) reply).body);
					type = "text/xml; charset=UTF-8";
				} else if (reply instanceof Dual) {
					Map<String, Object> b = new LinkedHashMap<>(((Dual) reply).body);
					b.put("_xml", "");
					text = json(b);
					text = text.substring(0, text.length() - 2) + xml(((Dual) reply).body).replaceAll("[\\x00-\\x1f]", " ") + "\"}";
				} else if (reply instanceof String) {
					text = (String) reply;
					type = "text/html; charset=UTF-8";
				} else text = json(reply);
				out = text.getBytes(StandardCharsets.UTF_8);
			}
			ex.getResponseHeaders().set("Content-Type", type);
			ex.sendResponseHeaders(200, out.length);
			try (OutputStream os = ex.getResponseBody()) {
				os.write(out);
			}
		} catch (RuntimeException e) {
			e.printStackTrace();
			byte[] out = json(fail(String.valueOf(e))).getBytes(StandardCharsets.UTF_8);
			ex.sendResponseHeaders(200, out.length);
			try (OutputStream os = ex.getResponseBody()) {
				os.write(out);
			}
		} finally {
			ex.close();
		}
	}

	private synchronized byte[] image(String name) {
		String[] f = name.split("_");
		try {
			Picture p = pictures.get(Integer.parseInt(f[2]));
			return p == null ? null : p.data;
		} catch (RuntimeException e) {
			return null;
		}
	}

	private static void params(Req r, String query) {
		if (query == null || query.isEmpty()) return;
		for (String kv : query.split("&")) {
			int eq = kv.indexOf('=');
			String k = eq < 0 ? kv : kv.substring(0, eq), v = eq < 0 ? "" : kv.substring(eq + 1);
			r.p.put(URLDecoder.decode(k, StandardCharsets.UTF_8), URLDecoder.decode(v, StandardCharsets.UTF_8));
		}
	}

	private static void multipart(Req r, byte[] body, String contentType) {
		int bi = contentType.toLowerCase().indexOf("boundary=");
		if (bi < 0) return;
		String boundary = contentType.substring(bi + 9).split(";")[0].trim().replace("\"", "");
		byte[] delim = ("--" + boundary).getBytes(StandardCharsets.ISO_8859_1);
		int pos = indexOf(body, delim, 0);
		while (pos >= 0) {
			int start = pos + delim.length;
			if (start + 1 < body.length && body[start] == '-' && body[start + 1] == '-') break;
			int next = indexOf(body, delim, start);
			if (next < 0) break;
			int headEnd = indexOf(body, "\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1), start);
			if (headEnd > 0 && headEnd < next) {
				String head = new String(body, start, headEnd - start, StandardCharsets.UTF_8);
				int end = next - 2 >= headEnd + 4 ? next - 2 : headEnd + 4;
				byte[] data = java.util.Arrays.copyOfRange(body, headEnd + 4, end);
				String name = attr(head, "name");
				if (attr(head, "filename") != null) r.file = data;
				else if (name != null) r.p.put(name, new String(data, StandardCharsets.UTF_8));
			}
			pos = next;
		}
	}

	private static String attr(String head, String key) {
		for (String line : head.split("\r\n")) {
			if (!line.toLowerCase().startsWith("content-disposition")) continue;
			for (String part : line.split(";")) {
				String t = part.trim();
				if (t.startsWith(key + "=")) return t.substring(key.length() + 1).replace("\"", "");
			}
		}
		return null;
	}

	private static int indexOf(byte[] a, byte[] b, int from) {
		outer:
		for (int i = from; i <= a.length - b.length; i++) {
			for (int j = 0; j < b.length; j++) if (a[i + j] != b[j]) continue outer;
			return i;
		}
		return -1;
	}
}
