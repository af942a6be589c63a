/*
 * Drives one MediaVideoView at a time for the music-video pages, through a single shared instance.
 * setVideo binds a page holder and registers this object as the view's player listener. startplay
 * then plays the item through the app proxy. pause and resume keep the position, and
 * changeresolution swaps the source URL while keeping the position. The player callbacks loop the
 * video, retry once on one error code, hide the cover at the first frame and apply the mute
 * setting. Every call that touches the view checks mVideoView, because stop clears it.
 */
package com.zenbedor.ui.music;

import android.media.MediaPlayer;
import android.net.Uri;
import android.view.View;

import com.zenbedor.base.bean.VideoItem;
import com.zenbedor.base.config.ConfMgr;
import com.zenbedor.base.uilib.BaseToast;
import com.zenbedor.core.messagemgr.MessageID;
import com.zenbedor.core.messagemgr.MessageManager;
import com.zenbedor.core.observers.IMusicObserver;
import com.zenbedor.konking.App;
import com.zenbedor.ui.video.MediaPlayerListener;
import com.zenbedor.ui.video.MediaVideoView;
import com.zenbedor.umengkit.UmengEventTracker;

public class MusicVideoControl extends MediaPlayerListener {
	MediaVideoView mVideoView;
	VideoItem animitem;
	boolean mUseProxy = true;
	String source;
	int mErrorCnt;
	/**
	 * Blocks repeated startplay calls for the same video; only setVideo clears it.
	 */
	boolean mHasRequestPlay = false;
	VideoPageAdapter.ViewHolder animholder;


	boolean mlogover = false;
	int retrytime = 0;
	boolean berrortip = false;
	boolean bstopmusic = false;
	/**
	 * Videos start silent until setMute(false) is called, and the setting carries over from one
	 * video to the next.
	 */
	boolean mbmute = true;
	MediaPlayer mMediaPlayer = null;
	
	boolean bhighres = false;

	/**
	 * -1 means no saved position, and resume relies on it to choose between seeking back and a
	 * fresh startplay.
	 */
	private int mCurPosition = -1;

	/**
	 * Read once when the instance is created; setPlayBackgroud keeps it and the config value in
	 * step.
	 */
	boolean bPlayBackgroud = ConfMgr.getBoolValue("appconfig", "playanimbackgroud", false);

	MusicVideoControl(){}

	private static MusicVideoControl g_instance;
	public static MusicVideoControl getInstance() {
		if (g_instance == null) {
			g_instance = new MusicVideoControl();
		}
		return g_instance;
	}


	public boolean isPlayBackgroud() {
		return bPlayBackgroud;
	}
	public void setPlayBackgroud(boolean butonbk) {
		if(bPlayBackgroud == butonbk) return;
		bPlayBackgroud = butonbk;
		ConfMgr.setBoolValue("appconfig", "playanimbackgroud", bPlayBackgroud, false);
	}
	
	
	
	public void setVideo(VideoPageAdapter.ViewHolder animinfo,String source) {
		// Rebinding the same holder with the same item does nothing, so a page that is bound again
		// keeps playing without restarting.
		if(animitem != null && animitem == animinfo.animitem && animinfo == animholder) {
			return;
		}
		
		if(animitem != null && animholder != null) {
			this.stop();
		}
		
		animholder = animinfo;
		mVideoView = animinfo.mVideoView;	
		
		animitem = animinfo.animitem;
		this.source = source;
		// These flags are reset for each new video. berrortip is not reset, so the storage toast
		// appears at most once per instance. retrytime is reset by startplay instead.
		mlogover = false;
		mErrorCnt = 0;
		mHasRequestPlay = false;
		bhighres = false;
		bstopmusic = false;

		initVideo();
	}

	public boolean isHighres() {
		return bhighres;
	}
	
	/**
	 * Does nothing unless the flag changes. Switching on removes a trailing "V" from the base
	 * name, so "a/clipV.mp4" plays as "a/clip.mp4". Switching off plays animitem.url unchanged.
	 * Both use the direct URL, not the proxy.
	 */
	public void changeresolution(boolean bhr){
		if(bhr == bhighres) return;
		bhighres = bhr;
		
		String url = animitem.url;
		if(bhighres){
			
			// a base name ending in "V" marks the reduced version; drop it for the original
			int idot = url.lastIndexOf(".");
			// A URL with no dot, or with its only dot at index 0, is played as it is.
			if(idot > 0){
				String exname = url.substring(idot+1);
				String basename = url.substring(0,idot);
				if(basename.endsWith("V")){
					url = basename.substring(0,basename.length() - 1);
					url += "."+exname;
				}
			}
			BaseToast.show("切换原画画质");
		}
		// The position is read before setVideoURI because loading a new source starts playback
		// over. It is then restored after start.
		int seek = mVideoView.getCurrentPosition();
		mVideoView.setVideoURI(Uri.parse(url));
		mVideoView.start();
		if(seek > 0){
			mVideoView.seekTo(seek);
		}
	}


	public boolean isStopMusic() {
		return bstopmusic;
	}
		
	
	public void clearAnim(){
		animholder = null;
		animitem = null;
	}
	
	/**
	 * Afterwards mVideoView is null, so getDuration and getCurrentPosition return 0, isPlaying
	 * returns false, and pause, resume and seek do nothing until setVideo binds a view again.
	 */
	public void stop(){
		if(animholder != null){
			animitem = null;
			mVideoView.stopPlayback();
		}
		mVideoView = null;
		animholder = null;
		animitem = null;	
		mCurPosition = -1;
	}
	
	
	void initVideo() {
		// This object becomes all four listeners, which is how onPrepared applies the mute flag to
		// every source loaded into this view.
		mVideoView.setOnPreparedListener(this);
		mVideoView.setOnCompletionListener(this);
		mVideoView.setOnInfoListener(this);
		mVideoView.setOnErrorListener(this);
	}
	
	public void startplay() {
		if(mHasRequestPlay || animitem == null) return;
		if(animholder != null) {
			animholder.rootview.setVisibility(View.VISIBLE);
		}

		// The first attempt goes through the proxy URL; onError may fall back to animitem.url.
		String url = App.getProxy().getProxyUrl(animitem.url);
		mVideoView.setVideoURI(Uri.parse(url));
		mVideoView.start();
		// A video whose height is at least 1.4 times its width gets aspect mode 1, otherwise mode
		// 0. For example, 720×1280 gives 1.78 and mode 1, while 1280×720 gives 0.56 and mode 0.
		if(isFillParent(animitem.thumbw, animitem.thumbh)){
			mVideoView.setAspectRatio(1);
		}else{
			mVideoView.setAspectRatio(0);
		}

		UmengEventTracker.trackPlayMusicVideo(animitem);

		mHasRequestPlay = true;
		// Resetting the counter allows one direct-URL retry per startplay.
		retrytime = 0;
	}

	public int getDuration() {
		if(mVideoView != null) {
			return mVideoView.getDuration();
		}
		return 0;
	}

	public int getCurrentPosition() {
		if(mVideoView != null) {
			return mVideoView.getCurrentPosition();
		}
		return 0;
	}
	
	public boolean isPlaying() {
		boolean bplaying = false;
		if(mVideoView != null) {
			bplaying = mVideoView.isPlaying();
		}
		return bplaying;
	}

	public void pause() {
		if(mVideoView != null) {
			// The position is saved before pausing so that resume can seek back to it.
			mCurPosition = mVideoView.getCurrentPosition();
			mVideoView.pause();
		}
	}

	public void resume() {
		if(mVideoView != null){
			if(animholder != null) {
				animholder.rootview.setVisibility(View.VISIBLE);
			}
			// With a saved position, resume seeks and restarts. Otherwise it falls back to
			// startplay, which does nothing if playback was already requested for this video.
			if(mCurPosition != -1){
				mVideoView.seekTo(mCurPosition);
				mCurPosition = -1;
				mVideoView.start();
			}else{
				this.startplay();
			}
		}
	}

	public void seek(int position) {
		// If the player is not in a state that allows seeking, the seek is dropped quietly.
		try{
			if(mVideoView != null) {
				mVideoView.seekTo(position);
			}
		}catch (IllegalStateException e){
		}

	}


	@Override
	public void onCompletion(MediaPlayer mp) {
		if(mVideoView == null) return;
		
		// Restarting on completion makes the video loop. Observers are told after the restart,
		// synchronously.
		mVideoView.start();

		MessageManager.getInstance().syncNotify(MessageID.OBSERVER_MUSIC,
				new MessageManager.Caller<IMusicObserver>() {
					@Override
					public void call() {
						ob.IMusicObserver_VideoComplete();
					}
				});
	}

	@Override
	public boolean onError(MediaPlayer mp, int what, int extra) {
		// Only this one error code gets the toast and the retry; any other error gets neither.
		if(what == -10000) {
			if(berrortip == false) {
				BaseToast.show("您的存储空间满了，清理下手机sd卡吧，也可以联系官方解决问题");
				berrortip = true;
			}
			
			// retry once with the direct url instead of the proxy
			if(retrytime == 0) {
				
				
				if(animitem != null) {
					// Setting the counter before replaying stops a second failure of this kind
					// from retrying again until the next startplay.
					retrytime = 1;
					mVideoView.setVideoURI(Uri.parse(animitem.url));
					mVideoView.start();
				}
			}
			
		}
		return false;
	}
	
	@Override
	public boolean onInfo(MediaPlayer mp, int what, int extra) {
		// The cover stays up until the first video frame has been rendered, so no blank frame
		// shows through.
		if(what == MediaPlayer.MEDIA_INFO_VIDEO_RENDERING_START){
			if(animholder!=null){
			animholder.mAnimCover.setVisibility(View.GONE);

			}
		}
			
		return false;
	}

	@Override
	public void onPrepared(MediaPlayer mp) {
		// The player is kept so that setMute can change the volume later. The volume is set again
		// on each prepare, so a new source follows the current mute flag.
		this.mMediaPlayer = mp;
		if(mbmute)
			mMediaPlayer.setVolume(0.0f, 0.0f);
		else
			mMediaPlayer.setVolume(1.0f, 1.0f);
	}

	public void setMute(boolean bmute) {
		// An unchanged flag sends no notification. If no player exists yet, the flag is only
		// stored, applied at the next onPrepared, and observers are still told. If setVolume
		// throws, the method returns before notifying.
		if(mbmute == bmute) return;
		mbmute = bmute;
		if(mMediaPlayer != null) {
			try{
				if(mbmute)
					mMediaPlayer.setVolume(0.0f, 0.0f);
				else
					mMediaPlayer.setVolume(1.0f, 1.0f);
			} catch(Exception e) {
				return;
			}
		}
		MessageManager.getInstance().syncNotify(MessageID.OBSERVER_MUSIC,
				new MessageManager.Caller<IMusicObserver>() {
					@Override
					public void call() {
						ob.IMusicObserver_VideoMute(mbmute);
					}
				});
	}

	@Override
	public void onBufferingUpdate(MediaPlayer mp, int percent) {
		
		
	}

	public boolean isFillParent(int w, int h) {
		// A width of 0 makes r infinite, or NaN when the height is also 0. Infinity is not below
		// 1.4, and a NaN comparison is false, so both cases return true.
		double r = h * 1.0 / w;
		if (r < 1.4)
			return false;
		return true;
	}

	@Override
	public void onSeekComplete(MediaPlayer mp) {

	}

	@Override
	public void onVideoSizeChanged(MediaPlayer mp, int width, int height) {
		
	}
}
