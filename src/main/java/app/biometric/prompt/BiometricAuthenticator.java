/*
 * Shows a BiometricPrompt tied to a Signature and reports the outcome to a ResultCallback as
 * string maps built by ResultMaps. The constructor builds both the prompt and its PromptInfo, and
 * startIfAvailable is the entry point: it asks BiometricManager whether authentication is possible
 * and then either starts the prompt or reports an error. Prompt callbacks run on the main thread
 * through MainThreadExecutor. A success goes to the subclass's handleResult, while errors go to
 * handleError, which turns error codes into cancel or error maps. The object registers itself for
 * application-wide activity lifecycle callbacks when the prompt starts, and it unregisters after
 * an error, when any activity pauses, or when a subclass calls unregisterLifecycle.
 */
package app.biometric.prompt;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import androidx.annotation.NonNull;
import androidx.biometric.BiometricManager;
import androidx.biometric.BiometricPrompt;
import androidx.fragment.app.FragmentActivity;

import app.security.biometric.callback.ResultCallback;
import app.biometric.result.ResultMaps;

import java.security.Signature;
import java.util.concurrent.Executor;

public abstract class BiometricAuthenticator extends BiometricPrompt.AuthenticationCallback implements Application.ActivityLifecycleCallbacks {

  final FragmentActivity activity;
  final ResultCallback callback;
  final MainThreadExecutor executor;
  final BiometricManager biometricManager;
  final BiometricPrompt prompt;
  final BiometricPrompt.PromptInfo promptInfo;

  /**
   * Wrapped in a CryptoObject when authentication starts, so a successful prompt hands this
   * Signature back through the result for use.
   */
  private Signature signature;
  /**
   * Data that subclasses act on after success; SigningAuthenticator signs its bytes.
   */
  protected String payload;

  public BiometricAuthenticator(FragmentActivity activity,
                                String promptTitle,
                                String promptSubtitle,
                                String negativeButtonText,
                                Signature signature,
                                String payload,
                                ResultCallback callback) {
    this.activity = activity;
    this.signature = signature;
    this.payload = payload;
    this.callback = callback;
    this.executor = new MainThreadExecutor();
    this.biometricManager = BiometricManager.from(activity);
    BiometricPrompt.PromptInfo.Builder builder = new BiometricPrompt.PromptInfo.Builder();
    builder.setTitle(promptTitle);
    builder.setDescription(promptSubtitle);
    builder.setNegativeButtonText(negativeButtonText);
    // This object is passed as the AuthenticationCallback, so the overrides below receive the
    // prompt's outcomes, dispatched through executor onto the main thread.
    this.prompt = new BiometricPrompt(activity, executor, this);
    this.promptInfo = builder.build();
  }

  /**
   * Implementations turn a successful authentication into a callback result and must call
   * unregisterLifecycle themselves, because onAuthenticationSucceeded does not.
   */
  protected abstract void handleResult(BiometricPrompt.AuthenticationResult result);

  protected void startAuthentication() {
    // Registers with the whole Application, so a pause of any of its activities, not only this
    // one, triggers onActivityPaused.
    activity.getApplication().registerActivityLifecycleCallbacks(this);
    prompt.authenticate(promptInfo, new BiometricPrompt.CryptoObject(signature));
  }

  protected void unregisterLifecycle() {
    activity.getApplication().unregisterActivityLifecycleCallbacks(this);
  }

  @Override
  public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
  }

  @Override
  public void onActivityStarted(Activity activity) {
  }

  @Override
  public void onActivityResumed(Activity activity) {
  }

  @Override
  public void onActivityPaused(Activity activity) {
    // A pause only removes the lifecycle listener and leaves the prompt as it is; another
    // startAuthentication is needed to register again.
    unregisterLifecycle();
  }

  @Override
  public void onActivityStopped(Activity activity) {
  }

  @Override
  public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
  }

  @Override
  public void onActivityDestroyed(Activity activity) {
  }

  @Override
  public void onAuthenticationError(int errorCode, CharSequence errString) {
    super.onAuthenticationError(errorCode, errString);
    // Converted to String so that the default branch of handleError can pass the platform's own
    // message as the error payload.
    handleError(errorCode, errString.toString());
  }

  @Override
  public void onAuthenticationSucceeded(@NonNull BiometricPrompt.AuthenticationResult result) {
    super.onAuthenticationSucceeded(result);
    handleResult(result);
  }

  public void startIfAvailable() {
    // Only BIOMETRIC_SUCCESS starts the prompt; every other status is reported via onError without
    // registering for lifecycle callbacks. For example, a device with a sensor but no enrolled
    // fingerprints returns BIOMETRIC_ERROR_NONE_ENROLLED and yields an error map with payLoad "No
    // biometrics enrolled on this device".
    int canAuthenticate = biometricManager.canAuthenticate();
    switch(canAuthenticate) {
      case BiometricManager.BIOMETRIC_SUCCESS:
        startAuthentication();
        break;
      case BiometricManager.BIOMETRIC_ERROR_NONE_ENROLLED:
        callback.onError(ResultMaps.errorResult("No biometrics enrolled on this device"));
        break;
      case BiometricManager.BIOMETRIC_ERROR_NO_HARDWARE:
        callback.onError(ResultMaps.errorResult("No biometrics hardware detected on this device"));
        break;
      case BiometricManager.BIOMETRIC_ERROR_HW_UNAVAILABLE:
        callback.onError(ResultMaps.errorResult("Biometrics hardware unavailable on this device"));
        break;
      default:
        // An unlisted status is reported with its raw integer appended to the message, so an
        // unexpected code can still be seen by the caller.
        callback.onError(ResultMaps.errorResult("Unknown biometrics error: " + canAuthenticate));
        break;
    }
  }

  private void handleError(int errorCode, String errString) {
    // ERROR_CANCELED, ERROR_NEGATIVE_BUTTON and ERROR_USER_CANCELED become cancel maps; every
    // other code, including ones not listed, becomes an error map.
    switch (errorCode) {
      case BiometricPrompt.ERROR_CANCELED:
        callback.onCancel(ResultMaps.cancelResult("Authentication cancelled."));
        break;
      case BiometricPrompt.ERROR_HW_NOT_PRESENT:
        callback.onError(ResultMaps.errorResult("Biometrics is not available on this device."));
        break;
      case BiometricPrompt.ERROR_HW_UNAVAILABLE:
        callback.onError(ResultMaps.errorResult("Biometrics hardware unavailable on this device."));
        break;
      case BiometricPrompt.ERROR_LOCKOUT:
        callback.onError(ResultMaps.errorResult("Too many attempts to use biometrics sensor. Try again in 30 seconds."));
        break;
      case BiometricPrompt.ERROR_LOCKOUT_PERMANENT:
        callback.onError(ResultMaps.errorResult("Lockout occurred too many times. Strong authentication required (PIN/Pattern/Password) to use biometrics again."));
        break;
      case BiometricPrompt.ERROR_NO_BIOMETRICS:
        callback.onError(ResultMaps.errorResult("No Biometrics enrolled on this device."));
        break;
      case BiometricPrompt.ERROR_NO_SPACE:
        callback.onError(ResultMaps.errorResult("No Biometrics enrolled on this device."));
        break;
      case BiometricPrompt.ERROR_NEGATIVE_BUTTON:
        callback.onCancel(ResultMaps.cancelResult("Authentication cancelled by the user clicking cancel button."));
        break;
      case BiometricPrompt.ERROR_USER_CANCELED:
        callback.onCancel(ResultMaps.cancelResult("Authentication cancelled by the user."));
        break;
      default:
        callback.onError(ResultMaps.errorResult(errString));
        break;
    }

    // Runs after every branch, so any error or cancel ends the lifecycle registration made in
    // startAuthentication.
    unregisterLifecycle();
  }

  /**
   * Helper MainThreadExecutor for executing code on Main Thread.
   */
  private static class MainThreadExecutor implements Executor {
    /**
     * Bound to the main looper, so posted commands run on the UI thread whatever thread calls
     * execute; post queues the command and never runs it inline.
     */
    private final Handler handler = new Handler(Looper.getMainLooper());

    @Override
    public void execute(Runnable command) {
      handler.post(command);
    }
  }

}
