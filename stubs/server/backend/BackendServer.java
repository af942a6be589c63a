package backend;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;

/**
 * Stand-in for the app's back end: a small HTTP proxy on 127.0.0.1. The JVM's http(s).proxyHost/Port
 * point at it, so every http:// URL the app names reaches it unchanged (absolute-URI requests) and is
 * answered by {@link Api} from in-memory tables. CONNECT (https://) is refused with 403.
 */
public final class BackendServer {
	static final Charset UTF8 = Charset.forName("UTF-8");
	private static BackendServer instance;

	private final ServerSocket serverSocket;
	private final ExecutorService pool;
	final Api api;
	/** The radio rooms' chat (WebSocket, 127.0.0.1); the app's config names ChatRoom.HOST and its port. */
	final ChatRoom chatRoom;

	private BackendServer() throws IOException {
		api = new Api();
		chatRoom = new ChatRoom();
		chatRoom.startAndWait();
		serverSocket = new ServerSocket(0, 50, InetAddress.getByName("127.0.0.1"));
		pool = Executors.newCachedThreadPool(new ThreadFactory() {
			@Override
			public Thread newThread(Runnable r) {
				Thread t = new Thread(r, "backend-stand-in");
				t.setDaemon(true);
				return t;
			}
		});
		pool.execute(new Runnable() {
			@Override
			public void run() {
				acceptLoop();
			}
		});
	}

	/** Starts the stand-in once per JVM, points the JVM's proxy settings at it and returns its port. */
	public static synchronized int startOnce() {
		if (instance == null) {
			try {
				instance = new BackendServer();
			} catch (IOException e) {
				throw new IllegalStateException("back-end stand-in could not start", e);
			}
			String port = String.valueOf(instance.getPort());
			System.setProperty("http.proxyHost", "127.0.0.1");
			System.setProperty("http.proxyPort", port);
			// https goes to the stand-in too, which refuses the CONNECT: the app's https failure paths run
			System.setProperty("https.proxyHost", "127.0.0.1");
			System.setProperty("https.proxyPort", port);
		}
		return instance.getPort();
	}

	public static BackendServer get() {
		return instance;
	}

	public int getPort() {
		return serverSocket.getLocalPort();
	}

	/** Test hook (the payment is not rebuilt): the user paid for VIP until deadline (yyyy-MM-dd), or has none (null). */
	public void setVip(int uid, String deadline) {
		synchronized (api) {
			Map<String, Object> u = Api.byId(api.users, String.valueOf(uid));
			u.put("vip", deadline == null ? "0" : "1");
			u.put("deadline", deadline == null ? "" : deadline);
		}
	}

	/** Test hook (the payment is not rebuilt): the user's coin balance. */
	public void setCoins(int uid, int coins) {
		synchronized (api) {
			Api.byId(api.users, String.valueOf(uid)).put("coin", String.valueOf(coins));
		}
	}

	/** Test hook (admins are appointed on the back end): the user's admin type (0: none). */
	public void setAdmin(int uid, int type) {
		synchronized (api) {
			Api.byId(api.users, String.valueOf(uid)).put("admin", String.valueOf(type));
		}
	}

	/** The chat room's port (the app's config tvchatport; tvchaturl is {@link #CHAT_HOST}). */
	public int getChatPort() {
		return chatRoom.getPort();
	}

	public static final String CHAT_HOST = ChatRoom.HOST;

	/** Test hook (the radio has been on air a while): radio rid plays its track index, offset seconds in, now. */
	public void setRadioPosition(int rid, int index, int offset) {
		synchronized (api) {
			RadioEndpoints.anchorRadio(api, Api.byId(api.radios, String.valueOf(rid)), index, offset);
		}
	}

	/** Test hook (a phone bound earlier, before the test starts): the user's phone number. */
	public void setPhone(int uid, String phone) {
		synchronized (api) {
			Api.byId(api.users, String.valueOf(uid)).put("phone", phone);
		}
	}

	/** Test hook (the phone's SMS inbox): the verification code last sent to the phone, or null. */
	public String smsCode(String phone) {
		return UserEndpoints.SENT_CODES.get(phone);
	}

	/** Test hook (reports are read on the back end): the reasons comment rid was reported for. */
	public List<Object> commentReports(int rid) {
		synchronized (api) {
			Map<String, Object> c = Api.byId(api.comments, String.valueOf(rid));
			return c == null ? new ArrayList<Object>() : new ArrayList<Object>(Api.list(c, "reports"));
		}
	}

	private void acceptLoop() {
		while (!serverSocket.isClosed()) {
			try {
				final Socket s = serverSocket.accept();
				pool.execute(new Runnable() {
					@Override
					public void run() {
						serve(s);
					}
				});
			} catch (IOException e) {
				return;
			}
		}
	}

	private void serve(Socket sock) {
		try {
			sock.setSoTimeout(60000);
			InputStream in = new BufferedInputStream(sock.getInputStream());
			OutputStream out = new BufferedOutputStream(sock.getOutputStream());
			while (true) {
				String line = readLine(in);
				if (line == null) {
					break;
				}
				if (line.isEmpty()) {
					continue;
				}
				String[] parts = line.split(" ");
				Map<String, String> headers = new LinkedHashMap<String, String>();
				String h;
				while ((h = readLine(in)) != null && !h.isEmpty()) {
					int c = h.indexOf(':');
					if (c > 0) {
						headers.put(h.substring(0, c).trim().toLowerCase(), h.substring(c + 1).trim());
					}
				}
				if (parts.length < 3) {
					write(out, new Api.Resp(400, "text/plain", new byte[0]), false, true);
					break;
				}
				String method = parts[0].toUpperCase();
				if ("websocket".equalsIgnoreCase(headers.get("upgrade"))) {
					chatRoom.pipe(sock, in, out, parts[1], headers);
					break;
				}
				if (method.equals("CONNECT")) {
					write(out, new Api.Resp(403, "text/plain", new byte[0]), false, true);
					break;
				}
				if ("100-continue".equalsIgnoreCase(headers.get("expect"))) {
					out.write("HTTP/1.1 100 Continue\r\n\r\n".getBytes(UTF8));
					out.flush();
				}
				byte[] body = readBody(in, headers);
				boolean close = "close".equalsIgnoreCase(headers.get("connection"))
						|| "close".equalsIgnoreCase(headers.get("proxy-connection"))
						|| (parts[2].equals("HTTP/1.0") && !"keep-alive".equalsIgnoreCase(headers.get("connection"))
								&& !"keep-alive".equalsIgnoreCase(headers.get("proxy-connection")));
				Api.Req req = new Api.Req(method, parts[1], headers, body);
				Api.Resp resp;
				try {
					resp = api.handle(req);
				} catch (RuntimeException e) {
					e.printStackTrace();
					resp = new Api.Resp(500, "text/plain", new byte[0]);
				}
				write(out, ranged(resp, headers.get("range")), method.equals("HEAD"), close);
				if (close) {
					break;
				}
			}
		} catch (IOException e) {
			// the client went away
		} finally {
			try {
				sock.close();
			} catch (IOException e) {
				// nothing to do
			}
		}
	}

	/** Answers "Range: bytes=a-b" on media with 206 and the part asked for. */
	private static Api.Resp ranged(Api.Resp r, String range) {
		if (range == null || r.status != 200 || !r.media || !range.startsWith("bytes=") || range.contains(",")) {
			return r;
		}
		try {
			String spec = range.substring(6).trim();
			int dash = spec.indexOf('-');
			int len = r.body.length;
			long from;
			long to;
			if (dash == 0) {
				from = Math.max(0, len - Long.parseLong(spec.substring(1)));
				to = len - 1;
			} else {
				from = Long.parseLong(spec.substring(0, dash));
				to = dash == spec.length() - 1 ? len - 1 : Math.min(len - 1, Long.parseLong(spec.substring(dash + 1)));
			}
			if (from >= len || from > to) {
				Api.Resp bad = new Api.Resp(416, r.type, new byte[0]);
				bad.headers.put("Content-Range", "bytes */" + len);
				return bad;
			}
			byte[] part = new byte[(int) (to - from + 1)];
			System.arraycopy(r.body, (int) from, part, 0, part.length);
			Api.Resp p = new Api.Resp(206, r.type, part);
			p.media = true;
			p.headers.put("Content-Range", "bytes " + from + "-" + to + "/" + len);
			return p;
		} catch (NumberFormatException e) {
			return r;
		}
	}

	private static void write(OutputStream out, Api.Resp r, boolean head, boolean close) throws IOException {
		StringBuilder sb = new StringBuilder();
		sb.append("HTTP/1.1 ").append(r.status).append(' ').append(reason(r.status)).append("\r\n");
		sb.append("Content-Type: ").append(r.type).append("\r\n");
		sb.append("Content-Length: ").append(r.body.length).append("\r\n");
		if (r.media) {
			sb.append("Accept-Ranges: bytes\r\n");
		}
		for (Map.Entry<String, String> e : r.headers.entrySet()) {
			sb.append(e.getKey()).append(": ").append(e.getValue()).append("\r\n");
		}
		sb.append(close ? "Connection: close\r\n" : "Connection: keep-alive\r\n");
		sb.append("\r\n");
		out.write(sb.toString().getBytes(UTF8));
		if (!head) {
			out.write(r.body);
		}
		out.flush();
	}

	private static String reason(int status) {
		switch (status) {
		case 200: return "OK";
		case 206: return "Partial Content";
		case 400: return "Bad Request";
		case 403: return "Forbidden";
		case 404: return "Not Found";
		case 416: return "Range Not Satisfiable";
		default: return "Error";
		}
	}

	private static byte[] readBody(InputStream in, Map<String, String> headers) throws IOException {
		ByteArrayOutputStream bo = new ByteArrayOutputStream();
		if ("chunked".equalsIgnoreCase(headers.get("transfer-encoding"))) {
			while (true) {
				String sizeLine = readLine(in);
				if (sizeLine == null) {
					break;
				}
				int semi = sizeLine.indexOf(';');
				int size = Integer.parseInt((semi >= 0 ? sizeLine.substring(0, semi) : sizeLine).trim(), 16);
				if (size == 0) {
					String t;
					while ((t = readLine(in)) != null && !t.isEmpty()) {
						// trailers are ignored
					}
					break;
				}
				copy(in, bo, size);
				readLine(in);
			}
		} else {
			String cl = headers.get("content-length");
			if (cl != null) {
				copy(in, bo, Integer.parseInt(cl.trim()));
			}
		}
		return bo.toByteArray();
	}

	private static void copy(InputStream in, ByteArrayOutputStream bo, int n) throws IOException {
		byte[] buf = new byte[8192];
		while (n > 0) {
			int r = in.read(buf, 0, Math.min(buf.length, n));
			if (r < 0) {
				throw new IOException("body cut short");
			}
			bo.write(buf, 0, r);
			n -= r;
		}
	}

	private static String readLine(InputStream in) throws IOException {
		ByteArrayOutputStream bo = new ByteArrayOutputStream();
		int c;
		while ((c = in.read()) >= 0) {
			if (c == '\n') {
				break;
			}
			if (c != '\r') {
				bo.write(c);
			}
		}
		if (c < 0 && bo.size() == 0) {
			return null;
		}
		return new String(bo.toByteArray(), UTF8);
	}
}
