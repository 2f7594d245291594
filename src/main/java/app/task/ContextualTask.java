/*
 * Serializable job run with a Context, returning a Serializable result.
 */
package app.task;

import android.content.Context;

import java.io.Serializable;

public abstract class ContextualTask implements Serializable {

    public abstract Serializable run(Context context);

}
