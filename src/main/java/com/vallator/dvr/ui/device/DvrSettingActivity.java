/*
 * Shows a device's settings menu and sends each changed value back through RequestManager
 * requests. Menu text from the launching intent is parsed into level fields and row labels, joined
 * first with a fetched firmware reply when it lacks a version, and only then are the option
 * dialogs built from those levels. A row click checks the recording state and stops recording if
 * needed before its dialog opens. Commands cancel "heartbeat" requests and clear
 * DvrApp.settingsOpen until the request ends, while uiHandler turns results into toasts. onResume
 * and onPause pair the UDP service, the Wi-Fi receiver and the enterSetting and exitSetting calls.
 */
package com.vallator.dvr.ui.device;

import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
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
import com.vallator.dvr.ui.widget.LoadingDialogs;
import com.vallator.dvr.ui.widget.SettingsDialog;
import com.vallator.dvr.utils.ServiceHelper;
import com.vallator.dvr.utils.SpUtils;
import com.vallator.dvr.utils.ToastUtils;
import com.zhy.http.okhttp.OkHttpUtils;
import com.zhy.http.okhttp.callback.StringCallback;

import dvr.oneed.com.ait_wifi_lib.config.Command;
import dvr.oneed.com.ait_wifi_lib.api.RequestManager;
import com.vallator.dvr.utils.LogUtils;
import dvr.oneed.com.ait_wifi_lib.utils.PreferenceUtils;
import dvr.oneed.com.ait_wifi_lib.utils.WifiUtils;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

import okhttp3.Call;

/**
 * Device settings activity with collision, video resolution, photo size and other settings.
 */
public class DvrSettingActivity extends BaseActivity implements View.OnClickListener,
        UdpService.Callback, SettingsDialog.ConfirmListener {

    private static final String TAG = "DvrSettingActivity";
    /**
     * Posted delayed as a fallback when a format or reset starts: 60 s, or 150 s for startFormat.
     * When it fires it only closes the progress dialog. Success and error paths remove it first,
     * so a queued copy cannot close a dialog opened later.
     */
    private static final int MSG_DISMISS_LOADING = 1;
    private static final int MSG_FORMAT_SD_OK = 2;
    private static final int MSG_TIMEOUT = 3;
    private static final int MSG_SETTING_OK = 4;
    private static final int MSG_SETTING_FAIL = 5;
    /**
     * Closes the progress dialog without a toast; startFormat sends it when the request fails or
     * its reply lacks the OK marker.
     */
    private static final int MSG_FORMAT_DONE = 31;
    private static final int MSG_FORMAT_FAILED = 32;
    /**
     * Shown after a successful Wi-Fi password change and also after a successful return to
     * defaults, so both outcomes share one toast text.
     */
    private static final int MSG_RESET_WIFI_OK = 10;

    private static final int REQ_DEFAULT_TIMEOUT = 6;
    private static final int REQ_PARK_TIMEOUT = 7;
    private static final int REQ_PHOTO_TIMEOUT = 8;
    private static final int MSG_LEAVE_DVR_WIFI = 9;

    /**
     * Carry the final SD format result: onData sends them from UDP "sd_format" reports, and the
     * fail one also follows a getSdInfo error. Both close the progress dialog and show a long
     * toast.
     */
    private static final int MSG_FORMAT_OK_WHAT = 38;
    private static final int MSG_FORMAT_FAIL_WHAT = 39;
    public static final int RESULT_OK_CODE = 1;
    public static final int RESULT_FAIL_CODE = 2;

    /**
     * onClick sets this when it opens a confirm dialog, and onConfirm reads it to choose the
     * request, because the format and return-default dialogs both report to this activity.
     * onConfirm also has a branch for 1, which runs startFormat with a 150 s fallback.
     */
    public int pendingAction = 0; // 0=format SD card, 2=return to default
    public int recordStatus = -1;
    private static final int STATE_DEFAULT = 0;
    private static final int STATE_ON = 1;
    private static final int STATE_OFF = 2;
    /**
     * Set true once startFormat is accepted and false when it fails; the format outcome itself
     * arrives later through onData.
     */
    private boolean formatInProgress = false;
    /**
     * True between onResume and onPause; the Wi-Fi receiver re-sends enterSetting on reconnect
     * only while this is set.
     */
    private boolean inForeground = false;
    /**
     * Option indexes for each dialog, filled by parseMenuInfo from the menu text and then used as
     * each dialog's starting choice. Most are overwritten as soon as the user picks an option in a
     * dialog built by initSettingDialogs, before the device has answered, and most of those
     * dialogs change the row label at the same moment.
     */
    private int parkGuardLevel = 0;
    private int protectLevel = 0;
    /**
     * Holds the time-lapse choice while its dialog is open. timeLapseLevel takes this value only
     * after the device replies OK, so a failed request leaves the old level and label. The
     * power-off and flicker pairs below work the same way.
     */
    int timeLapseNewLevel;
    private int timeLapseLevel = 0;
    int timeLapsePowerOffNewLevel;
    private int timeLapsePowerOffLevel = 0;
    private int videoResolutionLevel = 0;
    private int imageSizeLevel = 0;
    private int soundLevel = 0;
    private int videoLengthLevel = 0;
    private int shutterLevel = 0;
    private int timeStampLevel = 0;
    private int gesturePhotoLevel = 0;
    private int powerOffOptionSet = 0;
    private int warnSoundLevel = 0;
    private int flickerNewLevel;
    private int flickerLevel;
    /**
     * Starts at 5, which is also the value parseMenuInfo uses when the menu's volume is not all
     * digits.
     */
    private int volumeLevel = 5;

    /**
     * Raw menu text from the intent. Parsing never writes it back, so it keeps the launch-time
     * values.
     */
    private String menuInfo;
    /**
     * Two-character code cut from the firmware version suffix, or "00" when the version has no '$'
     * or '@' part. It selects the VideoRes table in parseMenuInfo. It stays null when no version
     * line is parsed or the suffix is shorter than four characters.
     */
    private String productInfo;
    /**
     * Read from MirrorFlip= as the rest of that line; null when the menu has none. It is only read
     * when the mirror dialog is first built.
     */
    private String mirrorFlipCode;

    private String fwVersionCache = "";
    private String fwInfoCache = "";
    private String fwExtraCache = "";
    private String fwStatusCache = "";
    private String fwBuildCache = "";
    private int fwFlagCache = 0;

    RelativeLayout parkGuardLayout;
    RelativeLayout formatSdcardLayout;
    RelativeLayout collideLayout;
    RelativeLayout videoRatioLayout;
    RelativeLayout photoSizeLayout;
    RelativeLayout soundRecordLayout;
    RelativeLayout videoRecordTimeLayout;
    RelativeLayout shutterReleaseLayout;
    RelativeLayout timeStampLayout;
    RelativeLayout gesturePhotoLayout;
    RelativeLayout warnSoundLayout;
    RelativeLayout returnDefaultLayout;
    RelativeLayout resetWifiPasswordLayout;
    RelativeLayout firmwareVersionLayout;
    RelativeLayout videoHzLayout;
    RelativeLayout timeLapseLayout;
    RelativeLayout timeLapsePowerOffLayout;
    RelativeLayout soundSetLayout;
    RelativeLayout mirrorFlipLayout;
    RelativeLayout infoLayout;

    TextView infoTv;
    TextView gSensorTv;
    TextView videoResolutionTv;
    TextView videoHzTv;
    TextView photoSizeTv;
    TextView soundRecordTv;
    TextView soundSetTv;
    TextView warnSoundTv;
    TextView videoRecordTimeTv;
    TextView shutterReleaseTv;
    TextView timeStampTv;
    TextView gesturePhotoTv;
    TextView mirrorFlipTv;
    TextView returnDefaultTv;
    TextView firmwareVersionTv;
    TextView formatHintTv;
    TextView parkGuardTv;
    TextView timeLapseTv;
    TextView timeLapsePowerOffTv;

    /**
     * Saved on every click because the record-status and stopRecord callbacks read it later. A
     * second click before those replies arrive changes which dialog opens.
     */
    int clickedViewId;
    /**
     * Confirm and option dialogs built by initSettingDialogs. They stay null until the menu has
     * been parsed, which is why onClick checks each one for null before showing it. flickerDialog,
     * mirrorFlipDialog and the two time-lapse dialogs are instead built on demand.
     */
    SettingsDialog formatSdcardDialog;
    SettingsDialog returnDefaultDialog;
    SettingsDialog parkGuardDialog;
    SettingsDialog collideDialog;
    SettingsDialog videoRatioDialog;
    SettingsDialog photoSizeDialog;
    SettingsDialog soundRecordDialog;
    SettingsDialog soundSetDialog;
    SettingsDialog videoRecordTimeDialog;
    SettingsDialog shutterReleaseDialog;
    SettingsDialog timeStampDialog;
    SettingsDialog gesturePhotoDialog;
    SettingsDialog progressDialog;
    SettingsDialog optionDialog;
    SettingsDialog warnSoundDialog;
    SettingsDialog mirrorFlipDialog;
    SettingsDialog flickerDialog;
    SettingsDialog timeLapseDialog;
    SettingsDialog timeLapsePowerOffDialog;

    /**
     * Taken from the application context in initSettingDialogs and used when the leave-Wi-Fi
     * message is handled.
     */
    private WifiManager wifiManager;
    private Intent udpServiceIntent;

    /**
     * Read from preferences under "wifi_ssid" each time initSettingDialogs runs.
     */
    String wifiSsid;
    private String wifiPwd;

    /**
     * Created once in onCreate, registered in each onResume and unregistered in each onPause.
     */
    private BroadcastReceiver wifiStateReceiver;


    /**
     * Handler for UI messages (dismiss loading, format SD results, errors).
     */
    protected Handler uiHandler = new Handler() {
        // The no-argument Handler binds to the looper of the thread that builds the activity,
        // which is the main thread. Network and UDP callbacks post here to touch dialogs and show
        // toasts. Messages with no case are dropped.
        @Override
        public void handleMessage(Message msg) {

            switch (msg.what) {
                // The progress dialog is built only in initSettingDialogs, so every case checks it
                // for null in case the menu was never parsed. It is closed only when it is
                // showing, and then the result toast follows.
                case MSG_FORMAT_FAIL_WHAT:
                    if (progressDialog != null && progressDialog.isShowing()) {
                        progressDialog.dismiss();
                    }
                    ToastUtils.show(DvrSettingActivity.this, getResources()
                            .getString(R.string.dvr_format_sdcard_fail), Toast.LENGTH_LONG);

                    break;
                case MSG_FORMAT_OK_WHAT:
                    if (progressDialog != null && progressDialog.isShowing()) {
                        progressDialog.dismiss();
                    }
                    ToastUtils.show(DvrSettingActivity.this, getResources()
                            .getString(R.string.dvr_format_sdcard_ok), Toast.LENGTH_LONG);
                    break;

                // Both the delayed fallback and the immediate close after a successful reset land
                // here. It only closes the dialog and shows no toast.
                case MSG_DISMISS_LOADING:
                    if (progressDialog != null && progressDialog.isShowing()) {
                        progressDialog.dismiss();
                    }
                    break;
                case MSG_FORMAT_SD_OK:
                    if (progressDialog != null && progressDialog.isShowing()) {
                        progressDialog.dismiss();
                    }
                    ToastUtils.show(DvrSettingActivity.this, getString(R.string.dvr_format_sdcard_ok), Toast.LENGTH_SHORT);
                    break;
                case MSG_FORMAT_DONE:
                    if (progressDialog != null && progressDialog.isShowing()) {
                        progressDialog.dismiss();
                    }
                    break;
                case MSG_TIMEOUT:
                    if (progressDialog != null && progressDialog.isShowing()) {
                        progressDialog.dismiss();
                    }
                    ToastUtils.show(DvrSettingActivity.this, getString(R.string.dvr_format_sdcard_fail), Toast.LENGTH_LONG);
                    break;
                // Shared by every single-setting command, so the toast does not say which setting
                // changed or failed.
                case MSG_SETTING_OK:
                    ToastUtils.show(DvrSettingActivity.this, getString(R.string.rem_modify_car_info_success), Toast.LENGTH_SHORT);
                    break;
                case MSG_SETTING_FAIL:
                    ToastUtils.show(DvrSettingActivity.this, getString(R.string.rem_modify_car_info_fail), Toast.LENGTH_SHORT);
                    break;
                // Any pending fallback is removed first so it cannot fire after this. Then the
                // progress dialog closes and false is passed to WifiUtils.switchWifi and
                // setWifiBound, using the manager set in initSettingDialogs.
                case MSG_LEAVE_DVR_WIFI:
                    DvrSettingActivity.this.uiHandler.removeMessages(MSG_DISMISS_LOADING);
                    if (progressDialog != null && progressDialog.isShowing()) {
                        progressDialog.dismiss();
                    }
                    WifiUtils.switchWifi(wifiManager, DvrSettingActivity.this, false);
                    WifiUtils.setWifiBound(wifiManager, DvrSettingActivity.this, false);
                    break;
                case MSG_RESET_WIFI_OK:
                    ToastUtils.show(DvrSettingActivity.this, getString(R.string.xhf_reset_wifi_ok), Toast.LENGTH_LONG);
                    break;

            }
        }
    };


    /**
     * Leaving is deferred. A loading dialog is shown and exitSetting is sent, and the base class's
     * back handling runs only from the request callback, on error as well as on reply. So a press
     * does not leave at once, and the screen stays until the device answers or the request fails.
     * onPause sends exitSetting once more without a callback.
     */
    @Override
    public void onBackPressed() {
        activityVisible = false;
        Log.i(TAG, "onBackPressed: 设置1564");
        showLoadingDialog();
        RequestManager.getInstance().exitSetting(DvrSettingActivity.this, new StringCallback() {
            @Override
            public void onError(Call call, Exception e) {
                Log.i(TAG, "onError: 退出设置指令错误---" + e.getMessage());
                dismissLoadingDialog();
                DvrSettingActivity.super.onBackPressed();

            }

            @Override
            public void onResponse(final String response) {

                // For one client id, or device ids with the matching fragment, a 1000 ms delay is
                // added after the reply before the dialog closes and the screen leaves. Other
                // devices leave at once.
                if ("D100_F480_I6_AR".equals(DvrApp.clientId) ||
                        (DvrApp.deviceId != null && DvrApp.deviceId.contains("f480w"))) {
                    uiHandler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            dismissLoadingDialog();
                            Log.i(TAG, "onError: 退出设置指令---" + response);
                            DvrSettingActivity.super.onBackPressed();
                        }
                    }, 1000);
                } else {
                    dismissLoadingDialog();
                    Log.i(TAG, "onError: 退出设置指令---" + response);
                    DvrSettingActivity.super.onBackPressed();
                }


            }
        });

    }


    @Override
    public void onClick(View view) {
        // The back button is handled before the record-status query, so leaving never waits on the
        // device's recording state.
        clickedViewId = view.getId();
        if (clickedViewId == R.id.fr_tv_left) {
            onBackPressed();
            return;
        }
        // Every other row first asks the device for its recording state. Dialogs open only from
        // these callbacks, so an error or a reply without the OK marker opens nothing and only
        // writes a log line.
        RequestManager.getInstance().getRecordStatus(this, new StringCallback() {
            @Override
            public void onError(Call call, Exception e) {
                Log.i(TAG, "setting: 获取录影状态---" + e.getMessage());
            }

            @Override
            public void onResponse(String response) {
                String recordState = "";
                if (response.contains(Command.RESPONSE_OK)) {
                    // Takes the text between the record-status key and the next line break.
                    // Example: "...status.record=Standby\n..." gives "Standby", which opens the
                    // dialog at once. The line separator is "\n" on Android, so a "\r" before it
                    // stays on the value, but the contains test below still matches.
                    String[] arr = response.split("Camera.Preview.MJPEG.status.record=");
                    if (arr.length > 1) {
                        String[] arr1 = arr[1].split(System.getProperty("line.separator"));
                        if (arr1.length > 0) {
                            recordState = arr1[0];
                        }
                    }
                    Log.i(TAG, "onResponse: mRecordStatus---" + recordState);
                    if (recordState.contains("Standby")) {
                        // Rows that have no case, such as the firmware and app version rows, open
                        // nothing here.
                        switch (clickedViewId) {
                            case R.id.dvr_format_sdcard_parent:
                                // The isShowing guard keeps a second click from showing the dialog
                                // twice. pendingAction is set only when the dialog really opens,
                                // so onConfirm acts on the dialog in view.
                                if (formatSdcardDialog != null && !formatSdcardDialog.isShowing()) {
                                    formatSdcardDialog.setMessageText(getString(R.string.dvr_format_sd_really));
                                    formatSdcardDialog.show();
                                    pendingAction = 0;
                                }
                                break;
                            case R.id.dvr_set_park_guard_parent:
                                if (parkGuardDialog != null && !parkGuardDialog.isShowing()) {
                                    parkGuardDialog.show();
                                }
                                break;
                            case R.id.dvr_set_collide_parent:
                                if (collideDialog != null && !collideDialog.isShowing()) {
                                    collideDialog.show();
                                }
                                break;
                            case R.id.dvr_video_ratio_parent:
                                if (videoRatioDialog != null && !videoRatioDialog.isShowing()) {
                                    videoRatioDialog.show();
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
                            case R.id.dvr_sound_set_parent:
                                if (soundSetDialog != null && !soundSetDialog.isShowing()) {
                                    soundSetDialog.show();
                                }
                                break;
                            case R.id.dvr_warn_sound_parent:
                                if (warnSoundDialog != null && !warnSoundDialog.isShowing()) {
                                    warnSoundDialog.show();
                                }
                                break;
                            case R.id.dvr_video_record_time_parent:
                                if (videoRecordTimeDialog != null && !videoRecordTimeDialog.isShowing()) {
                                    videoRecordTimeDialog.show();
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
                            case R.id.dvr_return_default_parent:
                                if (returnDefaultDialog != null && !returnDefaultDialog.isShowing()) {
                                    returnDefaultDialog.setMessageText(getString(R.string.xhf_return_default_dialog));
                                    returnDefaultDialog.show();
                                    pendingAction = 2;
                                }
                                break;
                            // A new password dialog is built on every click, with no check for one
                            // that is already showing.
                            case R.id.dvr_reset_wifi_password_parent:
                                Log.i(TAG, "onClick: reset wifi passcode");
                                showResetWifiPasswordDialog();
                                break;
                            case R.id.fr_tv_left:
                                finish();
                                break;
                            // These four build a fresh dialog from the current level each time,
                            // unlike the dialogs built once in initSettingDialogs.
                            case R.id.dvr_video_Hz:
                                showVideoHzDialog();
                                break;
                            case R.id.dvrMirrorFlip:
                                showMirrorFlipDialog();
                                break;
                            case R.id.dvr_time_lapse_parent:
                                showTimeLapseDialog();
                                break;
                            case R.id.dvr_time_lapse_power_off_parent:
                                showTimeLapsePowerOffDialog();
                                break;


                        }
                    } else {
                        // When the device is not in standby, recording is stopped first. The same
                        // row dispatch then runs only if that reply has the OK marker; on an error
                        // or any other reply the dialog stays closed.
                        RequestManager.getInstance().stopRecord(DvrSettingActivity.this, new StringCallback() {
                            @Override
                            public void onError(Call call, Exception e) {
                                Log.i(TAG, "onError: 设置为不录像---" + e.getMessage());
                            }

                            @Override
                            public void onResponse(String response) {
                                Log.i(TAG, "onResponse: 1210---" + response);
                                if (response.contains(Command.RESPONSE_OK)) {
                                    switch (clickedViewId) {
                                        case R.id.dvr_format_sdcard_parent:
                                            if (formatSdcardDialog != null && !formatSdcardDialog.isShowing()) {
                                                formatSdcardDialog.setMessageText(getString(R.string.dvr_format_sd_really));
                                                formatSdcardDialog.show();
                                                pendingAction = 0;
                                            }
                                            break;
                                        case R.id.dvr_set_park_guard_parent:
                                            if (parkGuardDialog != null && !parkGuardDialog.isShowing()) {
                                                parkGuardDialog.show();
                                            }
                                            break;
                                        case R.id.dvr_set_collide_parent:
                                            if (collideDialog != null && !collideDialog.isShowing()) {
                                                collideDialog.show();
                                            }
                                            break;
                                        case R.id.dvr_video_ratio_parent:
                                            if (videoRatioDialog != null && !videoRatioDialog.isShowing()) {
                                                videoRatioDialog.show();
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
                                        case R.id.dvr_sound_set_parent:
                                            if (soundSetDialog != null && !soundSetDialog.isShowing()) {
                                                soundSetDialog.show();
                                            }
                                            break;
                                        case R.id.dvr_warn_sound_parent:
                                            if (warnSoundDialog != null && !warnSoundDialog.isShowing()) {
                                                warnSoundDialog.show();
                                            }
                                            break;
                                        case R.id.dvr_video_record_time_parent:
                                            if (videoRecordTimeDialog != null && !videoRecordTimeDialog.isShowing()) {
                                                videoRecordTimeDialog.show();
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
                                        case R.id.dvr_return_default_parent:
                                            if (returnDefaultDialog != null && !returnDefaultDialog.isShowing()) {
                                                returnDefaultDialog.setMessageText(getString(R.string.xhf_return_default_dialog));
                                                returnDefaultDialog.show();
                                                pendingAction = 2;
                                            }
                                            break;
                                        case R.id.dvr_reset_wifi_password_parent:
                                            Log.i(TAG, "onClick: reset wifi passcode");
                                            showResetWifiPasswordDialog();
                                            break;
                                        case R.id.fr_tv_left:
                                            finish();
                                            break;
                                        case R.id.dvr_video_Hz:
                                            showVideoHzDialog();
                                            break;
                                        case R.id.dvrMirrorFlip:
                                            showMirrorFlipDialog();
                                            break;
                                        case R.id.dvr_time_lapse_parent:
                                            showTimeLapseDialog();
                                            break;
                                        case R.id.dvr_time_lapse_power_off_parent:
                                            showTimeLapsePowerOffDialog();
                                            break;


                                    }
                                } else {
                                    Log.i(TAG, "onResponse1266: 机器在录像状态");
                                }
                                Log.i(TAG, "onResponse: 设置为不录像");
                            }
                        });
                    }
                } else {
                    Log.i(TAG, "onResponse1274: 机器在录像状态");
                }

            }
        });

    }

    /**
     * Keeps the screen on while this activity's window is shown. The receiver is built here once,
     * so onResume and onPause register and unregister the same object.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getWindow().setFlags(
                WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON,
                WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        wifiStateReceiver = new WifiState();
    }

    /**
     * The dialogs created in initSettingDialogs are dropped; onPause has unregistered the receiver.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        Log.i(TAG, "onStop: 111111111111111111111111111");
        // Only these five references are cleared here; the other dialog fields keep theirs.
        formatSdcardDialog = null;
        returnDefaultDialog = null;
        videoRatioDialog = null;
        parkGuardDialog = null;
        collideDialog = null;
    }

    @Override
    protected void onPause() {
        // The receiver, which onResume registers again, is unregistered, and the settings flag and
        // foreground flag are cleared here, so enterSetting is not re-sent after reconnects.
        super.onPause();
        // onResume always registers the receiver before this runs, so each unregister matches one
        // registration.
        if (wifiStateReceiver != null) {
            unregisterReceiver(wifiStateReceiver);
        }
        // The callback is cleared before the service stops, so onData stops reaching this
        // activity. onResume sets it again and restarts the service.
        UdpService.setCallback(null);
        UdpService.setRunning(false);
        if (udpServiceIntent != null) {
            stopService(udpServiceIntent);
            udpServiceIntent = null;
        }
        // Drops in-flight heartbeat requests while the screen is away; the same tag is cancelled
        // before each settings command.
        OkHttpUtils.getInstance().cancelTag("heartbeat");
        DvrApp.settingsOpen = false;
        Log.i(TAG, "onPause: setting1357");
        inForeground = false;
        // exitSetting is sent with no callback, so its reply is ignored.
        RequestManager.getInstance().exitSetting(DvrSettingActivity.this, null);

    }

    @Override
    protected void onResume() {
        super.onResume();
        // onPause nulls the intent after stopService, so after any pause a new one is built here.
        if (udpServiceIntent == null) {
            udpServiceIntent = new Intent(this, UdpService.class);
        }
        startService(udpServiceIntent);
        UdpService.setCallback(this);
        UdpService.setRunning(true);
        // settingsOpen and inForeground are set before enterSetting goes out, so a connectivity
        // broadcast arriving now can already re-send it.
        DvrApp.settingsOpen = true;
        inForeground = true;
        // Three actions are registered. The receiver acts on connectivity changes and Wi-Fi state
        // changes; network-state broadcasts match neither of its branches.
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction(WifiManager.NETWORK_STATE_CHANGED_ACTION);
        intentFilter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
        intentFilter.addAction(WifiManager.WIFI_STATE_CHANGED_ACTION);
        registerReceiver(wifiStateReceiver, intentFilter);
        Log.i(TAG, "onResume: 137");
        RequestManager.getInstance().enterSetting(DvrSettingActivity.this, null);

    }

    /**
     * Re-sends enterSetting whenever the active network, of any type, is connected while the
     * screen is in front, and logs when Wi-Fi is switched off. It reads inForeground from the
     * enclosing activity.
     */
    public class WifiState extends BroadcastReceiver {
        String tag = WifiState.class.getSimpleName();

        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent.getAction().equals(
                    ConnectivityManager.CONNECTIVITY_ACTION)) {
                ConnectivityManager connectivityManager = (ConnectivityManager) context
                        .getSystemService(Context.CONNECTIVITY_SERVICE);
                NetworkInfo activeNetwork = connectivityManager.getActiveNetworkInfo();
                // The active network, of whatever type.
                if (null != activeNetwork && activeNetwork.isConnected()) {
                    Log.e(tag, " Wifi Connected2032 ");
                    if (inForeground) {
                        Log.i(tag, "onReceive: 设置界面在前台");
                        RequestManager.getInstance().enterSetting(DvrSettingActivity.this, new StringCallback() {
                            @Override
                            public void onError(Call call, Exception e) {
                                Log.i(tag, "onReceive: 发送设置指令错误---" + e.getMessage());
                            }

                            @Override
                            public void onResponse(String response) {
                                Log.i(tag, "onReceive: 发送设置指令---" + response);
                            }
                        });
                    }
                }
            } else if (intent.getAction().equalsIgnoreCase(
                    WifiManager.WIFI_STATE_CHANGED_ACTION)) {
                // WIFI_STATE_UNKNOWN is the fallback when the extra is missing. Only the disabled
                // state is logged, and no state changes here.
                int status = intent.getIntExtra(
                        WifiManager.EXTRA_WIFI_STATE, WifiManager.WIFI_STATE_UNKNOWN);
                if (status == WifiManager.WIFI_STATE_DISABLED) {
                    Log.e(tag, "Wifi  Lost ");
                }
            }
        }


    }

    /**
     * Builds a new dialog on every open, preset to timeLapseLevel. Example: level 1 is shown, the
     * user picks 3 and presses OK. 3 is sent, and only an OK reply sets timeLapseLevel to 3 and
     * the label to off; an error or any other reply keeps 1 and its label. The dialog closes right
     * after sending, before the reply.
     */
    private void showTimeLapseDialog() {
        timeLapseNewLevel = timeLapseLevel;
        timeLapseDialog = new SettingsDialog(DvrSettingActivity.this, timeLapseLevel, SettingsDialog.TYPE_TIME_LAPSE, new SettingsDialog.ValueListener() {
            @Override
            public void onValueSelected(int value) {
                timeLapseNewLevel = value;
                Log.i(TAG, "onRadioListener: time_lapse_level---" + timeLapseLevel);
            }

        });
        timeLapseDialog.setOkListener(new SettingsDialog.OkListener() {
            @Override
            public void onOkClick() {
                // Heartbeat requests are cancelled and settingsOpen is cleared before the command.
                // onAfter, which OkHttpUtils calls when the request ends, sets the flag back.
                OkHttpUtils.getInstance().cancelTag("heartbeat");
                DvrApp.settingsOpen = false;
                RequestManager.getInstance().setTimeLapse(DvrSettingActivity.this, timeLapseNewLevel, new StringCallback() {
                    @Override
                    public void onAfter() {
                        super.onAfter();
                        DvrApp.settingsOpen = true;
                    }

                    @Override
                    public void onError(Call call, Exception e) {
                        uiHandler.sendEmptyMessage(MSG_SETTING_FAIL);
                        Log.i(TAG, "onError: time lapse exception---" + e.getMessage());
                    }

                    @Override
                    public void onResponse(String response) {
                        Log.i(TAG, "onResponse: time lapse  response---" + response);
                        if (response.contains(Command.RESPONSE_OK)) {
                            uiHandler.sendEmptyMessage(MSG_SETTING_OK);
                            timeLapseLevel = timeLapseNewLevel;
                            // Indexes 0 to 3 stand for 1, 2 and 5 frames per second and off, the
                            // same order parseMenuInfo uses for Timelapse=.
                            if (timeLapseLevel == 0) {
                                timeLapseTv.setText(R.string.xhf_1fps_1s);
                            } else if (timeLapseLevel == 1) {
                                timeLapseTv.setText(R.string.xhf_2fps_1s);
                            } else if (timeLapseLevel == 2) {
                                timeLapseTv.setText(R.string.xhf_5fps_1s);
                            } else if (timeLapseLevel == 3) {
                                timeLapseTv.setText(R.string.xhf_off);
                            }
                        } else {
                            uiHandler.sendEmptyMessage(MSG_SETTING_FAIL);
                        }
                    }
                });

                timeLapseDialog.dismiss();
            }
        });
        // Nulling the field on dismiss means the next open rebuilds the dialog from the committed
        // level.
        timeLapseDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                timeLapseDialog = null;
            }
        });
        timeLapseDialog.show();
    }


    /**
     * Uses the same pending-then-commit flow as the time-lapse dialog, with its own pair of level
     * fields.
     */
    private void showTimeLapsePowerOffDialog() {
        timeLapsePowerOffNewLevel = timeLapsePowerOffLevel;
        // The dialog's option set is 2 (8h in place of 24h) for device ids containing "f480w" and 0
        // otherwise. It is set again on each open.
        if (DvrApp.deviceId != null && DvrApp.deviceId.contains("f480w")) {
            powerOffOptionSet = 2;
        } else {
            powerOffOptionSet = 0;
        }
        timeLapsePowerOffDialog = new SettingsDialog(DvrSettingActivity.this, timeLapsePowerOffLevel, SettingsDialog.TYPE_TIME_LAPSE_POWER_OFF, powerOffOptionSet, new SettingsDialog.ValueListener() {
            @Override
            public void onValueSelected(int value) {
                timeLapsePowerOffNewLevel = value;
                Log.i(TAG, "onRadioListener: gesture_photo_level---" + timeLapsePowerOffLevel);
            }

        });
        timeLapsePowerOffDialog.setOkListener(new SettingsDialog.OkListener() {
            @Override
            public void onOkClick() {
                OkHttpUtils.getInstance().cancelTag("heartbeat");
                DvrApp.settingsOpen = false;
                RequestManager.getInstance().setTimeLapsePowerOff(DvrSettingActivity.this, timeLapsePowerOffNewLevel, new StringCallback() {
                    @Override
                    public void onAfter() {
                        super.onAfter();
                        DvrApp.settingsOpen = true;
                    }

                    @Override
                    public void onError(Call call, Exception e) {
                        uiHandler.sendEmptyMessage(MSG_SETTING_FAIL);
                        Log.i(TAG, "onError: timeLapse power off exception---" + e.getMessage());
                    }

                    @Override
                    public void onResponse(String response) {
                        Log.i(TAG, "onResponse: timeLapse power off  response---" + response);
                        if (response.contains(Command.RESPONSE_OK)) {
                            uiHandler.sendEmptyMessage(MSG_SETTING_OK);
                            timeLapsePowerOffLevel = timeLapsePowerOffNewLevel;
                            // Index order is off, 12 h, 24 h, 8 h, the same order parseMenuInfo
                            // uses for TimelapsePowerOff=.
                            if (timeLapsePowerOffLevel == 0) {
                                timeLapsePowerOffTv.setText(R.string.xhf_off);
                            } else if (timeLapsePowerOffLevel == 1) {
                                timeLapsePowerOffTv.setText(R.string.xhf_time_lapse_12h);
                            } else if (timeLapsePowerOffLevel == 2) {
                                timeLapsePowerOffTv.setText(R.string.xhf_time_lapse_24h);
                            } else if (timeLapsePowerOffLevel == 3) {
                                timeLapsePowerOffTv.setText(R.string.xhf_time_lapse_8h);
                            }
                        } else {
                            uiHandler.sendEmptyMessage(MSG_SETTING_FAIL);
                        }
                    }
                });

                timeLapsePowerOffDialog.dismiss();
            }
        });
        timeLapsePowerOffDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                timeLapsePowerOffDialog = null;
            }
        });
        timeLapsePowerOffDialog.show();
    }

    /**
     * Finds the title bar and part of the row labels; initView finds the rest. The right-hand
     * action is hidden and disabled. Only the left one gets this activity as its click listener,
     * and onClick treats that id as back.
     */
    private void initViews() {
        titleText = findViewById(R.id.tv_title);
        titleText.setText(getString(R.string.dvr_set_title));
        leftLayout = findViewById(R.id.fr_tv_left);
        rightLayout = findViewById(R.id.fr_tv_right);
        leftText = findViewById(R.id.tv_left);
        leftLayout.setOnClickListener(this);
        rightText = findViewById(R.id.tv_right);
        rightText.setVisibility(View.INVISIBLE);
        rightLayout.setEnabled(false);
        gSensorTv = findViewById(R.id.g_sensor_tv);
        videoResolutionTv = findViewById(R.id.video_resolution_tv);
        photoSizeTv = findViewById(R.id.photo_size_tv);
        soundRecordTv = findViewById(R.id.sound_record_tv);
        warnSoundTv = findViewById(R.id.warn_sound_tv);
        videoRecordTimeTv = findViewById(R.id.video_record_time_tv);
        shutterReleaseTv = findViewById(R.id.shutter_release_tv);
        timeStampTv = findViewById(R.id.time_stamp_tv);
        gesturePhotoTv = findViewById(R.id.gesture_photo_tv);
        returnDefaultTv = findViewById(R.id.return_default_tv);
        firmwareVersionTv = findViewById(R.id.firmware_version_tv);
    }

    /**
     * Sends setStream with 1000 and 1 and only logs the reply; no field or view changes.
     */
    private void openStream() {
        RequestManager.getInstance().setStream(DvrSettingActivity.this, 1000, 1, new StringCallback() {
            @Override
            public void onError(Call call, Exception e) {
                Log.i(TAG, "onError: 码流错误---" + e.getMessage());

            }

            @Override
            public void onResponse(String response) {
                Log.i(TAG, "onResponse: 码流---" + response);
                if (response.contains(Command.RESPONSE_OK)) {
                    Log.i(TAG, "onResponse: 码流打开成功");
                }
            }
        });
    }

    /**
     * Sends videoResolutionLevel, which the ratio dialog already set on selection, and on an OK
     * reply maps it to its label. The level numbers here must match the ones parseMenuInfo
     * assigns. Levels without a branch, such as 6 to 11, leave the label as it was. The caller
     * cancels heartbeat requests and clears settingsOpen, and onAfter here restores the flag.
     */
    private void sendVideoResolution() {
        RequestManager.getInstance().setVideoResolution(DvrSettingActivity.this, videoResolutionLevel, new StringCallback() {
            @Override
            public void onAfter() {
                super.onAfter();
                DvrApp.settingsOpen = true;
            }

            @Override
            public void onError(Call call, Exception e) {
                Log.i(TAG, "onResponse: 分辨率错误---" + e.getMessage());
                uiHandler.sendEmptyMessage(MSG_SETTING_FAIL);
            }

            @Override
            public void onResponse(String response) {
                Log.i(TAG, "onResponse: 分辨率---" + response);
                if (response.contains(Command.RESPONSE_OK)) {
                    uiHandler.sendEmptyMessage(MSG_SETTING_OK);
                    if (videoResolutionLevel == 0) {
                        videoResolutionTv.setText(R.string.xhf_1080p);
                    } else if (videoResolutionLevel == 1) {
                        videoResolutionTv.setText(R.string.xhf_1080p_27_5fps);
                    } else if (videoResolutionLevel == 2) {
                        videoResolutionTv.setText(R.string.xhf_720p);
                    } else if (videoResolutionLevel == 3) {
                        videoResolutionTv.setText(R.string.xhf_720p_27_5fps);
                    } else if (videoResolutionLevel == 4) {
                        videoResolutionTv.setText(R.string.xhf_shd);
                    } else if (videoResolutionLevel == 5) {
                        videoResolutionTv.setText(R.string.xhf_hd);
                    } else if (videoResolutionLevel == 12) {
                        // For one client id, levels 12, 13 and 23 use fixed text instead of string
                        // resources, the same text parseMenuInfo sets for that client.
                        if ("OL_SSC8629Q_SP32".equals(DvrApp.clientId)) {
                            videoResolutionTv.setText("1920x1080 30fps HDR");
                        } else {
                            videoResolutionTv.setText(R.string.xhf_1080_30_fps);
                        }
                    } else if (videoResolutionLevel == 13) {
                        if ("OL_SSC8629Q_SP32".equals(DvrApp.clientId)) {
                            videoResolutionTv.setText("2560x1440 30fps HDR");
                        } else {
                            videoResolutionTv.setText(R.string.xhf_1440p_30_fps);
                        }
                    } else if (videoResolutionLevel == 14) {
                        videoResolutionTv.setText(R.string.xhf_2160p_30_fps);
                    } else if (videoResolutionLevel == 15) {
                        videoResolutionTv.setText(R.string.xhf_fhd);
                    } else if (videoResolutionLevel == 16) {
                        videoResolutionTv.setText(R.string.xhf_1080p_f730c);
                    } else if (videoResolutionLevel == 17) {
                        videoResolutionTv.setText(R.string.xhf_720p_f730c);
                    } else if (videoResolutionLevel == 18) {
                        videoResolutionTv.setText(R.string.xhf_720p);
                    } else if (videoResolutionLevel == 19) {
                        videoResolutionTv.setText(R.string.xhf_720p_mizhi);
                    } else if (videoResolutionLevel == 20) {
                        videoResolutionTv.setText("2160P");
                    } else if (videoResolutionLevel == 21) {
                        videoResolutionTv.setText("1440P");
                    } else if (videoResolutionLevel == 22) {
                        videoResolutionTv.setText("1080P");
                    } else if (videoResolutionLevel == 23) {
                        if ("OL_SSC8629Q_SP32".equals(DvrApp.clientId)) {
                            videoResolutionTv.setText("1920x1080 60fps HDR");
                        } else {
                            videoResolutionTv.setText(R.string.xhf_1080p_60);
                        }
                    }
                } else {
                    uiHandler.sendEmptyMessage(MSG_SETTING_FAIL);
                }
            }
        });
    }

    /**
     * Built lazily and set to null after each dismiss, so every back press gets a fresh dialog.
     */
    private Dialog loadingDialog;

    /**
     * The dialog is only built and shown while the activity is not finishing.
     */
    private void showLoadingDialog() {
        if (loadingDialog == null && !isFinishing()) {
            loadingDialog = LoadingDialogs.create(this, getString(R.string.rem_loading), false);
        }
        if (!loadingDialog.isShowing() && !isFinishing()) {
            loadingDialog.show();
        }
    }

    /**
     * Reads the password saved under "wifi_pwd", which parseMenuInfo writes from PWD=. On an OK
     * reply the new password replaces it and "reset_wifi" is set to "ok". An error only logs, with
     * no toast, and cancel does nothing.
     */
    private void showResetWifiPasswordDialog() {
        wifiPwd = PreferenceUtils.getString(this, "wifi_pwd", "");
        new SettingsDialog(this, "123456", wifiPwd, true, new SettingsDialog.ConnectListener() {

            @Override
            public void onConnect(String ssid, final String pwd) {
                Log.i(TAG, "onSelectClick: ssid---" + ssid);
                OkHttpUtils.getInstance().cancelTag("heartbeat");
                DvrApp.settingsOpen = false;
                RequestManager.getInstance().setWifiPassword(DvrSettingActivity.this, pwd, new StringCallback() {
                    @Override
                    public void onAfter() {
                        super.onAfter();
                        DvrApp.settingsOpen = true;
                    }

                    @Override
                    public void onError(Call call, Exception e) {
                        Log.i(TAG, "onError: setting wifi exception---" + e.getMessage());
                    }

                    @Override
                    public void onResponse(String response) {
                        Log.i(TAG, "onResponse: setting wifi---" + response);
                        if (response.contains(Command.RESPONSE_OK)) {
                            uiHandler.sendEmptyMessage(MSG_RESET_WIFI_OK);
                            PreferenceUtils.putString(DvrSettingActivity.this, "wifi_pwd", pwd);
                            SpUtils.putString(DvrSettingActivity.this, "reset_wifi", "ok");
                        } else {
                            uiHandler.sendEmptyMessage(MSG_SETTING_FAIL);
                        }
                    }
                });
            }

            @Override
            public void onCancel() {

            }
        }).show();
    }

    /**
     * A menu that already carries a firmware version is parsed directly. Otherwise getFwVersion is
     * fetched and the menu is parsed with the reply appended, so its version line joins the other
     * keys. If that request fails or its reply lacks the key, nothing is parsed and the setting
     * dialogs are never built.
     */
    private void requestFirmwareInfo(final String intentData) {
        // This check ignores case, but parseMenuInfo splits only on "FWversion=" and "FWVersion=",
        // so any other spelling passes here and is then skipped by the version block.
        if (intentData.toUpperCase().contains("FWVERSION=")) {
            parseMenuInfo(intentData);
        } else {
            RequestManager.getInstance().getFwVersion(DvrSettingActivity.this, new StringCallback() {
                @Override
                public void onError(Call call, Exception e) {
                    Log.i(TAG, "onError: getFWVersion获取失败");
                }

                @Override
                public void onResponse(final String versionReply) {

                    if (versionReply.toUpperCase().contains("FWVERSION=")) {
                        parseMenuInfo(intentData + versionReply);
                    }
                }
            });
        }
    }

    private void bindWifiNetwork() {
        new ServiceHelper(this).start(true);
    }

    /**
     * Nulling after dismiss makes the next showLoadingDialog build a new dialog.
     */
    private void dismissLoadingDialog() {
        if (loadingDialog != null && loadingDialog.isShowing()) {
            loadingDialog.dismiss();
        }
        loadingDialog = null;
    }

    /**
     * Flicker 0 is 50 Hz and 1 is 60 Hz. This command cancels no heartbeat requests and leaves
     * settingsOpen alone. The dialog stays open until a reply: it closes on an error or an OK
     * reply, while any other reply shows the fail toast and keeps it open.
     */
    private void showVideoHzDialog() {
        flickerNewLevel = flickerLevel;
        flickerDialog = new SettingsDialog(DvrSettingActivity.this, flickerNewLevel, SettingsDialog.TYPE_FREQUENCY, new SettingsDialog.ValueListener() {
            @Override
            public void onValueSelected(int value) {
                // Values other than 0 and 1 are ignored, so the previous pick stays.
                if (value == 0) {
                    flickerNewLevel = 0;
                } else if (value == 1) {
                    flickerNewLevel = 1;
                }

            }
        });
        flickerDialog.setOkListener(new SettingsDialog.OkListener() {
            @Override
            public void onOkClick() {
                RequestManager.getInstance().setFlicker(DvrSettingActivity.this, flickerNewLevel, new StringCallback() {
                    @Override
                    public void onError(Call call, Exception e) {
                        uiHandler.sendEmptyMessage(MSG_SETTING_FAIL);
                        flickerDialog.dismiss();
                    }

                    @Override
                    public void onResponse(String response) {
                        if (response.contains(Command.RESPONSE_OK)) {
                            flickerLevel = flickerNewLevel;
                            if (flickerLevel == 0) {
                                videoHzTv.setText(getResources().getString(R.string.dvr_xhf_video_50hz));
                            } else if (flickerLevel == 1) {
                                videoHzTv.setText(getResources().getString(R.string.dvr_xhf_video_60hz));
                            }
                            uiHandler.sendEmptyMessage(MSG_SETTING_OK);
                            flickerDialog.dismiss();
                        } else {
                            uiHandler.sendEmptyMessage(MSG_SETTING_FAIL);
                        }
                    }
                });
            }
        });
        flickerDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                flickerDialog = null;
            }
        });
        flickerDialog.show();

    }

    /**
     * Built once and reused, so its starting code is the mirrorFlipCode read by the first parse.
     * The dialog closes right after the request is sent. The reply decides the toast and, for the
     * four known codes, the label; mirrorFlipCode itself is not updated.
     */
    private void showMirrorFlipDialog() {
        if (mirrorFlipDialog == null) {
            mirrorFlipDialog = new SettingsDialog(this, mirrorFlipCode, SettingsDialog.TYPE_MIRROR_SWITCH, new SettingsDialog.MirrorListener() {


                @Override
                public void onCodeSelected(final String code) {
                    RequestManager.getInstance().setMirrorFlip(DvrSettingActivity.this, code, new StringCallback() {
                        @Override
                        public void onError(Call call, Exception e) {
                            ToastUtils.show(DvrSettingActivity.this, getString(R.string.rem_modify_car_info_fail), Toast.LENGTH_LONG);

                        }

                        @Override
                        public void onResponse(String response) {
                            if (response.contains(Command.RESPONSE_OK)) {
                                ToastUtils.show(DvrSettingActivity.this, getString(R.string.rem_modify_car_info_success), Toast.LENGTH_LONG);
                                if ("00".equals(code)) {
                                    mirrorFlipTv.setText(getResources().getString(R.string.xhf_udlr));
                                } else if ("01".equals(code)) {
                                    mirrorFlipTv.setText(getResources().getString(R.string.xhf_lr));
                                } else if ("10".equals(code)) {
                                    mirrorFlipTv.setText(getResources().getString(R.string.xhf_ud));
                                } else if ("11".equals(code)) {
                                    mirrorFlipTv.setText(getResources().getString(R.string.xhf_default));
                                }
                            } else {
                                ToastUtils.show(DvrSettingActivity.this, getString(R.string.rem_modify_car_info_fail), Toast.LENGTH_LONG);
                            }
                        }
                    });
                    mirrorFlipDialog.dismiss();
                }
            });
        }
        if (!mirrorFlipDialog.isShowing()) {
            mirrorFlipDialog.show();
        }
    }


    /**
     * Cancel from either confirm dialog dismisses both of them.
     */
    @Override
    public void onCancel() {
        if (formatSdcardDialog != null) {
            formatSdcardDialog.dismiss();
        }
        if (returnDefaultDialog != null) {
            returnDefaultDialog.dismiss();
        }

    }


    /**
     * Reads the menu extra, wires every row to onClick and then picks which rows show from the
     * client and device ids. The findViewById lookups need the layout from initParams. With an
     * empty menu nothing is parsed, so the setting dialogs stay null and most rows open nothing.
     */
    @Override
    protected void initView() {
        // A missing extra gives null, which TextUtils.isEmpty below treats as empty.
        menuInfo = getIntent().getStringExtra(AppConstants.ExtraKeys.MENU_INFO);
        initViews();
        formatSdcardLayout = findViewById(R.id.dvr_format_sdcard_parent);
        formatSdcardLayout.setOnClickListener(this);
        parkGuardLayout = findViewById(R.id.dvr_set_park_guard_parent);
        parkGuardLayout.setOnClickListener(this);
        collideLayout = findViewById(R.id.dvr_set_collide_parent);
        collideLayout.setOnClickListener(this);
        videoRatioLayout = findViewById(R.id.dvr_video_ratio_parent);
        videoRatioLayout.setOnClickListener(this);
        photoSizeLayout = findViewById(R.id.dvr_photo_size_parent);
        photoSizeLayout.setOnClickListener(this);
        soundRecordLayout = findViewById(R.id.dvr_sound_record_parent);
        soundRecordLayout.setOnClickListener(this);
        videoRecordTimeLayout = findViewById(R.id.dvr_video_record_time_parent);
        videoRecordTimeLayout.setOnClickListener(this);
        shutterReleaseLayout = findViewById(R.id.dvr_shutter_release_parent);
        shutterReleaseLayout.setOnClickListener(this);
        timeStampLayout = findViewById(R.id.dvr_time_stamp_parent);
        timeStampLayout.setOnClickListener(this);
        gesturePhotoLayout = findViewById(R.id.dvr_gesture_photo_parent);
        gesturePhotoLayout.setOnClickListener(this);
        warnSoundLayout = findViewById(R.id.dvr_warn_sound_parent);
        warnSoundLayout.setOnClickListener(this);
        returnDefaultLayout = findViewById(R.id.dvr_return_default_parent);
        returnDefaultLayout.setOnClickListener(this);
        resetWifiPasswordLayout = findViewById(R.id.dvr_reset_wifi_password_parent);
        resetWifiPasswordLayout.setOnClickListener(this);
        firmwareVersionLayout = findViewById(R.id.dvr_firmware_version_parent);
        firmwareVersionLayout.setOnClickListener(this);
        RelativeLayout appLayout = findViewById(R.id.app_version_parent);
        appLayout.setOnClickListener(this);
        TextView appVersionTv = findViewById(R.id.app_version_tv2);
        appVersionTv.setText(getAppVersionName());
        videoHzLayout = findViewById(R.id.dvr_video_Hz);
        videoHzLayout.setOnClickListener(this);
        videoHzTv = findViewById(R.id.tv_video_Hz);
        mirrorFlipLayout = findViewById(R.id.dvrMirrorFlip);
        mirrorFlipLayout.setOnClickListener(this);

        timeLapseLayout = findViewById(R.id.dvr_time_lapse_parent);
        timeLapseLayout.setOnClickListener(this);
        timeLapseTv = findViewById(R.id.time_lapse_tv);
        parkGuardTv = findViewById(R.id.park_guard_tv);
        timeLapsePowerOffLayout = findViewById(R.id.dvr_time_lapse_power_off_parent);
        timeLapsePowerOffLayout.setOnClickListener(this);
        timeLapsePowerOffTv = findViewById(R.id.time_lapse_power_off_tv);

        soundSetLayout = findViewById(R.id.dvr_sound_set_parent);
        soundSetLayout.setOnClickListener(this);
        soundSetTv = findViewById(R.id.sound_set_tv);
        mirrorFlipTv = findViewById(R.id.tvMirrorFlip);
        // An exact client id is checked first, then a device id fragment, then two client id
        // fragments, and the last branch is the default; only the first match applies. Rows a
        // branch does not touch keep the visibility from the layout. parseMenuInfo may later
        // change the sound-record, record-time and time-stamp rows again.
        if ("D100_F480_I6_AR".equals(DvrApp.clientId)) {
            collideLayout.setVisibility(View.VISIBLE);
            videoHzLayout.setVisibility(View.VISIBLE);
            timeStampLayout.setVisibility(View.GONE);
            soundRecordLayout.setVisibility(View.VISIBLE);
            soundSetLayout.setVisibility(View.VISIBLE);
            parkGuardLayout.setVisibility(View.GONE);
            timeLapsePowerOffLayout.setVisibility(View.VISIBLE);
            timeLapseLayout.setVisibility(View.VISIBLE);
            resetWifiPasswordLayout.setVisibility(View.GONE);
        } else {
            if (DvrApp.deviceId != null && DvrApp.deviceId.contains("f660x")) {
                collideLayout.setVisibility(View.GONE);
                videoHzLayout.setVisibility(View.GONE);
                timeStampLayout.setVisibility(View.GONE);
                soundRecordLayout.setVisibility(View.VISIBLE);
                soundSetLayout.setVisibility(View.GONE);
                parkGuardLayout.setVisibility(View.GONE);
                timeLapsePowerOffLayout.setVisibility(View.GONE);
                timeLapseLayout.setVisibility(View.GONE);
                resetWifiPasswordLayout.setVisibility(View.VISIBLE);
            } else if (DvrApp.clientId != null && DvrApp.clientId.contains("HP-F920X-HK")) {
                soundRecordLayout.setVisibility(View.GONE);
                videoRatioLayout.setVisibility(View.VISIBLE);
                videoRecordTimeLayout.setVisibility(View.VISIBLE);
                timeStampLayout.setVisibility(View.VISIBLE);
                resetWifiPasswordLayout.setVisibility(View.VISIBLE);
                returnDefaultLayout.setVisibility(View.VISIBLE);
                formatSdcardLayout.setVisibility(View.VISIBLE);
                firmwareVersionLayout.setVisibility(View.VISIBLE);
                collideLayout.setVisibility(View.GONE);
                videoHzLayout.setVisibility(View.GONE);
                soundSetLayout.setVisibility(View.GONE);
                parkGuardLayout.setVisibility(View.GONE);
                timeLapsePowerOffLayout.setVisibility(View.GONE);
                timeLapseLayout.setVisibility(View.GONE);
            } else if (DvrApp.clientId != null && DvrApp.clientId.contains("OL_SSC8629Q_SP32")) {
                collideLayout.setVisibility(View.GONE);
                videoHzLayout.setVisibility(View.GONE);
                timeStampLayout.setVisibility(View.GONE);
                soundRecordLayout.setVisibility(View.VISIBLE);
                soundSetLayout.setVisibility(View.GONE);
                parkGuardLayout.setVisibility(View.GONE);
                timeLapsePowerOffLayout.setVisibility(View.GONE);
                timeLapseLayout.setVisibility(View.GONE);
                resetWifiPasswordLayout.setVisibility(View.VISIBLE);
            } else {
                collideLayout.setVisibility(View.GONE);
                videoHzLayout.setVisibility(View.GONE);
                timeStampLayout.setVisibility(View.VISIBLE);
                soundRecordLayout.setVisibility(View.VISIBLE);
                soundSetLayout.setVisibility(View.GONE);
                parkGuardLayout.setVisibility(View.GONE);
                timeLapsePowerOffLayout.setVisibility(View.GONE);
                timeLapseLayout.setVisibility(View.GONE);
                resetWifiPasswordLayout.setVisibility(View.VISIBLE);
            }

        }
        // Parsing starts here, and it ends by building the setting dialogs.
        if (!TextUtils.isEmpty(menuInfo)) {
            requestFirmwareInfo(menuInfo);
        }
    }

    /**
     * Only sets the layout; initView's findViewById calls need this to have run first.
     */
    @Override
    protected void initParams() {
        setContentView(R.layout.activity_device_settings);

    }

    @Override
    protected void initListener() {

    }

    // The app's version name for its row, or "" when it cannot be read.
    public String getAppVersionName() {
        String appVersionName = "";
        PackageManager manager = this.getPackageManager();
        try {
            PackageInfo info = manager.getPackageInfo(this.getPackageName(), 0);
            appVersionName = info.versionName; // 版本名
            System.out.println("versionName---" + appVersionName);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return appVersionName;
    }

    /**
     * Called at the end of each parseMenuInfo, so every dialog starts from the parsed levels; a
     * second parse replaces these dialogs with new ones. The format and return-default confirm
     * dialogs both report to this activity, and onConfirm tells them apart by pendingAction.
     */
    protected void initSettingDialogs() {
        wifiSsid = PreferenceUtils.getString(DvrSettingActivity.this, "wifi_ssid", "");
        wifiManager = (WifiManager) getApplicationContext().getSystemService(WIFI_SERVICE);
        formatSdcardDialog = new SettingsDialog(DvrSettingActivity.this, null, getString(R.string.dvr_format_sd_really), SettingsDialog.TYPE_FINISH, DvrSettingActivity.this);
        returnDefaultDialog = new SettingsDialog(DvrSettingActivity.this, null, getString(R.string.xhf_return_default_dialog), SettingsDialog.TYPE_FINISH, DvrSettingActivity.this);
        // Park guard: picking updates the level and the label at once. OK sends the level after
        // cancelling heartbeat requests but leaves settingsOpen unchanged.
        parkGuardDialog = new SettingsDialog(DvrSettingActivity.this, parkGuardLevel, SettingsDialog.TYPE_PARK_GUARD, new SettingsDialog.ValueListener() {
            @Override
            public void onValueSelected(int value) {
                parkGuardLevel = value;
                LogUtils.d(parkGuardLevel + "----- park_guard_level");
                if (parkGuardLevel == 0) {
                    parkGuardTv.setText(R.string.xhf_off);
                } else {
                    parkGuardTv.setText(R.string.xhf_on);
                }
            }

        });
        parkGuardDialog.setOkListener(new SettingsDialog.OkListener() {
            @Override
            public void onOkClick() {
                OkHttpUtils.getInstance().cancelTag("heartbeat");
                RequestManager.getInstance().setParkGuard(DvrSettingActivity.this, parkGuardLevel, new StringCallback() {
                    @Override
                    public void onError(Call call, Exception e) {
                        uiHandler.sendEmptyMessage(MSG_SETTING_FAIL);
                    }

                    @Override
                    public void onResponse(String response) {
                        if (response.contains(Command.RESPONSE_OK)) {
                            uiHandler.sendEmptyMessage(MSG_SETTING_OK);
                        } else {
                            uiHandler.sendEmptyMessage(MSG_SETTING_FAIL);
                        }
                    }
                });
                // Each option dialog closes as soon as its request is sent. The callback only
                // posts the result toast, and the label already shows the pick.
                parkGuardDialog.dismiss();
            }
        });
        // Collision levels are 0 off, 1 high, 2 middle and 3 low. parseMenuInfo maps OFF, LEVEL4,
        // LEVEL2 and LEVEL0 onto the same indexes, so the two must change together.
        collideDialog = new SettingsDialog(DvrSettingActivity.this, protectLevel, SettingsDialog.TYPE_PROTECT, new SettingsDialog.ValueListener() {
            @Override
            public void onValueSelected(int value) {
                protectLevel = value;
                LogUtils.d(protectLevel + "-----protect_level ");
                Log.i(TAG, "onRadioListener: protect_level---" + protectLevel);
                if (protectLevel == 1) {
                    gSensorTv.setText(R.string.dvr_set_high);
                } else if (protectLevel == 2) {
                    gSensorTv.setText(R.string.dvr_set_middle);
                } else if (protectLevel == 3) {
                    gSensorTv.setText(R.string.dvr_set_low);
                } else if (protectLevel == 0) {
                    gSensorTv.setText(R.string.xhf_off);
                }
            }

        });
        collideDialog.setOkListener(new SettingsDialog.OkListener() {
            @Override
            public void onOkClick() {
                OkHttpUtils.getInstance().cancelTag("heartbeat");
                DvrApp.settingsOpen = false;
                RequestManager.getInstance().setGSensor(DvrSettingActivity.this, protectLevel, new StringCallback() {
                    @Override
                    public void onAfter() {
                        super.onAfter();
                        DvrApp.settingsOpen = true;
                    }

                    @Override
                    public void onError(Call call, Exception e) {
                        uiHandler.sendEmptyMessage(MSG_SETTING_FAIL);
                    }

                    @Override
                    public void onResponse(String response) {
                        if (response.contains(Command.RESPONSE_OK)) {
                            uiHandler.sendEmptyMessage(MSG_SETTING_OK);
                        } else {
                            uiHandler.sendEmptyMessage(MSG_SETTING_FAIL);
                        }
                    }
                });
                collideDialog.dismiss();
            }
        });
        // Only stores the choice; the label changes in sendVideoResolution, once the device has
        // accepted it.
        videoRatioDialog = new SettingsDialog(DvrSettingActivity.this, videoResolutionLevel, SettingsDialog.TYPE_RATIO, new SettingsDialog.ValueListener() {
            @Override
            public void onValueSelected(int value) {
                videoResolutionLevel = value;
                LogUtils.d(videoResolutionLevel + "-----video_level ");
            }

        });
        videoRatioDialog.setOkListener(new SettingsDialog.OkListener() {
            @Override
            public void onOkClick() {
                OkHttpUtils.getInstance().cancelTag("heartbeat");
                DvrApp.settingsOpen = false;
                // The dialog closes before any request. For level 14 or 20 on one client id, the
                // rear status is read first: "Camera.Menu.RearStarus=ON" in the reply blocks the
                // change with a toast, and any other OK reply sends it. Each path that does not
                // call sendVideoResolution restores settingsOpen itself.
                if (videoRatioDialog != null) {
                    videoRatioDialog.dismiss();
                }
                if ((videoResolutionLevel == 14 || videoResolutionLevel == 20) && "AE-DC4328-K5".equals(DvrApp.clientId)) {
                    RequestManager.getInstance().getRearStatus(DvrSettingActivity.this, new StringCallback() {
                        @Override
                        public void onError(Call call, Exception e) {
                            Log.i(TAG, "onError: 获取后拉状态异常---" + e.getMessage());
                            DvrApp.settingsOpen = true;
                        }

                        @Override
                        public void onResponse(String response) {
                            Log.i(TAG, "onResponse: 后拉状态---" + response);
                            if (response.contains(Command.RESPONSE_OK)) {
                                if (response.contains("Camera.Menu.RearStarus=ON")) {
                                    DvrApp.settingsOpen = true;
                                    ToastUtils.show(DvrSettingActivity.this, getString(R.string.xhf_reception), Toast.LENGTH_LONG);
                                } else {
                                    sendVideoResolution();
                                }
                            } else {
                                DvrApp.settingsOpen = true;
                            }
                        }
                    });
                } else {
                    sendVideoResolution();
                }
            }
        });
        photoSizeDialog = new SettingsDialog(DvrSettingActivity.this, imageSizeLevel, SettingsDialog.TYPE_IMAGE_SIZE, new SettingsDialog.ValueListener() {
            @Override
            public void onValueSelected(int value) {
                imageSizeLevel = value;
                LogUtils.d(imageSizeLevel + "-----image_size_level ");
                Log.i(TAG, "onRadioListener: image_size_level---" + imageSizeLevel);
                // Value 5 shows 2MP and 4 shows 3MP. Any other value, such as the 3 that
                // parseMenuInfo uses for 5MP, shows 5MP.
                photoSizeTv.setText(value == 5 ? R.string.image_size_2mp : value == 4 ? R.string.image_size_3mp : R.string.image_size_5mp);
            }

        });
        photoSizeDialog.setOkListener(new SettingsDialog.OkListener() {
            @Override
            public void onOkClick() {
                OkHttpUtils.getInstance().cancelTag("heartbeat");
                DvrApp.settingsOpen = false;
                RequestManager.getInstance().setImageSize(DvrSettingActivity.this, imageSizeLevel, new StringCallback() {
                    @Override
                    public void onAfter() {
                        super.onAfter();
                        DvrApp.settingsOpen = true;

                    }

                    @Override
                    public void onError(Call call, Exception e) {
                        uiHandler.sendEmptyMessage(MSG_SETTING_FAIL);
                        Log.i(TAG, "onError: image size exception---" + e.getMessage());
                    }

                    @Override
                    public void onResponse(String response) {
                        Log.i(TAG, "onResponse: image response---" + response);
                        if (response.contains(Command.RESPONSE_OK)) {
                            uiHandler.sendEmptyMessage(MSG_SETTING_OK);
                        } else {
                            uiHandler.sendEmptyMessage(MSG_SETTING_FAIL);
                        }
                    }
                });
                photoSizeDialog.dismiss();
            }
        });
        // Sound record, warn sound, shutter and gesture photo are on/off settings with 0 off and 1
        // on. The label follows the pick before the device answers, and the reply only picks the
        // toast.
        soundRecordDialog = new SettingsDialog(DvrSettingActivity.this, soundLevel, SettingsDialog.TYPE_SOUND_RECORD, new SettingsDialog.ValueListener() {
            @Override
            public void onValueSelected(int value) {
                soundLevel = value;
                Log.i(TAG, "onRadioListener: sound_level---" + soundLevel);
                if (soundLevel == 0) {
                    soundRecordTv.setText(R.string.xhf_off);
                } else if (soundLevel == 1) {
                    soundRecordTv.setText(R.string.xhf_on);
                }
            }

        });
        soundRecordDialog.setOkListener(new SettingsDialog.OkListener() {
            @Override
            public void onOkClick() {
                OkHttpUtils.getInstance().cancelTag("heartbeat");
                DvrApp.settingsOpen = false;
                RequestManager.getInstance().setSoundRecord(DvrSettingActivity.this, soundLevel, new StringCallback() {
                    @Override
                    public void onAfter() {
                        super.onAfter();
                        DvrApp.settingsOpen = true;

                    }

                    @Override
                    public void onError(Call call, Exception e) {
                        uiHandler.sendEmptyMessage(MSG_SETTING_FAIL);
                        Log.i(TAG, "onError: sound record exception---" + e.getMessage());
                    }

                    @Override
                    public void onResponse(String response) {
                        Log.i(TAG, "onResponse: sound record response---" + response);
                        if (response.contains(Command.RESPONSE_OK)) {
                            uiHandler.sendEmptyMessage(MSG_SETTING_OK);
                        } else {
                            uiHandler.sendEmptyMessage(MSG_SETTING_FAIL);
                        }
                    }
                });
                soundRecordDialog.dismiss();
            }
        });
        warnSoundDialog = new SettingsDialog(DvrSettingActivity.this, warnSoundLevel, SettingsDialog.TYPE_WARN_SOUND, new SettingsDialog.ValueListener() {
            @Override
            public void onValueSelected(int value) {
                warnSoundLevel = value;
                Log.i(TAG, "onRadioListener: warn_sound_level---" + warnSoundLevel);
                if (warnSoundLevel == 0) {
                    warnSoundTv.setText(R.string.xhf_off);
                } else if (warnSoundLevel == 1) {
                    warnSoundTv.setText(R.string.xhf_on);
                }
            }

        });
        warnSoundDialog.setOkListener(new SettingsDialog.OkListener() {
            @Override
            public void onOkClick() {
                OkHttpUtils.getInstance().cancelTag("heartbeat");
                DvrApp.settingsOpen = false;
                RequestManager.getInstance().setWarnSound(DvrSettingActivity.this, warnSoundLevel, new StringCallback() {
                    @Override
                    public void onAfter() {
                        super.onAfter();
                        DvrApp.settingsOpen = true;
                    }

                    @Override
                    public void onError(Call call, Exception e) {
                        uiHandler.sendEmptyMessage(MSG_SETTING_FAIL);
                        Log.i(TAG, "onError: warn sound exception---" + e.getMessage());
                    }

                    @Override
                    public void onResponse(String response) {
                        Log.i(TAG, "onResponse: warn sound response---" + response);
                        if (response.contains(Command.RESPONSE_OK)) {
                            uiHandler.sendEmptyMessage(MSG_SETTING_OK);
                        } else {
                            uiHandler.sendEmptyMessage(MSG_SETTING_FAIL);
                        }
                    }
                });
                warnSoundDialog.dismiss();
            }
        });
        // Clip length indexes 0 to 3 stand for 30 s and 1, 2 and 3 min, the same order
        // parseMenuInfo reads from VideoClipTime=.
        videoRecordTimeDialog = new SettingsDialog(DvrSettingActivity.this, videoLengthLevel, SettingsDialog.TYPE_VIDEO_LENGTH, new SettingsDialog.ValueListener() {
            @Override
            public void onValueSelected(int value) {
                videoLengthLevel = value;
                Log.i(TAG, "onRadioListener: video_length_level---" + videoLengthLevel);
                if (videoLengthLevel == 0) {
                    videoRecordTimeTv.setText(R.string.xhf_30sec);
                } else if (videoLengthLevel == 1) {
                    videoRecordTimeTv.setText(R.string.xhf_1min);
                } else if (videoLengthLevel == 2) {
                    videoRecordTimeTv.setText(R.string.xhf_2min);
                } else if (videoLengthLevel == 3) {
                    videoRecordTimeTv.setText(R.string.xhf_3min);
                }
            }

        });
        videoRecordTimeDialog.setOkListener(new SettingsDialog.OkListener() {
            @Override
            public void onOkClick() {
                OkHttpUtils.getInstance().cancelTag("heartbeat");
                DvrApp.settingsOpen = false;
                RequestManager.getInstance().setVideoClipTime(DvrSettingActivity.this, videoLengthLevel, new StringCallback() {
                    @Override
                    public void onAfter() {
                        super.onAfter();
                        DvrApp.settingsOpen = true;

                    }

                    @Override
                    public void onError(Call call, Exception e) {
                        uiHandler.sendEmptyMessage(MSG_SETTING_FAIL);
                        Log.i(TAG, "onError: video length exception---" + e.getMessage());
                    }

                    @Override
                    public void onResponse(String response) {
                        Log.i(TAG, "onResponse: video length response---" + response);
                        if (response.contains(Command.RESPONSE_OK)) {
                            uiHandler.sendEmptyMessage(MSG_SETTING_OK);
                        } else {
                            uiHandler.sendEmptyMessage(MSG_SETTING_FAIL);
                        }
                    }
                });
                videoRecordTimeDialog.dismiss();
            }
        });
        shutterReleaseDialog = new SettingsDialog(DvrSettingActivity.this, shutterLevel, SettingsDialog.TYPE_SHUTTER_SOUND, new SettingsDialog.ValueListener() {
            @Override
            public void onValueSelected(int value) {
                shutterLevel = value;
                Log.i(TAG, "onRadioListener: shutter_level---" + shutterLevel);
                if (shutterLevel == 0) {
                    shutterReleaseTv.setText(R.string.xhf_off);
                } else if (shutterLevel == 1) {
                    shutterReleaseTv.setText(R.string.xhf_on);
                }
            }

        });
        shutterReleaseDialog.setOkListener(new SettingsDialog.OkListener() {
            @Override
            public void onOkClick() {
                OkHttpUtils.getInstance().cancelTag("heartbeat");
                DvrApp.settingsOpen = false;
                RequestManager.getInstance().setSnapSound(DvrSettingActivity.this, shutterLevel, new StringCallback() {
                    @Override
                    public void onAfter() {
                        super.onAfter();
                        DvrApp.settingsOpen = true;

                    }

                    @Override
                    public void onError(Call call, Exception e) {
                        uiHandler.sendEmptyMessage(MSG_SETTING_FAIL);
                        Log.i(TAG, "onError: photo shutter exception---" + e.getMessage());
                    }

                    @Override
                    public void onResponse(String response) {
                        Log.i(TAG, "onResponse: photo shutter response---" + response);
                        if (response.contains(Command.RESPONSE_OK)) {
                            uiHandler.sendEmptyMessage(MSG_SETTING_OK);
                        } else {
                            uiHandler.sendEmptyMessage(MSG_SETTING_FAIL);
                        }
                    }
                });
                shutterReleaseDialog.dismiss();
            }
        });
        // Index 2 has its own label here, but parseMenuInfo only ever sets 0 or 1 from RecStamp=.
        timeStampDialog = new SettingsDialog(DvrSettingActivity.this, timeStampLevel, SettingsDialog.TYPE_TIME_STAMP, new SettingsDialog.ValueListener() {
            @Override
            public void onValueSelected(int value) {
                timeStampLevel = value;
                Log.i(TAG, "onRadioListener: time_stamp_level---" + timeStampLevel);
                if (timeStampLevel == 0) {
                    timeStampTv.setText(R.string.xhf_off);
                } else if (timeStampLevel == 1) {
                    timeStampTv.setText(R.string.xhf_on);
                } else if (timeStampLevel == 2) {
                    timeStampTv.setText(R.string.xhf_data_type);
                }
            }

        });
        timeStampDialog.setOkListener(new SettingsDialog.OkListener() {
            @Override
            public void onOkClick() {
                OkHttpUtils.getInstance().cancelTag("heartbeat");
                DvrApp.settingsOpen = false;
                RequestManager.getInstance().setTimeStamp(DvrSettingActivity.this, timeStampLevel, new StringCallback() {
                    @Override
                    public void onAfter() {
                        super.onAfter();
                        DvrApp.settingsOpen = true;

                    }

                    @Override
                    public void onError(Call call, Exception e) {
                        uiHandler.sendEmptyMessage(MSG_SETTING_FAIL);
                        Log.i(TAG, "onError: time stamp exception---" + e.getMessage());
                    }

                    @Override
                    public void onResponse(String response) {
                        Log.i(TAG, "onResponse: time stamp response---" + response);
                        if (response.contains(Command.RESPONSE_OK)) {
                            uiHandler.sendEmptyMessage(MSG_SETTING_OK);
                        } else {
                            uiHandler.sendEmptyMessage(MSG_SETTING_FAIL);
                        }
                    }
                });
                timeStampDialog.dismiss();
            }
        });
        gesturePhotoDialog = new SettingsDialog(DvrSettingActivity.this, gesturePhotoLevel, SettingsDialog.TYPE_GESTURE_PHOTO, new SettingsDialog.ValueListener() {
            @Override
            public void onValueSelected(int value) {
                gesturePhotoLevel = value;
                Log.i(TAG, "onRadioListener: gesture_photo_level---" + gesturePhotoLevel);
                if (gesturePhotoLevel == 0) {
                    gesturePhotoTv.setText(R.string.xhf_off);
                } else if (gesturePhotoLevel == 1) {
                    gesturePhotoTv.setText(R.string.xhf_on);
                }
            }

        });
        gesturePhotoDialog.setOkListener(new SettingsDialog.OkListener() {
            @Override
            public void onOkClick() {
                OkHttpUtils.getInstance().cancelTag("heartbeat");
                DvrApp.settingsOpen = false;
                RequestManager.getInstance().setGesturePhoto(DvrSettingActivity.this, gesturePhotoLevel, new StringCallback() {
                    @Override
                    public void onAfter() {
                        super.onAfter();
                        DvrApp.settingsOpen = true;
                    }

                    @Override
                    public void onError(Call call, Exception e) {
                        uiHandler.sendEmptyMessage(MSG_SETTING_FAIL);
                        Log.i(TAG, "onError: gesture photo exception---" + e.getMessage());
                    }

                    @Override
                    public void onResponse(String response) {
                        Log.i(TAG, "onResponse: gesture photo  response---" + response);
                        if (response.contains(Command.RESPONSE_OK)) {
                            uiHandler.sendEmptyMessage(MSG_SETTING_OK);
                        } else {
                            uiHandler.sendEmptyMessage(MSG_SETTING_FAIL);
                        }
                    }
                });
                gesturePhotoDialog.dismiss();
            }
        });

        // The non-clickable progress dialog shared by the format and return-default flows;
        // onConfirm changes its message with setMessageTextIfPresent.
        progressDialog = new SettingsDialog(DvrSettingActivity.this, null, getString(R.string.dvr_sdcard_format_msg), SettingsDialog.TYPE_NO_CLICK_LOAD, null);
        // Stores "m_setting" under "c_model" in the app-wide preferences each time the dialogs are
        // built.
        PreferenceUtils.putString(DvrApp.getInstance().getApplicationContext(), "c_model", "m_setting");

        // The volume dialog stays open until the reply. On success it shows the number itself as
        // the label, and it changes neither the heartbeat tag nor settingsOpen.
        soundSetDialog = new SettingsDialog(DvrSettingActivity.this, volumeLevel, SettingsDialog.TYPE_VOLUME, new SettingsDialog.ValueListener() {
            @Override
            public void onValueSelected(int value) {
                volumeLevel = value;
            }
        });
        soundSetDialog.setOkListener(new SettingsDialog.OkListener() {
            @Override
            public void onOkClick() {
                RequestManager.getInstance().setVolume(DvrSettingActivity.this, volumeLevel, new StringCallback() {
                    @Override
                    public void onError(Call call, Exception e) {
                        soundSetDialog.dismiss();
                        uiHandler.sendEmptyMessage(MSG_SETTING_FAIL);
                    }

                    @Override
                    public void onResponse(String response) {
                        if (response.contains(Command.RESPONSE_OK)) {
                            soundSetTv.setText("" + volumeLevel);
                            uiHandler.sendEmptyMessage(MSG_SETTING_OK);
                        } else {
                            uiHandler.sendEmptyMessage(MSG_SETTING_FAIL);
                        }
                        soundSetDialog.dismiss();
                    }
                });
            }
        });


    }

    /**
     * Each setting is read by splitting the whole text on its key and taking the first line after
     * it. A missing key, or a value no branch knows, leaves that field and its label as they were;
     * SoundRecord is the one key whose absence changes the view. Splits are case-sensitive. The
     * firmware block runs first because productInfo, set there, chooses the VideoRes table.
     */
    private void parseMenuInfo(String config) {
        String[] arr;
        String version = "";

        // Two spellings of the key are tried in turn, and the first one found is used.
        arr = config.split("FWversion=");
        if (arr.length < 2) {
            arr = config.split("FWVersion=");
        }
        String versionLine = "";
        // arr[1] holds all the text after the key, so the first piece of the "\n" split is the
        // version line alone.
        if (arr.length > 1) {
            String[] lines = arr[1].split("\n");
            versionLine = lines[0];
            String[] versionFields = lines[0].split(":");
            // The whole version line, before it is split on ':', is saved as "product_info".
            PreferenceUtils.putString(DvrSettingActivity.this, "product_info", versionLine);
            if (versionFields.length >= 1) {
                // The last ':' field is kept, so for "X:V1.0$..." the version is the text after
                // the final colon; a line with no colon is kept whole.
                version = versionFields[versionFields.length - 1];
                Log.i(TAG, "onResponse: 版本信息---" + version);
                // '$' is a regex anchor, so it is escaped. When there is no '$', '@' is tried as
                // the separator. Example: "X:V1.0$AB05CDEFG3" gives version "V1.0$AB05CDEFG3" and the
                // parts ["V1.0", "AB05CDEFG3"].
                String[] versionParts = version.split("\\$");
                if (versionParts.length <= 1) {
                    versionParts = version.split("@");
                }
                if (versionParts.length >= 2) {
                    Log.i(TAG, "getMenuInfo2: tmp02长度---" + versionParts.length);
                    Log.i(TAG, "getMenuInfo2: ---" + versionParts[0]);
                    Log.i(TAG, "getMenuInfo2: ---" + versionParts[1]);
                    String versionSuffix = versionParts[1];
                    String productCode = null;
                    // Continuing the example, the suffix "AB05CDEFG3" gives "05" from characters 2
                    // and 3, so productInfo is "05" and DvrApp.currentMode becomes 5. Codes other
                    // than 00, 05, 09, 10 and 11 leave currentMode as it was but still set
                    // productInfo.
                    if (versionSuffix != null && versionSuffix.length() >= 4) {
                        productCode = versionSuffix.substring(2, 4);
                        productInfo = versionSuffix.substring(2, 4);
                        Log.i(TAG, "getMenuInfo2: productCode---" + versionSuffix.substring(2, 4));
                        if (!TextUtils.isEmpty(productCode) && productCode.equals("00")) {
                            DvrApp.currentMode = 0;
                            Log.i(TAG, "onResponse: 版本信息video_level---" + videoResolutionLevel);
                        } else if (!TextUtils.isEmpty(productCode) && productCode.equals("05")) {
                            DvrApp.currentMode = 5;
                            Log.i(TAG, "onResponse: 版本信息video_level---" + videoResolutionLevel);
                        } else if (productCode.equals("09")) {
                            DvrApp.currentMode = 9;
                        } else if (productCode.equals("10")) {
                            DvrApp.currentMode = 10;
                        } else if (productCode.equals("11")) {
                            DvrApp.currentMode = 11;
                        }
                    }
                    // Character 9 of the suffix sets the record-time row. In the example it is
                    // '3', so the row is hidden; any other character shows it. Suffixes shorter
                    // than ten characters leave the row alone.
                    if (versionSuffix != null && versionSuffix.length() >= 10) {
                        if (String.valueOf(versionSuffix.charAt(9)).equals("3")) {
                            videoRecordTimeLayout.setVisibility(View.GONE);
                        } else {
                            videoRecordTimeLayout.setVisibility(View.VISIBLE);
                        }
                    }
                    // Only the part before the separator, "V1.0" in the example, is shown as the
                    // firmware version.
                    firmwareVersionTv.setText(versionParts[0]);
                } else {
                    // Without a separator, productInfo falls back to "00", currentMode becomes 0
                    // only when the version contains "CN", and the whole version is shown.
                    Log.i(TAG, "onResponse: 版本信息---" + version);
                    if (!TextUtils.isEmpty(version) && version.contains("CN")) {
                        DvrApp.currentMode = 0;
                        Log.i(TAG, "onResponse: 版本信息video_level---" + videoResolutionLevel);
                    }
                    productInfo = "00";
                    firmwareVersionTv.setText(version);
                }
            } else {
                productInfo = "00";
            }
            String lastPart = versionFields[versionFields.length - 1];
        }
        // The VideoRes value maps to videoResolutionLevel. These levels must match the labels in
        // sendVideoResolution and the options of the dialog built with them. Device id checks come
        // first; otherwise productInfo picks the table, so the same text can give different
        // levels. Example: "1080P30" gives 12 under "09", 15 under "00" (16 for f730c devices) and
        // 4 under "05". A menu without VideoRes leaves the level and its label as they are.
        arr = config.split("VideoRes=");

        // The device id fragments are checked before productInfo. These tests, and those below,
        // look at all the text after "VideoRes=", not only its line, and the contains tests in
        // this branch keep case. Device ids with "_CN" recognise only the 30 fps 1080P and 720P
        // HDR values.
        if (arr.length > 1 && DvrApp.deviceId != null && (DvrApp.deviceId.contains("f660") || DvrApp.deviceId.contains("f650")
                || DvrApp.deviceId.contains("f560"))) {
            if (DvrApp.deviceId.contains("_CN")) {
                // 1080P30fpsHDR maps to 0 and 720P30HDR to 18. Level 18 has the same label as
                // level 2 but its own branch in sendVideoResolution.
                if (arr[1].contains("1080P30fpsHDR")) {
                    videoResolutionLevel = 0;
                    videoResolutionTv.setText(R.string.xhf_1080p);
                } else if (arr[1].contains("720P30HDR")) {
                    videoResolutionLevel = 18;
                    videoResolutionTv.setText(R.string.xhf_720p);
                }
            } else {
                if (arr[1].contains("1080P30fpsHDR")) {
                    videoResolutionLevel = 0;
                    videoResolutionTv.setText(R.string.xhf_1080p);
                } else if (arr[1].contains("1080P27.5fpsHDR")) {
                    videoResolutionLevel = 1;
                    videoResolutionTv.setText("1080P 27.5fps HDR");
                } else if (arr[1].contains("720P30HDR")) {
                    videoResolutionLevel = 18;
                    videoResolutionTv.setText(R.string.xhf_720p);
                } else if (arr[1].contains("720P27.5fpsHDR")) {
                    videoResolutionLevel = 3;
                    videoResolutionTv.setText("720P 27.5fps HDR");
                }
            }

        } else if (arr.length > 1) {
            if ("09".equals(productInfo)) {
                // Upper-casing makes these tests ignore case, and larger sizes are tested first,
                // so "2160p30fps" gives 14 even though it is written in lower case.
                if (arr[1].toUpperCase().contains("2160P30FPS")) {
                    videoResolutionLevel = 14;
                    videoResolutionTv.setText(R.string.xhf_2160p_30_fps);
                } else if (arr[1].toUpperCase().contains("1440P30FPS")) {
                    videoResolutionLevel = 13;
                    videoResolutionTv.setText(R.string.xhf_1440p_30_fps);
                } else if (arr[1].toUpperCase().contains("1080P30")) {
                    videoResolutionLevel = 12;
                    videoResolutionTv.setText(R.string.xhf_1080_30_fps);
                }
            } else if ("00".equals(productInfo)) {
                // Under "00" the device id test comes first, then one client id that also needs
                // the FPS spelling; every other device gets 15 for 1080P30 and 5 for 720P30.
                if (arr[1].toUpperCase().contains("1080P30")) {
                    if (DvrApp.deviceId != null && DvrApp.deviceId.contains("f730c")) {
                        videoResolutionLevel = 16;
                        videoResolutionTv.setText(R.string.xhf_1080p_f730c);
                    } else if ("D100_F480_I6_AR".equals(DvrApp.clientId) && arr[1].toUpperCase().contains("1080P30FPS")) {
                        videoResolutionLevel = 12;
                        videoResolutionTv.setText(R.string.xhf_1080_30_fps);
                    } else {
                        videoResolutionLevel = 15;
                        videoResolutionTv.setText(R.string.xhf_fhd);
                    }
                } else if (arr[1].toUpperCase().contains("720P30")) {
                    if (DvrApp.deviceId != null && DvrApp.deviceId.contains("f730c")) {
                        videoResolutionLevel = 17;
                        videoResolutionTv.setText(R.string.xhf_720p_f730c);
                    } else if ("D100_F480_I6_AR".equals(DvrApp.clientId) && arr[1].toUpperCase().contains("720P30FPS")) {
                        videoResolutionLevel = 19;
                        videoResolutionTv.setText(R.string.xhf_720p_mizhi);
                    } else {
                        videoResolutionLevel = 5;
                        videoResolutionTv.setText(R.string.xhf_hd);
                    }
                }
            } else if ("05".equals(productInfo)) {
                if (arr[1].toUpperCase().contains("1080P30")) {
                    videoResolutionLevel = 4;
                    videoResolutionTv.setText(R.string.xhf_shd);
                } else if (arr[1].toUpperCase().contains("720P30")) {
                    videoResolutionLevel = 5;
                    videoResolutionTv.setText(R.string.xhf_hd);
                }
            } else if ("11".equals(productInfo)) {
                if (arr[1].contains("1080P30fpsHDR")) {
                    videoResolutionLevel = 0;
                    videoResolutionTv.setText(R.string.xhf_1080p);
                } else if (arr[1].contains("1080P27.5fpsHDR")) {
                    videoResolutionLevel = 1;
                    videoResolutionTv.setText("1080P 27.5fps HDR");
                } else if (arr[1].contains("720P30fpsHDR")) {
                    videoResolutionLevel = 2;
                    videoResolutionTv.setText(R.string.xhf_720p);
                } else if (arr[1].contains("720P27.5fpsHDR")) {
                    videoResolutionLevel = 3;
                    videoResolutionTv.setText("720P 27.5fps HDR");
                }
            } else if ("13".equals(productInfo)) {
                if (arr[1].toUpperCase().contains("2160P30FPS")) {
                    videoResolutionLevel = 20;
                    videoResolutionTv.setText("2160P");
                } else if (arr[1].toUpperCase().contains("1440P30FPS")) {
                    videoResolutionLevel = 21;
                    videoResolutionTv.setText("1440P");
                } else if (arr[1].toUpperCase().contains("1080P30FPS")) {
                    videoResolutionLevel = 22;
                    videoResolutionTv.setText("1080P");
                }
            } else if ("23".equals(productInfo)) {
                if ("OL_SSC8629Q_SP32".equals(DvrApp.clientId)) {
                    if (arr[1].toUpperCase().contains("1440P30FPS")) {
                        videoResolutionLevel = 13;
                        videoResolutionTv.setText("2560x1440 30fps HDR");
                    } else if (arr[1].toUpperCase().contains("1080P60FPS")) {
                        // 1080P60FPS is tested before 1080P30FPS and gives level 23. One client id
                        // gets fixed text that matches sendVideoResolution.
                        videoResolutionLevel = 23;
                        videoResolutionTv.setText("1920x1080 60fps HDR");
                    } else if (arr[1].toUpperCase().contains("1080P30FPS")) {
                        videoResolutionLevel = 12;
                        videoResolutionTv.setText("1920x1080 30fps HDR");
                    }
                } else {
                    if (arr[1].toUpperCase().contains("1440P30FPS")) {
                        videoResolutionLevel = 13;
                        videoResolutionTv.setText(R.string.xhf_1440p_30_fps);
                    } else if (arr[1].toUpperCase().contains("1080P60FPS")) {
                        videoResolutionLevel = 23;
                        videoResolutionTv.setText(R.string.xhf_1080p_60);
                    } else if (arr[1].toUpperCase().contains("1080P30FPS")) {
                        videoResolutionLevel = 12;
                        videoResolutionTv.setText(R.string.xhf_1080_30_fps);
                    }
                }

            }
        }

        // The full key prefix is part of this split. LEVEL4 maps to index 1, LEVEL2 to 2 and
        // LEVEL0 to 3, matching the collision dialog's high, middle and low. Other levels, such as
        // LEVEL1, leave protectLevel as it was.
        arr = config.split("Camera.Menu.GSensor=");
        String level;
        if (arr.length > 1) {
            String[] lines = arr[1].split("\n");
            level = lines[0];
            if (level.contains("OFF")) {
                protectLevel = 0;
                gSensorTv.setText(R.string.xhf_off);
            } else if (level.contains("LEVEL4")) {
                protectLevel = 1;
                gSensorTv.setText(R.string.dvr_set_high);
            } else if (level.contains("LEVEL2")) {
                protectLevel = 2;
                gSensorTv.setText(R.string.dvr_set_middle);
            } else if (level.contains("LEVEL0")) {
                protectLevel = 3;
                gSensorTv.setText(R.string.dvr_set_low);
            }
        }

        // ParkingMonitor= is tried only when ParkingGuard= is absent. OFF or DISABLE gives 0, and
        // ON or ENABLE gives 1.
        arr = config.split("ParkingGuard=");
        LogUtils.d("------park_guard_level====>Size:" + arr.length);
        if (arr.length <= 1) {
            arr = config.split("ParkingMonitor=");
        }
        if (arr.length > 1) {
            String[] lines = arr[1].split("\n");
            level = lines[0];
            if (level.contains("OFF") || level.contains("DISABLE")) {//停车监控
                parkGuardLevel = 0;
                parkGuardTv.setText(R.string.xhf_off);
            } else if (level.contains("ON") || level.contains("ENABLE")) {
                parkGuardLevel = 1;
                parkGuardTv.setText(R.string.xhf_on);
            }
        }
        LogUtils.d(parkGuardLevel + "----" + protectLevel + "----" + videoResolutionLevel);
        arr = config.split("GesturePhoto=");
        if (arr.length > 1) {
            String[] lines = arr[1].split("\n");
            level = lines[0];
            if (level.contains("ON")) {
                gesturePhotoLevel = 1;
                gesturePhotoTv.setText(R.string.xhf_on);
            } else if (level.contains("OFF")) {
                gesturePhotoLevel = 0;
                gesturePhotoTv.setText(R.string.xhf_off);
            }
        }
        arr = config.split("WarnSound=");
        if (arr.length > 1) {
            String[] lines = arr[1].split("\n");
            level = lines[0];
            if (level.contains("ON")) {
                warnSoundLevel = 1;
                warnSoundTv.setText(R.string.xhf_on);
            } else if (level.contains("OFF")) {
                warnSoundLevel = 0;
                warnSoundTv.setText(R.string.xhf_off);
            }
        }
        // 2MP is 5, 3MP is 4, 5MP is 3, and other sizes leave the level and its label unchanged.
        arr = config.split("ImageRes=");
        if (arr.length > 1) {
            String[] lines = arr[1].split("\n");
            level = lines[0];
            if (level.contains("2MP")) {
                imageSizeLevel = 5;
                photoSizeTv.setText(R.string.image_size_2mp);
            } else if (level.contains("3MP")) {
                imageSizeLevel = 4;
                photoSizeTv.setText(R.string.image_size_3mp);
            } else if (level.contains("5MP")) {
                imageSizeLevel = 3;
                photoSizeTv.setText(R.string.image_size_5mp);
            }
        }
        // No SoundRecord key, or an UNKNOWN value, hides the row, while ON or OFF shows it again,
        // overriding what initView chose.
        arr = config.split("SoundRecord=");
        if (arr.length > 1) {
            String[] lines = arr[1].split("\n");
            level = lines[0];
            if (level.contains("ON")) {
                soundLevel = 1;
                soundRecordTv.setText(R.string.xhf_on);
                soundRecordLayout.setVisibility(View.VISIBLE);
            } else if (level.contains("OFF")) {
                soundLevel = 0;
                soundRecordTv.setText(R.string.xhf_off);
                soundRecordLayout.setVisibility(View.VISIBLE);
            } else if (level.contains("UNKNOWN")) {
                soundRecordLayout.setVisibility(View.GONE);
            }
        } else {
            soundRecordLayout.setVisibility(View.GONE);
        }


        arr = config.split("VideoClipTime=");
        if (arr.length > 1) {
            String[] lines = arr[1].split("\n");
            level = lines[0];
            if (level.contains("30SEC")) {
                videoLengthLevel = 0;
                videoRecordTimeTv.setText(R.string.xhf_30sec);
            } else if (level.contains("1MIN")) {
                videoLengthLevel = 1;
                videoRecordTimeTv.setText(R.string.xhf_1min);
            } else if (level.contains("2MIN")) {
                videoLengthLevel = 2;
                videoRecordTimeTv.setText(R.string.xhf_2min);
            } else if (level.contains("3MIN")) {
                videoLengthLevel = 3;
                videoRecordTimeTv.setText(R.string.xhf_3min);
            }
        }
        arr = config.split("SnapSound=");
        if (arr.length > 1) {
            String[] lines = arr[1].split("\n");
            level = lines[0];
            if (level.contains("ON")) {
                shutterLevel = 1;
                shutterReleaseTv.setText(R.string.xhf_on);
            } else if (level.contains("OFF")) {
                shutterLevel = 0;
                shutterReleaseTv.setText(R.string.xhf_off);
            }
        }

        arr = config.split("RecStamp=");

        String recStamp;
        if (arr.length > 1) {
            String[] lines = arr[1].split("\n");
            recStamp = lines[0];
            // ON, or exactly DATE or DATELOGO in any case, counts as on (1), and OFF gives 0. The
            // row is also made visible, but only while WifiUtils reports a connection.
            if (recStamp.contains("ON") || recStamp.toUpperCase().equals("DATE") || recStamp.toUpperCase().equals("DATELOGO")) {
                timeStampLevel = 1;
                timeStampTv.setText(R.string.xhf_on);
            } else if (recStamp.contains("OFF")) {
                timeStampLevel = 0;
                timeStampTv.setText(R.string.xhf_off);
            }
            if (WifiUtils.isConnected(DvrSettingActivity.this)) {
                timeStampLayout.setVisibility(View.VISIBLE);
            }
        }

        // The device's Wi-Fi password is saved under "wifi_pwd" so the reset dialog can prefill
        // it.
        arr = config.split("PWD=");
        if (arr.length > 1) {
            String[] lines = arr[1].split("\n");
            Log.i(TAG, "onResponse: old passcode read");
            wifiPwd = lines[0];
            PreferenceUtils.putString(DvrSettingActivity.this, "wifi_pwd", wifiPwd);
        }
        arr = config.split("Flicker=");
        String flicker;
        if (arr.length > 1) {
            String[] lines = arr[1].split("\n");
            flicker = lines[0];
            // 50Hz is tested before 60Hz. The label here is fixed text, while showVideoHzDialog
            // uses string resources.
            if (flicker.toUpperCase().contains("50HZ")) {
                flickerLevel = 0;
                videoHzTv.setText("50Hz");
            } else if (flicker.toUpperCase().contains("60HZ")) {
                flickerLevel = 1;
                videoHzTv.setText("60Hz");
            }
        }
        arr = config.split("Timelapse=");
        if (arr.length > 1) {
            String[] lines = arr[1].split("\n");
            level = lines[0];
            Log.i(TAG, "getMenuInfo2: tmpp = " + level);
            // Any value containing 1fps, 2fps or 5fps maps to 0, 1 or 2, tested in that order, and
            // OFF must match exactly. Example: "2fps/s" gives 1.
            if (level.equals("1fps/s") || level.contains("1fps")) {
                timeLapseLevel = 0;
                timeLapseTv.setText(R.string.xhf_1fps_1s);
            } else if (level.equals("2fps/s") || level.contains("2fps")) {
                timeLapseLevel = 1;
                timeLapseTv.setText(R.string.xhf_2fps_1s);
            } else if (level.equals("5fps/s") || level.contains("5fps")) {
                timeLapseLevel = 2;
                timeLapseTv.setText(R.string.xhf_5fps_1s);
            } else if (level.equals("OFF")) {
                timeLapseLevel = 3;
                timeLapseTv.setText(R.string.xhf_off);
            }
        }
        arr = config.split("TimelapsePowerOff=");
        if (arr.length > 1) {
            String[] lines = arr[1].split("\n");
            level = lines[0];
            // Only exact values are accepted, so a trailing "\r" on the line leaves the level
            // unchanged.
            if (level.equals("OFF")) {
                timeLapsePowerOffLevel = 0;
                timeLapsePowerOffTv.setText(R.string.xhf_off);
            } else if (level.equals("12H")) {
                timeLapsePowerOffLevel = 1;
                timeLapsePowerOffTv.setText(R.string.xhf_time_lapse_12h);
            } else if (level.equals("24H")) {
                timeLapsePowerOffLevel = 2;
                timeLapsePowerOffTv.setText(R.string.xhf_time_lapse_24h);
            } else if (level.equals("8H")) {
                timeLapsePowerOffLevel = 3;
                timeLapsePowerOffTv.setText(R.string.xhf_time_lapse_8h);
            }
        }

        arr = config.split("Camera.Menu.Volume=");
        if (arr.length > 1) {
            String[] lines = arr[1].split("\n");
            level = lines[0];
            // Only an all-digit value is parsed. Anything else, including "7\r" with a trailing
            // carriage return, becomes 5, and 0 is raised to 1. Example: "0" shows 1 and "8" shows
            // 8.
            Pattern pattern = Pattern.compile("^[0-9]+$");
            Matcher matcher = pattern.matcher(level);
            if (matcher.matches()) {
                volumeLevel = Integer.parseInt(level);
            } else {
                volumeLevel = 5;
            }
            if (volumeLevel <= 0) {
                volumeLevel = 1;
            }
            soundSetTv.setText(volumeLevel + "");
        }
        // The mirror dialog starts from this two-character code, labelled as its reply is.
        arr = config.split("MirrorFlip=");
        if (arr.length > 1) {
            // The code keeps whatever else is on its line, so only an exact two-character match
            // gets a label.
            mirrorFlipCode = arr[1].split("\n")[0];
            if ("00".equals(mirrorFlipCode)) {
                mirrorFlipTv.setText(R.string.xhf_udlr);
            } else if ("01".equals(mirrorFlipCode)) {
                mirrorFlipTv.setText(R.string.xhf_lr);
            } else if ("10".equals(mirrorFlipCode)) {
                mirrorFlipTv.setText(R.string.xhf_ud);
            } else if ("11".equals(mirrorFlipCode)) {
                mirrorFlipTv.setText(R.string.xhf_default);
            }
        }
        // Building the dialogs last means they open with the levels just parsed. When parsing
        // waits on getFwVersion, the dialogs exist only once that reply arrives.
        initSettingDialogs();
    }

    //确认格或者恢复默认设置
    @Override
    public void onConfirm() {
        // Format path: the confirm dialog closes and the progress dialog opens. settingsOpen is
        // cleared, and the error, OFF and format paths below set it back.
        if (pendingAction == 0) {
            Log.i(TAG, "onYesClick: OK按钮");
            if (formatSdcardDialog != null) {
                formatSdcardDialog.dismiss();
            }
            Log.i(TAG, "onYesClick: 1163");
            if (progressDialog != null && !progressDialog.isShowing()) {
                progressDialog.show();
                Log.i(TAG, "onYesClick: 1166");
            }
            // The fallback is queued before the request, so a reply that matches no branch, such
            // as an SD status other than ON or OFF, still ends with the dialog closed after 60 s.
            uiHandler.sendEmptyMessageDelayed(MSG_DISMISS_LOADING, 60 * 1000);
            OkHttpUtils.getInstance().cancelTag("heartbeat");
            DvrApp.settingsOpen = false;
            Log.i(TAG, "onYesClick: 1171");
            // SD info is checked first. Only "ON" leads to a format, "OFF" or an error shows the
            // fail toast, and any other value keeps the progress dialog until the fallback fires.
            RequestManager.getInstance().getSdInfo(DvrSettingActivity.this, new StringCallback() {
                @Override
                public void onError(Call call, Exception e) {
                    Log.i(TAG, "onError: 获取SD卡状态---" + e.getMessage());
                    DvrApp.settingsOpen = true;
                    uiHandler.removeMessages(MSG_DISMISS_LOADING);
                    uiHandler.sendEmptyMessage(MSG_FORMAT_FAIL_WHAT);
                }

                @Override
                public void onResponse(String response) {
                    // Example: a reply with "Camera.Menu.SDInfo=ON" on its own line leads to
                    // formatSdcard, while "OFF" shows the fail toast and closes the dialog at
                    // once.
                    String[] arr = response.split("Camera.Menu.SDInfo=");
                    if (arr.length > 1) {
                        String[] arr1 = arr[1].split("\n");
                        if (arr1.length > 0) {
                            String sdStatus = arr1[0];
                            Log.i(TAG, "onResponse: mSDStatus---" + sdStatus);
                            if (!TextUtils.isEmpty(sdStatus) && sdStatus.equals("ON")) {
                                RequestManager.getInstance().formatSdcard(DvrSettingActivity.this, new StringCallback() {
                                    @Override
                                    public void onAfter() {
                                        super.onAfter();
                                        DvrApp.settingsOpen = true;
                                        // For one client id, both onAfter and onResponse return
                                        // early and leave the progress dialog up. That device's
                                        // result then comes from an onData "sd_format" report or,
                                        // failing that, the 60 s fallback.
                                        if ("D100_F480_I6_AR".equals(DvrApp.clientId)) {
                                            return;
                                        }
                                        Log.i(TAG, "onAfter: 1205");
                                        uiHandler.removeMessages(MSG_DISMISS_LOADING);
                                        if (progressDialog != null && progressDialog.isShowing()) {
                                            progressDialog.dismiss();
                                        }
                                    }

                                    @Override
                                    public void onError(Call call, Exception e) {
                                        // A failed format request closes the dialog without a
                                        // toast.
                                        Log.i(TAG, "onError: mSdFormat---" + e.getMessage());
                                        uiHandler.removeMessages(MSG_DISMISS_LOADING);
                                        if (progressDialog != null && progressDialog.isShowing()) {
                                            progressDialog.dismiss();
                                        }
                                    }

                                    @Override
                                    public void onResponse(String response) {
                                        LogUtils.d(response + "--------this is FormatSdcard");
                                        Log.i(TAG, "onResponse: mSdFormat---" + response);
                                        if ("D100_F480_I6_AR".equals(DvrApp.clientId)) {
                                            return;
                                        }
                                        // An OK reply toasts success and any other non-empty reply
                                        // toasts failure; an empty reply shows no toast.
                                        if (response.contains(Command.RESPONSE_OK)) {
                                            ToastUtils.show(DvrSettingActivity.this, getResources()
                                                    .getString(R.string.dvr_format_sdcard_ok), Toast.LENGTH_LONG);
                                        } else if (!TextUtils.isEmpty(response)) {
                                            ToastUtils.show(DvrSettingActivity.this, getResources()
                                                    .getString(R.string.dvr_format_sdcard_fail), Toast.LENGTH_LONG);
                                        }
                                    }
                                });
                            } else if (!TextUtils.isEmpty(sdStatus) && sdStatus.equals("OFF")) {
                                Log.i(TAG, "onResponse: 无SD卡");
                                DvrApp.settingsOpen = true;
                                ToastUtils.show(DvrSettingActivity.this, getResources()
                                        .getString(R.string.dvr_format_sdcard_fail), Toast.LENGTH_LONG);
                                uiHandler.removeMessages(MSG_DISMISS_LOADING);
                                if (progressDialog != null && progressDialog.isShowing()) {
                                    progressDialog.dismiss();
                                }
                            }
                        }
                    }
                }
            });
        } else if (pendingAction == 2) {
            if (returnDefaultDialog != null) {
                returnDefaultDialog.dismiss();
            }
            if (progressDialog != null && !progressDialog.isShowing()) {
                progressDialog.setMessageTextIfPresent(getString(R.string.xhf_init));
                progressDialog.show();

            }
            uiHandler.sendEmptyMessageDelayed(MSG_DISMISS_LOADING, 60 * 1000);
            OkHttpUtils.getInstance().cancelTag("heartbeat");
            DvrApp.settingsOpen = false;
            RequestManager.getInstance().resetDefault(DvrSettingActivity.this, new StringCallback() {
                @Override
                public void onAfter() {
                    super.onAfter();
                    DvrApp.settingsOpen = true;


                }

                @Override
                public void onError(Call call, Exception e) {
                    uiHandler.removeMessages(MSG_DISMISS_LOADING);
                    if (progressDialog != null && progressDialog.isShowing()) {
                        progressDialog.dismiss();
                    }
                }

                @Override
                public void onResponse(String response) {
                    LogUtils.d(response + "--------this is FormatSdcard");
                    Log.i(TAG, "onResponse: return default---" + response);
                    // On OK the message changes, the fallback is removed and an immediate close is
                    // queued, so the new text shows only until that message runs; a success toast
                    // follows. Any other reply sends nothing and leaves the dialog to the
                    // fallback.
                    if (response.contains(Command.RESPONSE_OK)) {
                        progressDialog.setMessageTextIfPresent(getString(R.string.xhf_already_down));
                        uiHandler.removeMessages(MSG_DISMISS_LOADING);
                        if (progressDialog != null && progressDialog.isShowing()) {
                            uiHandler.sendEmptyMessage(MSG_DISMISS_LOADING);
                        }
                        uiHandler.sendEmptyMessage(MSG_RESET_WIFI_OK);
                    }
                }
            });

        } else if (pendingAction == 1) {
            if (formatSdcardDialog != null) {
                formatSdcardDialog.dismiss();
            }
            if (progressDialog != null && !progressDialog.isShowing()) {
                progressDialog.show();
            }
            uiHandler.sendEmptyMessageDelayed(MSG_DISMISS_LOADING, 150 * 1000);
            OkHttpUtils.getInstance().cancelTag("heartbeat");
            DvrApp.settingsOpen = false;
            RequestManager.getInstance().startFormat(DvrSettingActivity.this, new StringCallback() {
                @Override
                public void onError(Call call, Exception e) {
                    uiHandler.removeMessages(MSG_DISMISS_LOADING);
                    uiHandler.sendEmptyMessage(MSG_FORMAT_DONE);
                    DvrApp.settingsOpen = true;
                    formatInProgress = false;
                }

                @Override
                public void onResponse(String response) {
                    if (response.contains(Command.RESPONSE_OK)) {
                        formatInProgress = true;
                        formatHintTv.setVisibility(View.GONE);
                    } else {
                        uiHandler.removeMessages(MSG_DISMISS_LOADING);
                        uiHandler.sendEmptyMessage(MSG_FORMAT_DONE);
                        DvrApp.settingsOpen = true;
                        formatInProgress = false;
                    }
                }
            });

        }
    }


    /**
     * Receives UDP service text through the callback set in onResume. Only text containing
     * "sd_format" is handled: "status=0" in it means success and anything else failure. Both are
     * posted to uiHandler, so the UI work runs on its thread whatever thread calls here.
     */
    @Override
    public void onData(String response) {
        if (!TextUtils.isEmpty(response) && response.contains("sd_format")) {
            if (response.contains("status=0")) {
                Log.i(TAG, "onStreamStatus: 格式化SD成功");
                uiHandler.sendEmptyMessage(MSG_FORMAT_OK_WHAT);
            } else {
                uiHandler.sendEmptyMessage(MSG_FORMAT_FAIL_WHAT);
            }
        }
    }
}
