/*
 * BaseAdapter for a three-column grid of emo items, each showing a cover image and a like count.
 * Items are kept in a list that callers append to or replace. getView sizes every cover from the
 * screen width so that three covers and their 1dp gaps fill one row.
 */
package com.zenbedor.ui.emo;

import android.app.Activity;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zenbedor.base.bean.EmoItem;
import com.zenbedor.base.uilib.ScreenUtility;
import com.zenbedor.base.utils.DeviceInfo;
import com.zenbedor.konking.R;
import com.zenbedor.ui.waterfall.ImageWorker;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

public class StaggeredEmoLibAdapter extends BaseAdapter {

    private LinkedList<EmoItem> m_listInfo;
    ImageWorker m_imgWorker;
    Activity mcontent;
    static final int COMIC_INTER = 1;
    public StaggeredEmoLibAdapter(Activity content) {
        mcontent = content;
        m_listInfo = new LinkedList<EmoItem>();
        m_imgWorker= new ImageWorker(mcontent,200,200);
        m_imgWorker.setLoadingImage(R.drawable.listdefault);
    }
    @Override
    public int getCount() {

        return m_listInfo.size();
    }

    @Override
    public Object getItem(int position) {
        return m_listInfo.get(position);
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    /**
     * Appends in the given order; notifying the view of the change is left to the caller.
     */
    public void addItemLast(List<EmoItem> datas) {
        m_listInfo.addAll(datas);
    }
    /**
     * Returns a new ArrayList holding the same item objects, so later adds or clears here do not
     * change it.
     */
    public ArrayList<EmoItem> getEmoArr() {
        ArrayList<EmoItem> ret = new ArrayList<>();
        ret.addAll(m_listInfo);
        return ret;
    }
    /**
     * Despite the name, clears the list first, so the given items replace everything.
     */
    public void addItemTop(List<EmoItem> datas) {
        clearAll();
        addItemLast(datas);
    }

    public void clearAll() {
        m_listInfo.clear();
    }

    /**
     * Maps a position that is offset by one extra leading entry back to a list index, e.g. 5
     * becomes 4.
     */
    public int getRealPos(int pos) {

        return pos-1;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        if(convertView==null) {
            convertView = LayoutInflater.from(parent.getContext()).inflate(R.layout.emolib_item, null);
            ViewHolder viewholder = new ViewHolder();
            viewholder.coverView = convertView.findViewById(R.id.cover);
            viewholder.prferView = convertView.findViewById(R.id.preferview);
            convertView.setTag(viewholder);
        }
        ViewHolder viewholder = (ViewHolder)convertView.getTag();
        EmoItem item = m_listInfo.get(position);
        viewholder.prferView.setText(item.prefer+"");
        if(!TextUtils.isEmpty(item.thumb)) {
            m_imgWorker.loadImage("",item.thumb,viewholder.coverView);
        }
        int margin_1dp = ScreenUtility.dip2px(1);
        // Cover width is the screen width minus four 1dp gaps, divided by three, and height is
        // four thirds of that, with integer division. Example: a 1080 px screen at 3 px per dp
        // gives (1080 - 12) / 3 = 356 wide and 356 * 4 / 3 = 474 high.
        int dymwid = (DeviceInfo.WIDTH-(NumInRow+1)*margin_1dp)/NumInRow;
        int imgH = dymwid*4/3;

        RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(dymwid, imgH);
        viewholder.coverView.setLayoutParams(lp);
        return convertView;
    }

    class ViewHolder {
        ImageView coverView;
        TextView prferView;
    }
    /**
     * Columns per row used by getView; field initializers run before the constructor body, so this
     * is set before any view is built.
     */
    private int NumInRow = 3;
}
