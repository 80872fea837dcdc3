package com.caltelin.driverapp.common.utils;

import com.google.android.gms.location.LocationCallback;
import com.google.android.gms.location.LocationResult;

import java.lang.ref.WeakReference;

// Registered with the location client in place of the real callback, so the client does not keep
// the service that owns the callback alive.
public class LocationCallbackReference extends LocationCallback {
    private final WeakReference<LocationCallback> callbackReference;

    public LocationCallbackReference(LocationCallback locationCallback) {
        callbackReference = new WeakReference<>(locationCallback);
    }

    @Override
    public void onLocationResult(LocationResult locationResult) {
        LocationCallback callback = callbackReference.get();
        if (callback != null) {
            callback.onLocationResult(locationResult);
        }
    }
}
