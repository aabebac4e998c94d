/*
 * Plays a media file named in the launching intent through a VideoViewer, using the filePath of
 * the FileBrowser extra. Each onResume checks Wi-Fi, showing a connection tip if the check fails,
 * then posts playback on videoHandler after 100 ms. onPause drops anything still pending on that
 * handler and stops a viewer that has started. The viewer reports back through videoHandler, which
 * either stops it or resizes the surrounding frame to the video's size. The playStarted and paused
 * flags are shared between the lifecycle methods and the handler.
 */
package com.vallator.dvr.ui.activity;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.net.wifi.WifiManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.FrameLayout;

import com.vallator.dvr.BaseActivity;
import com.vallator.dvr.R;
import com.vallator.dvr.utils.WifiTipUtils;

import dvr.oneed.com.ait_wifi_lib.VideoView.VideoViewer;
import dvr.oneed.com.ait_wifi_lib.bean.FileBrowser;
import dvr.oneed.com.ait_wifi_lib.utils.WifiUtils;

public class VideoPlayerActivity2 extends BaseActivity {

    private static final String TAG = "VideoPlayerActivity2";

    private FileBrowser mediaFile;
    private String fileName;
    private String dir;
    private String fileType;
    private WifiManager wifiManager;

    private FrameLayout surfaceFrame;
    private VideoViewer videoViewer;

    private boolean playStarted = false;
    private boolean paused = false;
    /**
     * Created on the activity's thread, so its messages and posted runnables run on the UI thread;
     * messages are told apart by arg1, not what, and any other arg1 value only reaches the base
     * handler.
     */
    public Handler videoHandler = new Handler() {
        @Override
        public void handleMessage(Message message) {
            switch (message.arg1) {
                case 1001:
                    Log.e(TAG, "MSG_VIDEOVIEWER_STOP");
                    // Stop the viewer unless the activity has already been paused
                    if (!paused) {
                        videoViewer.stop();
                        break;
                    }
                    break;
                case 1002:
                    // Resize the surface frame to the video size
                    ViewGroup.LayoutParams layoutParams = surfaceFrame.getLayoutParams();
                    // The size is read from the viewer's fields, so they must be filled before it
                    // sends this message; a 1280x720 video gives a 1280x720 pixel frame.
                    layoutParams.width = videoViewer.videoWidth;
                    layoutParams.height = videoViewer.videoHeight;
                    surfaceFrame.setLayoutParams(layoutParams);
                    surfaceFrame.invalidate();
                    break;
            }
            super.handleMessage(message);
        }
    };

    @Override
    protected void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        // Keep the screen on while playing
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON, WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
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
        // Taken from the application context so the service is not tied to this activity.
        this.wifiManager = (WifiManager) getApplicationContext().getSystemService(Context.WIFI_SERVICE);
        // The tip only informs; playback is still scheduled below even when the check fails.
        if (!WifiUtils.checkWifi(this.wifiManager, this)) {
            WifiTipUtils.showConnectTip(this);
        }
        startPlayDelayed(100);
    }

    @Override
    protected void initView() {
        Intent intent = getIntent();
        if (intent != null) {
            // Extras missing from the intent leave these fields null, and a null intent leaves all
            // three unset.
            this.mediaFile = (FileBrowser) intent.getSerializableExtra("localMediaFile");
            this.dir = intent.getStringExtra("dir");
            this.fileType = intent.getStringExtra("file_type");
        }
    }

    @Override
    protected void initListener() {
        updateTitleBar(true, getString(R.string.video_player));
        this.videoViewer = findViewById(R.id.net_player_surface);
        this.surfaceFrame = findViewById(R.id.net_player_surface_frame);
        // The viewer sends its arg1 messages to this handler.
        this.videoViewer.setHandler(this.videoHandler);
    }

    public void startPlayDelayed(int delay) {
        // Posted on videoHandler, so onPause can take it back before it runs.
        this.videoHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                // Set before play so onPause knows there is a viewer to stop.
                playStarted = true;
                Log.d(TAG, "link=" + mediaFile.filePath);
                // Both mediaFile from initView and videoViewer from initListener must be set by
                // the time this runs.
                videoViewer.play(mediaFile.filePath, true, 500);
            }
        }, delay);
    }

    @Override
    protected void onPause() {
        super.onPause();
        // A play still waiting from onResume is dropped; the next onResume posts it again.
        this.videoHandler.removeCallbacksAndMessages(null);
        if (this.playStarted) {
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
