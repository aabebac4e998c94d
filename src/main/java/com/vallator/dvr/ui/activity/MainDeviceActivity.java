/*
 * Guides the user onto a DVR device's Wi-Fi and then opens DeviceActivity. The add button lazily
 * initializes the WifiConnector and, depending on Bluetooth, shows one or two dialogs leading to
 * the system Wi-Fi settings. On return, an SSID containing "-e-" starts a connection check and
 * queues a product-info query one second later, and onConnected queues the same query. A response
 * carrying the product marker stores device data, starts UdpService, sets a bit rate and launches
 * the device screen. The handler, shared with the connector, runs the delayed steps, and onStop
 * drops them and stops the blinking "not connected" text.
 */
package com.vallator.dvr.ui.activity;

import android.app.AlertDialog;
import android.bluetooth.BluetoothAdapter;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.Settings;
import android.text.TextUtils;
import android.util.Log;
import android.util.TypedValue;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.vallator.dvr.BaseActivity;
import com.vallator.dvr.R;
import com.vallator.dvr.app.DvrApp;
import com.vallator.dvr.ui.device.DeviceActivity;
import com.vallator.dvr.ui.device.UdpService;
import com.vallator.dvr.ui.widget.SettingsDialog;
import com.vallator.dvr.utils.ActivityUtils;
import com.vallator.dvr.utils.ToastUtils;
import com.zhy.http.okhttp.callback.StringCallback;

import dvr.oneed.com.ait_wifi_lib.api.RequestManager;
import dvr.oneed.com.ait_wifi_lib.config.Command;
import com.vallator.dvr.utils.LogUtils;
import dvr.oneed.com.ait_wifi_lib.utils.PreferenceUtils;
import dvr.oneed.com.ait_wifi_lib.net.WifiConnector;

import java.util.Timer;
import java.util.TimerTask;

import okhttp3.Call;

/**
 * Implements ConnectListener so the WifiConnector can report the device address through
 * onConnected and failures through onConnectError.
 */
public class MainDeviceActivity extends BaseActivity implements View.OnClickListener, WifiConnector.ConnectListener {
    private static final String TAG = "MainDeviceActivity";
    private TextView tvNotConnect;//未连接设备
    private Button btnAddDevice;
    WifiConnector wifiConnector;
    private WifiManager wifiManager;
    private Command deviceClient;
    private String gateway;
    String wifiSsid = null;
    String wifiPwd = null;
    private String deviceIp = null;
    private boolean running = false;
    SettingsDialog loadingDialog2;
    private Timer blinkTimer;//提示连接设备闪烁文字
    private TimerTask blinkTask;//提示连接设备闪烁文字
    private int blinkState = 0;//闪烁状态
    private int retryCount = 0;
    private String streamUrl;

    SettingsDialog tipDialog;
    BluetoothAdapter bluetoothAdapter;
    SettingsDialog waitDialog;

    /**
     * Codes are consecutive: 1 scan, 2 reconnect, 3 connecting, 4 show dialog, 5 query info;
     * onStop removes all five so none fires after the activity stops.
     */
    private static final int MSG_SCAN_WIFI = 0x1;
    private static final int MSG_RECONNECT_WIFI = MSG_SCAN_WIFI + 0x1;
    private static final int MSG_CONNECTING = MSG_RECONNECT_WIFI + 0x1;
    private static final int MSG_SHOW_DIALOG = MSG_CONNECTING + 0x1;
    private static final int MSG_QUERY_DVR_INFO = MSG_SHOW_DIALOG + 0x1;


    /**
     * Request codes 37 for DeviceActivity and 38 for the system Wi-Fi settings; onActivityResult
     * switches on them and ignores the result code.
     */
    public static final int REQUEST_DEVICE = 0x25;
    public static final int REQUEST_WIFI_SETTINGS = 0x26;

    /**
     * Created with the activity on the main thread, so every message is handled on the UI thread;
     * the same handler is given to WifiConnector in onCreate.
     */
    protected Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case MSG_SHOW_DIALOG:
                    // Any connection attempt is cancelled first; the wait dialog then appears only
                    // if waitDialog has been assigned and is not already showing.
                    wifiConnector.cancelConnect();
                    if (waitDialog != null && !waitDialog.isShowing()) {
                        waitDialog.show();
                    }
                    break;
                case MSG_SCAN_WIFI://每隔50ms重复扫描wifi
                    // Each scan queues the next one 50 ms later, so the loop runs until
                    // MSG_RECONNECT_WIFI or onStop removes the pending message.
                    wifiManager.startScan();
                    handler.sendEmptyMessageDelayed(MSG_SCAN_WIFI, 50);
                    break;
                case MSG_RECONNECT_WIFI:
                    Log.i(TAG, "handleMessage: reConnectWifi");
                    // The scan loop is removed before reconnecting; otherwise it would keep
                    // rescheduling itself alongside the connect attempt.
                    handler.removeMessages(MSG_SCAN_WIFI);
                    reconnectWifi();
                    break;
                case MSG_QUERY_DVR_INFO:
                    // Arrives one second after onActivityResult or onConnected queued it.
                    requestProductInfo();
                    Log.i(TAG, "handleMessage: 获取dvr信息");
                    break;
            }
        }
    };

    // 闪烁状态：正常->显示红色->显示白色->显示红色->正常循环
    private void startBlink() {
        // Timer and task are created only when null, so repeated onResume calls never stack a
        // second schedule; stopBlink nulls both, which lets the next call build new ones after a
        // cancel.
        if (blinkTimer == null) {
            blinkTimer = new Timer();
        }
        if (blinkTask == null) {
            blinkTask = new TimerTask() {
                public void run() {
                    // TimerTask runs on the Timer's own thread, so the color change is posted to
                    // the UI thread.
                    runOnUiThread(new Runnable() {
                        public void run() {
                            // States go 0->1->2->0: over ticks at 1, 301, 601 and 901 ms the text
                            // turns red, white, red, red, so white shows for 300 ms in every 900
                            // ms.
                            if (blinkState == 0) {
                                blinkState = 1;
                                tvNotConnect.setTextColor(Color.RED);
                            } else if (blinkState == 1) {
                                blinkState = 2;
                                tvNotConnect.setTextColor(Color.WHITE);
                            } else {
                                blinkState = 0;
                                tvNotConnect.setTextColor(Color.RED);
                            }
                        }
                    });
                }
            };
            // 从第1ms开始，每隔300毫秒执行一次
            blinkTimer.schedule(blinkTask, 1, 300);
        }
    }

    /**
     * Used when Bluetooth is on: the image tip and a single confirm button are shown, and
     * confirming chains to showWifiSettingsDialog, so both add-device paths reach the same dialog.
     */
    private void showConnectDeviceDialog() {
        final AlertDialog dialog = new AlertDialog.Builder(this).create();
        View view = View.inflate(this, R.layout.dialog_xhf_r1001, null);
        dialog.setView(view, 0, 0, 0, 0);
        TextView tvTopTitle = view.findViewById(R.id.dialog_xhf_top_title);
        tvTopTitle.setVisibility(View.GONE);
        ImageView imageview = view.findViewById(R.id.dialog_xhf_img);
        imageview.setImageResource(R.drawable.blue_tip);
        TextView tvTitle = view.findViewById(R.id.dialog_xhf_tv1);
        TextView tvContent = view.findViewById(R.id.dialog_xhf_tv2);
        Button btnCancel = view.findViewById(R.id.dialog_xhf_no);//取消
        btnCancel.setVisibility(View.GONE);
        Button btnConfirm = view.findViewById(R.id.dialog_xhf_ok);
        tvContent.setVisibility(View.GONE);

        btnConfirm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                showWifiSettingsDialog();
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
     * 停止闪烁
     */
    private void stopBlink() {
        if (blinkTimer != null) {
            blinkTimer.cancel();
            blinkTimer = null;
        }
        if (blinkTask != null) {
            blinkTask.cancel();
            blinkTask = null;
        }
    }

    /**
     * 显示前往Wifi连接的dialog
     */
    private void showWifiSettingsDialog() {
        // Inflates the same layout as showConnectDeviceDialog but shows a bold top title, hides
        // the image and keeps both buttons active.
        final AlertDialog dialog = new AlertDialog.Builder(this).create();
        View view = View.inflate(this, R.layout.dialog_xhf_r1001, null);
        dialog.setView(view, 0, 0, 0, 0);
        TextView tvTopTitle = view.findViewById(R.id.dialog_xhf_top_title);
        tvTopTitle.setVisibility(View.VISIBLE);
        tvTopTitle.getPaint().setFakeBoldText(true);
        ImageView imageview = view.findViewById(R.id.dialog_xhf_img);
        imageview.setVisibility(View.GONE);
        TextView tvTitle = view.findViewById(R.id.dialog_xhf_tv1);
        TextView tvContent = view.findViewById(R.id.dialog_xhf_tv2);
        Button btnCancel = view.findViewById(R.id.dialog_xhf_no);//取消
        Button btnConfirm = view.findViewById(R.id.dialog_xhf_ok);
        tvContent.setTextSize(TypedValue.COMPLEX_UNIT_SP, 22);
        tvContent.getPaint().setFakeBoldText(true);

        btnConfirm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                Log.i(TAG, "onClick: brand---" + Build.BRAND);
                // Opening the settings for result brings the user back through onActivityResult
                // with REQUEST_WIFI_SETTINGS, where the joined network is read.
                Intent i = new Intent(Settings.ACTION_WIFI_SETTINGS);
                //跳转到手机系统wifi设置界面
                startActivityForResult(i, REQUEST_WIFI_SETTINGS);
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

    @Override
    protected void initParams() {
        // Only inflates the layout; the views are looked up in initListener.
        setContentView(R.layout.activity_main_device);
    }

    @Override
    protected void initView() {

    }

    public void requestProductInfo() {
        // Success means the response text contains Command.PRODUCT_MARKER; a request error resets
        // retryCount and releases the connector, a 503 text only releases it, and any other
        // response changes nothing.
        RequestManager.getInstance().getProductInfo(DvrApp.getInstance().getApplicationContext(), new StringCallback() {
            @Override
            public void onError(Call call, Exception e) {
                Log.i(TAG, "onError: exception---" + e.getMessage());
                retryCount = 0;//连接不上，重新把计数置为0
                wifiConnector.release();
            }

            @Override
            public void onResponse(String response) {
                Log.i(TAG, "onResponse: getProductInfo---" + response);
                if (response.contains(Command.PRODUCT_MARKER)) {
                    wifiConnector.release();
                    retryCount = 0;//连接上了，就把次数置为0
                    LogUtils.debug(response.toString() + "-------getProductInfo");
                    // Marks preview mode under "c_model" and starts UdpService before the device
                    // screen is opened.
                    PreferenceUtils.put(MainDeviceActivity.this, "c_model", "m_preview");
                    Intent startIntent = new Intent(MainDeviceActivity.this, UdpService.class);
                    //获取设备信息成功，开启UdpService
                    startService(startIntent);
                    // Takes everything after "Camera.Menu.DeviceID=" and strips the line
                    // breaks. It stores the value only when it has exactly five
                    // colon-separated fields, for example "a:b:c:d:e" stores product_id "d".
                    String[] temp = response.split(Command.PRODUCT_MARKER);
                    if (null != temp && temp.length > 1) {
                        String text = temp[1];
                        String deviceId = text.replace("\n", "");
                        if (deviceId.split(":").length == 5) {
                            PreferenceUtils.put(MainDeviceActivity.this, "product_info", deviceId);
                            PreferenceUtils.put(MainDeviceActivity.this, "product_id", deviceId.split(":")[3]);
                        }
                    }
                    ActivityUtils.applyStatusBar(MainDeviceActivity.this);
                    String ip = new Command(DvrApp.getInstance().getApplicationContext()).getIp();
                    streamUrl = "http://" + ip + "/cgi-bin/liveMJPEG";
                    try {
                        streamUrl = "rtsp://" + ip + "/liveRTSP/av1";
                    } catch (Exception e) {
                    }
                    LogUtils.debug(streamUrl + "@@@@@@@");
                    //进入dvr
                    openDeviceScreen(streamUrl);
                } else if (response.contains("503 Service Unavailable")) {
                    // A 503 text leaves retryCount and stored data untouched and opens nothing.
                    wifiConnector.release();
                }
            }

        });
    }

    /**
     * 判断蓝牙是否开启
     *
     * @return 蓝牙是否开启
     */
    public boolean isBluetoothEnabled() {
        // The adapter is kept in a field because openDeviceScreen reads it to pick the bit rate; a
        // device without Bluetooth gives a null adapter and false.
        bluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
        boolean isBTOpen = bluetoothAdapter != null && bluetoothAdapter.isEnabled();
        Log.i(TAG, "isBTOpen: 蓝牙是否打开---" + isBTOpen);
        return isBTOpen;
    }

    /**
     * Does nothing when no SSID is saved, and otherwise connects with the saved password, or the
     * default "12345678" when none is saved.
     */
    public void reconnectWifi() {
        Log.i(TAG, "reConnectWifi: 439");
        // Reads the SSID from preferences rather than the field, so the value saved by
        // onActivityResult is the one used.
        wifiSsid = PreferenceUtils.get(this, "wifi_ssid", "");
        if (!TextUtils.isEmpty(wifiSsid)) {
            LogUtils.debug(wifiSsid + "--------reConnectWifi" + wifiPwd);
            wifiConnector.connect(this, wifiSsid, PreferenceUtils.get(this, "wifi_pwd", "12345678"));
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode) {
            case REQUEST_WIFI_SETTINGS://从WIFI设置页面跳转回来
                Log.i(TAG, "onActivityResult: -------从WIFI处跳转回来-------");
                ConnectivityManager cm = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
                // With no connectivity service or no active network it returns without saving an
                // SSID or showing the toast.
                if (cm == null) return;
                NetworkInfo networkInfo = cm.getActiveNetworkInfo();
                if (networkInfo == null) return;
                String ssid = networkInfo.getExtraInfo();
                Log.i(TAG, "onActivityResult: ssid---" + ssid);
                // Saved before the check, so even a network without "-e-" becomes the SSID that
                // reconnectWifi will try.
                PreferenceUtils.put(MainDeviceActivity.this, "wifi_ssid", ssid);
                // Only an SSID containing "-e-" continues to the connection check; any other
                // network gets the xhf_dvr_wifi toast and nothing is queued.
                if (ssid != null && ssid.contains("-e-")) {
                    // onStop cleared the listener; the connector reports the DVR's gateway here.
                    wifiConnector.setConnectListener(this);
                    wifiConnector.checkConnection();
                    // Removing before sending keeps at most one pending query. This matters when
                    // this path and onConnected both schedule one, and the query runs 1 s
                    // later.
                    handler.removeMessages(MSG_QUERY_DVR_INFO);
                    handler.sendEmptyMessageDelayed(MSG_QUERY_DVR_INFO, 1000);
                } else {
                    ToastUtils.show(MainDeviceActivity.this, getString(R.string.xhf_dvr_wifi), Toast.LENGTH_SHORT);
                }
                break;
            case REQUEST_DEVICE://从设备页面跳转回来
                Log.i(TAG, "onActivityResult: -------从设置处跳转回来-------");
                break;

        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.add_new_device_tv:// 添加设备
                // The connector's client is initialized on the first add-device tap and reused
                // afterwards.
                if (wifiConnector.client == null) {
                    wifiConnector.init(this);
                }
                // Bluetooth on leads through showConnectDeviceDialog first; off goes straight to
                // the Wi-Fi settings dialog.
                boolean isBTOpen = isBluetoothEnabled();
                if (isBTOpen) {
                    showConnectDeviceDialog();
                } else {
                    showWifiSettingsDialog();
                }
                break;
        }
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        wifiManager = (WifiManager) getApplicationContext().getSystemService(Context.WIFI_SERVICE);
        // The connector gets this activity and the shared handler; the stored SSID and password
        // are preloaded, the password defaulting to "12345678" when none is saved.
        wifiConnector = new WifiConnector(this, handler);
        wifiSsid = PreferenceUtils.get(this, "wifi_ssid", "");
        wifiPwd = PreferenceUtils.get(this, "wifi_pwd", "12345678");
        Log.i(TAG, "onCreateView: pwd---" + wifiPwd);

    }

    @Override
    protected void onResume() {
        super.onResume();
        // Blinking runs only while the activity is visible: started here and stopped in onStop.
        startBlink();
    }

    @Override
    protected void initListener() {
        // tvNotConnect is read on each blink tick, so it must be found here before the first tick
        // runs.
        tvNotConnect = findViewById(R.id.device_not_connect);
        btnAddDevice = findViewById(R.id.add_new_device_tv);
        btnAddDevice.setOnClickListener(this);
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Teardown order: stop connecting, detach the listener, drop all queued messages so no
        // delayed scan or query runs while stopped, then release the connector and stop blinking.
        if (wifiConnector != null) {
            wifiConnector.cancelConnect();
        }
        if (null != wifiConnector.client) {
            // The listener stays cleared until onActivityResult sets it again.
            wifiConnector.setConnectListener(null);
        }
        handler.removeMessages(MSG_QUERY_DVR_INFO);
        handler.removeMessages(MSG_SHOW_DIALOG);
        handler.removeMessages(MSG_RECONNECT_WIFI);
        handler.removeMessages(MSG_CONNECTING);
        handler.removeMessages(MSG_SCAN_WIFI);
        running = false;
        if (loadingDialog2 != null && loadingDialog2.isShowing()) {
            loadingDialog2.dismiss();
        }
        if (wifiConnector != null) {
            wifiConnector.release();
        }
        stopBlink();
    }

    /**
     * 根据当前码率跳转到dvr界面
     *
     * @param streamUrl
     */
    private void openDeviceScreen(final String streamUrl) {
        String bitRate;
        // 1,750,000 with Bluetooth on, 2,500,000 otherwise. A null adapter, when isBluetoothEnabled
        // never ran, also gets 2,500,000.
        if (null != bluetoothAdapter && bluetoothAdapter.isEnabled()) {
            bitRate = "1750000";//开着蓝牙就设置为1.75M
        } else {
            bitRate = "2500000";//默认2.5M
        }
        Log.i(TAG, "isBlueOpen:  rateFsp = " + bitRate);

        // okhttp-utils calls onAfter after either onResponse or onError, so DeviceActivity opens
        // whether or not the rate request succeeds.
        RequestManager.getInstance().requestRate(this, bitRate, new StringCallback() {
            @Override
            public void onAfter() {
                super.onAfter();
                Log.i(TAG, "onAfter: 进入设备界面");
                Intent deviceIntent = new Intent(MainDeviceActivity.this, DeviceActivity.class);
                // gateway and deviceIp are set only by onConnected and stay null when the
                // connection came through onActivityResult.
                deviceIntent.putExtra("gateway", gateway);
                deviceIntent.putExtra("wifi_ssid", wifiSsid);
                deviceIntent.putExtra("ip", deviceIp);
                deviceIntent.putExtra("rtspUrl", streamUrl);
                // Launched for result with REQUEST_DEVICE; onActivityResult only logs that return.
                startActivityForResult(deviceIntent, REQUEST_DEVICE);
                Log.i(TAG, "onAfter: 799");
            }

            @Override
            public void onError(Call call, Exception e) {
            }

            @Override
            public void onResponse(String response) {
                Log.i(TAG, "onResponse: response782---" + response);
            }
        });
    }

    @Override
    public void onConnected(String result, String deviceIp, String wifi_ssid, String wifi_pwd) {
        // An empty result is ignored and leaves any queued MSG_SHOW_DIALOG in place.
        if (!TextUtils.isEmpty(result)) {
            handler.removeMessages(MSG_SHOW_DIALOG);
            handler.sendEmptyMessage(MSG_CONNECTING);
            LogUtils.info("the connect ip is ------" + result);
            // The reported address becomes both the Command IP and gateway, which DeviceActivity
            // receives as the "gateway" extra.
            deviceClient = new Command(this);
            deviceClient.setIp(result);
            this.wifiSsid = wifi_ssid;
            this.wifiPwd = wifi_pwd;
            gateway = result;
            this.deviceIp = deviceIp;
            Log.i(TAG, "onResponse: send rtsp568");
            handler.removeMessages(MSG_QUERY_DVR_INFO);
            handler.sendEmptyMessageDelayed(MSG_QUERY_DVR_INFO, 1000);
        }
    }

    @Override
    public void onConnectError(int error, String message) {
        // Errors are only logged; no retry, dialog or state change follows.
        Log.i(TAG, "onError: rersion---" + message);
    }
}
