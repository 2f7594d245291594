/*
 * One object stands in for the Flutter engine and the device. Plug-ins register channel handlers
 * with it as BinaryMessenger, view factories as PlatformViewRegistry, and permission and
 * activity-result listeners as ActivityPluginBinding. The constructor builds a FragmentActivity,
 * registers two plug-ins through a Registrar and attaches the rest as FlutterPlugins. step turns
 * one script line into either a method call or a change to the simulated device, and every step
 * ends with idle, which drains the main looper and prints the activities started. All output goes
 * through print, which also keeps it in lines so tests and CameraFeed can search it.
 */
package host;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.hardware.biometrics.BiometricManager;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.os.SystemClock;

import androidx.fragment.app.FragmentActivity;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONTokener;
import org.robolectric.Robolectric;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowBiometricManager;
import org.robolectric.shadows.ShadowBiometricPrompt;
import org.robolectric.shadows.ShadowBitmapFactory;

import java.io.File;
import java.io.PrintStream;
import java.security.Security;
import java.time.Duration;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.StringJoiner;
import java.util.TreeMap;

import androidkeystore.AndroidKeyStoreProvider;
import io.flutter.embedding.engine.plugins.FlutterPlugin;
import io.flutter.embedding.engine.plugins.activity.ActivityAware;
import io.flutter.embedding.engine.plugins.activity.ActivityPluginBinding;
import io.flutter.plugin.common.BinaryMessenger;
import io.flutter.plugin.common.MethodCall;
import io.flutter.plugin.common.MethodChannel;
import io.flutter.plugin.common.PluginRegistry;
import io.flutter.plugin.platform.PlatformViewFactory;
import io.flutter.plugin.platform.PlatformViewRegistry;

/**
 * Plays Flutter and the device for the seven plug-ins, under Robolectric: it registers them as
 * Flutter does, sends Dart's method calls, stands for the user and the hardware, and prints every
 * reply, every call the plug-ins send to Dart and every activity the app starts.
 */
public class Host implements BinaryMessenger, PlatformViewRegistry, ActivityPluginBinding {

    public final FragmentActivity activity;
    final PrintStream out;
    /**
     * Every printed line, in order. It is never cleared, so searches start from a saved index or
     * take the last match.
     */
    final List<String> lines = new ArrayList<>();
    /**
     * One handler per channel name; registering again replaces the earlier handler.
     */
    private final Map<String, MethodChannel.MethodCallHandler> handlers = new HashMap<>();
    final Map<String, PlatformViewFactory> viewFactories = new HashMap<>();
    private final List<PluginRegistry.RequestPermissionsResultListener> permissionListeners = new ArrayList<>();
    private final List<PluginRegistry.ActivityResultListener> activityResultListeners = new ArrayList<>();
    /**
     * The requests already answered, compared by identity, so a second grant, deny or
     * activity-result step cannot answer the same request again.
     */
    private ShadowActivity.PermissionsRequest answeredPermissions;
    private ShadowActivity.IntentSenderRequest answeredIntentSender;
    /**
     * Set by a view step; a camera step needs an earlier view step.
     */
    private CameraFeed camera;
    /**
     * These five are attached through the FlutterPluginBinding; the constructor and the rotate
     * step cast each one to ActivityAware.
     */
    private final FlutterPlugin[] plugins = {new app.service.qrreader.QrReaderPlugin(), new app.settings.AppSettingsPlugin(),
            new app.service.detector.DetectorPlugin(), new app.geolocator.GeolocatorPlugin(), new apprate.AppRatePlugin()};
    /** The last string a call returned, put in place of $last in a call's arguments. */
    private String lastString;
    /** Where the script's image files are looked up first. */
    File scriptDir = new File(".");

    public Host(PrintStream out) {
        this.out = out;
        // setup takes the activity through create, start and resume, so plug-ins see a running
        // activity.
        activity = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        // as on a device, a file that is not an image decodes to null
        ShadowBitmapFactory.setAllowInvalidImageData(false);
        // Android installs its keystore provider at process start.
        Security.removeProvider(AndroidKeyStoreProvider.NAME);
        // addProvider does not install a provider when one with the same name is present, so
        // removing first makes this new instance the one installed.
        Security.addProvider(new AndroidKeyStoreProvider());
        PluginRegistry.Registrar registrar = new PluginRegistry.Registrar() {
            @Override
            public Activity activity() {
                return activity;
            }

            @Override
            public BinaryMessenger messenger() {
                return Host.this;
            }
        };
        // These two plug-ins are registered through the static register entry point with the
        // Registrar, not as FlutterPlugins.
        biometric.BiometricAuthPlugin.register(registrar);
        app.flutter.secure_keys.SecureKeysPlugin.register(registrar);
        // The host itself is passed as both binding arguments.
        FlutterPlugin.FlutterPluginBinding pluginBinding = new FlutterPlugin.FlutterPluginBinding(this, this);
        for (FlutterPlugin plugin : plugins) {
            plugin.onAttachedToEngine(pluginBinding);
            ((ActivityAware) plugin).onAttachedToActivity(this);
        }
        // Runs whatever the plug-ins posted to the main looper while attaching.
        idle();
    }

    /** A reply to one method call; printed when it comes. */
    public final class Reply implements MethodChannel.Result {
        /**
         * Formed as "channel method -> "; every printed state of this reply starts with it.
         */
        final String prefix;
        public String kind;
        public Object value;
        /**
         * Set by call when the reply is still unanswered after idling. A late answer is then
         * printed when it arrives, so a pending call prints two lines: "no reply yet", then the
         * result.
         */
        boolean late;

        Reply(String channel, String method) {
            prefix = channel + " " + method + " -> ";
        }

        @Override
        public void success(Object result) {
            answer("success", result);
        }

        @Override
        public void error(String errorCode, String errorMessage, Object errorDetails) {
            // Code and message are joined with a space, and the details are dropped, e.g. "error 7
            // Too many".
            answer("error", errorCode + " " + errorMessage);
        }

        @Override
        public void notImplemented() {
            answer("notImplemented", null);
        }

        private void answer(String kind, Object value) {
            // A reply can be answered only once; a second success, error or notImplemented throws.
            if (this.kind != null) {
                throw new IllegalStateException("Reply already submitted");
            }
            this.kind = kind;
            this.value = value;
            if (late) {
                print(toString());
            }
        }

        @Override
        public String toString() {
            if (kind == null) {
                return prefix + "no reply yet";
            }
            // Only success values go through format, so strings are quoted: "ch m -> success
            // \"abc\"". Error and notImplemented values are printed raw: "ch m -> error 1 msg",
            // "ch m -> notImplemented".
            return prefix + kind + ("success".equals(kind) ? " " + format(value) : value == null ? "" : " " + value);
        }
    }

    public Reply call(String channel, String method, Object arguments) {
        Reply reply = new Reply(channel, method);
        MethodChannel.MethodCallHandler handler = handlers.get(channel);
        if (handler == null) {
            // A channel with no handler is answered notImplemented at once.
            reply.notImplemented();
        } else {
            handler.onMethodCall(new MethodCall(method, arguments), reply);
        }
        // Idling before printing lets a handler that answers through a posted task still count as
        // an immediate reply.
        idle();
        print(reply.toString());
        reply.late = reply.kind == null;
        // Only string successes update lastString; any other result leaves the previous string for
        // $last.
        if (reply.value instanceof String && "success".equals(reply.kind)) {
            lastString = (String) reply.value;
        }
        return reply;
    }

    /** Runs one script line: a call, or a device step. */
    public void step(String line) throws Exception {
        // The limit of 4 keeps the JSON argument whole even if it contains spaces: "call ch m
        // {\"a\": 1}" gives call, ch, m and {"a": 1}.
        String[] words = line.trim().split("\\s+", 4);
        switch (words[0]) {
            case "call":
                // $last becomes the JSON string literal of the last string result, e.g. abc
                // becomes "abc" with quotes and backslashes escaped, or the literal null if no
                // string has come back yet. A call with no argument sends null.
                String json = words.length > 3 ? words[3].replace("$last", format(lastString)) : "null";
                call(words[1], words[2], decode(new JSONTokener(json).nextValue()));
                // return, not break, because call has already idled.
                return;
            case "grant":
            case "deny":
                answerPermissions("grant".equals(words[0]));
                break;
            case "fingerprint":
                ShadowBiometricPrompt.authenticateCurrentSessionSuccessfully();
                break;
            case "fingerprint-error":
                // The error code comes from the script and the message is "error" followed by that
                // code.
                ShadowBiometricPrompt.authenticateCurrentSessionWithError(Integer.parseInt(words[1]), "error " + words[1]);
                break;
            case "biometrics":
                boolean on = "on".equals(words[1]);
                // Both the biometric manager and the fingerprint system feature are switched
                // together, so a plug-in checking either sees the same hardware.
                ShadowBiometricManager biometricManager = Shadow.extract(activity.getSystemService(BiometricManager.class));
                biometricManager.setCanAuthenticate(on);
                shadowOf(activity.getPackageManager()).setSystemFeature(PackageManager.FEATURE_FINGERPRINT, on);
                break;
            case "location-service":
                shadowOf(locationManager()).setLocationEnabled("on".equals(words[1]));
                break;
            case "location":
                simulateLocation(Double.parseDouble(words[1]), Double.parseDouble(words[2]), Float.parseFloat(words[3]));
                break;
            case "rotate":
                // Flutter detaches the plug-ins, then hands them a new binding, without the old listeners
                for (FlutterPlugin plugin : plugins) {
                    ((ActivityAware) plugin).onDetachedFromActivityForConfigChanges();
                }
                // With the old listeners gone, a plug-in that does not re-add its listeners on
                // reattach gets no grant, deny or activity-result answers.
                permissionListeners.clear();
                activityResultListeners.clear();
                for (FlutterPlugin plugin : plugins) {
                    ((ActivityAware) plugin).onReattachedToActivityForConfigChanges(this);
                }
                break;
            case "activity-result":
                answerActivityResult("OK".equals(words[1]) ? Activity.RESULT_OK : Activity.RESULT_CANCELED);
                break;
            case "install":
                install(words[1]);
                break;
            case "view":
                // Replaces any earlier feed; later camera steps use this view.
                camera = new CameraFeed(this, Integer.parseInt(words[1]));
                break;
            case "camera":
                camera.show(words[1]);
                break;
            case "wait":
                // Advances the main looper's clock by the given milliseconds and runs the delayed
                // tasks that fall due.
                shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(Long.parseLong(words[1])));
                break;
            default:
                throw new IllegalArgumentException("unknown step: " + line);
        }
        // Flushes what the device step caused, such as listener callbacks and started activities.
        idle();
    }

    /** The device's next fix, delivered when the main looper next runs. */
    void simulateLocation(double latitude, double longitude, float accuracy) {
        Location location = new Location(LocationManager.GPS_PROVIDER);
        location.setLatitude(latitude);
        location.setLongitude(longitude);
        location.setAccuracy(accuracy);
        // Both the wall-clock time and the elapsed-realtime stamp are set to now, so the fix is
        // current in either time base.
        location.setTime(System.currentTimeMillis());
        location.setElapsedRealtimeNanos(SystemClock.elapsedRealtimeNanos());
        shadowOf(locationManager()).simulateLocation(location);
    }

    private LocationManager locationManager() {
        return (LocationManager) activity.getSystemService(Context.LOCATION_SERVICE);
    }

    private void answerPermissions(boolean granted) {
        // Only the activity's most recent permission request can be answered.
        ShadowActivity.PermissionsRequest request = shadowOf(activity).getLastRequestedPermission();
        if (request == null || request == answeredPermissions) {
            throw new IllegalStateException("no open permission request");
        }
        answeredPermissions = request;
        // Every permission in the request gets the same result.
        int[] results = new int[request.requestedPermissions.length];
        for (int i = 0; i < results.length; i++) {
            results[i] = granted ? PackageManager.PERMISSION_GRANTED : PackageManager.PERMISSION_DENIED;
        }
        if (granted) {
            // The grant or denial is also recorded on the application, so later permission checks
            // agree with what the listeners were told.
            shadowOf(activity.getApplication()).grantPermissions(request.requestedPermissions);
        } else {
            shadowOf(activity.getApplication()).denyPermissions(request.requestedPermissions);
        }
        // The listeners are iterated over a copy, so one can remove itself during the callback.
        for (PluginRegistry.RequestPermissionsResultListener listener : new ArrayList<>(permissionListeners)) {
            listener.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, results);
        }
    }

    private void answerActivityResult(int resultCode) {
        int requestCode;
        // An unanswered IntentSender request takes precedence; otherwise the next activity started
        // for a result is taken from the activity's queue.
        ShadowActivity.IntentSenderRequest senderRequest = shadowOf(activity).getLastIntentSenderRequest();
        if (senderRequest != null && senderRequest != answeredIntentSender) {
            answeredIntentSender = senderRequest;
            requestCode = senderRequest.requestCode;
        } else {
            ShadowActivity.IntentForResult forResult = shadowOf(activity).getNextStartedActivityForResult();
            if (forResult == null) {
                throw new IllegalStateException("no activity started for result");
            }
            requestCode = forResult.requestCode;
        }
        for (PluginRegistry.ActivityResultListener listener : new ArrayList<>(activityResultListeners)) {
            // Every listener gets the request code with null data; listeners decide for themselves
            // whether the code is theirs.
            listener.onActivityResult(requestCode, resultCode, null);
        }
    }

    private void install(String packageName) {
        PackageInfo info = new PackageInfo();
        info.packageName = packageName;
        info.applicationInfo = new ApplicationInfo();
        info.applicationInfo.packageName = packageName;
        // Makes the package visible to package-manager lookups, such as the Play services check in
        // HostGoogleApiAvailability.
        shadowOf(activity.getPackageManager()).installPackage(info);
        // Only these two package names get a store activity, with the market or appmarket scheme
        // respectively.
        String scheme = "com.android.vending".equals(packageName) ? "market"
                : "com.huawei.appmarket".equals(packageName) ? "appmarket" : null;
        if (scheme != null) {
            ComponentName store = new ComponentName(packageName, packageName + ".StoreActivity");
            shadowOf(activity.getPackageManager()).addActivityIfNotPresent(store);
            IntentFilter filter = new IntentFilter(Intent.ACTION_VIEW);
            filter.addDataScheme(scheme);
            // The VIEW filter on the scheme lets an intent with a market or appmarket link resolve
            // to the installed store.
            shadowOf(activity.getPackageManager()).addIntentFilterForActivity(store, filter);
        }
    }

    /** Runs the main looper, and what it posts, until nothing is left to run now. */
    void idle() {
        shadowOf(Looper.getMainLooper()).idle();
        Intent started;
        // Each started intent is removed as it is read, so it is printed once only.
        while ((started = shadowOf(activity.getApplication()).getNextStartedActivity()) != null) {
            // the permission dialog is answered by the grant and deny steps
            if (!PackageManager.ACTION_REQUEST_PERMISSIONS.equals(started.getAction())) print("started " + started.getAction() + " " + started.getData()
                    + (started.getComponent() == null ? "" : " " + started.getComponent().flattenToShortString()));
        }
    }

    void print(String line) {
        lines.add(line);
        out.println(line);
    }

    /** The last line printed that starts with the prefix, or null. */
    public String last(String prefix) {
        // Searches from the end, so the newest matching line wins.
        for (int i = lines.size() - 1; i >= 0; i--) {
            if (lines.get(i).startsWith(prefix)) {
                return lines.get(i);
            }
        }
        return null;
    }

    /** JSON as Flutter's codec delivers it: Map, List, Integer, Long, Double, Boolean, String, null. */
    static Object decode(Object json) throws JSONException {
        if (json instanceof JSONObject) {
            Map<String, Object> map = new HashMap<>();
            JSONObject object = (JSONObject) json;
            for (Iterator<String> keys = object.keys(); keys.hasNext(); ) {
                String key = keys.next();
                map.put(key, decode(object.get(key)));
            }
            return map;
        }
        if (json instanceof JSONArray) {
            List<Object> list = new ArrayList<>();
            for (int i = 0; i < ((JSONArray) json).length(); i++) {
                list.add(decode(((JSONArray) json).get(i)));
            }
            return list;
        }
        return json == JSONObject.NULL ? null : json;
    }

    static String format(Object value) {
        if (value instanceof String) {
            // Backslashes are escaped before quotes; the other order would double the backslashes
            // added for the quotes.
            return "\"" + ((String) value).replace("\\", "\\\\").replace("\"", "\\\"") + "\"";
        }
        if (value instanceof Map) {
            StringJoiner joiner = new StringJoiner(", ", "{", "}");
            // A TreeMap sorts the keys, so output does not depend on hash order; the keys must be
            // mutually comparable. Keys print unquoted, e.g. {b: 1, a: "x"} prints as {a: "x", b:
            // 1}.
            for (Map.Entry<?, ?> entry : new TreeMap<>((Map<?, ?>) value).entrySet()) {
                joiner.add(entry.getKey() + ": " + format(entry.getValue()));
            }
            return joiner.toString();
        }
        if (value instanceof List) {
            StringJoiner joiner = new StringJoiner(", ", "[", "]");
            for (Object item : (List<?>) value) {
                joiner.add(format(item));
            }
            return joiner.toString();
        }
        // Numbers and booleans print as Java prints them, and null prints as null.
        return String.valueOf(value);
    }

    // BinaryMessenger: Dart's side of every channel.

    @Override
    public void setMessageHandler(String channel, MethodChannel.MethodCallHandler handler) {
        // A null handler unregisters the channel, so later calls on it get notImplemented.
        if (handler == null) {
            handlers.remove(channel);
        } else {
            handlers.put(channel, handler);
        }
    }

    @Override
    public void send(String channel, MethodCall call, MethodChannel.Result reply) {
        // A call to Dart is printed as "channel method <- args" and its reply is never answered.
        print(channel + " " + call.method + " <- " + format(call.arguments));
    }

    // PlatformViewRegistry

    @Override
    public boolean registerViewFactory(String viewTypeId, PlatformViewFactory factory) {
        // Returns false when the id already had a factory; the new factory replaces it anyway.
        return viewFactories.put(viewTypeId, factory) == null;
    }

    // ActivityPluginBinding

    @Override
    public Activity getActivity() {
        return activity;
    }

    @Override
    public void addRequestPermissionsResultListener(PluginRegistry.RequestPermissionsResultListener listener) {
        permissionListeners.add(listener);
    }

    @Override
    public void removeRequestPermissionsResultListener(PluginRegistry.RequestPermissionsResultListener listener) {
        permissionListeners.remove(listener);
    }

    @Override
    public void addActivityResultListener(PluginRegistry.ActivityResultListener listener) {
        activityResultListeners.add(listener);
    }
}
