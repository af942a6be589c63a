// Stand-in for DanmakuFlameMaster (master.flame.danmaku), not served by any registry: scrolling comments drawn over a view.
package master.flame.danmaku.danmaku.model;

/**
 * One comment: its text and look, and the time (ms on the view's timer) it enters at the right
 * edge.
 */
public class BaseDanmaku {
	public static final int TYPE_SCROLL_RL = 1;
	public static final int TYPE_FIX_TOP = 5;

	/**
	 * This class is concrete here, with the type as a final field; the library's BaseDanmaku is
	 * abstract and gives its type through getType().
	 */
	public final int type;
	public CharSequence text;
	public int padding;
	public int priority;
	public boolean isLive;
	public float textSize;
	public int textColor;
	public int textShadowColor;
	public int borderColor;
	private long time;

	public BaseDanmaku(int type) {
		this.type = type;
	}

	public void setTime(long time) {
		this.time = time;
	}

	public long getTime() {
		return time;
	}
}
