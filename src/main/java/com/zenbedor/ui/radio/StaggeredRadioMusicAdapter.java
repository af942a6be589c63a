/*
 * Lists the tracks of one radio item as numbered rows, marks the track now playing, and lets each
 * row's delete button remove its track through UploadRadioMgr. Deletes apply to the RadioItem
 * given at construction. Each bind reads the current play state from MusicControl and
 * RadioControl, so the play marker changes only when the list is redrawn. Data arrives through
 * addItemTop or addItemLast, neither of which refreshes the view.
 */
package com.zenbedor.ui.radio;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.zenbedor.base.bean.MusicItem;
import com.zenbedor.base.bean.RadioItem;
import com.zenbedor.konking.R;
import com.zenbedor.ui.music.service.MusicControl;
import com.zenbedor.ui.radio.service.RadioControl;
import com.zenbedor.ui.radio.up.UploadRadioMgr;
import com.zenbedor.ui.waterfall.ImageWorker;

import java.util.LinkedList;
import java.util.List;

public class StaggeredRadioMusicAdapter extends BaseAdapter {
	private LinkedList<MusicItem> m_listInfo = new LinkedList<MusicItem>();
	ImageWorker m_imgWorker;
	RadioItem radioItem;

	public StaggeredRadioMusicAdapter(final Context c,RadioItem radioitem) {
		radioItem=radioitem;
	}
	/**
	 * Returns the live backing list, not a copy, so changes made through it show on the next
	 * redraw.
	 */
	public LinkedList<MusicItem> getArrList(){
		return m_listInfo;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		if (convertView == null) {
			convertView = LayoutInflater.from(parent.getContext()).inflate(
					R.layout.radiomusic_item, null);
			holder = new ViewHolder();
			holder.indexview = (TextView) convertView.findViewById(R.id.index);
			holder.desview = (TextView) convertView.findViewById(R.id.desview);
			holder.playview = (ImageView) convertView.findViewById(R.id.playtip);
			holder.delview=(ImageView)convertView.findViewById(R.id.delete);
			// The listener is attached once, when the row is inflated; the tag set on each bind
			// tells it which track the row holds.
			holder.delview.setOnClickListener(onclick);
			convertView.setTag(holder);
		}
		MusicItem item = m_listInfo.get(position);
		holder = (ViewHolder) convertView.getTag();
		MusicItem playitem=MusicControl.getInstance().getPlayMusic();
		// Show the play marker instead of the index for the track now playing in radio mode
		if(RadioControl.getInstance().isRadio()&&playitem!=null
				&&playitem.id==item.id){
			holder.indexview.setVisibility(View.INVISIBLE);
			holder.playview.setVisibility(View.VISIBLE);
		}
		else{
			holder.indexview.setVisibility(View.VISIBLE);
			holder.playview.setVisibility(View.INVISIBLE);
		}
		// Row numbers are 1-based: position 0 shows "1".
		holder.indexview.setText((position+1)+"");
		StringBuilder sb= new StringBuilder();
		// An empty name is skipped, so a name "A" with description "B" gives "A-B", and no name
		// gives just "B".
		if(!TextUtils.isEmpty(item.name)){
			sb.append(item.name).append("-");
		}
		sb.append(item.description);
		holder.desview.setText(sb.toString());
		holder.delview.setTag(item);
		return convertView;
	}
	View.OnClickListener onclick=new View.OnClickListener(){
		@Override
		public void onClick(View v) {
			// The track is removed locally only after the delete callback reports success; on
			// failure the row stays.
			if(v.getId()==R.id.delete){
				final MusicItem item=(MusicItem)v.getTag();
				UploadRadioMgr.getInstance().delMusic(item, radioItem, new UploadRadioMgr.ResultDelegate() {
					@Override
					public void onFinish(boolean isok) {
						if(isok){
							m_listInfo.remove(item);
							notifyDataSetChanged();
						}
					}
				});
			}
		}
	};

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

	public void addItemTop(List<MusicItem> items) {
		// Clears the list first, then appends, so the given items become the whole list.
		clearAll();
		addItemLast(items);
	}

	public void clearAll() {
		m_listInfo.clear();
	}

	public void addItemLast(List<MusicItem> items) {
		m_listInfo.addAll(items);
	}

	class ViewHolder {
		ImageView delview;
		TextView indexview;
		TextView desview;
		ImageView playview;
	}

}
