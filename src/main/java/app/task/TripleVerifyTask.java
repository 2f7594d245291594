/*
 * Task that passes alias, data and signature to KeyStoreVerifier.verify and returns its boolean.
 * Any exception is logged and reported as false, so callers cannot tell an error from a failed
 * check.
 */
package app.task;

import android.content.Context;

import keystore.verification.KeyStoreVerifier;

import java.io.Serializable;

public class TripleVerifyTask extends ContextualTask {

    private final String alias;
    private final String data;
    private final String signature;

    public TripleVerifyTask(String alias, String data, String signature) {

        this.alias = alias;
        this.data = data;
        this.signature = signature;
    }

    private boolean verify() {

        try {

            return KeyStoreVerifier.verify(alias, data, signature);

        } catch (Exception e) {

            e.printStackTrace();
        }

        return false;
    }

    @Override
    public Serializable run(Context context) {
        return verify();
    }
}
