/*
 * Callbacks for asyncDownload: one start, one call per chunk written, then finish for a 2xx answer
 * or failed otherwise.
 */
package com.zenbedor.base.http;

// asyncDownload的进度通知，都在主线程回调
public interface IHttpNotify {
	void IHttpNotifyStart(HttpSession session, int contentLen, HttpResult result);

	void IHttpNotifyProgress(HttpSession session, int total, int loaded, byte[] buf, int len);

	void IHttpNotifyFinish(HttpSession session, HttpResult result);

	void IHttpNotifyFailed(HttpSession session, HttpResult result);
}
