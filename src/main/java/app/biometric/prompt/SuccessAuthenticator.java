/*
 * Treats a successful biometric authentication as the entire result: it ignores the crypto object
 * and the payload, reports success, and removes the lifecycle listener. Errors and cancellations
 * are handled by the base class.
 */
package app.biometric.prompt;

import androidx.biometric.BiometricPrompt;
import androidx.fragment.app.FragmentActivity;

import app.security.biometric.callback.ResultCallback;
import app.biometric.result.ResultMaps;

import java.security.Signature;

public class SuccessAuthenticator extends BiometricAuthenticator {

  public SuccessAuthenticator(FragmentActivity activity,
                              String promptTitle,
                              String promptSubtitle,
                              String negativeButtonText,
                              Signature signature,
                              String payload,
                              ResultCallback callback) {
    super(activity, promptTitle, promptSubtitle, negativeButtonText, signature, payload, callback);
  }

  @Override
  protected void handleResult(BiometricPrompt.AuthenticationResult result) {
    // A null payload makes successResult leave out the payLoad key, so the map holds only
    // authorizationStatus set to success.
    callback.onSuccess(ResultMaps.successResult(null));
    unregisterLifecycle();
  }

}
