/*
 * Shows a list of comments in a RecyclerView, newest first. New comments are inserted at the top,
 * and clearall empties the list. When a row is bound, its avatar loads through an ImageWorker and
 * its text is set. All rows are read from the one vecComment list.
 */
package com.zenbedor.ui.video;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.zenbedor.base.bean.CommentInfo;
import com.zenbedor.base.bean.VideoItem;
import com.zenbedor.konking.R;
import com.zenbedor.ui.waterfall.ImageWorker;

import java.util.List;
import java.util.Vector;

public class AnimHotCommentAdapter extends RecyclerView.Adapter<AnimHotCommentAdapter.ViewHolder> {

	/**
	 * Index 0 holds the newest comment. Both getItemCount and binding read this list, so every
	 * change to it must be followed by a notify call.
	 */
	Vector<CommentInfo> vecComment = new Vector<CommentInfo>();
    ImageWorker m_imgWorker;
    
    public AnimHotCommentAdapter(Context c) {
    	m_imgWorker = new ImageWorker(c, 0, 0);
    }
    public class ViewHolder extends RecyclerView.ViewHolder {
		View rootview;
		ImageView userpic;
		TextView contentview;
		public ViewHolder(View view){
			super(view);
			rootview = view;
			userpic = (ImageView) view.findViewById(R.id.userpic);
			contentview = (TextView) view.findViewById(R.id.contentview);
		}
    }
    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.animhotcomment_item, parent, false);        
        ViewHolder holder = new ViewHolder(view);
        return holder;
    }

    public void addItem(CommentInfo info) {
		// Inserting at 0 and then notifying only position 0 lets RecyclerView animate a single new
		// row at the top without rebinding the others.
		vecComment.add(0, info);
		notifyItemInserted(0);		
    }
  
    public void update() {
    	CommentInfo info = new CommentInfo();
        info.userface = "http://thirdqq.qlogo.cn/qqapp/YOUR_APP_ID/YOUR_OPENID/100";
        // The text is the list size after insertion. For example, with 3 comments already present
        // the new comment reads "4".
        info.content = "" + (vecComment.size()+1);
    	addItem(info);
    }
    
    public void addItemLast(List<CommentInfo> newDatas) {
    	  
    }
    
    public void clearall() {
    	vecComment.clear();
    	// Every row is gone, so a full data-set change is signalled instead of a ranged removal.
    	notifyDataSetChanged();
    }
	@Override
    public void onBindViewHolder(ViewHolder holder, final int position) {
        // A position past the end leaves the holder showing whatever it was last bound to.
        if (position >= vecComment.size()) return;
        CommentInfo info = vecComment.get(position);
        m_imgWorker.loadImage("", info.userface, holder.userpic);
        holder.contentview.setText(info.content);
    }
    void renderItem(VideoItem f, ViewHolder holder, final int position) {
        
    }
    
    @Override
    public int getItemCount() {
        return vecComment.size();
    }
    
}
