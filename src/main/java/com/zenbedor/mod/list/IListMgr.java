/*
 * Gives each saved list its own getter. The music lists share the MusicList type and both sheet
 * lists share SheetList, so they are told apart only by which getter returns them.
 */
package com.zenbedor.mod.list;

import com.zenbedor.core.modulemgr.IModuleBase;

/**
 * The app's saved lists, kept in the local database.
 */
public interface IListMgr extends IModuleBase {
	public AnimList getAnimList(); // 收藏的视频

	public MusicList getMusicList(); // 喜欢的歌曲

	public MusicList getDownMusicList(); // 下载的歌曲

	public MusicList getCurrentMusicList(); // 当前播放列表

	public SheetList getSheetList(); // 收藏的歌单

	public SheetList getHistorySheetList(); // 听过的歌单

	public TvList getTvList(); // 最近看的tv

	public RadioList getRadioList(); // 收藏的电台
}
