/*
 * Data holder for one comment; extending MessageInfo makes it a serializable CommonItem, so
 * comment lists can carry ad rows, and its own rid is kept apart from the inherited msgid.
 */
package com.zenbedor.base.bean;

import java.util.ArrayList;

public class CommentInfo extends MessageInfo {
	private static final long serialVersionUID = 1L;

	public String rid; // 评论id
	public String uid;
	public String username;
	public String userface;
	public String content;
	public String commenttime;
	public int favnum; // 点赞数
	public int index; // 楼层
	public int replyid;
	public int replyuid;
	public String replyusername;
	public String replycontent;
	public ArrayList<UserItem> mention; // @的用户
	public int picnum;
	public ArrayList<FeedPic> arrpics;
}
