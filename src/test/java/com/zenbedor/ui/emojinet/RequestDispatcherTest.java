/*
 * Runs a MUSIC_LIB "hot" dispatcher against a local HttpServer reached through the JVM HTTP proxy
 * properties. The handler logs each request's host and query up to the page number. failNext makes
 * it answer the next requests with 500; otherwise it returns two items as one page of a two-page
 * result. The test delegate parses each reply, feeds the total page count back into the dispatcher
 * and records a summary line, which waitFor polls for while draining the main looper.
 */
package com.zenbedor.ui.emojinet;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;
import com.zenbedor.base.bean.MusicItem;
import com.zenbedor.base.bean.TestItem2;
import com.zenbedor.base.utils.JsonUtils;
import com.zenbedor.ui.emojinet.base.MusicResponse;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * A music list page goes out through GaoINet to the server (a local proxy here), comes back on
 * the main thread, is parsed by RequestUtils and paged by RequestDispatcher.
 */
@RunWith(RobolectricTestRunner.class)
public class RequestDispatcherTest {
	private HttpServer server;
	private String oldHost, oldPort;
	/**
	 * Synchronized because the server's handler thread appends while the test thread reads.
	 */
	private final List<String> queries = Collections.synchronizedList(new ArrayList<String>());
	/**
	 * volatile: set by the test thread, counted down by the handler thread.
	 */
	private volatile int failNext = 0;

	@Before
	public void startProxy() throws Exception {
		server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		server.createContext("/fuciyuanphp/getmusiclist.php", new HttpHandler() {
			@Override
			public void handle(HttpExchange ex) throws java.io.IOException {
				String q = ex.getRequestURI().getRawQuery();
				// Keeps the query only up to the first & after pagenum, so
				// act=getmusichotlist&pagenum=2&… becomes act=getmusichotlist&pagenum=2. The host
				// is present because a proxied request carries the absolute URL.
				queries.add(ex.getRequestURI().getHost() + " " + q.substring(0, q.indexOf("&", q.indexOf("pagenum"))));
				if (failNext > 0) {
					failNext--;
					// -1 sends the 500 with no body.
					ex.sendResponseHeaders(500, -1);
					ex.close();
					return;
				}
				// The trailing & keeps pagenum=10 from matching. Only page 1 is served as page 1;
				// any other page number is served as page 2, so ids come out as 11 and 12 or as 21
				// and 22.
				String page = q.contains("pagenum=1&") ? "1" : "2";
				String body = "{\"success\":\"ok\",\"result\":{\"pages\":2,\"list\":["
						+ "{\"id\":\"" + page + "1\",\"title\":\"歌" + page + "\",\"artist\":\"a\",\"dur\":\"200\",\"uid\":\"5\"},"
						+ "{\"id\":\"" + page + "2\",\"title\":\"曲" + page + "\",\"artist\":\"b\",\"dur\":\"90\"}]}}";
				byte[] data = body.getBytes("UTF-8");
				ex.sendResponseHeaders(200, data.length);
				OutputStream out = ex.getResponseBody();
				out.write(data);
				out.close();
			}
		});
		server.start();
		oldHost = System.getProperty("http.proxyHost");
		oldPort = System.getProperty("http.proxyPort");
		System.setProperty("http.proxyHost", "127.0.0.1");
		System.setProperty("http.proxyPort", "" + server.getAddress().getPort());
	}

	@After
	public void stopProxy() {
		restore("http.proxyHost", oldHost);
		restore("http.proxyPort", oldPort);
		server.stop(0);
	}

	private static void restore(String key, String value) {
		if (value == null) {
			System.clearProperty(key);
		} else {
			System.setProperty(key, value);
		}
	}

	/**
	 * Polls for up to 5 s, sleeping 10 ms and draining the main looper so delegate callbacks run,
	 * then asserts the exact size.
	 */
	private static void waitFor(List<?> list, int size) throws InterruptedException {
		long end = System.currentTimeMillis() + 5000;
		while (list.size() < size && System.currentTimeMillis() < end) {
			Thread.sleep(10);
			shadowOf(Looper.getMainLooper()).idle();
		}
		assertEquals(size, list.size());
	}

	@Test
	public void pagesAreParsedIntoMusicItemsAndAFailedPageIsAskedAgain() throws Exception {
		final List<MusicItem> songs = new ArrayList<MusicItem>();
		final List<String> answers = new ArrayList<String>();
		// A one-element array lets the anonymous delegate reach the dispatcher, which is only
		// assigned after the delegate is created.
		final RequestDispatcher[] d = new RequestDispatcher[1];
		d[0] = RequestorFactory.createRequest(RequestorFactory.RequestType.MUSIC_LIB, "hot", new GaoINet.Delegate() {
			@Override
			public void onGaoNetResponseComplete(String result) {
				assertTrue(Looper.myLooper() == Looper.getMainLooper());
				// An empty result is how a failed request arrives here; it is logged as failed and
				// not parsed.
				if (result.isEmpty()) {
					answers.add("failed");
					return;
				}
				MusicResponse resp = RequestUtils.parseMusicJson(result);
				// Setting the total from each reply is what makes hasMorePage answer: with 2
				// pages, page 1 reports more=true and page 2 reports more=false.
				d[0].setTotalPage(resp.iTotalPage);
				songs.addAll(resp.videoList);
				answers.add("first=" + d[0].curIsFirstPage() + " more=" + d[0].hasMorePage() + " n=" + resp.videoList.size());
			}
		});

		assertTrue(d[0].refresh(false));
		assertFalse(d[0].requestNextPage()); // one request at a time
		waitFor(answers, 1);
		assertEquals("first=true more=true n=2", answers.get(0));
		assertEquals(11, songs.get(0).id);
		assertEquals("歌1", songs.get(0).name);
		assertEquals("a", songs.get(0).artist);
		assertEquals(200, songs.get(0).duration);
		assertEquals(5, songs.get(0).uid);

		// The next request gets a 500. After the failure, requestNextPage asks for page 2 again
		// rather than page 3, as the query log at the end shows.
		failNext = 1;
		assertTrue(d[0].requestNextPage());
		waitFor(answers, 2);
		assertEquals("failed", answers.get(1));

		assertTrue(d[0].requestNextPage());
		waitFor(answers, 3);
		assertEquals("first=false more=false n=2", answers.get(2));
		// songs holds page 1's items followed by page 2's, so index 3 is the second item of page
		// 2, id 22.
		assertEquals(22, songs.get(3).id);

		assertEquals("[api.example act=getmusichotlist&pagenum=1, api.example act=getmusichotlist&pagenum=2, "
				+ "api.example act=getmusichotlist&pagenum=2]", queries.toString());
	}

	@Test
	public void feedPicturesListedByPathGetTheirFullUrl() {
		TestItem2 item = new TestItem2();
		// Each picture path is joined to the given base for url, and the thumb adds the extra
		// argument after '?'.
		RequestUtils.parseOneFeedInfo(JsonUtils.jsonToMap("{\"picnum\":\"2\",\"picarr\":[\"f/1.jpg\",\"f/2.gif\"]}"),
				item, "http://img.example/", "w=200");
		assertEquals(2, item.arrpics.size());
		assertEquals("http://img.example/f/2.gif", item.arrpics.get(1).url);
		assertEquals("http://img.example/f/2.gif?w=200", item.arrpics.get(1).thumb);
	}
}
