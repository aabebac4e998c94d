/*
 * A Runnable that asks the camera, through RequestManager, to enter playback mode. If the reply
 * contains Command.RESPONSE_SUCCESS, it clears DeviceActivity's pending handler messages, hides
 * the share panel and calls openCaptureBrowser. The cleanup matches PlaybackNavCallback, except
 * that mLaunchingActivity is not set here.
 */
package com.vallator.dvr.ui.device;

import android.view.View;

import com.vallator.dvr.BaseActivity;
import com.zhy.http.okhttp.callback.StringCallback;

import dvr.oneed.com.ait_wifi_lib.api.RequestManager;
import dvr.oneed.com.ait_wifi_lib.config.Command;

import okhttp3.Call;

class PlaybackRunnable implements Runnable {

    final DeviceActivity activity;

    PlaybackRunnable(DeviceActivity activity) {
        this.activity = activity;
    }


    @Override
    public void run() {
        // run only sends the request. The outcome arrives later in the anonymous callback, which
        // dismisses the loading indicator first whether the request failed or succeeded.
        RequestManager.getInstance().requestPlaybackMode(activity, new StringCallback() {

            @Override
            public void onError(Call call, Exception e) {
                activity.dismissLoading();
            }

            @Override
            public void onResponse(String response) {
                activity.dismissLoading();
                if (response != null) {
                    if (response.contains(Command.RESPONSE_SUCCESS)) {
                        // Here activityVisible is cleared before the handler messages are removed,
                        // which is the reverse of the order in PlaybackNavCallback.
                        BaseActivity.activityVisible = false;
                        activity.mHandler.removeMessages(2);
                        activity.mHandler.removeMessages(12);
                        activity.mHandler.removeMessages(6);
                        activity.mHandler.removeMessages(11);
                        activity.mHandler.removeMessages(18);
                        activity.mShareLayout.setVisibility(View.INVISIBLE);
                        activity.openCaptureBrowser();
                    }
                }
            }
        });
    }
}
