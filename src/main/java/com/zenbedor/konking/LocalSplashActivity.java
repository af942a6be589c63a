/*
 * Opens the splash ad's page in the browser screen, after copying the ad title into the extra the
 * browser expects.
 */
package com.zenbedor.konking;

import android.os.Bundle;

import com.zenbedor.ui.social.BrowserActivity;

/**
 * Web page of a local splash ad: the browser page, with the ad's title given as extra "t".
 */
public class LocalSplashActivity extends BrowserActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// Copied before super.onCreate, so the browser page already finds "title" set when it
		// starts.
		getIntent().putExtra("title", getIntent().getStringExtra("t"));
		super.onCreate(savedInstanceState);
	}
}
