/*
 * Shows local media files as thumbnail rows of a single view type. onCreateViewHolder always
 * inflates the image layout into an ImageItem. onBindViewHolder loads the file's thumbnail, sets
 * the selection icon from the item's flags and shows the video badge unless mediaType is 2. Clicks
 * and long clicks pass on the bind-time position and the FileBrowser, and updateItems refills the
 * caller's list in place.
 */
package com.vallator.dvr.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.vallator.dvr.R;

import dvr.oneed.com.ait_wifi_lib.bean.FileBrowser;

import java.util.List;

/**
 * 本地媒体文件适配器
 */

public class LocalMediaAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /**
     * This is the same list object the caller passed in; updateItems changes its contents rather
     * than replacing it.
     */
    private List<FileBrowser> items;
    private Context context;
    /**
     * 2 hides the video badge; any other value shows it.
     */
    private int mediaType = 2;
    private OnItemClickListener clickListener;
    private OnItemLongClickListener longClickListener;

    public interface OnItemClickListener {
        void onItemClick(View view, int position, FileBrowser data);
    }

    public interface OnItemLongClickListener {
        void onItemLongClick(View view, int position, FileBrowser data);
    }

    public LocalMediaAdapter(List<FileBrowser> items, Context context, OnItemClickListener listener) {
        this.items = items;
        this.context = context;
        this.clickListener = listener;
    }

    private FileBrowser getItem(int position) {
        return items.get(position);
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, final int position) {
        final FileBrowser data = getItem(position);
        // The cast holds because onCreateViewHolder creates nothing but ImageItem.
        ImageItem itemHolder = (ImageItem) holder;

        // The placeholder is always the photo drawable, whatever mediaType is set to.
        Glide.with(context)
                .load(data.filePath)
                .placeholder(R.drawable.empty_photo)
                .centerCrop()
                .dontAnimate()
                .into(itemHolder.image);
        // The selector is visible only when showSelector is set; its image then shows selected or
        // unselected according to the selector flag.
        if (data.showSelector) {
            itemHolder.selector.setVisibility(View.VISIBLE);
            if (data.selector) {
                itemHolder.selector.setImageResource(R.mipmap.image_selected);
            } else {
                itemHolder.selector.setImageResource(R.mipmap.image_unselected);
            }
        } else {
            itemHolder.selector.setVisibility(View.GONE);
        }

        if (mediaType == 2) {
            itemHolder.videoFlag.setVisibility(View.GONE);
        } else {
            itemHolder.videoFlag.setVisibility(View.VISIBLE);
        }
        // clickListener is checked when the tap occurs; the position passed is the one captured at
        // bind time.
        itemHolder.rootView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (clickListener != null) {
                    clickListener.onItemClick(view, position, data);
                }
            }
        });
        itemHolder.rootView.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View view) {
                if (longClickListener != null) {
                    longClickListener.onItemLongClick(view, position, data);
                }
                // Returning true consumes the long press, so no click follows it, even when no
                // long-click listener is set.
                return true;
            }
        });
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup viewGroup, int viewType) {
        RecyclerView.ViewHolder holder;
        View view;
            // viewType is ignored; every row uses the image layout.
            view = LayoutInflater.from(context).inflate(R.layout.media_item_image, viewGroup, false);
            holder = new ImageItem(view);
        return holder;
    }

    public class ImageItem extends RecyclerView.ViewHolder {
        ImageView image;
        ImageView selector;
        ImageView videoFlag;
        View rootView;

        public ImageItem(View itemView) {
            super(itemView);
            rootView = itemView;
            image = itemView.findViewById(R.id.iv_media_image);
            selector = itemView.findViewById(R.id.iv_selector);
            videoFlag = itemView.findViewById(R.id.iv_video_flag);
        }
    }

    /**
     * 设置长按监听器
     */
    public void setLongClickListener(OnItemLongClickListener longClickListener) {
        this.longClickListener = longClickListener;
    }

    /**
     * This takes effect only on rows bound after the call, because no refresh is triggered.
     */
    public void setMediaType(int mediaType) {
        this.mediaType = mediaType;
    }

    /**
     * Null or empty input keeps the current items. Otherwise the list is cleared, refilled and
     * fully redrawn.
     */
    public void updateItems(List<FileBrowser> data) {
        if (data != null && !data.isEmpty()) {
            items.clear();
            items.addAll(data);
            notifyDataSetChanged();
        }
    }
}
