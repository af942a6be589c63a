/*
 * Data holder for one gift record with user, gift name, count and time.
 */
package com.zenbedor.base.bean;

public class GiftItem {
	public int id;
	public int uid;
	public int tid;
	public int type;
	public String uname;
	public String upic;
	public String giftname;
	public int giftcount;
	public String gifttime;
}
