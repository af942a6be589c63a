/*
 * Serializable data holder for one item with its author, counters, load and local flags, an
 * optional MusicItem and a list of FileItem pictures that starts empty, never null.
 */
package com.zenbedor.base.bean;

import java.io.Serializable;
import java.util.ArrayList;

public class EmoItem implements Serializable {
	private static final long serialVersionUID = 1L;

	public int id;
	public int uid;
	public String uname;
	public String upic;
	public String title;
	public String des;
	public String thumb;
	public String thumbtype;
	public String pubtime;
	public int prefer;
	public int commentnum;
	public int nloadstat; // 图片加载状态
	public boolean blocal; // 本地未上传的表情
	public MusicItem musicItem; // 配的声音
	public ArrayList<FileItem> arrPics = new ArrayList<FileItem>();

	/**
	 * FileItem is an inner, non-static class, so each instance holds its enclosing EmoItem, is
	 * serialized along with it and is created as emo.new FileItem().
	 */
	public class FileItem implements Serializable {
		private static final long serialVersionUID = 1L;

		public String url;
		public String path; // 本地路径
		public String token; // 上传用的名字
		public String ext;
	}
}
