// Stand-in for MagicIndicator (net.lucode.hackware.magicindicator), not served by any registry: tab titles and an indicator line that follow a ViewPager.
package net.lucode.hackware.magicindicator.buildins.commonnavigator.abs;

/**
 * MagicIndicator's interface also has onEnter and onLeave, which report scroll progress; this stub
 * reports selection only.
 */
public interface IPagerTitleView {
	void onSelected(int index, int totalCount);

	void onDeselected(int index, int totalCount);
}
