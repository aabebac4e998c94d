/*
 * Binds JieChaoActivity's tvTitle field to the view with id tv_title, failing when that view is
 * absent, and clears the field again in unbind.
 */
package com.vallator.dvr.ui.activity;

import android.view.View;

import butterknife.ButterKnife;

import com.vallator.dvr.R;

public class JieChaoActivity$$ViewBinder<T extends JieChaoActivity> implements ButterKnife.ViewBinder<T> {
    @Override
    public void bind(ButterKnife.Finder finder, final T target, Object source) {
        View view;
        view = finder.findRequiredView(source, R.id.tv_title, "field 'tvTitle'");
        target.tvTitle = finder.castView(view, R.id.tv_title, "field 'tvTitle'");
    }

    @Override
    public void unbind(T target) {
        target.tvTitle = null;
    }
}
