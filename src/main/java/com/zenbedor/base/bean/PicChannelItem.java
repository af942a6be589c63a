/*
 * Plain public-field record of one picture channel: id, name, thumb and picsurl.
 */
package com.zenbedor.base.bean;

public class PicChannelItem {
	public int id;
	public String name;
	public String thumb;
	public String picsurl;
}
