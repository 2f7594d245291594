/*
 * Bridges a Flutter method channel to Android location permissions, location settings and location
 * requests. onMethodCall dispatches each call by name. Simple checks are answered directly, while
 * settings, last-location and current-location calls become SettingsChecker, LastLocation or
 * LocationUpdates objects. Each such object is wrapped in a ResultWrapper that carries a fresh id
 * and this plugin as the ResultCompletion, and is stored in the requests map under that id.
 * complete(requestId) removes the entry, and onActivityResult routes activity results whose
 * request code equals a stored id back to that object. Permission dialogs run one at a time
 * through permissionPending and pendingResult.
 */
package app.geolocator;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;

import androidx.annotation.NonNull;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.google.android.gms.common.api.ApiException;
import com.google.android.gms.location.LocationRequest;
import com.google.android.gms.location.LocationServices;
import com.google.android.gms.location.LocationSettingsRequest;
import com.google.android.gms.location.LocationSettingsResponse;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;

import app.geolocator.callback.ResultCompletion;
import app.geolocator.callback.ResultWrapper;
import app.geolocator.request.LastLocation;
import app.geolocator.request.LocationHandler;
import app.geolocator.request.LocationUpdates;
import app.geolocator.request.SettingsChecker;

import io.flutter.embedding.engine.plugins.FlutterPlugin;
import io.flutter.embedding.engine.plugins.activity.ActivityAware;
import io.flutter.embedding.engine.plugins.activity.ActivityPluginBinding;
import io.flutter.plugin.common.MethodCall;
import io.flutter.plugin.common.MethodChannel;
import io.flutter.plugin.common.PluginRegistry;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicInteger;

public class GeolocatorPlugin implements FlutterPlugin, ActivityAware, MethodChannel.MethodCallHandler, ResultCompletion, PluginRegistry.RequestPermissionsResultListener, PluginRegistry.ActivityResultListener {

    /**
     * Live requests keyed by the id given to their ResultWrapper; the same ids are compared with
     * activity result request codes in onActivityResult, and entries are removed only by complete.
     */
    private Map<Integer, LocationHandler> requests = new HashMap<Integer, LocationHandler>();
    private MethodChannel channel;
    /**
     * The attached activity, or null while detached; requestPermission casts it to Activity.
     */
    private Context activity;
    /**
     * True from the moment a permission dialog is requested until onRequestPermissionsResult sees
     * its answer, so a second request cannot overwrite pendingResult.
     */
    private AtomicBoolean permissionPending = new AtomicBoolean(false);
    private MethodChannel.Result pendingResult;

    /**
     * incrementAndGet makes the first request id 1, then 2, 3 and so on.
     */
    private AtomicInteger requestIdCounter = new AtomicInteger();


    /**
     * Fine location is checked first, and either permission missing gives "denied"; for example,
     * coarse granted but fine refused still returns "denied".
     */
    private String checkPermissionStatus() {
        return ContextCompat.checkSelfPermission(this.activity, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED ? "denied"
                : ContextCompat.checkSelfPermission(this.activity, Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED ? "denied"
                : "granted";
    }

    /**
     * Answers true when the settings client reports that a balanced-power location request can be
     * met, and false when the check fails with an ApiException. An exception thrown while building
     * or starting the check becomes an "ERROR" channel error instead.
     */
    private void checkLocationService(MethodChannel.Result result) {
        try {
            LocationRequest locationRequest = new LocationRequest()
                    .setPriority(LocationRequest.PRIORITY_BALANCED_POWER_ACCURACY);

            LocationSettingsRequest.Builder builder = new LocationSettingsRequest.Builder()
                    .addLocationRequest(locationRequest);

            final Task<LocationSettingsResponse> task = LocationServices.getSettingsClient(this.activity).checkLocationSettings(builder.build());
            task.addOnCompleteListener(new OnCompleteListener<LocationSettingsResponse>() {
                @Override
                public void onComplete(@NonNull Task<LocationSettingsResponse> task) {
                    try {
                        // getResult rethrows the task's failure when it is an ApiException, which
                        // selects the false reply.
                        task.getResult(ApiException.class);
                        // All location settings are satisfied.
                        result.success(true);
                    } catch (ApiException exception) {
                        result.success(false);
                    }
                }
            });

        } catch (Exception e) {
            result.error("ERROR", e.getMessage(), null);
        }
    }

    private void requestPermission(MethodChannel.Result result) {
        // Only a caller that flips the flag from false to true may open a dialog; the answer is
        // sent later from onRequestPermissionsResult through pendingResult.
        if (permissionPending.compareAndSet(false, true)) {
            this.pendingResult = result;
            // The request code 24583 must match the one tested in onRequestPermissionsResult, or
            // the answer is never delivered.
            ActivityCompat.requestPermissions(
                    (Activity) this.activity,
                    new String[]{Manifest.permission.ACCESS_FINE_LOCATION,
                            Manifest.permission.ACCESS_COARSE_LOCATION},
                    24583);
        } else {
            result.error("ERROR", "requesting permissions already in progress, you cannot request permission when previous has not finished", null);
        }
    }

    private void requestService(MethodChannel.Result result) {
        try {
            // The id is both the map key and the value held by ResultWrapper, so complete and
            // onActivityResult can find this entry; it is stored before start() is called.
            int requestId = requestIdCounter.incrementAndGet();
            SettingsChecker request = new SettingsChecker(new ResultWrapper(result, requestId, this.activity, this));
            requests.put(requestId, request);
            request.start();

        } catch (Exception e) {
            result.error("ERROR", e.getMessage(), null);
        }
    }

    @Override
    public boolean onActivityResult(int requestCode, int resultCode, Intent data) {
        if(requests != null) {
            if (requests.containsKey(requestCode)) {
                LocationHandler request = requests.get(requestCode);
                if (request != null) {
                    if (request instanceof SettingsChecker) {
                        request.sendSuccess(resultCode == Activity.RESULT_OK);
                    } else {
                        request.start();
                    }
                }
                return true;
            }
        }

        // Results for request codes this plug-in did not start are left to their owners.
        return false;
    }

    @Override
    public void onAttachedToActivity(@NonNull ActivityPluginBinding binding) {
        // The listeners are added on this binding so permission and activity results reach this
        // plugin.
        this.activity = binding.getActivity();
        binding.addRequestPermissionsResultListener(this);
        binding.addActivityResultListener(this);
    }

    @Override
    public void onAttachedToEngine(@NonNull FlutterPlugin.FlutterPluginBinding flutterPluginBinding) {
        channel = new MethodChannel(flutterPluginBinding.getBinaryMessenger(), "lib.quarara.pl/ibs_flutter_geolocator");
        channel.setMethodCallHandler(this);
    }

    @Override
    public void onDetachedFromActivity() {
        // Cleared so no detached activity is held; onAttachedToActivity or the reattach callback
        // sets it again.
        this.activity = null;
    }

    @Override
    public void onDetachedFromActivityForConfigChanges() {
        this.activity = null;
    }

    @Override
    public void onDetachedFromEngine(@NonNull FlutterPlugin.FlutterPluginBinding binding) {
        channel.setMethodCallHandler(null);
    }

    @Override
    public void onMethodCall(MethodCall call, @NonNull MethodChannel.Result result) {
        // Unknown method names are answered with notImplemented.
        switch (call.method) {
            case "getPlatform":
                result.success("android");
                break;
            case "isLocationServiceEnabled":
                checkLocationService(result);
                break;
            case "requestService":
                requestService(result);
                break;
            case "getPermissionStatus":
                result.success(checkPermissionStatus());
                break;
            case "requestPermission":
                requestPermission(result);
                break;
            case "getLastKnownLocation":
                getLastKnownLocation(result);
                break;
            case "getCurrentLocation":
                // The arguments must be a map whose "timeoutMillis" entry is an Integer; it is
                // unboxed into getCurrentLocation's int parameter.
                Map<String, Object> args = (Map<String, Object>) call.arguments;
                getCurrentLocation(result, (Integer) args.get("timeoutMillis"));
                break;
            default:
                result.notImplemented();
                break;
        }
    }

    @Override
    public void onReattachedToActivityForConfigChanges(@NonNull ActivityPluginBinding activityPluginBinding) {
        // The binding after a configuration change is a new one, without the listeners added before.
        onAttachedToActivity(activityPluginBinding);
    }

    @Override
    public boolean onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        boolean granted = false;
        if (requestCode == 24583) {
            granted = grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED && grantResults[1] == PackageManager.PERMISSION_GRANTED;
            if (this.pendingResult != null) {
                this.pendingResult.success(granted);
            }
            permissionPending.compareAndSet(true, false);
        }
        return granted;
    }

    /**
     * The channel result is handed to the request's ResultWrapper rather than answered here.
     */
    private void getLastKnownLocation(MethodChannel.Result result) {
        int requestId = requestIdCounter.incrementAndGet();
        LastLocation request = new LastLocation(new ResultWrapper(result, requestId, this.activity, this));
        requests.put(requestId, request);
        request.start();
    }

    private void getCurrentLocation(MethodChannel.Result result, int timeoutMillis) {
            int requestId = requestIdCounter.incrementAndGet();
            // timeoutMillis is passed unchanged to LocationUpdates.
            LocationUpdates request = new LocationUpdates(new ResultWrapper(result, requestId, this.activity, this), timeoutMillis);
            requests.put(requestId, request);
            request.start();
    }

    @Override
    public void complete(int requestId) {
        if (requests != null) {
            requests.remove(requestId);
        }
    }
}
