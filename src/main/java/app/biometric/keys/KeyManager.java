/*
 * Creates an elliptic-curve signing key pair in the Android Keystore under a given alias and
 * returns the public key, and removes an entry by alias from the same store. The two static
 * methods share no state: each gets the AndroidKeyStore provider on its own. generateKey targets
 * API level M, and it sets the enrollment-invalidation flag only when running on N or later. The
 * returned public key is a single-line Base64 string that callers can store or send elsewhere.
 */
package app.biometric.keys;

import android.annotation.TargetApi;
import android.os.Build;
import android.security.keystore.KeyGenParameterSpec;
import android.security.keystore.KeyProperties;
import android.util.Base64;

import java.io.IOException;
import java.security.InvalidAlgorithmParameterException;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.KeyStore;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.security.NoSuchProviderException;
import java.security.cert.CertificateException;
import java.security.spec.ECGenParameterSpec;
import java.util.Calendar;

import javax.security.auth.x500.X500Principal;

public class KeyManager {

    @TargetApi(Build.VERSION_CODES.M)
    public static String generateKey(int keySize, String alias, boolean requireBiometricAuthentication, boolean invalidateByBiometricEnrollment)
            throws InvalidAlgorithmParameterException, NoSuchProviderException, NoSuchAlgorithmException {
        // The self-signed certificate attached to the key is valid from the moment of generation
        // until exactly one calendar year later, because end is a second "now" advanced by one
        // YEAR field.
        Calendar start = Calendar.getInstance();
        Calendar end = Calendar.getInstance();
        end.add(Calendar.YEAR, 1);

        KeyGenParameterSpec.Builder builder = new KeyGenParameterSpec
                .Builder(alias, KeyProperties.PURPOSE_SIGN | KeyProperties.PURPOSE_VERIFY);

        // setInvalidatedByBiometricEnrollment exists only from API N, so on M the
        // invalidateByBiometricEnrollment argument is ignored and the flag is never set.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            builder.setInvalidatedByBiometricEnrollment(invalidateByBiometricEnrollment);
        }
        KeyPairGenerator keyGen = KeyPairGenerator.getInstance(KeyProperties.KEY_ALGORITHM_EC,
                "AndroidKeyStore");

        // The key may only be used with SHA-256 or SHA-512 digests for signing and verifying; when
        // requireBiometricAuthentication is true, each use of the private key needs the user to
        // authenticate first.
        keyGen.initialize(builder
                .setDigests(KeyProperties.DIGEST_SHA256, KeyProperties.DIGEST_SHA512)
                .setKeySize(keySize)
                .setAlgorithmParameterSpec(new ECGenParameterSpec("secp256r1"))
                .setUserAuthenticationRequired(requireBiometricAuthentication)
                .setBlockModes(KeyProperties.BLOCK_MODE_ECB)
                .setCertificateSubject(new X500Principal("CN=secure-keys.example, O=secure-keys.example"))
                .setCertificateNotBefore(start.getTime())
                .setCertificateNotAfter(end.getTime())
                .build());

        KeyPair pair = keyGen.generateKeyPair();
        // The private key never leaves the keystore; only the public key's standard encoded form
        // is returned, Base64 with NO_WRAP so the string has no line breaks.
        return Base64.encodeToString(pair.getPublic().getEncoded(), Base64.NO_WRAP);
    }

    @TargetApi(Build.VERSION_CODES.M)
    public static void deleteKey(String alias) throws
            KeyStoreException, CertificateException, NoSuchAlgorithmException, IOException {
        KeyStore keyStore = KeyStore.getInstance("AndroidKeyStore");
        // A KeyStore must be loaded before any query, and the AndroidKeyStore takes a null
        // parameter here because it has no stream or password to read.
        keyStore.load(null);

        // Deleting an unknown alias is treated as a caller error and raises
        // IllegalArgumentException instead of doing nothing.
        if (!keyStore.containsAlias(alias)) {
            throw new IllegalArgumentException("Key alias " + alias + " does not exist and cannot be deleted.");
        } else {
            keyStore.deleteEntry(alias);
        }
    }

}
