/*
 * Shows four swipeable pages for the current song: a related-sheet page, a lyric page, a
 * music-video page and an empty placeholder page. Below them is a row of dots, one per page, with
 * the current page's dot checked. The constructor fixes the page order, builds the dots and marks
 * the starting page. setMusic and onPageSelected share curpage so that only the related-sheet page
 * (0) or the video page (2) loads its data, and only while that page is showing.
 */
package com.zenbedor.ui.music;

import android.content.Context;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.zenbedor.base.bean.MusicItem;
import com.zenbedor.konking.R;

import java.util.ArrayList;
import java.util.List;

public class MusicPageAdapter extends FragmentPagerAdapter implements ViewPager.OnPageChangeListener {
    /**
     * The position in this list is the pager position, so the checks of curpage against 0 and 2
     * depend on this order.
     */
    private List<Fragment> mFragments = new ArrayList<>();
    RelateSheetFragment relatesheetfragment;
    MusicVideoFragment musicvideofragment;
    LyricFragment lyricfragment;
    ArrayList<ImageView> dots;
    Context mContent;
    int curpage;

    public MusicPageAdapter(Context context, FragmentManager fm, View view, int curpage) {
        super(fm);
        mContent = context;
        lyricfragment = new LyricFragment();
        ViewPager pager = (ViewPager) view.findViewById(R.id.pager);
        // The passed view must contain both R.id.pager and R.id.dotpanel, because the constructor
        // and intDos look both of them up in it.
        lyricfragment.setpageview(pager);


        relatesheetfragment = new RelateSheetFragment();
        musicvideofragment = new MusicVideoFragment();
        // A bare Fragment fills the fourth page; setMusic and onPageSelected never load anything
        // for it.
        Fragment tmp = new Fragment();

        mFragments.add(relatesheetfragment);
        mFragments.add(lyricfragment);
        mFragments.add(musicvideofragment);
        mFragments.add(tmp);
        // intDos must run after the list is filled, because it makes one dot per fragment.
        // selectDos must run after intDos, because dots is still null before then.
        intDos(view);
        this.selectDos(curpage);
        this.curpage = curpage;
    }

    public void release() {
        if (musicvideofragment != null) musicvideofragment.release();
    }

    /**
     * Each dot is 20 by 20 pixels with 10-pixel side margins and is appended to the panel. Dot 0
     * starts checked until selectDos runs.
     */
    private void intDos(View view) {
        LinearLayout dotpanel = (LinearLayout) view.findViewById(R.id.dotpanel);
        dots = new ArrayList<ImageView>();

        for (int i = 0; i < mFragments.size(); i++) {
            ImageView dot;
            dot = new ImageView(mContent);
            if (i == 0)
                dot.setImageResource(R.drawable.dot_checked);
            else
                dot.setImageResource(R.drawable.dot_normal);

            LinearLayout.LayoutParams p = new LinearLayout.LayoutParams(20, 20);
            p.setMargins(10, 0, 10, 0);
            dotpanel.addView(dot, p);
            dots.add(dot);

        }
    }

    private void selectDos(int n) {
        for (int i = 0; i < dots.size(); i++) {
            // The modulo wraps n into range, so n = 5 with four dots checks dot 1. A negative n
            // gives a negative remainder, which matches no dot and leaves all of them unchecked.
            if (n % dots.size() == i) {

                dots.get(i).setImageResource(R.drawable.dot_checked);
            } else {

                dots.get(i).setImageResource(R.drawable.dot_normal);
            }
        }
    }

    public void setMusic(MusicItem mi) {
        lyricfragment.loaddata(mi);
        musicvideofragment.setCurrentMusic(mi);
        relatesheetfragment.setCurrentMusic(mi);

        // The lyric page gets its data straight from loaddata above. The other two pages only
        // remember the item here and load later, when they become current in onPageSelected.
        if (curpage == 0) {
            relatesheetfragment.loadData();
        } else if (curpage == 2) {
            musicvideofragment.loadData();
        }
    }

    @Override
    public Fragment getItem(int position) {
        return mFragments.get(position);
    }

    @Override
    public int getCount() {
        return mFragments.size();
    }

    @Override
    public CharSequence getPageTitle(int position) {
        // The title is the fragment's class name, so the placeholder page reports "Fragment".
        return mFragments.get(position).getClass().getSimpleName();
    }

    @Override
    public void onPageScrolled(int i, float v, int i1) {

    }

    @Override
    public void onPageSelected(int i) {
        // Moves the checked dot and records the page first, so the load that follows and any later
        // setMusic see the new page.
        selectDos(i);
        curpage = i;
        if (curpage == 0) {
            relatesheetfragment.loadData();
        } else if (curpage == 2) {
            musicvideofragment.loadData();
        }
    }

    @Override
    public void onPageScrollStateChanged(int i) {

    }
}
