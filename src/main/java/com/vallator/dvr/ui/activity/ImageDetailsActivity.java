/*
 * Shows images full screen in a ViewPager, one PhotoView per page, with a position/total counter
 * in both title bars and buttons to delete or download the current image. initView picks the list,
 * either from listImages over two directories or from a list a photo fragment published, and
 * initListener wires up the pager and the buttons. Any change to the list or to the orientation
 * calls notifyDataSetChanged, and the adapter then rebuilds every page. onResume asks the DVR to
 * enter playback when imageType is non-empty and not "local"; onPause asks it to exit unless the
 * user left through back.
 */
package com.vallator.dvr.ui.activity;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.net.wifi.WifiManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.bm.library.PhotoView;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.google.gson.Gson;
import com.vallator.dvr.BaseActivity;
import com.vallator.dvr.R;
import com.vallator.dvr.app.DvrApp;
import com.vallator.dvr.event.DeleteFileEvent;
import com.vallator.dvr.ui.device.CapturePhotoFragment;
import com.vallator.dvr.ui.device.LocalPhotoFragment;
import com.vallator.dvr.utils.FileUtils2;
import com.vallator.dvr.utils.LogUtils;
import com.vallator.dvr.utils.ScreenUtils;
import com.vallator.dvr.utils.StorageUtils;
import com.zhy.http.okhttp.OkHttpUtils;
import com.zhy.http.okhttp.callback.FileCallBack;
import com.zhy.http.okhttp.callback.StringCallback;

import dvr.oneed.com.ait_wifi_lib.api.FileOperation;
import dvr.oneed.com.ait_wifi_lib.api.RequestManager;
import dvr.oneed.com.ait_wifi_lib.bean.FileBrowser;
import dvr.oneed.com.ait_wifi_lib.config.AppEnvironment;
import dvr.oneed.com.ait_wifi_lib.config.Command;
import dvr.oneed.com.ait_wifi_lib.utils.PreferenceUtils;

import org.greenrobot.eventbus.EventBus;

import java.io.File;
import java.util.List;

import okhttp3.Call;
import okhttp3.Request;

public class ImageDetailsActivity extends BaseActivity implements ViewPager.OnPageChangeListener, View.OnClickListener {
    private static final int RETRY_LIMIT = 3;
    private static final String TAG = "ImageDetailsActivity";
    /**
     * Cleared by both back paths so that the onPause which follows sends no exitPlayback request;
     * onResume sets it back to true.
     */
    private boolean shouldExitPlayback = true;
    PhotoView photoView;
    private ViewPager viewPager;
    private ImagePagerAdapter pagerAdapter;
    private List<FileBrowser> fileList;
    /**
     * Set only in onPageScrolled, together with currentPage; the delete paths and postDeleteEvent
     * read it.
     */
    private FileBrowser currentFile;
    /**
     * Holds whichever dialog was created last: showDeleteDialog and showDownloadingDialog both
     * assign it, and the download's onAfter dismisses whatever it holds at that moment.
     */
    private AlertDialog dialog;
    private int currentPage;
    private int initialPosition;
    private ImageButton btnPublish, btnShare, btnDelete;
    private String downloadPath;
    private boolean downloadDone;
    private boolean downloading;
    private int downloadProgress;
    WifiManager wifiManager;
    private String dir;
    private View titleBarLandscape;
    private View titleBarPortrait;
    private TextView pageTitle;
    private String imageType;
    private DialogInterface.OnClickListener noopClickListener = new DialogInterface.OnClickListener() {

        @Override
        public void onClick(DialogInterface dialog, int which) {

        }
    };
    /**
     * Cancels every OkHttp request tagged v_download, the tag downloadFile gives its request.
     */
    private DialogInterface.OnDismissListener dialogDismissListener = new DialogInterface.OnDismissListener() {
        @Override
        public void onDismiss(DialogInterface dialog) {
            OkHttpUtils.getInstance().cancelTag("v_download");
        }
    };
    /**
     * Set by onConfigurationChanged; instantiateItem reads it to size each new page.
     */
    boolean isLandscape = false;
    /**
     * Only message 0 is acted on: it lets the sensor turn the screen to any of the four
     * orientations. Other codes are ignored.
     */
    Handler orientationHandler = new Handler() {
        public void handleMessage(Message msg) {
            super.handleMessage(msg);

            switch (msg.what) {
                case 0:
                    setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_FULL_SENSOR);
                    break;
                default:
                    break;
            }
        }
    };

    @Override
    protected void initParams() {
        setContentView(R.layout.image_details);
    }

    @Override
    protected void initView() {
        Intent intent = getIntent();
        dir = intent.getStringExtra("dir");
        // Unless it is replaced below, the list has the pictureDir entries first and the
        // sharePicDir entries after them, so positions count across both.
        fileList = FileOperation.getInstance().listImages(AppEnvironment.pictureDir);
        fileList.addAll(FileOperation.getInstance().listImages(AppEnvironment.sharePicDir));
        imageType = intent.getStringExtra("image_type");
        // Only the exact value "local" selects LocalPhotoFragment's list. Null, empty or any other
        // value uses CapturePhotoFragment's pending list, when it has published one, in place of
        // the listImages results.
        if (!TextUtils.isEmpty(imageType) && imageType.equals("local")) {
            fileList = LocalPhotoFragment.getSharedMediaList();
        } else if (CapturePhotoFragment.getPendingMediaList() != null) {
            fileList = CapturePhotoFragment.getPendingMediaList();
        }
        Log.i(TAG, "initData: localMediaFileList---" + fileList.size());
        Log.i(TAG, "initData: ");
        // Defaults to 0 and must be a valid index into fileList, because the title reads it
        // directly.
        initialPosition = intent.getIntExtra("image_position", 0);
        wifiManager = (WifiManager) getApplicationContext().getSystemService(Context.WIFI_SERVICE);
    }

    @Override
    protected void initListener() {
        updateTitleBar(true, "");
        titleBarPortrait = findViewById(R.id.titleView1);
        titleBarLandscape = findViewById(R.id.titleView2);
        // The counter is written both through showTitle and into this TextView of the landscape
        // bar, so the landscape bar shows it too.
        pageTitle = titleBarLandscape.findViewById(R.id.tv_title);
        titleBarPortrait.setVisibility(View.VISIBLE);
        titleBarLandscape.setVisibility(View.GONE);

        // Leaves through onBackPressed, so the onPause that follows sends no exitPlayback request.
        setLeftButton(0, "", true, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                shouldExitPlayback = false;
                onBackPressed();
            }
        });
        viewPager = findViewById(R.id.view_pager);
        // ViewPager raises any limit below 1 to 1, so one neighbouring page on each side is still
        // built.
        viewPager.setOffscreenPageLimit(0);
        viewPager.setPageMargin(5);
        pagerAdapter = new ImagePagerAdapter();
        viewPager.setAdapter(pagerAdapter);
        viewPager.setCurrentItem(initialPosition);
        viewPager.addOnPageChangeListener(this);
        viewPager.setEnabled(false);

        // The counter is 1-based: position 0 of 12 images shows "1/12".
        showTitle((initialPosition + 1) + "/" + fileList.size());
        pageTitle.setText((initialPosition + 1) + "/" + fileList.size());

        btnPublish = findViewById(R.id.ib_publish);
        btnShare = findViewById(R.id.ib_share);
        btnDelete = findViewById(R.id.ib_delete);
        btnPublish.setOnClickListener(this);
        btnShare.setOnClickListener(this);
        btnDelete.setOnClickListener(this);
    }

    @Override
    public void onBackPressed() {
        shouldExitPlayback = false;

        // Calls finish directly instead of super.onBackPressed; shouldExitPlayback is cleared
        // first, so the onPause that finish triggers skips exitPlayback.
        activityVisible = false;
        finish();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.ib_delete:
                showDeleteDialog();
                break;
            case R.id.ib_share:
                // Downloads the image at currentPage into dir; currentPage comes from
                // onPageScrolled, not from onPageSelected's position.
                downloadFile(fileList.get(currentPage).filePath, dir);
                break;
            default:
                break;
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // Swaps which title bar is visible and records the orientation. Because getItemPosition
        // returns POSITION_NONE, notifyDataSetChanged then rebuilds the pages with layout sizes
        // for the new orientation.
        if (this.getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
            isLandscape = false;
            titleBarPortrait.setVisibility(View.VISIBLE);
            titleBarLandscape.setVisibility(View.GONE);
        } else {
            isLandscape = true;
            titleBarPortrait.setVisibility(View.GONE);
            titleBarLandscape.setVisibility(View.VISIBLE);
        }

        if (pagerAdapter != null) {
            pagerAdapter.notifyDataSetChanged();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Keeps the display on while this activity's window is showing.
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON,
                WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
    }

    @Override
    public void onPageScrollStateChanged(int state) {

    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
        // Reads the pager's current item instead of position, which during a drag is the leftmost
        // visible page. This is the only place currentPage and currentFile change.
        currentPage = viewPager.getCurrentItem();
        currentFile = fileList.get(currentPage);
    }

    @Override
    public void onPageSelected(int position) {
        LogUtils.debug("currentPage=" + position);
        Log.i(TAG, "onPageSelected: mCurrentPage---" + currentPage);
        showTitle((position + 1) + "/" + fileList.size());
        pageTitle.setText((position + 1) + "/" + fileList.size());
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Unlike onResume, this does not look at imageType.
        if (shouldExitPlayback) {
            RequestManager.getInstance().exitPlayback(DvrApp.getInstance().getApplicationContext(), new StringCallback() {
                @Override
                public void onError(Call call, Exception e) {
                    Log.v(TAG, "---onError-----exitPlayback ----" + e);
                }

                @Override
                public void onResponse(String response) {
                    Log.v(TAG, "---onResponse-----exitPlayback  ----" + response);
                    // A response containing Command.RESPONSE_KEYWORD stores "m_preview" under
                    // "c_model" in preferences.
                    if (response.contains(Command.RESPONSE_KEYWORD)) {
                        PreferenceUtils.putString(DvrApp.getInstance().getApplicationContext(), "c_model", "m_preview");
                    }
                }

            });
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        shouldExitPlayback = true;
        // Only images whose imageType is set and not "local" enter playback mode. On success it
        // writes the same c_model value that onPause writes.
        if (!TextUtils.isEmpty(imageType) && !imageType.equals("local")) {
            RequestManager.getInstance().enterPlayback(DvrApp.getInstance().getApplicationContext(), new StringCallback() {
                @Override
                public void onError(Call call, Exception e) {
                    Log.v(TAG, "---onError-----enterPlayback ijkbackplayactivity----" + e);
                }

                @Override
                public void onResponse(String response) {
                    Log.v(TAG, "---onResponse-----enterPlayback  ijkbackplayactivity----" + response);
                    if (response.contains(Command.RESPONSE_KEYWORD)) {
                        PreferenceUtils.putString(DvrApp.getInstance().getApplicationContext(), "c_model", "m_preview");
                    }
                }

            });

        }
    }

    /**
     * Shows the delete confirmation dialog for the current image.
     */
    private void showDeleteDialog() {
        dialog = new AlertDialog.Builder(ImageDetailsActivity.this).create();
        View view = View.inflate(ImageDetailsActivity.this, R.layout.dialog_xhf_r1001, null);
        dialog.setView(view, 0, 0, 0, 0);

        ImageView imageView = view.findViewById(R.id.dialog_xhf_img);
        TextView textView = view.findViewById(R.id.dialog_xhf_tv1);
        TextView textView2 = view.findViewById(R.id.dialog_xhf_tv2);
        Button btnCancel = view.findViewById(R.id.dialog_xhf_no);
        Button btnOk = view.findViewById(R.id.dialog_xhf_ok);

        imageView.setImageResource(R.drawable.delete_icon);
        textView.setText(R.string.xhf_delete_tips);
        textView2.setVisibility(View.GONE);
        btnOk.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                dialog.dismiss();
                // A null dir or a phone image means a local file: it is deleted from disk and the
                // list directly, and the DVR is not asked.
                if (dir == null || "local".equals(imageType)) {
                    if (currentFile != null) {
                        FileUtils2.deleteFile(currentFile.filePath);
                        fileList.remove(currentFile);
                    }
                    onImageDeleted();
                } else {
                    // Images from pictureDir are addressed on the DVR as /SD/Picture/<fileName>,
                    // so IMG_0001.JPG becomes /SD/Picture/IMG_0001.JPG; any other dir passes the
                    // bare fileName.
                    String delPath = dir.equals(AppEnvironment.pictureDir) ? "/SD/Picture/" + currentFile.fileName : currentFile.fileName;
                    RequestManager.getInstance().deleteFile(ImageDetailsActivity.this, delPath, new StringCallback() {
                        // Set by onError and read in onAfter.
                        private boolean failed;

                        @Override
                        public void onError(Call call, Exception e) {
                            failed = true;
                        }

                        @Override
                        public void onResponse(String response) {
                            LogUtils.debug("delSingleFile onResponse=" + response);
                        }

                        // onAfter runs after both success and error; a failed request keeps the
                        // local copy and the list entry.
                        @Override
                        public void onAfter() {
                            super.onAfter();
                            if (!failed) {
                                // The local copy is looked up in dir under the last path segment
                                // of filePath.
                                FileUtils2.deleteFile(dir + File.separator + FileUtils2.getFileName(currentFile.filePath));
                                fileList.remove(currentFile);
                                onImageDeleted();
                            }
                            LogUtils.debug("delSingleFile onAfter");
                        }
                    });
                }
            }
        });
        btnCancel.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        dialog.show();
    }

    /**
     * Both delete paths call this after the entry has left fileList. POSITION_NONE makes
     * notifyDataSetChanged rebuild all pages, the counter is rewritten from currentPage, and an
     * empty list closes the activity.
     */
    private void onImageDeleted() {
        showShortToast(getString(R.string.rem_video_deleted));
        postDeleteEvent();
        pagerAdapter.notifyDataSetChanged();
        viewPager.setCurrentItem(currentPage);
        showTitle((currentPage + 1) + "/" + fileList.size());
        pageTitle.setText((currentPage + 1) + "/" + fileList.size());
        if (fileList.size() == 0) {
            finish();
        }
    }

    /**
     * Posts currentFile, which still refers to the removed entry, to the default EventBus, and
     * logs it as JSON.
     */
    private void postDeleteEvent() {
        DeleteFileEvent deleteFileEvent = new DeleteFileEvent();
        deleteFileEvent.file = currentFile;
        EventBus.getDefault().post(deleteFileEvent);
        LogUtils.debug("notiEventDelete:" + new Gson().toJson(currentFile));
    }

    private void downloadFile(String url, String saveDir) {

        if (StorageUtils.getAvailableSize() < 100) {
            showLongToast(getString(R.string.rem_sdcard_memory_not_enough));
            return;
        }
        String fileName = FileUtils2.getFileName(url);
        String replaceTag = "IMG";
        // The image is fetched from /SD/Snapshot/ on the IP that Command reports, whatever
        // directory filePath names; only its last segment is used.
        String regUrl = "http://" + new Command(this).getIp() + "/SD/Snapshot/" + fileName;
        String currentTimeMillis = String.valueOf(System.currentTimeMillis());
        // Every "IMG" in the name gets the last five digits of the current millisecond time
        // appended: with a time ending in 12345, IMG_0001.JPG is saved as IMG12345_0001.JPG. A
        // name without "IMG" is kept unchanged.
        String saveFileName = fileName.replace(replaceTag, replaceTag + currentTimeMillis.substring(
                currentTimeMillis.length() - 5, currentTimeMillis.length()

        ));
        Log.i(TAG, "downloadVideo: saveFileName---" + saveFileName);
        downloadPath = saveDir + File.separator + saveFileName;


        // The v_download tag lets the dialog's cancel button and dialogDismissListener cancel this
        // request.
        OkHttpUtils.get()
                .url(regUrl)
                .tag("v_download")
                .build()
                .execute(new FileCallBack(saveDir, saveFileName) {

                    @Override
                    public void onBefore(Request request) {
                        super.onBefore(request);
                        showDownloadingDialog();
                        downloadDone = false;
                    }


                    @Override
                    public void inProgress(float progress, long total) {
                        // progress is a fraction of the whole, so 0.42 logs as 42%.
                        int pro = (int) (progress * 100);
                        LogUtils.debug(pro + "%  " + total);
                        downloading = true;
                    }

                    @Override
                    public void onError(Call call, Exception e) {
                        showShortToast(getString(R.string.rem_photo_not_saved));
                    }

                    @Override
                    public void onResponse(final File response) {
                    }

                    @Override
                    public void onAfter() {
                        super.onAfter();
                        // Runs after success and error alike. It dismisses the dialog field, which
                        // onBefore set through showDownloadingDialog unless another dialog has
                        // replaced it since, and then resets the download flags.
                        dialog.dismiss();
                        downloadDone = true;
                        downloading = false;
                        downloadProgress = 0;
                    }
                });
    }

    /**
     * Reuses the confirmation layout with the OK button hidden; cancel dismisses the dialog and
     * cancels the v_download request.
     */
    private void showDownloadingDialog() {
        dialog = new AlertDialog.Builder(ImageDetailsActivity.this).create();
        View view = View.inflate(ImageDetailsActivity.this, R.layout.dialog_xhf_r1001, null);
        dialog.setView(view, 0, 0, 0, 0);

        ImageView imageView = view.findViewById(R.id.dialog_xhf_img);
        TextView textView = view.findViewById(R.id.dialog_xhf_tv1);
        TextView textView2 = view.findViewById(R.id.dialog_xhf_tv2);
        Button btnCancel = view.findViewById(R.id.dialog_xhf_no);
        Button btnOk = view.findViewById(R.id.dialog_xhf_ok);

        textView.setText(R.string.xhf_down_tips);
        textView2.setVisibility(View.GONE);
        btnOk.setVisibility(View.GONE);

        btnCancel.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                dialog.dismiss();
                OkHttpUtils.getInstance().cancelTag("v_download");
            }
        });
        dialog.show();
    }

    /**
     * Each page is a new PhotoView for fileList's entry at that position. The adapter reads
     * fileList directly, so it must be notified after every change to the list.
     */
    class ImagePagerAdapter extends PagerAdapter {

        @Override
        public int getCount() {
            return fileList.size();
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            // instantiateItem returns the page view itself as the key, so a page matches by
            // identity.
            return view == object;
        }

        @Override
        public int getItemPosition(Object object) {
            // Returning POSITION_NONE for every page makes notifyDataSetChanged destroy and
            // recreate all live pages instead of keeping them.
            return POSITION_NONE;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            container.removeView((View) object);
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            // The activity's photoView field ends up pointing at the page built last, not at the
            // selected one.
            photoView = new PhotoView(ImageDetailsActivity.this);
            photoView.enable();
            photoView.setScaleType(ImageView.ScaleType.FIT_CENTER);

            LinearLayout.LayoutParams params;
            // Landscape pages take the full screen size; portrait pages take the screen width and
            // wrap their height.
            if (isLandscape) {
                params = new LinearLayout.LayoutParams(ScreenUtils.getScreenWidth(ImageDetailsActivity.this),
                        ScreenUtils.getScreenHeight(ImageDetailsActivity.this));
            } else {
                params = new LinearLayout.LayoutParams(ScreenUtils.getScreenWidth(ImageDetailsActivity.this),
                        ViewGroup.LayoutParams.WRAP_CONTENT);
            }
            photoView.setLayoutParams(params);


            FileBrowser localMediaFile = fileList.get(position);
            Log.i(TAG, "instantiateItem: position---" + position);
            Log.i(TAG, "instantiateItem: path---" + localMediaFile.filePath);

            // Both Glide caches are skipped, so every rebuilt page loads the image again from
            // filePath.
            Glide.with(ImageDetailsActivity.this).asBitmap()
                    .load(localMediaFile.filePath)//url
                    .diskCacheStrategy(DiskCacheStrategy.NONE)
                    .skipMemoryCache(true)
                    .into(photoView);
            container.addView(photoView);
            return photoView;
        }
    }
}
