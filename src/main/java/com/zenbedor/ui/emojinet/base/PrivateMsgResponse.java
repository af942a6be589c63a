/*
 * Holds one page of private messages with the total page count and a bover flag.
 */
package com.zenbedor.ui.emojinet.base;

import com.zenbedor.base.bean.PrivateMsgInfo;

import java.util.ArrayList;

public class PrivateMsgResponse {
	public int iTotalPage = 1;
	public boolean bover;
	public ArrayList<PrivateMsgInfo> msglist = new ArrayList<PrivateMsgInfo>();
}
