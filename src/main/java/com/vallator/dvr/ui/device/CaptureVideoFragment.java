/*
 * Lists the recordings held on a connected device in a two-column grid grouped by date, pages
 * through that list, downloads every file not yet stored locally, and lets the user select and
 * delete files on the device. A heartbeat sets serverReady and triggers the first page. Parsing a
 * page queues undownloaded files in pendingDownloads, and downloadFile then chains one download
 * after another until the queue is empty. mediaList is handed to the adapter and read back through
 * getFileBrowsers, so both work on the same rows. DvrApp.previewActive acts as a shared busy flag:
 * list and delete requests set it and clear it, and new list loads are refused while it or
 * DvrApp.recordingActive is set.
 */
package com.vallator.dvr.ui.device;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.net.wifi.WifiManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.google.gson.Gson;
import com.vallator.dvr.BaseFragment;
import com.vallator.dvr.R;
import com.vallator.dvr.adapter.DvrMediaAdapter;
import com.vallator.dvr.app.DvrApp;
import com.vallator.dvr.constant.AppConstants;
import com.vallator.dvr.event.DeleteFileEvent;
import com.vallator.dvr.event.DownloadFileEvent;
import com.vallator.dvr.ui.activity.VideoDetailsActivity;
import com.vallator.dvr.ui.fragment.OnFragmentInteractionListener;
import com.vallator.dvr.ui.widget.AutoLoadRecyclerView;
import com.vallator.dvr.utils.ActivityUtils;
import com.vallator.dvr.utils.FileUtils2;
import com.vallator.dvr.utils.LogUtils;
import com.vallator.dvr.utils.StorageUtils;
import com.zhy.http.okhttp.OkHttpUtils;
import com.zhy.http.okhttp.callback.FileCallBack;
import com.zhy.http.okhttp.callback.StringCallback;

import dvr.oneed.com.ait_wifi_lib.api.FileOperation;
import dvr.oneed.com.ait_wifi_lib.api.ListParser;
import dvr.oneed.com.ait_wifi_lib.api.RequestManager;
import dvr.oneed.com.ait_wifi_lib.bean.FileBrowser;
import dvr.oneed.com.ait_wifi_lib.bean.ListItem;
import dvr.oneed.com.ait_wifi_lib.config.AppEnvironment;
import dvr.oneed.com.ait_wifi_lib.utils.PreferenceUtils;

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

public class CaptureVideoFragment extends BaseFragment implements View.OnClickListener {

    private OnFragmentInteractionListener listener; //fragment与activity通讯传值接口
    private ImageButton downloadButton;
    private ImageButton deleteButton;
    private TextView cancelSelectButton;
    private TextView selectAllButton;
    private View shareToolBar;

    private Context appContext;
    private WifiManager wifiManager;

    private SwipeRefreshLayout refreshLayout;
    private AutoLoadRecyclerView recyclerView;
    /**
     * Built in initMediaViews around mediaList; every regroup of the rows goes through its
     * refreshData.
     */
    public DvrMediaAdapter mediaAdapter;
    /**
     * Mixed rows: FileBrowser entries are files and any other ListItem is a non-file row such as a
     * date group, so every walk filters with instanceof.
     */
    private ArrayList<ListItem> mediaList;

    /**
     * Files ticked in select mode. A delete always takes the head of this list and removes it when
     * that request finishes.
     */
    private List<FileBrowser> selectedList;
    /**
     * Download queue. The head is the file being fetched; it leaves the queue on success or after
     * its third failure, matched by fileName.
     */
    private ArrayList<FileBrowser> pendingDownloads;
    /**
     * Finished downloads not yet merged into the grid; updateDownloadedList appends them to the
     * file rows and empties this list.
     */
    private List<FileBrowser> completedDownloads;


    private View downloadBar;
    private TextView dataCountText;
    private ProgressBar downloadProgressBar;
    private TextView downloadTipText;
    private ImageButton downloadControlButton;
    private ImageButton downloadBarCloseButton;

    /**
     * Bound to the main looper so the delayed load-more and open-details runnables touch views on
     * the UI thread.
     */
    Handler mainHandler;
    /**
     * Together with currentTag and currentLocalPath this describes the single download in flight;
     * the download callbacks read these fields rather than capturing their own copies.
     */
    private FileBrowser currentFile;
    private String currentTag;
    private String currentLocalPath;

    private int pageSize = 10; //第一次加载10
    private int pageCount = 6;  //之后每次拉取6个
    /**
     * -1 until the first full page arrives. loadPage derives its offset from it, for example
     * pageIndex 2 gives 10 + (2 - 1) * 6 = 16.
     */
    private int pageIndex = -1;
    /**
     * Once set, onLoad stops asking for further pages.
     */
    private boolean noMoreData = false;
    private int downloadBatchSize = 1;  //一个文件一个文件下载
    private boolean selectMode = false;
    /**
     * True while a chain of deletes runs; item clicks and pull-to-refresh are ignored meanwhile,
     * and onPause cancels the request tagged del_tag.
     */
    private boolean deleting = false;
    private boolean loadingMore = false;
    private boolean fileDeleted = false;
    /**
     * Distinguishes a user pause from a failure: onAfter does not start the next file and onError
     * does not count a retry while it is set.
     */
    private boolean downloadPaused = false;
    /**
     * Set only when a heartbeat answers with text containing "OK"; pull-to-refresh sends a
     * heartbeat until then.
     */
    public boolean serverReady;
    /**
     * Set in the download request's onBefore and cleared by pauseDownload or when the queue runs
     * empty.
     */
    private boolean downloading = false;
    private int cameraId = -1;
    /**
     * True when ActivityUtils reports device type 1; parsed device lists are then emptied before
     * use.
     */
    private boolean localMode = false;
    /**
     * Set once a first page has been parsed, so loadIfNeeded does not reload it.
     */
    private boolean dataLoaded = false;
    /**
     * Snapshot of the file rows and tapped index, kept for openDetailsRunnable when the details
     * screen opens after a delay.
     */
    private ArrayList<FileBrowser> detailsList;
    private int detailsPosition;

    /**
     * Rebuilds selectedList from scratch, so repeated taps never add a file twice; every file row
     * is shown ticked.
     */
    private void selectAll() {
        selectedList.clear();
        selectMode = true;
        FileBrowser browser;
        for (ListItem item : mediaList) {
            if (item instanceof FileBrowser) {
                browser = (FileBrowser) item;
                browser.showSelector = true;
                browser.selector = true;
                selectedList.add(browser);
            }
        }
        mediaAdapter.notifyDataSetChanged();
    }

    /**
     * Swaps the single download button for the share toolbar while something is selected.
     */
    private void showToolBar() {
        shareToolBar.setVisibility(View.VISIBLE);
        downloadButton.setVisibility(View.GONE);
    }

    /**
     * Reveals the selectors without changing which files are ticked; the long-click handler then
     * toggles the pressed file.
     */
    private void showSelectors() {
        selectMode = true;
        for (ListItem item : mediaList) {
            if (item instanceof FileBrowser) {
                FileBrowser mediaFile = (FileBrowser) item;
                mediaFile.showSelector = true;
            }
        }
        mediaAdapter.notifyDataSetChanged();
    }

    private void switchCamera() {
        // Toggles cameraId between 0 and 1, updates the title and reloads from the first page.
        // With the initial value -1, cameraId stays -1. Nothing calls it.
        if (cameraId == 0) {
            cameraId = 1;
        } else if (1 == cameraId) {
            cameraId = 0;
        }
        ((DvrFileBrowserActivity) getActivity()).updateTitle(cameraId);
        loadFirstPage();
    }

    /**
     * Leaves select mode and clears both the visible selector and the ticked flag on every file
     * row.
     */
    private void cancelSelect() {
        selectMode = false;
        selectedList.clear();
        shareToolBar.setVisibility(View.GONE);
        for (ListItem item : mediaList) {
            if (item instanceof FileBrowser) {
                FileBrowser browser = (FileBrowser) item;
                browser.showSelector = false;
                browser.selector = false;
            }
        }
        mediaAdapter.notifyDataSetChanged();
    }

    /**
     * An empty selection opens nothing. Confirming starts the delete chain with the first selected
     * file; deleteFile continues through the rest.
     */
    private void showDeleteDialog() {
        if (selectedList.size() == 0) {
            return;
        }
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setMessage(getDeleteTips());
        builder.setTitle(appContext.getString(R.string.prompt));
        //添加AlertDialog.Builder对象的setPositiveButton()方法
        builder.setPositiveButton(appContext.getString(R.string.ok),
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        deleting = true;
                        deleteFile(selectedList.get(0));
                    }
                });
        builder.setNegativeButton(appContext.getString(R.string.cancel),
                (dialogInterface, i) -> dialogInterface.dismiss());
        builder.create().show();
    }

    /**
     * get(0) needs a non-empty queue. The head is only read here, not removed, so a cancelled or
     * failed file is fetched again on the next call.
     */
    private void downloadSelected() {
        // Below 10 as reported by StorageUtils.getAvailableSize, downloading is paused instead of
        // started.
        if (StorageUtils.getAvailableSize() < 10) {
            showShortToast(appContext.getString(R.string.rem_sdcard_memory_not_enough));
            pauseDownload();
            return;
        }

        currentFile = pendingDownloads.get(0);
        // Every download uses this one tag, so pauseDownload can cancel whichever file is in
        // flight.
        currentTag = "tag_download_0";
        downloadFile(currentTag, currentFile.filePath, AppEnvironment.shareVideoDir);
    }

    private void toggleDownload() {
        if (downloading) {
            pauseDownload();
        } else {
            if (pendingDownloads.size() > 0) {
                startDownload();
            }
        }
    }


    /**
     * downloadPaused is set before the request is cancelled so the resulting onError treats it as
     * a pause rather than a failed attempt.
     */
    private void pauseDownload() {
        downloading = false;
        downloadPaused = true;
        downloadProgressBar.setVisibility(View.GONE);
        downloadControlButton.setImageResource(R.drawable.download2);
        OkHttpUtils.getInstance().cancelTag(currentTag);
    }

    /**
     * Shows the bar with the number still queued, then fetches the head of the queue.
     */
    private void startDownload() {
        downloadPaused = false;
        downloadBar.setVisibility(View.VISIBLE);
        downloadProgressBar.setVisibility(View.VISIBLE);
        downloadControlButton.setImageResource(R.drawable.pause);
        dataCountText.setText("" + pendingDownloads.size());
        downloadSelected();
    }

    /**
     * Drops any earlier heartbeat first so only the newest answer decides serverReady.
     */
    private void requestHeartbeat() {
        OkHttpUtils.getInstance().cancelTag("heartbeat");
        RequestManager.getInstance().sendHeartbeat(DvrApp.getInstance().getApplicationContext(),
                new StringCallback() {
                    @Override
                    public void onResponse(String response) {
                        // On an OK answer the connection mode is stored as preview and the first
                        // page is requested; otherwise only the refresh spinner is stopped.
                        if (response != null && response.contains("OK")) {
                            //记录连接模式为预览模式
                            PreferenceUtils.putString(DvrApp.getInstance().getApplicationContext(),
                                    "c_model",
                                    "m_preview");
                            serverReady = true;
                            loadFirstPage();
                        } else {
                            if (refreshLayout.isRefreshing()) {
                                refreshLayout.setRefreshing(false);
                            }
                        }
                    }

                    @Override
                    public void onError(Call call, Exception e) {
                        if (refreshLayout.isRefreshing()) {
                            refreshLayout.setRefreshing(false);
                        }
                    }

                    @Override
                    public void onAfter() {
                        super.onAfter();
                    }
                });
    }

    /**
     * File rows of mediaList in their current order, without the non-file rows.
     */
    private ArrayList<FileBrowser> getFileBrowsers() {
        ArrayList<FileBrowser> browsers = new ArrayList<>();
        for (int i = 0; i < mediaList.size(); i++) {
            ListItem item = mediaList.get(i);
            if (item instanceof FileBrowser) {
                browsers.add((FileBrowser) item);
            }
        }
        return browsers;
    }

    private String getDeleteTips() {
        return appContext.getString(R.string.xhf_delete_tips);
    }

    /**
     * Must run before initMediaViews, which hands mediaList to the adapter and wires views to
     * these lists.
     */
    private void initData() {
        mediaList = new ArrayList<>();
        selectedList = new ArrayList<>();
        pendingDownloads = new ArrayList<>();
        completedDownloads = new ArrayList<>();
        appContext = DvrApp.getInstance().getApplicationContext();
        wifiManager = (WifiManager) appContext.getSystemService(Context.WIFI_SERVICE);
        localMode = ActivityUtils.getDeviceType(getActivity()) == 1;
    }



    /**
     * Regroups the current file rows by date and gives the adapter the rebuilt rows.
     */
    private void refreshAdapter() {
        ArrayList<ListItem> rows = new ArrayList<>();
        ArrayList<FileBrowser> browsers = getFileBrowsers();
        FileOperation.getInstance().addGroupedByDate(browsers, rows);
        mediaAdapter.refreshData(rows);
    }

    /**
     * Appends finished downloads to the shown files before regrouping; clearing completedDownloads
     * afterwards keeps each file from being added twice.
     */
    private void updateDownloadedList() {
        ArrayList<ListItem> rows = new ArrayList<>();
        ArrayList<FileBrowser> browsers = getFileBrowsers();
        browsers.addAll(completedDownloads);
        completedDownloads.clear();
        FileOperation.getInstance().addGroupedByDate(browsers, rows);
        mediaAdapter.refreshData(rows);
    }

    /**
     * loadingMore is raised so item taps wait until requestPage finishes; 5 is passed on to
     * requestList as the list type.
     */
    private void loadFirstPage() {
        loadingMore = true;
        requestPage(5, cameraId);
    }

    private void refreshAdapterList() {
        ArrayList<FileBrowser> browsers = getFileBrowsers();
        ArrayList<ListItem> listItems = new ArrayList<>();
        FileOperation.getInstance().addGroupedByDate(browsers, listItems);
        mediaAdapter.refreshData(listItems);
    }

    /**
     * Loads only after a successful heartbeat and only if no first page has been parsed yet.
     */
    public void loadIfNeeded() {
        if (serverReady && !dataLoaded) {
            loadFirstPage();
        }
    }

    /**
     * Handles a follow-up page: new files that are not already shown are queued for download
     * instead of being shown directly.
     */
    private void parseMoreData(String listData) {
        ListParser listParser = new ListParser(DvrApp.getInstance().getApplicationContext());
        ByteArrayInputStream is = null;
        try {
            try {
                is = new ByteArrayInputStream(listData.getBytes("UTF-8"));
                ArrayList<FileBrowser> fileList = listParser.parse(is);
                if (localMode) {
                    fileList.clear();
                }
                addToDownloadQueue(fileList);
                // Fewer than pageCount new items ends paging and sets STATE_LOADING_DONE.
                if (fileList == null
                        || fileList.isEmpty()
                        || fileList.size() < pageCount) {
                    noMoreData = true;
                    mediaAdapter.setFooterState(DvrMediaAdapter.STATE_LOADING_DONE);
                } else {
                    // A full page of pageCount files moves the offset for the next loadPage call.
                    pageIndex++;
                }

                // Scrolls back to where the new rows begin, for example 22 rows gives position 16.
                if (mediaList.size() > pageCount && !noMoreData) {
                    recyclerView.smoothScrollToPosition(mediaList.size() - pageCount);
                }
                LogUtils.log("listData size = " + mediaList.size());
                LogUtils.log("more page list size = " + fileList.size());
                LogUtils.log("willDownloadData size = " + pendingDownloads.size());
                // Starts the download chain unless one is already running.
                if (pendingDownloads.size() > 0 && !downloading) {
                    startDownload();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        } finally {
            if (is != null) {
                try {
                    is.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * Creates the fragment with no arguments bundle; its state is built later in onCreate and
     * onCreateView.
     */
    public static CaptureVideoFragment newInstance(int page) {
        return new CaptureVideoFragment();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Views and lists are built in this order because initMediaViews needs the lists created
        // by initData.
        View view = inflater.inflate(R.layout.fragment_cpature_video, container, false);
        initData();
        initMediaViews(view);
        return view;
    }


    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
    }

    /**
     * Registering for EventBus here pairs with the unregister call in onDetach.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        EventBus.getDefault().register(this);
        mainHandler = new Handler(Looper.getMainLooper());
    }

    /**
     * The host activity must implement OnFragmentInteractionListener; any other host fails here
     * with a RuntimeException.
     */
    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        if (context instanceof OnFragmentInteractionListener) {
            listener = (OnFragmentInteractionListener) context;
        } else {
            throw new RuntimeException(context.toString() + " must implement OnFragmentInteractionListener");
        }
    }

    /**
     * Removing both pending runnables stops a delayed load or a delayed details screen from
     * running after the fragment leaves its activity.
     */
    @Override
    public void onDetach() {
        super.onDetach();
        listener = null;
        mainHandler.removeCallbacks(openDetailsRunnable);
        mainHandler.removeCallbacks(loadMoreRunnable);
        EventBus.getDefault().unregister(this);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    /**
     * Stops background work when leaving the screen: thumbnail tasks, a running delete request, a
     * pending or visible page load, and the download in flight.
     */
    @Override
    public void onPause() {
        super.onPause();
        if (mediaAdapter != null) {
            mediaAdapter.cancelThumbnailTasks();
        }
        if (deleting) {
            OkHttpUtils.getInstance().cancelTag("del_tag");
        }
        if (loadingMore) {
            recyclerView.setLoading(false);
            loadingMore = false;
            mediaAdapter.setFooterState(DvrMediaAdapter.STATE_HIDDEN);
        }
        if (downloading) {
            pauseDownload();
        }
        mainHandler.removeCallbacks(loadMoreRunnable);
        LogUtils.log("=================event fag pause");
    }

    /**
     * Regroups the rows on return so changes made while away, such as rows removed by delete
     * events, are shown.
     */
    @Override
    public void onResume() {
        super.onResume();
        refreshAdapter();
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.ib_download:
                downloadSelected();
                break;
            case R.id.ib_delete:
                showDeleteDialog();
                break;
            case R.id.tv_cancel_select:
                cancelSelect();
                break;
            case R.id.tv_select_all:
                selectAll();
                break;
            case R.id.download_control:
                toggleDownload();
                break;
            case R.id.download_bar_close:
                downloadBar.setVisibility(View.GONE);
                pauseDownload();
                break;
            default:
                break;
        }
    }


    /**
     * Runs on the main thread. Marks the first file with the same fileName as downloaded and
     * points it at the local path; the grid is regrouped later, for example in onResume.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventDownloadFile(DownloadFileEvent event) {
        for (int i = 0; i < mediaList.size(); i++) {
            ListItem listItem = mediaList.get(i);
            if (listItem instanceof FileBrowser) {
                FileBrowser browser = (FileBrowser) listItem;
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
     * Removes the file from the rows and raises fileDeleted, which opening the details screen
     * resets.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventDeleteFile(DeleteFileEvent event) {
        removeFromList(event.file, DELETE_BY_OTHER);
        LogUtils.log("Exigency onEventDeleteFile:" + new Gson().toJson(event.file));
    }

    /**
     * Appends every file row of mediaList to browsers, which callers pass in empty, then returns
     * the index of the first entry with the same filePath, or -1 if none matches. The filled list
     * is also what the details screen receives.
     */
    private int indexOfFile(ArrayList<FileBrowser> browsers, FileBrowser fileBrowser) {
        FileBrowser file;
        for (ListItem item : mediaList) {
            if (item instanceof FileBrowser) {
                file = (FileBrowser) item;
                browsers.add(file);
            }
        }
        int index = -1;
        for (int i = 0; i < browsers.size(); i++) {
            if (browsers.get(i).filePath.equals(fileBrowser.filePath)) {
                index = i;
                break;
            }
        }
        return index;
    }

    private void initMediaViews(View views) {
        shareToolBar = views.findViewById(R.id.share_tool_bar);
        downloadButton = views.findViewById(R.id.ib_download);
        deleteButton = views.findViewById(R.id.ib_delete);
        cancelSelectButton = views.findViewById(R.id.tv_cancel_select);
        selectAllButton = views.findViewById(R.id.tv_select_all);
        downloadButton.setOnClickListener(this);
        deleteButton.setOnClickListener(this);
        cancelSelectButton.setOnClickListener(this);
        selectAllButton.setOnClickListener(this);

        downloadBar = views.findViewById(R.id.download_bar);
        downloadBar.setVisibility(View.GONE);
        dataCountText = views.findViewById(R.id.data_count);
        downloadProgressBar = views.findViewById(R.id.progressBar);
        downloadTipText = views.findViewById(R.id.download_tip);
        downloadControlButton = views.findViewById(R.id.download_control);
        downloadBarCloseButton = views.findViewById(R.id.download_bar_close);
        downloadControlButton.setOnClickListener(this);
        downloadBarCloseButton.setOnClickListener(this);

        refreshLayout = views.findViewById(R.id.srl_video);
        refreshLayout.setColorSchemeResources(R.color.color1, R.color.color2, R.color.color3, R.color.color4);
        recyclerView = views.findViewById(R.id.xrv_media);

        // Taps are ignored while deleting or loading, and any running download is paused first so
        // the tap does not compete with it.
        mediaAdapter = new DvrMediaAdapter(mediaList,
                DvrApp.getInstance().getApplicationContext(),
                new DvrMediaAdapter.OnItemClickListener() {
                    @Override
                    public void onItemClick(View itemView, int position, FileBrowser browser) {
                        if (deleting || loadingMore) {
                            return;
                        }
                        if (downloading) {
                            pauseDownload();
                        }
                        // In select mode a tap toggles the file; removing the last ticked file
                        // leaves select mode.
                        if (selectMode) {
                            browser.selector = !browser.selector;
                            mediaAdapter.notifyItemChanged(position);
                            if (browser.selector) {
                                selectedList.add(browser);
                            } else {
                                selectedList.remove(browser);
                            }
                            if (selectedList.size() == 0) {
                                cancelSelect();
                            } else {
                                showToolBar();
                            }
                        } else {
                            ArrayList<FileBrowser> browsers = new ArrayList<>();
                            int idx = indexOfFile(browsers, browser);
                            detailsList = browsers;
                            detailsPosition = idx;
                            // While recording or another request is active the details screen is
                            // opened 3000 ms later from the stored snapshot instead of now.
                            if (DvrApp.recordingActive || DvrApp.previewActive) {
                                mainHandler.postDelayed(openDetailsRunnable, 3000);
                            } else {
                                Intent intent = new Intent(getActivity(), VideoDetailsActivity.class);
                                intent.putExtra("localMediaFileList", browsers);
                                intent.putExtra("video_position", idx);
                                intent.putExtra("dir", AppEnvironment.shareVideoDir);
                                startActivity(intent);
                                fileDeleted = false;
                            }
                        }
                    }
                });

        // A long press enters select mode and toggles the pressed file in the same step.
        mediaAdapter.setOnItemLongClickListener(new DvrMediaAdapter.OnItemLongClickListener() {
            @Override
            public void onItemLongClick(View itemView, int position, FileBrowser browser) {
                if (deleting || loadingMore) {
                    return;
                }
                if (downloading) {
                    pauseDownload();
                }
                showSelectors();
                browser.selector = !browser.selector;
                mediaAdapter.notifyItemChanged(position);
                if (browser.selector) {
                    selectedList.add(browser);
                } else {
                    selectedList.remove(browser);
                }
                if (selectedList.size() == 0) {
                    cancelSelect();
                } else {
                    showToolBar();
                }
            }
        });

        mediaAdapter.setViewMode(1);
        mediaAdapter.setShowSizeOnly(true);

        // Two columns. getSpanSize gives view types 1 and 3 both columns and every other type one,
        // so type 1 returns 2 and type 2 returns 1.
        GridLayoutManager gridLayoutManager = new GridLayoutManager(DvrApp.getInstance().getApplicationContext(), 2);
        gridLayoutManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
            @Override
            public int getSpanSize(int position) {
                return mediaAdapter.getItemViewType(position) != 2
                        && (mediaAdapter.getItemViewType(position) == 1
                        || mediaAdapter.getItemViewType(position) == 3) ? 2 : 1;
            }
        });
        recyclerView.setLayoutManager(gridLayoutManager);
        recyclerView.setAdapter(mediaAdapter);
        // Refresh is refused in select mode or while deleting; before the first successful
        // heartbeat it checks the connection instead of loading.
        refreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {

                if (selectMode || deleting) {
                    refreshLayout.setRefreshing(false);
                    return;
                }
                if (serverReady) {
                    loadFirstPage();
                } else {
                    requestHeartbeat();
                }
            }
        });

        // Called by the list when the user scrolls to its end; nothing happens once noMoreData or
        // select mode is set.
        recyclerView.setOnLoadListener(new AutoLoadRecyclerView.OnLoadListener() {
            @Override
            public void onLoad() {
                if (noMoreData || selectMode) {
                    return;
                }
                if (DvrApp.recordingActive || DvrApp.previewActive) {
                    recyclerView.setLoading(false);
                    loadingMore = false;
                    mediaAdapter.setFooterState(DvrMediaAdapter.STATE_ERROR_SHOWN);
                } else {
                    mediaAdapter.setFooterState(DvrMediaAdapter.STATE_LOADING);
                    recyclerView.setLoading(true);
                    loadingMore = true;
                    // The load waits 2000 ms. onPause and onDetach remove the callback so it
                    // cannot fire after leaving the screen. While playback or preview is active,
                    // the footer shows STATE_ERROR_SHOWN and no load is queued.
                    mainHandler.postDelayed(loadMoreRunnable, 2000);
                }
            }
        });
    }

    /**
     * Reads cameraId when it runs, so the value at that moment is used.
     */
    Runnable loadMoreRunnable = new Runnable() {
        @Override
        public void run() {
            loadPage(5, cameraId);
        }
    };

    /**
     * Uses detailsList and detailsPosition saved at tap time, since the list may change during the
     * delay.
     */
    Runnable openDetailsRunnable = new Runnable() {
        @Override
        public void run() {
            Intent intent = new Intent(getActivity(), VideoDetailsActivity.class);
            intent.putExtra("localMediaFileList", detailsList);
            intent.putExtra("video_position", detailsPosition);
            intent.putExtra("dir", AppEnvironment.shareVideoDir);
            startActivity(intent);
            fileDeleted = false;
        }
    };

    /**
     * Removes the first row whose filePath matches, directly from mediaList; callers regroup or
     * notify the adapter afterwards.
     */
    private void removeFromList(FileBrowser browser, int deleteType) {
        int idx = -1;
        for (int i = 0; i < mediaList.size(); i++) {
            ListItem listItem = mediaList.get(i);
            if (listItem instanceof FileBrowser) {
                FileBrowser item = (FileBrowser) listItem;
                if (item.filePath.equals(browser.filePath)) {
                    idx = i;
                    break;
                }
            }
        }
        if (idx >= 0 && mediaList.size() > 0) {
            mediaList.remove(idx);
            if (deleteType == DELETE_BY_OTHER) {
                fileDeleted = true;
                LogUtils.log("1. Exigency isDeleted:" + fileDeleted);
            }
        }
    }

    /**
     * Loads the first pageSize files from offset 0 and rebuilds the grid from them in parsePage.
     */
    private void requestPage(final int type, int cameraId) {
        // recordingActive and previewActive gate every list request. While either flag is set, the
        // call is dropped and the refresh and loading states are cleared. previewActive is set
        // before the request and cleared in onAfter, so only one list request runs at a time.
        if (DvrApp.recordingActive || DvrApp.previewActive) {
            refreshLayout.setRefreshing(false);
            loadingMore = false;
            return;
        }
        // Cancelling a pending heartbeat keeps its answer from starting a second load.
        OkHttpUtils.getInstance().cancelTag("heartbeat");
        DvrApp.previewActive = true;
        RequestManager.getInstance().requestList(DvrApp.getInstance().getApplicationContext(),
                type, 0, pageSize,
                new StringCallback() {
                    @Override
                    public void onResponse(String data) {
                        LogUtils.log(data);
                        // A reply carrying this 404 page is ignored; the states are still reset in
                        // onAfter.
                        if (data != null && !data.contains("<html><body><h1>404 Not Found</h1></body></html>")) {
                            parsePage(data, 200);
                            DvrApp.previewActive = false;
                        }
                    }

                    @Override
                    public void onError(Call call, Exception e) {

                    }

                    @Override
                    public void onBefore(Request request) {
                        super.onBefore(request);
                        DvrApp.previewActive = true;
                        // Posted to the layout so the spinner starts even if it is not yet laid
                        // out.
                        refreshLayout.post(new Runnable() {
                            @Override
                            public void run() {
                                refreshLayout.setRefreshing(true);
                            }
                        });
                    }

                    // Runs after success and error alike, so the spinner, loadingMore and the busy
                    // flag are always released.
                    @Override
                    public void onAfter() {
                        super.onAfter();
                        refreshLayout.setRefreshing(false);
                        loadingMore = false;
                        DvrApp.previewActive = false;
                    }
                }, "load_data", cameraId);
    }

    /**
     * Builds the first page: the parsed list is merged by mergeWithSharedVideos, reduced by
     * filterDownloaded, then grouped and sorted together with the file rows already shown.
     */
    private void parsePage(String data, int statusCode) {
        ListParser listParser = new ListParser(DvrApp.getInstance().getApplicationContext());
        FileOperation fileOperation = FileOperation.getInstance();
        ByteArrayInputStream is = null;
        ArrayList<ListItem> listItems = new ArrayList<>();
        try {
            try {
                is = new ByteArrayInputStream(data.getBytes("UTF-8"));
                ArrayList<FileBrowser> fileList = listParser.parse(is);
                // In local mode the device list is discarded, so only what mergeWithSharedVideos returns
                // for an empty list is shown.
                if (localMode) {
                    fileList.clear();
                }
                ArrayList<FileBrowser> merged = fileOperation.mergeWithSharedVideos(fileList);
                merged = filterDownloaded(merged);
                fileOperation.addGroupedByDateSorted(merged, getFileBrowsers(), listItems);
                mediaAdapter.refreshData(listItems);
                // A first page shorter than pageSize means everything is listed. STATE_LOADING_DONE
                // is used once mediaList holds at least pageSize entries; otherwise STATE_HIDDEN is
                // used.
                if (fileList.size() < pageSize) {
                    noMoreData = true;
                    if (mediaList.size() >= pageSize) {
                        mediaAdapter.setFooterState(DvrMediaAdapter.STATE_LOADING_DONE);
                    } else {
                        mediaAdapter.setFooterState(DvrMediaAdapter.STATE_HIDDEN);
                    }
                } else {
                    // The first full page sets the offset for the next loadPage call to pageSize.
                    if (pageIndex < 0) {
                        pageIndex = 1;
                    }
                }
                dataLoaded = true;
                LogUtils.log("listData size = " + mediaList.size());
                LogUtils.log("willDownloadData size = " + pendingDownloads.size());
                // Queued files start downloading right away, with the bar showing how many remain.
                if (pendingDownloads.size() > 0 && !downloading) {
                    downloadBar.setVisibility(View.VISIBLE);
                    downloadProgressBar.setVisibility(View.VISIBLE);
                    downloadControlButton.setImageResource(R.drawable.pause);
                    dataCountText.setText("" + pendingDownloads.size());
                    downloadPaused = false;
                    downloadSelected();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        } finally {
            if (is != null) {
                try {
                    is.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * Removes the first queued file with the same fileName; an unknown file leaves the queue
     * unchanged.
     */
    private void removeFromDownloadQueue(FileBrowser browser, int deleteType) {
        int idx = -1;
        for (int i = 0; i < pendingDownloads.size(); i++) {
            if (pendingDownloads.get(i).fileName.equals(browser.fileName)) {
                idx = i;
                break;
            }
        }
        if (idx >= 0 && pendingDownloads.size() > 0) {
            pendingDownloads.remove(idx);
        }
    }

    /**
     * Fetches the next pageCount files from nextPageStart; the footer reports an error instead
     * while recording or another request is active.
     */
    private void loadPage(final int type, int cameraId) {
        if (DvrApp.recordingActive || DvrApp.previewActive) {
            recyclerView.setLoading(false);
            loadingMore = false;
            mediaAdapter.setFooterState(DvrMediaAdapter.STATE_ERROR_SHOWN);
            return;
        }
        int nextPageStart = pageSize + ((pageIndex - 1) * pageCount);
        OkHttpUtils.getInstance().cancelTag("heartbeat");
        DvrApp.previewActive = true;
        RequestManager.getInstance().requestList(DvrApp.getInstance().getApplicationContext(),
                type, nextPageStart, pageCount,
                new StringCallback() {
                    @Override
                    public void onResponse(String data) {
                        LogUtils.log(data);
                        if (data != null && !data.contains("<html><body><h1>404 Not Found</h1></body></html>")) {
                            parseMoreData(data);
                            DvrApp.previewActive = false;
                        }
                    }

                    @Override
                    public void onError(Call call, Exception e) {

                    }

                    @Override
                    public void onBefore(Request request) {
                        super.onBefore(request);
                        DvrApp.previewActive = true;
                    }

                    // Releases the load-more state and the busy flag after success or error.
                    @Override
                    public void onAfter() {
                        super.onAfter();
                        recyclerView.setLoading(false);
                        loadingMore = false;
                        DvrApp.previewActive = false;
                    }
                }, "load_data", cameraId);
        LogUtils.log("page =" + pageIndex + ",from=" + nextPageStart);
    }

    /**
     * Returns files to show right away and queues the rest as a side effect.
     */
    private ArrayList<FileBrowser> filterDownloaded(ArrayList<FileBrowser> browsers) {
        ArrayList<FileBrowser> downloaded = new ArrayList<>();
        FileBrowser browser;
        // Walks backwards, so both lists come out in reverse of the parsed order. Only files
        // already marked downloaded (downLoadStatus 1) are returned for display. Every other file
        // not yet shown or queued joins pendingDownloads and is shown once its download completes.
        for (int i = browsers.size() - 1; i >= 0; i--) {
            browser = browsers.get(i);
            if (browser.downLoadStatus == 1) {
                downloaded.add(browser);
            } else if (!containsFile(browser) && !pendingDownloads.contains(browser)) {
                pendingDownloads.add(browser);
            }
        }
        return downloaded;
    }

    /**
     * Matches on fileName: filePath is rewritten to a local path once a file is downloaded, while
     * fileName stays the same.
     */
    private boolean containsFile(FileBrowser browser) {
        boolean found = false;
        for (int i = 0; i < mediaList.size(); i++) {
            ListItem listItem = mediaList.get(i);
            if (listItem instanceof FileBrowser) {
                FileBrowser item = (FileBrowser) listItem;
                if (item.fileName.equals(browser.fileName)) {
                    found = true;
                    break;
                }
            }
        }
        return found;
    }

    /**
     * Walks backwards like filterDownloaded, queueing files not already shown.
     */
    private void addToDownloadQueue(ArrayList<FileBrowser> browsers) {
        FileBrowser browser;
        for (int i = browsers.size() - 1; i >= 0; i--) {
            browser = browsers.get(i);
            if (!containsFile(browser)) {
                pendingDownloads.add(browser);
            }
        }
    }

    /**
     * fragment与activity通讯传值接口
     */
    public void onUriSelected(Uri uri) {
        if (listener != null) {
            listener.onFragmentInteraction(uri);
        }
    }


    /**
     * Saves the file under localPath with the name taken from the URL; the callbacks below move
     * the queue forward, so only one file is fetched at a time.
     */
    private void downloadFile(String tag, String url, String localPath) {
        String fileName = FileUtils2.getFileName(url);
        currentLocalPath = localPath + File.separator + fileName;
        OkHttpUtils.getInstance().cancelTag("heartbeat");
        OkHttpUtils.get()
                .url(url)
                .tag(tag)
                .build()
                .execute(new FileCallBack(localPath, fileName) {
                    @Override
                    public void inProgress(float progress, long total) {
                    }

                    // With downloadBatchSize 1 the first branch fires after every file, so each
                    // finished download appears in the grid at once.
                    @Override
                    public void onResponse(File file) {
                        currentFile.downLoadStatus = 1;
                        currentFile.filePath = currentLocalPath;
                        completedDownloads.add(currentFile);
                        removeFromDownloadQueue(currentFile, DELETE_BY_VIEW);
                        if (completedDownloads.size() == downloadBatchSize) {
                            updateDownloadedList();
                        } else if (completedDownloads.size() != 0 && pendingDownloads.size() == 0) {
                            updateDownloadedList();
                        }
                    }

                    // Chains the next download unless paused; an empty queue hides the bar and
                    // flushes any finished files.
                    @Override
                    public void onAfter() {
                        super.onAfter();
                        if (pendingDownloads.size() > 0 && !downloadPaused) {
                            downloadSelected();
                        }
                        if (pendingDownloads.size() == 0) {
                            downloading = false;
                            downloadBar.setVisibility(View.GONE);
                        }
                        if (pendingDownloads.size() == 0 && completedDownloads.size() != 0) {
                            updateDownloadedList();
                        }
                        dataCountText.setText("" + pendingDownloads.size());
                    }

                    @Override
                    public void onBefore(Request request) {
                        super.onBefore(request);
                        downloading = true;
                    }

                    // A failure not caused by a pause counts an attempt: tries 1 and 2 keep the
                    // file queued, and the third makes downloadTryTimes 3 > 2 and drops it. The
                    // partial file is removed either way.
                    @Override
                    public void onError(Call call, Exception e) {
                        if (downloadPaused) {
                            downloading = false;
                            updateDownloadedList();
                            LogUtils.log("onError file download pause");
                        } else {
                            currentFile.downloadTryTimes++;
                            if (currentFile.downloadTryTimes > 2) {
                                removeFromDownloadQueue(currentFile, DELETE_BY_VIEW);
                            }
                        }
                        LogUtils.log("onError file download");
                        FileUtils2.deleteFile(currentLocalPath);
                    }
                });
    }


    /**
     * Deletes one file on the device, then the copies kept on the phone. previewActive is raised
     * so list loads are refused until onAfter clears it.
     */
    private void deleteFile(FileBrowser fileBrowser) {
        String localPath = AppConstants.downloadDir + File.separator + fileBrowser.fileName;
        String remoteFile = "/SD/Share/F/" + fileBrowser.fileName;
        OkHttpUtils.getInstance().cancelTag("heartbeat");
        DvrApp.previewActive = true;
        RequestManager.getInstance().deleteFile(appContext,
                remoteFile,
                "del_tag",
                new StringCallback() {
                    // Set by onError and read in onAfter, which decides from it whether the local
                    // copies and the row are removed.
                    private boolean failed;

                    @Override
                    public void onResponse(String data) {
                        LogUtils.log("delSingleFile onResponse=" + data);

                    }

                    @Override
                    public void onError(Call call, Exception e) {
                        failed = true;
                    }

                    // Runs after success and after error alike, so the next delete starts
                    // whatever the device answered; a failed request keeps the row and the local
                    // copies. Deletes run one at a time from the head of selectedList until it is
                    // empty.
                    @Override
                    public void onAfter() {
                        super.onAfter();
                        // A path that does not start with "http" was set to a local copy when the
                        // file was downloaded, so that file is removed as well. The copy under
                        // AppConstants.downloadDir is removed whenever the device deleted the file.
                        if (!failed && !fileBrowser.filePath.startsWith("http")) {
                            FileUtils2.deleteFile(fileBrowser.filePath);
                        }
                        if (!failed) {
                            FileUtils2.deleteFile(localPath);
                        }
                        selectedList.remove(fileBrowser);
                        if (!failed) {
                            removeFromList(fileBrowser, DELETE_BY_VIEW);
                        }
                        if (selectedList.size() > 0) {
                            mediaAdapter.notifyDataSetChanged();
                            deleteFile(selectedList.get(0));
                        } else {
                            deleting = false;

                            refreshAdapterList();

                            cancelSelect();
                        }
                        DvrApp.previewActive = false;
                    }

                });
    }

    /**
     * deleteType values for removeFromList: DELETE_BY_OTHER marks a removal reported by a
     * DeleteFileEvent and sets fileDeleted; DELETE_BY_VIEW is used for deletes started here.
     */
    private static final int DELETE_BY_OTHER = 0;   //通过事件通知删除
    private static final int DELETE_BY_VIEW = 1;    //本应用内删除

}
