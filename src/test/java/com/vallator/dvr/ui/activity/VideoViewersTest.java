/*
 * Tests three DVR clip screens, using clips taken from the StandInDvr rule's listing and parsed by
 * ListParser. play opens VideoActivity or JieChaoActivity with the extras the file browser uses,
 * and url and title read what the Jzvd player and the title bar show. VideoDetailsActivity is
 * tested twice. The first test pages DVR clips and hands the DVR back to preview on share. The
 * second shows frames of files on the phone and deletes the clip shown.
 */
package com.vallator.dvr.ui.activity;

import static com.vallator.dvr.ui.device.FileRows.put;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.media.MediaMetadataRetriever;
import android.net.wifi.WifiManager;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.viewpager.widget.ViewPager;

import com.vallator.dvr.R;
import com.vallator.dvr.StandInDvr;
import com.vallator.dvr.ui.ijk.VideoActivity;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;
import org.robolectric.shadows.ShadowWifiInfo;

import java.io.File;
import java.util.ArrayList;

import cn.jzvd.Jzvd;
import dvr.oneed.com.ait_wifi_lib.api.ListParser;
import dvr.oneed.com.ait_wifi_lib.bean.FileBrowser;
import dvr.oneed.com.ait_wifi_lib.config.AppEnvironment;
import dvr.oneed.com.ait_wifi_lib.utils.PreferenceUtils;

/** The players of one DVR clip, VideoActivity and JieChaoActivity, and the clip pager VideoDetailsActivity. */
@RunWith(RobolectricTestRunner.class)
public class VideoViewersTest {
    @Rule
    public StandInDvr dvr = new StandInDvr();

    @Test
    public void videoActivityPlaysTheDownloadedCopyElseTheDvrsFile() throws Exception {
        FileBrowser clip = clips().get(0);
        Activity remote = play(VideoActivity.class, clip);
        // With no copy on the phone, the player titles itself with the DVR's file name and plays
        // the DVR's URL.
        assertEquals("20240102083000.MP4", title(remote));
        assertEquals(clip.filePath, url(remote));

        // A copy in videoDir, the dir that play passes, is found despite its lower-case extension
        // and is preferred, so both title and URL change to it.
        File copy = put(AppEnvironment.videoDir, "20240102083000.mp4", 10);
        Activity local = play(VideoActivity.class, clip);
        assertEquals("20240102083000.mp4", title(local));
        assertEquals(copy.getPath(), url(local));
    }

    @Test
    public void jieChaoActivityPlaysOnceTheDvrIsInPlayback() throws Exception {
        FileBrowser clip = clips().get(0);
        // The clip's local path is cleared so JieChaoActivity is given only the DVR's file.
        clip.mLocalPath = "";
        Activity player = play(JieChaoActivity.class, clip);
        assertEquals("20240102083000.MP4", title(player));
        assertEquals(clip.filePath, url(player));
        // The player switches the DVR into playback mode, and the test waits until the DVR reports
        // it.
        assertTrue(StandInDvr.await(() -> dvr.get("/cgi-bin/get?property=UIMode").contains("PLAYBACK")));
        Jzvd video = player.findViewById(R.id.jz_video);
        // A state other than IDLE and NORMAL means the player has moved on to preparing or
        // playing.
        assertTrue(StandInDvr.await(() -> video.state != Jzvd.STATE_IDLE && video.state != Jzvd.STATE_NORMAL));
    }

    @Test
    public void videoDetailsActivityPagesTheClipsAndShareHandsTheDvrBackToPreview() throws Exception {
        Context app = RuntimeEnvironment.getApplication();
        // The DVR and the saved mode both start in playback, and the phone is on the saved SSID,
        // so share has a mode to switch back from.
        dvr.get("/cgi-bin/mode?set=playback");
        PreferenceUtils.putString(app, "c_model", "m_playback");
        PreferenceUtils.putString(app, AppEnvironment.wifiSsidKey, StandInDvr.SSID);
        android.net.wifi.WifiInfo wifi = ShadowWifiInfo.newInstance();
        shadowOf(wifi).setSSID(StandInDvr.SSID);
        shadowOf(app.getSystemService(WifiManager.class)).setConnectionInfo(wifi);

        Activity pager = Robolectric.buildActivity(VideoDetailsActivity.class, new Intent(app, VideoDetailsActivity.class)
                .putExtra("localMediaFileList", clips()).putExtra("video_position", 1)).setup().get();
        assertEquals("2/2", title(pager));
        assertEquals(1, ((ViewPager) pager.findViewById(R.id.view_pager)).getCurrentItem());
        pager.findViewById(R.id.ib_share).performClick();
        // Share moves the DVR to preview and records m_preview in the c_model preference, and the
        // test waits for both.
        assertTrue(StandInDvr.await(() -> dvr.get("/cgi-bin/get?property=UIMode").contains("PREVIEW")));
        assertTrue(StandInDvr.await(() -> "m_preview".equals(PreferenceUtils.getString(app, "c_model", ""))));
    }

    @Test
    public void videoDetailsActivityShowsEachClipsFrameAndDeletesTheClipShown() throws Exception {
        // A solid-red frame lets sameAs prove that each thumbnail is exactly this frame.
        Bitmap frame = Bitmap.createBitmap(320, 240, Bitmap.Config.ARGB_8888);
        frame.eraseColor(Color.RED);
        ArrayList<FileBrowser> clips = new ArrayList<>();
        for (String name : new String[]{"20240102083000.MP4", "20240103090000.MP4"}) {
            File clip = put(AppEnvironment.shareVideoDir, name, 10);
            // The shadow retriever returns only what was added for a path. So width, height, a
            // 2000 ms duration and a frame at 1000000 µs, one second in, are registered for every
            // clip.
            ShadowMediaMetadataRetriever.addMetadata(clip.getPath(), MediaMetadataRetriever.METADATA_KEY_VIDEO_WIDTH, "320");
            ShadowMediaMetadataRetriever.addMetadata(clip.getPath(), MediaMetadataRetriever.METADATA_KEY_VIDEO_HEIGHT, "240");
            ShadowMediaMetadataRetriever.addMetadata(clip.getPath(), MediaMetadataRetriever.METADATA_KEY_DURATION, "2000");
            ShadowMediaMetadataRetriever.addFrame(clip.getPath(), 1000000, frame);
            FileBrowser browser = new FileBrowser();
            browser.filePath = clip.getPath();
            browser.fileName = name;
            clips.add(browser);
        }
        Activity pager = Robolectric.buildActivity(VideoDetailsActivity.class, new Intent(RuntimeEnvironment.getApplication(), VideoDetailsActivity.class)
                .putExtra("localMediaFileList", clips).putExtra("video_position", 1).putExtra("dir", AppEnvironment.shareVideoDir)).setup().get();
        ViewPager pages = pager.findViewById(R.id.view_pager);
        // Both pages exist as children, so each page's thumbnail can be checked.
        assertEquals(2, pages.getChildCount());
        for (int i = 0; i < pages.getChildCount(); i++) {
            ImageView thumbnail = pages.getChildAt(i).findViewById(R.id.iv_video_thumb);
            assertTrue(frame.sameAs(((BitmapDrawable) thumbnail.getDrawable()).getBitmap()));
        }

        File first = new File(clips.get(0).filePath);
        File second = new File(clips.get(1).filePath);
        // Delete removes the clip shown, the second, which leaves one page titled 1/1.
        pager.findViewById(R.id.ib_delete).performClick();
        assertEquals("1/1", title(pager));
        assertTrue(first.exists() && !second.exists());
        // Deleting the last clip also finishes the screen.
        pager.findViewById(R.id.ib_delete).performClick();
        assertTrue(!first.exists() && pager.isFinishing());
    }

    /** The front camera's clips as the DVR lists them. */
    private ArrayList<FileBrowser> clips() throws Exception {
        // Asks for at most eight clips. The tests use the first one or two, and
        // VideoDetailsActivity expects the listing to hold two.
        String list = dvr.get("/cgi-bin/list?type=1&from=0&count=8&camera=0");
        return new ListParser(RuntimeEnvironment.getApplication()).parse(new java.io.ByteArrayInputStream(list.getBytes("UTF-8")));
    }

    /** The player opened on a clip as the DVR file browser opens it. */
    private static Activity play(Class<? extends Activity> player, FileBrowser clip) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), player).putExtra("localMediaFile", clip)
                .putExtra("VideoType", "Remote").putExtra("dir", AppEnvironment.videoDir);
        return Robolectric.buildActivity(player, intent).setup().get();
    }

    private static String url(Activity player) {
        // String.valueOf makes a null URL compare as the text "null" instead of throwing.
        return String.valueOf(((Jzvd) player.findViewById(R.id.jz_video)).jzDataSource.getCurrentUrl());
    }

    private static String title(Activity activity) {
        return ((TextView) activity.findViewById(R.id.tv_title)).getText().toString();
    }
}
