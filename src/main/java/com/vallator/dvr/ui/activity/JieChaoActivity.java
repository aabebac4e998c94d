/*
 * Plays one video passed in the intent as a serialized FileBrowser under "localMediaFile", with
 * the file name as its title. initView sets up the JzvdStd player with mLocalPath when it is
 * non-empty, otherwise filePath, and starts preloading. Each onResume asks the DVR to enter
 * playback and starts the preloaded video once that request ends. onPause and leaving through back
 * release all players.
 */
package com.vallator.dvr.ui.activity;

import android.content.Intent;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.ButterKnife;

import cn.jzvd.Jzvd;
import cn.jzvd.JzvdStd;
import com.vallator.dvr.BaseActivity;
import com.vallator.dvr.R;
import com.vallator.dvr.ui.ijk.IjkMediaInterface;
import com.vallator.dvr.utils.ScreenUtils;
import com.zhy.http.okhttp.callback.StringCallback;

import dvr.oneed.com.ait_wifi_lib.api.RequestManager;
import dvr.oneed.com.ait_wifi_lib.bean.FileBrowser;

import okhttp3.Call;

public class JieChaoActivity extends BaseActivity implements View.OnClickListener {
    public static boolean isPlaybackActive = false;
    public static float playbackSpeed = 1.0f;
    public static int savedPosition;
    @Bind(R.id.tv_title)
    TextView tvTitle;
    private FileBrowser videoFile;
    private JzvdStd videoPlayer;
    private int screenWidth;

    @Override
    protected void initView() {
        Intent intent = getIntent();
        if (intent != null) {
            videoFile = (FileBrowser) intent.getSerializableExtra("localMediaFile");
        }
        // The title is the text after the last "/", from mLocalPath when downLoadStatus is 1 and
        // from filePath otherwise; "/SD/Normal/A.MP4" gives "A.MP4", and a path without "/" is
        // kept whole.
        if (videoFile.downLoadStatus == 1) {
            tvTitle.setText(videoFile.mLocalPath.substring(videoFile.mLocalPath.lastIndexOf("/") + 1));
        } else {
            tvTitle.setText(videoFile.filePath.substring(videoFile.filePath.lastIndexOf("/") + 1));
        }

        String videoPath = TextUtils.isEmpty(videoFile.mLocalPath) ? videoFile.filePath
                : videoFile.mLocalPath;
        videoPlayer = findViewById(R.id.jz_video);
        screenWidth = ScreenUtils.getScreenWidth(this);
        // Any other Jzvd player is released before this one is set up.
        Jzvd.releaseAllVideos();
        videoPlayer.setUp(videoPath, videoPath.substring(videoPath.lastIndexOf("/") + 1), 0, IjkMediaInterface.class);
        // Sizes the player to a 16:9 frame.
        videoPlayer.widthRatio = 16;
        videoPlayer.heightRatio = 9;
        videoPlayer.startPreloading();

        findViewById(R.id.fr_tv_left).setOnClickListener(this);
    }

    @Override
    protected void initParams() {
        setContentView(R.layout.activity_jie_chao);
        ButterKnife.bind(this);
    }

    @Override
    protected void initListener() {

    }

    @Override
    public void onBackPressed() {
        // When Jzvd.backPress() returns true, the back press ends here and the activity stays.
        if (Jzvd.backPress()) return;
        // Playback is released before the activity finishes.
        Jzvd.releaseAllVideos();
        super.onBackPressed();
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.fr_tv_left:
                onBackPressed();
                break;
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        Jzvd.releaseAllVideos();
    }

    @Override
    protected void onResume() {
        super.onResume();
        RequestManager.getInstance().enterPlayback(JieChaoActivity.this, new StringCallback() {
            // onAfter also runs when enterPlayback fails, so the video starts in both cases.
            @Override
            public void onAfter() {
                super.onAfter();
                videoPlayer.startVideoAfterPreloading();
            }

            @Override
            public void onError(Call call, Exception e) {

            }

            @Override
            public void onResponse(String response) {

            }
        });
    }
}
