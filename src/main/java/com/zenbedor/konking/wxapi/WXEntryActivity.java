/*
 * Bridges WeChat sign-in to the app's login callback. login stores the callback in a static field
 * and sends an auth request. WeChat's answer arrives as an intent in onCreate or onNewIntent and
 * is passed to handleIntent, which calls onReq or onResp. onResp takes the stored callback once,
 * then either posts the code to the sign-in server or reports failure, and every path finishes the
 * activity.
 */
package com.zenbedor.konking.wxapi;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler;
import com.zenbedor.base.log.UrlManagerUtils;
import com.zenbedor.konking.App;
import com.zenbedor.mod.user.ILoginServerResp;
import com.zenbedor.mod.user.LoginHelper;

import java.util.HashMap;

/**
 * WeChat sign-in. login() asks the WeChat app for an auth code; WeChat answers by starting this
 * activity, which sends the code to the sign-in server like the QR login does. When WeChat cannot
 * be asked, or the user refuses, the login fails.
 */
public class WXEntryActivity extends Activity implements IWXAPIEventHandler {
	/**
	 * Only one login waits at a time: a second login replaces the callback, and onResp clears it
	 * so a repeated answer is ignored.
	 */
	private static ILoginServerResp s_resp;

	public static boolean login(Activity activity, ILoginServerResp resp) {
		s_resp = resp;
		IWXAPI api = App.getInstance().getWXAPI();
		boolean sent = false;
		if (api != null && api.isWXAppInstalled()) {
			SendAuth.Req req = new SendAuth.Req();
			req.scope = "snsapi_userinfo";
			req.state = "konking_wx_login";
			sent = api.sendReq(req);
		}
		// Failure is reported at once and the field is cleared, so a later stray response cannot
		// call the callback.
		if (!sent) {
			s_resp = null;
			resp.onFailed();
		}
		return sent;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		handle(getIntent());
	}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		// setIntent keeps getIntent() in step with the newest answer.
		setIntent(intent);
		handle(intent);
	}

	private void handle(Intent intent) {
		IWXAPI api = App.getInstance().getWXAPI();
		// An intent WeChat does not recognise, or a missing API object, closes the activity right
		// away.
		if (api == null || !api.handleIntent(intent, this)) {
			finish();
		}
	}

	@Override
	public void onReq(BaseReq req) {
		// Requests coming from WeChat are not handled; the activity only closes.
		finish();
	}

	@Override
	public void onResp(BaseResp resp) {
		ILoginServerResp loginResp = s_resp;
		s_resp = null;
		// Responses that are not auth responses, or that arrive with no callback waiting, are
		// dropped.
		if (resp instanceof SendAuth.Resp && loginResp != null) {
			if (resp.errCode == BaseResp.ErrCode.ERR_OK) {
				HashMap<String, String> params = UrlManagerUtils.getUrlSuffixMap();
				params.put("type", "wx");
				params.put("code", ((SendAuth.Resp) resp).code);
				// The code is sent along with the shared URL suffix parameters plus type and code,
				// and the server's reply goes straight to the stored callback.
				LoginHelper.register2Server(1, "https://user.app.example/login", params, loginResp);
			} else {
				loginResp.onFailed();
			}
		}
		finish();
	}
}
