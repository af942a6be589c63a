/*
 * Holds one parsed page of follow feed entries. brefresh and bover start false, the total page
 * count starts at 1, and the list starts empty.
 */
package com.zenbedor.ui.emojinet.base.urlrequest;

import com.zenbedor.base.bean.FollowItem;

import java.util.ArrayList;

public class FollowResponse {
	public int iTotalPage = 1;
	public boolean brefresh = false;
	public boolean bover = false;
	public ArrayList<FollowItem> feedlist = new ArrayList<FollowItem>();
}
