/*
 * Sets up the title bar and a JavaScript-enabled WebView in onCreate and loads the page only when
 * a url is given. BACK and onDestroy both deal with the same WebView field, which is nulled once
 * destroyed.
 */
package com.zenbedor.ui.social;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;

import com.zenbedor.konking.BaseActivity;
import com.zenbedor.konking.R;

/**
 * Shows one web page (protocols, policies, links in comments) inside the app. Extras: "url" the
 * page, "title" the text of the title bar. Links open in the same view; BACK goes back through
 * the pages first.
 */
public class BrowserActivity extends BaseActivity {
	WebView webView;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.browser_activity);
		Intent intent = getIntent();
		String url = intent.getStringExtra("url");
		String title = intent.getStringExtra("title");
		((TextView) findViewById(R.id.tv_Title)).setText(title == null ? "" : title);
		findViewById(R.id.returnbtn).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		webView = (WebView) findViewById(R.id.webview);
		webView.getSettings().setJavaScriptEnabled(true);
		// Loading the new url here and returning true keeps every tapped link inside this WebView
		// instead of handing it to another app.
		webView.setWebViewClient(new WebViewClient() {
			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String u) {
				view.loadUrl(u);
				return true;
			}
		});
		// With a missing or empty url the WebView stays blank, and only the title and close button
		// work.
		if (!TextUtils.isEmpty(url)) {
			webView.loadUrl(url);
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// The null check covers a key event arriving after onDestroy has cleared the field; with
		// no history, BACK falls through and closes the activity.
		if (keyCode == KeyEvent.KEYCODE_BACK && webView != null && webView.canGoBack()) {
			webView.goBack();
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	@Override
	protected void onDestroy() {
		// Destroying the WebView releases its resources; nulling the field makes later onKeyDown
		// calls skip it.
		if (webView != null) {
			webView.destroy();
			webView = null;
		}
		super.onDestroy();
	}
}
