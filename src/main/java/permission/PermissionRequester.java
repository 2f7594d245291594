/*
 * Requests one runtime permission for a Flutter call and replies once the system reports the
 * outcome. requestPermission claims the inProgress flag, stores the channel result and asks the
 * activity. onRequestPermissionsResult, which must be fed the activity's permission results,
 * matches the request code, releases the flag and replies with success on a grant or an error
 * otherwise. Only one request per instance can be pending; a second call throws ReaderException
 * until the first is answered.
 */
package permission;

import android.app.Activity;
import android.content.pm.PackageManager;

import androidx.annotation.Nullable;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import app.exception.ReaderException;

import io.flutter.plugin.common.MethodChannel;
import io.flutter.plugin.common.PluginRegistry;

import java.lang.ref.WeakReference;
import java.util.concurrent.atomic.AtomicBoolean;

public abstract class PermissionRequester implements PluginRegistry.RequestPermissionsResultListener {
    /**
     * Held weakly so this object does not keep a finished activity alive; get() can then return
     * null.
     */
    final WeakReference<Activity> activityRef;
    private final AtomicBoolean inProgress = new AtomicBoolean(false);
    private final String permission;
    private final int requestCode;
    @Nullable
    private MethodChannel.Result pendingResult;

    public PermissionRequester(Activity activity, String permission, int requestCode) {
        activityRef = new WeakReference<>(activity);
        this.permission = permission;
        this.requestCode = requestCode;
    }

    public boolean hasPermission() {
        int permissionState = ContextCompat.checkSelfPermission(activityRef.get(), permission);
        return permissionState == PackageManager.PERMISSION_GRANTED;
    }

    @Override
    public boolean onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // A matching code returns true, claiming the result, even when no request of this instance
        // is pending.
        if (requestCode == this.requestCode) {
            // The flag makes a repeated delivery of the same result a no-op instead of a second
            // reply.
            if (inProgress.compareAndSet(true, false)) {
                MethodChannel.Result result = pendingResult;
                pendingResult = null;
                if (result != null) {
                    // An interrupted request delivers no grant results; treat it as denied
                    if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                        result.success(null);
                    } else {
                        result.error("200", "The user has denied " + permission + " access", null);
                    }
                }
            }
            return true;
        }

        return false;
    }

    public void requestPermission(MethodChannel.Result flutterResult) throws ReaderException {
        // The flag stays set until onRequestPermissionsResult receives a result carrying this
        // request code.
        boolean initiated = inProgress.compareAndSet(false, true);
        if (initiated) {
            pendingResult = flutterResult;
            ActivityCompat.requestPermissions(activityRef.get(), new String[]{permission}, requestCode);
        } else  throw new ReaderException("200", permission + " permission is already in progress");
    }
}
