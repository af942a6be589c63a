/*
 * Holds one parsed page of videos with page and item totals. The totals default to 1 and 0, and
 * the list starts empty.
 */
package com.zenbedor.ui.emojinet.base;

import com.zenbedor.base.bean.VideoItem;

import java.util.ArrayList;

public class VideoResponse {
	public int iTotalPage = 1;
	public int iTotalNum = 0;
	public ArrayList<VideoItem> videoList = new ArrayList<VideoItem>();
}
