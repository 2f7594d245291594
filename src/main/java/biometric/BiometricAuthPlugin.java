/*
 * Serves biometric and key operations to Flutter over a method channel registered through the
 * Registrar API. Key checks and deletion answer at once. EC key generation is handed to
 * CryptoService together with this plugin's CryptoResultReceiver and a random request id, and
 * onResult later matches that id in pendingResults to reply. authenticate runs a prompt that
 * either signs caller data with a named key (strong) or uses a plugin-owned weak key. The
 * authInProgress flag admits one prompt at a time and lets only the first callback reply.
 * Authentication failures go back as success values carrying ResultMaps error or cancel maps, not
 * as channel errors.
 */
package biometric;

import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;

import androidx.fragment.app.FragmentActivity;
import androidx.lifecycle.Lifecycle;

import app.security.biometric.callback.ResultCallback;
import app.biometric.prompt.SigningAuthenticator;
import app.biometric.prompt.SuccessAuthenticator;
import app.biometric.keys.KeyManager;
import app.biometric.result.ResultMaps;
import app.biometric.support.BiometricSupport;
import app.biometric.support.KeyAliasChecker;

import io.flutter.plugin.common.MethodCall;
import io.flutter.plugin.common.MethodChannel;
import io.flutter.plugin.common.PluginRegistry;

import java.io.Serializable;
import java.security.KeyStore;
import java.security.PrivateKey;
import java.security.Signature;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.atomic.AtomicBoolean;

import pl.quarara.ibsflutterbiometricauth.async.CryptoResultReceiver;
import pl.quarara.ibsflutterbiometricauth.async.CryptoService;

public class BiometricAuthPlugin implements MethodChannel.MethodCallHandler, CryptoResultReceiver.ResultCallback {
    /**
     * Alias of the plugin-owned key used by weak authentication; generateWeakKey creates it the
     * first time it is needed.
     */
    private static final String WEAK_KEY_ALIAS = "weakKeyAlias";
    /**
     * Fixed payload handed to SuccessAuthenticator in weak mode, since no caller data is signed
     * there.
     */
    private static final String WEAK_KEY_DATA = "weakKeyData";
    private final PluginRegistry.Registrar registrar;
    /**
     * True from the moment an authentication is admitted until its first callback; compareAndSet
     * makes both the claim and the release atomic.
     */
    private AtomicBoolean authInProgress = new AtomicBoolean(false);
    /**
     * Channel results of key generation requests waiting for CryptoService, keyed by request id;
     * onResult removes an entry when its reply arrives.
     */
    private Map<Long, MethodChannel.Result> pendingResults;
    private CryptoResultReceiver resultReceiver;

    private BiometricAuthPlugin(PluginRegistry.Registrar registrar) {
        this.registrar = registrar;
        this.pendingResults = new HashMap<>();
        // The no-argument Handler uses the looper of the thread running register, so onResult is
        // delivered on that thread; that thread must have a looper.
        this.resultReceiver = new CryptoResultReceiver(new Handler());
        resultReceiver.setCallback(this);
    }

    private void replyKeyAvailable(String keyName, MethodChannel.Result result) {
        result.success(isKeyAvailable(keyName));
    }

    private String getDataToSign(MethodCall call) {
        // Unchecked cast: the call arguments must be a Map. A missing String key yields null
        // rather than an error.
        Map<String, Object> args = (Map<String, Object>) call.arguments;
        return (String) args.get("dataToSign");
    }

    private String getDialogTitle(MethodCall call) {
        // hasArgument separates an absent key from an explicit null: when absent, a fixed default
        // title is used; an explicit null is returned as null.
        if (call.hasArgument("dialogTitle")) {
            return call.argument("dialogTitle");
        }
        return "Autoryzacja";
    }

    private boolean getInvalidateIfNewFingerEnrolled(MethodCall call) {
        Map<String, Object> args = (Map<String, Object>) call.arguments;
        // Unboxing a missing flag throws NullPointerException, so generateECKeyPair calls must
        // send invalidateIfNewFingerEnrolled.
        return (boolean) args.get("invalidateIfNewFingerEnrolled");
    }

    private String getKeyName(MethodCall call) {
        Map<String, Object> args = (Map<String, Object>) call.arguments;
        return (String) args.get("keyName");
    }

    private int getKeySize(MethodCall call) {
        Map<String, Object> args = (Map<String, Object>) call.arguments;
        // Cast from the channel's Integer; a missing keySize throws when unboxed.
        return (int) args.get("keySize");
    }

    private String getLocalizedReason(MethodCall call) {
        if (call.hasArgument("localizedReason")) {
            return call.argument("localizedReason");
        }
        return "Weryfikacja tożsamości";
    }

    private boolean isStrong(MethodCall call) {
        Map<String, Object> args = (Map<String, Object>) call.arguments;
        return (boolean) args.get("strong");
    }

    @Override
    public void onMethodCall(MethodCall call, MethodChannel.Result result) {
        switch (call.method) {
            // Answers synchronously with the boolean from KeyAliasChecker.
            case "isKeyAvailable":
                replyKeyAvailable(getKeyName(call), result);
                break;
            case "authenticate":
                authenticate(call, result);
                break;
            case "generateECKeyPair":
                // Arguments are evaluated before the call, so a missing keySize or flag throws
                // here and no request is started.
                startKeyGeneration(getKeySize(call), getKeyName(call), isAuthorizationRequired(call), getInvalidateIfNewFingerEnrolled(call), result);
                break;
            case "checkBiometryTypes":
                checkBiometryTypes(result);
                break;
            case "deleteECPrivateKey":
                deleteKey(getKeyName(call), result);
                break;
            default:
                result.notImplemented();
        }
    }

    public static void register(PluginRegistry.Registrar registrar) {
        final MethodChannel channel = new MethodChannel(registrar.messenger(), "lib.quarara.pl/ibs_flutter_biometric_auth");
        channel.setMethodCallHandler(new BiometricAuthPlugin(registrar));
    }

    private boolean isKeyAvailable(String keyAlias) {
        return KeyAliasChecker.hasKeyAlias(keyAlias);
    }

    private String getCancelButtonText(MethodCall call) {
        if (call.hasArgument("cancelButton")) {
            return call.argument("cancelButton");
        }
        return "Anuluj";
    }

    private boolean isAuthorizationRequired(MethodCall call) {
        Map<String, Object> args = (Map<String, Object>) call.arguments;
        return (boolean) args.get("authorizationRequired");
    }

    private void startKeyGeneration(int keySize, String keyAlias, boolean authorizationRequired, boolean invalidateIfNewFingerEnrolled, MethodChannel.Result channelResult) {
        // registrar.activity() is null when no activity is attached. The cast assumes the host
        // activity is a FragmentActivity.
        FragmentActivity activity = (FragmentActivity) registrar.activity();
        if (activity == null) {
            channelResult.error("error", "no activity", null);
            return;
        }

        // The upper 64 bits of a random UUID serve as the key that matches the service's reply to
        // this call.
        long requestId = UUID.randomUUID().getMostSignificantBits();
        Bundle bundle = new Bundle();
        Intent intent = new Intent(activity, CryptoService.class);
        // The receiver travels in the bundle so CryptoService can send its result back; onResult
        // reads request_id and result from that reply.
        bundle.putParcelable("crypto_task_service_callback", resultReceiver);
        bundle.putString("key_name", keyAlias);
        bundle.putInt("key_size", keySize);
        bundle.putLong("request_id", requestId);
        bundle.putBoolean("key_auth_required", authorizationRequired);
        bundle.putBoolean("key_invalidate_when_new_finger_enrolled", invalidateIfNewFingerEnrolled);
        intent.putExtras(bundle);
        // Stored before the service starts, so even a reply that arrives at once finds its result.
        pendingResults.put(requestId, channelResult);
        CryptoService.start(activity, intent);
    }

    private void deleteKey(String keyAlias, MethodChannel.Result result) {
        try {
            // Any exception becomes a false reply instead of a channel error; true means the
            // delete call returned normally.
            KeyManager.deleteKey(keyAlias);
            result.success(true);
        } catch (Exception e) {
            result.success(false);
        }
    }

    private void checkBiometryTypes(MethodChannel.Result result) {
        FragmentActivity activity = (FragmentActivity) registrar.activity();
        if (activity == null) {
            result.error("error", "no activity", null);
        } else {
            // Sends back whatever BiometricSupport.availableBiometrics returns; authenticate uses
            // the size of the same list to test for any biometry.
            result.success(BiometricSupport.availableBiometrics(activity));
        }
    }


    private void authenticate(MethodCall call, MethodChannel.Result result) {
        FragmentActivity fragmentActivity = (FragmentActivity) registrar.activity();

        if (fragmentActivity == null) {
            result.success(ResultMaps.errorResult("Activity error. Try again later."));
            return;
        }

        // An empty list ends the call before the busy flag is taken, so nothing needs releasing.
        if (BiometricSupport.availableBiometrics(fragmentActivity).size() == 0) {
            result.success(ResultMaps.errorResult("No biometry on device."));
            return;
        }

        Lifecycle.State currentState = fragmentActivity.getLifecycle().getCurrentState();
        // The prompt is shown only while the activity is resumed. For example, a call arriving
        // while the activity is STARTED gets an error whose message ends in STARTED.
        if (!currentState.isAtLeast(Lifecycle.State.RESUMED)) {
            result.success(ResultMaps.errorResult("Biometrics error. Bad lifecycle. " + fragmentActivity.getLifecycle().getCurrentState().name()));
            return;
        }

        // Claims the single authentication slot. A second call while one runs gets a cancel map
        // and leaves the running prompt untouched.
        boolean authAllowed = authInProgress.compareAndSet(false, true);
        if (!authAllowed) {
            result.success(ResultMaps.cancelResult("Authentication already in progress. Canceling this one."));
            return;
        }

        // API 23 (M) or higher is required; below it, the slot just claimed is released before
        // replying.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            ResultCallback callback = new ResultCallback() {
                @Override
                public void onError(Map<String, String> errorResult) {
                    // Only the callback that flips the flag back replies, so a prompt that reports
                    // more than once cannot answer the channel result twice.
                    if (authInProgress.compareAndSet(true, false)) {
                        result.success(errorResult);
                    }
                }

                @Override
                public void onSuccess(Map<String, String> map) {
                    if (authInProgress.compareAndSet(true, false)) {
                        result.success(map);
                    }
                }

                @Override
                public void onCancel(Map<String, String> map) {
                    if (authInProgress.compareAndSet(true, false)) {
                        result.success(map);
                    }
                }
            };
            boolean strong = isStrong(call);
            String dialogTitle = getDialogTitle(call);
            String dialogReason = getLocalizedReason(call);
            String cancelButton = getCancelButtonText(call);
            // Strong mode signs caller data with the caller's key; weak mode uses the plugin's own
            // key and fixed payload.
            if (strong) {
                String keyAlias = getKeyName(call);
                String dataToSign = getDataToSign(call);
                startSignedAuthentication(fragmentActivity, callback, keyAlias, dataToSign, dialogTitle, dialogReason, cancelButton);
            } else {
                startWeakAuthentication(fragmentActivity, callback, dialogTitle, dialogReason, cancelButton);
            }
        } else {
            authInProgress.compareAndSet(true, false);
            result.success(ResultMaps.errorResult("API Version not supported, min. 23, current: " + Build.VERSION.SDK_INT));
        }
    }

    private void startSignedAuthentication(FragmentActivity fragmentActivity, ResultCallback callback, String keyAlias, String dataToSign, String dialogTitle, String dialogReason, String cancelButton) {
        // initSignature returns null on any failure, for example when no key exists under the
        // alias. The error goes through the callback so the busy flag is released.
        Signature signature = initSignature(keyAlias);

        if (signature == null) {
            callback.onError(ResultMaps.errorResult("Biometrics error. Try re-enable biometrics setting in app."));
            return;
        }

        new SigningAuthenticator(fragmentActivity, dialogTitle, dialogReason, cancelButton, signature, dataToSign, callback).startIfAvailable();
    }

    private void startWeakAuthentication(FragmentActivity fragmentActivity, ResultCallback callback, String dialogTitle, String dialogReason, String cancelButton) {
        // Short-circuits: the weak key is generated only when its alias is missing. If generation
        // fails, the error callback releases the busy flag.
        if (isKeyAvailable(WEAK_KEY_ALIAS) || generateWeakKey()) {
            Signature signature = initSignature(WEAK_KEY_ALIAS);
            if (signature == null) {
                callback.onError(ResultMaps.errorResult("Sorry, biometrics error. Please try again later."));
                return;
            }
            new SuccessAuthenticator(fragmentActivity, dialogTitle, dialogReason, cancelButton, signature, WEAK_KEY_DATA, callback).startIfAvailable();
        } else {
            callback.onError(ResultMaps.errorResult("Sorry, biometrics error. Cannot authenticate"));
        }
    }

    /**
     * Generates the weak key used for authentication without signing; returns whether a key was produced.
     */
    private boolean generateWeakKey() {
        try {
            return KeyManager.generateKey(256, WEAK_KEY_ALIAS, false, false) != null;
        } catch (Exception ignored) {
            return false;
        }
    }

    private Signature initSignature(String keyAlias) {
        try {
            KeyStore keyStore = KeyStore.getInstance("AndroidKeyStore");
            // load(null) must run before keys can be read from AndroidKeyStore, which takes no
            // input stream.
            keyStore.load(null);

            // A missing alias makes getKey return null and initSign throw, which ends in the null
            // return below.
            PrivateKey privateKey = (PrivateKey) keyStore.getKey(keyAlias, null);
            // SHA256withECDSA needs an EC private key; any other key type fails in initSign and
            // also yields null.
            Signature signature = Signature.getInstance("SHA256withECDSA");
            signature.initSign(privateKey);
            return signature;

        } catch (Exception e) {
            return null;
        }
    }

    @Override
    public void onResult(int resultCode, Bundle resultData) {
        // A reply with an unknown or already answered id finds nothing in pendingResults and is
        // dropped.
        long requestId = resultData.getLong("request_id");
        Serializable resultValue = resultData.getSerializable("result");
        MethodChannel.Result result = pendingResults.remove(requestId);
        if (result != null) {
            result.success(resultValue);
        }
    }
}
