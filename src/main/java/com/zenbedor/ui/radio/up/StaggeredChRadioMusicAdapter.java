/*
 * Backs the track list in the radio music picker and shows each track's artist, name and
 * description, duration, play state and an add button. Items live in a LinkedList that is filled
 * through addItemTop or addItemLast, and getView binds them through a ViewHolder cached on each
 * row view. Tapping a row's add button sends that track to UploadRadioMgr for the radio it holds.
 * A successful add records the track in addarr and redraws the list, which swaps the add button
 * for an added marker. Play highlighting is read from the MusicControl singleton at bind time.
 */
package com.zenbedor.ui.radio.up;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.zenbedor.base.bean.MusicItem;
import com.zenbedor.base.bean.RadioItem;
import com.zenbedor.base.config.LocalADMgr;
import com.zenbedor.core.modulemgr.ModMgr;
import com.zenbedor.konking.R;
import com.zenbedor.ui.music.service.MusicControl;
import com.zenbedor.ui.waterfall.ImageWorker;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

public class StaggeredChRadioMusicAdapter extends BaseAdapter {

    ImageWorker m_imgWorker;
    private LinkedList<MusicItem> m_listInfo;
    Activity mcontext;
    public StaggeredChRadioMusicAdapter(Activity context){
        mcontext = context;
        m_listInfo = new LinkedList<MusicItem>();

        m_imgWorker = new ImageWorker(context, 200,200);
        m_imgWorker.setLoadingImage(R.drawable.imageloading);
    }

    boolean bdowntype;
    public void setListTypeDown(){
        bdowntype=true;
    }

    @Override
    public int getCount() {
        return m_listInfo.size();
    }

    @Override
    public long getItemId(int i) {
        return 0;
    }

    @Override
    public Object getItem(int position) {
        return  m_listInfo.get(position);
    }

    /**
     * Tracks added to the radio while this adapter exists; getView consults it to choose between
     * the add button and the added marker.
     */
    ArrayList<MusicItem> addarr = new ArrayList<>();
    View.OnClickListener onclick = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            final int viewId = view.getId();
            if(viewId==R.id.addbtn){
                // The track comes from the button's tag, which getView resets on every bind
                // because recycled row views move between positions.
                final MusicItem item=(MusicItem)view.getTag();
                final RadioItem radioItem = UploadRadioMgr.getInstance().getMyRadio();
                // addMusic reports back through the delegate; only a successful result marks the
                // track as added, and a failure leaves the add button showing.
                UploadRadioMgr.getInstance().addMusic(item, radioItem, new UploadRadioMgr.ResultDelegate() {
                    @Override
                    public void onFinish(boolean bsuccess) {
                        if(bsuccess){
                            addarr.add(item);
                            notifyDataSetChanged();
                        }
                    }
                });
            }
        }
    };

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // Only a fresh view is inflated and given a holder and the shared click listener; recycled
        // views reuse both.
        if (convertView == null) {
            convertView = LayoutInflater.from(parent.getContext()).inflate(R.layout.chooseradiomusic_item, null);
            ViewHolder holder = new ViewHolder();
            holder.nameview =(TextView)convertView.findViewById(R.id.name);
            holder.playview =(ImageView) convertView.findViewById(R.id.play);
            holder.desview =(TextView)convertView.findViewById(R.id.des);
            holder.durview =(TextView)convertView.findViewById(R.id.durview);
            holder.addview =(ImageView)convertView.findViewById(R.id.addbtn);
            holder.addview.setOnClickListener(onclick);
            holder.addedview = convertView.findViewById(R.id.addedbtn);
            convertView.setTag(holder);
        }
        ViewHolder holder = (ViewHolder) convertView.getTag();
        MusicItem item = m_listInfo.get(position);
        holder.addview.setTag(item);
        StringBuilder sb =new StringBuilder();
        if(ModMgr.getUserMgr().getAdminType()==2){
            sb.append(item.id);
        }
        sb.append("『").append(item.name).append("』").append(item.description);
        holder.desview.setText(sb.toString());
        holder.nameview.setText(item.artist);
        // A duration of zero or less hides the field; INVISIBLE keeps the row layout unchanged.
        if(item.duration > 0){
            holder.durview.setVisibility(View.VISIBLE);
            StringBuilder durationsb = new StringBuilder();
            durationsb.append("时长:");
            // Under an hour it shows minutes and seconds, so 125 s gives 02:05; from 3600 s up the
            // hours lead unpadded, so 3725 s gives 1:02:05.
            if(item.duration < 60*60) {
                durationsb.append(String.format("%02d", item.duration / 60));
                durationsb.append(":");
                durationsb.append(String.format("%02d", item.duration % 60));
            }else{
                durationsb.append(String.format("%d", item.duration / 3600));
                durationsb.append(":");
                durationsb.append(String.format("%02d",(item.duration % 3600) / 60));
                durationsb.append(":");
                durationsb.append(String.format("%02d", item.duration % 3600 % 60));
            }
            holder.durview.setText(durationsb.toString());
        }else{
            holder.durview.setVisibility(View.INVISIBLE);
        }

        MusicItem mi = MusicControl.getInstance().getPlayMusic();
        // The pause icon and highlight colour are used only when the row's id matches the current
        // track and playback is running; a paused current track looks like any other row.
        if(mi!=null&&mi.id==item.id&&MusicControl.getInstance().isPlaying()){
            holder.playview.setImageResource(R.drawable.radiopause);
            holder.desview.setTextColor(0xffd81e06);
        }else{
            holder.playview.setImageResource(R.drawable.radioplay);
            holder.desview.setTextColor(0xff333333);
        }

        // indexOf relies on MusicItem's equals. Both branches set both views because a recycled
        // row may still show the other state.
        if(addarr.indexOf(item)>=0){
            holder.addview.setVisibility(View.INVISIBLE);
            holder.addedview.setVisibility(View.VISIBLE);
        }else {
            holder.addview.setVisibility(View.VISIBLE);
            holder.addedview.setVisibility(View.INVISIBLE);
        }
        return convertView;
    }
    class ViewHolder {
        TextView nameview;
        View addedview;
        ImageView addview;
        ImageView playview;
        TextView desview,durview;
    }
    /**
     * Replaces the whole list. Neither this method nor addItemLast calls notifyDataSetChanged, so
     * the caller must do that for the list to redraw.
     */
    public void addItemTop(List<MusicItem> newItems) {
        clearAll();
        addItemLast(newItems);
    }
    public void clearAll(){
        m_listInfo.clear();
    }
    public void addItemLast(List<MusicItem> datas) {
        m_listInfo.addAll(datas);
    }

    /**
     * The position is shifted down by one before LocalADMgr maps it against the current list.
     */
    public int getRealPos(int pos){
        return LocalADMgr.getInstance().getRealPos(m_listInfo,pos-1);
    }
    /**
     * Builds a new list of only the entries whose feedad is null and leaves the backing list
     * untouched.
     */
    public ArrayList<MusicItem> getMusicArr(){
        ArrayList<MusicItem> arr = new ArrayList<>();
        for(MusicItem item:m_listInfo){
            if(item.feedad==null){
                arr.add(item);
            }
        }
        return arr;
    }

}
