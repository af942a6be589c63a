/*
 * Holds one parsed page of users. It defaults to one total page and an empty list.
 */
package com.zenbedor.ui.emojinet.base;

import com.zenbedor.base.bean.UserItem;

import java.util.ArrayList;

public class UserResponse {
	public int iTotalPage = 1;
	public ArrayList<UserItem> arrList = new ArrayList<UserItem>();
}
