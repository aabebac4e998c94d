/*
 * Shows local media in one list where date headers and media thumbnails are mixed. getItemViewType
 * returns each item's own itemType. onCreateViewHolder turns type 1 into a date row and any other
 * value into an image row, and onBindViewHolder fills the row by checking the holder's class and
 * casting the item to DateHeader or FileBrowser to match. The mediaType field, changed through
 * setMediaType, picks the placeholder and decides whether the video badge and size text appear.
 * Clicks and long clicks on image rows go to listeners that may be null.
 */
package com.vallator.dvr.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.vallator.dvr.R;

import dvr.oneed.com.ait_wifi_lib.bean.DateHeader;
import dvr.oneed.com.ait_wifi_lib.bean.FileBrowser;
import dvr.oneed.com.ait_wifi_lib.bean.ListItem;

import java.util.List;

/**
 * 本地媒体文件适配器
 */

public class ExLocalMediaAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /**
     * This is the same list object the caller passed in, since the constructor stores the
     * reference; updateItems clears and refills it, so the caller's reference sees every change.
     */
    private List<ListItem> items;
    private Context context;
    /**
     * 2 means photos; onBindViewHolder treats any other value as video. It starts at 2.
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

    /**
     * The long-click listener is not taken here; set it with setLongClickListener.
     */
    public ExLocalMediaAdapter(List<ListItem> items, Context context, OnItemClickListener listener) {
        this.items = items;
        this.context = context;
        this.clickListener = listener;
    }

    private ListItem getItem(int position) {
        return items.get(position);
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    @Override
    public int getItemViewType(int position) {
        // The value must be 1 for a DateHeader and anything else for a FileBrowser, because
        // onBindViewHolder casts the item to match the holder that onCreateViewHolder built for
        // this type.
        return getItem(position).itemType;
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, final int position) {
        final ListItem item = getItem(position);

        if (holder instanceof ImageItemHolder) {
            ImageItemHolder itemHolder = (ImageItemHolder) holder;
            // Any item whose type is not 1 is assumed to be a FileBrowser; another ListItem
            // subtype here fails with ClassCastException.
            final FileBrowser data = (FileBrowser) item;

            // The placeholder follows mediaType, with photo art for 2 and video art for anything
            // else. dontAnimate skips the crossfade, so recycled rows swap images without a fade.
            Glide.with(context)
                    .asBitmap()
                    .load(data.filePath)
                    .placeholder(mediaType == 2 ? R.drawable.empty_photo : R.drawable.empty_video)
                    .centerCrop()
                    .dontAnimate()
                    .into(itemHolder.image);
            // The selector icon appears only in selection mode (showSelector); its image then
            // follows the item's own selector flag.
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

            // For photos (2) both video views are hidden; otherwise they are shown and the size
            // text comes from the item.
            if (mediaType == 2) {
                itemHolder.videoFlag.setVisibility(View.GONE);
                itemHolder.videoSize.setVisibility(View.GONE);
            } else {
                itemHolder.videoFlag.setVisibility(View.VISIBLE);
                itemHolder.videoSize.setVisibility(View.VISIBLE);
                itemHolder.videoSize.setText(data.getVideoSize());
            }
            // The listener is read when the tap happens, so a listener set after binding still
            // works. The position passed is the one captured at bind time.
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
                    // Returning true consumes the long press even with no listener set, so no
                    // click is delivered after it.
                    return true;
                }
            });
        } else if (holder instanceof TitleHolder) {
            TitleHolder titleHolder = (TitleHolder) holder;
            final DateHeader data = (DateHeader) item;
            titleHolder.dateText.setText(data.date);
        }
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup viewGroup, int viewType) {
        RecyclerView.ViewHolder holder;
        View view;
        // Type 2 and any unknown type both get the image layout; only type 1 gets the date layout.
        if (viewType == 2) {
            view = LayoutInflater.from(context).inflate(R.layout.media_item_image, viewGroup, false);
            holder = new ImageItemHolder(view);
        } else if (viewType == 1) {
            view = LayoutInflater.from(context).inflate(R.layout.media_item_date, viewGroup, false);
            holder = new TitleHolder(view);
        } else {
            view = LayoutInflater.from(context).inflate(R.layout.media_item_image, viewGroup, false);
            holder = new ImageItemHolder(view);
        }
        return holder;
    }

    public class ImageItemHolder extends RecyclerView.ViewHolder {
        ImageView image;
        ImageView selector;
        ImageView videoFlag;
        TextView videoSize;
        View rootView;

        public ImageItemHolder(View itemView) {
            super(itemView);
            rootView = itemView;
            image = itemView.findViewById(R.id.iv_media_image);
            selector = itemView.findViewById(R.id.iv_selector);
            videoFlag = itemView.findViewById(R.id.iv_video_flag);
            videoSize = itemView.findViewById(R.id.tv_video_size);
        }
    }

    public class TitleHolder extends RecyclerView.ViewHolder {
        TextView dateText;

        public TitleHolder(View itemView) {
            super(itemView);
            dateText = itemView.findViewById(R.id.tv_date);
        }
    }

    /**
     * 设置长按监听器
     */
    public void setLongClickListener(OnItemLongClickListener longClickListener) {
        this.longClickListener = longClickListener;
    }

    /**
     * This does not refresh the list; rows change only when they are next bound.
     */
    public void setMediaType(int mediaType) {
        this.mediaType = mediaType;
    }

    /**
     * A null or empty list is ignored and the current items stay. Otherwise the list is replaced
     * in place and every row is redrawn.
     */
    public void updateItems(List<FileBrowser> data) {
        if (data != null && !data.isEmpty()) {
            items.clear();
            items.addAll(data);
            notifyDataSetChanged();
        }
    }
}
