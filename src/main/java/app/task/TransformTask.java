package app.task;

import android.content.Context;

import keystore.signing.KeyStoreSigner;

import java.io.Serializable;

public class TransformTask extends ContextualTask  {

    private final String alias;
    private final String data;

    public TransformTask(String alias, String data) {

        this.alias = alias;
        this.data = data;
    }

    /**
     * Signs data through KeyStoreSigner.sign with alias; any exception is logged and null is
     * returned instead.
     */
    private String sign() {

        try {

            return KeyStoreSigner.sign(alias, data);

        } catch (Exception e) {

            e.printStackTrace();
        }

        return null;
    }

    @Override
    public Serializable run(Context context) {
        return sign();
    }

}
