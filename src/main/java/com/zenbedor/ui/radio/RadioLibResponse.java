/*
 * Holds one parsed radio library page: page count (default 1), total count (default 0) and items.
 */
package com.zenbedor.ui.radio;

import com.zenbedor.base.bean.RadioItem;

import java.util.ArrayList;

public class RadioLibResponse {
	private final static long serialVersionUID = 1L;
	public int iTotalPage = 1;
	public int iTotalNum = 0;
	public ArrayList<RadioItem> dataList = new ArrayList<RadioItem>();
}
