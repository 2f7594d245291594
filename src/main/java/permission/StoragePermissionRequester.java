/*
 * Binds PermissionRequester to the external storage read permission with its own request code.
 */
package permission;

import android.Manifest;
import android.app.Activity;

public class StoragePermissionRequester extends PermissionRequester {
    public StoragePermissionRequester(Activity activity) {
        super(activity, Manifest.permission.READ_EXTERNAL_STORAGE, 41292);
    }
}
