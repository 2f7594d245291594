/*
 * A Robolectric shadow for BiometricPrompt that wraps the caller's callback. Errors and failures
 * are forwarded unchanged. A success is rebuilt around the CryptoObject that was passed to
 * authenticate, so a plug-in that signs with the result's crypto object gets the one it supplied.
 */
package host;

import android.hardware.biometrics.BiometricPrompt;
import android.os.CancellationSignal;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowBiometricPrompt;

import java.util.concurrent.Executor;

/**
 * The user's finger: Robolectric's prompt, except that a success hands back the CryptoObject given
 * to authenticate, as a real sensor does.
 */
@Implements(BiometricPrompt.class)
public class HostBiometricPrompt extends ShadowBiometricPrompt {

    @Implementation
    @Override
    protected void authenticate(final BiometricPrompt.CryptoObject crypto, CancellationSignal cancel, Executor executor,
                                final BiometricPrompt.AuthenticationCallback callback) {
        // The parent shadow still records the session, so the host's fingerprint and
        // fingerprint-error steps complete it through this wrapper.
        super.authenticate(crypto, cancel, executor, new BiometricPrompt.AuthenticationCallback() {
            @Override
            public void onAuthenticationError(int errorCode, CharSequence errString) {
                callback.onAuthenticationError(errorCode, errString);
            }

            @Override
            public void onAuthenticationFailed() {
                callback.onAuthenticationFailed();
            }

            @Override
            public void onAuthenticationSucceeded(BiometricPrompt.AuthenticationResult result) {
                // The authentication type is kept from the shadow's result; a prompt started
                // without a CryptoObject gets a result carrying null.
                callback.onAuthenticationSucceeded(new BiometricPrompt.AuthenticationResult(crypto, result.getAuthenticationType()));
            }
        });
    }
}
