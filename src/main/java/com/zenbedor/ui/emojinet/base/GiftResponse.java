/*
 * Holds one page of gift items with the total page count and the total item count.
 */
package com.zenbedor.ui.emojinet.base;

import com.zenbedor.base.bean.GiftItem;

import java.util.ArrayList;

public class GiftResponse{
	public int iTotalPage = 1;
	public int iTotalNum =0;
	public ArrayList<GiftItem> arrList = new ArrayList<GiftItem>();
}
