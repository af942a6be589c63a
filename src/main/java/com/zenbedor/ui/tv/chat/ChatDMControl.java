/*
 * Sets up a scrolling bullet-comment overlay on a DanmakuView and feeds it single chat lines.
 * initDanMu must run first: it builds the shared DanmakuContext and stores the view that
 * startdanmu, stopdanmu and addDanmaku all use. startdanmu clears the view and prepares it with an
 * empty source; the prepared callback then starts drawing. addDanmaku injects each comment at the
 * view's current time, and stopdanmu hides the view and stops it only after a start and a finished
 * prepare.
 */
package com.zenbedor.ui.tv.chat;

import android.graphics.Color;
import android.text.TextUtils;
import android.view.View;

import com.zenbedor.base.uilib.ScreenUtility;
import com.zenbedor.core.messagemgr.MessageManager;

import java.util.HashMap;

import master.flame.danmaku.controller.DrawHandler;
import master.flame.danmaku.danmaku.model.BaseDanmaku;
import master.flame.danmaku.danmaku.model.DanmakuTimer;
import master.flame.danmaku.danmaku.model.IDanmakus;
import master.flame.danmaku.danmaku.model.android.DanmakuContext;
import master.flame.danmaku.danmaku.model.android.Danmakus;
import master.flame.danmaku.danmaku.parser.BaseDanmakuParser;
import master.flame.danmaku.ui.widget.DanmakuView;

public class ChatDMControl{

	DanmakuContext mDKContext;

	DanmakuView mDanmakuView;
	
	public void initDanMu(DanmakuView mDanmakuView)
	{		
		// Right-to-left scrolling comments are capped at 8 lines; other comment types keep the
		// library's default limit.
		HashMap<Integer, Integer> maxLinesPair = new HashMap<Integer, Integer>(16);
		maxLinesPair.put(BaseDanmaku.TYPE_SCROLL_RL, 8); 

		// Scrolling and top-fixed comments are both marked in the map handed to
		// preventOverlapping.
		HashMap<Integer, Boolean> overlappingEnablePair = new HashMap<Integer, Boolean>(16);
		overlappingEnablePair.put(BaseDanmaku.TYPE_SCROLL_RL, true);
		overlappingEnablePair.put(BaseDanmaku.TYPE_FIX_TOP, true);
		
		// 设置最大显示行数
		mDKContext = DanmakuContext.create();
		mDKContext.setDuplicateMergingEnabled(false).setScrollSpeedFactor(2f).setScaleTextSize(1.5f)
				.setMaximumLines(maxLinesPair)
				.preventOverlapping(overlappingEnablePair);
		this.mDanmakuView = mDanmakuView;
		this.mDanmakuView.setCallback(new DrawHandler.Callback() {
			
			@Override
			public void updateTimer(DanmakuTimer timer) {
			}
			
			@Override
			public void prepared() {
				// The start call is handed to MessageManager.syncRun rather than made directly
				// inside the prepared callback.
				MessageManager.getInstance().syncRun(new MessageManager.Runner(){

					@Override
					public void call() {
						mDanmakuView.start();
					}});
			}
			
			@Override
			public void drawingFinished() {
			}
			
			@Override
			public void danmakuShown(BaseDanmaku danmaku) {
			}
		});
		this.mDanmakuView.enableDanmakuDrawingCache(true);
	}
	/**
	 * Set by startdanmu and never cleared; stopdanmu calls stop() only once this is true and the
	 * view reports it is prepared.
	 */
	boolean bstart;
	public void startdanmu()
	{
		mDanmakuView.setVisibility(View.VISIBLE);
		bstart = true;
		mDanmakuView.removeAllDanmakus(true);

		BaseDanmakuParser parser = getDefaultDanmakuParser();

		mDanmakuView.prepare(parser, mDKContext);      
	}

	public static BaseDanmakuParser getDefaultDanmakuParser() {
		// The parser yields an empty Danmakus, so the view starts with nothing loaded and every
		// comment comes from addDanmaku.
		return new BaseDanmakuParser() {

			@Override
			protected IDanmakus parse() {
				return new Danmakus();
			}
		};
	}

	public void stopdanmu()
	{
		mDanmakuView.setVisibility(View.INVISIBLE);
		if (mDanmakuView != null && mDanmakuView.isPrepared() && bstart) {
			mDanmakuView.stop();
		}
	}
	/**
	 * 产生限定内容的弹幕
	 *
	 * @param str
	 *            弹幕内容
	 */
	public void addDanmaku(String str,boolean host) {
		if(TextUtils.isEmpty(str))
			return;
		BaseDanmaku danmaku = mDKContext.mDanmakuFactory.createDanmaku(BaseDanmaku.TYPE_SCROLL_RL);
		// createDanmaku may return null, and the line is then dropped without being shown.
		if (danmaku == null || mDanmakuView == null) {
			return;
		}
		danmaku.text = str;
		danmaku.padding = 5;
		danmaku.priority = 0;  // 可能会被各种过滤器过滤并隐藏显示
		danmaku.isLive = false;
        // Timing the comment at the view's current position makes it appear at once rather than at
        // a preset point in the stream.
        danmaku.setTime(mDanmakuView.getCurrentTime());
		danmaku.textSize =  ScreenUtility.sp2px(11f);
		danmaku.textColor = Color.WHITE;
		danmaku.textShadowColor = 0xFF333333;
		// Host lines differ only by a white border and by blue text in place of white.
		if(host)
		{
			danmaku.borderColor = Color.WHITE;
			danmaku.textColor = 0xFF4BA7F6;
		}
		mDanmakuView.addDanmaku(danmaku);

	}
}
