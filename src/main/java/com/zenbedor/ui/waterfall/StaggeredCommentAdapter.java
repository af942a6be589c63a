/*
 * Draws comment rows from the shared row list and reuses recycled row views through a ViewHolder
 * kept in the view's tag. Each writer's face is loaded through one ImageWorker that decodes to
 * about 100x100 and shows the default face until the picture arrives.
 */
package com.zenbedor.ui.waterfall;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.zenbedor.base.bean.CommentInfo;
import com.zenbedor.konking.R;


/**
 * Comment rows: the writer's face and name, the text, the comment it answers (if any) and the
 * time. type is the kind of content commented on (0 feed, 1 picture, 2 video).
 */
public class StaggeredCommentAdapter extends PageRowsAdapter<CommentInfo> {
	ImageWorker m_imgWorker;
	Context mContext;
	int m_type;

	public StaggeredCommentAdapter(Context context, int type) {
		mContext = context;
		m_type = type;
		m_imgWorker = new ImageWorker(context, 100, 100);
		m_imgWorker.setLoadingImage(R.drawable.userdefault);
	}

	class ViewHolder {
		ImageView userView;
		TextView nameView;
		TextView contentView;
		TextView replyView;
		TextView timeView;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			// Inflated only for a new view; recycled views are just rebound through the holder in
			// their tag.
			convertView = LayoutInflater.from(parent.getContext()).inflate(R.layout.mycomment_item, null);
			ViewHolder holder = new ViewHolder();
			holder.userView = (ImageView) convertView.findViewById(R.id.userface);
			holder.nameView = (TextView) convertView.findViewById(R.id.username);
			holder.contentView = (TextView) convertView.findViewById(R.id.contentview);
			holder.replyView = (TextView) convertView.findViewById(R.id.replycontent);
			holder.timeView = (TextView) convertView.findViewById(R.id.uptime);
			convertView.setTag(holder);
		}
		ViewHolder holder = (ViewHolder) convertView.getTag();
		CommentInfo item = m_listInfo.get(position);
		holder.nameView.setText(item.username);
		holder.contentView.setText(item.content);
		holder.timeView.setText(item.commenttime);
		// A replyid of 0 means the comment answers nobody; visibility is set on every bind so a
		// recycled view never keeps another row's reply line.
		if (item.replyid != 0) {
			holder.replyView.setVisibility(View.VISIBLE);
			holder.replyView.setText(item.replyusername + " 说：" + item.replycontent);
		} else {
			holder.replyView.setVisibility(View.GONE);
		}
		// Called even for an empty face url, so the worker resets the view and drops any older
		// request for it.
		m_imgWorker.loadImage("", item.userface, holder.userView);
		return convertView;
	}

	/**
	 * Takes the row out of the list only; the caller redraws.
	 */
	public void removeItem(CommentInfo item) {
		m_listInfo.remove(item);
	}
}
