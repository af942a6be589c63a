/*
 * Feeds a list view with local music tracks held in a LinkedList, one row per track showing its
 * position, name, artist, duration and file size. Rows are recycled through a ViewHolder tag, and
 * the track chosen with selectItem shows a check mark and play icon in place of its number.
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
import com.zenbedor.konking.R;
import com.zenbedor.ui.waterfall.ImageWorker;

import java.util.LinkedList;
import java.util.List;

public class StaggeredLocalMusicAdapter extends BaseAdapter {

    MusicItem selItem;
    ImageWorker m_imgWorker;
    private LinkedList<MusicItem> m_listInfo = new LinkedList<MusicItem>();

    public StaggeredLocalMusicAdapter(Context context) {
        m_imgWorker = new ImageWorker(context, 200, 200);
    }

    @Override
    public View getView(int arg0, View convertView, ViewGroup view) {
        // Child views are looked up only when a row is inflated; a recycled row reuses its holder,
        // and every field below is reset, visibility included, so no state carries over from its
        // old track.
        ViewHolder holder;
        if (convertView == null) {
            holder = new ViewHolder();
            convertView = LayoutInflater.from(view.getContext()).inflate(R.layout.localmusic_item, null);
            holder.indexview = (TextView) convertView.findViewById(R.id.index);
            holder.nameview = (TextView) convertView.findViewById(R.id.name);
            holder.artistview = (TextView) convertView.findViewById(R.id.artist);
            holder.durview = (TextView) convertView.findViewById(R.id.duration);
            holder.selcheck = (ImageView) convertView.findViewById(R.id.checktip);
            holder.playview = (ImageView) convertView.findViewById(R.id.play);
            convertView.setTag(holder);
        } else {
            // Get holder back...much faster than inflate
            holder = (ViewHolder) convertView.getTag();
        }

        final MusicItem item = m_listInfo.get(arg0);
        // Row numbers are 1-based: position 0 shows "1".
        holder.indexview.setText("" + (arg0 + 1));
        holder.nameview.setText(item.name);
        holder.artistview.setText(item.artist);
        StringBuilder lsb = new StringBuilder();
        // Duration is in seconds: 245 gives 4 min 5 s, shown as "04:05".
        int sec = item.duration;
        int min = sec / 60;
        int s = sec % 60;
        lsb.append(String.format("%02d", min));
        lsb.append(":");
        lsb.append(String.format("%02d", s));
        // Bytes become MiB with two decimals, e.g. 5242880 shows "5.00M"; a size of 0 or less
        // leaves only the duration.
        if (item.filesize > 0) {
            double sizeM = item.filesize * 1.0 / (1024 * 1024);
            lsb.append("     ");
            lsb.append(String.format("%.2f", sizeM));
            lsb.append("M");
        }
        holder.durview.setText(lsb.toString());
        // Selection compares references, so only the exact object passed to selectItem is marked,
        // not an equal copy.
        if (selItem == item) {
            holder.selcheck.setVisibility(View.VISIBLE);
            holder.playview.setVisibility(View.VISIBLE);
            holder.indexview.setVisibility(View.INVISIBLE);
        } else {
            holder.selcheck.setVisibility(View.INVISIBLE);
            holder.playview.setVisibility(View.INVISIBLE);
            holder.indexview.setVisibility(View.VISIBLE);
        }

        return convertView;
    }

    /**
     * Redraws the list so the previous selection loses its mark; passing null clears the mark.
     */
    public void selectItem(MusicItem item) {
        selItem = item;
        notifyDataSetChanged();
    }

    class ViewHolder {
        TextView indexview;
        TextView nameview;
        TextView artistview;
        TextView durview;
        ImageView selcheck;
        ImageView playview;
    }

    View.OnClickListener onClickListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            v.getId();
        }

    };

    public int getCount() {
        return m_listInfo.size();
    }

    public Object getItem(int arg0) {
        return m_listInfo.get(arg0);
    }

    /**
     * Every row reports id 0.
     */
    public long getItemId(int arg0) {
        return 0;
    }

    /**
     * Appends without calling notifyDataSetChanged, so the caller must refresh the view itself.
     */
    public void addItemLast(List<MusicItem> arg0) {
        m_listInfo.addAll(arg0);
    }

    /**
     * Replaces the contents: clears the list, then appends arg0 in order.
     */
    public void addItemTop(List<MusicItem> arg0) {
        clearAll();
        addItemLast(arg0);
    }

    public void clearAll() {
        m_listInfo.clear();
    }

}
