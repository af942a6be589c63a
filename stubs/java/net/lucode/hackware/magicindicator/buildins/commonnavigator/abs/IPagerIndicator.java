// Stand-in for MagicIndicator (net.lucode.hackware.magicindicator), not served by any registry: tab titles and an indicator line that follow a ViewPager.
package net.lucode.hackware.magicindicator.buildins.commonnavigator.abs;

import android.graphics.Rect;

import java.util.List;

/**
 * This stub takes android Rects, where MagicIndicator passes its own PositionData and also calls
 * onPageSelected and onPageScrollStateChanged.
 */
public interface IPagerIndicator {
	/** Where each title sits, in the indicator's coordinates. */
	void onPositionDataProvide(List<Rect> titlePositions);

	void onPageScrolled(int position, float positionOffset, int positionOffsetPixels);
}
