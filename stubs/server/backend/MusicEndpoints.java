package backend;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/** The stand-in's endpoints for the music jobs: play, now playing, lyrics, comments, danmu, likes, share, ringtone, gifts to an uploader, role chat. */
final class MusicEndpoints implements Api.Endpoints {
	private int nextId = 1000;

	@Override
	public Api.Resp handle(Api api, Api.Req r) {
		String script = r.path.substring(r.path.lastIndexOf('/') + 1);
		String act = r.p("act");
		if (r.host.equals("mobile.server.example") && r.path.equals("/musiccommentpublish")) {
			return postComment(api, r);
		}
		if (script.equals("getmusiclist.php")) {
			switch (act) {
			case "getmusichotlist":
				// the hot list's first page carries the four most played sheets as its header
				return musicPage(api, r, Api.sorted(api.songs, Api.byNum("prefer", true)), "musiclist");
			case "getmusictaglist":
				// a category's first page carries the chat roles as its header
				return musicPage(api, r, Api.sorted(Api.where(api.songs, "tags", r.p("tag")), Api.byStr("pubtime", true)), "role");
			case "lyricerrorreport":
				return Api.text(Api.byId(api.lyrics, r.p("lyricid")) == null ? "fail" : "ok");
			case "musicreport":
				// no reason is sent: the reporter is kept on the reported song
				return Api.report(Api.byId(api.songs, r.p("musicid")), r.p("loginuid"));
			default:
				return null;
			}
		}
		if (script.equals("server.php")) {
			switch (act) {
			case "likemusic": {
				Map<String, Object> song = Api.byId(api.songs, r.p("rid"));
				if (song == null) {
					return Api.text("fail");
				}
				song.put("prefer", String.valueOf(Api.num(song, "prefer") + 1));
				return Api.text("success");
			}
			case "delmusic": {
				Map<String, Object> d = r.data();
				Map<String, Object> song = Api.byId(api.songs, str(d.get("rid")));
				if (song == null || !Api.s(song, "uid").equals(str(d.get("uid")))) {
					return Api.text("fail");
				}
				api.songs.remove(song);
				return Api.text("ok");
			}
			case "likemusiccomment": {
				Map<String, Object> c = Api.byId(api.comments, r.p("rid"));
				if (c == null) {
					return Api.text("fail");
				}
				c.put("prefer", String.valueOf(Api.num(c, "prefer") + 1));
				return Api.text("success");
			}
			case "delcomment": {
				Map<String, Object> d = r.data();
				Map<String, Object> c = Api.byId(api.comments, str(d.get("rid")));
				if (c == null || !Api.s(c, "type").equals(str(d.get("type")))) {
					return Api.json(Api.obj("success", "already"));
				}
				api.comments.remove(c);
				return Api.json(Api.obj("success", "ok"));
			}
			case "putdanmu": {
				Map<String, Object> d = r.data();
				String content = str(d.get("content"));
				if (content.isEmpty() || Api.byId(api.songs, str(d.get("mid"))) == null) {
					return Api.json(Api.obj("success", "fail"));
				}
				Map<String, Object> row = Api.obj("id", String.valueOf(++nextId));
				row.put("mid", str(d.get("mid")));
				row.put("uid", str(d.get("uid")));
				row.put("t", str(d.get("time")));
				row.put("c", content);
				api.danmu.add(row);
				return Api.json(Api.obj("success", "ok"));
			}
			default:
				return null;
			}
		}
		if (script.equals("social.php") && act.equals("reportcomment")) {
			// the reason is kept on the reported comment
			Map<String, Object> c = Api.byId(api.comments, r.p("rid"));
			return Api.report(c == null || !Api.s(c, "type").equals(r.p("type")) ? null : c, r.p("reason"));
		}
		if (script.equals("uploaddata.php") && act.equals("uploadlyric")) {
			String lyric = r.p("lyric").trim();
			if (lyric.isEmpty() || Api.byId(api.songs, r.p("sid")) == null) {
				return Api.json(Api.obj("success", "fail"));
			}
			Map<String, Object> row = Api.obj("id", String.valueOf(++nextId));
			row.put("sid", r.p("sid"));
			row.put("uid", r.p("uid"));
			row.put("content", lyric);
			row.put("tag", "");
			api.lyrics.add(row);
			return Api.json(Api.obj("success", "ok"));
		}
		if (script.equals("giftserver.php")) {
			switch (act) {
			case "getgiftuserlist":
			case "getgifttypelist":
				return giftUsers(api, r.p("type"), r.p("tid"));
			case "addcoin": {
				Map<String, Object> d = r.data();
				Map<String, Object> u = Api.byId(api.users, str(d.get("uid")));
				int count = Api.num(d, "count");
				if (u == null || count <= 0) {
					return Api.json(Api.obj("success", "fail"));
				}
				u.put("coin", String.valueOf(Api.num(u, "coin") + count));
				return Api.json(Api.obj("success", "ok"));
			}
			default:
				return null;
			}
		}
		if (r.host.equals("roles.example")) {
			if (script.equals("getrolelist.php") && act.equals("getroleinfo")) {
				Map<String, Object> role = Api.byId(api.roles, r.p("rid"));
				return Api.json(role == null ? Api.obj("success", "fail") : Api.ok(Api.obj("des", Api.s(role, "des"))));
			}
			if (script.equals("chat.php") && act.equals("chat")) {
				return roleChat(api, r);
			}
		}
		return null;
	}

	private static String str(Object o) {
		return o == null ? "" : o.toString();
	}

	/** A music list page; its first page carries the given header ("musiclist" or "role"). */
	private Api.Resp musicPage(Api api, Api.Req r, List<Map<String, Object>> rows, String header) {
		Map<String, Object> result = Api.page(r, rows, Api.MUSIC_PAGE, api.musicItems(rows));
		Map<String, Object> m = Api.ok(result);
		if (r.pi("pagenum", 1) <= 1) {
			if (header.equals("musiclist")) {
				List<Map<String, Object>> top = Api.sorted(api.sheets, Api.byNum("totalplay", true));
				result.put("musiclist", api.sheetItems(top.subList(0, Math.min(4, top.size()))));
			} else {
				List<Object> l = new ArrayList<Object>();
				for (Map<String, Object> role : api.roles) {
					Map<String, Object> one = Api.obj("id", Api.s(role, "id"));
					one.put("botid", Api.s(role, "botid"));
					one.put("name", Api.s(role, "name"));
					one.put("cover", Api.MEDIA + "/pic/role/" + Api.s(role, "id") + ".png");
					one.put("bk", Api.MEDIA + "/pic/role/" + Api.s(role, "id") + "_bk.png");
					one.put("des", Api.s(role, "des"));
					l.add(one);
				}
				Map<String, Object> block = Api.obj("appkey", "standin");
				block.put("list", l);
				m.put("role", block);
			}
		}
		return Api.json(m);
	}

	/** POST {author, music, content, reply, mention}: stored and listed by getmusiccomments. */
	private Api.Resp postComment(Api api, Api.Req r) {
		String content = r.p("content").trim();
		if (content.isEmpty() || Api.byId(api.songs, r.p("music")) == null || Api.byId(api.users, r.p("author")) == null) {
			return Api.json(Api.obj("success", "fail"));
		}
		Map<String, Object> row = api.addComment("music", r.p("music"), r);
		Object mention = r.p("mention").isEmpty() ? null : Json.parse(r.p("mention"));
		if (mention instanceof List) {
			row.put("mention", mention);
		}
		return Api.json(Api.obj("success", "ok"));
	}

	/** Givers to one target, each with the coins they gave in all, most first. */
	private Api.Resp giftUsers(Api api, String type, String tid) {
		Map<String, Integer> total = new LinkedHashMap<String, Integer>();
		for (Map<String, Object> g : Api.where(Api.where(api.gifts, "type", type), "tid", tid)) {
			String uid = Api.s(g, "uid");
			total.put(uid, (total.containsKey(uid) ? total.get(uid) : 0) + Api.num(g, "count"));
		}
		List<Map<String, Object>> rows = new ArrayList<Map<String, Object>>();
		for (Map.Entry<String, Integer> e : total.entrySet()) {
			Map<String, Object> m = Api.obj("total", String.valueOf(e.getValue()));
			api.putUser(m, e.getKey(), "uid", "uname", "upic");
			rows.add(m);
		}
		Map<String, Object> res = Api.obj("list", Api.sorted(rows, Api.byNum("total", true)));
		return Api.json(Api.ok(res));
	}

	/**
	 * The AI behind the roles is not rebuilt: the answer is a plain one made from what was sent
	 * (the role's name and the user's last line).
	 */
	private Api.Resp roleChat(Api api, Api.Req r) {
		Map<String, Object> role = Api.byId(api.roles, r.p("rid"));
		Object msgs = Json.parse(r.p("msg"));
		String last = "";
		if (msgs instanceof List) {
			for (Object o : (List<?>) msgs) {
				Object one = o instanceof String ? Json.parse((String) o) : o;
				if (one instanceof Map && "user".equals(str(((Map<?, ?>) one).get("role")))) {
					last = str(((Map<?, ?>) one).get("content"));
				}
			}
		}
		if (role == null || last.isEmpty()) {
			return Api.json(Api.obj("success", "fail"));
		}
		Map<String, Object> answer = Api.obj("role", "assistant");
		answer.put("content", Api.s(role, "name") + "：你说“" + last + "”，我听到了。");
		List<Object> l = new ArrayList<Object>();
		l.add(answer);
		Map<String, Object> m = Api.obj("success", "ok");
		m.put("list", l);
		return Api.json(m);
	}
}
