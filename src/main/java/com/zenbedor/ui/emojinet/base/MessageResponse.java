/*
 * Holds parsed messages and a flag, bover, which starts false. The list starts empty, not null.
 */
package com.zenbedor.ui.emojinet.base;

import com.zenbedor.base.bean.MessageInfo;

import java.util.ArrayList;

public class MessageResponse {
	public boolean bover = false;
	public ArrayList<MessageInfo> msglist = new ArrayList<MessageInfo>();
}
