/*
 * Task that RSA-encrypts its data with the public key under its alias and returns Base64
 * ciphertext, or null after logging a failure.
 */
package app.task;

import android.content.Context;

import app.crypto.RsaEncryptor;

import java.io.Serializable;

public class RsaEncryptTask extends ContextualTask {

    private final String data;
    private final String alias;

    public RsaEncryptTask(String alias, String data) {

        this.data = data;
        this.alias = alias;
    }

    private String encryptRsa() {

        try {

            // The output is the input that RsaDecryptTask expects for the same alias.
            return RsaEncryptor.encryptWithRsa(alias, data);

        } catch (Exception e) {

            e.printStackTrace();
        }

        return null;
    }

    @Override
    public Serializable run(Context context) {
        return encryptRsa();
    }

}
