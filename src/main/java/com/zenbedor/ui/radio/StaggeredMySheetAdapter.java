/*
 * Feeds a list with two sections, the user's own playlists and liked playlists, each preceded by a
 * title row, so positions run: title, own lists, title, liked lists. getCount, getItemViewType and
 * getItem all derive positions from the sizes of the two backing lists. addItemTop and addLikeItem
 * replace those lists without refreshing the view, so the caller must call notifyDataSetChanged
 * afterwards. getView passes title positions to getTitleView and binds playlist rows through a
 * ViewHolder, loading covers with a shared ImageWorker. A separate selection list is toggled by
 * selectItem and exposed by getSelList.
 */
package com.zenbedor.ui.radio;

import android.app.Activity;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import com.zenbedor.konking.R;
import com.zenbedor.mod.list.MusicList;
import com.zenbedor.ui.waterfall.ImageWorker;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

public class StaggeredMySheetAdapter extends BaseAdapter {
	private LinkedList<MusicList> m_listInfo;
	ImageWorker m_imgWorker;
	private LinkedList<MusicList> m_likelist;
	Activity mcontent;
	ArrayList<MusicList> m_sellistInfo = new ArrayList<MusicList>();
	@Override
	public int getViewTypeCount() {
		return 2;
	}

	// Type 1 is a section title: own lists first, then liked lists
	@Override
	public int getItemViewType(int position) {
		// With 3 own lists, position 0 and position 4 are titles, positions 1 to 3 are own lists
		// and 5 onward are liked lists.
		if(position==0 || position==1+m_listInfo.size()){
			return 1;
		}
		else
			return 0;
	}
	
	public StaggeredMySheetAdapter(Activity content) {
		mcontent=content;
		m_listInfo = new LinkedList<MusicList>();
		m_likelist = new LinkedList<MusicList>();
		// Covers load through this worker, created with 200 by 200, with listdefault as the image
		// shown while loading.
		m_imgWorker = new ImageWorker(content, 200, 200);
		m_imgWorker.setLoadingImage(R.drawable.listdefault);
	}
	public View getTitleView(int position, View convertView, ViewGroup parent){
		if (convertView == null) {
			convertView = LayoutInflater.from(parent.getContext()).inflate(R.layout.mymusiclisttitle_item, null);
		}
		TextView titleView=(TextView)convertView.findViewById(R.id.title);
		TextView countView=(TextView)convertView.findViewById(R.id.count);
		View addBtnView=convertView.findViewById(R.id.rightarrow);
		View selBtnView=convertView.findViewById(R.id.itemselbtn);
		// Every optional control is hidden first because a recycled title row may still show the
		// other section's count.
		addBtnView.setVisibility(View.INVISIBLE);
		countView.setVisibility(View.INVISIBLE);
		selBtnView.setVisibility(View.INVISIBLE);
		View subtopView=convertView.findViewById(R.id.subtop);
		subtopView.setVisibility(View.INVISIBLE);
		if(position == 0){
			titleView.setText("自建歌单");
			// The own-lists count appears only when there are more than one; the liked count below
			// appears from one upward.
			if(m_listInfo.size()>1){
				countView.setVisibility(View.VISIBLE);
				countView.setText("("+m_listInfo.size()+")");
			}
			addBtnView.setVisibility(View.INVISIBLE);
			// The Integer tag records which section this title row belongs to: 2 for own lists, 3
			// for liked lists.
			convertView.setTag(2);
		}
		else{
			titleView.setText("收藏歌单");
			if(m_likelist.size()>0){
				countView.setVisibility(View.VISIBLE);
				countView.setText("("+m_likelist.size()+")");
			}
			selBtnView.setVisibility(View.INVISIBLE);
			addBtnView.setVisibility(View.INVISIBLE);
			convertView.setTag(3);
		}
		return convertView;
	}
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		int type = getItemViewType(position);
		if(type==1){
			return getTitleView(position,convertView,parent);
		}
		ViewHolder holder = null;
		if (convertView == null) {
			convertView = LayoutInflater.from(parent.getContext()).inflate(
					R.layout.mymusiclist_item, null);
			holder = new ViewHolder();
			holder.coverView = (ImageView) convertView
					.findViewById(R.id.cover);
			holder.titleView = (TextView) convertView
					.findViewById(R.id.title);
			holder.numView = (TextView) convertView
					.findViewById(R.id.listnum);
			holder.delView = (ImageView) convertView
					.findViewById(R.id.delete);
			convertView.setTag(holder);
		} 
		holder = (ViewHolder) convertView.getTag();
		// The delete tag is cleared before the null check so a recycled row never keeps the
		// previous row's playlist.
		holder.delView.setTag(null);
		MusicList item = (MusicList) getItem(position);
		if (item == null) {
			return convertView;
		}
		CheckBox selbox = (CheckBox)convertView.findViewById(R.id.selicon);
		selbox.setVisibility(View.GONE);
		holder.numView.setVisibility(View.VISIBLE);
		holder.delView.setTag(item);
		holder.titleView.setText(item.title);
		holder.numView.setText(item.listnum+"首");
		// The default cover is set before the asynchronous load so a recycled row never shows an
		// earlier playlist's picture.
		holder.coverView.setImageResource(R.drawable.listdefault);
		if (!TextUtils.isEmpty(item.cover)) {
			m_imgWorker.loadImage("",item.cover,holder.coverView);
		}
		holder.delView.setVisibility(View.INVISIBLE);
		return convertView;
	}
	/**
	 * Toggles membership: an item already selected is removed, otherwise it is added; the list is
	 * then redrawn.
	 */
	public void selectItem(MusicList item){
		if(!m_sellistInfo.contains(item)){
			m_sellistInfo.add(item);
		}
		else{
			m_sellistInfo.remove(item);
		}
		notifyDataSetChanged();
	}
	/**
	 * Returns the adapter's own list, so changes made by the caller change the selection.
	 */
	public ArrayList<MusicList> getSelList(){
		return m_sellistInfo;
	}
	@Override
	public int getCount() {
		int sz=m_listInfo.size()+m_likelist.size();
		// The two extra rows are the section titles; 3 own lists and 2 liked lists give 7 rows.
		return 2+sz;
	}

	@Override
	public Object getItem(int position) {
		// Position p from 1 to the own-list size maps to own list p-1; with 3 own lists, position
		// 5 maps to liked index 0; title positions return null.
		if(position<=0){
			return null;
		}
		if(position>0&&position<=m_listInfo.size()){
			return m_listInfo.get(position-1);
		}
		if(position>=2+m_listInfo.size()&&position<2+m_listInfo.size()+m_likelist.size()){
			position=position-m_listInfo.size()-2;
			return m_likelist.get(position);
		}
			
		return null;
	}

	public boolean isLikeItem(int pos) {
		// Returns true only for positions from 3+own size up to, but not including, 3+own
		// size+liked size; every other position gives false.
		if ((pos > 1) && (pos <= m_listInfo.size()+1)) {
			return false;
		}
		else if((pos>=3+m_listInfo.size()) && (pos < 3+m_listInfo.size()+m_likelist.size())){
			return true;
		}
		else{
			return false;
		}
	}

	/**
	 * Replaces the own lists and stamps each incoming item's source as "mylist"; no refresh is
	 * triggered here.
	 */
	public void addItemTop(List<MusicList> items) {
		m_listInfo.clear();
		for(MusicList m:items)
			m.source="mylist";
		m_listInfo.addAll(items);
	}
	public void addLikeItem(List<MusicList> listItem){
		m_likelist.clear();
		m_likelist.addAll(listItem);
	}
	@Override
	public long getItemId(int position) {
		// Every row reports id 0.
		return 0;
	}

	class ViewHolder {
		ImageView coverView;
		TextView titleView;
		ImageView delView;
		TextView numView;
	}

}
