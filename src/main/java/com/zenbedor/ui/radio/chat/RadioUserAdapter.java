/*
 * Binds a list of room users to avatar-only rows, and opens a user's page when their avatar is
 * tapped. The tap handler gets the UserItem from the tag that getView stores on the avatar view.
 * addItemTop replaces the whole list, while addItemLast and addItem append to it.
 */
package com.zenbedor.ui.radio.chat;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.zenbedor.base.bean.UserItem;
import com.zenbedor.konking.R;
import com.zenbedor.ui.user.SocialMgr;
import com.zenbedor.ui.waterfall.ImageWorker;

import java.util.ArrayList;
import java.util.List;

public class RadioUserAdapter extends BaseAdapter {
	ArrayList<UserItem> m_listInfo = new ArrayList<UserItem>();

	/**
	 * Loader for avatars; the default user drawable doubles as the loading image.
	 */
	ImageWorker m_imgWorker = null;

	public RadioUserAdapter(Context context) {
		super();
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
		// Always 0; rows have no stable ids.
		return 0;
	}

	/**
	 * One listener shared by all rows; it passes the tagged UserItem to SocialMgr unchanged.
	 */
	View.OnClickListener onclick = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			int id = v.getId();
			if (id == R.id.user_header) {
				UserItem info = (UserItem)v
						.getTag();
				SocialMgr.getInstance()
				.showUserActivity(info,
						2);
			}
		}
	};

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			LayoutInflater factory = LayoutInflater.from(parent.getContext());
			convertView = factory.inflate(
					R.layout.radiouser_item, null);
		}

		UserItem info = m_listInfo.get(position);

		ImageView thumbview = (ImageView) convertView
				.findViewById(R.id.user_header);
		// Sets the default drawable explicitly when there is no picture URL, so a recycled row
		// does not keep another user's avatar.
		if (!TextUtils.isEmpty(info.upic)) {
			m_imgWorker.loadImage("", info.upic,
					thumbview);
		} else {
			thumbview
					.setImageResource(R.drawable.userdefault);
		}

		thumbview.setOnClickListener(onclick);
		thumbview.setTag(
				info);

		return convertView;
	}

	public void addItemLast(List<UserItem> datas) {
		m_listInfo.addAll(datas);
	}

	/**
	 * Despite its name, clears the list first and then appends, so the result is exactly the given
	 * users in the given order.
	 */
	public void addItemTop(List<UserItem> datas) {
		m_listInfo.clear();
		addItemLast(datas);
	}

	public void addItem(UserItem item) {
		m_listInfo.add(item);
	}
}
