/*
 * Lists a device's event videos in a two-column grid, loaded through RequestManager in pages of 8
 * and then 6 entries and grouped by date, with pull-to-refresh and auto-load at the bottom. List
 * loads and deletes hold DvrApp.previewActive as a shared busy flag, and every device request
 * first cancels the "heartbeat" tag. Long press starts select mode, and selectedFiles then serves
 * as the queue for both downloads and deletes: each step takes the head entry and starts the next
 * from its completion callback. Download callbacks are posted to messageHandler, which drives the
 * progress dialog, transcodes each finished file to .mp4 with FFmpeg and registers it with the
 * gallery.
 */
package com.vallator.dvr.ui.device;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.res.AssetFileDescriptor;
import android.database.Cursor;
import android.net.Uri;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.Bundle;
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
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.Nullable;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.coder.ffmpeg.call.ICallBack;
import com.coder.ffmpeg.jni.FFmpegCommand;
import com.coder.ffmpeg.utils.FFmpegUtils;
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
import com.vallator.dvr.download.task.DownloadCallback;
import com.vallator.dvr.download.task.DownloadTask;
import com.vallator.dvr.event.DeleteFileEvent;
import com.vallator.dvr.event.DownloadFileEvent;
import com.vallator.dvr.ui.activity.JieChaoActivity;
import com.vallator.dvr.ui.fragment.OnFragmentInteractionListener;
import com.vallator.dvr.ui.ijk.VideoActivity;
import com.vallator.dvr.ui.widget.AutoLoadRecyclerView;
import com.vallator.dvr.ui.widget.SpaceItemDecoration;
import com.vallator.dvr.utils.FileUtils2;
import com.vallator.dvr.utils.LogUtils;
import com.vallator.dvr.utils.StorageUtils;
import com.vallator.dvr.utils.ToastUtils;
import com.tbruyelle.rxpermissions2.RxPermissions;
import com.zhy.http.okhttp.OkHttpUtils;
import com.zhy.http.okhttp.callback.StringCallback;

import dvr.oneed.com.ait_wifi_lib.api.FileOperation;
import dvr.oneed.com.ait_wifi_lib.api.ListParser;
import dvr.oneed.com.ait_wifi_lib.api.RequestManager;
import dvr.oneed.com.ait_wifi_lib.bean.FileBrowser;
import dvr.oneed.com.ait_wifi_lib.bean.ListItem;
import dvr.oneed.com.ait_wifi_lib.config.AppEnvironment;
import dvr.oneed.com.ait_wifi_lib.utils.PreferenceUtils;

import iknow.android.utils.e_2;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import okhttp3.Call;
import okhttp3.Request;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class ExigencyVideoFragment extends BaseFragment implements View.OnClickListener, DownloadCallback {
    private static final String TAG = "ExigencyVideoFragment";
    /**
     * switchCamera toggles cameraId between 0 and this value.
     */
    public static final int REAR_CAMERA_ID = 1;
    /**
     * Set by newInstance; being static, it is shared by every instance of the fragment rather than
     * kept per fragment.
     */
    private static int initialCameraId;
    private TwinklingRefreshLayout refreshLayout;
    SinaRefreshView refreshHeader;
    SinaFootView footView;
    /**
     * Set by the dialog's Cancel listener; once true, transcode progress no longer overwrites the
     * dialog text.
     */
    boolean isDownloadCancelled;
    private AutoLoadRecyclerView recyclerView;
    private SwipeRefreshLayout swipeRefreshLayout;
    public DvrMediaAdapter mediaAdapter;
    public boolean playbackMode;
    /**
     * Camera whose files are listed: 0 at start, REAR_CAMERA_ID after one switchCamera; it is
     * passed with every getFileList request.
     */
    private int cameraId = 0;
    /**
     * Rows shown by mediaAdapter, which is built over this same list; it mixes FileBrowser file
     * rows with other ListItem rows, so most loops here filter with instanceof before casting.
     */
    private ArrayList<ListItem> listData;
    /**
     * Ticked rows in tap order; downloads and deletes both consume it from index 0, so it doubles
     * as their work queue, and the same row objects also sit in listData.
     */
    private List<FileBrowser> selectedFiles;
    Context appContext;
    private WifiManager wifiManager;
    /**
     * Stays -1 until the first page comes back, then becomes 1 and grows by one for each full
     * later page. The next request offset comes from this value, so it only makes sense once the
     * first page has come.
     */
    private int pageIndex = -1;
    /**
     * The first request asks for 8 entries and each later one for 6; loadMoreData derives its
     * offset from both, e.g. pageIndex 2 gives 8 + 1 * 6 = 14.
     */
    private int firstPageSize = 8;
    private int pageSize = 6;

    /**
     * Set once a page comes back short; it stops auto-load at the bottom and keeps the footer at
     * LOADING_DONE.
     */
    private boolean isListEnd = false;
    private FileBrowser currentFile;

    /**
     * isSelecting shows checkboxes and blocks reloads; isDeleting blocks item taps and reloads
     * while a delete chain runs; isLoading blocks item taps while a page request is pending.
     */
    private boolean isSelecting = false;
    private boolean isDeleting = false;
    private boolean isLoading = false;
    /**
     * Set when a DeleteFileEvent removes a row, so onResume regroups the list; cleared when a row
     * is opened in the player.
     */
    private boolean isDeleted = false;


    /**
     * Last download percent, later reused as the last shown transcode percent; a value of at least
     * 100 at completion selects the transcode path.
     */
    private int downloadProgress = 0;
    private String downloadFileName;

    /**
     * True from MSG_DOWNLOAD_START until the file completes; while set, cancel, camera switch,
     * delete and a new download are ignored in onClick.
     */
    boolean isDownloading = false;
    private boolean isDownloadFinished = false;
    /**
     * Tells MSG_DOWNLOAD_STOP that the stop was asked for (Cancel, onPause or unticking the row),
     * so the row is not put back in the waiting state; the stop handler resets it.
     */
    boolean isDownloadInterrupted = false;

    DownloadTask downloader;
    /**
     * Where the DownloadTask writes, <savePath>/temp/<name>; the transcode reads from this path.
     */
    private String tempFilePath;
    private FileBrowser currentDownloadFile;
    /**
     * <savePath>/<name> of the current download; MSG_DOWNLOAD_STOP deletes any file at this path.
     */
    private String currentDownloadSavePath;
    /**
     * Set only to "tag_download_0"; it is passed to OkHttpUtils.cancelTag whenever the current
     * download is interrupted.
     */
    private String currentDownloadTag;

    private OnFragmentInteractionListener listener;
    private boolean isRefreshing = false;

    private View shareToolBar;
    private ImageButton downloadButton;
    private ImageButton deleteButton;
    private ImageButton cancelSelectButton;
    private ImageButton selectAllButton;
    /**
     * Main-looper handler created in onCreate; it runs the delayed loadMoreRunnable and the cancel
     * reset task, which is why onPause, onDetach and the Cancel listener remove loadMoreRunnable
     * from it.
     */
    Handler mainHandler;
    /**
     * Codes 7 to 10 come from the DownloadCallback methods; messageHandler also handles 1 (file
     * counter), 2 (close the dialog), 3 (plain percent) and 6 (transcode failed).
     */
    public final int MSG_DOWNLOAD_START = 7;
    public final int MSG_DOWNLOAD_PROGRESS = 8;
    public final int MSG_DOWNLOAD_STOP = 9;
    public final int MSG_DOWNLOAD_COMPLETE = 10;
    /**
     * One field shared by the tips, delete and download dialogs; whichever was shown last is the
     * one later dismissed.
     */
    AlertDialog dialog;
    TextView dialogText;
    private TextView dialogSubText;
    /**
     * Queue size when a multi-file download starts, used for the "(n/total)" counter; a
     * single-file download leaves it unchanged and keeps the sub text hidden.
     */
    private int totalDownloadCount;

    public ExigencyVideoFragment() {
    }

    /**
     * The camera id is kept in a static field, not in the fragment's arguments.
     */
    public static ExigencyVideoFragment newInstance(int cameraId) {
        ExigencyVideoFragment fragment = new ExigencyVideoFragment();
        initialCameraId = cameraId;
        return fragment;
    }

    /**
     * Reuses the shared dialog layout with only the OK button visible, which just dismisses it.
     */
    private void showTipsDialog() {
        dialog = new AlertDialog.Builder(getActivity()).create();
        @SuppressLint("ResourceType") View dialogView = View.inflate(getContext(), R.layout.dialog_xhf_r1001, null);
        dialog.setView(dialogView, 0, 0, 0, 0);
        ImageView dialogImg = dialogView.findViewById(R.id.dialog_xhf_img);
        TextView dialogTv1 = dialogView.findViewById(R.id.dialog_xhf_tv1);
        dialogSubText = dialogView.findViewById(R.id.dialog_xhf_tv2);
        dialogView.findViewById(R.id.dialog_xhf_no).setVisibility(View.GONE);
        Button btnYes = dialogView.findViewById(R.id.dialog_xhf_ok);
        dialogImg.setImageResource(R.drawable.tips1);
        dialogSubText.setVisibility(View.GONE);
        btnYes.setOnClickListener(v -> {
            dialog.dismiss();
        });
        dialog.show();
    }

    /**
     * Clears the selection first so rows of the previous camera are not left ticked, then toggles
     * 0 and REAR_CAMERA_ID, updates the host title and reloads; any other id is left as it is.
     */
    private void switchCamera() {
        clearSelection();
        if (cameraId == 0) {
            cameraId = REAR_CAMERA_ID;
        } else if (REAR_CAMERA_ID == cameraId) {
            cameraId = 0;
        }

        Log.i(TAG, "changeToRearFile: mCameraId---" + cameraId);
        ((DvrFileBrowserActivity) getActivity()).updateTitle(cameraId);
        refreshData();
    }

    /**
     * Only the first selected file is deleted here; deleteFile starts the next one from its own
     * completion, so the whole selection is deleted one request at a time.
     */
    private void showDeleteDialog() {
        if (selectedFiles.size() == 0) {
            return;
        }
        dialog = new AlertDialog.Builder(getActivity()).create();
        @SuppressLint("ResourceType") View dialogView = View.inflate(getContext(), R.layout.dialog_xhf_r1001, null);
        dialog.setView(dialogView, 0, 0, 0, 0);
        ImageView dialogImg = dialogView.findViewById(R.id.dialog_xhf_img);
        TextView dialogTv1 = dialogView.findViewById(R.id.dialog_xhf_tv1);
        dialogSubText = dialogView.findViewById(R.id.dialog_xhf_tv2);
        Button btnNo = dialogView.findViewById(R.id.dialog_xhf_no);
        Button btnYes = dialogView.findViewById(R.id.dialog_xhf_ok);
        dialogImg.setImageResource(R.drawable.delete_icon);
        dialogTv1.setText(R.string.xhf_delete_tips);
        dialogSubText.setVisibility(View.GONE);
        btnYes.setOnClickListener(v -> {
            dialog.dismiss();
            isDeleting = true;
            deleteFile(selectedFiles.get(0));
        });
        btnNo.setOnClickListener(v -> {
            dialog.dismiss();
        });
        dialog.show();
    }

    /**
     * Runs when a download starts and again after each file finishes, so each call takes
     * selectedFiles.get(0) as the next file after pruning files already stored locally.
     */
    private void downloadSelectedFiles() {
        Log.i(TAG, "download: 下载");

        // Walks backwards so remove(i) does not shift entries not yet visited; a file with a local
        // copy is unticked in the grid and dropped from the queue.
        for (int i = selectedFiles.size() - 1; i >= 0; i--) {
            FileBrowser file = selectedFiles.get(i);
            if (!TextUtils.isEmpty(file.mLocalPath)) {
                for (int j = 0; j < listData.size(); j++) {
                    if (listData.get(j) instanceof FileBrowser) {
                        FileBrowser row = (FileBrowser) listData.get(j);
                        // Matches by reference, since the queue holds the same row objects as
                        // listData.
                        if (file == row) {
                            row.showSelector = true;
                            row.selector = false;
                            mediaAdapter.notifyItemChanged(j);
                        }
                    }
                }
                selectedFiles.remove(i);
            }
        }

        mediaAdapter.notifyDataSetChanged();

        // Everything selected is already stored locally: the download dialog, opened just before
        // by onClick, is closed with a toast and nothing is fetched.
        if (selectedFiles.size() == 0) {

            if (dialog != null) {
                dialog.dismiss();
                ToastUtils.show(getContext(), getString(R.string.xhf_already_down), Toast.LENGTH_SHORT);
            }
            return;
        }

        // 维护statue
        for (FileBrowser clip : selectedFiles) {
            // Each remaining file waits until MSG_DOWNLOAD_START switches the head of the queue to
            // downloading.
            clip.isWaitForDownload = true;
            clip.isDownloading = false;

        }

        mediaAdapter.notifyDataSetChanged();// Let UI refresh current req.

        // The head of the queue is the file in progress; MSG_DOWNLOAD_COMPLETE removes it, so the
        // next call picks the following one. Files go to AppEnvironment.eventDir.
        currentDownloadFile = selectedFiles.get(0);
        currentDownloadTag = "tag_download_0";

        downloadVideo(currentDownloadTag, currentDownloadFile.filePath, AppEnvironment.eventDir);

    }

    /**
     * Cancels the heartbeat so it does not run alongside the mode switch. Only a reply containing
     * "OK" marks playback mode as entered, stores the mode and reloads. On error playbackMode
     * stays false, and the next pull-to-refresh tries again.
     */
    private void switchToPlaybackMode() {
        OkHttpUtils.getInstance().cancelTag("heartbeat");
        RequestManager.getInstance().switchToPlayback(DvrApp.getInstance().getApplicationContext(), new StringCallback() {
            @Override
            public void onAfter() {
                super.onAfter();

            }

            @Override
            public void onError(Call call, Exception e) {

            }

            @Override
            public void onResponse(String response) {
                if (response != null && response.contains("OK")) {
                    PreferenceUtils.putString(DvrApp.getInstance()
                            .getApplicationContext(), "c_model", "m_playback");
                    playbackMode = true;
                    refreshData();
                }
            }
        });
    }

    @SuppressLint("WrongConstant")
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // initData must run before initView, which builds the adapter over listData and reads
        // appContext.
        View view = inflater.inflate(R.layout.fragment_exigency_video, container, false);
        initData();
        initView(view);
        return view;
    }

    /**
     * Copies only FileBrowser rows out of listData, dropping every other ListItem row, as the
     * input for regrouping.
     */
    private ArrayList<FileBrowser> getFileBrowsers() {
        ArrayList<FileBrowser> dataList = new ArrayList<FileBrowser>();
        for (int i = 0; i < listData.size(); i++) {
            ListItem model = listData.get(i);
            if (model instanceof FileBrowser) {
                dataList.add((FileBrowser) model);
            }
        }
        return dataList;
    }

    private String getDeleteTips() {
        return appContext.getString(R.string.xhf_delete_tips);
    }

    private void initData() {
        listData = new ArrayList<>();
        selectedFiles = new ArrayList<>();
        appContext = DvrApp.getInstance().getApplicationContext();
        wifiManager = (WifiManager) appContext.getSystemService(Context.WIFI_SERVICE);
    }

    /**
     * Regroups the current rows by date with addGroupedByDate and re-checks local copies without
     * any device request; rebuildList below runs the same steps.
     */
    private void refreshLocalState() {
        ArrayList<ListItem> list = new ArrayList<>();
        ArrayList<FileBrowser> dataList = getFileBrowsers();
        FileOperation.getInstance().addGroupedByDate(dataList, list);
        updateDownloadStatus(list);
        mediaAdapter.refreshData(list);
    }

    /**
     * Asks for type 3 on the current camera. isLoading is set before the request so taps are
     * ignored until its onAfter clears it, or at once when the busy flag makes loadFirstPage skip.
     */
    private void refreshData() {
        isLoading = true;
        DvrFileBrowserActivity activity = (DvrFileBrowserActivity) getActivity();
        if (activity != null) {
            activity.updateTitle(cameraId);
        }
        Log.i(TAG, "refreshData: 443");
        loadFirstPage(3, cameraId);
    }

    private void rebuildList() {
        ArrayList<FileBrowser> dataList = getFileBrowsers();
        ArrayList<ListItem> list = new ArrayList<>();
        FileOperation.getInstance().addGroupedByDate(dataList, list);
        updateDownloadStatus(list);
        mediaAdapter.refreshData(list);
    }

    /**
     * Replaces the selection with every file row and shows all checkboxes ticked.
     */
    private void selectAll() {
        selectedFiles.clear();
        isSelecting = true;
        for (ListItem model : listData) {
            if (model instanceof FileBrowser) {
                FileBrowser file = (FileBrowser) model;
                file.showSelector = true;
                file.selector = true;
                selectedFiles.add(file);
            }
        }
        mediaAdapter.notifyDataSetChanged();
    }

    /**
     * Non-cancelable progress dialog whose text views are rebound here and later written by
     * messageHandler. For several files the sub text starts at "(1/n)...", e.g. 3 selected gives
     * "(1/3)...", and totalDownloadCount becomes n.
     */
    @SuppressLint("WrongConstant")
    private void showDownloadDialog() {
        dialog = new AlertDialog.Builder(getActivity()).create();
        @SuppressLint("ResourceType") View dialogView = View.inflate(getContext(), R.layout.dialog_xhf_r1001, null);
        dialog.setView(dialogView, 0, 0, 0, 0);
        ImageView dialogImg = dialogView.findViewById(R.id.dialog_xhf_img);
        dialogText = dialogView.findViewById(R.id.dialog_xhf_tv1);
        dialogSubText = dialogView.findViewById(R.id.dialog_xhf_tv2);
        Button btnNo = dialogView.findViewById(R.id.dialog_xhf_no);
        Button btnYes = dialogView.findViewById(R.id.dialog_xhf_ok);
        if (selectedFiles.size() == 1) {
            dialogText.setText(R.string.xhf_down_tips);
            dialogSubText.setVisibility(View.GONE);
        } else {
            dialogText.setText(R.string.xhf_down_tips);
            totalDownloadCount = selectedFiles.size();
            dialogSubText.setText("(1/" + selectedFiles.size() + ")...");
        }
        // The OK button is hidden, and the remaining button becomes Cancel through
        // CancelDownloadClickListener.
        btnYes.setVisibility(View.GONE);
        btnNo.setOnClickListener(new CancelDownloadClickListener(this, btnNo));

        dialog.setCancelable(false);
        dialog.show();
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        loadIfReady();
    }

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

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tv_cancel_select:
                if (!isDownloading) {
                    clearSelection();
                }
                break;
            case R.id.tv_select_all:
                if (!isDownloading) {
                    switchCamera();
                }
                break;
            case R.id.ib_download:
                RxPermissions rxPermissions = new RxPermissions(this);
                rxPermissions.request(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE)
                        .subscribe(granted -> {
                            if (granted) {
                                if (selectedFiles == null || selectedFiles.size() == 0) {
                                    return;
                                }
                                if (!isDownloading) {
                                    showDownloadDialog();
                                    downloadSelectedFiles();
                                }
                            } else {
                                ToastUtils.show(appContext, getString(R.string.xhf_denied_SD_permission), Toast.LENGTH_LONG);
                            }
                        });
                break;
            case R.id.ib_delete:
                if (!isDownloading) {
                    showDeleteDialog();
                }
                break;
            default:
                break;
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Paired with unregister in onDetach, not in onDestroy.
        EventBus.getDefault().register(this);
        // Bound to the main looper so delayed loads and the cancel reset task run on the UI
        // thread.
        mainHandler = new Handler(Looper.getMainLooper());
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onDetach() {
        super.onDetach();
        listener = null;
        // Pending delayed runnables are dropped so none runs after the fragment is detached.
        mainHandler.removeCallbacks(emptyTask);
        mainHandler.removeCallbacks(loadMoreRunnable);
        EventBus.getDefault().unregister(this);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventDeleteFile(DeleteFileEvent event) {
        // Source 0 flags isDeleted, so the list is regrouped in onResume rather than now.
        removeFromList(event.file, 0);
        LogUtils.log("Exigency onEventDeleteFile:" + new Gson().toJson(event.file));
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventDownloadFile(DownloadFileEvent event) {
        // Only the first row with the same fileName is updated: it is marked downloaded and its
        // filePath switches to the event's path. The adapter is not notified here, so the change
        // shows on the next redraw.
        for (int i = 0; i < listData.size(); i++) {
            ListItem model = listData.get(i);
            if (model instanceof FileBrowser) {
                FileBrowser file = (FileBrowser) model;
                if (file.fileName.equals(event.browser.fileName)) {
                    file.downLoadStatus = 1;
                    file.filePath = event.filePath;
                    break;
                }
            }
        }
        LogUtils.log("download file event: " + event.filePath);
        LogUtils.log("file name:" + event.browser.fileName);
    }

    @Override
    public void onPause() {
        super.onPause();

        if (mediaAdapter != null) {
            mediaAdapter.cancelThumbnailTasks();
        }
        if (isDeleting) {
            OkHttpUtils.getInstance().cancelTag("del_tag");
        }
        // A pending page load is abandoned, spinner off and footer hidden, because the delayed
        // loadMoreRunnable is removed below.
        if (isLoading) {
            recyclerView.setLoading(false);
            isLoading = false;
            mediaAdapter.setFooterState(DvrMediaAdapter.STATE_HIDDEN);
        }
        // An unfinished download is cancelled and marked interrupted, so its stop message clears
        // the row instead of leaving it waiting.
        if (isDownloading && !isDownloadFinished) {
            OkHttpUtils.getInstance().cancelTag(currentDownloadTag);
            isDownloadInterrupted = true;
        }
        if (downloader != null && downloader.isRunning()) {
            downloader.cancel();
        }
        mainHandler.removeCallbacks(loadMoreRunnable);
        LogUtils.log("=================event fag pause");
    }

    @Override
    public void onResume() {
        super.onResume();
        // isDeleted is set by onEventDeleteFile; the removed row disappears only with this
        // regroup.
        if (isDeleted) {
            refreshLocalState();
            LogUtils.log("2. isDeleted:" + isDeleted);
        }
    }

    /**
     * Appends every file row of listData to list, then returns the first index in list whose
     * filePath matches, or -1; with a non-empty list passed in, the index also counts its earlier
     * entries.
     */
    private int indexOfFile(ArrayList<FileBrowser> list, FileBrowser browser) {
        for (ListItem model : listData) {
            if (model instanceof FileBrowser) {
                list.add((FileBrowser) model);
            }
        }
        for (int i = 0; i < list.size(); i++) {
            if (list.get(i).filePath.equals(browser.filePath)) {
                return i;
            }
        }
        return -1;
    }

    /**
     * Removes the first row whose filePath matches. Only source 0 marks the list for a
     * rebuild on resume.
     */
    private void removeFromList(FileBrowser browser, int source) {
        int position = -1;
        for (int i = 0; i < listData.size(); i++) {
            ListItem model = listData.get(i);
            if (model instanceof FileBrowser) {
                FileBrowser file = (FileBrowser) model;
                if (file.filePath.equals(browser.filePath)) {
                    position = i;
                    break;
                }
            }
        }

        // When no row matches, position stays -1 and nothing changes.
        if (position >= 0 && listData.size() > 0) {
            listData.remove(position);
            if (source == 0) {
                isDeleted = true;
                LogUtils.log("1. Exigency isDeleted:" + isDeleted);
            }
        }
    }

    /**
     * DvrApp.previewActive acts as a lock: while another list load or delete holds it, no request
     * is sent and isLoading is cleared straight away. Otherwise the flag is taken and offset 0
     * with firstPageSize entries is asked for under tag "load_data".
     */
    private void loadFirstPage(int type, int cameraId) {
        if (DvrApp.previewActive) {
            isLoading = false;
            return;
        }
        Log.i(TAG, "loadFirstPage: 548---");
        OkHttpUtils.getInstance().cancelTag("heartbeat");
        DvrApp.previewActive = true;

        RequestManager.getInstance().getFileList(DvrApp.getInstance().getApplicationContext(),
                type, 0, firstPageSize, new StringCallback() {
                    @Override
                    public void onBefore(Request request) {
                        super.onBefore(request);
                        DvrApp.previewActive = true;
                    }

                    @Override
                    public void onAfter() {
                        super.onAfter();

                        // onAfter releases the flag and isLoading, so a failed request, whose
                        // onError does nothing, still frees the list for the next load.
                        isLoading = false;
                        DvrApp.previewActive = false;
                    }

                    @Override
                    public void onError(Call call, Exception e) {

                    }

                    @Override
                    public void onResponse(String response) {
                        LogUtils.log("ex-loadFirstPage-------" + response);
                        // A body holding the device's HTML 404 page is ignored, leaving the shown
                        // list as it was.
                        if (response != null && (!response
                                .contains("<html><body><h1>404 Not Found</h1></body></html>"))) {
                            parseFirstPage(response,
                                    200);
                            DvrApp.previewActive = false;
                        }
                    }
                }, "load_data", cameraId);
    }

    /**
     * When the shared busy flag is set, the loading spinner is reset and the footer shows
     * STATE_ERROR_SHOWN instead of a request.
     */
    private void loadMoreData(int type, int cameraId) {
        if (DvrApp.previewActive) {
            recyclerView.setLoading(false);
            isLoading = false;
            mediaAdapter.setFooterState(DvrMediaAdapter.STATE_ERROR_SHOWN);
            return;
        }
        // Offset of the next page, e.g. pageIndex 1 gives 8 + 0 * 6 = 8 and pageIndex 3 gives 8 +
        // 2 * 6 = 20.
        int from = firstPageSize + (pageIndex - 1) * pageSize;
        LogUtils.d(mediaAdapter.hasRunningTasks() + "---type---loadMoreData--"
                + DvrApp.previewActive);
        OkHttpUtils.getInstance().cancelTag("heartbeat");
        DvrApp.previewActive = true;

        RequestManager.getInstance().getFileList(DvrApp.getInstance().getApplicationContext(),
                type, from, pageSize, new StringCallback() {
                    @Override
                    public void onBefore(Request request) {
                        super.onBefore(request);
                        DvrApp.previewActive = true;
                    }

                    @Override
                    public void onAfter() {
                        super.onAfter();

                        recyclerView.setLoading(false);
                        isLoading = false;
                        DvrApp.previewActive = false;
                        // Once parseMoreData has ended the list, the footer stays at LOADING_DONE;
                        // otherwise it is hidden.
                        if (!isListEnd) {
                            mediaAdapter.setFooterState(DvrMediaAdapter.STATE_HIDDEN);
                        }

                    }

                    @Override
                    public void onError(Call call, Exception e) {

                    }

                    @Override
                    public void onResponse(String response) {
                        LogUtils.log("ex-loadMoreData-------" + response);
                        if (response != null && (!response
                                .contains("<html><body><h1>404 Not Found</h1></body></html>"))) {
                            parseMoreData(response);
                            DvrApp.previewActive = false;
                        }
                    }
                }, "load_data", cameraId);
        LogUtils.log("page =" + pageIndex + ",from=" + from);

    }

    /**
     * Replaces the whole adapter content with the newly grouped first page. Fewer than 8 entries
     * marks the end of the list; any first page sets pageIndex to 1, so the next request starts at
     * offset 8. A parse exception is logged, and since it is thrown before refreshData, the shown
     * list is left unchanged.
     */
    private void parseFirstPage(String response, int code) {

        ListParser parser = new ListParser(DvrApp.getInstance().getApplicationContext());
        FileOperation fileOperation = FileOperation.getInstance();
        ArrayList<FileBrowser> fileBrowsers;
        ArrayList<ListItem> list = new ArrayList<>();
        ByteArrayInputStream stream = null;
        try {
            stream = new ByteArrayInputStream(response.getBytes("UTF-8"));
            fileBrowsers = parser.parse(stream);
            // mergeVideos combines the parsed files before grouping; the short-page test below
            // still counts fileBrowsers, the entries as parsed.
            fileOperation.addGroupedByDateSorted(fileOperation.mergeVideos(fileBrowsers),
                    null, list);
            updateDownloadStatus(list);
            mediaAdapter.refreshData(list);
            pageIndex = 1;
            isListEnd = false;
            if (fileBrowsers.size() < firstPageSize) {

                isListEnd = true;

                // With at least 8 rows in listData the footer reports the end of the list; with
                // fewer it is hidden.
                if (listData.size() >= firstPageSize) {
                    mediaAdapter.setFooterState(DvrMediaAdapter.STATE_LOADING_DONE);
                } else {
                    mediaAdapter.setFooterState(DvrMediaAdapter.STATE_HIDDEN);
                }

            }
            LogUtils.log("first page size = " + fileBrowsers.size());
            LogUtils.log("listData size = " + listData.size());
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            try {
                if (stream != null) {
                    stream.close();
                    stream = null;
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Drops each new file whose fileName is already listed, walking backwards so removals do not
     * skip entries.
     */
    private void removeDuplicates(ArrayList<FileBrowser> fileBrowsers) {
        for (int i = fileBrowsers.size() - 1; i >= 0; i--) {
            if (containsFile(fileBrowsers.get(i))) {
                fileBrowsers.remove(i);
            }
        }
    }

    /**
     * Compares by fileName, unlike removeFromList and indexOfFile, which compare filePath.
     */
    private boolean containsFile(FileBrowser browser) {
        boolean flag = false;
        for (int i = 0; i < listData.size(); i++) {
            ListItem model = listData.get(i);
            if (model instanceof FileBrowser) {
                FileBrowser file = (FileBrowser) model;
                if (file.fileName.equals(browser.fileName)) {
                    flag = true;
                    break;
                }
            }
        }

        return flag;
    }

    // Marks each file item as downloaded when the file or its converted .mp4 exists locally.
    private void updateDownloadStatus(ArrayList<ListItem> list) {
        for (int i = 0; i < list.size(); i++) {
            ListItem model = list.get(i);
            // itemType 2 marks a file row; only those are cast and checked.
            if (model.itemType == 2) {
                FileBrowser file = (FileBrowser) model;
                String filePath = file.filePath;

                // Only the name part is kept, e.g. "dir/CLIP01.MOV" becomes "/CLIP01.MOV", giving
                // local path eventDir + "/CLIP01.MOV" and base name eventDir + "/CLIP01"; a path
                // without '/' is appended to eventDir as it is.
                if (!TextUtils.isEmpty(filePath) && filePath.indexOf("/") != -1) {
                    filePath = filePath.substring(filePath.lastIndexOf("/"));
                }
                String localPath = AppEnvironment.eventDir + filePath;

                String baseName = localPath.substring(0, localPath.lastIndexOf("."));

                if (!new File(localPath).exists() && !new File(baseName + ".mp4").exists()) {
                    file.setDownloadStatus(0);
                    file.mLocalPath = "";
                } else {
                    file.setDownloadStatus(1);
                    // mLocalPath prefers the file under its own name over the .mp4;
                    // downloadSelectedFiles skips rows where it is set.
                    file.mLocalPath = new File(localPath).exists() ? localPath : baseName + ".mp4";

                }
                // Checkbox visibility follows select mode, so rebuilt rows match the current mode.
                if (isSelecting) {
                    file.showSelector = true;
                } else {
                    file.showSelector = false;
                }
            }

        }
    }

    /**
     * Merges the new page with the current file rows through addGroupedByDateSorted and redraws
     * the whole list.
     */
    private void appendFiles(ArrayList<FileBrowser> fileBrowsers) {
        ArrayList<ListItem> list = new ArrayList<>();
        ArrayList<FileBrowser> dataList = getFileBrowsers();
        FileOperation.getInstance().addGroupedByDateSorted(fileBrowsers, dataList, list);
        updateDownloadStatus(list);
        mediaAdapter.refreshData(list);
    }

    private void parseMoreData(String response) {

        ListParser parser = new ListParser(DvrApp.getInstance().getApplicationContext());
        ArrayList<FileBrowser> fileBrowsers;
        ByteArrayInputStream stream = null;
        try {
            stream = new ByteArrayInputStream(response.getBytes("UTF-8"));
            fileBrowsers = parser.parse(stream);
            // A full page of 6 advances pageIndex; a shorter one ends the list. The count is taken
            // before duplicates are removed, so a full page of files already listed still advances
            // the offset.
            if (fileBrowsers != null && fileBrowsers.size() >= pageSize) {
                pageIndex += 1;
            } else {
                isListEnd = true;
                // Show footer view end.
                mediaAdapter.setFooterState(DvrMediaAdapter.STATE_LOADING_DONE);
            }

            LogUtils.log("1. more page list size = " + fileBrowsers.size());

            removeDuplicates(fileBrowsers);
            appendFiles(fileBrowsers);

            // Scrolls so the start of the last page-sized block is in view, e.g. 20 rows scroll to
            // position 14; skipped once the list has ended.
            if (listData.size() > pageSize && !isListEnd) {
                recyclerView.smoothScrollToPosition(listData.size() - pageSize);
            }

            LogUtils.log("listData size = " + listData.size());
            LogUtils.log("2. more page list size = " + fileBrowsers.size());
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            try {
                if (stream != null) {
                    stream.close();
                    stream = null;
                }
            } catch (IOException e) {
                e.printStackTrace();
            }

        }
    }

    private void initView(View view) {

        // When DvrApp.dvrPlayBackMode is "1", the camera switch button and its divider are hidden.
        if ("1".equals(DvrApp.dvrPlayBackMode)) {
            view.findViewById(R.id.tv_select_all).setVisibility(View.GONE);
            view.findViewById(R.id.view_line1).setVisibility(View.GONE);
        } else {
            view.findViewById(R.id.tv_select_all).setVisibility(View.VISIBLE);
            view.findViewById(R.id.view_line1).setVisibility(View.VISIBLE);
        }

        shareToolBar = view.findViewById(R.id.share_tool_bar);
        downloadButton = view.findViewById(R.id.ib_download);
        deleteButton = view.findViewById(R.id.ib_delete);
        cancelSelectButton = view.findViewById(R.id.tv_cancel_select);
        selectAllButton = view.findViewById(R.id.tv_select_all);
        downloadButton.setOnClickListener(this);
        deleteButton.setOnClickListener(this);
        cancelSelectButton.setOnClickListener(this);
        selectAllButton.setOnClickListener(this);
        refreshLayout = view.findViewById(R.id.refresh);
        refreshHeader = new SinaRefreshView(getContext());
        refreshHeader.setArrowResource(R.drawable.ptr_rotate_arrow);
        refreshLayout.setHeaderView(refreshHeader);

        footView = new SinaFootView(getContext());
        refreshLayout.setBottomView(footView);

        recyclerView = view.findViewById(R.id.xrv_media);

        mediaAdapter = new DvrMediaAdapter(listData, appContext,
                new DvrMediaAdapter.OnItemClickListener() {

                    @Override
                    public void onItemClick(View view, int position, FileBrowser fileBrowser) {
                        // Taps are ignored while a delete or a page load runs.
                        if (isDeleting || isLoading) {
                            return;
                        }
                        if (isSelecting) {
                            // Unticking a queued file takes it out of the wait state; unticking
                            // the one downloading resets its progress, cancels currentDownloadTag
                            // and marks it interrupted, so its stop message does not re-queue it.
                            if (fileBrowser.selector && fileBrowser.isWaitForDownload) {
                                fileBrowser.isWaitForDownload = false;
                            }
                            if (fileBrowser.selector && fileBrowser.isDownloading) {
                                fileBrowser.isDownloading = false;
                                fileBrowser.progress = 0;
                                OkHttpUtils.getInstance().cancelTag(currentDownloadTag);
                                isDownloadInterrupted = true;
                            }
                            fileBrowser.selector = !fileBrowser.selector;
                            mediaAdapter.notifyItemChanged(position);
                            if (fileBrowser.selector) {
                                selectedFiles.add(fileBrowser);
                            } else {
                                selectedFiles.remove(fileBrowser);
                            }
                        } else {
                            // Outside select mode the row opens in a player with the row, "Remote"
                            // and eventDir as extras: the three listed client ids get
                            // JieChaoActivity, every other id VideoActivity. The host's pause
                            // release is turned off before leaving.
                            currentFile = fileBrowser;
                            DvrFileBrowserActivity.shouldReleaseOnPause = false;
                            BaseActivity.activityVisible = false;
                            Intent intent = null;
                            if ("D100_F480_I6_AR".equals(DvrApp.clientId)
                                    || "AE-DC4328-K5".equals(DvrApp.clientId)
                                    || "OL_SSC8629Q_SP32".equals(DvrApp.clientId)) {
                                intent = new Intent(getActivity(), JieChaoActivity.class);
                            } else {
                                intent = new Intent(getActivity(), VideoActivity.class);
                            }
                            intent.putExtra("localMediaFile", fileBrowser);
                            intent.putExtra("VideoType", "Remote");
                            intent.putExtra("dir", AppEnvironment.eventDir);
                            startActivityForResult(intent, DvrFileBrowserActivity.REQUEST_CODE);
                            isDeleted = false;
                        }
                    }
                });

        mediaAdapter.setOnItemLongClickListener(new DvrMediaAdapter.OnItemLongClickListener() {
            @Override
            public void onItemLongClick(View view, int position, FileBrowser fileBrowser) {
                if (isDeleting || isLoading) {
                    return;
                }
                // Long press turns select mode on, then toggles the row as a tap does in select
                // mode; when this empties the selection, select mode ends again, otherwise the
                // toolbar appears.
                enterSelectMode();
                if (fileBrowser.selector && fileBrowser.isWaitForDownload) {
                    fileBrowser.isWaitForDownload = false;
                }
                if (fileBrowser.selector && fileBrowser.isDownloading) {
                    fileBrowser.isDownloading = false;
                    fileBrowser.progress = 0;
                    OkHttpUtils.getInstance().cancelTag(currentDownloadTag);
                    isDownloadInterrupted = true;
                }
                fileBrowser.selector = !fileBrowser.selector;
                mediaAdapter.notifyItemChanged(position);
                if (fileBrowser.selector) {
                    selectedFiles.add(fileBrowser);
                } else {
                    selectedFiles.remove(fileBrowser);
                }
                if (selectedFiles.size() == 0) {
                    clearSelection();
                } else {
                    showToolBar();
                }
            }
        });

        mediaAdapter.setViewMode(1);
        GridLayoutManager layoutManager = new GridLayoutManager(DvrApp.getInstance()
                .getApplicationContext(), 2);
        // Two-column grid: rows of view type 1 or 3 span both columns, every other type, including
        // file rows of type 2, takes one.
        layoutManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
            @Override
            public int getSpanSize(int position) {
                return mediaAdapter.getItemViewType(position) != 2
                        && (mediaAdapter.getItemViewType(position) == 1
                        || mediaAdapter.getItemViewType(position) == 3) ? 2 : 1;
            }
        });

        recyclerView.setLayoutManager(layoutManager);
        int spacing = getResources().getDimensionPixelSize(R.dimen.dimen_4dp);
        recyclerView.addItemDecoration(new SpaceItemDecoration(spacing));
        recyclerView.setAdapter(mediaAdapter);

        refreshLayout.setOnRefreshListener(new RefreshListenerAdapter() {
            @Override
            public void onLoadMore(final TwinklingRefreshLayout refreshLayout) {
                super.onLoadMore(refreshLayout);
                // The load runs 1 s later through a Handler on the calling thread, and
                // finishLoadmore is called right after the request is sent, not when the page
                // arrives.
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        loadMoreData(3, cameraId);
                        refreshLayout.finishLoadmore();
                    }
                }, 1000);
            }

            @Override
            public void onRefresh(final TwinklingRefreshLayout refreshLayout) {
                super.onRefresh(refreshLayout);
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {

                        // No reload while selecting or deleting, because a reload replaces the row
                        // objects those operations still refer to. Before playback mode is entered,
                        // the playback switch runs first and reloads on success.
                        if (!isSelecting && !isDeleting) {
                            if (playbackMode) {
                                refreshData();
                            } else {
                                switchToPlaybackMode();
                            }
                        }

                        // The header stops right after the request is sent; it does not wait for
                        // the reply.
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
                // Auto-load runs only while more pages remain and no select or delete is active.
                // If previewActive is held, the footer shows the error state at once; otherwise
                // the loading footer appears and loadMoreRunnable runs 1 s later on mainHandler.
                if (!isListEnd && !isSelecting && !isDeleting) {
                    if (DvrApp.previewActive) {
                        recyclerView.setLoading(false);
                        isLoading = false;
                        mediaAdapter.setFooterState(DvrMediaAdapter.STATE_ERROR_SHOWN);
                        return;
                    }
                    mediaAdapter.setFooterState(DvrMediaAdapter.STATE_LOADING);
                    recyclerView.setLoading(true);
                    isLoading = true;
                    mainHandler.postDelayed(loadMoreRunnable, 1000);
                }
            }
        });
    }

    public void notifyInteraction(Uri uri) {
        if (listener != null) {
            listener.onFragmentInteraction(uri);
        }
    }

    @Override
    public void onDownloadStart() {
        // Message 1 goes first so the "(n/total)" counter updates before the row switches to
        // downloading.
        messageHandler.sendEmptyMessage(1);
        messageHandler.sendEmptyMessage(MSG_DOWNLOAD_START);
    }

    @Override
    public void onDownloadProgress(int progress) {

        // Each DownloadTask callback becomes a messageHandler message, so the dialog and rows
        // change on that handler's thread.
        Message message = new Message();
        message.what = MSG_DOWNLOAD_PROGRESS;
        message.obj = progress;
        messageHandler.sendMessage(message);
    }

    @Override
    public void onDownloadComplete() {
        messageHandler.sendEmptyMessage(MSG_DOWNLOAD_COMPLETE);

    }

    @Override
    public void onDownloadStopped() {
        messageHandler.sendEmptyMessage(MSG_DOWNLOAD_STOP);
    }

    private void downloadVideo(String tag, String url, String savePath) {
        // Below 100 as returned by StorageUtils.getAvailableSize, only a toast is shown and no
        // task starts.
        long length = StorageUtils.getAvailableSize();
        if (length < 100L) {
            showShortToast(appContext.getString(R.string.rem_sdcard_memory_not_enough));
            return;
        }

        // The local name comes from the URL, so the final path is <savePath>/<name> while the task
        // writes to <savePath>/temp/<name>.
        downloadFileName = FileUtils2.getFileName(url);

        currentDownloadSavePath = savePath + File.separator + downloadFileName;
        Log.i(TAG, "downloadVideo: currentDownloadFileBrowserSavePath---" + currentDownloadSavePath);

        tempFilePath = savePath + File.separator + "temp" + File.separator + downloadFileName;

        OkHttpUtils.getInstance().cancelTag("heartbeat");

        // Resumable, with this fragment as callback, so start, progress, completion and stop
        // arrive in the onDownload methods above.
        downloader = new DownloadTask(appContext,
                savePath + File.separator + "temp", downloadFileName);
        downloader.setResumable(true);
        downloader.setUrl(url);
        downloader.setCallback(this);
        downloader.start();
    }

    private void deleteFile(FileBrowser browser) {

        // devicePath is filePath from the first '/' at index 15 or later, which drops the leading
        // part before the device's own path; with no such '/', indexOf returns -1 and substring
        // throws.
        int index = browser.filePath.indexOf("/", 15);
        String devicePath = browser.filePath.substring(index);

        // The local copy to remove is eventDir/<base>.mp4, e.g. "CLIP01.MOV" maps to "CLIP01.mp4".
        String localPath = AppEnvironment.eventDir + File.separator + browser.fileName.substring(0, browser.fileName.lastIndexOf(".")) + ".mp4";
        OkHttpUtils.getInstance().cancelTag("heartbeat");

        // Holding previewActive keeps list loads from starting while this delete runs.
        DvrApp.previewActive = true;
        RequestManager.getInstance().deleteFile(appContext, devicePath,
                "del_tag", new StringCallback() {
                    // Set by onError of this request only; each call builds its own callback, so
                    // the flag never carries over to the next file.
                    private boolean failed;

                    @Override
                    public void onAfter() {
                        super.onAfter();
                        // A failed request keeps the row and the local copies.
                        if (!failed && !browser.filePath.startsWith("http")) {
                            // A filePath not starting with "http" is also removed as a local file.
                            FileUtils2.deleteFile(browser.filePath);
                        }

                        if (!failed) {
                            FileUtils2.deleteFile(localPath);
                        }

                        // A failed file still leaves the queue, so the chain moves on instead of
                        // retrying it. Removal uses source 1, leaving isDeleted unchanged, since
                        // the final rebuildList redraws the list.
                        selectedFiles.remove(browser);
                        if (!failed) {
                            removeFromList(browser, 1);
                        }
                        // The next delete starts only from this callback, so requests go one at a
                        // time; the last one leaves delete mode, regroups and clears the
                        // selection.
                        if (selectedFiles.size() > 0) {
                            mediaAdapter.notifyDataSetChanged();
                            deleteFile(selectedFiles.get(0));
                        } else {
                            isDeleting = false;
                            rebuildList();
                            clearSelection();
                        }

                        DvrApp.previewActive = false;
                    }

                    @Override
                    public void onError(Call call, Exception e) {
                        failed = true;
                    }

                    @Override
                    public void onResponse(String response) {
                        LogUtils.log("delSingleFile onResponse=" + response);
                    }
                });

    }

    /**
     * Leaves select mode: empties the queue, hides the toolbar, and unticks and hides every
     * checkbox. It also ends every download run and delete run.
     */
    public void clearSelection() {
        isSelecting = false;
        selectedFiles.clear();
        shareToolBar.setVisibility(View.GONE);
        for (ListItem model : listData) {
            if (model instanceof FileBrowser) {
                FileBrowser file = (FileBrowser) model;
                file.showSelector = false;
                file.selector = false;
            }
        }
        mediaAdapter.notifyDataSetChanged();
    }

    /**
     * Bound to the looper of the thread that creates the fragment; download state and dialog text
     * change only through its messages.
     */
    @SuppressLint("HandlerLeak")
    Handler messageHandler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case 1: {
                    // Counter for the file now starting, e.g. 3 queued at first with 2 left gives
                    // 3 - 2 + 1 = 2, shown as "(2/3)...". It relies on the finished file leaving
                    // selectedFiles before the next start.
                    int num = totalDownloadCount - selectedFiles.size() + 1;
                    dialogSubText.setText("(" + num + "/" + totalDownloadCount + ")...");
                }
                break;
                case MSG_DOWNLOAD_PROGRESS: {
                    // The percent also goes onto the row for the grid and into downloadProgress,
                    // which decides the transcode path at completion.
                    int progress = (int) msg.obj;
                    dialogText.setText(getString(R.string.xhf_down_tips)
                            + progress + "%");
                    currentDownloadFile.progress = progress;
                    downloadProgress = progress;
                }
                break;

                case MSG_DOWNLOAD_START:
                    // From here isDownloading blocks the toolbar actions until the file completes.
                    isDownloading = true;
                    isDownloadFinished = false;
                    currentDownloadFile.isDownloading = true;
                    currentDownloadFile.isWaitForDownload = false;
                    mediaAdapter.notifyDataSetChanged();
                    break;
                case MSG_DOWNLOAD_COMPLETE:
                    currentDownloadFile.isDownloading = false;
                    currentDownloadFile.isWaitForDownload = false;
                    currentDownloadFile.selector = false;
                    currentDownloadFile.downLoadStatus = 1;
                    isDownloadFinished = true;
                    isDownloading = false;
                    // The finished file leaves the queue first, so the size checks below and the
                    // counter of the next start see the right count.
                    selectedFiles.remove(currentDownloadFile);
                    // The file downloaded into temp is converted to eventDir/<name>.mp4,
                    // e.g. "CLIP01.MOV" becomes "CLIP01.mp4". The next file in the queue starts
                    // once the transcode has ended.
                    if (downloader != null && downloader.isComplete()) {
                        String outPutPath = AppEnvironment.eventDir + File.separator + downloadFileName.substring(0, downloadFileName.lastIndexOf(".")) + ".mp4";
                        //需要转码
                        if (downloadProgress >= 100) {
                            currentDownloadFile.downLoadStatus = 1;
                            FFmpegCommand
                                    .runAsync(FFmpegUtils.transformVideo(tempFilePath, outPutPath), new ICallBack() {
                                        @Override
                                        public void onError(Throwable error) {
                                            Message message = messageHandler.obtainMessage();
                                            message.what = 6;
                                            messageHandler.sendMessage(message);
                                        }

                                        @Override
                                        public void onStart() {
                                            // From here downloadProgress holds the last transcode
                                            // percent, so onProgress only redraws on a change.
                                            downloadProgress = 0;
                                        }

                                        @Override
                                        public void onProgress(int progress) {

                                            if (progress >= 100) {
                                                progress = 100;
                                            }
                                            // After Cancel, the dialog keeps its cancel text
                                            // instead of showing transcode progress.
                                            if (progress != downloadProgress && !isDownloadCancelled) {
                                                dialogText.setText(getString(R.string.dvr_transcoding)
                                                        + progress + "%");
                                                Log.e(TAG, progress + "%  ");
                                            }
                                            downloadProgress = progress;
                                        }

                                        @Override
                                        public void onComplete() {

                                            e_2.a(tempFilePath);
                                            e_2.a(AppEnvironment.eventDir + File.separator + "temp");
                                            // Regrouping now finds the .mp4, so the row shows as
                                            // downloaded.
                                            refreshLocalState();
                                            //高版本刷新相册
                                            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                                                try {
                                                    File file1 = new File(outPutPath);
                                                    // On Android 10 and later the gallery is searched
                                                    // for display names starting with the base name,
                                                    // e.g. "CLIP01%".
                                                    Cursor cursor = appContext.getContentResolver().query(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, null,
                                                            MediaStore.MediaColumns.DISPLAY_NAME + " LIKE ?", new String[]{file1.getName().substring(0, file1.getName().lastIndexOf(".")) + "%"}, null);
                                                    // A gallery entry of that name is kept and no new one is added.
                                                    if (cursor == null || cursor.getCount() == 0) {
                                                        // The new entry gets name, MIME type, time in
                                                        // seconds and size, then the file bytes are copied
                                                        // into it 1 KB at a time. Any exception in this
                                                        // block is swallowed, so the queue still goes on.
                                                        long now = System.currentTimeMillis() / 1000;
                                                        ContentValues values = new ContentValues();
                                                        values.put(MediaStore.MediaColumns.DISPLAY_NAME, file1.getName());
                                                        values.put(MediaStore.MediaColumns.MIME_TYPE, "video/mp4");
                                                        values.put(MediaStore.MediaColumns.DATE_ADDED, now);
                                                        values.put(MediaStore.MediaColumns.SIZE, file1.length());
                                                        Uri uri = appContext.getContentResolver().insert(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, values);
                                                        AssetFileDescriptor assetFileDescriptor = appContext.getContentResolver().openAssetFileDescriptor(uri, "w");
                                                        if (assetFileDescriptor != null) {
                                                            FileInputStream fis = new FileInputStream(outPutPath);
                                                            FileOutputStream fos = assetFileDescriptor.createOutputStream();
                                                            byte[] buf = new byte[1024];
                                                            int len = -1;
                                                            while ((len = fis.read(buf)) != -1) {
                                                                fos.write(buf, 0, len);
                                                            }
                                                            fis.close();
                                                            fos.close();
                                                        }
                                                    }
                                                    if (cursor != null) {
                                                        cursor.close();
                                                    }
                                                } catch (Exception ignored) {
                                                }
                                            } else {
                                                // Older versions ask the media scanner to index the
                                                // new file.
                                                appContext.sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, Uri.fromFile(new File(outPutPath))));
                                            }
                                            // The queue then goes on with the next file, or ends
                                            // with clearSelection and message 2, which closes the
                                            // dialog.
                                            downloadProgress = 0;
                                            if (selectedFiles.size() > 0) {
                                                downloadSelectedFiles();
                                            } else {
                                                clearSelection();
                                                messageHandler.sendEmptyMessage(2);
                                            }
                                        }
                                    });
                        } else {
                            e_2.a(tempFilePath);
                            refreshLocalState();
                            if (selectedFiles.size() > 0) {
                                downloadSelectedFiles();
                            } else {
                                clearSelection();
                                messageHandler.sendEmptyMessage(2);
                            }
                        }
                    } else {
                        // The completion message came while the task does not report itself
                        // complete: the file still counts as done, message 1 refreshes the counter
                        // and the queue moves on.
                        isDownloadFinished = true;
                        isDownloading = false;
                        downloadProgress = 0;
                        selectedFiles.remove(currentDownloadFile);
                        messageHandler.sendEmptyMessage(1);
                        if (selectedFiles.size() > 0) {
                            downloadSelectedFiles();
                        } else {
                            clearSelection();
                            messageHandler.sendEmptyMessage(2);
                        }
                    }
                    break;
                case MSG_DOWNLOAD_STOP:
                    // A stop that was asked for clears the row and resets the flag; any other stop
                    // leaves the row waiting.
                    if (isDownloadInterrupted) {
                        currentDownloadFile.isDownloading = false;
                        currentDownloadFile.isWaitForDownload = false;
                        isDownloadInterrupted = false;

                    } else {
                        currentDownloadFile.isDownloading = false;
                        currentDownloadFile.isWaitForDownload = true;

                    }

                    // Any file at the final path <savePath>/<name> is removed before the grid
                    // redraws.
                    FileUtils2.deleteFile(currentDownloadSavePath);
                    mediaAdapter.notifyDataSetChanged();

                    break;
                case 2:  //下载完成

                    Log.i(TAG, "handleMessage: down complete");
                    dialog.dismiss();
                    break;
                // Shows the percent only, without touching the row or downloadProgress.
                case 3: {
                    int progress = (int) msg.obj;
                    dialogText.setText(getString(R.string.xhf_down_tips)
                            + String.valueOf(progress) + "%");
                }
                break;
                case 6:
                    // The transcode failed: the download is dropped and the queue goes on.
                    e_2.a(tempFilePath);
                    e_2.a(AppEnvironment.eventDir + File.separator + "temp");
                    refreshLocalState();
                    downloadProgress = 0;
                    if (selectedFiles.size() > 0) {
                        downloadSelectedFiles();
                    } else {
                        clearSelection();
                        messageHandler.sendEmptyMessage(2);
                    }
                    break;
                default:
                    break;
            }

        }
    };

    /**
     * Kept as one instance so removeCallbacks can cancel a pending delayed load; it asks for type
     * 3 on the current camera.
     */
    Runnable loadMoreRunnable = new Runnable() {
        @Override
        public void run() {
            loadMoreData(3, cameraId);
        }
    };

    /**
     * Runs nothing; onDetach removes it from mainHandler along with loadMoreRunnable.
     */
    Runnable emptyTask = new Runnable() {
        @Override
        public void run() {
        }
    };

    /**
     * Loads only when playback mode was already entered.
     */
    public void loadIfReady() {
        if (playbackMode) {
            refreshData();
        }
    }

    /**
     * 长按
     */
    public void enterSelectMode() {
        // Only shows the checkboxes; ticking rows and filling selectedFiles are left to the
        // caller.
        isSelecting = true;
        for (ListItem model : listData) {
            if (model instanceof FileBrowser) {
                FileBrowser file = (FileBrowser) model;
                file.showSelector = true;
            }
        }
        mediaAdapter.notifyDataSetChanged();

    }

    /**
     * 长按弹出底栏
     */
    public void showToolBar() {

        // clearSelection hides the toolbar again.
        shareToolBar.setVisibility(View.VISIBLE);
        downloadButton.setVisibility(View.VISIBLE);
    }
}
