/*
 * Hosts one AnimPageFragment built from the intent's "anim" bundle. It forwards new intents and
 * key presses to that fragment. It also asks about wallpaper sound after request 101 succeeds, and
 * reports foreground time to TimeControl and LocalADMgr.
 */
package com.zenbedor.ui.video;

import android.app.Activity;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.KeyEvent;

import com.zenbedor.base.bean.VideoItem;
import com.zenbedor.base.config.LocalADMgr;
import com.zenbedor.base.uilib.AlertDialog;
import com.zenbedor.konking.BaseFragmentActivity;
import com.zenbedor.konking.R;
import com.zenbedor.mod.music.TimeControl;
import com.zenbedor.ui.wallpaper.utils.WallpaperUtil;

import java.io.Serializable;
import java.util.Date;

public class PlayAnimActivity extends BaseFragmentActivity	{
	AnimPageFragment fragment;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.picpreview_activity);
		// The "anim" extra is a Bundle. A Serializable under the same key is cast to VideoItem;
		// otherwise the whole bundle goes to newInstance.
		Bundle localBundle = getIntent().getBundleExtra("anim");		
		Serializable info= localBundle.getSerializable("anim");
		if(info==null) {fragment= AnimPageFragment.newInstance(localBundle);}
		else
		{
			fragment= AnimPageFragment.newInstance((VideoItem)info, "");
		}
		fragment.bInFragmentControl=false;
		FragmentManager fm =getSupportFragmentManager();
		FragmentTransaction transaction = fm.beginTransaction();
		transaction.add(R.id.container, fragment);
		transaction.commit();
		
	}
	// 音频服务从应用上下文获取
	protected void attachBaseContext(Context newBase) {
		// Only AUDIO_SERVICE is looked up through the application context; every other service
		// resolves through the wrapped context as usual.
		newBase = new ContextWrapper(newBase) {
			@Override
			public Object getSystemService(String name) {
				if (Context.AUDIO_SERVICE.equals(name))
					return getApplicationContext().getSystemService(name);
				return super.getSystemService(name);
			}
		};
		super.attachBaseContext(newBase);
	}
	 
	@Override
	protected void onNewIntent(Intent paramIntent) {
		super.onNewIntent(paramIntent);
		// setIntent comes first so that getIntent hands the fragment the new bundle.
		setIntent(paramIntent);
		if(fragment!=null) fragment.setIntent(getIntent().getBundleExtra("anim"));
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
	
		
	}
	
	private void getIntentData(Intent paramIntent) {
	
		
	}
	
	final public boolean onKeyDown(int keyCode, KeyEvent event)
        {
			// The fragment handles keys first, and a true return consumes the event.
			if(fragment.onKeyDown(keyCode, event)) return true;
            return  super.onKeyDown(keyCode, event);        	          
        }
	
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// After request 101 returns RESULT_OK, the dialog's buttons set the wallpaper setting
		// "wp_mute" to "false" or "true".
		if (requestCode == 101) {
			if (resultCode == Activity.RESULT_OK) {
				new AlertDialog.Builder(PlayAnimActivity.this)
						.setMessage("动态壁纸设置成功，是否要打开桌面声音？")
						.setPositiveButton("打开声音", mLsn0)
						.setNegativeButton("关闭声音", mLsn1).show();
			}
		}
	}
	
	DialogInterface.OnClickListener mLsn0 = new DialogInterface.OnClickListener() {
		public void onClick(DialogInterface dialog, int whichButton) {
			WallpaperUtil.updateWallpaperSetting(PlayAnimActivity.this,"wp_mute", "false");
		}
	};

	DialogInterface.OnClickListener mLsn1 = new DialogInterface.OnClickListener() {
		public void onClick(DialogInterface dialog, int whichButton) {
			WallpaperUtil.updateWallpaperSetting(PlayAnimActivity.this,"wp_mute", "true");
		}
	};
	
	long starttime;
	@Override
	protected void onResume() {
		super.onResume();	
		// The resume time in milliseconds is the start of the interval that onPause reports.
		starttime=new Date().getTime();
		TimeControl.getInstance().starttime();
	}
	
	@Override
	protected void onPause() {
		super.onPause();
		TimeControl.getInstance().stoptime();		
		long endtime=new Date().getTime();
		// Only a positive interval after a resume is counted, in whole seconds; a pause 90500 ms
		// after resume adds 90. Resetting starttime to 0 keeps a second pause without a resume
		// from adding again.
		if(endtime>starttime&&starttime>0)
		LocalADMgr.getInstance().addtime((int)((endtime-starttime)/1000));
		starttime=0;
	}
}
