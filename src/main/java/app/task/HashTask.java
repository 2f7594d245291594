/*
 * Task that hashes its stored string with its stored algorithm through DigestHelper, returning
 * lowercase hex, or null when hashing fails; the Context is ignored.
 */
package app.task;

import android.content.Context;

import app.digest.DigestHelper;

import java.io.Serializable;

public class HashTask extends ContextualTask {

    private String data;
    private String algorithm;

    public HashTask(String data, String algorithm) {

        this.data = data;
        this.algorithm = algorithm;
    }

    private String hash() {

        try {

            return DigestHelper.hash(data, algorithm);

        } catch (Exception e) {

            e.printStackTrace();
        }

        return null;
    }

    @Override
    public Serializable run(Context context) {
        return hash();
    }

}
