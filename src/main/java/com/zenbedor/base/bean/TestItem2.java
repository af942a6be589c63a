/*
 * Feed post row; the constructor sets type 0 so FollowItem lists can tell it apart from picture,
 * video and music rows.
 */
package com.zenbedor.base.bean;

import java.util.ArrayList;

/**
 * A feed post.
 */
public class TestItem2 extends FollowItem {
	private static final long serialVersionUID = 1L;

	public int id;
	public int uid;
	public String uname;
	public String upic;
	public String content;
	public String tags;
	public String pubtime;
	public int prefer;
	public int commentnum;
	public int readnum;
	public int parentid;
	public int feedtype;
	public boolean bbrief;
	public int picnum;
	public ArrayList<FeedPic> arrpics;

	public TestItem2() {
		this.type = 0;
	}
}
