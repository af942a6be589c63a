// Stand-in for DanmakuFlameMaster (master.flame.danmaku), not served by any registry: scrolling comments drawn over a view.
package master.flame.danmaku.danmaku.model.android;

import java.util.Map;

/**
 * Display settings read by DanmakuView: speed, text scale and the most lines per comment type.
 */
public class DanmakuContext {
	public final DanmakuFactory mDanmakuFactory = new DanmakuFactory();
	public float scrollSpeedFactor = 1f;
	public float scaleTextSize = 1f;
	public Map<Integer, Integer> maximumLines;

	public static DanmakuContext create() {
		return new DanmakuContext();
	}

	/**
	 * This setting and preventOverlapping are ignored here; the library applies both when drawing,
	 * merging repeated comments while merging is enabled.
	 */
	public DanmakuContext setDuplicateMergingEnabled(boolean enabled) {
		return this;
	}

	public DanmakuContext setScrollSpeedFactor(float factor) {
		scrollSpeedFactor = factor;
		return this;
	}

	public DanmakuContext setScaleTextSize(float scale) {
		scaleTextSize = scale;
		return this;
	}

	public DanmakuContext setMaximumLines(Map<Integer, Integer> lines) {
		maximumLines = lines;
		return this;
	}

	public DanmakuContext preventOverlapping(Map<Integer, Boolean> prevent) {
		return this;
	}
}
