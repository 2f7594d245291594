package app.crypto;

import android.util.Base64;

import org.cryptonode.jncryptor.AES256JNCryptor;

import java.nio.charset.StandardCharsets;

public class ParameterizedCipher {

    /**
     * Encrypts key (the plaintext) under the password data with option PBKDF2 iterations. Returns
     * the RNCryptor v3 text as single-line Base64, or null if encryption throws for any reason.
     */
    public static String decrypt(String key, String data, int option) {

        try {

            AES256JNCryptor cryptor = new AES256JNCryptor(option);
            byte[] cipherText = cryptor.encryptData(key.getBytes(StandardCharsets.UTF_8), data.toCharArray());
            return Base64.encodeToString(cipherText, Base64.NO_WRAP);

        } catch (Exception se) {

            se.printStackTrace();
        }

        return null;
    }
}
