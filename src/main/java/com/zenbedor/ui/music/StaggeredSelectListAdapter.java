/*
 * Feeds a playlist picker list with two fixed rows around the stored playlists. Position 0 is the
 * liked-songs row, position size+1 is the create-a-list row, and every position between them maps
 * to stored index position-1. getView inflates a row once and keeps its views in a ViewHolder tag,
 * so recycled rows skip the lookups. The list is replaced through addItemTop, extended through
 * addItemLast and copied out through getMusicArr. None of these calls notifyDataSetChanged, so the
 * caller must do that after changing the data.
 */
package com.zenbedor.ui.music;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.zenbedor.konking.R;
import com.zenbedor.mod.list.MusicList;
import com.zenbedor.ui.waterfall.ImageWorker;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

public class StaggeredSelectListAdapter extends BaseAdapter {
	private int NumInRow = 2;
    Activity mcontent;
	private LinkedList<MusicList> m_listInfo;
	
    static final int COMIC_INTER = 4;
    static final double COMIC_WH_RADIO = 0.85;
    ImageWorker m_imgWorker;

	public StaggeredSelectListAdapter(Activity _mcontext) {
		mcontent = _mcontext;
		m_listInfo = new LinkedList<MusicList>();
		m_imgWorker = new ImageWorker(mcontent, 200, 200);
		m_imgWorker.setLoadingImage(R.drawable.listdefault);
	}
	
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		
		ViewHolder timeHolder = null;
		if (convertView == null) {
			convertView = LayoutInflater.from(parent.getContext())
					.inflate(R.layout.selectlist_item, null);

			timeHolder = new ViewHolder();
			timeHolder.coverView = (ImageView) convertView.findViewById(R.id.cover);
			timeHolder.titleView = (TextView) convertView.findViewById(R.id.title);
			timeHolder.numView= (TextView) convertView.findViewById(R.id.listnum);
			convertView.setTag(timeHolder);
		}

		// Both paths read the holder from the tag: a freshly inflated row has just stored it, and
		// a recycled row already carries it.
		timeHolder = (ViewHolder) convertView.getTag();

		// last row: create a new list
		if(position==m_listInfo.size()+1)
		{
			timeHolder.coverView.setImageResource(R.drawable.addlist);
			timeHolder.titleView.setText("新建歌单");
			timeHolder.numView.setVisibility(View.INVISIBLE);
			return convertView;
		}
		// first row: liked songs
		if(position==0)
		{
			timeHolder.coverView.setImageResource(R.drawable.likelist);
			timeHolder.titleView.setText("我喜欢的歌曲");
			timeHolder.numView.setVisibility(View.INVISIBLE);
			return convertView;
		}
		// With 3 stored lists, getCount is 5. Positions 1 to 3 become indices 0 to 2, and position
		// 4 was already handled as the create-a-list row.
		int pos=position-1;
		MusicList item = m_listInfo.get(pos);
		// The fixed rows hide the count, so a recycled row must show it again here.
		timeHolder.numView.setVisibility(View.VISIBLE);
		timeHolder.titleView.setText(item.title);
		timeHolder.numView.setText(item.listnum+"首");
		// Show the placeholder first, and hand an empty cover to the worker too, so a recycled view
		// never keeps or later gets another list's cover.
		timeHolder.coverView.setImageResource(R.drawable.listdefault);
		m_imgWorker.loadImage("",item.cover, timeHolder.coverView);

		return convertView;
	}
	
	class ViewHolder {
		ImageView coverView;
		TextView titleView;
		TextView numView;
	}

	// two extra rows: liked songs and "new list"
	@Override
	public int getCount() {
		return m_listInfo.size()+2;
	}

	@Override
	public Object getItem(int position) {
		// Both fixed rows have no backing MusicList, so callers must handle null here.
		if (position == 0 || position == m_listInfo.size() + 1) {
			return null;
		}
		return m_listInfo.get(getRealPos(position));
	}

	@Override
	public long getItemId(int position) {
		// Every row reports id 0, so ids cannot tell rows apart.
		return 0;
	}

	public void addItemLast(List<MusicList> datas) {
		m_listInfo.addAll(datas);
	}
	
	/**
	 * Returns a new ArrayList, so changes to it do not reach the adapter's list.
	 */
	public ArrayList<MusicList> getMusicArr(){
		ArrayList<MusicList> musicArr=new ArrayList<MusicList>();
		musicArr.addAll(m_listInfo);
		return musicArr;
	}
	
	/**
	 * Replaces the whole content rather than prepending: after the call the list holds only datas.
	 */
	public void addItemTop(List<MusicList> datas) {
		clearAll();
		addItemLast(datas);
		
	}
	public void clearAll() {
		m_listInfo.clear();
	}

	public int getRealPos(int pos) {
		
		// Uses the same one-row shift as getView, for example position 3 gives index 2.
		return pos-1;
	}
}
