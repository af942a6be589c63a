/*
 * Defines the user module: reads of the current account, setters that also persist, login and
 * logout, and server refreshes for VIP, admin rights and coins whose results reach observers.
 * onSuccess and onFailed have the same signatures as in ILoginServerResp, so the login result can
 * be passed straight through.
 */
package com.zenbedor.mod.user;

import android.app.Activity;

import com.zenbedor.base.bean.UserItem;
import com.zenbedor.core.modulemgr.IModuleBase;

/**
 * The signed-in user: login state, VIP, coins and admin rights. Changes are sent to
 * IUserMgrObserver (MessageID.OBSERVER_USERMGR).
 */
public interface IUserMgr extends IModuleBase {
	public boolean isLogin();

	public int getUserID();

	public UserItem getUserItem();

	public String getUserName();

	public String getUserPicUrl();

	public void setUserName(String name);

	public void setUserPicUrl(String url);

	public void setPhone(String phone);

	public String getDevice();

	// 打开登录界面
	public void Login(Activity act);

	// 登录界面的结果
	public void onSuccess(int loginType, int userId, String name, String picUrl);

	public void onFailed();

	public void logout();

	// 1为会员
	public int vipStatus();

	public String getVipDeadLine();

	public void checkVip();

	// 2超级管理员 4管理员
	public int getAdminType();

	public void checkAdmin();

	public boolean isforbiduser();

	public int getUserCoin();

	/**
	 * count is a signed change added to the current total, so a spend passes a negative number.
	 */
	public void changeCoinCount(int count);

	public void fetchcoininfo();

	public void changeScore(int score);

	public void buyvip(VipGood good, String pay, Activity act);

	public void buyCoin(CoinGood good, String pay, Activity act);
}
