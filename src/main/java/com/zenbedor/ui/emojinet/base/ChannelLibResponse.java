/*
 * Holds one parsed page of picture channels. The total page count defaults to 1 and the list
 * starts empty, not null.
 */
package com.zenbedor.ui.emojinet.base;

import com.zenbedor.base.bean.PicChannelItem;

import java.util.ArrayList;

public class ChannelLibResponse {
	public int iTotalPage = 1;
	public ArrayList<PicChannelItem> funnyPicList = new ArrayList<PicChannelItem>();
}
