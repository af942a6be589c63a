// Stand-in for DanmakuFlameMaster (master.flame.danmaku), not served by any registry: scrolling comments drawn over a view.
package master.flame.danmaku.danmaku.parser;

import master.flame.danmaku.danmaku.model.IDanmakus;

/**
 * Gives the comments a view starts with.
 */
public abstract class BaseDanmakuParser {
	protected abstract IDanmakus parse();

	/**
	 * Parses again on every call; the library keeps the first result and returns it afterwards.
	 */
	public IDanmakus getDanmakus() {
		return parse();
	}
}
