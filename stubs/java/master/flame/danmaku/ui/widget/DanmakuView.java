// Stand-in for DanmakuFlameMaster (master.flame.danmaku), not served by any registry: scrolling comments drawn over a view.
package master.flame.danmaku.ui.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.util.AttributeSet;
import android.view.View;

import master.flame.danmaku.controller.DrawHandler;
import master.flame.danmaku.danmaku.model.BaseDanmaku;
import master.flame.danmaku.danmaku.model.DanmakuTimer;
import master.flame.danmaku.danmaku.model.IDanmakus;
import master.flame.danmaku.danmaku.model.android.DanmakuContext;
import master.flame.danmaku.danmaku.parser.BaseDanmakuParser;

import java.util.ArrayList;
import java.util.IdentityHashMap;
import java.util.List;
import java.util.Map;

/**
 * Keeps the added comments and, while started, draws each one moving from the right edge to the
 * left over DURATION ms (divided by the speed factor) from its time on the timer. The timer runs
 * on its own clock, and the callback's updateTimer may set it each frame.
 */
public class DanmakuView extends View {
	private static final long DURATION = 3800;

	private final List<BaseDanmaku> mDanmakus = new ArrayList<BaseDanmaku>();
	private final Map<BaseDanmaku, Integer> mLines = new IdentityHashMap<BaseDanmaku, Integer>();
	private final DanmakuTimer mTimer = new DanmakuTimer();
	private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private DrawHandler.Callback mCallback;
	private DanmakuContext mContext = DanmakuContext.create();
	private boolean mPrepared;
	private boolean mStarted;
	private boolean mPaused;
	private long mLastFrame;
	private int mNextLine;

	public DanmakuView(Context context) {
		super(context);
	}

	public DanmakuView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public DanmakuView(Context context, AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
	}

	public void setCallback(DrawHandler.Callback callback) {
		mCallback = callback;
	}

	/**
	 * Does nothing here; the library draws comments into cached bitmaps when this is on.
	 */
	public void enableDanmakuDrawingCache(boolean enable) {
	}

	public void prepare(BaseDanmakuParser parser, DanmakuContext context) {
		if (context != null) {
			mContext = context;
		}
		synchronized (mDanmakus) {
			mDanmakus.clear();
			mLines.clear();
			IDanmakus initial = parser == null ? null : parser.getDanmakus();
			if (initial != null) {
				mDanmakus.addAll(initial.getCollection());
			}
		}
		mPrepared = true;
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				if (mCallback != null) {
					mCallback.prepared();
				}
			}
		});
	}

	public boolean isPrepared() {
		return mPrepared;
	}

	public boolean isPaused() {
		return mPaused;
	}

	public void start() {
		mStarted = true;
		mPaused = false;
		mLastFrame = SystemClock.uptimeMillis();
		invalidate();
	}

	public void pause() {
		tick();
		mPaused = true;
	}

	public void resume() {
		mPaused = false;
		mLastFrame = SystemClock.uptimeMillis();
		invalidate();
	}

	public void stop() {
		mStarted = false;
		mPaused = false;
		invalidate();
	}

	public void seekTo(long ms) {
		mTimer.update(ms);
		mLastFrame = SystemClock.uptimeMillis();
		invalidate();
	}

	public long getCurrentTime() {
		tick();
		return mTimer.currMillisecond;
	}

	/** Moves the timer on by the time passed since the last tick, while running. */
	private void tick() {
		long now = SystemClock.uptimeMillis();
		if (mStarted && !mPaused) {
			mTimer.update(mTimer.currMillisecond + (now - mLastFrame));
		}
		mLastFrame = now;
	}

	public void addDanmaku(BaseDanmaku danmaku) {
		synchronized (mDanmakus) {
			mDanmakus.add(danmaku);
		}
		postInvalidate();
	}

	/**
	 * The flag is ignored, so comments already on screen always go as well; the library removes
	 * those only when the flag is true.
	 */
	public void removeAllDanmakus(boolean isClearDanmakusOnScreen) {
		synchronized (mDanmakus) {
			mDanmakus.clear();
			mLines.clear();
		}
		postInvalidate();
	}

	public void clear() {
		removeAllDanmakus(true);
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		if (!mPrepared || !mStarted) {
			return;
		}
		tick();
		if (!mPaused && mCallback != null) {
			mCallback.updateTimer(mTimer);
		}
		long t = mTimer.currMillisecond;
		float duration = DURATION / (mContext.scrollSpeedFactor > 0 ? mContext.scrollSpeedFactor : 1f);
		int width = getWidth();
		boolean onScreen = false;
		long nextDue = Long.MAX_VALUE;
		List<BaseDanmaku> items;
		synchronized (mDanmakus) {
			items = new ArrayList<BaseDanmaku>(mDanmakus);
		}
		for (BaseDanmaku d : items) {
			long dt = t - d.getTime();
			if (dt > duration || d.text == null) {
				continue;
			}
			if (dt < 0) {
				nextDue = Math.min(nextDue, -dt);
				continue;
			}
			onScreen = true;
			mPaint.setTextSize((d.textSize > 0 ? d.textSize : 30f) * mContext.scaleTextSize);
			float lineHeight = mPaint.getFontSpacing() + 2 * d.padding;
			Integer line = mLines.get(d);
			if (line == null) {
				line = mNextLine++ % maxLines(d.type, lineHeight);
				mLines.put(d, line);
				if (mCallback != null) {
					mCallback.danmakuShown(d);
				}
			}
			String text = d.text.toString();
			float textWidth = mPaint.measureText(text) + 2 * d.padding;
			// Every type scrolls from right to left here, TYPE_FIX_TOP included; the library holds
			// top comments still and centred at the top.
			float x = width - (width + textWidth) * dt / duration;
			float top = line * lineHeight;
			if (d.borderColor != 0) {
				mPaint.setStyle(Paint.Style.STROKE);
				mPaint.setColor(d.borderColor);
				mPaint.clearShadowLayer();
				canvas.drawRect(x, top, x + textWidth, top + lineHeight, mPaint);
				mPaint.setStyle(Paint.Style.FILL);
			}
			mPaint.setColor(d.textColor);
			if (d.textShadowColor != 0) {
				mPaint.setShadowLayer(2f, 1f, 1f, d.textShadowColor);
			} else {
				mPaint.clearShadowLayer();
			}
			canvas.drawText(text, x + d.padding, top + d.padding - mPaint.ascent(), mPaint);
		}
		if (!mPaused) {
			if (onScreen) {
				postInvalidateOnAnimation();
			} else if (nextDue != Long.MAX_VALUE) {
				// nothing on screen yet: look again when the next one is due (at most 1 s, the timer may follow another clock)
				postInvalidateDelayed(Math.min(nextDue, 1000));
			}
		}
	}

	private int maxLines(int type, float lineHeight) {
		int fit = Math.max(1, (int) (getHeight() / lineHeight));
		if (mContext.maximumLines != null) {
			Integer max = mContext.maximumLines.get(type);
			if (max != null && max > 0) {
				return Math.min(max, fit);
			}
		}
		return fit;
	}
}
