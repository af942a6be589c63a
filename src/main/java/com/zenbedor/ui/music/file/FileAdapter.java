/*
 * Lists FileItem rows with a folder or mp3 icon, shows a check mark on one selected item and
 * passes row taps to a listener. Selection is by object identity: setSelectFile stores the item
 * and redraws every row, and onBindViewHolder compares each row's item with == so only that same
 * object gets the mark. The list is kept by reference, so its owner can change it and then notify
 * the adapter.
 */
package com.zenbedor.ui.music.file;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.zenbedor.konking.R;

import java.util.List;

public class FileAdapter extends RecyclerView.Adapter<FileAdapter.FileViewHolder> {
    FileItem selfile;
    public void setSelectFile(FileItem selfile)
    {
        this.selfile = selfile;
        // A full refresh is needed because the previously marked row is not tracked and must lose
        // its mark too.
        notifyDataSetChanged();
    }
    public interface OnItemClickListener {
        void onItemClick(FileItem file);
    }

    private final List<FileItem> fileList;
    private final OnItemClickListener listener;

    public FileAdapter(List<FileItem> fileList, OnItemClickListener listener) {
        this.fileList = fileList;
        this.listener = listener;
    }

    @Override
    public FileViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.sd_listitem, parent, false);
        return new FileViewHolder(view);
    }

    @Override
    public void onBindViewHolder(FileViewHolder holder, int position) {
        FileItem file = fileList.get(position);
        // Identity test: a distinct FileItem for the same file, such as one built by a later
        // reload, is not marked.
        if(file==selfile)
        {
            holder.bind(file, listener,true);
        }else{
            holder.bind(file, listener,false);
        }

    }

    @Override
    public int getItemCount() {
        return fileList.size();
    }

    static class FileViewHolder extends RecyclerView.ViewHolder {
        ImageView icon;
        TextView name;
    View checktip;
        public FileViewHolder(View itemView) {
            super(itemView);
            icon = itemView.findViewById(R.id.iv_icon);
            name = itemView.findViewById(R.id.tv_name);
            checktip = itemView.findViewById(R.id.checktip);
        }

        /**
         * bshow decides the check mark; the icon depends only on whether the item reports itself
         * as a directory.
         */
        public void bind(final FileItem file, final OnItemClickListener listener,boolean bshow) {
            name.setText(file.getName());
            if (file.isDirectory()) {
                icon.setImageResource(R.drawable.ic_folder);
            } else {
                icon.setImageResource(R.drawable.ic_mp3); 
            }
            if(bshow){

                checktip.setVisibility(View.VISIBLE);
            }else{
                // INVISIBLE keeps the mark's space, so rows with and without the mark line up the
                // same.
                checktip.setVisibility(View.INVISIBLE);
            }
            // Set on every bind because a recycled row must report the file it now shows, not the
            // one it showed before.
            itemView.setOnClickListener(v -> listener.onItemClick(file));
        }
    }
}
