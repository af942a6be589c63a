/*
 * Declares account callbacks for login success, auto-login, logout and failure, VIP status as an
 * int, name, picture and info refreshes, and ad removal.
 */
package com.zenbedor.core.observers;

import com.zenbedor.core.messagemgr.IObserverBase;

public interface IUserMgrObserver extends IObserverBase{
	public void IUserMgrObserver_LoginSuccess();
	public void IUserMgrObserver_AutoLoginSuccess();
	public void IUserMgrObserver_LoginOut();
	public void IUserMgrObserver_LoginFailed();
	public void IUserMgrObserver_OpenVip(int vipStatus);
	public void IUserMgrObserver_UpdateUserName();
	public void IUserMgrObserver_UpdateUserPic();
	public void IUserMgrObserver_RefreshInfo(); //刷新个人信息
	public void IUserMgrObserver_RemoveAd(boolean showad);
}
