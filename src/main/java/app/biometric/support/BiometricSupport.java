/*
 * Lists, by name, the biometric kinds that the device declares as system features. It checks only
 * when BiometricManager reports that authentication is possible right now; otherwise the list is
 * empty.
 */
package app.biometric.support;

import android.app.Activity;
import android.content.pm.PackageManager;
import android.os.Build;

import androidx.biometric.BiometricManager;

import java.util.ArrayList;
import java.util.List;

public class BiometricSupport {

  public static List<String> availableBiometrics(Activity activity) {
    BiometricManager biometricManager = BiometricManager.from(activity);
    ArrayList<String> biometricNames = new ArrayList<>();
    // Any other status, such as no enrolled biometrics, returns an empty list even when the
    // hardware exists.
    if (biometricManager.canAuthenticate() == BiometricManager.BIOMETRIC_SUCCESS) {
      try {
        PackageManager packageManager = activity.getPackageManager();
        // Names are added in the order fingerprint, face, iris; face and iris are checked only on
        // Q or later.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && packageManager.hasSystemFeature(PackageManager.FEATURE_FINGERPRINT)) {
          biometricNames.add("fingerprint");
        }
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
          if (packageManager.hasSystemFeature(PackageManager.FEATURE_FACE)) {
            biometricNames.add("face");
          }
          if (packageManager.hasSystemFeature(PackageManager.FEATURE_IRIS)) {
            biometricNames.add("iris");
          }
        }
      } catch (Exception ignore) {
      }
    }

    return biometricNames;
  }

}
