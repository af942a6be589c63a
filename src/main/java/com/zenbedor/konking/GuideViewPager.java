/*
 * Welcome guide: a pager adapter over one full-size ImageView per entry of pics, with a row of dot
 * images taken from the R.id.ll layout. As it is also the page-change listener, each selected page
 * moves the disabled dot, which marks the current page, and shows the R.id.clickin button only on
 * the last page. Tapping that button hides the guide's root view.
 */
package com.zenbedor.konking;

import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import java.util.ArrayList;

public class GuideViewPager extends PagerAdapter implements
        ViewPager.OnPageChangeListener {
    private ArrayList<View> views = new ArrayList<View>();
    /**
     * Its length fixes the page count and how many dots are read, so R.id.ll must hold at least
     * that many ImageView children.
     */
    private static final int[] pics = {R.drawable.welcome,
            R.drawable.welcome, R.drawable.welcome, R.drawable.welcome};
    private ImageView[] points;
    private int currentIndex;
    private View rootview;
    private View inClickBtn;

    public GuideViewPager(View rootview) {
        this.rootview = rootview;
        this.inClickBtn = rootview.findViewById(R.id.clickin);
        this.inClickBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View clickedView) {
                // The root is nulled after hiding, so later taps do nothing.
                if (GuideViewPager.this.rootview != null) {
                    GuideViewPager.this.rootview.setVisibility(View.INVISIBLE);
                    GuideViewPager.this.rootview = null;
                }
            }
        });
        initView();
    }

    @Override
    public int getCount() {
        return views != null ? views.size() : 0;
    }

    @Override
    public boolean isViewFromObject(View view, Object o) {
        // Each page's key object is its own view, as instantiateItem returns it.
        return view == o;
    }

    @Override
    public Object instantiateItem(View container, int position) {
        ((ViewPager) container).addView(views.get(position), 0);
        return views.get(position);
    }

    @Override
    public void destroyItem(View container, int position, Object object) {
        ((ViewPager) container).removeView(views.get(position));
    }

    @Override
    public void onPageScrollStateChanged(int state) {
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
    }

    @Override
    public void onPageSelected(int position) {
        setCurDot(position);
    }

    private void setCurView(int position) {
        if (position < 0 || position >= pics.length) {
            return;
        }
    }

    private void setCurDot(int positon) {
        // Going from page 0 to 1 disables dot 1, re-enables dot 0 and sets currentIndex to 1;
        // reaching page 3, the last of four, makes the button visible. Out-of-range or unchanged
        // positions return early.
        if (positon < 0 || positon > pics.length - 1 || currentIndex == positon) {
            return;
        }

        points[positon].setEnabled(false);
        points[currentIndex].setEnabled(true);

        currentIndex = positon;
        if (currentIndex == pics.length - 1) {
            inClickBtn.setVisibility(View.VISIBLE);
        } else {
            inClickBtn.setVisibility(View.INVISIBLE);
        }
    }

    private void initView() {
        LinearLayout.LayoutParams mParams = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.MATCH_PARENT);
        for (int i = 0; i < pics.length; i++) {
            ImageView iv = new ImageView(rootview.getContext());
            iv.setLayoutParams(mParams);
            iv.setImageResource(pics[i]);
            iv.setScaleType(ImageView.ScaleType.CENTER_CROP);
            views.add(iv);
        }
        initPoint();
    }

    private void initPoint() {
        LinearLayout linearLayout = (LinearLayout) rootview.findViewById(R.id.ll);
        points = new ImageView[pics.length];
        for (int i = 0; i < pics.length; i++) {
            points[i] = (ImageView) linearLayout.getChildAt(i);
            points[i].setEnabled(true);
            points[i].setTag(i);
        }
        currentIndex = 0;
        // Page 0 starts selected, matching currentIndex 0, and the button keeps whatever
        // visibility the layout gives it.
        points[currentIndex].setEnabled(false);
    }
}
