/*
 * Turns a list of RoleMessage into chat rows: a message whose role is "user" fills one text view
 * of the row, and any other role fills the other. The backing list is handed out by getMsgArr, so
 * RoleChatActivity reads, trims and saves the same list the adapter shows. Adding items does not
 * refresh the view; callers call notifyDataSetChanged afterwards.
 */
package com.zenbedor.ui.role;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.zenbedor.konking.R;
import com.zenbedor.mod.role.RoleItem;
import com.zenbedor.mod.role.RoleMessage;
import com.zenbedor.ui.waterfall.ImageWorker;

import java.util.ArrayList;
import java.util.List;

public class RoleChatListAdapter extends BaseAdapter {

    ArrayList<RoleMessage> m_listInfo = new ArrayList<RoleMessage>();
    ImageWorker m_imgWorker;
    RoleItem roleItem;
    public RoleChatListAdapter(Context ctx, RoleItem roleItem) {
        m_imgWorker = new ImageWorker(ctx,200,200);
        m_imgWorker.setLoadingImage(R.drawable.imageloading);
        this.roleItem=roleItem;
    }
    /**
     * Returns the live list, not a copy, so changes by the caller show up in the adapter.
     */
    public ArrayList<RoleMessage> getMsgArr(){
        return m_listInfo;
    }
    @Override
    public int getCount() {
        return m_listInfo.size();
    }

    @Override
    public Object getItem(int location) {
        return m_listInfo.get(location);
    }

    @Override
    public long getItemId(int arg0) {
        // Every row reports id 0.
        return 0;
    }

    @Override
    public View getView(int pos, View convertView, ViewGroup parent) {
        // Recycled rows are reused, so each branch sets the visibility and text of both views;
        // this keeps a recycled row from showing the previous message.
        View v=convertView;
        if(v== null){
            LayoutInflater inflater = (LayoutInflater)parent.getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            v=inflater.inflate(R.layout.role_chat_item,null);
        }
        RoleMessage data=m_listInfo.get(pos);
        // The variable named lview holds the view with id rightview, so user messages appear in
        // rightview and role replies in leftview.
        TextView lview=(TextView)v.findViewById(R.id.rightview);
        TextView rightview=(TextView)v.findViewById(R.id.leftview);
        if(data.strrole.equals("user")){
            lview.setVisibility(View.VISIBLE);
            rightview.setVisibility(View.GONE);
            lview.setText(data.strmsg);
            rightview.setText("");
        }else{
            lview.setVisibility(View.GONE);
            rightview.setVisibility(View.VISIBLE);
            rightview.setText(data.strmsg);
            lview.setText("");
        }
        return v;
    }

    public void addItemLast(List<RoleMessage>  datas) {
        m_listInfo.addAll(datas);
    }
    /**
     * Inserts the whole batch at the front, keeping its order before the existing items.
     */
    public void addItemTop(List<RoleMessage>  datas) {
        m_listInfo.addAll(0,datas);
    }
    public void addItem(RoleMessage data) {
        // Drops the oldest entry once the size passes 500, then appends at the end.
        if(m_listInfo.size()  > 500 ){
            m_listInfo.remove(0);
        }
        m_listInfo.add(data);
    }


}
