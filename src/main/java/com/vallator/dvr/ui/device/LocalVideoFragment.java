/*
 * Shows the video and event recordings stored on the phone as a two-column grid grouped by date,
 * and lets the user tick files to delete them or to download them one after another. onCreate
 * registers for EventBus and builds mainHandler. onCreateView must create dataList and
 * selectedList before the adapter that is built from them, and onActivityCreated then fills the
 * grid from the local directories. dataList is handed to DvrMediaAdapter and read back as the rows
 * on screen, while selectedList holds the ticked files that the delete and download chains take
 * from index 0 until it is empty. Busy flags such as deleting, loading and downloading are shared
 * by the click handlers, the lifecycle callbacks and the OkHttp callbacks, which check them to
 * keep that work from overlapping.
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
import com.vallator.dvr.ui.fragment.OnFragmentInteractionListener;
import com.vallator.dvr.ui.ijk.VideoActivity;
import com.vallator.dvr.ui.widget.AutoLoadRecyclerView;
import com.vallator.dvr.ui.widget.SpaceItemDecoration;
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

public class LocalVideoFragment extends BaseFragment implements View.OnClickListener {
    private static final String TAG = "LocalVideoFragment";
    SinaRefreshView headerView;
    private AutoLoadRecyclerView recyclerView;
    public DvrMediaAdapter adapter;
    private ArrayList<ListItem> dataList;
    private static int NO_POSITION = -1;
    private TwinklingRefreshLayout refreshLayout;
    SinaFootView footView;
    /**
     * Passed to adapter.setViewMode in initMediaViews to pick the thumbnail layout.
     */
    public static final int VIEW_MODE_THUMBNAILS = 1;

    private Context appContext;
    private WifiManager wifiManager;

    private FileBrowser currentBrowser;
    private OnFragmentInteractionListener listener;
    /**
     * True from the delete confirmation until deleteFile has emptied selectedList. While set, item
     * clicks and long clicks are ignored and pull-to-refresh does not reload, and onPause cancels
     * requests tagged "del_tag".
     */
    private boolean deleting = false;
    /**
     * True while the check boxes are shown. It turns item clicks into tick toggles and blocks
     * refresh and auto-load.
     */
    private boolean selectMode = false;

    /**
     * Ticked files in tick order. The download and delete chains always work on index 0 and remove
     * each file when done, so the chain ends when the list is empty.
     */
    private List<FileBrowser> selectedList;
    /**
     * Stays -1 until a full first page arrives, then counts pages for the offset in loadMoreData:
     * pageSize * (pageIndex - 1) + firstPageSize, so pageIndex 1 gives 8 and pageIndex 2 gives 14.
     */
    private int pageIndex = -1;
    private int firstPageSize = 8;
    private int pageSize = 6;
    /**
     * Set once a page comes back shorter than expected, and from then on auto-load stops asking
     * for more.
     */
    private boolean noMoreData = false;

    /**
     * Holds whichever of the three dialogs was built last, so the download callbacks and the
     * handler dismiss the most recent one.
     */
    private AlertDialog dialog;
    /**
     * Rebound to the counter view of each new dialog, and only the download dialog shows it.
     */
    private TextView dialogCountText;
    /**
     * Set only by the multi-file download dialog, as the denominator of the "(done/total)..."
     * text.
     */
    private int totalCount;
    /**
     * The file the running request belongs to. Every download callback writes its flags and
     * progress, so it must be set before downloadVideo is called.
     */
    private FileBrowser downloadingBrowser;
    /**
     * Target path of the running download, kept so onError can delete a partial file.
     */
    private String currentSavePath;

    private View toolBar;
    private ImageButton downloadButton;
    private ImageButton deleteButton;
    private ImageButton cancelSelectButton;
    private ImageButton selectAllButton;

    private boolean loading = false;
    /**
     * Set when a DeleteFileEvent removes a row, so that onResume regroups the list. Cleared when a
     * file is opened and by resetDeletedTask.
     */
    private boolean deleted = false;
    /**
     * Last whole percentage drawn, so the adapter is notified only when the percentage changes and
     * not on every progress callback.
     */
    private int lastProgress = 0;
    /**
     * True from onBefore until onAfter of a download. While set, new downloads, delete and the
     * auto-load request are refused.
     */
    private boolean downloading = false;
    private boolean downloadFinished = false;
    /**
     * Tells onError that the failure came from a user or lifecycle cancel, so the file is not
     * marked as waiting again.
     */
    private boolean downloadCancelled = false;
    public boolean autoLoad = true;
    /**
     * OkHttp tag of the running download, used by every cancel path. downloadSelected always sets
     * it to "tag_download_0".
     */
    private String downloadTag;
    /**
     * Files finished in the current batch. onClick resets it to 0 before each batch, and message 1
     * raises it.
     */
    private int downloadedCount=0;



    /**
     * Creates a new instance of this fragment.
     *
     * @return A new instance of LocalVideoFragment.
     */

    public static LocalVideoFragment newInstance() {
        return new LocalVideoFragment();
    }

    /**
     * Built with the no-argument Handler constructor, so it uses the looper of the thread that
     * creates the fragment. Message 1 means one file is done and message 2 means the whole batch
     * is done. Both are sent from onAfter of the download callback.
     */
    Handler downloadHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case 1:
                    // Example: with 3 files, the second message 1 turns the text into "(2/3)...".
                    // onAfter sends this message after a failed or cancelled file as well, so the
                    // count is files attempted.
                    downloadedCount++;
                    Log.i(TAG, "handleMessage: videoCount---"+downloadedCount);
                    dialogCountText.setText("(" + downloadedCount + "/" + totalCount + ")...");
                    break;
                case 2:
                    Log.i(TAG, "handleMessage: down complete");
                    // Dismisses the last dialog built, which is the download dialog unless another
                    // was shown during the batch.
                    dialog.dismiss();
                    break;
                default:
                    break;
            }
        }
    };

    /**
     * Reloads only from the local directories and does not use the remote first-page parser.
     */
    private void refreshFirstPage() {
        loadFirstPage();
    }

    /**
     * Regroups the file rows already in dataList without reading the disk again, so date headers
     * with no files left drop out after a delete.
     */
    private void refreshAdapter() {
        ArrayList<FileBrowser> localBrowsers = getLocalBrowsers();
        ArrayList<ListItem> tempList = new ArrayList<>();
        FileOperation.getInstance().addGroupedByDate(localBrowsers, tempList);
        adapter.refreshData(tempList);
    }

    /**
     * Ticks every file row and puts all of them into selectedList, after clearing it so no file
     * appears twice.
     */
    private void enterSelectMode() {
        selectedList.clear();
        selectMode = true;
        for (int i = 0; i < dataList.size(); i++) {
            ListItem item = dataList.get(i);
            if (item instanceof FileBrowser) {
                FileBrowser fileBrowser = (FileBrowser) item;
                fileBrowser.showSelector = true;
                fileBrowser.selector = true;
                selectedList.add(fileBrowser);
            }
        }
        adapter.notifyDataSetChanged();
    }

    /**
     * With one file the counter is hidden. With several, totalCount is set and the counter starts
     * at "(0/N)...", because onClick has reset downloadedCount. The dialog is not cancelable, so
     * it can only be closed by its own button, by message 2, or by downloadSelected when nothing
     * is left to fetch.
     */
    private void showDownloadDialog() {
        dialog = new AlertDialog.Builder(getActivity()).create();
        View dialogView = View.inflate(getContext(), R.layout.dialog_xhf_r1001, null);
        dialog.setView(dialogView, 0, 0, 0, 0);
        // 获取布局中的控件
        ImageView imageView = dialogView.findViewById(R.id.dialog_xhf_img);
        TextView textView1 = dialogView.findViewById(R.id.dialog_xhf_tv1);
        dialogCountText = dialogView.findViewById(R.id.dialog_xhf_tv2);
        Button btnNo = dialogView.findViewById(R.id.dialog_xhf_no);
        Button btnYes = dialogView.findViewById(R.id.dialog_xhf_ok);
        // 对控件赋值
        if (selectedList.size() == 1) {
            textView1.setText(R.string.xhf_down_tips);
            dialogCountText.setVisibility(View.GONE);
        } else {
            // 获取总共下载的个数
            textView1.setText(R.string.xhf_down_tips);
            totalCount = selectedList.size();
            dialogCountText.setText("(" + downloadedCount + "/" + selectedList.size() + ")...");
        }

        // 对以下两个button赋值
        btnYes.setVisibility(View.GONE);
        btnNo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                // A cancel is only sent while a request is running. downloadCancelled makes
                // onError clear the file's flags instead of queuing it again.
                if (downloading && !downloadFinished) {
                    OkHttpUtils.getInstance().cancelTag(downloadTag);
                    downloadCancelled = true;
                }
                mainHandler.removeCallbacks(emptyTask);
                // exitSelectMode clears selectedList, so when the cancelled request's onAfter runs
                // it finds no next file and ends the batch.
                exitSelectMode();
            }
        });
        dialog.setCancelable(false);
        dialog.show();
    }

    /**
     * Info dialog with only the OK button and no counter.
     */
    private void showTipDialog() {
        dialog = new AlertDialog.Builder(getActivity())
                .create();
        View dialogView = View.inflate(getContext(), R.layout.dialog_xhf_r1001, null);
        dialog.setView(dialogView, 0, 0, 0, 0);
        // 获取布局中的控件
        ImageView imageView = dialogView.findViewById(R.id.dialog_xhf_img);
        TextView textView1 = dialogView.findViewById(R.id.dialog_xhf_tv1);
        dialogCountText = dialogView.findViewById(R.id.dialog_xhf_tv2);
        Button btnNo = dialogView.findViewById(R.id.dialog_xhf_no);
        Button btnYes = dialogView.findViewById(R.id.dialog_xhf_ok);
        imageView.setImageResource(R.drawable.tips1);
        //对控见赋值
        btnNo.setVisibility(View.GONE);
        dialogCountText.setVisibility(View.GONE);
        btnYes.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        dialog.show();
    }

    /**
     * Loading here relies on onCreateView having already built the adapter that loadFirstPage
     * fills.
     */
    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        initFirstData();
        Log.i(TAG, "onActivityCreated: 444");
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // The host activity must implement OnFragmentInteractionListener, otherwise attaching
        // fails with a RuntimeException. deliverUri forwards to this listener.
        if (context instanceof OnFragmentInteractionListener) {
            listener = (OnFragmentInteractionListener) context;
        } else {
            throw new RuntimeException(context.toString()
                    + " must implement OnFragmentInteractionListener");
        }
    }

    /**
     * Handles the toolbar buttons. initMediaViews registers this listener on only the delete and
     * cancel-select buttons.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.ib_download:
                if(selectedList != null){
                    // The counter is reset before the empty-selection and busy checks, so even a
                    // refused click starts the next dialog from 0.
                    downloadedCount = 0;
                    if (selectedList.size() == 0) {
                        return;
                    }
                    if (downloading) {
                        return;
                    }
                    // The dialog is shown before downloadSelected because that method dismisses it
                    // when every ticked file has already been downloaded.
                    showDownloadDialog();
                    downloadSelected();
                }
                break;
            case R.id.ib_delete:
                // Deleting is refused while a download runs, since both chains consume
                // selectedList.
                if (downloading) {
                    return;
                }
                showDeleteDialog();
                break;
            case R.id.tv_cancel_select:
                exitSelectMode();
                if (adapter != null) {
                    // Stops thumbnail work started for the grid, as onPause also does.
                    adapter.cancelThumbnailTasks();
                }
                break;
            case R.id.tv_select_all:
                if(downloading){
                    return;
                }
                break;
            default:
                break;
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Unregistered in onDetach. mainHandler is built here on the main looper, so it exists
        // before any dialog or lifecycle callback removes runnables from it.
        EventBus.getDefault().register(this);
        mainHandler = new Handler(Looper.getMainLooper());
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        Log.i(TAG, "onCreateView: 165");
        View view = inflater.inflate(R.layout.fragment_cycle_video, container, false);
        // initData must run first, because the adapter built in initMediaViews takes dataList and
        // appContext.
        initData();
        initMediaViews(view);
        return view;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onDetach() {
        super.onDetach();
        listener = null;
        // Removes runnables still pending on mainHandler so none runs after detach. Unregistering
        // matches the register call in onCreate.
        mainHandler.removeCallbacks(resetDeletedTask);
        mainHandler.removeCallbacks(emptyTask);
        EventBus.getDefault().unregister(this);
    }

    /**
     * Runs on the main thread. Flag 0 makes removeFromList set deleted, so the grid is regrouped
     * on the next onResume rather than right away.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventDeleteFile(DeleteFileEvent event) {
        removeFromList(event.file, 0);
        LogUtils.log("Cycle onEventDeleteFile:" + new Gson().toJson(event.file));
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventDownloadFile(DownloadFileEvent event) {

    }

    /**
     * Stops background work that would otherwise keep touching the views while the fragment is
     * hidden.
     */
    @Override
    public void onPause() {
        super.onPause();
        if (adapter != null) {
            adapter.cancelThumbnailTasks();
        }
        if (deleting) {
            OkHttpUtils.getInstance().cancelTag("del_tag");
        }
        if (loading) {
            // Clears the list's loading state so it can trigger again after resume.
            recyclerView.setLoading(false);
        }
        if (downloading && !downloadFinished) {
            // Cancelling with downloadCancelled set makes onError clear the file's flags instead
            // of marking it as waiting again.
            OkHttpUtils.getInstance().cancelTag(downloadTag);
            downloadCancelled = true;
        }
        mainHandler.removeCallbacks(emptyTask);
        LogUtils.log("==============cycle fag pause");
    }

    /**
     * Bound to the main looper in onCreate.
     */
    Handler mainHandler;
    Runnable emptyTask = new Runnable() {
        @Override
        public void run() {

        }
    };
    /**
     * Clears the deleted flag that onResume checks. Removed in onDetach.
     */
    Runnable resetDeletedTask = new Runnable() {
        @Override
        public void run() {
            deleted = false;
        }
    };

    /**
     * When an event removed a row while the fragment was in the background, the remaining files
     * are regrouped under their dates.
     */
    @Override
    public void onResume() {
        super.onResume();
        if (deleted) {
            refreshListFromLocal();
            LogUtils.log("2. isDeleted:" + deleted);
            Log.i(TAG, "onResume: 重新数显数据");
        }
    }

    /**
     * An empty selection returns before any dialog is built. On confirmation the first ticked file
     * is deleted, and deleteFile walks through the rest of selectedList.
     */
    private void showDeleteDialog() {
        if (selectedList.size() == 0) {
            return;
        }

        // 对dialog进行赋值
        dialog = new AlertDialog.Builder(getActivity())
                .create();
        View dialogView = View.inflate(getContext(), R.layout.dialog_xhf_r1001, null);
        dialog.setView(dialogView, 0, 0, 0, 0);
        // 获取布局中的控件
        ImageView imageView = dialogView.findViewById(R.id.dialog_xhf_img);
        TextView textView1 = dialogView.findViewById(R.id.dialog_xhf_tv1);
        dialogCountText = dialogView.findViewById(R.id.dialog_xhf_tv2);
        Button btnNo = dialogView.findViewById(R.id.dialog_xhf_no);
        Button btnYes = dialogView.findViewById(R.id.dialog_xhf_ok);
        imageView.setImageResource(R.drawable.delete_icon);
        textView1.setText(R.string.xhf_delete_tips);
        // 对控见赋值
        dialogCountText.setVisibility(View.GONE);

        btnYes.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                deleting = true;
                deleteFile(selectedList.get(0));
            }
        });
        btnNo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        dialog.show();
    }

    /**
     * Goes backwards so that removing an index does not shift entries not yet checked. Files with
     * downLoadStatus 1 are unticked and dropped. onAfter calls this again after each file, so
     * downloads run one at a time and each call marks the files still queued as waiting.
     */
    private void downloadSelected() {
        for (int i = selectedList.size() - 1; i >= 0; i--) {
            FileBrowser browser = selectedList.get(i);
            if (browser.downLoadStatus == 1) {
                browser.selector = false;
                selectedList.remove(i);
            }
        }
        adapter.notifyDataSetChanged();
        // When every ticked file was already downloaded, the dialog is closed with a toast and no
        // request is made. Select mode stays on.
        if (selectedList.size() == 0) {
            if (dialog != null) {
                dialog.dismiss();
                ToastUtils.show(getContext(), getString(R.string.xhf_already_down), Toast.LENGTH_SHORT);
            }
            return;
        }
        for (FileBrowser browser : selectedList) {
            browser.isWaitForDownload = true;
            browser.isDownloading = false;
        }
        adapter.notifyDataSetChanged();
        // The first file left is the next to fetch. Its filePath is used as the URL, and the copy
        // is saved under AppEnvironment.videoDir.
        downloadingBrowser = selectedList.get(0);
        downloadTag = "tag_download_0";
        downloadVideo(downloadTag, downloadingBrowser.filePath, AppEnvironment.videoDir);
    }

    /**
     * Keeps only FileBrowser rows from dataList, in display order, and skips headers and any other
     * row types.
     */
    private ArrayList<FileBrowser> getLocalBrowsers() {
        ArrayList<FileBrowser> localBrowsers = new ArrayList<>();
        for (int i = 0; i < dataList.size(); i++) {
            ListItem item = dataList.get(i);
            if (item instanceof FileBrowser) {
                localBrowsers.add((FileBrowser) item);
            }
        }
        return localBrowsers;
    }

    /**
     * Makes new lists each time the view is created, so the adapter built next in initMediaViews
     * gets empty lists.
     */
    private void initData() {
        dataList = new ArrayList<ListItem>();
        selectedList = new ArrayList<>();
        appContext = DvrApp.getInstance().getApplicationContext();
        wifiManager = (WifiManager) appContext.getSystemService(Context.WIFI_SERVICE);
    }

    /**
     * Cancels pending "heartbeat" requests and sets DvrApp.previewActive to true, which
     * loadMoreData checks before asking for a page. Files from videoDir and eventDir are merged
     * into one date-grouped list that replaces the adapter data.
     */
    private void loadFirstPage() {
        Log.i(TAG, "loadFirstPage: 537");
        OkHttpUtils.getInstance().cancelTag("heartbeat");
        DvrApp.previewActive = true;
        FileOperation fileOperation = FileOperation.getInstance();
        ArrayList<FileBrowser> videoFiles = fileOperation.listLocalFiles(AppEnvironment.videoDir);
        ArrayList<FileBrowser> eventFiles = fileOperation.listLocalFiles(AppEnvironment.eventDir);
        Log.i(TAG, "loadFirstPage: videoFiles---" + videoFiles.size());
        Log.i(TAG, "loadFirstPage: eventFiles---" + eventFiles.size());
        ArrayList<ListItem> tempList = new ArrayList<>();
        fileOperation.addGroupedByDateSorted(videoFiles, eventFiles, tempList);
        Log.i(TAG, "loadFirstPage: all---" + tempList.size());
        adapter.refreshData(tempList);
    }

    /**
     * Same regrouping as refreshAdapter. onResume uses it after a row was removed by an event.
     */
    private void refreshListFromLocal() {
        ArrayList<ListItem> localList = new ArrayList<>();
        ArrayList<FileBrowser> localBrowsers = getLocalBrowsers();
        FileOperation.getInstance().addGroupedByDate(localBrowsers, localList);
        adapter.refreshData(localList);
    }

    /**
     * Clears the tick state of every file row and hides the toolbar. Download flags such as
     * isWaitForDownload are left as they are.
     */
    public void exitSelectMode() {
        selectMode = false;
        selectedList.clear();
        toolBar.setVisibility(View.GONE);
        for (int i = 0; i < dataList.size(); i++) {
            ListItem item = dataList.get(i);
            if (item instanceof FileBrowser) {
                FileBrowser browser = (FileBrowser) item;
                browser.showSelector = false;
                browser.selector = false;
            }
        }
        adapter.notifyDataSetChanged();
    }

    public void initFirstData() {
        refreshFirstPage();
        Log.i(TAG, "initFirstData: 449");
    }

    /**
     * Shows the check boxes without ticking anything. The long-click handler then toggles the file
     * that was pressed.
     */
    public void enableSelector() {
        selectMode = true;
        for (int i = 0; i < dataList.size(); i++) {
            ListItem item = dataList.get(i);
            if (item instanceof FileBrowser) {
                ((FileBrowser) item).showSelector = true;
            }
        }
        adapter.notifyDataSetChanged();
    }

    public void showToolBar() {
        toolBar.setVisibility(View.VISIBLE);
    }

    /**
     * Parses a further page of the remote list. Files whose names are already shown are removed,
     * and the rest are merged with the current rows into one date-sorted list.
     */
    private void parseMorePage(String response) {
        final ListParser parser = new ListParser(DvrApp.getInstance().getApplicationContext());
        ByteArrayInputStream inputStream = null;
        try {
            inputStream = new ByteArrayInputStream(response.getBytes("UTF-8"));
            ArrayList<FileBrowser> list = parser.parse(inputStream);
            // A full page moves pageIndex on. A short or null page ends paging, and the footer is
            // set to STATE_LOADING_DONE.
            if (list != null && list.size() >= pageSize) {
                pageIndex++;
            } else {
                noMoreData = true;
                adapter.setFooterState(DvrMediaAdapter.STATE_LOADING_DONE);
            }
            LogUtils.log("1. more page list size = " + list.size());
            // Duplicates are matched by fileName against dataList, so the same name from another
            // path is also dropped.
            removeDuplicates(list);
            LogUtils.log("2. more page list size = " + list.size());
            mergeIntoAdapter(list);
            LogUtils.log("3. more page list size = " + list.size());
            // Only when paging continues and there are more rows than one page, the list scrolls
            // back by pageSize rows. For example, with 20 rows it scrolls to position 14.
            if (dataList.size() > pageSize) {
                if (!noMoreData) {
                    recyclerView.smoothScrollToPosition(dataList.size() - pageSize);
                }
            }
            LogUtils.log("listData size = " + dataList.size());
            LogUtils.log("2. more page list size = " + list.size());
        } catch (Exception e) {
            e.printStackTrace();
        } finally
        {
            // The stream wraps a byte array, and it is closed in finally whether parsing succeeded
            // or not.
            try {
                if (inputStream != null)
                {
                    inputStream.close();
                }
            }
            catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Binds the toolbar and grid. The download and select-all buttons are hidden, and only the
     * delete and cancel buttons get this fragment's click listener, so the delete and cancel paths
     * of onClick are the ones wired here.
     */
    private void initMediaViews(View view) {
        toolBar = view.findViewById(R.id.share_tool_bar);
        downloadButton = view.findViewById(R.id.ib_download);
        deleteButton = view.findViewById(R.id.ib_delete);
        cancelSelectButton = view.findViewById(R.id.tv_cancel_select);
        //禁用视频全选至下载及全选标记
        selectAllButton = view.findViewById(R.id.tv_select_all);
        downloadButton.setVisibility(View.GONE);
        selectAllButton.setVisibility(View.GONE);
        deleteButton.setOnClickListener(this);
        cancelSelectButton.setOnClickListener(this);
        //----隐藏底部导航内置到删除界面上----
        view.findViewById(R.id.view_line1).setVisibility(View.GONE);
        view.findViewById(R.id.view_line2).setVisibility(View.GONE);
        refreshLayout = view.findViewById(R.id.refresh);
        headerView = new SinaRefreshView(getContext());
        headerView.setArrowResource(R.drawable.ptr_rotate_arrow);
        refreshLayout.setHeaderView(headerView);

        footView = new SinaFootView(getContext());
        refreshLayout.setBottomView(footView);

        recyclerView = view.findViewById(R.id.xrv_media);
        // Clicks are ignored while a delete or a page load runs.
        adapter = new DvrMediaAdapter(dataList, appContext, new DvrMediaAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(View view, int position, FileBrowser browser) {
                Log.i(TAG, "onItemClick: 点击209");
                Log.i(TAG, "onItemClick: isDeleting---" + deleting+",isLoading---"+loading);
                if (deleting || loading) {
                    return;
                }
                Log.i(TAG, "onItemClick: 222");
                if (selectMode) {
                    Log.i(TAG, "onItemClick: 224");
                    // The selector checks run before the toggle below, so they catch a file that
                    // is being unticked. A queued file is taken out of the queue, and the file
                    // being downloaded has its request cancelled and its progress reset to 0.
                    if (browser.selector && (browser.isWaitForDownload)) {
                        browser.isWaitForDownload = false;
                    }
                    if (browser.selector && (browser.isDownloading)) {
                        browser.isDownloading = false;
                        browser.progress = 0;
                        OkHttpUtils.getInstance().cancelTag(downloadTag);
                        downloadCancelled = true;
                    }
                    Log.i(TAG, "onItemClick: 选取的文件名称---" + browser.fileName);
                    // Toggling adds the file to selectedList or removes it. Unlike a long click,
                    // unticking the last file leaves select mode on.
                    browser.selector = !browser.selector;
                    adapter.notifyItemChanged(position);
                    if (browser.selector) {
                        selectedList.add(browser);
                    } else {
                        selectedList.remove(browser);
                    }
                } else {
                    // Outside select mode the file is opened in VideoActivity as a local video
                    // from videoDir, tagged "cycle". deleted is cleared first so that onResume
                    // regroups only if a delete event comes in while the player is open.
                    deleted = false;
                    Log.i(TAG, "onItemClick: 跳转");
                    currentBrowser = browser;
                    BaseActivity.activityVisible=false;
                    Intent intent = new Intent(getActivity(), VideoActivity.class);
                    intent.putExtra("localMediaFile", browser);
                    intent.putExtra("VideoType", "Local");
                    intent.putExtra("dir",AppEnvironment.videoDir);
                    intent.putExtra("file_type", "cycle");
                    startActivity(intent);
                }
            }
        });

        // A long click turns on the check boxes and toggles the pressed file, using the same
        // cancel rules as a click. For example, long-pressing an unticked file ticks it, so the
        // size becomes 1 and the toolbar shows. Long-pressing it again unticks it, so the size
        // becomes 0 and select mode ends.
        adapter.setOnItemLongClickListener(new DvrMediaAdapter.OnItemLongClickListener() {
            @Override
            public void onItemLongClick(View view, int position, FileBrowser browser) {
                if (deleting || loading) {
                    return;
                }
                enableSelector();
                if (browser.selector && (browser.isWaitForDownload)) {
                    browser.isWaitForDownload = false;
                }
                if (browser.selector && (browser.isDownloading)) {
                    browser.isDownloading = false;
                    browser.progress = 0;
                    OkHttpUtils.getInstance().cancelTag(downloadTag);
                    downloadCancelled = true;
                }
                browser.selector = !browser.selector;
                adapter.notifyItemChanged(position);
                if (browser.selector) {
                    selectedList.add(browser);
                } else {
                    selectedList.remove(browser);
                }
                if (selectedList.size() == 0) {
                    exitSelectMode();
                } else {
                    showToolBar();
                }
            }
        });

        adapter.setViewMode(VIEW_MODE_THUMBNAILS);
        // Two spans per row. The lookup below gives full-width rows a span of 2 and grid cells a
        // span of 1.
        GridLayoutManager gridLayoutManager = new GridLayoutManager(DvrApp.getInstance().getApplicationContext(), 2);

        //--实现日期一行代码：
        // view types 1 and 3 take the full row, everything else one column
        gridLayoutManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
            @Override
            public int getSpanSize(int position) {
                return adapter.getItemViewType(position) == 2 ? 1 : adapter.getItemViewType(position) == 1 ? 2 :
                        adapter.getItemViewType(position) == 3 ? 2 : 1;
            }
        });
        recyclerView.setLayoutManager(gridLayoutManager);
        int spacingInPixels = getResources().getDimensionPixelSize(R.dimen.dimen_4dp);
        recyclerView.addItemDecoration(new SpaceItemDecoration(spacingInPixels));
        recyclerView.setAdapter(adapter);

        // Load more at the bottom only closes the footer after 500 ms and loads nothing.
        // Pull-to-refresh waits 1500 ms and then reloads the local first page.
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
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        // Skipped while selecting or deleting, so the list is not rebuilt under a
                        // selection; the header goes either way.
                        if (!selectMode && !deleting) {
                            refreshFirstPage();
                        }
                        refreshLayout.finishRefreshing();
                    }
                }, 1500);
            }

            @Override
            public void onFinishRefresh() {
                super.onFinishRefresh();
                // Stamps the header with the time of this refresh once the header animation ends.
                headerView.setLastUpdateTime();
            }
        });

        // Auto-load at the end of the list never requests a page here. When neither recording nor
        // preview is active it returns without changes. Otherwise it stops the spinner and shows
        // the error footer, like the busy branch of loadMoreData.
        recyclerView.setOnLoadListener(new AutoLoadRecyclerView.OnLoadListener() {
            @Override
            public void onLoad() {
                if (!noMoreData && !selectMode && !downloading) {
                    if (!DvrApp.recordingActive && !DvrApp.previewActive) {
                        return;
                    }
                    recyclerView.setLoading(false);
                    loading = false;
                    adapter.setFooterState(DvrMediaAdapter.STATE_ERROR_SHOWN);
                }
            }
        });
    }

    /**
     * Appends every file row of dataList to the list the caller passes in, then returns the first
     * index in that list whose filePath matches, or -1. A list that is not empty shifts the
     * result, and the index refers to that list, not to dataList.
     */
    private int indexOfFile(ArrayList<FileBrowser> list, FileBrowser local) {
        for (int i = 0; i < dataList.size(); i++) {
            ListItem item = dataList.get(i);
            if (item instanceof FileBrowser) {
                list.add((FileBrowser) item);
            }
        }
        for (int i = 0; i < list.size(); i++) {
            if (list.get(i).filePath.equals(local.filePath)) {
                return i;
            }
        }
        return -1;
    }

    /**
     * Removes the first row whose filePath matches, straight from dataList, without notifying the
     * adapter, so callers must refresh the view themselves. Only flag 0, used by the delete event,
     * sets deleted. deleteFile passes 1 and regroups on its own.
     */
    private void removeFromList(FileBrowser local, int flag) {
        int index = -1;
        for (int i = 0; i < dataList.size(); i++) {
            ListItem item = dataList.get(i);
            if (item instanceof FileBrowser && ((FileBrowser) item).filePath.equals(local.filePath)) {
                index = i;
                break;
            }
        }
        if (index >= 0 && dataList.size() > 0) {
            dataList.remove(index);

            if (flag == 0) {
                deleted = true;
                LogUtils.log("1. ListData isDeleted:" + deleted);
            }
        }
    }

    /**
     * The first page is filtered and grouped, and it replaces the adapter data. Fewer than
     * firstPageSize files ends paging. The footer shows STATE_LOADING_DONE only when dataList, headers
     * included, already has at least firstPageSize entries, and STATE_HIDDEN otherwise. A full first
     * page sets pageIndex to 1, so the next request starts at offset 8.
     */
    private void onFirstPageSuccessResponse(String response, int flag) {
        Log.i(TAG, "onFirstPageSuccessResponse: response---" + response);
        final ListParser parser = new ListParser(DvrApp.getInstance().getApplicationContext());
        FileOperation fileOperation = FileOperation.getInstance();
        ArrayList<ListItem> tempList = new ArrayList<>();
        ByteArrayInputStream inputStream = null;
        try {
            inputStream = new ByteArrayInputStream(response.getBytes("UTF-8"));
            ArrayList<FileBrowser> list = parser.parse(inputStream);
            fileOperation.addGroupedByDateSorted(fileOperation.mergeVideos(list), null, tempList);
            Log.i(TAG, "onFirstPageSuccessResponse: 第一次大小---" + tempList.size());
            adapter.refreshData(tempList);
            if (list.size() < firstPageSize) {
                noMoreData = true;
                if (dataList.size() >= firstPageSize) {
                    adapter.setFooterState(DvrMediaAdapter.STATE_LOADING_DONE);
                } else {
                    adapter.setFooterState(DvrMediaAdapter.STATE_HIDDEN);
                }
            } else if (pageIndex < 0) {
                pageIndex = 1;
            }
            LogUtils.log("first page size = " + list.size());
            LogUtils.log("listData size = " + dataList.size());
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            try {
                if (inputStream != null) {
                    inputStream.close();
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Forwards to the host activity. After onDetach the listener is null and this does nothing.
     */
    public void deliverUri(Uri uri) {
        if (listener != null) {
            listener.onFragmentInteraction(uri);
        }
    }

    /**
     * Downloads one file into saveDir under the name taken from the URL. When
     * StorageUtils.getAvailableSize() is below 100, a toast is shown and the method returns before
     * any request, so none of the callbacks below run.
     */
    private void downloadVideo(String tag, String url, String saveDir) {
        if (StorageUtils.getAvailableSize() < 100) {
            showShortToast(appContext.getString(R.string.rem_sdcard_memory_not_enough));
            return;
        }
        Log.i(TAG, "downloadVideo: url---" + url);
        String saveFileName = FileUtils2.getFileName(url);
        Log.i(TAG, "downloadVideo: saveFileName---" + saveFileName);
        currentSavePath = saveDir + File.separator + saveFileName;
        Log.i(TAG, "downloadVideo: currentDownloadFileBrowserSavePath---" + currentSavePath);
        OkHttpUtils.getInstance().cancelTag("heartbeat");
        OkHttpUtils.get().//
                url(url).//
                tag(tag).//
                build().//
                execute(new FileCallBack(saveDir, saveFileName) {

                    @Override
                    public void onResponse(File response) {
                        // Marks the file as downloaded (downLoadStatus 1), so a later
                        // downloadSelected skips it.
                        downloadingBrowser.isDownloading = false;
                        downloadingBrowser.isWaitForDownload = false;
                        downloadingBrowser.selector = false;
                        downloadingBrowser.downLoadStatus = 1;
                    }

                    @Override
                    public void inProgress(float progress, long total) {
                        // progress is a fraction from 0 to 1. For example, 0.427 becomes 42, and
                        // the grid is redrawn only when that whole percentage changes. The logged
                        // size is total / 1024 / 1024 with integer division, so it is rounded
                        // down.
                        int currentProgress = (int) (progress * 100);
                        LogUtils.log(currentProgress + "%  " + (int) (total / 1024 / 1024));
                        if (lastProgress != currentProgress) {
                            downloadingBrowser.progress = currentProgress;
                            adapter.notifyDataSetChanged();
                        }
                        lastProgress = currentProgress;
                        downloading = true;
                    }

                    @Override
                    public void onAfter() {
                        super.onAfter();
                        downloadFinished = true;
                        downloading = false;
                        lastProgress = 0;
                        selectedList.remove(downloadingBrowser);
                        downloadHandler.sendEmptyMessage(1);
                        if (selectedList.size() > 0) {
                            downloadSelected();
                        } else {
                            exitSelectMode();
                            downloadHandler.sendEmptyMessage(2);
                        }
                    }

                    @Override
                    public void onBefore(Request request) {
                        super.onBefore(request);
                        downloading = true;
                        downloadFinished = false;
                        downloadingBrowser.isDownloading = true;
                        downloadingBrowser.isWaitForDownload = false;
                        adapter.notifyDataSetChanged();
                    }

                    @Override
                    public void onError(Call call, Exception e) {
                        if (downloadCancelled) {
                            downloadingBrowser.isDownloading = false;
                            downloadingBrowser.isWaitForDownload = false;
                            downloadCancelled = false;
                        } else {
                            downloadingBrowser.isDownloading = false;
                            downloadingBrowser.isWaitForDownload = true;
                        }
                        FileUtils2.deleteFile(currentSavePath);
                        adapter.notifyDataSetChanged();
                    }
                });
    }

    /**
     * Deletes one ticked file and then calls itself with the next, so the recursion depth equals
     * the number of ticked files. Paths that do not start with "http" are deleted on disk, and a
     * copy named fileName in AppConstants.downloadDir is always deleted. When the selection is
     * empty, the remaining rows are regrouped and select mode ends.
     */
    private void deleteFile(FileBrowser browser) {
        String filePath = browser.filePath;
        Log.i(TAG, "deleteFile: 路径2---" + filePath.substring(17, filePath.length()));
        String cachePath = AppConstants.downloadDir + File.separator + browser.fileName;
        // remote files are not deleted here, only local copies
        if (!browser.filePath.startsWith("http")) {
            FileUtils2.deleteFile(browser.filePath);
        }
        FileUtils2.deleteFile(cachePath);
        selectedList.remove(browser);
        // Flag 1 removes the row without setting deleted, because refreshAdapter regroups straight
        // away once the chain ends.
        removeFromList(browser, 1);
        if (selectedList.size() > 0) {
            adapter.notifyDataSetChanged();
            deleteFile(selectedList.get(0));
        } else {
            deleting = false;
            refreshAdapter();
            exitSelectMode();
        }
        // Runs at the end of every level of the recursion and clears the preview flag that
        // loadFirstPage set.
        DvrApp.previewActive = false;
    }

    /**
     * Merges a new remote page with the file rows already shown into one date-sorted, grouped list
     * that replaces the adapter data.
     */
    private void mergeIntoAdapter(ArrayList<FileBrowser> list) {
        ArrayList<ListItem> localList = new ArrayList<>();
        ArrayList<FileBrowser> localBrowsers = getLocalBrowsers();
        FileOperation.getInstance().addGroupedByDateSorted(list, localBrowsers, localList);
        adapter.refreshData(localList);
    }

    /**
     * Compares by fileName only, against the file rows in dataList. A match stops the scan.
     */
    private boolean containsFileName(FileBrowser it) {
        boolean contains = false;
        for (int i = 0; i < dataList.size(); i++) {
            ListItem item = dataList.get(i);
            if (item instanceof FileBrowser) {
                FileBrowser browser = (FileBrowser) item;
                if (browser.fileName.equals(it.fileName)) {
                    contains = true;
                    break;
                }
            }
        }
        return contains;
    }

    /**
     * Requests pageSize files starting at the offset derived from pageIndex. For example,
     * pageIndex 3 gives 6 * 2 + 8 = 20. start and flag are passed to RequestManager unchanged.
     */
    private void loadMoreData(final int start, int flag) {
        // No file list is requested while recording or preview is active. The spinner is stopped
        // and the footer is set to STATE_ERROR_SHOWN instead.
        if (DvrApp.recordingActive || DvrApp.previewActive) {
            recyclerView.setLoading(false);
            loading = false;
            adapter.setFooterState(DvrMediaAdapter.STATE_ERROR_SHOWN);
            return;
        }

        // This offset is computed from pageIndex, and the start argument is not used in it.
        int from = pageSize * (pageIndex - 1) + firstPageSize;
        LogUtils.debug(adapter.hasRunningTasks() + "---cy---loadMoreData--" + DvrApp.previewActive);
        OkHttpUtils.getInstance().cancelTag("heartbeat");
        // Cancels "heartbeat" requests and sets previewActive to true while the request runs. The
        // callbacks clear it again.
        DvrApp.previewActive = true;
        RequestManager.getInstance().getFileList(DvrApp.getInstance().getApplicationContext(),
                start, from, pageSize, new StringCallback() {
                    @Override
                    public void onAfter() {
                        super.onAfter();
                        recyclerView.setLoading(false);
                        loading = false;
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
                        LogUtils.log("--loadMoreData--" + response);
                        Log.i(TAG, "onResponse: getVideoFileBrowser---" + response);
                        // A response containing the 404 page text is treated as no data, and
                        // pageIndex and noMoreData stay as they are.
                        if (response != null && !response.contains("<html><body><h1>404 Not Found</h1></body></html>")) {
                            parseMorePage(response);
                            DvrApp.previewActive = false;
                        }
                    }
                }, "load_data", flag);

        LogUtils.log("page =" + pageIndex + ",from=" + from);

    }

    /**
     * Goes backwards so that removing an entry does not skip the next one. Any entry whose
     * fileName is already shown is removed from the caller's list in place.
     */
    private void removeDuplicates(ArrayList<FileBrowser> list) {
        for (int i = list.size() - 1; i >= 0; i--) {
            if (containsFileName(list.get(i))) {
                list.remove(i);
            }
        }
    }
}
