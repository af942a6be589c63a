/*
 * Public-field record of one private message: its ids, friend details, text, shared song, unread
 * count and time.
 */
package com.zenbedor.base.bean;

public class PrivateMsgInfo {
	public int rid;
	public int fromid;
	public int toid;
	public int friendid;
	public String fname;
	public String fpic;
	public String content;
	public MusicItem musicItem; // 分享的歌曲
	public int unreadsum;
	public String pubtime;
}
