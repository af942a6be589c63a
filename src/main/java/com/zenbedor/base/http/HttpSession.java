/*
 * Sends GET and POST requests over HttpURLConnection and returns each answer as an HttpResult, or
 * writes it straight to a file. Every public entry ends in request, which applies the session's
 * timeout and headers, sends an optional body, and then either buffers the answer or hands a 2xx
 * stream to a DownloadSink. Downloads go through downloadToFile, which creates the parent folder
 * first and deletes the file when the answer is not 2xx. asyncDownload runs that on the NET pool
 * and posts the start, progress and final finish or failed calls through MessageManager.
 */
package com.zenbedor.base.http;

import com.zenbedor.base.utils.KwFileUtils;
import com.zenbedor.base.utils.KwThreadPool;
import com.zenbedor.core.messagemgr.MessageManager;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * HTTP请求（HttpURLConnection，走系统的代理设置）。同步方法要在工作线程里调用；
 * 连接失败时HttpResult.code为0，getString/getStringByPost返回""。
 */
public class HttpSession {
	// 服务器检测不通时置为true
	public static boolean bUseProxy = false;

	/**
	 * Used for both the connect timeout and the read timeout, so 15000 allows 15 seconds for each.
	 */
	private int m_timeout = 15000;
	private boolean m_bUseEncrypt = false; // 请求内容总是原样发送
	/**
	 * Sent on every request this session makes; the LinkedHashMap keeps the order in which headers
	 * were set, and setting a key again replaces its value.
	 */
	private final Map<String, String> m_headers = new LinkedHashMap<String, String>();

	public HttpSession() {
	}

	// GET，返回内容，失败时返回""
	public static String getString(String url) {
		HttpResult ret = new HttpSession().get(url);
		// Any non-2xx code, including 0 for a failed connection, yields "", so an empty body and a
		// failure look the same to the caller.
		return ret.isOk() ? ret.dataToString() : "";
	}

	// POST表单，返回内容，失败时返回""
	public static String getStringByPost(String url, Map<String, String> params) {
		return getStringByPost(url, params, false);
	}

	public static String getStringByPost(String url, Map<String, String> params, boolean useEncrypt) {
		HttpSession session = new HttpSession();
		session.setUseEncrypt(useEncrypt);
		HttpResult ret = session.post(url, params);
		return ret.isOk() ? ret.dataToString() : "";
	}

	public void setUseEncrypt(boolean b) {
		m_bUseEncrypt = b;
	}

	// 连接和读取的超时，毫秒
	public void setTimeout(int ms) {
		m_timeout = ms;
	}

	public void setRequestHeader(String key, String value) {
		m_headers.put(key, value);
	}

	public HttpResult get(String url) {
		// A null body leaves the connection on its default method, GET.
		return request(url, null, null, null);
	}

	// application/x-www-form-urlencoded，UTF-8编码
	public HttpResult post(String url, Map<String, String> form) {
		StringBuilder sb = new StringBuilder();
		if (form != null) {
			try {
				// Example: {a="1 2", b=null} gives a=1+2&b=. URLEncoder output is plain ASCII, so
				// the default-charset getBytes below does not alter it.
				for (Map.Entry<String, String> e : form.entrySet()) {
					if (sb.length() > 0) {
						sb.append('&');
					}
					sb.append(URLEncoder.encode(e.getKey(), "UTF-8")).append('=');
					sb.append(URLEncoder.encode(e.getValue() == null ? "" : e.getValue(), "UTF-8"));
				}
			} catch (UnsupportedEncodingException e) {
				// UTF-8总是支持的
			}
		}
		// A null or empty form still sends a POST with a zero-length body, because the array
		// passed here is never null.
		return request(url, sb.toString().getBytes(), "application/x-www-form-urlencoded; charset=UTF-8", null);
	}

	public HttpResult post(String url, byte[] body) {
		return request(url, body, "application/octet-stream", null);
	}

	// 下载到文件，成功返回true
	public boolean download(String url, String path) {
		return downloadToFile(url, path, null).isOk();
	}

	// 在工作线程下载到文件，在主线程回调notify
	public void asyncDownload(final String url, final String path, final IHttpNotify notify) {
		// The result and the notify calls are posted through MessageManager; the finish or failed
		// call is posted after every progress call of this download.
		KwThreadPool.runThread(KwThreadPool.JobType.NET, new Runnable() {
			@Override
			public void run() {
				final HttpResult ret = downloadToFile(url, path, notify);
				MessageManager.getInstance().asyncRun(new MessageManager.Runner() {
					@Override
					public void call() {
						if (notify == null) {
							return;
						}
						if (ret.isOk()) {
							notify.IHttpNotifyFinish(HttpSession.this, ret);
						} else {
							notify.IHttpNotifyFailed(HttpSession.this, ret);
						}
					}
				});
			}
		});
	}

	private HttpResult downloadToFile(String url, String path, IHttpNotify notify) {
		HttpResult ret = new HttpResult();
		File file = new File(path);
		File parent = file.getParentFile();
		// Missing parent folders are created first so that FileOutputStream can open the file.
		if (parent != null && !parent.exists()) {
			parent.mkdirs();
		}
		HttpResult got = request(url, null, null, new DownloadSink(file, notify, ret));
		// A failed or non-2xx answer leaves no file behind, including a file partly written before
		// a read error.
		if (!got.isOk()) {
			file.delete();
		}
		return got;
	}

	// 把返回内容写到文件，并通知进度
	private final class DownloadSink {
		final File file;
		final IHttpNotify notify;
		final HttpResult result;

		DownloadSink(File file, IHttpNotify notify, HttpResult result) {
			this.file = file;
			this.notify = notify;
			this.result = result;
		}

		/**
		 * total is the Content-Length header, which is -1 when the server sends none.
		 */
		void write(InputStream in, final int total) throws IOException {
			if (notify != null) {
				MessageManager.getInstance().asyncRun(new MessageManager.Runner() {
					@Override
					public void call() {
						notify.IHttpNotifyStart(HttpSession.this, total, result);
					}
				});
			}
			OutputStream out = new FileOutputStream(file);
			try {
				byte[] buf = new byte[8192];
				int n;
				int loaded = 0;
				while ((n = in.read(buf)) > 0) {
					out.write(buf, 0, n);
					loaded += n;
					if (notify != null) {
						// The read buffer is reused on the next pass of the loop, so each progress
						// call gets its own copy of the n bytes just read.
						final byte[] chunk = new byte[n];
						System.arraycopy(buf, 0, chunk, 0, n);
						final int nowLoaded = loaded;
						MessageManager.getInstance().asyncRun(new MessageManager.Runner() {
							@Override
							public void call() {
								notify.IHttpNotifyProgress(HttpSession.this, total, nowLoaded, chunk, chunk.length);
							}
						});
					}
				}
			} finally {
				out.close();
			}
		}
	}

	private HttpResult request(String url, byte[] body, String contentType, DownloadSink sink) {
		// For a download the sink's result object is filled in, so downloadToFile gets back the
		// same object that the start callback was given.
		HttpResult ret = sink != null ? sink.result : new HttpResult();
		HttpURLConnection conn = null;
		try {
			conn = (HttpURLConnection) new URL(url).openConnection();
			conn.setConnectTimeout(m_timeout);
			conn.setReadTimeout(m_timeout);
			conn.setInstanceFollowRedirects(true);
			for (Map.Entry<String, String> h : m_headers.entrySet()) {
				conn.setRequestProperty(h.getKey(), h.getValue());
			}
			if (body != null) {
				conn.setRequestMethod("POST");
				conn.setDoOutput(true);
				// The lookup is exact, so a header set as "Content-Type" keeps the caller's value;
				// any other spelling does not stop the default from being added.
				if (!m_headers.containsKey("Content-Type")) {
					conn.setRequestProperty("Content-Type", contentType);
				}
				// Fixed-length mode streams the body instead of buffering it and gives the server
				// its length up front.
				conn.setFixedLengthStreamingMode(body.length);
				OutputStream out = conn.getOutputStream();
				out.write(body);
				out.close();
			}
			ret.code = conn.getResponseCode();
			// From 400 up the body comes from the error stream, which can be null; that is why the
			// null check below is needed.
			InputStream in = ret.code >= 400 ? conn.getErrorStream() : conn.getInputStream();
			// Only a 2xx answer goes to the file; any other answer is read into data, even for a
			// download.
			if (sink != null && ret.isOk()) {
				sink.write(in, conn.getContentLength());
			} else if (in != null) {
				ret.data = KwFileUtils.readStream(in);
			}
		} catch (Exception e) {
			// 连接或读取失败，code为0
			ret.code = 0;
			ret.data = null;
		} finally {
			if (conn != null) {
				// Disconnect runs on success and on failure alike, so the connection is always
				// released.
				conn.disconnect();
			}
		}
		return ret;
	}
}
