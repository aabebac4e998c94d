/*
 * The fragment only calls onFragmentInteraction; what the Uri means is up to the host.
 */
package com.vallator.dvr.ui.fragment;

import android.net.Uri;

/**
 * Implemented by the activity that hosts a media fragment; the fragment hands it a Uri.
 */
public interface OnFragmentInteractionListener {

    void onFragmentInteraction(Uri uri);
}
