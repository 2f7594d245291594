package app.geolocator.callback;

/**
 * Indicates that the request has been completed and {@link ResultWrapper#success(Object)}
 * or {@link ResultWrapper#error(String, String, String)} were called
 */
public interface ResultCompletion {

    /** Method must be notified of every request completion
     * @param requestCode which identifies request
     */
    void complete(int requestCode);
}
