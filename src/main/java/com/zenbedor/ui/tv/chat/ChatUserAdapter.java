/*
 * Lists room members by name and avatar. Avatars with a picture URL are loaded through an
 * ImageWorker that shows the default user image while loading; users without one get that image
 * set directly. addItemTop replaces the whole list with the given batch, while addItemLast and
 * addItem append, and none of them refresh the view.
 */
package com.zenbedor.ui.tv.chat;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.zenbedor.base.bean.UserItem;
import com.zenbedor.konking.R;
import com.zenbedor.ui.waterfall.ImageWorker;

import java.util.ArrayList;
import java.util.List;

public class ChatUserAdapter extends BaseAdapter {

	ArrayList<UserItem> m_listInfo = new ArrayList<UserItem>();
	ImageWorker m_imgWorker ;
	public ChatUserAdapter(Context ctx) {
		// Avatar images are requested at 200 by 200.
		m_imgWorker = new ImageWorker(ctx, 200, 200);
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
		// Every row reports id 0, so rows are told apart by position only.
		return 0;
	}

	@Override
	public View getView(int position, View view, ViewGroup parent) {
		if (view == null) {
			LayoutInflater inflater = LayoutInflater.from(parent.getContext());
			view = inflater.inflate(R.layout.tvuser_item, null);
		}
		UserItem curItemInfo = (UserItem) getItem(position);
		
		TextView tv_value = view.findViewById(R.id.user_name);
		tv_value.setText(curItemInfo.name);
		ImageView imgheader = view.findViewById(R.id.user_header);
		// The default image is set explicitly because a recycled row may still show the previous
		// user's avatar.
		if(!TextUtils.isEmpty(curItemInfo.upic))
		{
			m_imgWorker.loadImage("", curItemInfo.upic, imgheader);
		}
		else
		{
			imgheader.setImageResource(R.drawable.userdefault);
		}
		return view;
	}

	public void addItemLast(List<UserItem> datas) {
		m_listInfo.addAll(datas);
	}

	public void addItemTop(List<UserItem> datas) {
		m_listInfo.clear();
		addItemLast(datas);
	}

	public void addItem(UserItem curItemInfo)
	{
		m_listInfo.add(curItemInfo);
	}
}
