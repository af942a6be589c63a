/*
 * Shows a list of music rows, one per MusicItem kept in an in-memory linked list. getView inflates
 * a row only once and keeps its child views in a ViewHolder stored as the view's tag. On every
 * call it then fills in the index, title, artist, cover, duration and play marker, checking each
 * item against the item EmoMusicPlayer currently holds. addItemTop replaces the content and
 * addItemLast appends to it; neither refreshes the list, so the rows change only after
 * notifyDataSetChanged is called. A delete asks for confirmation in a dialog, whose positive
 * button passes the item to the download manager or the like manager, as chosen by
 * setListTypeDown.
 */
package com.zenbedor.ui.emo;

import android.app.Activity;
import android.content.DialogInterface;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import com.zenbedor.base.bean.MusicItem;
import com.zenbedor.base.config.FeedAD;
import com.zenbedor.base.config.LocalADMgr;
import com.zenbedor.base.uilib.AlertDialog;
import com.zenbedor.konking.R;
import com.zenbedor.ui.music.DownMusicMgr;
import com.zenbedor.ui.music.MusicLikeMgr;
import com.zenbedor.ui.waterfall.ImageWorker;

import java.util.LinkedList;
import java.util.List;

public class EmoMusicAdapter extends BaseAdapter {
    /**
     * Holds the data for every row, in display order; a row's position is its index here, and its
     * label shows that index plus one.
     */
    private LinkedList<MusicItem> m_listInfo;
    Activity mcontext;
    ImageWorker m_imgWorker;

    public EmoMusicAdapter(Activity context) {
        mcontext = context;
        m_listInfo = new LinkedList<MusicItem>();
        // Covers load asynchronously at 200x200, and each cover shows the imageloading drawable
        // until its bitmap arrives.
        m_imgWorker = new ImageWorker(context, 200, 200);
        m_imgWorker.setLoadingImage(R.drawable.imageloading);// 默认图片
    }

    /**
     * When true, confirmed deletions go to DownMusicMgr instead of MusicLikeMgr; it starts false
     * and nothing in this class sets it back.
     */
    boolean bdowntype;

    public void setListTypeDown() {
        bdowntype = true;
    }

    @Override
    public int getViewTypeCount() {
        return 2;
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

    @Override
    public View getView(final int position, View convertView, final ViewGroup parent) {
        // A recycled convertView already carries its ViewHolder in the tag, so inflation and the
        // findViewById lookups happen only for a fresh row.
        if (convertView == null) {
            convertView = LayoutInflater.from(parent.getContext()).inflate(R.layout.mylikemusic_item, null);
            ViewHolder viewHolder = new ViewHolder();
            viewHolder.indexview = (TextView) convertView.findViewById(R.id.index);
            viewHolder.nameview = (TextView) convertView.findViewById(R.id.name);
            viewHolder.coverview = (ImageView) convertView.findViewById(R.id.cover);
            viewHolder.playview = (ImageView) convertView.findViewById(R.id.play);
            viewHolder.desview = (TextView) convertView.findViewById(R.id.des);
            viewHolder.durview = (TextView) convertView.findViewById(R.id.durview);
            viewHolder.moreview = (ImageView) convertView.findViewById(R.id.delete);
            convertView.setTag(viewHolder);
        }
        ViewHolder viewHolder = (ViewHolder) convertView.getTag();
        final MusicItem musicItem = m_listInfo.get(position);

        // The index is 1-based, so position 0 shows "1".
        viewHolder.indexview.setText((position + 1) + "");
        // The title falls back to the description when name is null or empty, and the artist falls
        // back to an empty string, so a recycled row never keeps the previous item's artist.
        if (!TextUtils.isEmpty(musicItem.name)) {
            viewHolder.desview.setText(musicItem.name);
        } else {
            viewHolder.desview.setText(musicItem.description);
        }
        if (!TextUtils.isEmpty(musicItem.artist)) {
            viewHolder.nameview.setText(musicItem.artist);
        } else {
            viewHolder.nameview.setText("");
        }
        StringBuilder sb = new StringBuilder();

        viewHolder.playview.setVisibility(View.VISIBLE);
        viewHolder.indexview.setVisibility(View.VISIBLE);
        viewHolder.moreview.setVisibility(View.VISIBLE);
        // Loading starts again on every bind, so a recycled row's old cover is replaced by this
        // item's thumb.
        m_imgWorker.loadImage("", musicItem.thumb, viewHolder.coverview);

        // This is an identity comparison: the row counts as playing only if it holds the same
        // MusicItem instance that was passed to EmoMusicPlayer.play. The playing row hides its
        // index and turns red; every other row is reset to grey so that a recycled row does not
        // keep the highlight.
        if (EmoMusicPlayer.getInstance().getPlayMusic() == musicItem) {
            viewHolder.playview.setVisibility(View.VISIBLE);
            viewHolder.indexview.setVisibility(View.INVISIBLE);
            viewHolder.desview.setTextColor(0xffd81e06);
        } else {
            viewHolder.playview.setVisibility(View.INVISIBLE);
            viewHolder.indexview.setVisibility(View.VISIBLE);
            viewHolder.desview.setTextColor(0xff333333);
        }
        // The checkbox is looked up on each bind because the ViewHolder does not cache it.
        CheckBox ck = (CheckBox) convertView.findViewById(R.id.selicon);
        ck.setVisibility(View.INVISIBLE);

        // Duration is read as seconds. For example, 125 shows "02:05"; minutes are not wrapped
        // into hours, so 3725 shows "62:05". A duration of zero or less hides the label.
        if (musicItem.duration > 0) {
            viewHolder.durview.setVisibility(View.VISIBLE);
            String min = String.format("%02d", musicItem.duration / 60);
            String sec = String.format("%02d", musicItem.duration % 60);
            viewHolder.durview.setText(min + ":" + sec);
        } else {
            viewHolder.durview.setVisibility(View.INVISIBLE);
        }

        viewHolder.moreview.setVisibility(View.INVISIBLE);
        return convertView;
    }

    /**
     * Replaces the content: the list is cleared first, then the new items are appended.
     */
    public void addItemTop(List<MusicItem> valuelist) {
        clearAll();
        addItemLast(valuelist);
    }

    public void clearAll() {
        m_listInfo.clear();
    }

    public void addItemLast(List<MusicItem> valuelist) {
        m_listInfo.addAll(valuelist);
    }

    class ViewHolder {
        TextView indexview;
        TextView nameview;
        TextView desview;
        ImageView coverview;
        ImageView playview;
        TextView durview;
        ImageView moreview;
    }

    /**
     * Passes the current list to LocalADMgr, which maps the given position; the mapping rule is
     * defined there.
     */
    public int getRealPos(int pos) {
        return LocalADMgr.getInstance().getRealPos(m_listInfo, pos);
    }

    /**
     * Expects the clicked view's tag to hold the row's MusicItem. The delete button stores that
     * item in delMusicItem and opens a confirmation dialog, whose positive button runs mLsn2.
     */
    View.OnClickListener onclick = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            if (v.getId() == R.id.delete) {
                delMusicItem = (MusicItem) v.getTag();
                new AlertDialog.Builder(v.getContext())
                        .setTitle("删除歌曲")
                        .setMessage("确定要删除歌曲" + delMusicItem.name + "吗?")
                        .setPositiveButton("确定", mLsn2)
                        .setNegativeButton("取消", null).show();
            } else if (v.getId() == R.id.delete) {
                MusicItem musicGaryItem = (MusicItem) v.getTag();
                FeedAD feedAD = (FeedAD) musicGaryItem.feedad;
                if (feedAD != null) {
                    m_listInfo.remove(musicGaryItem);
                    notifyDataSetChanged();
                }
            } else if (v.getId() == R.id.closead) {
                // The row is removed from this adapter only when its item carries a feed ad; items
                // without one stay in the list.
                MusicItem musicGaryItem = (MusicItem) v.getTag();
                FeedAD feedAD = (FeedAD) musicGaryItem.feedad;
                if (feedAD != null) {
                    m_listInfo.remove(musicGaryItem);
                    notifyDataSetChanged();
                }
            }
        }

    };
    /**
     * Shared by the click handler and mLsn2: it holds the item waiting for confirmation, and each
     * new delete click overwrites it.
     */
    MusicItem delMusicItem;

    /**
     * Removes the item from the download manager or the like manager depending on bdowntype;
     * m_listInfo itself is not changed here.
     */
    DialogInterface.OnClickListener mLsn2 = new DialogInterface.OnClickListener() {
        @Override
        public void onClick(DialogInterface dialog, int which) {
            if (delMusicItem != null) {
                if (bdowntype) {
                    DownMusicMgr.getInst().removeMusic(delMusicItem);
                } else {
                    MusicLikeMgr.getInst().removeLike(delMusicItem);
                }
            }
        }
    };

}
