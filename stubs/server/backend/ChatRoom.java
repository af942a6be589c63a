package backend;

import org.java_websocket.WebSocket;
import org.java_websocket.handshake.ClientHandshake;
import org.java_websocket.server.WebSocketServer;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

/**
 * The stand-in's chat rooms (one per radio): a WebSocket server on 127.0.0.1 speaking the JSON lines
 * ChatMgr sends and reads. login puts the client in its room (everyone there gets the login with the
 * room's client list), say goes to the whole room with the sender's uid/upic (and a control line's
 * func) in "data", client_list answers the asker, a closed socket is a logout. The app reaches it
 * through the HTTP proxy: BackendServer hands a WebSocket upgrade over to {@link #pipe}.
 */
final class ChatRoom extends WebSocketServer {
	/** The host the app's config names for the chat (tvchaturl); its history page is RadioEndpoints'. */
	static final String HOST = "chat.radio.example";

	private static final class Client {
		String id;
		String room = "";
		String name = "游客";
		String uid = "0";
		String upic = "";
	}

	private final CountDownLatch started = new CountDownLatch(1);
	private final Map<String, List<Map<String, Object>>> history = new HashMap<String, List<Map<String, Object>>>();
	private int nextClient = 100000;

	ChatRoom() {
		super(new InetSocketAddress("127.0.0.1", 0));
		setReuseAddr(true);
		setDaemon(true);
	}

	void startAndWait() {
		start();
		try {
			started.await(10, TimeUnit.SECONDS);
		} catch (InterruptedException e) {
			Thread.currentThread().interrupt();
		}
	}

	@Override
	public void onStart() {
		started.countDown();
	}

	@Override
	public synchronized void onOpen(WebSocket conn, ClientHandshake handshake) {
		Client c = new Client();
		c.id = "7f00000108fc" + (nextClient++);
		conn.setAttachment(c);
	}

	@Override
	public synchronized void onClose(WebSocket conn, int code, String reason, boolean remote) {
		Client c = conn.getAttachment();
		if (c == null || c.room.isEmpty()) {
			return;
		}
		String room = c.room;
		c.room = "";
		Map<String, Object> m = Api.obj("type", "logout");
		m.put("from_client_id", c.id);
		m.put("from_client_name", c.name);
		m.put("time", now());
		toRoom(room, m);
	}

	@Override
	public synchronized void onMessage(WebSocket conn, String message) {
		Client c = conn.getAttachment();
		Map<String, Object> in = Json.parseObject(message);
		if (c == null || in == null) {
			return;
		}
		String type = Api.s(in, "type");
		if (type.equals("login")) {
			c.room = Api.s(in, "room_id");
			c.name = Api.or(Api.s(in, "client_name"), "游客");
			c.uid = Api.or(Api.s(in, "user_id"), "0");
			c.upic = Api.s(in, "user_pic");
			Map<String, Object> m = Api.obj("type", "login");
			m.put("client_id", c.id);
			m.put("client_name", c.name);
			m.put("time", now());
			m.put("client_list", clientList(c.room));
			toRoom(c.room, m);
		} else if (type.equals("say") && !c.room.isEmpty()) {
			Map<String, Object> data = Api.obj("uid", c.uid);
			data.put("upic", c.upic);
			Object sent = in.get("data");
			Map<String, Object> asked = sent instanceof Map ? Api.obj("func", ((Map<?, ?>) sent).get("func"))
					: sent != null ? Json.parseObject(sent.toString()) : null;
			if (asked != null && asked.get("func") != null) {
				data.put("func", asked.get("func").toString());
			}
			Map<String, Object> m = Api.obj("type", "say");
			m.put("from_client_id", c.id);
			m.put("from_client_name", c.name);
			m.put("to_client_id", "all");
			m.put("content", Api.s(in, "content"));
			m.put("time", now());
			m.put("data", Json.write(data));
			room(c.room).add(0, m);
			toRoom(c.room, m);
		} else if (type.equals("client_list")) {
			Map<String, Object> m = Api.obj("type", "client_list");
			m.put("client_list", clientList(Api.or(Api.s(in, "room_id"), c.room)));
			conn.send(Json.write(m));
		}
	}

	@Override
	public void onError(WebSocket conn, Exception ex) {
		// a client that went away; its close follows
	}

	/** The room's say lines, newest first. */
	private List<Map<String, Object>> room(String id) {
		List<Map<String, Object>> l = history.get(id);
		if (l == null) {
			l = new ArrayList<Map<String, Object>>();
			history.put(id, l);
		}
		return l;
	}

	/** History page for chatmgr.php?cmd=history: up to pagesize lines older than timestamp, newest first. */
	synchronized List<Object> history(String roomId, String before, int pagesize) {
		List<Object> l = new ArrayList<Object>();
		for (Map<String, Object> m : room(roomId)) {
			if (l.size() >= pagesize) {
				break;
			}
			if (before.isEmpty() || Api.s(m, "time").compareTo(before) < 0) {
				l.add(new LinkedHashMap<String, Object>(m));
			}
		}
		return l;
	}

	/** Who is in the room: [client id, name, user id, picture] each. */
	private List<Object> clientList(String roomId) {
		List<Object> l = new ArrayList<Object>();
		for (WebSocket w : getConnections()) {
			Client o = w.getAttachment();
			if (o != null && roomId.equals(o.room)) {
				List<Object> row = new ArrayList<Object>();
				Collections.addAll(row, o.id, o.name, o.uid, o.upic);
				l.add(row);
			}
		}
		return l;
	}

	private void toRoom(String roomId, Map<String, Object> m) {
		String line = Json.write(m);
		for (WebSocket w : getConnections()) {
			Client o = w.getAttachment();
			if (o != null && roomId.equals(o.room) && w.isOpen()) {
				w.send(line);
			}
		}
	}

	private static String now() {
		return new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS").format(new Date());
	}

	/**
	 * Carries a WebSocket upgrade the proxy received ("GET http://host:port/path") to this server and
	 * pipes both ways until either side closes.
	 */
	void pipe(Socket client, InputStream in, OutputStream out, String target, Map<String, String> headers) throws IOException {
		String path = target;
		if (path.regionMatches(true, 0, "http://", 0, 7)) {
			int slash = path.indexOf('/', 7);
			path = slash < 0 ? "/" : path.substring(slash);
		}
		final Socket up = new Socket("127.0.0.1", getPort());
		try {
			client.setSoTimeout(0);
			StringBuilder sb = new StringBuilder("GET ").append(path).append(" HTTP/1.1\r\n");
			for (Map.Entry<String, String> h : headers.entrySet()) {
				if (!h.getKey().startsWith("proxy-")) {
					sb.append(h.getKey()).append(": ").append(h.getValue()).append("\r\n");
				}
			}
			sb.append("\r\n");
			final OutputStream upOut = up.getOutputStream();
			upOut.write(sb.toString().getBytes(BackendServer.UTF8));
			upOut.flush();
			final InputStream upIn = up.getInputStream();
			final OutputStream back = out;
			final Socket sock = client;
			Thread down = new Thread(new Runnable() {
				@Override
				public void run() {
					copy(upIn, back);
					try {
						sock.close();
					} catch (IOException e) {
						// already closed
					}
				}
			}, "chat-room-pipe");
			down.setDaemon(true);
			down.start();
			copy(in, upOut);
		} finally {
			up.close();
		}
	}

	private static void copy(InputStream from, OutputStream to) {
		byte[] buf = new byte[8192];
		try {
			int n;
			while ((n = from.read(buf)) > 0) {
				to.write(buf, 0, n);
				to.flush();
			}
		} catch (IOException e) {
			// one side closed
		}
	}
}
