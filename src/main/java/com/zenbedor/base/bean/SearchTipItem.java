/*
 * Data holder for one search suggestion's text.
 */
package com.zenbedor.base.bean;

public class SearchTipItem {
	public String name;
}
