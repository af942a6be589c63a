/*
 * Binds MusicItem rows to a recycled ViewHolder, numbers them from 1 and formats their duration.
 * setPlaypos marks one position and redraws all rows, so both the old and the new played row
 * change colour.
 */
package com.zenbedor.ui.waterfall;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.zenbedor.base.bean.MusicItem;
import com.zenbedor.konking.R;


/**
 * Plain song rows of the basic mode (no account, no ads): index, name and description, uploader
 * and duration; the row being played is drawn red.
 */
public class StaggeredMusicSimpleAdapter extends PageRowsAdapter<MusicItem> {
	Context mContext;
	/**
	 * -1 marks no row as playing, since no position equals it.
	 */
	int playpos = -1;

	public StaggeredMusicSimpleAdapter(Context context) {
		mContext = context;
	}

	public void setPlaypos(int pos) {
		playpos = pos;
		notifyDataSetChanged();
	}

	class ViewHolder {
		TextView indexView;
		TextView desView;
		TextView userName;
		TextView durView;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = LayoutInflater.from(parent.getContext()).inflate(R.layout.musicsimple_item, null);
			ViewHolder holder = new ViewHolder();
			holder.indexView = (TextView) convertView.findViewById(R.id.index);
			holder.desView = (TextView) convertView.findViewById(R.id.desview);
			holder.userName = (TextView) convertView.findViewById(R.id.username);
			holder.durView = (TextView) convertView.findViewById(R.id.dur);
			convertView.setTag(holder);
		}
		ViewHolder holder = (ViewHolder) convertView.getTag();
		MusicItem item = m_listInfo.get(position);
		// The shown index is one-based: position 0 shows "1".
		holder.indexView.setText("" + (position + 1));
		holder.desView.setText("『" + item.name + "』" + item.description);
		holder.userName.setText(item.uname);
		if (item.duration > 0) {
			holder.durView.setVisibility(View.VISIBLE);
			// Under an hour prints minutes and seconds, so 125 gives 时长:02:05; an hour or more
			// adds hours, so 3725 gives 时长:1:02:05.
			if (item.duration < 3600)
				holder.durView.setText(String.format("时长:%02d:%02d", item.duration / 60, item.duration % 60));
			else
				holder.durView.setText(String.format("时长:%d:%02d:%02d", item.duration / 3600,
						(item.duration % 3600) / 60, item.duration % 60));
		} else {
			// INVISIBLE rather than GONE keeps the view's space in the row when there is no
			// duration.
			holder.durView.setVisibility(View.INVISIBLE);
		}
		// The colour is set on every bind, so a recycled view never keeps red from an earlier row.
		holder.desView.setTextColor(position == playpos ? Color.RED : 0xFF333333);
		return convertView;
	}
}
