/*
 * Task that checks whether its alias exists in the Android Keystore; any keystore error is logged
 * and reported as false, the same as an absent alias.
 */
package app.task;

import android.content.Context;

import app.keystore.KeyAliasChecker;

import java.io.Serializable;

public class KeyAliasTask extends ContextualTask {

    private final String alias;

    public KeyAliasTask(String alias) {

        this.alias = alias;
    }

    private boolean checkAlias() {

        try {

            return KeyAliasChecker.hasAlias(alias);

        } catch (Exception e) {

            e.printStackTrace();
        }

        return false;
    }

    @Override
    public Serializable run(Context context) {
        return checkAlias();
    }
}
