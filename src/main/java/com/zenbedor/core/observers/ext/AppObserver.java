/*
 * Gives an empty body to every IAppObserver callback, so a subclass overrides only the events it
 * needs, as MainActivity does with InitFinished alone. Because MessageManager delivers each
 * notification on the main thread, an override runs there and must not block it.
 */
package com.zenbedor.core.observers.ext;

import com.zenbedor.core.observers.IAppObserver;

public class AppObserver implements IAppObserver {

	@Override
	public void IAppObserver_PrepareExitApp() {

	}

	@Override
	public void IAppObserver_SDCardStateChanged(boolean available) {

	}

	@Override
	public void IAppObserver_OnBackground() {

	}

	@Override
	public void IAppObserver_OnForground() {

	}

	@Override
	public void IAppObserver_OnUpdateDatabase() {

	}

	@Override
	public void IAppObserver_setMinoStatus(boolean isshow) {

	}

	@Override
	public void IAppObserver_NetworkStateChanged(boolean isConnected, boolean isWifi) {

	}

	@Override
	public void IAppObserver_OnLowMemory() {

	}

	@Override
	public void IAppObserver_InitFinished() {

	}

	@Override
	public void IAppObserver_WelcomePageDisappear() {

	}

	@Override
	public void IAppObserver_OnNowplayingShow(boolean bshow) {

	}
}
