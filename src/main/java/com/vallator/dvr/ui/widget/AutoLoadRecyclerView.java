/*
 * Watches scroll-state changes and calls OnLoadListener.onLoad when scrolling stops with no room
 * left below.
 */
package com.vallator.dvr.ui.widget;

import android.content.Context;
import android.util.AttributeSet;

import androidx.recyclerview.widget.RecyclerView;

/**
 * A RecyclerView that asks for the next page when a scroll comes to rest at the end of the list.
 * The listener marks a load with setLoading(true) and clears it with setLoading(false); no new
 * request is made while a load is marked.
 */
public class AutoLoadRecyclerView extends RecyclerView {
    private OnLoadListener onLoadListener;
    /**
     * Stays true until the listener clears it; if it is never cleared, no further loads are asked
     * for.
     */
    private boolean loading = false;

    public AutoLoadRecyclerView(Context context) {
        super(context);
    }

    public AutoLoadRecyclerView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setOnLoadListener(OnLoadListener onLoadListener) {
        this.onLoadListener = onLoadListener;
    }

    public void setLoading(boolean loading) {
        this.loading = loading;
    }

    @Override
    public void onScrollStateChanged(int state) {
        super.onScrollStateChanged(state);
        // The end is reached when the list cannot scroll further down.
        if (state == SCROLL_STATE_IDLE && onLoadListener != null && !loading && !canScrollVertically(1)) {
            onLoadListener.onLoad();
        }
    }

    public interface OnLoadListener {
        void onLoad();
    }
}
