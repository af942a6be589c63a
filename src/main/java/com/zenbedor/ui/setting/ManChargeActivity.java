/*
 * Shows the manual charge screen: a server-supplied QR code and tip text, plus buttons to copy the
 * member ID to the clipboard and to save the QR image to local storage. onCreate wires the
 * buttons, shows the current user ID and calls requestInfo. requestInfo fetches JSON on a pool
 * thread, then updates the views on the UI thread through MessageManager.syncRun. It also stores
 * the "pic" URL in qrurl, which the copyqr button later hands to savepic.
 */
package com.zenbedor.ui.setting;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.zenbedor.base.http.HttpResult;
import com.zenbedor.base.http.HttpSession;
import com.zenbedor.base.http.IHttpNotify;
import com.zenbedor.base.log.UrlManagerUtils;
import com.zenbedor.base.uilib.BaseToast;
import com.zenbedor.base.utils.ApplicationUtils;
import com.zenbedor.base.utils.JsonUtils;
import com.zenbedor.base.utils.KwDirs;
import com.zenbedor.base.utils.KwFileUtils;
import com.zenbedor.base.utils.KwThreadPool;
import com.zenbedor.core.messagemgr.MessageManager;
import com.zenbedor.core.modulemgr.ModMgr;
import com.zenbedor.konking.App;
import com.zenbedor.konking.BaseFragmentActivity;
import com.zenbedor.konking.R;
import com.zenbedor.ui.waterfall.ImageWorker;

import java.util.Map;

// 充值界面（人工)
public class ManChargeActivity extends BaseFragmentActivity {

	/**
	 * Sized 500x500; loads the QR code into the qrcode ImageView once requestInfo has a URL.
	 */
	ImageWorker m_imgWorker;
	/**
	 * Null until requestInfo's UI callback runs; after that it holds the "pic" value, which may be
	 * null or empty when the response lacks it.
	 */
	String qrurl;
	/**
	 * One listener for all three buttons, dispatching on the clicked view's id.
	 */
	View.OnClickListener onclick = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			if (v.getId() == R.id.returnbtn) {
				finish();
			} else if (v.getId() == R.id.copyuid) {
				// Concatenating with "" turns the user ID into the string that gets copied.
				String uids = "" + ModMgr.getUserMgr().getUserID();
				copyText(uids);
				BaseToast.show("社员号复制成功，转账后备注里要写上社员号");
			} else if (v.getId() == R.id.copyqr) {
				savepic(qrurl);
			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		m_imgWorker = new ImageWorker(this, 500, 500);
		setContentView(R.layout.mancharge_fragment);

		findViewById(R.id.returnbtn).setOnClickListener(onclick);
		findViewById(R.id.copyuid).setOnClickListener(onclick);
		findViewById(R.id.copyqr).setOnClickListener(onclick);

		TextView txview = (TextView) findViewById(R.id.userid);
		txview.setText("社员号：" + ModMgr.getUserMgr().getUserID());
		requestInfo();
	}

	/**
	 * The file name joins a fixed prefix, the current millisecond time and the URL's extension, so
	 * repeated saves get distinct files instead of overwriting one another.
	 */
	void savepic(String url) {
		final String path = KwDirs.getDir(10) + "wxqr"
				+ System.currentTimeMillis() + "."
				+ KwFileUtils.getFileExtension(url);
		HttpSession hs = new HttpSession();
		hs.asyncDownload(url, path, new IHttpNotify() {
			@Override
			public void IHttpNotifyStart(HttpSession session, int totalsize,
					HttpResult result) {
			}

			@Override
			public void IHttpNotifyProgress(HttpSession session,
					int totalsize, int currentsize, byte[] status, int speed) {
			}

			// The start, progress and failure callbacks are empty, so the user only gets feedback
			// when the download finishes.
			@Override
			public void IHttpNotifyFinish(HttpSession session, HttpResult result) {
				BaseToast.show("保存二维码成功");
				// Hands the saved file path to notifySystemImage after the toast.
				ApplicationUtils.notifySystemImage(path, "konweiqr");
			}

			@Override
			public void IHttpNotifyFailed(HttpSession session, HttpResult result) {
			}
		});
	}

	/**
	 * Uses the application context's clipboard service and replaces the current primary clip with
	 * a plain-text clip labelled "text".
	 */
	public void copyText(final String text) {
		ClipboardManager cb = (ClipboardManager) App.getInstance()
				.getSystemService(Context.CLIPBOARD_SERVICE);
		ClipData clipData = ClipData.newPlainText("text", text);
		cb.setPrimaryClip(clipData);
	}

	void requestInfo() {
		// The blocking HTTP call runs on a pool thread, and every view change is posted back
		// through syncRun, because views may only be touched on the UI thread.
		KwThreadPool.runThread(KwThreadPool.JobType.IMMEDIATELY, new Runnable() {
			public void run() {
				String urlfmt = "https://app-server.example/fuciyuanphp/getmusiclist.php?act=getchargeinfo&"
						+ UrlManagerUtils.getUrlSuffix();
				final String ret = HttpSession.getString(urlfmt);
				MessageManager.getInstance().syncRun(new MessageManager.Runner() {
					@Override
					public void call() {
						// A null or empty response only shows an error toast; the layout keeps its
						// defaults and qrurl stays unset.
						if (TextUtils.isEmpty(ret)) {
							BaseToast.show("网络发生错误，请稍后再试！");
							return;
						}
						
						Map<String, String> m = JsonUtils.jsonToMap(ret);
						if (m != null) {
							String strpic = m.get("pic");
							String strtext = m.get("text");
							ImageView im = (ImageView) findViewById(R.id.qrcode);
							// The image and the tip text are replaced only when their fields are
							// non-empty, so the layout's own content stays otherwise.
							if (!TextUtils.isEmpty(strpic)) {
								m_imgWorker.loadImage("", strpic, im);
							}
							TextView txt = (TextView) findViewById(R.id.chargetip);
							if (!TextUtils.isEmpty(strtext)) {
								txt.setText(strtext);
							}
							// Assigned even when "pic" is missing, so a later save uses whatever
							// the server sent.
							qrurl = strpic;
						}
					}
				});
			}
		});
		
	}


	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		// Stores the new intent so later getIntent calls return it; nothing on screen is reloaded.
		setIntent(intent);
	}

	@Override
	public void onConfigurationChanged(final Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
	}

	@Override
	protected void onResume() {
		super.onResume();
	}


	@Override
	public final boolean onKeyDown(final int keyCode, final KeyEvent event) {
		return super.onKeyDown(keyCode, event);
	}
}
