/*
 * Posts third-party sign-in parameters to the given url on a NET pool thread, then parses the
 * reply through MessageManager.asyncRun and reports to the ILoginServerResp. The caller supplies
 * the url, the form parameters and a fallback login type.
 */
package com.zenbedor.mod.user;

import android.text.TextUtils;

import com.zenbedor.base.http.HttpSession;
import com.zenbedor.base.utils.JsonUtils;
import com.zenbedor.base.utils.KwThreadPool;
import com.zenbedor.base.utils.StringUtils;
import com.zenbedor.core.messagemgr.MessageManager;

import java.util.HashMap;
import java.util.Map;

/**
 * Hands a third-party sign-in code to the user server, which answers like the phone login:
 * {"success":"ok","result":{"id":..,"uname":..,"pic":..,"type":..}}.
 */
public class LoginHelper {

	public static void register2Server(final int type, final String url, final HashMap<String, String> params,
			final ILoginServerResp resp) {
		MessageManager.Runner runner = new MessageManager.Runner() {
			@Override
			public void call() {
				final String ret = HttpSession.getStringByPost(url, params);
				MessageManager.getInstance().asyncRun(new MessageManager.Runner() {
					@Override
					public void call() {
						// An empty body or JSON that does not parse gives a null map, which ends
						// in onFailed below.
						Map<String, String> map = TextUtils.isEmpty(ret) ? null : JsonUtils.jsonToMap(ret);
						Map<String, String> user = null;
						// success is compared ignoring case here, unlike the exact "ok" checks in
						// UserMgr and GiftMgr.
						if (map != null && "ok".equalsIgnoreCase(map.get("success"))) {
							// result is a JSON string nested in the outer object and parsed a
							// second time.
							user = JsonUtils.jsonToMap(map.get("result"));
						}
						int id = user == null ? 0 : StringUtils.String2Int(user.get("id"), 0);
						// A missing, zero or negative id means failure, so even a reply with
						// success ok but no usable user calls onFailed.
						if (id <= 0) {
							resp.onFailed();
							return;
						}
						// The server's type wins; the type passed in is used only when the reply
						// has none.
						resp.onSuccess(StringUtils.String2Int(user.get("type"), type), id, user.get("uname"),
								user.get("pic"));
					}
				});
			}
		};
		KwThreadPool.runThread(KwThreadPool.JobType.NET, runner);
	}
}
