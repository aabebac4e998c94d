/*
 * Lists local photos or videos in a three-column grid, picking the folders from the share_type
 * extra, and lets the user open one item in a viewer or long-press to enter a multi-select mode.
 * initView reads the type, initListener builds the adapter and grid around mediaList, and onResume
 * calls reloadMedia() to refill that list from disk each time the screen comes back. The selector
 * and showSelector flags on each item, the selectedFiles list and selectionMode hold the selection
 * state together, and reloadMedia() turns selection mode off and empties selectedFiles.
 */
package com.vallator.dvr.ui.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.vallator.dvr.BaseActivity;
import com.vallator.dvr.R;
import com.vallator.dvr.adapter.ExLocalMediaAdapter;
import com.vallator.dvr.ui.ijk.VideoActivity;

import dvr.oneed.com.ait_wifi_lib.api.FileOperation;
import dvr.oneed.com.ait_wifi_lib.bean.FileBrowser;
import dvr.oneed.com.ait_wifi_lib.bean.ListItem;
import dvr.oneed.com.ait_wifi_lib.config.AppEnvironment;

import java.util.ArrayList;

public class MediaSelectActivity extends BaseActivity implements View.OnClickListener {


    private RecyclerView mediaRecyclerView;
    private ExLocalMediaAdapter mediaAdapter;
    private ArrayList<ListItem> mediaList;
    /**
     * Only 1 to 4 pick a load branch in reloadMedia(). Type 2 also sets the image title, adapter
     * media type 2 and the image viewer, while 1, 3 and 4 use media type 1 and open the video
     * player.
     */
    private int shareType;//分享界面点击进来的图片或视频，记住type

    /**
     * Holds the items whose selector flag is set. The click handlers keep it in step with those
     * flags, and reloadMedia() and selectAll() clear it before refilling.
     */
    private ArrayList<FileBrowser> selectedFiles = new ArrayList<>();
    /**
     * True while taps toggle selection instead of opening files; showSelectors() and selectAll()
     * set it, and only reloadMedia() clears it.
     */
    private boolean selectionMode = false;

    @Override
    protected void initView() {
        Intent intent = getIntent();
        mediaList = new ArrayList<>();
        if (intent != null) {
            // Defaults to 0 when the extra is missing. None of the load branches in reloadMedia() match 0,
            // so the list stays empty and the screen finishes on resume.
            shareType = intent.getIntExtra("share_type", 0);

        }
    }

    @Override
    protected void initListener() {
        setTitleBarEnabled(true);
        resetLeftButton();
        // Reads shareType set in initView, so that method has to run first; only the image type
        // gets a title here.
        if (shareType == 2) {
            showTitle(getString(R.string.image));
        }
        setRightImageButton(R.drawable.fengxiang, true, this);


        mediaRecyclerView = findViewById(R.id.rv_media);
        mediaAdapter = new ExLocalMediaAdapter(mediaList, this, new ExLocalMediaAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(View view, int position, FileBrowser item) {
                // In selection mode a tap toggles the item instead of opening it. Deselecting the
                // last item calls reloadMedia(), which reloads the list and leaves selection mode.
                if (selectionMode) {
                    item.selector = !item.selector;
                    mediaAdapter.notifyItemChanged(position);
                    if (item.selector) {
                        selectedFiles.add(item);
                    } else {
                        selectedFiles.remove(item);
                    }
                    if (selectedFiles.size() == 0) {
                        reloadMedia();
                    }
                    return;
                }
                if (shareType == 2) {
                    //查看图片
                    ArrayList<FileBrowser> imageList = new ArrayList<>();
                    // findBrowserIndex() fills imageList with the FileBrowser entries of
                    // mediaList, and only the tapped item's index in that list is sent to the
                    // image viewer.
                    int imageListPosition = findBrowserIndex(imageList, item);
                    Intent intent = new Intent(MediaSelectActivity.this, ImageDetailsActivity.class);
                    intent.putExtra("image_position", imageListPosition);
                    startActivity(intent);
                } else if (shareType == 1) {
                    //播放视频
                    ArrayList<FileBrowser> videoList = new ArrayList<>();
                    // Here the filled list itself goes along as a Serializable extra, together
                    // with the tapped item's index in it.
                    int imageListPosition = findBrowserIndex(videoList, item);
                    Intent intent = new Intent(MediaSelectActivity.this, VideoActivity.class);
                    intent.putExtra("localMediaFileList", videoList);
                    intent.putExtra("video_position", imageListPosition);
                    startActivity(intent);
                } else {
                    //播放视频
                    ArrayList<FileBrowser> videoList = new ArrayList<>();
                    int imageListPosition = findBrowserIndex(videoList, item);
                    Intent intent = new Intent(MediaSelectActivity.this, VideoActivity.class);
                    intent.putExtra("localMediaFileList", videoList);
                    // Types 3 and 4 differ from type 1 only by this extra, which names the caller.
                    intent.putExtra("fromActivity", "MediaSelectActivity");
                    intent.putExtra("video_position", imageListPosition);
                    startActivity(intent);
                }


            }
        });

        if (shareType == 2) {
            mediaAdapter.setMediaType(2);
        } else {
            mediaAdapter.setMediaType(1);
        }

        mediaAdapter.setLongClickListener(new ExLocalMediaAdapter.OnItemLongClickListener() {
            @Override
            public void onItemLongClick(View view, int position, FileBrowser item) {
                // A long press always enters selection mode first and then toggles the pressed
                // item. Unlike a tap, it does not reload when the last item is deselected, so
                // selection mode stays on.
                showSelectors();
                item.selector = !item.selector;
                mediaAdapter.notifyItemChanged(position);
                if (item.selector) {
                    selectedFiles.add(item);
                } else {
                    selectedFiles.remove(item);
                }
            }
        });
        // Three spans per row: view type 1 fills all three, and view type 2 or any other type
        // takes one. For example, one type-1 entry followed by four type-2 entries lays out as a
        // full-width row, a row of three and a row of one.
        final GridLayoutManager layoutManager = new GridLayoutManager(this, 3);
        layoutManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
            @Override
            public int getSpanSize(int position) {

                if (mediaAdapter.getItemViewType(position) == 2) {
                    return 1;
                } else if (mediaAdapter.getItemViewType(position) == 1) {
                    return 3;
                }
                return 1;
            }
        });
        mediaRecyclerView.setLayoutManager(layoutManager);
        mediaRecyclerView.setHasFixedSize(true);
        mediaRecyclerView.setAdapter(mediaAdapter);
    }

    @Override
    protected void initParams() {
        setContentView(R.layout.activity_media_select);
    }


    @Override
    public void onClick(View v) {
        v.getId();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    protected void onResume() {
        super.onResume();
        reloadMedia();
    }

    /**
     * Each share type reads two folders into the same mediaList, images with load type 1 and
     * videos with load type 2.
     */
    private void reloadMedia() {
        // Selection mode is turned off and the old selection dropped before loading, so every
        // resume starts with nothing selected.
        selectionMode = false;
        mediaList.clear();
        selectedFiles.clear();
        if (shareType == 2) {
            FileOperation.getInstance().loadByType(AppEnvironment.pictureDir, 1, mediaList);
            FileOperation.getInstance().loadByType(AppEnvironment.sharePicDir, 1, mediaList);
        } else if (shareType == 1) {
            FileOperation.getInstance().loadByType(AppEnvironment.shareVideoDir, 2, mediaList);
            FileOperation.getInstance().loadByType(AppEnvironment.shareVideoHiddenDir, 2, mediaList);
        } else if (shareType == 3) {
            FileOperation.getInstance().loadByType(AppEnvironment.videoDir, 2, mediaList);
            FileOperation.getInstance().loadByType(AppEnvironment.cycleDir, 2, mediaList);
        } else if (shareType == 4) {
            FileOperation.getInstance().loadByType(AppEnvironment.eventDir, 2, mediaList);
            FileOperation.getInstance().loadByType(AppEnvironment.eventFlagDir, 2, mediaList);
        }
        // An empty result finishes the screen, and so does any shareType outside 1 to 4. Because
        // this runs on every resume, the screen also closes once the folders hold no files.
        if (mediaList.size() == 0) {
            finish();
        } else {
            mediaAdapter.notifyDataSetChanged();
        }
    }

    /**
     * Marks every FileBrowser entry as shown and checked and rebuilds selectedFiles from scratch,
     * so it holds exactly those entries; other ListItem kinds are skipped.
     */
    private void selectAll() {
        selectedFiles.clear();
        selectionMode = true;
        for (ListItem line : mediaList) {
            if (line instanceof FileBrowser) {
                FileBrowser file = (FileBrowser) line;
                file.showSelector = true;
                file.selector = true;
                selectedFiles.add(file);
            }
        }
        mediaAdapter.notifyDataSetChanged();
    }

    /**
     * Only sets showSelector on each FileBrowser entry; the selector flags are left as they are.
     */
    private void showSelectors() {
        selectionMode = true;
        for (ListItem line : mediaList) {
            if (line instanceof FileBrowser) {
                FileBrowser file = (FileBrowser) line;
                file.showSelector = true;
            }
        }
        mediaAdapter.notifyDataSetChanged();
    }

    /**
     * Appends every FileBrowser in mediaList, in order, to the given list and returns the index of
     * the first one whose filePath equals the item's, or -1 if none does. The list should start
     * empty, since indices count from its start. Example: mediaList [X, A, B, Y, C], where X and Y
     * are other ListItem kinds, with item C gives the list [A, B, C] and returns 2.
     */
    private int findBrowserIndex(ArrayList<FileBrowser> videoList, FileBrowser item) {
        for (ListItem line : mediaList) {
            if (line instanceof FileBrowser) {
                videoList.add((FileBrowser) line);
            }
        }

        for (int i = 0; i < videoList.size(); i++) {
            if (videoList.get(i).filePath.equals(item.filePath)) {
                return i;
            }
        }
        return -1;
    }

}
