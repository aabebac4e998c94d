/*
 * Shows the photo list stored on a Wi-Fi dash camera and keeps the camera in playback mode while
 * this screen is in front. Each onResume registers a Wi-Fi/connectivity receiver and sends an
 * enter-playback request, and each onPause unregisters it and, while autoExitOnPause is set, sends
 * exit-playback. When the receiver sees a connected network while resumed, it posts
 * reconnectRunnable, whose requestEnterPlayback builds the ViewPager from the reply or error,
 * unless the activity has come back from another one. The camera mode is mirrored as "m_playback"
 * or "m_preview" under the "c_model" preference, and requests tagged "heartbeat" are cancelled
 * before each mode change.
 */
package com.vallator.dvr.ui.device;

import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.net.wifi.WifiManager;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.ogaclejapan.smarttablayout.SmartTabLayout;
import com.vallator.dvr.BaseActivity;
import com.vallator.dvr.R;
import com.vallator.dvr.app.DvrApp;
import com.vallator.dvr.ui.fragment.OnFragmentInteractionListener;
import com.vallator.dvr.ui.widget.LoadingDialogs;
import com.zhy.http.okhttp.OkHttpUtils;
import com.zhy.http.okhttp.callback.StringCallback;

import dvr.oneed.com.ait_wifi_lib.api.RequestManager;
import dvr.oneed.com.ait_wifi_lib.config.Command;
import dvr.oneed.com.ait_wifi_lib.util.LogUtil;
import dvr.oneed.com.ait_wifi_lib.utils.PreferenceUtils;

import okhttp3.Call;
import okhttp3.Request;

/**
 * 回看界面
 */

public class CaptureFileBrowserActivity extends BaseActivity implements ViewPager.OnPageChangeListener, OnFragmentInteractionListener, View.OnClickListener {

    private static final String LOG_TAG = "CaptureFileBrowserActiv";
    /**
     * Message codes read only by handler; MSG_EXIT_PLAYBACK runs exitPlayback and
     * MSG_ENTER_PLAYBACK runs enterPlayback, and both of those end by finishing the activity.
     */
    private static final int MSG_EXIT_PLAYBACK = 1;
    private static final int MSG_ENTER_PLAYBACK = 2;

    /**
     * 导航条
     */
    private SmartTabLayout tabLayout;
    private ViewPager viewPager;
    /**
     * Static, so shared by every instance; onResume sets it back to true, so clearing it from
     * elsewhere only suppresses the exit-playback request of the next onPause.
     */
    public static boolean autoExitOnPause = true;
    /**
     * Created lazily by DvrFBFragmentAdapter.getItem and kept across adapters, so it stays null
     * until the pager asks for page 0.
     */
    private CapturePhotoFragment photoFragment;
    private CaptureVideoFragment videoFragment;
    /**
     * Holds either the initial loading dialog from initListener or the one made by
     * showLoadingDialog; dismissLoadingDialog sets it to null, while the onAfter of
     * requestEnterPlayback only dismisses it and keeps the reference.
     */
    private Dialog progressDialog;

    //tv_title
    private TextView titleTextView;
    //tv_left
    private TextView leftTextView;
    private ImageView rightImageView;
    private FrameLayout leftFrame;
    private FrameLayout rightFrame;
    private TextView rightTextView;
    //摄像头ID---0前置 ，1后置
    private int cameraId = 0;
    /**
     * Recreated and initialised in initView and again on every onResume.
     */
    private Command wifiController;
    private WifiManager wifiManager;
    /**
     * A WifiState instance created in initParams; it must be registered exactly once per
     * onResume/onPause pair, because onPause unregisters it unconditionally.
     */
    private BroadcastReceiver wifiStateReceiver;
    /**
     * Created in initListener but never shown in this class; onPause only dismisses it if it is
     * showing.
     */
    private Dialog exitDialog;
    /**
     * Starts true and is cleared by onActivityResult, after which requestEnterPlayback no longer
     * rebuilds the pager.
     */
    private boolean shouldInitPlayback = true;
    /**
     * Gates the receiver: connectivity broadcasts that arrive after onPause do not post a
     * reconnect.
     */
    private boolean isResumed = false;

    /**
     * Nulling the field after dismissing lets showLoadingDialog build a fresh dialog next time
     * instead of reusing this one.
     */
    private void dismissLoadingDialog() {
        if (progressDialog != null && progressDialog.isShowing()) {
            progressDialog.dismiss();
        }
        progressDialog = null;
    }

    /**
     * 初始化titile_Bar
     */
    private void initTitleBarViews() {

        titleTextView = findViewById(R.id.tv_title);
        // cameraId is only ever 0 in this class, so the front-camera title is the one shown.
        updateTitleByCamera(cameraId);

        leftFrame = findViewById(R.id.fr_tv_left);
        rightFrame = findViewById(R.id.fr_tv_right);
        //left
        leftTextView = findViewById(R.id.tv_left);
        leftFrame.setOnClickListener(this);
        //右边imageView
        rightImageView = findViewById(R.id.iv_right);
        rightImageView.setImageResource(R.drawable.fengxiang);
        //右边TextView
        View rightView = findViewById(R.id.tv_right);
        // The same tv_right view is fetched twice; both references point at one TextView.
        rightView.setVisibility(View.VISIBLE);
        rightFrame.setVisibility(View.VISIBLE);
        rightTextView = findViewById(R.id.tv_right);
        //设置文本
        rightTextView.setText(R.string.xhf_selected);
        rightTextView.setVisibility(View.VISIBLE);
        rightTextView.setOnClickListener(this);
    }

    /**
     * Runs on the thread that built the activity, so the playback requests and finish() it
     * triggers start from the UI thread.
     */
    protected Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case MSG_EXIT_PLAYBACK:
                    exitPlayback();
                    break;
                case MSG_ENTER_PLAYBACK:
                    enterPlayback();
                    break;

                default:
                    break;
            }
        }
    };

    /**
     * The activity is finished in onAfter, so it closes whether the enter request succeeds or
     * fails; the mode preference is only set to "m_playback" when the reply contains
     * Command.RESPONSE_OK.
     */
    private void enterPlayback() {
        // Stops pending heartbeat requests so they do not go out while the camera changes mode.
        OkHttpUtils.getInstance().cancelTag("heartbeat");
        RequestManager.getInstance().enterPlayback(DvrApp.getInstance().getApplicationContext(), new StringCallback() {

            @Override
            public void onError(Call call, Exception e) {
                LogUtil.d("---onError-----enterPlayback----" + e);
            }

            @Override
            public void onResponse(String data) {
                LogUtil.d("---onResponse-----enterPlayback----" + data);
                if (data.contains(Command.RESPONSE_OK)) {

                    PreferenceUtils.putString(DvrApp.getInstance().getApplicationContext(), "c_model", "m_playback");
                }
            }

            @Override
            public void onAfter() {
                super.onAfter();
                LogUtil.d("---onAfter-----enterPlayback----");
                finish();
            }
        });
    }

    /**
     * Unlike enterPlayback, the mode is stored as "m_preview" and the activity finished in
     * onBefore, before any reply; onResponse only writes the same value again on success.
     */
    private void exitPlayback() {
        OkHttpUtils.getInstance().cancelTag("heartbeat");

        RequestManager.getInstance().exitPlayback(DvrApp.getInstance().getApplicationContext(), new StringCallback() {
            @Override
            public void onError(Call call, Exception e) {
                LogUtil.d("---onError-----exitPlayback----" + e);
            }

            @Override
            public void onResponse(String data) {
                LogUtil.d("---onResponse-----exitPlayback----" + data);
                if (data.contains(Command.RESPONSE_OK)) {
                    PreferenceUtils.putString(DvrApp.getInstance().getApplicationContext(), "c_model", "m_preview");
                }
            }

            @Override
            public void onBefore(Request request) {
                super.onBefore(request);
                PreferenceUtils.putString(DvrApp.getInstance().getApplicationContext(), "c_model", "m_preview");
                finish();
            }

            @Override
            public void onAfter() {
                super.onAfter();
                LogUtil.d("---onAfter-----enterPlayback----");
            }
        });
    }

    /**
     * The only path in this class that builds the pager; it is reached through reconnectRunnable,
     * after a 2000 ms delay from a connectivity broadcast.
     */
    private void requestEnterPlayback() {
        Log.i(LOG_TAG, "requestEnterPlayback: ");
        OkHttpUtils.getInstance().cancelTag("heartbeat");

        RequestManager.getInstance().enterPlayback(DvrApp.getInstance().getApplicationContext(), new StringCallback() {

            @Override
            public void onError(Call call, Exception e) {
                LogUtil.print("enterPlayback onError -> " + e.getMessage());
                Log.i(LOG_TAG, "onError: enterPlayback onError -> " + e.getMessage());
                // A network error still builds the pager, passing false so the fragment knows
                // playback was not entered.
                if (shouldInitPlayback) {
                    setupViewPager(false);
                }
            }

            @Override
            public void onResponse(String data) {
                Log.i(LOG_TAG, "onResponse: " + data);
                // Any reply containing "OK" counts as success. After returning from another
                // activity (shouldInitPlayback false), a success, failure or error leaves the
                // existing pager alone.
                if (data != null && data.contains("OK")) {
                    PreferenceUtils.putString(CaptureFileBrowserActivity.this, "c_model", "m_playback");
                    if (shouldInitPlayback) {
                        setupViewPager(true);
                    }
                } else if (shouldInitPlayback) {
                    setupViewPager(false);
                }
                LogUtil.print("enterPlayback onResponse -> " + data);
            }

            @Override
            public void onAfter() {
                super.onAfter();
                // onAfter runs after both success and error, so the initial loading dialog from
                // initListener is always dismissed here, unless a back reply has dropped it.
                if (progressDialog != null) {
                    progressDialog.dismiss();
                }

            }
        });
    }

    /**
     * Reuses an existing progressDialog if one is held, so after the initial dialog has been
     * dismissed but not nulled, the back press shows it again with its original loading text
     * rather than the exit text.
     */
    private void showLoadingDialog() {
        if (progressDialog == null && !isFinishing()) {
            progressDialog = LoadingDialogs.create(this, getString(R.string.rem_exit_loading), false);
        }
        // isFinishing is checked again because showing a dialog on a finishing activity can fail
        // with a window error.
        if (progressDialog != null && !progressDialog.isShowing() && !isFinishing()) {
            progressDialog.show();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        Log.i(LOG_TAG, "onActivityResult: 跳转回来了---requestCode" + requestCode);
        // Runs for every returning request code, so coming back from any started activity stops
        // the next enter-playback reply from rebuilding the pager.
        shouldInitPlayback = false;
    }

    /**
     * Defers the real back navigation until the exit-playback request finishes; either outcome
     * calls the superclass onBackPressed and drops the dialog, so the screen only closes once the
     * camera has answered or the request has failed.
     */
    @Override
    public void onBackPressed() {
        showLoadingDialog();
        // The preference is switched to preview before the request is sent, so onDestroy sees
        // "m_preview" even if the reply never arrives.
        PreferenceUtils.putString(DvrApp.getInstance().getApplicationContext(), "c_model", "m_preview");
        OkHttpUtils.getInstance().cancelTag("heartbeat");

        RequestManager.getInstance().exitPlayback(DvrApp.getInstance().getApplicationContext(), new StringCallback() {
            @Override
            public void onError(Call call, Exception e) {
                CaptureFileBrowserActivity.super.onBackPressed();
                dismissLoadingDialog();

            }

            @Override
            public void onResponse(String s) {
                CaptureFileBrowserActivity.super.onBackPressed();
                dismissLoadingDialog();
            }
        });
    }

    /**
     * 标题栏的单击事件（返回和选择）
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.fr_tv_left:
                // onBackPressed writes the same preference again; this line only makes the value
                // set before that call.
                PreferenceUtils.putString(DvrApp.getInstance().getApplicationContext(), "c_model", "m_preview");

                onBackPressed();
                break;
            // Reveals the selection tool bar and checkboxes in the photo list.
            case R.id.tv_right:
                // Before the pager is built, or after a recreate restores the page, the field is
                // null.
                if (photoFragment != null) {
                    photoFragment.showToolBar();
                    photoFragment.showSelectors();
                }
                break;
            default:
                break;
        }

    }

    @Override
    public void onFragmentInteraction(Uri uri) {
    }

    /**
     * Heartbeat requests are only cancelled when the stored mode is not "m_preview"; an absent key
     * defaults to "m_preview" and returns early.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (progressDialog != null && progressDialog.isShowing()) {
            progressDialog.dismiss();
        }
        if (PreferenceUtils.getString(getApplicationContext(), "c_model", "m_preview").equals("m_preview")) {
            return;
        } else {
            OkHttpUtils.getInstance().cancelTag("heartbeat");
        }
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
    }

    /**
     * Switching to page 1 stops photo thumbnail loading and starts the video list; any other page
     * stops video thumbnails. With the single title given by setupViewPager the adapter has one
     * page, so only position 0 occurs.
     */
    @Override
    public void onPageSelected(int position) {
        Log.i(LOG_TAG, "onPageSelected: position---" + position);
        if (position == 1 && videoFragment != null) {
            if (photoFragment != null && photoFragment.mediaAdapter != null) {
                photoFragment.mediaAdapter.cancelThumbnailTasks();
            }
            videoFragment.loadIfNeeded();
        } else if (videoFragment != null && videoFragment.mediaAdapter != null) {
            videoFragment.mediaAdapter.cancelThumbnailTasks();
        }
    }

    @Override
    public void onPageScrollStateChanged(int state) {
    }

    /**
     * Must mirror onResume: the receiver is unregistered here, pending reconnects are removed, and
     * exit-playback is sent without a callback, so its result is not observed.
     */
    @Override
    protected void onPause() {
        super.onPause();
        LogUtil.d("---this is onPause");
        isResumed = false;
        unregisterReceiver(wifiStateReceiver);
        if (progressDialog != null && progressDialog.isShowing()) {
            progressDialog.dismiss();
        }
        if (exitDialog != null && exitDialog.isShowing()) {
            exitDialog.dismiss();
        }

        if (autoExitOnPause) {
            RequestManager.getInstance().exitPlayback(this, null);
        }
        // removeCallbacks drops every queued copy, which matters because each connectivity
        // broadcast may post another one.
        if (reconnectRunnable != null) {
            handler.removeCallbacks(reconnectRunnable);
        }

    }

    /**
     * Sends enter-playback with no callback, so the pager is not built here; that waits for the
     * receiver's reconnect path.
     */
    @Override
    protected void onResume() {
        super.onResume();
        isResumed = true;
        wifiController = new Command(DvrApp.getInstance().getApplicationContext());
        wifiController.init();
        IntentFilter wifiChangeFilter = new IntentFilter();
        wifiChangeFilter.addAction(WifiManager.NETWORK_STATE_CHANGED_ACTION);
        wifiChangeFilter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
        wifiChangeFilter.addAction(WifiManager.WIFI_STATE_CHANGED_ACTION);
        // Registered on every resume and unregistered in onPause.
        registerReceiver(wifiStateReceiver, wifiChangeFilter);
        RequestManager.getInstance().enterPlayback(this, null);
        // Reset after the request so a flag cleared before leaving the screen only applies to one
        // pause.
        autoExitOnPause = true;
    }

    /**
     * Inner class, so it reads the activity's isResumed, handler and getSystemService.
     * NETWORK_STATE_CHANGED_ACTION is registered but matches neither branch, so it does nothing.
     */
    public class WifiState extends BroadcastReceiver {

        String TAG = WifiState.class.getSimpleName();

        @Override
        public void onReceive(Context context, Intent intent) {
            // Only a connected active network reaches the delayed reconnect; a null NetworkInfo or
            // a disconnected one returns early.
            if (intent.getAction().equals(
                    ConnectivityManager.CONNECTIVITY_ACTION)) {
                ConnectivityManager connectivityManager = (ConnectivityManager) getSystemService(
                        Context.CONNECTIVITY_SERVICE);
                NetworkInfo info = connectivityManager.getActiveNetworkInfo();
                if (info == null || !info.isConnected()) {
                    return;
                }
                Log.e(TAG, " Wifi Connected ");
                if (isResumed) {
                    // Several broadcasts within 2000 ms each post a copy, so requestEnterPlayback
                    // can run more than once.
                    handler.postDelayed(reconnectRunnable, 2000);
                }

            } else if (intent.getAction().equalsIgnoreCase(
                    WifiManager.WIFI_STATE_CHANGED_ACTION)) {
                // A missing extra reads as WIFI_STATE_UNKNOWN; only the disabled state is acted
                // on, and only by logging.
                int states = intent.getIntExtra(WifiManager.EXTRA_WIFI_STATE,
                        WifiManager.WIFI_STATE_UNKNOWN);
                if (states == WifiManager.WIFI_STATE_DISABLED) {
                    Log.e(TAG, "Wifi  Lost ");
                }
            }

        }
    }

    private Runnable reconnectRunnable = new Runnable() {
        @Override
        public void run() {
            requestEnterPlayback();
        }
    };

    /**
     * Values other than 0 and 1 leave the current title unchanged.
     */
    public void updateTitleByCamera(int cameraId) {
        Log.i(LOG_TAG, " capture frontOrRearTitle: cameraId---" + cameraId);
        if (cameraId == 0) {
            titleTextView.setText(R.string.xhf_front_photo_rewind_title);
        } else if (cameraId == 1) {
            titleTextView.setText(R.string.xhf_rear_photo_rewind_title);
        }
    }

    /**
     * Sends the camera switch to the device; the reply is only logged and errors are ignored.
     */
    public void switchCamera(boolean rear) {
        RequestManager.getInstance().switchCamera(this, rear, new StringCallback() {
            @Override
            public void onError(Call call, Exception e) {
            }

            @Override
            public void onResponse(String data) {
                LogUtil.d(data + "----this is switch  camera");
                data.contains(Command.RESPONSE_OK);
            }
        });
    }

    /**
     * Caches the system WifiManager and prepares a Command; onResume builds another Command, so
     * this one is replaced on the first resume.
     */
    @Override
    protected void initView() {
        wifiManager = (WifiManager) getApplicationContext().getSystemService(Context.WIFI_SERVICE);

        wifiController = new Command(DvrApp.getInstance().getApplicationContext());
        wifiController.init();
    }

    /**
     * Shows a non-cancelable loading dialog that stays up until the enter-playback callback's
     * onAfter dismisses it or a back press drops it.
     */
    @Override
    protected void initListener() {
        initTitleBarViews();
        //导航条初始化
        tabLayout = findViewById(R.id.dvr_tab);
        //viewPager的初始化
        viewPager = findViewById(R.id.dvr_viewpager);
        progressDialog = LoadingDialogs.create(this, getString(R.string.rem_loading), true);
        progressDialog.setCancelable(false);
        progressDialog.show();

        exitDialog = LoadingDialogs.create(this, getString(R.string.rem_exit_loading), true);
        exitDialog.setCancelable(false);
    }

    /**
     * Sets the layout and creates the receiver; onResume registers wifiStateReceiver, so it must
     * already exist by then.
     */
    @Override
    protected void initParams() {
        setContentView(R.layout.activity_dvr_file_browser);
        wifiStateReceiver = new WifiState();
    }

    public int getCameraId() {
        return cameraId;
    }

    /**
     * Builds a new adapter on each call; playbackEntered only reaches fragments created by that
     * adapter. The offscreen limit of 1 keeps a neighbouring page alive when more than one page
     * exists.
     */
    private void setupViewPager(boolean playbackEntered) {
        viewPager.setOffscreenPageLimit(1);
        String[] titles = {getString(R.string.image)};
        viewPager.setAdapter(new DvrFBFragmentAdapter(getSupportFragmentManager(), titles, playbackEntered));
        // Removing first keeps repeated calls from registering this activity twice as a page
        // listener.
        viewPager.removeOnPageChangeListener(this);
        viewPager.addOnPageChangeListener(this);
        tabLayout.setViewPager(viewPager);
        // With a single page the tab strip is bound but hidden.
        tabLayout.setVisibility(View.GONE);
    }

    /**
     * Supplies fragments cached in the activity's fields rather than new ones on each call, so
     * page state survives a new adapter.
     */
    public class DvrFBFragmentAdapter extends FragmentPagerAdapter {

        String[] titles;
        boolean playbackEntered;

        public DvrFBFragmentAdapter(FragmentManager fm, String[] titles, boolean playbackEntered) {
            super(fm);
            this.titles = titles;
            this.playbackEntered = playbackEntered;
        }

        @Override
        public int getCount() {
            // The page count comes from the titles array alone; one title gives one page even
            // though getItem also handles position 1.
            return titles.length;
        }

        @Override
        public Fragment getItem(int position) {

            switch (position) {
                case 0:
                    // Fragments are cached in the activity's fields. playbackEntered only applies to
                    // the instance created first, and later adapters from setupViewPager reuse it
                    // with its original flag.
                    if (photoFragment == null) {
                        photoFragment = CapturePhotoFragment.newInstance(0);
                        photoFragment.playbackEntered = playbackEntered;
                    }
                    Log.i(LOG_TAG, "getItem: position---" + position);
                    return photoFragment;
                case 1:
                    if (videoFragment == null) {
                        videoFragment = CaptureVideoFragment.newInstance(1);
                        // The video fragment takes the same flag under the name serverReady.
                        videoFragment.serverReady = playbackEntered;
                    }
                    return videoFragment;
            }
            // Any position other than 0 or 1 yields null.
            return null;
        }

        @Override
        public CharSequence getPageTitle(int position) {
            // Indexes titles directly, so a position outside the array throws
            // ArrayIndexOutOfBoundsException.
            return titles[position];
        }
    }
}
