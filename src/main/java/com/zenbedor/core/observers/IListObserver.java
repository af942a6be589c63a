/*
 * Declares list callbacks: index-based insert and delete notices, one update callback per list
 * type, and notices for load start, music-list change and load completion.
 */
package com.zenbedor.core.observers;

import com.zenbedor.core.messagemgr.IObserverBase;
import com.zenbedor.mod.list.AnimList;
import com.zenbedor.mod.list.MusicList;
import com.zenbedor.mod.list.RadioList;
import com.zenbedor.mod.list.TvList;

public interface IListObserver extends IObserverBase{

	public void IListObserver_insertList(int nIndex);
	public void IListObserver_deleteList(int nIndex);
	
	public void IListObserver_updateRadio(RadioList radiolist);
	public void IListObserver_updateTv(TvList tvlist);
	public void IListObserver_updateMusic(MusicList musiclist);
	public void IListObserver_updateAnim(AnimList animList);
	
	public void IListObserver_startLoad();
	public void IListObserver_musiclistChange();
	public void IListObserver_loadComplete();
}
