/*
 * Stand-in for Google Play services' LocationRequest (the served AAR needs the Play services app).
 * The interval and displacement go to LocationManager; the project times its requests out itself,
 * and every fix comes from the GPS provider, whatever the priority.
 */
package com.google.android.gms.location;

/**
 * Ignores the fastest interval, expiration and priority; Play services keeps and applies all
 * three.
 */
public class LocationRequest {

    public static final int PRIORITY_BALANCED_POWER_ACCURACY = 102;

    long interval;
    float smallestDisplacement;

    public LocationRequest setInterval(long millis) {
        this.interval = millis;
        return this;
    }

    public LocationRequest setFastestInterval(long millis) {
        return this;
    }

    public LocationRequest setExpirationDuration(long millis) {
        return this;
    }

    public LocationRequest setSmallestDisplacement(float meters) {
        this.smallestDisplacement = meters;
        return this;
    }

    public LocationRequest setPriority(int priority) {
        return this;
    }
}
