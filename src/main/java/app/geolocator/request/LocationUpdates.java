package app.geolocator.request;

import android.annotation.SuppressLint;
import android.location.Location;
import android.os.Handler;
import android.os.Looper;

import androidx.annotation.NonNull;

import app.geolocator.callback.LocationMapper;
import app.geolocator.callback.ResultWrapper;

import com.google.android.gms.location.FusedLocationProviderClient;
import com.google.android.gms.location.LocationCallback;
import com.google.android.gms.location.LocationRequest;
import com.google.android.gms.location.LocationResult;
import com.google.android.gms.location.LocationServices;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;

/**
 * Handle location update task by listening on locations changes
 */
public class LocationUpdates extends LocationHandler {

    /**
     * Handles task timeout
     */
    private final Runnable timeoutTask = new Runnable() {
        @Override
        public void run() {
            // If no location has arrived within timeoutMillis, updates are removed and the request
            // ends with a null success rather than an error.
            stopUpdates();
            answered = true;
            sendSuccess(null);
        }
    };

    /**
     * Set by the one reply; results already on their way when updates are removed are dropped.
     */
    private boolean answered;


    private final int timeoutMillis;

    private final Handler handler;
    private final FusedLocationProviderClient locationClient;
    private final LocationCallback locationCallback;

    /** Class constructor
     * @param resultWrapper to manipulate flutter result
     * @param timeoutMillis indicates the maximum time allowed to perform the task, after which the process will end with result = null
     */
    public LocationUpdates(ResultWrapper resultWrapper, int timeoutMillis) {
        super(resultWrapper);
        this.timeoutMillis = timeoutMillis;
        // The Handler binds to the looper of the constructing thread, and the timeout runs on that
        // thread.
        this.handler = new Handler();
        this.locationClient = LocationServices.getFusedLocationProviderClient(resultWrapper.getContext());
        this.locationCallback = new LocationCallback() {
            @Override
            public void onLocationResult(LocationResult locationResult) {
                // A null result is ignored and leaves the timeout armed, so the request can still
                // end through it.
                if (locationResult == null || answered)
                    return;
                //Remove timeout
                handler.removeCallbacks(timeoutTask);
                //Handle incoming locations, use first not-null location
                for (Location location : locationResult.getLocations())
                    if (location != null){
                        // Only the first non-null location in the batch is sent. Later ones are
                        // dropped, and updates are then removed.
                        answered = true;
                        sendLocation(location);
                        break;
                    }
                //Unregister observer
                stopUpdates();
            }
        };
    }

    /**
     * @return create location request
     */
    private LocationRequest createRequest(){
        LocationRequest request = new LocationRequest();
        // Zero interval, fastest interval and displacement ask for updates as soon as possible.
        // The expiration makes the provider stop on its own after timeoutMillis too.
        request.setInterval(0)
                .setFastestInterval(0)
                .setExpirationDuration(timeoutMillis)
                .setSmallestDisplacement(0);
        request.setPriority(LocationRequest.PRIORITY_BALANCED_POWER_ACCURACY);

        return request;
    }

    /**
     * Stop location updates
     */
    private void stopUpdates(){
        if (locationClient != null)
            locationClient.removeLocationUpdates(locationCallback);
    }

    /**
     * Start requesting location updates, ending with null after the timeout
     */
    @SuppressLint("MissingPermission")
    @Override
    public void start() {
        //Cancel previous requests
        locationClient.removeLocationUpdates(locationCallback)
                .addOnCompleteListener(new OnCompleteListener<Void>() { @Override
                        public void onComplete(@NonNull Task<Void> task) {
                        //Start location listening
                        Looper looper = Looper.myLooper();
                        // requestLocationUpdates delivers callbacks on the given looper, so a
                        // thread without one falls back to the main looper.
                        if (looper == null) looper = Looper.getMainLooper();
                        // Registration happens only after the earlier removal task completes,
                        // success or not, so this callback starts from an unregistered state.
                        locationClient.requestLocationUpdates(createRequest(), locationCallback, looper);
                        //Set timeout
                        handler.postDelayed(timeoutTask, timeoutMillis);
                    } });
    }

    /**
     * Send location result
     * @param location to send
     */
    private void sendLocation(Location location){
        sendSuccess(LocationMapper.toMap(location));
    }
}
