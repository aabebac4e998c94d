/*
 * Pages through a list of local video files passed in the intent, showing a thumbnail on each page
 * and a position title such as 3/5. Its buttons delete the current file, or switch the connected
 * device back to preview and unbind Wi-Fi. The list and the current index and file are shared:
 * onPageScrolled records the page in view, the delete handler removes that file from disk and from
 * the list, and onVideoDeleted() posts an event and rebuilds the pager. initView must run before
 * initListener, because the pager and the title read the list that initView loads.
 */
package com.vallator.dvr.ui.activity;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.media.ThumbnailUtils;
import android.net.wifi.WifiManager;
import android.os.Bundle;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageButton;
import android.widget.ImageView;

import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.google.gson.Gson;
import com.vallator.dvr.BaseActivity;
import com.vallator.dvr.R;
import com.vallator.dvr.event.DeleteFileEvent;
import com.vallator.dvr.ui.device.UdpService;
import com.vallator.dvr.utils.FileUtils2;
import com.vallator.dvr.utils.LogUtils;
import com.zhy.http.okhttp.callback.StringCallback;

import dvr.oneed.com.ait_wifi_lib.api.RequestManager;
import dvr.oneed.com.ait_wifi_lib.bean.FileBrowser;
import dvr.oneed.com.ait_wifi_lib.config.Command;
import dvr.oneed.com.ait_wifi_lib.utils.PreferenceUtils;
import dvr.oneed.com.ait_wifi_lib.utils.WifiUtils;

import org.greenrobot.eventbus.EventBus;

import java.util.List;

import okhttp3.Call;

public class VideoDetailsActivity extends BaseActivity implements ViewPager.OnPageChangeListener, View.OnClickListener {
    private int startPosition;// 初始图片显示位置
    private String directory;// 目录名称
    private List<FileBrowser> fileList;// 图片的文件路径集合
    /**
     * When the caller set a non-empty fromActivity extra, the publish button is hidden.
     */
    private String fromActivity;

    private int currentPosition;// 当前视频界面的位置
    private FileBrowser currentFile;//当前预览view显示的单个文件

    private ViewPager viewPager;
    private VideoPagerAdapter pagerAdapter;
    private ImageButton publishButton, shareButton, deleteButton;

    /**
     * Taken from the application context and used only by the Wi-Fi calls in
     * leavePlaybackAndUnbindWifi().
     */
    WifiManager wifiManager;

    @Override
    protected void initView() {
        Intent intent = getIntent();
        // The caller must put a FileBrowser list under this key as a Serializable extra; without
        // it fileList stays null and the size() call in initListener fails.
        fileList = (List<FileBrowser>) intent.getSerializableExtra("localMediaFileList");
        // Defaults to the first page when no position is given.
        startPosition = intent.getIntExtra("video_position", 0);
        directory = intent.getStringExtra("dir");
        fromActivity = intent.getStringExtra("fromActivity");
        wifiManager = (WifiManager) getApplicationContext().getSystemService(Context.WIFI_SERVICE);

    }

    @Override
    protected void initListener() {
        updateTitleBar(true, "");
        viewPager = findViewById(R.id.view_pager);
        viewPager.setOffscreenPageLimit(0);
        viewPager.setPageMargin(5);// 设置页卡的间距
        pagerAdapter = new VideoPagerAdapter();
        viewPager.setAdapter(pagerAdapter);
        // The start page is set before the listener is attached, so no onPageSelected call fires
        // for it and the title is set by hand below. For example, start position 2 with five files
        // shows 3/5.
        viewPager.setCurrentItem(startPosition);
        viewPager.addOnPageChangeListener(this);

        viewPager.setEnabled(false);
        showTitle((startPosition + 1) + "/" + fileList.size());

        publishButton = findViewById(R.id.ib_publish);
        shareButton = findViewById(R.id.ib_share);
        deleteButton = findViewById(R.id.ib_delete);
        if (!TextUtils.isEmpty(fromActivity)) {
            publishButton.setVisibility(View.GONE);
        }

        publishButton.setOnClickListener(this);
        shareButton.setOnClickListener(this);
        deleteButton.setOnClickListener(this);
    }

    @Override
    protected void initParams() {
        setContentView(R.layout.video_details);
    }

    @Override
    public void onClick(View view) {
        // Share and delete are handled. Publish clicks reach the default branch and do nothing.
        switch (view.getId()) {
            case R.id.ib_share:
                leavePlaybackAndUnbindWifi();
                break;
            case R.id.ib_delete:
                // Deletes the file of the page last recorded by onPageScrolled, then removes that
                // same object from the list before the pager refresh.
                FileUtils2.deleteFile(currentFile.filePath);
                fileList.remove(currentFile);
                onVideoDeleted();
                break;
            default:
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Keeps the screen on for as long as this window is shown.
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON, WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
        // Tracks the page under the pager on every scroll callback. postDeleteEvent() sends whatever file this
        // last recorded.
        currentPosition = viewPager.getCurrentItem();
        currentFile = fileList.get(currentPosition);
    }

    @Override
    public void onPageSelected(int position) {
        LogUtils.debug("currentPage=" + position);
        // Titles are 1-based, so page index 0 of four files shows 1/4.
        showTitle((position + 1) + "/" + fileList.size());
    }

    @Override
    public void onPageScrollStateChanged(int state) {

    }

    class VideoPagerAdapter extends PagerAdapter {
        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            container.removeView((View) object);
        }

        @Override
        public int getItemPosition(Object object) {
            // POSITION_NONE makes the pager drop and rebuild every page on notifyDataSetChanged,
            // so after a delete the pages line up with the shortened list.
            return POSITION_NONE;
        }

        @Override
        public int getCount() {
            // Zero pages when no list was passed.
            return fileList == null ? 0 : fileList.size();
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            return view == object;
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            FileBrowser file = fileList.get(position);
            // Inflated with no parent, so the view is added to the container below with default
            // layout params.
            View view = LayoutInflater.from(VideoDetailsActivity.this).inflate(R.layout.video_page_view, null);
            try {
                // If no thumbnail is made or an exception is thrown, the page keeps whatever image
                // the layout sets by default.
                Bitmap thumbnail = ThumbnailUtils.createVideoThumbnail(file.filePath, MediaStore.Video.Thumbnails.MINI_KIND);
                if (thumbnail != null) {
                    ((ImageView) view.findViewById(R.id.iv_video_thumb)).setImageBitmap(thumbnail);
                }
            } catch (Exception e) {
            }
            container.addView(view);
            // The page view itself is the key object, which is why isViewFromObject compares by
            // identity and destroyItem removes it directly.
            return view;
        }
    }

    /**
     * Does nothing unless WifiUtils.checkWifi passes. When the stored c_model is m_playback, it
     * first asks the device to switch to preview; m_preview is stored only if the reply contains
     * the switch-ok text, and the unbind and service stop in onAfter run once the request ends,
     * whatever the outcome. In any other mode it unbinds Wi-Fi and stops UdpService at once.
     */
    private void leavePlaybackAndUnbindWifi() {
        if (WifiUtils.checkWifi(wifiManager, this)) {
            //判断相机模式；
            String model = PreferenceUtils.getString(this, "c_model", "m_preview");
            if (model.equals("m_playback")) {//如果是回放模式，先切回预览模式
                RequestManager.getInstance().switchToPreview(this, new StringCallback() {
                    @Override
                    public void onAfter() {
                        super.onAfter();
                        WifiUtils.setWifiBound(wifiManager, VideoDetailsActivity.this, false);
                        stopService(new Intent(VideoDetailsActivity.this, UdpService.class));
                    }

                    @Override
                    public void onError(Call call, Exception e) {

                    }

                    @Override
                    public void onResponse(String s) {
                        if (s.contains(Command.switchModeOk)) {
                            PreferenceUtils.putString(VideoDetailsActivity.this, "c_model", "m_preview");
                        }
                    }
                });
            } else {
                WifiUtils.setWifiBound(wifiManager, this, false);
                stopService(new Intent(this, UdpService.class));
            }
        }

    }

    private void onVideoDeleted() {
        showShortToast(getString(R.string.rem_video_deleted));
        // Posted before the pager refresh below, while currentFile still refers to the deleted
        // file.
        postDeleteEvent();

        // Rebuilds the pages for the shortened list and stays at the same index, which now holds
        // the next file; deleting index 1 of three files leaves two and a title of 2/2. The title
        // is updated before the empty check, and an empty list then finishes the screen.
        pagerAdapter.notifyDataSetChanged();
        viewPager.setCurrentItem(currentPosition);
        showTitle((currentPosition + 1) + "/" + fileList.size());
        if (fileList.size() == 0) {
            finish();//如果所有图片都删除掉了
        }
    }

    private void postDeleteEvent() {

        // Sends currentFile to subscribers of the default EventBus and logs it as JSON through
        // Gson.
        DeleteFileEvent deleteFileEvent = new DeleteFileEvent();
        deleteFileEvent.file = currentFile;
        EventBus.getDefault().post(deleteFileEvent);
        LogUtils.debug("notiEventDelete:" + new Gson().toJson(currentFile));
    }
}
