package app.geolocator.request;

import app.geolocator.callback.ResultWrapper;

/**
 * Base for one-shot location requests. Subclasses end each request through sendSuccess or
 * sendError so that the wrapper's completion hook fires.
 */
public abstract class LocationHandler {

    public final ResultWrapper resultWrapper;

    LocationHandler(ResultWrapper resultWrapper){
        this.resultWrapper = resultWrapper;
    }

    /**
     * Send positive task result
     * @param data to sendSuccess
     */
    public void sendSuccess(Object data) {
        resultWrapper.success(data);
    }

    /**
     * Send negative task result
     * @param errorCode request error id
     * @param errorMessage request error message
     * @param errorDetails request error details or stacktrace
     */
    public void sendError(String errorCode, String errorMessage, String errorDetails) {
        resultWrapper.error(errorCode, errorMessage, errorDetails);
    }

    /**
     * Start request procedure
     */
    public abstract void start();
}
