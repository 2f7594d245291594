/*
 * Signs a string with the private key stored under an alias in the Android key store, using
 * SHA-256 with RSA, and returns the signature as single-line Base64. The key store is loaded again
 * on every call.
 */
package keystore.signing;

import android.util.Base64;

import java.io.IOException;
import java.security.InvalidKeyException;
import java.security.KeyStore;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.security.PrivateKey;
import java.security.Signature;
import java.security.SignatureException;
import java.security.UnrecoverableKeyException;
import java.security.cert.CertificateException;

public class KeyStoreSigner {
    public static String sign(String name, String data) throws KeyStoreException, CertificateException, NoSuchAlgorithmException, IOException, UnrecoverableKeyException, InvalidKeyException, SignatureException {
        final KeyStore keystore = KeyStore.getInstance("AndroidKeyStore");
        keystore.load(null);
        // No password is used for Android key store keys; if nothing is stored under the alias,
        // this yields null and initSign then throws.
        final PrivateKey pvtKey = (PrivateKey) keystore.getKey(name, null);
        final Signature signer = Signature.getInstance("SHA256withRSA");
        signer.initSign(pvtKey);
        // The platform default charset is used, as in the verifier, so both hash the same bytes.
        signer.update(data.getBytes());
        final byte[] signature = signer.sign();
        // NO_WRAP keeps line breaks out of the output, so the verifier's NO_WRAP decode reads it
        // back as one string.
        return Base64.encodeToString(signature, Base64.NO_WRAP);
    }
}
