/*
 * A Robolectric shadow whose availability check is just a package lookup. A script's install step
 * for com.google.android.gms turns the result from SERVICE_MISSING to SUCCESS.
 */
package host;

import android.content.Context;
import android.content.pm.PackageManager;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GoogleApiAvailability;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

/**
 * Google Play services, a host app that no machine here has: present when the host script has
 * installed com.google.android.gms on the device.
 */
@Implements(GoogleApiAvailability.class)
public class HostGoogleApiAvailability {

    @Implementation
    protected int isGooglePlayServicesAvailable(Context context) {
        try {
            // Any installed package under that name counts, whatever its version.
            context.getPackageManager().getPackageInfo("com.google.android.gms", 0);
            return ConnectionResult.SUCCESS;
        } catch (PackageManager.NameNotFoundException e) {
            return ConnectionResult.SERVICE_MISSING;
        }
    }
}
