/*
 * Shows the photos stored on the connected recorder in a two-column grid. It loads them page by
 * page over HTTP and lets the user select, download or delete them. loadFirstPage and
 * parseFirstPage rebuild the list, and pull-up or scrolling runs loadNextPage and parseMorePage,
 * which merge in only file names not yet listed; pageIndex, pageSize and pageSizeCurrent decide
 * each request's offset. The static DvrApp.previewActive flag is raised while a list or delete
 * request runs, and new list requests return early while it is set. Downloads and deletes work
 * through selectedList one file at a time, each request's onAfter starting the next, while
 * downloadHandler updates the progress dialog and EventBus events from other screens remove or
 * mark files.
 */
package com.vallator.dvr.ui.device;

import android.app.AlertDialog;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.FileUtils;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.provider.MediaStore;
import android.text.TextUtils;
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
import com.vallator.dvr.event.DeleteFileEvent;
import com.vallator.dvr.event.DownloadFileEvent;
import com.vallator.dvr.constant.AppConstants;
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

import dvr.oneed.com.ait_wifi_lib.bean.FileBrowser;
import dvr.oneed.com.ait_wifi_lib.bean.ListItem;
import dvr.oneed.com.ait_wifi_lib.api.ListParser;
import dvr.oneed.com.ait_wifi_lib.api.FileOperation;
import dvr.oneed.com.ait_wifi_lib.api.RequestManager;
import dvr.oneed.com.ait_wifi_lib.config.AppEnvironment;
import dvr.oneed.com.ait_wifi_lib.utils.PreferenceUtils;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;

import okhttp3.Call;
import okhttp3.Request;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class CapturePhotoFragment extends BaseFragment implements View.OnClickListener {

    private static final String TAG = "CapturePhotoFragment";
    /**
     * Numerator of the "(done/total)" text in the download dialog. The download button resets it
     * to 0 before the dialog is built, and each message 1 on downloadHandler adds one, so a run of
     * three files shows (0/3), then (1/3), (2/3) and (3/3).
     */
    private int downloadedCount = 1;
    /**
     * Item count of the first page request (offset 0). It also sets the offset of the second page,
     * because a first page of pageSize items is already on screen.
     */
    private int pageSize = 10;
    /**
     * Item count of every later page. loadNextPage starts at pageSizeCurrent * (pageIndex - 1) +
     * pageSize, so with both sizes at 10 the offsets run 10, 20, 30 as pageIndex goes 1, 2, 3.
     */
    private int pageSizeCurrent = 10;
    /**
     * Stays -1 until the first page sets it to 1.
     */
    private int pageIndex = -1;
    /**
     * Set once a page returns fewer items than asked for; onLoad then stops starting page requests
     * until parseFirstPage resets it on the next full reload.
     */
    private boolean noMoreData = false;
    /**
     * Checked by onActivityCreated and pull-to-refresh: while false a refresh first asks the
     * recorder to enter playback, and enterPlaybackRefresh sets it once the reply contains "OK".
     */
    public boolean playbackEntered;
    /**
     * Last whole percent reported for the current download; inProgress redraws the grid only when
     * the percent changes, and onAfter resets it to 0 for the next file.
     */
    private int lastProgress = 0;
    private int maxRetry = 5;

    private AutoLoadRecyclerView recyclerView;

    public DvrMediaAdapter mediaAdapter;

    /**
     * Current grid contents handed to the adapter at construction; every scan in this class tests
     * each entry with instanceof or itemType and skips entries that are not FileBrowser files.
     */
    private ArrayList<ListItem> listData;
    /**
     * Files chosen in select mode. It doubles as the work queue for downloads and deletes: each
     * step works on element 0 and removes it when its request ends, and the chain stops when the
     * list is empty.
     */
    private List<FileBrowser> selectedList;
    /**
     * Remote paths of the current selection, kept alongside selectedList by short clicks in select
     * mode; long clicks and exitSelectMode do not touch it.
     */
    private List<String> selectedPaths;
    /**
     * Files waiting to be merged by refreshWithPending, which appends them to the current files
     * and then empties this list so each is merged once.
     */
    private List<FileBrowser> pendingList;


    private OnFragmentInteractionListener listener;

    private View toolBar;
    /**
     * True while checkboxes are shown; it changes what a short click does, blocks auto-loading and
     * pull refresh, and updateDownloadStatus copies it into each rebuilt item's showSelector.
     */
    private boolean selectMode = false;
    /**
     * Raised when the delete confirmation is accepted and cleared after the last file's delete
     * request ends; while set, item clicks and pull refresh do nothing and onPause cancels
     * requests tagged "del_tag".
     */
    private boolean deleting = false;
    /**
     * Set while a list page request is outstanding; item clicks and long clicks are ignored until
     * the request's onAfter or an early return clears it.
     */
    private boolean loading = false;
    /**
     * Set when another screen reports a deleted file through EventBus, and cleared whenever the
     * image details screen is opened from here.
     */
    private boolean listDeleted = false;
    private ImageButton downloadButton;
    private ImageButton deleteButton;
    private ImageButton cancelSelectButton;
    private ImageButton selectAllButton;
    /**
     * Set by stopDownload and cleared by startDownload.
     */
    private boolean downloadPaused = false;
    private View downloadBar;
    private TextView dataCountView;
    private ProgressBar progressBar;
    private TextView downloadTipView;
    private ImageButton downloadControlButton;
    private ImageButton downloadBarCloseButton;
    /**
     * True from a download's onBefore until its onAfter or a stopDownload call; the download
     * button is ignored while it is set and onPause stops the transfer.
     */
    private boolean downloading = false;
    private boolean downloadFinished = false;
    /**
     * Set by the dialog's cancel button so the cancelled request's onError clears the file's
     * waiting mark instead of leaving it queued; onError resets it.
     */
    private boolean downloadCancelled = false;
    /**
     * File whose transfer is in flight. Every FileCallBack method of downloadFile updates this
     * field, so downloadNext must set it before calling downloadFile.
     */
    private FileBrowser currentBrowser;
    /**
     * Full local target of the current download, read later by onAfter to publish the picture and
     * by onError to remove a partial file.
     */
    private String currentSavePath;
    private AlertDialog dialog;
    private TextView dialogTipView;
    private TextView dialogCountView;
    /**
     * Denominator of the dialog's count text; showDownloadDialog sets it only when more than one
     * file is selected.
     */
    private int totalDownloadCount;
    /**
     * Tag of the current download request, used by stopDownload and the dialog's cancel button to
     * cancel it; downloadNext sets it to "tag_download_0".
     */
    private String downloadTag;
    private TwinklingRefreshLayout refreshLayout;
    SinaRefreshView refreshHeader;
    SinaFootView footView;
    private WifiManager wifiManager;
    private Context appContext;

    /**
     * Camera whose files are listed, 0 or 1; switchCamera toggles it and each list request passes
     * it on.
     */
    private int cameraId = 0;
    /**
     * Main-thread handler created in onCreate; it runs delayedPageLoader and delayedOpenDetails,
     * and onDetach removes both so neither runs after the fragment leaves its host.
     */
    Handler mainHandler;

    // 1: one file finished, 2: all files finished, 3: progress of the current file
    Handler downloadHandler = new Handler() {
        // The handler is built with no Looper argument, so it binds to the looper of the thread
        // constructing the fragment; download callbacks send messages here to change the dialog.
        // Case 1 uses dialogCountView, cases 2 and 3 use dialog and dialogTipView, so a download
        // dialog must exist before these messages arrive.
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {

                case 1:
                    // After the button reset to 0, the first finished file turns "(0/N)..." into
                    // "(1/N)...".
                    downloadedCount++;
                    Log.i(TAG, "handleMessage: downloadedCount---" + downloadedCount);
                    dialogCountView.setText("(" + downloadedCount + "/" + totalDownloadCount + ")...");
                    break;

                case 2:
                    Log.i(TAG, "handleMessage: down complete");
                    // Closes the dialog and rebuilds the grid from the current files, so
                    // downloaded files are checked again against pictureDir.
                    dialog.dismiss();
                    refreshList();
                    break;

                case 3:
                    // msg.obj carries the boxed Integer percent posted by inProgress, shown after
                    // the download tip text, e.g. 45 becomes tip + "45%".
                    int progress = (int) msg.obj;
                    dialogTipView.setText(getString(R.string.xhf_down_tips) + String.valueOf(progress) + "%");
                    break;
            }
        }
    };
    /**
     * Static, so it outlives this instance; each short click outside select mode replaces it with
     * the files listed at that moment, and getPendingMediaList exposes it.
     */
    private static ArrayList<FileBrowser> pendingMediaList;
    /**
     * Index of the clicked image inside pendingMediaList, stored for delayedOpenDetails.
     */
    private int imagePosition;

    /**
     * Posted by the auto-load listener one second after the list reaches its end; it requests the
     * next page with type 6 for the current camera.
     */
    Runnable delayedPageLoader = new Runnable() {
        @Override
        public void run() {
            loadNextPage(6, cameraId);
        }
    };
    /**
     * Delayed variant of opening the details screen, used while another request holds
     * DvrApp.previewActive; unlike the immediate path it starts the activity without a request
     * code.
     */
    Runnable delayedOpenDetails = new Runnable() {
        @Override
        public void run() {
            CaptureFileBrowserActivity.autoExitOnPause = false;
            Intent intent = new Intent(getActivity(), ImageDetailsActivity.class);
            intent.putExtra("image_position", imagePosition);
            intent.putExtra("image_type", "net-wifi");
            intent.putExtra("dir", AppEnvironment.pictureDir);
            startActivity(intent);
            listDeleted = false;
        }
    };


    /**
     * Builds a one-button notice from the shared dialog layout: the No button and count line are
     * hidden and OK only closes it.
     */
    private void showTipDialog() {
        dialog = new AlertDialog.Builder(getActivity()).create();
        View v = View.inflate(getContext(), R.layout.dialog_xhf_r1001, null);
        dialog.setView(v, 0, 0, 0, 0);
        ImageView img = v.findViewById(R.id.dialog_xhf_img);
        TextView messageText = v.findViewById(R.id.dialog_xhf_tv1);
        dialogCountView = v.findViewById(R.id.dialog_xhf_tv2);
        Button btnNo = v.findViewById(R.id.dialog_xhf_no);
        btnNo.setVisibility(View.GONE);
        Button btnYes = v.findViewById(R.id.dialog_xhf_ok);
        img.setImageResource(R.drawable.tips1);
        dialogCountView.setVisibility(View.GONE);
        btnYes.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        dialog.show();
    }

    /**
     * Loads the first page only when playback was already entered; otherwise nothing is requested
     * until a pull refresh runs enterPlaybackRefresh.
     */
    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        Log.i(TAG, "onActivityCreated: initFirstData");
        initFirstData();
    }

    /**
     * The host activity must implement OnFragmentInteractionListener; any other host makes
     * attaching throw a RuntimeException.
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

    @Override
    public void onClick(View v) {
        switch (v.getId()) {

            case R.id.download_bar_close:
                downloadBar.setVisibility(View.GONE);
                stopDownload();
                break;

            case R.id.download_control:
                pauseDownload();
                break;

            // downloadedCount is reset before the guard, so an ignored click still resets it; an
            // empty selection or a download in flight ends here.
            case R.id.ib_download:
                downloadedCount = 0;
                if (selectedList == null || selectedList.size() == 0 || downloading) {
                    return;
                }
                // The dialog is built before downloadNext because downloadNext dismisses it when
                // every selected file is already on the device.
                showDownloadDialog();
                downloadNext();
                break;

            case R.id.ib_delete:
                showDeleteDialog();
                break;

            case R.id.tv_cancel_select:
                exitSelectMode();
                break;

            // This button switches between the two cameras' file lists.
            case R.id.tv_select_all:
                switchCamera();
                break;
        }
    }

    /**
     * EventBus registration here pairs with the unregister in onDetach, and mainHandler must exist
     * before any delayed runnable is posted.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        EventBus.getDefault().register(this);
        mainHandler = new Handler(Looper.getMainLooper());
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // initData runs before initView because the adapter is constructed with listData and the
        // click listeners use selectedList.
        View view = inflater.inflate(R.layout.fragment_capture_photo, container, false);
        initData();
        initView(view);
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
        mainHandler.removeCallbacks(delayedOpenDetails);
        mainHandler.removeCallbacks(delayedPageLoader);
        EventBus.getDefault().unregister(this);
    }

    /**
     * Action 0 records the removal in listDeleted; the grid is not redrawn here, and onResume
     * rebuilds it when this screen shows again.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventDeleteFile(DeleteFileEvent event) {
        removeFromList(event.file, 0);
        LogUtils.log("Capture Photo onEventDeleteFile:" + new Gson().toJson(event.file));
    }

    /**
     * Matches by file name and updates only the first match: the item is marked downloaded and its
     * filePath is replaced with the path from the event.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventDownloadFile(DownloadFileEvent event) {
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
     * Stops background work while hidden: thumbnail tasks, a running delete, the auto-load
     * spinner, an active download and a pending delayed page load.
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
        if (loading) {
            recyclerView.setLoading(false);
        }
        if (downloading) {
            stopDownload();
        }
        if (downloading) {
            stopDownload();
        }
        mainHandler.removeCallbacks(delayedPageLoader);
        LogUtils.log("==============cycle fag pause");
    }

    /**
     * Rebuilds the grid from the files already listed, so download marks are checked again against
     * pictureDir without a network request.
     */
    @Override
    public void onResume() {
        super.onResume();
        refreshList();
    }

    /**
     * loading is raised before the request so clicks are ignored; loadFirstPage clears it on its
     * early return or in the request's onAfter.
     */
    private void reloadData() {
        loading = true;
        loadFirstPage(6, cameraId);
    }

    /**
     * Regroups the current files by date, recomputes their download status from disk and hands the
     * new list to the adapter.
     */
    private void refreshFilterList() {
        ArrayList<FileBrowser> filterList = filterFileBrowsers();
        ArrayList<ListItem> newList = new ArrayList<>();
        FileOperation.getInstance().addGroupedByDate(filterList, newList);
        updateDownloadStatus(newList);
        mediaAdapter.refreshData(newList);
    }

    /**
     * Clears selectedList first, so calling it twice does not add any file twice; selectedPaths is
     * left unchanged.
     */
    private void selectAll() {
        selectedList.clear();
        selectMode = true;
        for (ListItem item : listData) {
            if (item instanceof FileBrowser) {
                FileBrowser browser = (FileBrowser) item;
                browser.showSelector = true;
                browser.selector = true;
                selectedList.add(browser);
            }
        }
        mediaAdapter.notifyDataSetChanged();
    }

    /**
     * Shows a progress dialog with only a cancel button; with one file the count line is hidden,
     * with several totalDownloadCount is set and the count shows "(0/N)...". Back presses do not
     * close it.
     */
    private void showDownloadDialog() {
        if (selectedList.size() == 0) {
            return;
        }
        dialog = new AlertDialog.Builder(getActivity()).create();
        View v = View.inflate(getContext(), R.layout.dialog_xhf_r1001, null);
        dialog.setView(v, 0, 0, 0, 0);
        ImageView img = v.findViewById(R.id.dialog_xhf_img);
        dialogTipView = v.findViewById(R.id.dialog_xhf_tv1);
        dialogCountView = v.findViewById(R.id.dialog_xhf_tv2);
        Button btnNo = v.findViewById(R.id.dialog_xhf_no);
        Button btnYes = v.findViewById(R.id.dialog_xhf_ok);

        if (selectedList.size() == 1) {
            dialogTipView.setText(R.string.xhf_down_tips);
            dialogCountView.setVisibility(View.GONE);
        } else {
            dialogTipView.setText(R.string.xhf_down_tips);
            totalDownloadCount = selectedList.size();
            dialogCountView.setText("(" + downloadedCount + "/" + selectedList.size() + ")...");
        }
        btnYes.setVisibility(View.GONE);
        btnNo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                // Cancels only a transfer that is still running, and sets downloadCancelled so
                // that file's onError clears its waiting mark.
                if (downloading && !downloadFinished) {
                    OkHttpUtils.getInstance().cancelTag(downloadTag);
                    downloadCancelled = true;
                }
                // Exiting select mode also empties selectedList, which is the download queue, so
                // no further file starts after this one.
                mainHandler.removeCallbacks(delayedPageLoader);
                exitSelectMode();
            }
        });
        dialog.setCancelable(false);
        dialog.show();

    }

    /**
     * Leaves select mode first so files chosen for one camera are not kept after the list is
     * reloaded; cameraId toggles 0 to 1 and 1 to 0, any other value stays. The host activity must
     * be a CaptureFileBrowserActivity for the title update.
     */
    private void switchCamera() {
        exitSelectMode();
        if (cameraId == 0) {
            cameraId = 1;
        } else if (1 == cameraId) {
            cameraId = 0;
        }
        Log.i(TAG, "changeToRearFile: mCameraId---" + cameraId);
        ((CaptureFileBrowserActivity) getActivity()).updateTitleByCamera(cameraId);
        reloadData();
    }

    /**
     * Shows every file's checkbox without selecting any; callers add the selection themselves.
     */
    public void showSelectors() {
        selectMode = true;
        for (ListItem item : listData) {
            if (item instanceof FileBrowser) {
                FileBrowser browser = (FileBrowser) item;
                browser.showSelector = true;
            }
        }
        mediaAdapter.notifyDataSetChanged();
    }

    /**
     * Clearing selectedList also empties the download and delete queues, so a chain in progress
     * stops once its current request ends.
     */
    private void exitSelectMode() {
        selectMode = false;
        selectedList.clear();
        toolBar.setVisibility(View.GONE);
        for (ListItem item : listData) {
            if (item instanceof FileBrowser) {
                FileBrowser browser = (FileBrowser) item;
                browser.showSelector = false;
                browser.selector = false;
            }
        }
        mediaAdapter.notifyDataSetChanged();
    }

    /**
     * Confirming starts the delete chain with the first selected file; deleteFile's onAfter moves
     * on to the rest one by one.
     */
    private void showDeleteDialog() {
        if (selectedList.size() == 0) {
            return;
        }
        dialog = new AlertDialog.Builder(getActivity()).create();
        View v = View.inflate(getContext(), R.layout.dialog_xhf_r1001, null);
        dialog.setView(v, 0, 0, 0, 0);
        ImageView img = v.findViewById(R.id.dialog_xhf_img);
        TextView messageText = v.findViewById(R.id.dialog_xhf_tv1);
        dialogCountView = v.findViewById(R.id.dialog_xhf_tv2);
        Button btnNo = v.findViewById(R.id.dialog_xhf_no);
        Button btnYes = v.findViewById(R.id.dialog_xhf_ok);

        img.setImageResource(R.drawable.delete_icon);
        messageText.setText(R.string.xhf_delete_tips);
        dialogCountView.setVisibility(View.GONE);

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

    private void downloadNext() {
        // A value under 10 from StorageUtils.getAvailableSize stops the run with a toast before
        // anything is requested.
        long remainingSpace = StorageUtils.getAvailableSize();
        if (remainingSpace < 10L) {
            showShortToast(appContext.getString(R.string.rem_sdcard_memory_not_enough));
            stopDownload();
            return;
        }
        // files that are already downloaded are skipped
        for (int i = selectedList.size() - 1; i >= 0; --i) {
            // Walking backward keeps indexes still to be visited valid while entries are removed.
            FileBrowser browser = selectedList.get(i);
            if (browser.downLoadStatus == 1) {
                browser.selector = false;
                selectedList.remove(i);
            }
        }
        mediaAdapter.notifyDataSetChanged();
        // When every selected file is already downloaded, the dialog closes with a toast and no
        // request is sent; without a dialog the method returns silently.
        if (selectedList.size() == 0) {
            if (dialog != null) {
                dialog.dismiss();
                ToastUtils.show(getContext(), getString(R.string.xhf_already_down), Toast.LENGTH_SHORT);
            }
            return;
        }
        // Every remaining file is marked as waiting so the grid shows it as queued before its
        // turn.
        for (FileBrowser browser : selectedList) {
            browser.isWaitForDownload = true;
            browser.isDownloading = false;
            Log.i(TAG, "download: " + browser.fileName + ",path---" + browser.filePath);
        }
        // The head of the queue is downloaded; its onAfter removes it, so the next call picks the
        // following file.
        currentBrowser = selectedList.get(0);
        downloadTag = "tag_download_0";
        downloadFile(downloadTag, currentBrowser.filePath, AppEnvironment.pictureDir);
    }

    /**
     * Acts only while a transfer is running; nothing in this class resumes it from the control
     * button.
     */
    private void pauseDownload() {
        if (downloading) {
            stopDownload();
        }
    }

    /**
     * Resets the bar to its stopped look and cancels requests tagged downloadTag; the queue in
     * selectedList is left as it is.
     */
    private void stopDownload() {
        downloading = false;
        downloadPaused = true;
        progressBar.setVisibility(View.GONE);
        downloadControlButton.setImageResource(R.drawable.download2);
        OkHttpUtils.getInstance().cancelTag(downloadTag);
    }

    /**
     * Shows the download bar with its progress bar and pause icon, then starts the next queued
     * file.
     */
    private void startDownload() {
        downloadPaused = false;
        downloadBar.setVisibility(View.VISIBLE);
        progressBar.setVisibility(View.VISIBLE);
        downloadControlButton.setImageResource(R.drawable.pause);
        downloadNext();
    }

    /**
     * Stops the heartbeat request and asks the recorder to enter playback. A reply containing "OK"
     * stores "c_model" as "m_playback", sets playbackEntered and loads the first page; errors are
     * only logged, so playbackEntered stays false.
     */
    private void enterPlaybackRefresh() {
        OkHttpUtils.getInstance().cancelTag("heartbeat");
        RequestManager.getInstance().enterPlayback(DvrApp.getInstance().getApplicationContext(), new StringCallback() {
            @Override
            public void onAfter() {
                super.onAfter();
            }

            @Override
            public void onError(Call call, Exception e) {
                Log.i(TAG, "onError: enterPlaybackRefresh---" + e.getMessage());
            }

            @Override
            public void onResponse(String response) {
                if (response != null && response.contains("OK")) {
                    PreferenceUtils.putString(DvrApp.getInstance().getApplicationContext(), "c_model", "m_playback");
                    playbackEntered = true;
                    reloadData();
                }
            }
        });
    }

    /**
     * Copies the FileBrowser entries of listData in their current order, dropping every other kind
     * of entry.
     */
    private ArrayList<FileBrowser> filterFileBrowsers() {
        ArrayList<FileBrowser> filterList = new ArrayList<>();
        for (int i = 0; i < listData.size(); i++) {
            ListItem item = listData.get(i);
            if (item instanceof FileBrowser) {
                FileBrowser browser = (FileBrowser) item;
                filterList.add(browser);
                Log.i(TAG, "filterFileBrowser: ---" + browser.filePath);
            }
        }
        Log.i(TAG, "filterFileBrowser: filterList---" + filterList.size());
        return filterList;
    }

    /**
     * Returns null for both a null and an empty list, so callers need only a null check.
     */
    public static List<FileBrowser> getPendingMediaList() {
        if (pendingMediaList == null || pendingMediaList.size() <= 0) {
            return null;
        }
        return pendingMediaList;
    }

    /**
     * Creates the lists shared by the adapter and the click handlers, and caches the application
     * context used by later callbacks.
     */
    private void initData() {
        listData = new ArrayList<>();
        selectedList = new ArrayList<>();
        selectedPaths = new ArrayList<>();
        pendingList = new ArrayList<>();

        appContext = DvrApp.getInstance().getApplicationContext();

        wifiManager = (WifiManager) appContext.getSystemService(Context.WIFI_SERVICE);
    }

    /**
     * Same rebuild as refreshFilterList: group the current files by date, recompute download
     * status, hand the result to the adapter.
     */
    private void refreshList() {
        ArrayList<ListItem> newList = new ArrayList<>();
        ArrayList<FileBrowser> filterList = filterFileBrowsers();
        FileOperation.getInstance().addGroupedByDate(filterList, newList);
        updateDownloadStatus(newList);
        mediaAdapter.refreshData(newList);
    }

    private void refreshWithPending() {
        ArrayList<ListItem> newList = new ArrayList<>();
        ArrayList<FileBrowser> filterList = filterFileBrowsers();
        filterList.addAll(pendingList);
        pendingList.clear();
        FileOperation.getInstance().addGroupedByDate(filterList, newList);
        updateDownloadStatus(newList);
        mediaAdapter.refreshData(newList);
    }

    /**
     * Public entry point for the first load; without entered playback it only logs.
     */
    public void initFirstData() {
        if (playbackEntered) {
            reloadData();
        } else {
            Log.i(TAG, "initFirstData: enterSuccess---" + playbackEntered);
        }
    }

    public void showToolBar() {
        toolBar.setVisibility(View.VISIBLE);
    }

    /**
     * Appends a later page. A full page (at least pageSizeCurrent items) advances pageIndex. An
     * empty or short page ends paging and sets STATE_LOADING_DONE.
     */
    private void parseMorePage(String response) {
        ListParser listParser = new ListParser(DvrApp.getInstance().getApplicationContext());
        ByteArrayInputStream input = null;
        try {
            input = new ByteArrayInputStream(response.getBytes("UTF-8"));
            ArrayList<FileBrowser> fileList = listParser.parse(input);
            // Example with pageSizeCurrent 10: a page of 10 files moves pageIndex from 1 to 2,
            // while a page of 7 sets noMoreData and shows the done footer.
            if (fileList != null && !fileList.isEmpty() && fileList.size() >= pageSizeCurrent) {
                ++pageIndex;
            } else {
                noMoreData = true;
                mediaAdapter.setFooterState(DvrMediaAdapter.STATE_LOADING_DONE);
            }
            // Drops files whose name is already listed, so a page whose offset overlaps earlier
            // results does not add duplicate cells.
            removeExisting(fileList);
            addPendingItems(fileList);
            // Scrolls back to where the new page begins, e.g. with 25 entries and pageSizeCurrent
            // 10 to position 15; no scroll happens once paging has ended.
            if (listData.size() > pageSizeCurrent && !noMoreData) {
                recyclerView.smoothScrollToPosition(listData.size() - pageSizeCurrent);
            }
            LogUtils.log("listData size = " + listData.size());
            LogUtils.log("more page list size = " + fileList.size());
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (input != null) {
                try {
                    input.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * Merges the new page with the files already listed through addGroupedByDateSorted, then
     * recomputes download marks before handing the list to the adapter.
     */
    private void addPendingItems(ArrayList<FileBrowser> fileList) {
        ArrayList<ListItem> newList = new ArrayList<>();
        ArrayList<FileBrowser> filterList = filterFileBrowsers();
        FileOperation.getInstance().addGroupedByDateSorted(fileList, filterList, newList);
        updateDownloadStatus(newList);
        mediaAdapter.refreshData(newList);
    }


    /**
     * Returns a new fragment whose cameraId field starts at 0.
     */
    public static CapturePhotoFragment newInstance(int cameraId) {
        CapturePhotoFragment fragment = new CapturePhotoFragment();
        return fragment;
    }

    /**
     * With dvrPlayBackMode "1", the camera switch button and its divider are hidden.
     */
    private void initView(View view) {
        // Any value other than "1" shows the camera switch button and its divider.
        if ("1".equals(DvrApp.dvrPlayBackMode)) {
            view.findViewById(R.id.tv_select_all).setVisibility(View.GONE);
            view.findViewById(R.id.view_line1).setVisibility(View.GONE);
        } else {
            view.findViewById(R.id.tv_select_all).setVisibility(View.VISIBLE);
            view.findViewById(R.id.view_line1).setVisibility(View.VISIBLE);
        }
        toolBar = view.findViewById(R.id.share_tool_bar);
        downloadButton = view.findViewById(R.id.ib_download);
        deleteButton = view.findViewById(R.id.ib_delete);
        cancelSelectButton = view.findViewById(R.id.tv_cancel_select);
        selectAllButton = view.findViewById(R.id.tv_select_all);
        downloadButton.setOnClickListener(this);
        deleteButton.setOnClickListener(this);
        cancelSelectButton.setOnClickListener(this);
        selectAllButton.setOnClickListener(this);
        downloadBar = view.findViewById(R.id.download_bar);
        downloadBar.setVisibility(View.GONE);
        dataCountView = view.findViewById(R.id.data_count);
        progressBar = view.findViewById(R.id.progressBar);
        downloadTipView = view.findViewById(R.id.download_tip);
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
        mediaAdapter = new DvrMediaAdapter(listData, DvrApp.getInstance().getApplicationContext(), new DvrMediaAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(View view, int position, final FileBrowser browser) {
                // Clicks do nothing while a delete chain or a list request is running; any other
                // click first stops a download in flight.
                if (deleting || loading) {
                    return;
                }
                if (downloading) {
                    stopDownload();
                }
                if (selectMode) {
                    // In select mode a click toggles the file and adds or removes it in both
                    // selectedList and selectedPaths.
                    browser.selector = !browser.selector;
                    mediaAdapter.notifyItemChanged(position);
                    if (browser.selector) {
                        selectedList.add(browser);
                        selectedPaths.add(browser.filePath);
                        Log.i(TAG, "onItemClick: photo路径---" + browser.filePath);
                    } else {
                        selectedList.remove(browser);
                        selectedPaths.remove(browser.filePath);
                    }
                } else {
                    // Outside select mode, the current files become the image list for the details
                    // screen, and the clicked file's index in it, found by filePath, becomes the
                    // starting position.
                    ArrayList<FileBrowser> localMediaFileList = new ArrayList<>();
                    int imageIndex = indexOfBrowser(localMediaFileList, browser);
                    pendingMediaList = localMediaFileList;
                    imagePosition = imageIndex;
                    BaseActivity.activityVisible = false;
                    // When a request holds previewActive, the details screen opens after a 3000 ms
                    // delay instead of at once.
                    if (DvrApp.previewActive) {
                        // a request is still running, open the details a little later
                        mainHandler.postDelayed(delayedOpenDetails, 3 * 1000);
                    } else {
                        CaptureFileBrowserActivity.autoExitOnPause = false;
                        Intent intent = new Intent(getActivity(), ImageDetailsActivity.class);
                        intent.putExtra("image_position", imageIndex);
                        intent.putExtra("image_type", "net-wifi");
                        Log.i(TAG, "onItemClick: image_position---" + imageIndex);
                        Log.i(TAG, "onItemClick: localMediaFileList---" + localMediaFileList.size());
                        intent.putExtra("dir", AppEnvironment.pictureDir);
                        // Started for a result with request code 1001.
                        startActivityForResult(intent, 1001);
                        listDeleted = false;
                    }
                }
            }
        });
        mediaAdapter.setOnItemLongClickListener(new DvrMediaAdapter.OnItemLongClickListener() {
            @Override
            public void onItemLongClick(View view, int position, FileBrowser browser) {
                // A long click enters select mode and toggles the pressed file; when that leaves
                // nothing selected, select mode ends, otherwise the action bar is shown.
                if (deleting || loading) {
                    return;
                }
                if (downloading) {
                    stopDownload();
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
                    exitSelectMode();
                } else {
                    showToolBar();
                }
            }
        });
        // Two columns: view types 1 and 3 get a span of 2 and all other types a span of 1.
        mediaAdapter.setViewMode(2);
        GridLayoutManager gridLayoutManager = new GridLayoutManager(DvrApp.getInstance().getApplicationContext(), 2);
        gridLayoutManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
            @Override
            public int getSpanSize(int position) {
                int mode = mediaAdapter.getItemViewType(position);
                int span = 1;
                // view types 1 and 3 take the whole row
                if (mode != 2) {
                    if (mode == 1 || mode == 3) {
                        span = 2;
                    }
                }
                return span;
            }
        });
        recyclerView.setLayoutManager(gridLayoutManager);
        recyclerView.setAdapter(mediaAdapter);
        // Pull-up waits 1000 ms before loading the next page; pull-down waits 1500 ms and reloads
        // only outside select mode and deletes, entering playback first when needed. Both finish
        // their animation whatever happened.
        refreshLayout.setOnRefreshListener(new RefreshListenerAdapter() {
            @Override
            public void onLoadMore(TwinklingRefreshLayout refreshLayout) {
                super.onLoadMore(refreshLayout);
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        loadNextPage(6, cameraId);
                        refreshLayout.finishLoadmore();
                    }
                }, 1000);
            }

            @Override
            public void onRefresh(TwinklingRefreshLayout refreshLayout) {
                super.onRefresh(refreshLayout);
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        if (!selectMode && !deleting) {
                            if (playbackEntered) {
                                reloadData();
                            } else {
                                enterPlaybackRefresh();
                            }
                        }
                        refreshLayout.finishRefreshing();
                    }
                }, 1500);
            }

            @Override
            public void onFinishRefresh() {
                super.onFinishRefresh();
                refreshHeader.setLastUpdateTime();
            }
        });
        recyclerView.setOnLoadListener(new AutoLoadRecyclerView.OnLoadListener() {
            @Override
            public void onLoad() {
                // Auto-loading is off after the last page and in select mode; while another
                // request holds previewActive this trigger is dropped and the spinner cleared
                // rather than queued.
                if (!noMoreData && !selectMode) {

                    if (DvrApp.previewActive) {
                        recyclerView.setLoading(false);
                        loading = false;
                        return;
                    }
                    // Shows the loading footer at once, but the request goes out one second later
                    // through delayedPageLoader.
                    mediaAdapter.setFooterState(DvrMediaAdapter.STATE_LOADING);
                    recyclerView.setLoading(true);
                    loading = true;
                    mainHandler.postDelayed(delayedPageLoader, 1000);
                    Log.i(TAG, "onLoad: 下载更多");
                }
            }
        });
    }

    /**
     * Fills the caller's list with the current files as a side effect and returns the clicked
     * file's index in it by filePath, or -1 when no file has that path.
     */
    private int indexOfBrowser(ArrayList<FileBrowser> localMediaFileList, FileBrowser browser) {
        for (ListItem listItem : listData) {
            if (listItem instanceof FileBrowser) {
                localMediaFileList.add((FileBrowser) listItem);
            }
        }
        for (int i = 0; i < localMediaFileList.size(); i++) {
            if (localMediaFileList.get(i).filePath.equals(browser.filePath)) {
                return i;
            }
        }
        return -1;
    }

    /**
     * Removes the first entry whose filePath matches. Action 0 comes from EventBus deletes and
     * sets listDeleted; the delete chain passes 1 and leaves the flag alone.
     */
    private void removeFromList(FileBrowser browser, int action) {
        int position = -1;
        for (int i = 0; i < listData.size(); i++) {
            ListItem item = listData.get(i);
            if (item instanceof FileBrowser && (((FileBrowser) item).filePath).equals(browser.filePath)) {
                position = i;
                break;
            }
        }
        if (position >= 0 && listData.size() > 0) {
            listData.remove(position);
            if (action == 0) {
                listDeleted = true;
                LogUtils.log("1. ListData isDeleted:" + listDeleted);
            }
        }

    }

    /**
     * Iterates backward so removing an entry does not skip the one after it.
     */
    private void removeExisting(ArrayList<FileBrowser> added) {
        for (int i = added.size() - 1; i >= 0; --i) {
            FileBrowser browser = added.get(i);
            if (containsFileName(browser)) {
                added.remove(i);
            }
        }
    }

    /**
     * Returns at once while another request holds previewActive, clearing loading so the flag set
     * by reloadData does not stay up. Three clientId values force type 2; every other client sends
     * the requested action. The request starts at offset 0 with pageSize items under the
     * "load_data" tag.
     */
    private void loadFirstPage(int action, final int cameraId) {
        Log.i(TAG, "loadFirstPage: type---" + action);
        if (DvrApp.previewActive) {
            loading = false;
            return;
        }
        int type = 0;
        OkHttpUtils.getInstance().cancelTag("heartbeat");
        DvrApp.previewActive = true;
        if ("D100_F480_I6_AR".equals(DvrApp.clientId) || "AE-DC4328-K5".equals(DvrApp.clientId)|| "OL_SSC8629Q_SP32".equals(DvrApp.clientId)) {
            type = 2;
        } else {
            type = action;
        }

        RequestManager.getInstance().getFileList(DvrApp.getInstance().getApplicationContext(), type, 0, pageSize, new StringCallback() {
            @Override
            public void onAfter() {
                // Runs after success or failure, so loading and previewActive are always released
                // for this request.
                super.onAfter();
                loading = false;
                DvrApp.previewActive = false;
            }

            @Override
            public void onBefore(Request request) {
                super.onBefore(request);
                DvrApp.previewActive = true;
            }

            @Override
            public void onError(Call call, Exception e) {
                // A failed request only logs, and the grid keeps its previous contents.
                Log.i(TAG, "onError: exception---" + e.getMessage());
            }

            @Override
            public void onResponse(String response) {
                LogUtils.log(response);
                // Replies that contain the recorder's "404 Not Found" page are ignored like
                // errors.
                if (response != null && !response.contains("<html><body><h1>404 Not Found</h1></body></html>")) {
                    parseFirstPage(response, 200);
                    DvrApp.previewActive = false;
                }
            }
        }, "load_data", cameraId);

    }


    /**
     * Builds the list from the first page. A page shorter than pageSize means there is nothing
     * more to load. Any first page sets pageIndex to 1, so the next request starts at offset
     * pageSize.
     */
    private void parseFirstPage(String s, int code) {
        ListParser listParser = new ListParser(DvrApp.getInstance().getApplicationContext());
        FileOperation fileOperation = FileOperation.getInstance();
        ArrayList<ListItem> newList = new ArrayList<>();
        ByteArrayInputStream input = null;
        try {
            input = new ByteArrayInputStream(s.getBytes("UTF-8"));
            ArrayList<FileBrowser> fileList = listParser.parse(input);
            // Duplicates are removed before grouping; the size test below still uses the raw
            // parsed count.
            ArrayList<FileBrowser> total = fileOperation.distinctImages(fileList);
            Log.i(TAG, "onSuccessResponse: total---" + total.size());
            // The null second argument means there are no earlier files to merge with, so the grid
            // shows only this page.
            fileOperation.addGroupedByDateSorted(total, null, newList);
            Log.i(TAG, "onSuccessResponse: all size---" + newList.size());
            updateDownloadStatus(newList);
            mediaAdapter.refreshData(newList);
            // With pageIndex 1 the next request starts at 10 * (1 - 1) + 10 = 10, right after this
            // page.
            pageIndex = 1;
            noMoreData = false;
            // Example with pageSize 10: a first page of 7 files sets noMoreData, so scrolling to
            // the end requests nothing more.
            if (fileList.size() < pageSize) {
                noMoreData = true;
                // STATE_LOADING_DONE is shown only when the list fills at least one page. Shorter
                // lists get STATE_HIDDEN.
                if (listData.size() >= pageSize) {
                    mediaAdapter.setFooterState(DvrMediaAdapter.STATE_LOADING_DONE);
                } else {
                    mediaAdapter.setFooterState(DvrMediaAdapter.STATE_HIDDEN);
                }
            }
            LogUtils.log("first page size = " + fileList.size());
            LogUtils.log("listData size = " + listData.size());
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (input != null) {
                try {
                    input.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }

    }

    /**
     * Like loadFirstPage it returns while previewActive is set, here also stopping the spinner.
     * Example with both sizes at 10 and pageIndex 2: from = 10 * (2 - 1) + 10 = 20, asking for
     * items 20 to 29.
     */
    private void loadNextPage(int action, final int cameraId) {
        if (DvrApp.previewActive) {
            recyclerView.setLoading(false);
            loading = false;
            return;
        }
        int type = 0;
        int from = pageSizeCurrent * (pageIndex - 1) + pageSize;
        OkHttpUtils.getInstance().cancelTag("heartbeat");
        DvrApp.previewActive = true;
        if ("D100_F480_I6_AR".equals(DvrApp.clientId) || "AE-DC4328-K5".equals(DvrApp.clientId)|| "OL_SSC8629Q_SP32".equals(DvrApp.clientId)) {
            type = 2;
        } else {
            type = action;
        }

        RequestManager.getInstance().getFileList(DvrApp.getInstance().getApplicationContext(), type, from, pageSizeCurrent, new StringCallback() {
            @Override
            public void onBefore(Request request) {
                super.onBefore(request);
                DvrApp.previewActive = true;
            }

            @Override
            public void onAfter() {
                // Releases the loading flags and hides the footer whether the page arrived or
                // failed.
                super.onAfter();
                loading = false;
                recyclerView.setLoading(false);
                DvrApp.previewActive = false;
                mediaAdapter.setFooterState(DvrMediaAdapter.STATE_HIDDEN);
            }

            @Override
            public void onError(Call call, Exception e) {

            }

            @Override
            public void onResponse(String response) {
                LogUtils.log(response);
                if (response != null && !response.contains("<html><body><h1>404 Not Found</h1></body></html>")) {
                    parseMorePage(response);
                    DvrApp.previewActive = false;
                }
            }
        }, "load_data", cameraId);
        LogUtils.log("page =" + pageIndex + ",from=" + from);

    }

    /**
     * Compares by fileName, not by path, so files with the same name count as present wherever
     * they are stored.
     */
    private boolean containsFileName(FileBrowser browser) {
        boolean contains = false;
        for (int i = 0; i < listData.size(); i++) {
            ListItem item = listData.get(i);
            if (item instanceof FileBrowser && ((FileBrowser) item).fileName.equals(browser.fileName)) {
                contains = true;
                break;
            }
        }

        return contains;
    }


    public void onFragmentResult(Uri uri) {
        if (listener != null) {
            listener.onFragmentInteraction(uri);
        }
    }

    /**
     * Only entries of itemType 2 are treated as files. The part of filePath from its last "/" is
     * appended to pictureDir, e.g. "/SD/Photo/a.jpg" becomes pictureDir + "/a.jpg"; a path with no
     * "/" is appended whole. An existing local file sets status 1 and mLocalPath, otherwise status
     * 0 and an empty mLocalPath.
     */
    private void updateDownloadStatus(ArrayList<ListItem> data) {
        for (int i = 0; i < data.size(); i++) {
            if (data.get(i).itemType == 2) {
                FileBrowser updated = (FileBrowser) data.get(i);
                String filePath = updated.filePath;
                if (TextUtils.isEmpty(filePath) || filePath.indexOf("/") == -1) {

                } else {
                    filePath = filePath.substring(filePath.lastIndexOf("/"));
                }
                String localPath = AppEnvironment.pictureDir + filePath;
                File newFile = new File(localPath);
                if (newFile.exists()) {
                    updated.setDownloadStatus(1);
                    updated.mLocalPath = localPath;
                } else {
                    updated.setDownloadStatus(0);
                    updated.mLocalPath = "";
                }
                // Keeps checkboxes visible on rebuilt items while select mode is on.
                if (selectMode) {
                    updated.showSelector = true;
                } else {
                    updated.showSelector = false;
                }
            }
        }
    }

    private void downloadFile(final String tag, final String url, final String path) {
        String fileName = FileUtils2.getFileName(url);
        // The local name is taken from the URL, so the file lands in pictureDir under its remote
        // name.
        currentSavePath = path + File.separator + fileName;
        Log.i(TAG, "downloadVideo: currentDownloadFileBrowserSavePath---" + currentSavePath);
        // A name that resolves outside the target directory, e.g. one containing "../", is not
        // fetched; the file is dropped from the queue and the run continues with the next file or
        // ends as if complete.
        if (!isInsideDir(path, currentSavePath)) {
            currentBrowser.isDownloading = false;
            currentBrowser.isWaitForDownload = false;
            currentBrowser.selector = false;
            selectedList.remove(currentBrowser);
            mediaAdapter.notifyDataSetChanged();
            if (selectedList.size() > 0) {
                downloadNext();
            } else {
                exitSelectMode();
                downloadHandler.sendEmptyMessage(2);
            }
            return;
        }
        OkHttpUtils.getInstance().cancelTag("heartbeat");
        // The request carries the tag so stopDownload and the dialog's cancel button can cancel
        // it; the callback writes the body to path/fileName.
        OkHttpUtils.get().url(url).tag(tag).build().execute(new FileCallBack(path, fileName) {
            @Override
            public void onResponse(File response) {
                currentBrowser.isDownloading = false;
                currentBrowser.isWaitForDownload = false;
                currentBrowser.selector = false;
                currentBrowser.downLoadStatus = 1;
                mediaAdapter.notifyDataSetChanged();
            }

            @Override
            public void inProgress(float progress, long total) {
                // progress is a fraction; 0.456 becomes 45. The grid redraws only when the whole
                // percent changes, but the dialog gets every update.
                int p = (int) (progress * 100);
                if (lastProgress != p) {
                    currentBrowser.progress = p;
                    mediaAdapter.notifyDataSetChanged();
                }
                Message msg = downloadHandler.obtainMessage();
                msg.what = 3;
                msg.obj = p;
                downloadHandler.sendMessage(msg);

                lastProgress = p;
                downloading = true;
            }

            @Override
            public void onAfter() {
                super.onAfter();
                downloadFinished = true;
                downloading = false;
                lastProgress = 0;
                selectedList.remove(currentBrowser);
                downloadHandler.sendEmptyMessage(1);
                File file = new File(currentSavePath);
                // publish the downloaded picture to the gallery
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                    // From Android Q on, the picture is copied into a new MediaStore image entry
                    // under DCIM; older versions ask the media scanner to index the file where it
                    // is.
                    ContentValues values = new ContentValues();
                    values.put(MediaStore.Images.Media.DISPLAY_NAME, file.getName());
                    values.put(MediaStore.Images.Media.MIME_TYPE, "image/jpeg");
                    values.put(MediaStore.Images.Media.RELATIVE_PATH, Environment.DIRECTORY_DCIM);
                    ContentResolver resolver = appContext.getContentResolver();
                    Uri uri = resolver.insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
                    if (uri == null) return;
                    try (OutputStream os = resolver.openOutputStream(uri);
                         FileInputStream fis = new FileInputStream(file)) {
                        FileUtils.copy(fis, os);
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                } else {
                    MediaScannerConnection.scanFile(appContext, new String[]{file.getAbsolutePath()}, new String[]{"image/jpeg"}, (path, uri) -> {
                    });
                }

                // Continue with the next queued file, or end select mode and send message 2 to
                // close the dialog and rebuild the grid.
                if (selectedList.size() > 0) {

                    downloadNext();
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
                currentBrowser.isDownloading = true;
                currentBrowser.isWaitForDownload = false;
                mediaAdapter.notifyDataSetChanged();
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
                mediaAdapter.notifyDataSetChanged();
            }
        });
    }

    /**
     * Compares canonical paths, so ".." segments and links are resolved first. A separator is
     * appended to the base so "/a/b" does not match "/a/bc/x"; the directory itself does not count
     * as inside, and an IOException gives false.
     */
    private static boolean isInsideDir(String dir, String target) {
        try {
            String base = new File(dir).getCanonicalPath();
            String resolved = new File(target).getCanonicalPath();
            String prefix = base.endsWith(File.separator) ? base : base + File.separator;
            return resolved.startsWith(prefix);
        } catch (IOException e) {
            return false;
        }
    }

    private void deleteFile(final FileBrowser browser) {
        // The remote path sent to the recorder starts at the first "/" found at or after index 15
        // of filePath.
        int index = browser.filePath.indexOf("/", 15);
        final String filePath = browser.filePath.substring(index);
        // Local copy expected from an earlier download of this file.
        final String localPath = AppEnvironment.pictureDir + File.separator + browser.fileName;
        OkHttpUtils.getInstance().cancelTag("heartbeat");
        // previewActive is raised so list requests wait while the delete runs.
        DvrApp.previewActive = true;
        RequestManager.getInstance().deleteFile(appContext, filePath, "del_tag", new StringCallback() {
            // Each call builds its own callback, so this flag belongs to one file: onError sets it
            // and onAfter reads it.
            private boolean failed;

            @Override
            public void onAfter() {
                super.onAfter();
                // A failed request keeps the row and the local copies. Otherwise a filePath that
                // is not an http URL is treated as a local file and deleted too, and the
                // downloaded copy in pictureDir is deleted only if it resolves inside it.
                if (!failed && !browser.filePath.startsWith("http")) {
                    FileUtils2.deleteFile(browser.filePath);
                }
                if (!failed && isInsideDir(String.valueOf(AppEnvironment.pictureDir), localPath)) {
                    FileUtils2.deleteFile(localPath);
                }
                // The file leaves the queue even when its delete failed, so the chain still
                // reaches the rest; the row is removed only on success, with action 1 so
                // listDeleted is untouched.
                selectedList.remove(browser);
                if (!failed) {
                    removeFromList(browser, 1);
                }
                // selected files are deleted one after another
                if (selectedList.size() > 0) {
                    mediaAdapter.notifyDataSetChanged();
                    deleteFile(selectedList.get(0));
                } else {
                    // After the last file, deleting is cleared, the grid is rebuilt from the
                    // remaining files and select mode ends.
                    deleting = false;
                    refreshFilterList();
                    exitSelectMode();
                }
                DvrApp.previewActive = false;
            }

            @Override
            public void onError(Call call, Exception e) {
                // Only marks the failure; all cleanup and the step to the next file happen in
                // onAfter.
                failed = true;
            }

            @Override
            public void onResponse(String response) {
                // The reply body is only logged; success is judged by the absence of onError.
                LogUtils.log("delSingleFile onResponse=" + response);
            }
        });
    }
}
