/*
 * Enums for a comic's type and area; each valueOf(int) ignores its argument and returns the one
 * constant.
 */
package com.zenbedor.base.bean;

public class ComicDef {

	public enum COMIC_TYPE {
		COMIC_TYPE_DANMEI;

		public static COMIC_TYPE valueOf(int n) {
			return COMIC_TYPE_DANMEI;
		}
	}

	public enum COMIC_AREA {
		COMIC_AREA_JAPAN;

		public static COMIC_AREA valueOf(int n) {
			return COMIC_AREA_JAPAN;
		}
	}
}
