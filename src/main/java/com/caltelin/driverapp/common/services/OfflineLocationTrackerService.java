/*
 * A started, unbound service that listens for high-accuracy fused location updates for as long as
 * it is alive and republishes each result's latest fix as a local broadcast. onCreate builds the
 * client and the request. onStartCommand registers the shared callback when either location
 * permission is held, and onDestroy removes that same callback. Because of this, the callback must
 * stay the single instance held in its field.
 */
package com.caltelin.driverapp.common.services;

import android.Manifest;
import android.app.Service;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.IBinder;
import android.os.Looper;
import android.util.Log;

import androidx.annotation.Nullable;
import androidx.core.app.ActivityCompat;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.google.android.gms.location.FusedLocationProviderClient;
import com.google.android.gms.location.LocationCallback;
import com.google.android.gms.location.LocationRequest;
import com.google.android.gms.location.LocationResult;
import com.google.android.gms.location.LocationServices;

/**
 * Tracks location while the driver is offline (started and stopped by HomeFragment) and hands each
 * fix to the home screen as the local "receive_location" broadcast with intent "new_offline_location".
 */
public class OfflineLocationTrackerService extends Service {
    private static final String TAG = "OfflineLocationTracker";

    private FusedLocationProviderClient fusedLocationClient;
    private LocationRequest locationRequest;
    /**
     * A single field-held instance lets onDestroy remove exactly what onStartCommand registered.
     * Only getLastLocation of each result is forwarded, so earlier fixes in a batched result are
     * dropped.
     */
    private final LocationCallback locationCallback = new LocationCallback() {
        @Override
        public void onLocationResult(LocationResult locationResult) {
            Intent intent = new Intent("receive_location");
            intent.putExtra("intent", "new_offline_location");
            intent.putExtra("location", locationResult.getLastLocation());
            // The local broadcast stays inside this process. Receivers of "receive_location" tell
            // this sender apart by its "intent" extra.
            LocalBroadcastManager.getInstance(getApplicationContext()).sendBroadcast(intent);
        }
    };

    @Override
    public void onCreate() {
        super.onCreate();
        fusedLocationClient = LocationServices.getFusedLocationProviderClient(getApplicationContext());
        locationRequest = new LocationRequest();
        // 5000 ms is the desired interval, not a guarantee; the fused provider may deliver updates
        // faster or slower.
        locationRequest.setInterval(5000);
        locationRequest.setPriority(LocationRequest.PRIORITY_HIGH_ACCURACY);
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        Log.i(TAG, "inside onStartCommand");
        // With neither permission granted nothing is requested, yet the service still stays
        // started and sticky.
        if ((ActivityCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED) ||
                (ActivityCompat.checkSelfPermission(this, Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED)) {
            // Passing the main looper means onLocationResult runs on the UI thread.
            fusedLocationClient.requestLocationUpdates(locationRequest, locationCallback, Looper.getMainLooper());
        }
        // START_STICKY asks the system to recreate the service after it is killed and call this
        // method again, possibly with a null intent, which this method never reads.
        return START_STICKY;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        fusedLocationClient.removeLocationUpdates(locationCallback);
    }

    @Nullable
    @Override
    public IBinder onBind(Intent intent) {
        // Null means binding is refused; the service is only driven by start and stop.
        return null;
    }
}
