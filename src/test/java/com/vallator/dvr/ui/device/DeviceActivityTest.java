/*
 * Robolectric tests run DeviceActivity and the services it starts against the dvr rule: open()
 * builds the activity, starts UdpService from the intent the activity issued, and waits until the
 * preview plays and the dvr reports recording. tap() advances the main looper a second before each
 * click, so click-tracking statics that reset() clears accept it. Tests change the dvr's
 * properties or state, tap controls, then poll with StandInDvr.await until the screen, a toast,
 * the next started activity or the dvr's files follow. Private fields and statics are reached
 * through the reflective access(). close() stops the activity and services and joins the UDP
 * receive thread, so it cannot run into the next test.
 */
package com.vallator.dvr.ui.device;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiManager;
import android.os.Looper;
import android.view.View;
import android.widget.ImageButton;

import com.shuyu.gsyvideoplayer.GSYVideoManager;
import com.vallator.dvr.R;
import com.vallator.dvr.StandInDvr;
import com.vallator.dvr.app.DvrApp;
import com.vallator.dvr.constant.AppConstants;
import com.vallator.dvr.ui.widget.EmptyControlVideo;
import com.vallator.dvr.ui.widget.WifiErrorDialog;
import com.vallator.dvr.utils.ClickUtils;
import com.vallator.dvr.utils.DoubleClickUtils;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.text.SimpleDateFormat;
import java.time.Duration;
import java.util.Arrays;
import java.util.Date;
import java.util.Locale;

import dvr.oneed.com.ait_wifi_lib.config.Command;

/** DeviceActivity's jobs, with the services it starts, against the DVR stand-in. */
@RunWith(RobolectricTestRunner.class)
public class DeviceActivityTest {
    @Rule
    public StandInDvr dvr = new StandInDvr();

    /**
     * The Robolectric application, used for broadcasts, started services and activities,
     * permissions and strings.
     */
    private final Application app = RuntimeEnvironment.getApplication();
    private ActivityController<DeviceActivity> controller;
    private DeviceActivity device;
    private ServiceController<UdpService> udp;
    private ServiceController<HeartService> heart;

    @Before
    public void reset() throws Exception {
        // Identity statics are cleared so open() has to fill them from the dvr again.
        DvrApp.clientId = DvrApp.deviceModel = null;
        DvrApp.deviceId = "";
        // The video manager is a singleton whose playing flag outlives a test.
        GSYVideoManager.instance().setPlaying(false);
        // Taps and the camera shown are kept in statics that outlive a test.
        access(DeviceActivity.class, "mCameraId", null, 0);
        access(ClickUtils.class, "lastClickTime", null, -500L);
        access(ClickUtils.class, "lastViewId", null, 0);
        access(DoubleClickUtils.class, "lastViewId", null, 0);
    }

    @After
    public void close() throws Exception {
        if (controller != null) {
            // The controller is torn down through pause, stop and destroy, in lifecycle order.
            controller.pause().stop().destroy();
        }
        if (heart != null) {
            heart.destroy();
        }
        if (udp != null) {
            udp.destroy();
            // The receive thread is joined only after destroy, when the service should have told
            // it to stop.
            udp.get().receiveThread.join();
        }
    }

    @Test
    public void opensConnectsPreviewsAndRecordsWithTheFirmwaresFlags() throws Exception {
        // The asserts expect clientId and deviceModel DVR_STANDIN and deviceId the text after the
        // last colon of this FWversion value.
        dvr.get("/cgi-bin/set?property=FWversion&value=DVR:STANDIN:V2.0$0000000");
        open();
        assertEquals("DVR_STANDIN", DvrApp.clientId);
        assertEquals("DVR_STANDIN", DvrApp.deviceModel);
        assertEquals("V2.0$0000000", DvrApp.deviceId);
        assertEquals(1, DvrApp.retryCount);
        // With these firmware flags the photo gallery and capture buttons stay hidden.
        assertEquals(View.GONE, device.findViewById(R.id.tv_photo_gallery).getVisibility());
        assertEquals(View.GONE, device.findViewById(R.id.weimi_dvr_capture).getVisibility());
        // The preview URL is built from the dvr's loopback address and port plus the live stream
        // path.
        assertEquals("rtsp://" + dvrAddress() + "/liveRTSP/v3", device.mPreviewUrl);
    }

    @Test
    public void theMenuStartsTheHeartbeatAndSetsTheDvrsClock() throws Exception {
        // An old clock on the dvr, so a photo named with today's date proves DvrInitService set
        // the clock.
        dvr.get("/cgi-bin/set?property=TimeSettings&value=20000101000000");
        open();
        // started() picks the intent DeviceActivity itself issued, so the test fails if the
        // activity did not start HeartService.
        heart = Robolectric.buildService(HeartService.class, started(HeartService.class)).create().startCommand(0, 1);
        // handleIntent runs the init service's work on the test thread.
        Robolectric.buildIntentService(DvrInitService.class, started(DvrInitService.class)).create().handleIntent();
        assertTrue(StandInDvr.await(() -> dvr.dvr.getHeartbeats() > 0));
        // A capture now names its file by the dvr's clock, which must read today.
        dvr.get("/cgi-bin/capture?type=photo");
        String today = new SimpleDateFormat("yyyyMMdd", Locale.US).format(new Date());
        assertTrue(Arrays.stream(dvr.file("Picture/F").list()).anyMatch(name -> name.startsWith(today)));
    }

    @Test
    public void wifiLostShowsTheErrorDialogAndItsReturnRestartsThePreview() throws Exception {
        open();
        // A Wi-Fi broadcast with state DISCONNECTED makes the activity show its WifiErrorDialog.
        wifi(NetworkInfo.State.DISCONNECTED);
        Dialog error = ShadowDialog.getLatestDialog();
        assertTrue(error instanceof WifiErrorDialog && error.isShowing());
        preview().release(); // the stream drops with the network
        wifi(NetworkInfo.State.CONNECTED);
        // On reconnection the dialog closes and the preview returns to the playing state open()
        // waits for.
        assertTrue(StandInDvr.await(() -> preview().getCurrentState() == 2 && !error.isShowing()));
    }

    @Test
    public void recordButtonStopsAndStartsRecordingAndThePollFollowsTheDvr() throws Exception {
        open();
        // open() leaves the dvr recording, so the first tap stops it and the second starts it
        // again.
        tap(R.id.weimi_dvr_record);
        assertTrue(StandInDvr.await(() -> recordIcon() == R.drawable.weimi_dvr_record_gray && recording().contains("Standby")));
        tap(R.id.weimi_dvr_record);
        assertTrue(StandInDvr.await(() -> recordIcon() == R.drawable.weimi_dvr_record && recording().contains("Recording")));
        // The DVR stops by itself: its record notice is left alone, the status poll brings the icon in step.
        dvr.get("/cgi-bin/record?action=stop");
        assertTrue(StandInDvr.await(() -> recordIcon() == R.drawable.weimi_dvr_record_gray));
    }

    @Test
    public void captureTakesAPhotoOnTheDvrAndAFailureShowsItsToast() throws Exception {
        open();
        // Photo count before the capture, so exactly one new file is expected.
        int photos = dvr.file("Picture/F").list().length;
        tap(R.id.weimi_dvr_capture);
        assertTrue(StandInDvr.await(() -> dvr.file("Picture/F").list().length == photos + 1));
        // Without an SD card the capture fails and shows dvr_catch_pic_fail.
        dvr.dvr.setSdCard(false);
        tap(R.id.weimi_dvr_capture);
        assertTrue(StandInDvr.await(() -> app.getString(R.string.dvr_catch_pic_fail).equals(ShadowToast.getTextOfLatestToast())));
    }

    @Test
    public void switchShowsTheRearCameraOrSaysThereIsNone() throws Exception {
        open();
        // Without an SD card the status reply holds another OFF value: the rear camera's status still decides.
        dvr.dvr.setSdCard(false);
        // The switch still goes to the rear camera, because its decision reads the rear camera's
        // status and not any other OFF value in the reply.
        tap(R.id.weimi_dvr_switch);
        assertTrue(StandInDvr.await(() -> cameraShown() == 1 && preview().getCurrentState() == 2));
        dvr.dvr.setSdCard(true);
        // A capture after the switch lands in Picture/R, which shows the dvr uses the rear camera.
        dvr.get("/cgi-bin/capture?type=photo");
        assertEquals(1, dvr.file("Picture/R").list().length);
        // With no rear camera the switch shows xhf_no_rears instead of switching.
        dvr.dvr.setRearCamera(false);
        tap(R.id.weimi_dvr_switch);
        assertTrue(StandInDvr.await(() -> app.getString(R.string.xhf_no_rears).equals(ShadowToast.getTextOfLatestToast())));
    }

    @Test
    public void aSwitchReplyShorterThanItsCodeStillSwitchesTheCamera() throws Exception {
        open();
        // SwitchCameraTask is a private inner class; its constructor takes the enclosing
        // DeviceActivity.
        Constructor<?> task = Class.forName(DeviceActivity.class.getName() + "$SwitchCameraTask").getDeclaredConstructor(DeviceActivity.class);
        task.setAccessible(true);
        Method done = task.getDeclaringClass().getDeclaredMethod("onPostExecute", String.class);
        done.setAccessible(true);
        // onPostExecute gets a two-character reply directly, without any request to the dvr.
        done.invoke(task.newInstance(device), "OK");
        assertTrue(StandInDvr.await(() -> cameraShown() == 1 && preview().getCurrentState() == 2));
    }

    @Test
    public void lockMovesTheCurrentVideoToTheEventsOnTheModelThatShowsIt() throws Exception {
        // This DeviceType makes img_lock2 visible.
        dvr.get("/cgi-bin/set?property=DeviceType&value=D100_F480_I6_AR");
        open();
        assertEquals(View.VISIBLE, device.findViewById(R.id.img_lock2).getVisibility());
        tap(R.id.img_lock2);
        // A lock moves the current video from the dvr's normal folder into Event/F and shows the
        // success toast.
        assertTrue(StandInDvr.await(() -> dvr.file("Event/F/20240102083000.MP4").exists()
                && app.getString(R.string.dvr_xhf_video_lock_success).equals(ShadowToast.getTextOfLatestToast())));
        // A second lock, one second later, is refused with click_more instead of locking again.
        tap(R.id.img_lock2);
        assertEquals(app.getString(R.string.click_more), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void reloadRestartsAStoppedPreview() throws Exception {
        open();
        // A released preview has left the playing state, so only the reload tap can bring it back.
        preview().release();
        tap(R.id.start_play_preview);
        assertTrue(StandInDvr.await(() -> preview().getCurrentState() == 2));
    }

    @Test
    public void settingsOpenWithTheMenuFetchedAgainOnTheDvrsSdNotice() throws Exception {
        open();
        dvr.dvr.setSdCard(false);
        // The SD notice makes the activity fetch the menu again; the private mMenuInfo field is
        // polled until it holds the new SD value.
        assertTrue(StandInDvr.await(() -> String.valueOf(access(DeviceActivity.class, "mMenuInfo", device)).contains("Camera.Menu.SDInfo=OFF")));
        tap(R.id.setting_dvr);
        Intent settings = nextScreen();
        assertEquals(DvrSettingActivity.class.getName(), settings.getComponent().getClassName());
        // The settings screen receives the menu as fetched after the notice, not the one from
        // opening.
        assertTrue(settings.getStringExtra(AppConstants.ExtraKeys.MENU_INFO).contains("Camera.Menu.SDInfo=OFF"));
    }

    @Test
    public void settingsTheDvrCannotBeAskedForCloseTheLoadingAndPlayThePreviewAgain() throws Exception {
        open();
        // A stopped dvr cannot answer, so the settings request fails.
        dvr.dvr.stop();
        tap(R.id.setting_dvr);
        Dialog loading = ShadowDialog.getLatestDialog();
        // The failure shows xhf_attention_text, closes the loading dialog and plays the preview
        // again.
        assertTrue(StandInDvr.await(() -> app.getString(R.string.xhf_attention_text).equals(ShadowToast.getTextOfLatestToast())
                && !loading.isShowing() && preview().getCurrentState() == 2));
    }

    @Test
    public void videosEnterPlaybackThenOpenTheDvrVideoBrowser() throws Exception {
        // With storage already granted the tap goes straight to the playback request, with no
        // permission prompt.
        shadowOf(app).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        open();
        tap(R.id.tv_video_playback);
        assertEquals(DvrFileBrowserActivity.class.getName(), nextScreen().getComponent().getClassName());
        assertTrue(dvr.get("/cgi-bin/get?property=UIMode").contains("UIMode=PLAYBACK"));
    }

    @Test
    public void photosEnterPlaybackThenOpenTheDvrPhotoBrowser() throws Exception {
        shadowOf(app).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        open();
        tap(R.id.tv_photo_gallery);
        assertEquals(CaptureFileBrowserActivity.class.getName(), nextScreen().getComponent().getClassName());
        assertTrue(dvr.get("/cgi-bin/get?property=UIMode").contains("UIMode=PLAYBACK"));
    }

    @Test
    public void aFailedPlaybackRequestForVideosOrPhotosTakesTheLoadingAway() throws Exception {
        shadowOf(app).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        open();
        // Each button is tried with requests pointed at loopback port 1, where the playback
        // request fails.
        for (int id : new int[]{R.id.tv_video_playback, R.id.tv_photo_gallery}) {
            new Command(app).setIp("127.0.0.1:1");
            tap(id);
            Dialog loading = ShadowDialog.getLatestDialog();
            assertTrue(loading.isShowing());
            assertTrue(StandInDvr.await(() -> !loading.isShowing()));
            // A failed request opens no screen.
            assertEquals(null, shadowOf(app).getNextStartedActivity());
            // Points the app back at the dvr before the next button.
            dvr.pointApp();
        }
    }

    @Test
    public void phoneMediaOpenOnceStorageIsAllowed() throws Exception {
        open();
        tap(R.id.local_media);
        // The tap asks for storage permission instead of opening the browser.
        ShadowActivity.PermissionsRequest asked = shadowOf(device).getLastRequestedPermission();
        shadowOf(app).grantPermissions(asked.requestedPermissions);
        // A results array of zeros means every permission was granted, since PERMISSION_GRANTED is
        // 0.
        device.onRequestPermissionsResult(asked.requestCode, asked.requestedPermissions, new int[asked.requestedPermissions.length]);
        assertEquals(LocalFileBrowserActivity.class.getName(), nextScreen().getComponent().getClassName());
    }

    @Test
    public void aRearCameraUnpluggedNoticeReturnsThePreviewToTheFrontStream() throws Exception {
        // This DeviceType is read before the firmware version and selects av4 for the front stream
        // and av5 for the rear.
        dvr.get("/cgi-bin/set?property=DeviceType&value=AE-DC4328-K5");
        open();
        // The model is read before the firmware version picks the stream.
        String live = "rtsp://" + dvrAddress() + "/liveRTSP/";
        assertEquals(live + "av4", device.mPreviewUrl);
        tap(R.id.weimi_dvr_switch);
        assertTrue(StandInDvr.await(() -> cameraShown() == 1 && (live + "av5").equals(device.mPreviewUrl)
                && preview().getCurrentState() == 2));
        // The rear camera's unplug notice must move the preview back to the front stream without a
        // tap.
        dvr.dvr.setRearCamera(false);
        assertTrue(StandInDvr.await(() -> cameraShown() == 0 && (live + "av4").equals(device.mPreviewUrl)
                && preview().getCurrentState() == 2));
    }

    @Test
    public void backLeavesAndTheFinishDialogAsksFirst() throws Exception {
        controller = Robolectric.buildActivity(DeviceActivity.class).setup();
        device = controller.get();
        // The finish dialog: cancel closes it and keeps the activity, OK finishes it.
        device.mCutConnectDialog.show();
        device.mCutConnectDialog.findViewById(R.id.cancel_bt).performClick();
        assertFalse(device.mCutConnectDialog.isShowing() || device.isFinishing());
        device.mCutConnectDialog.show();
        device.mCutConnectDialog.findViewById(R.id.ok_bt).performClick();
        assertTrue(device.isFinishing());
        controller.pause().stop().destroy();
        // A fresh activity checks that Back alone also finishes it.
        controller = Robolectric.buildActivity(DeviceActivity.class).setup();
        controller.get().onBackPressed();
        assertTrue(controller.get().isFinishing());
    }

    /** The screen as the app opens it, with the UDP receiver it starts, once it previews and shows the DVR recording. */
    private void open() throws Exception {
        controller = Robolectric.buildActivity(DeviceActivity.class).setup();
        device = controller.get();
        // UdpService is built from the intent the activity started, so started() fails if the
        // activity did not start it.
        udp = Robolectric.buildService(UdpService.class, started(UdpService.class)).create().startCommand(0, 1);
        // Ready means three things together: the preview is playing, the dvr reports recording and
        // the icon shows recording.
        assertTrue(StandInDvr.await(() -> preview().getCurrentState() == 2 && recording().contains("Recording")
                && recordIcon() == R.drawable.weimi_dvr_record));
    }

    /** A person's tap, a moment after the last one. */
    private void tap(int id) {
        // Advancing the main looper a second puts a gap before each click, as a person's taps
        // would have.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        device.findViewById(id).performClick();
    }

    private Intent started(Class<?> service) {
        // Matches by class name among every service the application was asked to start; a missing
        // one is an assertion failure, not null.
        for (Intent intent : shadowOf(app).getAllStartedServices()) {
            if (intent.getComponent().getClassName().equals(service.getName())) {
                return intent;
            }
        }
        throw new AssertionError(service.getSimpleName() + " was not started");
    }

    private Intent nextScreen() throws Exception {
        // A one-element array lets the lambda keep the intent it polled, because
        // getNextStartedActivity removes each intent it returns.
        Intent[] next = new Intent[1];
        assertTrue(StandInDvr.await(() -> (next[0] = shadowOf(app).getNextStartedActivity()) != null));
        return next[0];
    }

    private void wifi(NetworkInfo.State state) {
        // A connected-or-disconnected Wi-Fi NetworkInfo (type WIFI, subtype 0, available) carried
        // by the broadcast the activity listens for.
        NetworkInfo info = ShadowNetworkInfo.newInstance(null, ConnectivityManager.TYPE_WIFI, 0, true, state);
        app.sendBroadcast(new Intent(WifiManager.NETWORK_STATE_CHANGED_ACTION).putExtra(WifiManager.EXTRA_NETWORK_INFO, info));
        // Idling the main looper delivers the broadcast before the caller checks the dialog.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private EmptyControlVideo preview() {
        return device.findViewById(R.id.emptyControlVideo);
    }

    private int recordIcon() {
        // Compares the drawable's source resource id, since the icon is swapped by setting a new
        // drawable.
        return shadowOf(((ImageButton) device.findViewById(R.id.weimi_dvr_record)).getDrawable()).getCreatedFromResId();
    }

    private String recording() {
        return dvr.get("/cgi-bin/get?property=record");
    }

    private String dvrAddress() {
        return "127.0.0.1:" + dvr.dvr.getPort();
    }

    private int cameraShown() {
        // mCameraId is static, so it is read with a null target.
        return (int) access(DeviceActivity.class, "mCameraId", null);
    }

    /** A field the screen keeps to itself, set to value when one is given, then read. */
    private static Object access(Class<?> type, String name, Object target, Object... value) {
        try {
            Field field = type.getDeclaredField(name);
            field.setAccessible(true);
            // An empty varargs array means read only; one value means set, then read back.
            if (value.length > 0) {
                field.set(target, value[0]);
            }
            return field.get(target);
        } catch (ReflectiveOperationException e) {
            // Reflection failures become assertion errors, so a renamed field fails the test where
            // it is used.
            throw new AssertionError(e);
        }
    }
}
