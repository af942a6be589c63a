/*
 * Data holder with id, description, URL, duration, status and time.
 */
package com.zenbedor.base.bean;

public class TvData {
	public int id;
	public String des;
	public String url;
	public int dur;
	public int stat;
	public String ptime;
}
