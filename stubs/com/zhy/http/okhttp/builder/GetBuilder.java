/* Stand-in for okhttputils' GetBuilder: a GET request by URL and tag. */
package com.zhy.http.okhttp.builder;

import com.zhy.http.okhttp.request.RequestCall;

public class GetBuilder {
    private String url;
    private Object tag;

    public GetBuilder url(String url) {
        this.url = url;
        return this;
    }

    public GetBuilder tag(Object tag) {
        this.tag = tag;
        return this;
    }

    public RequestCall build() {
        return new RequestCall(url, tag);
    }
}
