/*
 * Adapter that turns AnimInfo records into list rows showing thumbnail, source, size, duration and
 * file name. Items are kept in a linked list that addItemLast fills, skipping videos shorter than
 * the duration limit, while addItemTop clears the list before adding; callers must call
 * notifyDataSetChanged themselves. Each row's play button carries its AnimInfo as a tag, and a
 * click opens PreviewAnimActivity for that file through MainActivity.
 */
package com.zenbedor.ui.video.upload;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.zenbedor.base.utils.ImageManager;
import com.zenbedor.base.utils.KwFileUtils;
import com.zenbedor.konking.MainActivity;
import com.zenbedor.konking.R;
import com.zenbedor.ui.waterfall.ImageWorker;

import java.util.LinkedList;
import java.util.List;

public class StaggeredLocalAnimAdapter extends BaseAdapter {
    /**
     * Holds only the items that passed the duration filter when they were added, so positions
     * match the list view.
     */
    private LinkedList<AnimInfo> m_listInfo = new LinkedList<AnimInfo>();
    ImageWorker m_imgWorker;
    /**
     * 0 disables filtering; a new value applies only to later adds, not to items already listed.
     */
    int mlimitdur = 0;

    public StaggeredLocalAnimAdapter(Context context) {
        super();
        m_imgWorker = new ImageWorker(context, 200, 200);
    }

    class ViewHolder {
        ImageView thumbview;
        TextView sizeview;
        TextView nameview;
        TextView playview;
        TextView sourceview;
        TextView durview;
    }

    @Override
    public View getView(int pos, View convertView, ViewGroup parent) {
        ViewHolder holder;
        // Views are inflated and looked up once per recycled row, and the holder is then read back
        // from the tag.
        if (convertView == null) {
            convertView = LayoutInflater.from(parent.getContext()).inflate(
                    R.layout.localanim_item, null);
            holder = new ViewHolder();
            holder.thumbview = (ImageView) convertView
                    .findViewById(R.id.thumbview);
            holder.playview = (TextView) convertView
                    .findViewById(R.id.play);
            holder.playview.setOnClickListener(onClickListener);
            holder.sourceview = (TextView) convertView
                    .findViewById(R.id.sourceview);
            holder.sizeview = (TextView) convertView.findViewById(R.id.filesize);
            holder.nameview = (TextView) convertView.findViewById(R.id.filename);
            holder.durview = (TextView) convertView.findViewById(R.id.duration);
            convertView.setTag(holder);
        }
        holder = (ViewHolder) convertView.getTag();
        AnimInfo info = m_listInfo.get(pos);
        // Rebinds the play button to the current item, because recycled rows otherwise keep their
        // previous item.
        holder.playview.setTag(info);
        Bitmap bm = ImageManager.getBitmap(info.thumbpath, false);

        if (!TextUtils.isEmpty(info.source))
            holder.sourceview.setText("来自" + info.source);
        else
            holder.sourceview.setText("未知");

        View viptip = convertView.findViewById(R.id.viptip);
        // The VIP tip is shown only for the exact source "本地"; any other value, including null,
        // hides it.
        if (!"本地".equals(info.source))
            viptip.setVisibility(View.INVISIBLE);
        else
            viptip.setVisibility(View.VISIBLE);
        if (info.size != 0) {
            // Bytes shown as megabytes to two decimals, for example 5242880 bytes gives 5.00M; a
            // size of 0 leaves the field empty.
            double mb = info.size * 1.0 / 1024 / 1024;
            holder.sizeview.setText(String.format("%.2f", mb) + "M");
        } else
            holder.sizeview.setText("");

        int dur = info.dur;
        // Duration in seconds formatted as minutes:seconds, for example 125 gives 02:05; minutes
        // are not capped, so 6000 gives 100:00.
        String min = String.format("%02d", dur / 60);
        String sec = String.format("%02d", dur % 60);

        holder.durview.setText("时长" + min + ":" + sec);

        holder.thumbview.setImageBitmap(bm);
        String title = KwFileUtils.getFileNameByPath(info.filepath);
        if (!TextUtils.isEmpty(title))
            holder.nameview.setText(title);
        else
            holder.nameview.setText("");
        return convertView;
    }

    @Override
    public long getItemId(int pos) {
        // Every row reports id 0, so stable ids cannot tell items apart.
        return 0;
    }

    View.OnClickListener onClickListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            if (v.getId() == R.id.play) {
                // The tag is the item bound in getView, so the click always previews the row's
                // current video.
                AnimInfo info = (AnimInfo) v.getTag();
                Intent intent = new Intent(MainActivity.getInstance(),
                        PreviewAnimActivity.class);
                intent.putExtra("url", info.filepath);
                intent.putExtra("thumb", info.thumbpath);
                MainActivity.getInstance().startActivity(intent);
            }
        }
    };

    @Override
    public int getCount() {
        return m_listInfo.size();
    }

    @Override
    public Object getItem(int pos) {
        return m_listInfo.get(pos);
    }

    /**
     * 添加多项到尾部
     */
    public void addItemLast(List<AnimInfo> list) {
        // A video is dropped only when its duration is known and below the limit; with a limit of
        // 10, durations 5 are skipped while 0 and 15 are kept.
        if (mlimitdur > 0) {
            for (AnimInfo info : list) {
                if (info.dur > 0 && info.dur < mlimitdur)
                    continue;
                m_listInfo.add(info);
            }
        } else
            m_listInfo.addAll(list);
    }

    /**
     * 清空后重新添加多项
     */
    public void addItemTop(List<AnimInfo> list) {
        // Replaces the whole list, so repeated calls with the same list never produce duplicates.
        clearAll();
        addItemLast(list);
    }

    /**
     * 清空所有项
     */
    public void clearAll() {
        m_listInfo.clear();
    }

    public void setlimitdur(int limitdur) {
        mlimitdur = limitdur;
    }

}
