/*
 * Plain data holder for a comic's details and its list of parts; it has no behaviour, other code
 * fills and reads the public fields directly, and type and area use the single-constant enums of
 * ComicDef.
 */
package com.zenbedor.base.bean;

import java.util.ArrayList;

public class ComicInfoBase {
	public String rid;
	public String name;
	public String intro;
	public String thumbnailImg;
	public String cartoonist;
	public String updateTime;
	public String nextUpdateTime;
	public String source;
	public String recentPart;
	public int favoriteNum;
	public int watchNum;
	public int ranking;
	public int workVersion;
	public float score;
	public int scoreNum;
	public boolean bLine;
	public boolean bEnd;
	public ComicDef.COMIC_TYPE type;
	public ComicDef.COMIC_AREA area;
	public ArrayList<ComicPart> arrComicParts;
}
