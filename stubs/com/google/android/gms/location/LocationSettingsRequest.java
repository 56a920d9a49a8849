package com.google.android.gms.location;

/**
 * Stand-in for Play services' location settings request: the location stand-in checks only that
 * the device's location is on, whatever was asked.
 */
public class LocationSettingsRequest {

    public static class Builder {
        public Builder addLocationRequest(LocationRequest request) {
            return this;
        }

        public Builder setAlwaysShow(boolean show) {
            return this;
        }

        public LocationSettingsRequest build() {
            return new LocationSettingsRequest();
        }
    }
}
