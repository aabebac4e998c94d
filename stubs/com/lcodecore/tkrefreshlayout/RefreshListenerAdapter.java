/*
 * Stand-in for TwinklingRefreshLayout's RefreshListenerAdapter, with the obfuscated method names
 * the app overrides. Each does nothing until overridden.
 */
package com.lcodecore.tkrefreshlayout;

public abstract class RefreshListenerAdapter {
    /** onLoadMore: the layout asks for the next page; end it with finishLoadmore (e()). */
    public void a(TwinklingRefreshLayout refreshLayout) {
    }

    /** onRefresh: the layout asks to reload; end it with finishRefreshing (f()). */
    public void b(TwinklingRefreshLayout refreshLayout) {
    }

    /** onFinishRefresh: a refresh has ended. */
    public void b() {
    }
}
