/*
 * Task that decrypts its stored data with its stored password through NativeDecryptor, returning
 * plaintext or null on failure.
 */
package app.task;

import android.content.Context;

import app.crypto.NativeDecryptor;

import java.io.Serializable;

public class NativeDecryptTask extends ContextualTask {

    private final String data;
    private final String password;
    private final int iterations;

    public NativeDecryptTask(String data, String password, int iterations) {

        this.data = data;
        this.password = password;
        this.iterations = iterations;
    }

    private String decrypt() {

        // Failures are already caught inside decryptNative, so no catch is needed here.
        return NativeDecryptor.decryptNative(data, password, iterations);
    }

    @Override
    public Serializable run(Context context) {
        return decrypt();
    }

}
