/*
 * Data holder for one comic picture: its id and URL.
 */
package com.zenbedor.base.bean;

public class ComicPicItem {
	public String id;
	public String url;
}
