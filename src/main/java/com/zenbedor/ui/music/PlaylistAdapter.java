/*
 * Feeds a ListView with the music play list, one row per item showing its position, name and
 * description. The row for the item MusicControl is playing swaps its number for a play icon and
 * changes the text color. The delete button on each row removes that item from MusicControl. The
 * adapter then reloads MusicControl's play list and redraws, so the rows follow the shared list.
 */
package com.zenbedor.ui.music;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.zenbedor.base.bean.MusicItem;
import com.zenbedor.core.modulemgr.ModMgr;
import com.zenbedor.konking.R;
import com.zenbedor.ui.music.service.MusicControl;
import com.zenbedor.ui.waterfall.ImageWorker;

import java.util.LinkedList;
import java.util.List;

public class PlaylistAdapter extends BaseAdapter {

    ImageWorker m_imgWorker;

    /**
     * The adapter's own row list: addItemTop replaces it and addItemLast appends to it. Callers
     * must call notifyDataSetChanged afterwards.
     */
    private LinkedList<MusicItem> m_listInfo = new LinkedList<MusicItem>();

    public PlaylistAdapter(Context context) {

        m_imgWorker = new ImageWorker(context, 200, 200);
        m_imgWorker.setLoadingImage(R.drawable.imageloading);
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
        // Every row reports id 0.
        return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        // Rows are inflated once and their views are cached in a ViewHolder tag, which recycled
        // rows reuse.
        if (convertView == null) {
            convertView = LayoutInflater.from(parent.getContext()).inflate(
                    R.layout.playlist_item, null);
            final ViewHolder ho = new ViewHolder();
            ho.indexview = (TextView) convertView.findViewById(R.id.index);
            ho.playview = (ImageView) convertView.findViewById(R.id.play);
            ho.desview = (TextView) convertView.findViewById(R.id.des);
            ho.moreview = (ImageView) convertView.findViewById(R.id.delete);
            convertView.setTag(ho);
        }

        ViewHolder ho = (ViewHolder) convertView.getTag();

        final MusicItem item = m_listInfo.get(position);

        // One-based: the first row shows "1".
        ho.indexview.setText("" + (position + 1));
        StringBuilder sb = new StringBuilder();
        // Users with admin type 2 see the item id in front of the title.
        if(ModMgr.getUserMgr().getAdminType() == 2)
            sb.append(item.id);

        sb.append("《").append(item.name).append("》").append(item.description);
        ho.desview.setText(sb.toString());

            // Compared by reference with the playing item, so only that row shows the play icon
            // and the other text color.
            if(MusicControl.getInstance().getPlayMusic() == item) {
                ho.playview.setVisibility(View.VISIBLE);
                ho.indexview.setVisibility(View.INVISIBLE);
                ho.desview.setTextColor(0xFFD81E06);
            }
            else{
                ho.playview.setVisibility(View.INVISIBLE);
                ho.indexview.setVisibility(View.VISIBLE);
                ho.desview.setTextColor(0xFF333333);
            }


        ho.moreview.setVisibility(View.VISIBLE);
        // The row's item travels in the button tag, so the shared listener knows which item to
        // remove.
        ho.moreview.setTag(item);
        ho.moreview.setOnClickListener(onclick);



        return convertView;
    }

    View.OnClickListener onclick = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            MusicItem item = (MusicItem)v.getTag();

            MusicControl.getInstance().removeMusicFromList(item);
            addItemTop(MusicControl.getInstance().getPlayList());
            notifyDataSetChanged();
        }
    };

    /**
     * Replaces all rows with the given items, keeping their order.
     */
    public void addItemTop(List<MusicItem> items) {
        clearAll();
        addItemLast(items);
    }

    public void clearAll() {
        m_listInfo.clear();
    }

    public void addItemLast(List<MusicItem> items) {
        m_listInfo.addAll(items);
    }

    class ViewHolder {
        TextView indexview;
        ImageView playview;
        TextView desview;
        ImageView moreview;
    }

}
