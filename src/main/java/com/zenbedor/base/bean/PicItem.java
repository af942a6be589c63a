/*
 * Public-field record of one picture: its size, tags, channel, uploader and counts. The
 * constructor sets the type field inherited from FollowItem to 1 for every new instance.
 */
package com.zenbedor.base.bean;

public class PicItem extends FollowItem {
	private static final long serialVersionUID = 1L;

	public int id;
	public String url;
	public String thumb;
	public int width;
	public int height;
	public String tags;
	public int channelid;
	public String channelname;
	public int userid;
	public String username;
	public String userpic;
	public String usercontent;
	public String uploadtime;
	public int prefer;
	public int childnum;
	public int commentnum;

	public PicItem() {
		this.type = 1;
	}
}
