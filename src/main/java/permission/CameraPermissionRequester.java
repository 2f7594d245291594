/*
 * Binds PermissionRequester to the camera permission with its own request code.
 */
package permission;

import android.Manifest;
import android.app.Activity;

public class CameraPermissionRequester extends PermissionRequester {
    public CameraPermissionRequester(Activity activity) {
        super(activity, Manifest.permission.CAMERA, 45061);
    }
}
