/* Stand-in for okhttputils' RequestCall: sends the request and hands the reply to the callback on the main thread. */
package com.zhy.http.okhttp.request;

import com.zhy.http.okhttp.OkHttpUtils;
import com.zhy.http.okhttp.callback.Callback;

import java.io.IOException;

import okhttp3.Call;
import okhttp3.Request;
import okhttp3.Response;

public class RequestCall {
    private final Request request;

    public RequestCall(String url, Object tag) {
        Request.Builder builder = new Request.Builder().url(url);
        if (tag != null) {
            builder.tag(tag);
        }
        request = builder.build();
    }

    public <T> void execute(final Callback<T> callback) {
        // A null callback throws here; okhttputils substitutes a default callback that does
        // nothing.
        final OkHttpUtils utils = OkHttpUtils.getInstance();
        utils.post(() -> callback.onBefore(request));
        utils.getOkHttpClient().newCall(request).enqueue(new okhttp3.Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                fail(call, e);
            }

            @Override
            public void onResponse(Call call, Response response) {
                try {
                    if (call.isCanceled()) {
                        throw new IOException("Canceled");
                    }
                    if (!response.isSuccessful()) {
                        throw new IOException("request failed, response's code is : " + response.code());
                    }
                    final T result = callback.parseNetworkResponse(response);
                    utils.post(() -> {
                        callback.onResponse(result);
                        callback.onAfter();
                    });
                } catch (Exception e) {
                    fail(call, e);
                } finally {
                    response.close();
                }
            }

            private void fail(final Call call, final Exception e) {
                utils.post(() -> {
                    callback.onError(call, e);
                    callback.onAfter();
                });
            }
        });
    }
}
