/*
 * Sets the device clock to match the phone from a background IntentService. Each handled intent
 * sends one setCameraTime request using the Command built in the constructor, then holds the
 * worker thread for 150 ms before returning.
 */
package com.vallator.dvr.ui.device;

import android.app.IntentService;
import android.content.Intent;

import com.vallator.dvr.app.DvrApp;
import com.zhy.http.okhttp.callback.StringCallback;

import dvr.oneed.com.ait_wifi_lib.api.RequestManager;
import dvr.oneed.com.ait_wifi_lib.config.Command;
import dvr.oneed.com.ait_wifi_lib.util.AppLogger;

import okhttp3.Call;

public class DvrInitService extends IntentService {
    static final String TAG = "dvrdev";
    private Command command;

    public DvrInitService() {
        super("com.vallator.dvr.ui.device.DvrInitService");
        AppLogger.trace(this + " is constructed");
        // One Command per service instance, shared by every intent this instance handles.
        command = new Command(DvrApp.getInstance().getApplicationContext());
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        AppLogger.trace(this + " is destroy");
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        AppLogger.trace("begin onHandleIntent() in " + this);
        try {
            //设置与当前设备时间相同
            RequestManager.getInstance().setCameraTime(command, new StringCallback() {
                @Override
                public void onError(Call call, Exception e) {

                }

                @Override
                public void onResponse(String response) {
                    AppLogger.debug(response.toString() + "-----setCameraTime");
                }
            });
            // IntentService handles intents one at a time, so this pause spaces consecutive
            // setCameraTime requests at least 150 ms apart. The reply is handled by the callback,
            // which may arrive after this method returns.
            Thread.sleep(150);
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
        AppLogger.trace("end onHandleIntent() in " + this);
    }
}
