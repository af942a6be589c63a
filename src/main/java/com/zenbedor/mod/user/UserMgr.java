/*
 * Keeps the signed-in account in one UserItem and mirrors its login fields in ConfMgr. init
 * restores a saved uid, announces an auto-login and refreshes VIP and coins; onSuccess replaces
 * the item, saves it and does the same; logout clears both. Server calls run on NET pool threads
 * and apply their answers through MessageManager.asyncRun, dropping them if the uid changed in the
 * meantime. Account changes go to OBSERVER_USERMGR observers and coin totals to OBSERVER_NEWTAG.
 */
package com.zenbedor.mod.user;

import android.app.Activity;
import android.content.Intent;
import android.text.TextUtils;

import com.zenbedor.base.bean.UserItem;
import com.zenbedor.base.config.ConfMgr;
import com.zenbedor.base.http.HttpSession;
import com.zenbedor.base.log.UrlManagerUtils;
import com.zenbedor.base.uilib.BaseToast;
import com.zenbedor.base.utils.DeviceInfo;
import com.zenbedor.base.utils.JsonUtils;
import com.zenbedor.base.utils.KwThreadPool;
import com.zenbedor.base.utils.StringUtils;
import com.zenbedor.core.messagemgr.MessageID;
import com.zenbedor.core.messagemgr.MessageManager;
import com.zenbedor.core.observers.INewTagObserver;
import com.zenbedor.core.observers.IUserMgrObserver;
import com.zenbedor.konking.LoginActivity;
import com.zenbedor.ui.user.SocialMgr;

import java.util.HashMap;
import java.util.Map;

/**
 * The signed-in user. The login is kept in the config ("appconfig": login_uid, login_type,
 * login_uname, login_pic, user_phone, vipstatus, vipdeadline, coinnum), so the next start logs in
 * again by itself. VIP state and coins are owned by the server and only read back from it.
 */
public class UserMgr implements IUserMgr {
	/**
	 * Config section that holds every key this class persists.
	 */
	private static final String SEC = "appconfig";

	/**
	 * logout swaps in a fresh UserItem rather than null, so the getters never see null; isLogin
	 * reads its id.
	 */
	private UserItem m_userItem = new UserItem();

	@Override
	public void init() {
		// A stored uid of 0 or below, which is what logout writes, means nobody is signed in and
		// nothing is restored.
		int uid = ConfMgr.getIntValue(SEC, "login_uid", 0);
		if (uid <= 0) {
			return;
		}
		m_userItem.id = uid;
		m_userItem.loginType = ConfMgr.getIntValue(SEC, "login_type", 0);
		m_userItem.name = ConfMgr.getStringValue(SEC, "login_uname", "");
		m_userItem.upic = ConfMgr.getStringValue(SEC, "login_pic", "");
		m_userItem.phone = ConfMgr.getStringValue(SEC, "user_phone", "");
		m_userItem.coin = ConfMgr.getIntValue(SEC, "coinnum", 0);
		// VIP state comes from the cached config values until checkVip answers.
		m_userItem.bvip = vipStatus() == 1;
		m_userItem.vipdeadline = getVipDeadLine();
		// Set before checkVip and fetchcoininfo, which build their urls with
		// UrlManagerUtils.getUrlSuffix.
		UrlManagerUtils.setLoginuid(uid);

		// asyncNotify here, unlike the syncNotify calls elsewhere, so observers hear of the
		// restored login after init has returned.
		MessageManager.getInstance().asyncNotify(MessageID.OBSERVER_USERMGR,
				new MessageManager.Caller<IUserMgrObserver>() {
					@Override
					public void call() {
						ob.IUserMgrObserver_AutoLoginSuccess();
					}
				});
		// Both refreshes run in the background and overwrite the cached VIP and coin values once
		// the server answers.
		checkVip();
		fetchcoininfo();
	}

	@Override
	public void release() {
	}

	@Override
	public boolean isLogin() {
		return m_userItem.id > 0;
	}

	@Override
	public int getUserID() {
		return m_userItem.id;
	}

	@Override
	public UserItem getUserItem() {
		return m_userItem;
	}

	@Override
	public String getUserName() {
		return m_userItem.name;
	}

	@Override
	public String getUserPicUrl() {
		return m_userItem.upic;
	}

	@Override
	public void setUserName(String name) {
		// Memory and config are updated together, so the next init restores the new value; the
		// same holds for the two setters below.
		m_userItem.name = name;
		ConfMgr.setStringValue(SEC, "login_uname", name, false);
	}

	@Override
	public void setUserPicUrl(String url) {
		m_userItem.upic = url;
		ConfMgr.setStringValue(SEC, "login_pic", url, false);
	}

	@Override
	public void setPhone(String phone) {
		m_userItem.phone = phone;
		ConfMgr.setStringValue(SEC, "user_phone", phone, false);
	}

	@Override
	public String getDevice() {
		return DeviceInfo.DEVICE_ID;
	}

	@Override
	public void Login(Activity act) {
		act.startActivity(new Intent(act, LoginActivity.class));
	}

	@Override
	public void onSuccess(int loginType, int userId, String name, String picUrl) {
		// A non-positive id is turned into a failure notice, and the current account is left in
		// place.
		if (userId <= 0) {
			onFailed();
			return;
		}
		// A fresh item replaces the old one, so coins and VIP sit at their defaults until
		// fetchcoininfo and checkVip answer.
		UserItem item = new UserItem();
		item.id = userId;
		item.loginType = loginType;
		item.name = name;
		item.upic = picUrl;
		m_userItem = item;
		ConfMgr.setIntValue(SEC, "login_uid", userId, false);
		ConfMgr.setIntValue(SEC, "login_type", loginType, false);
		// Nulls are stored as empty strings, while the in-memory item keeps the raw values.
		ConfMgr.setStringValue(SEC, "login_uname", StringUtils.getNotNullString(name), false);
		ConfMgr.setStringValue(SEC, "login_pic", StringUtils.getNotNullString(picUrl), false);
		UrlManagerUtils.setLoginuid(userId);

		// Observers learn of the login before the refreshes below are started.
		MessageManager.getInstance().syncNotify(MessageID.OBSERVER_USERMGR,
				new MessageManager.Caller<IUserMgrObserver>() {
					@Override
					public void call() {
						ob.IUserMgrObserver_LoginSuccess();
					}
				});
		checkVip();
		fetchcoininfo();
	}

	@Override
	public void onFailed() {
		MessageManager.getInstance().syncNotify(MessageID.OBSERVER_USERMGR,
				new MessageManager.Caller<IUserMgrObserver>() {
					@Override
					public void call() {
						ob.IUserMgrObserver_LoginFailed();
					}
				});
	}

	@Override
	public void logout() {
		// Every persisted key is cleared, VIP and coins included, so the next init restores
		// nothing.
		m_userItem = new UserItem();
		ConfMgr.setIntValue(SEC, "login_uid", 0, false);
		ConfMgr.setIntValue(SEC, "login_type", 0, false);
		ConfMgr.setStringValue(SEC, "login_uname", "", false);
		ConfMgr.setStringValue(SEC, "login_pic", "", false);
		ConfMgr.setStringValue(SEC, "user_phone", "", false);
		ConfMgr.setIntValue(SEC, "vipstatus", 0, false);
		ConfMgr.setStringValue(SEC, "vipdeadline", "", false);
		ConfMgr.setIntValue(SEC, "coinnum", 0, false);
		UrlManagerUtils.setLoginuid(0);

		MessageManager.getInstance().syncNotify(MessageID.OBSERVER_USERMGR,
				new MessageManager.Caller<IUserMgrObserver>() {
					@Override
					public void call() {
						ob.IUserMgrObserver_LoginOut();
					}
				});
	}

	@Override
	public int vipStatus() {
		// VIP status and deadline are read from the config, not from m_userItem; checkVip writes
		// both.
		return ConfMgr.getIntValue(SEC, "vipstatus", 0);
	}

	@Override
	public String getVipDeadLine() {
		return ConfMgr.getStringValue(SEC, "vipdeadline", "");
	}

	/**
	 * Asks the server for the VIP state: {"success":"ok","vip":"0|1","deadline":".."}. Observers
	 * hear IUserMgrObserver_OpenVip when it changed.
	 */
	@Override
	public void checkVip() {
		if (!isLogin()) {
			return;
		}
		// The uid is captured so the answer can be matched against the account that asked for it.
		final int uid = getUserID();
		MessageManager.Runner runner = new MessageManager.Runner() {
			@Override
			public void call() {
				String url = "http://api.example/php/server.php?act=checkvip&userid=" + uid + "&"
						+ UrlManagerUtils.getUrlSuffix();
				final String ret = HttpSession.getString(url);
				MessageManager.getInstance().asyncRun(new MessageManager.Runner() {
					@Override
					public void call() {
						Map<String, String> map = parseOk(ret);
						// A failed request, or one whose user logged out or switched while it ran,
						// changes nothing.
						if (map == null || uid != getUserID()) {
							return;
						}
						// Any vip value other than 1, a missing one included, counts as 0.
						final int status = StringUtils.String2Int(map.get("vip"), 0) == 1 ? 1 : 0;
						String deadline = StringUtils.getNotNullString(map.get("deadline"));
						// The old status is read before the write, so OpenVip fires only on a real
						// change, e.g. 0 to 1 after a purchase.
						int old = vipStatus();
						ConfMgr.setIntValue(SEC, "vipstatus", status, false);
						ConfMgr.setStringValue(SEC, "vipdeadline", deadline, false);
						m_userItem.bvip = status == 1;
						m_userItem.vipdeadline = deadline;
						if (old != status) {
							MessageManager.getInstance().syncNotify(MessageID.OBSERVER_USERMGR,
									new MessageManager.Caller<IUserMgrObserver>() {
										@Override
										public void call() {
											ob.IUserMgrObserver_OpenVip(status);
										}
									});
						}
					}
				});
			}
		};
		KwThreadPool.runThread(KwThreadPool.JobType.NET, runner);
	}

	@Override
	public int getAdminType() {
		return m_userItem.admintype;
	}

	/**
	 * Admin rights and a ban come with the user's profile (getuserinfo: "admin", "stat").
	 */
	@Override
	public void checkAdmin() {
		if (!isLogin()) {
			return;
		}
		// The profile fetch gets the live m_userItem; getAdminType and isforbiduser read admintype
		// and stat from that same object.
		SocialMgr.getInstance().fetchUserInfo(m_userItem, null);
	}

	@Override
	public boolean isforbiduser() {
		// Only stat 1 counts as banned.
		return m_userItem.stat == 1;
	}

	@Override
	public int getUserCoin() {
		return m_userItem.coin;
	}

	@Override
	public void changeCoinCount(int count) {
		// e.g. a total of 20 with count -5 stores and announces 15.
		m_userItem.coin += count;
		ConfMgr.setIntValue(SEC, "coinnum", m_userItem.coin, false);
		notifyCoinChange();
	}

	/**
	 * Coins and received gift points: {"success":"ok","coin":..,"gift":..}.
	 */
	@Override
	public void fetchcoininfo() {
		if (!isLogin()) {
			return;
		}
		final int uid = getUserID();
		MessageManager.Runner runner = new MessageManager.Runner() {
			@Override
			public void call() {
				String url = "http://server.example/fuciyuanphp/community/giftserver.php?act=getcoininfo&userid=" + uid
						+ "&" + UrlManagerUtils.getUrlSuffix();
				final String ret = HttpSession.getString(url);
				MessageManager.getInstance().asyncRun(new MessageManager.Runner() {
					@Override
					public void call() {
						Map<String, String> map = parseOk(ret);
						if (map == null || uid != getUserID()) {
							return;
						}
						// A missing coin keeps the current value, so the change test below is
						// false; a missing gift likewise keeps its old value.
						int coin = StringUtils.String2Int(map.get("coin"), m_userItem.coin);
						m_userItem.gift = StringUtils.String2Int(map.get("gift"), m_userItem.gift);
						// changed is taken before the assignment; the coin notice fires only on a
						// real change, while RefreshInfo fires after every good answer.
						boolean changed = coin != m_userItem.coin;
						m_userItem.coin = coin;
						ConfMgr.setIntValue(SEC, "coinnum", coin, false);
						if (changed) {
							notifyCoinChange();
						}
						MessageManager.getInstance().syncNotify(MessageID.OBSERVER_USERMGR,
								new MessageManager.Caller<IUserMgrObserver>() {
									@Override
									public void call() {
										ob.IUserMgrObserver_RefreshInfo();
									}
								});
					}
				});
			}
		};
		KwThreadPool.runThread(KwThreadPool.JobType.NET, runner);
	}

	@Override
	public void changeScore(int score) {
		// score lives only in memory and, unlike coins, is never written to the config.
		m_userItem.score += score;
	}

	/**
	 * Orders VIP from the pay server. Whether it was paid is the server's answer alone, read back
	 * with checkVip.
	 */
	@Override
	public void buyvip(VipGood good, String pay, Activity act) {
		// When nobody is signed in, the login screen opens and the purchase is dropped; the user
		// must start it again.
		if (!isLogin()) {
			Login(act);
			return;
		}
		// On success VIP is read back from the server instead of being taken from the order reply.
		payOrder("vip", good.id, good.price, pay, new Runnable() {
			@Override
			public void run() {
				checkVip();
			}
		});
	}

	@Override
	public void buyCoin(CoinGood good, String pay, Activity act) {
		if (!isLogin()) {
			Login(act);
			return;
		}
		// On success the coin total is fetched again from the server.
		payOrder("coin", good.id, good.price, pay, new Runnable() {
			@Override
			public void run() {
				fetchcoininfo();
			}
		});
	}

	/**
	 * Parameters are built on the calling thread, so the uid is the one at order time. A reply
	 * that is not success ok shows a toast and skips onPaid; otherwise onPaid runs through
	 * asyncRun.
	 */
	private void payOrder(final String type, int gid, int price, String pay, final Runnable onPaid) {
		final HashMap<String, String> params = new HashMap<String, String>();
		params.put("uid", "" + getUserID());
		params.put("gid", "" + gid);
		params.put("price", "" + price);
		params.put("pay", StringUtils.getNotNullString(pay));
		MessageManager.Runner runner = new MessageManager.Runner() {
			@Override
			public void call() {
				String url = "https://app-server.example/fuciyuanphp/notify/payorder.php?act=" + type + "&"
						+ UrlManagerUtils.getUrlSuffix();
				final String ret = HttpSession.getStringByPost(url, params);
				MessageManager.getInstance().asyncRun(new MessageManager.Runner() {
					@Override
					public void call() {
						if (parseOk(ret) == null) {
							BaseToast.show("支付失败，请稍后再试");
							return;
						}
						onPaid.run();
					}
				});
			}
		};
		KwThreadPool.runThread(KwThreadPool.JobType.NET, runner);
	}

	private void notifyCoinChange() {
		// The total is copied into a final local so the anonymous caller can use it.
		final int coin = m_userItem.coin;
		MessageManager.getInstance().syncNotify(MessageID.OBSERVER_NEWTAG,
				new MessageManager.Caller<INewTagObserver>() {
					@Override
					public void call() {
						ob.INewTagObserver_CoinChange(coin);
					}
				});
	}

	/**
	 * Shared reply check: null for an empty body, JSON that does not parse, or success other than
	 * exactly "ok"; otherwise the parsed map, so callers can read its other fields.
	 */
	private static Map<String, String> parseOk(String ret) {
		if (TextUtils.isEmpty(ret)) {
			return null;
		}
		Map<String, String> map = JsonUtils.jsonToMap(ret);
		if (map == null || !"ok".equals(map.get("success"))) {
			return null;
		}
		return map;
	}
}
