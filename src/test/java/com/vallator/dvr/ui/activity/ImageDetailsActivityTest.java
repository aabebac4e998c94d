/*
 * Opens the photo list in CaptureFileBrowserActivity against the StandInDvr rule with two photos,
 * taps one and drives ImageDetailsActivity. Paging updates the "n/total" title, and the share
 * button saves the photo shown under AppEnvironment.pictureDir. A delete that cannot reach the DVR
 * changes nothing, while one that can removes the photo on the DVR and its local copy. Going back
 * returns to a list of one.
 */
package com.vallator.dvr.ui.activity;

import static com.vallator.dvr.ui.device.FileRows.files;
import static com.vallator.dvr.ui.device.FileRows.row;
import static com.vallator.dvr.ui.device.FileRows.settle;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Environment;
import android.view.View;
import android.widget.TextView;

import androidx.viewpager.widget.ViewPager;

import com.vallator.dvr.R;
import com.vallator.dvr.StandInDvr;
import com.vallator.dvr.app.DvrApp;
import com.vallator.dvr.ui.device.CaptureFileBrowserActivity;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowStatFs;

import java.io.File;

import dvr.oneed.com.ait_wifi_lib.config.AppEnvironment;
import dvr.oneed.com.ait_wifi_lib.config.Command;

/** The viewer of the DVR's photos, opened from CapturePhotoFragment. */
@RunWith(RobolectricTestRunner.class)
public class ImageDetailsActivityTest {
    @Rule
    public StandInDvr dvr = new StandInDvr();

    @Test
    public void pagesThroughTheTappedListDownloadsAndDeletesThePhotoShown() throws Exception {
        // Set directly, since these statics carry over between tests.
        DvrApp.previewActive = false;
        DvrApp.clientId = "DVR_STANDIN";
        // Gives external storage blocks in ShadowStatFs, so space checks on it see free room.
        ShadowStatFs.registerStats(Environment.getExternalStorageDirectory(), 100000, 100000, 100000);
        // A second photo beside the rule's 20240102083500.JPG; the asserts below show that the
        // newer photo is page 1 and this one is page 2.
        dvr.put("Picture/F/20240101090000.JPG", 256);
        ActivityController<CaptureFileBrowserActivity> browser = Robolectric.buildActivity(CaptureFileBrowserActivity.class).setup();
        View photos = browser.get().findViewById(android.R.id.content);
        assertTrue(StandInDvr.await(() -> photos.findViewById(R.id.xrv_media) != null && files(photos) == 2));
        row(photos, 1).performClick();
        // Paused, as it would be when the viewer comes to the front.
        browser.pause();

        ImageDetailsActivity viewer = Robolectric.buildActivity(ImageDetailsActivity.class,
                shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()).setup().get();
        assertEquals("1/2", title(viewer));
        // The page the swipe ends on; without rendering, a smooth scroll would not move here.
        ((ViewPager) viewer.findViewById(R.id.view_pager)).setCurrentItem(1, false);
        assertEquals("2/2", title(viewer));

        viewer.findViewById(R.id.ib_share).performClick();
        // Page 2 is this test's photo, so sharing downloads 20240101090000.JPG; the wait ends once
        // all 256 bytes are there and the latest dialog has closed.
        File copy = new File(AppEnvironment.pictureDir, "20240101090000.JPG");
        assertTrue(StandInDvr.await(() -> copy.length() == 256 && !ShadowDialog.getLatestDialog().isShowing()));

        // A delete the DVR cannot be asked for keeps the photo and its copy.
        new Command(RuntimeEnvironment.getApplication()).setIp("127.0.0.1:1");
        viewer.findViewById(R.id.ib_delete).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.dialog_xhf_ok).performClick();
        // settle runs the pending work, so the asserts see the outcome of the failed delete.
        settle();
        assertTrue("2/2".equals(title(viewer)) && copy.exists());
        // Restores the real port for the next delete.
        dvr.pointApp();

        viewer.findViewById(R.id.ib_delete).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.dialog_xhf_ok).performClick();
        assertTrue(StandInDvr.await(() -> "1/1".equals(title(viewer))));
        // Only the deleted photo goes, both on the DVR and locally; the other photo stays.
        assertTrue(!dvr.file("Picture/F/20240101090000.JPG").exists() && !copy.exists());
        assertTrue(dvr.file("Picture/F/20240102083500.JPG").exists());

        viewer.findViewById(R.id.fr_tv_left).performClick();
        assertTrue(viewer.isFinishing());
        // After resuming, the list shows one photo, so it reflects the delete.
        browser.resume();
        assertEquals(1, files(photos));
        // Browsing has left the DVR in PLAYBACK mode.
        assertTrue(dvr.get("/cgi-bin/get?property=UIMode").contains("PLAYBACK"));
    }

    private static String title(ImageDetailsActivity viewer) {
        return ((TextView) viewer.findViewById(R.id.tv_title)).getText().toString();
    }
}
