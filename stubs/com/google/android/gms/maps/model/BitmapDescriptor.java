package com.google.android.gms.maps.model;

/**
 * Stand-in for Google Maps' marker icon: the map stand-in draws none.
 */
public class BitmapDescriptor {
}
