/*
 * A wallpaper service whose engine plays a video file on the wallpaper surface. The surface drives
 * the player: onSurfaceCreated builds and prepares a MediaPlayer for the path read from the
 * settings, and onSurfaceDestroyed and onDestroy release it. Visibility changes start or pause it
 * once it is prepared. A ContentObserver on the settings URI rebuilds the player when the path
 * changes and otherwise only reapplies the volume.
 */
package com.zenbedor.ui.wallpaper;

import android.database.ContentObserver;
import android.media.MediaPlayer;
import android.os.Handler;
import android.os.Looper;
import android.service.wallpaper.WallpaperService;
import android.text.TextUtils;
import android.view.SurfaceHolder;

import com.zenbedor.ui.wallpaper.utils.WallpaperUtil;

import java.io.File;

/**
 * The video live wallpaper: plays the file saved as "wp_data" in a loop on the wallpaper's
 * surface, silent unless "wp_mute" is "false". A change of either setting through
 * WPSettingsProvider takes effect at once; playback pauses while the wallpaper is hidden.
 */
public class LiveWallpaperService extends WallpaperService {

	@Override
	public Engine onCreateEngine() {
		return new VideoEngine();
	}

	class VideoEngine extends Engine {
		MediaPlayer mPlayer;
		SurfaceHolder mHolder;
		String mPath;
		boolean mVisible = false;
		/**
		 * Set by the prepared callback and cleared on release; start and pause before preparing
		 * are illegal on MediaPlayer, so visibility changes wait for this flag.
		 */
		boolean mPrepared = false;

		/**
		 * Every change under the settings URI lands here, and comparing the stored path decides
		 * between a full restart and a volume update.
		 */
		ContentObserver mObserver = new ContentObserver(new Handler(Looper.getMainLooper())) {
			@Override
			public void onChange(boolean selfChange) {
				String path = WallpaperUtil.getWallpaperSetting(LiveWallpaperService.this,
						WallpaperConstants.Settings.WP_DATA, null);
				if (!TextUtils.equals(path, mPath)) {
					startPlayer();
				} else {
					applyMute();
				}
			}
		};

		@Override
		public void onCreate(SurfaceHolder surfaceHolder) {
			super.onCreate(surfaceHolder);
			getContentResolver().registerContentObserver(WallpaperConstants.WP_SETTINGS_URI, true, mObserver);
		}

		@Override
		public void onDestroy() {
			getContentResolver().unregisterContentObserver(mObserver);
			releasePlayer();
			super.onDestroy();
		}

		@Override
		public void onSurfaceCreated(SurfaceHolder holder) {
			super.onSurfaceCreated(holder);
			mHolder = holder;
			startPlayer();
		}

		@Override
		public void onSurfaceDestroyed(SurfaceHolder holder) {
			releasePlayer();
			mHolder = null;
			super.onSurfaceDestroyed(holder);
		}

		@Override
		public void onVisibilityChanged(boolean visible) {
			mVisible = visible;
			// An unprepared player reads mVisible in its prepared callback, so here the value is
			// only stored.
			if (mPlayer == null || !mPrepared) return;
			try {
				if (visible) {
					mPlayer.start();
				} else if (mPlayer.isPlaying()) {
					mPlayer.pause();
				}
			} catch (IllegalStateException e) {
			}
		}

		void startPlayer() {
			// Any old player is released first, so an engine holds at most one.
			releasePlayer();
			mPath = WallpaperUtil.getWallpaperSetting(LiveWallpaperService.this,
					WallpaperConstants.Settings.WP_DATA, null);
			// mPath keeps the new value even when playback can't start, so the observer compares
			// later changes with it.
			if (mHolder == null || TextUtils.isEmpty(mPath) || !new File(mPath).exists()) {
				return;
			}
			try {
				mPlayer = new MediaPlayer();
				mPlayer.setSurface(mHolder.getSurface());
				mPlayer.setDataSource(mPath);
				mPlayer.setLooping(true);
				applyMute();
				mPlayer.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
					@Override
					public void onPrepared(MediaPlayer mp) {
						mPrepared = true;
						// Starts at once when visible or in preview; otherwise onVisibilityChanged
						// starts it later.
						if (mVisible || isPreview()) {
							mp.start();
						}
					}
				});
				mPlayer.prepareAsync();
			} catch (Exception e) {
				// Any failure during setup leaves no player behind.
				e.printStackTrace();
				releasePlayer();
			}
		}

		void applyMute() {
			if (mPlayer == null) return;
			float v = WallpaperUtil.isWallpaperMute(LiveWallpaperService.this) ? 0.0f : 1.0f;
			mPlayer.setVolume(v, v);
		}

		void releasePlayer() {
			if (mPlayer != null) {
				try {
					mPlayer.release();
				} catch (Exception e) {
				}
				mPlayer = null;
			}
			mPrepared = false;
		}
	}
}
