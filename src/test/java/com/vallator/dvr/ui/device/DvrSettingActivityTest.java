/*
 * Drives DvrSettingActivity under Robolectric against a StandInDvr rule, starting it with the text
 * the rule serves at /cgi-bin/menu as its MENU_INFO extra. setUp fixes DvrApp's static ids before
 * every test, and a test that sets clientId first changes which model's rows the screen shows.
 * Most checks follow one path: tap a row, wait for its dialog, act in it, tap OK, then poll the
 * rule's menu and the row's text until both hold the new value, because replies arrive off the
 * main thread. The shared steps are static and take the screen and the rule as arguments instead
 * of this test's fields. tearDown clears UdpService's running flag so a listener one test started
 * does not outlive it.
 */
package com.vallator.dvr.ui.device;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.RadioGroup;
import android.widget.SeekBar;
import android.widget.TextView;

import com.vallator.dvr.R;
import com.vallator.dvr.StandInDvr;
import com.vallator.dvr.app.DvrApp;
import com.vallator.dvr.constant.AppConstants;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.function.Consumer;

import com.vallator.dvr.utils.SpUtils;

import dvr.oneed.com.ait_wifi_lib.utils.PreferenceUtils;

/** DvrSettingActivity against the DVR stand-in, started with its menu reply as DeviceActivity starts it. */
@RunWith(RobolectricTestRunner.class)
public class DvrSettingActivityTest {
    /**
     * JUnit builds a new test instance for every test, so each test gets its own StandInDvr with
     * its default settings and files.
     */
    @Rule
    public StandInDvr dvr = new StandInDvr();

    /**
     * DvrApp's fields are static and outlive a test, so a clientId set by one test would leak into
     * the next without this reset.
     */
    @Before
    public void setUp() {
        // As DeviceActivity sets them from the stand-in's menu: DeviceType and FWversion's last part.
        DvrApp.clientId = "DVR_STANDIN";
        DvrApp.deviceId = "V1.0.0$1000001000";
        // Starting from -1 lets the first test see that opening the screen sets the mode to 0,
        // rather than finding a 0 left by an earlier test.
        DvrApp.currentMode = -1;
    }

    /** This test's application (each test has its own). */
    static Context app() {
        return RuntimeEnvironment.getApplication();
    }

    /**
     * Runs after every test, whether it passed or failed.
     */
    @After
    public void tearDown() {
        UdpService.setRunning(false); // lets a started UDP listener go
    }

    /**
     * setup() takes the activity through create, start and resume, so the screen is showing on
     * return; the controller is returned so a test can pause and resume it.
     */
    static <T extends Activity> ActivityController<T> start(Class<T> screen, String menu) {
        return Robolectric.buildActivity(screen, new Intent(app(), screen).putExtra(AppConstants.ExtraKeys.MENU_INFO, menu)).setup();
    }

    private DvrSettingActivity open() {
        // Reads the menu at open time, so any property a test sets on the rule beforehand shows in
        // the screen.
        return start(DvrSettingActivity.class, menu(dvr)).get();
    }

    static String text(Activity screen, int id) {
        // Throws ClassCastException if the id is not a TextView and NullPointerException if the
        // screen lacks it.
        return ((TextView) screen.findViewById(id)).getText().toString();
    }

    static String text(Dialog dialog, int id) {
        return ((TextView) dialog.findViewById(id)).getText().toString();
    }

    static String menu(StandInDvr dvr) {
        // The reply holds one line per setting such as "Camera.Menu.VideoRes=...\n", which the
        // checks below match by key and value.
        return dvr.get("/cgi-bin/menu");
    }

    static boolean toasted(int text) {
        // Only the most recent toast counts; with no toast shown the latest text is null and the
        // comparison is false.
        return app().getString(text).equals(ShadowToast.getTextOfLatestToast());
    }

    /** Taps a shown row and waits for the dialog it opens. */
    static Dialog tap(Activity screen, int row) throws InterruptedException {
        // The count is taken before the click so a dialog that was already open cannot satisfy the
        // wait below.
        int shown = ShadowDialog.getShownDialogs().size();
        // performClick also fires on a GONE view, so this check makes a tap on a row the model
        // hides fail instead of opening its dialog.
        assertEquals(View.VISIBLE, screen.findViewById(row).getVisibility());
        screen.findViewById(row).performClick();
        // Polled rather than checked once, since the screen may send a request to the DVR before
        // its picker opens.
        assertTrue(StandInDvr.await(() -> ShadowDialog.getShownDialogs().size() > shown && ShadowDialog.getLatestDialog().isShowing()));
        return ShadowDialog.getLatestDialog();
    }

    /** A picker that opens with the current option checked (0: none); the user checks another. */
    static Consumer<Dialog> option(int current, int picked) {
        // The returned Consumer is the third column of changeEach's rows.
        return dialog -> {
            View option = dialog.findViewById(picked);
            // With current 0 the picked option's RadioGroup must have nothing checked, as for
            // option(0, R.id.time_lapse_01) in the second model's rows.
            assertTrue(current == 0 ? ((RadioGroup) option.getParent()).getCheckedRadioButtonId() == View.NO_ID
                    : ((CompoundButton) dialog.findViewById(current)).isChecked());
            // Only checks the option; nothing is sent until changeEach taps OK.
            option.performClick();
        };
    }

    /**
     * Each row: row, its value, what the user does in its picker, the stand-in's menu line once OK
     * is tapped, the row's new value (a string resource, the text, or null for a row that shows none).
     */
    static void changeEach(Activity screen, StandInDvr dvr, Object[][] rows) throws InterruptedException {
        for (Object[] row : rows) {
            // row[0] is the row to tap; row[1] is the text view that shows its value.
            Dialog dialog = tap(screen, (int) row[0]);
            ((Consumer<Dialog>) row[2]).accept(dialog);
            dialog.findViewById(R.id.ok_bt).performClick();
            // Null stays null and a String is used as is, like the volume's "8"; an Integer is a
            // string resource, so R.string.xhf_hd becomes that resource's text.
            String label = row[4] == null || row[4] instanceof String ? (String) row[4] : app().getString((int) row[4]);
            // The leading dot and trailing newline make e.g. ".Menu.Volume=8\n" match the whole
            // key and value, so "Volume=80" would not pass; the failure message names the row's
            // menu line and label.
            assertTrue(row[3] + " " + label, StandInDvr.await(() -> menu(dvr).contains(".Menu." + row[3] + "\n")
                    && (label == null || label.equals(text(screen, (int) row[1]))) && !dialog.isShowing()));
        }
    }

    @Test
    public void opensWithTheMenusValuesTheModelsRowsAndTheVersions() {
        DvrSettingActivity screen = open();
        // setUp left -1 here, so 0 is the value the screen set while opening.
        assertEquals(0, DvrApp.currentMode);
        // Each pair is a row's text view and the string it must show from the rule's default menu.
        int[][] values = {{R.id.video_resolution_tv, R.string.xhf_fhd}, {R.id.photo_size_tv, R.string.image_size_5mp},
                {R.id.video_record_time_tv, R.string.xhf_1min}, {R.id.g_sensor_tv, R.string.dvr_set_middle},
                {R.id.park_guard_tv, R.string.xhf_off}, {R.id.sound_record_tv, R.string.xhf_on},
                {R.id.warn_sound_tv, R.string.xhf_on}, {R.id.shutter_release_tv, R.string.xhf_on},
                {R.id.time_stamp_tv, R.string.xhf_on}, {R.id.gesture_photo_tv, R.string.xhf_off},
                {R.id.time_lapse_tv, R.string.xhf_off}, {R.id.time_lapse_power_off_tv, R.string.xhf_off},
                {R.id.tvMirrorFlip, R.string.xhf_default}};
        for (int[] value : values) {
            assertEquals(app().getString(value[1]), text(screen, value[0]));
        }
        // The flicker and volume rows are hidden for this model, yet their texts are still filled
        // from the menu.
        assertEquals("50Hz", text(screen, R.id.tv_video_Hz));
        assertEquals("5", text(screen, R.id.sound_set_tv));
        assertEquals("V1.0.0", text(screen, R.id.firmware_version_tv));
        assertEquals("V20220625", text(screen, R.id.app_version_tv2));
        // This model hides collision, flicker, volume, park guard and the time-lapse rows.
        for (int row : new int[]{R.id.dvr_set_collide_parent, R.id.dvr_video_Hz, R.id.dvr_sound_set_parent,
                R.id.dvr_set_park_guard_parent, R.id.dvr_time_lapse_parent, R.id.dvr_time_lapse_power_off_parent}) {
            // Each hidden row must be GONE, not INVISIBLE.
            assertEquals(View.GONE, screen.findViewById(row).getVisibility());
        }
        for (int row : new int[]{R.id.dvr_time_stamp_parent, R.id.dvr_sound_record_parent, R.id.dvr_reset_wifi_password_parent,
                R.id.dvr_video_record_time_parent}) {
            assertEquals(View.VISIBLE, screen.findViewById(row).getVisibility());
        }
    }

    @Test
    public void aMenuWithoutVideoResOrVersionGetsTheVersionAndShowsTheRest() throws Exception {
        // The pattern removes each whole matching line including its newline, leaving every other
        // setting in place.
        String menu = dvr.get("/cgi-bin/menu").replaceAll("Camera\\.Menu\\.(VideoRes|FWversion)=.*\n", "");
        Activity screen = start(DvrSettingActivity.class, menu).get();
        // With no FWversion in the menu the screen fetches the version itself, so the text is
        // awaited rather than read at once.
        assertTrue(StandInDvr.await(() -> "V1.0.0".equals(text(screen, R.id.firmware_version_tv))));
        // A menu without VideoRes leaves the resolution text empty.
        assertEquals("", text(screen, R.id.video_resolution_tv));
        assertEquals(app().getString(R.string.xhf_on), text(screen, R.id.warn_sound_tv));
    }

    @Test
    public void eachPickerOpensOnTheDvrsValueAndOkSetsIt() throws Exception {
        // Set before the screen opens, so the mirror picker below opens with mFlipLeftRight
        // checked.
        dvr.get("/cgi-bin/set?property=MirrorFlip&value=01");
        changeEach(open(), dvr, new Object[][]{
                {R.id.dvr_video_ratio_parent, R.id.video_resolution_tv, option(R.id.ratio_15, R.id.ratio_05), "VideoRes=720P30", R.string.xhf_hd},
                {R.id.dvr_photo_size_parent, R.id.photo_size_tv, option(R.id.image_size_02, R.id.image_size_00), "ImageRes=2MP", R.string.image_size_2mp},
                {R.id.dvr_video_record_time_parent, R.id.video_record_time_tv, option(R.id.video_length_01, R.id.video_length_03), "VideoClipTime=3MIN", R.string.xhf_3min},
                {R.id.dvr_sound_record_parent, R.id.sound_record_tv, option(R.id.sound_record_01, R.id.sound_record_00), "SoundRecord=OFF", R.string.xhf_off},
                {R.id.dvr_warn_sound_parent, R.id.warn_sound_tv, option(R.id.warn_sound_01, R.id.warn_sound_00), "WarnSound=OFF", R.string.xhf_off},
                {R.id.dvr_shutter_release_parent, R.id.shutter_release_tv, option(R.id.shutter_sound_01, R.id.shutter_sound_00), "SnapSound=OFF", R.string.xhf_off},
                {R.id.dvr_time_stamp_parent, R.id.time_stamp_tv, option(R.id.time_stamp_01, R.id.time_stamp_00), "RecStamp=OFF", R.string.xhf_off},
                {R.id.dvr_gesture_photo_parent, R.id.gesture_photo_tv, option(R.id.gesture_photo_00, R.id.gesture_photo_01), "GesturePhoto=ON", R.string.xhf_on},
                {R.id.dvrMirrorFlip, R.id.tvMirrorFlip, option(R.id.mFlipLeftRight, R.id.mUpsideDown), "MirrorFlip=00", R.string.xhf_udlr}});
        // The model whose rows these are: collision, flicker, volume and the time-lapse rows.
        DvrApp.clientId = "D100_F480_I6_AR";
        // A new screen is opened so it starts with the second model's clientId; the first screen
        // is left as it was.
        changeEach(open(), dvr, new Object[][]{
                {R.id.dvr_set_collide_parent, R.id.g_sensor_tv, option(R.id.protect_02, R.id.protect_01), "GSensor=LEVEL4", R.string.dvr_set_high},
                {R.id.dvr_video_Hz, R.id.tv_video_Hz, option(R.id.protect_01, R.id.protect_02), "Flicker=60Hz", R.string.dvr_xhf_video_60hz},
                {R.id.dvr_time_lapse_parent, R.id.time_lapse_tv, option(0, R.id.time_lapse_01), "Timelapse=2fps", R.string.xhf_2fps_1s},
                {R.id.dvr_time_lapse_power_off_parent, R.id.time_lapse_power_off_tv, option(R.id.time_lapse_power_off_00, R.id.time_lapse_power_off_01), "TimelapsePowerOff=12H", R.string.xhf_time_lapse_12h},
                {R.id.dvr_sound_set_parent, R.id.sound_set_tv, (Consumer<Dialog>) dialog -> {
                    SeekBar volume = dialog.findViewById(R.id.mSeekBar);
                    // The volume picker opens at 5, the value the menu gives and the row showed.
                    assertEquals(5, volume.getProgress());
                    volume.setProgress(8);
                    // setProgress alone does not call onStopTrackingTouch, so the listener is
                    // called as a finger's release would; the value is sent only after OK.
                    shadowOf(volume).getOnSeekBarChangeListener().onStopTrackingTouch(volume);
                }, "Volume=8", "8"}});
    }

    @Test
    public void theModelThatChecksItsRearCameraSets2160pOnlyWithTheRearCameraOut() throws Exception {
        DvrApp.clientId = "AE-DC4328-K5";
        // The screen reads the firmware string from the menu when it opens, so it is set before
        // open().
        dvr.get("/cgi-bin/set?property=FWversion&value=DVR:STANDIN:V1.0.0$1009001000"); // product code "09"
        DvrSettingActivity screen = open();
        Dialog picker = tap(screen, R.id.dvr_video_ratio_parent);
        // The picker opens on ratio_12 and ratio_14 is checked.
        option(R.id.ratio_12, R.id.ratio_14).accept(picker);
        picker.findViewById(R.id.ok_bt).performClick();
        // With the rear camera in, OK ends in the xhf_reception toast instead of the 2160p
        // setting.
        assertTrue(StandInDvr.await(() -> toasted(R.string.xhf_reception)));
        // Takes the rear camera out on the rule's DVR while the screen stays open.
        dvr.dvr.setRearCamera(false);
        // OK is tapped again without picking, and this time the menu must hold 2160P30FPS and the
        // row must show its text.
        tap(screen, R.id.dvr_video_ratio_parent).findViewById(R.id.ok_bt).performClick();
        assertTrue(StandInDvr.await(() -> menu(dvr).contains("VideoRes=2160P30FPS\n")
                && app().getString(R.string.xhf_2160p_30_fps).equals(text(screen, R.id.video_resolution_tv))));
    }

    @Test
    public void aRowTappedWhileTheDvrRecordsStopsTheRecordingBeforeItsPickerOpens() throws Exception {
        DvrSettingActivity screen = open();
        // The rule records before the row is tapped.
        dvr.get("/cgi-bin/record?action=start");
        tap(screen, R.id.dvr_warn_sound_parent);
        // tap returned only once the picker showed, so the DVR was already in standby by then.
        assertTrue(dvr.get("/cgi-bin/get?property=record").contains("record=Standby"));
    }

    @Test
    public void formatAfterItsConfirmEmptiesTheCardAndTheUdpNoticeEndsIt() throws Exception {
        DvrApp.clientId = "D100_F480_I6_AR"; // the model that waits for the DVR's notice
        DvrSettingActivity screen = open();
        // Opening this model started UdpService; the intent is taken from Robolectric's queue of
        // started services.
        Intent udp = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
        assertEquals(UdpService.class.getName(), udp.getComponent().getClassName());
        // Robolectric does not run a started service, so it is created by hand from that intent
        // for its listener to run.
        Robolectric.buildService(UdpService.class, udp).create();
        Dialog confirm = tap(screen, R.id.dvr_format_sdcard_parent);
        // Cancel closes the confirm without formatting, which the full format below then does.
        confirm.findViewById(R.id.cancel_bt).performClick();
        assertFalse(confirm.isShowing());
        formatAfterItsConfirm(screen, dvr);
    }

    /** Confirms the format row's dialog and waits for its progress to end with the card emptied. */
    static void formatAfterItsConfirm(Activity screen, StandInDvr dvr) throws InterruptedException {
        Dialog confirm = tap(screen, R.id.dvr_format_sdcard_parent);
        // The confirm dialog is the format one, checked by its message.
        assertEquals(app().getString(R.string.dvr_format_sd_really), text(confirm, R.id.message_title));
        confirm.findViewById(R.id.ok_bt).performClick();
        // After OK the latest dialog is the format's progress dialog, which must be showing at
        // once.
        Dialog progress = ShadowDialog.getLatestDialog();
        assertTrue(progress.isShowing());
        // Both the success toast and the progress closing are awaited, because the result arrives
        // asynchronously.
        assertTrue(StandInDvr.await(() -> toasted(R.string.dvr_format_sdcard_ok) && !progress.isShowing()));
        // A file the rule's card held at this path must be gone after the format.
        assertFalse(dvr.file("Video/F/20240102083000.MP4").exists());
    }

    @Test
    public void formatWithTheDvrGoneEndsWithTheFailureToast() throws Exception {
        formatWithTheDvrGone(open(), dvr);
    }

    /** Confirms the format row's dialog once the DVR is gone: the progress ends with the failure toast. */
    static void formatWithTheDvrGone(Activity screen, StandInDvr dvr) throws InterruptedException {
        Dialog confirm = tap(screen, R.id.dvr_format_sdcard_parent);
        // The rule's DVR is stopped after the confirm opens but before OK, so the format request
        // fails.
        dvr.dvr.stop();
        confirm.findViewById(R.id.ok_bt).performClick();
        Dialog progress = ShadowDialog.getLatestDialog();
        // settingsOpen stays true: a failed format leaves the screen in its setting state.
        assertTrue(StandInDvr.await(() -> toasted(R.string.dvr_format_sdcard_fail) && !progress.isShowing() && DvrApp.settingsOpen));
    }

    @Test
    public void restoreDefaultsAfterItsConfirmResetsTheDvr() throws Exception {
        DvrSettingActivity screen = open();
        // The warning sound is turned off first, so the restore has a setting to return to ON.
        dvr.get("/cgi-bin/set?property=WarnSound&value=OFF");
        assertFalse(restoreDefaultsAfterItsConfirm(screen, dvr, "WarnSound=ON\n").isShowing());
    }

    /** Confirms the restore row's dialog and waits for the DVR's menu to hold the default line. */
    static Dialog restoreDefaultsAfterItsConfirm(Activity screen, StandInDvr dvr, String line) throws InterruptedException {
        Dialog confirm = tap(screen, R.id.dvr_return_default_parent);
        assertEquals(app().getString(R.string.xhf_return_default_dialog), text(confirm, R.id.message_title));
        confirm.findViewById(R.id.ok_bt).performClick();
        // The restore's success toast uses the same string as the Wi-Fi password change.
        assertTrue(StandInDvr.await(() -> toasted(R.string.xhf_reset_wifi_ok) && menu(dvr).contains(line)));
        return confirm;
    }

    /** Types the old password, the new one and its repeat, and taps OK. */
    static void enter(Dialog dialog, String old, String password, String again) {
        ((TextView) dialog.findViewById(R.id.wifi_pwd_et)).setText(old);
        ((TextView) dialog.findViewById(R.id.wifi_new_passcode_et)).setText(password);
        ((TextView) dialog.findViewById(R.id.wifi_new_passcode_again_et)).setText(again);
        // connect_device_bt is the password dialog's OK button.
        dialog.findViewById(R.id.connect_device_bt).performClick();
    }

    @Test
    public void theWifiPasswordChangesOnceTheDialogsChecksPass() throws Exception {
        // One dialog serves every attempt below, since a refused entry leaves it open.
        Dialog dialog = tap(open(), R.id.dvr_reset_wifi_password_parent);
        // An empty entry, or a password under 8 characters, is refused and nothing is sent.
        String[][] refused = {{"", "87654321", "87654321"}, {"12345678", "", ""}, {"12345678", "8765", "8765"}};
        // Tips in the same order as the entries: a missing old password, a missing new one, a new
        // one of 4 characters.
        int[] tips = {R.string.xhf_original_passcode, R.string.xhf_new_passcode, R.string.xhf_pwd_error};
        for (int i = 0; i < refused.length; i++) {
            enter(dialog, refused[i][0], refused[i][1], refused[i][2]);
            // The dialog must still show after each refused entry, ready for the next.
            assertTrue(toasted(tips[i]) && dialog.isShowing());
        }
        // The menu still holds the original password, so none of the refused entries reached the
        // DVR.
        assertTrue(menu(dvr).contains("PWD=12345678\n"));
        changeThePassword(dialog, dvr);
    }

    /** Enters a valid new password and waits for the DVR and the app's settings to hold it. */
    static void changeThePassword(Dialog dialog, StandInDvr dvr) throws InterruptedException {
        enter(dialog, "12345678", "87654321", "87654321");
        // The dialog closes as soon as OK is tapped with valid input, before the DVR's reply.
        assertFalse(dialog.isShowing());
        assertTrue(StandInDvr.await(() -> toasted(R.string.xhf_reset_wifi_ok) && menu(dvr).contains("PWD=87654321\n")));
        // The app keeps the new password under "wifi_pwd" and marks "reset_wifi" as "ok".
        assertEquals("87654321", PreferenceUtils.getString(app(), "wifi_pwd", ""));
        assertEquals("ok", SpUtils.getString(app(), "reset_wifi", ""));
    }

    @Test
    public void theDvrIsInSettingModeWhileTheScreenShowsAndBackLeavesIt() throws Exception {
        // The controller is kept so the test can pause and resume the screen.
        ActivityController<DvrSettingActivity> screen = start(DvrSettingActivity.class, menu(dvr));
        assertTrue(StandInDvr.await(() -> DvrApp.settingsOpen && menu(dvr).contains("UIMode=SETTING\n")));
        // Pausing alone clears settingsOpen and puts the DVR back in preview.
        screen.pause();
        assertTrue(StandInDvr.await(() -> !DvrApp.settingsOpen && menu(dvr).contains("UIMode=PREVIEW\n")));
        screen.resume();
        assertTrue(StandInDvr.await(() -> menu(dvr).contains("UIMode=SETTING\n")));
        // The DVR left setting mode while the phone's network came back: the screen asks again.
        dvr.get("/cgi-bin/mode?set=preview");
        // A connectivity broadcast makes the screen ask for setting mode again.
        app().sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        assertTrue(StandInDvr.await(() -> menu(dvr).contains("UIMode=SETTING\n")));
        // The title's left button finishes the screen and returns the DVR to preview.
        screen.get().findViewById(R.id.fr_tv_left).performClick();
        assertTrue(StandInDvr.await(() -> screen.get().isFinishing() && menu(dvr).contains("UIMode=PREVIEW\n")));
    }
}
