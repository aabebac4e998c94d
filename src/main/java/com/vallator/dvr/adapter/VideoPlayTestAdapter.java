/*
 * Lists video files as text rows, each showing the part of the file's creation time after the
 * first space. A row is blue when its file is selected and white otherwise. Rows are inflated from
 * activity_dvr_video_map_item. Taps report the layout position at tap time to a listener that must
 * be set before binding, because the handler is attached only then.
 */
package com.vallator.dvr.adapter;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.vallator.dvr.R;

import dvr.oneed.com.ait_wifi_lib.bean.FileBrowser;

import java.util.List;

public class VideoPlayTestAdapter extends RecyclerView.Adapter<VideoPlayTestAdapter.VideoHolder> {
    private List<FileBrowser>  videos;
    private Context context;
    private OnItemClickListener clickListener;
    private RecyclerView recyclerView;

    public VideoPlayTestAdapter(RecyclerView recyclerView, Context context, List<FileBrowser> videos) {
        this.context = context;
        this.videos = videos;
        // The RecyclerView is kept along with the list; the list is shared with the caller, not
        // copied.
        this.recyclerView=recyclerView;
    }

    /**
     * Returns null when the videos list is null.
     */
    private FileBrowser getItem(int position) {
        if (videos != null) {
            return videos.get(position);
        }
        return null;
    }

    @Override
    public int getItemCount() {
        return videos.size();
    }

    @Override
    public void onBindViewHolder(@NonNull final VideoHolder holder, final int position) {
        if (clickListener != null) {
            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Uses the layout position at tap time, not the bind-time value.
                    int position = holder.getLayoutPosition();
                    clickListener.onItemClick(holder.itemView,position);
                }
            });
        }
        holder.bind(position, getItem(position));
    }

    @NonNull
    @Override
    public VideoHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new VideoHolder(LayoutInflater.from(context).inflate(R.layout.activity_dvr_video_map_item, parent, false));
    }

    class VideoHolder extends RecyclerView.ViewHolder {
        TextView textView;

        public VideoHolder(View itemView) {
            super(itemView);
            textView = itemView.findViewById(R.id.video_play_test_tv);
        }

        public void bind(int position, FileBrowser data) {
            // The color is set on every bind, so a recycled row never keeps the previous item's
            // color.
            if(data.isSelected()){
                textView.setTextColor(Color.BLUE);
            }else {
                textView.setTextColor(Color.WHITE);
            }
            // Keeps the text after the first space, so "part1 part2" shows "part2". With no space,
            // indexOf returns -1 and substring(0) shows the whole value. A null creation time
            // throws.
            textView.setText(data.getCreateTime().substring(data.getCreateTime().indexOf(" ")+1));
        }
    }

    public interface OnItemClickListener {
        void onItemClick(View view, int position);
    }
    public void setListener(OnItemClickListener listener) {
        this.clickListener = listener;
    }

}
