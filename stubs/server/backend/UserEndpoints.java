/*
 * Routes requests by path suffix and the "act" parameter to handlers for phone login, follows,
 * scores, reports, avatars and sheet moderation, which read and change the user rows held in Api
 * and answer with JSON or text, or null when nothing matches. Phone login runs in order: "send"
 * stores a six-digit code in SENT_CODES and prints it, "vertify" checks it and marks the phone in
 * verified, and bindphone or phonelogin then uses that mark once. A successful phonelogin also
 * records phone and device in trusted, so a later "send" with "log" from that device logs in
 * without a new code.
 */
package backend;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

/** The stand-in's endpoints for the user jobs: login, profile, follow, fans, name, avatar, report, moderation, badges. */
final class UserEndpoints implements Api.Endpoints {
	/** Verification codes sent by "SMS", by phone (the stand-in's outbox; see BackendServer.smsCode). */
	static final Map<String, String> SENT_CODES = new ConcurrentHashMap<String, String>();
	/** Phones whose code was checked, each with the devices it may log in from without a new code. */
	private final Map<String, Set<String>> verified = new LinkedHashMap<String, Set<String>>();
	private final Set<String> trusted = new HashSet<String>();
	private final Random random = new Random();
	/** Reports received: {type, rid, reason, from}. */
	final List<Map<String, Object>> reports = new ArrayList<Map<String, Object>>();
	/** Sheets an admin took offline, kept out of the lists. */
	final List<Map<String, Object>> offline = new ArrayList<Map<String, Object>>();

	@Override
	public Api.Resp handle(Api api, Api.Req r) {
		String path = r.path;
		String act = r.p("act");
		if (path.endsWith("/login.php")) {
			return login(api, r, act);
		}
		if (path.endsWith("/social.php")) {
			return social(api, r, act);
		}
		if (path.endsWith("/uploaddata.php") && act.equals("uploaduserface")) {
			return userFace(api, r);
		}
		if (path.endsWith("/setproperty.php")) {
			return setProperty(api, r, act);
		}
		return null;
	}

	// ---------------------------------------------------------------- phone login and binding

	private Api.Resp login(Api api, Api.Req r, String act) {
		String phone = r.p("phone");
		if (act.equals("phone") && r.p("type").equals("send")) {
			if (!phone.matches("1\\d{10}")) {
				return Api.json(Api.obj("Message", "手机号码格式不正确"));
			}
			Map<String, Object> owner = owner(api, phone);
			if (r.params.containsKey("log")) {
				if (owner == null) {
					return Api.json(Api.obj("Message", "nouser"));
				}
				if (trusted.contains(phone + "|" + r.p("logindid"))) {
					device(phone).add(r.p("logindid"));
					return Api.json(Api.obj("Message", "loginsuc"));
				}
			} else if (owner != null) {
				return Api.json(Api.obj("Message", "alreadybind"));
			}
			String code = String.valueOf(100000 + random.nextInt(900000));
			SENT_CODES.put(phone, code);
			System.out.println("[stand-in SMS] " + phone + ": " + code);
			return Api.json(Api.obj("Message", "OK"));
		}
		if (act.equals("phone") && r.p("type").equals("vertify")) {
			String sent = SENT_CODES.get(phone);
			if (sent == null) {
				Map<String, Object> m = Api.obj("RetCode", "400");
				m.put("Msg", "请先获取验证码");
				return Api.json(m);
			}
			if (!sent.equals(r.p("code"))) {
				Map<String, Object> m = Api.obj("RetCode", "400");
				m.put("Msg", "验证码错误");
				return Api.json(m);
			}
			SENT_CODES.remove(phone);
			device(phone);
			return Api.json(Api.obj("RetCode", "200"));
		}
		if (act.equals("bindphone")) {
			Map<String, Object> u = Api.byId(api.users, r.p("userid"));
			if (u == null || verified.remove(phone) == null) {
				return Api.json(Api.obj("success", "fail"));
			}
			if (owner(api, phone) != null) {
				return Api.json(Api.obj("success", "already"));
			}
			u.put("phone", phone);
			return Api.json(Api.obj("success", "OK"));
		}
		if (act.equals("phonelogin")) {
			phone = Api.s(r.data(), "phone");
			Set<String> devices = verified.remove(phone);
			if (devices == null) {
				return Api.json(Api.obj("success", "fail"));
			}
			Map<String, Object> u = owner(api, phone);
			if (u == null) {
				return Api.json(Api.obj("success", "noexist"));
			}
			trusted.add(phone + "|" + r.p("logindid"));
			Map<String, Object> res = Api.obj("id", Api.s(u, "id"));
			res.put("uname", Api.s(u, "name"));
			res.put("pic", api.userPic(u));
			if (!Api.s(u, "type").isEmpty()) {
				res.put("type", Api.s(u, "type"));
			}
			res.put("phone", phone);
			return Api.json(Api.ok(res));
		}
		return null;
	}

	private static Map<String, Object> owner(Api api, String phone) {
		List<Map<String, Object>> l = phone.isEmpty() ? new ArrayList<Map<String, Object>>() : Api.where(api.users, "phone", phone);
		return l.isEmpty() ? null : l.get(0);
	}

	private Set<String> device(String phone) {
		Set<String> s = verified.get(phone);
		if (s == null) {
			s = new HashSet<String>();
			verified.put(phone, s);
		}
		return s;
	}

	// ---------------------------------------------------------------- social

	private Api.Resp social(Api api, Api.Req r, String act) {
		Map<String, Object> d = r.data();
		switch (act) {
		case "followuser":
		case "cancelfollow": {
			String from = Api.s(d, "from");
			String to = Api.s(d, "to");
			if (from.equals(to) || Api.byId(api.users, from) == null || Api.byId(api.users, to) == null) {
				return Api.text("fail");
			}
			List<Map<String, Object>> has = Api.where(Api.where(api.follows, "from", from), "to", to);
			if (act.equals("followuser") && has.isEmpty()) {
				Map<String, Object> f = Api.obj("from", from);
				f.put("to", to);
				api.follows.add(f);
			} else if (act.equals("cancelfollow")) {
				api.follows.removeAll(has);
			}
			return Api.text("success");
		}
		case "getfowllowstatus":
			return Api.text(Api.where(Api.where(api.follows, "from", r.p("from")), "to", r.p("to")).isEmpty() ? "0" : "1");
		case "changeusername": {
			Map<String, Object> u = Api.byId(api.users, Api.s(d, "uid"));
			String name = Api.s(d, "name").trim();
			if (u == null || name.isEmpty() || name.length() > 30) {
				return Api.json(Api.obj("success", "fail"));
			}
			u.put("name", name);
			return Api.json(Api.obj("success", "ok"));
		}
		case "addscore": {
			Map<String, Object> u = Api.byId(api.users, Api.s(d, "uid"));
			int add;
			try {
				add = Integer.parseInt(Api.s(d, "score").trim());
			} catch (NumberFormatException e) {
				add = 0;
			}
			if (u == null || add == 0) {
				return Api.json(Api.obj("success", "fail"));
			}
			u.put("score", String.valueOf(Api.num(u, "score") + add));
			Map<String, Object> m = Api.obj("success", "ok");
			m.put("score", String.valueOf(add));
			return Api.json(m);
		}
		case "reportuser": {
			String from = Api.s(d, "from");
			String to = Api.s(d, "to");
			for (Map<String, Object> rep : reports) {
				if ("user".equals(rep.get("type")) && to.equals(rep.get("rid")) && from.equals(rep.get("from"))) {
					return Api.text("already");
				}
			}
			if (Api.byId(api.users, to) == null) {
				return Api.text("fail");
			}
			report("user", to, Api.s(d, "reason"), from);
			return Api.text("success");
		}
		default:
			return null;
		}
	}

	private void report(String type, String rid, String reason, String from) {
		Map<String, Object> rep = Api.obj("type", type);
		rep.put("rid", rid);
		rep.put("reason", reason);
		rep.put("from", from);
		reports.add(rep);
	}

	// ---------------------------------------------------------------- avatar

	/** The picture was put on OSS at tmp/userpic/<token>; it becomes the user's avatar. */
	private Api.Resp userFace(Api api, Api.Req r) {
		Map<String, Object> d = r.data();
		Map<String, Object> u = Api.byId(api.users, Api.s(d, "uid"));
		String token = Api.s(d, "token");
		byte[] pic = api.files.get("/tmp/userpic/" + token);
		if (u == null || token.isEmpty() || pic == null) {
			return Api.json(Api.obj("success", "fail"));
		}
		String type = Api.s(d, "filetype").replaceAll("[^A-Za-z0-9]", "");
		String path = "/pic/userface/" + token + "." + (type.isEmpty() ? "jpg" : type);
		api.files.put(path, pic);
		api.fileTypes.put(path, type.equalsIgnoreCase("png") ? "image/png" : "image/jpeg");
		u.put("pic", Api.MEDIA + path);
		Map<String, Object> m = Api.obj("success", "ok");
		m.put("url", Api.MEDIA + path);
		return Api.json(m);
	}

	// ---------------------------------------------------------------- moderation

	private Api.Resp setProperty(Api api, Api.Req r, String act) {
		if (!act.equals("offlinemusiclist")) {
			return null;
		}
		// the admin's own rights, as the server knows them (the login id in the common suffix)
		Map<String, Object> admin = Api.byId(api.users, r.p("loginuid"));
		if (admin == null || Api.num(admin, "admin") <= 0) {
			return Api.text("noright");
		}
		Map<String, Object> sheet = Api.byId(api.sheets, r.p("rid"));
		if (sheet == null) {
			return Api.text("fail");
		}
		api.sheets.remove(sheet);
		offline.add(sheet);
		return Api.text("ok");
	}
}
