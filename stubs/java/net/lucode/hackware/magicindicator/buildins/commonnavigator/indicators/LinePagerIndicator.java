// Stand-in for MagicIndicator (net.lucode.hackware.magicindicator), not served by any registry: tab titles and an indicator line that follow a ViewPager.
package net.lucode.hackware.magicindicator.buildins.commonnavigator.indicators;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.view.View;

import net.lucode.hackware.magicindicator.buildins.commonnavigator.abs.IPagerIndicator;

import java.util.List;

/**
 * A line along the bottom under the current title, sliding toward the next one as the pager
 * scrolls.
 */
public class LinePagerIndicator extends View implements IPagerIndicator {
	private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final float mLineHeight;
	private List<Rect> mPositions;
	private int mPosition;
	private float mOffset;

	public LinePagerIndicator(Context context) {
		super(context);
		mLineHeight = 3 * context.getResources().getDisplayMetrics().density;
	}

	/**
	 * Only the first colour is used here, whereas MagicIndicator's LinePagerIndicator blends
	 * between the colours of the current and next pages as the pager scrolls.
	 */
	public void setColors(Integer... colors) {
		if (colors != null && colors.length > 0) {
			mPaint.setColor(colors[0]);
			invalidate();
		}
	}

	@Override
	public void onPositionDataProvide(List<Rect> titlePositions) {
		mPositions = titlePositions;
		invalidate();
	}

	@Override
	public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
		mPosition = position;
		mOffset = positionOffset;
		invalidate();
	}

	@Override
	protected void onDraw(Canvas canvas) {
		if (mPositions == null || mPositions.isEmpty()) {
			return;
		}
		Rect a = mPositions.get(Math.min(mPosition, mPositions.size() - 1));
		Rect b = mPositions.get(Math.min(mPosition + 1, mPositions.size() - 1));
		float left = a.left + (b.left - a.left) * mOffset;
		float right = a.right + (b.right - a.right) * mOffset;
		canvas.drawRect(left, getHeight() - mLineHeight, right, getHeight(), mPaint);
	}
}
