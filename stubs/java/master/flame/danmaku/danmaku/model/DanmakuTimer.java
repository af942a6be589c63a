// Stand-in for DanmakuFlameMaster (master.flame.danmaku), not served by any registry: scrolling comments drawn over a view.
package master.flame.danmaku.danmaku.model;

public class DanmakuTimer {
	public long currMillisecond;

	/**
	 * Returns nothing here; the library's update also returns the change since the last value.
	 */
	public void update(long curr) {
		currMillisecond = curr;
	}
}
