// Stand-in for DanmakuFlameMaster (master.flame.danmaku), not served by any registry: scrolling comments drawn over a view.
package master.flame.danmaku.danmaku.model.android;

import master.flame.danmaku.danmaku.model.BaseDanmaku;
import master.flame.danmaku.danmaku.model.IDanmakus;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

public class Danmakus implements IDanmakus {
	/**
	 * Items stay in the order they were added; the library's Danmakus keeps them sorted by time.
	 */
	private final List<BaseDanmaku> mItems = new ArrayList<BaseDanmaku>();

	@Override
	public void addItem(BaseDanmaku item) {
		mItems.add(item);
	}

	@Override
	public Collection<BaseDanmaku> getCollection() {
		return mItems;
	}
}
