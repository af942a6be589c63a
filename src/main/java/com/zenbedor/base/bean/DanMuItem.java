/*
 * Data holder with an id, a text and a time in milliseconds, as its field comment gives.
 */
package com.zenbedor.base.bean;

public class DanMuItem {
	public int id;
	public String content;
	public int time; // 毫秒
}
