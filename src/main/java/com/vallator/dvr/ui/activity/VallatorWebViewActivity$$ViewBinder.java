/*
 * Looks up four views by id in source with ButterKnife's finder and assigns them to the activity's
 * fields: the web view, its root layout, the loading page and its image. unbind sets all four back
 * to null, so the activity no longer refers to the views.
 */
package com.vallator.dvr.ui.activity;

import android.view.View;

import butterknife.ButterKnife;

import com.vallator.dvr.R;

/**
 * Binds the web view, its container and the loading overlay for VallatorWebViewActivity.
 */
public class VallatorWebViewActivity$$ViewBinder<T extends VallatorWebViewActivity> implements ButterKnife.ViewBinder<T> {
    @Override
    public void bind(ButterKnife.Finder finder, final T target, Object source) {
        View view;
        // Each view is required: a layout without it fails the bind, naming the field.
        view = finder.findRequiredView(source, R.id.web_view, "field 'mWebView'");
        // castView checks the found view against the field's type; the quoted name only labels the
        // failure message.
        target.mWebView = finder.castView(view, R.id.web_view, "field 'mWebView'");
        view = finder.findRequiredView(source, R.id.web_rootLayout, "field 'mRootLayout'");
        target.mRootLayout = finder.castView(view, R.id.web_rootLayout, "field 'mRootLayout'");
        view = finder.findRequiredView(source, R.id.web_loading, "field 'mLoadingPage'");
        target.mLoadingPage = finder.castView(view, R.id.web_loading, "field 'mLoadingPage'");
        view = finder.findRequiredView(source, R.id.web_loading_iv, "field 'mLoadingView'");
        target.mLoadingView = finder.castView(view, R.id.web_loading_iv, "field 'mLoadingView'");
    }

    @Override
    public void unbind(T target) {
        target.mWebView = null;
        target.mRootLayout = null;
        target.mLoadingPage = null;
        target.mLoadingView = null;
    }
}
