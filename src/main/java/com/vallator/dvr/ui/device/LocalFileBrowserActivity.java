/*
 * Shows local videos and photos in a two-tab pager, with a title bar whose left button leaves the
 * screen and whose right label puts the visible tab into multi-select mode. initParams sets the
 * layout and creates the broadcast receiver, initListener binds the views and dialogs and builds
 * the pager, and onResume registers the receiver, which rebuilds the pager and dismisses the
 * loading dialog on network changes. Leaving stores "m_preview" under "c_model" and posts
 * MSG_EXIT_PLAYBACK, whose handler cancels "heartbeat"-tagged requests, sends the exit-playback
 * request and finishes the activity. The adapter caches both fragments in activity fields, so
 * rebuilding the pager reuses them.
 */
package com.vallator.dvr.ui.device;

import android.annotation.SuppressLint;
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
import dvr.oneed.com.ait_wifi_lib.utils.DebugLog;
import dvr.oneed.com.ait_wifi_lib.utils.PreferenceUtils;

import okhttp3.Call;
import okhttp3.Request;

/**
 * Acts as its own page-change, fragment-interaction and click listener, so the pager, fragments
 * and title bar all call back into this instance.
 */
public class LocalFileBrowserActivity extends BaseActivity implements ViewPager.OnPageChangeListener, OnFragmentInteractionListener, View.OnClickListener {
    private static final String LOG_TAG = "LocalFileBrowser";
    /**
     * Index of the selected tab, 0 for videos and 1 for photos; onPageSelected sets it and onClick
     * reads it to pick which fragment enters select mode.
     */
    private int currentPage = 0;
    private TextView rightLabel;
    private TextView leftLabel;

    private FrameLayout leftButton;
    private TextView titleLabel;
    private FrameLayout rightButton;
    private ImageView rightIcon;
    private WifiManager wifiManager;
    private Command wifiHelper;
    private BroadcastReceiver wifiStateReceiver;
    private Dialog progressDialog;
    /**
     * True from onResume until onPause; while it is true, a "connected" broadcast does not rebuild
     * the pager.
     */
    private boolean resumed = false;
    private Dialog exitDialog;
    /**
     * The "what" codes handled by handler; both stop the heartbeat requests before talking to the
     * device.
     */
    private final static int MSG_EXIT_PLAYBACK = 1;
    private final static int MSG_ENTER_PLAYBACK = 2;

    /**
     * Only the left frame and the right text label get click listeners, so onClick sees only
     * fr_tv_left and tv_right from here.
     */
    private void initTitleBar() {
        titleLabel = findViewById(R.id.tv_title);
        titleLabel.setText(R.string.xhf_local_file_title);
        leftButton = findViewById(R.id.fr_tv_left);
        rightButton = findViewById(R.id.fr_tv_right);
        leftLabel = findViewById(R.id.tv_left);
        leftButton.setOnClickListener(this);
        rightIcon = findViewById(R.id.iv_right);
        rightIcon.setImageResource(R.drawable.fengxiang);
        rightLabel = findViewById(R.id.tv_right);
        rightLabel.setText(R.string.xhf_selected);
        rightLabel.setOnClickListener(this); /// 多选编辑
        rightButton.setVisibility(View.VISIBLE);
    }

    /**
     * Reacts to connectivity and Wi-Fi state broadcasts by rebuilding the pager and hiding the
     * loading dialog; progressDialog must already exist when a broadcast arrives.
     */
    public class WifiState extends BroadcastReceiver{

        String TAG = WifiState.class.getSimpleName();

        @Override
        public void onReceive(Context context, Intent intent) {
            // Connected and not resumed leads to a rebuild; no active network always leads to a
            // rebuild, whatever resumed holds.
            if(intent.getAction().equals(ConnectivityManager.CONNECTIVITY_ACTION)) {
                ConnectivityManager manager = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
                NetworkInfo networkInfo = manager.getActiveNetworkInfo();
                if (networkInfo != null && networkInfo.isConnected() ) {
                    Log.e(TAG, " Wifi Connected ");
                    if(!resumed) {
                        progressDialog.dismiss();
                        setupPager(true);
                    }
                } else {
                    Log.i(TAG, "onReceive:啦啦啦啦啦啦啦啦啦啦");
                    progressDialog.dismiss();
                    setupPager(true);
                }
            } else  if(intent.getAction().equalsIgnoreCase(WifiManager.WIFI_STATE_CHANGED_ACTION)){
                int wifiState = intent.getIntExtra(WifiManager.EXTRA_WIFI_STATE,WifiManager.WIFI_STATE_UNKNOWN);
                if(wifiState == WifiManager.WIFI_STATE_DISABLED) {
                    Log.e(TAG,"Wifi  Lost ");
                    setupPager(true);
                    progressDialog.dismiss();
                }
            }

        }
    }

    /**
     * Runs on every scroll step of a swipe, so any movement between tabs drops both fragments out
     * of select mode.
     */
    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
        if(videoFragment != null)
            videoFragment.exitSelectMode();
        if(photoFragment != null)
            photoFragment.exitSelectMode();
    }

    /**
     * Moving to the photo tab cancels the video adapter's thumbnail tasks and calls
     * photoFragment.initFirstData(); any other position cancels the photo adapter's tasks instead,
     * so only the shown tab keeps loading thumbnails.
     */
    @Override
    public void onPageSelected(int position) {
        if(position == 1 && photoFragment != null) {
            if(videoFragment != null) {
                if(videoFragment.adapter!=null) {
                    videoFragment.adapter.cancelThumbnailTasks();
                }
            }
            photoFragment.initFirstData();
            Log.i(LOG_TAG, "onPageSelected: ---" + position);
            currentPage = position;
        } else {
            if(photoFragment != null) {
                if(photoFragment.adapter!=null) {
                    photoFragment.adapter.cancelThumbnailTasks();
                }
            }
            Log.i(LOG_TAG, "onPageSelected: ---" + position);
            currentPage = position;
        }
    }

    @Override
    public void onPageScrollStateChanged(int state) {

    }

    /**
     * Always rebuilds with autoLoad true.
     */
    private void rebuildPager(){
        Log.i(LOG_TAG, "requestEnterPlayback: 124");
        setupPager(true);
    }

    /**
     * Created without a Looper, so messages run on the thread that builds the activity, which is
     * where finish() and the dialogs are used.
     */
    protected Handler handler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case MSG_EXIT_PLAYBACK:
                    OkHttpUtils.getInstance().cancelTag("heartbeat");
                    // finish() is called from onBefore, so the activity closes as the request
                    // starts and does not wait for the reply; "m_preview" is stored both there and
                    // again on a reply containing RESPONSE_OK.
                    RequestManager.getInstance().exitPlayback(DvrApp.getInstance().getApplicationContext(),new StringCallback() {
                        @Override
                        public void onAfter() {
                            super.onAfter();
                            DebugLog.print("---onAfter-----exitPlayback----");
                        }
                        @Override
                        public void onBefore(Request request) {
                            super.onBefore(request);
                            PreferenceUtils.putString(DvrApp.getInstance().getApplicationContext(), "c_model", "m_preview");
                            activityVisible = false;
                            finish();
                        }
                        @Override
                        public void onError(Call call, Exception e) {
                            DebugLog.print("---onError-----enterPlayback----" + e);
                        }
                        @Override
                        public void onResponse(String response) {
                            DebugLog.print("---onResponse-----exitPlayback----"+response);
                            if(response.contains(Command.RESPONSE_OK)){
                                PreferenceUtils.putString(DvrApp.getInstance().getApplicationContext(),"c_model","m_preview");
                            }
                        }
                    });
                    break;
                case MSG_ENTER_PLAYBACK:
                    OkHttpUtils.getInstance().cancelTag("heartbeat");
                    // Here finish() runs in onAfter, once the request has completed or failed, and
                    // "m_playback" is stored only when the reply contains RESPONSE_OK.
                    RequestManager.getInstance().enterPlayback(DvrApp.getInstance().getApplicationContext(),new StringCallback() {
                        @Override
                        public void onAfter() {
                            super.onAfter();
                            DebugLog.print("---onAfter-----enterPlayback----");
                            finish();
                        }
                        @Override
                        public void onError(Call call, Exception e) {
                            DebugLog.print("---onError-----enterPlayback----" + e);
                        }
                        @Override
                        public void onResponse(String response) {
                            DebugLog.print("---onResponse-----enterPlayback----"+response);
                            if(response.contains(Command.RESPONSE_OK)){
                                PreferenceUtils.putString(DvrApp.getInstance().getApplicationContext(),"c_model","m_playback");
                            }
                        }
                    });
                    break;
            }
        };

    };

    /**
     * Removed from handler in onPause, so a pending rebuild cannot run while the activity is
     * paused.
     */
    private Runnable rebuildPagerRunnable = new Runnable() {

        @Override
        public void run() {
            rebuildPager();
        }

    };

    /**
     * The dialogs are created before rebuildPager and before onResume registers the receiver,
     * because the receiver dismisses progressDialog unconditionally; both are non-cancelable, so
     * the user cannot dismiss them.
     */
    @Override
    protected void initListener() {
        initTitleBar();
        tabLayout = findViewById(R.id.dvr_tab);
        viewPager = findViewById(R.id.dvr_viewpager);
        progressDialog = LoadingDialogs.create(this, this.getString(R.string.rem_loading), true);
        progressDialog.setCancelable(false);
        exitDialog = LoadingDialogs.create(this, this.getString(R.string.rem_exit_loading), true);
        exitDialog.setCancelable(false);
        rebuildPager();
    }

    /**
     * The content view is set here, so the findViewById calls in initTitleBar and initListener
     * depend on this running first; one receiver instance is kept and reused by registerReceiver
     * and unregisterReceiver.
     */
    @Override
    protected void initParams() {
        setContentView(R.layout.activity_dvr_file_browser);
        wifiStateReceiver = new WifiState();
    }

    /**
     * super.onBackPressed() is not called; the activity closes only through finish() in the exit
     * request's onBefore.
     */
    @Override
    public void onBackPressed() {
        Log.i(LOG_TAG, "onBackPressed: 返回");
        activityVisible = false;
        PreferenceUtils.putString(DvrApp.getInstance().getApplicationContext(), "c_model", "m_preview");
        handler.sendEmptyMessage(MSG_EXIT_PLAYBACK);

    }

    @Override
    public void onClick(View v){
        switch (v.getId()) {
            case R.id.fr_tv_left:
                Log.i(LOG_TAG, "onClick: 返回");
                PreferenceUtils.putString(DvrApp.getInstance().getApplicationContext(), "c_model", "m_preview");
                handler.sendEmptyMessage(MSG_EXIT_PLAYBACK);
                break;


            // The currentPage check keeps an off-screen fragment out of select mode even when
            // isVisible() reports true for both tabs kept alive by the pager.
            case R.id.tv_right:
                Log.i(LOG_TAG, "onClick: selected");
                if(videoFragment.isVisible() && currentPage == 0){
                    videoFragment.showToolBar();
                    videoFragment.enableSelector();
                }

                if(photoFragment.isVisible() && currentPage == 1){
                    photoFragment.showShareToolBar();
                    photoFragment.showSelectors();
                }

                break;

            default:
                break;
        }
    }

    /**
     * The stored mode defaults to "m_preview" when unset, so heartbeat requests are cancelled only
     * when another mode such as "m_playback" was stored.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();

        if (progressDialog!=null && progressDialog.isShowing()){
            progressDialog.dismiss();
        }

        unregisterReceiver(wifiStateReceiver);
        String cameraMode = PreferenceUtils.getString(getApplicationContext(), "c_model", "m_preview");
        if (cameraMode.equals("m_preview")) {
            return;
        }else {
            OkHttpUtils.getInstance().cancelTag("heartbeat");
        }
    }

    /**
     * Clearing resumed lets a later "connected" broadcast rebuild the pager again.
     */
    @Override
    protected void onPause() {
        super.onPause();
        resumed = false;
        DebugLog.print("---this is onPause");
        if(progressDialog != null && progressDialog.isShowing()){
            progressDialog.dismiss();
        }

        if(exitDialog != null && exitDialog.isShowing()) {
            exitDialog.dismiss();
        }
        if (rebuildPagerRunnable != null)
            handler.removeCallbacks(rebuildPagerRunnable);
    }

    /**
     * A new Command helper is built and initialised on every resume, replacing the one from
     * initView.
     */
    @Override
    protected void onResume() {
        super.onResume();
        resumed = true;
        wifiHelper = new Command(DvrApp.getInstance().getApplicationContext());
        wifiHelper.init();
        IntentFilter localIntentFilter = new IntentFilter();
        localIntentFilter.addAction("android.net.wifi.STATE_CHANGE");
        localIntentFilter.addAction("android.net.conn.CONNECTIVITY_CHANGE");
        localIntentFilter.addAction("android.net.wifi.WIFI_STATE_CHANGED");
        registerReceiver(wifiStateReceiver, localIntentFilter);
    }

    @Override
    public void onFragmentInteraction(Uri uri) {

    }

    private SmartTabLayout tabLayout;
    private ViewPager viewPager;
    private LocalVideoFragment videoFragment;
    private LocalPhotoFragment photoFragment;
    /**
     * With two pages, an offscreen limit of 1 keeps both fragments alive. Each call makes a new
     * adapter, but getItem returns the cached fragments, so autoLoad only reaches a fragment when
     * it is first created. Removing the listener before adding it keeps repeated rebuilds from
     * registering this activity twice.
     */
    private void setupPager(boolean autoLoad) {
        viewPager.setOffscreenPageLimit(1);
        final String[] titles = {getString(R.string.xhf_local_video), getString(R.string.xhf_local_photo) };
        final DvrFBFragmentAdapter adapter = new DvrFBFragmentAdapter(getSupportFragmentManager(), titles, autoLoad);
        viewPager.setAdapter(adapter);

        viewPager.removeOnPageChangeListener(this);
        viewPager.addOnPageChangeListener(this);
        tabLayout.setViewPager(viewPager);

    }

    /**
     * The WifiManager is taken from the application context, which is what the suppressed lint
     * check asks for.
     */
    @SuppressLint("WifiManagerLeak")
    @Override
    protected void initView() {
        wifiManager = (WifiManager) getApplicationContext().getSystemService(Context.WIFI_SERVICE);
        wifiHelper = new Command(DvrApp.getInstance().getApplicationContext());
        wifiHelper.init();
    }

    /**
     * getCount returns the length of titles, so the two titles yield exactly the two pages handled
     * by getItem.
     */
    public class DvrFBFragmentAdapter extends FragmentPagerAdapter {

        String[] titles;
        boolean autoLoad;

        public DvrFBFragmentAdapter(FragmentManager fm, String[] titles, boolean autoLoad) {
            super(fm);
            this.titles = titles;
            this.autoLoad = autoLoad;
        }

        @Override
        public int getCount(){
            return titles.length;
        }

        /**
         * Creates each fragment once and stores it in the activity field, so onClick and the page
         * listener can reach the same instance; positions other than 0 and 1 return null.
         */
        @Override
        public Fragment getItem(int position) {
            switch (position) {
                case 0:
                    if(videoFragment == null) {
                        videoFragment = LocalVideoFragment.newInstance();
                        videoFragment.autoLoad = autoLoad;
                    }
                    return videoFragment;
                case 1:
                    if(photoFragment == null) {
                        photoFragment = LocalPhotoFragment.newInstance();
                        photoFragment.autoLoadEnabled = autoLoad;
                    }
                    return photoFragment;
                default:
                    return null;
            }
        }

        @Override
        public CharSequence getPageTitle(int position){
            return titles[position];
        }

    }

}
