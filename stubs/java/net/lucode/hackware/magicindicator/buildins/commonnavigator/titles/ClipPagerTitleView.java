// Stand-in for MagicIndicator (net.lucode.hackware.magicindicator), not served by any registry: tab titles and an indicator line that follow a ViewPager.
package net.lucode.hackware.magicindicator.buildins.commonnavigator.titles;

import android.content.Context;
import android.view.Gravity;
import android.widget.TextView;

import net.lucode.hackware.magicindicator.buildins.commonnavigator.abs.IPagerTitleView;

/**
 * A tab title drawn in the text colour, or in the clip colour while its page is selected.
 */
public class ClipPagerTitleView extends TextView implements IPagerTitleView {
	private int mTextColor;
	private int mClipColor;
	private boolean mSelected;

	public ClipPagerTitleView(Context context) {
		super(context);
		setGravity(Gravity.CENTER);
		int pad = (int) (10 * context.getResources().getDisplayMetrics().density);
		setPadding(pad, 0, pad, 0);
		mTextColor = getCurrentTextColor();
		mClipColor = mTextColor;
	}

	@Override
	public void setTextColor(int color) {
		mTextColor = color;
		if (!mSelected) {
			super.setTextColor(color);
		}
	}

	public void setClipColor(int color) {
		mClipColor = color;
		if (mSelected) {
			super.setTextColor(color);
		}
	}

	/**
	 * Here the colour changes all at once on selection, whereas MagicIndicator's
	 * ClipPagerTitleView draws the clip colour across the text as the pager scrolls.
	 */
	@Override
	public void onSelected(int index, int totalCount) {
		mSelected = true;
		super.setTextColor(mClipColor);
	}

	@Override
	public void onDeselected(int index, int totalCount) {
		mSelected = false;
		super.setTextColor(mTextColor);
	}
}
