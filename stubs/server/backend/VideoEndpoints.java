/*
 * Routes requests by the last path segment and "act" to handlers that page videos, tags and rooms
 * through Api helpers, and that record likes, deletions, tags, comments and uploads by changing
 * Api's video, comment and like rows. An upload is accepted only after the token's file and its
 * "_thumb" file are both in api.files, and the new row points at those same paths. An admin's
 * hideanim removes the video, and with type 2 also keeps it in the offline list.
 */
package backend;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/** The stand-in's endpoints for the video jobs: player, comments, likes, save, report, tags, upload, the 一起看 rooms. */
final class VideoEndpoints implements Api.Endpoints {
	static final int TAG_PAGE = 10;
	static final int TV_PAGE = 10;

	/** Videos an admin took offline (hideanim type 2): out of every list, kept aside. */
	private final List<Map<String, Object>> offline = new ArrayList<Map<String, Object>>();

	@Override
	public Api.Resp handle(Api api, Api.Req r) {
		String script = r.path.substring(r.path.lastIndexOf('/') + 1);
		String act = r.p("act");
		if (r.host.equals("mobile.server.example") && r.path.equals("/animcommentpublish")) {
			return postComment(api, r);
		}
		if (script.equals("getlist.php")) {
			switch (act) {
			case "getmoreanim": {
				// "more" videos: the whole library, most played first, one page per counter value in turn
				List<Map<String, Object>> all = Api.sorted(api.videos, Api.byNum("pcount", true));
				int pages = Math.max(1, (all.size() + Api.VIDEO_PAGE - 1) / Api.VIDEO_PAGE);
				int page = (Math.max(1, r.pi("para", 1)) - 1) % pages;
				List<Object> items = new ArrayList<Object>();
				for (Map<String, Object> v : all.subList(page * Api.VIDEO_PAGE, Math.min(all.size(), (page + 1) * Api.VIDEO_PAGE))) {
					items.add(api.videoItem(v));
				}
				Map<String, Object> res = Api.obj("pages", String.valueOf(pages));
				res.put("total", String.valueOf(all.size()));
				res.put("list", items);
				return Api.json(Api.ok(res));
			}
			case "getanimtag": {
				List<Object> items = new ArrayList<Object>();
				for (Map<String, Object> t : api.animtags) {
					Map<String, Object> m = Api.obj("id", Api.s(t, "id"));
					m.put("title", Api.s(t, "title"));
					items.add(m);
				}
				return Api.json(Api.ok(Api.page(r, api.animtags, TAG_PAGE, items)));
			}
			default:
				return null;
			}
		}
		if (script.equals("gettvlist.php")) {
			switch (act) {
			case "gettvlist":
				return tvPage(api, r, Api.sorted(api.tvs, Api.byNum("rank", false)));
			case "getusertvlist":
				return tvPage(api, r, Api.where(api.tvs, "uid", r.p("userid")));
			case "getplaytvdatalist": {
				// the room's videos, in the room's order
				Map<String, Object> tv = Api.byId(api.tvs, r.p("tv_id"));
				List<Map<String, Object>> rows = tv == null ? new ArrayList<Map<String, Object>>() : Api.rows(api.videos, Api.list(tv, "videos"));
				List<Object> items = new ArrayList<Object>();
				for (Map<String, Object> v : rows) {
					Map<String, Object> m = api.videoItem(v);
					m.put("dur", Api.or(Api.s(v, "dur"), "0"));
					m.put("stat", "0");
					m.put("ptime", Api.s(v, "pubtime"));
					items.add(m);
				}
				return Api.json(Api.ok(Api.page(r, rows, Api.VIDEO_PAGE, items)));
			}
			default:
				return null;
			}
		}
		if (script.equals("getmusiclist.php") && act.equals("getrelatemusic")) {
			// the video's background music: the song named in its row, if any
			Map<String, Object> v = Api.byId(api.videos, r.p("aid"));
			Map<String, Object> song = v == null ? null : Api.byId(api.songs, Api.s(v, "bgm"));
			List<Object> items = new ArrayList<Object>();
			if (song != null) {
				items.add(api.musicItem(song));
			}
			Map<String, Object> res = Api.obj("pages", "1");
			res.put("total", String.valueOf(items.size()));
			res.put("list", items);
			return Api.json(Api.ok(res));
		}
		if (script.equals("server.php")) {
			switch (act) {
			case "likeanim": {
				Map<String, Object> v = Api.byId(api.videos, r.p("rid"));
				if (v == null) {
					return Api.text("fail");
				}
				Map<String, Object> like = Api.obj("type", "anim");
				like.put("tid", r.p("rid"));
				like.put("uid", r.p("loginuid"));
				like.put("did", r.p("did"));
				api.likes.add(like);
				v.put("prefer", String.valueOf(Api.num(v, "prefer") + 1));
				return Api.text("success");
			}
			case "delanim1": {
				Map<String, Object> d = r.data();
				Map<String, Object> v = Api.byId(api.videos, Api.s(d, "rid"));
				if (v == null || !Api.s(v, "uid").equals(Api.s(d, "uid"))) {
					return Api.text("fail");
				}
				api.videos.remove(v);
				return Api.text("ok");
			}
			case "likeanimcomment": {
				Map<String, Object> c = Api.byId(api.comments, r.p("rid"));
				if (c == null || !"anim".equals(Api.s(c, "type"))) {
					return Api.text("fail");
				}
				c.put("prefer", String.valueOf(Api.num(c, "prefer") + 1));
				return Api.text("success");
			}
			default:
				return null;
			}
		}
		if (script.equals("setproperty.php")) {
			switch (act) {
			case "hideanim": {
				// admin: type 1 deletes the video, 2 takes it offline
				Map<String, Object> v = Api.byId(api.videos, r.p("rid"));
				Map<String, Object> admin = Api.byId(api.users, r.p("loginuid"));
				if (v == null || admin == null || Api.num(admin, "admin") == 0) {
					return Api.text("fail");
				}
				api.videos.remove(v);
				if (r.p("type").equals("2")) {
					offline.add(v);
				}
				return Api.text("ok");
			}
			case "setanimtag": {
				Map<String, Object> v = Api.byId(api.videos, r.p("rid"));
				if (v == null || Api.byId(api.animtags, r.p("tagid")) == null) {
					return Api.text("fail");
				}
				v.put("tagid", r.p("tagid"));
				return Api.text("ok");
			}
			case "reportanim":
				return Api.report(Api.byId(api.videos, r.p("rid")), r.p("reason"));
			default:
				return null;
			}
		}
		if (script.equals("uploaddata.php")) {
			switch (act) {
			case "uploadanimcomfirm":
				// the app sends no '&' before its suffix: vip arrives as "0plat=ar"
				if (Api.byId(api.users, r.p("userid")) == null) {
					Map<String, Object> m = Api.obj("success", "fail");
					m.put("msg", "请先登录");
					return Api.json(m);
				}
				return Api.json(Api.obj("success", "ok"));
			case "uploadanim":
				return upload(api, r);
			default:
				return null;
			}
		}
		return null;
	}

	/** {des, tag, uid, token, source, filesize, thumbx, thumby, type, dur, thumbtype}: the video and its cover stored on OSS under tmp/. */
	private Api.Resp upload(Api api, Api.Req r) {
		String token = r.p("token");
		String path = "/tmp/" + token;
		if (token.isEmpty() || Api.byId(api.users, r.p("uid")) == null || !api.files.containsKey(path)
				|| !api.files.containsKey(path + "_thumb")) {
			return Api.text("fail");
		}
		Map<String, Object> v = Api.obj("id", Api.nextId(api.videos, 0));
		v.put("uid", r.p("uid"));
		v.put("des", r.p("des"));
		v.put("tag", r.p("tag"));
		v.put("source", r.p("source"));
		v.put("types", new ArrayList<Object>());
		v.put("pubtime", Api.now());
		v.put("prefer", "0");
		v.put("pcount", "0");
		v.put("url", Api.MEDIA + path);
		v.put("thumb", Api.MEDIA + path + "_thumb");
		v.put("tw", r.p("thumbx"));
		v.put("th", r.p("thumby"));
		v.put("w", r.p("thumbx"));
		v.put("h", r.p("thumby"));
		v.put("dur", r.p("dur"));
		api.videos.add(v);
		return Api.text("success");
	}

	/** A page of 一起看 rooms: {pages, total, list[]{id, uid, uname, upic, title, des, rank, thumb}}. */
	private Api.Resp tvPage(Api api, Api.Req r, List<Map<String, Object>> rows) {
		List<Object> items = new ArrayList<Object>();
		for (Map<String, Object> tv : rows) {
			String id = Api.s(tv, "id");
			Map<String, Object> m = Api.obj("id", id);
			api.putUser(m, Api.s(tv, "uid"), "uid", "uname", "upic");
			m.put("title", Api.s(tv, "title"));
			m.put("des", Api.s(tv, "des"));
			m.put("rank", Api.s(tv, "rank"));
			m.put("thumb", Api.MEDIA + "/pic/tv/" + id + ".png");
			items.add(m);
		}
		return Api.json(Api.ok(Api.page(r, rows, TV_PAGE, items)));
	}

	/** POST {author, anim, content, reply[, type]}: a comment on a video. */
	private Api.Resp postComment(Api api, Api.Req r) {
		String content = r.p("content").trim();
		if (content.isEmpty() || Api.byId(api.videos, r.p("anim")) == null || Api.byId(api.users, r.p("author")) == null) {
			return Api.json(Api.obj("success", "fail"));
		}
		api.addComment("anim", r.p("anim"), r);
		return Api.json(Api.obj("success", "ok"));
	}
}
