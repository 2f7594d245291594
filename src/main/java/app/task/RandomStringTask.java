/*
 * Task that returns a random printable-ASCII string of its stored length, or an empty string for a
 * zero or negative length.
 */
package app.task;

import android.content.Context;

import app.keypair.RandomStringGenerator;

import java.io.Serializable;

public class RandomStringTask extends ContextualTask {

    private final int length;

    public RandomStringTask(int length) {

        this.length = length;
    }

    private String randomString() {

        return RandomStringGenerator.randomString(length);
    }

    @Override
    public Serializable run(Context context) {
        return randomString();
    }

}
