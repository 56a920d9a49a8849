package com.crashlytics.android;

/**
 * Stand-in for the Crashlytics crash reporting kit: it reports nothing.
 */
public class Crashlytics {
}
