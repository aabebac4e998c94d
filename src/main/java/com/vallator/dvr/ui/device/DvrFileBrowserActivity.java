/*
 * Shows the device's recorded files in a two-page tabbed pager backed by CycleVideoFragment and
 * ExigencyVideoFragment, and moves the device between playback and preview modes around this
 * screen. On resume a network receiver is registered. When it sees a connected network it posts, 2
 * s later, an enter-playback request whose reply closes the startup dialog and builds the pager.
 * The stored "c_model" preference records the mode: "m_playback" after a successful enter and
 * "m_preview" on leaving. Back navigation waits for the exit-playback reply before finishing,
 * while a plain pause sends exit-playback without waiting unless shouldReleaseOnPause was cleared.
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
import android.view.WindowManager;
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
import dvr.oneed.com.ait_wifi_lib.util.AppLogger;
import dvr.oneed.com.ait_wifi_lib.utils.PreferenceUtils;

import okhttp3.Call;
import okhttp3.Request;

public class DvrFileBrowserActivity extends BaseActivity implements ViewPager.OnPageChangeListener, OnFragmentInteractionListener, View.OnClickListener {
    private static final String TAG = "DvrFileBrowserActivity";
    public static final int REQUEST_CODE = 1001;
    /**
     * Message code read by handler: it sends enter-playback and then finishes the activity once
     * that request ends.
     */
    private static final int MSG_ENTER_PLAYBACK = 2;

    private CycleVideoFragment cycleFragment;
    private ExigencyVideoFragment exigencyFragment;

    private SmartTabLayout tabLayout;

    private ViewPager viewPager;

    private Dialog progressDialog;

    private Dialog exitLoadingDialog;

    /**
     * Index of the selected page, 0 or 1. onPageSelected keeps it and onClick reads it to choose
     * which fragment enters selection mode.
     */
    private int currentPage = 0;

    /**
     * True until any result comes back from a launched activity. While true, every enter-playback
     * reply rebuilds the pager; afterwards replies leave the existing pager alone.
     */
    private boolean isFirstEnter = true;
    private TextView leftTextView;
    private TextView titleTextView;
    private ImageView rightIcon;
    private FrameLayout leftFrame;
    private FrameLayout rightFrame;
    private TextView rightTextView;
    private Command wifiHelper;
    private WifiManager wifiManager;
    private BroadcastReceiver wifiStateReceiver;
    /**
     * Static so other code can clear it before this activity pauses. A cleared flag skips the
     * heartbeat cancel and exit-playback in onPause for that one pause, because onPause and
     * onResume both set it back to true.
     */
    public static boolean shouldReleaseOnPause = true;
    /**
     * True between onResume and onPause. The receiver posts enter-playback only while it is set.
     */
    private boolean isResumed = false;
    /**
     * A single instance, so that onPause can remove every delayed post of it that the receiver has
     * queued.
     */
    private Runnable enterPlaybackRunnable = new Runnable() {
        @Override
        public void run() {
            requestEnterPlayback();
        }
    };

    /**
     * Also drops the reference, so the next showLoadingDialog builds a fresh dialog with the exit
     * text instead of reusing the startup one.
     */
    private void dismissLoadingDialog() {
        if (progressDialog != null && progressDialog.isShowing()) {
            progressDialog.dismiss();
        }
        progressDialog = null;
    }
    private void initTitleBarViews() {
        titleTextView = findViewById(R.id.tv_title);
        leftFrame = findViewById(R.id.fr_tv_left);
        rightFrame = findViewById(R.id.fr_tv_right);
        leftTextView = findViewById(R.id.tv_left);
        leftFrame.setOnClickListener(this);
        rightIcon = findViewById(R.id.iv_right);
        rightIcon.setImageResource(R.drawable.fengxiang);
        rightTextView = findViewById(R.id.tv_right);
        rightTextView.setText(R.string.xhf_selected);
        rightTextView.setVisibility(View.VISIBLE);
        rightTextView.setOnClickListener(this);
        rightFrame.setVisibility(View.VISIBLE);
    }
    /**
     * Cancels requests tagged "heartbeat" first, then asks the device to enter playback. onAfter
     * closes the startup dialog whatever the outcome. While isFirstEnter holds, an "OK" reply
     * builds the pager in playback mode and any other reply builds it with playbackMode false.
     * Later replies only store the mode on success.
     */
    private void requestEnterPlayback() {
        Log.i(TAG, "requestEnterPlayback: 124");
        OkHttpUtils.getInstance().cancelTag("heartbeat");
        RequestManager.getInstance().enterPlayback(DvrApp.getInstance().getApplicationContext(), new StringCallback() {
            @Override
            public void onAfter() {
                super.onAfter();
                dismissLoadingDialog();
            }

            @Override
            public void onError(Call call, Exception e) {
                AppLogger.info("enterPlayback onError -> " + e.getMessage());
                Log.i(TAG, "onError: enterPlayback onError ---" + e.getMessage());
                // A failed first request still builds the pager, with playbackMode false, so the
                // tabs appear even when the device cannot be reached.
                if (isFirstEnter) {
                    setupPager(false);
                }
            }

            @Override
            public void onResponse(String response) {
                Log.i(TAG, "onResponse136: ---" + response);
                // contains matches "OK" anywhere in the body, so any reply holding those two
                // letters counts as success. A null reply falls to the else branch.
                if (response != null && response.contains("OK")) {
                    PreferenceUtils.putString(DvrApp.getInstance().getApplicationContext(), "c_model", "m_playback");
                    if (isFirstEnter) {
                        setupPager(true);
                    }
                } else if (isFirstEnter) {
                    setupPager(false);
                }
                AppLogger.info("enterPlayback onResponse -> " + response);
            }
        });
    }

    @Override
    protected void initParams() {
        //设置保持屏幕常亮
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON, WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        setContentView(R.layout.activity_dvr_file_browser);
        // Created once here, then registered in onResume and unregistered in onPause.
        wifiStateReceiver = new WifiState();

    }

    /**
     * Reuses progressDialog while it is still set, so an undismissed startup dialog is shown as it
     * is. Otherwise a new dialog with the exit text is built. Nothing is created or shown once the
     * activity is finishing.
     */
    private void showLoadingDialog() {
        if (progressDialog == null) {
            if (!isFinishing()) {
                progressDialog = LoadingDialogs.create(this, getString(R.string.rem_exit_loading), false);
            }
        }

        if (progressDialog != null && !progressDialog.isShowing()) {
            if (!isFinishing()) {
                progressDialog.show();
            }
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        Log.i(TAG, "onActivityResult: 跳转回来了---requestCode" + requestCode);
        // Any returning result, whatever the request code, stops later enter-playback replies from
        // rebuilding the pager, so the existing fragments keep their state.
        isFirstEnter = false;
    }

    /**
     * Shows the loading dialog, stores "m_preview" and asks the device to exit playback; the
     * activity finishes only from the callback. On error it finishes at once and onDestroy closes
     * the dialog. On a reply it finishes at once, or 1000 ms later through handler for the client
     * and device ids checked below.
     */
    @Override
    public void onBackPressed() {
        Log.i(TAG, "onBackPressed: 返回");
        BaseActivity.activityVisible = false;
        showLoadingDialog();
        PreferenceUtils.putString(DvrApp.getInstance().getApplicationContext(), "c_model", "m_preview");
        RequestManager.getInstance().exitPlayback(DvrApp.getInstance().getApplicationContext(), new StringCallback() {
            @Override
            public void onBefore(Request request) {
                super.onBefore(request);
                PreferenceUtils.putString(DvrApp.getInstance().getApplicationContext(), "c_model", "m_preview");
            }

            @Override
            public void onError(Call call, Exception e) {
                finish();
            }

            @Override
            public void onResponse(String response) {
                AppLogger.debug("---onResponse-----enterPlayback----" + response);
                if (response.contains(Command.RESPONSE_OK)) {
                    PreferenceUtils.putString(DvrApp.getInstance().getApplicationContext(), "c_model", "m_preview");
                }

                // DvrApp.deviceId is dereferenced whenever the client id does not match, so it
                // must be set by then.
                if ("D100_F480_I6_AR".equals(DvrApp.clientId) || DvrApp.deviceId.contains("f480w")) {
                    handler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            dismissLoadingDialog();
                            finish();
                        }
                    }, 1000);
                } else {
                    dismissLoadingDialog();
                    finish();
                }
            }
        });
    }

    /**
     * Runs both MSG_ENTER_PLAYBACK and the delayed finish posted by onBackPressed. For the message
     * it cancels heartbeat requests and sends enter-playback. onAfter finishes the activity
     * whatever the reply, and an OK reply stores "m_playback" first.
     */
    protected Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            if (msg.what == MSG_ENTER_PLAYBACK) {
                OkHttpUtils.getInstance().cancelTag("heartbeat");
                RequestManager.getInstance().enterPlayback(DvrApp.getInstance().getApplicationContext(), new StringCallback() {
                    @Override
                    public void onAfter() {
                        super.onAfter();
                        AppLogger.debug("---onAfter-----enterPlayback----");
                        DvrFileBrowserActivity.this.finish();
                    }

                    @Override
                    public void onError(Call call, Exception e) {
                        AppLogger.debug("---onError-----enterPlayback----" + e);
                    }

                    @Override
                    public void onResponse(String response) {
                        AppLogger.debug("---onResponse-----enterPlayback----" + response);
                        if (response.contains(Command.RESPONSE_OK)) {
                            PreferenceUtils.putString(DvrApp.getInstance().getApplicationContext(), "c_model", "m_playback");
                        }
                    }
                });
            }
        }
    };

    @Override
    public void onClick(View view) {
        // The left frame leaves the screen through the same path as the system back key. The right
        // text puts the current page's fragment into selection mode.
        switch (view.getId()) {
            case R.id.fr_tv_left:
                Log.i(TAG, "onClick: 返回");
                PreferenceUtils.putString(DvrApp.getInstance().getApplicationContext(), "c_model", "m_preview");
                onBackPressed();
                break;

            case R.id.tv_right:
                //"选择功能"
                Log.i(TAG, "onClick: selected");
                // Selection mode is entered only on the fragment that is both visible and on the
                // current page, so at most one fragment switches. Before the pager is built, or
                // after a recreate restores the pages, the fields are null.
                if (cycleFragment != null && cycleFragment.isVisible() && currentPage == 0) {
                    cycleFragment.showToolBar();
                    cycleFragment.enterSelectMode();
                }
                if (exigencyFragment != null && exigencyFragment.isVisible() && currentPage == 1) {
                    exigencyFragment.showToolBar();
                    exigencyFragment.enterSelectMode();
                }
                break;

            default:
                break;
        }
    }

    /**
     * Closes any dialog still open, for example after an exit-playback error. Heartbeat requests
     * are cancelled only when the stored mode is not "m_preview". A missing value reads as
     * "m_preview", so in that case nothing is cancelled.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        dismissLoadingDialog();
        if (PreferenceUtils.getString(getApplicationContext(), "c_model", "m_preview").equals("m_preview"))
            return;
        OkHttpUtils.getInstance().cancelTag("heartbeat");

    }

    @Override
    public void onPageScrollStateChanged(int state) {

    }

    /**
     * Called on every scroll frame, so both fragments lose their selection as soon as a swipe
     * starts, not only when the page changes.
     */
    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
        //清空选择状态
        if (cycleFragment != null) {
            cycleFragment.clearSelection();
        }
        if (exigencyFragment != null) {
            exigencyFragment.clearSelection();
        }
    }

    /**
     * Stops thumbnail loading on the page being left and records currentPage. Selecting page 1
     * calls exigencyFragment.loadIfReady, and selecting page 0 resets the title from
     * cycleFragment's camera id. If exigencyFragment is still null, position 1 takes the else
     * branch, which still sets currentPage to 1.
     */
    @Override
    public void onPageSelected(int position) {
        if (position == 1 && exigencyFragment != null) {
            if (cycleFragment != null && cycleFragment.adapter != null) {
                //循环页--取消（Thumbnail）的所有异步加载任务
                cycleFragment.adapter.cancelThumbnailTasks();
            }
            exigencyFragment.loadIfReady();
            AppLogger.debug("---onPageSelected--DvrFileBrowserActivity--" + position);
            Log.i(TAG, "onPageSelected227: ---" + position);
            currentPage = position;
        } else {
            AppLogger.debug("---onPageSelected-DvrFileBrowserActivity--" + position);
            if (exigencyFragment != null && exigencyFragment.mediaAdapter != null) {
                //取消（Thumbnail）的所有异步加载任务
                exigencyFragment.mediaAdapter.cancelThumbnailTasks();
            }
            Log.i(TAG, "onPageSelected233: ---" + position);
            currentPage = position;
            if (cycleFragment != null) {
                updateTitle(cycleFragment.cameraId);
            }

        }
    }

    @Override
    public void onFragmentInteraction(Uri uri) {

    }

    /**
     * Fixed two-page adapter whose count is the length of the titles array. getItem hands back the
     * activity's fragment fields and creates each one on first request, so a rebuilt adapter
     * returns the same instances. Any position other than 0 or 1 yields null.
     */
    public class DvrFBFragmentAdapter extends FragmentPagerAdapter {
        String[] titles;
        boolean playbackMode;

        public DvrFBFragmentAdapter(FragmentManager fm, String[] titles, boolean playbackMode) {
            super(fm);
            this.titles = titles;
            this.playbackMode = playbackMode;
        }

        @Override
        public int getCount() {
            return titles.length;
        }

        @Override
        public Fragment getItem(int position) {
            switch (position) {
                case 0:
                    // playbackMode is copied only onto a newly created fragment. Rebuilding the
                    // pager with another mode leaves an existing fragment's mode unchanged.
                    if (cycleFragment == null) {
                        cycleFragment = CycleVideoFragment.newInstance(1);
                        cycleFragment.playbackMode = playbackMode;
                    }
                    return cycleFragment;

                case 1:
                    if (exigencyFragment == null) {
                        exigencyFragment = ExigencyVideoFragment.newInstance(1);
                        exigencyFragment.playbackMode = playbackMode;
                    }
                    return exigencyFragment;
                default:
            }
            return null;
        }

        @Override
        public CharSequence getPageTitle(int position) {
            return titles[position];
        }
    }


    /**
     * Can run several times before isFirstEnter turns false, each time installing a new adapter.
     * With two pages, an offscreen limit of 1 keeps both fragments alive. Removing this listener
     * before adding it keeps a single registration however often the pager is rebuilt.
     */
    private void setupPager(boolean playbackMode) {
        viewPager.setOffscreenPageLimit(1);
        String[] titles = new String[2];
        titles[0] = getString(R.string.xhf_local_video);
        titles[1] = getString(R.string.xhf_crash_detected);
        DvrFBFragmentAdapter dvrFBFragmentAdapter = new DvrFBFragmentAdapter(getSupportFragmentManager(), titles, playbackMode);
        viewPager.setAdapter(dvrFBFragmentAdapter);
        viewPager.removeOnPageChangeListener(this);
        viewPager.addOnPageChangeListener(this);
        tabLayout.setViewPager(viewPager);
    }

    /**
     * Camera id 0 gives the front title and 1 the rear title; any other value leaves the title
     * unchanged.
     */
    public void updateTitle(int cameraId) {
        Log.i(TAG, " video frontOrRearTitle: cameraId---" + cameraId);
        if (cameraId == 0) {
            titleTextView.setText(R.string.xhf_front_video_rewind_title);
        } else if (cameraId == 1) {
            titleTextView.setText(R.string.xhf_rear_video_rewind_title);
        }
    }

    @Override
    protected void initView() {
        wifiManager = (WifiManager) getApplicationContext().getSystemService(Context.WIFI_SERVICE);
        // This Command is replaced by a newly initialised one on every onResume.
        wifiHelper = new Command(DvrApp.getInstance().getApplicationContext());
        wifiHelper.init();
    }

    @Override
    protected void initListener() {
        initTitleBarViews();
        tabLayout = findViewById(R.id.dvr_tab);
        viewPager = findViewById(R.id.dvr_viewpager);
        // The startup dialog cannot be cancelled. It is closed only through dismissLoadingDialog,
        // after enterPlayback completes or on pause.
        progressDialog = LoadingDialogs.create(DvrFileBrowserActivity.this, getString(R.string.rem_loading), true);
        progressDialog.setCancelable(false);
        progressDialog.show();
        exitLoadingDialog = LoadingDialogs.create(DvrFileBrowserActivity.this, getString(R.string.rem_exit_loading), true);
        exitLoadingDialog.setCancelable(false);

    }

    /**
     * Undoes onResume: unregisters the receiver, closes both dialogs and removes queued
     * enterPlaybackRunnable posts, so no enter request fires after the screen is gone. Unless
     * shouldReleaseOnPause was cleared, heartbeat requests are cancelled and exit-playback is sent
     * with no callback.
     */
    @Override
    protected void onPause() {
        super.onPause();
        AppLogger.debug("---this is onPause");
        isResumed = false;
        unregisterReceiver(wifiStateReceiver);
        dismissLoadingDialog();
        if (exitLoadingDialog != null) {
            if (exitLoadingDialog.isShowing()) {
                exitLoadingDialog.dismiss();
            }
        }
        if (enterPlaybackRunnable != null) {
            handler.removeCallbacks(enterPlaybackRunnable);
        }
        if (shouldReleaseOnPause) {
            OkHttpUtils.getInstance().cancelTag("heartbeat");
            RequestManager.getInstance().exitPlayback(DvrApp.getInstance().getApplicationContext(), null);
        }
        shouldReleaseOnPause = true;
    }


    @Override
    protected void onResume() {
        super.onResume();
        isResumed = true;
        wifiHelper = new Command(DvrApp.getInstance().getApplicationContext());
        wifiHelper.init();
        Log.i(TAG, "onResume: 96");

        // Three actions are registered, but only a connectivity broadcast with a connected network
        // leads to a request.
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction(WifiManager.NETWORK_STATE_CHANGED_ACTION);
        intentFilter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
        intentFilter.addAction(WifiManager.WIFI_STATE_CHANGED_ACTION);
        registerReceiver(wifiStateReceiver, intentFilter);
        // Playback mode is requested on every resume, with no callback. The pager is built only
        // through requestEnterPlayback.
        RequestManager.getInstance().enterPlayback(DvrApp.getInstance().getApplicationContext(), null);
        shouldReleaseOnPause = true;
    }


    /**
     * While resumed, a connected active network schedules enterPlaybackRunnable 2000 ms later.
     * Each such broadcast adds another post, and onPause removes them all together. A Wi-Fi
     * disabled state is only logged, and network-state broadcasts match neither branch.
     */
    public class WifiState extends BroadcastReceiver {

        String tag = WifiState.class.getSimpleName();
        private Context context;

        @Override
        public void onReceive(Context context, Intent intent) {
            this.context = context;
            if (intent.getAction().equals(ConnectivityManager.CONNECTIVITY_ACTION)) {
                ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
                NetworkInfo mNetworkInfo = manager.getActiveNetworkInfo();
                if (mNetworkInfo != null && mNetworkInfo.isConnected()) {
                    Log.e(tag, " Wifi Connected ");
                    if (isResumed) {
                        handler.postDelayed(enterPlaybackRunnable, 2000);
                    }
                }
            } else if (intent.getAction().equalsIgnoreCase(WifiManager.WIFI_STATE_CHANGED_ACTION)) {
                int wifiState = intent.getIntExtra(WifiManager.EXTRA_WIFI_STATE, WifiManager.WIFI_STATE_UNKNOWN);
                if (wifiState == WifiManager.WIFI_STATE_DISABLED) {
                    Log.e(tag, "Wifi  Lost ");
                }
            }
        }

    }


}
