/*
 * Serializable page of music items with a total page count; musiclistarr and rolelist start as
 * null, unlike videoList, so readers must check them before use.
 */
package com.zenbedor.ui.emojinet.base;

import com.zenbedor.base.bean.MusicItem;
import com.zenbedor.mod.list.MusicList;
import com.zenbedor.mod.role.RoleItem;

import java.io.Serializable;
import java.util.ArrayList;

public class MusicResponse implements Serializable{
	private static final long serialVersionUID = 1L;
	public int iTotalPage = 1;
	public  ArrayList<MusicItem> videoList = new ArrayList<MusicItem>();
	public  ArrayList<MusicList> musiclistarr = null;
	public  ArrayList<RoleItem> rolelist = null;
}
