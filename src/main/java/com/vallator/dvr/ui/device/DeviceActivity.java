/*
 * Runs the live-preview screen for a Wi-Fi camera recorder. It fetches the recorder menu over
 * HTTP, reads the model, language, firmware and playback-mode fields from it, then starts an RTSP
 * preview through the GSY/Ijk player and a record-status poll every 5 seconds. Most steps go
 * through one Handler whose integer message codes chain work: 2 fetches the menu, 4 takes a photo,
 * 5 a clip, 12 starts recording, 18 switches camera, 19 hides loading, 21 stops the player and 22
 * restarts it. A UDP service callback (onData) and a Wi-Fi broadcast receiver post into the same
 * Handler, so stream notices and reconnects restart the preview. onResume registers the receiver
 * and starts the UDP service, onPause undoes both, and onStop cancels the poll and the pending
 * messages.
 */
package com.vallator.dvr.ui.device;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.bluetooth.BluetoothAdapter;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.media.MediaPlayer;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.net.wifi.WifiManager;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.Settings;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.vallator.dvr.BaseActivity;
import com.vallator.dvr.R;
import com.vallator.dvr.app.DvrApp;
import com.vallator.dvr.constant.AppConstants;
import com.vallator.dvr.ui.activity.ImageDetailsActivity;
import com.vallator.dvr.ui.activity.VideoDetailsActivity;
import com.vallator.dvr.ui.widget.EmptyControlVideo;
import com.vallator.dvr.ui.widget.LoadingDialogs;
import com.vallator.dvr.ui.widget.SettingsDialog;
import com.vallator.dvr.ui.widget.WifiErrorDialog;
import com.vallator.dvr.utils.ActivityUtils;
import com.vallator.dvr.utils.ClickUtils;
import com.vallator.dvr.utils.DoubleClickUtils;
import com.vallator.dvr.utils.FileUtils2;
import com.vallator.dvr.utils.ScreenUtils;
import com.vallator.dvr.utils.StorageUtils;
import com.vallator.dvr.utils.ToastUtils;
import com.shuyu.gsyvideoplayer.GSYVideoManager;
import com.shuyu.gsyvideoplayer.model.VideoOptionModel;
import com.tbruyelle.rxpermissions2.RxPermissions;
import com.zhy.http.okhttp.OkHttpUtils;
import com.zhy.http.okhttp.callback.FileCallBack;
import com.zhy.http.okhttp.callback.StringCallback;

import dvr.oneed.com.ait_wifi_lib.api.FileOperation;
import dvr.oneed.com.ait_wifi_lib.api.RequestManager;
import dvr.oneed.com.ait_wifi_lib.bean.FileBrowser;
import dvr.oneed.com.ait_wifi_lib.config.AppEnvironment;
import dvr.oneed.com.ait_wifi_lib.config.Command;
import dvr.oneed.com.ait_wifi_lib.db.dao.FileBrowserDao;
import dvr.oneed.com.ait_wifi_lib.net.WifiConnector;
import dvr.oneed.com.ait_wifi_lib.util.BluetoothHelper;
import com.vallator.dvr.utils.LogUtils;
import dvr.oneed.com.ait_wifi_lib.utils.PreferenceUtils;

import java.io.File;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import okhttp3.Call;
import okhttp3.Request;

import tv.danmaku.ijk.media.player.IjkMediaPlayer;

/**
 * Serves as its own click listener, Wi-Fi connect listener, dialog confirm listener and UDP notice
 * callback, so every outside event lands in a method of this class.
 */
public class DeviceActivity extends BaseActivity implements View.OnClickListener, WifiConnector.ConnectListener, SettingsDialog.ConfirmListener, UdpService.Callback {


    /**
     * Created in the constructor with the no-argument Handler constructor, so it is bound to the
     * looper of the thread that builds the activity. Delayed sends and removeMessages on the same
     * code are paired throughout so that only one pending copy of a step exists.
     */
    protected Handler mHandler;
    boolean mActive = true;
    ImageButton mRecordButton;
    /**
     * Codes of messages 17 (capture ready again) and 18 (switch camera).
     */
    private static final int MSG_CAPTURE_READY = 17;
    private static final int MSG_SWITCH_CAMERA = 18;


    ImageButton mSettingButton;


    ImageButton mGalleryButton;
    EmptyControlVideo mVideoPlayer;

    ImageButton mCaptureButton;

    ImageButton mSwitchButton;


    ImageButton mPlaybackButton;
    String mWifiPassword;
    SettingsDialog mCutConnectDialog;
    RelativeLayout mShareLayout;
    int mHandlerState;
    ImageView mThumbImage;

    ImageView mUpdateImage;
    TextView mShareText;

    SettingsDialog mCaptureDialog;
    Command mCommand;
    FileBrowserDao mFileRepository;
    /**
     * The URL that startVideoPlayback plays. onResume resets it to the v3 stream, selectStreamType
     * overwrites it, and onData can force the av4 or av5 stream.
     */
    String mPreviewUrl;
    /**
     * Static, so it is shared by every instance and outlives this screen. SwitchCameraTask
     * requests the front URL when it is 1 and the rear URL when it is 0, then flips it after a
     * successful reply.
     */
    private static int mCameraId;
    String mCamIp;
    MediaPlayer mSoundPlayer;

    /**
     * Timer and task for the record-status poll. startStatusTimer creates them and
     * cancelStatusTimer discards them.
     */
    private Timer mStatusTimer;
    private TimerTask mStatusTimerTask;
    BluetoothAdapter mBluetoothAdapter;
    String mDeviceId;
    WifiManager mWifiManager;
    String mDeviceName;
    private Intent mSettingIntent;

    private final int retryLimit = 100;
    TextView mShowRecText;


    /**
     * Is not read anywhere in this class.
     */
    private ArrayList<FileBrowser> mFileList;
    public boolean mVisible = false;
    private Dialog mLoadingDialog;
    /**
     * Holds the one file that was downloaded last. downloadFile clears the list before adding, and
     * the share layout and detail screens read it.
     */
    private ArrayList<FileBrowser> mLocalMediaList;
    private FrameLayout mPlayerFrame;

    private String mLiveUrl;

    /**
     * Is 2 when the last download went to the picture directory and 1 otherwise. Messages 80 and 8
     * show the share layout only for their own type.
     */
    private int mMediaType;
    private WifiErrorDialog mWifiErrorDialog;


    private WifiState mWifiReceiver;
    private boolean mPaused;
    private String mCurrentName = "";
    private String mCurrentPath = "";
    /**
     * mMenuInfo holds the raw menu response, plus any firmware reply appended later, and is handed
     * to the settings screen.
     */
    private String mMenuInfo, mLastResponse = "";
    private ConnectivityManager mConnectivityManager;
    private String mDeviceModel = "";
    private String mDeviceVersion = "";
    private boolean mFirstLaunch = false;
    private String mDeviceStatus = "";
    private int mPlayMode = 0;
    private Intent mHeartIntent;
    /**
     * Becomes true once a menu reply that contains a UIMode field has started the preview. Until
     * then onClick ignores every button except local media.
     */
    private boolean mStreamStarted = false;

    /**
     * When true, onStop keeps Bluetooth open, because the app is moving to another of its own
     * screens.
     */
    boolean mLaunchingActivity = false;
    private boolean mIsRecording = false;
    private int mPreviewRetryCount;
    private int mFreeSpace = 0;
    /**
     * Gate for taking photos. The capture click only schedules a shot while it is true, and the
     * photo request turns it off in onBefore.
     */
    private boolean mCaptureReady = true;
    private boolean mFlag = true;


    /**
     * onConfirm finishes the screen only while this is 1, and onCancel sets it back to 1.
     */
    private static int sDialogState = 1;

    private boolean mRearSwitching = false;
    /**
     * Set when the user switches to the rear camera. Message 6 then skips its automatic start of
     * recording. onResume clears it.
     */
    private boolean mRearCamera = false;
    private int mErrorCount = 0;
    /**
     * Counts menu requests that did not return OK. After three retries the Wi-Fi error dialog is
     * shown instead.
     */
    private int mRetryCount = 0;

    /**
     * Shared scratch array that every response parse writes into. Each split overwrites it, so a
     * parse step must read it right after its own split.
     */
    String[] mSplitParts;

    /**
     * The whole Handler is built here, so its message codes are in place before onCreate runs.
     */
    public DeviceActivity() {
        mHandler = new Handler() {


            @Override
            public void handleMessage(Message msg) {
                switch (msg.what) {

                    // Fetches the recorder menu. A reply with the OK marker starts the preview
                    // session and sets up the UI from its fields. Any other reply retries after 1
                    // s, up to three times. On the fourth failure (mRetryCount reaches 4) the
                    // counter resets to 0 and the Wi-Fi error dialog opens.
                    case 2:
                        Log.i("播放log", "对话框打开");


                        RequestManager.getInstance().getRecorderMenu(DeviceActivity.this, new StringCallback() {
                            @Override
                            public void onError(Call call, Exception e) {
                                Log.i("DeviceActivity", "onError: 获取记录仪菜单---" + e.getMessage());
                                dismissLoading();
                                mStreamStarted = false;
                            }

                            @Override
                            public void onResponse(String response) {
                                Log.i("DeviceActivity", "onResponse: 获取记录仪菜单---" + response);
                                if (response.contains(Command.RESULT_OK)) {

                                    mRetryCount = 0;
                                    mMenuInfo = response;

                                    // Only the presence of the UIMode field matters here. With it,
                                    // the heartbeat and init services start, the camera is told to
                                    // start previewing, and status polling begins.
                                    mSplitParts = response.split("Camera.Menu.UIMode=");
                                    if (mSplitParts.length > 1) {
                                        String uiMode = mSplitParts[1].split("\n")[0];

                                        Log.i("DeviceActivity", "onResponse: VideoMode");
                                        mStreamStarted = true;
                                        mHeartIntent = new Intent(getApplicationContext(), HeartService.class);
                                        Log.i("DeviceActivity", "MSG_START_PREVIEW: 开启心跳服务");
                                        startService(mHeartIntent);
                                        Intent initServiceIntent = new Intent(DeviceActivity.this, DvrInitService.class);
                                        startService(initServiceIntent);//开启服务
                                        RequestManager.getInstance().startPreview(DeviceActivity.this, null);//开启预览
                                        startStatusTimer();
                                    }


                                    mSplitParts = response.split("DeviceLanguage=");
                                    // If DeviceLanguage is absent, split returns one element and
                                    // the language falls back to "0".
                                    DvrApp.deviceLanguage = mSplitParts.length > 1 ? mSplitParts[1].split("\n")[0] : "0";
                                    mSplitParts = response.split("DeviceType=");
                                    // The chained assignment gives deviceModel and clientId the
                                    // same string, or "" when DeviceType is absent.
                                    DvrApp.deviceModel = DvrApp.clientId = mSplitParts.length > 1 ? mSplitParts[1].split("\n")[0] : "";

                                    // Upper-casing matches both key spellings that
                                    // parseFirmwareVersion tries. When the menu has no version, a
                                    // separate firmware request is made and its reply is appended
                                    // to mMenuInfo so that the settings screen sees it too.
                                    if (response.toUpperCase().contains("FWVERSION=")) {
                                        parseFirmwareVersion(response);
                                    } else {
                                        RequestManager.getInstance().getFirmwareVersion(DeviceActivity.this, new StringCallback() {
                                            @Override
                                            public void onError(Call call, Exception e) {
                                                Log.i("DeviceActivity", "onError: getFWVersion获取失败");
                                            }

                                            @Override
                                            public void onResponse(String response) {
                                                if (response.toUpperCase().contains("FWVERSION=")) {
                                                    mMenuInfo += response;
                                                    parseFirmwareVersion(response);
                                                }
                                            }
                                        });
                                    }



                                    // The second lock control is shown for this single client id
                                    // and hidden for every other one.
                                    if ("D100_F480_I6_AR".equals(DvrApp.clientId)) {
                                        findViewById(R.id.viewLock2).setVisibility(View.VISIBLE);
                                        findViewById(R.id.img_lock2).setVisibility(View.VISIBLE);
                                    } else {
                                        findViewById(R.id.viewLock2).setVisibility(View.GONE);
                                        findViewById(R.id.img_lock2).setVisibility(View.GONE);
                                    }

                                    // PlayBackMode "1" hides the switch button and its divider,
                                    // and any other value shows them. Without the field,
                                    // DvrApp.dvrPlayBackMode becomes "" and visibility is left as
                                    // it was.
                                    mSplitParts = response.split("PlayBackMode=");
                                    if (mSplitParts.length > 1) {
                                        DvrApp.dvrPlayBackMode = mSplitParts[1].split("\n")[0];
                                        if ("1".equals(DvrApp.dvrPlayBackMode)) {
                                            mSwitchButton.setVisibility(View.GONE);
                                            findViewById(R.id.weimi_dvr_switch).setVisibility(View.GONE);
                                            findViewById(R.id.weimi_dvr_switch_split).setVisibility(View.GONE);
                                        } else {
                                            mSwitchButton.setVisibility(View.VISIBLE);
                                            findViewById(R.id.weimi_dvr_switch).setVisibility(View.VISIBLE);
                                            findViewById(R.id.weimi_dvr_switch_split).setVisibility(View.VISIBLE);
                                        }
                                    } else {
                                        DvrApp.dvrPlayBackMode = "";
                                    }


                                } else {
                                    Log.i("DeviceActivity", "onResponse: 重复获取记录仪菜单");
                                    // Example: the first three failed replies schedule another
                                    // fetch 1 s later each. The fourth finds mRetryCount 4, which
                                    // is above 3, and shows the dialog.
                                    mRetryCount += 1;
                                    if (mRetryCount <= 3) {//请求三次
                                        mHandler.sendEmptyMessageDelayed(2, 1000);
                                    } else {
                                        if (mWifiErrorDialog != null) {
                                            mRetryCount = 0;
                                            mWifiErrorDialog.setMessage(getString(R.string.dvr_wifi_error));
                                            mWifiErrorDialog.show(2);
                                        }
                                    }

                                }
                            }
                        });
                        break;


                    // Closes the capture dialog if it is open.
                    case 16:
                        if (mCaptureDialog != null && mCaptureDialog.isShowing()) {
                            mCaptureDialog.dismiss();
                        }
                        break;


                    case MSG_CAPTURE_READY:
                        mCaptureReady = true;
                        break;
                    //摄像头翻转
                    case MSG_SWITCH_CAMERA:
                        showLoading();
                        new SwitchCameraTask().execute(new URL[0]);
                        break;
                    // Sent by the player callbacks when preparation succeeds or fails, and by
                    // onData before a camera change.
                    case 19:
                        dismissLoading();
                        break;

                    // Sent from onData about 500 ms after an "off" notice. It stops playback and
                    // also stops the record-status poll.
                    case 21:
                        if (mVideoPlayer != null) {
                            mVideoPlayer.release();
                            cancelStatusTimer();
                        }
                        break;
                    // Restarts the player on the current mPreviewUrl. onData sends it after moving
                    // to the av5 stream.
                    case 22:
                        startVideoPlayback();
                        break;
                    // Asks the camera to start recording. The record button icon follows the
                    // reply: colored on OK, gray otherwise.
                    case 12:
                        Log.i("DeviceActivity", "handleMessage: 767");
                        RequestManager.getInstance().startRecord(DeviceActivity.this, new StringCallback() {
                            @Override
                            public void onError(Call call, Exception e) {
                                mIsRecording = false;
                                Log.i("DeviceActivity", "onError: 955打开录像错误---" + e.getMessage());
                            }

                            @Override
                            public void onResponse(String response) {
                                Log.i("DeviceActivity", "onResponse: 960打开录像---" + response);
                                if (response.contains(Command.RESULT_OK)) {
                                    mIsRecording = true;
                                    mRecordButton.setImageResource(R.drawable.weimi_dvr_record);
                                } else {
                                    mIsRecording = false;
                                    mRecordButton.setImageResource(R.drawable.weimi_dvr_record_gray);

                                }

                            }
                        });
                        break;
                    // Sent 3 s after a photo succeeds. It re-enables capture and, if a downloaded
                    // picture (type 2) is waiting, shows the share layout and schedules message 11
                    // to hide it after 5 s.
                    case 80:
                        mCaptureReady = true;
                        /* 弹出分享界面*/
                        if (mLocalMediaList != null && mLocalMediaList.size() > 0 && mMediaType == 2) {
                            mShareLayout.setVisibility(View.VISIBLE);
                            mHandler.removeMessages(11);
                            mHandler.sendEmptyMessageDelayed(11, 5000);
                        }

                        break;
                    // Codes 14 and 15 come from downloadFile when storage is missing or too small.
                    case 14:
                        ToastUtils.show(DeviceActivity.this, DeviceActivity.this.getString(R.string.rem_sdcard_exist), Toast.LENGTH_SHORT);
                        break;

                    case 15:
                        ToastUtils.show(DeviceActivity.this, DeviceActivity.this.getString(R.string.rem_sdcard_memory_not_enough), Toast.LENGTH_SHORT);
                        break;
                    case 7:
                        break;



                    // Hides the share layout. It is always posted 5 s after the layout is shown,
                    // with any earlier copy removed first so the timeout restarts.
                    case 11:
                        mShareLayout.setVisibility(View.INVISIBLE);
                        break;
                    //拍照
                    case 4:
                        Log.i("DeviceActivity", "handleMessage: 668");

                        RequestManager.getInstance().getPhotoShot(mCommand, new StringCallback() {
                            @Override
                            public void onBefore(Request request) {
                                super.onBefore(request);
                                mCaptureReady = false;
                            }

                            @Override
                            public void onAfter() {
                                super.onAfter();
                                mCaptureReady = true;
                                if (!mCaptureReady) {
                                    mHandler.removeMessages(MSG_CAPTURE_READY);
                                    mHandler.sendEmptyMessageDelayed(MSG_CAPTURE_READY, 3000);
                                }

                            }

                            @Override
                            public void onError(Call call, Exception e) {
                                LogUtils.d(e + "------getPhotoShot");
                                ToastUtils.show(DeviceActivity.this, DeviceActivity.this.getString(R.string.dvr_catch_pic_fail), Toast.LENGTH_SHORT);
                                mCaptureReady = true;
                            }

                            @Override
                            public void onResponse(String response) {
                                if (response.contains(Command.RESULT_OK)) {
                                    mHandler.removeMessages(80);
                                    mHandler.sendEmptyMessageDelayed(80, 3000);
                                    LogUtils.d("capture------ok");
                                    mCaptureReady = true;
                                } else {

                                    ToastUtils.show(DeviceActivity.this, DeviceActivity.this.getString(R.string.dvr_catch_pic_fail), Toast.LENGTH_SHORT);
                                    mCaptureReady = true;


                                }

                            }
                        });
                        break;

                    // Records a short clip. Nothing happens while the player reports state 7.
                    // Otherwise the record sound plays, and an OK reply shows the capture dialog
                    // and schedules message 8 to close it 23 s later.
                    case 5:
                        if (mVideoPlayer != null && mVideoPlayer.getCurrentState() == 7) {
                            break;
                        }
                        playRecordSound();
                        RequestManager.getInstance().getVideoShot(mCommand, new StringCallback() {


                            @Override
                            public void onError(Call call, Exception e) {
                                LogUtils.d(e + "------getVideoShot");

                            }

                            @Override
                            public void onResponse(String response) {
                                LogUtils.d(response + "------getVideoShot");

                                if (response.contains(Command.RESULT_OK)) {
                                    mHandler.removeMessages(8);
                                    mHandler.sendEmptyMessageDelayed(8, 23000);
                                    mCaptureDialog.show();
                                }

                            }
                        });
                        break;
                    // Closes the capture dialog and, if a downloaded video (type 1) is waiting,
                    // shows the share layout for 5 s.
                    case 8:
                        if (mCaptureDialog != null && mCaptureDialog.isShowing()) {
                            mCaptureDialog.dismiss();
                        }

                         /* 弹出分享界面*/
                        if (mLocalMediaList != null && mLocalMediaList.size() > 0 && mMediaType == 1) {
                            mShareLayout.setVisibility(View.VISIBLE);
                            mHandler.removeMessages(11);
                            mHandler.sendEmptyMessageDelayed(11, 5000);
                        }

                        break;
                    // Stores the preview mode preference and, unless the rear camera was chosen,
                    // schedules recording to start 3 s later before hiding loading.
                    case 6:
                        PreferenceUtils.put(DvrApp.getInstance().getApplicationContext(), "c_model", "m_preview");

                        if (mRearCamera) {
                            Log.i("DeviceActivity", "handleMessage: 不发录像指令");
                        } else {
                            mHandler.sendEmptyMessageDelayed(12, 3000);
                        }
                        dismissLoading();
                        break;


                    default:
                        break;
                }

            }


        };

    }


    @Override
    public void onBackPressed() {
        BaseActivity.activityVisible = true;
        finishActivity();
    }


    /**
     * Sends the lock request and reports the result in a long toast. A reply without the OK marker
     * counts as a failure, the same as a network error.
     */
    private void lockVideo() {
        RequestManager.getInstance().lockVideo(this, new StringCallback() {
            @Override
            public void onError(Call call, Exception e) {

                ToastUtils.show(DeviceActivity.this, getString(R.string.dvr_xhf_video_lock_failed), Toast.LENGTH_LONG);
            }

            @Override
            public void onResponse(String response) {

                if (response.contains(Command.RESULT_OK)) {

                    ToastUtils.show(DeviceActivity.this, getString(R.string.dvr_xhf_video_lock_success), Toast.LENGTH_LONG);
                } else {

                    ToastUtils.show(DeviceActivity.this, getString(R.string.dvr_xhf_video_lock_failed), Toast.LENGTH_LONG);
                }

            }
        });

    }

    @Override
    public void onClick(View view) {
        int viewId = view.getId();
        if (ClickUtils.isFastClick()) {
            return;
        }
        if (viewId == R.id.local_media) {
            // Storage permissions are requested every time. A denial opens this app's system
            // settings page instead of the browser.
            new RxPermissions(DeviceActivity.this)
                    .request("android.permission.READ_EXTERNAL_STORAGE", "android.permission.WRITE_EXTERNAL_STORAGE")
                    .subscribe(granted -> {
                        if (!granted) {
                            openAppSettings(DeviceActivity.this);
                        } else {
                            Log.i("DeviceActivity", "onClick: 本地媒体资源");
                            if (mVideoPlayer != null) {
                                mVideoPlayer.release();
                            }
                            BaseActivity.activityVisible = true;
                            mLaunchingActivity = true;
                            Intent startIntent = new Intent(DeviceActivity.this, LocalFileBrowserActivity.class);
                            startActivity(startIntent);
                        }
                    });

            return;
        }

        // Until a menu reply has started the preview, camera commands would have no session, so
        // they are ignored.
        if (!mStreamStarted) {
            return;
        }
        switch (viewId) {
            case R.id.weimi_dvr_record://录像
                Log.i("DeviceActivity", "onClick: 录影");
                checkRecordStatus();


                break;
            case R.id.weimi_dvr_capture://抓拍
                Log.i("DeviceActivity", "onClick: 抓拍");
                // A status request checks that the camera answers. Only on an OK reply, and only
                // while mCaptureReady is true, is the photo scheduled 500 ms later, with any
                // pending photo or switch message removed so only one runs.
                RequestManager.getInstance().getStatus(this, new StringCallback() {
                    @Override
                    public void onResponse(String response) {
                        if (response != null) {
                            if (response.contains(Command.RESULT_OK)) {
                                Log.i("DeviceActivity", "onClick: " + "isRecording---" + mIsRecording + ",isCaptureOk---" + mCaptureReady);
                                if (mCaptureReady) {
                                    mHandler.removeMessages(4);
                                    mHandler.removeMessages(MSG_SWITCH_CAMERA);
                                    mHandler.sendEmptyMessageDelayed(4, 500);

                                }

                            }
                        }

                    }

                    @Override
                    public void onError(Call call, Exception e) {

                    }
                });
                break;
            // Any in-flight request tagged "setStreamStatus" is cancelled first. The rear camera's
            // status decides: OFF means there is none, ON or FR switches.
            case R.id.weimi_dvr_switch://区分前后摄像头

                // A second tap on the same view within the double-click window is ignored.
                if (DoubleClickUtils.isDoubleClick(viewId)) {
                    return;
                }
                Log.i("DeviceActivity", "onClick: 摄像头切换");

                OkHttpUtils.getInstance().cancelTag("setStreamStatus");

                showLoading();

                RequestManager.getInstance().getStatus(DeviceActivity.this, new StringCallback() {

                    @Override

                    public void onError(Call call, Exception e) {
                        Log.i("DeviceActivity", "onError: 获取后拉状态异常---" + e.getMessage());
                        dismissLoading();
                    }

                    @Override
                    public void onResponse(String response) {
                        Log.i("DeviceActivity", "onResponse: 后拉状态---" + response);
                        if (response.contains(Command.RESULT_OK)) {
                            if (response.contains("RearStarus=OFF")) {
                                ToastUtils.show(DeviceActivity.this, DeviceActivity.this.getString(R.string.xhf_no_rears), Toast.LENGTH_SHORT);
                                dismissLoading();
                            } else if (response.contains("RearStarus=ON") || response.contains("RearStarus=FR")) {
                                mRearSwitching = true;
                                mRearCamera = true;
                                if (mVideoPlayer != null) {
                                    mVideoPlayer.release();
                                }

                                // For these two client ids the stream toggles. If the preview is
                                // on av4, type 7 selects av5, and otherwise type 4 selects av4.
                                // selectStreamType only changes the URL, and the switch message
                                // started below does the playback.
                                if ("AE-DC4328-K5".equals(DvrApp.clientId) || "OL_SSC8629Q_SP32".equals(DvrApp.clientId)) {
                                    if (("rtsp://" + mCamIp + "/liveRTSP/av4").equals(mPreviewUrl)) {
                                        selectStreamType(7);
                                    } else {
                                        selectStreamType(4);
                                    }
                                }

                                // Pending switch, photo and menu fetches are dropped so they
                                // cannot run against the released player. The new switch runs 100
                                // ms later.
                                mHandler.removeMessages(MSG_SWITCH_CAMERA);
                                mHandler.removeMessages(4);
                                mHandler.removeMessages(2);

                                mHandler.sendEmptyMessageDelayed(MSG_SWITCH_CAMERA, 100);
                            }
                        }
                    }
                });


                break;
            case R.id.setting_dvr://设置
                // The player is released before settings are requested.
                if (mVideoPlayer != null) {
                    mVideoPlayer.release();
                }

                showLoading();
                // The player is stopped and there is a 1 s wait before the settings request. On
                // error the loading dialog closes and the preview starts again.
                mHandler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        RequestManager.getInstance().getSettings(DeviceActivity.this, new StringCallback() {
                            @Override
                            public void onError(Call call, Exception e) {
                                ToastUtils.show(DeviceActivity.this, DeviceActivity.this.getString(R.string.xhf_attention_text), Toast.LENGTH_SHORT);
                                dismissLoading();
                                startVideoPlayback();
                            }

                            @Override
                            public void onResponse(String response) {
                                Log.i("DeviceActivity", "onClick: 点击设置" + response);
                                dismissLoading();
                                if (response != null && response.contains(Command.RESULT_OK)) {
                                    Log.i("DeviceActivity", "onClick: 点击设置");

                                    // Pending menu, record and message-6 work is dropped so the
                                    // preview does not restart behind the settings screen. The
                                    // intent is created once and reused, and CLEAR_TOP with
                                    // SINGLE_TOP reuses an existing settings screen instead of
                                    // stacking a new one.
                                    mHandler.removeMessages(2);

                                    mHandler.removeMessages(12);
                                    mHandler.removeMessages(6);
                                    mHandler.removeMessages(MSG_SWITCH_CAMERA);
                                    BaseActivity.activityVisible = false;
                                    if (mSettingIntent == null) {
                                        mSettingIntent = new Intent(DeviceActivity.this, DvrSettingActivity.class);
                                    }


                                    mSettingIntent.putExtra(AppConstants.ExtraKeys.MENU_INFO, mMenuInfo);
                                    mSettingIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
                                    startActivity(mSettingIntent);
                                }

                            }
                        });
                    }
                }, 1000);


                break;
            case R.id.img_lock2://加锁

                // A second tap within 2000 ms of the last one only shows a toast, so the lock
                // request is not sent twice.
                if (ClickUtils.isRepeatedClick(viewId, 2000)) {
                    ToastUtils.show(DeviceActivity.this, getString(R.string.click_more), Toast.LENGTH_SHORT);
                } else {
                    lockVideo();
                }


                break;
            case R.id.tv_photo_gallery://相册
                // After permission is granted, the player is released, loading is shown and
                // PlaybackRunnable runs 1 s later.
                new RxPermissions(DeviceActivity.this)
                        .request("android.permission.READ_EXTERNAL_STORAGE", "android.permission.WRITE_EXTERNAL_STORAGE")
                        .subscribe(granted -> {
                            if (!granted) {
                                openAppSettings(DeviceActivity.this);
                            } else {
                                Log.i("DeviceActivity", "onClick: 跳转到相册");
                                if (mVideoPlayer != null) {
                                    mVideoPlayer.release();
                                }

                                showLoading();
                                mHandler.postDelayed(new PlaybackRunnable(DeviceActivity.this), 1000);
                            }
                        });

                break;
            case R.id.tv_video_playback://打开录像回放

                // Same steps as the gallery, except that the delayed step asks the camera to open
                // playback and hands the reply to PlaybackNavCallback.
                new RxPermissions(DeviceActivity.this)
                        .request("android.permission.READ_EXTERNAL_STORAGE", "android.permission.WRITE_EXTERNAL_STORAGE")
                        .subscribe(granted -> {
                            if (!granted) {
                                openAppSettings(DeviceActivity.this);
                            } else {
                                if (mVideoPlayer != null) {
                                    mVideoPlayer.release();
                                }

                                showLoading();
                                mHandler.postDelayed(() -> {
                                    RequestManager.getInstance().openPlayback(DeviceActivity.this, new PlaybackNavCallback(DeviceActivity.this));
                                }, 1000);
                            }
                        });

                break;
            // Opens the detail screen that matches the last download, always at position 0:
            // pictures (type 2) go to image details with the picture directory, and videos (type
            // 1) go to video details. Every branch drops pending menu, record and message-6 work
            // first.
            case R.id.minute_share:
                mLaunchingActivity = true;
                if (mLocalMediaList.size() == 0) {

                    mShareLayout.setVisibility(View.INVISIBLE);
                    mHandler.removeMessages(2);
                    mHandler.removeMessages(12);
                    mHandler.removeMessages(6);

                } else if (mMediaType == 2) {

                    mShareLayout.setVisibility(View.INVISIBLE);

                    mHandler.removeMessages(2);
                    mHandler.removeMessages(12);
                    mHandler.removeMessages(6);

                    Intent intent = new Intent(DeviceActivity.this, ImageDetailsActivity.class);
                    intent.putExtra("localMediaFileList", mLocalMediaList);
                    intent.putExtra("image_position", 0);
                    intent.putExtra("dir", AppEnvironment.pictureDir);
                    startActivity(intent);
                } else if (mMediaType == 1) {

                    mHandler.removeMessages(2);
                    mHandler.removeMessages(12);
                    mHandler.removeMessages(6);
                    mShareLayout.setVisibility(View.INVISIBLE);
                    Intent intent = new Intent(DeviceActivity.this, VideoDetailsActivity.class);
                    intent.putExtra("localMediaFileList", mLocalMediaList);
                    intent.putExtra("video_position", 0);
                    startActivity(intent);
                }

                break;
            // Resets the retry counter so that a manual restart gets the full three retries, then
            // fetches the menu after 500 ms.
            case R.id.start_play_preview:


                mRetryCount = 0;
                mHandler.sendEmptyMessageDelayed(2, 500);

                break;
            default:
                break;
        }

    }


    /**
     * Removes pending menu, record and share-timeout messages before finishing so they do not fire
     * on a finished screen.
     */
    private void finishActivity() {
        mHandler.removeMessages(2);
        mHandler.removeMessages(12);
        mHandler.removeMessages(80);
        finish();

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON, WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

        updateTitleBar(true, mDeviceName);
        setLeftButton(0, null, true, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mHandler.removeMessages(2);
                mHandler.removeMessages(12);
                mHandler.removeMessages(6);
                finishActivity();
            }
        });

        // The Ijk native libraries are loaded once per process. A failure here is only logged, and
        // playback later depends on them.
        try {
            IjkMediaPlayer.loadLibrariesOnce(null);
            IjkMediaPlayer.native_profileBegin("libijkplayer.so");
            IjkMediaPlayer.native_profileBegin("libijkffmpeg.so");
            IjkMediaPlayer.native_profileBegin("libijksdl.so");

        } catch (Exception e) {
            Log.i("DeviceActivity", "onCreate: ijk加载库失败");

        }


        // The receiver is only created here. onResume registers it and onPause unregisters it, so
        // the two calls must stay paired.
        mWifiReceiver = new WifiState();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (mVideoPlayer != null) {
            mVideoPlayer.release();
            mVideoPlayer= null;
        }


        mHandler.removeMessages(2);
        dismissLoading();
        if (mSoundPlayer != null) {
            mSoundPlayer.release();
            mSoundPlayer = null;
        }

        UdpService.setCallback(null);
        UdpService.setRunning(false);
        if (mHeartIntent != null) {
            stopService(mHeartIntent);
        }

        com.shuyu.gsyvideoplayer.cache.ProxyCacheManager.getProxy(this, null).shutdown();

        com.shuyu.gsyvideoplayer.cache.ProxyCacheManager.instance().setProxy(null);
    }

    @Override
    protected void onPause() {
        super.onPause();
        mPaused = true;
        if (mWifiReceiver != null) {
            unregisterReceiver(mWifiReceiver);
        }
        if (mVideoPlayer != null) {
            mVideoPlayer.release();
        }

        UdpService.setCallback(null);
        UdpService.setRunning(false);
        stopService(new Intent(this, UdpService.class));

        if (mWifiErrorDialog != null && mWifiErrorDialog.isShowing()) {
            mWifiErrorDialog.dismiss();
        }

        com.shuyu.gsyvideoplayer.cache.ProxyCacheManager.getProxy(this, null).shutdown();

        com.shuyu.gsyvideoplayer.cache.ProxyCacheManager.instance().setProxy(null);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        com.unistrong.yang.zb_permission.ZbPermission.onRequestPermissionsResult(this, requestCode, permissions, grantResults);
    }

    @Override
    protected void onResume() {
        super.onResume();
        mPaused = false;
        startService(new Intent(this, UdpService.class));
        UdpService.setCallback(this);
        UdpService.setRunning(true);
        mRearSwitching = false;
        mRearCamera = false;
        mFirstLaunch = false;
        mLaunchingActivity = false;
        mCaptureReady = true;
        mCommand = new Command(this);
        mCamIp = mCommand.getCameraIp();
        mLiveUrl = "rtsp://" + mCamIp + "/liveRTSP/v3";
        mPreviewUrl = mLiveUrl;
        Log.i("DeviceActivity", "onResume: 330");
        DvrApp.previewActive = false;
        DvrApp.recordingActive = false;
        DvrApp.settingsOpen = false;
        PreferenceUtils.put(DvrApp.getInstance().getApplicationContext(), "c_model", "m_preview");
        // Listens for Wi-Fi network state, connectivity and Wi-Fi on/off changes. Only the first
        // and last of these have branches in WifiState.
        IntentFilter filter = new IntentFilter();
        filter.addAction(WifiManager.NETWORK_STATE_CHANGED_ACTION);
        filter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
        filter.addAction(WifiManager.WIFI_STATE_CHANGED_ACTION);
        registerReceiver(mWifiReceiver, filter);


    }

    @Override
    protected void onStop() {
        if (!mLaunchingActivity) {
            Log.i("DeviceActivity", "onStop: 266");
            if (PreferenceUtils.get(this, "bt_status", false)) {
                BluetoothHelper.close();
            }
        }
        mHandler.removeMessages(2);
        mHandler.removeMessages(12);
        mHandler.removeMessages(80);
        mVisible = false;
        // The poll is cancelled here and restarted by the next successful menu fetch. The loading
        // dialog is dropped so that showLoading builds a new one.
        cancelStatusTimer();
        if (mLoadingDialog != null) {
            if (mLoadingDialog.isShowing()) {
                mLoadingDialog.dismiss();
            }
        }
        mLoadingDialog = null;
        super.onStop();
    }

    //解析固件版本
    private void parseFirmwareVersion(String response) {
        // Two key spellings are tried. If the first is missing, split returns one element and the
        // second spelling is used.
        mSplitParts = response.split("FWversion=");
        if (mSplitParts.length < 2) {
            mSplitParts = response.split("FWVersion=");
        }
        if (mSplitParts.length > 1) {
            String[] split = mSplitParts[1].split("\n");
            String[] versions = split[0].split(":");
            if (versions.length >= 1) {
                String version = versions[versions.length - 1];
                Log.i("DeviceActivity", "onResponse: 版本信息FWversion---" + version);
                DvrApp.deviceId = version;
                // Playback starts here only when the player exists and is not already playing,
                // using stream type 4 for f480w firmware or the two special client ids and type 2
                // otherwise.
                if (mVideoPlayer != null && mVideoPlayer.getGSYVideoManager() != null && !mVideoPlayer.getGSYVideoManager().isPlaying()) {
                    if (version != null && (version.contains("f480w") || "AE-DC4328-K5".equals(DvrApp.clientId) || "OL_SSC8629Q_SP32".equals(DvrApp.clientId))) {
                        selectStreamType(4);
                    } else {
                        selectStreamType(2);
                    }
                    startVideoPlayback();
                }

                String[] versionParts = version.split("\\$");
                if (versionParts.length >= 2) {
                    // The first character after '$' controls the gallery and capture controls: '0'
                    // hides them and '1' shows them. Any other character leaves them unchanged.
                    if (String.valueOf(versionParts[1].charAt(0)).equals("0")) {
                        mGalleryButton.setVisibility(View.GONE);
                        mCaptureButton.setVisibility(View.GONE);
                        findViewById(R.id.weimi_dvr_switch_split).setVisibility(View.GONE);
                    } else if (String.valueOf(versionParts[1].charAt(0)).equals("1")) {
                        mGalleryButton.setVisibility(View.VISIBLE);
                        mCaptureButton.setVisibility(View.VISIBLE);
                        findViewById(R.id.weimi_dvr_switch_split).setVisibility(View.VISIBLE);
                    }
                }

                Log.i("DeviceActivity", ",length---" + versionParts.length);
                // The seventh character (index 6) is read only when the part is at least 7
                // characters long: '0' sets retryCount to 1 and '1' sets it to 0.
                if (versionParts.length >= 2 && versionParts[1].length() >= 7) {
                    if (String.valueOf(versionParts[1].charAt(6)).equals("0")) {
                        DvrApp.retryCount = 1;
                    } else if (String.valueOf(versionParts[1].charAt(6)).equals("1")) {
                        DvrApp.retryCount = 0;
                    }
                }
            }

        }
    }


    private ArrayList<FileBrowser> getLocalFileList() {
        return mFileRepository.getFileList();
    }


    /**
     * Creates the timer and the task only when they are missing, so a second call while polling is
     * already running schedules nothing. The first poll runs after 1 s, then every 5 s.
     */
    private void startStatusTimer() {
        if (mStatusTimer == null) {
            mStatusTimer = new Timer();
        }
        if (mStatusTimerTask == null) {
            mStatusTimerTask = new TimerTask() {
                @Override
                public void run() {

                    RequestManager.getInstance().queryRecordStatus(DeviceActivity.this, new StringCallback() {
                        @Override
                        public void onError(Call call, Exception e) {
                            Log.i("DeviceActivity", "onError: 检测录像状态---" + e.getMessage());
                            mIsRecording = false;
                        }

                        @Override
                        public void onResponse(String response) {
                            Log.i("DeviceActivity", "onResponse: 检测录像状态---" + response);
                            if (response.contains(Command.RESULT_OK)) {
                                // The line after the record key decides the state. "Standby" means
                                // not recording and a gray icon. Any other value, including an
                                // empty one when the key is missing, counts as recording.
                                String[] cameraPreviewArray = response.split("Camera.Preview.MJPEG.status.record=");
                                String[] split = null;
                                String recordStatus = "";
                                if (cameraPreviewArray.length > 1) {
                                    split = cameraPreviewArray[1].split(System.getProperty("line.separator"));
                                    if (split.length > 0) {
                                        recordStatus = split[0];
                                    }
                                }
                                //录影状态
                                if (recordStatus.contains("Standby")) {
                                    mIsRecording = false;
                                    mRecordButton.setImageResource(R.drawable.weimi_dvr_record_gray);
                                } else {
                                    mIsRecording = true;
                                    mRecordButton.setImageResource(R.drawable.weimi_dvr_record);
                                }
                            }
                        }
                    });
                }
            };
            // A cancelled java.util.Timer cannot be scheduled again, which is why
            // cancelStatusTimer sets both fields to null and this method rebuilds them.
            mStatusTimer.schedule(mStatusTimerTask, 1000, 5000);
        }
    }


    /**
     * Marks an in-app launch so that onStop keeps Bluetooth open while the capture browser is
     * shown.
     */
    final void openCaptureBrowser() {//跳转到预览相册

        mLaunchingActivity = true;
        Intent startIntent = new Intent(this, CaptureFileBrowserActivity.class);
        startActivity(startIntent);
    }

    /**
     * Setting the field to null makes the next showLoading create a new dialog instead of reusing
     * one whose window may be gone.
     */
    final void dismissLoading() {
        if (mLoadingDialog != null) {
            if (mLoadingDialog.isShowing()) {
                mLoadingDialog.dismiss();
            }
        }
        mLoadingDialog = null;
    }

    /**
     * Toggles recording in up to three requests: SD card info, then record status, then start or
     * stop. With the card "ON", a "Standby" status starts recording and any other status stops it.
     * With the card "OFF", only the icon turns gray, and any other SD value does nothing.
     */
    private void checkRecordStatus() {

        RequestManager.getInstance().getSdStatus(this, new StringCallback() {
            @Override
            public void onError(Call call, Exception e) {
                Log.i("DeviceActivity", "onError: 获取SD卡状态---" + e.getMessage());
                mRecordButton.setImageResource(R.drawable.weimi_dvr_record_gray);

            }

            @Override
            public void onResponse(String response) {
                String[] split = response.split("Camera.Menu.SDInfo=");
                if (split.length > 1) {
                    String[] sdArray = split[1].split("\n");
                    if (sdArray.length > 0) {
                        String sdStatus = sdArray[0];
                        Log.i("DeviceActivity", "onResponse: mSDStatus---" + sdStatus);
                        if (!TextUtils.isEmpty(sdStatus) && sdStatus.equals("ON")) {


                            RequestManager.getInstance().queryRecordStatus(DeviceActivity.this, new StringCallback() {
                                @Override
                                public void onError(Call call, Exception e) {
                                    mIsRecording = false;
                                    Log.i("DeviceActivity", "onError: 获取录影状态---" + e.getMessage());
                                }

                                @Override
                                public void onResponse(String response) {
                                    if (response.contains(Command.RESULT_OK)) {
                                        String recordStatus = "";
                                        String[] split1 = response.split("Camera.Preview.MJPEG.status.record=");
                                        String[] split = null;
                                        if (split1.length > 1) {
                                            split = split1[1].split(System.getProperty("line.separator"));
                                            if (split.length > 0) {
                                                recordStatus = split[0];
                                            }
                                        }
                                        Log.i("DeviceActivity", "onResponse: mRecordStatus---" + recordStatus);
                                        if (recordStatus.contains("Standby")) {
                                            RequestManager.getInstance().startRecord(DeviceActivity.this, new StringCallback() {
                                                @Override
                                                public void onError(Call call, Exception e) {
                                                    mIsRecording = false;
                                                    Log.i("DeviceActivity", "onError: 设置为录像---" + e.getMessage());

                                                }

                                                @Override
                                                public void onResponse(String response) {
                                                    Log.i("DeviceActivity", "onResponse: 1754---" + response);
                                                    if (response.contains(Command.RESULT_OK)) {
                                                        mIsRecording = true;
                                                        mRecordButton.setImageResource(R.drawable.weimi_dvr_record);
                                                    } else {
                                                        mIsRecording = false;

                                                    }
                                                    Log.i("DeviceActivity", "onResponse: 设置为录像");
                                                }
                                            });
                                        } else {
                                            RequestManager.getInstance().stopRecord(DeviceActivity.this, new StringCallback() {
                                                @Override
                                                public void onError(Call call, Exception e) {
                                                    // If the stop request fails, the camera is assumed
                                                    // to be still recording.
                                                    mIsRecording = true;
                                                    Log.i("DeviceActivity", "onError: 设置为不录像---" + e.getMessage());
                                                }

                                                @Override
                                                public void onResponse(String response) {
                                                    if (response.contains(Command.RESULT_OK)) {
                                                        mIsRecording = false;
                                                        mRecordButton.setImageResource(R.drawable.weimi_dvr_record_gray);
                                                    } else {
                                                        mIsRecording = true;
                                                    }
                                                    Log.i("DeviceActivity", "onResponse: 设置为不录像");
                                                }
                                            });
                                        }
                                    } else {
                                        mIsRecording = false;
                                    }
                                }
                            });

                        } else if (!TextUtils.isEmpty(sdStatus) && sdStatus.equals("OFF")) {
                            Log.i("DeviceActivity", "onResponse: 无SD卡");
                            mRecordButton.setImageResource(R.drawable.weimi_dvr_record_gray);
                        }
                    }
                }
            }
        });


    }


    /**
     * Any earlier MediaPlayer is released before a new one is created, so at most one sound player
     * is held.
     */
    private void playShutterSound() {
        if (mSoundPlayer != null) {
            mSoundPlayer.release();
        }
        mSoundPlayer = MediaPlayer.create(this, R.raw.shutter);
        mSoundPlayer.start();
    }

    private void playRecordSound() {
        if (mSoundPlayer != null) {
            mSoundPlayer.release();
        }
        mSoundPlayer = MediaPlayer.create(this, R.raw.record_short);
        mSoundPlayer.start();
    }


    /**
     * Rebuilds the player from scratch on mPreviewUrl. It does nothing without a player or a URL,
     * or while the screen is paused. The old callback is cleared before setUp so that events from
     * the released stream are not handled.
     */
    private void startVideoPlayback() {
        if (mVideoPlayer == null || mPreviewUrl == null) {
            return;
        }
        if (mPaused) return;

        mVideoPlayer.release();
        mVideoPlayer.setVideoAllCallBack(null);
        mVideoPlayer.setKeepScreenOn(true);
        List<VideoOptionModel> options = new ArrayList<>();
        // TCP transport is used for f480w firmware and for the two special client ids, and UDP for
        // everything else.
        if (DvrApp.deviceId != null && (DvrApp.deviceId.contains("f480w") || "AE-DC4328-K5".equals(DvrApp.clientId) || "OL_SSC8629Q_SP32".equals(DvrApp.clientId))) {
            options.add(new VideoOptionModel(1, "rtsp_transport", "tcp"));
        } else {
            options.add(new VideoOptionModel(1, "rtsp_transport", "udp"));
        }
        // Category 1 options go to the Ijk format layer and category 4 to the player. Frame
        // dropping, video-only streams, a minimal analyze duration and no packet buffering keep
        // the live view close to real time.
        options.add(new VideoOptionModel(1, "framedrop", 2));
        options.add(new VideoOptionModel(1, "allowed_media_types", "video"));
        options.add(new VideoOptionModel(1, "analyzeduration", 1));
        options.add(new VideoOptionModel(4, "packet-buffering", 0));
        GSYVideoManager.instance().setOptionModelList(options);

        com.shuyu.gsyvideoplayer.utils.GSYVideoType.setShowType(-4);
        com.shuyu.gsyvideoplayer.utils.GSYVideoType.setRenderType(0);

        com.shuyu.gsyvideoplayer.player.IjkPlayerManager.setLogLevel(8);
        // The Ijk engine is selected globally before setUp, so the options set above apply to this
        // player.
        com.shuyu.gsyvideoplayer.player.PlayerFactory.setPlayManager(com.shuyu.gsyvideoplayer.player.IjkPlayerManager.class);
        mVideoPlayer.setUp(mPreviewUrl, false, "");

        Log.i("DeviceActivity", " medioUrl---" + mPreviewUrl);
        //播放回调
        mVideoPlayer.setVideoAllCallBack(new com.shuyu.gsyvideoplayer.listener.VideoAllCallBack() {

            @Override
            public void onAutoComplete(String url, Object... objects) {
                Log.i("播放log", "播放状态：onAutoComplete");
            }

            // A play error only hides loading. It does not retry.
            @Override
            public void onPlayError(String url, Object... objects) {
                Log.e("播放log", "播放状态：onPlayError");
                mHandler.sendEmptyMessage(19);
            }

            // Once the stream is ready, any Wi-Fi error dialog closes, loading hides and recording
            // is requested 1 s later through message 12.
            @Override
            public void onPrepared(String url, Object... objects) {

                if (mWifiErrorDialog != null && mWifiErrorDialog.isShowing()) {
                    mWifiErrorDialog.dismiss();
                }
                mHandler.sendEmptyMessage(19);
                mHandler.sendEmptyMessageDelayed(12, 1000);
                Log.i("播放log", "播放状态：onPrepared");
            }

            @Override
            public void onStartPrepared(String url, Object... objects) {

            }

            @Override
            public void onClickStartIcon(String url, Object... objects) {

            }

            @Override
            public void onClickStartError(String url, Object... objects) {

            }

            @Override
            public void onClickStop(String url, Object... objects) {

            }

            @Override
            public void onClickStopFullscreen(String url, Object... objects) {

            }

            @Override
            public void onClickResume(String url, Object... objects) {

            }

            @Override
            public void onClickResumeFullscreen(String url, Object... objects) {

            }

            @Override
            public void onClickSeekbar(String url, Object... objects) {

            }

            @Override
            public void onClickSeekbarFullscreen(String url, Object... objects) {

            }

            @Override
            public void onEnterFullscreen(String url, Object... objects) {

            }

            @Override
            public void onQuitFullscreen(String url, Object... objects) {

            }

            @Override
            public void onQuitSmallWidget(String url, Object... objects) {

            }

            @Override
            public void onEnterSmallWidget(String url, Object... objects) {

            }

            @Override
            public void onTouchScreenSeekVolume(String url, Object... objects) {

            }

            @Override
            public void onTouchScreenSeekPosition(String url, Object... objects) {

            }

            @Override
            public void onTouchScreenSeekLight(String url, Object... objects) {

            }

            @Override
            public void onClickStartThumb(String url, Object... objects) {

            }

            @Override
            public void onClickBlank(String url, Object... objects) {

            }

            @Override
            public void onClickBlankFullscreen(String url, Object... objects) {

            }
        });

        mVideoPlayer.startPlayLogic();
    }


    /**
     * Creates the dialog lazily and never while the activity is finishing, then shows it only if
     * it is not already showing.
     */
    private void showLoading() {
        if (mLoadingDialog == null && !isFinishing()) {
            mLoadingDialog = LoadingDialogs.create(this, getString(R.string.rem_loading), false);
        }

        if (mLoadingDialog != null && !mLoadingDialog.isShowing() && !isFinishing()) {
            mLoadingDialog.show();
        }
    }

    /**
     * Cancels both the timer and the task and sets them to null, which lets startStatusTimer
     * schedule a new poll later.
     */
    private void cancelStatusTimer() {
        if (mStatusTimer != null) {
            mStatusTimer.cancel();
            mStatusTimer = null;
        }

        if (mStatusTimerTask != null) {
            mStatusTimerTask.cancel();
            mStatusTimerTask = null;
        }
    }


    @SuppressLint("WifiManagerLeak")
    @Override
    protected void initView() {


        mFileRepository = new FileBrowserDao(this);

        mWifiManager = (WifiManager) getApplicationContext().getSystemService(Context.WIFI_SERVICE);

        mConnectivityManager = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);

        if (mConnectivityManager == null) {
            return;
        }
        NetworkInfo networkInfo = mConnectivityManager.getActiveNetworkInfo();
        if (networkInfo == null) {
            return;
        }
        String wifiSsid = networkInfo.getExtraInfo();
        Log.i("DeviceActivity", "initData: ssid---" + wifiSsid);
        PreferenceUtils.put(this, "wifi_ssid", wifiSsid);

        mLocalMediaList = new ArrayList<FileBrowser>();

        mFreeSpace = (int) StorageUtils.getAvailableSize();
    }

    @Override
    protected void initListener() {

        // Every control is bound to this activity's onClick. The two SettingsDialogs differ in
        // type: the cut-connect one reports to this activity's confirm and cancel, and the capture
        // one takes no listener.
        mRecordButton = findViewById(R.id.weimi_dvr_record);
        mRecordButton.setOnClickListener(this);
        mCaptureButton = findViewById(R.id.weimi_dvr_capture);
        mCaptureButton.setOnClickListener(this);
        mSwitchButton = findViewById(R.id.weimi_dvr_switch);
        mSwitchButton.setOnClickListener(this);
        mPlaybackButton = findViewById(R.id.tv_video_playback);
        mPlaybackButton.setOnClickListener(this);
        mPlayerFrame = findViewById(R.id.player_surface_frame);
        mShowRecText = findViewById(R.id.show_rec);
        mGalleryButton = findViewById(R.id.tv_photo_gallery);
        mGalleryButton.setOnClickListener(this);
        findViewById(R.id.local_media).setOnClickListener(this);

        mCutConnectDialog = new SettingsDialog(this, null, getResources().getString(R.string.dvr_cut_connect), SettingsDialog.TYPE_FINISH, this);
        mCaptureDialog = new SettingsDialog(this, null, getResources().getString(R.string.dvr_catch_loading), SettingsDialog.TYPE_NO_CLICK_LOAD, null);


        mSettingButton = findViewById(R.id.setting_dvr);
        mSettingButton.setOnClickListener(this);
        mVideoPlayer =  findViewById(R.id.emptyControlVideo);
        int screenWidth = ScreenUtils.getScreenWidth(this);//获取屏幕像素宽度
        // Keeps a 16:9 preview. Example: a 1080-pixel width gives 1080 * 9 / 16 = 607 after
        // integer division.
        int screenHeight = screenWidth * 9 / 16;//设置高度为屏幕的9/16
        mVideoPlayer.getLayoutParams().height = screenHeight;

        mShareLayout = findViewById(R.id.minute_share_parent);
        mThumbImage = findViewById(R.id.thumb_share);
        mShareText = findViewById(R.id.minute_share);
        mUpdateImage = findViewById(R.id.iv_show_dvr_update);
        mShareText.setOnClickListener(this);
        mWifiErrorDialog = new WifiErrorDialog(this);
    }

    @Override
    protected void initParams() {
        // Only sets the layout. The views are looked up later in initListener.
        setContentView(R.layout.activity_device_02);
    }




    /**
     * From KitKat on, the location mode is read. If that setting is missing, isOpen stays 0, the
     * value of LOCATION_MODE_OFF, so the method returns false. Older versions count location as on
     * when any provider is allowed.
     */
    public boolean isLocationEnabled() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            int isOpen = 0;
            try {
                isOpen = Settings.Secure.getInt(getContentResolver(), Settings.Secure.LOCATION_MODE);
            } catch (Settings.SettingNotFoundException e) {
                e.printStackTrace();
            }
            return isOpen != Settings.Secure.LOCATION_MODE_OFF;
        } else {
            String locationProviders = Settings.Secure.getString(getContentResolver(), Settings.Secure.LOCATION_PROVIDERS_ALLOWED);
            return !TextUtils.isEmpty(locationProviders);
        }
    }


    /**
     * Downloads one camera file into dir. It posts 14 when there is no SD card and 15 when
     * StorageUtils reports less than 100 available, and starts no download in either case. The
     * list is cleared first so that it only ever holds this file.
     */
    public void downloadFile(String dir, FileBrowser fileBrowser) {
        if (!StorageUtils.isSdCardAvailable()) {
            mHandler.sendEmptyMessage(14);
            return;
        }
        if (StorageUtils.getAvailableSize() < 100) {
            mHandler.sendEmptyMessage(15);
            return;
        }
        mLocalMediaList.clear();
        final String fileName = fileBrowser.getFileName();
        FileOperation.getInstance().downloadFile(fileBrowser, new FileCallBack(dir, fileName) {
            @Override
            public void onAfter() {
                super.onAfter();


            }

            @Override
            public void inProgress(float progress, long total) {

            }

            // A failed download deletes the partial file and hides the share layout, so no stale
            // entry can be shared.
            @Override
            public void onError(Call call, Exception e) {

                mShareLayout.setVisibility(View.INVISIBLE);
                FileUtils2.deleteFile(dir + File.separator + fileName);
                mHandler.removeMessages(11);
                mLocalMediaList.clear();

                LogUtils.d("-----" + e);

            }

            @Override
            public void onResponse(File response) {

                if (!response.isFile()) {
                    mLocalMediaList.clear();
                    mShareLayout.setVisibility(View.INVISIBLE);
                    mHandler.removeMessages(11);
                    return;
                }
                mLocalMediaList.clear();
                fileBrowser.setDownloadStatus(1);
                fileBrowser.setFilePath(response.getPath());
                // Pictures show a toast and the share layout right away for 5 s. Videos are marked
                // type 1 and message 8 follows after 10 ms, which closes the capture dialog and
                // shows the share layout.
                if (dir.equals(AppEnvironment.pictureDir)) {
                    mMediaType = 2;
                    mHandler.removeMessages(8);
                    mHandler.removeMessages(80);

                    mLocalMediaList.add(fileBrowser);

                    ToastUtils.show(DeviceActivity.this, DeviceActivity.this.getString(R.string.dvr_jpg_downLoad_ok), Toast.LENGTH_SHORT);

                    mShareLayout.setVisibility(View.VISIBLE);
                    mHandler.removeMessages(11);
                    mHandler.sendEmptyMessageDelayed(11, 5000);
                } else {
                    mMediaType = 1;
                    mHandler.removeMessages(8);
                    mHandler.sendEmptyMessageDelayed(8, 10);

                    mLocalMediaList.add(fileBrowser);
                }
            }
        });
    }


    @Override
    public void onCancel() {
        if (mCutConnectDialog != null && mCutConnectDialog.isShowing()) {
            mCutConnectDialog.dismiss();
        }

        sDialogState = 1;
    }

    @Override
    public void onConnected(String gateway, String ip, String ssid, String passwd) {
        mDeviceName = ssid;
        mDeviceId = ip;
        mWifiPassword = PreferenceUtils.get(DeviceActivity.this, "wifi_pwd", "12345678");

        LogUtils.d("devcie-onResponse-" + gateway);


    }

    /* 数据流切换*/
    public void selectStreamType(int type) {
        String camIp = new Command(DvrApp.getInstance().getApplicationContext()).getCameraIp();
        Log.i("DeviceActivity", "getProductInfo: camIp---" + camIp);
        mLiveUrl = "http://" + camIp + "/cgi-bin/liveMJPEG";
        Log.i("DeviceActivity", "getProductInfo: mLiveStreamUrl---" + mLiveUrl);


        try {
            switch (type) {
                case 1:
                    mLiveUrl = "rtsp://" + camIp + "/liveRTSP/av1";
                    break;
                case 2:
                    mLiveUrl = "rtsp://" + camIp + "/liveRTSP/v3";
                    break;
                case 3:
                    mLiveUrl = "rtsp://" + camIp + "/liveRTSP/av2";
                    break;
                case 4:
                    mLiveUrl = "rtsp://" + camIp + "/liveRTSP/av4";
                    break;
                case 5:
                    mLiveUrl = "rtsp://" + camIp + "/liveRTSP/v3";
                    break;
                case 6:
                    mLiveUrl = "rtsp://" + camIp + "/liveRTSP/v2";
                    break;
                case 7:
                    mLiveUrl = "rtsp://" + camIp + "/liveRTSP/av5";
                    break;
                default:
                    break;
            }
        } catch (Exception e) {
            // ignored
        }
        LogUtils.d(mLiveUrl + "@@@@@@@");
        mPreviewUrl = mLiveUrl;
        showLoading();

        Log.e("DeviceActivity", "handler发送MSG_START_PREVIEW");

    }

    @Override
    public void onConnectError(int errorCode, String ssid) {
        LogUtils.d("devcie-onError-" + ssid);
    }

    @Override
    public void onConfirm() {
        if (sDialogState == 1) {
            mHandler.removeMessages(2);
            mHandler.removeMessages(12);
            mHandler.removeMessages(80);
            finish();
        }
    }

    @Override
    public void onData(String notice) {
        Log.i("DeviceActivity", "onStreamStatus: devices---" + notice);
        if (!TextUtils.isEmpty(notice) && notice.contains("action=record")) {
            // 录像状态通知不做处理
        } else if (!TextUtils.isEmpty(notice) && notice.contains("off")) {
            Log.i("DeviceActivity", "onStreamStatus: UDP关闭流");
            mHandler.sendEmptyMessageDelayed(21, 500);
        } else if (!TextUtils.isEmpty(notice) && notice.contains("on")) {
            Log.i("DeviceActivity", "onStreamStatus: UDP开启流");
            mHandler.sendEmptyMessageDelayed(2, 500);
        } else if (!TextUtils.isEmpty(notice) && notice.contains("set_stream=f")) {
            Log.i("DeviceActivity", "onStreamStatus: 后拉被拔掉");
            // The front camera is forced. mCameraId 1 makes SwitchCameraTask request the front
            // URL, and the two special client ids move back to the av4 stream.
            mCameraId = 1;
            mHandler.sendEmptyMessage(19);

            if ("AE-DC4328-K5".equals(DvrApp.clientId) || "OL_SSC8629Q_SP32".equals(DvrApp.clientId)) {
                mPreviewUrl = "rtsp://" + new Command(DvrApp.getInstance().getApplicationContext()).getCameraIp() + "/liveRTSP/av4";
            }
            new SwitchCameraTask().execute(new URL[0]);

        } else if (!TextUtils.isEmpty(notice) && notice.contains("set_stream=b")) {
            Log.i("DeviceActivity", "onStreamStatus: 开始倒车切换到后路");
            mHandler.sendEmptyMessage(19);

            // For the two special client ids the preview moves to av5 and restarts through message
            // 22, but only if it is not already on av5. Other devices only hide loading.
            if (("AE-DC4328-K5".equals(DvrApp.clientId) || "OL_SSC8629Q_SP32".equals(DvrApp.clientId)) && !mPreviewUrl.contains("/liveRTSP/av5")) {
                mPreviewUrl = "rtsp://" + new Command(DvrApp.getInstance().getApplicationContext()).getCameraIp() + "/liveRTSP/av5";
                mHandler.sendEmptyMessage(22);
            }


        }
    }


    /**
     * Sends the camera-select request on a background thread and restarts playback with the
     * result. A null or empty result leaves mCameraId unchanged and does not restart playback.
     */
    private class SwitchCameraTask extends AsyncTask<URL, Integer, String> {


        @Override
        protected String doInBackground(URL... urls) {
            URL url = null;
            // Values other than 0 or 1 give no URL, so the task returns null.
            if (mCameraId == 1) {
                url = mCommand.getFrontCameraUrl();

            } else if (mCameraId == 0) {
                url = mCommand.getRearCameraUrl();
            }
            if (url != null) {
                Log.i("DeviceActivity", "doInBackground: url---" + url);
                return Command.sendRequest(url);
            }
            return null;
        }

        @Override
        protected void onPreExecute() {
            // onPreExecute runs on the thread that called execute, here the main thread, so this
            // 500 ms pause happens there before the background request starts.
            try {
                Thread.sleep(500);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
            super.onPreExecute();
        }

        @Override
        protected void onPostExecute(String result) {
            Log.i("DeviceActivity", "CameraIdSwitch:" + result);
            if (TextUtils.isEmpty(result)) return;
            // Any non-empty reply that does not start with "709" flips the camera: 1 becomes 0 and
            // 0 becomes 1. Example: with mCameraId 0, a successful reply makes it 1, so the next
            // task requests the front URL. Playback restarts in both cases.
            if (!result.startsWith("709")) {
                if (mCameraId == 1) {
                    mCameraId = 0;
                } else if (mCameraId == 0) {
                    mCameraId = 1;
                }
            }
            Log.i("DeviceActivity", "onPostExecute: mCameraId2---" + mCameraId);
            startVideoPlayback();
            super.onPostExecute(result);
        }
    }


    //监听WiFi状态变化
    public class WifiState extends BroadcastReceiver {

        String tag = WifiState.class.getSimpleName();

        @Override
        public void onReceive(Context context, Intent intent) {


            String action = intent.getAction();
            if (action.equals(WifiManager.NETWORK_STATE_CHANGED_ACTION)) {
                NetworkInfo info = intent.getParcelableExtra(WifiManager.EXTRA_NETWORK_INFO);
                if (NetworkInfo.State.DISCONNECTED.equals(info.getState())) {// wifi网络连接断开
                    Log.i("播放log", "wifi断开");
                    mWifiErrorDialog.setMessage(getString(R.string.dvr_wifi_error));
                    mWifiErrorDialog.show(2);


                } else if (NetworkInfo.State.CONNECTED.equals(info.getState())) {// wifi连接上了
                    Log.i("播放log", "wifi监听次数");
                    if (mVideoPlayer != null && mVideoPlayer.getGSYVideoManager() != null) {

                        // The pending fetch is removed before a new one is posted 500 ms later, so
                        // repeated connect broadcasts lead to a single menu request.
                        if (!mVideoPlayer.getGSYVideoManager().isPlaying()) {//如果播放中断了，重新申请播放地址
                            mHandler.removeMessages(2);
                            mHandler.sendEmptyMessageDelayed(2, 500);
                            showLoading();
                        } else {
                            dismissLoading();
                        }
                    } else {
                        dismissLoading();
                    }

                }
            }


            if (intent.getAction().equals(WifiManager.WIFI_STATE_CHANGED_ACTION)) {
                // If the extra is missing, the default is WIFI_STATE_DISABLED, so such a broadcast
                // is treated as Wi-Fi being switched off.
                int wifiState = intent.getIntExtra(WifiManager.EXTRA_WIFI_STATE, WifiManager.WIFI_STATE_DISABLED);
                if (wifiState == WifiManager.WIFI_STATE_DISABLED) {
                    Log.i(tag, "系统关闭wifi");
                    mWifiErrorDialog.setMessage(getString(R.string.dvr_wifi_error));
                    mWifiErrorDialog.show(2);
                    Log.e("提示错误", "onReceive提示2");
                }
            }
        }
    }










    /**
     * Opens this app's details page in system settings using a package URI. Version 8 and below
     * use the older InstalledAppDetails component with the package name as an extra.
     * FLAG_ACTIVITY_NEW_TASK is added to the intent.
     */
    private void openAppSettings(Context context) {
        Intent intent = new Intent();
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        if (Build.VERSION.SDK_INT >= 9) {
            intent.setAction("android.settings.APPLICATION_DETAILS_SETTINGS");
            intent.setData(Uri.fromParts("package", getPackageName(), null));
        } else if (Build.VERSION.SDK_INT <= 8) {
            intent.setAction(Intent.ACTION_VIEW);
            intent.setClassName("com.android.settings", "com.android.settings.InstalledAppDetails");
            intent.putExtra("com.android.settings.ApplicationPkgName", getPackageName());
        }
        startActivity(intent);
    }

}
