/*
 * Draws conversation rows from the shared row list with a recycled ViewHolder. Friends' faces load
 * through an ImageWorker at about 100x100, with the default face shown meanwhile.
 */
package com.zenbedor.ui.waterfall;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.zenbedor.base.bean.PrivateMsgInfo;
import com.zenbedor.konking.R;


/**
 * One row per conversation: the friend's face and name, the last message (a shared song shows
 * its name), the time and the unread count.
 */
public class StaggeredPrivateMsgAdapter extends PageRowsAdapter<PrivateMsgInfo> {
	ImageWorker m_imgWorker;
	Context mContext;

	public StaggeredPrivateMsgAdapter(Context context) {
		mContext = context;
		m_imgWorker = new ImageWorker(context, 100, 100);
		m_imgWorker.setLoadingImage(R.drawable.userdefault);
	}

	class ViewHolder {
		ImageView userView;
		TextView nameView;
		TextView contentView;
		TextView timeView;
		TextView unreadView;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = LayoutInflater.from(parent.getContext()).inflate(R.layout.privatemsg_item, null);
			ViewHolder holder = new ViewHolder();
			holder.userView = (ImageView) convertView.findViewById(R.id.userface);
			holder.nameView = (TextView) convertView.findViewById(R.id.username);
			holder.contentView = (TextView) convertView.findViewById(R.id.contentview);
			holder.timeView = (TextView) convertView.findViewById(R.id.uptime);
			holder.unreadView = (TextView) convertView.findViewById(R.id.unreadnum);
			convertView.setTag(holder);
		}
		ViewHolder holder = (ViewHolder) convertView.getTag();
		PrivateMsgInfo item = m_listInfo.get(position);
		holder.nameView.setText(item.fname);
		// A shared song wins over any text: the row shows the song's name after a fixed tag.
		if (item.musicItem != null) {
			holder.contentView.setText("[歌曲]" + item.musicItem.name);
		} else {
			holder.contentView.setText(item.content);
		}
		holder.timeView.setText(item.pubtime);
		// A count of 0 or less hides the badge; visibility is set on every bind so recycled views
		// stay right.
		if (item.unreadsum > 0) {
			holder.unreadView.setVisibility(View.VISIBLE);
			holder.unreadView.setText("" + item.unreadsum);
		} else {
			holder.unreadView.setVisibility(View.GONE);
		}
		// Called even when fpic is empty so the view drops any face request left from the row it
		// showed before.
		m_imgWorker.loadImage("", item.fpic, holder.userView);
		return convertView;
	}
}
