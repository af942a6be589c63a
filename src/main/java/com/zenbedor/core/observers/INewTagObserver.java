/*
 * Declares badge callbacks that each pass the new count or value as an int, plus a boolean
 * callback for when a comic update ends.
 */
package com.zenbedor.core.observers;

import com.zenbedor.core.messagemgr.IObserverBase;

/**
 用来更新新消息提示
 */
public interface INewTagObserver extends IObserverBase{
	public void INewTagObserver_UpdateNewFans(int newfans); //关注我的人
	public void INewTagObserver_UpdateCommentLikeAdd(int comlikeadd); //新评论点赞
	public void INewTagObserver_UpdateMessage(int messagecount); //新消息 

	public void INewTagObserver_CoinChange(int coinnum); //漫画金币变化
	public void INewTagObserver_UpdateComicOver(boolean missover); //更新漫画结束

	public void INewTagObserver_ScoreChange(int score);


}
