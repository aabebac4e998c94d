package com.vallator.dvr.ui.device;

import static com.vallator.dvr.ui.device.DvrSettingActivityTest.app;
import static com.vallator.dvr.ui.device.DvrSettingActivityTest.changeEach;
import static com.vallator.dvr.ui.device.DvrSettingActivityTest.changeThePassword;
import static com.vallator.dvr.ui.device.DvrSettingActivityTest.enter;
import static com.vallator.dvr.ui.device.DvrSettingActivityTest.formatAfterItsConfirm;
import static com.vallator.dvr.ui.device.DvrSettingActivityTest.formatWithTheDvrGone;
import static com.vallator.dvr.ui.device.DvrSettingActivityTest.menu;
import static com.vallator.dvr.ui.device.DvrSettingActivityTest.option;
import static com.vallator.dvr.ui.device.DvrSettingActivityTest.restoreDefaultsAfterItsConfirm;
import static com.vallator.dvr.ui.device.DvrSettingActivityTest.start;
import static com.vallator.dvr.ui.device.DvrSettingActivityTest.tap;
import static com.vallator.dvr.ui.device.DvrSettingActivityTest.text;
import static com.vallator.dvr.ui.device.DvrSettingActivityTest.toasted;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;

import com.vallator.dvr.R;
import com.vallator.dvr.StandInDvr;
import com.vallator.dvr.app.DvrApp;
import com.vallator.dvr.utils.SpUtils;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowWifiInfo;

import java.util.function.Consumer;

import dvr.oneed.com.ait_wifi_lib.utils.PreferenceUtils;

/** DvrSettingActivity2, which nothing starts, started by its intent with the DVR's menu reply. */
@RunWith(RobolectricTestRunner.class)
public class DvrSettingActivity2Test {
    @Rule
    public StandInDvr dvr = new StandInDvr();

    @Before
    public void setUp() {
        DvrApp.clientId = "DVR_STANDIN";
        DvrApp.deviceId = "V1.0.0$1000001000";
        // -1 and 0 make sure the mode and the frame rate seen in a test come from that test's own
        // menu and firmware reply.
        DvrApp.currentMode = -1;
        DvrApp.videoFps = 0;
        // The DVR's network the app joined, and the phone's Wi-Fi on it: the screen checks both on resume.
        PreferenceUtils.putString(app(), "wifi_ssid", StandInDvr.SSID);
        WifiInfo wifi = ShadowWifiInfo.newInstance();
        shadowOf(wifi).setSSID("\"" + StandInDvr.SSID + "\"");
        shadowOf(app().getSystemService(WifiManager.class)).setConnectionInfo(wifi);
    }

    private DvrSettingActivity2 open() {
        return start(DvrSettingActivity2.class, menu(dvr)).get();
    }

    @Test
    public void opensWithTheMenusValuesAndTheVersions() {
        DvrSettingActivity2 screen = open();
        assertEquals(27.5, DvrApp.videoFps, 0); // product code "00"
        int[][] values = {{R.id.video_resolution_tv, R.string.xhf_1080p}, {R.id.video_record_time_tv, R.string.xhf_1min},
                {R.id.sound_record_tv, R.string.xhf_on}, {R.id.warn_sound_tv, R.string.xhf_on},
                {R.id.shutter_release_tv, R.string.xhf_on}, {R.id.time_stamp_tv, R.string.xhf_on},
                {R.id.gesture_photo_tv, R.string.xhf_off}};
        for (int[] value : values) {
            assertEquals(app().getString(value[1]), text(screen, value[0]));
        }
        assertEquals("V1.0.0", text(screen, R.id.firmware_version_tv));
        assertEquals("V20220625", text(screen, R.id.app_version_tv2));
        // Opening the screen saves the DVR's Wi-Fi password from the menu reply.
        assertEquals("12345678", SpUtils.getString(app(), "wifi_pwd", ""));
    }

    @Test
    public void eachPickerItsClickHandlerReachesOpensOnTheDvrsValueAndOkSetsIt() throws Exception {
        // An HDR model (product code "11"), whose resolutions this screen's picker lists; the
        // picker's options follow the mode DvrSettingActivity reads from that code.
        dvr.get("/cgi-bin/set?property=FWversion&value=DVR:STANDIN:V1.0.0$1011001000");
        dvr.get("/cgi-bin/set?property=VideoRes&value=1080P30fpsHDR");
        // Starting values that differ from what each picker below selects, so every OK visibly
        // changes the DVR.
        dvr.get("/cgi-bin/set?property=GSensor&value=LEVEL4");
        // Matches the product code in the firmware string above, so the pickers list that mode's
        // options.
        DvrApp.currentMode = 11;
        changeEach(open(), dvr, new Object[][]{
                {R.id.dvr_set_park_guard_parent, 0, option(R.id.park_00, R.id.park_01), "ParkingGuard=ON", null},
                {R.id.dvr_set_collide_parent, 0, option(R.id.protect_01, R.id.protect_03), "GSensor=LEVEL0", null},
                {R.id.dvr_video_ratio_parent, R.id.video_resolution_tv, option(R.id.ratio_00, R.id.ratio_02), "VideoRes=720P30fpsHDR", R.string.xhf_720p},
                {R.id.dvr_photo_size_parent, 0, option(R.id.image_size_02, R.id.image_size_01), "ImageRes=3MP", null},
                {R.id.dvr_sound_record_parent, R.id.sound_record_tv, option(R.id.sound_record_01, R.id.sound_record_00), "SoundRecord=OFF", R.string.xhf_off},
                {R.id.dvr_warn_sound_parent, R.id.warn_sound_tv, option(R.id.warn_sound_01, R.id.warn_sound_00), "WarnSound=OFF", R.string.xhf_off},
                {R.id.dvr_video_record_time_parent, R.id.video_record_time_tv, option(R.id.video_length_01, R.id.video_length_00), "VideoClipTime=30SEC", R.string.xhf_30sec},
                {R.id.dvr_shutter_release_parent, R.id.shutter_release_tv, option(R.id.shutter_sound_01, R.id.shutter_sound_00), "SnapSound=OFF", R.string.xhf_off},
                {R.id.dvr_time_stamp_parent, R.id.time_stamp_tv, option(R.id.time_stamp_01, R.id.time_stamp_00), "RecStamp=OFF", R.string.xhf_off},
                {R.id.dvr_gesture_photo_parent, R.id.gesture_photo_tv, option(R.id.gesture_photo_00, R.id.gesture_photo_01), "GesturePhoto=ON", R.string.xhf_on}});
    }

    @Test
    public void aClipLengthConfirmedAgainOnAModelWithShiftedLabelsSendsTheSameLength() throws Exception {
        dvr.get("/cgi-bin/set?property=FWversion&value=DVR:STANDIN:V1.0.0f480$1000001000");
        DvrSettingActivity2 screen = open();
        assertEquals(app().getString(R.string.xhf_1min), text(screen, R.id.video_record_time_tv));
        for (int ok = 0; ok < 2; ok++) {
            // Sets the DVR back to 30SEC on each pass while the screen still shows 1 minute. The
            // dialog is left as it opens, and OK must send 1MIN both times, the length the label
            // shows.
            dvr.get("/cgi-bin/set?property=VideoClipTime&value=30SEC");
            changeEach(screen, dvr, new Object[][]{{R.id.dvr_video_record_time_parent, R.id.video_record_time_tv,
                    (Consumer<Dialog>) dialog -> { }, "VideoClipTime=1MIN", R.string.xhf_1min}});
        }
    }

    @Test
    public void theTimeLapseSpeedAndTimeRowsOpenTheirPickersAndOkSetsTheDvr() throws Exception {
        DvrSettingActivity2 screen = open();
        changeEach(screen, dvr, new Object[][]{
                {R.id.dvr_time_lapse_parent, R.id.time_lapse_tv, option(R.id.time_lapse_00, R.id.time_lapse_02), "Timelapse=5fps", R.string.xhf_5fps_1s},
                {R.id.dvr_speed_unit_parent, R.id.dvr_speed_unit_tv, option(R.id.speed_unit_00, R.id.speed_unit_01), "SpeedUnit=MPH", R.string.n3_dog_speed_unit_mph}});
        // The speed limit picker is built once the DVR accepts the unit, from the limit mapped to it.
        assertTrue(StandInDvr.await(() -> app().getString(R.string.xhf_off).equals(text(screen, R.id.dvr_speed_limit_alert_tv))));
        changeEach(screen, dvr, new Object[][]{
                {R.id.dvr_speed_limit_alert_parent, R.id.dvr_speed_limit_alert_tv, option(R.id.speed_limit_alert_mph_00, R.id.speed_limit_alert_mph_04), "SpeedLimitAlert=20", R.string.speed_limit_alert_mph_50},
                {R.id.dvr_time_zone_parent, R.id.dvr_speed_time_zone_tv, option(R.id.time_zone_00, R.id.time_zone_26), "TimeZone=26", R.string.glm_14_add},
                {R.id.dvr_time_syn_parent, R.id.dvr_speed_time_syn_tv, option(R.id.sync_time_00, R.id.sync_time_01), "TimeSync=OFF", R.string.xhf_off}});
    }

    @Test
    public void aRowTappedWhileTheDvrRecordsStopsTheRecordingBeforeItsPickerOpens() throws Exception {
        DvrSettingActivity2 screen = open();
        dvr.get("/cgi-bin/record?action=start");
        tap(screen, R.id.dvr_shutter_release_parent);
        // The tap alone leaves the DVR in Standby, before any picker value is confirmed.
        assertTrue(dvr.get("/cgi-bin/get?property=record").contains("record=Standby"));
    }

    @Test
    public void formatAfterItsConfirmEmptiesTheCard() throws Exception {
        formatAfterItsConfirm(open(), dvr);
    }

    @Test
    public void formatWithTheDvrGoneEndsWithTheFailureToast() throws Exception {
        formatWithTheDvrGone(open(), dvr);
    }

    @Test
    public void restoreDefaultsAfterItsConfirmResetsTheDvr() throws Exception {
        DvrSettingActivity2 screen = open();
        // Changes snap sound from its default, so the reset can be seen turning it back ON.
        dvr.get("/cgi-bin/set?property=SnapSound&value=OFF");
        Dialog confirm = tap(screen, R.id.dvr_return_default_parent);
        // Cancel only closes the confirm dialog; the restore helper then opens it again and
        // confirms.
        confirm.findViewById(R.id.cancel_bt).performClick();
        assertFalse(confirm.isShowing());
        restoreDefaultsAfterItsConfirm(screen, dvr, "SnapSound=ON\n");
    }

    @Test
    public void theWifiPasswordChangesOnceTheDialogsChecksPass() throws Exception {
        Dialog dialog = tap(open(), R.id.dvr_reset_wifi_password_parent);
        // Passing the current password with a four-character new one is refused with the error
        // toast, and the dialog stays open for another try.
        enter(dialog, "12345678", "1234", "1234");
        assertTrue(toasted(R.string.xhf_pwd_error) && dialog.isShowing());
        changeThePassword(dialog, dvr);
    }

    @Test
    public void theDvrReturnsToSettingModeAsTheNetworkComesBackAndLeavesItWhenTheScreenStops() throws Exception {
        ActivityController<DvrSettingActivity2> screen = start(DvrSettingActivity2.class, menu(dvr));
        // The flag is set while this screen is open, and the stop below clears it.
        assertTrue(DvrApp.settingsOpen);
        // A connectivity broadcast makes the screen put the DVR back into setting mode, which
        // shows in the menu reply.
        app().sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        assertTrue(StandInDvr.await(() -> menu(dvr).contains("UIMode=SETTING\n")));
        screen.get().findViewById(R.id.fr_tv_left).performClick();
        assertTrue(screen.get().isFinishing());
        // Pausing and stopping after the left button clears the flag and returns the DVR to
        // preview.
        screen.pause().stop();
        assertFalse(DvrApp.settingsOpen);
        assertTrue(StandInDvr.await(() -> menu(dvr).contains("UIMode=PREVIEW\n")));
    }
}
