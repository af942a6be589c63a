/*
 * Holds one parsed page of feed entries. It defaults to one page in total and an empty list.
 */
package com.zenbedor.ui.emojinet.base;

import com.zenbedor.base.bean.FollowItem;

import java.util.ArrayList;

public class FeedResponse {
	public int iTotalPage = 1;
	public ArrayList<FollowItem> feedlist = new ArrayList<FollowItem>();
}
