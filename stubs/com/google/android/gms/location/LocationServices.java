/*
 * Stand-in for Google Play services' location API: the served AAR only talks to the Play services
 * app, which these machines lack. These classes are backed by Android's LocationManager and answer
 * with real Tasks.
 */
package com.google.android.gms.location;

import android.content.Context;

public class LocationServices {

    public static FusedLocationProviderClient getFusedLocationProviderClient(Context context) {
        return new FusedLocationProviderClient(context);
    }

    public static SettingsClient getSettingsClient(Context context) {
        return new SettingsClient(context);
    }
}
