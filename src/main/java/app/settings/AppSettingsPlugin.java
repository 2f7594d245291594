/*
 * Answers one channel method, "openAppSystemSettings", by opening the system app-details screen
 * for this app's own package from the attached activity. The context is set when the plugin
 * attaches or reattaches to an activity and is cleared when it detaches. While it is null, the
 * call gets an error reply.
 */
package app.settings;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.provider.Settings;

import androidx.annotation.NonNull;

import io.flutter.embedding.engine.plugins.FlutterPlugin;
import io.flutter.embedding.engine.plugins.activity.ActivityAware;
import io.flutter.embedding.engine.plugins.activity.ActivityPluginBinding;
import io.flutter.plugin.common.MethodCall;
import io.flutter.plugin.common.MethodChannel;

public class AppSettingsPlugin implements FlutterPlugin, ActivityAware, MethodChannel.MethodCallHandler{

    /**
     * The attached activity, or null while detached; onMethodCall launches the settings screen
     * through it.
     */
    private Context context;
    private MethodChannel channel;

    @Override
    public void onAttachedToActivity(@NonNull ActivityPluginBinding binding) {
        context = binding.getActivity();
    }

    @Override
    public void onAttachedToEngine(@NonNull FlutterPlugin.FlutterPluginBinding flutterPluginBinding) {
        // Calls on this channel arrive in onMethodCall until onDetachedFromEngine removes the
        // handler.
        channel = new MethodChannel(flutterPluginBinding.getBinaryMessenger(), "lib.quarara.pl/ibs_flutter_app_settings");
        channel.setMethodCallHandler(this);
    }

    @Override
    public void onDetachedFromActivity() {
        this.context = null;
    }

    @Override
    public void onDetachedFromActivityForConfigChanges() {
        this.context = null;
    }

    @Override
    public void onDetachedFromEngine(@NonNull FlutterPlugin.FlutterPluginBinding binding) {
        channel.setMethodCallHandler(null);
    }

    @Override
    public void onMethodCall(MethodCall call, @NonNull MethodChannel.Result result) {
        switch (call.method) {
            case "openAppSystemSettings":
                // The intent targets the details screen through a "package" URI built from this
                // context's package name. success(true) is sent once startActivity returns,
                // without waiting for the user to leave the screen.
                if(this.context != null) {
                    Intent intent = new Intent();
                    intent.setAction(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                    Uri uri = Uri.fromParts("package", this.context.getPackageName(), null);
                    intent.setData(uri);
                    this.context.startActivity(intent);

                    result.success(true);
                } else {
                    // Reached between detach and reattach, when no activity is available to start
                    // the screen.
                    result.error("No activity created", "stack:", null);
                }
                break;
            default:
                result.notImplemented();
                break;
        }
    }

    @Override
    public void onReattachedToActivityForConfigChanges(@NonNull ActivityPluginBinding activityPluginBinding) {
        // Restores the context after a configuration change cleared it in
        // onDetachedFromActivityForConfigChanges.
        context = activityPluginBinding.getActivity();
    }
}
