/*
 * Handles the camera's reply to the request that switches it into video playback. Any reply or
 * error hides the loading indicator, and only a reply containing Command.RESPONSE_SUCCESS goes on
 * to open DvrFileBrowserActivity.
 */
package com.vallator.dvr.ui.device;

import android.content.Intent;
import android.util.Log;
import android.view.View;

import com.vallator.dvr.BaseActivity;
import com.zhy.http.okhttp.callback.StringCallback;

import dvr.oneed.com.ait_wifi_lib.config.Command;

import okhttp3.Call;

class PlaybackNavCallback extends StringCallback {

    final DeviceActivity activity;

    PlaybackNavCallback(DeviceActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onError(Call call, Exception e) {
        activity.dismissLoading();
    }

    @Override
    public void onResponse(String response) {
        activity.dismissLoading();
        // A null reply, or one without the success marker, does nothing beyond dismissing the
        // loading indicator, so the user stays on the device screen.
        if (response != null) {
            if (response.contains(Command.RESPONSE_SUCCESS)) {
                // These queued handler messages are cancelled so none of them is delivered to
                // DeviceActivity after it hands over to the browser.
                activity.mHandler.removeMessages(2);
                activity.mHandler.removeMessages(12);
                activity.mHandler.removeMessages(6);
                activity.mHandler.removeMessages(11);
                activity.mHandler.removeMessages(18);
                activity.mShareLayout.setVisibility(View.INVISIBLE);
                BaseActivity.activityVisible = false;
                activity.mLaunchingActivity = true;
                activity.startActivity(new Intent(activity, DvrFileBrowserActivity.class));
                Log.i("DeviceActivity", "goToVideoPlaybackActivity: 跳转到视频回放");
            }
        }
    }

}
