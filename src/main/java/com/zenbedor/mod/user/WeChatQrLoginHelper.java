/*
 * Runs WeChat's scan-from-another-device login. It fetches an SDK ticket, signs a request with it,
 * and starts the OpenSDK's DiffDev OAuth, which produces a QR image and, after the user scans and
 * confirms, an authorization code. Results go to the IQrLoginDelegate passed to WxQrLogin, which
 * is kept in qrdelegate and replaced on each call. The access token and SDK ticket are cached in
 * static fields together with their expiry times in milliseconds. A cached value is reused until
 * 200,000 ms (200 s) before it expires. Network fetches run on a KwThreadPool thread, and the
 * OAuth start is moved back through MessageManager.syncRun.
 */
package com.zenbedor.mod.user;

import android.app.Activity;
import android.text.TextUtils;

import com.zenbedor.base.utils.KwThreadPool;
import com.zenbedor.core.messagemgr.MessageManager;
import com.tencent.mm.opensdk.diffdev.DiffDevOAuthFactory;
import com.tencent.mm.opensdk.diffdev.IDiffDevOAuth;
import com.tencent.mm.opensdk.diffdev.OAuthErrCode;
import com.tencent.mm.opensdk.diffdev.OAuthListener;

import java.io.IOException;
import java.security.MessageDigest;
import java.util.Formatter;
import java.util.UUID;

import org.json.JSONObject;

public class WeChatQrLoginHelper {

	public interface IQrLoginDelegate {
		/**
		 * 获取到二维码回调
		 * 
		 * @param qrCodeData
		 */
		void onGetQrSuccess(byte[] qrCodeData);

		/**
		 * 获取二维码失败回调
		 * 
		 * @param reason
		 */
		void onQrFail(int reason);

		/**
		 * 微信登录结果回调
		 * 
		 * @param code
		 */
		void onComplete(String code);
	}

	private static WeChatQrLoginHelper g_instance;

	public static WeChatQrLoginHelper getInstance() {
		if (g_instance == null) {
			g_instance = new WeChatQrLoginHelper();
		}
		return g_instance;
	}

	private IDiffDevOAuth oauth;
	private OAuthListener oauthListener;
	IQrLoginDelegate qrdelegate;

	/**
	 * Fast path: when the cached ticket has more than 200 s left, it signs and starts at once with
	 * no network call. Otherwise the ticket is fetched on an IMMEDIATELY pool thread, and a null
	 * result ends in onQrFail(0).
	 */
	public void WxQrLogin(Activity context, IQrLoginDelegate qrdelegate) {
		this.qrdelegate = qrdelegate;
		long timstamp = System.currentTimeMillis();
		if (cachedSdkTicket != null && timstamp < (sdkTicketExpireTime - 200000)) {
			System.out.println("使用缓存的 Ticket");
			String nonceStr = createNonceStr();
			String timeStamp = createTimestamp();
			String signature = getSignature("YOUR_WECHAT_APP_ID", nonceStr, timeStamp, cachedSdkTicket);
			startQrLogin("YOUR_WECHAT_APP_ID", "snsapi_userinfo", nonceStr, timeStamp, signature);
			return;
		}
		
		// The delegate is copied into a final local, so the failure callback reaches this
		// request's caller even if a later WxQrLogin has replaced qrdelegate.
		final IQrLoginDelegate delegate = qrdelegate;
		Runnable run = new Runnable(){
			public void run() {
				cachedSdkTicket = getSdkTicket();
				MessageManager.getInstance().syncRun(new MessageManager.Runner(){
					public void call() {
						if (cachedSdkTicket == null) {
							if(delegate != null){
								delegate.onQrFail(0);
							}
							return;
						}

						String nonceStr = createNonceStr();
						String timeStamp = createTimestamp();
						String signature = getSignature("YOUR_WECHAT_APP_ID", nonceStr, timeStamp,cachedSdkTicket);
						startQrLogin("YOUR_WECHAT_APP_ID", "snsapi_userinfo",nonceStr, timeStamp, signature);
					}});
			}};
		KwThreadPool.runThread(KwThreadPool.JobType.IMMEDIATELY, run);
	}

	/**
	 * Creates the DiffDev OAuth object once and reuses it. Any running session is stopped and its
	 * listeners removed before the new listener is added, so only the newest session's listener
	 * stays registered.
	 */
	public void startQrLogin(String appId, String scope, String nonceStr,
			String timestamp, String signature) {

		if (null == oauth) {
			oauth = DiffDevOAuthFactory.getDiffDevOAuth();
		}
		oauth.stopAuth();
		oauth.removeAllListeners();
		oauthListener = new OAuthListener() {

			@Override
			public void onAuthGotQrcode(String path, byte[] imgBuf) {
				if (qrdelegate != null) {
					qrdelegate.onGetQrSuccess(imgBuf);
				}
			}

			@Override
			public void onQrcodeScanned() {
			}

			@Override
			public void onAuthFinish(OAuthErrCode errCode, String authCode) {
				// Only WechatAuth_Err_OK delivers authCode. Any other result is passed on as its
				// numeric code through onQrFail.
				if (errCode == OAuthErrCode.WechatAuth_Err_OK) {
					if (qrdelegate != null) {
						qrdelegate.onComplete(authCode);
					}
				} else {
					if (qrdelegate != null) {
						qrdelegate.onQrFail(errCode.getCode());
					}
				}

			}
		};
		oauth.addListener(oauthListener);

		oauth.auth(appId, scope, nonceStr, timestamp, signature, oauthListener);
	}

	public void stopAuth() {
		if (null != oauth) {
			oauth.stopAuth();
			oauth.removeAllListeners();
		}
	}

	/**
	 * The signed string lists appid, noncestr, sdk_ticket and timestamp in alphabetical order,
	 * joined by "&". Its UTF-8 SHA-1 is returned as 40 lowercase hex characters, or null if
	 * hashing throws.
	 */
	public String getSignature(String appId, String nonceStr,
			String timeStamp, String sdkTicket) {
		try {
			String message = "appid=" + appId + "&noncestr=" + nonceStr
					+ "&sdk_ticket=" + sdkTicket + "&timestamp=" + timeStamp;
			MessageDigest messageDigest = MessageDigest.getInstance("SHA-1");
			messageDigest.reset();
			messageDigest.update(message.getBytes("UTF-8"));
			return byteToHex(messageDigest.digest());
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}
	}

	private String byteToHex(final byte[] hash) {
		Formatter formatter = new Formatter();
		for (byte b : hash) {
			// %02x on a byte prints its unsigned two-digit form, e.g. 10 gives "0a" and -1 gives
			// "ff".
			formatter.format("%02x", b);
		}
		String result = formatter.toString();
		formatter.close();
		return result;

	}

	public static String createTimestamp() {
		// Returns seconds, not milliseconds, e.g. 1,500,000 ms gives "1500".
		return Long.toString(System.currentTimeMillis() / 1000);
	}

	public static String createNonceStr() {
		// Returns the 32 hex digits of a random UUID with the dashes removed.
		return UUID.randomUUID().toString().replace("-", "");
	}

	/**
	 * Shared by all instances. The expiry fields are absolute times in milliseconds and stay 0
	 * until a first successful fetch.
	 */
	private static String cachedAccessToken = null;
	private static long accessTokenExpireTime = 0;
	private static String cachedSdkTicket = null;
	private static long sdkTicketExpireTime = 0;

	/**
	 * Always goes to the network, after getting an access token; the ticket cache check lives in
	 * WxQrLogin. Only a response with errcode 0 is accepted. Its expiry is the fetch start time
	 * plus expires_in seconds, e.g. 7200 gives 7,200,000 ms later.
	 */
	private String getSdkTicket() {
		long currentTime = System.currentTimeMillis();
		System.out.println("缓存失效，重新获取 Ticket...");

		String accessToken = getAccessToken();
		if (accessToken == null) {
			return null;
		}

		String ticketUrl = "https://api.weixin.qq.com/cgi-bin/ticket/getticket?access_token="
				+ accessToken + "&type=2";
		String responseStr = "";
		try {
			// An IOException leaves responseStr empty, so the method returns null.
			responseStr = SimpleHttpClient.getString(ticketUrl);
		} catch (IOException e) {
		}

		if (!TextUtils.isEmpty(responseStr)) {
			try {
				JSONObject jsonObject = new JSONObject(responseStr);
				if (jsonObject.has("errcode")
						&& jsonObject.getInt("errcode") == 0) {
					cachedSdkTicket = jsonObject.getString("ticket");
					int expiresIn = jsonObject.getInt("expires_in");
					sdkTicketExpireTime = currentTime + expiresIn * 1000L;
					return cachedSdkTicket;
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		return null;
	}

	/**
	 * Returns the cached token while more than 200 s remain. Otherwise it requests a
	 * client-credential token and accepts any response that has an access_token key, caching it
	 * with an expiry computed the same way as the ticket's. A failed request or bad JSON returns
	 * null.
	 */
	private String getAccessToken() {
		long currentTime = System.currentTimeMillis();

		if (cachedAccessToken != null
				&& currentTime < accessTokenExpireTime - 200000) {
			return cachedAccessToken;
		}

		String tokenUrl = "https://api.weixin.qq.com/cgi-bin/token?grant_type=client_credential&appid=YOUR_WECHAT_APP_ID&secret=YOUR_WECHAT_APP_SECRET";
		String responseStr = "";
		try {
			responseStr = SimpleHttpClient.getString(tokenUrl);
		} catch (IOException e) {
		}

		if (!TextUtils.isEmpty(responseStr)) {
			try {
				JSONObject jsonObject = new JSONObject(responseStr);
				if (jsonObject.has("access_token")) {
					cachedAccessToken = jsonObject.getString("access_token");
					int expiresIn = jsonObject.getInt("expires_in");
					accessTokenExpireTime = currentTime + expiresIn * 1000L;
					return cachedAccessToken;
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		return null;
	}

}
