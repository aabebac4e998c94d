/*
 * Shows a camera's media list in a RecyclerView as date header rows and media rows, followed by
 * one load-more footer. Each data item's itemType picks its row type (1 header, 2 media), and the
 * extra last position is type 3, the footer. onCreateViewHolder inflates a holder by that type,
 * and onBindViewHolder casts the holder and the item to match. viewMode and showSizeOnly decide
 * how media rows load their image and which texts they show, while setFooterState drives the
 * footer's look. A static map shared by every instance tracks thumbnail download tasks, and
 * DvrApp.hasThumbnailTask is set from it.
 */
package com.vallator.dvr.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.AnimationDrawable;
import android.os.AsyncTask;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.load.resource.bitmap.BitmapTransitionOptions;
import com.bumptech.glide.request.RequestOptions;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.vallator.dvr.R;
import com.vallator.dvr.app.DvrApp;
import com.vallator.dvr.utils.BitmapUtils;
import com.vallator.dvr.utils.LogUtils;

import dvr.oneed.com.ait_wifi_lib.bean.DateHeader;
import dvr.oneed.com.ait_wifi_lib.bean.FileBrowser;
import dvr.oneed.com.ait_wifi_lib.bean.ListItem;
import dvr.oneed.com.ait_wifi_lib.utils.DateUtils;

import java.io.File;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class DvrMediaAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    /**
     * 隐藏
     */
    public static final int STATE_HIDDEN = 0;
    /**
     * 没有更多
     */
    public static final int STATE_NO_MORE = 1;
    /**
     * 加载中更多
     */
    public static final int STATE_LOADING = 2;
    /**
     * Hides the footer and stops its arrow animation.
     */
    public static final int STATE_LOADING_DONE = 3;
    /**
     * 加载
     */
    public static final int STATE_ERROR = 4;
    /**
     * 加载出错已显示
     */
    public static final int STATE_ERROR_SHOWN = 5;
    private static final String TAG = "DvrMediaAdapter";
    private Context context;
    private List<ListItem> dataList;
    /**
     * Taken from the arrow image each time a footer holder is created, so it holds the last
     * footer's drawable. The footer bind calls it unchecked, which is fine because a footer holder
     * is always created before it is bound.
     */
    AnimationDrawable loadingAnimation;//加载中动画资源
    /**
     * Read only when the footer row is bound. setFooterState changes it and rebinds everything.
     */
    private int footerState = STATE_HIDDEN;
    private OnItemClickListener onItemClickListener;
    private OnItemLongClickListener onItemLongClickListener;
    // Mode 2 shows the files themselves, mode 1 shows their thumbnails.
    private int viewMode = 2;
    /**
     * When true, the size-only media layout is used and the clock time text under each row is
     * hidden.
     */
    private boolean showSizeOnly = false;
    /**
     * Static, so every adapter instance shares one map, keyed by cache path. It is created once by
     * the first constructor and never replaced.
     */
    private static Map<String, ThumbnailLoadTask> runningTasks;

    protected ImageLoader imageLoader = ImageLoader.getInstance();

    DisplayImageOptions displayOptions = new DisplayImageOptions.Builder()
            .showImageOnLoading(R.drawable.ic_launcher)
            .showImageForEmptyUri(R.drawable.ic_launcher)
            .showImageOnFail(R.drawable.ic_launcher)
            .cacheInMemory(true)
            .cacheOnDisk(true)
            .imageScaleType(ImageScaleType.EXACTLY_STRETCHED)
            .bitmapConfig(Bitmap.Config.ARGB_8888)
            .considerExifParams(true)
            .build();

    public DvrMediaAdapter(List<ListItem> dataList, Context context, OnItemClickListener onItemClickListener) {
        this.dataList = dataList;
        this.context = context;
        this.onItemClickListener = onItemClickListener;

        // Later adapters reuse the existing map, so its tasks outlive the adapter that started
        // them.
        if (runningTasks == null) {
            runningTasks = new HashMap<>();
            runningTasks.clear();
        }
    }

    private ListItem getItem(int position) {
        // Reads the data list with no footer offset, so it is only valid for positions below
        // dataList.size().
        return dataList.get(position);
    }


    @Override
    public int getItemCount() {
        // The extra row is the footer, so an empty list still yields one row.
        return dataList.size() + 1;
    }

    @Override
    public int getItemViewType(int position) {

        // Example with 3 data items: the count is 4, positions 0 to 2 (at most 4 - 2) use their
        // itemType, and position 3 gets footer type 3.
        return position <= getItemCount() - 2 ? getItem(position).itemType : 3;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, final int position) {
        if (viewHolder instanceof ImageItemHolder) {
            final ImageItemHolder imageHolder = (ImageItemHolder) viewHolder;
            // Assumes every item of type 2 is a FileBrowser. Any other ListItem there throws
            // ClassCastException.
            final FileBrowser fileBrowser = (FileBrowser) getItem(position);
            if (viewMode == 2) {
                // Mode 2 loads the media file itself rather than a thumbnail, with a cross-fade.
                Glide.with(context).asBitmap().load(fileBrowser.filePath)
                        .transition(BitmapTransitionOptions.withCrossFade())
                        .into(imageHolder.mediaImage);
                Log.i(TAG, "onBindViewHolder: image");
            } else if (viewMode == 1) {
                // Remote thumbnails (paths containing "http:") load straight from the URL. A local
                // thumbnail loads only if its file exists, otherwise the local media file itself
                // is decoded. If neither file exists, the empty video image replaces the row's last
                // load.
                if (fileBrowser.thumbPath.contains("http:")) {
                    Glide.with(context).asBitmap().load(fileBrowser.thumbPath)
                            .transition(BitmapTransitionOptions.withCrossFade())
                            .into(imageHolder.mediaImage);
                } else {
                    if (new File(fileBrowser.thumbPath).exists()) {
                        Glide.with(context).asBitmap().load(fileBrowser.thumbPath)
                                .transition(BitmapTransitionOptions.withCrossFade())
                                .into(imageHolder.mediaImage);
                    } else if (new File(fileBrowser.filePath).exists()) {
                        RequestOptions options = new RequestOptions().placeholder(R.drawable.empty_video).diskCacheStrategy(DiskCacheStrategy.RESOURCE);
                        Glide.with(context).asBitmap().load(new File(fileBrowser.filePath)).apply(options).into(imageHolder.mediaImage);
                    } else {
                        Glide.with(context).load(R.drawable.empty_video).into(imageHolder.mediaImage);
                    }
                }
            }


            // The download text shows only for items that have a recorded local path.
            if (TextUtils.isEmpty(fileBrowser.mLocalPath)) {
                imageHolder.downloadDescText.setVisibility(View.GONE);
            } else {
                imageHolder.downloadDescText.setVisibility(View.VISIBLE);
            }

            // The checkbox image appears only while selection is enabled for the item, and the
            // selected flag picks its icon.
            if (fileBrowser.showSelector) {
                imageHolder.selectorImage.setVisibility(View.VISIBLE);
                if (fileBrowser.selector) {
                    imageHolder.selectorImage.setImageResource(R.mipmap.image_selected);
                } else {
                    imageHolder.selectorImage.setImageResource(R.mipmap.image_unselected);
                }
            } else {
                imageHolder.selectorImage.setVisibility(View.GONE);
            }

            // Mode 2 hides the whole description block. Any other mode fills it according to
            // showSizeOnly.
            if (viewMode == 2) {
                imageHolder.videoDescription.setVisibility(View.GONE);
            } else {
                // Size-only layout: the ratio and length texts are removed. The size text gets the
                // time in parentheses when both exist, e.g. size "12MB" and time "00:30" give
                // "12MB(00:30)".
                if (showSizeOnly) {
                    imageHolder.videoRatioText.setVisibility(View.GONE);
                    imageHolder.videoTimeText.setVisibility(View.GONE);
                    if (!TextUtils.isEmpty(fileBrowser.sSize)) {
                        imageHolder.videoSizeText.setVisibility(View.VISIBLE);
                        if (!TextUtils.isEmpty(fileBrowser.sTime)) {
                            imageHolder.videoSizeText.setText(String.format("%s(%s)", fileBrowser.sSize, fileBrowser.sTime));
                        } else
                            imageHolder.videoSizeText.setText(fileBrowser.sSize);
                    } else {
                        // INVISIBLE rather than GONE keeps the text's space, so rows with and
                        // without a size keep the same layout.
                        imageHolder.videoSizeText.setVisibility(View.INVISIBLE);
                    }
                } else {
                    // Full layout: each of ratio, length and size shows its own text and goes
                    // INVISIBLE when empty.
                    if (!TextUtils.isEmpty(fileBrowser.getVideoRatio())) {
                        imageHolder.videoRatioText.setVisibility(View.VISIBLE);
                        imageHolder.videoRatioText.setText(fileBrowser.getVideoRatio());
                    } else {
                        imageHolder.videoRatioText.setVisibility(View.INVISIBLE);
                    }
                    if (!TextUtils.isEmpty(fileBrowser.sTime)) {
                        imageHolder.videoTimeText.setVisibility(View.VISIBLE);
                        imageHolder.videoTimeText.setText(fileBrowser.sTime);
                    } else {
                        imageHolder.videoTimeText.setVisibility(View.INVISIBLE);
                    }
                    if (!TextUtils.isEmpty(fileBrowser.sSize)) {
                        imageHolder.videoSizeText.setVisibility(View.VISIBLE);
                        imageHolder.videoSizeText.setText(fileBrowser.sSize);
                    } else {
                        imageHolder.videoSizeText.setVisibility(View.INVISIBLE);
                    }
                }
            }

            // Listeners are replaced on every bind and capture this bind's position and item, so a
            // stale position is reported until the row is rebound.
            imageHolder.rootView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    if (onItemClickListener != null) {
                        onItemClickListener.onItemClick(v, position, fileBrowser);
                    }

                }
            });

            imageHolder.rootView.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View view) {
                    if (onItemLongClickListener != null)
                        onItemLongClickListener.onItemLongClick(view, position, fileBrowser);
                    // Returning true consumes the long press even when no listener is set, so no
                    // click follows it.
                    return true;
                }
            });

            if (viewMode == 2) {
                // The video marker shows in every mode except 2.
                imageHolder.videoFlag.setVisibility(View.GONE);
            } else {
                imageHolder.videoFlag.setVisibility(View.VISIBLE);
            }

            if (showSizeOnly) {
                imageHolder.timeText.setVisibility(View.GONE);
            } else {
                imageHolder.timeText.setVisibility(View.VISIBLE);

                // Strips any directory part of the name, formats the date from it and keeps the
                // token after the first space. The formatted text must contain a space, otherwise
                // index 1 throws.
                imageHolder.timeText.setText(DateUtils.formatFileNameDate(fileBrowser.fileName.substring(fileBrowser.fileName.lastIndexOf("/") + 1)).split(" ")[1]);
            }

        } else if (viewHolder instanceof TitleHolder) {
            TitleHolder titleHolder = (TitleHolder) viewHolder;
            DateHeader header = (DateHeader) getItem(position);
            titleHolder.dateText.setText(header.date);
        } else if (viewHolder instanceof VFooterHolder) {
            // The footer look is chosen only from footerState, never from the data.
            VFooterHolder vFooterHolder = (VFooterHolder) viewHolder;
            // STATE_ERROR has no case, so the footer keeps its previous look. Only STATE_LOADING
            // starts the arrow animation, and the hidden and no-more states stop it.
            switch (footerState) {
                case STATE_HIDDEN:
                    vFooterHolder.footerView.setVisibility(View.GONE);
                    // Stopping an animation that is not running has no visible effect, so the
                    // hidden state can be bound repeatedly.
                    loadingAnimation.stop();
                    break;
                case STATE_NO_MORE:
                    vFooterHolder.footerView.setVisibility(View.VISIBLE);
                    vFooterHolder.progressBar.setVisibility(View.GONE);
                    vFooterHolder.arrowImage.setVisibility(View.GONE);
                    loadingAnimation.stop();
                    vFooterHolder.loadMoreTip.setText(context.getResources().getString(R.string.pull_up_no_more));
                    break;
                case STATE_LOADING:
                    vFooterHolder.footerView.setVisibility(View.VISIBLE);
                    vFooterHolder.progressBar.setVisibility(View.GONE);
                    vFooterHolder.arrowImage.setVisibility(View.VISIBLE);
                    // The arrow image doubles as the loading indicator here, and the progress bar
                    // stays hidden.
                    loadingAnimation.start();
                    vFooterHolder.loadMoreTip.setText(context.getResources().getString(R.string.pull_up_loading_more));
                    break;
                case STATE_LOADING_DONE:
                    loadingAnimation.stop();
                    vFooterHolder.footerView.setVisibility(View.GONE);
                    break;
                case STATE_ERROR_SHOWN:
                    // Shows the footer without changing its text, arrow or animation, so it keeps
                    // whatever the previous state set.
                    vFooterHolder.footerView.setVisibility(View.VISIBLE);
                    vFooterHolder.progressBar.setVisibility(View.GONE);
                    break;
            }
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
        RecyclerView.ViewHolder viewHolder = null;
        View view = null;
        // Types other than 1, 2 and 3 leave the holder null.
        if (viewType == 2) {
            view = LayoutInflater.from(context).inflate(R.layout.dvr_media_item_image, viewGroup, false);
            viewHolder = new ImageItemHolder(view);
        } else if (viewType == 1) {
            view = LayoutInflater.from(context).inflate(R.layout.media_item_date, viewGroup, false);
            viewHolder = new TitleHolder(view);
        } else if (viewType == 3) {
            // The footer inflates with the parent's context, while the other rows use the
            // adapter's stored context.
            view = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.loadmore_footer, viewGroup, false);
            viewHolder = new VFooterHolder(view);
        }
        return viewHolder;
    }

    @Override
    public void onViewRecycled(RecyclerView.ViewHolder holder) {
        super.onViewRecycled(holder);
    }

    public void setOnItemLongClickListener(OnItemLongClickListener onItemLongClickListener) {
        this.onItemLongClickListener = onItemLongClickListener;
    }

    /**
     * Takes effect only for rows bound after the change. The caller has to trigger a rebind to
     * redraw existing rows.
     */
    public void setViewMode(int viewMode) {
        this.viewMode = viewMode;
    }

    public void setShowSizeOnly(boolean showSizeOnly) {
        this.showSizeOnly = showSizeOnly;
    }

    public interface OnItemClickListener {
        void onItemClick(View view, int position, FileBrowser fileBrowser);
    }

    public interface OnItemLongClickListener {
        void onItemLongClick(View view, int position, FileBrowser fileBrowser);
    }

    /**
     * Sets the global flag to true when tasks exist but leaves it unchanged when none do.
     */
    public boolean hasRunningTasks() {
        LogUtils.d(runningTasks.size() + "------isExitTask");
        if (runningTasks.size() > 0) {
            DvrApp.hasThumbnailTask = true;
            return true;
        }
        return false;
    }

    public class ImageItemHolder extends RecyclerView.ViewHolder {
        View rootView;
        ImageView mediaImage;
        ImageView selectorImage;
        ImageView videoFlag;
        TextView timeText;
        View coverView;
        TextView downloadStatusText;
        View videoDescription;
        TextView videoRatioText;
        TextView videoTimeText;
        TextView videoSizeText;
        TextView downloadDescText;

        public ImageItemHolder(View viewItem) {
            super(viewItem);
            rootView = viewItem;
            mediaImage = viewItem.findViewById(R.id.iv_media_image);
            selectorImage = viewItem.findViewById(R.id.iv_selector);
            videoFlag = viewItem.findViewById(R.id.iv_video_flag);
            timeText = viewItem.findViewById(R.id.tv_time);
            coverView = viewItem.findViewById(R.id.item_cover);
            downloadStatusText = viewItem.findViewById(R.id.tv_download_status);
            videoDescription = viewItem.findViewById(R.id.ll_video_description);
            videoRatioText = viewItem.findViewById(R.id.tv_video_ratio);
            videoTimeText = viewItem.findViewById(R.id.tv_video_time_length);
            videoSizeText = viewItem.findViewById(R.id.tv_video_size);
            downloadDescText = viewItem.findViewById(R.id.tv_download_desc);
        }
    }

    public class TitleHolder extends RecyclerView.ViewHolder {
        TextView dateText;

        public TitleHolder(View viewItem) {
            super(viewItem);
            dateText = viewItem.findViewById(R.id.tv_date);
        }
    }

    public class VFooterHolder extends RecyclerView.ViewHolder {
        View footerView;
        ProgressBar progressBar;
        TextView loadMoreTip;
        ImageView arrowImage;

        public VFooterHolder(View viewItem) {
            super(viewItem);
            footerView = viewItem;
            progressBar = viewItem.findViewById(R.id.progressBar);
            loadMoreTip = viewItem.findViewById(R.id.tv_load_more_tip);
            arrowImage = viewItem.findViewById(R.id.iv_down_arrow);
            // The arrow's drawable must be an AnimationDrawable, otherwise this cast throws when
            // the footer is created.
            loadingAnimation = (AnimationDrawable) arrowImage.getDrawable();
        }
    }

    public void refreshData(List<ListItem> dataList) {
        // A null list is ignored. Otherwise the adapter's own list is cleared and refilled in
        // place, so it keeps its identity.
        if (dataList != null) {
            this.dataList.clear();
            this.dataList.addAll(dataList);
            Log.i(TAG, "refreshData: dataList---" + dataList.size());
            notifyDataSetChanged();
        }
    }


    public void setFooterState(int footerState) {
        // Rebinds every row, not just the footer, because notifyDataSetChanged is the only refresh
        // used here.
        this.footerState = footerState;
        notifyDataSetChanged();
    }

    public void cancelThumbnailTasks() {
        if (runningTasks != null) {
            for (ThumbnailLoadTask task : runningTasks.values()) {
                // cancel(false) does not interrupt a download already running. The map is emptied
                // and the flag reset at once, so hasRunningTasks reports nothing even while such a
                // download finishes.
                task.cancel(false);
            }
            runningTasks.clear();
            DvrApp.hasThumbnailTask = false;
        }
    }

    /**
     * Downloads a thumbnail from the item's thumbPath over HTTP in the background and saves it
     * beside the cache path with a .TMP extension. On success it marks the item as having a
     * thumbnail and rebinds the list. In every case it then drops its entry from the shared task
     * map.
     */
    class ThumbnailLoadTask extends AsyncTask<String, Void, Bitmap> {
        private FileBrowser fileBrowser;
        private String thumbPath;
        private String cachePath;

        public ThumbnailLoadTask(FileBrowser fileBrowser,String cachePath) {
            this.fileBrowser = fileBrowser;
            this.thumbPath = fileBrowser.thumbPath;
            this.cachePath = cachePath;
        }

        @Override
        protected Bitmap doInBackground(String... arg0) {
            DvrApp.hasThumbnailTask = true;
            Bitmap bitmap = loadBitmap(thumbPath);
            // Saving needs a decoded bitmap and a dot in the cache path. For example, cache path
            // /d/a.JPG is saved as /d/a.TMP, and a path with no dot is not saved.
            if (bitmap != null && cachePath != null && cachePath.indexOf(".") != -1) {
                BitmapUtils.saveBitmap(bitmap, cachePath.substring(0, cachePath.lastIndexOf(".")) + ".TMP");
            }
            return bitmap;
        }

        @Override
        protected void onPostExecute(Bitmap result) {
            super.onPostExecute(result);
            if (result != null) {
                // Only a successful download flips hadThumbnail and redraws, so failed items keep
                // their old look.
                fileBrowser.hadThumbnail = true;
                notifyDataSetChanged();
            }

            // Removes by cachePath, so this only clears the task if it was registered under that
            // same key.
            runningTasks.remove(cachePath);
            if (runningTasks.size() <= 0) {
                // The flag is cleared only when the last task has been removed.
                DvrApp.hasThumbnailTask = false;
            }
        }

        private Bitmap loadBitmap(String imageUrl) {
            Bitmap bitmap = null;
            HttpURLConnection con = null;
            try {
                con = (HttpURLConnection) new URL(imageUrl).openConnection();
                // Connect and read each time out after 10 seconds, which bounds how long one task
                // can keep the map non-empty.
                con.setConnectTimeout(10 * 1000);
                con.setReadTimeout(10 * 1000);
                // decodeStream yields null for data it cannot decode, and any exception is printed
                // and also ends in a null result.
                bitmap = BitmapFactory.decodeStream(con.getInputStream());
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                if (con != null) {
                    // Runs whether or not decoding succeeded, so the connection is always
                    // released.
                    con.disconnect();
                }
            }
            return bitmap;
        }
    }

}
