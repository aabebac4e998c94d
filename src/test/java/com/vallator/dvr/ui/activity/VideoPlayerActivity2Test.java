/*
 * Checks VideoPlayerActivity2 with the StandInDvr rule. The player is given a FileBrowser in the
 * localMediaFile extra while the phone's Wi-Fi SSID matches the saved one. It must set that file's
 * URL on its VideoViewer and start once prepared. Pausing stops playback, and resuming on another
 * SSID shows the connect toast. onWifi changes what WifiManager reports between lifecycle steps.
 */
package com.vallator.dvr.ui.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.media.MediaPlayer;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Looper;

import com.vallator.dvr.R;
import com.vallator.dvr.StandInDvr;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowVideoView;
import org.robolectric.shadows.ShadowWifiInfo;

import java.time.Duration;

import dvr.oneed.com.ait_wifi_lib.VideoView.VideoViewer;
import dvr.oneed.com.ait_wifi_lib.bean.FileBrowser;
import dvr.oneed.com.ait_wifi_lib.utils.PreferenceUtils;

/** The older player plays the DVR file it is given, and prompts to connect when the phone is off the DVR's Wi-Fi. */
@RunWith(RobolectricTestRunner.class)
public class VideoPlayerActivity2Test {
    @Rule
    public StandInDvr dvr = new StandInDvr();
    private final Application app = RuntimeEnvironment.getApplication();

    @Test
    public void playsTheGivenFileAndPromptsToConnectOffTheDvrsWifi() {
        // The saved SSID and the connected one match, so no toast is expected at start.
        PreferenceUtils.put(app, "wifi_ssid", StandInDvr.SSID);
        onWifi(StandInDvr.SSID);
        FileBrowser file = new FileBrowser();
        // The URL points at the DVR's port, as a file listed by the DVR would.
        file.filePath = "http://127.0.0.1:" + dvr.dvr.getPort() + "/SD/Video/F/20240102083000.MP4";
        Intent intent = new Intent(app, VideoPlayerActivity2.class).putExtra("localMediaFile", file);
        ActivityController<VideoPlayerActivity2> controller = Robolectric.buildActivity(VideoPlayerActivity2.class, intent).setup();
        // Lets work posted within the first 100 ms run before the test asserts that no toast
        // appeared.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        assertNull(ShadowToast.getTextOfLatestToast());
        ShadowVideoView viewer = shadowOf((VideoViewer) controller.get().findViewById(R.id.net_player_surface));
        assertEquals(file.filePath, viewer.getVideoURIString());
        // Robolectric never prepares media, so the prepared listener is fired by hand, and the
        // viewer then reports START.
        viewer.getOnPreparedListener().onPrepared(new MediaPlayer());
        assertEquals(ShadowVideoView.START, viewer.getCurrentVideoState());

        controller.pause();
        assertEquals(ShadowVideoView.STOP, viewer.getCurrentVideoState());
        // The network is switched while paused, so the check made on resume sees a network other
        // than the saved one.
        onWifi("Home");
        controller.resume();
        assertEquals(app.getString(R.string.xhf_dvr_wifi), ShadowToast.getTextOfLatestToast());
    }

    private void onWifi(String ssid) {
        WifiInfo info = ShadowWifiInfo.newInstance();
        shadowOf(info).setSSID(ssid);
        shadowOf(app.getSystemService(WifiManager.class)).setConnectionInfo(info);
    }
}
