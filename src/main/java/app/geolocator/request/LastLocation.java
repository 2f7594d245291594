/*
 * Answers one last-known-location request through the fused location client. The client returns
 * its cached location, which is turned into a map by LocationMapper and sent back through the
 * shared ResultWrapper, or the failure's messages are sent back as an error. Both replies go
 * through LocationHandler, so the wrapper's completion callback, when set, gets this request id
 * after the result is sent.
 */
package app.geolocator.request;

import android.annotation.SuppressLint;
import android.location.Location;

import androidx.annotation.NonNull;

import app.geolocator.callback.LocationMapper;
import app.geolocator.callback.ResultWrapper;

import com.google.android.gms.location.FusedLocationProviderClient;
import com.google.android.gms.location.LocationServices;
import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.OnSuccessListener;

import java.util.HashMap;

/**
 * Handle last known location request
 */
public class LastLocation extends LocationHandler {

    /**
     * Fused location client
     */
    private final FusedLocationProviderClient locationClient;

    /** Class constructor
     * @param resultWrapper to manipulate flutter result
     */
    public LastLocation(ResultWrapper resultWrapper) {
        super(resultWrapper);
        // The client is bound to the wrapper's context, so the wrapper must carry a usable context
        // before this handler is built.
        this.locationClient = LocationServices.getFusedLocationProviderClient(resultWrapper.getContext());
    }

    /**
     * Request for last known location
     */
    @SuppressLint("MissingPermission")
    @Override
    public void start() {
        locationClient.getLastLocation()
                .addOnSuccessListener(new OnSuccessListener<Location>() {
                    @Override
                    public void onSuccess(Location location) {
                        HashMap<String, Double> locationMap = LocationMapper.toMap(location);
                        sendSuccess(locationMap);
                    }
                })
                .addOnFailureListener(new OnFailureListener() {
                    @Override
                    public void onFailure(@NonNull Exception e) {
                        // The exception message fills the error code slot and its localized
                        // message fills the message slot; no details are sent.
                        sendError(e.getMessage(), e.getLocalizedMessage(), null);
                    }
                });
    }
}
