/*
 * Sends a type and a message to the real-time log address as URL-encoded query parameters, making
 * the request on the NET pool.
 */
package com.zenbedor.base.log;

import com.zenbedor.base.http.HttpSession;
import com.zenbedor.base.utils.KwThreadPool;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

// 实时日志：把一条类型和内容发到实时日志地址
final class LogMgrImpl {

	LogMgrImpl() {
	}

	void init() {
		// 没有需要预先准备的：地址在第一次发送时生成
	}

	boolean logRealMsg(String type, String msg) {
		final String url;
		try {
			url = UrlManagerUtils.getRealTimeLogUrl() + "&type=" + URLEncoder.encode(type, "utf-8")
					+ "&msg=" + URLEncoder.encode(msg == null ? "" : msg, "utf-8");
		} catch (UnsupportedEncodingException e) {
			return false;
		}
		KwThreadPool.runThread(KwThreadPool.JobType.NET, new Runnable() {
			@Override
			public void run() {
				HttpSession.getString(url);
			}
		});
		// True only means the request was queued; its answer is ignored and a failed send is not
		// reported.
		return true;
	}
}
