/*
 * Plain holder of an article's title and address in public fields.
 */
package com.zenbedor.ui.weixin;

/**
 * An article pushed to the app: its title and page address.
 */
public class WebItem {
	public String title;
	public String url;
}
