/*
 * Declares the app-wide callbacks that MessageManager delivers on OBSERVER_APP; App raises
 * PrepareExitApp from exitApp and OnLowMemory from onLowMemory.
 */
package com.zenbedor.core.observers;

import com.zenbedor.core.messagemgr.IObserverBase;

public interface IAppObserver extends IObserverBase{

	// 主动退出app
	public void IAppObserver_PrepareExitApp(); 
	public void IAppObserver_SDCardStateChanged(boolean available); // sd卡状态改变

	public void IAppObserver_OnBackground();
	public void IAppObserver_OnForground();
	public void IAppObserver_OnUpdateDatabase();
	
	
	public void IAppObserver_setMinoStatus(boolean isshow);
	// 网络连接状态发生变化
	// isConnected 是否已经连接
	// isWifi 是否是wifi
	public void IAppObserver_NetworkStateChanged(boolean isConnected, boolean isWifi);
	public void IAppObserver_OnLowMemory();
	public void IAppObserver_InitFinished();
	public void IAppObserver_WelcomePageDisappear();
	public void IAppObserver_OnNowplayingShow(boolean bshow);
}
