package com.vallator.dvr.ui.activity;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.net.wifi.WifiManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.vallator.dvr.BaseActivity;
import com.vallator.dvr.R;
import com.vallator.dvr.utils.WifiTipUtils;

import dvr.oneed.com.ait_wifi_lib.VideoView.VideoViewer;
import dvr.oneed.com.ait_wifi_lib.bean.FileBrowser;
import dvr.oneed.com.ait_wifi_lib.utils.WifiUtils;

/**
 * Plays the FileBrowser entry passed in the "localMediaFile" extra. Playback is scheduled on every
 * resume and stopped on pause.
 */
public class VideoPlayerActivity2 extends BaseActivity {

    private static final String TAG = "VideoPlayerActivity2";

    private FileBrowser mediaFile;
    private String fileName;
    private String dir;
    private String fileType;
    private WifiManager wifiManager;

    private FrameLayout surfaceFrame;
    private VideoViewer videoViewer;

    private Boolean playStarted = false;
    private Boolean paused = false;
    public Handler videoHandler = new Handler() {
        @Override
        public void handleMessage(Message message) {
            // Dispatch is on arg1, not on what. These messages come from the VideoViewer, which
            // gets this handler in initView.
            switch (message.arg1) {
                case 1001:
                    Log.e("VideoPlayerActivity2", "MSG_VIDEOVIEWER_STOP");
                    // Stop the viewer unless the activity has already been paused
                    if (!VideoPlayerActivity2.this.paused.booleanValue()) {
                        VideoPlayerActivity2.this.videoViewer.stop();
                        break;
                    }
                    break;
                case 1002:
                    // Resize the surface frame to the video size
                    ViewGroup.LayoutParams layoutParams = VideoPlayerActivity2.this.surfaceFrame.getLayoutParams();
                    // The frame takes the viewer's reported video size in pixels, replacing
                    // whatever size the layout gave it.
                    layoutParams.width = VideoPlayerActivity2.this.videoViewer.videoWidth;
                    layoutParams.height = VideoPlayerActivity2.this.videoViewer.videoHeight;
                    VideoPlayerActivity2.this.surfaceFrame.setLayoutParams(layoutParams);
                    VideoPlayerActivity2.this.surfaceFrame.invalidate();
                    break;
            }
            super.handleMessage(message);
        }
    };

    @Override
    protected void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        // Keep the screen on while playing
        getWindow().setFlags(128, 128);
    }

    @Override
    protected void initParams() {
        setContentView(R.layout.net_player);
    }

    @Override
    @SuppressLint({"WifiManagerLeak"})
    protected void onResume() {
        super.onResume();
        this.paused = false;
        this.wifiManager = (WifiManager) getApplicationContext().getSystemService("wifi");
        if (!WifiUtils.checkWifi(this.wifiManager, this)) {
            WifiTipUtils.showConnectTip(this);
        }
        // Playback is scheduled even when the connection prompt is shown. The delay is in
        // milliseconds, so play runs after onResume has returned.
        startPlayDelayed(100);
    }

    @Override
    protected void initView() {
        Intent intent = getIntent();
        if (intent != null) {
            // startPlayDelayed reads filePath from this field, so every caller must supply this
            // extra.
            this.mediaFile = (FileBrowser) intent.getSerializableExtra("localMediaFile");
            this.dir = intent.getStringExtra("dir");
            this.fileType = intent.getStringExtra("file_type");
        }
    }

    @Override
    protected void initListener() {
        updateTitleBar(true, getString(R.string.video_player));
        this.videoViewer = (VideoViewer) findViewById(R.id.net_player_surface);
        this.surfaceFrame = (FrameLayout) findViewById(R.id.net_player_surface_frame);
        this.videoViewer.setHandler(this.videoHandler);
    }

    public void startPlayDelayed(int delay) {
        // Posted on videoHandler, so onPause can take it back before it runs.
        this.videoHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                // This is set before play, so onPause stops the viewer only once playback has
                // actually been requested.
                VideoPlayerActivity2.this.playStarted = true;
                Log.d("VideoPlayerActivity2", "link=" + VideoPlayerActivity2.this.mediaFile.filePath);
                VideoPlayerActivity2.this.videoViewer.play(VideoPlayerActivity2.this.mediaFile.filePath, true, 500);
            }
        }, delay);
    }

    @Override
    protected void onPause() {
        super.onPause();
        // A play still waiting from onResume is dropped; the next onResume posts it again.
        this.videoHandler.removeCallbacksAndMessages(null);
        if (this.playStarted.booleanValue()) {
            // onResume clears this flag, so the 1001 message stops the viewer again once resumed.
            this.paused = true;
            this.videoViewer.stop();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }
}
