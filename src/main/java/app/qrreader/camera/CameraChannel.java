/*
 * Serves the camera method channel: it returns the OS release string, reports whether camera
 * permission is held, and asks for that permission through a CameraPermissionRequester. The
 * constructor creates the requester for the current activity and registers it for permission
 * results, and dispose undoes both. Each instance must therefore be disposed before its activity
 * binding goes away.
 */
package app.qrreader.camera;

import android.os.Build;

import androidx.annotation.NonNull;

import app.exception.ReaderException;
import permission.CameraPermissionRequester;

import io.flutter.embedding.engine.plugins.FlutterPlugin;
import io.flutter.embedding.engine.plugins.activity.ActivityPluginBinding;
import io.flutter.plugin.common.MethodCall;
import io.flutter.plugin.common.MethodChannel;

public class CameraChannel implements MethodChannel.MethodCallHandler {

    private MethodChannel channel;
    private CameraPermissionRequester permissionListener;
    private final ActivityPluginBinding activityBinding;

    public CameraChannel(@NonNull FlutterPlugin.FlutterPluginBinding binding, @NonNull ActivityPluginBinding activityBinding) {
        this.activityBinding = activityBinding;
        this.permissionListener = new CameraPermissionRequester(activityBinding.getActivity());
        // Registration lets the activity pass permission-dialog answers on to the requester, which
        // is given the result object in requestPermission.
        this.activityBinding.addRequestPermissionsResultListener(permissionListener);

        this.channel = new MethodChannel(binding.getBinaryMessenger(), "lib.quarara.pl/ibs_flutter_qr_reader_camera");
        this.channel.setMethodCallHandler(this);
    }

    public void dispose() {
        // The handler is cleared before the fields are set to null, so no call can reach
        // onMethodCall with a null requester.
        channel.setMethodCallHandler(null);
        activityBinding.removeRequestPermissionsResultListener(permissionListener);
        channel = null;
        permissionListener = null;
    }

    @Override
    public void onMethodCall(@NonNull MethodCall call, @NonNull MethodChannel.Result result) {
        switch (call.method) {
            case "systemVersion":
                result.success(Build.VERSION.RELEASE);
                break;
            case "hasPermission":
                result.success(permissionListener.hasPermission());
                break;
            case "requestPermission":
                try {
                    // The result is handed to the requester instead of being answered here; a
                    // ReaderException is sent back with its own errorCode, and any other exception
                    // with code "-100".
                    permissionListener.requestPermission(result);
                } catch (ReaderException e) {
                    result.error(e.errorCode, e.getMessage(), e);
                } catch (Exception e) {
                    result.error("-100", "Undefined error code", e);
                }
                break;
            default:
                result.notImplemented();
                break;
        }
    }

}
