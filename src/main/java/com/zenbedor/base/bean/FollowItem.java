/*
 * Base row of follow lists; the storage ID defaults to 0 with a setter that does nothing, and
 * hashCodeEx falls back to hashCode(), until a subclass such as MusicItem overrides them.
 */
package com.zenbedor.base.bean;

/**
 * A row of a follow/feed list. type tells the kind of content: 0 feed post (TestItem2), 1 picture
 * (PicItem), 2 video (VideoItem), 3 music (MusicItem).
 */
public class FollowItem extends CommonItem {
	private static final long serialVersionUID = 1L;

	public int type;
	public int followid;

	public long getStorageID() {
		return 0;
	}

	public void setStorageID(long dbID) {
	}

	public int hashCodeEx() {
		return hashCode();
	}
}
