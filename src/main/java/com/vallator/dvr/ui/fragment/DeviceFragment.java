/*
 * Links the phone to a dashcam's Wi‑Fi and then opens its live view. The add-device button leads
 * to the system Wi‑Fi settings. On return from there, or when the WifiConnector reports a
 * connection, a delayed message on the shared handler asks the device for its product info. A
 * valid reply stores the product data, starts UdpService, sets a bit rate and opens DeviceActivity
 * with an RTSP url on the gateway. Connection errors get one automatic retry before a timeout
 * dialog, product-info errors get one retry before the connector is released, and onStop cancels
 * the connection, queued messages and the blink timer.
 */
package com.vallator.dvr.ui.fragment;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.bluetooth.BluetoothAdapter;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.vallator.dvr.BaseFragment;
import com.vallator.dvr.R;
import com.vallator.dvr.adapter.SelectDvrAdapter;
import com.vallator.dvr.app.DvrApp;
import com.vallator.dvr.ui.device.DeviceActivity;
import com.vallator.dvr.ui.device.UdpService;
import com.vallator.dvr.ui.widget.LoadingPopup;
import com.vallator.dvr.ui.widget.SettingsDialog;
import com.vallator.dvr.utils.ActivityUtils;
import com.vallator.dvr.utils.SpUtils;
import com.zhy.http.okhttp.callback.StringCallback;

import dvr.oneed.com.ait_wifi_lib.api.RequestManager;
import dvr.oneed.com.ait_wifi_lib.bean.Device;
import dvr.oneed.com.ait_wifi_lib.config.Command;
import dvr.oneed.com.ait_wifi_lib.net.WifiConnector;
import com.vallator.dvr.utils.LogUtils;
import dvr.oneed.com.ait_wifi_lib.utils.PreferenceUtils;
import dvr.oneed.com.ait_wifi_lib.utils.WifiUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import okhttp3.Call;

/**
 * Receives WifiConnector callbacks itself. onStop clears that listener, and onClick or
 * onActivityResult sets it again.
 */
public class DeviceFragment extends BaseFragment implements View.OnClickListener, WifiConnector.ConnectListener {

    private static final String TAG = "DeviceFragment";
    private static final String ARG_PARAM1 = "param1";
    private static final String ARG_PARAM2 = "param2";
    /**
     * Request code for DeviceActivity; when it returns, onActivityResult only logs it.
     */
    public static final int REQUEST_CODE_SETTINGS = 0x25;
    public static final int REQUEST_CODE_WIFI_SETTINGS = 0x26;
    /**
     * "what" codes for the handler below; onStop removes all five, so none fires on a stopped
     * fragment.
     */
    private static final int MSG_SCAN_WIFI = 0x1;
    private static final int MSG_RECONNECT_WIFI = 0x2;
    private static final int MSG_DISMISS_POPUP = 0x3;
    private static final int MSG_SHOW_TIMEOUT_DIALOG = 0x4;
    private static final int MSG_REQUEST_PRODUCT_INFO = 0x5;

    // to load all the dvr to list
    ArrayList<Device> dvrList = new ArrayList<>();
    SelectDvrAdapter dvrAdapter;

    private WifiManager wifiManager;


    private Command deviceHelper;

    BluetoothAdapter bluetoothAdapter;

    public DeviceFragment() {

    }

    /**
     * Cycles 0 → 1 → 2 → 0 and picks the label colour red, white, red, so red holds for two 300 ms
     * ticks and white for one.
     */
    private int blinkState = 0;
    private Timer blinkTimer;
    private TimerTask blinkTask;

    /**
     * Reuses an existing timer and task, so calling this from every onResume never stacks a second
     * blinking task. The first tick comes after 1 ms, then one every 300 ms.
     */
    private void startBlinkTimer() {
        if (blinkTimer == null) {
            blinkTimer = new Timer();
        }
        if (blinkTask == null) {
            blinkTask = new TimerTask() {
                @Override
                public void run() {
                    // TimerTask runs on the timer's own thread, so the colour change is handed to
                    // the UI thread.
                    getActivity().runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            if (blinkState == 0) {
                                blinkState = 1;
                                notConnectText.setTextColor(Color.RED);
                            } else if (blinkState == 1) {
                                blinkState = 2;
                                notConnectText.setTextColor(Color.WHITE);
                            } else {
                                blinkState = 0;
                                notConnectText.setTextColor(Color.RED);
                            }
                        }
                    });
                }
            };
            blinkTimer.schedule(blinkTask, 1, 300);
        }
    }

    /**
     * Both are nulled after cancelling, because a cancelled java.util.Timer cannot schedule again;
     * the next startBlinkTimer then builds a fresh one.
     */
    private void stopBlinkTimer() {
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
     * wifiSsid starts from preferences in onCreateView, is replaced by onConnected and is re-read
     * by reconnectWifi; it drives both the title and every reconnect.
     */
    String wifiSsid = null, wifiPwd = null;
    /**
     * gateway and deviceIp are set only by onConnected and are passed to DeviceActivity as extras.
     */
    private String gateway = null;
    private String deviceIp = null;

    private TextView notConnectText;


    private Button addDeviceButton;
    LoadingPopup loadingPopup;


    WifiConnector wifiConnector;

    SettingsDialog connectingDialog;
    SettingsDialog timeoutDialog;
    SettingsDialog wifiDialog;
    SettingsDialog tipDialog;

    /**
     * Reuses a shared dialog layout with its image and second line hidden. Confirming opens the
     * system Wi‑Fi settings for a result, except on one device brand that the code excludes by
     * name; there the dialog only closes.
     */
    private void showAddDeviceDialog() {
        final AlertDialog alertDialog = new AlertDialog.Builder(getActivity()).create();
        View rootView = View.inflate(getContext(), R.layout.dialog_xhf_r1001, null);
        alertDialog.setView(rootView, 0, 0, 0, 0);
        TextView tvTop = rootView.findViewById(R.id.dialog_xhf_top_title);
        tvTop.setVisibility(View.VISIBLE);

        ImageView imageView = rootView.findViewById(R.id.dialog_xhf_img);
        imageView.setVisibility(View.GONE);

        TextView tv1 = rootView.findViewById(R.id.dialog_xhf_tv1);
        TextView tv2 = rootView.findViewById(R.id.dialog_xhf_tv2);
        Button btnNo = rootView.findViewById(R.id.dialog_xhf_no);
        Button btnYes = rootView.findViewById(R.id.dialog_xhf_ok);

        tv2.setVisibility(View.GONE);

        btnYes.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                alertDialog.dismiss();
                Log.i(TAG, "onClick522: wifi未链接");
                String brand = Build.BRAND;
                Log.i(TAG, "onClick: brand---" + brand);
                if (brand.isEmpty() || !brand.equals("NOAIN")) {
                    Intent intentWifi = new Intent(android.provider.Settings.ACTION_WIFI_SETTINGS);
                    startActivityForResult(intentWifi, REQUEST_CODE_WIFI_SETTINGS);
                }
            }
        });

        btnNo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                alertDialog.dismiss();
            }
        });
        alertDialog.show();
    }

    // check if already connect the wifi
    public String getConnectableSsid() {
        // If the phone is connected to wifiSsid, returns that name, or null when it is empty.
        // Otherwise it returns the fixed name whenever the scan list holds any entry, whatever
        // networks were found, and null for an empty list. Wi‑Fi is switched on first if it was
        // off.
        String conSsid = null;
        if (!wifiManager.isWifiEnabled()) {
            wifiManager.setWifiEnabled(true);
        }
        wifiManager.startScan();
        boolean isConnected = WifiUtils.isConnectedTo(wifiSsid, wifiManager);
        if (!isConnected) {
            List<ScanResult> list = WifiUtils.getScanResults(getActivity());
            if (list.size() > 0) {
                conSsid = "vallator_001";
            } else {
                conSsid = null;
            }
        } else {
            if (!TextUtils.isEmpty(wifiSsid)) {
                conSsid = wifiSsid;
            }
        }
        return conSsid;
    }


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    /**
     * Fails fast with a ClassCastException if the host activity does not implement
     * OnFragmentInteractionListener.
     */
    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        try {
            fragmentListener = (OnFragmentInteractionListener) activity;
        } catch (ClassCastException e) {
            throw new ClassCastException(activity.toString() + " must implement OnFragmentInteractionListener");
        }
    }


    /**
     * Empty method kept as an explicit no-op.
     */
    public void noop() {
        // ignore
    }


    private String streamUrl;

    /**
     * Request to get the device_id info.
     */
    public void requestProductInfo() {
        RequestManager.getInstance().getProductInfo(DvrApp.getInstance().getApplicationContext(), new StringCallback() {
            @Override
            public void onError(Call call, Exception e) {
                Log.i(TAG, "onError: exception---" + e.getMessage());
                // Trace: the first error finds errorCount 0, raises it to 1 and requeues the
                // request after 1500 ms. A second error finds 1, resets the count to 0 and
                // releases the connector, so at most two attempts are made.
                if (errorCount < 1) {
                    errorCount = errorCount + 1;
                    handler.removeMessages(MSG_REQUEST_PRODUCT_INFO);
                    handler.sendEmptyMessageDelayed(MSG_REQUEST_PRODUCT_INFO, 1500);
                } else {
                    errorCount = 0;
                    wifiConnector.release();
                }
            }

            @Override
            public void onResponse(String response) {
                Log.i(TAG, "onResponse: getProductInfo---" + response);
                if (response.contains(Command.PRODUCT_INFO_FLAG)) {
                    // A reply with the flag proves the device link works, so the connector is
                    // released and the retry count cleared before anything else.
                    wifiConnector.release();
                    errorCount = 0;
                    // The fragment may have detached while the request was in flight.
                    if (getActivity() == null) {
                        return;
                    }
                    LogUtils.debug(response.toString() + "-------getProductInfo");
                    PreferenceUtils.put(getActivity(), "c_model", "m_preview");
                    Intent intent = new Intent(getActivity(), UdpService.class);
                    getActivity().startService(intent);
                    // The text after the marker counts as product info only if it has exactly five
                    // colon-separated fields. For "a:b:c:d:e", product_info is stored whole and
                    // product_id becomes "d", the fourth field.
                    String[] ss = response.split(Command.PRODUCT_MARKER);
                    if (ss != null && ss.length > 1) {
                        // Strips the reply's line breaks.
                        String productInfo = ss[1].replace("\n", "");
                        if (productInfo.split(":").length == 5) {
                            PreferenceUtils.put(getActivity(), "product_info", productInfo);
                            PreferenceUtils.put(getActivity(), "product_id", productInfo.split(":")[3]);
                        }
                    }
                    ActivityUtils.applyStatusBar(getActivity());
                    // This local gateway comes from a new Command object and hides the gateway
                    // field that onConnected set.
                    String gateway = new Command(DvrApp.getInstance().getApplicationContext()).getGateway();
                    streamUrl = "http://" + gateway + "/cgi-bin/liveMJPEG";
                    // The RTSP address replaces the MJPEG one assigned just above, so
                    // openDeviceActivity always receives the RTSP url.
                    try {
                        streamUrl = "rtsp://" + gateway + "/liveRTSP/v3";
                    } catch (Exception e) {
                    }
                    LogUtils.debug(streamUrl + "@@@@@@@");
                    openDeviceActivity(streamUrl);
                } else if (response.contains("503 Service Unavailable")) {
                    // A 503 reply releases the connector without scheduling a retry and leaves
                    // errorCount unchanged.
                    wifiConnector.release();
                }
            }
        });
    }

    /**
     * Saves and returns whether bluetooth is enabled.
     */
    public boolean checkBluetoothEnabled() {
        // Also refreshes the bluetoothAdapter field that openDeviceActivity reads to choose the
        // bit rate. A device without Bluetooth gives a null adapter and counts as disabled.
        bluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
        boolean isEnabled = bluetoothAdapter != null && bluetoothAdapter.isEnabled();
        PreferenceUtils.put(getActivity(), "bt_status", isEnabled);
        return isEnabled;
    }

    /**
     * Single message queue for all connection steps. The same instance is given to WifiConnector
     * in onCreateView, and every delayed send is preceded by removeMessages of its code so
     * duplicates collapse into one.
     */
    protected Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case MSG_SCAN_WIFI:
                    wifiManager.startScan();
                    // Re-sends itself every 50 ms, so scanning continues until MSG_RECONNECT_WIFI
                    // or onStop removes the message.
                    handler.sendEmptyMessageDelayed(MSG_SCAN_WIFI, 50);
                    break;
                case MSG_RECONNECT_WIFI:
                    Log.i(TAG, "handleMessage: reConnectWifi");
                    handler.removeMessages(MSG_SCAN_WIFI);
                    reconnectWifi();
                    break;
                case MSG_DISMISS_POPUP:
                    if (loadingPopup != null && loadingPopup.isShowing()) {
                        loadingPopup.stopLoading();
                        loadingPopup.dismiss();
                        loadingPopup = null;
                    }
                    break;
                case MSG_SHOW_TIMEOUT_DIALOG:
                    // Stops the running attempt before showing the timeout dialog, so no late
                    // success follows the dialog.
                    wifiConnector.cancelConnect();
                    if (timeoutDialog != null && !timeoutDialog.isShowing()) {
                        timeoutDialog.show();
                    }
                    break;
                case MSG_REQUEST_PRODUCT_INFO:
                    requestProductInfo();
                    Log.i(TAG, "handleMessage: 获取dvr信息");
                    break;
                default:
                    break;
            }
        }

    };

    /**
     * Reconnects to the saved device wifi.
     */
    public void reconnectWifi() {
        // Clearing reconnectAgain gives the next connect error one more automatic attempt through
        // reconnectWifiAgain. Nothing happens when no SSID is stored, and the password falls back
        // to a default when none is saved.
        Log.i(TAG, "reConnectWifi: 439");
        reconnectAgain = false;
        wifiSsid = PreferenceUtils.getString(getActivity(), "wifi_ssid", "");
        if (!TextUtils.isEmpty(wifiSsid)) {
            LogUtils.debug(wifiSsid + "--------reConnectWifi");
            wifiConnector.connect(getActivity(), wifiSsid, PreferenceUtils.getString(getActivity(), "wifi_pwd", "12345678"));
        }
    }

    /**
     * While shouldRetry holds, a second connect error queues the timeout dialog.
     */
    boolean shouldRetry = true;
    /**
     * Cancels the attempt and shows the connecting dialog with its password-error hint, but only
     * when that dialog exists and is hidden.
     */
    Runnable retryRunnable = new Runnable() {
        @Override
        public void run() {
            wifiConnector.cancelConnect();
            if (connectingDialog != null && !connectingDialog.isShowing()) {
                showConnecting(wifiSsid, true);
            }
        }
    };

    private void showWifiDialog() {
        if (wifiDialog != null && !wifiDialog.isShowing()) {
            wifiDialog.show();
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode) {
            case REQUEST_CODE_SETTINGS:
                Log.i(TAG, "onActivityResult: -------从设置处跳转回来-------");
                break;
            case REQUEST_CODE_WIFI_SETTINGS:
                Log.i(TAG, "onActivityResult: -------从WIFI处跳转回来-------");
                // onStop cleared the listener; the connector reports the check or reconnect here.
                wifiConnector.setConnectListener(this);
                if (WifiUtils.isConnected(getContext())) {
                    String ssid = wifiManager.getConnectionInfo().getSSID();
                    Log.i(TAG, "onActivityResult: ssid---" + ssid);
                    // Stored without the double quotes that getSSID usually wraps it in.
                    PreferenceUtils.put(getContext(), "wifi_ssid", ssid.replace("\"", ""));
                    wifiConnector.checkConnection();
                    handler.removeMessages(MSG_REQUEST_PRODUCT_INFO);
                    handler.sendEmptyMessageDelayed(MSG_REQUEST_PRODUCT_INFO, 1000);
                } else {
                    Log.i(TAG, "onActivityResult: 重连WIFI");
                    handler.removeMessages(MSG_REQUEST_PRODUCT_INFO);
                    handler.removeMessages(MSG_RECONNECT_WIFI);
                    handler.sendEmptyMessageDelayed(MSG_RECONNECT_WIFI, 300);
                }
                break;
            default:
                break;
        }
    }


    /**
     * False means the automatic second attempt has not been made yet; reconnectWifi clears it and
     * reconnectWifiAgain sets it.
     */
    boolean reconnectAgain = false;


    /**
     * Forwards the uri to the attached listener.
     */
    public void dispatchUri(Uri uri) {
        if (fragmentListener != null) {
            fragmentListener.onFragmentInteraction(uri);
        }
    }

    @Override
    public void onConnected(String gateway, String ip, String ssid, String passwd) {
        if (!TextUtils.isEmpty(gateway)) {
            handler.removeMessages(MSG_SHOW_TIMEOUT_DIALOG);
            handler.sendEmptyMessage(MSG_DISMISS_POPUP);
            LogUtils.print("the connect ip is ------" + gateway);
            deviceHelper = new Command(getActivity());
            deviceHelper.setGateway(gateway);
            this.wifiSsid = ssid;
            this.wifiPwd = passwd;
            this.gateway = gateway;
            this.deviceIp = ip;
            Log.i(TAG, "onResponse: send rtsp568");
            handler.removeMessages(MSG_REQUEST_PRODUCT_INFO);
            handler.sendEmptyMessageDelayed(MSG_REQUEST_PRODUCT_INFO, 1000);
        }
    }

    @Override
    public void onConnectError(int errorCode, String ssid) {
        Log.i(TAG, "onError: rersion---" + ssid);
        if (!reconnectAgain) {
            LogUtils.debug("this is reconncetAgain" + "----");
            handler.removeMessages(MSG_SHOW_TIMEOUT_DIALOG);
            reconnectWifiAgain();
        } else {
            LogUtils.debug("this is -----" + ssid);
            if (shouldRetry) {
                handler.sendEmptyMessageDelayed(MSG_SHOW_TIMEOUT_DIALOG, 2000);
            }
        }
    }

    public void reconnectWifiAgain() {
        if (!TextUtils.isEmpty(wifiSsid)) {
            reconnectAgain = true;
            LogUtils.debug(wifiSsid + "--------" + "reConnectWifiAgain" + "----");
            wifiConnector.connect(getActivity(), wifiSsid, PreferenceUtils.getString(getActivity(), "wifi_pwd", "12345678"));
        }
    }

    /**
     * Requires connectingDialog to be non-null; retryRunnable checks this before calling.
     */
    public void showConnecting(String ssid, boolean showPwdError) {
        if (!connectingDialog.isShowing()) {
            connectingDialog.updateWifiSsid(ssid, showPwdError);
            connectingDialog.show();
        }
    }

    private OnFragmentInteractionListener fragmentListener;

    /**
     * Read from the arguments in onCreateView and reset to false in onStop.
     */
    private boolean isReconnect = false;

    public void setReconnect(boolean isReconnect) {
        this.isReconnect = isReconnect;
    }

    /**
     * Uses a lower bit rate while Bluetooth is on (1750000) than when it is off (2500000). onAfter
     * follows both success and error, so DeviceActivity opens even if setting the bit rate fails.
     */
    private void openDeviceActivity(final String rtspUrl) {

        String bitRate = "";
        if (bluetoothAdapter != null && bluetoothAdapter.isEnabled()) {
            bitRate = "1750000";
        } else {
            bitRate = "2500000";
        }
        RequestManager.getInstance().setBitRate(getContext(), bitRate, new StringCallback() {
            @Override
            public void onError(Call call, Exception e) {
            }

            @Override
            public void onResponse(String response) {
                Log.i(TAG, "onResponse: response782---" + response);
            }

            @Override
            public void onAfter() {
                super.onAfter();
                // The fragment may have detached while the request was pending; without an
                // activity there is nothing to start from.
                if (getActivity() == null) {
                    return;
                }
                Log.i(TAG, "onAfter: 进入设备界面");
                Intent intent = new Intent(getActivity(), DeviceActivity.class);
                intent.putExtra("gateway", gateway);
                intent.putExtra("wifi_ssid", wifiSsid);
                intent.putExtra("ip", deviceIp);
                intent.putExtra("rtspUrl", rtspUrl);
                startActivityForResult(intent, DeviceFragment.REQUEST_CODE_SETTINGS);
                Log.i(TAG, "onAfter: 799");
            }
        });
    }

    /**
     * Stores only param1 and param2. onCreateView reads "isReconnect", which this method never
     * sets, so that flag stays false unless a caller adds it.
     */
    public static DeviceFragment newInstance(String param1, String param2) {
        DeviceFragment fragment = new DeviceFragment();
        Bundle args = new Bundle();
        args.putString(ARG_PARAM1, param1);
        args.putString(ARG_PARAM2, param2);
        fragment.setArguments(args);


        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Bundle.getBoolean returns false when the key is absent.
        isReconnect = getArguments().getBoolean("isReconnect");
        Log.i(TAG, "onCreateView: isReconnect---" + isReconnect);

        // A new connector is built for each view and gets the shared handler.
        wifiConnector = new WifiConnector(getActivity(), handler);
        dvrList = new ArrayList<Device>();
        dvrAdapter = new SelectDvrAdapter(dvrList, getActivity());
        wifiSsid = PreferenceUtils.getString(getActivity(), "wifi_ssid", "");
        wifiPwd = PreferenceUtils.getString(getActivity(), "wifi_pwd", "12345678");
        Log.i(TAG, "onCreateView: pwd---***");
        View rootView = inflater.inflate(R.layout.fragment_device, container, false);
        initDeviceViews(rootView);
        return rootView;
    }

    private void initDeviceViews(View rootView) {
        bluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
        notConnectText = rootView.findViewById(R.id.device_not_connect);
        addDeviceButton = rootView.findViewById(R.id.add_new_device_tv);
        addDeviceButton.setOnClickListener(this);

        initViews(rootView);
        setLeftVisible(false);

        // An empty stored SSID falls back to the generic device title.
        setTitleText(TextUtils.isEmpty(wifiSsid) ? getResources().getString(R.string.device_dvr) : wifiSsid);
        wifiDialog = new SettingsDialog(getActivity(), null, null, SettingsDialog.TYPE_ADD_DEVICE_HELP, new SettingsDialog.ConfirmListener() {
            @Override
            public void onConfirm() {
                wifiDialog.dismiss();
            }

            @Override
            public void onCancel() {
                wifiDialog.dismiss();
            }
        });
        // The timeout dialog is one-click, with no listener, and is shown by
        // MSG_SHOW_TIMEOUT_DIALOG.
        timeoutDialog = new SettingsDialog(getActivity(), null, getString(R.string.xhf_dvr_wifi), SettingsDialog.TYPE_ONE_CLICK_MSG, null);


    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.add_new_device_tv) {
            // onStop clears the listener, so it is restored here before the user starts
            // connecting.
            if (wifiConnector.connectListener == null) {
                wifiConnector.setConnectListener(this);
            }
            showAddDeviceDialog();
        }
    }

    @Override
    @SuppressLint("WifiManagerLeak")
    public void onResume() {
        super.onResume();
        // wifiManager is first set here, so getConnectableSsid and the scan handler case need the
        // fragment to have resumed at least once.
        wifiManager = (WifiManager) getActivity().getSystemService(Context.WIFI_SERVICE);
        String title = TextUtils.isEmpty(wifiSsid) ? getResources().getString(R.string.device_dvr) : wifiSsid;
        titleText.setText(title);
        String reset = (String) SpUtils.get(getContext(), "reset_wifi", "");
        // A stored "ok" is consumed once and skips blinking for this resume only; any other value,
        // or none, starts the blink.
        if (!TextUtils.isEmpty(reset) && reset.equals("ok")) {
            SpUtils.remove(getContext(), "reset_wifi");
        } else {
            startBlinkTimer();
        }
    }

    @Override
    public void onStop() {
        super.onStop();
        if (wifiConnector != null) {
            wifiConnector.cancelConnect();
        }
        // Clearing the listener keeps late connector callbacks from reaching a stopped fragment.
        if (wifiConnector.connectListener != null) {
            wifiConnector.setConnectListener(null);
        }
        handler.removeMessages(MSG_REQUEST_PRODUCT_INFO);
        handler.removeMessages(MSG_SHOW_TIMEOUT_DIALOG);
        handler.removeMessages(MSG_RECONNECT_WIFI);
        handler.removeMessages(MSG_DISMISS_POPUP);
        handler.removeMessages(MSG_SCAN_WIFI);

        isReconnect = false;
        // After this, dispatchUri forwards nothing until onAttach runs again.
        fragmentListener = null;
        if (connectingDialog != null && connectingDialog.isShowing()) {
            connectingDialog.dismiss();
        }
        if (loadingPopup != null && loadingPopup.isShowing()) loadingPopup.dismiss();
        if (wifiConnector != null) wifiConnector.release();
        stopBlinkTimer();
    }

    @Override
    public void onDetach() {
        super.onDetach();

    }

    /**
     * Counts failed product-info attempts; requestProductInfo keeps it at 0 or 1.
     */
    private int errorCount = 0;

}
