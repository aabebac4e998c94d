/*
 * Supplies the shared lifecycle and title-bar plumbing that app screens extend. onCreate adds the
 * activity to ActivityCollector and hides the action bar. It then runs initParams, applies the
 * immersive status bar, and runs initView and initListener in that order. Last, it files a Wi-Fi
 * network request whose callback binds the whole process to that network. onResume and onPause
 * pair up a home-key broadcast receiver and toggle the static activityVisible and homeKeyPressed
 * flags, which all subclass instances share. The title-bar and footer helpers act only once a
 * subclass turns them on with setTitleBarEnabled or setFooterEnabled, after its layout is set.
 */
package com.vallator.dvr;

import android.annotation.TargetApi;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.Network;
import android.net.NetworkCapabilities;
import android.net.NetworkInfo;
import android.net.NetworkRequest;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;

import com.gyf.immersionbar.ImmersionBar;
import com.vallator.dvr.app.DvrApp;
import com.vallator.dvr.utils.ActivityCollector;
import com.vallator.dvr.utils.ToastUtils;
import com.zhy.http.okhttp.OkHttpUtils;

import dvr.oneed.com.ait_wifi_lib.api.RequestManager;
import dvr.oneed.com.ait_wifi_lib.util.LogUtil;

public abstract class BaseActivity extends AppCompatActivity {


    /**
     * onRequestPermissionsResult routes this request code to onPermissionGranted or
     * onPermissionDenied. Subclasses must request permissions with this same value; any other code
     * falls to the default branch and is ignored.
     */
    public final static int PERMISSION_REQUEST_CODE = 8;

    /**
     * A new receiver is created in each onResume and unregistered in onPause, so one is registered
     * only while the activity is in the foreground.
     */
    private HomeKeyReceiver homeKeyReceiver;
    private ConnectivityManager.NetworkCallback wifiCallback; // the Wi-Fi request, given up in onDestroy
    /**
     * Static, so every BaseActivity subclass shares the value. onResume clears it, and
     * HomeKeyReceiver sets it when the system reports a home or recent-apps press.
     */
    public static boolean homeKeyPressed = false; // 返回首页标识
    /**
     * Also static. onResume and HomeKeyReceiver set it true, and onBackPressed clears it. onPause
     * reads it to decide whether to cancel pending HTTP work.
     */
    public static boolean activityVisible = false; // activity是否可见
    // 进度条对话框
    AlertDialog loadingDialog;
    /**
     * Filled from the titleBarFlag intent extra in onCreate; it is 0 when the extra is missing.
     */
    private int titleBarFlag;
    /**
     * Gates every title-bar helper that checks it. While it is false, those helpers do nothing, so
     * the still-null view fields are never touched.
     */
    private boolean titleBarEnabled = false;
    private boolean footerEnabled = false;
    protected TextView titleText;
    protected TextView leftText;
    protected TextView rightText;
    protected ImageView rightImage;
    protected ImageView leftImage;
    protected FrameLayout leftLayout;
    protected FrameLayout rightLayout;
    protected TextView footLoadText;
    protected ProgressBar footLoadProgress;
    protected LinearLayout footerLayout;

    //适配全面屏的沉浸式状态栏
    private void initImmersionBar(Activity act) {
        // Marks the titileBar view as the title bar for the immersion library, with light
        // status-bar text on a new_blue status bar.
        ImmersionBar.with(act)
                .titleBar(R.id.titileBar)
                .statusBarDarkFont(false).statusBarColor(R.color.new_blue).init();
    }

    /**
     * 初始化上拉刷新视图
     */
    private void initFooter() {
        // The inflated footer has no parent, so the subclass must attach footerLayout itself.
        if (footerEnabled) {
            footerLayout = (LinearLayout) View.inflate(this, R.layout.refresh_footer, null);
            footerLayout.setGravity(Gravity.CENTER);
            footLoadText = footerLayout.findViewById(R.id.foot_load_tv);
            footLoadProgress = footerLayout.findViewById(R.id.foot_load_pro);
        }
    }

    private void initTitleBarViews() {
        // The views are looked up in the activity's own layout, so this must run after
        // setContentView, or every field ends up null.
        if (titleBarEnabled) {
            leftLayout = findViewById(R.id.fr_tv_left);
            rightLayout = findViewById(R.id.fr_tv_right);
            rightImage = findViewById(R.id.iv_right);
            leftImage = findViewById(R.id.iv_left);
            leftText = findViewById(R.id.tv_left);
            titleText = findViewById(R.id.tv_title);
            rightText = findViewById(R.id.tv_right);
        }
    }

    protected void setFooterEnabled(boolean enabled) {
        // Passing false leaves any previously inflated footer fields in place.
        this.footerEnabled = enabled;
        initFooter();
    }

    protected void setTitleBarEnabled(boolean enabled) {
        this.titleBarEnabled = enabled;
        initTitleBarViews();
    }

    protected void showTitle(String title) {
        setTitleText(title, true);
    }

    protected void showLongToast(String text) {
        ToastUtils.show(this, text, Toast.LENGTH_LONG);
    }

    protected void showShortToast(String text) {
        ToastUtils.show(this, text, Toast.LENGTH_SHORT);
    }

    /**
     * 判断是否连接网络
     */
    public boolean isNetworkConnected() {
        // Scans every network the system reports and returns true on the first one in the
        // CONNECTED state, logging each state and type along the way. A missing service or an
        // empty list gives false.
        ConnectivityManager cm = (ConnectivityManager) this.getSystemService(Context.CONNECTIVITY_SERVICE);
        if (cm == null)
            return false;
        NetworkInfo[] infos = cm.getAllNetworkInfo();
        if (infos == null || infos.length <= 0) {
            return false;
        }
        for (int i = 0; i < infos.length; i++) {
            LogUtil.d(i + "===状态===" + infos[i].getState());
            LogUtil.d(i + "===类型===" + infos[i].getTypeName());
            if (infos[i].getState() == NetworkInfo.State.CONNECTED)
                return true;
        }
        return false;
    }

    /**
     * 重置左边按钮，点击时退出当前Activity
     */
    protected void resetLeftButton() {
        // A background of 0, null text and a null listener make setLeftButton keep the current
        // background and text and install a click listener that calls finish().
        setLeftButton(0, null, true, null);
    }

    /**
     * Description: 处理返回键
     */
    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // Cleared after the default back handling, so the onPause that follows skips the HTTP
        // cancellation.
        activityVisible = false;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        //收集当前的Activity
        ActivityCollector.getInstance().addActivity(this);
        // 隐藏顶部标题栏
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.hide();
        }
        titleBarFlag = getIntent().getIntExtra("titleBarFlag", 0);
        // initParams runs before the immersion bar and initView, so subclasses can read intent
        // data before any views are built.
        initParams();
        //沉浸式状态栏
        initImmersionBar(this);
        initView();
        initListener();
        // Logs the concrete subclass name at error level under the tag actInfo.
        Log.e("actInfo", getClass().getSimpleName());

        // Called on every onCreate, so each new activity files its own network request; onDestroy
        // gives it up.
        bindWifiNetwork();
    }

    /**
     * 初始化参数
     */
    protected abstract void initParams();

    /**
     * Description: 初始化界面控件
     */
    protected abstract void initView();

    /**
     * Description: 初始化事件监听
     */
    protected abstract void initListener();


    @Override
    protected void onDestroy() {
        super.onDestroy();
        //移除当前的Activity
        ActivityCollector.getInstance().removeActivity(this);
        // wifiCallback is only set on Lollipop and later, where bindWifiNetwork created it. On
        // older devices no request was filed, so there is nothing to release.
        if (wifiCallback != null) {
            ((ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE)).unregisterNetworkCallback(wifiCallback);
        }
    }


    @Override
    protected void onPause() {
        super.onPause();

        // Pairs with the registerReceiver in onResume. Each resume replaces the receiver, so this
        // releases the instance registered last.
        unregisterReceiver(homeKeyReceiver);

        // Dismissed on pause so the loading dialog is not left showing over a backgrounded
        // activity.
        if (loadingDialog != null && loadingDialog.isShowing()) {
            loadingDialog.dismiss();
        }

        // Runs only while the shared flag says visible, and only for client ids that contain f480w
        // or equal one of the two listed ids. In that case all OkHttp calls are cancelled and
        // RequestManager is told this activity paused.
        if (BaseActivity.activityVisible) {
            if (DvrApp.clientId != null && (DvrApp.clientId.contains("f480w") || "AE-DC4328-K5".equals(DvrApp.clientId) || "OL_SSC8629Q_SP32".equals(DvrApp.clientId))) {
                OkHttpUtils.getInstance().cancelAll();
                RequestManager.getInstance().notifyActivityPaused(this, null);
            }
        }
    }

    //android 6.0适配。
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        switch (requestCode) {
            case PERMISSION_REQUEST_CODE:
                // Only the first entry of grantResults is checked, so when several permissions are
                // requested the outcome follows the first one. An empty array counts as denied.
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    onPermissionGranted();
                } else {
                    onPermissionDenied();
                }
                break;
            default:
                break;
        }
    }

    //android 6.0适配，权限被允许使用后的回调
    public void onPermissionGranted() {

    }

    //android 6.0适配，权限被拒绝后的回调
    public void onPermissionDenied() {

    }

    @Override
    protected void onResume() {
        super.onResume();
        // Coming back to the foreground marks the app visible and resets the home-key marker.
        activityVisible = true;
        homeKeyPressed = false;

        // 注册广播接收者监听Home键按下事件
        homeKeyReceiver = new HomeKeyReceiver();
        // The system sends ACTION_CLOSE_SYSTEM_DIALOGS with a reason extra, and HomeKeyReceiver
        // inspects that extra.
        IntentFilter intentFilter = new IntentFilter(Intent.ACTION_CLOSE_SYSTEM_DIALOGS);
        registerReceiver(homeKeyReceiver, intentFilter);
    }

    /**
     * 设置右边按钮
     *
     * @param bgResId 0表示不换背景
     * @param visible true表示显示，fale表示不显示
     */
    protected void setRightButton(int bgResId, String text, boolean visible, View.OnClickListener listener) {
        // Null text is written as-is and clears the label; for example, setRightVisible(true)
        // shows an empty right button. A bgResId of 0 or less keeps the current background, and a
        // null listener keeps the layout's existing listener. Hiding uses INVISIBLE, so the views
        // keep their space.
        if (titleBarEnabled) {
            if (visible) {
                if (bgResId > 0) {
                    rightText.setBackgroundResource(bgResId);
                }
                rightText.setText(text);
                if (listener != null) {
                    rightLayout.setOnClickListener(listener);
                }
                rightText.setVisibility(View.VISIBLE);
                rightLayout.setVisibility(View.VISIBLE);
            } else {
                rightText.setVisibility(View.INVISIBLE);
                rightLayout.setVisibility(View.INVISIBLE);
            }
        }
    }

    protected void setRightText(String text) {
        if (titleBarEnabled) {
            rightText.setText(text);
        }
    }

    /**
     * Turns the bar on or off, then applies defaults: a left button that finishes the activity,
     * the given title and a hidden right button. With enabled false, the three later calls do
     * nothing.
     */
    protected void updateTitleBar(boolean enabled, String title) {
        setTitleBarEnabled(enabled);
        resetLeftButton();
        showTitle(title);
        setRightVisible(false);
    }

    protected void setRightButton(String text, boolean visible, View.OnClickListener listener) {
        setRightButton(0, text, visible, listener);
    }

    protected void setRightVisible(boolean visible) {
        // Passes null text, so showing the button through this method blanks its label.
        setRightButton(null, visible, null);
    }

    protected void setRightImageButton(int bgResId, boolean visible, View.OnClickListener listener) {
        // Swaps the text button for the image. The text becomes GONE so it takes no space, and a
        // bgResId of 0 or less keeps the current image. Passing visible false changes nothing.
        if (titleBarEnabled) {
            if (visible) {
                rightText.setVisibility(View.GONE);
                rightImage.setVisibility(View.VISIBLE);
                if (bgResId > 0) {
                    rightImage.setImageResource(bgResId);
                }
                if (listener != null) {
                    rightLayout.setOnClickListener(listener);
                }
                rightLayout.setVisibility(View.VISIBLE);
            }
        }
    }


    protected String emptyIfNull(String text) {
        // Returns an empty string for null as well as for empty input, so the result can go
        // straight to setText.
        if (TextUtils.isEmpty(text)) {
            return "";
        }
        return text;
    }

    @TargetApi(Build.VERSION_CODES.JELLY_BEAN)
    protected void setRightBackground(int bgResId) {
        // Not guarded by titleBarEnabled, so the title-bar views must already have been looked up.
        rightText.setBackground(getResources().getDrawable(bgResId));
    }

    protected void setLeftButton(int bgResId, String text, boolean visible, View.OnClickListener listener) {
        // Empty text keeps the current label, and with no listener, clicking the left area
        // finishes the activity. Hiding only makes the left image invisible and leaves the text
        // and its listener as they were.
        if (titleBarEnabled) {
            if (visible) {
                if (bgResId > 0) {
                    leftText.setBackgroundResource(bgResId);
                }
                if (!TextUtils.isEmpty(text)) {
                    leftText.setText(text);
                }
                if (listener != null) {
                    leftLayout.setOnClickListener(listener);
                } else {
                    leftLayout.setOnClickListener(new View.OnClickListener() {

                        @Override
                        public void onClick(View v) {
                            finish();
                        }
                    });
                }
            } else {
                leftImage.setVisibility(View.INVISIBLE);
            }
        }
    }

    /**
     * Null keeps the current title but still applies the visibility.
     */
    protected void setTitleText(String title, boolean visible) {
        // Does nothing while the title bar is disabled.
        if (titleBarEnabled) {
            if (visible) {
                if (title != null) {
                    titleText.setText(title);
                }
                titleText.setVisibility(View.VISIBLE);
            } else {
                titleText.setVisibility(View.INVISIBLE);
            }
        }
    }

    private void bindWifiNetwork() {
        // Asks for a Wi-Fi network with internet capability. Once it is available, the process's
        // sockets go through it even when another network is up. Below Lollipop nothing is
        // requested and wifiCallback stays null.
        final ConnectivityManager connectivityManager = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            NetworkRequest.Builder builder = new NetworkRequest.Builder();
            //请求可联网的wifi网络
            builder.addCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET);
            builder.addTransportType(NetworkCapabilities.TRANSPORT_WIFI);
            NetworkRequest request = builder.build();
            wifiCallback = new ConnectivityManager.NetworkCallback() {
                @Override
                public void onAvailable(@NonNull Network network) {
                    super.onAvailable(network);
                    // bindProcessToNetwork exists from Marshmallow on. Earlier API levels use the
                    // static setProcessDefaultNetwork for the same binding.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                        //在这里可以绑定网络
                        connectivityManager.bindProcessToNetwork(network);
                    } else {
                        ConnectivityManager.setProcessDefaultNetwork(network);
                    }
                }
            };
            // The request stays active, so onAvailable can fire again for a later matching network
            // and rebind the process to it.
            connectivityManager.requestNetwork(request, wifiCallback);
        }
    }

    /**
     * A home or recent-apps close reason sets homeKeyPressed and activityVisible. For one client
     * id, homeKeyPressed is cleared again 1500 ms later.
     */
    class HomeKeyReceiver extends BroadcastReceiver {
        final String SYSTEM_DIALOG_REASON_KEY = "reason";// 系统提示对话框
        final String REASON_RECENT_APPS = "recentapps";// 最近打开App
        final String REASON_HOME_KEY = "homekey";// Home键

        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if (Intent.ACTION_CLOSE_SYSTEM_DIALOGS.equals(action)) {
                String reason = intent.getStringExtra(SYSTEM_DIALOG_REASON_KEY);
                // Other reasons, and intents without a reason, are ignored.
                if (reason != null) {
                    if (reason.equals(REASON_HOME_KEY)
                            || reason.equals(REASON_RECENT_APPS)) {
                        homeKeyPressed = true;
                        activityVisible = true;
                        if (BaseActivity.activityVisible && "AE-DC4328-K5".equals(DvrApp.clientId)) {//定时将homeKeyPressed设置回去
                            // Registered receivers run on the main thread, so this Handler posts
                            // to the main looper. For this client id, homeKeyPressed therefore
                            // stays true for only about 1500 ms.
                            new Handler().postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    homeKeyPressed = false;
                                }
                            }, 1500);
                        }
                    }
                }
            }
        }
    }
}
