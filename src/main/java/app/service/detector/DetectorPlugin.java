/*
 * Answers a method channel that asks which mobile service stacks the device offers: a platform
 * version string, whether Google Play services is available, and whether HMS is available. Both
 * checks use the activity as their context. It is set on attach and reattach and cleared on every
 * detach, so a check run while no activity is attached passes a null context. Each check reports
 * false instead of failing when its library is missing or throws.
 */
package app.service.detector;

import android.content.Context;

import androidx.annotation.NonNull;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GoogleApiAvailability;
import com.huawei.hms.api.HuaweiApiAvailability;

import io.flutter.embedding.engine.plugins.FlutterPlugin;
import io.flutter.embedding.engine.plugins.activity.ActivityAware;
import io.flutter.embedding.engine.plugins.activity.ActivityPluginBinding;
import io.flutter.plugin.common.MethodCall;
import io.flutter.plugin.common.MethodChannel;

public class DetectorPlugin implements FlutterPlugin, ActivityAware, MethodChannel.MethodCallHandler {

    private Context context;
    private MethodChannel channel;

    private boolean isGmsAvailable(){
        try {
            GoogleApiAvailability googleApiAvailability = GoogleApiAvailability.getInstance();
            int resultCode = googleApiAvailability.isGooglePlayServicesAvailable(context);
            return resultCode == ConnectionResult.SUCCESS;
        }catch (NoClassDefFoundError | Exception ignored){}
        return false;
    }


    private boolean isHmsAvailable(){
        try {
            HuaweiApiAvailability huaweiApiAvailability = HuaweiApiAvailability.getInstance();
            int resultCode = huaweiApiAvailability.isHuaweiMobileServicesAvailable(context);
            return resultCode == com.huawei.hms.api.ConnectionResult.SUCCESS;
        }catch (NoClassDefFoundError | Exception ignored) { }
        return false;
    }

    @Override
    public void onAttachedToActivity(@NonNull ActivityPluginBinding binding) {
        this.context = binding.getActivity();
    }

    @Override
    public void onAttachedToEngine(@NonNull FlutterPluginBinding binding) {
        channel = new MethodChannel(binding.getBinaryMessenger(), "ibs_flutter_gms_hms_detector");
        channel.setMethodCallHandler(this);
    }

    @Override
    public void onDetachedFromActivity() {
        this.context = null;
    }

    @Override
    public void onDetachedFromActivityForConfigChanges() {
        // Detaching for a configuration change also drops the context;
        // onReattachedToActivityForConfigChanges restores it from the new activity.
        this.context = null;
    }

    @Override
    public void onDetachedFromEngine(@NonNull FlutterPluginBinding binding) {
        channel.setMethodCallHandler(null);
    }

    @Override
    public void onMethodCall(@NonNull MethodCall call, @NonNull MethodChannel.Result result) {
        switch (call.method){
            case "getPlatformVersion":{
                // The reply is "Android " followed by the release string, for example "Android
                // 13".
                result.success("Android " + android.os.Build.VERSION.RELEASE);
                break;
            }

            case "isGMS":{
                result.success(isGmsAvailable());
                break;
            }

            case "isHMS":{
                result.success(isHmsAvailable());
                break;
            }

            default:{
                result.notImplemented();
                break;
            }
        }
    }

    @Override
    public void onReattachedToActivityForConfigChanges(@NonNull ActivityPluginBinding binding) {
        this.context = binding.getActivity();
    }
}
