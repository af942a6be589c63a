// Stand-in for DanmakuFlameMaster (master.flame.danmaku), not served by any registry: scrolling comments drawn over a view.
package master.flame.danmaku.danmaku.model;

import java.util.Collection;

public interface IDanmakus {
	void addItem(BaseDanmaku item);

	Collection<BaseDanmaku> getCollection();
}
