/*
 * Shows the photos stored in the app's picture directory as a date-grouped, two-column grid, and
 * lets the user multi-select photos and delete them from disk. loadFirstPage reads the directory
 * through FileOperation, groups the files into ListItem rows and hands them to DvrMediaAdapter,
 * which was built around the listData instance. Selection, lookup and removal all walk listData.
 * Selection state lives both in each FileBrowser's showSelector/selector flags and in
 * selectedFiles, and deletion and download both work through selectedFiles from its head, one file
 * per step. EventBus events raised elsewhere mark entries as downloaded or remove them. onCreate
 * must run before onCreateView, which must run before onActivityCreated, because EventBus,
 * mainHandler, the lists and the adapter are set up in that order.
 */
package com.vallator.dvr.ui.device;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.net.wifi.WifiManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.Nullable;
import androidx.recyclerview.widget.GridLayoutManager;

import com.google.gson.Gson;
import com.lcodecore.tkrefreshlayout.RefreshListenerAdapter;
import com.lcodecore.tkrefreshlayout.TwinklingRefreshLayout;
import com.lcodecore.tkrefreshlayout.footer.SinaFootView;
import com.lcodecore.tkrefreshlayout.header.SinaRefreshView;
import com.vallator.dvr.BaseActivity;
import com.vallator.dvr.BaseFragment;
import com.vallator.dvr.R;
import com.vallator.dvr.adapter.DvrMediaAdapter;
import com.vallator.dvr.app.DvrApp;
import com.vallator.dvr.constant.AppConstants;
import com.vallator.dvr.event.DeleteFileEvent;
import com.vallator.dvr.event.DownloadFileEvent;
import com.vallator.dvr.ui.activity.ImageDetailsActivity;
import com.vallator.dvr.ui.fragment.OnFragmentInteractionListener;
import com.vallator.dvr.ui.widget.AutoLoadRecyclerView;
import com.vallator.dvr.utils.FileUtils2;
import com.vallator.dvr.utils.LogUtils;
import com.vallator.dvr.utils.StorageUtils;
import com.vallator.dvr.utils.ToastUtils;
import com.zhy.http.okhttp.OkHttpUtils;
import com.zhy.http.okhttp.callback.FileCallBack;
import com.zhy.http.okhttp.callback.StringCallback;

import dvr.oneed.com.ait_wifi_lib.api.FileOperation;
import dvr.oneed.com.ait_wifi_lib.api.ListParser;
import dvr.oneed.com.ait_wifi_lib.api.RequestManager;
import dvr.oneed.com.ait_wifi_lib.bean.FileBrowser;
import dvr.oneed.com.ait_wifi_lib.bean.ListItem;
import dvr.oneed.com.ait_wifi_lib.config.AppEnvironment;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import okhttp3.Call;
import okhttp3.Request;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * 本地拍照片
 * Activities that contain this fragment must implement the
 * {@link OnFragmentInteractionListener} interface
 * to handle interaction events.
 */
public class LocalPhotoFragment extends BaseFragment implements View.OnClickListener {
    private static final String TAG = "LocalPhotoFragment";

    /**
     * Host activity, set in onAttach and cleared in onDetach; onFragmentInteraction forwards only
     * while it is non-null.
     */
    private OnFragmentInteractionListener listener;
    /**
     * Mixes FileBrowser entries with other ListItem rows, so every walk over it filters with
     * instanceof before touching file fields.
     */
    private ArrayList<ListItem> listData;
    /**
     * selectedFiles keeps selection order, and delete and download always take index 0 next;
     * pendingFiles is emptied each time mergePendingFiles folds it into the list.
     */
    private List<FileBrowser> selectedFiles, pendingFiles;
    /**
     * Only taps in select mode add or remove paths here; long-press and exitSelectMode leave it
     * unchanged, so it can hold paths that are no longer in selectedFiles.
     */
    private List<String> selectedPaths;
    public DvrMediaAdapter adapter;
    private AutoLoadRecyclerView recyclerView;
    private WifiManager wifiManager;
    private Context appContext;
    /**
     * Numerator of the "(done/total)" counter; reset by the download button and incremented once
     * per finished file by progressHandler message 1.
     */
    private int downloadedCount = 0;
    /**
     * First-page threshold: a first page shorter than this means the device has no further pages.
     */
    private int pageSize = 10;
    /**
     * Denominator of the counter, written only when the confirm dialog opens for more than one
     * file.
     */
    private int totalDownloadCount;
    /**
     * Size of each follow-up page request, and the threshold onMorePageResponse uses to detect the
     * last page.
     */
    private int loadPageSize = 10;
    /**
     * While true, taps and long-presses on items are ignored; the page request's onAfter clears
     * it.
     */
    private boolean loadingMore;
    /**
     * Set to true only when an entry is removed through DeleteFileEvent (from == 0); a tap or
     * openDetailTask clears it.
     */
    private boolean listDataDeleted;
    private boolean downloadPaused;
    /**
     * Full local path of the file now downloading, kept so onError can delete the partial file.
     */
    private String currentSavePath;
    /**
     * OkHttp tag of the running download, used by pauseDownload and the dialog's cancel to stop
     * it; startDownload always sets the same value.
     */
    private String downloadTag;
    /**
     * Entry being downloaded; the download callbacks change its flags, so it must not change while
     * a request is in flight.
     */
    private FileBrowser currentBrowser;
    private boolean downloading;
    private boolean downloadFinished;
    /**
     * Set by the dialog's cancel so the next onError clears the waiting flag instead of marking
     * the file for retry.
     */
    private boolean downloadCancelled;
    /**
     * Last whole percent reported, so the adapter is redrawn only when the percent changes and not
     * on every progress callback.
     */
    private int lastProgress = 0;
    private int retryCount = 5;
    /**
     * Bound to the main looper in onCreate; onPause and onDetach remove callbacks through it, so
     * it must exist before either runs.
     */
    Handler mainHandler;
    private View shareToolBar;
    private ImageButton downloadButton, deleteButton, cancelSelectButton, selectAllButton;
    public boolean autoLoadEnabled = true;
    SinaRefreshView refreshHeader;
    SinaFootView footView;
    private boolean deleting;
    /**
     * While true, a tap toggles the item's checkbox instead of opening it, and pull-to-refresh
     * skips the reload.
     */
    private boolean selectMode;    //  多选模式
    private View downloadBar;
    private TextView dataCountText;
    private ProgressBar progressBar;
    private TextView downloadTip;
    private ImageButton downloadControlButton, downloadBarCloseButton;
    /**
     * Static, so one list is shared by all instances of this fragment; each item tap rebuilds it
     * from listData in display order.
     */
    private static ArrayList<FileBrowser> sharedMediaList;
    private TwinklingRefreshLayout refreshLayout;
    /**
     * Stays -1 until a full first page arrives, which sets it to 1; each full later page adds one,
     * and requestPage derives its start offset from it.
     */
    private int currentPage = -1;
    /**
     * Once true, onLoad stops asking for more pages; nothing shown here sets it back to false.
     */
    private boolean noMoreData = false;
    /**
     * Index of the tapped photo among file entries only, not its adapter position.
     */
    private int clickedPosition;
    /**
     * The latest dialog built by any of the three dialog methods replaces the previous one here,
     * and progressHandler message 2 dismisses whichever one is stored.
     */
    private AlertDialog dialog;
    /**
     * Counter text inside the latest dialog; progressHandler writes to it, so a dialog must have
     * been built before message 1 arrives.
     */
    private TextView dialogCountText;

    /**
     * Pull-to-refresh, select-all and first load all route through here to re-read the picture
     * directory.
     */
    private void reloadFirstPage() {
        loadFirstPage();
    }

    public static LocalPhotoFragment newInstance() {
        LocalPhotoFragment fragment = new LocalPhotoFragment();
        return fragment;
    }

    public LocalPhotoFragment() {

    }

    /**
     * Fails fast with a RuntimeException when the host activity does not implement
     * OnFragmentInteractionListener.
     */
    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        if (context instanceof OnFragmentInteractionListener) {
            listener = (OnFragmentInteractionListener) context;
        } else {
            throw new RuntimeException(context.toString()
                    + " must implement OnFragmentInteractionListener");
        }
    }

    /**
     * Loads the list here because the adapter created in onCreateView must already exist.
     */
    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        Log.i(TAG, "onActivityCreated: initFirstData");
        initFirstData();
    }


    /**
     * Regroups what is already in listData on every return to the screen; the directory itself is
     * read only by loadFirstPage.
     */
    @Override
    public void onResume() {
        super.onResume();
        refreshLocalList();
    }

    /**
     * Uses the unsorted grouping, so entries keep their current listData order within the new date
     * groups.
     */
    private void refreshLocalList() {
        ArrayList<ListItem> localList = new ArrayList<>();
        ArrayList<FileBrowser> files = getFileBrowsers();
        FileOperation.getInstance().addGroupedByDate(files, localList);
        adapter.refreshData(localList);
    }

    /**
     * Appends the pending files to the current ones and clears pendingFiles, so each pending file
     * is merged only once.
     */
    private void mergePendingFiles() {
        ArrayList<ListItem> localList = new ArrayList<>();
        ArrayList<FileBrowser> files = getFileBrowsers();
        files.addAll(pendingFiles);
        pendingFiles.clear();
        FileOperation.getInstance().addGroupedByDate(files, localList);
        adapter.refreshData(localList);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.ib_delete:// 删除
                showDeleteDialog();
                break;
            case R.id.ib_download://  下载选中
                // The counter is reset before the guards, so even a click that is then rejected
                // resets it.
                downloadedCount = 0;
                if (selectedFiles == null || selectedFiles.size() == 0)
                    return;
                if (downloading)
                    return;
                // The dialog is built first so dialogCountText exists before the download
                // callbacks start sending progress messages.
                showDownloadConfirmDialog();
                startDownload();
                break;
            case R.id.tv_cancel_select:// 取消选择
                exitSelectMode();
                break;
            case R.id.download_control:
                togglePause();
                break;
            case R.id.download_bar_close:
                // Closing the bar also pauses the transfer, so no download keeps running behind a
                // hidden bar.
                downloadBar.setVisibility(View.GONE);
                pauseDownload();
                break;
            case R.id.tv_select_all:// 全选
                onSelectAllClicked();
                break;
        }
    }

    private void onSelectAllClicked() {
        // Re-reads the first page from disk rather than checking entries; selectAllFiles is the
        // routine that checks them all.
        reloadFirstPage();
    }


    /**
     * Drops the pending detail-open task so no activity is started after detach, and undoes the
     * EventBus registration made in onCreate.
     */
    @Override
    public void onDetach() {
        super.onDetach();
        listener = null;
        mainHandler.removeCallbacks(openDetailTask);
        mainHandler.removeCallbacks(emptyTask);
        EventBus.getDefault().unregister(this);
    }

    /**
     * Clears the selection first, so running it twice does not add the same entry twice, then
     * checks and collects every file entry.
     */
    private void selectAllFiles() {
        selectedFiles.clear();
        selectMode = true;
        for (ListItem item : listData) {
            if (item instanceof FileBrowser) {
                FileBrowser browser = (FileBrowser) item;
                browser.showSelector = true;
                browser.selector = true;
                selectedFiles.add(browser);
            }
        }
        adapter.notifyDataSetChanged();
    }

    /**
     * Cancels thumbnail work, in-flight delete requests tagged "del_tag", the load-more spinner
     * and any running download, so nothing from this screen keeps running while it is hidden.
     */
    @Override
    public void onPause() {
        super.onPause();
        if (adapter != null)
            adapter.cancelThumbnailTasks();
        if (deleting)
            OkHttpUtils.getInstance().cancelTag("del_tag");
        if (loadingMore)
            recyclerView.setLoading(false);
        if (downloading)
            pauseDownload();
        if (downloading)
            pauseDownload();
        mainHandler.removeCallbacks(emptyTask);

        LogUtils.log("==============cycle fag pause");
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    /**
     * Clears both the list and the per-entry flags; clearing only selectedFiles would leave
     * checkboxes drawn as checked.
     */
    public void exitSelectMode() {
        selectMode = false;
        selectedFiles.clear();
        shareToolBar.setVisibility(View.GONE);

        for (ListItem item : listData) {
            if (item instanceof FileBrowser) {
                FileBrowser browser = (FileBrowser) item;
                browser.showSelector = false;
                browser.selector = false;
            }
        }
        adapter.notifyDataSetChanged();
    }

    public void initFirstData() {
        reloadFirstPage();
    }


    /**
     * Shows the checkboxes but leaves each entry's checked state as it is.
     */
    public void showSelectors() {
        selectMode = true;
        for (ListItem item : listData) {
            if (item instanceof FileBrowser) {
                FileBrowser browser = (FileBrowser) item;
                browser.showSelector = true;
            }
        }
        adapter.notifyDataSetChanged();
    }

    public void showShareToolBar() {
        shareToolBar.setVisibility(View.VISIBLE);
    }

    /**
     * Cancels heartbeat requests and sets DvrApp.previewActive to true; requestPage does nothing
     * while that flag is set. Passing null as the existing list makes the grouped result contain
     * only the directory's files, which replace the adapter's contents.
     */
    private void loadFirstPage() {
        OkHttpUtils.getInstance().cancelTag("heartbeat");
        DvrApp.previewActive = true;
        Log.i(TAG, "loadFirstPage: 566");
        FileOperation fileOperation = FileOperation.getInstance();
        ArrayList<ListItem> localList = new ArrayList<>();
        ArrayList<FileBrowser> pictureFiles = fileOperation.listLocalFiles(AppEnvironment.pictureDir);
        Log.i(TAG, "loadFirstPage: pictureFiles---" + pictureFiles.size());
        fileOperation.addGroupedByDateSorted(pictureFiles, null, localList);
        Log.i(TAG, "loadFirstPage: picture all---" + localList.size());
        adapter.refreshData(localList);
        Log.i(TAG, "loadFirstPage: 574");
    }


    /**
     * Walks backwards so removals do not shift entries not yet visited: for [a, b, c] with b
     * already loaded, i=2 keeps c, i=1 removes b, and i=0 keeps a.
     */
    private void removeAlreadyLoaded(ArrayList<FileBrowser> filesToAdd) {
        for (int i = filesToAdd.size() - 1; i >= 0; i--) {
            FileBrowser file = filesToAdd.get(i);
            if (isAlreadyLoaded(file)) {
                filesToAdd.remove(i);
            }
        }
    }

    /**
     * Matches by fileName, not path, so a downloaded copy whose path was replaced by
     * onEventDownloadFile still counts as loaded.
     */
    private boolean isAlreadyLoaded(FileBrowser file) {
        boolean already = false;
        for (int i = 0; i < listData.size(); i++) {
            ListItem item = listData.get(i);
            if (item instanceof FileBrowser) {
                FileBrowser loaded = (FileBrowser) item;
                if (loaded.fileName.equals(file.fileName)) {
                    already = true;
                    break;
                }
            }
        }
        return already;
    }

    /**
     * Sorted grouping of new files together with the current entries, so later pages fall into
     * their date groups instead of being appended at the end.
     */
    private void mergeLoadedFiles(ArrayList<FileBrowser> filesToAdd) {
        ArrayList<ListItem> groupedList = new ArrayList<>();
        ArrayList<FileBrowser> loadedFiles = getFileBrowsers();
        FileOperation.getInstance().addGroupedByDateSorted(filesToAdd, loadedFiles, groupedList);
        adapter.refreshData(groupedList);
    }

    /**
     * Requests a page only when the device is neither recording nor previewing; otherwise it just
     * clears the loading state. With loadPageSize = pageSize = 10, currentPage 1 gives start 0*10
     * + 10 = 10 and currentPage 2 gives 20, so the first page's ten rows are skipped.
     */
    private void requestPage(int page, int from) {
        if (!DvrApp.recordingActive && !DvrApp.previewActive) {
            int start = loadPageSize * (currentPage - 1) + pageSize;
            OkHttpUtils.getInstance().cancelTag("heartbeat");
            DvrApp.previewActive = true;
            RequestManager.getInstance().requestFileList(DvrApp.getInstance().getApplicationContext(), page, start,
                    loadPageSize,
                    new StringCallback() {
                        // Clears the loading state and hides the footer after every request,
                        // whatever its outcome.
                        @Override
                        public void onAfter() {
                            super.onAfter();
                            loadingMore = false;
                            recyclerView.setLoading(false);
                            DvrApp.previewActive = false;
                            adapter.setFooterState(DvrMediaAdapter.STATE_HIDDEN);
                        }

                        @Override
                        public void onBefore(Request request) {
                            super.onBefore(request);
                            DvrApp.previewActive = true;
                        }

                        @Override
                        public void onError(Call call, Exception e) {
                        }

                        @Override
                        public void onResponse(String response) {

                            LogUtils.log(response);
                            // A body containing the device's HTML 404 page is not parsed, and
                            // previewActive is left for onAfter to reset.
                            if (response != null && !response.contains("<html><body><h1>404 Not Found</h1></body></html>")) {
                                onMorePageResponse(response);
                                DvrApp.previewActive = false;
                            }
                        }
                    }, "load_data", from);
            LogUtils.log("page =" + currentPage + ",from=" + start);
        } else {
            recyclerView.setLoading(false);
            loadingMore = false;
        }
    }


    /**
     * Of the tool-bar buttons, only delete and cancel-select get click listeners; download and
     * select-all are hidden, along with their divider lines.
     */
    private void initMediaViews(View view) {
        shareToolBar = view.findViewById(R.id.share_tool_bar);
        downloadButton = view.findViewById(R.id.ib_download);
        deleteButton = view.findViewById(R.id.ib_delete);
        cancelSelectButton = view.findViewById(R.id.tv_cancel_select);
        selectAllButton = view.findViewById(R.id.tv_select_all);

        downloadButton.setVisibility(View.GONE);
        selectAllButton.setVisibility(View.GONE);

        deleteButton.setOnClickListener(this);
        cancelSelectButton.setOnClickListener(this);

        view.findViewById(R.id.view_line1).setVisibility(View.GONE);
        view.findViewById(R.id.view_line2).setVisibility(View.GONE);

        downloadBar = view.findViewById(R.id.download_bar);
        downloadBar.setVisibility(View.GONE);
        dataCountText = view.findViewById(R.id.data_count);
        progressBar = view.findViewById(R.id.progressBar);
        downloadTip = view.findViewById(R.id.download_tip);
        downloadControlButton = view.findViewById(R.id.download_control);
        downloadBarCloseButton = view.findViewById(R.id.download_bar_close);
        downloadControlButton.setOnClickListener(this);
        downloadBarCloseButton.setOnClickListener(this);

        refreshLayout = view.findViewById(R.id.refresh);
        refreshHeader = new SinaRefreshView(getContext());
        refreshHeader.setArrowResource(R.drawable.ptr_rotate_arrow);
        refreshLayout.setHeaderView(refreshHeader);

        footView = new SinaFootView(getContext());
        refreshLayout.setBottomView(footView);
        recyclerView = view.findViewById(R.id.xrv_media);

        // The adapter receives the listData instance itself, which is why initLists must run
        // before this.
        adapter = new DvrMediaAdapter(listData,
                DvrApp.getInstance().getApplicationContext(),
                new DvrMediaAdapter.OnItemClickListener() {
                    @Override
                    public void onItemClick(View view, int position, FileBrowser browser) {
                        // mediaFiles and the index are built before the busy checks, so
                        // sharedMediaList and clickedPosition change even when the tap is then
                        // ignored.
                        ArrayList<FileBrowser> mediaFiles = new ArrayList<>();
                        int index = indexOfBrowser(mediaFiles, browser);
                        sharedMediaList = mediaFiles;
                        clickedPosition = index;
                        listDataDeleted = false;
                        // Taps are ignored while a delete or page load is running, because either
                        // may change listData under the click.
                        if (deleting || loadingMore) {
                            return;
                        }
                        if (downloading) {
                            pauseDownload();
                        }
                        // In select mode a tap only toggles the entry and keeps selectedFiles and
                        // selectedPaths in step with its checkbox.
                        if (selectMode) {
                            browser.selector = !browser.selector;
                            adapter.notifyItemChanged(position);
                            if (browser.selector) {
                                selectedFiles.add(browser);
                                selectedPaths.add(browser.filePath);
                                Log.i(TAG, "onItemClick: photo路径---" + browser.filePath);
                            } else {
                                selectedFiles.remove(browser);
                                selectedPaths.remove(browser.filePath);
                            }
                        } else {
                            // Opens the detail screen at the file-only index, which matches
                            // positions in sharedMediaList set just above rather than adapter
                            // positions.
                            BaseActivity.activityVisible = false;
                            Intent intent = new Intent(getActivity(), ImageDetailsActivity.class);
                            intent.putExtra("image_position", index);
                            intent.putExtra("image_type", "local");
                            Log.i(TAG, "onItemClick: image_position---" + index);
                            Log.i(TAG, "onItemClick: localMediaFileList---" + mediaFiles.size());
                            intent.putExtra("dir", AppEnvironment.pictureDir);
                            startActivity(intent);

                        }
                    }
                });

        // A long press enters select mode and toggles the pressed item: on an unchecked item it
        // checks it and shows the tool bar, and on the only checked item it unchecks it and leaves
        // select mode.
        adapter.setOnItemLongClickListener(new DvrMediaAdapter.OnItemLongClickListener() {
            @Override
            public void onItemLongClick(View view, int position, FileBrowser browser) {
                if (deleting || loadingMore) {
                    return;
                }
                if (downloading) {
                    pauseDownload();
                }
                showSelectors();
                browser.selector = !browser.selector;
                adapter.notifyItemChanged(position);
                if (browser.selector) {
                    selectedFiles.add(browser);
                } else {
                    selectedFiles.remove(browser);
                }
                if (selectedFiles.size() == 0) {
                    exitSelectMode();
                } else {
                    showShareToolBar();
                }
            }
        });

        // Two columns; the span lookup below makes the full-width row types fill both cells.
        adapter.setViewMode(2);
        final GridLayoutManager layoutManager = new GridLayoutManager(
                DvrApp.getInstance().getApplicationContext(), 2);
        layoutManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
            @Override
            public int getSpanSize(int position) {
                // view types 1 and 3 take the whole row, type 2 and items one cell
                return adapter.getItemViewType(position) == 2
                        ? 1 : (adapter.getItemViewType(position) == 1
                        || adapter.getItemViewType(position) == 3)
                        ? 2 : 1;
            }
        });
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setAdapter(adapter);

        // Load-more from the refresh layout only closes its footer after 500 ms; page loading goes
        // through the RecyclerView's own load listener below.
        refreshLayout.setOnRefreshListener(new RefreshListenerAdapter() {
            @Override
            public void onLoadMore(final TwinklingRefreshLayout refreshLayout) {
                super.onLoadMore(refreshLayout);
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        refreshLayout.finishLoadmore();
                    }
                }, 500);

            }

            @Override
            public void onRefresh(final TwinklingRefreshLayout refreshLayout) {
                super.onRefresh(refreshLayout);
                // Waits 1.5 s before acting so the refresh header animation can play.
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        // Pull-to-refresh does not reload while selecting or deleting, so the
                        // current selection is not wiped; the header goes either way.
                        if (!selectMode && !deleting) {
                            reloadFirstPage();
                        }
                        refreshLayout.finishRefreshing();
                    }
                }, 1000 + 500);

            }

            @Override
            public void onFinishRefresh() {
                super.onFinishRefresh();
                refreshHeader.setLastUpdateTime();
            }
        });
        // When the device is idle it only logs and returns; when recording or preview is active it
        // clears the loading state so the list does not stay stuck in loading.
        recyclerView.setOnLoadListener(new AutoLoadRecyclerView.OnLoadListener() {
            @Override
            public void onLoad() {
                if (!noMoreData && !selectMode) {
                    if (!DvrApp.recordingActive && !DvrApp.previewActive) {
                        Log.i(TAG, "onLoad: 下载更多");
                        return;
                    }
                    recyclerView.setLoading(false);
                    loadingMore = false;
                }
            }
        });

    }

    /**
     * Fills the caller's mediaFiles with every file entry in display order, then returns the
     * tapped entry's position among them by filePath, or -1. For [header, A, B, header, C],
     * tapping C gives 2, although its adapter position is 4.
     */
    private int indexOfBrowser(ArrayList<FileBrowser> mediaFiles, FileBrowser browser) {
        int index = -1;
        for (ListItem item : listData) {
            if (item instanceof FileBrowser) {
                mediaFiles.add((FileBrowser) item);
            }
        }
        for (int i = 0; i < mediaFiles.size(); i++) {
            FileBrowser fb = mediaFiles.get(i);
            if (fb.filePath.equals(browser.filePath)) {
                index = i;
                break;
            }
        }
        return index;
    }

    /**
     * Returns a new list holding only the file entries, in listData order, so callers can regroup
     * them without touching listData.
     */
    private ArrayList<FileBrowser> getFileBrowsers() {
        ArrayList<FileBrowser> browsers = new ArrayList<>();
        for (int i = 0; i < listData.size(); i++) {
            ListItem item = listData.get(i);
            if (item instanceof FileBrowser) {
                FileBrowser browser = (FileBrowser) item;
                browsers.add(browser);
                Log.i(TAG, "filterFileBrowser: ---" + browser.filePath);
            }
        }
        Log.i(TAG, "filterFileBrowser: filterList---" + browsers.size());
        return browsers;
    }

    /**
     * Returns null, not an empty list, when no tap has filled the shared list yet or it is empty.
     */
    public static List<FileBrowser> getSharedMediaList() {
        if (sharedMediaList != null && sharedMediaList.size() > 0) {
            return sharedMediaList;
        }
        return null;
    }

    /**
     * Removes only the first entry whose filePath matches and does not notify the adapter, so
     * callers must refresh afterwards; from == 0 marks the removal as coming from a
     * DeleteFileEvent.
     */
    private void removeFileFromList(FileBrowser browser, int from) {

        int index = -1;
        for (int i = 0; i < listData.size(); i++) {
            ListItem item = listData.get(i);
            if (item instanceof FileBrowser) {
                FileBrowser fb = (FileBrowser) item;
                if (fb.filePath.equals(browser.filePath)) {
                    index = i;
                    break;
                }
            }
        }
        if (index >= 0 && listData.size() > 0) {
            listData.remove(index);
            if (from == 0) {
                listDataDeleted = true;
                LogUtils.log("1. ListData isDeleted:" + listDataDeleted);
            }
        }
    }

    /**
     * @param tag      下载请求标记
     * @param filePath 原始图片路径
     * @param savePath 指定路径
     **/
    private void downloadPhoto(String tag, final String filePath, final String savePath) {
        // The saved name is the last path part of the source, and the file goes into savePath;
        // heartbeat requests are cancelled before the transfer starts.
        String saveName = FileUtils2.getFileName(filePath);
        currentSavePath = savePath + File.separator + saveName;
        Log.i(TAG, "downloadVideo: currentDownloadFileBrowserSavePath---" + currentSavePath);
        OkHttpUtils.getInstance().cancelTag("heartbeat");

        OkHttpUtils.get()
                .url(filePath)
                .tag(tag)
                .build()
                .execute(new FileCallBack(savePath, saveName) {
                    @Override
                    public void onAfter() {
                        super.onAfter();
                        downloadFinished = true;
                        downloading = false;
                        lastProgress = 0;
                        selectedFiles.remove(currentBrowser);
                        progressHandler.sendEmptyMessage(1);
                        if (selectedFiles.size() > 0) {
                            startDownload();
                        } else {
                            exitSelectMode();
                            progressHandler.sendEmptyMessage(2);
                        }

                    }

                    @Override
                    public void onBefore(Request request) {
                        super.onBefore(request);
                        downloading = true;
                        downloadFinished = false;
                        currentBrowser.isDownloading = true;
                        currentBrowser.isWaitForDownload = false;
                        adapter.notifyDataSetChanged();
                    }

                    @Override
                    public void onError(Call call, Exception e) {
                        if (downloadCancelled) {
                            currentBrowser.isDownloading = false;
                            currentBrowser.isWaitForDownload = false;
                            downloadCancelled = false;
                        } else {
                            currentBrowser.isDownloading = false;
                            currentBrowser.isWaitForDownload = true;
                        }
                        FileUtils2.deleteFile(currentSavePath);
                        adapter.notifyDataSetChanged();
                    }

                    @Override
                    public void onResponse(File response) {
                        currentBrowser.isDownloading = false;
                        currentBrowser.isWaitForDownload = false;
                        currentBrowser.selector = false;
                        currentBrowser.downLoadStatus = 1;
                        adapter.notifyDataSetChanged();
                    }

                    @Override
                    public void inProgress(float progress, long total) {
                        int percentProgress = (int) (progress * 100);
                        if (lastProgress != percentProgress) {
                            currentBrowser.progress = percentProgress;
                            adapter.notifyDataSetChanged();
                        }
                        lastProgress = percentProgress;
                        downloading = true;
                    }
                });

    }

    /**
     * Built with the no-argument constructor when the fragment is constructed, so it runs on that
     * thread's looper. Message 1 advances and shows the counter; message 2 closes the stored
     * dialog.
     */
    Handler progressHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case 1: // display progress
                    downloadedCount++;
                    Log.i(TAG, "handleMessage: videoCount---" + downloadedCount);
                    dialogCountText.setText("(" + downloadedCount + "/" + totalDownloadCount + ")...");
                    break;
                case 2:
                    Log.i(TAG, "handleMessage: down complete");
                    dialog.dismiss();
                    break;
            }
        }
    };

    /**
     * Deletes the file itself when its path is local, plus any copy with the same name under
     * downloadDir, then removes it from the selection and the list. It calls itself for the next
     * selected file, so the recursion depth equals the selection size. Once the selection is empty
     * it clears deleting, regroups the list and leaves select mode.
     */
    private void deleteBrowser(FileBrowser browser) {
        String filePath = browser.filePath;
        filePath.substring(17, filePath.length());
        String localPath = AppConstants.downloadDir + File.separator + browser.fileName;
        if (!browser.filePath.startsWith("http")) {
            FileUtils2.deleteFile(browser.filePath);
        }
        FileUtils2.deleteFile(localPath);
        selectedFiles.remove(browser);
        removeFileFromList(browser, 1);
        if (selectedFiles.size() > 0) {
            adapter.notifyDataSetChanged();
            deleteBrowser(selectedFiles.get(0));
        } else {
            deleting = false;
            refreshFileList();
            exitSelectMode();
        }
        // Runs at every recursion level, so preview is marked inactive however many files were
        // deleted.
        DvrApp.previewActive = false;
    }


    /**
     * Same unsorted regroup as refreshLocalList, used to rebuild the date groups once deletion has
     * emptied some of them.
     */
    private void refreshFileList() {
        ArrayList<FileBrowser> files = getFileBrowsers();
        ArrayList<ListItem> localList = new ArrayList<>();
        FileOperation.getInstance().addGroupedByDate(files, localList);
        adapter.refreshData(localList);
    }

    /**
     * A page shorter than loadPageSize (for example 7 of 10) sets noMoreData and shows the
     * finished footer; a full page advances currentPage. Files already listed are dropped by name
     * before merging, then the list scrolls to loadPageSize rows before its end, so with 35 rows
     * it goes to position 25.
     */
    private void onMorePageResponse(String body) {
        ListParser parser = new ListParser(DvrApp.getInstance().getApplicationContext());
        ByteArrayInputStream is = null;
        try {
            // The inner try catches parse failures; the outer one exists only for the IOException
            // that close can throw.
            try {
                is = new ByteArrayInputStream(body.getBytes("UTF-8"));
                ArrayList<FileBrowser> fileList = parser.parse(is);

                if (fileList == null || fileList.isEmpty() || fileList.size() < loadPageSize) {
                    noMoreData = true;
                    adapter.setFooterState(DvrMediaAdapter.STATE_LOADING_DONE); // no more data
                } else {
                    ++currentPage;
                }
                removeAlreadyLoaded(fileList);
                mergeLoadedFiles(fileList);
                if (listData.size() > loadPageSize && !noMoreData) {
                    recyclerView.smoothScrollToPosition(listData.size() - loadPageSize);
                }

                LogUtils.log("listData size = " + listData.size());
                LogUtils.log("more page list size = " + fileList.size());

            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                if (null != is) {
                    is.close();
                }
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
    }


    /**
     * Replaces the list with the de-duplicated first page. The footer shows "done" only when the
     * list already fills a page, otherwise it is hidden.
     */
    private void onFirstPageResponse(String body, int type) {
        ListParser parser = new ListParser(DvrApp.getInstance().getApplicationContext());
        FileOperation mFileOperation = FileOperation.getInstance();
        ArrayList<ListItem> result = new ArrayList<>();
        ByteArrayInputStream is = null;
        try {
            try {
                is = new ByteArrayInputStream(body.getBytes("UTF-8"));
                ArrayList<FileBrowser> firstPageList = parser.parse(is);
                // 去重
                ArrayList<FileBrowser> videoList = mFileOperation.distinctImages(firstPageList);
                Log.i(TAG, "onSuccessResponse: total---" + videoList.size());
                mFileOperation.addGroupedByDateSorted(videoList, null, result);
                Log.i(TAG, "onSuccessResponse: all size---" + result.size());
                adapter.refreshData(result);

                // Compares the raw parsed size before de-duplication, so duplicates still count
                // toward a full page.
                if (firstPageList.size() < pageSize) {
                    noMoreData = true;
                    if (listData.size() >= pageSize) {
                        adapter.setFooterState(DvrMediaAdapter.STATE_LOADING_DONE); // no more data
                    } else {
                        adapter.setFooterState(DvrMediaAdapter.STATE_HIDDEN);
                    }
                } else if (currentPage < 0) {
                    // Sets the page only on the first full page, so a repeated first-page response
                    // does not rewind later paging.
                    currentPage = 1;
                }


                LogUtils.log("first page size = " + firstPageList.size());

                LogUtils.log("listData size = " + listData.size());

            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                if (null != is) {
                    is.close();
                }
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * Stops and pauses when StorageUtils reports less than 10 available. Already downloaded files
     * are dropped from the selection, all remaining files are marked as waiting, and only the head
     * of the selection is started; the callbacks in downloadPhoto start the rest.
     */
    private void startDownload() {
        long remain = StorageUtils.getAvailableSize();
        if (remain < 10) {
            showShortToast(appContext.getString(R.string.rem_sdcard_memory_not_enough));
            pauseDownload();
            return;
        }
        // Walks backwards so removing an entry does not skip the one after it.
        for (int i = selectedFiles.size() - 1; i >= 0; i--) {
            FileBrowser browser = selectedFiles.get(i);
            if (browser.downLoadStatus == 1) {
                browser.selector = false;
                selectedFiles.remove(i);
            }
        }
        adapter.notifyDataSetChanged();
        if (selectedFiles.size() == 0) {
            // With nothing left to fetch, the toast is shown only when a dialog exists, because it
            // is tied to closing that dialog.
            if (dialog != null) {
                dialog.dismiss();
                ToastUtils.show(getContext(), getString(R.string.xhf_already_down), Toast.LENGTH_SHORT);
            }
            return;
        }

        for (FileBrowser browser : selectedFiles) {
            browser.isWaitForDownload = true;
            browser.isDownloading = false;
            Log.i(TAG, "download: " + browser.fileName + ",path---" + browser.filePath);
        }
        // Always the head of the selection; onAfter removes it, so the next call moves on to the
        // following file.
        currentBrowser = selectedFiles.get(0);
        downloadTag = "tag_download_0";
        String localPath = AppEnvironment.pictureDir;
        downloadPhoto(downloadTag, currentBrowser.filePath, localPath);
    }

    /**
     * Only pauses; nothing in this method resumes a paused download.
     */
    private void togglePause() {
        if (downloading) { //下载暂停
            pauseDownload();
        }
    }

    /**
     * Information dialog with a single OK button; it also replaces the shared dialog and
     * dialogCountText fields.
     */
    private void showTipDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        dialog = builder.create();
        View view = View.inflate(getContext(), R.layout.dialog_xhf_r1001, null);
        dialog.setView(view, 0, 0, 0, 0);
        ImageView imageView = view.findViewById(R.id.dialog_xhf_img);
        TextView titleTv = view.findViewById(R.id.dialog_xhf_tv1);
        dialogCountText = view.findViewById(R.id.dialog_xhf_tv2);
        Button cancel = view.findViewById(R.id.dialog_xhf_no);
        cancel.setVisibility(View.GONE);
        Button confirm = view.findViewById(R.id.dialog_xhf_ok);
        imageView.setImageResource(R.drawable.tips1);
        dialogCountText.setVisibility(View.GONE);
        confirm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        dialog.show();
    }

    /**
     * The counter line is shown only for more than one file, and totalDownloadCount is set only
     * then. The dialog cannot be dismissed with Back; its cancel button stops a running request
     * and flags it so onError treats the failure as a cancel, then leaves select mode.
     */
    private void showDownloadConfirmDialog() {
        if (selectedFiles.size() == 0) {
            return;
        }
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        dialog = builder.create();
        View view = View.inflate(getContext(), R.layout.dialog_xhf_r1001, null);
        dialog.setView(view, 0, 0, 0, 0);
        ImageView imageView = view.findViewById(R.id.dialog_xhf_img);
        TextView titleTv = view.findViewById(R.id.dialog_xhf_tv1);
        dialogCountText = view.findViewById(R.id.dialog_xhf_tv2);
        Button cancel = view.findViewById(R.id.dialog_xhf_no);
        Button confirm = view.findViewById(R.id.dialog_xhf_ok);
        if (selectedFiles.size() == 1) {
            titleTv.setText(R.string.xhf_down_tips);
            dialogCountText.setVisibility(View.GONE);
        } else {
            titleTv.setText(R.string.xhf_down_tips);
            totalDownloadCount = selectedFiles.size();
            dialogCountText.setText("(" + downloadedCount + "/" + selectedFiles.size() + ")...");
        }
        confirm.setVisibility(View.GONE);
        cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                if (downloading && !downloadFinished) {
                    OkHttpUtils.getInstance().cancelTag(downloadTag);
                    downloadCancelled = true;
                }
                mainHandler.removeCallbacks(emptyTask);
                exitSelectMode();
            }
        });
        dialog.setCancelable(false);
        dialog.show();
    }


    /**
     * Confirm sets deleting before deletion starts, so item taps and pull-to-refresh are blocked
     * until deleteBrowser finishes.
     */
    private void showDeleteDialog() {
        if (selectedFiles.size() == 0) {
            return;
        }
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        dialog = builder.create();
        View view = View.inflate(getContext(), R.layout.dialog_xhf_r1001, null);
        dialog.setView(view, 0, 0, 0, 0);
        ImageView imageView = view.findViewById(R.id.dialog_xhf_img);
        TextView titleTv = view.findViewById(R.id.dialog_xhf_tv1);
        dialogCountText = view.findViewById(R.id.dialog_xhf_tv2);
        Button cancel = view.findViewById(R.id.dialog_xhf_no);
        Button confirm = view.findViewById(R.id.dialog_xhf_ok);
        imageView.setImageResource(R.drawable.delete_icon);
        titleTv.setText(R.string.xhf_delete_tips);

        dialogCountText.setVisibility(View.GONE);
        confirm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                deleting = true;
                deleteBrowser(selectedFiles.get(0));
            }
        });
        cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        dialog.show();
    }

    /**
     * Clears downloading before cancelling, so the progress UI and later clicks see the download
     * as stopped at once.
     */
    private void pauseDownload() {
        downloading = false;
        downloadPaused = true;
        progressBar.setVisibility(View.GONE);
        downloadControlButton.setImageResource(R.drawable.download2);

        OkHttpUtils.getInstance().cancelTag(downloadTag);
    }

    /**
     * Restarts from the head of the selection; files finished earlier were removed from it or are
     * skipped by startDownload's status check.
     */
    private void resumeDownload() {
        downloadPaused = false;
        downloadBar.setVisibility(View.VISIBLE);
        progressBar.setVisibility(View.VISIBLE);
        downloadControlButton.setImageResource(R.drawable.pause);
        startDownload();
    }


    // 图片点击
    Runnable openDetailTask = new Runnable() {
        @Override
        public void run() {
            Intent intent = new Intent(getActivity(), ImageDetailsActivity.class);
            intent.putExtra("image_position", clickedPosition);
            startActivity(intent);
            listDataDeleted = false;
        }
    };

    Runnable emptyTask = new Runnable() {
        @Override
        public void run() {

        }
    };

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View view = inflater.inflate(R.layout.fragment_capture_photo,
                container, false);
        Log.i(TAG, "onCreateView: 176");
        // initLists() must run first, because the adapter built in initMediaViews is handed the
        // listData instance.
        initLists();
        initMediaViews(view);
        return view;
    }

    /**
     * Registers for EventBus here, so events can arrive before the view exists; onDetach undoes
     * the registration.
     */
    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        EventBus.getDefault().register(this);
        mainHandler = new Handler(Looper.getMainLooper());
    }

    /**
     * Creates fresh lists on every view creation, so rebuilding the view drops any earlier
     * selection and pending files.
     */
    private void initLists() {
        listData = new ArrayList<>();
        selectedFiles = new ArrayList<>();
        selectedPaths = new ArrayList<>();
        pendingFiles = new ArrayList<>();
        appContext = DvrApp.getInstance().getApplicationContext();
        wifiManager = (WifiManager) appContext.getSystemService(Context.WIFI_SERVICE);
    }

    public void onFragmentInteraction(Uri uri) {
        if (listener != null) {
            listener.onFragmentInteraction(uri);
        }
    }

    /**
     * Delivered on the main thread. Marks the first entry with the same name as downloaded and
     * points it at the event's local path; the adapter is not notified here, so the change shows
     * on the next regroup, such as in onResume.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventDownloadFile(DownloadFileEvent event) {
        // 修改文件为下载状态
        for (int i = 0; i < listData.size(); i++) {
            ListItem item = listData.get(i);
            if (item instanceof FileBrowser) {
                FileBrowser browser = (FileBrowser) item;
                if (browser.fileName.equals(event.browser.fileName)) {
                    browser.downLoadStatus = 1;
                    browser.filePath = event.filePath;
                    break;
                }
            }
        }
        LogUtils.log("download file event: " + event.filePath);
        LogUtils.log("file name:" + event.browser.fileName);
    }

    /**
     * Uses from = 0 so the removal sets listDataDeleted; the adapter is not notified here.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventDeleteFile(DeleteFileEvent event) {
        removeFileFromList(event.file, 0);
        LogUtils.log("Capture Photo onEventDeleteFile:" + new Gson().toJson(event.file));
    }
}
