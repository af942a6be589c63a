package com.zenbedor.ui.waterfall;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.zenbedor.konking.R;
import com.zenbedor.mod.list.MusicList;


/**
 * Sheet rows: cover, title, number of songs and, above 100, the play count (in w above 10000, as
 * the music-list header shows it).
 */
public class StaggeredMusicListLibAdapter extends PageRowsAdapter<MusicList> {
	ImageWorker m_imgWorker;
	Activity mcontent;

	public StaggeredMusicListLibAdapter(Activity activity) {
		mcontent = activity;
		m_imgWorker = new ImageWorker(activity, 200, 200);
		m_imgWorker.setLoadingImage(R.drawable.listdefault);
	}

	class ViewHolder {
		ImageView coverView;
		TextView titleView;
		TextView numView;
		TextView rankView;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = LayoutInflater.from(parent.getContext()).inflate(R.layout.musiclistlib_item, null);
			ViewHolder holder = new ViewHolder();
			holder.coverView = (ImageView) convertView.findViewById(R.id.cover);
			holder.titleView = (TextView) convertView.findViewById(R.id.title);
			holder.numView = (TextView) convertView.findViewById(R.id.listnum);
			holder.rankView = (TextView) convertView.findViewById(R.id.rank);
			convertView.setTag(holder);
		}
		ViewHolder holder = (ViewHolder) convertView.getTag();
		MusicList list = m_listInfo.get(position);
		holder.titleView.setText(list.title);
		holder.numView.setText(list.listnum + "首");
		if (list.totalplay > 100) {
			String txt = "" + list.totalplay;
			if (list.totalplay > 10000)
				txt = "" + list.totalplay / 10000 + "w";
			holder.rankView.setText(txt);
			holder.rankView.setVisibility(View.VISIBLE);
		} else {
			holder.rankView.setVisibility(View.GONE);
		}
		// The worker shows listdefault until the cover arrives. An empty cover goes to it too, so a
		// recycled row drops its last sheet's load.
		m_imgWorker.loadImage("", list.cover, holder.coverView);
		return convertView;
	}

	@Override
	public Object getItem(int position) {
		if (position < 0 || position >= m_listInfo.size())
			return null;
		return m_listInfo.get(position);
	}

	public void clearAll() {
		m_listInfo.clear();
	}
}
