package com.zenbedor.mod.user;

import android.app.Activity;
import android.content.Intent;

/**
 * Stand-in for the QQ sign-in service, which is not part of this build: the QQ app and its SDK
 * are not here, so every sign-in ends in the caller's failure path.
 */
public class QQLogin {
	private static QQLogin instance = new QQLogin();

	public static QQLogin getInstance() {
		return instance;
	}

	public boolean login(Activity act, ILoginServerResp resp) {
		if (resp != null) {
			resp.onFailed();
		}
		return false;
	}

	// 授权界面的返回结果（请求码11101）
	public void onMainActivityResult(int requestCode, int resultCode, Intent data) {
	}
}
