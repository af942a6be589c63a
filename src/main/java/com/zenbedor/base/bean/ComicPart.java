/*
 * Data holder for one part of a comic; its type enum has one constant, which valueOf(int) returns
 * for every number.
 */
package com.zenbedor.base.bean;

public class ComicPart {
	public String id;
	public int index;
	public COMIC_PART_TYPE type;
	public int pageSum;
	public String name;
	public String sectionurl;

	public enum COMIC_PART_TYPE {
		COMIC_PART_NORMAL;

		public static COMIC_PART_TYPE valueOf(int n) {
			return COMIC_PART_NORMAL;
		}
	}
}
