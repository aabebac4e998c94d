/*
 * Shows the dash-cam settings screen. It reads the device's current configuration from a text
 * block passed in the launching intent, turns each key's value into an option index and label, and
 * sends any change back through RequestManager. applyDeviceSettings parses that text into the
 * level fields and then reruns initListener, so every option dialog starts from the parsed values.
 * A row tap first asks the device for its record status, and stops recording if the status is not
 * Standby, before showClickedRowDialog opens the matching dialog. Most dialogs' OK handlers cancel
 * requests tagged "heartbeat", lower DvrApp.settingsOpen while their request runs, and report the
 * result as a toast through messageHandler. Formatting the SD card and restoring defaults share
 * one confirm callback, told apart by pendingAction, and each shows a loading dialog that a
 * delayed message closes if no answer arrives.
 */
package com.vallator.dvr.ui.device;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.WindowManager;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.vallator.dvr.BaseActivity;
import com.vallator.dvr.R;
import com.vallator.dvr.app.DvrApp;
import com.vallator.dvr.constant.AppConstants;
import com.vallator.dvr.ui.widget.SettingsDialog;
import com.vallator.dvr.utils.SecondaryDialog;
import com.vallator.dvr.utils.ToastUtils;
import com.vallator.dvr.utils.WifiTipUtils;
import com.zhy.http.okhttp.OkHttpUtils;
import com.zhy.http.okhttp.callback.StringCallback;

import dvr.oneed.com.ait_wifi_lib.api.RequestManager;
import dvr.oneed.com.ait_wifi_lib.config.Command;
import dvr.oneed.com.ait_wifi_lib.utils.DeviceUtils;
import dvr.oneed.com.ait_wifi_lib.utils.WifiUtils;
import com.vallator.dvr.utils.LogUtils;
import com.vallator.dvr.utils.SpUtils;
import okhttp3.Call;

/**
 * Acts as the click listener for every settings row and as the confirm/cancel listener shared by
 * formatSdDialog and returnDefaultDialog. Because both confirm dialogs call the same onConfirm,
 * that method reads pendingAction, set when the row was tapped, to know which of them was
 * accepted.
 */
public class DvrSettingActivity2 extends BaseActivity implements View.OnClickListener, SettingsDialog.ConfirmListener {
    private static final String LOG_TAG = "DvrSettingActivity";
    private static final int MSG_NONE = 0;
    /**
     * Posted with a delay as a fallback that closes loadingDialog when no reply arrives: 60 s for
     * format and restore, 150 s for starting recording. The reply paths that close the dialog
     * themselves first call removeMessages with this code, so the fallback cannot fire later.
     * removeMessages clears every queued copy at once.
     */
    private static final int MSG_DISMISS_LOADING = 1;
    private static final int MSG_FORMAT_SD_OK = 2;
    /**
     * Sent when the SD-info query itself errors. The handler closes loadingDialog if it is still
     * showing and shows the failure toast for Toast.LENGTH_LONG, where the success code uses
     * LENGTH_SHORT.
     */
    private static final int MSG_FORMAT_SD_FAIL = 3;
    /**
     * Shared outcome codes for the single-option changes. A response containing
     * Command.RESPONSE_OK posts the success code. A response without it, or a transport error,
     * posts the failure code. A rejected Wi-Fi password change and a rejected speed-unit change
     * also post the failure code.
     */
    private static final int MSG_MODIFY_CAR_INFO_OK = 4;
    private static final int MSG_MODIFY_CAR_INFO_FAIL = 5;

    /**
     * Shows xhf_reset_wifi_ok as a long toast. It is posted after a successful Wi-Fi password
     * change and also after a successful restore to defaults, so both outcomes show the same text.
     */
    private static final int MSG_RESET_WIFI_OK=10;
    /**
     * 录像状态获取弹框消失
     */
    private static final  int MSG_DISMISS_LOADING_ERROR=31;
    private static final  int MSG_SPARE_32=32;

    public static final int SETTING_TYPE_PRIMARY = 1;
    public static final int SETTING_TYPE_SECONDARY = 2;
    /**
     * 备用标识
     */
    private static final int SPARE_TYPE_ONE = 1;
    /**
     * pendingAction for the restore-defaults dialog: onConfirm then resets the DVR.
     */
    private static final int ACTION_RETURN_DEFAULT = 2;
    /**
     * DIALOG_TYPE_SIX to DIALOG_TYPE_EIGHT and MSG_LEAVE_DVR_WIFI are also handled as message
     * codes, so they must not collide with the other MSG_* values.
     */
    private static final int DIALOG_TYPE_SIX=6;
    private static final int DIALOG_TYPE_SEVEN=7;
    private static final int DIALOG_TYPE_EIGHT=8;
    private static final int MSG_LEAVE_DVR_WIFI=9;

    public int initialSelection = -1;


    /**
     * Row containers. initView and initTopBarViews give each one this activity as its click
     * listener, and the row's view id selects its dialog in showClickedRowDialog. The names do not
     * always match the dialog fields: collideParent opens gSensorDialog and videoRatioParent opens
     * videoResolutionDialog.
     */
    RelativeLayout parkGuardParent;
    RelativeLayout formatSdcardParent;
    RelativeLayout collideParent;
    RelativeLayout videoRatioParent;
    RelativeLayout photoSizeParent;
    RelativeLayout soundRecordParent;
    RelativeLayout videoRecordTimeParent;
    RelativeLayout shutterReleaseParent;
    RelativeLayout timeStampParent;
    RelativeLayout returnDefaultParent;
    RelativeLayout gesturePhotoParent;
    RelativeLayout resetWifiPasswordParent;
    RelativeLayout firmwareVersionParent;
    RelativeLayout warnSoundParent;
    TextView titleHintText;
    TextView recordTipText;
    RelativeLayout recordParent;
    /**
     * Value labels beside the rows. The selection listener of each dialog writes its label as soon
     * as an option is picked, before OK is pressed or the device answers. applyDeviceSettings
     * writes the same labels from the menu text, so a label shows the latest pick even if the
     * later request fails.
     */
    TextView gSensorText;
    TextView videoResolutionText;
    TextView photoSizeText;
    TextView soundRecordText;
    TextView videoRecordTimeText;
    TextView shutterReleaseText;
    TextView timeStampText;
    TextView gesturePhotoText;
    TextView returnDefaultText;
    TextView firmwareVersionText;
    TextView warnSoundText;
    /**
     * One SettingsDialog per option. initListener builds most of them and replaces them each time
     * it runs. speedLimitDialog is built only inside the OK response of the speed-unit request,
     * because its starting index depends on the unit.
     */
    SettingsDialog formatSdDialog;
    SettingsDialog parkGuardDialog;
    SettingsDialog gSensorDialog;
    SettingsDialog videoResolutionDialog;
    SettingsDialog photoSizeDialog;
    SettingsDialog soundRecordDialog;
    SettingsDialog videoLengthDialog;
    SettingsDialog shutterReleaseDialog;
    /**
     * Built in initListener with TYPE_NO_CLICK_LOAD and no listener. The format, restore and
     * start-record branches of onConfirm share it. The restore branch changes its text with
     * setMessageTextIfPresent.
     */
    SettingsDialog loadingDialog;
    SettingsDialog reserveDialog;
    SettingsDialog timeStampDialog;
    SettingsDialog returnDefaultDialog;
    SettingsDialog gesturePhotoDialog;
    SettingsDialog warnSoundDialog;
    SettingsDialog speedUnitDialog;
    SettingsDialog speedLimitDialog;
    SettingsDialog timeZoneDialog;
    SettingsDialog timeSyncDialog;
    SettingsDialog timeLapseDialog;
    /**
     * 当前WiFi名字
     */
    String wifiSsid;
    /**
     * WiFi密码
     */
    private String wifiPassword;
    /**
     * Taken from the application context in initListener, so it is null until initListener has
     * run. onResume passes it to WifiUtils.checkWifi, and the MSG_LEAVE_DVR_WIFI case passes it to
     * WifiUtils.switchWifi.
     */
    private WifiManager wifiManager;
    /**
     * 网络状态
     */
    private BroadcastReceiver wifiStateReceiver;
    /**
     * Set only after registerReceiver has been called. onDestroy checks it because unregistering a
     * receiver that was never registered throws IllegalArgumentException. That can happen when
     * every onResume returned early on the Wi-Fi check.
     */
    private boolean receiverRegistered = false;
    /**
     * 点击位置
     */
    int clickedViewId;

    /**
     * 进入设置界面时传过来的设备配置字符串
     */
    private String menuInfo;

    /**
     * 停车守卫等级
     */
    private int parkGuardLevel = 0;
    /**
     * G-sensor 等级
     */
    private int gSensorLevel = 0;
    /**
     * 视频分辨率
     */
    private int videoResolutionLevel = 0;
    /**
     * 照片大小
     */
    private int photoSizeLevel = 0;
    /**
     * 录音
     */
    private int soundRecordLevel = 0;
    /**
     * 视频长度
     */
    private int videoLengthLevel = 0;
    /**
     * 快门提示
     */
    private int shutterReleaseLevel = 0;
    /**
     * 时间戳
     */
    private int timeStampLevel = 0;
    /**
     * 手势拍照 0关 1开
     */
    private int gesturePhotoLevel = 0;
    /**
    * 语音提示开关 0关 1开
     */
    private int warnSoundLevel = 0;

    /**
     * 恢复出厂设置标识，SD卡格式化标识
     */
    public int pendingAction = 0;
    private boolean isRecording = false;
    /**
     * 页面在前台
     */
    private boolean isForeground = false;
    /**
     * Also decides, in the speed-unit OK response, which half of the combined speed-limit index
     * space speedLimitLevel is moved into before speedLimitDialog is rebuilt.
     */
    private int speedUnitLevel=0; //0 km/h 1mph
    private RelativeLayout speedUnitParent;
    private TextView speedUnitText;
    private TextView speedLimitText;
    private RelativeLayout speedLimitParent;
    private int spareLevel = 0;

    /**
     * One index space covers both units. 0 is off in km/h, 1 to 16 are the km/h steps, 17 to 32
     * are the mph steps in the same order, and 33 is off in mph. Example: index 3 (70 km/h)
     * becomes 19 (40 mph) when the unit is switched to mph.
     */
    private int speedLimitLevel=0; //超速提醒功能级别
    /**
     * Created during field initialisation, so it binds to the Looper of the thread that constructs
     * the activity, which is the main thread. Request callbacks post codes here, so closing
     * dialogs and showing toasts for those codes happens in handleMessage on that thread.
     */
    protected Handler messageHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case MSG_FORMAT_SD_OK:
                    // Each close is guarded by isShowing because a reply path, the delayed
                    // fallback or another message may already have closed the same shared
                    // loadingDialog.
                    if (loadingDialog != null && loadingDialog.isShowing()) {
                        loadingDialog.dismiss();
                    }
                    ToastUtils.show(DvrSettingActivity2.this, getString(R.string.dvr_format_sdcard_ok), Toast.LENGTH_SHORT);
                    break;
                case MSG_FORMAT_SD_FAIL:
                    if (loadingDialog != null && loadingDialog.isShowing()) {
                        loadingDialog.dismiss();
                    }
                    ToastUtils.show(DvrSettingActivity2.this, getString(R.string.dvr_format_sdcard_fail), Toast.LENGTH_LONG);
                    break;
                // Reached either as the delayed fallback queued by onConfirm or as the immediate
                // message a successful restore to defaults posts. In both cases it only closes
                // loadingDialog and shows no toast.
                case MSG_DISMISS_LOADING:
                    if (loadingDialog != null && loadingDialog.isShowing()) {
                        loadingDialog.dismiss();
                    }
                    break;
                case MSG_MODIFY_CAR_INFO_OK:
                    ToastUtils.show(DvrSettingActivity2.this, getString(R.string.rem_modify_car_info_success), Toast.LENGTH_SHORT);
                    break;
                case MSG_MODIFY_CAR_INFO_FAIL:
                    ToastUtils.show(DvrSettingActivity2.this, getString(R.string.rem_modify_car_info_fail), Toast.LENGTH_SHORT);
                    break;
                case MSG_RESET_WIFI_OK:
                    ToastUtils.show(DvrSettingActivity2.this, getString(R.string.xhf_reset_wifi_ok), Toast.LENGTH_LONG);
                    break;
                case DIALOG_TYPE_SIX:
                    break;
                case DIALOG_TYPE_SEVEN:
                 case DIALOG_TYPE_EIGHT:
                    break;
                // Removes any queued fallback first so it cannot fire after this case has closed
                // the dialog. It then hands wifiManager to WifiUtils.switchWifi with false and
                // shows the disconnect tip with false.
                case MSG_LEAVE_DVR_WIFI:
                  removeMessages(MSG_DISMISS_LOADING);

                    if (loadingDialog != null && loadingDialog.isShowing()){
                        loadingDialog.dismiss();
                    }
                    WifiUtils.switchWifi(wifiManager, DvrSettingActivity2.this, false);
                    WifiTipUtils.showDisconnectTip(DvrSettingActivity2.this, false);
                    break;
                // Posted by the start-record callbacks when the device rejects the command or the
                // request errors. It closes loadingDialog the same way MSG_DISMISS_LOADING does,
                // after the caller has removed the queued fallback.
                case MSG_DISMISS_LOADING_ERROR:
                    if (loadingDialog != null && loadingDialog.isShowing()) {
                        loadingDialog.dismiss();
                    }
                    break;
            }
        }
    };
    /**
     * 备用
     */
    private String unusedText1="";
    private String unusedText2="";
    private String unusedText3="";
    private String unusedText4="";
    private String unusedText5="";
    private int unusedCount=0;

    /**
     * The index is the UTC offset in whole hours plus 12. Index 0 is -12:00, index 12 is 00:00 and
     * index 20 is +08:00. setTimeZone receives this index, not the offset.
     */
    private int timeZoneLevel=0; //时区
    private RelativeLayout timeZoneParent;
    private TextView timeZoneText;

    /**
     * Unlike the other on/off options here, 0 means on and 1 means off. The label code in
     * timeSyncDialog's listener follows that order.
     */
    private int timeSyncLevel=0; //精准时间
    private RelativeLayout timeSyncParent;
    private TextView timeSyncText;

    /**
     * 延时录影
     */
    private RelativeLayout timeLapseParent;
    /**
     * Sent to setTimeLapse as the picked index. Labels exist only for indices 0, 1 and 2, so any
     * other index is stored and sent while timeLapseText keeps its previous text.
     */
    private int timeLapseLevel=0; //延时录影

    private TextView timeLapseText;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // FLAG_KEEP_SCREEN_ON holds the display on only while this window is visible. The window
        // manager drops it on its own once the activity is no longer shown.
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON,
                WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        // Created once per activity instance. onResume registers this same object and onDestroy
        // unregisters it, so receiverRegistered always refers to it.
        wifiStateReceiver = new WifiState();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // settingsOpen is raised here and lowered in onPause. The option requests also lower it
        // for the duration of their call and raise it again in onAfter, so its value follows both
        // the lifecycle and any request in flight.
        DvrApp.settingsOpen = true;
        isForeground = true;
        // When checkWifi fails, the method returns after showing the connect tip and before
        // registering the receiver. receiverRegistered then keeps its previous value, and no
        // enterSetting follows a reconnect until a later onResume passes this check.
        if (!WifiUtils.checkWifi(wifiManager, this)) {
            WifiTipUtils.showConnectTip(this);
            return;
        }
        //监听wifi状态
        IntentFilter mFilter = new IntentFilter();
        // NETWORK_STATE_CHANGED_ACTION is registered here but matches neither branch of
        // WifiState.onReceive, so those broadcasts arrive and are ignored.
        mFilter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
        mFilter.addAction(WifiManager.NETWORK_STATE_CHANGED_ACTION);
        mFilter.addAction(WifiManager.WIFI_STATE_CHANGED_ACTION);
        registerReceiver(wifiStateReceiver, mFilter);
        receiverRegistered = true;
        Log.i(LOG_TAG, "onResume: 137");
    }


    @Override
    protected void initParams() {
        // Sets the layout that every findViewById in initTopBarViews and initView searches. Those
        // lookups return null if this has not run first.
        setContentView(R.layout.activity_device_settings2);
    }

    /**
     * Builds the option dialogs from the current level fields and wires each dialog's selection
     * and OK callbacks. applyDeviceSettings calls it again after parsing. Each run creates new
     * dialog objects that replace the previous ones, rereads wifiSsid and wifiManager, and writes
     * the c_model preference.
     */
    @Override
    protected void initListener() {
        wifiSsid = SpUtils.getString(this, "wifi_ssid", "");
        wifiManager = (WifiManager) getApplicationContext().getSystemService(Context.WIFI_SERVICE);
        // formatSdDialog and returnDefaultDialog both pass this activity as their ConfirmListener,
        // so both OK buttons land in the same onConfirm. pendingAction, set when the row is
        // tapped, tells the two apart.
        formatSdDialog = new SettingsDialog(DvrSettingActivity2.this, null, getString(R.string.dvr_format_sd_really), SettingsDialog.TYPE_FINISH, DvrSettingActivity2.this);
        returnDefaultDialog = new SettingsDialog(DvrSettingActivity2.this, null, getString(R.string.xhf_return_default_dialog), SettingsDialog.TYPE_FINISH, DvrSettingActivity2.this);//恢复出厂设置
        //停车守卫
        parkGuardDialog = new SettingsDialog(this, parkGuardLevel, SettingsDialog.TYPE_PARK_GUARD, new SettingsDialog.ValueListener() {
            @Override
            public void onValueSelected(int selection) {
                parkGuardLevel = selection;
                LogUtils.d(parkGuardLevel + "----- park_guard_level");
            }
        });
        parkGuardDialog.setOkListener(new SettingsDialog.OkListener() {
            @Override
            public void onOkClick() {
                // Only the in-flight "heartbeat" request is cancelled here. Unlike the other
                // dialogs, settingsOpen is left unchanged.
                OkHttpUtils.getInstance().cancelTag("heartbeat");
                // Pattern shared by every option's OK handler: send the stored level, post
                // MSG_MODIFY_CAR_INFO_OK when the response contains Command.RESPONSE_OK, and post
                // the failure code otherwise or on error. The dialog is dismissed right after the
                // request is queued, without waiting for the answer.
                RequestManager.getInstance().setParkGuard(DvrSettingActivity2.this, parkGuardLevel, new StringCallback() {
                    @Override
                    public void onResponse(String response) {
                        if (response.contains(Command.RESPONSE_OK)) {
                            messageHandler.sendEmptyMessage(MSG_MODIFY_CAR_INFO_OK);
                        } else {
                            messageHandler.sendEmptyMessage(MSG_MODIFY_CAR_INFO_FAIL);
                        }
                    }

                    @Override
                    public void onError(Call call, Exception e) {
                        messageHandler.sendEmptyMessage(MSG_MODIFY_CAR_INFO_FAIL);
                    }
                });
                parkGuardDialog.dismiss();
            }
        });

        //G sensor 碰撞感应
        gSensorDialog = new SettingsDialog(DvrSettingActivity2.this, gSensorLevel, SettingsDialog.TYPE_PROTECT, new SettingsDialog.ValueListener() {
            @Override
            public void onValueSelected(int selection) {
                gSensorLevel = selection;
                LogUtils.d(gSensorLevel + "-----protect_level ");
                Log.i(LOG_TAG, "onRadioListener: protect_level---" + gSensorLevel);
                if (gSensorLevel == 1 || gSensorLevel == 2) {

                } else {
                    if (gSensorLevel == 3) {

                    }
                }
            }
        });
        gSensorDialog.setOkListener(new SettingsDialog.OkListener() {
            @Override
            public void onOkClick() {

                OkHttpUtils.getInstance().cancelTag("heartbeat");
                // settingsOpen is lowered while the request runs and raised in onAfter, which the
                // callback library invokes once the request has finished, whether it succeeded or
                // failed.
                DvrApp.settingsOpen = false;
                RequestManager.getInstance().setGSensor(DvrSettingActivity2.this, gSensorLevel, new StringCallback() {
                    @Override
                    public void onResponse(String response) {
                        if (response.contains(Command.RESPONSE_OK)) {
                            messageHandler.sendEmptyMessage(MSG_MODIFY_CAR_INFO_OK);
                        } else {
                            messageHandler.sendEmptyMessage(MSG_MODIFY_CAR_INFO_FAIL);
                        }
                    }

                    @Override
                    public void onError(Call call, Exception e) {
                        messageHandler.sendEmptyMessage(MSG_MODIFY_CAR_INFO_FAIL);
                    }

                    @Override
                    public void onAfter() {
                        super.onAfter();
                        DvrApp.settingsOpen = true;
                    }
                });
                gSensorDialog.dismiss();
            }
        });

        //视频分辨率
        videoResolutionDialog = new SettingsDialog(DvrSettingActivity2.this, videoResolutionLevel, SettingsDialog.TYPE_RATIO, new SettingsDialog.ValueListener() {
            @Override
            public void onValueSelected(int selection) {
                videoResolutionLevel = selection;
                LogUtils.d(videoResolutionLevel + "-----video_level ");
                if (videoResolutionLevel == 0) {
                    videoResolutionText.setText(R.string.xhf_1080p);
                    if (DeviceUtils.isCustomModel(DvrSettingActivity2.this)) {
                        videoResolutionText.setText(R.string.xhf_1080p_mizhi);
                    }
                    if (DeviceUtils.isF730cModel(DvrSettingActivity2.this)) {
                        videoResolutionText.setText(R.string.xhf_1080p_f730c);
                    }
                    if (DeviceUtils.isHdModel(DvrSettingActivity2.this)) {
                        videoResolutionText.setText(R.string.xhf_fhd);
                    }

                } else {
                    // Picks 1 and 3 have one label for every model, because the model checks
                    // appear only in the 0 and 2 branches.
                    if (videoResolutionLevel == 1) {
                        videoResolutionText.setText(R.string.xhf_1080p_27_5fps);
                    } else {
                        if (videoResolutionLevel == 2) {
                            videoResolutionText.setText(R.string.xhf_720p);
                            if (DeviceUtils.isCustomModel(DvrSettingActivity2.this)) {
                                videoResolutionText.setText(R.string.xhf_720p_mizhi);
                            }
                            if (DeviceUtils.isF730cModel(DvrSettingActivity2.this)) {
                                videoResolutionText.setText(R.string.xhf_720p_f730c);
                            }
                            if (DeviceUtils.isHdModel(DvrSettingActivity2.this)) {
                                videoResolutionText.setText(R.string.xhf_hd);
                            }


                        } else {
                            if (videoResolutionLevel == 3) {
                                videoResolutionText.setText(R.string.xhf_720p_27_5fps);
                            }
                        }
                    }

                }
            }
        });
        videoResolutionDialog.setOkListener(new SettingsDialog.OkListener() {
            @Override
            public void onOkClick() {
                OkHttpUtils.getInstance().cancelTag("heartbeat");
                DvrApp.settingsOpen = false;
                Log.i(LOG_TAG, "onYesClick: 分辨率点击的---" + videoResolutionLevel);
                // On these three model groups pick 0 is sent as 4 and pick 2 as 5, while 1 and 3
                // pass through. The new value is written back into videoResolutionLevel, so
                // pressing OK again without a new pick sends 4 or 5 unchanged instead of remapping
                // twice. The same three checks choose labels in the listener above and in
                // applyDeviceSettings.
                if (DeviceUtils.isCustomModel(DvrSettingActivity2.this) || DeviceUtils.isHdModel(DvrSettingActivity2.this) || DeviceUtils.isF730cModel(DvrSettingActivity2.this)) {
                    if (videoResolutionLevel == 0) {
                        videoResolutionLevel = 4;
                    } else if (videoResolutionLevel == 2) {
                        videoResolutionLevel = 5;
                    }
                }
                RequestManager.getInstance().setVideoResolution(DvrSettingActivity2.this, videoResolutionLevel, new StringCallback() {
                    @Override
                    public void onResponse(String response) {
                        Log.i(LOG_TAG, "onResponse: 分辨率---" + response);
                        if (response.contains(Command.RESPONSE_OK)) {
                            messageHandler.sendEmptyMessage(MSG_MODIFY_CAR_INFO_OK);
                        } else {
                            messageHandler.sendEmptyMessage(MSG_MODIFY_CAR_INFO_FAIL);
                        }
                    }

                    @Override
                    public void onError(Call call, Exception e) {
                        messageHandler.sendEmptyMessage(MSG_MODIFY_CAR_INFO_FAIL);
                        Log.i(LOG_TAG, "onResponse: 分辨率错误---" + e.getMessage());
                    }

                    @Override
                    public void onAfter() {
                        super.onAfter();
                        DvrApp.settingsOpen = true;
                    }
                });
                videoResolutionDialog.dismiss();
            }
        });

        // Indices 3, 4 and 5 are the values applyDeviceSettings derives from 5MP, 3MP and 2MP.
        // This listener only stores and logs the pick and writes no label.
        photoSizeDialog = new SettingsDialog(DvrSettingActivity2.this, photoSizeLevel, SettingsDialog.TYPE_IMAGE_SIZE, new SettingsDialog.ValueListener() {
            @Override
            public void onValueSelected(int selection) {
                photoSizeLevel = selection;
                LogUtils.d(photoSizeLevel + "-----image_size_level ");
                Log.i(LOG_TAG, "onRadioListener: image_size_level---" + photoSizeLevel);
                if (photoSizeLevel == 5 || photoSizeLevel == 4) {

                } else {
                    if (photoSizeLevel == 3) {

                    }
                }
            }
        });
        photoSizeDialog.setOkListener(new SettingsDialog.OkListener() {
            @Override
            public void onOkClick() {
                OkHttpUtils.getInstance().cancelTag("heartbeat");
                DvrApp.settingsOpen = false;
                RequestManager.getInstance().setImageSize(DvrSettingActivity2.this, photoSizeLevel, new StringCallback() {
                    @Override
                    public void onResponse(String response) {
                        Log.i(LOG_TAG, "onResponse: image response---" + response);
                        if (response.contains(Command.RESPONSE_OK)) {
                            messageHandler.sendEmptyMessage(MSG_MODIFY_CAR_INFO_OK);
                        } else {
                            messageHandler.sendEmptyMessage(MSG_MODIFY_CAR_INFO_FAIL);
                        }
                    }

                    @Override
                    public void onError(Call call, Exception e) {
                        messageHandler.sendEmptyMessage(MSG_MODIFY_CAR_INFO_FAIL);
                        Log.i(LOG_TAG, "onError: image size exception---" + e.getMessage());
                    }

                    @Override
                    public void onAfter() {
                        super.onAfter();
                        DvrApp.settingsOpen = true;
                    }
                });
                photoSizeDialog.dismiss();
            }
        });

        // Labels exist only for 0 and 1. Any other index is still stored and sent on OK while
        // soundRecordText keeps its old text.
        soundRecordDialog = new SettingsDialog(DvrSettingActivity2.this, soundRecordLevel, SettingsDialog.TYPE_SOUND_RECORD, new SettingsDialog.ValueListener() {
            @Override
            public void onValueSelected(int selection) {
                soundRecordLevel = selection;
                Log.i(LOG_TAG, "onRadioListener: sound_level---" + soundRecordLevel);
                if (soundRecordLevel == 0) {
                    soundRecordText.setText(R.string.xhf_off);
                } else {
                    if (soundRecordLevel == 1) {
                        soundRecordText.setText(R.string.xhf_on);
                    }
                }
            }
        });
        soundRecordDialog.setOkListener(new SettingsDialog.OkListener() {
            @Override
            public void onOkClick() {
                OkHttpUtils.getInstance().cancelTag("heartbeat");
                DvrApp.settingsOpen = false;
                RequestManager.getInstance().setSoundRecord(DvrSettingActivity2.this, soundRecordLevel, new StringCallback() {
                    @Override
                    public void onResponse(String response) {
                        Log.i(LOG_TAG, "onResponse: sound record response---" + response);
                        if (response.contains(Command.RESPONSE_OK)) {
                            messageHandler.sendEmptyMessage(MSG_MODIFY_CAR_INFO_OK);
                        } else {
                            messageHandler.sendEmptyMessage(MSG_MODIFY_CAR_INFO_FAIL);
                        }
                    }

                    @Override
                    public void onError(Call call, Exception e) {
                        messageHandler.sendEmptyMessage(MSG_MODIFY_CAR_INFO_FAIL);
                        Log.i(LOG_TAG, "onError: sound record exception---" + e.getMessage());
                    }

                    @Override
                    public void onAfter() {
                        super.onAfter();
                        DvrApp.settingsOpen = true;
                    }
                });
                soundRecordDialog.dismiss();
            }
        });
        // Same 0 off / 1 on scheme as sound record. applyDeviceSettings fills warnSoundLevel from
        // the WarnSound line with the same values, so the dialog opens on the device's state after
        // a rebuild.
        warnSoundDialog = new SettingsDialog(DvrSettingActivity2.this, warnSoundLevel, SettingsDialog.TYPE_WARN_SOUND, new SettingsDialog.ValueListener() {
            @Override
            public void onValueSelected(int selection) {
                warnSoundLevel = selection;
                Log.i(LOG_TAG, "onRadioListener: warn_sound_level---" + warnSoundLevel);
                if (warnSoundLevel == 0) {
                    warnSoundText.setText(R.string.xhf_off);
                } else {
                    if (warnSoundLevel == 1) {
                        warnSoundText.setText(R.string.xhf_on);
                    }
                }
            }
        });
        warnSoundDialog.setOkListener(new SettingsDialog.OkListener() {
            @Override
            public void onOkClick() {
                OkHttpUtils.getInstance().cancelTag("heartbeat");
                DvrApp.settingsOpen = false;

                RequestManager.getInstance().setWarnSound(DvrSettingActivity2.this, warnSoundLevel, new StringCallback() {
                    @Override
                    public void onResponse(String response) {
                        Log.i(LOG_TAG, "onResponse: warn sound response---" + response);
                        if (response.contains(Command.RESPONSE_OK)) {
                            messageHandler.sendEmptyMessage(MSG_MODIFY_CAR_INFO_OK);
                        } else {
                            messageHandler.sendEmptyMessage(MSG_MODIFY_CAR_INFO_FAIL);
                        }
                    }

                    @Override
                    public void onError(Call call, Exception e) {
                        messageHandler.sendEmptyMessage(MSG_MODIFY_CAR_INFO_FAIL);
                        Log.i(LOG_TAG, "onError: warn sound exception---" + e.getMessage());
                    }

                    @Override
                    public void onAfter() {
                        super.onAfter();
                        DvrApp.settingsOpen = true;
                    }
                });
                warnSoundDialog.dismiss();
            }
        });

        // The first block labels the generic list: 30 s, 1 min, 3 min. On the three model groups
        // the second block overwrites that label, so there index 0 reads 1 min, 1 reads 2 min and
        // 2 reads 3 min. applyDeviceSettings uses the same per-model indices when it reads
        // VideoClipTime.
        videoLengthDialog = new SettingsDialog(DvrSettingActivity2.this, videoLengthLevel, SettingsDialog.TYPE_VIDEO_LENGTH, new SettingsDialog.ValueListener() {
            @Override
            public void onValueSelected(int selection) {
                videoLengthLevel = selection;
                Log.i(LOG_TAG, "onRadioListener: video_length_level---" + videoLengthLevel);
                if (videoLengthLevel == 0) {
                    videoRecordTimeText.setText(R.string.xhf_30sec);
                } else {
                    if (videoLengthLevel == 1) {
                        videoRecordTimeText.setText(R.string.xhf_1min);
                    } else {
                        if (videoLengthLevel == 2) {
                            videoRecordTimeText.setText(R.string.xhf_3min);
                        }
                    }
                }

                if (DeviceUtils.isCustomModel(DvrSettingActivity2.this) || DeviceUtils.isHdModel(DvrSettingActivity2.this) || DeviceUtils.isF730cModel(DvrSettingActivity2.this)) {
                    if (videoLengthLevel == 0) {
                        videoRecordTimeText.setText(R.string.xhf_1min);
                    } else if (videoLengthLevel == 1) {
                        videoRecordTimeText.setText(R.string.xhf_2min);
                    } else if (videoLengthLevel == 2) {
                        videoRecordTimeText.setText(R.string.xhf_3min);
                    }
                }


            }
        });
        videoLengthDialog.setOkListener(new SettingsDialog.OkListener() {
            @Override
            public void onOkClick() {
                OkHttpUtils.getInstance().cancelTag("heartbeat");
                DvrApp.settingsOpen = false;
                // On the same three model groups the clip-time index is remapped before sending: 0
                // becomes 1, 1 becomes 3, and 2 stays 2. videoLengthLevel keeps the picked option.
                int clipTimeLevel = videoLengthLevel;
                // This model test must stay in step with the label block in the selection listener
                // and with the VideoClipTime parsing. If they disagree, the length shown and the
                // code sent to setVideoClipTime no longer describe the same option.
                if (DeviceUtils.isCustomModel(DvrSettingActivity2.this) || DeviceUtils.isHdModel(DvrSettingActivity2.this) || DeviceUtils.isF730cModel(DvrSettingActivity2.this)) {
                    if (videoLengthLevel == 0) {
                        clipTimeLevel = 1;
                    } else if (videoLengthLevel == 1) {
                        clipTimeLevel = 3;
                    }
                }
                RequestManager.getInstance().setVideoClipTime(DvrSettingActivity2.this, clipTimeLevel, new StringCallback() {
                    @Override
                    public void onResponse(String response) {
                        Log.i(LOG_TAG, "onResponse: video length response---" + response);
                        if (response.contains(Command.RESPONSE_OK)) {
                            messageHandler.sendEmptyMessage(MSG_MODIFY_CAR_INFO_OK);
                        } else {
                            messageHandler.sendEmptyMessage(MSG_MODIFY_CAR_INFO_FAIL);
                        }
                    }

                    @Override
                    public void onError(Call call, Exception e) {
                        messageHandler.sendEmptyMessage(MSG_MODIFY_CAR_INFO_FAIL);
                        Log.i(LOG_TAG, "onError: video length exception---" + e.getMessage());
                    }

                    @Override
                    public void onAfter() {
                        super.onAfter();
                        DvrApp.settingsOpen = true;
                    }
                });
                videoLengthDialog.dismiss();
            }
        });
        // Sent through setSnapSound. The SnapSound line in the menu text fills the same 0/1 level
        // when the dialogs are rebuilt.
        shutterReleaseDialog = new SettingsDialog(DvrSettingActivity2.this, shutterReleaseLevel, SettingsDialog.TYPE_SHUTTER_SOUND, new SettingsDialog.ValueListener() {
            @Override
            public void onValueSelected(int selection) {
                shutterReleaseLevel = selection;
                Log.i(LOG_TAG, "onRadioListener: shutter_level---" + shutterReleaseLevel);
                if (shutterReleaseLevel == 0) {
                    shutterReleaseText.setText(R.string.xhf_off);
                } else {
                    if (shutterReleaseLevel == 1) {
                        shutterReleaseText.setText(R.string.xhf_on);
                    }
                }
            }
        });
        shutterReleaseDialog.setOkListener(new SettingsDialog.OkListener() {
            @Override
            public void onOkClick() {
                OkHttpUtils.getInstance().cancelTag("heartbeat");
                DvrApp.settingsOpen = false;
                RequestManager.getInstance().setSnapSound(DvrSettingActivity2.this, shutterReleaseLevel, new StringCallback() {
                    @Override
                    public void onResponse(String response) {
                        Log.i(LOG_TAG, "onResponse: photo shutter response---" + response);
                        if (response.contains(Command.RESPONSE_OK)) {
                            messageHandler.sendEmptyMessage(MSG_MODIFY_CAR_INFO_OK);
                        } else {
                            messageHandler.sendEmptyMessage(MSG_MODIFY_CAR_INFO_FAIL);
                        }
                    }

                    @Override
                    public void onError(Call call, Exception e) {
                        messageHandler.sendEmptyMessage(MSG_MODIFY_CAR_INFO_FAIL);
                        Log.i(LOG_TAG, "onError: photo shutter exception---" + e.getMessage());
                    }

                    @Override
                    public void onAfter() {
                        super.onAfter();
                        DvrApp.settingsOpen = true;
                    }
                });
                shutterReleaseDialog.dismiss();
            }
        });
        // Three states: 0 off, 1 on, and 2 with the xhf_data_type label. applyDeviceSettings only
        // sets 0 or 1 from RecStamp, so index 2 is shown only after it is picked here.
        timeStampDialog = new SettingsDialog(DvrSettingActivity2.this, timeStampLevel, SettingsDialog.TYPE_TIME_STAMP, new SettingsDialog.ValueListener() {
            @Override
            public void onValueSelected(int selection) {
                timeStampLevel = selection;
                Log.i(LOG_TAG, "onRadioListener: time_stamp_level---" + timeStampLevel);
                if (timeStampLevel == 0) {
                    timeStampText.setText(R.string.xhf_off);
                } else {
                    if (timeStampLevel == 1) {
                        timeStampText.setText(R.string.xhf_on);
                    } else {
                        if (timeStampLevel == 2) {
                            timeStampText.setText(R.string.xhf_data_type);
                        }
                    }
                }
            }
        });
        timeStampDialog.setOkListener(new SettingsDialog.OkListener() {
            @Override
            public void onOkClick() {

                OkHttpUtils.getInstance().cancelTag("heartbeat");
                DvrApp.settingsOpen = false;
                RequestManager.getInstance().setTimeStamp(DvrSettingActivity2.this, timeStampLevel, new StringCallback() {
                    @Override
                    public void onResponse(String response) {
                        Log.i(LOG_TAG, "onResponse: time stamp response---" + response);
                        if (response.contains(Command.RESPONSE_OK)) {
                            messageHandler.sendEmptyMessage(MSG_MODIFY_CAR_INFO_OK);
                        } else {
                            messageHandler.sendEmptyMessage(MSG_MODIFY_CAR_INFO_FAIL);
                        }
                    }

                    @Override
                    public void onError(Call call, Exception e) {
                        messageHandler.sendEmptyMessage(MSG_MODIFY_CAR_INFO_FAIL);
                        Log.i(LOG_TAG, "onError: time stamp exception---" + e.getMessage());
                    }

                    @Override
                    public void onAfter() {
                        super.onAfter();
                        DvrApp.settingsOpen = true;
                    }
                });
                timeStampDialog.dismiss();
            }
        });


        // Same 0 off / 1 on scheme, sent with setGesturePhoto. The GesturePhoto line in the menu
        // text sets the starting value.
        gesturePhotoDialog = new SettingsDialog(DvrSettingActivity2.this, gesturePhotoLevel, SettingsDialog.TYPE_GESTURE_PHOTO, new SettingsDialog.ValueListener() {
            @Override
            public void onValueSelected(int selection) {
                gesturePhotoLevel = selection;
                Log.i(LOG_TAG, "onRadioListener: gesture_photo_level---" + gesturePhotoLevel);
                if (gesturePhotoLevel == 0) {
                    gesturePhotoText.setText(R.string.xhf_off);
                } else {
                    if (gesturePhotoLevel == 1) {
                        gesturePhotoText.setText(R.string.xhf_on);
                    }
                }
            }
        });
        gesturePhotoDialog.setOkListener(new SettingsDialog.OkListener() {
            @Override
            public void onOkClick() {
                OkHttpUtils.getInstance().cancelTag("heartbeat");
                DvrApp.settingsOpen = false;
                RequestManager.getInstance().setGesturePhoto(DvrSettingActivity2.this, gesturePhotoLevel, new StringCallback() {
                    @Override
                    public void onResponse(String response) {
                        Log.i(LOG_TAG, "onResponse: gesture photo  response---" + response);
                        if (response.contains(Command.RESPONSE_OK)) {
                            messageHandler.sendEmptyMessage(MSG_MODIFY_CAR_INFO_OK);
                        } else {
                            messageHandler.sendEmptyMessage(MSG_MODIFY_CAR_INFO_FAIL);
                        }
                    }

                    @Override
                    public void onError(Call call, Exception e) {
                        messageHandler.sendEmptyMessage(MSG_MODIFY_CAR_INFO_FAIL);
                        Log.i(LOG_TAG, "onError: gesture photo exception---" + e.getMessage());
                    }

                    @Override
                    public void onAfter() {
                        super.onAfter();
                        DvrApp.settingsOpen = true;
                    }
                });
                gesturePhotoDialog.dismiss();
            }
        });

        // Has no listener and is shared by the format, restore and start-record branches of
        // onConfirm. Each run of initListener builds a new instance with the SD-format message as
        // its text.
        loadingDialog = new SettingsDialog(DvrSettingActivity2.this, null, getString(R.string.dvr_sdcard_format_msg), SettingsDialog.TYPE_NO_CLICK_LOAD, null);
        // Writes c_model = m_setting to the app-wide preferences on every run of initListener,
        // including the rebuild that applyDeviceSettings triggers.
        SpUtils.putString(DvrApp.getInstance().getApplicationContext(), "c_model", "m_setting");

        //车速单位
        speedUnitDialog = new SettingsDialog(DvrSettingActivity2.this, speedUnitLevel, SettingsDialog.TYPE_SPEED_UNIT, new SettingsDialog.ValueListener() {
            @Override
            public void onValueSelected(int selection) {
                speedUnitLevel = selection;
                Log.i(LOG_TAG, "onRadioListener: speed_unit_level---" + speedUnitLevel);
                if (speedUnitLevel == 0) {
                    speedUnitText.setText(R.string.n3_dog_speed_unit_kmh);
                } else {
                    if (speedUnitLevel == 1) {
                        speedUnitText.setText(R.string.n3_dog_speed_unit_mph);
                    }
                }
            }
        });
        speedUnitDialog.setOkListener(new SettingsDialog.OkListener() {
            @Override
            public void onOkClick() {
                OkHttpUtils.getInstance().cancelTag("heartbeat");
                DvrApp.settingsOpen = false;
                // The speed-limit dialog depends on the unit, so it is rebuilt only inside this
                // request's success response. Until a unit change has succeeded once,
                // speedLimitDialog stays null and the speed-limit row opens nothing, because
                // showClickedRowDialog checks for null.
                RequestManager.getInstance().setSpeedUnit(DvrSettingActivity2.this, speedUnitLevel, new StringCallback() {
                    @Override
                    public void onResponse(String response) {
                        Log.i(LOG_TAG, "onResponse: speed unit response---" + response);
                        if (response.contains(Command.RESPONSE_OK)) {
                            messageHandler.sendEmptyMessage(MSG_MODIFY_CAR_INFO_OK);
                            Log.i(LOG_TAG, "onResponse--971速度单位: speed_unit_level---" + speedUnitLevel);


                            //超速提醒  index 0关闭 1 50km/h  2 60km/h 3 70km/h 4  80km/h 5 90km/h 6 100km/h 7 110km/h  8 120km/h
                            // 9 130km/h 10 140km/h 11 150km/h 12 160km/h 13 170km/h  14 180km/h 15 190km/h 16 200km/h
                            //index 0关闭 1 30mph 2 35mph 3 40mph 4 50mph 5 55mph 6 60mph 7 65mph 8 75mph 9 80mph
                            // 10 85mph 11 90mph 12 100mph  13 105mph 14 110mph  15 115mph  16 125mph
                            if (speedUnitLevel == 0) { //km/h
                                // For km/h, indices 0 to 16 keep their value and are only
                                // relabelled. 17 to 32 are pulled back by 16 into the km/h list,
                                // and 33 becomes 0. Example: 20 (50 mph) turns into 4 and shows 80
                                // km/h.
                                if (speedLimitLevel == 0) { // 关闭
                                    speedLimitText.setText(R.string.xhf_off);
                                } else if (speedLimitLevel == 1) {
                                    speedLimitText.setText(R.string.speed_limit_alert_km_50);

                                } else if (speedLimitLevel == 2) {
                                    speedLimitText.setText(R.string.speed_limit_alert_km_60);

                                } else if (speedLimitLevel == 3) {
                                    speedLimitText.setText(R.string.speed_limit_alert_km_70);

                                } else if (speedLimitLevel == 4) {
                                    speedLimitText.setText(R.string.speed_limit_alert_km_80);

                                } else if (speedLimitLevel == 5) {
                                    speedLimitText.setText(R.string.speed_limit_alert_km_90);

                                } else if (speedLimitLevel == 6) {
                                    speedLimitText.setText(R.string.speed_limit_alert_km_100);

                                } else if (speedLimitLevel == 7) {
                                    speedLimitText.setText(R.string.speed_limit_alert_km_110);

                                } else if (speedLimitLevel == 8) {
                                    speedLimitText.setText(R.string.speed_limit_alert_km_120);

                                } else if (speedLimitLevel == 9) {
                                    speedLimitText.setText(R.string.speed_limit_alert_km_130);

                                } else if (speedLimitLevel == 10) {
                                    speedLimitText.setText(R.string.speed_limit_alert_km_140);

                                } else if (speedLimitLevel == 11) {
                                    speedLimitText.setText(R.string.speed_limit_alert_km_150);

                                } else if (speedLimitLevel == 12) {
                                    speedLimitText.setText(R.string.speed_limit_alert_km_160);

                                } else if (speedLimitLevel == 13) {
                                    speedLimitText.setText(R.string.speed_limit_alert_km_170);

                                } else if (speedLimitLevel == 14) {
                                    speedLimitText.setText(R.string.speed_limit_alert_km_180);

                                } else if (speedLimitLevel == 15) {
                                    speedLimitText.setText(R.string.speed_limit_alert_km_190);

                                } else if (speedLimitLevel == 16) {
                                    speedLimitText.setText(R.string.speed_limit_alert_km_200);

                                } else if (speedLimitLevel == 17) {
                                    speedLimitLevel = 1;
                                    speedLimitText.setText(R.string.speed_limit_alert_km_50);

                                } else if (speedLimitLevel == 18) {
                                    speedLimitLevel = 2;
                                    speedLimitText.setText(R.string.speed_limit_alert_km_60);

                                } else if (speedLimitLevel == 19) {
                                    speedLimitLevel = 3;
                                    speedLimitText.setText(R.string.speed_limit_alert_km_70);

                                } else if (speedLimitLevel == 20) {
                                    speedLimitLevel = 4;
                                    speedLimitText.setText(R.string.speed_limit_alert_km_80);

                                } else if (speedLimitLevel == 21) {
                                    speedLimitLevel = 5;
                                    speedLimitText.setText(R.string.speed_limit_alert_km_90);

                                } else if (speedLimitLevel == 22) {
                                    speedLimitLevel = 6;
                                    speedLimitText.setText(R.string.speed_limit_alert_km_100);

                                } else if (speedLimitLevel == 23) {
                                    speedLimitLevel = 7;
                                    speedLimitText.setText(R.string.speed_limit_alert_km_110);

                                } else if (speedLimitLevel == 24) {
                                    speedLimitLevel = 8;
                                    speedLimitText.setText(R.string.speed_limit_alert_km_120);

                                } else if (speedLimitLevel == 25) {
                                    speedLimitLevel = 9;
                                    speedLimitText.setText(R.string.speed_limit_alert_km_130);

                                } else if (speedLimitLevel == 26) {
                                    speedLimitLevel = 10;
                                    speedLimitText.setText(R.string.speed_limit_alert_km_140);

                                } else if (speedLimitLevel == 27) {
                                    speedLimitLevel = 11;
                                    speedLimitText.setText(R.string.speed_limit_alert_km_150);

                                } else if (speedLimitLevel == 28) {
                                    speedLimitLevel = 12;
                                    speedLimitText.setText(R.string.speed_limit_alert_km_160);

                                } else if (speedLimitLevel == 29) {
                                    speedLimitLevel = 13;
                                    speedLimitText.setText(R.string.speed_limit_alert_km_170);

                                } else if (speedLimitLevel == 30) {
                                    speedLimitLevel = 14;
                                    speedLimitText.setText(R.string.speed_limit_alert_km_180);

                                } else if (speedLimitLevel == 31) {
                                    speedLimitLevel = 15;
                                    speedLimitText.setText(R.string.speed_limit_alert_km_190);

                                } else if (speedLimitLevel == 32) {
                                    speedLimitLevel = 16;
                                    speedLimitText.setText(R.string.speed_limit_alert_km_200);

                                } else if (speedLimitLevel == 33) {
                                    speedLimitLevel = 0;
                                    speedLimitText.setText(R.string.xhf_off);

                                }
                            } else if (speedUnitLevel == 1) { //mph
                                // For mph the mirror applies: 0 becomes 33, 1 to 16 are pushed up
                                // by 16, and 17 to 33 keep their value. Example: 8 (120 km/h)
                                // turns into 24 and shows 75 mph.
                                if (speedLimitLevel == 0) { // 关闭
                                    speedLimitLevel = 33;
                                    speedLimitText.setText(R.string.xhf_off);
                                } else if (speedLimitLevel == 1) {
                                    speedLimitLevel = 17;
                                    speedLimitText.setText(R.string.speed_limit_alert_mph_30);

                                } else if (speedLimitLevel == 2) {
                                    speedLimitLevel = 18;
                                    speedLimitText.setText(R.string.speed_limit_alert_mph_35);

                                } else if (speedLimitLevel == 3) {
                                    speedLimitLevel = 19;
                                    speedLimitText.setText(R.string.speed_limit_alert_mph_40);

                                } else if (speedLimitLevel == 4) {
                                    speedLimitLevel = 20;
                                    speedLimitText.setText(R.string.speed_limit_alert_mph_50);

                                } else if (speedLimitLevel == 5) {
                                    speedLimitLevel = 21;
                                    speedLimitText.setText(R.string.speed_limit_alert_mph_55);

                                } else if (speedLimitLevel == 6) {
                                    speedLimitLevel = 22;
                                    speedLimitText.setText(R.string.speed_limit_alert_mph_60);

                                } else if (speedLimitLevel == 7) {
                                    speedLimitLevel = 23;
                                    speedLimitText.setText(R.string.speed_limit_alert_mph_65);

                                } else if (speedLimitLevel == 8) {
                                    speedLimitLevel = 24;
                                    speedLimitText.setText(R.string.speed_limit_alert_mph_75);

                                } else if (speedLimitLevel == 9) {
                                    speedLimitLevel = 25;
                                    speedLimitText.setText(R.string.speed_limit_alert_mph_80);

                                } else if (speedLimitLevel == 10) {
                                    speedLimitLevel = 26;
                                    speedLimitText.setText(R.string.speed_limit_alert_mph_85);

                                } else if (speedLimitLevel == 11) {
                                    speedLimitLevel = 27;
                                    speedLimitText.setText(R.string.speed_limit_alert_mph_90);

                                } else if (speedLimitLevel == 12) {
                                    speedLimitLevel = 28;
                                    speedLimitText.setText(R.string.speed_limit_alert_mph_100);

                                } else if (speedLimitLevel == 13) {
                                    speedLimitLevel = 29;
                                    speedLimitText.setText(R.string.speed_limit_alert_mph_105);

                                } else if (speedLimitLevel == 14) {
                                    speedLimitLevel = 30;
                                    speedLimitText.setText(R.string.speed_limit_alert_mph_110);

                                } else if (speedLimitLevel == 15) {
                                    speedLimitLevel = 31;
                                    speedLimitText.setText(R.string.speed_limit_alert_mph_115);

                                } else if (speedLimitLevel == 16) {
                                    speedLimitLevel = 32;
                                    speedLimitText.setText(R.string.speed_limit_alert_mph_125);

                                } else if (speedLimitLevel == 17) {
                                    speedLimitText.setText(R.string.speed_limit_alert_mph_30);

                                } else if (speedLimitLevel == 18) {
                                    speedLimitText.setText(R.string.speed_limit_alert_mph_35);

                                } else if (speedLimitLevel == 19) {
                                    speedLimitText.setText(R.string.speed_limit_alert_mph_40);

                                } else if (speedLimitLevel == 20) {
                                    speedLimitText.setText(R.string.speed_limit_alert_mph_50);

                                } else if (speedLimitLevel == 21) {
                                    speedLimitText.setText(R.string.speed_limit_alert_mph_55);

                                } else if (speedLimitLevel == 22) {
                                    speedLimitText.setText(R.string.speed_limit_alert_mph_60);

                                } else if (speedLimitLevel == 23) {
                                    speedLimitText.setText(R.string.speed_limit_alert_mph_65);

                                } else if (speedLimitLevel == 24) {
                                    speedLimitText.setText(R.string.speed_limit_alert_mph_75);

                                } else if (speedLimitLevel == 25) {
                                    speedLimitText.setText(R.string.speed_limit_alert_mph_80);

                                } else if (speedLimitLevel == 26) {
                                    speedLimitText.setText(R.string.speed_limit_alert_mph_85);

                                } else if (speedLimitLevel == 27) {
                                    speedLimitText.setText(R.string.speed_limit_alert_mph_90);

                                } else if (speedLimitLevel == 28) {
                                    speedLimitText.setText(R.string.speed_limit_alert_mph_100);

                                } else if (speedLimitLevel == 29) {
                                    speedLimitText.setText(R.string.speed_limit_alert_mph_105);

                                } else if (speedLimitLevel == 30) {
                                    speedLimitText.setText(R.string.speed_limit_alert_mph_110);

                                } else if (speedLimitLevel == 31) {
                                    speedLimitText.setText(R.string.speed_limit_alert_mph_115);

                                } else if (speedLimitLevel == 32) {
                                    speedLimitText.setText(R.string.speed_limit_alert_mph_125);

                                } else if (speedLimitLevel == 33) {
                                    speedLimitText.setText(R.string.xhf_off);

                                }
                            }
                           Log.i(LOG_TAG,"onYesClick: 新的自定测速---"+speedLimitLevel);

                            // A new dialog is built on every successful unit change, starting at
                            // the remapped speedLimitLevel. The field then refers to the new
                            // instance, and the old one is no longer reachable from
                            // showClickedRowDialog.
                            speedLimitDialog = new SettingsDialog(DvrSettingActivity2.this, speedLimitLevel, SettingsDialog.TYPE_SPEED_LIMIT_ALERT, new SettingsDialog.ValueListener() {
                                @Override
                                public void onValueSelected(int selection) {
                                    speedLimitLevel = selection;
                                    Log.i(LOG_TAG, "onRadioListener: speed_limit_alert_level---" + speedLimitLevel);
                                    // This listener labels the whole 0 to 33 range, so it handles
                                    // either unit's half of the index space without reading
                                    // speedUnitLevel.
                                    if (speedLimitLevel == 0) {
                                        speedLimitText.setText(R.string.xhf_off);
                                    } else if (speedLimitLevel == 1) {
                                        speedLimitText.setText(R.string.speed_limit_alert_km_50);

                                    } else if (speedLimitLevel == 2) {
                                        speedLimitText.setText(R.string.speed_limit_alert_km_60);

                                    } else if (speedLimitLevel == 3) {
                                        speedLimitText.setText(R.string.speed_limit_alert_km_70);

                                    } else if (speedLimitLevel == 4) {
                                        speedLimitText.setText(R.string.speed_limit_alert_km_80);

                                    } else if (speedLimitLevel == 5) {
                                        speedLimitText.setText(R.string.speed_limit_alert_km_90);

                                    } else if (speedLimitLevel == 6) {
                                        speedLimitText.setText(R.string.speed_limit_alert_km_100);

                                    } else if (speedLimitLevel == 7) {
                                        speedLimitText.setText(R.string.speed_limit_alert_km_110);

                                    } else if (speedLimitLevel == 8) {
                                        speedLimitText.setText(R.string.speed_limit_alert_km_120);

                                    } else if (speedLimitLevel == 9) {
                                        speedLimitText.setText(R.string.speed_limit_alert_km_130);

                                    } else if (speedLimitLevel == 10) {
                                        speedLimitText.setText(R.string.speed_limit_alert_km_140);

                                    } else if (speedLimitLevel == 11) {
                                        speedLimitText.setText(R.string.speed_limit_alert_km_150);

                                    } else if (speedLimitLevel == 12) {
                                        speedLimitText.setText(R.string.speed_limit_alert_km_160);

                                    } else if (speedLimitLevel == 13) {
                                        speedLimitText.setText(R.string.speed_limit_alert_km_170);

                                    } else if (speedLimitLevel == 14) {
                                        speedLimitText.setText(R.string.speed_limit_alert_km_180);

                                    } else if (speedLimitLevel == 15) {
                                        speedLimitText.setText(R.string.speed_limit_alert_km_190);

                                    } else if (speedLimitLevel == 16) {
                                        speedLimitText.setText(R.string.speed_limit_alert_km_200);

                                    } else if (speedLimitLevel == 17) {
                                        speedLimitText.setText(R.string.speed_limit_alert_mph_30);

                                    } else if (speedLimitLevel == 18) {
                                        speedLimitText.setText(R.string.speed_limit_alert_mph_35);

                                    } else if (speedLimitLevel == 19) {
                                        speedLimitText.setText(R.string.speed_limit_alert_mph_40);

                                    } else if (speedLimitLevel == 20) {
                                        speedLimitText.setText(R.string.speed_limit_alert_mph_50);

                                    } else if (speedLimitLevel == 21) {
                                        speedLimitText.setText(R.string.speed_limit_alert_mph_55);

                                    } else if (speedLimitLevel == 22) {
                                        speedLimitText.setText(R.string.speed_limit_alert_mph_60);

                                    } else if (speedLimitLevel == 23) {
                                        speedLimitText.setText(R.string.speed_limit_alert_mph_65);

                                    } else if (speedLimitLevel == 24) {
                                        speedLimitText.setText(R.string.speed_limit_alert_mph_75);

                                    } else if (speedLimitLevel == 25) {
                                        speedLimitText.setText(R.string.speed_limit_alert_mph_80);

                                    } else if (speedLimitLevel == 26) {
                                        speedLimitText.setText(R.string.speed_limit_alert_mph_85);

                                    } else if (speedLimitLevel == 27) {
                                        speedLimitText.setText(R.string.speed_limit_alert_mph_90);

                                    } else if (speedLimitLevel == 28) {
                                        speedLimitText.setText(R.string.speed_limit_alert_mph_100);

                                    } else if (speedLimitLevel == 29) {
                                        speedLimitText.setText(R.string.speed_limit_alert_mph_105);

                                    } else if (speedLimitLevel == 30) {
                                        speedLimitText.setText(R.string.speed_limit_alert_mph_110);

                                    } else if (speedLimitLevel == 31) {
                                        speedLimitText.setText(R.string.speed_limit_alert_mph_115);

                                    } else if (speedLimitLevel == 32) {
                                        speedLimitText.setText(R.string.speed_limit_alert_mph_125);

                                    } else if (speedLimitLevel == 33) {
                                        speedLimitText.setText(R.string.xhf_off);

                                    }

                                }
                            });
                            speedLimitDialog.setOkListener(new SettingsDialog.OkListener() {
                                @Override
                                public void onOkClick() {

                                    OkHttpUtils.getInstance().cancelTag("heartbeat");
                                    DvrApp.settingsOpen = false;
                                    // speedLimitLevel is sent as the combined 0 to 33 index, so
                                    // the device receives 17 to 33 for the mph choices and 0 to 16
                                    // for the km/h ones.
                                    RequestManager.getInstance().setSpeedLimitAlert(DvrSettingActivity2.this, speedLimitLevel, new StringCallback() {
                                        @Override
                                        public void onResponse(String response) {
                                            Log.i(LOG_TAG, "onResponse: speed limit alert level response---" + response);
                                            if (response.contains(Command.RESPONSE_OK)) {
                                                messageHandler.sendEmptyMessage(MSG_MODIFY_CAR_INFO_OK);
                                            } else {
                                                messageHandler.sendEmptyMessage(MSG_MODIFY_CAR_INFO_FAIL);
                                            }
                                        }

                                        @Override
                                        public void onError(Call call, Exception e) {
                                            messageHandler.sendEmptyMessage(MSG_MODIFY_CAR_INFO_FAIL);
                                            Log.i(LOG_TAG, "onError: speed limit alert level exception---" + e.getMessage());
                                        }

                                        @Override
                                        public void onAfter() {
                                            super.onAfter();
                                            DvrApp.settingsOpen = true;
                                        }
                                    });
                                    speedLimitDialog.dismiss();
                                }
                            });
                        } else {
                            // A rejected unit change only posts the failure toast. speedLimitLevel
                            // and speedLimitDialog keep the values of the previous unit.
                            messageHandler.sendEmptyMessage(MSG_MODIFY_CAR_INFO_FAIL);
                        }
                    }

                    @Override
                    public void onError(Call call, Exception e) {
                        messageHandler.sendEmptyMessage(MSG_MODIFY_CAR_INFO_FAIL);
                        Log.i(LOG_TAG, "onError: speed unit exception---" + e.getMessage());
                    }

                    @Override
                    public void onAfter() {
                        super.onAfter();
                        DvrApp.settingsOpen = true;
                    }
                });
                speedUnitDialog.dismiss();
            }
        });

        //时区 index 0 -12:00 1 -11:00 2 -10:00 3 -09:00 4 -08:00 5 -07:00 6 -06:00 7 -05:00   8 -04:00 9 -03:00 10 -02:00 11 -01:00 12 00:00 13 +01:00
        // 14 +02:00 15 +03:00  16 +04:00  17 +05:00  18 +06:00  19 +07:00 20 +08:00 21 +09:00  22 +10:00  23 +11:00  24 +12:00  25 +13:00  26 +14:00
        timeZoneDialog = new SettingsDialog(DvrSettingActivity2.this, timeZoneLevel, SettingsDialog.TYPE_TIME_ZONE, new SettingsDialog.ValueListener() {
            @Override
            public void onValueSelected(int selection) {
                timeZoneLevel = selection;
                Log.i(LOG_TAG, "onRadioListener: time_zone_level---" + timeZoneLevel);
                // Each index from 0 to 26 selects one fixed label. An index outside that range is
                // stored and sent on OK while timeZoneText keeps its old text.
                if (timeZoneLevel == 0) {
                    timeZoneText.setText(R.string.glm_12_sub);
                } else if (timeZoneLevel == 1) {
                    timeZoneText.setText(R.string.glm_11_sub);

                } else if (timeZoneLevel == 2) {
                    timeZoneText.setText(R.string.glm_10_sub);

                } else if (timeZoneLevel == 3) {
                    timeZoneText.setText(R.string.glm_09_sub);

                } else if (timeZoneLevel == 4) {
                    timeZoneText.setText(R.string.glm_08_sub);

                } else if (timeZoneLevel == 5) {
                    timeZoneText.setText(R.string.glm_07_sub);

                } else if (timeZoneLevel == 6) {
                    timeZoneText.setText(R.string.glm_06_sub);

                } else if (timeZoneLevel == 7) {
                    timeZoneText.setText(R.string.glm_05_sub);

                } else if (timeZoneLevel == 8) {
                    timeZoneText.setText(R.string.glm_04_sub);

                } else if (timeZoneLevel == 9) {
                    timeZoneText.setText(R.string.glm_03_sub);

                } else if (timeZoneLevel == 10) {
                    timeZoneText.setText(R.string.glm_02_sub);

                } else if (timeZoneLevel == 11) {
                    timeZoneText.setText(R.string.glm_01_sub);

                } else if (timeZoneLevel == 12) {
                    timeZoneText.setText(R.string.glm_00_sub);

                } else if (timeZoneLevel == 13) {
                    timeZoneText.setText(R.string.glm_01_add);

                } else if (timeZoneLevel == 14) {
                    timeZoneText.setText(R.string.glm_02_add);

                } else if (timeZoneLevel == 15) {
                    timeZoneText.setText(R.string.glm_03_add);

                } else if (timeZoneLevel == 16) {
                    timeZoneText.setText(R.string.glm_04_add);

                } else if (timeZoneLevel == 17) {
                    timeZoneText.setText(R.string.glm_05_add);

                } else if (timeZoneLevel == 18) {
                    timeZoneText.setText(R.string.glm_06_add);

                } else if (timeZoneLevel == 19) {
                    timeZoneText.setText(R.string.glm_07_add);

                } else if (timeZoneLevel == 20) {
                    timeZoneText.setText(R.string.glm_08_add);

                } else if (timeZoneLevel == 21) {
                    timeZoneText.setText(R.string.glm_09_add);

                } else if (timeZoneLevel == 22) {
                    timeZoneText.setText(R.string.glm_10_add);

                } else if (timeZoneLevel == 23) {
                    timeZoneText.setText(R.string.glm_11_add);

                } else if (timeZoneLevel == 24) {
                    timeZoneText.setText(R.string.glm_12_add);

                } else if (timeZoneLevel == 25) {
                    timeZoneText.setText(R.string.glm_13_add);

                } else if (timeZoneLevel == 26) {
                    timeZoneText.setText(R.string.glm_14_add);

                }
            }
        });
        timeZoneDialog.setOkListener(new SettingsDialog.OkListener() {
            @Override
            public void onOkClick() {
                OkHttpUtils.getInstance().cancelTag("heartbeat");
                DvrApp.settingsOpen = false;
                RequestManager.getInstance().setTimeZone(DvrSettingActivity2.this, timeZoneLevel, new StringCallback() {
                    @Override
                    public void onResponse(String response) {
                        Log.i(LOG_TAG, "onResponse: time zone response---" + response);
                        if (response.contains(Command.RESPONSE_OK)) {
                            messageHandler.sendEmptyMessage(MSG_MODIFY_CAR_INFO_OK);
                        } else {
                            messageHandler.sendEmptyMessage(MSG_MODIFY_CAR_INFO_FAIL);
                        }
                    }

                    @Override
                    public void onError(Call call, Exception e) {
                        messageHandler.sendEmptyMessage(MSG_MODIFY_CAR_INFO_FAIL);
                        Log.i(LOG_TAG, "onError: time zone exception---" + e.getMessage());
                    }

                    @Override
                    public void onAfter() {
                        super.onAfter();
                        DvrApp.settingsOpen = true;
                    }
                });
                timeZoneDialog.dismiss();
            }
        });

        //精准同步开关 index 0 开 1 关
        timeSyncDialog = new SettingsDialog(DvrSettingActivity2.this, timeSyncLevel, SettingsDialog.TYPE_SYNC_TIME, new SettingsDialog.ValueListener() {
            @Override
            public void onValueSelected(int selection) {
                timeSyncLevel = selection;
                Log.i(LOG_TAG, "onRadioListener: time_sync_level---" + timeSyncLevel);
                if (timeSyncLevel == 0) {
                    timeSyncText.setText(R.string.xhf_on);
                }else if (timeSyncLevel==1){
                    timeSyncText.setText(R.string.xhf_off);

                }
            }
        });
        timeSyncDialog.setOkListener(new SettingsDialog.OkListener() {
            @Override
            public void onOkClick() {
                OkHttpUtils.getInstance().cancelTag("heartbeat");
                DvrApp.settingsOpen = false;
                RequestManager.getInstance().setTimeSync(DvrSettingActivity2.this, timeSyncLevel, new StringCallback() {
                    @Override
                    public void onResponse(String response) {
                        Log.i(LOG_TAG, "onResponse: time sync response---" + response);
                        if (response.contains(Command.RESPONSE_OK)) {
                            messageHandler.sendEmptyMessage(MSG_MODIFY_CAR_INFO_OK);
                        } else {
                            messageHandler.sendEmptyMessage(MSG_MODIFY_CAR_INFO_FAIL);
                        }
                    }

                    @Override
                    public void onError(Call call, Exception e) {
                        messageHandler.sendEmptyMessage(MSG_MODIFY_CAR_INFO_FAIL);
                        Log.i(LOG_TAG, "onError: time sync exception---" + e.getMessage());
                    }

                    @Override
                    public void onAfter() {
                        super.onAfter();
                        DvrApp.settingsOpen = true;
                    }
                });
                timeSyncDialog.dismiss();
            }
        });


        //延时录影开关 index 0 1fps1s 1 2fps1s 2 5fps1s
        timeLapseDialog = new SettingsDialog(DvrSettingActivity2.this, timeLapseLevel, SettingsDialog.TYPE_TIME_LAPSE, new SettingsDialog.ValueListener() {
            @Override
            public void onValueSelected(int selection) {
                timeLapseLevel = selection;
                Log.i(LOG_TAG, "onRadioListener: time_lapse_level---" + timeLapseLevel);
                if (timeLapseLevel == 0) {
                    timeLapseText.setText(R.string.xhf_1fps_1s);
                }else if (timeLapseLevel==1){
                    timeLapseText.setText(R.string.xhf_2fps_1s);

                }else if (timeLapseLevel==2){
                    timeLapseText.setText(R.string.xhf_5fps_1s);

                }
            }
        });
        timeLapseDialog.setOkListener(new SettingsDialog.OkListener() {
            @Override
            public void onOkClick() {
                OkHttpUtils.getInstance().cancelTag("heartbeat");
                DvrApp.settingsOpen = false;
                RequestManager.getInstance().setTimeLapse(DvrSettingActivity2.this, timeLapseLevel, new StringCallback() {
                    @Override
                    public void onResponse(String response) {
                        Log.i(LOG_TAG, "onResponse: time lapse  response---" + response);
                        if (response.contains(Command.RESPONSE_OK)) {
                            messageHandler.sendEmptyMessage(MSG_MODIFY_CAR_INFO_OK);
                        } else {
                            messageHandler.sendEmptyMessage(MSG_MODIFY_CAR_INFO_FAIL);
                        }
                    }

                    @Override
                    public void onError(Call call, Exception e) {
                        messageHandler.sendEmptyMessage(MSG_MODIFY_CAR_INFO_FAIL);
                        Log.i(LOG_TAG, "onError: time lapse exception---" + e.getMessage());
                    }

                    @Override
                    public void onAfter() {
                        super.onAfter();
                        DvrApp.settingsOpen = true;
                    }
                });
                timeLapseDialog.dismiss();
            }
        });


    }

    /**
     * 顶部栏
     */
    private void initTopBarViews() {
        // titleText, leftLayout, rightLayout, leftText and rightText are not declared in this
        // class, so they are fields inherited from BaseActivity. The right-hand control is hidden
        // and disabled on this screen.
        titleText = findViewById(R.id.tv_title);
        titleText.setText(getString(R.string.dvr_set_title));
        leftLayout = findViewById(R.id.fr_tv_left);
        rightLayout = findViewById(R.id.fr_tv_right);
        leftText = findViewById(R.id.tv_left);
        // Back goes through onClick like every row, which finishes the activity when the id is
        // fr_tv_left.
        leftLayout.setOnClickListener(this);
        rightText = findViewById(R.id.tv_right);
        rightText.setVisibility(View.INVISIBLE);
        rightLayout.setEnabled(false);

        // Besides the top bar, this looks up most of the value labels. applyDeviceSettings and the
        // dialog listeners write to them, so this must run before either does, as initView
        // ensures.
        gSensorText = findViewById(R.id.g_sensor_tv);
        videoResolutionText = findViewById(R.id.video_resolution_tv);
        photoSizeText = findViewById(R.id.photo_size_tv);
        soundRecordText = findViewById(R.id.sound_record_tv);
        warnSoundText = findViewById(R.id.warn_sound_tv);
        videoRecordTimeText = findViewById(R.id.video_record_time_tv);
        shutterReleaseText = findViewById(R.id.shutter_release_tv);
        timeStampText = findViewById(R.id.time_stamp_tv);
        gesturePhotoText = findViewById(R.id.gesture_photo_tv);
        returnDefaultText = findViewById(R.id.return_default_tv);
        firmwareVersionText = findViewById(R.id.firmware_version_tv);
        speedUnitParent = findViewById(R.id.dvr_speed_unit_parent);
        speedUnitParent.setOnClickListener(this);

    }

    /**
     * Reads the device's menu text from the launching intent, looks up all rows and labels, and
     * applies the text when it is non-empty. Without the extra, every level keeps its field
     * default of 0.
     */
    @Override
    protected void initView() {
        //得到设备配置信息字符串
        menuInfo = getIntent().getStringExtra(AppConstants.ExtraKeys.MENU_INFO);
        Log.i(LOG_TAG, "initView: menu info---" + menuInfo);

        initTopBarViews();
        // Each row gets this activity as click listener, so every tap, including SD format and
        // restore defaults, first goes through the record-status check in onClick.
        formatSdcardParent = findViewById(R.id.dvr_format_sdcard_parent);
        formatSdcardParent.setOnClickListener(this);
        parkGuardParent = findViewById(R.id.dvr_set_park_guard_parent);
        parkGuardParent.setOnClickListener(this);
        collideParent = findViewById(R.id.dvr_set_collide_parent);
        collideParent.setOnClickListener(this);
        videoRatioParent = findViewById(R.id.dvr_video_ratio_parent);
        videoRatioParent.setOnClickListener(this);
        photoSizeParent = findViewById(R.id.dvr_photo_size_parent);
        photoSizeParent.setOnClickListener(this);
        soundRecordParent = findViewById(R.id.dvr_sound_record_parent);
        soundRecordParent.setOnClickListener(this);
        videoRecordTimeParent = findViewById(R.id.dvr_video_record_time_parent);
        videoRecordTimeParent.setOnClickListener(this);
        shutterReleaseParent = findViewById(R.id.dvr_shutter_release_parent);
        shutterReleaseParent.setOnClickListener(this);
        timeStampParent = findViewById(R.id.dvr_time_stamp_parent);
        timeStampParent.setOnClickListener(this);
        gesturePhotoParent = findViewById(R.id.dvr_gesture_photo_parent);
        gesturePhotoParent.setOnClickListener(this);
        warnSoundParent = findViewById(R.id.dvr_warn_sound_parent);
        warnSoundParent.setOnClickListener(this);
        returnDefaultParent = findViewById(R.id.dvr_return_default_parent);
        returnDefaultParent.setOnClickListener(this);
        resetWifiPasswordParent = findViewById(R.id.dvr_reset_wifi_password_parent);
        resetWifiPasswordParent.setOnClickListener(this);
        firmwareVersionParent = findViewById(R.id.dvr_firmware_version_parent);
        firmwareVersionParent.setOnClickListener(this);
        timeLapseParent= findViewById(R.id.dvr_time_lapse_parent);
        timeLapseParent.setOnClickListener(this);
        // The app-version row has no case in showClickedRowDialog. A tap still runs the
        // record-status query in onClick, including the stopRecord step, but opens no dialog.
        RelativeLayout appVersionParent = findViewById(R.id.app_version_parent);
        appVersionParent.setOnClickListener(this);
        TextView appVersionText = findViewById(R.id.app_version_tv2);
        // Shows the package's versionName, or an empty label if the package lookup fails.
        appVersionText.setText(getAppVersionName());

        speedUnitText=findViewById(R.id.dvr_speed_unit_tv);
        speedLimitText=findViewById(R.id.dvr_speed_limit_alert_tv);
        timeSyncText=findViewById(R.id.dvr_speed_time_syn_tv);
        speedLimitParent=findViewById(R.id.dvr_speed_limit_alert_parent);
        speedLimitParent.setOnClickListener(this);
        timeZoneParent=findViewById(R.id.dvr_time_zone_parent);
        timeZoneParent.setOnClickListener(this);
        timeSyncParent=findViewById(R.id.dvr_time_syn_parent);
        timeSyncParent.setOnClickListener(this);
        timeLapseText=findViewById(R.id.time_lapse_tv);
        timeZoneText=findViewById(R.id.dvr_speed_time_zone_tv);

        // TextUtils.isEmpty covers both an absent extra (null) and an empty string, so
        // applyDeviceSettings never receives null.
        if (!TextUtils.isEmpty(menuInfo)) {
            applyDeviceSettings(menuInfo);
        }

    }

    /**
     * 编辑wifi密码
     */
    private void showResetWifiPasswordDialog() {
        // Preloads the dialog with the password last stored under wifi_pwd, or an empty string if
        // none is stored. The value is refreshed from the PWD line each time applyDeviceSettings
        // runs.
        wifiPassword = SpUtils.getString(this, "wifi_pwd", "");
        new SettingsDialog(this, "123456", wifiPassword, true, new SettingsDialog.ConnectListener() {
            @Override
            public void onCancel() {
            }

            @Override
            public void onConnect(String ssid, final String pwd) {
                Log.i(LOG_TAG, "onSelectClick: ssid---" + ssid);
                OkHttpUtils.getInstance().cancelTag("heartbeat"); //取消心跳
                DvrApp.settingsOpen = false;
                RequestManager.getInstance().setWifiPassword(DvrSettingActivity2.this, pwd, new StringCallback() {
                    @Override
                    public void onResponse(String response) {
                        Log.i(LOG_TAG, "onResponse: setting wifi---" + response);
                        // On success two preferences change: wifi_pwd gets the new password and
                        // reset_wifi is set to ok. A rejected or failed request leaves both
                        // unchanged and posts the failure toast.
                        if (response.contains(Command.RESPONSE_OK)){
                            messageHandler.sendEmptyMessage(MSG_RESET_WIFI_OK);
                            SpUtils.putString(DvrSettingActivity2.this, "wifi_pwd", pwd);
                            SpUtils.putString(DvrSettingActivity2.this,"reset_wifi","ok");

                        }else {
                            messageHandler.sendEmptyMessage(MSG_MODIFY_CAR_INFO_FAIL);

                        }

                    }

                    @Override
                    public void onError(Call call, Exception e) {
                        Log.i(LOG_TAG, "onError: setting wifi exception---" + e.getMessage());
                        messageHandler.sendEmptyMessage(MSG_MODIFY_CAR_INFO_FAIL);

                    }

                    @Override
                    public void onAfter() {
                        super.onAfter();
                        DvrApp.settingsOpen = true;

                    }
                });


            }
        }).show();
    }
    /**
     * Handles back and every settings row. The DVR's record status is fetched first, and the row's
     * dialog opens only when the device reports Standby or acknowledges stopRecord. No dialog
     * opens while either request fails or is rejected.
     */
    @Override
    public void onClick(View view) {
        // clickedViewId is read later by showClickedRowDialog inside the async callback. A second
        // tap before the reply replaces it, so both replies open the dialog of the last tap, and
        // the isShowing checks keep it from showing twice.
        clickedViewId = view.getId();
        // finish() does not return from this method, so for the back button the status query below
        // is still sent.
        if (clickedViewId == R.id.fr_tv_left) {
            finish();
        }
        // The query is sent on every tap, including rows such as the Wi-Fi password row and the
        // app-version row.
        RequestManager.getInstance().getRecordStatus(this, new StringCallback() {
            @Override
            public void onResponse(String response) {
                if (response.contains(Command.RESPONSE_OK)) {
                    String recordStatus = "";
                    // String.split takes a regular expression, so the dots in the key match any
                    // character. Example: a reply holding the line
                    // Camera.Preview.MJPEG.status.record=Standby yields Standby, and the dialog
                    // opens without stopRecord.
                    String[] recordStatusParts = response.split("Camera.Preview.MJPEG.status.record=");
                    if (recordStatusParts.length > 1) {
                        // line.separator is \n on Android, so the value ends at the first newline.
                        // If the key is absent, recordStatus stays empty, fails the Standby test,
                        // and stopRecord is sent.
                        String[] recordStatusLines = recordStatusParts[1].split(System.getProperty("line.separator"));//注意要换行
                        if (recordStatusLines.length > 0) {
                            recordStatus = recordStatusLines[0];
                        }
                    }
                    Log.i(LOG_TAG, "onResponse: mRecordStatus---" + recordStatus);
                    if (recordStatus.contains("Standby")) {
                        showClickedRowDialog();
                    } else {
                        RequestManager.getInstance().stopRecord(DvrSettingActivity2.this, new StringCallback() {
                            @Override
                            public void onResponse(String response) {
                                Log.i(LOG_TAG, "onResponse: 1210---" + response);
                                // The dialog opens only when stopRecord is acknowledged with
                                // Command.RESPONSE_OK. Otherwise the tap ends with log lines and
                                // no message to the user.
                                if (response.contains(Command.RESPONSE_OK)) {
                                    showClickedRowDialog();
                                } else {
                                    Log.i(LOG_TAG, "onResponse1266: 机器在录像状态");
                                }

                                Log.i(LOG_TAG, "onResponse: 设置为不录像");
                            }

                            @Override
                            public void onError(Call call, Exception e) {
                                Log.i(LOG_TAG, "onError: 设置为不录像---" + e.getMessage());
                            }
                        });
                    }
                } else {
                    // A status reply without Command.RESPONSE_OK is only logged. No dialog opens
                    // and no toast is shown.
                    Log.i(LOG_TAG, "onResponse1274: 机器在录像状态");

                }
            }

            @Override
            public void onError(Call call, Exception e) {
                // A failed status request is also only logged, so the tap has no visible effect.
                Log.i(LOG_TAG, "setting: 获取录影状态---" + e.getMessage());
            }
        });
    }

    /**
     * Opens the dialog of the row in clickedViewId; back finishes. onClick runs it once the DVR is
     * not recording.
     */
    private void showClickedRowDialog() {
        switch (clickedViewId) {
            case R.id.fr_tv_left:
                finish();
                break;
            case R.id.dvr_set_park_guard_parent:
                // The null checks matter for speedLimitDialog, which exists only after a
                // successful speed-unit change, and for the five dialogs onDestroy sets to null.
                if (parkGuardDialog != null && !parkGuardDialog.isShowing()) {
                    parkGuardDialog.show();
                }
                break;
            case R.id.dvr_set_collide_parent:
                if (gSensorDialog != null && !gSensorDialog.isShowing()) {
                    gSensorDialog.show();
                }
                break;

            case R.id.dvr_video_ratio_parent:
                if (videoResolutionDialog != null && !videoResolutionDialog.isShowing()) {
                    videoResolutionDialog.show();
                }
                break;
            case R.id.dvr_photo_size_parent:
                if (photoSizeDialog != null && !photoSizeDialog.isShowing()) {
                    photoSizeDialog.show();
                }
                break;
            case R.id.dvr_sound_record_parent:
                if (soundRecordDialog != null && !soundRecordDialog.isShowing()) {
                    soundRecordDialog.show();
                }
                break;
            case R.id.dvr_warn_sound_parent:
                if (warnSoundDialog != null && !warnSoundDialog.isShowing()) {
                    warnSoundDialog.show();
                }
                break;
            case R.id.dvr_video_record_time_parent:
                if (videoLengthDialog != null && !videoLengthDialog.isShowing()) {
                    videoLengthDialog.show();
                }
                break;
            case R.id.dvr_shutter_release_parent:
                if (shutterReleaseDialog != null && !shutterReleaseDialog.isShowing()) {
                    shutterReleaseDialog.show();
                }
                break;
            case R.id.dvr_time_stamp_parent:
                if (timeStampDialog != null && !timeStampDialog.isShowing()) {
                    timeStampDialog.show();
                }
                break;
            case R.id.dvr_gesture_photo_parent:
                if (gesturePhotoDialog != null && !gesturePhotoDialog.isShowing()) {
                    gesturePhotoDialog.show();
                }
                break;
            case R.id.dvr_time_lapse_parent:
                if (timeLapseDialog != null && !timeLapseDialog.isShowing()) {
                    timeLapseDialog.show();
                }
                break;
            case R.id.dvr_speed_unit_parent:
                if (speedUnitDialog != null && !speedUnitDialog.isShowing()) {
                    speedUnitDialog.show();
                }
                break;
            case R.id.dvr_speed_limit_alert_parent:
                if (speedLimitDialog != null && !speedLimitDialog.isShowing()) {
                    speedLimitDialog.show();
                }
                break;
            case R.id.dvr_time_zone_parent:
                if (timeZoneDialog != null && !timeZoneDialog.isShowing()) {
                    timeZoneDialog.show();
                }
                break;
            case R.id.dvr_time_syn_parent:
                if (timeSyncDialog != null && !timeSyncDialog.isShowing()) {
                    timeSyncDialog.show();
                }
                break;
            case R.id.dvr_return_default_parent:
                if (returnDefaultDialog != null && !returnDefaultDialog.isShowing()) {
                    //显示恢复出厂设置
                    returnDefaultDialog.setMessageText(getString(R.string.xhf_return_default_dialog));
                    returnDefaultDialog.show();
                    // pendingAction decides what the shared onConfirm does; 2
                    // means restore defaults. It is set right after show(), before
                    // the user can confirm.
                    pendingAction = ACTION_RETURN_DEFAULT;
                }
                break;
            case R.id.dvr_format_sdcard_parent:
                if (formatSdDialog != null && !formatSdDialog.isShowing()) {
                    formatSdDialog.setMessageText(getString(R.string.dvr_format_sd_really));
                    formatSdDialog.show();
                    // A pendingAction of 0 makes onConfirm format the SD card.
                    pendingAction = 0;
                }
                break;
            // This row bypasses pendingAction and onConfirm. Its dialog carries its own
            // ConnectListener and is created anew on every tap.
            case R.id.dvr_reset_wifi_password_parent:
                Log.i(LOG_TAG, "onClick: reset wifi passcode");
                showResetWifiPasswordDialog();
                break;


        }
    }

    private void showSecondaryDialog() {
        SecondaryDialog dialog = new SecondaryDialog(this);
        dialog.show(true);
    }



    /**
     * Lowers settingsOpen and isForeground. The receiver stays registered, but with isForeground
     * false a Wi-Fi reconnect no longer sends enterSetting.
     */
    @Override
    protected void onPause() {
        super.onPause();
        DvrApp.settingsOpen = false;
        Log.i(LOG_TAG, "onPause: setting1357");
        isForeground = false;
    }

    /**
     * Runs when formatSdDialog or returnDefaultDialog is confirmed and branches on pendingAction.
     * 0 checks for a card and formats it, ACTION_RETURN_DEFAULT resets the device, and 1 starts
     * recording. Before its request, each branch shows loadingDialog, queues the
     * MSG_DISMISS_LOADING fallback, cancels heartbeat requests and lowers settingsOpen.
     */
    @Override
    public void onConfirm() {
        if (pendingAction == 0) {
            Log.i(LOG_TAG, "onYesClick: OK按钮");
            if (formatSdDialog != null) {
                formatSdDialog.dismiss();
            }

            Log.i(LOG_TAG, "onYesClick: 1163");
            // The loading dialog is shown only if not already visible. The fallback below is
            // queued on every confirm, and removeMessages later clears all queued copies together.
            if (loadingDialog != null && !loadingDialog.isShowing()) {
                loadingDialog.show();
                Log.i(LOG_TAG, "onYesClick: 1166");
            }
            // 60000L is in milliseconds, so the loading dialog closes itself one minute after
            // confirm unless a reply path removes this message first.
            messageHandler.sendEmptyMessageDelayed(MSG_DISMISS_LOADING, 60000L);
            OkHttpUtils.getInstance().cancelTag("heartbeat");
            DvrApp.settingsOpen = false;
            Log.i(LOG_TAG, "onYesClick: 1171");
            //先查SD卡，如果有卡再进行格式化，没有sd卡就提示没有sd卡
            RequestManager.getInstance().getSdInfo(DvrSettingActivity2.this, new StringCallback() {
                @Override
                public void onResponse(String response) {
                    // Example: "Camera.Menu.SDInfo=ON\n" gives "ON". Either of these leave
                    // loadingDialog to the 60 s fallback: a state other than "ON" or "OFF", or a
                    // missing key. An error on this request closes it with the failure toast.
                    String[] sdInfoParts = response.split("Camera.Menu.SDInfo=");
                    if (sdInfoParts.length > 1) {
                        String sdStatus = "";
                        String[] sdInfoLines = sdInfoParts[1].split("\n");
                        if (sdInfoLines.length > 0) {
                            sdStatus = sdInfoLines[0];
                            Log.i(LOG_TAG, "onResponse: mSDStatus---" + sdStatus);
                            // The match is exact. A value with trailing spaces, or a line ending
                            // in \r\n that leaves ON\r, matches neither ON nor OFF, and the
                            // fallback closes the dialog.
                            if (!TextUtils.isEmpty(sdStatus) && sdStatus.equals("ON")) {

                                // Formatting starts only after the SD query reports ON. Its
                                // success and failure toasts are shown directly from the callback,
                                // not through messageHandler.
                                RequestManager.getInstance().formatSdcard(DvrSettingActivity2.this, new StringCallback() {
                                    @Override
                                    public void onResponse(String response) {
                                        LogUtils.d(response + "--------this is FormatSdcard");
                                        Log.i(LOG_TAG, "onResponse: mSdFormat---" + response);
                                        if (response.contains(Command.RESPONSE_OK)) {

                                            ToastUtils.show(DvrSettingActivity2.this, getResources().getString(R.string.dvr_format_sdcard_ok), Toast.LENGTH_LONG);
                                        } else {
                                            ToastUtils.show(DvrSettingActivity2.this, getResources().getString(R.string.dvr_format_sdcard_fail), Toast.LENGTH_LONG);

                                        }

                                    }

                                    @Override
                                    public void onError(Call call, Exception e) {
                                        Log.i(LOG_TAG, "onError: mSdFormat---" + e.getMessage());
                                        // Both onError and onAfter remove the fallback and close
                                        // the dialog. The isShowing check turns whichever runs
                                        // second into a no-op.
                                        messageHandler.removeMessages(MSG_DISMISS_LOADING);
                                        if (loadingDialog != null && loadingDialog.isShowing()) {
                                            loadingDialog.dismiss();
                                        }


                                    }

                                    @Override
                                    public void onAfter() {
                                        super.onAfter();
                                        DvrApp.settingsOpen = true;
                                        Log.i(LOG_TAG, "onAfter: 1205");
                                        messageHandler.removeMessages(MSG_DISMISS_LOADING);
                                        if (loadingDialog != null && loadingDialog.isShowing()) {
                                            loadingDialog.dismiss();
                                        }
                                    }
                                });
                            } else {
                                // OFF is treated as no card. settingsOpen is raised here because
                                // the getSdInfo callback has no onAfter of its own to do it.
                                if (!TextUtils.isEmpty(sdStatus) && sdStatus.equals("OFF")) {
                                    Log.i(LOG_TAG, "onResponse: 无SD卡");
                                    DvrApp.settingsOpen = true;
                                    ToastUtils.show(DvrSettingActivity2.this, getResources().getString(R.string.dvr_format_sdcard_fail), Toast.LENGTH_LONG);
                                    messageHandler.removeMessages(MSG_DISMISS_LOADING);
                                    if (loadingDialog != null && loadingDialog.isShowing()) {
                                        loadingDialog.dismiss();
                                    }


                                }

                            }
                        }

                    }
                }

                @Override
                public void onError(Call call, Exception e) {
                    Log.i(LOG_TAG, "onError: 获取SD卡状态---" + e.getMessage());
                    DvrApp.settingsOpen = true;
                    messageHandler.removeMessages(MSG_DISMISS_LOADING);
                    // MSG_FORMAT_SD_FAIL makes the handler close loadingDialog and show the
                    // failure toast.
                    messageHandler.sendEmptyMessage(MSG_FORMAT_SD_FAIL);
                }
            });
        } else if (pendingAction == ACTION_RETURN_DEFAULT) {  //恢复出厂设置
            if (returnDefaultDialog != null) {
                returnDefaultDialog.dismiss();
            }
            if (loadingDialog != null && !loadingDialog.isShowing()) {
                loadingDialog.setMessageTextIfPresent(getString(R.string.xhf_init));

                loadingDialog.show();
            }
            messageHandler.sendEmptyMessageDelayed(MSG_DISMISS_LOADING, 60000L);
            OkHttpUtils.getInstance().cancelTag("heartbeat");
            DvrApp.settingsOpen = false;
            // resetDefault's onAfter raises settingsOpen whatever the outcome. Only loadingDialog
            // is handled differently per outcome, as below.
            RequestManager.getInstance().resetDefault(DvrSettingActivity2.this, new StringCallback() {
                @Override
                public void onResponse(String response) {
                    LogUtils.d(response + "--------this is FormatSdcard");
                    Log.i(LOG_TAG, "onResponse: return default---" + response);
                    // On success the text changes to xhf_already_down and the fallback is removed.
                    // The close is posted as an immediate MSG_DISMISS_LOADING, followed by the
                    // MSG_RESET_WIFI_OK toast; the handler processes them in that order. A reply
                    // without Command.RESPONSE_OK changes nothing here, so the 60 s fallback
                    // closes the dialog.
                    if (response.contains(Command.RESPONSE_OK)) {
                        loadingDialog.setMessageTextIfPresent(getString(R.string.xhf_already_down));
                        messageHandler.removeMessages(MSG_DISMISS_LOADING);
                        if (loadingDialog != null && loadingDialog.isShowing()) {
                            messageHandler.sendEmptyMessage(MSG_DISMISS_LOADING);
                        }
                        messageHandler.sendEmptyMessage(MSG_RESET_WIFI_OK);
                    }

                }

                @Override
                public void onError(Call call, Exception e) {
                    // A failed reset closes the dialog at once and shows no toast. settingsOpen is
                    // still raised by onAfter.
                    messageHandler.removeMessages(MSG_DISMISS_LOADING);
                    if (loadingDialog != null && loadingDialog.isShowing()) {
                        loadingDialog.dismiss();
                    }

                }

                @Override
                public void onAfter() {
                    super.onAfter();
                    DvrApp.settingsOpen = true;
                }
            });
        } else if (pendingAction == 1) {
            if (formatSdDialog != null) {
                formatSdDialog.dismiss();
            }
            if (loadingDialog != null && !loadingDialog.isShowing()) {
                loadingDialog.show();
            }
            // This branch allows 150000 ms, two and a half minutes, before the fallback closes the
            // dialog, longer than the 60 s of the other two branches.
            messageHandler.sendEmptyMessageDelayed(MSG_DISMISS_LOADING, 150000L);
            OkHttpUtils.getInstance().cancelTag("heartbeat");
            DvrApp.settingsOpen = false;
            RequestManager.getInstance().startRecord(DvrSettingActivity2.this, new StringCallback() {
                @Override
                public void onResponse(String response) {
                    // On success loadingDialog is left for the fallback to close. On rejection or
                    // error, MSG_DISMISS_LOADING_ERROR closes it at once and settingsOpen is
                    // raised again.
                    if (response.contains(Command.RESPONSE_OK)) {
                        isRecording = true;
                        recordTipText.setVisibility(View.GONE);
                    } else {
                        messageHandler.removeMessages(MSG_DISMISS_LOADING);
                        messageHandler.sendEmptyMessage(MSG_DISMISS_LOADING_ERROR);
                        DvrApp.settingsOpen = true;
                        isRecording = false;
                    }

                }

                @Override
                public void onError(Call call, Exception e) {
                    messageHandler.removeMessages(MSG_DISMISS_LOADING);
                    messageHandler.sendEmptyMessage(MSG_DISMISS_LOADING_ERROR);
                    DvrApp.settingsOpen = true;
                    isRecording = false;
                }
            });
        }
    }

    /**
     * Closes both confirm dialogs, whichever one was cancelled. pendingAction keeps its value
     * until the next tap on one of the two rows sets it again.
     */
    @Override
    public void onCancel() {
        if (formatSdDialog != null) {
            formatSdDialog.dismiss();
        }

        if (returnDefaultDialog != null) {
            returnDefaultDialog.dismiss();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        Log.i(LOG_TAG, "onStop: 111111111111111111111111111");
        // The flag guard keeps unregisterReceiver from running when onResume never reached
        // registerReceiver. Clearing the flag afterwards keeps a second call from unregistering
        // twice.
        if (wifiStateReceiver != null && receiverRegistered) {
            unregisterReceiver(wifiStateReceiver);
            receiverRegistered = false;
        }
        // Only these five dialogs are cleared. If a late record-status reply arrives afterwards,
        // showClickedRowDialog's null checks skip them.
        formatSdDialog=null;
        returnDefaultDialog=null;
        videoResolutionDialog=null;
        parkGuardDialog=null;
        gSensorDialog=null;
    }

    /**
     * Tells the DVR to leave its settings mode whenever the activity stops; the reply is only
     * logged. WifiState sends the matching enterSetting when Wi-Fi reconnects while the screen is
     * in front.
     */
    @Override
    protected void onStop() {
        super.onStop();
        Log.i(LOG_TAG, "onStop: 设置1564");
        RequestManager.getInstance().exitSetting(this, new StringCallback() {
            @Override
            public void onResponse(String response) {
                Log.i(LOG_TAG, "onError: 退出设置指令---" + response);
            }

            @Override
            public void onError(Call call, Exception e) {
                Log.i(LOG_TAG, "onError: 退出设置指令错误---" + e.getMessage());
            }
        });
    }

    /**
     * 获取APP版本号
     */
    public String getAppVersionName() {
        // 获取packagemanager的实例
        PackageManager packageManager = getPackageManager();
        String versionName = "";
        try {
            // Flags 0 requests only the basic PackageInfo. A NameNotFoundException leaves the
            // result as the empty string, which initView then shows.
            PackageInfo packInfo = packageManager.getPackageInfo(getPackageName(), 0);
            versionName = packInfo.versionName;
            System.out.println("versionName---" + versionName);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }

        return versionName;
    }

    /**
     * 更新设置配置
     */
    private void applyDeviceSettings(String config) {
        //视频分辨率 0 1080p 1 1080p 27.5fps 2 720p 3 720p 27.5fps
        String[] videoResParts =config.split("VideoRes=");
        // Each key is found by splitting the whole config on key=, and element 1 is everything
        // after its first occurrence. Unlike the keys below, this value is not cut at a newline,
        // so the 1080P, 720P and 27.5 tests scan all of config after VideoRes=.
        if (videoResParts.length>1) {
            // 1080P is tested before 720P, so if both follow the key, the 1080P branch is taken.
            if (videoResParts[1].contains("1080P")) {
                videoResolutionLevel=0;
                videoResolutionText.setText(R.string.xhf_1080p);
                if (DeviceUtils.isCustomModel(DvrSettingActivity2.this)) {
                    videoResolutionText.setText(R.string.xhf_1080p_mizhi);
                }
                if (DeviceUtils.isF730cModel(DvrSettingActivity2.this)) {
                    videoResolutionText.setText(R.string.xhf_1080p_f730c);
                }
                if (DeviceUtils.isHdModel(DvrSettingActivity2.this)) {
                    videoResolutionText.setText(R.string.xhf_fhd);
                }
                // 27.5 overrides the base level. Example: VideoRes=1080P27.5 first sets level 0
                // with the model's label, then level 1 with xhf_1080p_27_5fps.
                if (videoResParts[1].contains("27.5")){
                    videoResolutionLevel=1;
                    videoResolutionText.setText(R.string.xhf_1080p_27_5fps);
                }

            } else if(videoResParts[1].contains("720P")){
                videoResolutionLevel=2;
                videoResolutionText.setText(R.string.xhf_720p);
                if (DeviceUtils.isCustomModel(DvrSettingActivity2.this)) {
                    videoResolutionText.setText(R.string.xhf_720p_mizhi);
                }
                if (DeviceUtils.isF730cModel(DvrSettingActivity2.this)) {
                    videoResolutionText.setText(R.string.xhf_720p_f730c);
                }
                if (DeviceUtils.isHdModel(DvrSettingActivity2.this)) {
                    videoResolutionText.setText(R.string.xhf_hd);
                }

                if (videoResParts[1].contains("27.5")){
                    videoResolutionLevel=3;
                    videoResolutionText.setText(R.string.xhf_720p_27_5fps);
                }
            }
        }
        //版本信息
        String[] fwVersionParts =config.split("FWversion=");
        if (fwVersionParts.length>1) {
            // lines[0] is the version line. That whole line, including anything before the last
            // colon, is what gets stored as product_info.
            String[] lines = fwVersionParts[1].split("\n");
            String[] versionFields = lines[0].split(":");
            SpUtils.putString(DvrSettingActivity2.this, "product_info", fwVersionParts[1].split("\n")[0]);
            // split drops trailing empty strings, so a line made only of ':' yields an empty
            // array. This check keeps versionFields[versionFields.length-1] in range.
            if (versionFields.length>=1){
                // Example: FWversion=AB:V1.2$XY00Z gives fields AB and V1.2$XY00Z, so version is
                // V1.2$XY00Z. Splitting on $ gives V1.2 and XY00Z, characters 2 and 3 are 00,
                // videoFps becomes 27.5, and the label shows V1.2.
                String version=versionFields[versionFields.length-1];
                Log.i(LOG_TAG, "onResponse: 版本信息---"+version);
                String[] versionParts=version.split("\\$");
                if (versionParts.length>= 2) {
                    Log.i(LOG_TAG, "getMenuInfo2: tmp02长度---" + versionParts.length);
                    Log.i(LOG_TAG, "getMenuInfo2: ---" + versionParts[0]);
                    Log.i(LOG_TAG, "getMenuInfo2: ---" + versionParts[1]);
                    String versionSuffix = versionParts[1];
                    // substring(2, 4) takes characters 2 and 3 of the part after $. That part must
                    // be at least four characters long, or substring throws
                    // StringIndexOutOfBoundsException.
                    String fpsStatus =
                            versionSuffix.substring(2, 4);
                    Log.i(LOG_TAG, "getMenuInfo2: fpsStatus---" + fpsStatus);
                    // Only 00 sets DvrApp.videoFps to 27.5. Any other pair leaves it as it was,
                    // and in both cases the label shows only the part before $.
                    if (!TextUtils.isEmpty(fpsStatus) && fpsStatus.equals("00")) {
                        DvrApp.videoFps = 27.5;

                        Log.i(LOG_TAG, "onResponse: 版本信息video_level---" + videoResolutionLevel);
                    }
                    firmwareVersionText.setText(versionParts[0]);
                }else {
                    Log.i(LOG_TAG, "onResponse: 版本信息---"+version);
                    // Without a $ part, a CN anywhere in the version sets videoFps to 27.5, and
                    // the whole version string is shown as the firmware label.
                    if (!TextUtils.isEmpty(version)&&version.contains("CN")) {
                        DvrApp.videoFps = 27.5;
                        Log.i(LOG_TAG, "onResponse: 版本信息video_level---" + videoResolutionLevel);

                    }
                    firmwareVersionText.setText(version);

                }
            }
            String version=versionFields[versionFields.length-1];
        }
        // GSensor maps OFF to 0, LEVEL4 to 1, LEVEL2 to 2 and LEVEL0 to 3, the levels setGSensor
        // sends; any other value keeps the previous level. The key is passed to split as a
        // regular expression, so its dots match any character.
        String [] gSensorParts =config.split("Camera.Menu.GSensor=");
        if (gSensorParts.length>1){
            String level = gSensorParts[1].split("\n")[0];
            if (level.contains("OFF")) {
                gSensorLevel = 0;
            } else {
                if (level.contains("LEVEL4")) {

                    gSensorLevel = 1;
                } else {
                    if (level.contains("LEVEL2")) {

                        gSensorLevel = 2;
                    } else {
                        if (level.contains("LEVEL0")) {

                            gSensorLevel = 3;
                        }
                    }
                }
            }

        }

        //<ParkingGuard=HIGH>
        String [] parkingGuardParts =config.split("ParkingGuard=");
        // Uses the same first-line parsing as GSensor. OFF, LOW, MIDDLE and HIGH give 0 to 3, and
        // an unmatched value keeps the previous parkGuardLevel. No label is written for park
        // guard.
        if (parkingGuardParts.length>1){
            String level = parkingGuardParts[1].split("\n")[0];
            if (level.contains("OFF")) {
                parkGuardLevel = 0;
            } else {
                if (level.contains("LOW")) {

                    parkGuardLevel = 1;
                } else {
                    if (level.contains("MIDDLE")) {

                        parkGuardLevel = 2;
                    } else {
                        if (level.contains("HIGH")) {

                            parkGuardLevel = 3;
                        }
                    }
                }
            }

        }
        LogUtils.d(parkGuardLevel + "----" + gSensorLevel + "----" + videoResolutionLevel);

        //手势拍照 <GesturePhoto=ON>
        String [] gesturePhotoParts =config.split("GesturePhoto=");
        if (gesturePhotoParts.length>1){
            String level = gesturePhotoParts[1].split("\n")[0];
            // ON is tested before OFF. OFF does not contain ON as a substring, so the order does
            // not change the result for these two values.
            if (level.contains("ON")) {
                gesturePhotoLevel = 1;
                gesturePhotoText.setText(R.string.xhf_on);
            } else {
                if (level.contains("OFF")) {

                    gesturePhotoLevel = 0;
                    gesturePhotoText.setText(R.string.xhf_off);

                }
            }

        }

        //语音提示开关 <WarnSound=ON>
        String [] warnSoundParts =config.split("WarnSound=");
        if (warnSoundParts.length>1){
            String level = warnSoundParts[1].split("\n")[0];
            if (level.contains("ON")) {
                warnSoundLevel = 1;
                warnSoundText.setText(R.string.xhf_on);
            } else {
                if (level.contains("OFF")) {

                    warnSoundLevel = 0;
                    warnSoundText.setText(R.string.xhf_off);

                }
            }

        }

        //照片质量<ImageRes=5MP>
        String [] imageResParts =config.split("ImageRes=");
        if (imageResParts.length>1){
            String level = imageResParts[1].split("\n")[0];
            // contains is tested from 2MP upward, so a value such as 12MP also matches 2MP and
            // gives 5. Only the level is set here; no photo-size label is written.
            if (level.contains("2MP")) {
                photoSizeLevel = 5;

            } else {
                if (level.contains("3MP")) {

                    photoSizeLevel = 4;
                } else {
                    if (level.contains("5MP")) {

                        photoSizeLevel = 3;
                    }
                }
            }

        }

        String [] soundRecordParts =config.split("SoundRecord=");
        if (soundRecordParts.length>1){
            String level = soundRecordParts[1].split("\n")[0];
            // Same on/off parsing as GesturePhoto. An unmatched value keeps both soundRecordLevel
            // and the label unchanged.
            if (level.contains("ON")) {
                soundRecordLevel = 1;
                soundRecordText.setText(R.string.xhf_on);
            } else {
                if (level.contains("OFF")) {

                    soundRecordLevel = 0;
                    soundRecordText.setText(R.string.xhf_off);

                }
            }
        }

        String [] clipTimeParts =config.split("VideoClipTime=");
        // Example on a device where isCustomModel, isHdModel or isF730cModel holds: 1MIN gives
        // index 0, matching the dialog list that starts at 1 min. On other models 1MIN gives 1.
        // 2MIN always gives 1 and 3MIN gives 2.
        if (clipTimeParts.length>1){
            String level = clipTimeParts[1].split("\n")[0];
            if (level.contains("30SEC")) {
                videoLengthLevel = 0;
                videoRecordTimeText.setText(R.string.xhf_30sec);

            } else {
                if (level.contains("1MIN")) {

                    videoLengthLevel = 1;
                    videoRecordTimeText.setText(R.string.xhf_1min);
                    if (DeviceUtils.isCustomModel(DvrSettingActivity2.this)) {
                        videoLengthLevel = 0;
                    }
                    if (DeviceUtils.isHdModel(DvrSettingActivity2.this)) {
                        videoLengthLevel = 0;
                    }
                    if (DeviceUtils.isF730cModel(DvrSettingActivity2.this)) {
                        videoLengthLevel = 0;
                    }
                } else {
                    if (level.contains("2MIN")) {
                        videoLengthLevel = 1;
                        videoRecordTimeText.setText(R.string.xhf_2min);

                    }else {
                        if (level.contains("3MIN")){
                            videoLengthLevel = 2;
                            videoRecordTimeText.setText(R.string.xhf_3min);

                        }
                    }
                }
            }

        }

        String [] snapSoundParts =config.split("SnapSound=");
        if (snapSoundParts.length>1){
            String level = snapSoundParts[1].split("\n")[0];
            if (level.contains("ON")) {
                shutterReleaseLevel = 1;
                shutterReleaseText.setText(R.string.xhf_on);
            } else {
                if (level.contains("OFF")) {

                    shutterReleaseLevel = 0;
                    shutterReleaseText.setText(R.string.xhf_off);

                }
            }
        }

        String [] recStampParts =config.split("RecStamp=");
        if (recStampParts.length>1){
            String level = recStampParts[1].split("\n")[0];
            if (level.contains("ON")) {
                timeStampLevel = 1;
                timeStampText.setText(R.string.xhf_on);
            } else {
                if (level.contains("OFF")) {

                    timeStampLevel = 0;
                    timeStampText.setText(R.string.xhf_off);
                }
            }
            // The timestamp row is made visible only for isCustomModel and only when RecStamp is
            // present. Otherwise its visibility comes from the layout.
            if (DeviceUtils.isCustomModel(DvrSettingActivity2.this)) {
                timeStampParent.setVisibility(View.VISIBLE);
            }
        }

        //wifi 密码
        String[] passwordParts=config.split("PWD=");
        // The received password replaces wifi_pwd in the preferences, and
        // showResetWifiPasswordDialog later shows it as the current value. The log line does not
        // include it.
        if (passwordParts.length>1){
            String wifipwd= passwordParts[1].split("\n")[0];
            Log.i(LOG_TAG, "onResponse: old passcode received");
            wifiPassword=wifipwd;
            SpUtils.putString(DvrSettingActivity2.this, "wifi_pwd", wifiPassword);

        }
        // Each SettingsDialog receives its initial selection as an int when it is constructed. Java
        // copies an int by value, so the levels parsed above reach the dialogs only by rebuilding
        // them here, after all parsing is done.
        initListener();

    }

    private void requestStreamStatus(){
        RequestManager.getInstance().setStream(this, 1000, 1, new StringCallback() {
            @Override
            public void onResponse(String response) {
                Log.i(LOG_TAG, "onResponse: 码流---" + response);

                if (response.contains(Command.RESPONSE_OK)){
                    Log.i(LOG_TAG, "onResponse: 码流打开成功");
                }
            }
            @Override
            public void onError(Call call, Exception e) {
                Log.i(LOG_TAG, "onError: 码流错误---"+e.getMessage());

            }
        });

    }

    /**
     * 网络状态
     */
    public class WifiState extends BroadcastReceiver {
        /**
         * getClass().getSimpleName() gives WifiState, so this receiver logs under a different tag
         * from LOG_TAG.
         */
        String logTag = getClass().getSimpleName();

        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent.getAction().equals(ConnectivityManager.CONNECTIVITY_ACTION)) {
                ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
                NetworkInfo netInfo = cm.getActiveNetworkInfo();
                // Only a connected Wi-Fi active network counts, and enterSetting is sent only
                // while isForeground is true. This pairs each reconnect while in front with the
                // exitSetting that onStop sends.
                if (netInfo != null && netInfo.getType() == ConnectivityManager.TYPE_WIFI && netInfo.isConnected()) {
                    Log.e(logTag, " Wifi Connected2032 ");
                    if (isForeground){
                        Log.i(logTag, "onReceive: 设置界面在前台");
                        RequestManager.getInstance().enterSetting(DvrSettingActivity2.this, new StringCallback() {
                            @Override
                            public void onResponse(String response) {
                                Log.i(logTag, "onReceive: 发送设置指令---"+response);
                            }
                            @Override
                            public void onError(Call call, Exception e) {
                                Log.i(logTag, "onReceive: 发送设置指令错误---"+e.getMessage());
                            }
                        });



                    }
                }
            } else if (intent.getAction().equalsIgnoreCase(WifiManager.WIFI_STATE_CHANGED_ACTION)) {
                // A disabled Wi-Fi radio is only logged. No dialog is closed and no tip is shown
                // here.
                int wifiState = intent.getIntExtra(WifiManager.EXTRA_WIFI_STATE, WifiManager.WIFI_STATE_UNKNOWN);
                if (wifiState == WifiManager.WIFI_STATE_DISABLED) {
                    Log.e(logTag, "Wifi  Lost ");
                }
            }
        }
    }
}
