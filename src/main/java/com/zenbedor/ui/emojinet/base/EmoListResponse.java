/*
 * Holds one page of emoji items and a total page count that defaults to one.
 */
package com.zenbedor.ui.emojinet.base;

import com.zenbedor.base.bean.EmoItem;

import java.util.ArrayList;

public class EmoListResponse{
	public int iTotalPage = 1;
	public ArrayList<EmoItem> dataList = new ArrayList<EmoItem>();
}
