package com.google.android.gms.location;

/**
 * Stand-in for Play services' location settings states: it holds nothing.
 */
public class LocationSettingsStates {
}
