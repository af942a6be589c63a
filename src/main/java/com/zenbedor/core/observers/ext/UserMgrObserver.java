/*
 * No-op adapter for IUserMgrObserver, letting a listener override only the login or profile events
 * it reacts to.
 */
package com.zenbedor.core.observers.ext;

import com.zenbedor.core.observers.IUserMgrObserver;

/**
 * A method added to IUserMgrObserver must get an empty body here as well, or every subclass of
 * this adapter stops compiling.
 */
public class UserMgrObserver implements IUserMgrObserver {

	@Override
	public void IUserMgrObserver_LoginSuccess() {
	}
	@Override
	public void IUserMgrObserver_AutoLoginSuccess() {
		
	}
	@Override
	public void IUserMgrObserver_LoginOut() {
		
	}

	@Override
	public void IUserMgrObserver_LoginFailed() {
		
	}

	@Override
	public void IUserMgrObserver_OpenVip(int vipStatus) {
		
	}

	@Override
	public void IUserMgrObserver_UpdateUserName() {
		
	}

	@Override
	public void IUserMgrObserver_UpdateUserPic() {
		
	}

	@Override
	public void IUserMgrObserver_RemoveAd(boolean showad) {
		
	}

	@Override
	public void IUserMgrObserver_RefreshInfo() {

	}

}
