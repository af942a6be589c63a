package backend;

import java.math.BigInteger;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;

/** The stand-in's endpoints for the sheets, the Mine tab, search, song upload and download. */
final class SheetEndpoints implements Api.Endpoints {
	/** Favourite sheets and songs of each user (ids in the order they were added). */
	private final Map<String, LinkedHashSet<String>> sheetFav = new HashMap<String, LinkedHashSet<String>>();
	private final Map<String, LinkedHashSet<String>> musicFav = new HashMap<String, LinkedHashSet<String>>();
	/** The tags offered for an upload (the app adds 其他 itself), each with the key its music tab category lists. */
	private static final String[][] TAGS = {{"流行", "liuxing"}, {"古风", "gufeng"}, {"纯音乐", "chunyinyue"}, {"电子", "dianzi"},
			{"日系", "rixi"}, {"韩系", "hanxi"}, {"英文", "yingwen"}, {"广播剧", "guangbo"}};

	@Override
	public Api.Resp handle(Api api, Api.Req r) {
		String script = r.path.substring(r.path.lastIndexOf('/') + 1);
		String act = r.p("act");
		if (script.equals("server.php")) {
			switch (act) {
			case "createmusiclist":
				return createSheet(api, r.data());
			case "deletemusiclist": {
				Map<String, Object> sheet = Api.byId(api.sheets, str(r.data().get("id")));
				if (sheet == null) {
					return fail("歌单不存在");
				}
				api.sheets.remove(sheet);
				return Api.json(Api.obj("success", "ok"));
			}
			case "addmusictolist":
				return changeSongs(api, r.data(), true);
			case "delmusicfromlist":
				return changeSongs(api, r.data(), false);
			case "modifymusiclist":
				return modifySheet(api, r.data());
			case "likemusiclist": {
				Map<String, Object> sheet = Api.byId(api.sheets, r.p("rid"));
				if (sheet == null) {
					return Api.text("fail");
				}
				sheet.put("prefer", String.valueOf(Api.num(sheet, "prefer") + 1));
				return Api.text("success");
			}
			default:
				return null;
			}
		}
		if (script.equals("getmusiclist.php")) {
			switch (act) {
			case "getsheetfavlist":
				return favList(favOf(sheetFav, r.p("userid")), r.p("md"));
			case "addsheetfav":
				favOf(sheetFav, r.p("userid")).addAll(ids(r.p("rids")));
				return Api.text("ok");
			case "delsheetfav":
				favOf(sheetFav, r.p("userid")).removeAll(ids(r.p("rids")));
				return Api.text("ok");
			case "getsheetinfofromids": {
				List<Map<String, Object>> rows = Api.rows(api.sheets, new ArrayList<Object>(ids(r.p("rids"))));
				return Api.json(Api.ok(Api.page(r, rows, Math.max(1, rows.size()), api.sheetItems(rows))));
			}
			case "getmusicfavlist":
				return favList(favOf(musicFav, r.p("userid")), r.p("md"));
			case "addmusicfav":
				favOf(musicFav, r.p("userid")).addAll(ids(r.p("rids")));
				return Api.text("ok");
			case "delmusicfav":
				favOf(musicFav, r.p("userid")).removeAll(ids(r.p("rids")));
				return Api.text("ok");
			case "getmusicinfofromids": {
				List<Map<String, Object>> rows = Api.rows(api.songs, new ArrayList<Object>(ids(r.p("rids"))));
				return Api.json(Api.ok(Api.page(r, rows, Math.max(1, rows.size()), api.musicItems(rows))));
			}
			default:
				return null;
			}
		}
		if (script.equals("search.php") && act.equals("searchmusiclist") && Api.byId(api.songs, r.p("key")) != null) {
			// the now-playing page searches with the song's id: the sheets holding that song
			List<Map<String, Object>> rows = Api.where(api.sheets, "songs", r.p("key"));
			return Api.json(Api.ok(Api.page(r, rows, Api.SHEET_PAGE, api.sheetItems(rows))));
		}
		if (script.equals("getlist.php") && act.equals("getmusictags")) {
			List<Object> tags = new ArrayList<Object>();
			for (String[] t : TAGS) {
				tags.add(t[0]);
			}
			return Api.json(Api.obj("result", tags));
		}
		if (script.equals("uploaddata.php") && act.equals("uploadmusic")) {
			return uploadMusic(api, r);
		}
		return null;
	}

	private Api.Resp createSheet(Api api, Map<String, Object> d) {
		String uid = str(d.get("uid"));
		String title = str(d.get("title")).trim();
		if (Api.byId(api.users, uid) == null) {
			return fail("请先登录");
		}
		if (title.isEmpty()) {
			return fail("歌单名不能为空");
		}
		Map<String, Object> sheet = Api.obj("id", Api.nextId(api.sheets, 500));
		sheet.put("title", title);
		sheet.put("uid", uid);
		sheet.put("des", "");
		sheet.put("types", new ArrayList<Object>());
		sheet.put("songs", new ArrayList<Object>());
		sheet.put("totalplay", "0");
		sheet.put("prefer", "0");
		if ("1".equals(str(d.get("private")))) {
			sheet.put("private", "1");
		}
		api.sheets.add(sheet);
		Map<String, Object> m = Api.obj("success", "ok");
		m.put("id", sheet.get("id"));
		return Api.json(m);
	}

	private Api.Resp changeSongs(Api api, Map<String, Object> d, boolean add) {
		Map<String, Object> sheet = Api.byId(api.sheets, str(d.get("id")));
		if (sheet == null) {
			return fail("歌单不存在");
		}
		List<Object> songs = Api.list(sheet, "songs");
		for (String rid : ids(str(d.get("rids")))) {
			if (add && Api.byId(api.songs, rid) == null) {
				return fail("歌曲不存在");
			}
			songs.remove(rid);
			if (add) {
				songs.add(rid);
			}
		}
		sheet.put("songs", songs);
		Map<String, Object> m = Api.obj("success", "ok");
		m.put("listnum", String.valueOf(songs.size()));
		return Api.json(m);
	}

	private Api.Resp modifySheet(Api api, Map<String, Object> d) {
		Map<String, Object> sheet = Api.byId(api.sheets, str(d.get("id")));
		if (sheet == null) {
			return fail("歌单不存在");
		}
		String token = str(d.get("token"));
		if (!token.isEmpty()) {
			// the cover put to OSS under tmp/musiclistcover/<token> moves to /music/<token with _ as />.<type>
			byte[] body = api.files.get("/tmp/musiclistcover/" + token);
			if (body == null) {
				return fail("封面未上传");
			}
			String path = "/music/" + token.replace('_', '/') + "." + Api.or(str(d.get("filetype")), "jpg");
			api.files.put(path, body);
			api.fileTypes.put(path, "image/" + Api.or(str(d.get("filetype")), "jpg"));
			sheet.put("thumb", Api.MEDIA + path);
		}
		sheet.put("title", str(d.get("title")));
		sheet.put("des", str(d.get("des")));
		return Api.json(Api.obj("success", "ok"));
	}

	/** result: the md5 sent when the stored ids give the same md5, else the stored ids. */
	private static Api.Resp favList(LinkedHashSet<String> fav, String md) {
		StringBuilder csv = new StringBuilder();
		for (String id : fav) {
			csv.append(csv.length() == 0 ? "" : ",").append(id);
		}
		Map<String, Object> m = Api.obj("success", "ok");
		m.put("result", md5(csv.toString()).equals(md) ? md : Json.write(new ArrayList<Object>(fav)));
		return Api.json(m);
	}

	/** The two files put to OSS under tmp/music/<token> become the song's audio and cover. */
	private Api.Resp uploadMusic(Api api, Api.Req r) {
		String token = r.p("token");
		byte[] audio = api.files.get("/tmp/music/" + token);
		byte[] thumb = api.files.get("/tmp/music/" + token + "_thumb");
		if (token.isEmpty() || audio == null || thumb == null) {
			return fail("文件未上传");
		}
		if (Api.byId(api.users, r.p("uid")) == null) {
			return fail("请先登录");
		}
		String sid = Api.nextId(api.songs, 1000);
		// format is the audio's MIME type (audio/mpeg for an mp3)
		String format = r.p("format").substring(r.p("format").indexOf('/') + 1);
		String audioPath = "/music/" + sid + "." + (format.isEmpty() || format.equals("mpeg") ? "mp3" : format);
		String thumbPath = "/pic/music/" + sid + "." + Api.or(r.p("thumbtype"), "jpg");
		api.files.put(audioPath, audio);
		api.fileTypes.put(audioPath, Api.or(r.p("format"), "audio/mpeg"));
		api.files.put(thumbPath, thumb);
		api.fileTypes.put(thumbPath, "image/" + Api.or(r.p("thumbtype"), "jpg"));
		Map<String, Object> song = Api.obj("id", sid);
		song.put("title", r.p("title"));
		song.put("artist", r.p("artist"));
		song.put("uid", r.p("uid"));
		List<Object> tags = new ArrayList<Object>();
		String tag = r.p("tag");
		for (String[] t : TAGS) {
			if (t[0].equals(tag)) {
				tag = t[1];
			}
		}
		tags.add(tag);
		song.put("tags", tags);
		song.put("dur", r.p("dur"));
		song.put("prefer", "0");
		song.put("pubtime", Api.now());
		song.put("des", r.p("des"));
		song.put("url", Api.MEDIA + audioPath);
		song.put("thumb", Api.MEDIA + thumbPath);
		song.put("tw", r.p("thumbx"));
		song.put("th", r.p("thumby"));
		song.put("new", "1");
		api.songs.add(song);
		return Api.json(Api.obj("success", "ok"));
	}

	private static LinkedHashSet<String> favOf(Map<String, LinkedHashSet<String>> fav, String uid) {
		LinkedHashSet<String> s = fav.get(uid);
		if (s == null) {
			s = new LinkedHashSet<String>();
			fav.put(uid, s);
		}
		return s;
	}

	private static LinkedHashSet<String> ids(String csv) {
		LinkedHashSet<String> l = new LinkedHashSet<String>();
		for (String id : csv.split(",")) {
			if (!id.trim().isEmpty()) {
				l.add(id.trim());
			}
		}
		return l;
	}

	private static Api.Resp fail(String msg) {
		Map<String, Object> m = Api.obj("success", "fail");
		m.put("msg", msg);
		return Api.json(m);
	}

	private static String str(Object o) {
		return o == null ? "" : o.toString();
	}

	private static String md5(String s) {
		try {
			byte[] d = MessageDigest.getInstance("MD5").digest(s.getBytes(BackendServer.UTF8));
			return String.format("%032x", new BigInteger(1, d));
		} catch (Exception e) {
			throw new IllegalStateException(e);
		}
	}
}
