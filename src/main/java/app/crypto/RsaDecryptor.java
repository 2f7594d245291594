/*
 * Decodes Base64 text and decrypts it with the RSA private key stored under an alias in the
 * Android Keystore, returning the plaintext as UTF-8. It is the inverse of RsaEncryptor for the
 * same alias.
 */
package app.crypto;

import android.util.Base64;

import java.io.IOException;
import java.security.InvalidKeyException;
import java.security.KeyStore;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.security.PrivateKey;
import java.security.UnrecoverableKeyException;
import java.security.cert.CertificateException;

import javax.crypto.BadPaddingException;
import javax.crypto.Cipher;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.NoSuchPaddingException;

public class RsaDecryptor {

    public static String decryptWithRsa(String alias, String text)
            throws KeyStoreException, CertificateException,
            NoSuchAlgorithmException, IOException, InvalidKeyException,
            BadPaddingException, IllegalBlockSizeException,
            NoSuchPaddingException, UnrecoverableKeyException {

        KeyStore keyStore = KeyStore.getInstance("AndroidKeyStore");
        // The Android Keystore must be loaded with null before any lookup, since it takes no
        // stream or password.
        keyStore.load(null);
        // Keystore private keys take no password, hence null; getKey returns null for an absent
        // alias, which cipher.init then rejects.
        PrivateKey privateKey = (PrivateKey) keyStore
                .getKey(alias, null);

        Cipher cipher = Cipher.getInstance("RSA/ECB/PKCS1Padding");
        cipher.init(Cipher.DECRYPT_MODE, privateKey);

        // NO_WRAP matches the Base64 that RsaEncryptor produces, and mode and padding must match
        // too, or doFinal fails.
        byte[] result = cipher.doFinal(Base64.decode(text, Base64.NO_WRAP));

        return new String(result, "UTF-8");
    }

}
