/*
 * Holds one page of comic entries with a total page count that starts at zero.
 */
package com.zenbedor.ui.emojinet.base;

import com.zenbedor.base.bean.ComicInfoBase;

import java.util.ArrayList;

public class HomePageResponse {
	public int iTotalPage = 0;
	public ArrayList<ComicInfoBase> funnyPicList = new ArrayList<ComicInfoBase>();
}
