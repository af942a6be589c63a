// Stand-in for ijkplayer's IMediaPlayer (tv.danmaku.ijk.media.player), not served by any registry: the listener types the app names.
package tv.danmaku.ijk.media.player;

/**
 * Only the listener types are declared here, whereas ijkplayer's IMediaPlayer also declares the
 * player methods, such as start, pause and seekTo.
 */
public interface IMediaPlayer {
	interface OnPreparedListener {
		void onPrepared(IMediaPlayer mp);
	}

	interface OnCompletionListener {
		void onCompletion(IMediaPlayer mp);
	}

	interface OnInfoListener {
		boolean onInfo(IMediaPlayer mp, int what, int extra);
	}

	interface OnErrorListener {
		boolean onError(IMediaPlayer mp, int what, int extra);
	}

	interface OnSeekCompleteListener {
		void onSeekComplete(IMediaPlayer mp);
	}
}
