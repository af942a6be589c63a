package backend;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * The stand-in's endpoints for the radio jobs: library, my radio, the room.
 * Each radio plays its list round and round from "start" (ms): where it is now (track and offset)
 * follows from the songs' durations; changes to the list keep the playing track where it is.
 * "status" 0 is on air, 1 stopped.
 */
final class RadioEndpoints implements Api.Endpoints {
	private static final int DEFAULT_DUR = 120;
	private static final long created = System.currentTimeMillis();

	@Override
	public Api.Resp handle(Api api, Api.Req r) {
		String script = r.path.substring(r.path.lastIndexOf('/') + 1);
		if (r.host.equals(ChatRoom.HOST) && r.path.equals("/chat/chatmgr.php") && r.p("cmd").equals("history")) {
			ChatRoom room = BackendServer.get().chatRoom;
			return Api.json(room.history(r.p("room_id"), r.p("timestamp"), r.pi("pagesize", 20)));
		}
		if (script.equals("getradiolist.php")) {
			switch (r.p("act")) {
			case "getradiodata":
				return radioData(api, Api.byId(api.radios, r.p("rid")));
			case "getuserradiodata":
				return api.radioPage(r, Api.where(api.radios, "uid", r.p("userid")));
			case "getradioinfo": {
				List<Map<String, Object>> l = new ArrayList<Map<String, Object>>();
				Api.addIfFound(l, Api.byId(api.radios, r.p("rid")));
				return api.radioPage(r, l);
			}
			default:
				return null;
			}
		}
		if (script.equals("radioserver.php")) {
			return server(api, r);
		}
		return null;
	}

	/** Flat answer RadioControl reads: status, msg, offset (s) into the first track, radio = list from the playing track on. */
	private Api.Resp radioData(Api api, Map<String, Object> radio) {
		if (radio == null) {
			Map<String, Object> m = Api.obj("success", "ok");
			m.put("status", "2");
			m.put("msg", "电台不存在");
			return Api.json(m);
		}
		Map<String, Object> m = Api.obj("success", "ok");
		m.put("status", Api.or(Api.s(radio, "status"), "0"));
		if (!Api.s(m, "status").equals("0")) {
			m.put("msg", "主播已停播");
			return Api.json(m);
		}
		m.put("msg", "");
		List<Map<String, Object>> songs = Api.rows(api.songs, Api.list(radio, "songs"));
		int[] at = position(api, radio, System.currentTimeMillis());
		List<Object> l = new ArrayList<Object>();
		for (int k = 0; k < songs.size(); k++) {
			l.add(api.musicItem(songs.get((at[0] + k) % songs.size())));
		}
		m.put("offset", String.valueOf(at[1]));
		m.put("radio", l);
		return Api.json(m);
	}

	private static int dur(Map<String, Object> song) {
		int d = Api.num(song, "dur");
		return d > 0 ? d : DEFAULT_DUR;
	}

	private static long start(Map<String, Object> radio) {
		try {
			return Long.parseLong(Api.s(radio, "start"));
		} catch (NumberFormatException e) {
			return created;
		}
	}

	/** {index of the playing track, seconds into it} at time now. */
	static int[] position(Api api, Map<String, Object> radio, long now) {
		List<Map<String, Object>> songs = Api.rows(api.songs, Api.list(radio, "songs"));
		long total = 0;
		for (Map<String, Object> s : songs) {
			total += dur(s);
		}
		if (total == 0) {
			return new int[] {0, 0};
		}
		long el = Math.max(0, (now - start(radio)) / 1000) % total;
		int k = 0;
		while (el >= dur(songs.get(k))) {
			el -= dur(songs.get(k));
			k++;
		}
		return new int[] {k, (int) el};
	}

	/** Sets the radio's clock so that track index plays at offset seconds now. */
	static void anchorRadio(Api api, Map<String, Object> radio, int index, int offset) {
		List<Map<String, Object>> songs = Api.rows(api.songs, Api.list(radio, "songs"));
		long before = 0;
		for (int k = 0; k < index && k < songs.size(); k++) {
			before += dur(songs.get(k));
		}
		radio.put("start", String.valueOf(System.currentTimeMillis() - (before + offset) * 1000L));
	}

	private Api.Resp server(Api api, Api.Req r) {
		String act = r.p("act");
		if (act.equals("checktitle")) {
			String title = r.p("title").trim();
			if (title.isEmpty()) {
				return answer("fail", "电台名字不能为空");
			}
			return Api.where(api.radios, "title", title).isEmpty() ? answer("ok", "") : answer("fail", "电台名字已存在");
		}
		if (act.equals("createradio")) {
			if (!Api.where(api.radios, "uid", r.p("uid")).isEmpty()) {
				return answer("fail", "您已经开通过电台");
			}
			Map<String, Object> rd = Api.obj("id", Api.nextId(api.radios, 0));
			rd.put("uid", r.p("uid"));
			rd.put("title", r.p("title"));
			rd.put("des", r.p("des"));
			rd.put("rank", String.valueOf(api.radios.size() + 1));
			rd.put("thumb", place(api, r.p("thumb")));
			rd.put("cover", place(api, r.p("cover")));
			rd.put("status", "0");
			rd.put("songs", new ArrayList<Object>());
			api.radios.add(rd);
			return answer("ok", "");
		}
		Map<String, Object> radio = Api.byId(api.radios, r.p("rid"));
		if (radio == null) {
			return answer("fail", "电台不存在");
		}
		List<Object> ids = Api.list(radio, "songs");
		if (!(radio.get("songs") instanceof List)) {
			radio.put("songs", ids);
		}
		int[] at = position(api, radio, System.currentTimeMillis());
		String playing = ids.isEmpty() ? "" : String.valueOf(ids.get(at[0]));
		switch (act) {
		case "changecover": {
			String cover = place(api, r.p("cover"));
			if (cover.isEmpty()) {
				return answer("fail", "封面上传失败");
			}
			radio.put("cover", cover);
			Map<String, Object> m = Api.obj("success", "ok");
			m.put("url", Api.MEDIA + "/pic/radio/" + cover);
			return Api.json(m);
		}
		case "changename":
			if (r.p("title").trim().isEmpty()) {
				return answer("fail", "电台名字不能为空");
			}
			radio.put("title", r.p("title"));
			return answer("ok", "");
		case "addradiomusic":
			if (Api.byId(api.songs, r.p("mid")) == null) {
				return answer("fail", "歌曲不存在");
			}
			if (ids.contains(r.p("mid"))) {
				return answer("fail", "已经添加过了");
			}
			ids.add(r.p("mid"));
			keep(api, radio, playing, at[1]);
			return answer("ok", "");
		case "deleteradiomusic":
			if (!ids.remove(r.p("mid"))) {
				return answer("fail", "歌曲不在电台里");
			}
			keep(api, radio, r.p("mid").equals(playing) ? "" : playing, at[1]);
			return answer("ok", "");
		case "startradio":
			if ("0".equals(Api.or(Api.s(radio, "status"), "0"))) {
				return answer("fail", "已经是开播状态");
			}
			radio.put("status", "0");
			anchorRadio(api, radio, 0, 0);
			return answer("ok", "");
		case "stopradio":
			if ("1".equals(Api.s(radio, "status"))) {
				return answer("fail", "已经是停播状态");
			}
			radio.put("status", "1");
			return answer("ok", "");
		case "playradiomusic": {
			int k = ids.indexOf(r.p("mid"));
			if (k < 0) {
				return answer("fail", "歌曲不在电台里");
			}
			anchorRadio(api, radio, k, 0);
			return answer("ok", "");
		}
		default:
			return null;
		}
	}

	/** After a list change: the track that was playing goes on at the same offset (or the list starts over). */
	private void keep(Api api, Map<String, Object> radio, String playing, int offset) {
		int k = Api.list(radio, "songs").indexOf(playing);
		if (k >= 0) {
			anchorRadio(api, radio, k, offset);
		} else {
			anchorRadio(api, radio, 0, 0);
		}
	}

	/** An uploaded picture ("tmp/radio/<token>" on the OSS host) moved to the radio pictures; its name. */
	private static String place(Api api, String token) {
		byte[] up = token.isEmpty() ? null : api.files.get("/tmp/radio/" + token);
		if (up == null) {
			return "";
		}
		api.files.put("/pic/radio/" + token, up);
		api.fileTypes.put("/pic/radio/" + token, api.fileTypes.get("/tmp/radio/" + token));
		return token;
	}

	private static Api.Resp answer(String success, String msg) {
		Map<String, Object> m = Api.obj("success", success);
		m.put("msg", msg);
		return Api.json(m);
	}
}
