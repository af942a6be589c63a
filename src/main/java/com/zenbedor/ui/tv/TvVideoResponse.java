/*
 * Parsed page of one room's videos, read by TVlibFragment.openTv.
 */
package com.zenbedor.ui.tv;

import com.zenbedor.base.bean.TvData;

import java.util.ArrayList;

public class TvVideoResponse {
	public int iTotalPage = 1;
	public ArrayList<TvData> dataList = new ArrayList<TvData>();
}
