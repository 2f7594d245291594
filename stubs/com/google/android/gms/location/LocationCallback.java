/*
 * Stand-in for Google Play services' LocationCallback (the served AAR needs the Play services app).
 */
package com.google.android.gms.location;

public abstract class LocationCallback {
    public void onLocationResult(LocationResult result) {
    }
}
