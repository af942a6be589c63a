/*
 * Parsed page of TV rooms; iTotalPage (default 1) sets the dispatcher's page count.
 */
package com.zenbedor.ui.tv;

import com.zenbedor.base.bean.TvItem;

import java.util.ArrayList;

public class TvLibResponse {
	public int iTotalPage = 1;
	public int iTotalNum = 0;
	public ArrayList<TvItem> dataList = new ArrayList<TvItem>();
}
