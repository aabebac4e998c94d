/*
 * Finds the FileBrowser to play in the intent, with a list entry taking precedence over the single
 * file. It then picks a phone copy or the given path, titles the screen with the path's last
 * segment and starts the JzvdStd view. Back, pause and resume go to Jzvd's static controls.
 */
package com.vallator.dvr.ui.ijk;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import cn.jzvd.Jzvd;
import cn.jzvd.JzvdStd;
import com.vallator.dvr.R;

import dvr.oneed.com.ait_wifi_lib.bean.FileBrowser;

import java.io.File;
import java.util.ArrayList;

/**
 * Plays one video. The phone's lists send "localMediaFileList" and the tapped "video_position";
 * the file browsers send one "localMediaFile" with "VideoType" ("Local" or "Remote") and "dir",
 * the phone folder its downloads go to. A DVR file already downloaded there plays from the phone,
 * any other from the DVR's URL.
 */
public class VideoActivity extends AppCompatActivity implements View.OnClickListener {
    private JzvdStd videoPlayer;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_jie_chao);
        getSupportActionBar().hide();
        findViewById(R.id.fr_tv_left).setOnClickListener(this);

        Intent intent = getIntent();
        FileBrowser videoFile;
        // Unchecked cast; a missing extra gives null, and the code falls through to the single
        // file.
        ArrayList<FileBrowser> videoList = (ArrayList<FileBrowser>) intent.getSerializableExtra("localMediaFileList");
        if (videoList != null) {
            int position = intent.getIntExtra("video_position", 0);
            // A tapped file missing from the list comes as -1: there is nothing to play.
            if (position < 0 || position >= videoList.size()) {
                finish();
                return;
            }
            videoFile = videoList.get(position);
        } else {
            videoFile = (FileBrowser) intent.getSerializableExtra("localMediaFile");
        }
        String videoPath = videoFile.filePath;
        // A VideoType of Local, or none at all, plays filePath as it is.
        if ("Remote".equals(intent.getStringExtra("VideoType"))) {
            videoPath = downloadedCopy(videoPath, intent.getStringExtra("dir"));
        }
        // Taken from the chosen path, so a phone .mp4 copy shows its own name.
        String name = videoPath.substring(videoPath.lastIndexOf("/") + 1);
        ((TextView) findViewById(R.id.tv_title)).setText(name);

        videoPlayer = findViewById(R.id.jz_video);
        // Stops any other Jzvd video before this one is set up.
        Jzvd.releaseAllVideos();
        videoPlayer.setUp(videoPath, name, Jzvd.SCREEN_NORMAL, IjkMediaInterface.class);
        videoPlayer.startVideo();
    }

    /**
     * The downloaded copy of a DVR file in dir, under its own name or transcoded to .mp4, or the
     * URL itself when there is none.
     */
    private String downloadedCopy(String url, String dir) {
        if (TextUtils.isEmpty(dir)) {
            return url;
        }
        // Example: url .../A.MOV with dir /x tries /x/A.MOV, then /x/A.mp4, and otherwise returns
        // the url.
        String name = url.substring(url.lastIndexOf("/") + 1);
        File file = new File(dir, name);
        if (file.exists()) {
            return file.getPath();
        }
        // A name without a dot has no stem to swap, so only the exact copy is tried.
        if (name.contains(".")) {
            File mp4 = new File(dir, name.substring(0, name.lastIndexOf(".")) + ".mp4");
            if (mp4.exists()) {
                return mp4.getPath();
            }
        }
        return url;
    }

    @Override
    public void onClick(View view) {
        if (view.getId() == R.id.fr_tv_left) {
            onBackPressed();
        }
    }

    @Override
    public void onBackPressed() {
        // Leaves full screen first, if the player is in it.
        if (Jzvd.backPress()) return;
        // Released before finishing, so playback stops together with the screen.
        Jzvd.releaseAllVideos();
        super.onBackPressed();
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Pairs with goOnPlayOnResume to pause and continue the current video along with the
        // screen.
        Jzvd.goOnPlayOnPause();
    }

    @Override
    protected void onResume() {
        super.onResume();
        Jzvd.goOnPlayOnResume();
    }
}
