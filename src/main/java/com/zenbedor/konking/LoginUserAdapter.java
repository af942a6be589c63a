/*
 * Backs the login user ListView with a LinkedList of UserItem, inflating loginuser_item rows that
 * show the name, an avatar through ImageWorker and "UID:" plus the id. addItemTop replaces all
 * contents and addItemLast appends, and callers must call notifyDataSetChanged themselves
 * afterwards.
 */
package com.zenbedor.konking;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.zenbedor.base.bean.UserItem;
import com.zenbedor.ui.waterfall.ImageWorker;

import java.util.LinkedList;
import java.util.List;

public class LoginUserAdapter extends BaseAdapter {
    public static String Tag = "LoginUserAdapter";

    public LoginUserAdapter(Context context){
		// Avatars load at 200 by 200, with the userdefault drawable shown until an image arrives.
		this.m_imgWorker = new ImageWorker(context, 200,200); 
		this.m_imgWorker.setLoadingImage(R.drawable.userdefault);
    }
    
    private LinkedList<UserItem> m_listInfo = new LinkedList<UserItem>();
    ImageWorker m_imgWorker;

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
		// Every row reports id 0, so item ids cannot tell rows apart.
		return 0;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if(convertView == null){
			convertView = View.inflate(parent.getContext(), R.layout.loginuser_item, null);
		}
		
		// A position past the end returns the row, recycled or freshly inflated, without filling
		// it.
		if( m_listInfo.size()<=position ){
            return convertView;
		}
        
		// Name, avatar and UID are rewritten on every call because convertView may be a recycled
		// row still showing another user.
		UserItem item = this.m_listInfo.get(position);		
		
		TextView tv = (TextView) convertView.findViewById(R.id.user_name);
		tv.setText(item.name);
		
		ImageView iv = (ImageView) convertView.findViewById(R.id.user_header);
		m_imgWorker.loadImage("" , item.upic , iv);

		TextView tv1 = (TextView) convertView.findViewById(R.id.user_id);
		tv1.setText("UID:"+item.id);

		return convertView;
	}

	public void addItemLast(List<UserItem> items) {
		this.m_listInfo.addAll(items);
	}
	
	/**
	 * Clears the list before adding, so it replaces the contents rather than prepending.
	 */
	public void addItemTop(List<UserItem> items) {
		this.m_listInfo.clear();
		this.m_listInfo.addAll(items);
		
	}
	public void clearAll(){
		this.m_listInfo.clear();
	}
	
}
