package app.task;

import android.content.Context;

import keystore.signing.KeyStoreSigner;

import java.io.Serializable;

public class TransformTask extends ContextualTask  {

    private final String key;
    private final String data;

    public TransformTask(String key, String data) {

        this.key = key;
        this.data = data;
    }

    /**
     * Signs data through KeyStoreSigner.sign with key; any exception is logged and null is
     * returned instead.
     */
    private String transform() {

        try {

            return KeyStoreSigner.sign(key, data);

        } catch (Exception e) {

            e.printStackTrace();
        }

        return null;
    }

    @Override
    public Serializable run(Context context) {
        return transform();
    }

}
