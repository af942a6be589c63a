/*
 * Passes playback commands to the AudioPlayer singleton, and also keeps the saved play queue and a
 * sleep timer. playList plays a list and, unless the source is "radio", copies its items into the
 * current MusicList, then starts MusicService. loadMusic rebuilds playback from that list and the
 * position values stored in ConfMgr. closetimesec, startsettime and timerclosemusic together hold
 * the sleep timer, which setTimeStop, getStopTime, getStopTimeSec and closeTimeStop all read or
 * reset.
 */
package com.zenbedor.ui.music.service;

import com.zenbedor.base.bean.MusicItem;
import com.zenbedor.base.config.ConfMgr;
import com.zenbedor.base.log.LogMgr;
import com.zenbedor.base.utils.KwTimer;
import com.zenbedor.core.modulemgr.ModMgr;
import com.zenbedor.mod.list.MusicList;

import java.util.ArrayList;

public class MusicControl {
	/**
	 * Length of the sleep timer in seconds, as passed to setTimeStop.
	 */
	int closetimesec = 0;
	/**
	 * Time in wall-clock milliseconds when the timer was set; reset to 0 when the timer ends or is
	 * closed.
	 */
	long startsettime=0;
	private static MusicControl g_instance = null;
	/**
	 * Creates the instance lazily on first use; every caller shares the one timer state.
	 */
	public static MusicControl getInstance(){
		if (g_instance == null) {
			g_instance = new MusicControl();
		}
		return g_instance;
	}
	
	MusicControl() {
		
	}
	
	/**
	 * Playback starts before the saved list is updated, and the player service is started for
	 * every source, radio included.
	 */
	public void playList(ArrayList<MusicItem> list,int nSel,String from){
		AudioPlayer.getInstance().playList(list, nSel,from);
		if(!"radio".equals(from)){ // refresh the saved play queue
			MusicList musiclist= ModMgr.getListMgr().getCurrentMusicList();
			ArrayList<MusicItem> tudoulst = new ArrayList<MusicItem>();
			// Each item goes into the new list as the result of its own clone() call, not as the
			// caller's object.
			for (MusicItem item:list) {
				MusicItem music= item.clone();
				tudoulst.add(music);
			}
			musiclist.addall(tudoulst);
		}
		MusicService.startPlayerService();
	}
	
	public void addradiolist(ArrayList<MusicItem> list){
		AudioPlayer.getInstance().addradiolist(list);
	}
	
	// restore the saved play queue and position
	public void loadMusic(){
		MusicList musiclist= ModMgr.getListMgr().getCurrentMusicList();
		// An empty saved list means nothing is loaded or played.
		if (musiclist.size() == 0) {
			return;
		}
		int nCurSel = 0;
		int nCurDuration = ConfMgr.getIntValue("appconfig", "curduration", 0);
		int nCurPlayPos = ConfMgr.getIntValue("appconfig", "curplaypos", 0);
		int curmusicid = ConfMgr.getIntValue("appconfig", "curmusicid", 0);
		// The lookup uses a probe item that carries only the saved id. Only a positive index
		// changes the selection; any other result keeps index 0.
		if (curmusicid > 0) {
			MusicItem item = new MusicItem();
			item.id =curmusicid;
			int nIndex = musiclist.indexOfEx(item);
			if (nIndex > 0) {
				nCurSel = nIndex;
			}
		}
		ArrayList<MusicItem> tudoulst = musiclist.getMusicArr();
		// The "init" source tells AudioPlayer where this list came from.
		AudioPlayer.getInstance().playList(tudoulst, nCurSel,"init");
		// Set after playList, which starts a new current song at 0. Only tracks longer than 600000 ms
		// resume. Past 90% they restart, for example 1100000 > 1080000 on a 1200000 ms track gives 0.
		if (nCurDuration > 10 * 60 * 1000) {
			if (nCurPlayPos > nCurDuration * 0.9) {
				nCurPlayPos = 0;
			}
			AudioPlayer.getInstance().setCurPlayPos(nCurPlayPos, nCurDuration);// resume from the saved position
		}
	}

	public MusicItem getPlayMusic(){
		return AudioPlayer.getInstance().getPlayMusic();
	}
	
	public ArrayList<MusicItem> getPlayList(){
		return AudioPlayer.getInstance().getPlayList();
	}
	
	public void Pause(){
		LogMgr.writeserverlog("MusicControl Pause");
		AudioPlayer.getInstance().Pause();
	}
	
	public void removeMusicFromList(MusicItem tudou){
		AudioPlayer.getInstance().removeMusicFromList(tudou);
	}
	public void setPlayMode(int mode){
		AudioPlayer.getInstance().setPlayMode(mode);
	}
	public int getPlayMode(){
		return AudioPlayer.getInstance().getPlayMode();
	}
	
	public void Resume(){
		AudioPlayer.getInstance().Resume();
	}
	public void PlayOrResume() {
		AudioPlayer.getInstance().PlayOrResume();
	}
	public boolean isPlaying() {
		return AudioPlayer.getInstance().isPlaying();
	}
	
	public int getDuration() {
		return AudioPlayer.getInstance().getDuration();
	}
	public int getCurrentPosition() {
		return AudioPlayer.getInstance().getCurrentPosition();
	}
	public void seek(int ntime) {
		AudioPlayer.getInstance().seek(ntime);
	}
	public void nextMusic( ){
		AudioPlayer.getInstance().nextMusic();
	}
	public void preMusic() {
		AudioPlayer.getInstance().preMusic();
	}
	
	public void setSpeed(float fSpeed){
		AudioPlayer.getInstance().setSpeed(fSpeed);
	}
	public float getSpeed(){
		return AudioPlayer.getInstance().getSpeed();
	}
	
	// remaining minutes until the timed stop, or -1
	public int getStopTime() {
		// For example, with 1800 s set and 100 s elapsed, 1700 s remain, which is 28 minutes.
		// Under 60 s left, the method returns 1, so a running timer never shows 0.
		if (timerclosemusic == null) {
			return -1;
		}
		long n = (System.currentTimeMillis() - startsettime) / 1000;
		// Elapsed time below zero (the clock was set back) or a timer that has already run out
		// both give -1.
		if (n < 0 || closetimesec <= n) {
			return -1;
		}
		n = (closetimesec - n);
		if (n < 60) {
			return 1;
		}
		n = n / 60;
		return (int) n;
	}

	// remaining seconds until the timed stop, or -1
	public int getStopTimeSec() {
		if (timerclosemusic == null) {
			return -1;
		}
		long n = (System.currentTimeMillis() - startsettime) / 1000;
		if (n < 0 || closetimesec <= n) {
			return -1;
		}
		// For example, with 1800 s set and 100 s elapsed, the result is 1700.
		return (int) (closetimesec-n);
	}

	/**
	 * Non-null while a sleep timer is pending, and used as the "timer active" flag.
	 */
	KwTimer timerclosemusic=null;
	/**
	 * Does nothing while a timer is pending; to change the duration, call closeTimeStop first.
	 */
	public void setTimeStop(int nSec) {
		if (timerclosemusic != null) {
			return;
		}
		closetimesec = nSec;
		startsettime=System.currentTimeMillis();
		timerclosemusic = new KwTimer(new KwTimer.Listener(){
			@Override
			public void onTimer(KwTimer timer) {
				LogMgr.writeserverlog("setTimeStop onTimer");

				// Pauses playback and clears the timer state, so getStopTime returns -1 and a new
				// timer can be set.
				Pause();
				closeTimeStop();
				timerclosemusic = null;
				startsettime=0;
			}
		});
		// KwTimer.start receives milliseconds, so 1800 s becomes 1800000.
		timerclosemusic.start(closetimesec*1000);
	}
	
	public void closeTimeStop() {
		// Stops the pending timer and resets its state; with no timer pending, nothing happens.
		if (timerclosemusic != null) {
			timerclosemusic.stop();
			timerclosemusic = null;
			startsettime=0;
		}
	}
	
	public boolean isRadio() {
		return AudioPlayer.getInstance().isRadio();
	}

	public void stopRadio() {
		AudioPlayer.getInstance().stopRadio();
	}

}
