/*
 * Immutable pair of coordinates: both are final, set once in the constructor and read through
 * getters.
 */
package com.lorviza.msu50acts.utility.location;

/**
 * A latitude and longitude pair.
 */
public class LocationModel {
    private final double latitude;
    private final double longitude;

    public LocationModel(double latitude, double longitude) {
        this.latitude = latitude;
        this.longitude = longitude;
    }

    public double getLatitude() {
        return latitude;
    }

    public double getLongitude() {
        return longitude;
    }
}
