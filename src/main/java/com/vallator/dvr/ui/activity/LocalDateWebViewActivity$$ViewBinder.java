/*
 * Binds LocalDateWebViewActivity's views for ButterKnife: bind looks up tvTitle and webView and
 * gives img_back a debounced click that calls onViewClicked, and unbind nulls the two fields.
 */
package com.vallator.dvr.ui.activity;

import android.view.View;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import com.vallator.dvr.R;

public class LocalDateWebViewActivity$$ViewBinder<T extends LocalDateWebViewActivity> implements ButterKnife.ViewBinder<T> {
    @Override
    public void bind(final ButterKnife.Finder finder, final T target, Object source) {
        View view;
        view = finder.findRequiredView(source, R.id.tvTitle, "field 'tvTitle'");
        target.tvTitle = finder.castView(view, R.id.tvTitle, "field 'tvTitle'");
        view = finder.findRequiredView(source, R.id.webView, "field 'webView'");
        target.webView = finder.castView(view, R.id.webView, "field 'webView'");
        // findRequiredView throws when img_back is missing from the layout, and unbind leaves this
        // click listener in place.
        view = finder.findRequiredView(source, R.id.img_back, "method 'onViewClicked'");
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.onViewClicked();
            }
        });
    }

    @Override
    public void unbind(T target) {
        target.tvTitle = null;
        target.webView = null;
    }
}
