/*
 * Shows the splash ad screen and closes itself when the ad is done. If LocalADMgr says no splash
 * should show, the activity finishes at once. Otherwise SplashControl draws into the root view and
 * calls hideAD through its delegate when the ad ends.
 */
package com.zenbedor.konking;

import android.app.Activity;
import android.os.Build;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;

import com.zenbedor.base.config.LocalADMgr;
import com.zenbedor.base.config.SplashControl;
import com.zenbedor.ui.lib.FragmentControl;

public class SplashActivity extends Activity {
	SplashControl splashControl;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		View rootview=View.inflate(this, R.layout.activity_splash, null);
		setContentView(rootview);
		super.onCreate(savedInstanceState);
		if(LocalADMgr.getInstance().showSplash()){
			splashControl=new SplashControl();
			splashControl.showSplash((ViewGroup) rootview, this, false, new SplashControl.SplashDelegate() {
				@Override
				public void initUI() {
				}

				@Override
				public void hideAD() {
					SplashActivity.this.hideAD();
				}
			});
		}else{
			finish();
		}
	}
	void hideAD(){
		// isDestroyed exists only from API 17, so older devices finish without the check.
		if(Build.VERSION.SDK_INT >= 17) {
			if(!this.isDestroyed()) {
				this.finish();
			}
		}else{
			this.finish();
		}
	}
	@Override
	protected void onStart() {
		super.onStart();
	}

	@Override
	public final boolean onKeyDown(int keyCode, KeyEvent event) {
		// FragmentControl sees the key first; after that, back is consumed so the splash cannot be
		// skipped with it.
		if(FragmentControl.getInstance().onKeyDown(keyCode,event))
			return true;
		if(keyCode==KeyEvent.KEYCODE_BACK)		return true;
		return super.onKeyDown(keyCode, event);
	}

}
