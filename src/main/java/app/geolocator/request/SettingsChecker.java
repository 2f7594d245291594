/*
 * Checks whether the device's location settings meet a balanced-power-accuracy location request
 * and replies through the shared ResultWrapper. A passing check replies true. A failing check is
 * sorted by its status code into a resolution dialog, a false reply or an error, so the caller can
 * tell settings that can be fixed from settings that cannot, and both from a failed check.
 */
package app.geolocator.request;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.IntentSender;

import androidx.annotation.NonNull;

import app.geolocator.callback.ResultWrapper;

import com.google.android.gms.common.api.ApiException;
import com.google.android.gms.common.api.CommonStatusCodes;
import com.google.android.gms.common.api.ResolvableApiException;
import com.google.android.gms.location.LocationRequest;
import com.google.android.gms.location.LocationServices;
import com.google.android.gms.location.LocationSettingsRequest;
import com.google.android.gms.location.LocationSettingsResponse;
import com.google.android.gms.location.LocationSettingsStatusCodes;
import com.google.android.gms.location.SettingsClient;
import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.OnSuccessListener;

/**
 * Checks whether the location settings satisfy a location request
 */
public class SettingsChecker extends LocationHandler {

    private final SettingsClient settingsClient;
    private final LocationSettingsRequest settingsRequest;

    /** Class constructor
     * @param resultWrapper to manipulate flutter result
     */
    public SettingsChecker(ResultWrapper resultWrapper) {
        super(resultWrapper);
        this.settingsClient = LocationServices.getSettingsClient(resultWrapper.getContext());

        // The settings request is built once and reused by every call to start, so repeated checks
        // test the same requirement.
        LocationSettingsRequest.Builder builder = new LocationSettingsRequest.Builder();
        builder.addLocationRequest(
                new LocationRequest().setPriority(LocationRequest.PRIORITY_BALANCED_POWER_ACCURACY));

        settingsRequest = builder.build();
    }

    @SuppressLint({"VisibleForTests", "MissingPermission"})
    @Override
    public void start() {
        settingsClient.checkLocationSettings(settingsRequest)
                .addOnSuccessListener(new OnSuccessListener<LocationSettingsResponse>() {
                    @Override
                    public void onSuccess(LocationSettingsResponse locationSettingsResponse) {
                        sendSuccess(true);
                    }
                })
                .addOnFailureListener(new OnFailureListener() {
                    @Override
                    public void onFailure(@NonNull Exception exception) {
                        // The failure is cast to ApiException to read its status code, and only
                        // that code picks the branch below.
                        int statusCode = ((ApiException) exception).getStatusCode();
                        switch (statusCode) {
                            case CommonStatusCodes.RESOLUTION_REQUIRED:
                                ResolvableApiException rae = (ResolvableApiException) exception;
                                // The wrapper's context is cast to Activity to host the dialog,
                                // and the request id is passed as its request code, so the
                                // dialog's outcome reaches the activity tagged with this id; this
                                // branch sends no reply when the dialog starts.
                                try {
                                    //Show the resolution dialog
                                    rae.startResolutionForResult((Activity) resultWrapper.getContext(), resultWrapper.getId());
                                } catch (IntentSender.SendIntentException sie) {
                                    // If the dialog cannot be launched, the settings are reported
                                    // as not met with false rather than as an error.
                                    sendSuccess(false);
                                }
                                break;
                            // The settings are off and no dialog can change them, so the answer is
                            // a plain false instead of an error.
                            case LocationSettingsStatusCodes.SETTINGS_CHANGE_UNAVAILABLE:
                                sendSuccess(false);
                                break;
                            // Any other status, such as a network or internal error, is an error.
                            default:
                                // The numeric status code is sent as its decimal string in the
                                // error code slot.
                                sendError(String.valueOf(statusCode), exception.getMessage(), null);
                                break;
                        }


                    }
                });
    }
}
