/*
 * Data holder for one lyric entry of a song, with its author and tags.
 */
package com.zenbedor.base.bean;

public class LyricItem {
	public int id;
	public int sid; // 歌曲id
	public int uid;
	public String uname;
	public String strcontent;
	public String tags;
}
