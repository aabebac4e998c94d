/*
 * Wraps a single ImageView as the popup's content, sized to the image.
 */
package com.vallator.dvr.ui.widget;

import android.content.Context;
import android.view.ViewGroup;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.PopupWindow;

import com.vallator.dvr.R;

/**
 * A popup with a spinning loading ring. stopLoading stops the spin; dismiss closes it.
 */
public class LoadingPopup extends PopupWindow {
    private final ImageView loadingView;

    public LoadingPopup(Context context) {
        super(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        loadingView = new ImageView(context);
        loadingView.setImageResource(R.drawable.loading_ring);
        setContentView(loadingView);
        // The spin starts here, before the popup is ever shown, and only stopLoading clears it.
        loadingView.startAnimation(AnimationUtils.loadAnimation(context, R.anim.loading_animation));
    }

    /**
     * The ring stays visible, now still, until dismiss.
     */
    public void stopLoading() {
        loadingView.clearAnimation();
    }
}
