/*
 * Shows the content that MessageWaterfall builds on a white feedlib_fragment layout, the same
 * shell as the private message fragment but without keeping the root view. MobclickAgent page
 * tracking starts with Tag when the view is created and ends in onDestroy. Resume and Pause only
 * defer to the base class.
 */
package com.zenbedor.ui.setting;

import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.zenbedor.konking.R;
import com.zenbedor.ui.lib.BaseSwipeFragment;
import com.zenbedor.ui.waterfall.MessageWaterfall;
import com.umeng.analytics.MobclickAgent;

public class RemindMsgFragment extends BaseSwipeFragment {
	public static final String Tag = "RemindMsgFragment";
	private MessageWaterfall mWaterfall;
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View v = inflater.inflate(R.layout.feedlib_fragment, container, false);
		v.setBackgroundColor(Color.WHITE);		
		mWaterfall = new MessageWaterfall();
		mWaterfall.createView(v);		
		MobclickAgent.onPageStart(Tag);		
		return v;
	}

	@Override
	public void Resume() {		
		super.Resume();
	}
	
	@Override
	public void Pause() {	
		super.Pause();
	}
	
	@Override
	public void onDestroy() {
		// Ends the page started in onCreateView; the Tag must match for the two calls to pair.
		MobclickAgent.onPageEnd(Tag);
		super.onDestroy();
	}
	
}
