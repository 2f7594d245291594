/*
 * Task that passes its stored data, password and iteration count to ParameterizedCipher.encrypt
 * and returns that result as its Serializable output; the Context is unused.
 */
package app.task;

import android.content.Context;

import app.crypto.ParameterizedCipher;

import java.io.Serializable;

public class ParameterizedCipherTask extends ContextualTask {

    private final String data;
    private final String password;
    private final int iterations;

    public ParameterizedCipherTask(String data, String password, int iterations) {

        this.data = data;
        this.password = password;
        this.iterations = iterations;
    }

    /**
     * No catch here, so unchecked exceptions from ParameterizedCipher.encrypt propagate out of
     * run.
     */
    private String encrypt() {

        return ParameterizedCipher.encrypt(data, password, iterations);
    }

    @Override
    public Serializable run(Context context) {
        return encrypt();
    }

}
