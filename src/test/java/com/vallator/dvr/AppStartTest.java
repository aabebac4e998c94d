/*
 * Runs the real start sequence against the StandInDvr rule. A first launch must show
 * AgreementDialog, agreeing must finish the splash and start DeviceActivity, and that screen must
 * reach the DVR. Pressing back on the splash must leave nothing behind.
 */
package com.vallator.dvr;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;

import com.vallator.dvr.app.DvrApp;
import com.vallator.dvr.ui.activity.SplashActivity;
import com.vallator.dvr.ui.device.DeviceActivity;
import com.vallator.dvr.ui.widget.AgreementDialog;
import com.vallator.dvr.ui.widget.EmptyControlVideo;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;

/** The start: DvrApp, the splash, the agreement on a first run, then the DVR's screen. */
@RunWith(RobolectricTestRunner.class)
public class AppStartTest {
    @Rule
    public StandInDvr dvr = new StandInDvr();

    @Test
    public void firstRunAgreesThenShowsTheDvrsPreviewAndRecording() throws Exception {
        Activity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        // Each test starts with empty settings, so this is a first run and the agreement is
        // expected.
        assertTrue(StandInDvr.await(() -> ShadowDialog.getLatestDialog() instanceof AgreementDialog));
        Dialog agreement = ShadowDialog.getLatestDialog();
        agreement.findViewById(R.id.btn_agree).performClick();
        assertTrue(splash.isFinishing());

        Intent next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(DeviceActivity.class.getName(), next.getComponent().getClassName());
        Activity device = Robolectric.buildActivity(DeviceActivity.class, next).setup().get();
        EmptyControlVideo preview = device.findViewById(R.id.emptyControlVideo);
        // The menu names the model, the preview plays, and recording starts once it is prepared.
        assertTrue(StandInDvr.await(() -> "DVR_STANDIN".equals(DvrApp.clientId) && preview.getCurrentState() == 2
                && dvr.get("/cgi-bin/get?property=record").contains("record=Recording")));
        // After the screen has settled, the lock image stays hidden and the DVR switch shows.
        assertEquals(View.GONE, device.findViewById(R.id.img_lock2).getVisibility());
        assertEquals(View.VISIBLE, device.findViewById(R.id.weimi_dvr_switch).getVisibility());
    }

    @Test
    public void backOnTheSplashLeavesNeitherTheAgreementNorTheDvrsScreen() {
        ActivityController<SplashActivity> splash = Robolectric.buildActivity(SplashActivity.class).setup();
        splash.get().onBackPressed();
        splash.pause().stop().destroy();
        // A second of looper time lets any delayed post from the splash fire, so a late dialog or
        // a late start would be seen by the asserts.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertNull(ShadowDialog.getLatestDialog());
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
    }
}
