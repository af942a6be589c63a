/*
 * Shows the user's message screen as a two-tab pager, with reminders and private messages, under a
 * top bar holding a back button and a title. The IndicatorFragment base builds the pager. This
 * class wires the back button, sets the title and shows a new-private-message dot when SocialMgr
 * reports one. Switching to the private tab clears that flag and hides the dot.
 */
package com.zenbedor.ui.setting;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.zenbedor.base.uilib.BaseImageView;
import com.zenbedor.konking.R;
import com.zenbedor.ui.common.IndicatorFragment;
import com.zenbedor.ui.user.SocialMgr;
import com.umeng.analytics.MobclickAgent;

import java.util.List;

public class    MessageFragment extends IndicatorFragment {

    public static final String Tag = "MessageFragment";

    View rootview;
    /**
     * The back button closes this fragment.
     */
    View.OnClickListener onclick = new View.OnClickListener(){
        @Override
        public void onClick(View v) {
            if(v.getId() == R.id.returnbtn){
                close();
            }
        }
    };

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // rootview is kept in a field because onPageSelected looks up the dot in it later.
        rootview = super.onCreateView(inflater, container, savedInstanceState);
        BaseImageView returnbtn= rootview.findViewById(R.id.returnbtn);
        returnbtn.setOnClickListener(onclick);
        TextView titletv = rootview.findViewById(R.id.headtitle);
        titletv.setText("我的消息");

        View vv = rootview.findViewById(R.id.newpmsg);
        // The dot reflects SocialMgr's flag only at view creation. After that, it is hidden only
        // by onPageSelected.
        if(SocialMgr.getInstance().isshowpmmsgtip()){

            vv.setVisibility(View.VISIBLE);
        }else {
            vv.setVisibility(View.GONE);
        }
        return rootview;
    }

    @Override
    public View creatview(LayoutInflater inflater, ViewGroup container) {
        return inflater.inflate(R.layout.topbar_indicator, container, false);

    }

    @Override
    protected int supplyTabs(List<TabInfo> tabs) {


        // The tab ids follow pager positions. Position 1 is the private-message tab that
        // onPageSelected checks.
        tabs.add(new TabInfo(0, "提醒", "",  RemindMsgFragment.class));



        tabs.add(new TabInfo(1, "私信", "", PrivateMsgFragment.class));

        return 0;
    }

    @Override
    public void Resume() {
        super.Resume();


    }

    @Override
    public void Pause() {
        super.Pause();


    }


    @Override
    public void onDestroy() {
        // Ends the Umeng analytics page span under Tag when the fragment is destroyed.
        MobclickAgent.onPageEnd(Tag);
        super.onDestroy();
    }


    @Override
    public void onPageSelected(int position) {
        super.onPageSelected(position);

        // Only opening the private-message tab clears the new-message flag. The reminders tab
        // leaves it set.
        if(position == 1) {
            SocialMgr.getInstance().clearnewpmsg();
            rootview.findViewById(R.id.newpmsg).setVisibility(View.GONE);
        }

    }
}
