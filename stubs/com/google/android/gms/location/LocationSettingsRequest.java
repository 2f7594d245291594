/*
 * Stand-in for Google Play services' LocationSettingsRequest (the served AAR needs the Play
 * services app). The settings check asks only whether location is on, so the requests are not kept.
 */
package com.google.android.gms.location;

public final class LocationSettingsRequest {

    public static final class Builder {

        public Builder addLocationRequest(LocationRequest request) {
            return this;
        }

        public LocationSettingsRequest build() {
            return new LocationSettingsRequest();
        }
    }
}
