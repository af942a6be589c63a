package backend;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

/** The stand-in's endpoints for the messages and settings: message centre, private chat, replies, feedback, account. */
final class MessageEndpoints implements Api.Endpoints {
	/** Remind messages a user deleted (by remind id = the comment's id). */
	private final Set<String> deletedReminds = new HashSet<String>();
	/** Feedback sent from the settings (uid, content, contact, time). */
	final List<Map<String, Object>> advice = new ArrayList<Map<String, Object>>();

	@Override
	public Api.Resp handle(Api api, Api.Req r) {
		if (!r.path.endsWith(".php")) {
			return null;
		}
		String script = r.path.substring(r.path.lastIndexOf('/') + 1);
		String act = r.p("act");
		if (script.equals("social.php")) {
			switch (act) {
			case "getrecentmsgidinfo":
				return recent(api, r.p("userid"));
			case "getremindmsg":
				return reminds(api, r);
			case "getonecontent":
				return oneContent(api, r.p("rid"), r.p("type"));
			case "deleteaccount": {
				// the account and all it published go: songs, videos, sheets, comments, messages, follows
				String uid = Api.s(r.data(), "uid");
				Map<String, Object> u = Api.byId(api.users, uid);
				if (u == null) {
					return Api.json(Api.obj("success", "fail"));
				}
				api.users.remove(u);
				for (List<Map<String, Object>> t : Arrays.asList(api.songs, api.videos, api.sheets, api.comments)) {
					t.removeAll(Api.where(t, "uid", uid));
				}
				api.messages.removeAll(Api.where(api.messages, "fid", uid));
				api.messages.removeAll(Api.where(api.messages, "tid", uid));
				api.follows.removeAll(Api.where(api.follows, "from", uid));
				api.follows.removeAll(Api.where(api.follows, "to", uid));
				return Api.json(Api.obj("success", "ok"));
			}
			case "delremind": {
				String rid = Api.s(r.data(), "rid");
				if (Api.byId(api.comments, rid) == null) {
					return Api.json(Api.obj("success", "fail"));
				}
				deletedReminds.add(rid);
				return Api.json(Api.obj("success", "ok"));
			}
			default:
				return null;
			}
		}
		if (script.equals("comment.php")) {
			switch (act) {
			case "postprivatemsg":
				return postPrivate(api, r.data());
			case "clearunreadmsg":
				for (Map<String, Object> m : api.messages) {
					if (r.p("friendid").equals(Api.s(m, "fid")) && r.p("userid").equals(Api.s(m, "tid"))) {
						m.put("read", "1");
					}
				}
				return Api.json(Api.obj("success", "ok"));
			case "delprivatemsg": {
				String uid = r.p("userid");
				String friend = r.p("friendid");
				for (Iterator<Map<String, Object>> it = api.messages.iterator(); it.hasNext();) {
					Map<String, Object> m = it.next();
					if ((uid.equals(Api.s(m, "fid")) && friend.equals(Api.s(m, "tid")))
							|| (uid.equals(Api.s(m, "tid")) && friend.equals(Api.s(m, "fid")))) {
						it.remove();
					}
				}
				return Api.json(Api.obj("success", "ok"));
			}
			default:
				return null;
			}
		}
		if (script.equals("server.php") && act.equals("advise")) {
			Map<String, Object> d = r.data();
			if (Api.s(d, "content").trim().isEmpty()) {
				return Api.json(Api.obj("success", "fail"));
			}
			Map<String, Object> row = Api.obj("uid", Api.s(d, "uid"));
			row.put("content", Api.s(d, "content"));
			row.put("contact", Api.s(d, "contact"));
			row.put("time", Api.now());
			advice.add(row);
			return Api.json(Api.obj("success", "ok"));
		}
		return null;
	}

	/** Newest remind id and newest unread private message id of the user (0 when none). */
	private Api.Resp recent(Api api, String uid) {
		List<Map<String, Object>> reminds = remindRows(api, uid);
		int pmsg = 0;
		for (Map<String, Object> m : api.messages) {
			if (uid.equals(Api.s(m, "tid")) && "0".equals(Api.s(m, "read"))) {
				pmsg = Math.max(pmsg, Api.num(m, "id"));
			}
		}
		Map<String, Object> res = Api.obj("rmsgid", reminds.isEmpty() ? "0" : Api.s(reminds.get(0), "id"));
		res.put("pmsgid", String.valueOf(pmsg));
		return Api.json(Api.ok(res));
	}

	/**
	 * A user's reminds: others' comments on the user's songs and videos and others' replies to the
	 * user's comments, newest first, without the deleted ones.
	 */
	private List<Map<String, Object>> remindRows(Api api, String uid) {
		List<Map<String, Object>> l = new ArrayList<Map<String, Object>>();
		for (Map<String, Object> c : Api.sorted(api.comments, Api.byNum("id", true))) {
			if (uid.equals(Api.s(c, "uid")) || deletedReminds.contains(Api.s(c, "id"))) {
				continue;
			}
			String type = Api.s(c, "type");
			Map<String, Object> target = type.equals("music") ? Api.byId(api.songs, Api.s(c, "tid"))
					: type.equals("anim") ? Api.byId(api.videos, Api.s(c, "tid")) : null;
			Map<String, Object> replied = Api.byId(api.comments, Api.s(c, "reply"));
			if ((target != null && uid.equals(Api.s(target, "uid"))) || (replied != null && uid.equals(Api.s(replied, "uid")))) {
				l.add(c);
			}
		}
		return l;
	}

	private Api.Resp reminds(Api api, Api.Req r) {
		List<Map<String, Object>> rows = remindRows(api, r.p("userid"));
		List<Object> items = new ArrayList<Object>();
		for (Map<String, Object> c : rows) {
			Map<String, Object> m = Api.obj("type", Api.s(c, "type").equals("music") ? "3" : "2");
			m.put("msgid", Api.s(c, "id"));
			m.put("cid", Api.s(c, "tid"));
			Map<String, Object> data = Api.obj("id", Api.s(c, "id"));
			Map<String, Object> u = Api.byId(api.users, Api.s(c, "uid"));
			data.put("uid", Api.s(c, "uid"));
			data.put("user", u == null ? "" : Api.s(u, "name"));
			data.put("userpic", u == null ? "" : api.userPic(u));
			data.put("content", Api.s(c, "content"));
			data.put("prefer", Api.or(Api.s(c, "prefer"), "0"));
			data.put("pubtime", Api.s(c, "pubtime"));
			data.put("cid", Api.s(c, "tid"));
			m.put("data", data);
			items.add(m);
		}
		Map<String, Object> res = Api.page(r, rows, Api.MSG_PAGE, items);
		res.put("over", r.pi("pagenum", 1) >= Api.num(res, "pages") ? "1" : "0");
		return Api.json(Api.ok(res));
	}

	/** The song (type 3) or video (type 2) a remind came from; "fail" when it is gone. */
	private Api.Resp oneContent(Api api, String rid, String type) {
		Map<String, Object> res = Api.obj("type", type);
		if (type.equals("3") && Api.byId(api.songs, rid) != null) {
			res.put("data", api.musicItem(Api.byId(api.songs, rid)));
		} else if (type.equals("2") && Api.byId(api.videos, rid) != null) {
			res.put("data", api.videoItem(Api.byId(api.videos, rid)));
		} else {
			return Api.json(Api.obj("success", "fail"));
		}
		return Api.json(Api.ok(res));
	}

	private Api.Resp postPrivate(Api api, Map<String, Object> d) {
		String from = Api.s(d, "fromid");
		String to = Api.s(d, "toid");
		String content = Api.s(d, "content");
		if (Api.byId(api.users, from) == null || Api.byId(api.users, to) == null || content.isEmpty() || content.length() > 400) {
			return Api.json(Api.obj("success", "fail"));
		}
		Map<String, Object> m = Api.obj("id", Api.nextId(api.messages, 0));
		m.put("fid", from);
		m.put("tid", to);
		m.put("content", content);
		m.put("pubtime", Api.now());
		m.put("read", "0");
		api.messages.add(m);
		return Api.json(Api.obj("success", "ok"));
	}
}
