package com.google.android.gms.maps.model;

/**
 * Stand-in for Google Maps' marker icon factory.
 */
public class BitmapDescriptorFactory {

    public static BitmapDescriptor defaultMarker() {
        return new BitmapDescriptor();
    }
}
