/*
 * Launch screen that shows the full-screen splash layout, sizes its two images, reads a stored
 * product info string and logs device and app version details. After a short delay it either shows
 * the agreement dialog or opens DeviceActivity. A launch that is not the task root finishes at
 * once rather than putting a second splash on top of an existing task. The delayed step runs on a
 * Handler whose pending callbacks are dropped in onDestroy.
 */
package com.vallator.dvr.ui.activity;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.util.Log;
import android.widget.ImageView;

import com.gyf.immersionbar.ImmersionBar;
import com.vallator.dvr.R;
import com.vallator.dvr.ui.device.DeviceActivity;
import com.vallator.dvr.ui.widget.AgreementDialog;
import com.vallator.dvr.utils.DensityUtils;
import com.vallator.dvr.utils.SpUtils;
import com.vallator.dvr.utils.StorageUtils;

import dvr.oneed.com.ait_wifi_lib.utils.PreferenceUtils;

/**
 * Splash启动页面
 */
public class SplashActivity extends Activity {

    private static final String TAG = "SplashActivity";
    private String productName = "";
    private String productCode = "";
    private String productVersion = "";
    private String productRegion = "";
    private String productSerial = "";
    private String productColor = "";
    private String productExtraA = "";
    private String productExtraB = "";
    private String productExtraC = "";
    /**
     * Set only when the stored string splits into exactly five parts; otherwise the fields keep
     * their empty-string defaults.
     */
    private boolean productInfoValid = false;

    private AgreementDialog agreementDialog;
    private final Handler handler = new Handler();

    protected void loadProductInfo() {
        // Expects five colon-separated parts such as "a:b:c:d:e"; four or six parts leave every
        // field at its default. A missing preference gives an empty string and skips parsing.
        String productInfo = PreferenceUtils.getString(this, "product_info", "").trim();
        try {
            if (!TextUtils.isEmpty(productInfo)) {
                String[] datas = productInfo.split(":");

                if (datas.length == 5) {
                    productInfoValid = true;
                    productName = datas[0];//product name
                    productVersion = datas[1];//product version
                    productRegion = datas[2];//product region
                    productSerial = datas[3];//product serial number;
                    productColor = datas[4];//product color
                }
            }
        } catch (Exception e) {

        }

        // Logging runs whether or not the product info was parsed.
        logVersionInfo();
    }

    protected void adjustIconSizes() {
        ImageView iconImage = findViewById(R.id.iv_icon);
        // Sets fixed sizes of 160 by 160 dp for the icon and 280 by 50 dp for the title image,
        // converted to pixels and truncated to int. The views must already be inflated by
        // showSplashLayout(), so that runs first.
        iconImage.getLayoutParams().width = (int) DensityUtils.dpToPx(this, 160);
        iconImage.getLayoutParams().height = (int) DensityUtils.dpToPx(this, 160);


        ImageView titleImage = findViewById(R.id.iv_go_dashcam);
        titleImage.getLayoutParams().width = (int) DensityUtils.dpToPx(this, 280);
        titleImage.getLayoutParams().height = (int) DensityUtils.dpToPx(this, 50);

    }

    protected void showSplashLayout() {
        setContentView(R.layout.activity_splash);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ImmersionBar.with(this).fullScreen(true).init();
        // Checked before setContentView, so a duplicate launch inflates nothing.
        if (!isTaskRoot()) {
            finish();
            return;
        }

        showSplashLayout();

        adjustIconSizes();

        loadProductInfo();

        // After 500 ms, either shows the agreement dialog on first run or opens DeviceActivity and
        // finishes; nothing once the user has left the splash.
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                if (isFinishing()) {
                    return;
                }
                // A stored 0, or no stored value, means the agreement has not been shown yet; the
                // stored value must be an Integer for this cast to succeed.
                int isShow = (Integer) SpUtils.get(SplashActivity.this, "show_agreement_key", 0);
                if (isShow == 0) {//如果没有展示过 就弹dialog，否则直接做自己的逻辑
                    // The dialog is created only once and is not shown a second time if this runs
                    // again while it is still up.
                    if (agreementDialog == null) {
                        agreementDialog = new AgreementDialog(SplashActivity.this);
                    }
                    if (!agreementDialog.isShowing()) {
                        agreementDialog.show();
                    }
                } else {
                    Intent intent = new Intent(SplashActivity.this, DeviceActivity.class);
                    startActivity(intent);
                    finish();
                }
            }
        }, 500);
    }


    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Drops the pending delayed step so it cannot run after the activity is gone.
        handler.removeCallbacksAndMessages(null);
    }

    public void logVersionInfo() {

        PackageManager manager = this.getPackageManager();
        int versionCode;
        try {

            // Looks up the app's own package, so this is expected to succeed; the catch only
            // prints the stack trace.
            PackageInfo info = manager.getPackageInfo(this.getPackageName(), 0);
            versionCode = info.versionCode;
            String versionName = info.versionName;
            Log.i(TAG, "getDeviceBrand: brand = " +
                    StorageUtils.getDeviceBrand() +
                    ", model = " +
                    StorageUtils.getDeviceModel() +
                    ", osVersion = " +
                    StorageUtils.getOsVersion());

            Log.i(TAG, "getVersionInfo: " + "versionCode = " + versionCode + "," + "versionname = " + versionName);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
    }


}
