/*
 * Declares a single radio callback for switching the background image.
 */
package com.zenbedor.core.observers;

import com.zenbedor.core.messagemgr.IObserverBase;

public interface IRadioObserver extends IObserverBase{
	
	/**
	 * 切换背景图片
	 * 
	 */
	public void IRadioObserver_Changebk();
}
