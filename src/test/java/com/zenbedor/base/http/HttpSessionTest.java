/*
 * Tests HttpSession against a JDK HttpServer that is bound to a free loopback port before each
 * test and stopped after it. /echo answers with the method, the raw query, the Content-Type and
 * the body joined by spaces, so one string comparison checks everything the client sent. /missing
 * always answers 404. The tests cover the static GET and form-POST helpers, an instance POST with
 * its own header, the empty result on HTTP errors and refused connections, and asyncDownload.
 */
package com.zenbedor.base.http;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.nio.file.Files;
import java.util.LinkedHashMap;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class HttpSessionTest {
	private HttpServer server;
	private String base;

	@Before
	public void startServer() throws Exception {
		// Port 0 lets the system choose a free port, and base is built from the port actually
		// bound.
		server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		// 回显：方法、查询串、Content-Type和请求体
		server.createContext("/echo", new HttpHandler() {
			@Override
			public void handle(HttpExchange ex) throws java.io.IOException {
				InputStream in = ex.getRequestBody();
				ByteArrayOutputStream body = new ByteArrayOutputStream();
				byte[] buf = new byte[1024];
				int n;
				while ((n = in.read(buf)) > 0) {
					body.write(buf, 0, n);
				}
				String type = ex.getRequestHeaders().getFirst("Content-Type");
				// A missing query or header prints as "null", which is why the expected replies
				// contain "null".
				String reply = ex.getRequestMethod() + " " + ex.getRequestURI().getRawQuery() + " " + type + " " + body.toString("UTF-8");
				send(ex, 200, reply.getBytes("UTF-8"));
			}
		});
		server.createContext("/missing", new HttpHandler() {
			@Override
			public void handle(HttpExchange ex) throws java.io.IOException {
				send(ex, 404, "not here".getBytes("UTF-8"));
			}
		});
		server.start();
		base = "http://127.0.0.1:" + server.getAddress().getPort();
	}

	private static void send(HttpExchange ex, int code, byte[] data) throws java.io.IOException {
		ex.sendResponseHeaders(code, data.length);
		OutputStream out = ex.getResponseBody();
		out.write(data);
		// Closing the response stream ends the exchange, so the client does not wait for more
		// body.
		out.close();
	}

	@After
	public void stopServer() {
		server.stop(0);
	}

	@Test
	public void getAndPostReachTheServer() {
		// A plain GET sends no Content-Type, and the trailing space stands for the empty body.
		assertEquals("GET act=x&id=1 null ", HttpSession.getString(base + "/echo?act=x&id=1"));

		Map<String, String> form = new LinkedHashMap<String, String>();
		form.put("data", "a+b=c&d");
		form.put("name", "轻音");
		// The form is URL-encoded as UTF-8 in the LinkedHashMap's insertion order: '+', '=' and
		// '&' become %2B, %3D and %26, and each of the two Chinese characters becomes three
		// percent-encoded bytes.
		assertEquals("POST act=y application/x-www-form-urlencoded; charset=UTF-8 data=a%2Bb%3Dc%26d&name=%E8%BD%BB%E9%9F%B3",
				HttpSession.getStringByPost(base + "/echo?act=y", form));

		HttpSession session = new HttpSession();
		session.setRequestHeader("Content-Type", "application/json");
		// The header set on the session is sent as the content type, and with no query string the
		// query part prints as null.
		HttpResult rt = session.post(base + "/echo", "{\"k\":1}".getBytes());
		assertTrue(rt.isOk());
		assertEquals("POST null application/json {\"k\":1}", rt.dataToString());
	}

	@Test
	public void failedRequestsGiveAnEmptyBody() throws Exception {
		// The 404 reply has the body "not here", but the helper still returns "": any failed
		// request gives an empty string.
		assertEquals("", HttpSession.getString(base + "/missing"));
		HttpResult rt = new HttpSession().get(base + "/missing");
		assertFalse(rt.isOk());
		assertEquals(404, rt.code);

		// Binding port 0 and then closing the socket yields a port with no listener, so the
		// connections below are refused.
		ServerSocket s = new ServerSocket(0);
		int closedPort = s.getLocalPort();
		s.close();
		assertEquals("", HttpSession.getString("http://127.0.0.1:" + closedPort + "/echo"));
		assertEquals("", HttpSession.getStringByPost("http://127.0.0.1:" + closedPort + "/echo", new LinkedHashMap<String, String>()));
		// No HTTP response arrives at all, so code stays 0.
		assertEquals(0, new HttpSession().get("http://127.0.0.1:" + closedPort + "/echo").code);
	}

	@Test
	public void asyncDownloadWritesTheFileAndFinishesOnTheMainThread() throws Exception {
		// The "sub" directory does not exist yet, so the download has to create the parent
		// directories itself.
		final File file = new File(Files.createTempDirectory("dl").toFile(), "sub/a.txt");
		final String[] result = new String[1];
		new HttpSession().asyncDownload(base + "/echo?f=1", file.getPath(), new IHttpNotify() {
			@Override
			public void IHttpNotifyStart(HttpSession session, int contentLen, HttpResult result) {
			}

			@Override
			public void IHttpNotifyProgress(HttpSession session, int total, int loaded, byte[] buf, int len) {
			}

			@Override
			public void IHttpNotifyFinish(HttpSession session, HttpResult r) {
				result[0] = "finish on main=" + (Looper.myLooper() == Looper.getMainLooper());
			}

			@Override
			public void IHttpNotifyFailed(HttpSession session, HttpResult r) {
				result[0] = "failed";
			}
		});
		// Waits up to 5 s and idles the main looper every 10 ms, so that a callback posted to it
		// can run.
		long end = System.currentTimeMillis() + 5000;
		while (result[0] == null && System.currentTimeMillis() < end) {
			Thread.sleep(10);
			shadowOf(Looper.getMainLooper()).idle();
		}
		assertEquals("finish on main=true", result[0]);
		// The file must hold exactly the echo reply for a GET with the query f=1.
		assertArrayEquals("GET f=1 null ".getBytes("UTF-8"), Files.readAllBytes(file.toPath()));
	}
}
