/*
 * Declares one no-argument callback, doBack, that implementers supply for back handling.
 */
package com.cyvetra.magnetapp.interfaces;

public interface OnBackPressedListener {
    public void doBack();
}
