/*
 * Checks a Base64 signature over a string against the public key of the certificate stored under
 * an alias in the Android key store. It uses SHA-256 with RSA to match the signer and returns true
 * only for a valid signature.
 */
package keystore.verification;

import android.util.Base64;

import java.io.IOException;
import java.security.InvalidKeyException;
import java.security.KeyStore;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.security.PublicKey;
import java.security.Signature;
import java.security.SignatureException;
import java.security.cert.CertificateException;

public class KeyStoreVerifier {
    public static boolean verify(String name, String data, String signature) throws KeyStoreException, CertificateException, NoSuchAlgorithmException, IOException, InvalidKeyException, SignatureException {
        final KeyStore keystore = KeyStore.getInstance("AndroidKeyStore");
        keystore.load(null);

        // If no certificate is stored under the alias, getCertificate returns null and this line
        // throws a NullPointerException.
        final PublicKey publicKey = keystore.getCertificate(name).getPublicKey();
        final Signature verifier = Signature.getInstance("SHA256withRSA");
        verifier.initVerify(publicKey);
        verifier.update(data.getBytes());
        // The decode mirrors the signer's NO_WRAP encoding, and malformed Base64 makes decode
        // throw IllegalArgumentException.
        return verifier.verify(Base64.decode(signature, Base64.NO_WRAP));
    }
}
