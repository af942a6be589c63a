/*
 * Runs one shared audio player that wraps a single Android MediaPlayer, holds a playlist both in
 * the order it was given and in play order (shuffled in random mode), and handles playback, track
 * advance, saved position and timed ad interruptions. play() first does bookkeeping: the long-play
 * ad gate, play logging and choosing a local or proxied URL. It then resets the player and
 * prepares it asynchronously; onPreparedFunc starts playback and onCompletionFunc moves to the
 * next item and calls play() again. A one-second timer, created on the first play, saves the
 * position every five ticks and counts seconds played to decide when to pause for a mid-play ad.
 * When an ad finishes, the ad delegates resume or restart playback, and each state change is
 * broadcast to music observers through MessageManager.
 */
package com.zenbedor.ui.music.service;

import android.content.res.AssetFileDescriptor;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.Build;
import android.text.TextUtils;

import com.zenbedor.base.bean.MusicItem;
import com.zenbedor.base.config.ConfMgr;
import com.zenbedor.base.config.LocalADMgr;
import com.zenbedor.base.log.LogMgr;
import com.zenbedor.base.uilib.BaseToast;
import com.zenbedor.base.utils.KwDate;
import com.zenbedor.base.utils.KwFileUtils;
import com.zenbedor.base.utils.KwTimer;
import com.zenbedor.core.messagemgr.MessageID;
import com.zenbedor.core.messagemgr.MessageManager;
import com.zenbedor.core.modulemgr.ModMgr;
import com.zenbedor.core.observers.IMusicObserver;
import com.zenbedor.konking.App;
import com.zenbedor.mod.music.TimeControl;
import com.zenbedor.ui.music.DownMusicMgr;
import com.zenbedor.ui.music.MusicLikeMgr;
import com.zenbedor.umengkit.UmengEventTracker;
import com.umeng.analytics.MobclickAgent;

import java.io.File;
import java.util.ArrayList;
import java.util.Date;
import java.util.Random;

import tv.danmaku.ijk.media.player.IMediaPlayer;

/**
 * Implements both the IMediaPlayer and MediaPlayer listener sets, and each pair forwards to the
 * same private handler; initplayer registers only the MediaPlayer listeners.
 */
public class AudioPlayer implements IMediaPlayer.OnCompletionListener , IMediaPlayer.OnInfoListener
                , IMediaPlayer.OnPreparedListener , IMediaPlayer.OnErrorListener
                , IMediaPlayer.OnSeekCompleteListener, MediaPlayer.OnPreparedListener
                , MediaPlayer.OnInfoListener , MediaPlayer.OnErrorListener
                , MediaPlayer.OnSeekCompleteListener , MediaPlayer.OnCompletionListener
                , DramaAdControl.DramaAdDelegate {
	
	/**
	 * Play order, which is a shuffled copy in random mode; curIndex indexes this list, while
	 * originmusiclist keeps the order the caller gave.
	 */
	ArrayList<MusicItem> musiclist = new ArrayList<MusicItem>();
	MediaPlayer player = null;
	boolean bradio = false;
	int curIndex;
	MusicItem curItem;

	/**
	 * In PLAYMODE_SINGLE, onCompletionFunc replays curItem instead of advancing.
	 */
	private int playMode = PLAYMODE_CICLELIST;
	public static int PLAYMODE_SINGLE = 1;
	public static int PLAYMODE_CICLELIST = 2;
	public static int PLAYMODE_RAND = 3;
	/**
	 * retrytime allows one re-prepare per play() call; errortime counts failures and is reset by a
	 * successful prepare, and once it reaches 5 completion stops auto-advancing.
	 */
	int retrytime = 0;
	int errortime = 0;
	/**
	 * Set to IDLE after every reset and to START in onPreparedFunc; getDuration, saveCurPlayPos
	 * and seek check it so they never query or seek an unprepared player.
	 */
	int mplaystat = PLAY_STAT_IDLE;
	static final int PLAY_STAT_IDLE = 0;
	static final int PLAY_STAT_START = 1;
	
	KwTimer playtimer = null;
	/**
	 * Seconds actually played since the last startplaytimer call or finished mid-play ad; the
	 * timer only counts while isPlaying() is true.
	 */
	int adplaytime = 0;
	int savetime = 0;
	ArrayList<MusicItem> originmusiclist = new ArrayList<MusicItem>();
	/**
	 * Both values are minutes and are reloaded from config on each play(): items of middur*60
	 * seconds or less get no mid-play ad, and midadmin caps how long to play before one.
	 */
	int middur = 20;
	int midadmin = 15;
	int oldplayMode;
	/**
	 * Ids already reported in this process, so a repeated play of an unliked item is tracked with
	 * blog false.
	 */
	ArrayList<Integer> logplay = new ArrayList<Integer>();
	/**
	 * Epoch milliseconds when the current listening span began; 0 means no span is open, so
	 * upcurplaytime credits nothing.
	 */
	long mstarttime = 0;
	String source;
	boolean playsuccess;
	private static AudioPlayer g_instance;
	AudioFocusManager audioFocusManager;
	boolean bMidAdPause;
	public static AudioPlayer getInstance(){
		if ( null == g_instance ) {
			g_instance = new AudioPlayer();
		}
		return g_instance;
	}

	/**
	 * After a mid-play ad it preloads the next reward ad, and only when the ad completed does it
	 * reset the play counter and resume playback that the ad paused.
	 */
	DramaAdControl.DramaAdDelegate midaddelegate  = new DramaAdControl.DramaAdDelegate() {
		@Override
		public void onADFinish(boolean bfinished) {
			DramaAdControl.getInstance().readyRewardAd();
			if ( bfinished) {
				adplaytime = 0;
				if ( bMidAdPause ){
					bMidAdPause = false;
					Resume();
				}
			}
		}
	};

	/**
	 * Runs every second. As an example with midadmin 15 and a 1800 s item, adlimit is 900 because
	 * 1200 is not smaller, so the ad fires while adplaytime is between 900 and 1620; for a 1200 s
	 * item, two thirds gives 800, so the window is 800 to 1020.
	 */
	KwTimer.Listener listener = new KwTimer.Listener() {
		@Override
		public void onTimer(KwTimer timer) {
			if ( !isPlaying() ) {
				return;
			}
			savetime ++;
			if ( savetime >= 5 ) {
				savetime = 0;
				saveCurPlayPos();
			}
			adplaytime++;
			if ( LocalADMgr.getInstance().showMidDramaAD() == false ) {
				return;
			}
			// With the default middur of 20, only items longer than 1200 s are considered.
			if ( curItem == null || curItem.duration <= 60*middur ) {
				return;
			}
			int uid = ModMgr.getUserMgr().getUserID();
			// No mid-play ad when the logged-in user id equals the item's uid.
			if ( uid > 0 && uid == curItem.uid ) {
				return;
			}
			// In the VIP-tip variant the threshold is two thirds of the duration; if getDuration
			// returns 0, the threshold is 0 and the tip shows on the next playing tick.
			if (ConfMgr.getBoolValue("appconfig","showdramaviptip",false)){
				int duration = getDuration() / 1000;
				if ( duration > 0 ) {
					duration = duration * 2 / 3;
				}
				if ( adplaytime > duration) {
					// The cue sound starts first, then Pause saves the position, and the flag
					// makes Resume and seek show the tip again instead of playing.
					playAdAudio();
					Pause();
					bMidAdPause = true;
					DramaAdControl.getInstance().showDramaVipTip(midaddelegate);
				}

				return;
			}

			int duration = getDuration() / 1000;
			int adlimit = 60*midadmin;
			int _1_3 = duration * 2 / 3;
			if ( duration > 0 && _1_3 < adlimit ) {
				adlimit = _1_3;
			}
			// The upper bound keeps ads out of the last 180 seconds of the item.
			if ( adplaytime > adlimit && adplaytime < duration - 180 ) {
				if ( DramaAdControl.getInstance().isADReady()){
					playAdAudio();
					Pause();
					bMidAdPause = true;
					DramaAdControl.getInstance().showDramaADTip(midaddelegate);
				}
			}
		}
	};

	int curPlayNum = -1;
	long curplaytime;
	String strinitdramadate = "";
	/**
	 * Creates the MediaPlayer only once but builds a new AudioFocusManager on every call, and
	 * play() calls this every time.
	 */
	public void initplayer(){

		if ( null == player ) {
			player = new MediaPlayer();
			player.setOnPreparedListener(this);
			player.setOnCompletionListener(this);
            player.setOnInfoListener(this);
			player.setOnErrorListener(this);
			player.setOnSeekCompleteListener(this);
			nspeed = 1.0f;
		}
		audioFocusManager = new AudioFocusManager(App.getInstance());
	}

	public void setVolume(float left, float right){
		if ( null == player ) {
			return;
		}
		player.setVolume(left, right);
	}

	float nspeed;
	/**
	 * On API 23 and later, setting playback params on a paused player starts it, so it is paused
	 * again; on older versions the speed is only stored.
	 */
	public void setSpeed( float n){
		if ( null == player ) {
			return;
		}
		if ( Build.VERSION.SDK_INT >= Build.VERSION_CODES.M ) {
			if ( player.isPlaying()) {
				player.setPlaybackParams(player.getPlaybackParams().setSpeed(n));

			} else {
				player.setPlaybackParams(player.getPlaybackParams().setSpeed(n));
				player.pause();
			}
		}
		nspeed = n;
	}
	public float getSpeed(){
		return nspeed;
	}

	/**
	 * The timer is created once and never stopped here; each call only restarts the ad play-time
	 * count.
	 */
	private void startplaytimer(){
		if ( null == playtimer ) {
			playtimer = new KwTimer(listener);
			playtimer.start(1000);
		}
		adplaytime = 0;
	}

	/**
	 * If countPlayMusicNum shows an ad tip, playback is deferred and onADFinish calls play() again
	 * once the ad completes.
	 */
	public void play(){
		if ( curItem == null ) {
			return;
		}
		retrytime = 0;
		playsuccess = false;
		middur = ConfMgr.getIntValue("appconfig", "midaddur", middur);
		midadmin = ConfMgr.getIntValue("appconfig", "midadmin", midadmin);
		if (countPlayMusicNum()){
			return;
		}
		boolean blog;
		// Logged as a new play only the first time in this process that an unliked item is played.
		blog = !MusicLikeMgr.getInst().isMusicLiked(curItem);
		if ( blog ) {
			if ( logplay.contains(curItem.id)) {
				blog = false;
			}
			else {
				logplay.add(curItem.id);
			}
		}
		// Credits the span of the previous item to LocalADMgr before a new span starts.
		upcurplaytime();
		TimeControl.getInstance().starttime();
		startplaytimer();
        UmengEventTracker.trackPlayMusic(curItem,blog,source);
		// Uses the proxied stream unless a downloaded copy exists; below API 29 a file at the old
		// download path is copied to the new one and played from there.
		String url = App.getProxy().getProxyUrl(curItem.url);
        if ( DownMusicMgr.getInst().isMusicDowned(curItem)) {
            String path = DownMusicMgr.getInst().getRestorePath(curItem.id,curItem.url);
            File f  = new File(path);
            if ( f.exists()){
                url = path;
            }else {
                if ( Build.VERSION.SDK_INT < 29 ) {
                    String oldPath =  DownMusicMgr.getInst().getOldRestorePath(curItem.id,curItem.url);
                    f = new File(oldPath);
                    if ( f.exists() && KwFileUtils.fileCopy(oldPath, path)) {
                        url = path;
                    }
                }
            }
        }
		LogMgr.writeserverlog("play :" +url);
		try {
			Notifier.getInstance().showPlayInfo(curItem);
			// The player is stopped if playing and reset before setting a new source; any
			// exception is swallowed, so observers still receive PlayStart.
			initplayer();
			if ( player.isPlaying()){
				player.stop();
			}
			player.reset();

			mplaystat = PLAY_STAT_IDLE;
			player.setDataSource(url);

			player.prepareAsync();
			nspeed = 1.0f;
			if (!audioFocusManager.requestAudioFocus()){
				LogMgr.e("","获取音频焦点失败");
			}
		}catch (Exception e){

		}
		MessageManager.getInstance().syncNotify(MessageID.OBSERVER_MUSIC, new MessageManager.Caller<IMusicObserver>() {
			@Override
			public void call() {
				ob.IMusicObserver_PlayStart();
			}});
	}

	/**
	 * For example, mstarttime 10000 and now 75000 adds 65 seconds, then the new span starts now.
	 */
	private void upcurplaytime(){
		long ntime = (new Date()).getTime();
		if ( ntime > mstarttime &&  mstarttime > 0 ){
			LocalADMgr.getInstance().addtime( (int)((ntime-mstarttime)/1000));
		}
		mstarttime = ntime;
	}
	/**
	 * Returns true when an ad tip was shown instead of playback. The previously played item counts
	 * toward curPlayNum only if it is longer than 10 minutes and more than 5 minutes passed
	 * between its start and this call.
	 */
	private boolean countPlayMusicNum(){
		if ( LocalADMgr.getInstance().showDramaAD() == false){
			return false;
		}
		if ( curPlayNum == -1 ) {
			curPlayNum = ConfMgr.getIntValue("appconfig","dramaplaycount",0);
		}
		long curtime = (new Date()).getTime();
		if ( countMusic != null && countMusic.duration > 10*60 ) {
			if ( curtime - curplaytime > 5*60*1000 && curplaytime > 0) {
				curPlayNum++;
				ConfMgr.setIntValue("appconfig","dramaplaycount",curPlayNum,false);
			}
			DramaAdControl.getInstance().readyRewardAd();
		}
		countMusic = curItem;
		curplaytime = curtime;
		// Only items longer than 600 s can trigger this ad.
		if (curItem == null ||  curItem.duration <= 60*10 ) {
			return false;
		}
		if ( isNeedShowDramaAD()) {
			int uid = ModMgr.getUserMgr().getUserID();
			if ( uid > 0 && uid == curItem.uid ) {
				return false;
			}
			playAdAudio();
			// A player still playing here holds the previous item, whose position is not kept.
			boolean bprevplaying = isPlaying();
			// Marking the state idle before Pause makes the saveCurPlayPos call inside Pause skip
			// writing a position.
			if ( bprevplaying ) {
				mplaystat = PLAY_STAT_IDLE;
			}
			Pause();
			if ( bprevplaying ) {
				mCurPosition = -1;
			}
			if ( player != null ) {
				player.stop();
				player.reset();
				mplaystat = PLAY_STAT_IDLE;
			}
			// This object is the delegate, so a completed ad reaches onADFinish, which restarts
			// play().
			DramaAdControl.getInstance().showDramaADTip(this);
			return true;
		}
		return false;
	}

	MusicItem countMusic;
	/**
	 * Plays the bundled cue on its own throwaway MediaPlayer, independent of the main player; any
	 * failure is ignored.
	 */
	void playAdAudio(){
		try {
			MediaPlayer mp = new MediaPlayer();
			AssetFileDescriptor descriptor = App.getInstance().getAssets().openFd("dramaad.mp3");
			mp.setDataSource(descriptor.getFileDescriptor(),descriptor.getStartOffset(),descriptor.getLength());
			descriptor.close();
			mp.setAudioStreamType(AudioManager.STREAM_MUSIC);
			mp.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
				@Override
				public void onPrepared(MediaPlayer mp) {
					mp.start();
				}
			});
			mp.prepareAsync();
		} catch (Exception e) {
		}

	}

	/**
	 * Clears the counters and the persisted count so that the play() call below passes the ad
	 * gate.
	 */
	@Override
	public void onADFinish(boolean bfinished) {
		if ( bfinished ) {
			curPlayNum =0;
			curplaytime = 0;
			bMidAdPause = false;
			ConfMgr.setIntValue("appconfig","dramaplaycount",0,false);
			play();
		}
	}

	/**
	 * The threshold is dramaadstartsep for the first ad on a new date, then dramaadsep1. For
	 * example, with values 1 and 3, the first long play of the day triggers an ad and marks the
	 * date, and after that 3 counted plays are needed. A due ad is still skipped if none is
	 * loaded.
	 */
	private boolean isNeedShowDramaAD() {
		if (LocalADMgr.getInstance().showDramaAD() == false) {
			return false;
		}
		int firstsize = ConfMgr.getIntValue("appconfig", "dramaadstartsep", 1);
		int dsize = ConfMgr.getIntValue("appconfig", "dramaadsep1", 1);
		String datestring = new KwDate().toDateString();
		if ( TextUtils.isEmpty(strinitdramadate) || strinitdramadate.equals(datestring) == false) {
			dsize = firstsize;
		}
		if (curPlayNum >= dsize) {
			if ( dsize == firstsize){
				strinitdramadate = datestring;
			}
			return DramaAdControl.getInstance().isADReady();
		} else {
			return false;
		}
	}

	/**
	 * mCurPosition is -1 when there is no position to restore; mCurDuration is what getDuration
	 * reports while the player is idle.
	 */
	private int mCurPosition = -1;
	private int mCurDuration = 0;
	/**
	 * Does nothing unless playing. It saves the position, closes the listening span with
	 * mstarttime 0, and stores the position for Resume.
	 */
	public void Pause(){
		if ( null != player && player.isPlaying() ) {
			TimeControl.getInstance().stoptime();
			saveCurPlayPos();
			upcurplaytime();
			mstarttime = 0;
			mCurPosition = player.getCurrentPosition();
			player.pause();
			Notifier.getInstance().showPlayInfo(curItem);
			MessageManager.getInstance().syncNotify(MessageID.OBSERVER_MUSIC, new MessageManager.Caller<IMusicObserver>() {
				@Override
				public void call() {
					ob.IMusicObserver_PlayPause(false);
				}});
		}
	}
	/**
	 * Removes the first equal item from both lists; curIndex is left as it is.
	 */
	public void removeMusicFromList(MusicItem item) {
		if ( originmusiclist != null ) {
			originmusiclist.remove(item);
			musiclist.remove(item);
		}
	}
	/**
	 * Rebuilds musiclist from originmusiclist, shuffled in random mode, and moves curIndex to
	 * curItem's new position (-1 if it is absent).
	 */
	public void setPlayMode(int mode){
		if ( mode == playMode ) {
			return;
		}
		if (mode == PLAYMODE_RAND ) {
			ArrayList<MusicItem> list = getRandList(originmusiclist);
			musiclist.clear();
			musiclist.addAll(list);
			if ( curItem != null){
				curIndex = list.indexOf(curItem);
			}
		}else{
			musiclist.clear();
			musiclist.addAll(originmusiclist);
			if ( curItem != null ){
				curIndex = musiclist.indexOf(curItem);
			}
		}
		playMode = mode;
	}
	
	public int getPlayMode(){
		return playMode;
	}
	
	/**
	 * A stored position while the player is idle (for example one set by setCurPlayPos) goes
	 * through play(), and onPreparedFunc seeks to it; a prepared player seeks and starts directly.
	 */
	public void Resume(){
		if ( null == player ) {
			return;
		}
		if ( bMidAdPause ) {
			if ( DramaAdControl.getInstance().isADReady()) {
				DramaAdControl.getInstance().showDramaADTip(midaddelegate);
			} else {
				DramaAdControl.getInstance().showDramaVipTip(midaddelegate);
			}
			return;
		}
		mstarttime = (new Date()).getTime();
		if ( false == player.isPlaying() ) {
			if ( mCurPosition != -1 ) {
				if ( mplaystat == PLAY_STAT_IDLE ) {
					play();
				}else {
					player.seekTo(mCurPosition);
					player.start();
					mCurPosition = -1;
				}
				Notifier.getInstance().showPlayInfo(curItem);
				if ( audioFocusManager != null ){
					audioFocusManager.requestAudioFocus();
				}
			}else {
				play();
			}
			MessageManager.getInstance().syncNotify(MessageID.OBSERVER_MUSIC, new MessageManager.Caller<IMusicObserver>() {
				@Override
				public void call() {
					ob.IMusicObserver_PlayPause(true);
				}});
		}
	}
	public void PlayOrResume(){
		if ( null == player ) {
			return;
		}
		LogMgr.writeserverlog("PlayOrResume");
		if ( player.isPlaying() ) {
			Pause();
		}else{
			Resume();
		}
	}
	
	public boolean isPlaying(){
		if ( null == player ) {
			return false;
		}	
		return player.isPlaying();
	}
	
	/**
	 * Milliseconds; while idle it returns the value given to setCurPlayPos, or 0.
	 */
	public int getDuration(){
		if ( null == player || mplaystat == PLAY_STAT_IDLE ) {
			return mCurDuration;
		}
		return player.getDuration();
	}
	
	/**
	 * While not playing this returns the stored position, which may be -1.
	 */
	public int getCurrentPosition(){
		if ( null == player || false == player.isPlaying()) {
			return mCurPosition ;
		}
		return player.getCurrentPosition();
	}

	/**
	 * Called every five timer ticks, on pause, after a seek and when the track changes; positions
	 * and durations are in milliseconds.
	 */
	public void saveCurPlayPos(){
		if ( player != null && mplaystat != PLAY_STAT_IDLE ) {
			ConfMgr.setIntValue("appconfig", "curplaypos", player.getCurrentPosition(), false);
			ConfMgr.setIntValue("appconfig", "curduration", player.getDuration(), false);

		}
	}
	public void setCurPlayPos(int pos,int duration) {
		mCurDuration = duration;
		mCurPosition = pos;
	}

	/**
	 * Ignored until the player is prepared; an IllegalStateException from the player is swallowed.
	 */
	public void seek(int pos){
		if ( bMidAdPause ) {
			if ( DramaAdControl.getInstance().isADReady()) {
				DramaAdControl.getInstance().showDramaADTip(midaddelegate);
			} else {
				DramaAdControl.getInstance().showDramaVipTip(midaddelegate);
			}
			return;
		}
		try {
			if ( null != player &&  mplaystat != PLAY_STAT_IDLE ) {
				player.seekTo(pos);
			}
		} catch (IllegalStateException e) {
		}
	}
	
	/**
	 * Wraps around, so with 3 items curIndex 2 becomes 0; a list of one item or none is left
	 * unchanged.
	 */
	public void nextMusic(){
		if ( musiclist.size() <=1 ) {
			return;
		}
		curIndex++;
		if ( curIndex >= musiclist.size() ) {
			curIndex = 0;
		}
		curItem = musiclist.get(curIndex);
		saveCurMusicId();
		play();
		MessageManager.getInstance().syncNotify(MessageID.OBSERVER_MUSIC, new MessageManager.Caller<IMusicObserver>() {
			@Override
			public void call() {
				ob.IMusicObserver_ChangeMusic();
			}});
	}
	public void preMusic(){
		if ( musiclist.size() <=1 ) {
			return;
		}
		curIndex --;
		if ( curIndex < 0 ) {
			curIndex = musiclist.size()-1;
		}
		curItem = musiclist.get(curIndex);
		saveCurMusicId();
		play();
		MessageManager.getInstance().syncNotify(MessageID.OBSERVER_MUSIC, new MessageManager.Caller<IMusicObserver>() {
			@Override
			public void call() {
				ob.IMusicObserver_ChangeMusic();
			}
		});
	}
	
	/**
	 * Only sets up the lists and the current item; the caller must call play(). Passing one of
	 * this object's own lists is refused because clearing it would empty the input. Entering radio
	 * mode saves the play mode and forces list cycling, and leaving it restores the saved mode.
	 */
	public  void playList(ArrayList<MusicItem> list,int index,String source){
		if ( list.size() <= index ) {
			return;
		}
		if( list.get(index) == curItem && musiclist.size() == list.size() ){
			return;
		}
		if ( list == musiclist || list == originmusiclist ) {
			return;
		}
		if ( "radio".equals(source)) {
			if ( !bradio ) {
				bradio = true;
				oldplayMode = playMode;
				playMode = PLAYMODE_CICLELIST;
			}
		}else{
			if ( bradio ) {
				bradio = false;
				playMode = oldplayMode;
			}
		}
		this.source = source;
		musiclist.clear();
		originmusiclist.clear();
		 originmusiclist.addAll(list);
		if ( playMode == PLAYMODE_RAND ) {
			MusicItem item = list.get(index);
			// The shuffled copy moves the chosen item, so its index is looked up again.
			list = getRandList(list);
			index = list.indexOf(item);
			musiclist.addAll(list);
			curIndex = index;
			curItem = item;
		}else {
			musiclist.addAll(list);
			curIndex = index;
			curItem = list.get(index);
		}
		saveCurMusicId();
	 }
	/**
	 * Only in radio mode: replaces both lists with the new items, with the current item placed
	 * first at index 0.
	 */
	public void addradiolist(ArrayList<MusicItem> list ){
		if ( isRadio() ) {
			musiclist.clear();
			musiclist.addAll(list);
			originmusiclist.clear();
			originmusiclist.addAll(list);
			musiclist.add(0,curItem);
			originmusiclist.add(0,curItem);
			curIndex=0;
		}
	}

	void saveCurMusicId(){
		if ( curItem != null ) {
			ConfMgr.setIntValue("appconfig","curmusicid",curItem.id,false);
			saveCurPlayPos();
		}
		// the new current song starts at its beginning, not where a paused one stopped
		mCurPosition = -1;
	}
	/**
	 * Works on a copy and leaves the argument unchanged; each position is swapped with a random
	 * one. An empty list returns an empty copy because the loop body never runs.
	 */
	public ArrayList<MusicItem> getRandList(ArrayList<MusicItem> list){
		ArrayList<MusicItem> listnew = new ArrayList<MusicItem>( );
		listnew.addAll(list);
		int len = list.size();
		Random rand = new Random();
		for ( int i = 0; i < listnew.size(); i ++ ) {
			int irand = rand.nextInt(len);
			if ( i != irand) {
				MusicItem nitem = listnew.get(i);
				listnew.set(i, listnew.get(irand));
				listnew.set(irand, nitem);
			}
		}
		return listnew;
	}

	public MusicItem getPlayMusic(){
		return curItem;
	}
	
	public ArrayList<MusicItem> getPlayList(){
		return originmusiclist;
	}

	@Override
	public void onPrepared(IMediaPlayer iMediaPlayer) {
		onPreparedFunc();
	}
	/**
	 * Seeks only for a positive stored position, then clears it so a later prepare starts from the
	 * beginning.
	 */
	private void onPreparedFunc(){
		if ( mCurPosition > 0 ) {
			player.seekTo(mCurPosition);
			mCurPosition = -1;
		}
		player.start();
		mplaystat = PLAY_STAT_START;
		errortime = 0;
		playsuccess = true;
		Notifier.getInstance().showPlayInfo(curItem);
		MessageManager.getInstance().syncNotify(MessageID.OBSERVER_MUSIC, new MessageManager.Caller<IMusicObserver>() {
			@Override
			public void call() {
				ob.IMusicObserver_PlayRealStart();
			}});
	}
	@Override
	public void onCompletion(IMediaPlayer iMediaPlayer) {
		onCompletionFunc();
	}
	/**
	 * An errored play leaves playsuccess false, so nothing advances; observers are still told the
	 * play completed.
	 */
	private void onCompletionFunc(){
		if ( musiclist.size() > 0 && errortime < 5 && playsuccess){
			if ( playMode  == PLAYMODE_CICLELIST || playMode == PLAYMODE_RAND ){
				curIndex ++;
				if ( curIndex >= musiclist.size() ){
					curIndex = 0;
				}
				curItem = musiclist.get(curIndex);
				saveCurMusicId();
			}
			play();
		}
		MessageManager.getInstance().syncNotify(MessageID.OBSERVER_MUSIC, new MessageManager.Caller<IMusicObserver>() {
			@Override
			public void call() {
				ob.IMusicObserver_PlayComplete();
			}});
	}

	@Override
	public boolean onInfo(IMediaPlayer mp, int what, int extra) {
		return true;
	}

	@Override
	public boolean onError(IMediaPlayer mp, int what, int extra) {
		onErrorFunc();
		return true;
	}
	/**
	 * The first error after play() re-prepares once from curItem.url directly, bypassing the proxy
	 * and local file; later errors only count and show a toast.
	 */
	private void onErrorFunc(){
		playsuccess = false;
		if ( retrytime == 0 && curItem != null) {
			MobclickAgent.onEvent(App.getInstance(), "playmusicretry");
			retrytime = 1;
			try {
				player.stop();
				player.reset();
				mplaystat = PLAY_STAT_IDLE;
				player.setDataSource(curItem.url);
				player.prepareAsync();
			}catch (Exception ew){
				BaseToast.show("播放错误1，请检查网络连接，也可以联系官方QQ：123456789");
				MobclickAgent.onEvent(App.getInstance(), "playmusicerror");
			}
		}else{
			errortime++;
			BaseToast.show("播放错误2，请检查网络连接，也可以联系官方QQ：123456789");
			MobclickAgent.onEvent(App.getInstance(), "playmusicerror");
		}
	}
	
	@Override
	public void onSeekComplete(IMediaPlayer player) {
		onSeekCompleteFunc();
	}
	private void onSeekCompleteFunc(){
		saveCurPlayPos();
		MessageManager.getInstance().syncNotify(MessageID.OBSERVER_MUSIC, new MessageManager.Caller<IMusicObserver>() {
			@Override
			public void call() {
				ob.IMusicObserver_SeekComplete();
			}});
	}
	
	/**
	 * Expects a player to exist; the next play() creates a new one through initplayer.
	 */
	public void release(){
		player.release();
		player = null;
	}

	public boolean isRadio(){
		return bradio;
	}

	/**
	 * Leaves radio mode, drops the current item and pauses.
	 */
	public void stopRadio(){
		if ( isRadio() ) {
			bradio = false;
			curItem = null;
			Pause();
		}
	}

	@Override
	public void onCompletion(MediaPlayer mediaPlayer) {
		onCompletionFunc();
	}

	/**
	 * Returning false makes Android then call onCompletion, where playsuccess false stops any
	 * advance.
	 */
	@Override
	public boolean onError(MediaPlayer mediaPlayer , int i , int i1 ) {
		onErrorFunc();
		return false;
	}

	@Override
	public void onPrepared(MediaPlayer mediaPlayer) {
		onPreparedFunc();
	}

	@Override
	public void onSeekComplete(MediaPlayer mediaPlayer) {
		onSeekCompleteFunc();
	}

	@Override
	public boolean onInfo(MediaPlayer mediaPlayer, int i, int i1) {
		return false;
	}
}
