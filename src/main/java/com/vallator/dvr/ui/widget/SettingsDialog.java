/*
 * Builds the app's settings and prompt popups from one Dialog subclass. The type-code constructors
 * pick a layout and hand off to a show method, which calls setContentView, wires the buttons and
 * fills in the current state. In the radio-group dialogs, the stored integer code first checks the
 * matching button. A change listener then maps whichever button the user picks back to an integer
 * and passes it to ValueListener at once, while the OK button only forwards to the shared
 * okListener. Which options the resolution and video length dialogs offer is decided at build time
 * from the static DvrApp.deviceId, DvrApp.clientId and DvrApp.currentMode, and other constructors
 * build a passcode change form, a device switching form, a two-switch mirror setting and plain
 * message or confirm popups.
 */
package com.vallator.dvr.ui.widget;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Handler;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.Switch;
import android.widget.TextView;
import android.widget.Toast;

import com.vallator.dvr.R;
import com.vallator.dvr.app.DvrApp;
import com.vallator.dvr.utils.ScreenUtils;
import com.vallator.dvr.utils.ToastUtils;
import com.warkiz.widget.IndicatorSeekBar;
import com.warkiz.widget.OnSeekChangeListener;
import com.warkiz.widget.SeekParams;

/**
 * Each show method starts with setContentView, so calling a second one on the same instance
 * discards the views and listeners that the first one set up; the instance keeps only its listener
 * fields and context between calls.
 */
public class SettingsDialog extends Dialog {

    /**
     * Read at click time by the device switching form built in SettingsDialog(Context), so it can
     * be assigned through setConnectListener after construction; while it is null, both of that
     * form's buttons do nothing.
     */
    public ConnectListener connectListener;
    /**
     * Holds the last SSID passed to updateWifiSsid, which is the only place that writes it and
     * shows it in wifi_ssid_tv.
     */
    private String wifiSsid = null;
    public ConfirmListener confirmListener;

    private final static String TAG = "CustomProgressDialog";
    /**
     * Used for the screen width when sizing dialogs, for string resources and for toasts; every
     * constructor except SettingsDialog(Context) stores it, directly or through the constructor it
     * chains to.
     */
    private Context context = null;
    /**
     * 结束弹框
     */
    public static final int TYPE_FINISH = 1;

    public static final int TYPE_UNUSED_2 = 2;

    public static final int TYPE_UNUSED_3 = 3;

    /**
     * 一键加载
     */
    public static final int TYPE_ONE_CLICK_LOAD = 4;
    /**
     * 无点击加载
     */
    public static final int TYPE_NO_CLICK_LOAD = 5;
    /**
     * 一键信息提示框
     */
    public static final int TYPE_ONE_CLICK_MSG = 6;

    public static final int TYPE_UNUSED_4 = 7;

    /**
     * Codes from TYPE_PARK_GUARD through TYPE_VOLUME, apart from TYPE_ADD_DEVICE_HELP and
     * TYPE_BLUETOOTH, are handled by SettingsDialog(Context,int,int,ValueListener);
     * TYPE_TIME_LAPSE_POWER_OFF is also accepted by the constructor that takes an option count.
     */
    public static final int TYPE_PARK_GUARD = 8;//停车监控

    public static final int TYPE_PROTECT = 9;//碰撞保护

    public static final int TYPE_RATIO = 10;//分辨率

    public static final int TYPE_ADD_DEVICE_HELP = 11;//添加设备教程

    public static final int TYPE_BLUETOOTH = 12;//蓝牙

    public static final int TYPE_IMAGE_SIZE = 13;//图像大小

    public static final int TYPE_SOUND_RECORD = 14;//录音状态

    public static final int TYPE_VIDEO_LENGTH = 15;//视频长度

    public static final int TYPE_SHUTTER_SOUND = 16;//快门声音

    public static final int TYPE_TIME_STAMP = 17;//时间戳

    public static final int TYPE_GESTURE_PHOTO = 18;//手势拍照

    public static final int TYPE_WARN_SOUND = 19;//告警声音

    /**
     * The values are not in declaration order, since TYPE_TIME_LAPSE is 26 but comes before
     * TYPE_SPEED_UNIT at 20. They must stay distinct because the constructors test them one after
     * another in if-else chains.
     */
    public static final int TYPE_TIME_LAPSE = 26;//缩时录影

    public static final int TYPE_TIME_LAPSE_POWER_OFF = 27;//录影时长

    public static final int TYPE_SPEED_UNIT = 20;//速度单位

    public static final int TYPE_SPEED_CAMERA_ALERT = 21;//超速警报

    public static final int TYPE_SPEED_LIMIT_ALERT = 22;//超速限额

    public static final int TYPE_TIME_ZONE = 23; //时区

    public static final int TYPE_SYNC_TIME = 24;//同步时间

    public static final int TYPE_ADD_DELETE_POINT = 25;//增删点

    public static final int TYPE_FREQUENCY = 28;//频率

    public static final int TYPE_VOLUME = 30;// 音量

    public static final int TYPE_MIRROR_SWITCH = 31;// 镜像开关


    /**
     * In the passcode dialog the second argument is the new passcode that was entered. In the
     * device switching form it is the trimmed password field, with the trimmed SSID field as name.
     */
    public interface ConnectListener {
        void onConnect(String name, String passcode);
        void onCancel();
    }
    /**
     * Receives the button presses of the finish, Bluetooth and add-device-help prompts; none of
     * those handlers closes the dialog, so the implementation decides when to dismiss.
     */
    public interface ConfirmListener {
        void onConfirm();
        void onCancel();
    }

    /**
     * 无点击加载弹框
     * @param title
     * @param message
     */
    public void showNoClickLoad(String title, String message) {
        // The layout is set before the lookup because findViewById searches the current content
        // view; an empty or null message leaves the layout's own text in place.
        setContentView(R.layout.custom_dialog_no_click_load);
        getWindow().getAttributes().gravity = Gravity.CENTER;
        if (!TextUtils.isEmpty(message)) {
            TextView tv = findViewById(R.id.message_title);
            tv.setText(message);
        }
        // Back press and outside touch cannot close this prompt, so it closes through the timed
        // dismiss below or through dismiss calls from code, including onWindowFocusChanged.
        setCancelable(false);
        // The six-second timer starts only when the dialog is shown, not when this method runs, so
        // time before show() does not count. The Handler is created inside onShow, which runs on
        // the UI thread, and it posts to that thread's looper. The isShowing check skips the
        // dismiss when the dialog is already closed, and each later show schedules one more timer.
        setOnShowListener(new DialogInterface.OnShowListener() {
            @Override
            public void onShow(DialogInterface dialogInterface) {
                // 启动定时任务
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        // 自动关闭弹框
                        if (isShowing()) {
                            dismiss();
                        }
                    }
                }, 6000); // 6秒后关闭
            }
        });
    }

    /**
     * 一键加载是提示
     *
     * @param title
     * @param message
     */
    public void showOneClickMsg(String title, String message) {
        // OK only dismisses and tells no listener, so a caller learns of the close only through
        // Dialog's own dismiss callbacks.
        setContentView(R.layout.custom_dialog_one_click_msg);
        getWindow().getAttributes().gravity = Gravity.CENTER;
        if (!TextUtils.isEmpty(message)) {
            TextView tv = findViewById(R.id.message_title);
            tv.setText(message);
        }
        Button ok = findViewById(R.id.ok_bt);
        ok.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dismiss();
            }
        });
    }



    /**
     * Suited to layouts that may lack message_title: a null lookup is skipped instead of throwing,
     * which setMessageText below does not allow for.
     */
    public void setMessageTextIfPresent(String message) {
        TextView tv = findViewById(R.id.message_title);
        if (tv != null) {
            tv.setText(message);
        }
    }

    /**
     * Needs a content view that contains message_title; without one, findViewById returns null and
     * setText throws.
     */
    public void setMessageText(String tip) {
        TextView msg = findViewById(R.id.message_title);
        msg.setText(tip);
    }

    /**
     * Relabels both buttons of a two-button layout such as custom_dialog_finish or
     * custom_dialog_bluetooth, and only works after a constructor or show method has set such a
     * layout.
     */
    public void setButtonTexts(String okText, String cancelText) {
        Button cancel = findViewById(R.id.cancel_bt);
        Button ok = findViewById(R.id.ok_bt);
        cancel.setText(cancelText);
        ok.setText(okText);
    }

    /**
     * 添加设备教程介绍
     * @param listener
     */
    private void showAddDeviceHelp(ConfirmListener listener) {
        // The help button only calls onConfirm, leaving the close to the listener, and listener
        // must be non-null or the click throws.
        setContentView(R.layout.custom_dialog_add_device_help);

        getWindow().getAttributes().gravity = Gravity.CENTER;
        findViewById(R.id.help_ok_bt).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                listener.onConfirm();
            }
        });

    }

    /**
     * 选项值回调
     */
    public interface ValueListener {
        /**
         * Called once per selection change with the option code, not when OK is pressed; the
         * volume dialog calls it when the finger is lifted from the seek bar.
         */
        void onValueSelected(int value);
    }

    /**
     * 停车监控
     */
    public void showParkGuardDialog(int checkedId, ValueListener listener) {
        // OK does not report the value, because the selection was already passed to listener when
        // it changed. OK only forwards to okListener, which is read at click time, so
        // setOkListener may be called after this method.
        setContentView(R.layout.custom_dialog_set_parkguard);
        getWindow().getAttributes().gravity = Gravity.CENTER;
        Button btn = findViewById(R.id.ok_bt);
        btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (okListener != null) {
                    okListener.onOkClick();
                }
            }
        });

        RadioGroup radioGroup = findViewById(R.id.park_rg);

        // A stored 1 checks park_01, and 0 or any other value checks park_00, so an unknown value
        // shows as the first option.
        switch (checkedId) {
            case 0:
                radioGroup.check(R.id.park_00);
                break;
            case 1:
                radioGroup.check(R.id.park_01);
                break;

            default:
                radioGroup.check(R.id.park_00);
                break;
        }
        // Registered after the initial check so that restoring the stored value fires nothing, and
        // only user changes are reported. park_01 reports 1, and every other id, park_00 included,
        // reports 0.
        radioGroup.setOnCheckedChangeListener((group, selectedId) -> {
            int selectedValue = 0;
            switch (selectedId) {
                case R.id.park_01:
                    selectedValue = 1;
                    break;
                default:
                    break;
            }
            if (listener != null) {
                listener.onValueSelected(selectedValue);
            }
        });
            // Width becomes 65% of the screen width, e.g. 1080 px × 0.65 = 702 px after the int
            // cast. setAttributes pushes the changed parameters, including the centre gravity set
            // above, to the window.
            Window window = this.getWindow();
            WindowManager.LayoutParams params = window.getAttributes();
            params.width = (int) (ScreenUtils.getScreenWidth(context) * 0.65f); // 设置弹窗宽度为屏幕宽度的65%
            window.setAttributes(params);
    }

    /**
     * 碰撞保护
     *
     * @param checkId
     * @param listener
     */
    public void showProtectDialog(int checkId, ValueListener listener) {
        setContentView(R.layout.dvr_custom_dialog_set_protect);
        getWindow().getAttributes().gravity = Gravity.CENTER;
        Button btn = findViewById(R.id.ok_bt);
        btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (okListener != null) {
                    okListener.onOkClick();
                }
            }
        });

        RadioGroup radioGroup = findViewById(R.id.protect_rg);

        // Four options with codes 0 to 3, where button protect_0N stands for code N; any code
        // outside 0 to 3 checks protect_00.
        switch (checkId) {
            case 0:
                radioGroup.check(R.id.protect_00);
                break;

            case 1:
                radioGroup.check(R.id.protect_01);
                break;

            case 2:
                radioGroup.check(R.id.protect_02);
                break;

            case 3:
                radioGroup.check(R.id.protect_03);
                break;

            default:
                radioGroup.check(R.id.protect_00);
                break;
        }
        // All four buttons have explicit cases, and an unknown id falls back to 0, the same as
        // protect_00.
        radioGroup.setOnCheckedChangeListener((group, selectedId) -> {
            int selectedValue = 0;
            switch (selectedId) {
                case R.id.protect_00:
                    selectedValue = 0;
                    break;
                case R.id.protect_01:
                    selectedValue = 1;
                    break;
                case R.id.protect_02:
                    selectedValue = 2;
                    break;
                case R.id.protect_03:
                    selectedValue = 3;
                    break;
                default:
                    break;
            }
            if (listener != null) {
                listener.onValueSelected(selectedValue);
            }
        });
    }


    /**
     * 分辨率
     *
     * @param checkId
     * @param listener
     */
    public void showRatioDialog(int checkId, ValueListener listener) {
        // Offers the resolution codes allowed for the connected device: all buttons are hidden, a
        // subset is revealed by device id, client id and mode, and then the stored code is
        // checked. Codes 6 to 11 have no button.
        setContentView(R.layout.custom_dialog_set_ratio);
        getWindow().getAttributes().gravity = Gravity.CENTER;
        Log.i(TAG, "ratioRadioGroupDialog: checjid=" + checkId);
        RadioButton ratio00 = findViewById(R.id.ratio_00);
        RadioButton ratio01 = findViewById(R.id.ratio_01);
        RadioButton ratio02 = findViewById(R.id.ratio_02);
        RadioButton ratio03 = findViewById(R.id.ratio_03);
        RadioButton ratio04 = findViewById(R.id.ratio_04);
        RadioButton ratio05 = findViewById(R.id.ratio_05);
        RadioButton ratio12 = findViewById(R.id.ratio_12);
        RadioButton ratio13 = findViewById(R.id.ratio_13);
        RadioButton ratio14 = findViewById(R.id.ratio_14);
        RadioButton ratio15 = findViewById(R.id.ratio_15);
        RadioButton ratio16 = findViewById(R.id.ratio_16);
        RadioButton ratio17 = findViewById(R.id.ratio_17);
        RadioButton ratio18 = findViewById(R.id.ratio_18);
        RadioButton ratio19 = findViewById(R.id.ratio_19);
        RadioButton ratio20 = findViewById(R.id.ratio_20);
        RadioButton ratio21 = findViewById(R.id.ratio_21);
        RadioButton ratio22 = findViewById(R.id.ratio_22);
        RadioButton ratio23 = findViewById(R.id.ratio_23);
        // Because all eighteen buttons start hidden, the branches below alone decide visibility,
        // and a button that no branch reveals stays hidden.
        ratio00.setVisibility(View.GONE);
        ratio01.setVisibility(View.GONE);
        ratio02.setVisibility(View.GONE);
        ratio03.setVisibility(View.GONE);
        ratio04.setVisibility(View.GONE);
        ratio05.setVisibility(View.GONE);
        ratio12.setVisibility(View.GONE);
        ratio13.setVisibility(View.GONE);
        ratio14.setVisibility(View.GONE);
        ratio15.setVisibility(View.GONE);
        ratio16.setVisibility(View.GONE);
        ratio17.setVisibility(View.GONE);
        ratio18.setVisibility(View.GONE);
        ratio19.setVisibility(View.GONE);
        ratio20.setVisibility(View.GONE);
        ratio21.setVisibility(View.GONE);
        ratio22.setVisibility(View.GONE);
        ratio23.setVisibility(View.GONE);
        View btn = findViewById(R.id.ok_bt);
        btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (okListener != null) {
                    okListener.onOkClick();
                }
            }
        });

        RadioGroup radioGroup = findViewById(R.id.ratio_rg);
        boolean isHaveHDR = false;
        // HDR detection splits deviceId on '$', escaped because split takes a regular expression,
        // and needs exactly two parts. The second part must have at least four characters with
        // "13" at indexes 2 and 3. For example "a$xy13" gives "a" and "xy13", substring(2,4) is
        // "13", and codes 20, 21 and 22 become visible.
        if (DvrApp.deviceId != null) {
            String str[] = null;
            if (DvrApp.deviceId.contains("$")) {
                str = DvrApp.deviceId.split("\\$");
            }
            if (str != null && str.length == 2) {
                // The length test keeps substring(2,4) from throwing on a shorter second part such
                // as "xy1".
                if (str[1].length()>=4 && "13".equals(str[1].substring(2, 4))) {
                    isHaveHDR = true;
                    ratio20.setVisibility(isHaveHDR ? View.VISIBLE : View.GONE);
                    ratio21.setVisibility(isHaveHDR ? View.VISIBLE : View.GONE);
                    ratio22.setVisibility(isHaveHDR ? View.VISIBLE : View.GONE);
                }
            }

        }

        // Codes 13, 23 and 12 get their labels from resources here, and the next branch replaces
        // them with literal HDR labels only for the one matching client id.
        ratio13.setText(context.getResources().getString(R.string.xhf_1440p_30_fps));
        ratio23.setText(context.getResources().getString(R.string.xhf_1080p_60));
        ratio12.setText(context.getResources().getString(R.string.xhf_1080_30_fps));
        // This client id takes precedence over the device id and mode rules. It shows codes 13, 23
        // and 12, plus codes 20 to 22 if HDR was detected above.
        if ("OL_SSC8629Q_SP32".equals(DvrApp.clientId)) {
            ratio13.setText("2560x1440 30fps HDR");
            ratio23.setText("1920x1080 60fps HDR");
            ratio12.setText("1920x1080 30fps HDR");
            ratio13.setVisibility(View.VISIBLE);
            ratio23.setVisibility(View.VISIBLE);
            ratio12.setVisibility(View.VISIBLE);
        } else if (!isHaveHDR) {
            // Reached only when no HDR suffix matched, so an HDR device without the matching
            // client id offers just codes 20 to 22. A deviceId containing "f730c" adds codes 16
            // and 17 on top of what the following branches reveal.
            if (DvrApp.deviceId != null && DvrApp.deviceId.contains("f730c")) { //F730C
                ratio16.setVisibility(View.VISIBLE);
                ratio17.setVisibility(View.VISIBLE);
            }
            // This client id shows codes 12 and 19 and skips the device id and mode rules below.
            if ("D100_F480_I6_AR".equals(DvrApp.clientId)) {
                ratio12.setVisibility(View.VISIBLE);
                ratio19.setVisibility(View.VISIBLE);
            } else if (!TextUtils.isEmpty(DvrApp.deviceId)
                    && (DvrApp.deviceId.contains("f660") || DvrApp.deviceId.contains("f650") || DvrApp.deviceId.contains("f560"))) {
                // Device ids containing "f660", "f650" or "f560" ignore currentMode. With "_CN" in
                // the id they offer codes 0 and 18, and otherwise codes 0, 1, 18 and 3.
                if (DvrApp.deviceId.contains("_CN")) {
                    ratio00.setVisibility(View.VISIBLE);
                    ratio18.setVisibility(View.VISIBLE);
                } else {
                    ratio00.setVisibility(View.VISIBLE);
                    ratio01.setVisibility(View.VISIBLE);
                    ratio18.setVisibility(View.VISIBLE);
                    ratio03.setVisibility(View.VISIBLE);
                }
            } else {
                // For other devices the offered codes follow DvrApp.currentMode: mode 0 shows 5
                // and 15, mode 5 shows 4 and 5, mode 9 shows 12 to 14, mode 10 shows 0 and 2, and
                // mode 11 shows 0 to 3. Any other mode reveals nothing here, which leaves only 16
                // and 17 if the f730c rule matched.
                if (DvrApp.currentMode == 0) {
                    ratio05.setVisibility(View.VISIBLE);
                    ratio15.setVisibility(View.VISIBLE);
                } else if (DvrApp.currentMode == 5) {
                    ratio00.setVisibility(View.GONE);
                    ratio01.setVisibility(View.GONE);
                    ratio02.setVisibility(View.GONE);
                    ratio03.setVisibility(View.GONE);
                    ratio04.setVisibility(View.VISIBLE);
                    ratio05.setVisibility(View.VISIBLE);
                } else if (DvrApp.currentMode == 9) {
                    ratio00.setVisibility(View.GONE);
                    ratio01.setVisibility(View.GONE);
                    ratio02.setVisibility(View.GONE);
                    ratio03.setVisibility(View.GONE);
                    ratio04.setVisibility(View.GONE);
                    ratio05.setVisibility(View.GONE);

                    ratio12.setVisibility(View.VISIBLE);
                    ratio13.setVisibility(View.VISIBLE);
                    ratio14.setVisibility(View.VISIBLE);
                } else if (DvrApp.currentMode == 10) {
                    ratio00.setVisibility(View.VISIBLE);
                    ratio01.setVisibility(View.GONE);
                    ratio02.setVisibility(View.VISIBLE);
                    ratio03.setVisibility(View.GONE);
                    ratio04.setVisibility(View.GONE);
                    ratio05.setVisibility(View.GONE);
                    ratio12.setVisibility(View.GONE);
                    ratio13.setVisibility(View.GONE);
                    ratio14.setVisibility(View.GONE);
                } else if (DvrApp.currentMode == 11) {
                    ratio00.setVisibility(View.VISIBLE);
                    ratio01.setVisibility(View.VISIBLE);
                    ratio02.setVisibility(View.VISIBLE);
                    ratio03.setVisibility(View.VISIBLE);
                    ratio04.setVisibility(View.GONE);
                    ratio05.setVisibility(View.GONE);
                    ratio12.setVisibility(View.GONE);
                    ratio13.setVisibility(View.GONE);
                    ratio14.setVisibility(View.GONE);
                }
            }
        }
        // The case label equals the button suffix, and an unlisted code (6 to 11 or out of range)
        // checks ratio_00. RadioGroup.check ignores visibility, so a stored code whose button is
        // hidden is still the checked one, just not shown.
        switch (checkId) {
            case 0:
                radioGroup.check(R.id.ratio_00);
                break;
            case 1:
                radioGroup.check(R.id.ratio_01);
                break;
            case 2:
                radioGroup.check(R.id.ratio_02);
                break;
            case 3:
                radioGroup.check(R.id.ratio_03);
                break;
            case 4:
                radioGroup.check(R.id.ratio_04);
                break;
            case 5:
                radioGroup.check(R.id.ratio_05);
                break;
            case 12:
                radioGroup.check(R.id.ratio_12);
                break;
            case 13:
                radioGroup.check(R.id.ratio_13);
                break;
            case 14:
                radioGroup.check(R.id.ratio_14);
                break;
            case 15:
                radioGroup.check(R.id.ratio_15);
                break;
            case 16:
                radioGroup.check(R.id.ratio_16);
                break;
            case 17:
                radioGroup.check(R.id.ratio_17);
                break;
            case 18:
                radioGroup.check(R.id.ratio_18);
                break;
            case 19:
                radioGroup.check(R.id.ratio_19);
                break;
            case 20:
                radioGroup.check(R.id.ratio_20);
                break;
            case 21:
                radioGroup.check(R.id.ratio_21);
                break;
            case 22:
                radioGroup.check(R.id.ratio_22);
                break;
            case 23:
                radioGroup.check(R.id.ratio_23);
                break;
            default:
                radioGroup.check(R.id.ratio_00);
                break;

        }
        // Maps back with the same numbering, so picking ratio_19 reports 19, the value that would
        // check it again. It is set after the initial check, so only user changes are reported.
        radioGroup.setOnCheckedChangeListener((group, selectedId) -> {
            int selectedValue = 0;
            switch (selectedId) {
                case R.id.ratio_00:
                    selectedValue = 0;
                    break;
                case R.id.ratio_01:
                    selectedValue = 1;
                    break;
                case R.id.ratio_02:
                    selectedValue = 2;
                    break;
                case R.id.ratio_03:
                    selectedValue = 3;
                    break;
                case R.id.ratio_04:
                    selectedValue = 4;
                    break;
                case R.id.ratio_05:
                    selectedValue = 5;
                    break;
                case R.id.ratio_12:
                    selectedValue = 12;
                    break;
                case R.id.ratio_13:
                    selectedValue = 13;
                    break;
                case R.id.ratio_14:
                    selectedValue = 14;
                    break;
                case R.id.ratio_15:
                    selectedValue = 15;
                    break;
                case R.id.ratio_16:
                    selectedValue = 16;
                    break;
                case R.id.ratio_17:
                    selectedValue = 17;
                    break;
                case R.id.ratio_18:
                    selectedValue = 18;
                    break;
                case R.id.ratio_19:
                    selectedValue = 19;
                    break;
                case R.id.ratio_20:
                    selectedValue = 20;
                    break;
                case R.id.ratio_21:
                    selectedValue = 21;
                    break;
                case R.id.ratio_22:
                    selectedValue = 22;
                    break;
                case R.id.ratio_23:
                    selectedValue = 23;
                    break;
                default:
                    break;
            }
            if (listener != null) {
                listener.onValueSelected(selectedValue);
            }
        });
    }


    /**
     * 频率
     *
     * @param checkId
     * @param listener
     */
    public void showFrequencyDialog(int checkId, ValueListener listener) {
        // Two options in this layout under the ids protect_01 and protect_02: code 0 is protect_01
        // and code 1 is protect_02, one less than the suffix.
        setContentView(R.layout.dvr_layout_set_frequency);
        getWindow().getAttributes().gravity = Gravity.CENTER;
        View btn = findViewById(R.id.ok_bt);
        btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (okListener != null) {
                    okListener.onOkClick();
                }
            }
        });

        RadioGroup radioGroup = findViewById(R.id.protect_rg);

        // There is no default branch, so a code other than 0 or 1 opens with no button checked.
        switch (checkId) {
            case 0:
                radioGroup.check(R.id.protect_01);
                break;

            case 1:
                radioGroup.check(R.id.protect_02);
                break;
        }
        // protect_01 reports 0 and protect_02 reports 1, matching the initial check. The switch
        // has no default, so any other id also reports 0.
        radioGroup.setOnCheckedChangeListener((group, selectedId) -> {
            int selectedValue = 0;
            switch (selectedId) {
                case R.id.protect_01:
                    selectedValue = 0;
                    break;
                case R.id.protect_02:
                    selectedValue = 1;
                    break;
            }
            if (listener != null) {
                listener.onValueSelected(selectedValue);
            }
        });
    }


    /**
     * 快门声音
     *
     * @param checkId
     * @param listener
     */
    public void showShutterSoundDialog(int checkId, ValueListener listener) {
        setContentView(R.layout.custom_dialog_set_shutter_sound);
        getWindow().getAttributes().gravity = Gravity.CENTER;
        Button btn = findViewById(R.id.ok_bt);
        btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (okListener != null) {
                    okListener.onOkClick();
                }
            }
        });

        RadioGroup radioGroup = findViewById(R.id.shutter_sound_rg);

        // A stored 1 checks shutter_sound_01, and 0 or any other code checks shutter_sound_00; the
        // listener reports 1 for shutter_sound_01 and 0 for anything else.
        switch (checkId) {
            case 0:
                radioGroup.check(R.id.shutter_sound_00);
                break;

            case 1:
                radioGroup.check(R.id.shutter_sound_01);
                break;

            default:
                radioGroup.check(R.id.shutter_sound_00);
                break;
        }
        radioGroup.setOnCheckedChangeListener((group, selectedId) -> {
            int selectedValue = 0;
            switch (selectedId) {
                case R.id.shutter_sound_01:
                    selectedValue = 1;
                    break;
                default:
                    break;
            }
            if (listener != null) {
                listener.onValueSelected(selectedValue);
            }
        });
    }

    /**
     * 录音状态
     *
     * @param checkId
     * @param listener
     */
    public void showSoundRecordDialog(int checkId, ValueListener listener) {
        setContentView(R.layout.custom_dialog_set_sound_record);
        getWindow().getAttributes().gravity = Gravity.CENTER;
        Button btn = findViewById(R.id.ok_bt);
        btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (okListener != null) {
                    okListener.onOkClick();
                }
            }
        });

        RadioGroup radioGroup = findViewById(R.id.sound_record_rg);

        // Two options: a stored 1 checks sound_record_01, and everything else checks
        // sound_record_00. The listener reports 1 or 0 accordingly.
        switch (checkId) {
            case 0:
                radioGroup.check(R.id.sound_record_00);
                break;

            case 1:
                radioGroup.check(R.id.sound_record_01);
                break;

            default:
                radioGroup.check(R.id.sound_record_00);
                break;
        }
        radioGroup.setOnCheckedChangeListener((group, selectedId) -> {
            int selectedValue = 0;
            switch (selectedId) {
                case R.id.sound_record_01:
                    selectedValue = 1;
                    break;
                default:
                    break;
            }
            if (listener != null) {
                listener.onValueSelected(selectedValue);
            }
        });
    }

    /**
     * 超速警报
     *
     * @param checkId
     * @param listener
     */
    public void showSpeedCameraAlertDialog(int checkId, ValueListener listener) {
        setContentView(R.layout.custom_dialog_set_speed_camera_alert);
        getWindow().getAttributes().gravity = Gravity.CENTER;
        Button btn = findViewById(R.id.ok_bt);
        btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (okListener != null) {
                    okListener.onOkClick();
                }
            }
        });

        RadioGroup radioGroup = findViewById(R.id.speed_camera_alert_rg);

        // A stored 1 checks speed_camera_alert_01, and any other code the first button; picking it
        // back reports 1, and the first button reports 0.
        switch (checkId) {
            case 0:
                radioGroup.check(R.id.speed_camera_alert_00);
                break;

            case 1:
                radioGroup.check(R.id.speed_camera_alert_01);
                break;

            default:
                radioGroup.check(R.id.speed_camera_alert_00);
                break;
        }
        radioGroup.setOnCheckedChangeListener((group, selectedId) -> {
            int selectedValue = 0;
            switch (selectedId) {
                case R.id.speed_camera_alert_01:
                    selectedValue = 1;
                    break;
                default:
                    break;
            }
            if (listener != null) {
                listener.onValueSelected(selectedValue);
            }
        });
    }

    /**
     * 超速限额，0-16 为 km/h，17-33 为 mph
     *
     * @param checkId
     * @param listener
     */
    public void showSpeedLimitAlertDialog(int checkId, ValueListener listener) {
        Log.i(TAG, "speedLimitAlertRadioGroupDialog: checkId ==" + checkId);

        // The stored code picks both the layout and the button. A code of 16 or below, negatives
        // included, opens the km/h list, 17 to 33 opens the mph list, and 34 or more sets no
        // content view.
        if (checkId <= 16) {
            setContentView(R.layout.custom_dialog_set_speed_limit_alert_kmh);
            getWindow().getAttributes().gravity = Gravity.CENTER;
            Button btn = findViewById(R.id.ok_bt);
            btn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (okListener != null) {
                        okListener.onOkClick();
                    }
                }
            });
            RadioGroup radioGroup = findViewById(R.id.speed_limit_alert_kmh_rg);
            // Codes 0 to 16 match the kmh button suffix one to one, so 7 checks
            // speed_limit_alert_kmh_07; a negative code checks kmh_00.
            switch (checkId) {
                case 0:
                    radioGroup.check(R.id.speed_limit_alert_kmh_00);
                    break;

                case 1:
                    radioGroup.check(R.id.speed_limit_alert_kmh_01);
                    break;
                case 2:
                    radioGroup.check(R.id.speed_limit_alert_kmh_02);
                    break;
                case 3:
                    radioGroup.check(R.id.speed_limit_alert_kmh_03);
                    break;
                case 4:
                    radioGroup.check(R.id.speed_limit_alert_kmh_04);
                    break;
                case 5:
                    radioGroup.check(R.id.speed_limit_alert_kmh_05);
                    break;
                case 6:
                    radioGroup.check(R.id.speed_limit_alert_kmh_06);
                    break;
                case 7:
                    radioGroup.check(R.id.speed_limit_alert_kmh_07);
                    break;
                case 8:
                    radioGroup.check(R.id.speed_limit_alert_kmh_08);
                    break;
                case 9:
                    radioGroup.check(R.id.speed_limit_alert_kmh_09);
                    break;
                case 10:
                    radioGroup.check(R.id.speed_limit_alert_kmh_10);
                    break;
                case 11:
                    radioGroup.check(R.id.speed_limit_alert_kmh_11);
                    break;
                case 12:
                    radioGroup.check(R.id.speed_limit_alert_kmh_12);
                    break;
                case 13:
                    radioGroup.check(R.id.speed_limit_alert_kmh_13);
                    break;
                case 14:
                    radioGroup.check(R.id.speed_limit_alert_kmh_14);
                    break;
                case 15:
                    radioGroup.check(R.id.speed_limit_alert_kmh_15);
                    break;
                case 16:
                    radioGroup.check(R.id.speed_limit_alert_kmh_16);
                    break;
                default:
                    radioGroup.check(R.id.speed_limit_alert_kmh_00);
                    break;
            }

            // kmh_00 has no case and falls to the initial 0, which is its own code; every other
            // kmh button reports its suffix, so picking kmh_12 reports 12.
            radioGroup.setOnCheckedChangeListener((group, selectedId) -> {
                int selectedValue = 0;
                switch (selectedId) {
                    case R.id.speed_limit_alert_kmh_01:
                        selectedValue = 1;
                        break;
                    case R.id.speed_limit_alert_kmh_02:
                        selectedValue = 2;
                        break;
                    case R.id.speed_limit_alert_kmh_03:
                        selectedValue = 3;
                        break;
                    case R.id.speed_limit_alert_kmh_04:
                        selectedValue = 4;
                        break;
                    case R.id.speed_limit_alert_kmh_05:
                        selectedValue = 5;
                        break;
                    case R.id.speed_limit_alert_kmh_06:
                        selectedValue = 6;
                        break;
                    case R.id.speed_limit_alert_kmh_07:
                        selectedValue = 7;
                        break;
                    case R.id.speed_limit_alert_kmh_08:
                        selectedValue = 8;
                        break;
                    case R.id.speed_limit_alert_kmh_09:
                        selectedValue = 9;
                        break;
                    case R.id.speed_limit_alert_kmh_10:
                        selectedValue = 10;
                        break;
                    case R.id.speed_limit_alert_kmh_11:
                        selectedValue = 11;
                        break;
                    case R.id.speed_limit_alert_kmh_12:
                        selectedValue = 12;
                        break;
                    case R.id.speed_limit_alert_kmh_13:
                        selectedValue = 13;
                        break;
                    case R.id.speed_limit_alert_kmh_14:
                        selectedValue = 14;
                        break;
                    case R.id.speed_limit_alert_kmh_15:
                        selectedValue = 15;
                        break;
                    case R.id.speed_limit_alert_kmh_16:
                        selectedValue = 16;
                        break;
                    default:
                        break;
                }
                if (listener != null) {
                    listener.onValueSelected(selectedValue);
                }
            });

        } else if (checkId < 34) {
            // The mph list keeps its codes apart from the km/h ones. Buttons mph_01 to mph_16
            // stand for codes 17 to 32, and mph_00 stands for 33, the last code rather than the
            // first.
            setContentView(R.layout.custom_dialog_set_speed_limit_alert_mph);
            getWindow().getAttributes().gravity = Gravity.CENTER;
            Button btn = findViewById(R.id.ok_bt);
            btn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (okListener != null) {
                        okListener.onOkClick();
                    }
                }
            });
            RadioGroup radioGroup = findViewById(R.id.speed_limit_alert_mph_rg);

            // Example: a stored 20 checks mph_04 (20 − 16), and a stored 33 checks mph_00.
            switch (checkId) {
                case 33:
                    radioGroup.check(R.id.speed_limit_alert_mph_00);
                    break;

                case 17:
                    radioGroup.check(R.id.speed_limit_alert_mph_01);
                    break;

                case 18:
                    radioGroup.check(R.id.speed_limit_alert_mph_02);
                    break;

                case 19:
                    radioGroup.check(R.id.speed_limit_alert_mph_03);
                    break;

                case 20:
                    radioGroup.check(R.id.speed_limit_alert_mph_04);
                    break;

                case 21:
                    radioGroup.check(R.id.speed_limit_alert_mph_05);
                    break;

                case 22:
                    radioGroup.check(R.id.speed_limit_alert_mph_06);
                    break;

                case 23:
                    radioGroup.check(R.id.speed_limit_alert_mph_07);
                    break;

                case 24:
                    radioGroup.check(R.id.speed_limit_alert_mph_08);
                    break;

                case 25:
                    radioGroup.check(R.id.speed_limit_alert_mph_09);
                    break;

                case 26:
                    radioGroup.check(R.id.speed_limit_alert_mph_10);
                    break;

                case 27:
                    radioGroup.check(R.id.speed_limit_alert_mph_11);
                    break;

                case 28:
                    radioGroup.check(R.id.speed_limit_alert_mph_12);
                    break;

                case 29:
                    radioGroup.check(R.id.speed_limit_alert_mph_13);
                    break;

                case 30:
                    radioGroup.check(R.id.speed_limit_alert_mph_14);
                    break;

                case 31:
                    radioGroup.check(R.id.speed_limit_alert_mph_15);
                    break;

                case 32:
                    radioGroup.check(R.id.speed_limit_alert_mph_16);
                    break;
                default:
                    radioGroup.check(R.id.speed_limit_alert_mph_00);
                    break;
            }

            radioGroup.setOnCheckedChangeListener((group, selectedId) -> {
                // Starts at 33 so that mph_00, which has no case, reports 33 to match the initial
                // check. Picking mph_04 reports 20, the same value that would check it again.
                int selectedValue = 33;
                switch (selectedId) {
                    case R.id.speed_limit_alert_mph_01:
                        selectedValue = 17;
                        break;
                    case R.id.speed_limit_alert_mph_02:
                        selectedValue = 18;
                        break;
                    case R.id.speed_limit_alert_mph_03:
                        selectedValue = 19;
                        break;
                    case R.id.speed_limit_alert_mph_04:
                        selectedValue = 20;
                        break;
                    case R.id.speed_limit_alert_mph_05:
                        selectedValue = 21;
                        break;
                    case R.id.speed_limit_alert_mph_06:
                        selectedValue = 22;
                        break;
                    case R.id.speed_limit_alert_mph_07:
                        selectedValue = 23;
                        break;
                    case R.id.speed_limit_alert_mph_08:
                        selectedValue = 24;
                        break;
                    case R.id.speed_limit_alert_mph_09:
                        selectedValue = 25;
                        break;
                    case R.id.speed_limit_alert_mph_10:
                        selectedValue = 26;
                        break;
                    case R.id.speed_limit_alert_mph_11:
                        selectedValue = 27;
                        break;
                    case R.id.speed_limit_alert_mph_12:
                        selectedValue = 28;
                        break;
                    case R.id.speed_limit_alert_mph_13:
                        selectedValue = 29;
                        break;
                    case R.id.speed_limit_alert_mph_14:
                        selectedValue = 30;
                        break;
                    case R.id.speed_limit_alert_mph_15:
                        selectedValue = 31;
                        break;
                    case R.id.speed_limit_alert_mph_16:
                        selectedValue = 32;
                        break;
                    default:
                        break;
                }
                if (listener != null) {
                    listener.onValueSelected(selectedValue);
                }
            });
        }
    }

    /**
     * 速度单位
     *
     * @param checkId
     * @param listener
     */
    public void showSpeedUnitDialog(int checkId, ValueListener listener) {
        setContentView(R.layout.custom_dialog_set_speed_unit);
        getWindow().getAttributes().gravity = Gravity.CENTER;
        Button btn = findViewById(R.id.ok_bt);
        btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (okListener != null) {
                    okListener.onOkClick();
                }
            }
        });

        RadioGroup radioGroup = findViewById(R.id.speed_unit_rg);

        // A stored 1 checks speed_unit_01, and 0 or any other value speed_unit_00. The listener
        // logs and reports 1 or 0 for those two buttons.
        switch (checkId) {
            case 0:
                radioGroup.check(R.id.speed_unit_00);
                break;

            case 1:
                radioGroup.check(R.id.speed_unit_01);
                break;

            default:
                radioGroup.check(R.id.speed_unit_00);
                break;
        }
        radioGroup.setOnCheckedChangeListener((group, selectedId) -> {
            int selectedValue = 0;
            switch (selectedId) {
                case R.id.speed_unit_01:
                    selectedValue = 1;
                    break;
                default:
                    break;
            }
            Log.i(TAG, "onCheckedChanged: 速度单位点击---" + selectedValue);
            if (listener != null) {
                listener.onValueSelected(selectedValue);
            }
        });
    }

    /**
     * 同步时间
     *
     * @param checkId
     * @param listener
     */
    public void showSyncTimeDialog(int checkId, ValueListener listener) {
        setContentView(R.layout.custom_dialog_set_sync_time);
        getWindow().getAttributes().gravity = Gravity.CENTER;
        Button btn = findViewById(R.id.ok_bt);
        btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (okListener != null) {
                    okListener.onOkClick();
                }
            }
        });

        RadioGroup radioGroup = findViewById(R.id.sync_time_rg);

        // Two options: 1 checks sync_time_01 and everything else sync_time_00, and the listener
        // reports the same 1 or 0 back.
        switch (checkId) {
            case 0:
                radioGroup.check(R.id.sync_time_00);
                break;

            case 1:
                radioGroup.check(R.id.sync_time_01);
                break;

            default:
                radioGroup.check(R.id.sync_time_00);
                break;
        }
        radioGroup.setOnCheckedChangeListener((group, selectedId) -> {
            int selectedValue = 0;
            switch (selectedId) {
                case R.id.sync_time_01:
                    selectedValue = 1;
                    break;
                default:
                    break;
            }
            if (listener != null) {
                listener.onValueSelected(selectedValue);
            }
        });
    }

    /**
     * 时区
     *
     * @param checkId
     * @param listener
     */
    public void showTimeZoneDialog(int checkId, ValueListener listener) {
        setContentView(R.layout.custom_dialog_set_time_zone);
        getWindow().getAttributes().gravity = Gravity.CENTER;
        Button btn = findViewById(R.id.ok_bt);
        btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (okListener != null) {
                    okListener.onOkClick();
                }
            }
        });

        RadioGroup radioGroup = findViewById(R.id.time_zone_rg);

        // Twenty-seven zones use codes 0 to 26 that match the button suffix. There is no default,
        // so a code outside that range opens with nothing checked.
        switch (checkId) {
            case 0:
                radioGroup.check(R.id.time_zone_00);
                break;
            case 1:
                radioGroup.check(R.id.time_zone_01);
                break;
            case 2:
                radioGroup.check(R.id.time_zone_02);
                break;
            case 3:
                radioGroup.check(R.id.time_zone_03);
                break;
            case 4:
                radioGroup.check(R.id.time_zone_04);
                break;
            case 5:
                radioGroup.check(R.id.time_zone_05);
                break;
            case 6:
                radioGroup.check(R.id.time_zone_06);
                break;
            case 7:
                radioGroup.check(R.id.time_zone_07);
                break;
            case 8:
                radioGroup.check(R.id.time_zone_08);
                break;
            case 9:
                radioGroup.check(R.id.time_zone_09);
                break;
            case 10:
                radioGroup.check(R.id.time_zone_10);
                break;
            case 11:
                radioGroup.check(R.id.time_zone_11);
                break;
            case 12:
                radioGroup.check(R.id.time_zone_12);
                break;
            case 13:
                radioGroup.check(R.id.time_zone_13);
                break;
            case 14:
                radioGroup.check(R.id.time_zone_14);
                break;
            case 15:
                radioGroup.check(R.id.time_zone_15);
                break;
            case 16:
                radioGroup.check(R.id.time_zone_16);
                break;
            case 17:
                radioGroup.check(R.id.time_zone_17);
                break;
            case 18:
                radioGroup.check(R.id.time_zone_18);
                break;
            case 19:
                radioGroup.check(R.id.time_zone_19);
                break;
            case 20:
                radioGroup.check(R.id.time_zone_20);
                break;
            case 21:
                radioGroup.check(R.id.time_zone_21);
                break;
            case 22:
                radioGroup.check(R.id.time_zone_22);
                break;
            case 23:
                radioGroup.check(R.id.time_zone_23);
                break;
            case 24:
                radioGroup.check(R.id.time_zone_24);
                break;
            case 25:
                radioGroup.check(R.id.time_zone_25);
                break;
            case 26:
                radioGroup.check(R.id.time_zone_26);
                break;
        }
        radioGroup.setOnCheckedChangeListener((group, selectedId) -> {
            // time_zone_00 has no case and reports the initial 0. The switch also has no default,
            // so an unknown id reports 0 as well.
            int selectedValue = 0;
            switch (selectedId) {
                case R.id.time_zone_01:
                    selectedValue = 1;
                    break;
                case R.id.time_zone_02:
                    selectedValue = 2;
                    break;
                case R.id.time_zone_03:
                    selectedValue = 3;
                    break;
                case R.id.time_zone_04:
                    selectedValue = 4;
                    break;
                case R.id.time_zone_05:
                    selectedValue = 5;
                    break;
                case R.id.time_zone_06:
                    selectedValue = 6;
                    break;
                case R.id.time_zone_07:
                    selectedValue = 7;
                    break;
                case R.id.time_zone_08:
                    selectedValue = 8;
                    break;
                case R.id.time_zone_09:
                    selectedValue = 9;
                    break;
                case R.id.time_zone_10:
                    selectedValue = 10;
                    break;
                case R.id.time_zone_11:
                    selectedValue = 11;
                    break;
                case R.id.time_zone_12:
                    selectedValue = 12;
                    break;
                case R.id.time_zone_13:
                    selectedValue = 13;
                    break;
                case R.id.time_zone_14:
                    selectedValue = 14;
                    break;
                case R.id.time_zone_15:
                    selectedValue = 15;
                    break;
                case R.id.time_zone_16:
                    selectedValue = 16;
                    break;
                case R.id.time_zone_17:
                    selectedValue = 17;
                    break;
                case R.id.time_zone_18:
                    selectedValue = 18;
                    break;
                case R.id.time_zone_19:
                    selectedValue = 19;
                    break;
                case R.id.time_zone_20:
                    selectedValue = 20;
                    break;
                case R.id.time_zone_21:
                    selectedValue = 21;
                    break;
                case R.id.time_zone_22:
                    selectedValue = 22;
                    break;
                case R.id.time_zone_23:
                    selectedValue = 23;
                    break;
                case R.id.time_zone_24:
                    selectedValue = 24;
                    break;
                case R.id.time_zone_25:
                    selectedValue = 25;
                    break;
                case R.id.time_zone_26:
                    selectedValue = 26;
                    break;
            }
            if (listener != null) {
                listener.onValueSelected(selectedValue);
            }
        });
    }

    /**
     * 增删点
     *
     * @param checkId
     * @param listener
     */
    public void showAddDeletePointDialog(int checkId, ValueListener listener) {
        setContentView(R.layout.custom_dialog_set_add_delete_point);
        getWindow().getAttributes().gravity = Gravity.CENTER;
        Button btn = findViewById(R.id.ok_bt);
        btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (okListener != null) {
                    okListener.onOkClick();
                }
            }
        });

        RadioGroup radioGroup = findViewById(R.id.add_delete_point_rg);

        // Codes 0 to 2 match the button suffix; there is no default, so any other code leaves no
        // button checked.
        switch (checkId) {
            case 0:
                radioGroup.check(R.id.add_delete_point_00);
                break;

            case 1:
                radioGroup.check(R.id.add_delete_point_01);
                break;

            case 2:
                radioGroup.check(R.id.add_delete_point_02);
                break;
        }
        radioGroup.setOnCheckedChangeListener((group, selectedId) -> {
            int selectedValue = 0;
            switch (selectedId) {
                case R.id.add_delete_point_01:
                    selectedValue = 1;
                    break;
                case R.id.add_delete_point_02:
                    selectedValue = 2;
                    break;
                default:
                    break;
            }
            if (listener != null) {
                listener.onValueSelected(selectedValue);
            }
        });
    }

    /**
     * 缩时录影
     *
     * @param checkId
     * @param listener
     */
    public void showTimeLapseDialog(int checkId, ValueListener listener) {
        setContentView(R.layout.custom_dialog_set_time_lapse);
        getWindow().getAttributes().gravity = Gravity.CENTER;
        View btn = findViewById(R.id.ok_bt);
        btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (okListener != null) {
                    okListener.onOkClick();
                }
            }
        });

        RadioGroup radioGroup = findViewById(R.id.time_lapse_rg);

        // Codes 0 to 2 check the matching button, and any other code except 3 falls back to
        // time_lapse_00.
        switch (checkId) {
            case 0:
                radioGroup.check(R.id.time_lapse_00);
                break;

            case 1:
                radioGroup.check(R.id.time_lapse_01);
                break;

            case 2:
                radioGroup.check(R.id.time_lapse_02);
                break;
            case 3:
                // 3 is off, which has no option here: nothing is checked.
                break;
            default:
                radioGroup.check(R.id.time_lapse_00);
                break;
        }
        radioGroup.setOnCheckedChangeListener((group, selectedId) -> {
            // time_lapse_00 reports 0 through the initial value, so this listener reports only 0,
            // 1 or 2.
            int selectedValue = 0;
            switch (selectedId) {
                case R.id.time_lapse_01:
                    selectedValue = 1;
                    break;
                case R.id.time_lapse_02:
                    selectedValue = 2;
                    break;
                default:
                    break;
            }
            if (listener != null) {
                listener.onValueSelected(selectedValue);
            }
        });
    }

    /**
     * 录影时长
     *
     * @param checkId
     * @param listener
     */
    public void showTimeLapsePowerOffDialog(int checkId, ValueListener listener) {
        setContentView(R.layout.custom_dialog_set_time_lapse_power_off);
        getWindow().getAttributes().gravity = Gravity.CENTER;
        View btn = findViewById(R.id.ok_bt);
        btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (okListener != null) {
                    okListener.onOkClick();
                }
            }
        });

        RadioGroup radioGroup = findViewById(R.id.time_lapse_power_off_rg);

        switch (checkId) {
            case 0:
                radioGroup.check(R.id.time_lapse_power_off_00);
                break;

            case 1:
                radioGroup.check(R.id.time_lapse_power_off_01);
                break;

            case 2:
                radioGroup.check(R.id.time_lapse_power_off_02);
                break;

            // Code 3 belongs to the button with id time_lapse_power_off_08 rather than _03. The
            // listener maps that same button back to 3, so the round trip keeps the code.
            case 3:
                radioGroup.check(R.id.time_lapse_power_off_08);
                break;
            default:
                radioGroup.check(R.id.time_lapse_power_off_00);
                break;
        }
        radioGroup.setOnCheckedChangeListener((group, selectedId) -> {
            int selectedValue = 0;
            switch (selectedId) {
                case R.id.time_lapse_power_off_01:
                    selectedValue = 1;
                    break;
                case R.id.time_lapse_power_off_02:
                    selectedValue = 2;
                    break;
                case R.id.time_lapse_power_off_08:
                    selectedValue = 3;
                    break;
                default:
                    break;
            }
            if (listener != null) {
                listener.onValueSelected(selectedValue);
            }
        });
    }



    /**
     * 时间戳
     *
     * @param checkId
     * @param listener
     */
    public void showTimeStampDialog(int checkId, ValueListener listener) {
        setContentView(R.layout.custom_dialog_set_time_stamp);
        getWindow().getAttributes().gravity = Gravity.CENTER;
        Button btn = findViewById(R.id.ok_bt);
        btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (okListener != null) {
                    okListener.onOkClick();
                }
            }
        });

        RadioGroup radioGroup = findViewById(R.id.time_stamp_rg);

        switch (checkId) {
            case 0:
                radioGroup.check(R.id.time_stamp_00);
                break;

            case 1:
                radioGroup.check(R.id.time_stamp_01);
                break;

            case 2:
                radioGroup.check(R.id.time_stamp_02);
                break;
            default:
                radioGroup.check(R.id.time_stamp_00);
                break;
        }
        radioGroup.setOnCheckedChangeListener((group, selectedId) -> {
            int selectedValue = 0;
            switch (selectedId) {
                case R.id.time_stamp_01:
                    selectedValue = 1;
                    break;
                case R.id.time_stamp_02:
                    selectedValue = 2;
                    break;
                default:
                    break;
            }
            if (listener != null) {
                listener.onValueSelected(selectedValue);
            }
        });
    }

    /**
     * 手势拍照
     *
     * @param checkId
     * @param listener
     */
    public void showGesturePhotoDialog(int checkId, ValueListener listener) {
        setContentView(R.layout.custom_dialog_set_gesture_photo);
        getWindow().getAttributes().gravity = Gravity.CENTER;
        Button btn = findViewById(R.id.ok_bt);
        btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (okListener != null) {
                    okListener.onOkClick();
                }
            }
        });

        RadioGroup radioGroup = findViewById(R.id.gesture_photo_rg);

        switch (checkId) {
            case 0:
                radioGroup.check(R.id.gesture_photo_00);
                break;

            case 1:
                radioGroup.check(R.id.gesture_photo_01);
                break;

            default:
                radioGroup.check(R.id.gesture_photo_00);
                break;
        }
        radioGroup.setOnCheckedChangeListener((group, selectedId) -> {
            int selectedValue = 0;
            switch (selectedId) {
                case R.id.gesture_photo_01:
                    selectedValue = 1;
                    break;
                default:
                    break;
            }
            if (listener != null) {
                listener.onValueSelected(selectedValue);
            }
        });
    }

    /**
     * Recording length on the dvr_ layout, reached from the constructor with a flag. An
     * optionCount of 2 offers codes 0, 3 and 1 and hides 2; any other count offers 0, 1 and 2 and
     * hides 3. Unlike showTimeLapsePowerOffDialog, code 3 here is the button
     * time_lapse_power_off_03.
     */
    public void showPowerOffOptionsDialog(int selectedIndex, int optionCount, ValueListener listener) {
        setContentView(R.layout.dvr_custom_dialog_set_time_lapse_power_off);
        getWindow().getAttributes().gravity = Gravity.CENTER;

        View okButton = findViewById(R.id.ok_bt);
        okButton.setOnClickListener(v -> {
            if (okListener != null) {
                okListener.onOkClick();
            }
        });

        RadioButton rbOption00 = findViewById(R.id.time_lapse_power_off_00);
        RadioButton rbOption03 = findViewById(R.id.time_lapse_power_off_03);
        RadioButton rbOption01 = findViewById(R.id.time_lapse_power_off_01);
        RadioButton rbOption02 = findViewById(R.id.time_lapse_power_off_02);

        // With optionCount 2 and a stored 3, option 03 is visible and checked. With optionCount 3
        // and a stored 3, it is checked while hidden.
        if (optionCount == 2) {
            rbOption00.setVisibility(View.VISIBLE);
            rbOption03.setVisibility(View.VISIBLE);
            rbOption01.setVisibility(View.VISIBLE);
            rbOption02.setVisibility(View.GONE);
        } else {
            rbOption00.setVisibility(View.VISIBLE);
            rbOption03.setVisibility(View.GONE);
            rbOption01.setVisibility(View.VISIBLE);
            rbOption02.setVisibility(View.VISIBLE);
        }

        RadioGroup optionGroup = findViewById(R.id.time_lapse_power_off_rg);
        // Code and button suffix match directly, and an out-of-range index checks option 00.
        switch (selectedIndex) {
            case 0:
                optionGroup.check(R.id.time_lapse_power_off_00);
                break;
            case 1:
                optionGroup.check(R.id.time_lapse_power_off_01);
                break;
            case 2:
                optionGroup.check(R.id.time_lapse_power_off_02);
                break;
            case 3:
                optionGroup.check(R.id.time_lapse_power_off_03);
                break;
            default:
                optionGroup.check(R.id.time_lapse_power_off_00);
                break;
        }

        // newIndex starts at 0 for option 00; the switch has no default, so an unmatched id also
        // reports 0.
        optionGroup.setOnCheckedChangeListener((radioGroup, id) -> {
            int newIndex = 0;
            switch (id) {
                case R.id.time_lapse_power_off_01:
                    newIndex = 1;
                    break;
                case R.id.time_lapse_power_off_02:
                    newIndex = 2;
                    break;
                case R.id.time_lapse_power_off_03:
                    newIndex = 3;
                    break;
            }
            if (listener != null) {
                listener.onValueSelected(newIndex);
            }
        });
    }

    /**
     * Losing window focus closes the dialog for every layout this class builds, including the
     * no-click prompt that back press cannot close.
     */
    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        if (!hasFocus) {
            dismiss();
        }
    }


    /**
     * 设置录像时长
     *
     * @param checkId
     * @param listener
     */
    public void showVideoLengthDialog(int checkId, ValueListener listener) {
        setContentView(R.layout.custom_dialog_set_video_length);
        getWindow().getAttributes().gravity = Gravity.CENTER;
        View btn = findViewById(R.id.ok_bt);
        btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (okListener != null) {
                    okListener.onOkClick();
                }
            }
        });

        RadioGroup radioGroup = findViewById(R.id.video_length_rg);
        RadioButton option00 = findViewById(R.id.video_length_00);
        RadioButton option01 = findViewById(R.id.video_length_01);
        RadioButton option02 = findViewById(R.id.video_length_02);
        RadioButton option03 = findViewById(R.id.video_length_03);

        // Baseline for other modes is code 0 hidden and codes 1 to 3 shown. The blocks below run
        // in order and a later matching block overrides an earlier one, though the last two leave
        // the same set.
        option00.setVisibility(View.GONE);
        option01.setVisibility(View.VISIBLE);
        option02.setVisibility(View.VISIBLE);
        option03.setVisibility(View.VISIBLE);
        // Modes 5 and 0 keep the baseline, and mode 11 offers codes 0, 1 and 3 and hides 2.
        if (DvrApp.currentMode == 5 || DvrApp.currentMode == 0) {
            option00.setVisibility(View.GONE);
            option01.setVisibility(View.VISIBLE);
            option02.setVisibility(View.VISIBLE);
            option03.setVisibility(View.VISIBLE);
        } else if (DvrApp.currentMode == 11) {
            option00.setVisibility(View.VISIBLE);
            option01.setVisibility(View.VISIBLE);
            option02.setVisibility(View.GONE);
            option03.setVisibility(View.VISIBLE);
        }
        // Device ids containing "f660", "f650" or "f560", and the client id tested next, set codes
        // 0, 1 and 3 whatever the mode.
        if (DvrApp.deviceId != null && (DvrApp.deviceId.contains("f660") || DvrApp.deviceId.contains("f650") || DvrApp.deviceId.contains("f560"))) {
            option00.setVisibility(View.VISIBLE);
            option01.setVisibility(View.VISIBLE);
            option02.setVisibility(View.GONE);
            option03.setVisibility(View.VISIBLE);
        }
        if ("OL_SSC8629Q_SP32".equals(DvrApp.clientId)) {
            option00.setVisibility(View.VISIBLE);
            option01.setVisibility(View.VISIBLE);
            option02.setVisibility(View.GONE);
            option03.setVisibility(View.VISIBLE);
        }
        // A stored code outside 0 to 3 checks video_length_00, even where that button is hidden.
        switch (checkId) {
            case 0:
                radioGroup.check(R.id.video_length_00);
                break;

            case 1:
                radioGroup.check(R.id.video_length_01);
                break;

            case 2:
                radioGroup.check(R.id.video_length_02);
                break;

            case 3:
                radioGroup.check(R.id.video_length_03);
                break;
            default:
                radioGroup.check(R.id.video_length_00);
                break;
        }
        radioGroup.setOnCheckedChangeListener((group, selectedId) -> {
            // video_length_00 and any unmatched id report 0 through the initial value; the other
            // three buttons report their suffix.
            int selectedValue = 0;
            switch (selectedId) {
                case R.id.video_length_01:
                    selectedValue = 1;
                    break;
                case R.id.video_length_02:
                    selectedValue = 2;
                    break;
                case R.id.video_length_03:
                    selectedValue = 3;
                    break;
                default:
                    break;
            }
            if (listener != null) {
                listener.onValueSelected(selectedValue);
            }
        });
    }

    /**
     * 设置告警声音
     *
     * @param checkId
     * @param listener
     */
    public void showWarnSoundDialog(int checkId, ValueListener listener) {
        setContentView(R.layout.custom_dialog_set_warn_sound);
        getWindow().getAttributes().gravity = Gravity.CENTER;
        Button btn = findViewById(R.id.ok_bt);
        btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (okListener != null) {
                    okListener.onOkClick();
                }
            }
        });

        RadioGroup radioGroup = findViewById(R.id.warn_sound_rg);

        // Two options: a stored 1 checks warn_sound_01 and anything else warn_sound_00, and the
        // listener reports 1 or 0 back.
        switch (checkId) {
            case 0:
                radioGroup.check(R.id.warn_sound_00);
                break;

            case 1:
                radioGroup.check(R.id.warn_sound_01);
                break;

            default:
                radioGroup.check(R.id.warn_sound_00);
                break;
        }
        radioGroup.setOnCheckedChangeListener((group, selectedId) -> {
            int selectedValue = 0;
            switch (selectedId) {
                case R.id.warn_sound_01:
                    selectedValue = 1;
                    break;
                default:
                    break;
            }
            if (listener != null) {
                listener.onValueSelected(selectedValue);
            }
        });
    }

    /**
     * Reached through the TYPE_VOLUME dispatch, with checkType passed in as the volume level. The
     * reported value is the seek bar progress.
     */
    private void showVolumeDialog(int volumeLevel, ValueListener listener) {
        setContentView(R.layout.layout_volume);
        IndicatorSeekBar mSeekBar = findViewById(R.id.mSeekBar);
        // A level of 0 or below is raised to 1, and a level above 10 leaves the bar at the
        // position from the layout. For example, 0 sets progress 1, 7 sets 7, and 12 sets nothing.
        if (volumeLevel <= 0) {
            volumeLevel = 1;
        }
        if (volumeLevel <= 10) {
            mSeekBar.setProgress(volumeLevel);
        }
        // Reports only when the finger lifts (onStopTrackingTouch), so dragging across several
        // values gives one callback with the final progress. The other two callbacks are empty.
        mSeekBar.setOnSeekChangeListener(new OnSeekChangeListener() {

            @Override
            public void onStopTrackingTouch(IndicatorSeekBar seekBar) {
                if (listener != null) {
                    listener.onValueSelected(seekBar.getProgress());
                }
            }

            @Override
            public void onStartTrackingTouch(IndicatorSeekBar seekBar) {

            }

            @Override
            public void onSeeking(SeekParams seekParams) {

            }
        });
        getWindow().getAttributes().gravity = Gravity.CENTER;
        View btn = findViewById(R.id.ok_bt);
        btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (okListener != null) {
                    okListener.onOkClick();
                }
            }
        });
        // Width becomes 75% of the screen width, e.g. 1080 px gives 810 px, and setAttributes
        // applies it together with the centre gravity set above.
        Window window = this.getWindow();
        WindowManager.LayoutParams params = window.getAttributes();
        params.width = (int) (ScreenUtils.getScreenWidth(context) * 0.75f); // 设置弹窗宽度为屏幕宽度的75%
        getWindow().setAttributes(params);
    }

    /**
     * Receives the two-character code built when OK is pressed in the TYPE_MIRROR_SWITCH dialog.
     */
    public interface MirrorListener {
        void onCodeSelected(String code);
    }

    /**
     * Shared by the OK button of every option dialog here. Each handler reads it at click time and
     * does nothing while it is null, and none of those handlers dismisses the dialog.
     */
    public OkListener okListener;

    public void setOkListener(OkListener listener){
        okListener = listener;
    }

    public interface OkListener{
        void onOkClick();
    }

    /**
     * Base constructor for the prompt and passcode dialogs. It sets the theme and stores context
     * for later resource and screen lookups.
     */
    public SettingsDialog(Context context, int theme, String message) {
        super(context, theme);
        this.context = context;
    }

    /**
     * checkId is the reported code: 5, 4 and 3 check image_size_00, _01 and _02; anything else
     * shows image_size_00.
     */
    public void showImageSizeDialog(int checkId,ValueListener listener) {
        setContentView(R.layout.custom_dialog_set_image_size);
        getWindow().getAttributes().gravity = Gravity.CENTER;
        Button btn = findViewById(R.id.ok_bt);
        btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (okListener != null) {
                    okListener.onOkClick();
                }
            }
        });

        RadioGroup radioGroup = findViewById(R.id.image_size_rg);

        switch (checkId) {
            case 5:
                radioGroup.check(R.id.image_size_00);
                break;

            case 4:
                radioGroup.check(R.id.image_size_01);
                break;

            case 3:
                radioGroup.check(R.id.image_size_02);
                break;
            default:
                radioGroup.check(R.id.image_size_00);
                break;
        }
        radioGroup.setOnCheckedChangeListener((group, selectedId) -> {
            // The reported code runs opposite to the button order: image_size_00 gives 5, _01
            // gives 4, _02 gives 3, and an unmatched id also gives 5, as the initial check above.
            int selectedValue = 5;
            switch (selectedId) {
                case R.id.image_size_00:
                    selectedValue = 5;
                    break;
                case R.id.image_size_01:
                    selectedValue = 4;
                    break;
                case R.id.image_size_02:
                    selectedValue = 3;
                    break;
                default:
                    break;
            }
            if (listener != null) {
                listener.onValueSelected(selectedValue);
            }
        });
    }

    /**
     * Uses the CustomProgressDialog theme and sets no content view, so a show method must run
     * before the dialog is shown.
     */
    public SettingsDialog(Context context, String message) {
        this(context, R.style.CustomProgressDialog, message);
        this.context= context;
    }

    /**
     * 一键加载是提示
     *
     * @param title
     * @param message
     */
    public void showOneClickLoad(String title, String message) {
        // Same structure as showOneClickMsg on its own layout. A non-empty message replaces
        // message_title, and OK dismisses without telling any listener.
        setContentView(R.layout.custom_dialog_one_click_load);
        getWindow().getAttributes().gravity = Gravity.CENTER;
        if (!TextUtils.isEmpty(message)) {
            TextView tv = findViewById(R.id.message_title);
            tv.setText(message);
        }
        Button ok = findViewById(R.id.ok_bt);
        ok.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dismiss();
            }
        });
    }

    /**
     * 按类型显示设置项弹框
     *
     * @param context
     * @param checkType
     * @param type
     * @param listener
     */
    public SettingsDialog(Context context, int checkType, int type, ValueListener listener) {
        // Chains to SettingsDialog(Context,int) with the CustomProgressDialog theme and builds the
        // content right away, so the dialog is ready when the caller shows it. checkType is the
        // stored code for the option, or the volume level for TYPE_VOLUME; an unlisted type leaves
        // the dialog without content.
        this(context,R.style.CustomProgressDialog);
        this.context= context;
        // TYPE_TIME_LAPSE_POWER_OFF here uses the fixed four-option layout, while the constructor
        // with a flag uses the variable one.
        if (type == TYPE_PARK_GUARD) {
            showParkGuardDialog(checkType, listener);
        } else if (type == TYPE_PROTECT) {
            showProtectDialog(checkType, listener);
        } else if (type == TYPE_RATIO) { //分辨率
            showRatioDialog(checkType, listener);
        }  else if (type == TYPE_IMAGE_SIZE) {
            showImageSizeDialog(checkType, listener);
        }  else if (type == TYPE_SOUND_RECORD ) {
            showSoundRecordDialog(checkType, listener);
        } else if (type == TYPE_VIDEO_LENGTH ) {
            showVideoLengthDialog(checkType, listener);
        } else  if (type == TYPE_SHUTTER_SOUND ) {
            showShutterSoundDialog(checkType, listener);
        } else  if (type == TYPE_TIME_STAMP ) {
            showTimeStampDialog(checkType, listener);
        } else  if (type == TYPE_GESTURE_PHOTO ) {
            showGesturePhotoDialog(checkType, listener); //手势拍照
        } else  if (type == TYPE_WARN_SOUND ) {
            showWarnSoundDialog(checkType, listener); //告警声音
        } else  if (type == TYPE_TIME_LAPSE ) {
            showTimeLapseDialog(checkType, listener); //缩时录影
        } else  if (type == TYPE_TIME_LAPSE_POWER_OFF ) {
            showTimeLapsePowerOffDialog(checkType, listener); //录影时长
        } else  if (type == TYPE_SPEED_UNIT ) {
            showSpeedUnitDialog(checkType, listener);// 速度单位
        } else  if (type == TYPE_SPEED_CAMERA_ALERT ) {
            showSpeedCameraAlertDialog(checkType, listener);// 超速警报
        } else  if (type == TYPE_SPEED_LIMIT_ALERT ) {
            showSpeedLimitAlertDialog(checkType, listener);// 超速限额
        } else if (type == TYPE_TIME_ZONE) {
            showTimeZoneDialog(checkType, listener); //时区
        } else  if (type == TYPE_SYNC_TIME ) {
            showSyncTimeDialog(checkType, listener);// 同步时间
        } else  if (type == TYPE_ADD_DELETE_POINT ) {
            showAddDeletePointDialog(checkType, listener);// 增删点
        } else  if (type == TYPE_FREQUENCY ) {
            showFrequencyDialog(checkType, listener);// 频率
        } else  if (type == TYPE_VOLUME ) {
            showVolumeDialog(checkType, listener);// 音量
        }
    }

    /**
     * 镜像开关
     *
     * @param checkType 两位字符，第一位为左右翻转，第二位为上下翻转，"0" 表示开启
     * @param listener
     */
    public SettingsDialog(Context context, String checkType, int type,MirrorListener listener) {
        // Only TYPE_MIRROR_SWITCH builds anything; any other type gives a dialog with no content.
        this(context, R.style.CustomProgressDialog);
        if (type == TYPE_MIRROR_SWITCH) {
            setContentView(R.layout.dvr_layout_mirror);
            Switch mUpsideDown = findViewById(R.id.mUpsideDown);
            Switch flipLeftRight = findViewById(R.id.mFlipLeftRight);
            // Each character of checkType drives one switch, and '0' means checked, so "01" turns
            // left-right flip on and upside-down off. Only a two-character code sets the switches,
            // the gravity and the OK handler; otherwise the layout keeps its own defaults.
            if (checkType != null && checkType.length() == 2) {
                String left = checkType.charAt(0)+"";
                String right = checkType.charAt(1)+"";
                if ("0".equals(left)) {
                    flipLeftRight.setChecked(true);
                } else {
                    flipLeftRight.setChecked(false);
                }
                if ("0".equals(right)) {
                    mUpsideDown.setChecked(true);
                } else {
                    mUpsideDown.setChecked(false);
                }
                getWindow().getAttributes().gravity = Gravity.CENTER;
                View btn = findViewById(R.id.ok_bt);
                // Builds the reply the same way in reverse, with "0" for checked and "1" for
                // unchecked. Starting from "01" and turning upside-down on, OK sends "00". The
                // dialog is not dismissed here.
                btn.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        boolean isFlipLeftRightChecked = flipLeftRight.isChecked();
                        String left = isFlipLeftRightChecked ? "0" : "1";
                        boolean isUpsideDownChecked = mUpsideDown.isChecked();
                        String right = isUpsideDownChecked ? "0" : "1";
                        if (listener != null) {
                            listener.onCodeSelected(left+right);
                        }
                    }
                });
            }
        }
    }
    /**
     * 录影时长弹框，可选项数量由 flag 决定
     *
     * @param context
     * @param checkType
     * @param type
     * @param flag
     * @param listener
     */
    public SettingsDialog(Context context, int checkType, int type,int flag, ValueListener listener) {
        // Only TYPE_TIME_LAPSE_POWER_OFF is handled, and flag is passed as the option count, where
        // 2 selects the three-option set that contains code 3.
        this(context,R.style.CustomProgressDialog);
        this.context= context;
        if (type == TYPE_TIME_LAPSE_POWER_OFF) {
            showPowerOffOptionsDialog(checkType, flag, listener);
        }
    }

    /**
     * 按类型显示提示类弹框
     *
     * @param context
     * @param title
     * @param message
     * @param type
     * @param listener
     */
    public SettingsDialog(Context context, String title,String message, int type,ConfirmListener listener) {
        // Chooses the prompt by type, and an unlisted type leaves the dialog without content.
        // listener is used only by the finish, add-device-help and Bluetooth prompts.
        this(context, R.style.CustomProgressDialog, message);
        if (type == TYPE_FINISH) {
            showFinishDialog(title, message, listener);
        } else if (type == TYPE_ONE_CLICK_LOAD) {
            showOneClickLoad(title,message);
        } else if (type == TYPE_ONE_CLICK_MSG) {
            showOneClickMsg(title, message);
        } else if (type == TYPE_NO_CLICK_LOAD) {
            showNoClickLoad(title, message);
        } else if (type == TYPE_ADD_DEVICE_HELP) { //添加设备介绍
            showAddDeviceHelp(listener);
        } else if (type == TYPE_BLUETOOTH) { //蓝牙
            showBluetoothDialog(title, message,listener);
        }
    }

    /**
     * Dialog for changing the device passcode. name is passed back unchanged to onConnect, and
     * currentPasscode is the passcode that the user's entry is compared with. finish controls
     * whether back or outside touch can close it.
     */
    public SettingsDialog(Context context,String name,String currentPasscode,boolean finish,ConnectListener listener){
        // Uses the CustomSelectDialog theme and the add_dvr_dialog layout. For the one client id
        // tested here, the SSID label and current-passcode field are hidden, and only the new
        // passcode is checked.
        this(context,R.style.CustomSelectDialog,name);
        setContentView(R.layout.add_dvr_dialog);

        EditText etWifiPwd = findViewById(R.id.wifi_pwd_et);
        EditText etWifiNewPasscode = findViewById(R.id.wifi_new_passcode_et);
        EditText etWifiNewPasscodeAgain = findViewById(R.id.wifi_new_passcode_again_et);
        Button cancel = findViewById(R.id.cancle_bt);
        Button connect = findViewById(R.id.connect_device_bt);
        if ("OL_SSC8629Q_SP32".equals(DvrApp.clientId)) {
            findViewById(R.id.wifi_ssid_tv).setVisibility(View.GONE);
            findViewById(R.id.wifi_pwd_et).setVisibility(View.GONE);
        } else {
            findViewById(R.id.wifi_ssid_tv).setVisibility(View.VISIBLE);
            findViewById(R.id.wifi_pwd_et).setVisibility(View.VISIBLE);
        }
        // Cancel calls onCancel on the listener and then dismisses.
        cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                listener.onCancel();
                dismiss();
            }
        });

        connect.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // All three entries are trimmed, so leading or trailing spaces count neither
                // toward the eight-character minimum nor in the comparisons.
                String wifiPwd = etWifiPwd.getText().toString().trim();
                String wifiNewPwd = etWifiNewPasscode.getText().toString().trim();
                String wifiNewPwdAgain = etWifiNewPasscodeAgain.getText().toString().trim();
                // 该设备无需原密码，只校验新密码
                if ("OL_SSC8629Q_SP32".equals(DvrApp.clientId)) {
                    // For that client, an empty new passcode asks for one. A new passcode of at
                    // least 8 characters that equals the repeat is sent as onConnect(name, repeat)
                    // and the dialog closes; anything else shows the error toast. "abcdefgh" twice
                    // passes, and "abcdefg" twice fails on length.
                    if (TextUtils.isEmpty(wifiNewPwd)) {
                        ToastUtils.show(context,context.getString(R.string.xhf_new_passcode), Toast.LENGTH_SHORT);
                        return;
                    }
                    if (wifiNewPwd.length()>=8 && wifiNewPwd.equals(wifiNewPwdAgain)){
                        if (listener != null) {
                            listener.onConnect(name,wifiNewPwdAgain);
                            dismiss();
                        }
                        return;
                    }
                    ToastUtils.show(context,context.getString(R.string.xhf_pwd_error), Toast.LENGTH_SHORT);
                    return;
                }
                // The standard path stops at the first failed check. The current passcode must be
                // non-empty, at least 8 characters and equal to currentPasscode. The new passcode
                // must be non-empty, at least 8 characters and different from it, and the repeat
                // must be non-empty, at least 8 characters and equal to the new one.
                if (TextUtils.isEmpty(wifiPwd)) {
                    ToastUtils.show(context,context.getString(R.string.xhf_original_passcode), Toast.LENGTH_SHORT);
                } else if (wifiPwd.length()<8 || !wifiPwd.equals(currentPasscode))  {
                    Log.i(TAG, "onClick: 826");
                    ToastUtils.show(context,context.getString(R.string.xhf_pwd_error), Toast.LENGTH_SHORT);
                    return;
                }else if (TextUtils.isEmpty(wifiNewPwd)) {
                    ToastUtils.show(context,context.getString(R.string.xhf_new_passcode), Toast.LENGTH_SHORT);
                } else {
                    if (wifiNewPwd.length()<8) {
                        Log.i(TAG, "onClick: 834");
                        ToastUtils.show(context,context.getString(R.string.xhf_pwd_error), Toast.LENGTH_SHORT);
                        return;
                    }
                    // Reusing the current passcode is rejected: with currentPasscode "abcd1234",
                    // entering "abcd1234" as the new one shows the error toast.
                    if (wifiNewPwd.equals(wifiPwd)) {
                        Log.i(TAG, "onClick: 838");
                        ToastUtils.show(context,context.getString(R.string.xhf_pwd_error), Toast.LENGTH_SHORT);
                        return;
                    }
                    if (wifiNewPwdAgain.isEmpty()) {
                        ToastUtils.show(context,context.getString(R.string.xhf_new_passcode), Toast.LENGTH_SHORT);
                        return;
                    }
                    if (wifiNewPwdAgain.length()<8) {
                        Log.i(TAG, "onClick: 846");
                        ToastUtils.show(context,context.getString(R.string.xhf_pwd_error), Toast.LENGTH_SHORT);
                        return;
                    }
                    if(!wifiNewPwd.equals(wifiNewPwdAgain)){
                        Log.i(TAG, "onClick: 851");
                        ToastUtils.show(context,context.getString(R.string.xhf_pwd_error), Toast.LENGTH_SHORT);
                        return;
                    }
                    // Reached only after every check above has passed. With current "abcd1234" and
                    // new and repeat "wxyz5678", it reports onConnect(name, "wxyz5678") and
                    // closes; with a null listener the dialog stays open.
                    if (wifiPwd.equals(currentPasscode) &&wifiNewPwd.equals(wifiNewPwdAgain)) {
                        Log.i(TAG, "onClick: 855");
                        if (listener != null) {
                            listener.onConnect(name,wifiNewPwdAgain);
                            dismiss();
                        }
                    }
                }
            }
        });
        // finish decides whether back press and outside touch may close the dialog. The width is
        // then 75% of the screen, e.g. 1080 px gives 810 px.
        setCancelable(finish);
        WindowManager.LayoutParams params = getWindow().getAttributes();
        params.width = (int) (ScreenUtils.getScreenWidth(context) * 0.75f); // 设置弹窗宽度为屏幕宽度的75%
        getWindow().setAttributes(params);
    }

    /**
     * 切换设备弹框
     * @param context
     */
    public SettingsDialog(Context context){
        // Device switching form on change_dvr_dialog with the CustomSelectDialog theme. Both
        // buttons go through the connectListener field at click time rather than a constructor
        // argument, so nothing happens until setConnectListener has been called, and neither
        // button dismisses.
        super(context, R.style.CustomSelectDialog);
        setContentView(R.layout.change_dvr_dialog);
        getWindow().getAttributes().gravity = Gravity.CENTER;
        TextView loadingMsg = findViewById(R.id.id_tv_loadingmsg);
        EditText etWifiPwd = findViewById(R.id.wifi_pwd_et);
        EditText etWifiName = findViewById(R.id.wifi_ssid_et);

        View cancel = findViewById(R.id.cancle_bt);
        View ok = findViewById(R.id.connect_device_bt);
        cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if(null != connectListener){
                    connectListener.onCancel();
                }
            }
        });
        // Passes the trimmed SSID field and then the trimmed password field to onConnect.
        ok.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if(null != connectListener){
                    connectListener.onConnect(etWifiName.getText().toString().trim(),etWifiPwd.getText().toString().trim());
                }
            }
        });
    }


    /**
     * Sets the theme and context but no content. The type-code constructors chain here before
     * building their layout.
     */
    public SettingsDialog(Context context,int resId){
        super(context,resId);
        this.context = context;
    }

    /**
     * Needs a content view that has both wifi_ssid_tv and pwd_error_tv. A false isIpInvalid makes
     * the error INVISIBLE rather than GONE, so it keeps its space and the layout does not shift.
     */
    public void updateWifiSsid(String ssid,boolean isIpInvalid){
        wifiSsid = ssid;
        TextView tv = findViewById(R.id.wifi_ssid_tv);
        tv.setText(wifiSsid);
        if(isIpInvalid){
            findViewById(R.id.pwd_error_tv).setVisibility(View.VISIBLE);
        }else {
            findViewById(R.id.pwd_error_tv).setVisibility(View.INVISIBLE);
        }
    }

    public ValueListener valueListener;

    /**
     * Feeds the device switching form, whose buttons read the field on each click.
     */
    public void setConnectListener(ConnectListener listener){
        connectListener = listener;
    }

    public void setConfirmListener(ConfirmListener listener){
        confirmListener = listener;
    }

    public void setValueListener(ValueListener listener) {
        valueListener = listener;
    }




    /**
     * 结束提示框
     *
     * @param title
     * @param tip
     * @param listener
     */
    public void showFinishDialog(String title,String tip, final ConfirmListener listener) {
        // Both buttons forward to listener and neither closes the dialog, so the caller dismisses
        // it from onConfirm or onCancel; listener must be non-null. A non-empty tip replaces
        // message_title.
        setContentView(R.layout.custom_dialog_finish);
        getWindow().getAttributes().gravity = Gravity.CENTER;
        Button cancel = findViewById(R.id.cancel_bt);
        if(!TextUtils.isEmpty(tip)){
            TextView msg = findViewById(R.id.message_title);
            msg.setText(tip);
        }

        cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                listener.onCancel();
            }
        });
        Button ok = findViewById(R.id.ok_bt);
        ok.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                listener.onConfirm();
            }
        });

    }
    /**
     * 蓝牙提示框
     *
     * @param title
     * @param tip
     * @param listener
     */
    public void showBluetoothDialog(String title,String tip, final ConfirmListener listener) {
        // Same wiring as showFinishDialog on the Bluetooth layout: cancel and OK call onCancel and
        // onConfirm without dismissing, and a non-empty tip replaces message_title.
        setContentView(R.layout.custom_dialog_bluetooth);
        getWindow().getAttributes().gravity = Gravity.CENTER;
        Button cancel = findViewById(R.id.cancel_bt);
        if(!TextUtils.isEmpty(tip)){
            TextView msg = findViewById(R.id.message_title);
            msg.setText(tip);
        }
        cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                listener.onCancel();
            }
        });
        Button ok = findViewById(R.id.ok_bt);
        ok.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                listener.onConfirm();
            }
        });

    }

}
