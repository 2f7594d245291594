/*
 * Encrypts a string with the public key from the certificate stored under an alias in the Android
 * Keystore and returns it as single-line Base64.
 */
package app.crypto;

import android.util.Base64;

import java.io.IOException;
import java.security.InvalidKeyException;
import java.security.KeyStore;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.security.PublicKey;
import java.security.cert.CertificateException;

import javax.crypto.BadPaddingException;
import javax.crypto.Cipher;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.NoSuchPaddingException;

public class RsaEncryptor {

    public static String encryptWithRsa(String alias, String data)
            throws KeyStoreException, CertificateException,
            NoSuchAlgorithmException, IOException, InvalidKeyException,
            BadPaddingException, IllegalBlockSizeException,
            NoSuchPaddingException {

        KeyStore keyStore = KeyStore.getInstance("AndroidKeyStore");
        keyStore.load(null);

        // The public key comes from the stored certificate, so no password is needed; an absent
        // alias gives a null certificate and a NullPointerException.
        PublicKey publicKey = keyStore.getCertificate(alias).getPublicKey();

        Cipher cipher = Cipher.getInstance("RSA/ECB/PKCS1Padding");
        cipher.init(Cipher.ENCRYPT_MODE, publicKey);

        // PKCS#1 padding caps the input at the key size in bytes minus 11, e.g. 245 bytes for a
        // 2048-bit key.
        byte[] result = cipher.doFinal(data.getBytes());

        return Base64.encodeToString(result, Base64.NO_WRAP);
    }
}
