/*
 * Feeds a RecyclerView with user entries, each showing a name and a 200 by 200 avatar loaded
 * through ImageWorker. All rows share one click listener, which reads the bound UserItem back from
 * the row's tag and passes it to the ItemDelegate given at construction. Callers either append a
 * page with addItems or replace everything with addTopItems.
 */
package com.zenbedor.ui.music;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.zenbedor.base.bean.UserItem;
import com.zenbedor.konking.R;
import com.zenbedor.ui.waterfall.ImageWorker;

import java.util.ArrayList;
import java.util.List;

public class HorizontalAdapter extends RecyclerView.Adapter<HorizontalAdapter.ItemViewHolder>{
    private List<UserItem> items = new ArrayList<>();
    ItemDelegate delegate ;
    ImageWorker m_imgWorker ;
    public HorizontalAdapter(Context context,ItemDelegate delegate) {
        m_imgWorker = new ImageWorker(context,200,200);
        this.delegate = delegate ;
    }
    @Override
    public ItemViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        LayoutInflater layoutInflater = LayoutInflater.from(parent.getContext());
        View view = layoutInflater.inflate(R.layout.mentionuser_item, parent, false);
        return new ItemViewHolder(view);
    }
    /**
     * Shared by every row. The tag is rewritten on each bind, so a recycled row reports the item
     * it currently shows. A null delegate makes clicks do nothing.
     */
    View.OnClickListener onclick = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            UserItem item = (UserItem)v.getTag();
            if(delegate!=null)
            {
                delegate.onItemClick(item);
            }
        }
    };
    @Override
    public void onBindViewHolder(ItemViewHolder holder, int position) {
        UserItem item = items.get(position);
        holder.textView.setText(item.name);
        holder.itemView.setOnClickListener(onclick);
        holder.itemView.setTag(item);
        m_imgWorker.loadImage("", item.upic, holder.picView);
    }

    @Override
    public int getItemCount() {
        return items == null ? 0 : items.size();
    }
    public void addItems(List<UserItem> items){
        // The size is read before appending so the insert starts at the old end: with 5 rows and 3
        // new items, this notifies positions 5 to 7.
        int oldSize = getItemCount();
        this.items.addAll(items);
        notifyItemRangeInserted(oldSize, items.size());
    }
    public void addTopItems(List<UserItem> items){
        // Replaces the whole list, so a full refresh is signalled instead of a range.
        this.items.clear();
        this.items.addAll(items);
        notifyDataSetChanged();
    }
    public static class ItemViewHolder extends RecyclerView.ViewHolder {
        TextView textView ;
        ImageView picView ;
        public ItemViewHolder(View itemView) {
            super(itemView);
            textView = itemView.findViewById(R.id.user_name);
            picView = itemView.findViewById(R.id.user_header);
        }
    }
    public interface ItemDelegate{
        public void onItemClick(UserItem item);
    }
}
