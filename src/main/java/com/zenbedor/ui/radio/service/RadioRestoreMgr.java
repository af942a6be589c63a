/*
 * Manages the list of saved radio stations held in the list module, plus a separate in-memory list
 * kept only by this object. addRadio and removeRadio edit the saved list and then notify
 * OBSERVER_LIST listeners with the updated list. Both lists find entries with indexOfEx, so an
 * item counts as present whenever indexOfEx matches it, whether or not it is the same object.
 */
package com.zenbedor.ui.radio.service;

import com.zenbedor.base.bean.RadioItem;
import com.zenbedor.core.messagemgr.MessageID;
import com.zenbedor.core.messagemgr.MessageManager;
import com.zenbedor.core.modulemgr.ModMgr;
import com.zenbedor.core.observers.IListObserver;
import com.zenbedor.mod.list.RadioList;

public class RadioRestoreMgr {
	private static RadioRestoreMgr g_instance;
	/**
	 * Exists only in memory; addDakaRadio fills it and isDakaRadio reads it.
	 */
	RadioList dakalist = new RadioList();
	public static RadioRestoreMgr getInstance() {
		if(g_instance == null) 
			g_instance = new RadioRestoreMgr();
		return g_instance;
	}
	
	/**
	 * Moves a saved station to the end instead of duplicating it. When more than 30 entries remain
	 * after that, the first (oldest) one is dropped, and then the item is appended with its
	 * storage id reset to 0.
	 */
	public void addRadio(RadioItem item) {
		final RadioList tvlist = ModMgr.getListMgr().getRadioList();
		int ind = tvlist.indexOfEx(item);
		if(ind>=0) {
			tvlist.remove(ind);
		}
				
		if(tvlist.size()>30) {
			tvlist.remove(0);
		}
		item.setStorageID(0);
		tvlist.add(item);
		
		MessageManager.getInstance().syncNotify(MessageID.OBSERVER_LIST, new MessageManager.Caller<IListObserver>() {
			@Override
			public void call() {
				ob.IListObserver_updateRadio(tvlist);
			}
		});
	}
	
	/**
	 * Listeners are notified only when the item was actually found and removed.
	 */
	public void removeRadio(RadioItem item) {
		final RadioList tvlist = ModMgr.getListMgr().getRadioList();
		int ind = tvlist.indexOfEx(item);
		if(ind>=0) {
			tvlist.remove(ind);
			
			MessageManager.getInstance().syncNotify(MessageID.OBSERVER_LIST, new MessageManager.Caller<IListObserver>() {
				@Override
				public void call() {
					ob.IListObserver_updateRadio(tvlist);
				}
			});
		}
	}
	
	public boolean isRestoreRadio(RadioItem item) {
		return ModMgr.getListMgr().getRadioList().indexOfEx(item)>=0;		
	}
	
	public boolean isDakaRadio(RadioItem item) {
		return dakalist.indexOfEx(item)>=0;		
	}
	
	/**
	 * Ignores duplicates; otherwise resets the storage id and appends.
	 */
	public void addDakaRadio(RadioItem item) {
		if(isDakaRadio(item))
			return;
		
		item.setStorageID(0);
		dakalist.add(item);
	}
}
