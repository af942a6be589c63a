/*
 * Shows a list of user entries, each row with a name, an ID line and an avatar image. Rows come
 * from a list the caller fills with addItemLast or replaces with addItemTop, and getView reads
 * that list by position. The caller must call notifyDataSetChanged itself after changing the list,
 * because none of these methods do.
 */
package com.zenbedor.ui.user;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.zenbedor.base.bean.UserItem;
import com.zenbedor.konking.R;
import com.zenbedor.ui.waterfall.ImageWorker;

import java.util.LinkedList;
import java.util.List;

public class UserListAdapter extends BaseAdapter {
    /**
     * Created once per adapter with a 200 by 200 target size; it shows the userdefault drawable
     * while each avatar loads.
     */
    ImageWorker  m_imgWorker;
	public static String Tag = "SearchListAdapter";	
	private LinkedList<UserItem> m_listInfo = new LinkedList<UserItem>();
	
	public UserListAdapter(Context context) {
        m_imgWorker = new ImageWorker(context, 200, 200);
        m_imgWorker.setLoadingImage(R.drawable.userdefault);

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
	public View getView(int position, View convertView, ViewGroup parent) {
		// Reuses the recycled row when there is one, and inflates user_item only for a new row.
		if (null == convertView) {
			convertView = View.inflate(parent.getContext(),
					R.layout.user_item, null);
		}
		// A position past the end of the list returns the row unfilled instead of throwing from
		// get.
		if (m_listInfo.size() <= position) {
			return convertView;
		}
		UserItem item = m_listInfo.get(position);
		TextView textname = (TextView) convertView.findViewById(R.id.user_name);
		textname.setText(item.name);
		TextView textid = (TextView) convertView.findViewById(R.id.user_id);
		textid.setText("社员ID：" + item.id ); 
        ImageView headView = (ImageView)convertView.findViewById(R.id.user_header) ;
        // The avatar is loaded from item.upic into the reused ImageView, so a recycled row gets
        // the new user's image request.
        m_imgWorker.loadImage("", item.upic, headView);

		return convertView;
	}

	public void addItemLast(List<UserItem> reslist) {
		m_listInfo.addAll(reslist);

	}

	/**
	 * Replaces the contents rather than prepending: the list is cleared, then filled with reslist
	 * in its given order.
	 */
	public void addItemTop(List<UserItem> reslist) {
        m_listInfo.clear() ;
        m_listInfo.addAll(reslist) ;
	}

	public void clearAll() {
		m_listInfo.clear();		
	}
}
