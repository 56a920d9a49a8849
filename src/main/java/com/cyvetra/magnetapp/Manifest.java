/*
 * Holds the app's custom permission name as a constant for use in code.
 */
package com.cyvetra.magnetapp;

public final class Manifest {
    public static final class permission {
        public static final String C2D_MESSAGE="com.cyvetra.magnetapp.permission.C2D_MESSAGE";
    }
}
