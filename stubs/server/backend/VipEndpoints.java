/*
 * Coins live in each user row's "coin", while gift points are recomputed on every call by adding
 * up the gifts whose recipient is the user, either "touid" or else the uploader of the song "tid".
 * Exchanging gift points for VIP needs points minus "giftuse" of at least VIP_COST, adds VIP_COST
 * to "giftuse", and extends "deadline" by one month, counted from the current deadline while the
 * user is still VIP and from today otherwise. A user counts as VIP while "vip" is "1" and the
 * deadline is not before today's midnight; an empty or unreadable deadline counts as having no
 * end.
 */
package backend;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Map;

/**
 * The stand-in's endpoints for the VIP, coins and gifts (payment itself is not rebuilt: https billing is refused).
 * A user's coins are the row's "coin"; the gift points received are the coins others tipped to the
 * user (gifts rows, recipient "touid" or the song's uploader); "giftuse" is what was exchanged for VIP.
 */
final class VipEndpoints implements Api.Endpoints {
	/** Gift points one month of VIP costs (the server decides, whatever the app sends). */
	static final int VIP_COST = 3000;
	static final int RANK_PAGE = 20;

	/** The goods on sale (id, name, price in cents). */
	private static final String[][] VIP_GOODS = {{"1", "一个月会员", "1800"}, {"2", "三个月会员", "4800"},
			{"3", "一年会员", "16800"}, {"4", "永久会员", "29800"}};
	private static final String[][] COIN_GOODS = {{"11", "100硬币", "100"}, {"12", "600硬币", "600"},
			{"13", "1200硬币", "1200"}, {"14", "3000硬币", "3000"}};

	/** Gift-point exchanges for VIP (uid, cost, time). */
	private final List<Map<String, Object>> exchanges = new ArrayList<Map<String, Object>>();

	@Override
	public Api.Resp handle(Api api, Api.Req r) {
		if (!r.path.endsWith(".php")) {
			return null;
		}
		String script = r.path.substring(r.path.lastIndexOf('/') + 1);
		String act = r.p("act");
		if (script.equals("getlist.php")) {
			if (act.equals("getvipgoods")) {
				return goods(VIP_GOODS);
			}
			if (act.equals("getviprank")) {
				return rank(api, r);
			}
			return null;
		}
		if (script.equals("server.php") && act.equals("checkvip")) {
			Map<String, Object> u = Api.byId(api.users, r.p("userid"));
			if (u == null) {
				return Api.json(Api.obj("success", "fail"));
			}
			Map<String, Object> m = Api.obj("success", "ok");
			m.put("vip", isVip(u) ? "1" : "0");
			m.put("deadline", isVip(u) ? Api.s(u, "deadline") : "");
			return Api.json(m);
		}
		if (script.equals("social.php") && act.equals("hidevip")) {
			Map<String, Object> u = Api.byId(api.users, r.p("userid"));
			if (u == null) {
				return Api.text("fail");
			}
			u.put("viphide", r.p("hide").equals("1") ? "1" : "0");
			return Api.text("success");
		}
		if (!script.equals("giftserver.php")) {
			return null;
		}
		switch (act) {
		case "getcoingoods":
			return goods(COIN_GOODS);
		case "getcoininfo": {
			Map<String, Object> u = Api.byId(api.users, r.p("userid"));
			if (u == null) {
				return Api.json(Api.obj("success", "fail"));
			}
			Map<String, Object> m = Api.obj("success", "ok");
			m.put("coin", String.valueOf(Api.num(u, "coin")));
			m.put("gift", String.valueOf(giftPoints(api, Api.s(u, "id"))));
			return Api.json(m);
		}
		case "sendcoin":
			return sendCoin(api, r.data());
		case "minuscoin": {
			Map<String, Object> d = r.data();
			Map<String, Object> u = Api.byId(api.users, Api.s(d, "uid"));
			int count = Api.num(d, "count");
			if (u == null || count <= 0 || Api.num(u, "coin") < count) {
				return Api.json(Api.obj("success", "fail"));
			}
			u.put("coin", String.valueOf(Api.num(u, "coin") - count));
			return Api.json(Api.obj("success", "ok"));
		}
		case "getgiftinfo": {
			Map<String, Object> u = Api.byId(api.users, r.p("userid"));
			if (u == null) {
				return Api.json(Api.obj("success", "fail"));
			}
			Map<String, Object> m = Api.obj("success", "ok");
			m.put("vipcost", String.valueOf(VIP_COST));
			m.put("giftuse", String.valueOf(Api.num(u, "giftuse")));
			return Api.json(m);
		}
		case "changegiftvip":
			return changeGiftVip(api, Api.s(r.data(), "uid"));
		case "getchangegifthistory": {
			StringBuilder sb = new StringBuilder();
			for (Map<String, Object> e : exchanges) {
				if (r.p("userid").equals(Api.s(e, "uid"))) {
					sb.append(Api.s(e, "time")).append(" 消耗").append(Api.s(e, "cost")).append("礼物值兑换一个月会员\n");
				}
			}
			Map<String, Object> m = Api.obj("success", "ok");
			m.put("text", sb.length() == 0 ? "暂无兑换记录" : sb.toString().trim());
			return Api.json(m);
		}
		case "getgiftlist":
			return giftList(api, r);
		default:
			return null;
		}
	}

	private static Api.Resp goods(String[][] all) {
		List<Object> l = new ArrayList<Object>();
		for (String[] g : all) {
			Map<String, Object> m = Api.obj("id", g[0]);
			m.put("gname", g[1]);
			m.put("price", g[2]);
			l.add(m);
		}
		Map<String, Object> m = Api.obj("success", "ok");
		m.put("list", l);
		return Api.json(m);
	}

	/** VIP while "vip" is 1 and the deadline (yyyy-MM-dd) has not passed. */
	static boolean isVip(Map<String, Object> u) {
		if (!"1".equals(Api.s(u, "vip"))) {
			return false;
		}
		Date end = parseDay(Api.s(u, "deadline"));
		return end == null || !end.before(today());
	}

	/** Coins tipped to the user by others. */
	private static int giftPoints(Api api, String uid) {
		int total = 0;
		for (Map<String, Object> g : api.gifts) {
			if (uid.equals(recipient(api, g))) {
				total += Api.num(g, "count");
			}
		}
		return total;
	}

	private static String recipient(Api api, Map<String, Object> g) {
		if (!Api.s(g, "touid").isEmpty()) {
			return Api.s(g, "touid");
		}
		Map<String, Object> song = Api.byId(api.songs, Api.s(g, "tid"));
		return song == null ? "" : Api.s(song, "uid");
	}

	/** Tips coins from uid to touid (type 1: for the song tid, 2: back for received gifts). */
	private static Api.Resp sendCoin(Api api, Map<String, Object> d) {
		Map<String, Object> from = Api.byId(api.users, Api.s(d, "uid"));
		Map<String, Object> to = Api.byId(api.users, Api.s(d, "touid"));
		int count = Api.num(d, "count");
		if (from == null || to == null || from == to || count <= 0 || Api.num(from, "coin") < count) {
			return Api.json(Api.obj("success", "fail"));
		}
		from.put("coin", String.valueOf(Api.num(from, "coin") - count));
		Map<String, Object> g = Api.obj("id", Api.nextId(api.gifts, 0));
		g.put("uid", Api.s(from, "id"));
		g.put("touid", Api.s(to, "id"));
		g.put("tid", Api.s(d, "tid"));
		g.put("type", Api.s(d, "type"));
		g.put("gname", "硬币");
		g.put("count", String.valueOf(count));
		g.put("gtime", Api.now());
		api.gifts.add(g);
		return Api.json(Api.obj("success", "ok"));
	}

	private Api.Resp changeGiftVip(Api api, String uid) {
		Map<String, Object> u = Api.byId(api.users, uid);
		if (u == null) {
			return Api.json(Api.obj("success", "fail"));
		}
		if (giftPoints(api, uid) - Api.num(u, "giftuse") < VIP_COST) {
			Map<String, Object> m = Api.obj("success", "fail");
			m.put("msg", "礼物值不足，还不能兑换哦");
			return Api.json(m);
		}
		u.put("giftuse", String.valueOf(Api.num(u, "giftuse") + VIP_COST));
		Calendar c = Calendar.getInstance();
		Date end = parseDay(Api.s(u, "deadline"));
		c.setTime(isVip(u) && end != null ? end : today());
		c.add(Calendar.MONTH, 1);
		u.put("vip", "1");
		u.put("deadline", new SimpleDateFormat("yyyy-MM-dd").format(c.getTime()));
		Map<String, Object> e = Api.obj("uid", uid);
		e.put("cost", String.valueOf(VIP_COST));
		e.put("time", Api.now());
		exchanges.add(e);
		return Api.json(Api.obj("success", "ok"));
	}

	private static Api.Resp giftList(Api api, Api.Req r) {
		List<Map<String, Object>> rows = new ArrayList<Map<String, Object>>();
		for (Map<String, Object> g : Api.sorted(api.gifts, Api.byNum("id", true))) {
			if (r.p("userid").equals(recipient(api, g))) {
				rows.add(g);
			}
		}
		List<Object> items = new ArrayList<Object>();
		for (Map<String, Object> g : rows) {
			Map<String, Object> m = Api.obj("id", Api.s(g, "id"));
			api.putUser(m, Api.s(g, "uid"), "uid", "uname", "upic");
			m.put("tid", Api.s(g, "tid"));
			m.put("type", Api.or(Api.s(g, "type"), "2"));
			m.put("gname", Api.s(g, "gname"));
			m.put("count", Api.s(g, "count"));
			m.put("gtime", Api.s(g, "gtime"));
			items.add(m);
		}
		return Api.json(Api.ok(Api.page(r, rows, Api.USER_PAGE, items)));
	}

	/** VIP users, latest deadline first; a hidden user keeps the row with "viphide". */
	private static Api.Resp rank(Api api, Api.Req r) {
		List<Map<String, Object>> rows = new ArrayList<Map<String, Object>>();
		for (Map<String, Object> u : Api.sorted(api.users, Api.byStr("deadline", true))) {
			if (isVip(u)) {
				rows.add(u);
			}
		}
		List<Object> items = new ArrayList<Object>();
		for (Map<String, Object> u : rows) {
			Map<String, Object> m = Api.obj("uid", Api.s(u, "id"));
			m.put("name", Api.s(u, "name"));
			m.put("pic", api.userPic(u));
			m.put("deadline", Api.s(u, "deadline"));
			if ("1".equals(Api.s(u, "viphide"))) {
				m.put("viphide", "1");
			}
			items.add(m);
		}
		return Api.json(Api.ok(Api.page(r, rows, RANK_PAGE, items)));
	}

	private static Date parseDay(String s) {
		try {
			return s.isEmpty() ? null : new SimpleDateFormat("yyyy-MM-dd").parse(s);
		} catch (ParseException e) {
			return null;
		}
	}

	private static Date today() {
		Calendar c = Calendar.getInstance();
		c.set(Calendar.HOUR_OF_DAY, 0);
		c.set(Calendar.MINUTE, 0);
		c.set(Calendar.SECOND, 0);
		c.set(Calendar.MILLISECOND, 0);
		return c.getTime();
	}
}
