/*
 * Lazily created singleton around the Umeng share SDK. onCreate registers the WeChat and QQ keys.
 * shareMusic either shares a song link straight to one platform or opens the app's own share
 * panel, and shareRadio builds an invitation text and puts it on the clipboard. Direct shares
 * report through one listener that toasts success or failure; start and cancel show nothing.
 */
package com.zenbedor.umengkit;

import android.app.Activity;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;

import com.zenbedor.base.bean.MusicItem;
import com.zenbedor.base.bean.RadioItem;
import com.zenbedor.base.uilib.BaseToast;
import com.zenbedor.base.utils.EasyAES;
import com.zenbedor.ui.ShareControl;
import com.umeng.socialize.PlatformConfig;
import com.umeng.socialize.ShareAction;
import com.umeng.socialize.UMShareListener;
import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.media.UMWeb;

/**
 * Shares songs through Umeng to QQ / WeChat, and radios as a clipboard code that App.getPasteString
 * turns back into an invitation.
 */
public class UmengShare {
	private static UmengShare g_instance;

	public static UmengShare getInstance() {
		if (g_instance == null) {
			g_instance = new UmengShare();
		}
		return g_instance;
	}

	UMShareListener mShareListener = new UMShareListener() {
		@Override
		public void onStart(SHARE_MEDIA platform) {
		}

		@Override
		public void onResult(SHARE_MEDIA platform) {
			BaseToast.show("分享成功");
		}

		@Override
		public void onError(SHARE_MEDIA platform, Throwable t) {
			BaseToast.show("分享失败");
		}

		@Override
		public void onCancel(SHARE_MEDIA platform) {
		}
	};

	public void onCreate() {
		PlatformConfig.setWeixin("YOUR_WECHAT_APP_ID", "YOUR_WECHAT_APP_SECRET");
		PlatformConfig.setQQZone("YOUR_QQ_APP_ID", "YOUR_QQ_APP_KEY");
	}

	public void shareMusic(Activity act, MusicItem item, SHARE_MEDIA platform) {
		if (act == null || item == null) {
			return;
		}
		// The link is the song's url, titled with its name, with the artist as the description.
		UMWeb web = new UMWeb(item.url);
		web.setTitle(item.name);
		web.setDescription(item.artist);
		// The result arrives later on mShareListener, not as a return value.
		new ShareAction(act).setPlatform(platform).withMedia(web).setCallback(mShareListener).share();
	}

	/**
	 * No platform given: the user picks one on the share panel.
	 */
	public void shareMusic(Activity act, MusicItem item) {
		if (act == null || item == null) {
			return;
		}
		ShareControl.getInstance().showBottomPopupWindow(act, item);
	}

	/**
	 * The code after "ㄍㄍ" is the encrypted radio id that UploadRadioMgr.loaduserradio opens.
	 */
	public void shareRadio(Activity act, RadioItem item) {
		if (act == null || item == null) {
			return;
		}
		// The id is turned into text before encryption, and the code is appended last so it ends
		// the copied text.
		String text = "我在轻音社一起听《" + item.title + "》;-/复制打开轻音社>>ㄍㄍ" + EasyAES.encryptString("" + item.id);
		ClipboardManager cmb = (ClipboardManager) act.getSystemService(Context.CLIPBOARD_SERVICE);
		// Replaces whatever the clipboard held with the invitation, labelled "radio".
		cmb.setPrimaryClip(ClipData.newPlainText("radio", text));
		BaseToast.show("口令已复制，发给好友即可一起听");
	}
}
