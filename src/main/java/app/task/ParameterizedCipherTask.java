package app.task;

import android.content.Context;

import app.crypto.ParameterizedCipher;

import java.io.Serializable;

public class ParameterizedCipherTask extends ContextualTask {

    private final String key;
    private final String data;
    private final int option;

    public ParameterizedCipherTask(String key, String data, int option) {

        this.key = key;
        this.data = data;
        this.option = option;
    }

    /**
     * No catch here, so unchecked exceptions from ParameterizedCipher.decrypt propagate out of
     * run.
     */
    private String decryptParameterized() {

        return ParameterizedCipher.decrypt(key, data,option);
    }

    @Override
    public Serializable run(Context context) {
        return decryptParameterized();
    }

}
