/*
 * Builds the "my comments" screen as a tabbed pager with three CommentFragment tabs, keyed pic,
 * anim and feed. Selecting a page calls loadData on that tab's fragment, so tabs load lazily. The
 * latest created instance is kept in a static field for getInstance and selectPage. The back
 * button calls close.
 */
package com.zenbedor.ui.user;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.zenbedor.base.uilib.BaseImageView;
import com.zenbedor.konking.R;
import com.zenbedor.ui.common.IndicatorFragment;
import com.zenbedor.ui.lib.BaseFragment;

import java.util.List;

public class CommentIndicatorFragment extends IndicatorFragment {
    View rootview;
    /**
     * Set in onCreateView; stays null until a view has been created.
     */
    private static CommentIndicatorFragment instance;
    public static final String Tag = "CommentIndicatorFragment";

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = super.onCreateView(inflater, container, savedInstanceState);
        rootview = v;
        instance = this;
        ((BaseImageView) v.findViewById(R.id.returnbtn)).setOnClickListener(onclick);

        TextView headtitle = (TextView) rootview.findViewById(R.id.headtitle);
        headtitle.setText("我的评论");
        return rootview;
    }

    public static CommentIndicatorFragment getInstance() {
        return instance;
    }


    View.OnClickListener onclick = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (v.getId() == R.id.returnbtn) {
                close();
            }
        }
    };

    @Override
    public void Pause() {
    }

    @Override
    protected int supplyTabs(List<TabInfo> tabs) {
        // The third argument is the tab key; CommentFragment loads its waterfall eagerly only for
        // "pic".
        tabs.add(new IndicatorFragment.TabInfo(0, "腐图评论", "pic", CommentFragment.class));
        tabs.add(new IndicatorFragment.TabInfo(1, "视频评论", "anim", CommentFragment.class));
        tabs.add(new IndicatorFragment.TabInfo(1, "日常评论", "feed", CommentFragment.class));
        return 0;
    }

    @Override
    public void Resume() {
        super.Resume();
    }

    @Override
    public View creatview(LayoutInflater inflater, ViewGroup container) {
        return inflater.inflate(R.layout.topbar_indicator, container, false);
    }

    @Override
    public void onPageSelected(int position) {
        super.onPageSelected(position);
        // mTabs is indexed by pager position; the fragment can still be null, hence the check
        // before loadData.
        BaseFragment m_Fragment = (BaseFragment) mTabs.get(position).fragment;
        if (m_Fragment != null) {
            m_Fragment.loadData();
        }
    }

    public void selectPage(int page) {

        // Relies on mPager, so this only works after the view has been created.
        mPager.setCurrentItem(page);
    }

}
