/*
 * Observer callback, delivered through MessageManager, for when a video finishes playing.
 */
package com.zenbedor.core.observers;

import com.zenbedor.core.messagemgr.IObserverBase;

public interface IVideoObserver extends IObserverBase {

	// 视频播放完成
	public void IVideoObserver_PlayComplete();
}
