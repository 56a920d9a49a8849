/*
 * Implements the back-press callback with an empty doBack, holding the FragmentActivity passed at
 * construction.
 */
package com.cyvetra.magnetapp.interfaces;

import android.support.v4.app.FragmentActivity;

public class BaseBackPressedListener implements OnBackPressedListener {

    private final FragmentActivity fragment_activity;

    public BaseBackPressedListener(FragmentActivity fragment) {
        fragment_activity = fragment;
    }

    @Override
    public void doBack() {

    }
}
