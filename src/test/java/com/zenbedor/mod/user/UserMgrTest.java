/*
 * Exercises UserMgr's login lifecycle, its persistence through ConfMgr and its calls to the
 * server. A recorder observer attached to MessageManager under OBSERVER_USERMGR turns each
 * callback into a string in events; tests check that list directly or poll it with waitUntil.
 * Network traffic goes through the JVM http.proxyHost and http.proxyPort properties to a local
 * HttpServer, which answers the VIP check and coin queries for user 1234. tearDown detaches the
 * recorder, restores the previous properties and stops the server, so no state carries into other
 * tests.
 */
package com.zenbedor.mod.user;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;
import com.zenbedor.base.config.ConfMgr;
import com.zenbedor.core.messagemgr.MessageID;
import com.zenbedor.core.messagemgr.MessageManager;
import com.zenbedor.core.observers.ext.UserMgrObserver;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

@RunWith(RobolectricTestRunner.class)
public class UserMgrTest {
	/**
	 * Callback log in arrival order; duplicates are kept so count() can tell how many times an
	 * event fired.
	 */
	private final List<String> events = new ArrayList<String>();
	private final UserMgrObserver recorder = new UserMgrObserver() {
		@Override
		public void IUserMgrObserver_LoginSuccess() {
			events.add("LoginSuccess");
		}

		@Override
		public void IUserMgrObserver_AutoLoginSuccess() {
			events.add("AutoLoginSuccess");
		}

		@Override
		public void IUserMgrObserver_LoginOut() {
			events.add("LoginOut");
		}

		@Override
		public void IUserMgrObserver_LoginFailed() {
			events.add("LoginFailed");
		}

		@Override
		public void IUserMgrObserver_OpenVip(int vipStatus) {
			// The VIP status is part of the string, so OpenVip0 and OpenVip1 can be told apart.
			events.add("OpenVip" + vipStatus);
		}

		@Override
		public void IUserMgrObserver_RefreshInfo() {
			events.add("RefreshInfo");
		}
	};

	private HttpServer server;
	private String oldHost, oldPort;
	/**
	 * volatile because the test thread changes it while the server's handler thread reads it for
	 * the next checkvip reply.
	 */
	private volatile String vip = "0";

	@Before
	public void setUp() throws Exception {
		MessageManager.getInstance().attachMessage(MessageID.OBSERVER_USERMGR, recorder);
		// the back end: VIP state and coins of the user
		server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		server.createContext("/", new HttpHandler() {
			@Override
			public void handle(HttpExchange ex) throws java.io.IOException {
				String q = ex.getRequestURI().getRawQuery();
				String body = "";
				// Only queries starting with this act and userid 1234 get a body; any other query
				// gets an empty reply.
				if (q.startsWith("act=checkvip&userid=1234&")) {
					body = "{\"success\":\"ok\",\"vip\":\"" + vip + "\",\"deadline\":\"2030-01-01\"}";
				} else if (q.startsWith("act=getcoininfo&userid=1234&")) {
					body = "{\"success\":\"ok\",\"coin\":\"30\",\"gift\":\"4\"}";
				}
				byte[] data = body.getBytes("UTF-8");
				// An empty body is sent with length -1, which HttpServer treats as no body; 0
				// would mean chunked encoding.
				ex.sendResponseHeaders(200, data.length == 0 ? -1 : data.length);
				OutputStream out = ex.getResponseBody();
				out.write(data);
				out.close();
			}
		});
		server.start();
		// The old proxy values are kept so tearDown can put them back or clear them.
		oldHost = System.getProperty("http.proxyHost");
		oldPort = System.getProperty("http.proxyPort");
		System.setProperty("http.proxyHost", "127.0.0.1");
		System.setProperty("http.proxyPort", "" + server.getAddress().getPort());
	}

	@After
	public void tearDown() {
		MessageManager.getInstance().detachMessage(MessageID.OBSERVER_USERMGR, recorder);
		restore("http.proxyHost", oldHost);
		restore("http.proxyPort", oldPort);
		server.stop(0);
	}

	private static void restore(String key, String value) {
		// null means the property was unset before, so it is cleared rather than set.
		if (value == null) {
			System.clearProperty(key);
		} else {
			System.setProperty(key, value);
		}
	}

	/**
	 * Polls cond for up to 5 s, sleeping 10 ms and draining the main looper each round so results
	 * posted to the main thread are delivered. The final assert fails if cond still does not hold.
	 */
	private static void waitUntil(Callable<Boolean> cond) throws Exception {
		long end = System.currentTimeMillis() + 5000;
		while (!cond.call() && System.currentTimeMillis() < end) {
			Thread.sleep(10);
			shadowOf(Looper.getMainLooper()).idle();
		}
		assertTrue(cond.call());
	}

	private int count(String event) {
		int n = 0;
		for (String e : events) {
			if (e.equals(event)) {
				n++;
			}
		}
		return n;
	}

	private Callable<Boolean> sent(final String event) {
		return new Callable<Boolean>() {
			@Override
			public Boolean call() {
				return events.contains(event);
			}
		};
	}

	@Test
	public void loginIsKeptAcrossStartsUntilLogout() throws Exception {
		UserMgr mgr = new UserMgr();
		mgr.init();
		assertFalse(mgr.isLogin());
		assertEquals(0, mgr.getUserID());

		// A nonzero id counts as a login: LoginSuccess fires at once and the uid is stored under
		// appconfig/login_uid.
		mgr.onSuccess(2, 1234, "小明", "http://pic.example/1.jpg");
		assertTrue(events.contains("LoginSuccess"));
		assertTrue(mgr.isLogin());
		assertEquals(1234, mgr.getUserID());
		assertEquals(1234, ConfMgr.getIntValue("appconfig", "login_uid", 0));

		// next start of the app
		UserMgr restarted = new UserMgr();
		// init on a new UserMgr reads the saved login back. AutoLoginSuccess only arrives later,
		// so it is polled for.
		restarted.init();
		assertTrue(restarted.isLogin());
		assertEquals(1234, restarted.getUserID());
		assertEquals("小明", restarted.getUserName());
		assertEquals("http://pic.example/1.jpg", restarted.getUserPicUrl());
		waitUntil(sent("AutoLoginSuccess"));

		restarted.logout();
		assertTrue(events.contains("LoginOut"));
		assertFalse(restarted.isLogin());
		// After logout, a third start finds no saved login.
		UserMgr third = new UserMgr();
		third.init();
		assertFalse(third.isLogin());
	}

	@Test
	public void failedSignInsLeaveTheUserLoggedOut() {
		final UserMgr mgr = new UserMgr();
		mgr.init();
		// A user id of 0 counts as a failed sign-in: LoginFailed fires and LoginSuccess does not.
		mgr.onSuccess(2, 0, "nobody", null);
		assertEquals(1, count("LoginFailed"));
		assertFalse(events.contains("LoginSuccess"));
		assertFalse(mgr.isLogin());

		// the QQ sign-in service is not here: it ends in the failure path
		QQLogin.getInstance().login(null, new ILoginServerResp() {
			@Override
			public void onSuccess(int type, int id, String name, String pic) {
				mgr.onSuccess(type, id, name, pic);
			}

			@Override
			public void onFailed() {
				mgr.onFailed();
			}
		});
		// The QQ path adds exactly one more LoginFailed, taking the count from 1 to 2.
		assertEquals(2, count("LoginFailed"));
		assertFalse(mgr.isLogin());
	}

	@Test
	public void vipAndCoinsComeFromTheServerAndABuyStaysUnpaid() throws Exception {
		final UserMgr mgr = new UserMgr();
		mgr.init();
		mgr.onSuccess(1, 1234, "小明", "");
		// RefreshInfo signals that the getcoininfo reply has been applied, giving 30 coins and a
		// gift of 4; VIP is still 0 from the first checkvip reply.
		waitUntil(sent("RefreshInfo"));
		assertEquals(30, mgr.getUserCoin());
		assertEquals(4, mgr.getUserItem().gift);
		assertEquals(0, mgr.vipStatus());

		VipGood good = new VipGood();
		good.id = 1;
		good.price = 1800;
		// No payment completes, so the wait is on the failure toast; VIP stays 0 and OpenVip1 is
		// never sent.
		mgr.buyvip(good, "ali", null);
		waitUntil(new Callable<Boolean>() {
			@Override
			public Boolean call() {
				return "支付失败，请稍后再试".equals(ShadowToast.getTextOfLatestToast());
			}
		});
		assertEquals(0, mgr.vipStatus());
		assertFalse(events.contains("OpenVip1"));

		// the server grants VIP (e.g. after a checked manual payment)
		vip = "1";
		// checkVip sends a new checkvip request, which the handler now answers with vip 1 and the
		// deadline, raising OpenVip1.
		mgr.checkVip();
		waitUntil(sent("OpenVip1"));
		assertEquals(1, mgr.vipStatus());
		assertEquals("2030-01-01", mgr.getVipDeadLine());

		// -10 from 30 leaves 20, both in memory and in appconfig/coinnum.
		mgr.changeCoinCount(-10);
		assertEquals(20, mgr.getUserCoin());
		assertEquals(20, ConfMgr.getIntValue("appconfig", "coinnum", 0));
	}
}
