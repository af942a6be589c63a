/*
 * Serializable data holder for one feed picture: id, URL and thumbnail URL.
 */
package com.zenbedor.base.bean;

import java.io.Serializable;

public class FeedPic implements Serializable {
	private static final long serialVersionUID = 1L;

	public int id;
	public String url;
	public String thumb;
}
