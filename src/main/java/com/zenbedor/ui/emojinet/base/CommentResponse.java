/*
 * Holds one parsed page of comments, split into an ordinary list and a hot list, with totals. Both
 * lists start empty, the totals default to one page and zero comments, and over starts at 0.
 */
package com.zenbedor.ui.emojinet.base;

import com.zenbedor.base.bean.CommentInfo;

import java.util.ArrayList;

public class CommentResponse {
	public int iTotalPage = 1;
	public int iTotalNum = 0;
	public int over = 0;
	public ArrayList<CommentInfo> commentList = new ArrayList<CommentInfo>();
	public ArrayList<CommentInfo> hotcommentList = new ArrayList<CommentInfo>();
}
