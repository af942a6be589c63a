/*
 * No-op adapter for INewTagObserver; subclasses override only the counters they display.
 */
package com.zenbedor.core.observers.ext;

import com.zenbedor.core.observers.INewTagObserver;

public class NewTagObserver implements INewTagObserver {
	@Override
	public void INewTagObserver_UpdateNewFans(int newfans){

	}
	@Override
	public void INewTagObserver_UpdateCommentLikeAdd(int comlikeadd){

	}
	@Override
	public void INewTagObserver_UpdateMessage(int messagecount){

	}
	@Override
	public void INewTagObserver_CoinChange(int curCoin){

	}
	@Override
	public void INewTagObserver_UpdateComicOver(boolean missover) {

	}
	@Override
	public void INewTagObserver_ScoreChange(int score) {

	}
}
