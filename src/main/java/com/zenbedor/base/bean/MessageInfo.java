/*
 * Base of reminder messages; cid ties a message to the content it concerns, whose kind is in type.
 */
package com.zenbedor.base.bean;

/**
 * A reminder message; type is the kind of content it refers to (as in FollowItem).
 */
public class MessageInfo extends CommonItem {
	private static final long serialVersionUID = 1L;

	public int type;
	public int msgid;
	public int cid; // 所属内容的id
}
