/*
 * Feeds a RecyclerView from a vector of VideoItem entries and gives the holder of the first row to
 * the MusicVideoControl singleton for playback. addItemLast appends, addItemTop replaces the whole
 * list, and clearAll empties it and resets binit so the next bind of position 0 hands over again.
 * binit turns true only when playback starts while MusicControl reports playing, so until then
 * every bind of position 0 repeats setVideo and hides that row.
 */
package com.zenbedor.ui.music;

import android.app.Activity;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.zenbedor.base.bean.VideoItem;
import com.zenbedor.konking.R;
import com.zenbedor.ui.music.service.MusicControl;
import com.zenbedor.ui.video.MediaVideoView;
import com.zenbedor.ui.waterfall.ImageWorker;

import java.util.List;
import java.util.Vector;

public class VideoPageAdapter extends RecyclerView.Adapter<VideoPageAdapter.ViewHolder>{
	/**
	 * Items in display order; getItemCount and onBindViewHolder index straight into this vector.
	 */
	Vector<VideoItem> vecAnim = new Vector<>();
	Activity activity;
	ImageWorker m_imgWorker;
	String source;
	/**
	 * True once position 0 has started playback; only clearAll sets it back to false.
	 */
	boolean binit = false;
	public VideoPageAdapter(Activity activity, String source)  {
		this.activity = activity;
		m_imgWorker = new ImageWorker(activity, 0, 0);
		this.source= source;
	}

	@Override
	public VideoPageAdapter.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
		View inflate = LayoutInflater.from(parent.getContext()).inflate(R.layout.musicvideo_page_item, parent, false);
		VideoPageAdapter.ViewHolder holder = new VideoPageAdapter.ViewHolder(inflate);
		return holder;
	}

	public void addItemLast( List<VideoItem> list) {
		this.vecAnim.addAll(list);
	}
	
	/**
	 * Replaces rather than prepends: afterwards the vector holds exactly the given items, and
	 * binit is reset; neither add method notifies the adapter.
	 */
	public void addItemTop( List<VideoItem> list) {
		clearAll();
		addItemLast(list);
	}

	public void clearAll(){
		this.vecAnim.clear();
		binit = false;
	}

	@Override
	public int getItemCount() {
		return vecAnim.size();
	}
	@Override
	public void onBindViewHolder(VideoPageAdapter.ViewHolder holder, int position) {
		// Skips positions past the end, e.g. when the vector was cleared before the view
		// refreshed.
		if(position >= vecAnim.size())
			return;
		VideoItem item = vecAnim.get(position);
		renderItem(item, holder , position);
		// Handover runs once per fill: binding position 0 with binit false passes the holder on,
		// and it repeats on later binds until playback has started.
		if(position==0&&!binit)
		{
			MusicVideoControl.getInstance().setVideo(holder,source);
			if(MusicControl.getInstance().isPlaying()){
				MusicVideoControl.getInstance().startplay();
				binit = true;
			}else{
				// Hidden while music is stopped; renderItem makes the row visible again on its
				// next bind.
				holder.rootview.setVisibility(View.INVISIBLE);
			}
			
		}
	}
	
	
	void renderItem (VideoItem animitem, ViewHolder  tholder, int position) { 
		tholder.animitem = animitem;	 
		// The tag lets code holding only the row view get back to its holder.
		tholder.rootview.setTag(tholder); 
		tholder.rootview.setVisibility(View.VISIBLE);
	}
	
	public void showProgress(boolean b) {
		
	}

	public class ViewHolder extends RecyclerView.ViewHolder {
		View  rootview; 
		VideoItem animitem;
		MediaVideoView mVideoView; 
		ImageView mAnimCover;
		public ViewHolder(View itemView) {
			super(itemView); 
			rootview = itemView; 
			mVideoView  =(MediaVideoView) rootview.findViewById(R.id.player_view); 
			mAnimCover = (ImageView) rootview.findViewById(R.id.animcover);
		} 
	}

	public void updateTime() {

	}

	public void selectPage(int currentItem) {
		
	}
 
}
