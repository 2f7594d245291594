/*
 * Task that creates an RSA key pair of the given size under its alias and returns the Base64
 * public key, or null on failure. It is the only task here that passes its Context on.
 */
package app.task;

import android.content.Context;

import app.keypair.KeyPairFactory;

import java.io.Serializable;

public class KeyPairGenTask extends ContextualTask {

    private final int keySize;
    private final String alias;

    public KeyPairGenTask(int keySize, String alias) {

        this.keySize = keySize;
        this.alias = alias;
    }

    private String generateKey(Context context) {

        try {

            return KeyPairFactory.createKey(context, keySize, alias);

        } catch (Exception e) {

            e.printStackTrace();
        }

        return null;
    }

    @Override
    public Serializable run(Context context) {
        return generateKey(context);
    }

}
