/*
 * Public fields with no behaviour; every string starts null and uid starts at 0, so readers check
 * them before use.
 */
package com.zenbedor.ui.tv.chat;

import com.zenbedor.base.bean.UserItem;

import java.util.ArrayList;

/**
 * One message of the chat room: strtype is the message type (say, login, logout, ...).
 */
public class ChatMessageInfo {
	public String strtype;
	public String strfunc;
	public String strcontent;
	public String strtime;
	public String strname;
	public String strclientid;
	public int uid;
	public String upic;
	public ArrayList<UserItem> arrusers; // 房间里的用户
}
