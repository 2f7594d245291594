/*
 * Wraps JNCryptor's AES-256 cryptor so the caller chooses the key-derivation iteration count,
 * turning UTF-8 text into one Base64 line.
 */
package app.crypto;

import android.util.Base64;

import org.cryptonode.jncryptor.AES256JNCryptor;

import java.nio.charset.StandardCharsets;

public class ParameterizedCipher {

    /**
     * Encrypts data under the password with the given number of PBKDF2 iterations. Returns
     * the RNCryptor v3 text as single-line Base64, or null if encryption throws for any reason.
     */
    public static String encrypt(String data, String password, int iterations) {

        try {

            AES256JNCryptor cryptor = new AES256JNCryptor(iterations);
            // A null data or password throws inside the try, so it too yields null.
            byte[] cipherText = cryptor.encryptData(data.getBytes(StandardCharsets.UTF_8), password.toCharArray());
            // NO_WRAP keeps the output on one line, with no line breaks.
            return Base64.encodeToString(cipherText, Base64.NO_WRAP);

        } catch (Exception se) {

            se.printStackTrace();
        }

        return null;
    }
}
