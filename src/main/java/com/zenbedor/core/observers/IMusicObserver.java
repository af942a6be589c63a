/*
 * Declares player callbacks for the two-stage start, track change, completion, progress in
 * milliseconds, pause flag, seek completion, and the video completion and mute events.
 */
package com.zenbedor.core.observers;

import com.zenbedor.core.messagemgr.IObserverBase;

public interface IMusicObserver extends IObserverBase{
	public void IMusicObserver_PlayStart();//播放开始，url链接建立，此时进度条抖动状态
	public void IMusicObserver_PlayRealStart();//实际开播，此时进度条在路上运行
	public void IMusicObserver_ChangeMusic();//切换音乐
	public void IMusicObserver_PlayComplete();
	public void IMusicObserver_PlayProgress(int msec);
	public void IMusicObserver_PlayPause(boolean bpause);
	public void IMusicObserver_SeekComplete();
	public void IMusicObserver_VideoComplete();
	public void IMusicObserver_VideoMute(boolean bmute);

}
