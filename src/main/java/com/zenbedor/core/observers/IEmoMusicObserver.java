/*
 * Declares four playback callbacks: a start once the link is set up, a real start once playback
 * runs, completion, and a pause flag.
 */
package com.zenbedor.core.observers;

import com.zenbedor.core.messagemgr.IObserverBase;

public interface IEmoMusicObserver extends IObserverBase{
	public void IEmoMusicObserver_PlayStart();//播放开始，url链接建立，此时进度条抖动状态
	public void IEmoMusicObserver_PlayRealStart();//实际开播，此时进度条在路上运行
	public void IEmoMusicObserver_PlayComplete();
	public void IEmoMusicObserver_PlayPause(boolean bpause);
}
