/*
 * Hosts one SearchOtherFragment built from the "para" bundle of the launching intent, which
 * supplies the key, the tab used as category, and a return flag. Key presses go to the fragment
 * first. onStart and onStop report page start and end for Tag to analytics.
 */
package com.zenbedor.ui.search;

import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.support.v4.app.FragmentTransaction;
import android.view.KeyEvent;

import com.zenbedor.konking.BaseFragmentActivity;
import com.zenbedor.konking.R;
import com.umeng.analytics.MobclickAgent;

public class SearchActivity extends BaseFragmentActivity 
{
	public static final String Tag="SearchActivity";
	
	SearchOtherFragment fragment;
	@Override
	protected void onCreate(Bundle savedInstanceState) 
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.picpreview_activity);
		// The launching intent must carry the "para" bundle; if it does not, b is null and the
		// next line throws.
		Bundle b = getIntent().getBundleExtra("para");
		String key = b.getString("key");
		int cate = b.getInt("tab");
		int returnType = b.getInt("return");
		
		FragmentTransaction fts = getSupportFragmentManager().beginTransaction();
		fragment= SearchOtherFragment.newInstance(key, cate);
		// Only a value of 1 forces return. Any other value leaves the default, including a missing
		// entry, which getInt reads as 0.
		if(returnType==1)
		{
			fragment.setReturnForce(true);
		}
		fts.add(com.kwad.sdk.R.id.container,fragment);
		fts.commit();
		
	}
	@Override
	protected void onNewIntent(Intent intent) 
	{
		super.onNewIntent(intent);
		// Replaces the stored intent so later getIntent calls see the new one; the fragment
		// already shown is not rebuilt.
		setIntent(intent);
	}
	private void getIntentData(Intent intent)
	{
		
	}
	@Override
	public void onConfigurationChanged(Configuration newConfig) 
	{
		super.onConfigurationChanged(newConfig);
	}
	
	@Override
	protected void onResume() 
	{
		super.onResume();
	}


	@Override
	public final boolean onKeyDown(int keyCode, KeyEvent event) 
	{
		// The fragment gets the first chance at each key; if it returns true the key is consumed,
		// and otherwise the default activity handling runs.
		if(fragment.onKeyDown(keyCode, event))
		{
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	@Override
	protected void onStart() {
		MobclickAgent.onPageStart(Tag);
		super.onStart();
	}

	@Override
	protected void onStop() {
		MobclickAgent.onPageEnd(Tag);
		super.onStop();
	}
}
