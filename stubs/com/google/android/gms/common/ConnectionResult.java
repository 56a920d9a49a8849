package com.google.android.gms.common;

/**
 * Stand-in for Play services' connection failure: the location stand-in never fails to connect.
 */
public class ConnectionResult {
}
