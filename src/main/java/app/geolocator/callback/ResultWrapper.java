package app.geolocator.callback;

import android.content.Context;

import io.flutter.plugin.common.MethodChannel;

/**
 * Wrapper for {@link io.flutter.plugin.common.MethodChannel.Result}.
 * Each of wrapper references should simply decorate those of their representations
 */
public class ResultWrapper {

    /**
     * Every reply goes through this wrapper, so the completion hook fires once per success or
     * error call.
     */
    private final MethodChannel.Result result;
    private final int id;
    private final Context context;
    private final ResultCompletion completion;

    /** Decorates {@link io.flutter.plugin.common.MethodChannel.Result}
     * @param result to decorate
     * @param id request reference code
     * @param context android's context property
     * @param completion notified after the result was sent, may be null
     */
    public ResultWrapper(MethodChannel.Result result, int id, Context context, ResultCompletion completion) {
        this.result = result;
        this.id = id;
        this.context = context;
        this.completion = completion;
    }

    /**
     * @return result query's context
     */
    public Context getContext() {
        return context;
    }

    /**
     * @return result query's id
     */
    public int getId() {
        return id;
    }

    /**
     * Decorates {@link io.flutter.plugin.common.MethodChannel.Result#error(String, String, Object)}
     * @param errorCode request error id
     * @param errorMessage request error message
     * @param errorDetails request error details or stacktrace
     */
    public void error(String errorCode, String errorMessage, String errorDetails){
        // The reply is sent before the completion hook runs, so the hook only ever sees requests
        // that are already answered. A null hook is skipped.
        result.error(errorCode, errorMessage, errorDetails);
        if (completion != null)
            completion.complete(id);
    }

    /**
     * Decorates {@link io.flutter.plugin.common.MethodChannel.Result#success(Object)}
     * @param data to send back
     */
    public void success(Object data){
        // Same order as error: reply first, then notify completion with this request's id.
        result.success(data);
        if (completion != null)
            completion.complete(id);
    }
}
