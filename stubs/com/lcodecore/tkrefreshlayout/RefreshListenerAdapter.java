/*
 * Stand-in for TwinklingRefreshLayout's RefreshListenerAdapter, with the methods the app
 * overrides. Each does nothing until overridden.
 */
package com.lcodecore.tkrefreshlayout;

public abstract class RefreshListenerAdapter {
    /** The layout asks for the next page; end it with finishLoadmore(). */
    public void onLoadMore(TwinklingRefreshLayout refreshLayout) {
    }

    /** The layout asks to reload; end it with finishRefreshing(). */
    public void onRefresh(TwinklingRefreshLayout refreshLayout) {
    }

    /** A refresh has ended. */
    public void onFinishRefresh() {
    }
}
