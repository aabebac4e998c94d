/*
 * Checks how DvrApp reacts when its only screen goes to the background, given the stored "c_model"
 * mode and the static flags previewActive, recordingActive and settingsOpen. It checks whether
 * DvrApp stops UdpService, clears the process's network binding and rewrites the mode. The
 * background helper sets the mode and binds a network before each stop, so each assert sees the
 * result of that one stop.
 */
package com.vallator.dvr.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.ConnectivityManager;

import com.vallator.dvr.ui.activity.MainDeviceActivity;
import com.vallator.dvr.ui.activity.VersionInformationActivity;
import com.vallator.dvr.ui.device.UdpService;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowNetwork;

import dvr.oneed.com.ait_wifi_lib.utils.PreferenceUtils;

/** DvrApp releases the DVR link when its last screen stops, once MainDeviceActivity has been created. */
@RunWith(RobolectricTestRunner.class)
public class DvrAppTest {
    private final DvrApp app = (DvrApp) RuntimeEnvironment.getApplication();
    private final ConnectivityManager cm = app.getSystemService(ConnectivityManager.class);

    @Before
    public void setUp() {
        // These flags are static and survive from one test to the next, so each test starts with
        // all three off.
        DvrApp.previewActive = false;
        DvrApp.recordingActive = false;
        DvrApp.settingsOpen = false;
    }

    @Test
    public void theLastScreenStoppingReleasesTheDvrLinkOnceTheMainScreenWasCreated() {
        ActivityController<?> other = Robolectric.buildActivity(VersionInformationActivity.class).setup();
        // Before MainDeviceActivity exists, a stop releases nothing: no service is stopped and the
        // binding stays.
        assertNull(background(other, "m_preview"));
        assertNotNull(cm.getBoundNetworkForProcess());

        ActivityController<?> main = Robolectric.buildActivity(MainDeviceActivity.class).setup();
        assertEquals(UdpService.class.getName(), background(main, "m_preview").getComponent().getClassName());
        // Releasing clears the binding and sets the mode back to "m_preview".
        assertNull(cm.getBoundNetworkForProcess());
        assertEquals("m_preview", PreferenceUtils.get(app, "c_model", ""));
    }

    @Test
    public void playbackAndSettingModesReleaseOnlyWhileTheDvrIsBusyOrTheSettingsAreClosed() {
        ActivityController<?> main = Robolectric.buildActivity(MainDeviceActivity.class).setup();
        // Playback with no preview or recording going keeps the link and the mode.
        assertNull(background(main, "m_playback"));
        assertEquals("m_playback", PreferenceUtils.get(app, "c_model", ""));

        DvrApp.previewActive = true;
        // restart and resume bring the screen back so that background can stop it again; with
        // preview active, playback mode releases and the mode returns to preview.
        assertNotNull(background(main.restart().resume(), "m_playback"));
        assertEquals("m_preview", PreferenceUtils.get(app, "c_model", ""));

        // Settings still open: the mode goes back to preview, the link stays.
        DvrApp.settingsOpen = true;
        assertNull(background(main.restart().resume(), "m_setting"));
        assertEquals("m_preview", PreferenceUtils.get(app, "c_model", ""));

        DvrApp.settingsOpen = false;
        assertNotNull(background(main.restart().resume(), "m_setting"));
        assertEquals("m_preview", PreferenceUtils.get(app, "c_model", ""));
    }

    /**
     * Stores the DVR's mode, binds the app to a network and sends the only screen to the
     * background; returns the service the app stopped, if any.
     */
    private Intent background(ActivityController<?> screen, String mode) {
        PreferenceUtils.put(app, "c_model", mode);
        // Gives the process a network to be bound to, so a binding cleared by the stop shows up as
        // null.
        cm.bindProcessToNetwork(ShadowNetwork.newInstance(1));
        screen.pause().stop();
        // null when the stop stopped no service.
        return shadowOf(app).getNextStoppedService();
    }
}
