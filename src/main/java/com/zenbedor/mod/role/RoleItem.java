/*
 * Plain serializable data for one role; rid and botid are the fields RoleControl sends with each
 * chat.
 */
package com.zenbedor.mod.role;

import java.io.Serializable;

/**
 * An AI chat role offered in the music list.
 */
public class RoleItem implements Serializable {
	private static final long serialVersionUID = 1L;

	public int rid;
	public String botid;
	public String appkey;
	public String strname;
	public String strdes;
	public String coverurl;
	public String bkurl; // 聊天背景
}
