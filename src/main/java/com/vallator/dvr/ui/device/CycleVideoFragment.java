/*
 * Shows a device's video files in a two-column grid and lets the user page through them, play one,
 * or select several to download or delete. loadFirstPage asks for firstPageSize items from offset
 * 0, and loadMoreData asks for pageSize more. Each XML response is parsed, merged with the rows
 * already shown, grouped by date and given to the adapter. A list request gives up while
 * DvrApp.previewActive is held. Downloads and deletes use selectedFiles as a queue. DownloadTask
 * callbacks become handler messages, and the complete case transcodes to .mp4 and calls download()
 * again. deleteFile chains to the next file from its onAfter.
 */
package com.vallator.dvr.ui.device;

import android.Manifest;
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
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

import okhttp3.Call;
import okhttp3.Request;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * Each DownloadCallback method here only posts a message to handler, so every download state
 * change happens inside handleMessage.
 */
public class CycleVideoFragment extends BaseFragment implements View.OnClickListener, DownloadCallback {
    public static final int TYPE_VIDEO = 1;
    private static final String TAG = "CycleVideoFragment";
    /**
     * Set by newInstance. Because it is static, one value is shared by every instance rather than
     * kept per fragment.
     */
    private static int sInitParam = -1;
    SinaRefreshView refreshHeader;
    SinaFootView refreshFooter;
    /**
     * Stays -1 until the first page arrives and sets it to 1. loadMoreData uses it as from =
     * firstPageSize + (page - 1) * pageSize, so page 1 gives 8 + 0 * 6 = 8 and page 2 gives 8 + 1
     * * 6 = 14.
     */
    private int page = -1;
    /**
     * Item count of the first request, and also the offset where the second request starts.
     */
    private int firstPageSize = 8;
    /**
     * Item count of each later request. A later page must reach this size for page to advance; a
     * shorter page ends paging.
     */
    private int pageSize = 6;
    /**
     * Set when a response is shorter than requested. While it is true, loadMoreData's onAfter
     * leaves the footer alone and onMorePageResponse skips its auto scroll.
     */
    private boolean noMoreData = false;
    /**
     * Decides whether a tap toggles a file's check or opens the player, and whether
     * updateDownloadStatus shows check boxes on rebuilt rows.
     */
    private boolean isSelectMode = false;
    /**
     * True from the delete confirmation until deleteFile's chain empties selectedFiles. While set,
     * taps and long presses are ignored, pull-to-refresh skips reloading, and onPause cancels
     * requests tagged "del_tag".
     */
    private boolean isDeleting = false;
    /**
     * Set by reloadData and cleared when the list request finishes or is refused. Taps and long
     * presses are ignored in between.
     */
    private boolean isLoading = false;
    /**
     * Set when a DeleteFileEvent removes a row, so that onResume rebuilds the list. Opening the
     * player clears it.
     */
    private boolean isDeleted = false;
    private TwinklingRefreshLayout refreshLayout;
    private AutoLoadRecyclerView recyclerView;
    public DvrMediaAdapter adapter;
    /**
     * The list given to the adapter's constructor. It may hold non-FileBrowser rows, which every
     * loop here skips with instanceof.
     */
    private ArrayList<ListItem> listData;
    /**
     * Selection and work queue at once. download() and deleteFile always work on index 0 and
     * remove finished items, so the size is the number of files left.
     */
    private List<FileBrowser> selectedFiles;
    private FileBrowser currentFile;
    private View shareToolBar;
    private ImageButton downloadButton;
    private ImageButton deleteButton;
    private ImageButton cancelSelectButton;
    private ImageButton selectAllButton;
    private OnFragmentInteractionListener listener;
    /**
     * Last percent reported by the download, and later by the transcoder. The complete case
     * transcodes only when this has reached 100.
     */
    private int currentProgress = 0;
    /**
     * Package-private so that CancelDownloadListener and CancelDownloadResetTask can read and
     * clear it. While true, the download, delete and camera-switch taps are ignored.
     */
    boolean isDownloading = false;
    /**
     * Set by the complete case. onPause cancels the HTTP tag only while a download is running and
     * not finished.
     */
    private boolean downloadFinished = false;
    /**
     * Set by onPause or by unchecking the file being downloaded. The stopped case reads it to
     * decide whether the row goes back to waiting, then clears it.
     */
    private boolean downloadCanceled = false;
    /**
     * The head of selectedFiles when download() started it. The handler cases update this object's
     * row state.
     */
    private FileBrowser currentDownloadFile;
    /**
     * videoDir/<saveFileName>. The stopped case deletes the file at this path.
     */
    private String currentDownloadSavePath;
    /**
     * Only ever "tag_download_0". cancelTag uses it to stop the running download request.
     */
    private String downloadTag;
    /**
     * Holds whichever of the delete, download or tips dialogs was built last. Each show method
     * overwrites it, so dismiss closes only the newest one.
     */
    AlertDialog dialog;
    private TextView dialogCountText;
    /**
     * Assigned only in showDownDialog, so progress text needs that dialog to have been shown
     * first.
     */
    TextView dialogTipText;
    /**
     * Until a playback-mode request succeeds, loadIfReady loads nothing and pull-to-refresh asks
     * the device for playback mode instead of reloading.
     */
    public boolean playbackMode;
    private WifiManager wifiManager;
    Context context;
    /**
     * Set by showDownDialog only when more than one file is queued. Case 1 reads it to build the
     * "(n/total)" text.
     */
    private int totalDownloadCount;
    /**
     * switchCamera toggles it between 0 and 1, and it is sent with every list request.
     */
    public int cameraId = 0;
    /**
     * These share one switch with the literal codes 1, 2, 3 and 6, so new values must not reuse
     * any of those numbers.
     */
    public final int MSG_DOWNLOAD_START = 7;
    public final int MSG_DOWNLOAD_PROGRESS = 8;
    public final int MSG_DOWNLOAD_STOPPED = 9;
    public final int MSG_DOWNLOAD_COMPLETE = 10;
    /**
     * The newest task built by downloadVideo. onPause and the cancel button stop it while it is
     * running, and the complete case checks isComplete on it.
     */
    DownloadTask downloadTask;
    /**
     * Set by the cancel button and cleared by its reset 3000 ms later. While set, transcode
     * progress does not overwrite the cancel message.
     */
    boolean isCancelling = false;
    /**
     * Bound to the main looper in onCreate. It carries the delayed cancel reset, and onPause and
     * onDetach remove runnables from it.
     */
    Handler mainHandler;
    /**
     * Name taken by FileUtils2 from the download URL. Both the temp path and the .mp4 name are
     * built from it.
     */
    private String saveFileName;
    /**
     * videoDir/temp/<saveFileName>, the path the DownloadTask is pointed at and the transcoder's
     * input.
     */
    private String tempFilePath;
    /**
     * Codes: 1 updates the "(n/total)" counter, 2 closes the dialog, 3 shows a percentage, 6 ends a
     * failed transcode, 7 marks the download as started, 8 shows progress, 9 marks it stopped and 10
     * marks it complete.
     */
    Handler handler = new Handler() {
        // Runs on the looper of the thread that constructed the fragment, since the handler uses
        // the no-argument constructor. Codes 7 to 10 come from the DownloadCallback methods and 6
        // from the transcoder's onError. Cases 6 and 10 may call download() to start the next
        // file.
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case 1:
                    // Files done so far plus the current one. With totalDownloadCount 3 and 2
                    // still queued, this is 3 - 2 + 1 = 2 and shows "(2/3)...".
                    int current = totalDownloadCount - selectedFiles.size() + 1;
                    dialogCountText.setText("(" + current + "/" + totalDownloadCount + ")...");
                    break;
                case 2:
                    Log.i(TAG, "handleMessage: down complete");
                    dialog.dismiss();
                    break;
                case 3:
                    // msg.obj must hold an Integer, or the unboxing cast throws.
                    int number = (int) (msg.obj);
                    dialogTipText.setText(getString(R.string.xhf_down_tips) + String.valueOf(number) + "%");
                    break;
                case MSG_DOWNLOAD_START:
                    // onDownloadStart sends this right after code 1, so the counter updates before
                    // the row turns into a progress row.
                    isDownloading = true;
                    downloadFinished = false;
                    currentDownloadFile.isDownloading = true;
                    currentDownloadFile.isWaitForDownload = false;
                    adapter.notifyDataSetChanged();
                    break;
                case MSG_DOWNLOAD_PROGRESS:
                    // onDownloadProgress boxes the percent into obj. Only the dialog text and the
                    // row's stored progress change here; the adapter is not refreshed.
                    final int progress = (int)msg.obj;
                    dialogTipText.setText(getString(R.string.xhf_down_tips)+progress+"%");
                    currentDownloadFile.progress = progress;
                    currentProgress = progress;
                    break;
                case MSG_DOWNLOAD_STOPPED:
                    // downloadCanceled marks a stop caused by onPause or by unchecking the file.
                    // The row then shows neither waiting nor downloading, while any other stop
                    // leaves it marked as waiting.
                    if(downloadCanceled) {
                        currentDownloadFile.isDownloading = false;
                        currentDownloadFile.isWaitForDownload = false;
                        downloadCanceled = false;
                    } else {
                        currentDownloadFile.isDownloading = false;
                        currentDownloadFile.isWaitForDownload = true;
                    }
                    // Clearing isDownloading lets the download button start a new run.
                    isDownloading = false;
                    FileUtils2.deleteFile(currentDownloadSavePath);
                    adapter.notifyDataSetChanged();
                    break;
                case MSG_DOWNLOAD_COMPLETE:
                    currentDownloadFile.isDownloading = false;
                    currentDownloadFile.isWaitForDownload = false;

                    // The finished file is unchecked so that it does not look selected once the
                    // dialog closes.
                    currentDownloadFile.selector = false;

                    currentDownloadFile.downLoadStatus = 1;
                    downloadFinished = true;
                    isDownloading = false;
                    // Removing the head before the branches below makes selectedFiles.size() the
                    // count of files still waiting.
                    selectedFiles.remove(currentDownloadFile);
                    // Transcoding needs the task to report complete. Otherwise the outer else only
                    // refreshes the counter and advances the queue.
                    if (downloadTask != null && downloadTask.isComplete()) {
                        // Swaps the extension for .mp4 inside videoDir: saveFileName "clip.avi"
                        // gives videoDir/clip.mp4. saveFileName must contain a '.', since
                        // lastIndexOf would return -1 and substring(0, -1) throws.
                        String savePath = AppEnvironment.videoDir + File.separator + saveFileName.substring(0, saveFileName.lastIndexOf(".")) + ".mp4";
                        // Transcoding runs only if the last reported progress reached 100.
                        // Otherwise the temp file is dropped and the queue goes on.
                        if (currentProgress >= 100) {
                            currentDownloadFile.downLoadStatus = 1;

                            // The rest of the queue runs through this callback. onComplete
                            // publishes the file and starts the next download, and onError hands
                            // off to case 6.
                            ICallBack callBack = new ICallBack() {
                                @Override
                                public void onStart() {
                                    // Resets the shared percent so transcode progress counts from
                                    // 0 rather than from the download's 100.
                                    currentProgress = 0;
                                }
                                @Override
                                public void onProgress(int progress) {
                                    // Values above 100 are clamped, so the text never shows more
                                    // than 100%.
                                    if(progress >= 100) {
                                        progress = 100;
                                    }
                                    // Redraws only when the percent changes, and not while a
                                    // cancel is pending, so the cancel message stays visible.
                                    if (progress != currentProgress && !isCancelling) {
                                        dialogTipText.setText(getString(R.string.dvr_transcoding) + progress + "%");
                                    }
                                    currentProgress = progress;
                                }
                                @Override
                                public void onComplete() {
                                    e_2.a(tempFilePath);
                                    e_2.a(AppEnvironment.videoDir + File.separator + "temp");
                                    // Rebuilding the rows re-checks videoDir, so the new .mp4
                                    // marks its row as downloaded.
                                    refreshLocalList();
                                    currentProgress = 0;
                                    // From Android 10 (API 29), the file is copied into the shared
                                    // video collection through MediaStore. Older versions ask the
                                    // media scanner to index the file where it is.
                                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                                        try {
                                            File fileShare = new File(savePath);
                                            // Matches display names that begin with the name stem;
                                            // for clip.mp4 the argument is "clip%".
                                            Cursor cursor = context.getContentResolver().query(MediaStore.Video.Media.EXTERNAL_CONTENT_URI,
                                                    null,
                                                    MediaStore.Video.Media.DISPLAY_NAME + " LIKE ?",
                                                    new String[]{fileShare.getName().substring(0, fileShare.getName().lastIndexOf("."))+"%"}, null);
                                            // A matching entry skips the insert and the copy.
                                            if (cursor != null && cursor.getCount() > 0) {
                                                // 已存在同名文件则不再保存
                                            } else {
                                                // DATE_ADDED is stored in seconds, hence the
                                                // division of the millisecond clock.
                                                long times = System.currentTimeMillis() / 1000;
                                                ContentValues values = new ContentValues();
                                                //文件名
                                                values.put(MediaStore.Video.Media.DISPLAY_NAME, fileShare.getName());
                                                // 输入文件类型
                                                values.put(MediaStore.Video.Media.MIME_TYPE, "video/mp4");
                                                // 创建时间
                                                values.put(MediaStore.Video.Media.DATE_ADDED, times);
                                                // Images.Media.SIZE names the same shared
                                                // MediaColumns size column that videos use.
                                                values.put(MediaStore.Images.Media.SIZE, fileShare.length());
                                                // insert creates an empty entry. Its content is
                                                // written through the "w" descriptor opened below.
                                                Uri uri = context.getContentResolver().insert(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, values);
                                                //输出流
                                                AssetFileDescriptor assetFileDescriptor;
                                                assetFileDescriptor = context.getContentResolver().openAssetFileDescriptor(uri, "w");
                                                if (assetFileDescriptor != null) {
                                                    // Copies savePath into the new entry in 1024-byte
                                                    // chunks until read returns -1.
                                                    FileInputStream fis = new FileInputStream(savePath);
                                                    FileOutputStream fos = assetFileDescriptor.createOutputStream();
                                                    byte[] b = new byte[1024];
                                                    int n;
                                                    while ((n = fis.read(b)) != -1) {
                                                        //将数据写入指定输出流
                                                        fos.write(b, 0, n);
                                                    }
                                                    //关闭流
                                                    fis.close();
                                                    fos.close();
                                                }
                                            }
                                            // Closed outside the else so the cursor is released
                                            // whether or not a row matched.
                                            if (cursor != null) {
                                                cursor.close();
                                            }
                                        } catch (Exception e) {
                                        }
                                    } else {
                                        // Below API 29, the scan broadcast indexes savePath where
                                        // it is.
                                        context.sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, Uri.fromFile(new File(savePath))));
                                    }

                                    // If files are still queued, the next one starts. Otherwise
                                    // select mode ends and code 2 closes the dialog.
                                    if (selectedFiles.size() > 0) {
                                        Log.e("DownloadUtils","download next video File");
                                        download();
                                    } else {
                                        Log.e("DownloadUtils","no more vide file");
                                        clearSelection();
                                        handler.sendEmptyMessage(2);

                                    }
                                }
                                @Override
                                public void onError(Throwable errorMsg) {
                                    // The error goes through the handler so that case 6's cleanup
                                    // runs on the handler's looper.
                                    Message message = handler.obtainMessage();
                                    message.what = 6;
                                    handler.sendMessage(message);
                                }
                            };
                            // runAsync returns at once; everything after the transcode happens in
                            // callBack.
                            FFmpegCommand.runAsync(FFmpegUtils.transformVideo(tempFilePath, savePath), callBack);
                        } else {
                            e_2.a(tempFilePath);
                            refreshLocalList();
                            if (selectedFiles.size() > 0) {
                                download();
                            } else {
                                clearSelection();
                                handler.sendEmptyMessage(2);
                            }
                        }
                    } else {
                        // A task that does not report complete still counts as done: code 1
                        // refreshes the counter and the next file starts, with no transcode.
                        selectedFiles.remove(currentDownloadFile);
                        handler.sendEmptyMessage(1);
                        if (selectedFiles.size() > 0) {
                            download();
                        } else {
                            clearSelection();
                            handler.sendEmptyMessage(2);
                        }
                    }
                    break;
                case 6:
                    // The transcode failed: the download is dropped and the queue goes on.
                    e_2.a(tempFilePath);
                    // Same cleanup calls as onComplete, but without publishing to the media store.
                    e_2.a(AppEnvironment.videoDir + File.separator + "temp");
                    refreshLocalList();
                    currentProgress = 0;
                    if (selectedFiles.size() > 0) {
                        download();
                    } else {
                        clearSelection();
                        handler.sendEmptyMessage(2);
                    }
                    break;
                default:
                    break;
            }
        }

    };
    /**
     * Requests the next page with type 1 for the current camera. onPause, onDetach and the cancel
     * button remove it from mainHandler.
     */
    Runnable loadMoreRunnable = new Runnable() {
        @Override
        public void run() {
            loadMoreData(1, cameraId);
        }
    };
    /**
     * Opens VideoActivity for currentFile, which a tap must have set first.
     */
    Runnable playRunnable = new Runnable() {
        @Override
        public void run() {
            Intent intent = new Intent(getActivity(), VideoActivity.class);
            intent.putExtra("localMediaFile", currentFile);
            intent.putExtra("dir", AppEnvironment.videoDir);
            intent.putExtra("file_type", "cycle");
            startActivity(intent);
            // Clearing isDeleted after leaving for the player keeps onResume from rebuilding on
            // return.
            isDeleted = false;
        }
    };

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        loadIfReady();
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // The host activity must implement OnFragmentInteractionListener; any other host makes
        // attach throw a RuntimeException.
        if (context instanceof OnFragmentInteractionListener) {
            listener = (OnFragmentInteractionListener) context;
        } else {
            throw new RuntimeException(context.toString()
                    + " must implement OnFragmentInteractionListener");
        }
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            // This id switches cameras. The switch is ignored while a download runs, so the queued
            // rows are not replaced mid-download.
            case R.id.tv_select_all:
                if (!isDownloading) {
                    switchCamera();
                }
                break;
            case R.id.tv_cancel_select:
                // Leaves select mode and stops pending thumbnail work in the adapter.
                clearSelection();
                if (adapter != null) {
                    adapter.cancelThumbnailTasks();
                }
                break;
            case R.id.ib_delete:
                // Delete is ignored while downloading, because both use selectedFiles as their
                // queue.
                if (!isDownloading) {
                    showDeleteDialog();
                }
                break;
            case R.id.ib_download:
                // Storage permissions are requested on every tap. The lambda runs with the
                // combined result once the user answers.
                new RxPermissions(this)
                        .request(Manifest.permission.READ_EXTERNAL_STORAGE,
                                Manifest.permission.WRITE_EXTERNAL_STORAGE
                        ).subscribe(granted -> {
                            if (granted) {
                                if (selectedFiles == null || selectedFiles.size() == 0) {
                                    return;
                                }

                                if(!isDownloading) {
                                    // The dialog is built first because download() dismisses it
                                    // when nothing is left to fetch, and the handler writes into
                                    // its text views.
                                    showDownDialog();
                                    download();
                                }
                            } else {
                                // At least one permission is denied
                                ToastUtils.show(context, getString(R.string.xhf_denied_SD_permission), Toast.LENGTH_LONG);
                            }
                        });
                break;
            default:
                break;
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Registered here and unregistered in onDetach, so DeleteFileEvent arrives for as long as
        // the fragment is attached.
        EventBus.getDefault().register(this);
        // Created before any view exists, because the cancel button and onPause post to it and
        // remove from it.
        mainHandler = new Handler(Looper.getMainLooper());
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_cycle_video, container, false);
        // initData must run before initView, because the adapter is built from listData and
        // context.
        initData();
        initView(rootView);
        return rootView;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // With listener dropped, onButtonPressed does nothing after detach.
        listener = null;
        // Pending play and load-more runnables are removed so they do not run against a detached
        // fragment.
        mainHandler.removeCallbacks(playRunnable);
        mainHandler.removeCallbacks(loadMoreRunnable);
        EventBus.getDefault().unregister(this);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventDeleteFile(DeleteFileEvent event) {
        // Source 0 marks isDeleted, so onResume rebuilds the visible list.
        removeFromList(event.file, 0);
        LogUtils.info("Cycle onEventDeleteFile:" + new Gson().toJson(event.file));
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventDownloadFile(DownloadFileEvent event) {
    }

    @Override
    public void onPause() {
        super.onPause();
        // Thumbnail work stops whenever the fragment leaves the screen.
        if (adapter != null) {
            adapter.cancelThumbnailTasks();
        }
        if (isDeleting) {
            OkHttpUtils.getInstance().cancelTag("del_tag");
        }
        if (isLoading) {
            recyclerView.setLoading(false);
        }
        // A running, unfinished download is cancelled by its tag. downloadCanceled makes the
        // stopped case reset the row instead of leaving it waiting.
        if (isDownloading && !downloadFinished) {
            OkHttpUtils.getInstance().cancelTag(downloadTag);
            downloadCanceled = true;
        }
        // The task itself is stopped too, not only its HTTP tag.
        if (downloadTask != null && downloadTask.isRunning()) {
            downloadTask.cancel();
        }
        mainHandler.removeCallbacks(loadMoreRunnable);
        LogUtils.info("==============cycle fag pause");
    }

    @Override
    public void onResume() {
        super.onResume();
        // A row removed by a DeleteFileEvent while the fragment was away shows up here through the
        // rebuild.
        if (isDeleted) {
            refreshLocalList();
            LogUtils.info("2. isDeleted:" + isDeleted);
            Log.i(TAG, "onResume: 重新数显数据");
        }
    }

    /**
     * Clears the selection, flips cameraId between 0 and 1 (any other value stays as it is) and
     * loads the other camera's first page. reloadData also updates the title.
     */
    private void switchCamera() {
        clearSelection();
        if (cameraId == 0){
            cameraId = 1;
        } else if (cameraId == 1) {
            cameraId = 0;
        }
        Log.i(TAG, "changeToRearFile: mCameraId---" + cameraId);
        ((DvrFileBrowserActivity) getActivity()).updateTitle(cameraId);
        reloadData();
    }

    /**
     * Needs at least one selected file. OK starts deleting the queue head, and deleteFile chains
     * through the rest.
     */
    private void showDeleteDialog() {
        if (selectedFiles.size() == 0) {
            return;
        }
        dialog = new AlertDialog.Builder(getActivity()).create();//创建对话框
        View v = View.inflate(getContext(), R.layout.dialog_xhf_r1001, null);
        dialog.setView(v, 0, 0, 0, 0);

        ImageView img = v.findViewById(R.id.dialog_xhf_img);
        TextView messageText = v.findViewById(R.id.dialog_xhf_tv1);
        dialogCountText = v.findViewById(R.id.dialog_xhf_tv2);
        Button no = v.findViewById(R.id.dialog_xhf_no);
        Button ok = v.findViewById(R.id.dialog_xhf_ok);

        img.setImageResource(R.drawable.delete_icon);
        messageText.setText(R.string.xhf_delete_tips);
        dialogCountText.setVisibility(View.GONE);

        ok.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                // isDeleting blocks taps and refresh until the chain ends.
                isDeleting = true;
                deleteFile(selectedFiles.get(0));
            }
        });
        no.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        dialog.show();//显示对话框
    }

    /**
     * First drops selected files that already have a local copy (mLocalPath set) and unchecks
     * their rows. If none are left, it toasts and leaves select mode. Otherwise it marks the rest
     * as waiting and starts downloading the head.
     */
    private void download() {
        Log.i(TAG, "download: 下载");
        // Walks backward so that remove(i) does not shift indexes still to be visited.
        for (int i = selectedFiles.size() - 1; i >= 0; i--) {
            FileBrowser selectedFb = selectedFiles.get(i);
            if (!TextUtils.isEmpty(selectedFb.mLocalPath)) {
                for (int j = 0; j<listData.size(); j++){
                    if(listData.get(j) instanceof FileBrowser) {
                        FileBrowser fileBrowser = (FileBrowser)listData.get(j);
                        // Rows are matched by object identity, so only the same FileBrowser
                        // instance is updated.
                        if (selectedFb == fileBrowser) {
                            fileBrowser.showSelector = true;
                            fileBrowser.selector = false;
                            adapter.notifyItemChanged(j);
                        }
                    }
                }
                selectedFiles.remove(i);
            }
        }
        // Every selected file already had a local copy.
        if (selectedFiles.size() == 0) {
            if(dialog != null) {
                dialog.dismiss();
            }
            ToastUtils.show(getContext(),getString(R.string.xhf_already_down),Toast.LENGTH_SHORT);
            clearSelection();
            return;
        }
        for (FileBrowser fileBrowser : selectedFiles) {
            fileBrowser.isWaitForDownload = true;
            fileBrowser.isDownloading = false;
        }
        adapter.notifyDataSetChanged();
        if(selectedFiles.size() == 0){
            if(dialog != null) {
                dialog.dismiss();
                ToastUtils.show(getContext(),getString(R.string.xhf_already_down),Toast.LENGTH_SHORT);
            }
            return;
        }
        for(FileBrowser fileBrowser : selectedFiles){
            fileBrowser.isWaitForDownload = true;
            fileBrowser.isDownloading = false;
        }
        adapter.notifyDataSetChanged();
        // Always the head. The complete case removes it and calls download() again for the next
        // file.
        currentDownloadFile = selectedFiles.get(0);
        downloadTag = "tag_download_0";
        downloadVideo(downloadTag, currentDownloadFile.filePath, AppEnvironment.videoDir);
    }

    /**
     * Stops the heartbeat, then asks the device for playback mode. Only a response containing "OK"
     * stores the mode, sets playbackMode and loads the first page; errors are only logged.
     */
    private void requestPlaybackMode() {
        OkHttpUtils.getInstance().cancelTag("heartbeat");
        RequestManager.getInstance().requestPlaybackMode(DvrApp.getInstance().getApplicationContext(), new StringCallback() {
            @Override
            public void onAfter() {
                super.onAfter();
            }

            @Override
            public void onError(Call call, Exception e) {
                Log.i(TAG, "onError: cycle video exception---" + e.getMessage());
            }

            @Override
            public void onResponse(String response) {
                if (response == null || !response.contains("OK")) {
                    return;
                }
                PreferenceUtils.put(DvrApp.getInstance().getApplicationContext(), "c_model", "m_playback");
                playbackMode = true;
                reloadData();
            }
        });
    }

    /**
     * Copies only the FileBrowser rows of listData, in order, and leaves other row kinds out.
     */
    private ArrayList<FileBrowser> getFileBrowserList() {

        ArrayList<FileBrowser> list = new ArrayList<>();
        for (int i = 0; i < listData.size(); i++) {
            ListItem item = listData.get(i);
            if (item instanceof FileBrowser) {
                FileBrowser entity = (FileBrowser) item;
                list.add(entity);
            }
        }
        return list;
    }

    private void initData() {
        listData = new ArrayList<>();
        selectedFiles = new ArrayList<>();
        // The application context is kept, so it outlives this fragment's activity.
        context = DvrApp.getInstance().getApplicationContext();
        wifiManager = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
    }

    /**
     * Regroups the current file rows by date into a new list, refreshes their download state from
     * disk and hands the list to the adapter.
     */
    private void refreshLocalList() {
        ArrayList<ListItem> listData = new ArrayList<>();
        ArrayList<FileBrowser> list = getFileBrowserList();
        FileOperation.getInstance().addGroupedByDate(list, listData);
        updateDownloadStatus(listData);
        adapter.refreshData(listData);
    }

    /**
     * Marks loading, updates the host's title for cameraId when attached, and requests the first
     * page.
     */
    private void reloadData() {
        isLoading = true;
        DvrFileBrowserActivity activity = (DvrFileBrowserActivity) getActivity();
        if (activity != null) {
            activity.updateTitle(cameraId);
        }
        loadFirstPage(1, cameraId);
    }

    /**
     * Same rebuild as refreshLocalList; the delete chain calls it when the last file is done.
     */
    private void rebuildList() {
        ArrayList<FileBrowser> list = getFileBrowserList();
        ArrayList<ListItem> listData = new ArrayList<>();
        FileOperation.getInstance().addGroupedByDate(list, listData);
        updateDownloadStatus(listData);
        adapter.refreshData(listData);
    }

    /**
     * Checks every file row and refills selectedFiles with them in list order. Clearing first
     * avoids duplicates.
     */
    private void selectAll() {
        selectedFiles.clear();
        isSelectMode = true;
        for (ListItem item : listData) {
            if (item instanceof FileBrowser) {
                FileBrowser entity = (FileBrowser) item;
                entity.showSelector = true;
                entity.selector = true;
                selectedFiles.add(entity);
            }
        }
        adapter.notifyDataSetChanged();
    }

    /**
     * For one file the counter is hidden; for several it shows "(1/n)..." and stores n in
     * totalDownloadCount. OK is hidden and back or an outside tap cannot close the dialog, so only
     * the cancel button or the end of the queue closes it.
     */
    private void showDownDialog() {
        Log.i(TAG, "showDownDialog: 暂时下载窗口");
        dialog = new AlertDialog.Builder(getActivity()).create();//创建对话框
        View v = View.inflate(getContext(), R.layout.dialog_xhf_r1001, null);
        dialog.setView(v, 0, 0, 0, 0);

        ImageView img = v.findViewById(R.id.dialog_xhf_img);
        dialogTipText = v.findViewById(R.id.dialog_xhf_tv1);
        dialogCountText = v.findViewById(R.id.dialog_xhf_tv2);
        Button no = v.findViewById(R.id.dialog_xhf_no);
        Button ok = v.findViewById(R.id.dialog_xhf_ok);

        if (selectedFiles.size() == 1) {
            dialogTipText.setText(R.string.xhf_down_tips);
            dialogCountText.setVisibility(View.GONE);
        } else {
            dialogTipText.setText(R.string.xhf_down_tips);
            totalDownloadCount = selectedFiles.size();
            dialogCountText.setText("(1/" + selectedFiles.size() + ")...");
        }

        ok.setVisibility(View.GONE);
        // The cancel listener keeps the button so it can disable and recolour it.
        no.setOnClickListener(new CancelDownloadListener(this, no));
        dialog.setCancelable(false);
        dialog.show();//显示对话框

    }

    /**
     * A notice with one button; OK just closes it.
     */
    private void showTipsDialog() {
        dialog = new AlertDialog.Builder(getActivity()).create();//创建对话框
        View v = View.inflate(getContext(), R.layout.dialog_xhf_r1001, null);
        dialog.setView(v, 0, 0, 0, 0);

        ImageView img = v.findViewById(R.id.dialog_xhf_img);
        TextView messageText = v.findViewById(R.id.dialog_xhf_tv1);
        dialogCountText = v.findViewById(R.id.dialog_xhf_tv2);
        Button no = v.findViewById(R.id.dialog_xhf_no);
        Button ok = v.findViewById(R.id.dialog_xhf_ok);

        no.setVisibility(View.GONE);
        img.setImageResource(R.drawable.tips1);
        dialogCountText.setVisibility(View.GONE);

        ok.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });

        dialog.show();//显示对话框
    }


    @Override
    public void onDownloadProgress(int percent) {
        // The percent is boxed into obj and applied by case 8 on the handler's looper.
        Message msg = new Message();
        msg.what = MSG_DOWNLOAD_PROGRESS;
        msg.obj = percent;
        handler.sendMessage(msg);
    }

    @Override
    public void onDownloadStart() {
        // Sent in this order so the counter updates before the start state is applied.
        handler.sendEmptyMessage(1);
        handler.sendEmptyMessage(MSG_DOWNLOAD_START);
    }

    @Override
    public void onDownloadStopped() {
        // Case 9 updates the row state and deletes the partial file.
        handler.sendEmptyMessage(MSG_DOWNLOAD_STOPPED);
    }

    @Override
    public void onDownloadComplete() {
        handler.sendEmptyMessage(MSG_DOWNLOAD_COMPLETE);
    }

    /**
     * Leaves select mode, empties the queue, hides the toolbar and unchecks every row. It needs
     * initView to have run, because it uses shareToolBar and adapter.
     */
    public void clearSelection() {
        isSelectMode = false;
        selectedFiles.clear();
        shareToolBar.setVisibility(View.GONE);
        for (ListItem item : listData) {
            if (item instanceof FileBrowser) {
                FileBrowser fileBrowser = (FileBrowser) item;
                fileBrowser.showSelector = false;
                fileBrowser.selector = false;
            }
        }
        adapter.notifyDataSetChanged();
    }

    /**
     * Loads only once playback mode is known; otherwise it does nothing.
     */
    public void loadIfReady() {
        if (playbackMode) {
            reloadData();
        }
    }

    /**
     * Shows check boxes on every file row without checking any.
     */
    public void enterSelectMode() {
        isSelectMode = true;
        for (ListItem item : listData) {
            if (item instanceof FileBrowser) {
                FileBrowser fileBrowser = (FileBrowser) item;
                fileBrowser.showSelector = true;
            }
        }
        adapter.notifyDataSetChanged();
    }

    /**
     * Shows the toolbar and its download button. The delete button keeps whatever visibility the
     * layout gives it.
     */
    public void showToolBar() {
        shareToolBar.setVisibility(View.VISIBLE);
        downloadButton.setVisibility(View.VISIBLE);
    }


    /**
     * Parses a later page. A full page advances page; a short one sets noMoreData and the done
     * footer. Files whose fileName is already shown are dropped, and the rest are merged into the
     * rows.
     */
    private void onMorePageResponse(String response) {
        ListParser listParser = new ListParser(DvrApp.getInstance().getApplicationContext());
        InputStream respIn = null;
        try {
            //Parse the list.xml
            respIn = new ByteArrayInputStream(response.getBytes("UTF-8"));
            ArrayList<FileBrowser> srcList = listParser.parse(respIn);

            // With pageSize 6, six items move page from 1 to 2, and four items end paging.
            if (srcList != null && srcList.size() >= pageSize) {
                page++;
                adapter.setFooterState(DvrMediaAdapter.STATE_HIDDEN);
            } else {
                noMoreData = true;
                adapter.setFooterState(DvrMediaAdapter.STATE_LOADING_DONE);
            }
            LogUtils.info("1. more page list size = " + srcList.size());

            // Only names not yet in listData stay, so an overlapping page does not duplicate rows.
            removeDuplicates(srcList);

            LogUtils.info("2. more page list size = " + srcList.size());
            appendFiles(srcList);
            LogUtils.info("3. more page list size = " + srcList.size());
            // With 20 rows and pageSize 6, this scrolls to position 14, toward the newly added
            // rows.
            if (listData.size() > pageSize) {
                if (!noMoreData) {
                    recyclerView.smoothScrollToPosition(listData.size() - pageSize);
                }
            }

            LogUtils.info("listData size = " + listData.size());
            LogUtils.info("2. more page list size = " + srcList.size());
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            try {
                if (respIn != null) {
                    respIn.close();
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Returns a new fragment; param is only stored in the static field.
     */
    public static CycleVideoFragment newInstance(int param) {
        CycleVideoFragment fragment = new CycleVideoFragment();
        sInitParam = param;
        return fragment;
    }

    private void initView(View view) {
        // 单摄像头时隐藏前后切换按钮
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
        // The fragment's onClick handles all four toolbar buttons.
        downloadButton.setOnClickListener(this);
        deleteButton.setOnClickListener(this);
        cancelSelectButton.setOnClickListener(this);
        selectAllButton.setOnClickListener(this);
        refreshLayout = view.findViewById(R.id.refresh);
        refreshHeader = new SinaRefreshView(getContext());
        refreshHeader.setArrowResource(R.drawable.ptr_rotate_arrow);
        refreshLayout.setHeaderView(refreshHeader);
        refreshFooter = new SinaFootView(getContext());
        refreshLayout.setBottomView(refreshFooter);
        recyclerView = view.findViewById(R.id.xrv_media);
        // Tap handler. In select mode it toggles the file and keeps selectedFiles in step;
        // otherwise it opens a player activity for the file.
        adapter = new DvrMediaAdapter(listData, context, new DvrMediaAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(View view, int position, FileBrowser browser) {
                // Taps are ignored while a delete or a list load is running.
                if (isDeleting || isLoading) {
                    return;
                }
                if (isSelectMode) {
                    // Unchecking a waiting file takes it out of the waiting state.
                    if (browser.selector && browser.isWaitForDownload) {
                        browser.isWaitForDownload = false;
                    }
                    // Unchecking the file being downloaded cancels its request, and
                    // downloadCanceled makes the stopped case reset the row.
                    if (browser.selector && browser.isDownloading) {
                        browser.isDownloading = false;
                        browser.progress = 0;
                        OkHttpUtils.getInstance().cancelTag(downloadTag);
                        downloadCanceled = true;
                    }
                    Log.i(TAG, "onItemClick: 选取的文件名称---" + browser.fileName);
                    // XOR with true flips the checked flag.
                    browser.selector ^= true;
                    adapter.notifyItemChanged(position);
                    if (browser.selector) {
                        selectedFiles.add(browser);
                    } else {
                        selectedFiles.remove(browser);
                    }
                } else {
                    currentFile = browser;
                    DvrFileBrowserActivity.shouldReleaseOnPause = false;
                    // If filePath exists as a local file, it is also used as mLocalPath; otherwise
                    // mLocalPath is emptied.
                    if (new File(browser.filePath).exists()) {
                        Log.e(TAG, "文件存在");
                        browser.mLocalPath = browser.filePath;
                    } else {
                        browser.mLocalPath = "";
                    }
                    BaseActivity.activityVisible = false;
                    Intent intent;
                    // These three client ids open JieChaoActivity, and any other id opens
                    // VideoActivity. Both get the same extras.
                    if (!"D100_F480_I6_AR".equals(DvrApp.clientId) && !"AE-DC4328-K5".equals(DvrApp.clientId)
                            && !"OL_SSC8629Q_SP32".equals(DvrApp.clientId)) {
                        intent = new Intent(getActivity(), VideoActivity.class);
                    } else {
                        intent = new Intent(getActivity(), JieChaoActivity.class);
                    }
                    intent.putExtra("localMediaFile", browser);
                    intent.putExtra("VideoType", "Remote");
                    intent.putExtra("dir", AppEnvironment.videoDir);
                    intent.putExtra("file_type", "cycle");
                    startActivityForResult(intent, DvrFileBrowserActivity.REQUEST_CODE);
                    isDeleted = false;
                }
            }
        });
        adapter.setOnItemLongClickListener(new DvrMediaAdapter.OnItemLongClickListener() {
            @Override
            public void onItemLongClick(View view, int position, FileBrowser browser) {
                // Long press always enters select mode, then toggles the file the same way a tap
                // does in select mode.
                if (isDeleting || isLoading) {
                    return;
                }
                enterSelectMode();
                if (browser.selector && browser.isWaitForDownload) {
                    browser.isWaitForDownload = false;
                }
                if (browser.selector && browser.isDownloading) {
                    browser.isDownloading = false;
                    browser.progress = 0;
                    OkHttpUtils.getInstance().cancelTag(downloadTag);
                    downloadCanceled = true;
                }
                browser.selector ^= true;
                adapter.notifyItemChanged(position);
                if (browser.selector) {
                    selectedFiles.add(browser);
                } else {
                    selectedFiles.remove(browser);
                }
                // If this press unchecked the last file, select mode ends; otherwise the toolbar
                // appears.
                if (selectedFiles.size() == 0) {
                    clearSelection();
                } else {
                    showToolBar();
                }
            }
        });
        adapter.setViewMode(1);
        GridLayoutManager manager = new GridLayoutManager(DvrApp.getInstance().getApplicationContext(), 2);
        manager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
            @Override
            public int getSpanSize(int position) {
                // View types 1 and 3 span both columns of the grid; type 2 and any other type take
                // one column.
                return adapter.getItemViewType(position) != 2
                        && (adapter.getItemViewType(position) == 1
                        || adapter.getItemViewType(position) == 3) ? 2 : 1;
            }
        });
        recyclerView.setLayoutManager(manager);
        int dimensionPixelSize = getResources().getDimensionPixelSize(R.dimen.dimen_4dp);
        recyclerView.addItemDecoration(new SpaceItemDecoration(dimensionPixelSize));
        recyclerView.setAdapter(adapter);
        refreshLayout.setOnRefreshListener(new RefreshListenerAdapter() {
            @Override
            public void onLoadMore(TwinklingRefreshLayout layout) {
                super.onLoadMore(layout);
                // Waits 1000 ms, sends the next-page request, then ends the load-more animation
                // without waiting for the response.
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        Log.i(TAG, "run: 363");
                        loadMoreData(1, cameraId);
                        layout.finishLoadmore();
                    }
                }, 1000L);
            }

            @Override
            public void onRefresh(TwinklingRefreshLayout layout) {
                super.onRefresh(layout);
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        // Refresh is skipped while selecting or deleting. Without playback mode,
                        // it first requests that mode, and success reloads.
                        if (!isSelectMode && !isDeleting) {
                            if (playbackMode) {
                                reloadData();
                            } else {
                                requestPlaybackMode();
                            }
                        }
                        layout.finishRefreshing();
                    }
                }, 1000L);
            }

            @Override
            public void onFinishRefresh() {
                super.onFinishRefresh();
                // Stamps the header with the time of this refresh.
                refreshHeader.setLastUpdateTime();
            }
        });
        ((DvrFileBrowserActivity) getActivity()).updateTitle(cameraId);
    }

    /**
     * 加载第一页数据
     *
     * @param requestType
     */
    private void loadFirstPage(final int requestType, int cameraId) {
        // DvrApp.previewActive allows only one device request at a time across screens. If it is
        // busy, the load is dropped and isLoading is cleared.
        if (DvrApp.previewActive) {
            isLoading = false;
            return;
        }
        LogUtils.debug(adapter.hasRunningTasks() + "---cy---loadFirstPage--" + DvrApp.previewActive);
        // The heartbeat request is cancelled before each list, delete and download request here.
        OkHttpUtils.getInstance().cancelTag("heartbeat");
        // Claims the flag before sending; onAfter releases it on success and on error.
        DvrApp.previewActive = true;

        int newRequestType = requestType;
        if("D100_F480_I6_AR".equals(DvrApp.clientId) || "AE-DC4328-K5".equals(DvrApp.clientId)
                || "OL_SSC8629Q_SP32".equals(DvrApp.clientId)
        ){
            // These three client ids use request type 7 instead of the given type.
            newRequestType = 7;
        }

        // Offset 0 and count firstPageSize, tagged "load_data" and sent for cameraId.
        RequestManager.getInstance().requestList(DvrApp.getInstance().getApplicationContext(), newRequestType, 0, firstPageSize, new StringCallback() {
            @Override
            public void onAfter() {
                super.onAfter();
                // onAfter runs after success or error, so loading and the busy flag are released
                // either way.
                isLoading = false;
                DvrApp.previewActive = false;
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
                LogUtils.info(response);
                // A device 404 page is ignored and the list stays as it was.
                if (response != null && !response.contains("<html><body><h1>404 Not Found</h1></body></html>")) {
                    onFirstPageSuccessResponse(response, 200);//从wifi请求列表
                    DvrApp.previewActive = false;
                }
            }
        }, "load_data", cameraId);
    }

    private void appendFiles(ArrayList<FileBrowser> srcList) {
        ArrayList<ListItem> list = new ArrayList<>();
        ArrayList<FileBrowser> myFileList = getFileBrowserList();
        FileOperation.getInstance().addGroupedByDateSorted(srcList, myFileList, list);
        updateDownloadStatus(list);
        adapter.refreshData(list);
    }

    /**
     * 解析第一页数据
     *
     * @param response
     */
    private void onFirstPageSuccessResponse(final String response, int code) {
        // Parses the first page, passes it through mergeVideos, groups it by date and replaces the
        // rows, then sets page to 1. A parse error is printed and leaves page unchanged.
        Log.i(TAG, "onFirstPageSuccessResponse: response---" + response);
        ListParser listParser = new ListParser(DvrApp.getInstance().getApplicationContext());
        FileOperation fileOperation = FileOperation.getInstance();
        ArrayList<ListItem> list = new ArrayList<ListItem>();
        InputStream respIn = null;
        try {
            //Parse the list.xml
            respIn = new ByteArrayInputStream(response.getBytes("UTF-8"));
            ArrayList<FileBrowser> srcList = listParser.parse(respIn);
            ArrayList<FileBrowser> myFileList = fileOperation.mergeVideos(srcList);
            fileOperation.addGroupedByDateSorted(myFileList, null, list);
            Log.i(TAG, "onFirstPageSuccessResponse: 第一次大小---" + list.size());
            updateDownloadStatus(list);
            adapter.refreshData(list);
            // Set only after a successful parse, so loadMoreData's offset counts from this page.
            page = 1;
            // A short first page means there is nothing more. STATE_LOADING_DONE is used only when
            // at least firstPageSize rows are shown, and STATE_HIDDEN otherwise.
            if (srcList.size() < firstPageSize) {
                // noMoreData also keeps later load-more calls from hiding the footer.
                noMoreData = true;
                if (listData.size() >= firstPageSize) {
                    adapter.setFooterState(DvrMediaAdapter.STATE_LOADING_DONE);
                } else {
                    adapter.setFooterState(DvrMediaAdapter.STATE_HIDDEN);
                }
            }
            LogUtils.info("first page size = " + srcList.size());
            LogUtils.info("listData size = " + listData.size());
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            try {
                if (respIn != null) {
                    respIn.close();
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
        }

    }

    private void loadMoreData(int requestType, int cameraId) {
        // When another request is running, this call just resets the loading state and sets the
        // footer to STATE_ERROR_SHOWN.
        if (DvrApp.previewActive) {
            recyclerView.setLoading(false);
            isLoading = false;
            adapter.setFooterState(DvrMediaAdapter.STATE_ERROR_SHOWN);
            return;
        }

        int from = firstPageSize + (page - 1) * pageSize;
        int currentType = requestType;
        LogUtils.debug(adapter.hasRunningTasks() + "---cy---loadMoreData--" + DvrApp.previewActive);
        OkHttpUtils.getInstance().cancelTag("heartbeat");
        DvrApp.previewActive = true;

        // The same three client ids switch to type 7, as in loadFirstPage.
        if("D100_F480_I6_AR".equals(DvrApp.clientId) || "AE-DC4328-K5".equals(DvrApp.clientId)
                || "OL_SSC8629Q_SP32".equals(DvrApp.clientId)
        ){
            currentType = 7;
        }

        // Requests pageSize items from offset from for cameraId, under the tag "load_data".
        RequestManager.getInstance().requestList(DvrApp.getInstance().getApplicationContext(), currentType, from, pageSize, new StringCallback() {
            @Override
            public void onAfter() {
                super.onAfter();
                recyclerView.setLoading(false);
                isLoading = false;
                DvrApp.previewActive = false;
                // Once noMoreData is set, the footer state chosen by onMorePageResponse is left in
                // place.
                if (!noMoreData) {
                    adapter.setFooterState(DvrMediaAdapter.STATE_HIDDEN);
                }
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
                LogUtils.info("--loadMoreData--" + response);
                Log.i(TAG, "onResponse: getVideoFileBrowser---" + response);
                // A 404 page is ignored, and page and rows stay unchanged.
                if (response != null && !response.contains("<html><body><h1>404 Not Found</h1></body></html>")) {
                    onMorePageResponse(response);
                    DvrApp.previewActive = false;
                }
            }
        }, "load_data", cameraId);
        LogUtils.info("page =" + page
                + ",from=" + from);
    }

    /**
     * Removes, in place, every result whose fileName is already shown. It walks backward so index
     * removal stays valid.
     */
    private void removeDuplicates(ArrayList<FileBrowser> results) {
        for (int i = results.size() - 1; i >= 0; i--) {
            FileBrowser fileBrowser = results.get(i);
            if (containsFile(fileBrowser)) {
                results.remove(i);
            }
        }
    }

    /**
     * Linear scan of listData comparing fileName with equals; filePath is not compared.
     */
    private boolean containsFile(FileBrowser newData) {
        boolean isExist = false;
        for (int i = 0; i < listData.size(); i++) {
            ListItem item = listData.get(i);
            if (item instanceof FileBrowser) {
                if (((FileBrowser) item).fileName.equals(newData.fileName)) {
                    isExist = true;
                    break;
                }
            }
        }
        return isExist;
    }

    /**
     * Forwards uri to the host while the fragment is attached.
     */
    public void onButtonPressed(Uri uri) {
        if (listener != null) {
            listener.onFragmentInteraction(uri);
        }
    }

    /**
     * Appends every file row of listData to list, then returns the first index in list whose
     * filePath equals item's, or -1. The call changes list, and a non-empty list shifts the
     * indexes.
     */
    private int indexOfFile(ArrayList<FileBrowser> list, FileBrowser item) {

        for (ListItem listItem : listData) {
            if (listItem instanceof FileBrowser) {
                FileBrowser entity = (FileBrowser) listItem;
                list.add(entity);
            }
        }

        for (int i = 0; i < list.size(); i++) {
            if (list.get(i).filePath.equals(item.filePath)) {
                return i;
            }
        }
        return -1;

    }

    /**
     * For each type-2 row, looks in videoDir for the file under its own name or its .mp4 name,
     * then sets the download status and mLocalPath. Check boxes show only in select mode. Type-2
     * rows must be FileBrowser, or the cast fails.
     */
    private void updateDownloadStatus(ArrayList<ListItem> list) {
        for (int i = 0; i < list.size(); i++) {
            if (list.get(i).itemType == 2) {
                FileBrowser entity = (FileBrowser) list.get(i);
                String url = entity.filePath;
                if (!TextUtils.isEmpty(url) && url.indexOf("/") != -1) {
                    // Keeps the last segment with its slash: "/a/b/clip.avi" becomes "/clip.avi".
                    // path is then videoDir + "/clip.avi", and the .mp4 check looks for videoDir +
                    // "/clip.mp4".
                    url = url.substring(url.lastIndexOf("/"));
                }
                String path = AppEnvironment.videoDir + url;
                // path must contain a '.', since substring(0, -1) throws.
                if (new File(path).exists() || new File(path.substring(0, path.lastIndexOf(".")) + ".mp4").exists()) {
                    entity.setDownloadStatus(1); // 文件已下载
                    entity.mLocalPath = path;
                } else {
                    entity.setDownloadStatus(0); // 文件未下载
                    entity.mLocalPath = "";
                }
                if (isSelectMode) {
                    entity.showSelector = true;
                } else {
                    entity.showSelector = false;
                }
            }
        }
    }

    /**
     * Starts a resumable DownloadTask for url into videoDir/temp. The paths used later by the
     * transcode come from the URL's file name.
     */
    private void downloadVideo(String tag, String url, String videoDir) {
        Log.i(TAG, "downloadVideo: 开始下载");

        long availableSize = StorageUtils.getAvailableSize();

        // When less than 100 is reported free, only a toast shows and no task starts.
        if (availableSize < 100) {
            showShortToast(context.getString(R.string.rem_sdcard_memory_not_enough));
        } else {
            Log.i(TAG, "downloadVideo: url---" + url);
            saveFileName = FileUtils2.getFileName(url);
            Log.i(TAG, "downloadVideo: saveFileName---" + saveFileName);

            currentDownloadSavePath = videoDir + File.separator + saveFileName;
            Log.i(TAG, "downloadVideo: currentDownloadFileBrowserSavePath---" + currentDownloadSavePath);

            tempFilePath = videoDir + File.separator + "temp" + File.separator + saveFileName;

            OkHttpUtils.getInstance().cancelTag("heartbeat");
            // The temp dir and name here must match tempFilePath, because the transcoder reads
            // from that path.
            downloadTask = new DownloadTask(context, videoDir + File.separator + "temp", saveFileName);
            downloadTask.setResumable(true);
            downloadTask.setUrl(url);
            // The task's events reach this fragment through DownloadCallback.
            downloadTask.setCallback(this);
            downloadTask.start();
        }
    }

    /**
     * Sends a delete for one device file and removes local copies on success. When the request
     * ends, it starts the next selected file or, if none remain, rebuilds the list and leaves
     * select mode.
     */
    private void deleteFile(final FileBrowser browser) {
        String filePath = "";

        // The device path starts at the first '/' at or after index 15. With slashes at 5, 17 and
        // 23, the request gets the substring from 17. filePath must have such a '/', since
        // substring(-1) throws.
        int index = browser.filePath.indexOf("/", 15);
        filePath = browser.filePath.substring(index);

        Log.i(TAG, "deleteFile: 路径2---" + filePath);

        // The possible local copy is the download transcoded into videoDir as <name>.mp4.
        final String localPath = AppEnvironment.videoDir + File.separator + browser.fileName.substring(0, browser.fileName.lastIndexOf(".")) + ".mp4";

        OkHttpUtils.getInstance().cancelTag("heartbeat");
        // Set without checking, so list requests refuse to run while it is held.
        DvrApp.previewActive = true;
        RequestManager.getInstance().deleteRequest(context, filePath
                , "del_tag", new StringCallback() {
                    private boolean failed;

                    // onAfter runs after both success and error, so the chain to the next file
                    // happens either way; a failed request keeps the row and the local copies.
                    @Override
                    public void onAfter() {
                        super.onAfter();
                        // A filePath that does not start with "http" is a local path and is
                        // deleted too.
                        if (!failed && !browser.filePath.startsWith("http")) {
                            FileUtils2.deleteFile(browser.filePath);
                        }
                        if (!failed) {
                            FileUtils2.deleteFile(localPath);
                        }
                        // The file leaves the queue even on failure, so the chain does not retry
                        // it.
                        selectedFiles.remove(browser);

                        if (!failed) {
                            // Source 1 leaves isDeleted alone, because this path rebuilds the list
                            // itself.
                            removeFromList(browser, 1);
                        }

                        // While files remain, the adapter is refreshed and the next head is
                        // deleted. After the last one, isDeleting is cleared and the rows are
                        // rebuilt.
                        if (selectedFiles.size() > 0) {
                            adapter.notifyDataSetChanged();
                            deleteFile(selectedFiles.get(0));
                        } else {
                            isDeleting = false;
                            rebuildList();
                            clearSelection();
                        }
                        DvrApp.previewActive = false;
                    }

                    @Override
                    public void onResponse(String response) {
                        LogUtils.info("delSingleFile onResponse=" + response);
                    }

                    @Override
                    public void onError(Call call, Exception e) {
                        failed = true;
                    }
                });
    }

    /**
     * Removes the first row whose filePath matches item's. Source 0, the event path, also sets
     * isDeleted. Only listData changes here: for source 0 onResume refreshes the adapter, and for
     * source 1 the delete chain does.
     */
    private void removeFromList(FileBrowser item, int source) {

        int position = -1;

        for (int i = 0; i < listData.size(); i++) {
            ListItem listItem = listData.get(i);
            if (listItem instanceof FileBrowser) {
                FileBrowser entity = (FileBrowser) listItem;
                if (entity.filePath.equals(item.filePath)) {
                    position = i;
                    break;
                }
            }
        }

        if (position >= 0) {
            if (listData.size() > 0) {
                listData.remove(position);

                if (0 == source) {
                    isDeleted = true;
                    LogUtils.info("1. ListData isDeleted:" + isDeleted);
                }
            }
            return;
        }
    }

}
