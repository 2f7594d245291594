/*
 * Task that decrypts Base64 RSA ciphertext with the private key under its alias, returning text,
 * or null after logging any keystore or cipher error.
 */
package app.task;

import android.content.Context;

import app.crypto.RsaDecryptor;

import java.io.Serializable;

public class RsaDecryptTask extends ContextualTask {

    private final String data;
    private final String alias;

    /**
     * Arguments come alias first, then data, as in RsaEncryptTask.
     */
    public RsaDecryptTask(String alias, String data) {

        this.data = data;
        this.alias = alias;
    }

    private String decryptRsa() {

        try {

            return RsaDecryptor.decryptWithRsa(alias, data);

        } catch (Exception e) {

            e.printStackTrace();
        }

        return null;
    }

    @Override
    public Serializable run(Context context) {
        return decryptRsa();
    }

}
