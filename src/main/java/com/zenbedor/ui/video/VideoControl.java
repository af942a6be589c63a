/*
 * One shared controller drives playback in whichever page holder it was last given. setVideo binds
 * a holder and its MediaVideoView and registers this object for the player callbacks. startplay
 * loads the item through the app proxy, pauses music and picks the sizing mode, pause and resume
 * keep the position in mCurPosition, and stop lets go of the view. The callbacks loop the video,
 * hide the cover once frames render, and retry once without the proxy on one error code.
 */
package com.zenbedor.ui.video;

import android.media.MediaPlayer;
import android.net.Uri;
import android.view.View;

import com.zenbedor.base.bean.VideoItem;
import com.zenbedor.base.config.ConfMgr;
import com.zenbedor.base.uilib.BaseToast;
import com.zenbedor.core.messagemgr.MessageID;
import com.zenbedor.core.messagemgr.MessageManager;
import com.zenbedor.core.observers.IVideoObserver;
import com.zenbedor.konking.App;
import com.zenbedor.ui.music.service.MusicControl;

/**
 * Singleton that plays the video of the current page of AnimPageFragment in that page's
 * MediaVideoView. Videos play with sound, so a playing song is paused on start and reported by
 * isStopMusic for the page to resume when it closes. (ui.music.MusicVideoControl is the muted
 * counterpart for the music player's video pages.)
 */
public class VideoControl extends MediaPlayerListener {
	MediaVideoView mVideoView;
	VideoItem animitem;
	String source;
	/**
	 * Set by startplay so that repeated calls don't restart the same video; setVideo clears it for
	 * each new item.
	 */
	boolean mHasRequestPlay = false;
	AnimPageAdapter.ViewHolder animholder;

	/**
	 * Counts the direct-url retry; startplay resets it, so each started video gets one retry.
	 */
	int retrytime = 0;
	/**
	 * Never cleared, so the error toast shows at most once per process.
	 */
	boolean berrortip = false;
	boolean bstopmusic = false;
	boolean bhighres = false;

	/**
	 * Position in milliseconds saved by pause; -1 means nothing is saved, and resume then falls
	 * back to startplay.
	 */
	private int mCurPosition = -1;

	/** Same stored value as the music video pages: one "play in background" choice. */
	boolean bPlayBackgroud = ConfMgr.getBoolValue("appconfig", "playanimbackgroud", false);

	VideoControl() {}

	private static VideoControl g_instance;
	public static VideoControl getInstance() {
		if (g_instance == null) {
			g_instance = new VideoControl();
		}
		return g_instance;
	}

	public boolean isPlayBackgroud() {
		return bPlayBackgroud;
	}

	public void setPlayBackgroud(boolean butonbk) {
		if (bPlayBackgroud == butonbk) return;
		bPlayBackgroud = butonbk;
		ConfMgr.setBoolValue("appconfig", "playanimbackgroud", bPlayBackgroud, false);
	}

	public void setVideo(AnimPageAdapter.ViewHolder holder, String source) {
		// The same holder showing the same item keeps playing.
		if (animitem != null && animitem == holder.animitem && holder == animholder) {
			return;
		}
		// The previous video is stopped before its holder is replaced, so the old view stops
		// playing.
		if (animitem != null && animholder != null) {
			this.stop();
		}
		animholder = holder;
		mVideoView = holder.mVideoView;
		animitem = holder.animitem;
		this.source = source;
		// Clearing these lets startplay run for the new item and drops any position saved for the
		// old one.
		mHasRequestPlay = false;
		bhighres = false;
		mCurPosition = -1;

		mVideoView.setOnPreparedListener(this);
		mVideoView.setOnCompletionListener(this);
		mVideoView.setOnInfoListener(this);
		mVideoView.setOnErrorListener(this);
	}

	public void startplay() {
		if (mHasRequestPlay || animitem == null || mVideoView == null) return;
		// Music is paused only if it was playing, so isStopMusic later reports only music this
		// class stopped.
		if (MusicControl.getInstance().isPlaying()) {
			MusicControl.getInstance().Pause();
			bstopmusic = true;
		}
		animholder.rootview.setVisibility(View.VISIBLE);
		String url = App.getProxy().getProxyUrl(animitem.url);
		mVideoView.setVideoURI(Uri.parse(url));
		mVideoView.start();
		// Example: 720x1280 gives 1280/720 ≈ 1.78, which is at least 1.4, so the view fills;
		// 1280x720 gives about 0.56 and keeps its proportions.
		if (isFillParent(animitem.width, animitem.height)) {
			mVideoView.setAspectRatio(1);
		} else {
			mVideoView.setAspectRatio(0);
		}
		mHasRequestPlay = true;
		retrytime = 0;
	}

	public void stop() {
		if (animholder != null && mVideoView != null) {
			mVideoView.stopPlayback();
		}
		// The references are cleared even without a holder, so later calls do nothing until
		// setVideo binds again.
		mVideoView = null;
		animholder = null;
		animitem = null;
		mCurPosition = -1;
	}

	public void pause() {
		if (mVideoView != null) {
			mCurPosition = mVideoView.getCurrentPosition();
			mVideoView.pause();
		}
	}

	public void resume() {
		if (mVideoView == null) return;
		// With a saved position it seeks and continues. Otherwise it calls startplay, which
		// returns at once when mHasRequestPlay is still set.
		if (mCurPosition != -1) {
			mVideoView.seekTo(mCurPosition);
			mCurPosition = -1;
			mVideoView.start();
		} else {
			this.startplay();
		}
	}

	public boolean isPlaying() {
		return mVideoView != null && mVideoView.isPlaying();
	}

	public void seek(int position) {
		try {
			if (mVideoView != null) {
				mVideoView.seekTo(position);
			}
		} catch (IllegalStateException e) {
		}
	}

	public int getDuration() {
		if (mVideoView != null) {
			return mVideoView.getDuration();
		}
		return 0;
	}

	public int getCurrentPosition() {
		if (mVideoView != null) {
			return mVideoView.getCurrentPosition();
		}
		return 0;
	}

	public boolean isHighres() {
		return bhighres;
	}

	/**
	 * The reduced copy of a video has a base name ending in "V" ("a/clipV.mp4"); high res plays
	 * "a/clip.mp4" from the same position, and turning it off plays the item's url again.
	 */
	public void changeresolution(boolean bhr) {
		// Also needs a bound item and view; asking for the current setting again is ignored.
		if (bhr == bhighres || animitem == null || mVideoView == null) return;
		bhighres = bhr;
		String url = animitem.url;
		if (bhighres) {
			// Example: "x/yV.webm" splits at the last dot into "x/yV" and "webm", then the V is
			// dropped to give "x/y.webm". A url with no dot, with its only dot at index 0, or with
			// no trailing V plays unchanged.
			int idot = url.lastIndexOf(".");
			if (idot > 0) {
				String exname = url.substring(idot + 1);
				String basename = url.substring(0, idot);
				if (basename.endsWith("V")) {
					url = basename.substring(0, basename.length() - 1) + "." + exname;
				}
			}
			BaseToast.show("切换原画画质");
		}
		// The position is read before the new source is set, because a new URI plays from the
		// start; a position of 0 means no seek.
		int seek = mVideoView.getCurrentPosition();
		// Both settings play the url directly here, not the proxy url that startplay uses.
		mVideoView.setVideoURI(Uri.parse(url));
		mVideoView.start();
		if (seek > 0) {
			mVideoView.seekTo(seek);
		}
	}

	/**
	 * True once when a video has paused the music: the page that asks resumes it, so the flag is
	 * cleared as it is reported.
	 */
	public boolean isStopMusic() {
		boolean b = bstopmusic;
		bstopmusic = false;
		return b;
	}

	/** True when height / width is at least 1.4 (tall videos fill the screen). */
	public boolean isFillParent(int w, int h) {
		// Multiplying by 1.0 keeps the division in floating point: 900/600 = 1.5 fills, 800/600 ≈
		// 1.33 doesn't.
		double r = h * 1.0 / w;
		if (r < 1.4)
			return false;
		return true;
	}

	@Override
	public void onCompletion(MediaPlayer mp) {
		// A callback after stop finds no view and does nothing.
		if (mVideoView == null) return;
		// Loops the video and tells the page each time a play ends.
		mVideoView.start();
		MessageManager.getInstance().syncNotify(MessageID.OBSERVER_VIDEO,
				new MessageManager.Caller<IVideoObserver>() {
					@Override
					public void call() {
						ob.IVideoObserver_PlayComplete();
					}
				});
	}

	@Override
	public boolean onError(MediaPlayer mp, int what, int extra) {
		// Only this code gets the toast and the retry. Every error returns false, which leaves the
		// rest to VideoView's own error handling.
		if (what == -10000) {
			if (!berrortip) {
				BaseToast.show("您的存储空间满了，清理下手机sd卡吧，也可以联系官方解决问题");
				berrortip = true;
			}
			// one retry with the direct url instead of the cache proxy
			if (retrytime == 0 && animitem != null && mVideoView != null) {
				// retrytime is set before the restart, so a failure of the direct url is not
				// retried again.
				retrytime = 1;
				mVideoView.setVideoURI(Uri.parse(animitem.url));
				mVideoView.start();
			}
		}
		return false;
	}

	@Override
	public boolean onInfo(MediaPlayer mp, int what, int extra) {
		// The cover stays until the first frame is drawn, so nothing blank shows while the video
		// loads.
		if (what == MediaPlayer.MEDIA_INFO_VIDEO_RENDERING_START && animholder != null) {
			animholder.mAnimCover.setVisibility(View.GONE);
		}
		return false;
	}

	/**
	 * Empty: onPrepared is registered in setVideo but needs no action, and the other three are
	 * never registered with the view.
	 */
	@Override
	public void onPrepared(MediaPlayer mp) {
	}

	@Override
	public void onBufferingUpdate(MediaPlayer mp, int percent) {
	}

	@Override
	public void onSeekComplete(MediaPlayer mp) {
	}

	@Override
	public void onVideoSizeChanged(MediaPlayer mp, int width, int height) {
	}
}
