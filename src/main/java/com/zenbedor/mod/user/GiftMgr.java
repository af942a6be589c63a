/*
 * Spends coins on the gift server and keeps the local coin count in step. sendCoin and
 * minusServerCoin only build the parameter map. request encrypts that map, sends a blocking GET on
 * a NET pool thread and hands the reply to MessageManager.asyncRun. There a "success":"ok" reply
 * subtracts the coins through the user module, and the delegate gets true or false. The single
 * instance holds no state of its own.
 */
package com.zenbedor.mod.user;

import android.text.TextUtils;

import com.zenbedor.base.http.HttpSession;
import com.zenbedor.base.log.UrlManagerUtils;
import com.zenbedor.base.utils.EasyAES;
import com.zenbedor.base.utils.JsonUtils;
import com.zenbedor.base.utils.KwThreadPool;
import com.zenbedor.core.messagemgr.MessageManager;
import com.zenbedor.core.modulemgr.ModMgr;
import com.zenbedor.ui.common.ResultDelegate;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Map;

/**
 * Spends the user's coins on the gift server: tipping another user (sendCoin) or paying for a
 * feature (minusServerCoin). The local coin count follows once the server says ok.
 */
public class GiftMgr {
	/**
	 * Eager singleton; the class has no other fields.
	 */
	private static GiftMgr instance = new GiftMgr();

	public static GiftMgr getInstance() {
		return instance;
	}

	/**
	 * type 1: a song (tid is the song id), 2: the user's received gifts.
	 */
	public void sendCoin(int coin, int touid, int tid, int type, ResultDelegate delegate) {
		Map<String, String> param = new HashMap<String, String>();
		param.put("uid", "" + ModMgr.getUserMgr().getUserID());
		param.put("touid", "" + touid);
		param.put("tid", "" + tid);
		param.put("type", "" + type);
		param.put("count", "" + coin);
		request("sendcoin", param, coin, delegate);
	}

	public void minusServerCoin(int coin, ResultDelegate delegate) {
		Map<String, String> param = new HashMap<String, String>();
		param.put("uid", "" + ModMgr.getUserMgr().getUserID());
		param.put("count", "" + coin);
		request("minuscoin", param, coin, delegate);
	}

	/**
	 * coin travels beside param because the callback needs the int to subtract; e.g. sendCoin(5,
	 * ...) lowers a count of 20 to 15, and only after the server says ok.
	 */
	private void request(final String act, final Map<String, String> param, final int coin,
			final ResultDelegate delegate) {
		MessageManager.Runner runner = new MessageManager.Runner() {
			@Override
			public void call() {
				String url = "http://server.example/fuciyuanphp/community/giftserver.php?act=" + act + "&data=";
				String data = "";
				try {
					// The JSON of param is encrypted and then URL-encoded, so the cipher text can
					// sit in the data query value.
					data = URLEncoder.encode(EasyAES.encryptString(JsonUtils.mapToJson(param)), "utf-8");
				} catch (UnsupportedEncodingException e) {
					e.printStackTrace();
				}
				// A blocking HTTP call, which is why this runner goes to the NET pool and not the
				// caller's thread.
				final String ret = HttpSession.getString(url + data + "&" + UrlManagerUtils.getUrlSuffix());
				MessageManager.getInstance().asyncRun(new MessageManager.Runner() {
					@Override
					public void call() {
						boolean bok = false;
						if (!TextUtils.isEmpty(ret)) {
							Map<String, String> result = JsonUtils.jsonToMap(ret);
							// Only a non-empty JSON body whose success is exactly "ok" counts as
							// success; an empty body or a null map gives false.
							bok = result != null && "ok".equals(result.get("success"));
						}
						if (bok) {
							// On failure the local count is never touched, so it moves only when
							// the server has taken the coins.
							ModMgr.getUserMgr().changeCoinCount(-coin);
						}
						if (delegate != null) {
							delegate.onResult(bok);
						}
					}
				});
			}
		};
		KwThreadPool.runThread(KwThreadPool.JobType.NET, runner);
	}
}
