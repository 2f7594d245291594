/*
 * Opens an app-store page, usually for rating, on behalf of Flutter. The plugin registers itself
 * as the handler of a method channel when it is attached to the engine, and keeps the current
 * activity as a Context while one is attached. It answers only openStore, which picks
 * openGooglePlay or openAppGallery from the storeName argument. Each store method first looks for
 * the store app among activities that resolve a store-scheme details intent for this app's package
 * and launches it directly; otherwise it opens a web page built from the storeApplicationId
 * argument. It replies with the opened URI string, or with an error if anything throws.
 */
package apprate;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.net.Uri;

import androidx.annotation.NonNull;

import io.flutter.embedding.engine.plugins.FlutterPlugin;
import io.flutter.embedding.engine.plugins.activity.ActivityAware;
import io.flutter.embedding.engine.plugins.activity.ActivityPluginBinding;
import io.flutter.plugin.common.MethodCall;
import io.flutter.plugin.common.MethodChannel;

import java.util.Map;

public class AppRatePlugin implements FlutterPlugin, ActivityAware, MethodChannel.MethodCallHandler {
    /**
     * Set from the activity binding and cleared on every detach, including detach for
     * configuration changes; onMethodCall checks it for null before any store method uses it.
     */
    private Context activity;
    private MethodChannel channel;

    /**
     * Reads storeApplicationId from the argument map. It is used only in the web fallback URLs;
     * the store-app intent uses this app's own package name instead.
     */
    private String getStoreApplicationId(MethodCall call) {
        return (String) ((Map) call.arguments).get("storeApplicationId");
    }

    /**
     * onMethodCall calls equals on the returned value, so the argument map must contain storeName.
     */
    private String getStoreName(MethodCall call) {
        return (String) ((Map) call.arguments).get("storeName");
    }

    @Override
    public void onAttachedToActivity(@NonNull ActivityPluginBinding activityPluginBinding) {
        // Kept as a plain Context because the store methods need only getPackageName,
        // getPackageManager and startActivity.
        this.activity = activityPluginBinding.getActivity();
    }

    @Override
    public void onAttachedToEngine(@NonNull FlutterPlugin.FlutterPluginBinding flutterPluginBinding) {
        // Calls reach this handler only if the Dart side uses the same channel name.
        this.channel = new MethodChannel(flutterPluginBinding.getBinaryMessenger(), "lib.quarara.pl/ibs_flutter_app_rate");
        this.channel.setMethodCallHandler(this);
    }

    @Override
    public void onDetachedFromActivity() {
        // Calls arriving after this get NO_ACTIVITY until another activity is attached.
        this.activity = null;
    }

    @Override
    public void onDetachedFromActivityForConfigChanges() {
        // onReattachedToActivityForConfigChanges sets the field again; calls made in between get
        // NO_ACTIVITY.
        this.activity = null;
    }

    @Override
    public void onDetachedFromEngine(@NonNull FlutterPlugin.FlutterPluginBinding flutterPluginBinding) {
        // Unregisters the handler so the engine stops routing calls here; the channel field itself
        // is kept.
        this.channel.setMethodCallHandler(null);
    }

    @Override
    public void onMethodCall(@NonNull MethodCall methodCall, @NonNull MethodChannel.Result result) {
        // With no attached activity, the call is answered with an error.
        if (this.activity == null) {
            result.error("NO_ACTIVITY", "No activity attached.", null);
            return;
        }
        if ("openStore".equals(methodCall.method)) {
            // The match is exact and case-sensitive: for example, storeName "Google_Play" falls
            // through to NO_STORE.
            if (getStoreName(methodCall).equals("google_play")) {
                openGooglePlay(getStoreApplicationId(methodCall), result);
            } else if (getStoreName(methodCall).equals("app_gallery")) {
                openAppGallery(getStoreApplicationId(methodCall), result);
            } else {
                result.error("NO_STORE", "No such store to open.", null);
            }
            return;
        }
        // This runs only after the activity check, so with no activity attached even an unknown
        // method gets NO_ACTIVITY.
        result.notImplemented();
    }

    @Override
    public void onReattachedToActivityForConfigChanges(@NonNull ActivityPluginBinding activityPluginBinding) {
        this.activity = activityPluginBinding.getActivity();
    }

    private void openAppGallery(String applicationId, MethodChannel.Result result) {
        try {
            String appPackageName = this.activity.getPackageName();
            // The details URI uses this app's package name from the Context; applicationId is kept
            // for the web fallback.
            Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("appmarket://details?id=" + appPackageName));
            boolean opened = false;
            // Flags 0 adds no extra match filter. Several apps may resolve the intent, and only
            // the one whose package equals the store package is chosen.
            for (ResolveInfo info : this.activity.getPackageManager().queryIntentActivities(intent, 0)) {
                String packageName = info.activityInfo.applicationInfo.packageName;
                if (packageName.equals("com.huawei.appmarket")) {
                    ComponentName componentName = new ComponentName(packageName, info.activityInfo.name);
                    // Opens the store in its own task, resetting that task if it is already
                    // running, instead of stacking the store screen inside this app's task.
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED | Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    // Setting the component sends the intent straight to the chosen store
                    // activity, so no app chooser is shown.
                    intent.setComponent(componentName);
                    this.activity.startActivity(intent);
                    // Replies with the URI that was opened; the break that follows stops the loop,
                    // so the result is answered once.
                    result.success("appmarket://details?id=" + appPackageName);
                    opened = true;
                    break;
                }
            }
            if (!opened) {
                // Reached when no activity of the store package handles the intent. The web path
                // appends applicationId after a fixed prefix ending in C; for example, id 12345
                // gives a path ending in C12345.
                this.activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://appgallery7.huawei.com/#/app/C" + applicationId)));
                result.success("https://appgallery7.huawei.com/#/app/C" + applicationId);
            }
        } catch (Exception e) {
            // Any exception is reported with code "0" and no details, for example
            // ActivityNotFoundException from startActivity when nothing handles the web intent.
            result.error("0", "Error while openAppGallery(), cannot open!", null);
        }
    }

    private void openGooglePlay(String applicationId, MethodChannel.Result result) {
        try {
            String appPackageName = this.activity.getPackageName();
            // Same shape as openAppGallery, but with the market scheme and its own store package.
            Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + appPackageName));
            boolean opened = false;
            // This follows the same order as openAppGallery: the store app first, then the web
            // page.
            for (ResolveInfo info : this.activity.getPackageManager().queryIntentActivities(intent, 0)) {
                String packageName = info.activityInfo.applicationInfo.packageName;
                if (packageName.equals("com.android.vending")) {
                    ComponentName componentName = new ComponentName(packageName, info.activityInfo.name);
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED | Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    intent.setComponent(componentName);
                    this.activity.startActivity(intent);
                    result.success("market://details?id=" + appPackageName);
                    opened = true;
                    break;
                }
            }
            if (!opened) {
                // The fallback page is keyed by the applicationId argument, while the store-app
                // path above is keyed by this app's package name.
                this.activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("http://play.google.com/store/apps/details?id=" + applicationId)));
                result.success("http://play.google.com/store/apps/details?id=" + applicationId);
            }
        } catch (Exception e) {
            result.error("0", "Error while openGooglePlay(), cannot open!", null);
        }
    }
}
