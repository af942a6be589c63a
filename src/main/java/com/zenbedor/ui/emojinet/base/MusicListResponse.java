/*
 * Holds one page of music lists with a total page count that defaults to one.
 */
package com.zenbedor.ui.emojinet.base;

import com.zenbedor.mod.list.MusicList;

import java.util.ArrayList;

public class MusicListResponse {
	public int iTotalPage = 1;
	public ArrayList<MusicList> dataList = new ArrayList<MusicList>();
}
