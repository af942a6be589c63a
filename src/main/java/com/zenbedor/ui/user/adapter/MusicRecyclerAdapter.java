/*
 * Binds MusicItem rows into a RecyclerView, marks the track the player is on, and handles row taps
 * and confirmed deletes. Each row's root view carries its position as a tag and its delete view
 * carries the MusicItem, and one click listener reads these tags. A tap goes to the registered
 * OnItemClickListener. A delete tap stores the item in delAnim, asks for confirmation, and on a
 * successful server reply removes it from the list and rebinds every row. The owner fills the list
 * with addItemTop or addItemLast and must call notifyDataSetChanged afterwards.
 */
package com.zenbedor.ui.user.adapter;

import android.content.Context;
import android.content.DialogInterface;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.zenbedor.base.bean.MusicItem;
import com.zenbedor.base.uilib.AlertDialog;
import com.zenbedor.base.uilib.BaseToast;
import com.zenbedor.core.modulemgr.ModMgr;
import com.zenbedor.konking.R;
import com.zenbedor.ui.common.ResultDelegate;
import com.zenbedor.ui.music.MusicLikeMgr;
import com.zenbedor.ui.music.service.MusicControl;
import com.zenbedor.ui.waterfall.ImageWorker;

import java.util.ArrayList;
import java.util.List;

public class MusicRecyclerAdapter  extends RecyclerView.Adapter<MusicRecyclerAdapter.MyViewHolder>  {
    /**
     * Raw list holding MusicItem objects; onBindViewHolder and the delete callback cast to
     * MusicItem or remove by object.
     */
    private ArrayList m_listInfo = new ArrayList();
    private int NumInRow = 2;
    private Context mContext;
    static final int COMIC_INTER = 5;
    ImageWorker  m_imgWorker;
    OnItemClickListener onItemClickListener;

    public MusicRecyclerAdapter(Context context) {
        mContext = context;

        m_imgWorker = new ImageWorker(context, 200, 200);
        m_imgWorker.setLoadingImage(R.drawable.imageloading);

    }
    public void setOnItemClick(OnItemClickListener listener) {
        onItemClickListener = listener;
    }
    public Object getItemAtPosition(int pos) {
        // Out-of-range positions, including negative ones, give null instead of an exception, and
        // callers check for null.
        if (pos < 0 || pos >= m_listInfo.size()) {
            return null;
        }
        return m_listInfo.get(pos);
    }
    /**
     * Returns the backing list itself, so changes made through it also change what the adapter
     * shows.
     */
    public ArrayList getItems() {
        return m_listInfo ;
    }

    View.OnClickListener l = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (v.getId() == R.id.rootview) {
                // The tag is the position from the last bind. It stays correct after a delete
                // because notifyDataSetChanged rebinds every row with fresh tags.
                int pos = (int)v.getTag();
                if (onItemClickListener != null) {
                    onItemClickListener.onItemClick(v, pos);
                }
            }
            else if (v.getId() == R.id.deleteview) {
                MusicItem item = (MusicItem)v.getTag() ;
                // The item is held in a field because the dialog's positive listener is shared and
                // takes no item argument.
                delAnim = item ;
                AlertDialog dialog = new AlertDialog.Builder(v.getContext())
                        .setTitle("删除音频")
                        .setMessage("您确定要删除上传的音频？")
                        .setPositiveButton("删除", mLsn4)
                        .setNegativeButton("算了", null)
                        .show();
                // Tapping outside the dialog or pressing back dismisses it, which does the same as
                // the negative button and deletes nothing.
                dialog.setCancelable(true);
                dialog.setCanceledOnTouchOutside(true);
            }
        }
    };


    
    DialogInterface.OnClickListener mLsn4 = new DialogInterface.OnClickListener() {
        @Override
        public void onClick(DialogInterface dialog, int which) {
            MusicLikeMgr.getInst().deleteMusic(delAnim,new ResultDelegate() {
                        @Override
                        public void onResult(boolean bSuccess) {
                            if (bSuccess) {
                                // Removal is by object, not index, so it still finds the item if
                                // its position changed while the request was out. delAnim stays
                                // set on failure, and is only replaced by the next delete tap.
                                m_listInfo.remove(delAnim) ;
                                notifyDataSetChanged() ;
                                delAnim = null ;
                                BaseToast.show("删除成功");
                            }else {
                                BaseToast.show("删除失败");
                            }
                        }
                    });
        }
    };
    MusicItem delAnim ;
    @Override
    public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        LayoutInflater inflater = LayoutInflater.from(parent.getContext());
        View view = inflater.inflate(R.layout.musiclist_item,parent,false);
        MyViewHolder ha = new MyViewHolder(view);
        // Both listeners are attached once per holder. Per-row data travels in the tags set during
        // binding, not in the listener.
        ha.rootView.setOnClickListener(l);
        ha.delView.setOnClickListener(l);
        return ha ;
    }
    @Override
    public void onBindViewHolder(final MyViewHolder holder, int position) {
        MusicItem item = (MusicItem)m_listInfo.get(position) ;
        renderItem(item,holder,position);
    }
    void renderItem(MusicItem item , MyViewHolder holder,int pos) {
        holder.rootView.setTag(pos);
        // Rows are numbered from 1: position 0 shows "1".
        holder.indexView.setText("" + (pos + 1)) ;
        holder.userName.setText(item.uname);
        StringBuilder sb = new StringBuilder();
        // Admin type 2 sees the item ID prefixed to the description text.
        if (ModMgr.getUserMgr().getAdminType() ==2)
            sb.append(item.id);
        sb.append( "『"+item.name+"』"+item.description) ;
        holder.desView.setText(sb.toString());
        // only the uploader or an admin of type 4 may delete
        if (ModMgr.getUserMgr().getUserID() != item.uid && ModMgr.getUserMgr().getAdminType() != 4){
            // INVISIBLE keeps the delete view's space in the layout, so text columns line up on
            // all rows, and no item tag is set on a hidden view.
            holder.delView.setVisibility(View.INVISIBLE);
        }else {
            holder.delView.setVisibility(View.VISIBLE);
            holder.delView.setTag(item);
        }
        if (item.duration > 0) {
            holder.durView.setVisibility(View.VISIBLE);
            // Duration is read as seconds and split into two-digit minutes and seconds: 125
            // becomes "02:05", and 3725 becomes "62:05", since no hours field exists.
            int sec =  item.duration ;
            String min = String.format("%02d",sec / 60) ;
            String sc = String.format("%02d",sec % 60 ) ;
            holder.durView.setText("时长:"+min+":"+sc);
        }else {
            holder.durView.setVisibility(View.INVISIBLE);
        }

        // Reference equality: the row is marked only when it holds the very object the player is
        // on, which the fragment ensures by passing getItems to the player.
        if (MusicControl.getInstance().getPlayMusic() == item) {
            holder.indexView.setVisibility(View.INVISIBLE);
            holder.playView.setVisibility(View.VISIBLE);
            // The playing row swaps its index number for a play or pause icon and turns its text
            // red. The else branch restores both, because recycled holders keep the previous row's
            // state.
            holder.desView.setTextColor(0xffff0000);
            if (MusicControl.getInstance().isPlaying()) {
                holder.playView.setImageResource(R.drawable.listplay);
            }else {
                holder.playView.setImageResource(R.drawable.listpause);
            }
        }else {
            holder.desView.setTextColor(0xff333333);
            holder.indexView.setVisibility(View.VISIBLE);
            holder.playView.setVisibility(View.INVISIBLE);
        }
        holder.rankView.setText(" "+item.prefer);

    }




    public void addItemLast(List<MusicItem> reslist) {
        m_listInfo.addAll(reslist);
    }
    public void addItemTop(List<MusicItem> reslist) {
        // Replaces rather than prepends: the old items are dropped first, then reslist is added in
        // order.
        clearAll();
        addItemLast(reslist);
    }
    public void clearAll() {
        m_listInfo.clear();
    }

    @Override
    public int getItemCount() {
        return m_listInfo.size();
    }
    
    public void refresh() {
        notifyDataSetChanged();
    }

    /**
     * Looks up each child view once when the holder is created, so binding does no findViewById
     * calls.
     */
    static class MyViewHolder extends RecyclerView.ViewHolder {
        View rootView ;
        TextView desView;
        TextView indexView;
        TextView userName ;
        TextView durView ;
        ImageView playView ;
        TextView rankView;
        TextView delView ;
        public MyViewHolder(View itemView) {
            super(itemView);
            rootView = itemView ;
            indexView = itemView.findViewById(R.id.index) ;
            desView = itemView.findViewById(R.id.desview) ;
            userName = itemView.findViewById(R.id.username) ;
            durView = itemView.findViewById(R.id.dur) ;
            rankView = itemView.findViewById(R.id.rank) ;
            playView = itemView.findViewById(R.id.play) ;
            delView = itemView.findViewById(R.id.deleteview) ;
        }
    }


}
