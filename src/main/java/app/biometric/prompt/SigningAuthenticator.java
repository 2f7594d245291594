/*
 * Signs the payload with the Signature that the biometric prompt unlocked, after a successful
 * authentication. The signature bytes are sent to the callback as a Base64 success map. A missing
 * crypto object or signature, or any exception while signing, is reported as an error map. The
 * lifecycle listener is removed on every path.
 */
package app.biometric.prompt;

import android.util.Base64;

import androidx.biometric.BiometricPrompt;
import androidx.fragment.app.FragmentActivity;

import app.security.biometric.callback.ResultCallback;
import app.biometric.result.ResultMaps;

import java.security.Signature;

public class SigningAuthenticator extends BiometricAuthenticator {

  public SigningAuthenticator(FragmentActivity activity,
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
    try {
      if (result.getCryptoObject() != null && result.getCryptoObject().getSignature() != null) {
        Signature signature = result.getCryptoObject().getSignature();
        // getBytes uses the platform default charset; a null payload throws NullPointerException
        // here, which is caught and reported as "Cannot sign data."
        signature.update(payload.getBytes());

        // sign completes the operation over the bytes passed to update; NO_WRAP keeps the Base64
        // on one line.
        String signatureBase64 = Base64.encodeToString(signature.sign(), Base64.NO_WRAP);
        callback.onSuccess(ResultMaps.successResult(signatureBase64));
      } else {
        callback.onError(ResultMaps.errorResult("Unsignable data."));
      }
    } catch (Exception e) {
      callback.onError(ResultMaps.errorResult("Cannot sign data."));
    }

    // Reached after success, the unsignable branch and a caught exception alike.
    unregisterLifecycle();
  }

}
