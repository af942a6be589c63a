/*
 * doSendMsg turns the messages into a JSON list of JSON strings and posts it, with the role's ids,
 * from a network worker thread. parseAnswer turns the reply into messages. The delegate is then
 * called on the main thread through MessageManager.asyncRun, with onFail for any empty, failed or
 * unparsable reply.
 */
package com.zenbedor.mod.role;

import android.text.TextUtils;

import com.zenbedor.base.http.HttpSession;
import com.zenbedor.base.log.UrlManagerUtils;
import com.zenbedor.base.utils.JsonUtils;
import com.zenbedor.base.utils.KwThreadPool;
import com.zenbedor.core.messagemgr.MessageManager;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Sends a role chat to the role server: the role and the recent messages go up, the role's
 * answer comes back as {"success":"ok","list":[{"role":..,"content":..}]}.
 */
public class RoleControl {

	public interface RoleChatDelegate {
		void onSuccess(List<RoleMessage> arr);

		void onFail();
	}

	public static void doSendMsg(final RoleItem role, List<RoleMessage> msgs, final RoleChatDelegate delegate) {
		// The messages are serialized on the caller's thread before the request starts, so later
		// changes to msgs are not sent.
		List<String> arrjson = new ArrayList<String>();
		for (RoleMessage msg : msgs) {
			arrjson.add(msg.toJsonString());
		}
		final HashMap<String, String> params = new HashMap<String, String>();
		params.put("rid", "" + role.rid);
		// A null botid is sent as an empty value rather than left out.
		params.put("botid", role.botid == null ? "" : role.botid);
		params.put("msg", JsonUtils.listToJson(arrjson));

		// A Runner is used here because KwThreadPool takes a Runnable; its run() calls call() on
		// the worker thread.
		MessageManager.Runner runner = new MessageManager.Runner() {
			@Override
			public void call() {
				String url = "http://roles.example/rolephp/huoshan/chat.php?act=chat&" + UrlManagerUtils.getUrlSuffix();
				String ret = HttpSession.getStringByPost(url, params);
				final List<RoleMessage> answer = parseAnswer(ret);
				// Switches back to the main thread before the delegate is called.
				MessageManager.getInstance().asyncRun(new MessageManager.Runner() {
					@Override
					public void call() {
						if (delegate == null) {
							return;
						}
						if (answer == null) {
							delegate.onFail();
						} else {
							delegate.onSuccess(answer);
						}
					}
				});
			}
		};
		KwThreadPool.runThread(KwThreadPool.JobType.NET, runner);
	}

	private static List<RoleMessage> parseAnswer(String ret) {
		if (TextUtils.isEmpty(ret)) {
			return null;
		}
		Map<String, String> map = JsonUtils.jsonToMap(ret);
		if (map == null || !"ok".equals(map.get("success"))) {
			return null;
		}
		List<String> list = JsonUtils.jsonToList(map.get("list"));
		if (list == null || list.isEmpty()) {
			return null;
		}
		List<RoleMessage> arr = new ArrayList<RoleMessage>();
		for (String one : list) {
			RoleMessage msg = new RoleMessage();
			msg.initFromJson(one);
			if (TextUtils.isEmpty(msg.strrole)) {
				// A message with no role is taken as the assistant's answer.
				msg.strrole = "assistant";
			}
			// Entries with no text are dropped; if none remain, the whole reply counts as failed.
			if (!TextUtils.isEmpty(msg.strmsg)) {
				arr.add(msg);
			}
		}
		return arr.isEmpty() ? null : arr;
	}
}
