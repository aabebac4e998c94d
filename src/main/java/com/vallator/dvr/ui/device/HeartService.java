/*
 * Sends a heartbeat request to the device on a fixed timer while this started service runs. The
 * first start command schedules a task that fires after 1 s and then every 3 s on the Timer's own
 * thread, and onDestroy cancels it. Binding is not supported.
 */
package com.vallator.dvr.ui.device;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.IBinder;
import android.util.Log;

import com.vallator.dvr.app.DvrApp;
import com.zhy.http.okhttp.callback.StringCallback;

import dvr.oneed.com.ait_wifi_lib.api.RequestManager;

import java.util.Timer;
import java.util.TimerTask;

import okhttp3.Call;

public class HeartService extends Service {
    private static final String TAG = "HeartService";

    @Override
    public IBinder onBind(Intent intent) {
        throw new UnsupportedOperationException("Not yet implemented");
    }

    private Timer heartTimer;
    private TimerTask heartTask;

    @Override
    public void onDestroy() {
        super.onDestroy();
        stopTimer();
        Log.i(TAG, "onDestroy: 心跳销毁");
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        startTimer(this);
        Log.i(TAG, "onStartCommand: ------------");
        return super.onStartCommand(intent, flags, startId);
    }


    /**
     * The timer and task are created only when null, and scheduling happens only with a new task,
     * so repeated start commands keep one schedule. For example, starts at 0 s and 5 s still give
     * sends at about 1, 4, 7 s and onward.
     */
    private void startTimer(final Context context) {
        if (heartTimer == null) {
            heartTimer = new Timer();
        }

        if (heartTask == null) {
            heartTask = new TimerTask() {
                @Override
                public void run() {
                    sendHeartbeat(context);
                }
            };
            heartTimer.schedule(heartTask, 1000L, 3000L);
        }
    }

    /**
     * 停止 心跳定时器
     */
    private void stopTimer() {
        // Cancelling the Timer drops its scheduled tasks and ends its thread. Both fields are
        // nulled because a cancelled Timer cannot schedule again, so a later start builds a new
        // one.
        if (heartTimer != null) {
            heartTimer.cancel();
            heartTimer = null;

            Log.i(TAG, "stopTimer1");
        }

        if (heartTask != null) {
            heartTask.cancel();
            heartTask = null;
            Log.i(TAG, "stopTimer2");
        }

    }

    /**
     * Nothing is sent for the one client id checked here. Other clients send a request whose reply
     * or error is only logged.
     */
    private void sendHeartbeat(Context context) {
        if ("D100_F480_I6_AR".equals(DvrApp.clientId))
            return;

        RequestManager.getInstance().heartbeat(context, 3000, 1, new StringCallback() {
            @Override
            public void onError(Call call, Exception e) {
                Log.i(TAG, "onError: 心跳错误---" + e.getMessage());
            }

            @Override
            public void onResponse(String response) {
                Log.i(TAG, "onResponse: 心跳---" + response);
            }
        });
    }
}
