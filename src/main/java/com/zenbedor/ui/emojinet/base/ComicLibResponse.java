/*
 * Holds one parsed page of comics. The total page count defaults to one and the list starts empty,
 * not null.
 */
package com.zenbedor.ui.emojinet.base;

import com.zenbedor.base.bean.ComicInfoBase;

import java.util.ArrayList;

public class ComicLibResponse {
	public int iTotalPage = 1;
	public ArrayList<ComicInfoBase> funnyPicList = new ArrayList<ComicInfoBase>();
}
