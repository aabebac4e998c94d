/*
 * Uses ButterKnife's finder to look up the help list view in source and store it in the activity's
 * mRecView; unbind clears the field so the view is not held.
 */
package com.vallator.dvr.ui.activity;

import android.view.View;

import butterknife.ButterKnife;

import com.vallator.dvr.R;

/**
 * Binds mRecView for VallatorHelpActivity.
 */
public class VallatorHelpActivity$$ViewBinder<T extends VallatorHelpActivity> implements ButterKnife.ViewBinder<T> {
    @Override
    public void bind(ButterKnife.Finder finder, final T target, Object source) {
        View view;
        // Fails unless the layout contains vallator_help_rec.
        view = finder.findRequiredView(source, R.id.vallator_help_rec, "field 'mRecView'");
        // castView fails if the view is not of mRecView's type.
        target.mRecView = finder.castView(view, R.id.vallator_help_rec, "field 'mRecView'");
    }

    @Override
    public void unbind(T target) {
        target.mRecView = null;
    }
}
