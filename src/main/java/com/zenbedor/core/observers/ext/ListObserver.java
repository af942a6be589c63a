/*
 * No-op adapter for IListObserver: subclasses override only the list events they care about and
 * inherit empty bodies for the rest.
 */
package com.zenbedor.core.observers.ext;

import com.zenbedor.core.observers.IListObserver;
import com.zenbedor.mod.list.AnimList;
import com.zenbedor.mod.list.MusicList;
import com.zenbedor.mod.list.RadioList;
import com.zenbedor.mod.list.TvList;

/**
 * Every method here must match the interface exactly; a method added to IListObserver has to be
 * added here too, or this class and its subclasses stop compiling.
 */
public class ListObserver implements IListObserver {

	@Override
	public void IListObserver_insertList(int nIndex) {

	}

	@Override
	public void IListObserver_deleteList(int nIndex) {

	}

	@Override
	public void IListObserver_updateRadio(RadioList radiolist) {

	}

	@Override
	public void IListObserver_updateTv(TvList tvlist) {

	}

	@Override
	public void IListObserver_updateMusic(MusicList musiclist) {

	}

	@Override
	public void IListObserver_startLoad() {

	}

	@Override
	public void IListObserver_musiclistChange() {

	}

	@Override
	public void IListObserver_updateAnim(AnimList animList) {
		
	}

	@Override
	public void IListObserver_loadComplete() {
		
	}

}
