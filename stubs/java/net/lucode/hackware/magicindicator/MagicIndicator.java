// Stand-in for MagicIndicator (net.lucode.hackware.magicindicator), not served by any registry: tab titles and an indicator line that follow a ViewPager.
package net.lucode.hackware.magicindicator;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

import net.lucode.hackware.magicindicator.buildins.commonnavigator.CommonNavigator;

/**
 * Hosts the navigator and passes it the ViewPager's page events.
 */
public class MagicIndicator extends FrameLayout {
	private CommonNavigator mNavigator;

	public MagicIndicator(Context context) {
		super(context);
	}

	public MagicIndicator(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setNavigator(CommonNavigator navigator) {
		removeAllViews();
		mNavigator = navigator;
		if (navigator != null) {
			addView(navigator, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
		}
	}

	public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
		if (mNavigator != null) {
			mNavigator.onPageScrolled(position, positionOffset, positionOffsetPixels);
		}
	}

	public void onPageSelected(int position) {
		if (mNavigator != null) {
			mNavigator.onPageSelected(position);
		}
	}

	/**
	 * The state is not passed on here; the library's MagicIndicator hands it to its navigator.
	 */
	public void onPageScrollStateChanged(int state) {
	}
}
