/*
 * Stand-in for Google Play services' LocationSettingsResponse (the served AAR needs the Play
 * services app): the settings satisfy the request.
 */
package com.google.android.gms.location;

public class LocationSettingsResponse {
}
