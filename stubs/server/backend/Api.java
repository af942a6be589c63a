package backend;

import com.zenbedor.base.utils.EasyAES;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.TimeZone;

/**
 * The stand-in's tables and endpoints. Tables are lists of rows (maps of strings) seeded from
 * seed.json; answers have the form the app's parsers read (all values as strings).
 * Dispatch: special hosts/paths first, then "<script>.php" + act, then stored uploads and media.
 */
final class Api {
	/** Host of every media URL the stand-in hands out (the app's default music CDN host). */
	static final String MEDIA = "http://music.media.example";
	static final int MUSIC_PAGE = 10;
	static final int VIDEO_PAGE = 10;
	static final int SHEET_PAGE = 10;
	static final int USER_PAGE = 20;
	static final int RADIO_PAGE = 10;
	static final int MSG_PAGE = 20;

	static final class Req {
		final String method;
		final String host;
		final String path;
		final Map<String, String> headers;
		final byte[] body;
		final Map<String, String> params = new LinkedHashMap<String, String>();

		Req(String method, String target, Map<String, String> headers, byte[] body) {
			this.method = method;
			this.headers = headers;
			this.body = body;
			String t = target;
			String h = headers.get("host");
			if (t.regionMatches(true, 0, "http://", 0, 7)) {
				t = t.substring(7);
				int end = t.length();
				for (char c : new char[] {'/', '?'}) {
					int k = t.indexOf(c);
					if (k >= 0 && k < end) {
						end = k;
					}
				}
				h = t.substring(0, end);
				t = t.substring(end);
			}
			if (h == null) {
				h = "";
			}
			int colon = h.indexOf(':');
			host = (colon >= 0 ? h.substring(0, colon) : h).toLowerCase();
			int q = t.indexOf('?');
			String p = q >= 0 ? t.substring(0, q) : t;
			while (p.contains("//")) {
				p = p.replace("//", "/");
			}
			path = p.isEmpty() ? "/" : p;
			if (q >= 0) {
				parseForm(t.substring(q + 1), params);
			}
			String ct = headers.get("content-type");
			if (ct != null && ct.toLowerCase().startsWith("application/x-www-form-urlencoded") && body.length > 0) {
				parseForm(new String(body, BackendServer.UTF8), params);
			}
		}

		String p(String k) {
			String v = params.get(k);
			return v == null ? "" : v;
		}

		int pi(String k, int def) {
			try {
				return Integer.parseInt(p(k).trim());
			} catch (NumberFormatException e) {
				return def;
			}
		}

		/** The JSON object sent as data=URLEncode(EasyAES.encryptString(JSON)); empty map if none. */
		Map<String, Object> data() {
			String d = p("data");
			if (d.isEmpty()) {
				return new LinkedHashMap<String, Object>();
			}
			// base64 has no spaces: a '+' sent unencoded was turned into ' ' by form decoding
			Map<String, Object> m = Json.parseObject(EasyAES.decryptString(d.replace(' ', '+')));
			return m == null ? new LinkedHashMap<String, Object>() : m;
		}

		private static void parseForm(String s, Map<String, String> into) {
			for (String pair : s.split("&")) {
				if (pair.isEmpty()) {
					continue;
				}
				int e = pair.indexOf('=');
				String k = e >= 0 ? pair.substring(0, e) : pair;
				String v = e >= 0 ? pair.substring(e + 1) : "";
				into.put(decode(k), decode(v));
			}
		}

		private static String decode(String s) {
			try {
				return URLDecoder.decode(s, "UTF-8");
			} catch (IllegalArgumentException e) {
				return s;
			} catch (UnsupportedEncodingException e) {
				return s;
			}
		}
	}

	static final class Resp {
		final int status;
		final String type;
		final byte[] body;
		boolean media;
		final Map<String, String> headers = new LinkedHashMap<String, String>();

		Resp(int status, String type, byte[] body) {
			this.status = status;
			this.type = type;
			this.body = body;
		}
	}

	final Map<String, Object> adcontrol;
	final List<Object> addtags;
	final List<Map<String, Object>> users;
	final List<Map<String, Object>> songs;
	final List<Map<String, Object>> sheets;
	final List<Map<String, Object>> videos;
	final List<Map<String, Object>> radios;
	final List<Map<String, Object>> tvs;
	final List<Map<String, Object>> comments;
	final List<Map<String, Object>> likes;
	final List<Map<String, Object>> follows;
	final List<Map<String, Object>> messages;
	final List<Map<String, Object>> gifts;
	final List<Map<String, Object>> danmu;
	final List<Map<String, Object>> lyrics;
	final List<Map<String, Object>> animtags;
	final List<Map<String, Object>> roles;
	/** Uploaded bodies (OSS PUTs and the like) by path, served back on GET. */
	final Map<String, byte[]> files = new HashMap<String, byte[]>();
	final Map<String, String> fileTypes = new HashMap<String, String>();
	private final Map<String, byte[]> generated = new HashMap<String, byte[]>();

	@SuppressWarnings("unchecked")
	Api() {
		Map<String, Object> seed = Json.parseObject(readSeed());
		if (seed == null) {
			throw new IllegalStateException("seed.json is not a JSON object");
		}
		adcontrol = (Map<String, Object>) seed.get("adcontrol");
		addtags = (List<Object>) seed.get("addtags");
		users = table(seed, "users");
		songs = table(seed, "songs");
		sheets = table(seed, "sheets");
		videos = table(seed, "videos");
		radios = table(seed, "radios");
		tvs = table(seed, "tvs");
		comments = table(seed, "comments");
		likes = table(seed, "likes");
		follows = table(seed, "follows");
		messages = table(seed, "messages");
		gifts = table(seed, "gifts");
		danmu = table(seed, "danmu");
		lyrics = table(seed, "lyrics");
		animtags = table(seed, "animtags");
		roles = table(seed, "roles");
	}

	@SuppressWarnings("unchecked")
	private static List<Map<String, Object>> table(Map<String, Object> seed, String name) {
		List<Map<String, Object>> t = new ArrayList<Map<String, Object>>();
		Object v = seed.get(name);
		if (v instanceof List) {
			for (Object o : (List<Object>) v) {
				t.add((Map<String, Object>) o);
			}
		}
		return t;
	}

	private static String readSeed() {
		try {
			InputStream in = Api.class.getResourceAsStream("seed.json");
			if (in == null) {
				File f = new File(System.getProperty("backend.seed", "stubs/server/backend/seed.json"));
				in = new FileInputStream(f);
			}
			try {
				ByteArrayOutputStream bo = new ByteArrayOutputStream();
				byte[] buf = new byte[8192];
				int n;
				while ((n = in.read(buf)) > 0) {
					bo.write(buf, 0, n);
				}
				return new String(bo.toByteArray(), BackendServer.UTF8);
			} finally {
				in.close();
			}
		} catch (IOException e) {
			throw new IllegalStateException("seed.json not found (classpath backend/seed.json or stubs/server/backend/seed.json)", e);
		}
	}

	// ---------------------------------------------------------------- dispatch

	/** Endpoints of each area's jobs, asked first; each answers null for what is not its own. */
	interface Endpoints {
		Resp handle(Api api, Req r);
	}

	private final Endpoints[] areas = {new MusicEndpoints(), new SheetEndpoints(), new VideoEndpoints(),
			new RadioEndpoints(), new UserEndpoints(), new MessageEndpoints(), new VipEndpoints()};

	synchronized Resp handle(Req r) {
		for (Endpoints e : areas) {
			Resp a = e.handle(this, r);
			if (a != null) {
				return a;
			}
		}
		String host = r.host;
		String path = r.path;
		if (host.equals("json.media.example") && path.equals("/app/v1/verify.dat")) {
			return text("ok");
		}
		if (host.equals("ip.appbackend.example") && path.equals("/clientip")) {
			return text("ok\n127.0.0.1");
		}
		if (host.equals("config.example") && path.equals("/config/adcontrol_kon.json")) {
			return json(adcontrol);
		}
		if (host.endsWith(".aliyuncs.com")) {
			return oss(r);
		}
		if (path.endsWith(".php")) {
			String script = path.substring(path.lastIndexOf('/') + 1);
			Resp a = php(script, r.p("act"), r);
			return a != null ? a : notFound();
		}
		return file(r);
	}

	private Resp php(String script, String act, Req r) {
		if (script.equals("server.php")) {
			// AppInfo builds "act=isforbip" with no '&' before the suffix: act arrives as "isforbipplat=ar"
			if (act.startsWith("isforbip")) {
				return text("0");
			}
			if (act.equals("timestamp")) {
				return text(String.valueOf(System.currentTimeMillis() / 1000));
			}
			if (act.equals("isversionad")) {
				return text("0");
			}
			return null;
		}
		if (script.equals("getmusiclist.php")) {
			switch (act) {
			case "getaddtag":
				return json(addtags);
			case "getmusichotlist":
				return musicPage(r, sorted(songs, byNum("prefer", true)));
			case "getmusicrecentlistv":
				return musicPage(r, sorted(songs, byStr("pubtime", true)));
			case "getmusictaglist":
				return musicPage(r, sorted(where(songs, "tags", r.p("tag")), byStr("pubtime", true)));
			case "getmusiclistlib":
				return sheetPage(r, sorted(sheets, byNum("id", true)));
			case "getmusiclistlibtype":
				if (r.p("type").equals("hot")) {
					return sheetPage(r, sorted(sheets, byNum("totalplay", true)));
				}
				return sheetPage(r, sorted(where(sheets, "types", r.p("type")), byNum("id", true)));
			case "getusermusiclistlib":
				return sheetPage(r, sorted(where(sheets, "uid", r.p("userid")), byNum("id", true)));
			case "getmusiclistdetail":
				return sheetDetail(r);
			case "getmusiclyric":
				return lyric(r.p("musicid"));
			case "getrelatevideo":
				// the videos that have the song as their background music
				return videoPage(r, sorted(where(videos, "bgm", r.p("mid")), byNum("id", true)));
			case "getdanmu":
				return danmu(r);
			default:
				return null;
			}
		}
		if (script.equals("getlist.php")) {
			switch (act) {
			case "getmusiclist":
				return musicPage(r, sorted(songs, byNum("id", true)));
			case "getusermusic":
				return musicPage(r, sorted(where(songs, "uid", r.p("userid")), byNum("id", true)));
			case "getkonanimlist":
				return videoPage(r, sorted(videos, byNum("id", true)));
			case "getkontypeanimlist":
				if (r.p("type").equals("recent")) {
					return videoPage(r, sorted(videos, byStr("pubtime", true)));
				}
				return videoPage(r, sorted(where(videos, "types", r.p("type")), byNum("id", true)));
			case "getuseranim1":
				return videoPage(r, sorted(where(videos, "uid", r.p("userid")), byNum("id", true)));
			case "getmusiccomments":
				return commentPage(r, where(where(comments, "type", "music"), "tid", r.p("musicid")), false);
			case "getmusichotcomments":
				return commentPage(r, where(where(comments, "type", "music"), "tid", r.p("musicid")), true);
			case "getanimcomments":
				return commentPage(r, where(where(comments, "type", "anim"), "tid", r.p("animid")), false);
			case "getanimhotcomments":
				return commentPage(r, where(where(comments, "type", "anim"), "tid", r.p("animid")), true);
			case "getusercomments": {
				String type = r.p("type").equals("2") ? "anim" : r.p("type").equals("1") ? "pic" : "feed";
				return commentPage(r, where(where(comments, "type", type), "uid", r.p("userid")), false);
			}
			case "searchauthortip": {
				LinkedHashSet<Object> names = new LinkedHashSet<Object>();
				for (Map<String, Object> s : sorted(songs, byNum("prefer", true))) {
					names.add(s.get("artist"));
				}
				Map<String, Object> m = obj("success", "ok");
				m.put("list", new ArrayList<Object>(names));
				return json(m);
			}
			default:
				return null;
			}
		}
		if (script.equals("search.php")) {
			String key = r.p("key").toLowerCase();
			switch (act) {
			case "search":
				if (r.p("type").equals("music")) {
					List<Map<String, Object>> found = sorted(matching(songs, key, "title", "artist", "des"), byNum("prefer", true));
					Map<String, Object> result = page(r, found, MUSIC_PAGE, musicItems(found));
					if (r.pi("pagenum", 1) <= 1) {
						result.put("musiclist", sheetItems(matching(sheets, key, "title", "des")));
					}
					return json(ok(result));
				}
				if (r.p("type").equals("anim")) {
					return videoPage(r, sorted(matching(videos, key, "des"), byNum("id", true)));
				}
				return null;
			case "searchuser":
				return userPage(r, matching(users, key, "name"));
			case "searchmusiclist":
				return sheetPage(r, matching(sheets, key, "title", "des"));
			default:
				return null;
			}
		}
		if (script.equals("social.php")) {
			switch (act) {
			case "getuserinfo":
				return userInfo(r.p("userid"));
			case "getfollowuser": {
				List<Map<String, Object>> l = new ArrayList<Map<String, Object>>();
				for (Map<String, Object> f : where(follows, "from", r.p("userid"))) {
					addIfFound(l, byId(users, s(f, "to")));
				}
				return userPage(r, l);
			}
			case "getfanuser": {
				List<Map<String, Object>> l = new ArrayList<Map<String, Object>>();
				for (Map<String, Object> f : where(follows, "to", r.p("userid"))) {
					addIfFound(l, byId(users, s(f, "from")));
				}
				return userPage(r, l);
			}
			default:
				return null;
			}
		}
		if (script.equals("comment.php")) {
			switch (act) {
			case "getuserprivatemsg":
				return conversations(r, r.p("userid"));
			case "getprivatemsgdetail":
				return chat(r, r.p("userid"), r.p("friendid"));
			default:
				return null;
			}
		}
		if (script.equals("uploaddata.php") && act.equals("getststoken")) {
			// STSGetter: temporary OSS credentials, flat JSON; the OSS host here checks no signature
			SimpleDateFormat f = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss'Z'");
			f.setTimeZone(TimeZone.getTimeZone("GMT"));
			// Only Expiration changes between calls, set one hour ahead; the id, secret and token
			// are the same fixed strings every time, whereas Aliyun STS issues new temporary
			// credentials on each grant.
			Map<String, Object> m = obj("AccessKeyId", "STS.standin");
			m.put("AccessKeySecret", "standin-secret");
			m.put("SecurityToken", "standin-token");
			m.put("Expiration", f.format(new Date(System.currentTimeMillis() + 3600 * 1000L)));
			return json(m);
		}
		if (script.equals("getradiolist.php")) {
			switch (act) {
			case "getradiolist":
				return radioPage(r, sorted(radios, byNum("rank", false)));
			case "getuserradiolist":
				return radioPage(r, where(radios, "uid", r.p("userid")));
			case "getradiodatalist": {
				Map<String, Object> radio = byId(radios, r.p("rid"));
				return musicPage(r, radio == null ? new ArrayList<Map<String, Object>>() : rows(songs, list(radio, "songs")));
			}
			default:
				return null;
			}
		}
		return null;
	}

	// ---------------------------------------------------------------- music

	private Resp musicPage(Req r, List<Map<String, Object>> rows) {
		return json(ok(page(r, rows, MUSIC_PAGE, musicItems(rows))));
	}

	List<Object> musicItems(List<Map<String, Object>> rows) {
		List<Object> l = new ArrayList<Object>();
		for (Map<String, Object> s : rows) {
			l.add(musicItem(s));
		}
		return l;
	}

	Map<String, Object> musicItem(Map<String, Object> s) {
		String id = s(s, "id");
		Map<String, Object> m = obj("id", id);
		m.put("artist", s(s, "artist"));
		m.put("title", s(s, "title"));
		putUser(m, s(s, "uid"), "uid", "uname", "upic");
		m.put("thumb", or(s(s, "thumb"), MEDIA + "/pic/music/" + id + ".png"));
		m.put("url", or(s(s, "url"), MEDIA + "/music/" + id + ".mp3"));
		m.put("des", s(s, "des"));
		m.put("pubtime", s(s, "pubtime"));
		m.put("tw", or(s(s, "tw"), "300"));
		m.put("th", or(s(s, "th"), "300"));
		m.put("dur", s(s, "dur"));
		m.put("prefer", s(s, "prefer"));
		m.put("commentnum", String.valueOf(where(where(comments, "type", "music"), "tid", id).size()));
		if (s.containsKey("new")) {
			m.put("new", "1");
		}
		m.put("stat", or(s(s, "stat"), "0"));
		return m;
	}

	private Resp lyric(String musicid) {
		Map<String, Object> l = null;
		for (Map<String, Object> row : where(lyrics, "sid", musicid)) {
			l = row;
		}
		Map<String, Object> res = obj("id", l == null ? "0" : s(l, "id"));
		res.put("sid", musicid);
		if (l != null) {
			putUser(res, s(l, "uid"), "uid", "uname", null);
			res.put("content", s(l, "content"));
			res.put("tag", s(l, "tag"));
		} else {
			res.put("tag", "");
		}
		return json(ok(res));
	}

	private Resp danmu(Req r) {
		int from = r.pi("time", 0);
		List<Object> l = new ArrayList<Object>();
		int to = from;
		for (Map<String, Object> d : sorted(where(danmu, "mid", r.p("mid")), byNum("t", false))) {
			int t = num(d, "t");
			if (t >= from) {
				Map<String, Object> m = obj("id", s(d, "id"));
				m.put("c", s(d, "c"));
				m.put("t", s(d, "t"));
				l.add(m);
				to = Math.max(to, t + 1);
			}
		}
		Map<String, Object> res = obj("over", "1");
		res.put("fromtime", String.valueOf(from));
		res.put("totime", String.valueOf(to));
		res.put("list", l);
		return json(ok(res));
	}

	// ---------------------------------------------------------------- sheets

	private Resp sheetPage(Req r, List<Map<String, Object>> rows) {
		return json(ok(page(r, rows, SHEET_PAGE, sheetItems(rows))));
	}

	List<Object> sheetItems(List<Map<String, Object>> rows) {
		List<Object> l = new ArrayList<Object>();
		for (Map<String, Object> s : rows) {
			Map<String, Object> m = obj("id", s(s, "id"));
			m.put("num", String.valueOf(list(s, "songs").size()));
			m.put("title", s(s, "title"));
			m.put("thumb", sheetCover(s));
			m.put("totalplay", or(s(s, "totalplay"), "0"));
			l.add(m);
		}
		return l;
	}

	private String sheetCover(Map<String, Object> sheet) {
		return or(s(sheet, "thumb"), MEDIA + "/pic/sheet/" + s(sheet, "id") + ".png");
	}

	private Resp sheetDetail(Req r) {
		Map<String, Object> sheet = byId(sheets, r.p("lid"));
		if (sheet == null) {
			return json(obj("success", "fail"));
		}
		Map<String, Object> info = obj("uid", s(sheet, "uid"));
		putUser(info, s(sheet, "uid"), "uid", "uname", "upic");
		info.put("prefer", or(s(sheet, "prefer"), "0"));
		info.put("des", s(sheet, "des"));
		info.put("num", String.valueOf(list(sheet, "songs").size()));
		info.put("totalplay", or(s(sheet, "totalplay"), "0"));
		// all of a sheet's songs come on page 1 (the parser reads no page count)
		List<Map<String, Object>> rows = r.pi("pagenum", 1) <= 1 ? rows(songs, list(sheet, "songs")) : new ArrayList<Map<String, Object>>();
		Map<String, Object> res = obj("pages", "1");
		res.put("info", info);
		res.put("list", musicItems(rows));
		return json(ok(res));
	}

	// ---------------------------------------------------------------- videos

	private Resp videoPage(Req r, List<Map<String, Object>> rows) {
		List<Object> l = new ArrayList<Object>();
		for (Map<String, Object> v : rows) {
			l.add(videoItem(v));
		}
		return json(ok(page(r, rows, VIDEO_PAGE, l)));
	}

	Map<String, Object> videoItem(Map<String, Object> v) {
		String id = s(v, "id");
		Map<String, Object> m = obj("id", id);
		putUser(m, s(v, "uid"), "uid", "uname", "upic");
		m.put("thumb", or(s(v, "thumb"), MEDIA + "/pic/video/" + id + ".png"));
		m.put("url", or(s(v, "url"), MEDIA + "/video/" + id + ".mp4"));
		m.put("des", s(v, "des"));
		m.put("pubtime", s(v, "pubtime"));
		m.put("tw", or(s(v, "tw"), "360"));
		m.put("th", or(s(v, "th"), "640"));
		m.put("w", or(s(v, "w"), "720"));
		m.put("h", or(s(v, "h"), "1280"));
		m.put("pcount", or(s(v, "pcount"), "0"));
		m.put("prefer", or(s(v, "prefer"), "0"));
		m.put("commentnum", String.valueOf(where(where(comments, "type", "anim"), "tid", id).size()));
		m.put("tagid", or(s(v, "tagid"), "0"));
		m.put("trank", or(s(v, "trank"), "0"));
		return m;
	}

	// ---------------------------------------------------------------- comments

	private Resp commentPage(Req r, List<Map<String, Object>> rows, boolean hot) {
		int size = r.pi("pagesize", 30);
		List<Map<String, Object>> ordered = hot ? sorted(where(rows, "prefer", null), byNum("prefer", true)) : sorted(rows, byNum("id", true));
		List<Object> items = new ArrayList<Object>();
		for (Map<String, Object> c : ordered) {
			items.add(commentItem(c));
		}
		Map<String, Object> res = page(r, ordered, size, items);
		res.put("over", r.pi("pagenum", 1) >= num(res, "pages") ? "1" : "0");
		if (!hot && r.pi("pagenum", 1) <= 1) {
			List<Object> hotlist = new ArrayList<Object>();
			for (Map<String, Object> c : sorted(rows, byNum("prefer", true))) {
				if (hotlist.size() < 3 && num(c, "prefer") >= 5) {
					hotlist.add(commentItem(c));
				}
			}
			res.put("hotlist", hotlist);
		}
		return json(ok(res));
	}

	private Map<String, Object> commentItem(Map<String, Object> c) {
		Map<String, Object> m = obj("id", s(c, "id"));
		putUser(m, s(c, "uid"), "uid", "user", "userpic");
		m.put("content", s(c, "content"));
		m.put("prefer", or(s(c, "prefer"), "0"));
		m.put("pubtime", s(c, "pubtime"));
		m.put("cid", s(c, "tid"));
		if (c.get("mention") instanceof List) {
			m.put("mention", c.get("mention"));
		}
		Map<String, Object> to = byId(comments, s(c, "reply"));
		if (to != null) {
			Map<String, Object> rep = obj("id", s(to, "id"));
			putUser(rep, s(to, "uid"), "uid", "user", null);
			rep.put("content", s(to, "content"));
			m.put("reply", rep);
		}
		return m;
	}

	// ---------------------------------------------------------------- users

	private Resp userPage(Req r, List<Map<String, Object>> rows) {
		List<Object> l = new ArrayList<Object>();
		for (Map<String, Object> u : rows) {
			Map<String, Object> m = obj("uid", s(u, "id"));
			m.put("name", s(u, "name"));
			m.put("pic", userPic(u));
			m.put("deadline", s(u, "deadline"));
			if ("1".equals(s(u, "viphide"))) {
				m.put("viphide", "1");
			}
			l.add(m);
		}
		return json(ok(page(r, rows, USER_PAGE, l)));
	}

	private Resp userInfo(String userid) {
		Map<String, Object> u = byId(users, userid);
		if (u == null) {
			return json(obj("success", "fail"));
		}
		Map<String, Object> m = obj("pic", userPic(u));
		m.put("name", s(u, "name"));
		m.put("fannum", String.valueOf(where(follows, "to", userid).size()));
		m.put("follownum", String.valueOf(where(follows, "from", userid).size()));
		m.put("phone", s(u, "phone"));
		m.put("score", or(s(u, "score"), "0"));
		m.put("stat", or(s(u, "stat"), "0"));
		m.put("forbdeadline", s(u, "forbdeadline"));
		m.put("regtime", s(u, "regtime"));
		m.put("vip", or(s(u, "vip"), "0"));
		m.put("admin", or(s(u, "admin"), "0"));
		return json(ok(m));
	}

	String userPic(Map<String, Object> u) {
		return or(s(u, "pic"), MEDIA + "/pic/user/" + s(u, "id") + ".png");
	}

	/** Puts the user's id, name and picture under the given keys (a null key is left out). */
	void putUser(Map<String, Object> m, String uid, String idKey, String nameKey, String picKey) {
		Map<String, Object> u = byId(users, uid);
		m.put(idKey, uid);
		if (nameKey != null) {
			m.put(nameKey, u == null ? "" : s(u, "name"));
		}
		if (picKey != null) {
			m.put(picKey, u == null ? "" : userPic(u));
		}
	}

	// ---------------------------------------------------------------- private messages

	private Resp conversations(Req r, String uid) {
		Map<String, Map<String, Object>> last = new LinkedHashMap<String, Map<String, Object>>();
		Map<String, Integer> unread = new HashMap<String, Integer>();
		for (Map<String, Object> msg : sorted(messages, byNum("id", false))) {
			String friend = uid.equals(s(msg, "fid")) ? s(msg, "tid") : uid.equals(s(msg, "tid")) ? s(msg, "fid") : null;
			if (friend == null) {
				continue;
			}
			last.remove(friend);
			last.put(friend, msg);
			if (uid.equals(s(msg, "tid")) && "0".equals(s(msg, "read"))) {
				unread.put(friend, (unread.containsKey(friend) ? unread.get(friend) : 0) + 1);
			}
		}
		List<Map<String, Object>> rows = new ArrayList<Map<String, Object>>(last.values());
		Collections.reverse(rows);
		List<Object> l = new ArrayList<Object>();
		for (Map<String, Object> msg : rows) {
			String friend = uid.equals(s(msg, "fid")) ? s(msg, "tid") : s(msg, "fid");
			Map<String, Object> m = msgItem(msg, friend);
			m.put("unreadsum", String.valueOf(unread.containsKey(friend) ? unread.get(friend) : 0));
			l.add(m);
		}
		Map<String, Object> res = page(r, rows, MSG_PAGE, l);
		res.put("over", r.pi("pagenum", 1) >= num(res, "pages") ? "1" : "0");
		return json(ok(res));
	}

	private Resp chat(Req r, String uid, String friend) {
		List<Map<String, Object>> rows = new ArrayList<Map<String, Object>>();
		for (Map<String, Object> msg : sorted(messages, byNum("id", true))) {
			if ((uid.equals(s(msg, "fid")) && friend.equals(s(msg, "tid"))) || (uid.equals(s(msg, "tid")) && friend.equals(s(msg, "fid")))) {
				rows.add(msg);
			}
		}
		// page 1 holds the newest messages; each page is given oldest first
		int pagenum = Math.max(1, r.pi("pagenum", 1));
		int from = Math.min(rows.size(), (pagenum - 1) * MSG_PAGE);
		List<Map<String, Object>> part = new ArrayList<Map<String, Object>>(rows.subList(from, Math.min(rows.size(), from + MSG_PAGE)));
		Collections.reverse(part);
		List<Object> l = new ArrayList<Object>();
		for (Map<String, Object> msg : part) {
			l.add(msgItem(msg, friend));
		}
		Map<String, Object> res = obj("over", from + MSG_PAGE >= rows.size() ? "1" : "0");
		res.put("list", l);
		return json(ok(res));
	}

	private Map<String, Object> msgItem(Map<String, Object> msg, String friend) {
		Map<String, Object> m = obj("id", s(msg, "id"));
		m.put("tid", s(msg, "tid"));
		m.put("fid", s(msg, "fid"));
		putUser(m, friend, "friendid", "fname", "fpic");
		m.put("content", s(msg, "content"));
		m.put("pubtime", s(msg, "pubtime"));
		return m;
	}

	// ---------------------------------------------------------------- radios

	Resp radioPage(Req r, List<Map<String, Object>> rows) {
		List<Object> l = new ArrayList<Object>();
		for (Map<String, Object> rd : rows) {
			String id = s(rd, "id");
			Map<String, Object> m = obj("id", id);
			putUser(m, s(rd, "uid"), "uid", "uname", "upic");
			m.put("title", s(rd, "title"));
			m.put("des", s(rd, "des"));
			m.put("rank", or(s(rd, "rank"), "0"));
			m.put("thumb", or(s(rd, "thumb"), id + ".png"));
			m.put("cover", or(s(rd, "cover"), id + "_bk.png"));
			if (Boolean.TRUE.equals(rd.get("online"))) {
				m.put("online", "1");
			}
			l.add(m);
		}
		Map<String, Object> res = page(r, rows, RADIO_PAGE, l);
		res.put("baseurl", MEDIA + "/pic/radio/");
		return json(ok(res));
	}

	// ---------------------------------------------------------------- uploads and media

	/** Aliyun OSS object store: PUT stores the body, GET/HEAD serve it back. */
	private Resp oss(Req r) {
		// Objects are keyed by path alone, so the bucket named in the host is ignored, and nothing
		// is checked before storing, whereas Aliyun OSS keeps objects per bucket, rejects a
		// request whose signature does not match, and verifies a Content-MD5 header when one is
		// sent.
		if (r.method.equals("PUT")) {
			files.put(r.path, r.body);
			String ct = r.headers.get("content-type");
			fileTypes.put(r.path, ct == null ? "application/octet-stream" : ct);
			Resp ok = new Resp(200, "text/plain", new byte[0]);
			// Aliyun OSS answers a simple PUT with the upper-case hex MD5 of the body as the ETag;
			// here it is the hex of Arrays.hashCode, so it will not match an MD5 the client
			// computes.
			ok.headers.put("ETag", "\"" + Integer.toHexString(Arrays.hashCode(r.body)).toUpperCase() + "\"");
			ok.headers.put("x-oss-request-id", Long.toHexString(System.nanoTime()));
			return ok;
		}
		// A GET for a key that was never PUT falls through to the generated media and then to an
		// empty 404, whereas OSS answers 404 with a NoSuchKey XML error body.
		return file(r);
	}

	private Resp file(Req r) {
		byte[] up = files.get(r.path);
		if (up != null) {
			return media(fileTypes.get(r.path), up);
		}
		String p = r.path;
		if (p.matches("/music/\\d+\\.mp3")) {
			return media("audio/mpeg", gen("mp3"));
		}
		if (p.matches("/video/\\d+\\.mp4")) {
			return media("video/mp4", gen("mp4"));
		}
		if (p.startsWith("/pic/") && p.endsWith(".png")) {
			byte[] png = generated.get(p);
			if (png == null) {
				boolean tall = p.startsWith("/pic/video/");
				png = Media.png(p, tall ? 90 : 100, tall ? 160 : 100);
				generated.put(p, png);
			}
			return media("image/png", png);
		}
		return notFound();
	}

	private byte[] gen(String key) {
		byte[] b = generated.get(key);
		if (b == null) {
			b = key.equals("mp3") ? Media.silentMp3() : Media.tinyMp4();
			generated.put(key, b);
		}
		return b;
	}

	private static Resp media(String type, byte[] body) {
		Resp r = new Resp(200, type, body);
		r.media = true;
		return r;
	}

	// ---------------------------------------------------------------- helpers

	static Resp text(String s) {
		return new Resp(200, "text/plain; charset=utf-8", s.getBytes(BackendServer.UTF8));
	}

	static Resp json(Object o) {
		return new Resp(200, "application/json; charset=utf-8", Json.write(o).getBytes(BackendServer.UTF8));
	}

	static Resp notFound() {
		return new Resp(404, "text/plain", new byte[0]);
	}

	static Map<String, Object> obj(String k, Object v) {
		Map<String, Object> m = new LinkedHashMap<String, Object>();
		m.put(k, v);
		return m;
	}

	static Map<String, Object> ok(Object result) {
		Map<String, Object> m = obj("success", "ok");
		m.put("result", result);
		return m;
	}

	/** result {pages, total, list} for page "pagenum" (from 1); pages is at least 1. */
	static Map<String, Object> page(Req r, List<?> rows, int size, List<Object> items) {
		int pages = Math.max(1, (rows.size() + size - 1) / size);
		int pagenum = Math.max(1, r.pi("pagenum", 1));
		int from = Math.min(items.size(), (pagenum - 1) * size);
		Map<String, Object> res = obj("pages", String.valueOf(pages));
		res.put("total", String.valueOf(rows.size()));
		res.put("list", new ArrayList<Object>(items.subList(from, Math.min(items.size(), from + size))));
		return res;
	}

	static String s(Map<String, Object> row, String k) {
		Object v = row.get(k);
		return v == null ? "" : v.toString();
	}

	static int num(Map<String, Object> row, String k) {
		try {
			return Integer.parseInt(s(row, k).trim());
		} catch (NumberFormatException e) {
			return 0;
		}
	}

	/** The stand-in's time stamps, as the app shows them. */
	static String now() {
		return new SimpleDateFormat("yyyy-MM-dd HH:mm").format(new Date());
	}

	/** The id after the highest of the table (ids are numbers kept as text), and above floor. */
	static String nextId(List<Map<String, Object>> table, int floor) {
		int id = floor;
		for (Map<String, Object> row : table) {
			id = Math.max(id, num(row, "id"));
		}
		return String.valueOf(id + 1);
	}

	/** POST {author, content, reply}: a comment on tid (type music or anim), stored in comments. */
	Map<String, Object> addComment(String type, String tid, Req r) {
		Map<String, Object> row = obj("id", nextId(comments, 0));
		row.put("type", type);
		row.put("tid", tid);
		row.put("uid", r.p("author"));
		row.put("content", r.p("content").trim());
		row.put("prefer", "0");
		row.put("pubtime", now());
		row.put("reply", r.p("reply"));
		comments.add(row);
		return row;
	}

	static String or(String v, String def) {
		return v == null || v.isEmpty() ? def : v;
	}

	@SuppressWarnings("unchecked")
	static List<Object> list(Map<String, Object> row, String k) {
		Object v = row.get(k);
		return v instanceof List ? (List<Object>) v : new ArrayList<Object>();
	}

	/** A report on a row (null: no such row, fail): what it says is kept on the row's reports. */
	static Resp report(Map<String, Object> row, String what) {
		if (row == null) {
			return text("fail");
		}
		List<Object> reports = list(row, "reports");
		reports.add(what);
		row.put("reports", reports);
		return text("ok");
	}

	static Map<String, Object> byId(List<Map<String, Object>> t, String id) {
		if (id == null || id.isEmpty()) {
			return null;
		}
		for (Map<String, Object> row : t) {
			if (id.equals(s(row, "id"))) {
				return row;
			}
		}
		return null;
	}

	/** Rows of t in the order of the ids given (unknown ids are skipped). */
	static List<Map<String, Object>> rows(List<Map<String, Object>> t, List<Object> ids) {
		List<Map<String, Object>> l = new ArrayList<Map<String, Object>>();
		for (Object id : ids) {
			addIfFound(l, byId(t, String.valueOf(id)));
		}
		return l;
	}

	static void addIfFound(List<Map<String, Object>> l, Map<String, Object> row) {
		if (row != null) {
			l.add(row);
		}
	}

	/**
	 * Rows whose field k equals v, or (for a list field) holds v. A null v keeps rows where k is a
	 * non-zero number.
	 */
	static List<Map<String, Object>> where(List<Map<String, Object>> t, String k, String v) {
		List<Map<String, Object>> l = new ArrayList<Map<String, Object>>();
		for (Map<String, Object> row : t) {
			Object f = row.get(k);
			boolean hit;
			if (v == null) {
				hit = num(row, k) != 0;
			} else if (f instanceof List) {
				hit = ((List<?>) f).contains(v);
			} else {
				hit = v.equals(f == null ? "" : f.toString());
			}
			if (hit) {
				l.add(row);
			}
		}
		return l;
	}

	/** Rows where any of the fields contains key (case-insensitive); an empty key matches all. */
	static List<Map<String, Object>> matching(List<Map<String, Object>> t, String key, String... fields) {
		List<Map<String, Object>> l = new ArrayList<Map<String, Object>>();
		for (Map<String, Object> row : t) {
			for (String f : fields) {
				if (s(row, f).toLowerCase().contains(key)) {
					l.add(row);
					break;
				}
			}
		}
		return l;
	}

	static List<Map<String, Object>> sorted(List<Map<String, Object>> t, Comparator<Map<String, Object>> c) {
		List<Map<String, Object>> l = new ArrayList<Map<String, Object>>(t);
		Collections.sort(l, c);
		return l;
	}

	static Comparator<Map<String, Object>> byNum(final String k, final boolean desc) {
		return new Comparator<Map<String, Object>>() {
			@Override
			public int compare(Map<String, Object> a, Map<String, Object> b) {
				int d = Integer.compare(num(a, k), num(b, k));
				return desc ? -d : d;
			}
		};
	}

	static Comparator<Map<String, Object>> byStr(final String k, final boolean desc) {
		return new Comparator<Map<String, Object>>() {
			@Override
			public int compare(Map<String, Object> a, Map<String, Object> b) {
				int d = s(a, k).compareTo(s(b, k));
				return desc ? -d : d;
			}
		};
	}
}
