/*
 * Stand-in for RNCryptorNative: the served AAR holds native code built for Android CPUs only. It
 * decrypts RNCryptor v3 password-based text through JNCryptor, at RNCryptor's 10000 iterations.
 */
package tgio.rncryptor;

import android.util.Base64;

import org.cryptonode.jncryptor.AES256JNCryptor;
import org.cryptonode.jncryptor.CryptorException;

import java.nio.charset.StandardCharsets;

public class RNCryptorNative {

    /** Throws on a wrong password or a text that is not RNCryptor v3. */
    public String decrypt(String base64Text, String password) throws CryptorException {
        byte[] plain = new AES256JNCryptor(10000).decryptData(Base64.decode(base64Text, Base64.NO_WRAP), password.toCharArray());
        return new String(plain, StandardCharsets.UTF_8);
    }
}
