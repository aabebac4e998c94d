/*
 * Builds LocalFileBrowserActivity over files written into AppEnvironment's video, event and
 * picture folders and checks its video and photo tabs: grouping by date, thumbnails, select mode,
 * deletion, refresh, the footer, the player and photo viewer, and closing. setUp writes the videos
 * before the screen is built so its first load sees them; a test that adds files afterwards
 * switches tabs or pulls down to make them appear. The helpers read a tab's RecyclerView after
 * running the main looper, so posted loads and layout have happened. Activities the screen starts
 * are taken from Robolectric's started-activity queue and built by hand, and the StandInDvr rule
 * answers the screen's DVR requests.
 */
package com.vallator.dvr.ui.device;

import static com.vallator.dvr.ui.device.FileRows.put;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.drawable.AnimationDrawable;
import android.os.Environment;
import android.os.Looper;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.lcodecore.tkrefreshlayout.TwinklingRefreshLayout;
import com.lcodecore.tkrefreshlayout.header.SinaRefreshView;
import com.vallator.dvr.R;
import com.vallator.dvr.StandInDvr;
import com.vallator.dvr.adapter.DvrMediaAdapter;
import com.vallator.dvr.ui.activity.ImageDetailsActivity;
import com.vallator.dvr.ui.ijk.VideoActivity;
import com.vallator.dvr.utils.ClickUtils;

import cn.jzvd.JzvdStd;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowStatFs;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.lang.reflect.Field;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import dvr.oneed.com.ait_wifi_lib.config.AppEnvironment;

/** The phone's media: LocalFileBrowserActivity's video and photo tabs on files in the app's folders. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w400dp-h1600dp")
public class LocalFileBrowserActivityTest {
    /**
     * A new rule for every test; it serves the DVR side of sharing and mode changes.
     */
    @Rule
    public StandInDvr dvr = new StandInDvr();
    /**
     * Kept so the list screen can be paused while the photo viewer covers it and resumed after.
     */
    private ActivityController<LocalFileBrowserActivity> controller;
    private LocalFileBrowserActivity screen;

    @Before
    public void setUp() throws Exception {
        put(AppEnvironment.videoDir, "2024_0102_083000_001F.MP4", 100);
        // The .TMP shares the MP4's base name and is its thumbnail, not a row of its own.
        put(AppEnvironment.videoDir, "2024_0102_083000_001F.TMP", 10);
        put(AppEnvironment.videoDir, "2024_0101_120000_002F.avi", 100);
        // An event video with no .TMP, so it has no thumbnail file.
        put(AppEnvironment.eventDir, "2024_0102_090000_003F.MP4", 100);
        controller = Robolectric.buildActivity(LocalFileBrowserActivity.class).setup();
        screen = controller.get();
        // The screen's first load posts its rows to the main looper.
        idle();
    }

    @Test
    public void opensFromTheDvrScreenWithTheVideosGroupedByDateWithTheirThumbnailsAndAnEmptyPhotoTab() throws Exception {
        // Granted before DeviceActivity is built and its local media button tapped.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(
                "android.permission.READ_EXTERNAL_STORAGE", "android.permission.WRITE_EXTERNAL_STORAGE");
        ActivityController<DeviceActivity> device = Robolectric.buildActivity(DeviceActivity.class).setup();
        // Runs 2 s of DeviceActivity's posted work on Robolectric's clock before the tap.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        // No tap of another test is left within the tap guard's interval.
        Field lastTap = ClickUtils.class.getDeclaredField("lastClickTime");
        lastTap.setAccessible(true);
        // The tap guard's private static last tap time is set far back, so the next tap always
        // passes it.
        lastTap.set(null, -1000L);
        device.get().findViewById(R.id.local_media).performClick();
        device.pause().stop(); // covered by the new screen
        // The browser is built from the intent DeviceActivity started, not from a fresh one.
        screen = Robolectric.buildActivity(LocalFileBrowserActivity.class, started(LocalFileBrowserActivity.class)).setup().get();
        RecyclerView videos = list(LocalVideoFragment.class);
        // Newest date first and, within a date, newest time first, so the 09:00 event comes before
        // the 08:30 video; the .avi is listed too.
        assertEquals(Arrays.asList("2024-01-02", "09:00:00", "08:30:00", "2024-01-01", "12:00:00"), rows(videos));
        // An event video without a thumbnail shows a frame of itself; a video with one shows its .TMP.
        assertEquals(new File(AppEnvironment.eventDir, "2024_0102_090000_003F.MP4"), thumbnail(videos, 1));
        assertEquals(AppEnvironment.videoDir + "/2024_0102_083000_001F.TMP", thumbnail(videos, 2));
        assertEquals(AppEnvironment.videoDir + "/2024_0101_120000_002F.avi", thumbnail(videos, 4));
        // No photos: the list holds only its footer, so no rows are read.
        assertEquals(new ArrayList<String>(), rows(list(LocalPhotoFragment.class)));
        assertEquals(screen.getString(R.string.xhf_local_file_title), text(screen.findViewById(R.id.tv_title)));
    }

    @Test
    public void theTabsSwitchAndAPullDownReloadsTheFolders() throws Exception {
        put(AppEnvironment.pictureDir, "2024_0103_100000_004F.JPG", 10);
        put(AppEnvironment.pictureDir, "2024_0103_101500_005F.png", 10);
        // Tab 1 is the photo tab.
        tabs().getTabAt(1).performClick();
        RecyclerView photos = list(LocalPhotoFragment.class);
        // Both the .JPG and the .png are listed, newest first.
        assertEquals(Arrays.asList("2024-01-03", "10:15:00", "10:00:00"), rows(photos));
        // A photo is its own thumbnail.
        assertEquals(AppEnvironment.pictureDir + "/2024_0103_101500_005F.png", thumbnail(photos, 1));
        // In select mode a pull down reloads nothing, and the header still goes.
        tile(photos, 1).performLongClick();
        put(AppEnvironment.pictureDir, "2024_0103_110000_006F.JPG", 10);
        pullDown(photos);
        // Still the header and two photos: the pull in select mode did not load the new one.
        assertEquals(3, rows(photos).size());

        tabs().getTabAt(0).performClick();
        put(AppEnvironment.eventDir, "2024_0104_070000_006F.MP4", 100);
        RecyclerView videos = list(LocalVideoFragment.class);
        pullDown(videos);
        // The new event video's date comes first, above the dates loaded before.
        assertEquals(Arrays.asList("2024-01-04", "07:00:00", "2024-01-02", "09:00:00", "08:30:00", "2024-01-01", "12:00:00"), rows(videos));
    }

    @Test
    public void aLongPressOrTheTitlesSelectSelectsAndCancelEndsIt() throws Exception {
        RecyclerView videos = list(LocalVideoFragment.class);
        // A long press selects position 2, the 08:30 video, and enters select mode; a plain tap
        // then selects position 4.
        tile(videos, 2).performLongClick();
        tile(videos, 4).performClick();
        // Marks are for positions 1, 2 and 4; headers have no selector and are skipped.
        assertEquals(Arrays.asList("o", "x", "x"), marks(videos));
        assertEquals(View.VISIBLE, toolBar(videos).getVisibility());
        // Unselecting the last one by long press leaves select mode.
        tile(videos, 4).performLongClick();
        // Unselecting the last selected tile ends select mode, so every mark is hidden.
        tile(videos, 2).performLongClick();
        assertEquals(Arrays.asList("-", "-", "-"), marks(videos));
        assertEquals(View.GONE, toolBar(videos).getVisibility());

        put(AppEnvironment.pictureDir, "2024_0103_100000_004F.JPG", 10);
        tabs().getTabAt(1).performClick();
        RecyclerView photos = list(LocalPhotoFragment.class);
        // The title's right button enters select mode with nothing selected.
        screen.findViewById(R.id.tv_right).performClick();
        assertEquals(Arrays.asList("o"), marks(photos));
        tile(photos, 1).performClick();
        assertEquals(Arrays.asList("x"), marks(photos));
        toolBar(photos).findViewById(R.id.tv_cancel_select).performClick();
        assertEquals(Arrays.asList("-"), marks(photos));
        assertEquals(View.GONE, toolBar(photos).getVisibility());
    }

    @Test
    public void deletingTheSelectedFilesRemovesThemFromThePhoneAndRegroupsTheList() throws Exception {
        RecyclerView videos = list(LocalVideoFragment.class);
        // Selects position 1, the 09:00 event video, and position 4, the 12:00 .avi.
        tile(videos, 1).performLongClick();
        tile(videos, 4).performClick();
        confirmDelete(videos);
        // The 2024-01-01 header goes with its only video, leaving one date and one video.
        assertEquals(Arrays.asList("2024-01-02", "08:30:00"), rows(videos));
        assertFalse(new File(AppEnvironment.eventDir, "2024_0102_090000_003F.MP4").exists());
        assertFalse(new File(AppEnvironment.videoDir, "2024_0101_120000_002F.avi").exists());
        assertTrue(new File(AppEnvironment.videoDir, "2024_0102_083000_001F.MP4").exists());
        assertEquals(View.GONE, toolBar(videos).getVisibility());

        put(AppEnvironment.pictureDir, "2024_0103_100000_004F.JPG", 10);
        put(AppEnvironment.pictureDir, "2024_0102_100000_005F.JPG", 10);
        tabs().getTabAt(1).performClick();
        RecyclerView photos = list(LocalPhotoFragment.class);
        // Position 1 is the 2024-01-03 photo, the newest date.
        tile(photos, 1).performLongClick();
        confirmDelete(photos);
        // Only the 2024-01-02 photo and its header remain.
        assertEquals(Arrays.asList("2024-01-02", "10:00:00"), rows(photos));
        assertFalse(new File(AppEnvironment.pictureDir, "2024_0103_100000_004F.JPG").exists());
    }

    @Test
    public void aVideoGoneFromThePhoneShowsTheEmptyImageNotTheTileBefore() throws Exception {
        RecyclerView videos = list(LocalVideoFragment.class);
        // Another app removes a video and its thumbnail while the list shows them.
        new File(AppEnvironment.videoDir, "2024_0102_083000_001F.MP4").delete();
        new File(AppEnvironment.videoDir, "2024_0102_083000_001F.TMP").delete();
        // The list was not reloaded, so it still shows the removed video at 08:30; position 1 is
        // the 09:00 event video.
        tile(videos, 1).performLongClick();
        confirmDelete(videos);
        assertEquals(Arrays.asList("2024-01-02", "08:30:00", "2024-01-01", "12:00:00"), rows(videos));
        // After the deletion the 08:30 tile is at position 1, and with its files gone its image is
        // the empty_video drawable, not the image of the tile that was there before.
        assertEquals(R.drawable.empty_video, thumbnail(videos, 1));
    }

    @Test
    public void theFooterStopsLoadingAndSaysNoMoreAfterTheLastPage() {
        RecyclerView videos = list(LocalVideoFragment.class);
        DvrMediaAdapter adapter = (DvrMediaAdapter) videos.getAdapter();
        adapter.setFooterState(DvrMediaAdapter.STATE_LOADING);
        // Loading is shown first, so the switch to no-more must leave the arrow hidden and its
        // animation stopped.
        adapter.setFooterState(DvrMediaAdapter.STATE_NO_MORE);
        // The footer is the adapter's last position.
        View footer = tile(videos, adapter.getItemCount() - 1);
        ImageView arrow = footer.findViewById(R.id.iv_down_arrow);
        assertEquals(View.GONE, arrow.getVisibility());
        assertFalse(((AnimationDrawable) arrow.getDrawable()).isRunning());
        assertEquals(screen.getString(R.string.pull_up_no_more), text(footer.findViewById(R.id.tv_load_more_tip)));
    }

    @Test
    public void aVideoPlaysAndAPhotoOpensInTheViewerWhichPagesSharesAndDeletesOnThePhoneOnly() throws Exception {
        // Position 2 is the 08:30 MP4.
        tile(list(LocalVideoFragment.class), 2).performClick();
        VideoActivity player = Robolectric.buildActivity(VideoActivity.class, started(VideoActivity.class)).setup().get();
        assertEquals("2024_0102_083000_001F.MP4", text(player.findViewById(R.id.tv_title)));
        // The player plays the phone's copy by its path.
        assertEquals(AppEnvironment.videoDir + "/2024_0102_083000_001F.MP4",
                ((JzvdStd) player.findViewById(R.id.jz_video)).jzDataSource.getCurrentUrl());

        put(AppEnvironment.pictureDir, "2024_0103_100000_004F.JPG", 10);
        put(AppEnvironment.pictureDir, "2024_0102_100000_005F.JPG", 10);
        // The DVR has a photo and a snapshot of the same name as one on the phone.
        dvr.put("Picture/2024_0103_100000_004F.JPG", 20);
        // Same name on the DVR with sizes 20 and 30, so the copy the share fetches can be told by
        // its length.
        dvr.put("Snapshot/2024_0103_100000_004F.JPG", 30);
        tabs().getTabAt(1).performClick();
        RecyclerView photos = list(LocalPhotoFragment.class);
        // Position 3 is the 2024-01-02 photo, below the 2024-01-03 header and photo and the
        // 2024-01-02 header.
        tile(photos, 3).performClick();
        // Paused as covered by the viewer; resumed at the end to see the list after the deletions.
        controller.pause();
        ImageDetailsActivity viewer = Robolectric.buildActivity(ImageDetailsActivity.class, started(ImageDetailsActivity.class)).setup().get();
        assertEquals("2/2", text(viewer.findViewById(R.id.tv_title)));
        // Robolectric draws no frames to run a page's scroll animation: the page is set at once.
        ((ViewPager) viewer.findViewById(R.id.view_pager)).setCurrentItem(0, false);
        assertEquals("1/2", text(viewer.findViewById(R.id.tv_title)));
        // Share fetches the DVR's snapshot of the photo shown into the phone's folder, if it has room.
        viewer.findViewById(R.id.ib_share).performClick();
        // With no StatFs stats registered for external storage the room check fails and nothing is
        // fetched.
        assertEquals(viewer.getString(R.string.rem_sdcard_memory_not_enough), ShadowToast.getTextOfLatestToast());
        // Registers 100000 blocks, all of them free and available.
        ShadowStatFs.registerStats(Environment.getExternalStorageDirectory(), 100000, 100000, 100000);
        viewer.findViewById(R.id.ib_share).performClick();
        // The phone's 10-byte photo becomes 30 bytes, so the DVR's Snapshot copy was fetched, not
        // its Picture copy.
        assertTrue(StandInDvr.await(() -> new File(AppEnvironment.pictureDir, "2024_0103_100000_004F.JPG").length() == 30));

        viewer.findViewById(R.id.ib_delete).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.dialog_xhf_ok).performClick();
        assertTrue(StandInDvr.await(() -> "1/1".equals(text(viewer.findViewById(R.id.tv_title)))));
        assertFalse(new File(AppEnvironment.pictureDir, "2024_0103_100000_004F.JPG").exists());
        // Deletion in the viewer removes only the phone's file; the DVR's copy stays.
        assertTrue(dvr.file("Picture/2024_0103_100000_004F.JPG").exists());
        // Deleting the last one closes the viewer, and the list has dropped both.
        viewer.findViewById(R.id.ib_delete).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.dialog_xhf_ok).performClick();
        assertTrue(viewer.isFinishing());
        controller.resume();
        // On resume the photo tab shows no rows after both photos were deleted in the viewer.
        assertEquals(new ArrayList<String>(), rows(photos));
    }

    @Test
    public void backAndTheLeftTitleButtonCloseTheScreenAndPutTheDvrBackInPreview() throws Exception {
        // The DVR is put in playback, so closing must change it back to preview.
        dvr.get("/cgi-bin/mode?set=playback");
        screen.onBackPressed();
        assertTrue(StandInDvr.await(() -> screen.isFinishing() && dvr.get("/cgi-bin/get?property=UIMode").contains("=PREVIEW")));

        // A second screen, for the title's left button.
        LocalFileBrowserActivity again = Robolectric.buildActivity(LocalFileBrowserActivity.class).setup().get();
        dvr.get("/cgi-bin/mode?set=playback");
        again.findViewById(R.id.fr_tv_left).performClick();
        assertTrue(StandInDvr.await(() -> again.isFinishing() && dvr.get("/cgi-bin/get?property=UIMode").contains("=PREVIEW")));
    }

    private static Intent started(Class<?> screen) {
        // Each call takes the next intent off Robolectric's queue, so calls must follow the order
        // in which activities were started.
        Intent next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(screen.getName(), next.getComponent().getClassName());
        return next;
    }

    private static View toolBar(RecyclerView list) {
        // The list's parent is the refresh layout, and the tool bar lies in that layout's parent.
        return ((View) list.getParent().getParent()).findViewById(R.id.share_tool_bar);
    }

    private static void confirmDelete(RecyclerView list) {
        toolBar(list).findViewById(R.id.ib_delete).performClick();
        // Confirms the delete dialog, then runs the main looper so the deletion and the list's
        // update happen.
        ShadowDialog.getLatestDialog().findViewById(R.id.dialog_xhf_ok).performClick();
        idle();
    }

    /** Each tile's check mark: "-" none, "o" unselected, "x" selected. */
    private static List<String> marks(RecyclerView list) {
        idle();
        List<String> marks = new ArrayList<>();
        // The footer at the last position is skipped.
        for (int i = 0; i < list.getAdapter().getItemCount() - 1; i++) {
            ImageView mark = tile(list, i).findViewById(R.id.iv_selector);
            // Header rows have no selector and add no mark.
            if (mark != null) {
                marks.add(mark.getVisibility() != View.VISIBLE ? "-"
                        : shadowOf(mark.getDrawable()).getCreatedFromResId() == R.mipmap.image_selected ? "x" : "o");
            }
        }
        return marks;
    }

    private com.ogaclejapan.smarttablayout.SmartTabLayout tabs() {
        return screen.findViewById(R.id.dvr_tab);
    }

    /** Pulls the list's refresh layout down, waits out its delay and checks that its header went. */
    private static void pullDown(RecyclerView list) {
        TwinklingRefreshLayout refresh = (TwinklingRefreshLayout) list.getParent();
        // Starts the refresh from code instead of a drag.
        refresh.startRefresh();
        // 1600 ms of looper time, enough for the refresh's delay to pass and the header to hide.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1600));
        for (int i = 0; i < refresh.getChildCount(); i++) {
            // Only the header view, a SinaRefreshView, must be GONE after the refresh.
            if (refresh.getChildAt(i) instanceof SinaRefreshView) {
                assertEquals(View.GONE, refresh.getChildAt(i).getVisibility());
            }
        }
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    private RecyclerView list(Class<? extends Fragment> tab) {
        // Finds the tab's fragment among those attached; its view holds the list.
        for (Fragment fragment : screen.getSupportFragmentManager().getFragments()) {
            if (tab.isInstance(fragment)) {
                return fragment.getView().findViewById(R.id.xrv_media);
            }
        }
        // Fails the test when that tab's fragment is not attached.
        throw new AssertionError(tab.getSimpleName() + " not shown");
    }

    /** What each row shows: a date header's date or a tile's time; the footer shows nothing. */
    private static List<String> rows(RecyclerView list) {
        idle();
        List<String> rows = new ArrayList<>();
        for (int i = 0; i < list.getAdapter().getItemCount() - 1; i++) {
            View row = tile(list, i);
            // A header shows tv_date and a tile shows tv_time.
            rows.add(text(row.findViewById(row.findViewById(R.id.tv_date) != null ? R.id.tv_date : R.id.tv_time)));
        }
        return rows;
    }

    private static View tile(RecyclerView list, int position) {
        idle();
        // Returns only laid-out rows: a position not laid out gives null and a
        // NullPointerException.
        return list.findViewHolderForAdapterPosition(position).itemView;
    }

    private static String text(View view) {
        return ((TextView) view).getText().toString();
    }

    /** What the tile's image is loaded from, as the adapter handed it to Glide. */
    public static Object thumbnail(RecyclerView list, int position) throws Exception {
        ImageView image = tile(list, position).findViewById(R.id.iv_media_image);
        // Glide keeps the view's request as a tag under this id.
        Object request = image.getTag(com.bumptech.glide.R.id.glide_custom_view_target_tag);
        // getDeclaredField looks only in the request's own class, where the private model field is
        // read by reflection.
        Field model = request.getClass().getDeclaredField("model");
        model.setAccessible(true);
        return model.get(request);
    }
}
