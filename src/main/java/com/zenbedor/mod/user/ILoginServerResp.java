/*
 * Callback of a sign-in request; LoginHelper calls exactly one of the two methods per request.
 */
package com.zenbedor.mod.user;

/**
 * Answer of a sign-in: the account's login type, id, name and picture, or failure.
 */
public interface ILoginServerResp {
	public void onSuccess(int type, int id, String name, String pic);

	public void onFailed();
}
