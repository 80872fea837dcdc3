package com.caltelin.driverapp.common.services;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import androidx.core.content.ContextCompat;

/**
 * Fired by the alarm ApplicationService sets. ApplicationService requests location updates on its
 * "start_service" action, so this sends that action again.
 */
public class AlarmReceiver extends BroadcastReceiver {
    private static final String TAG = "AlarmReceiver";

    @Override
    public void onReceive(Context context, Intent intent) {
        if ("start location update".equals(intent.getAction())) {
            Log.i(TAG, "restarting location updates");
            Intent serviceIntent = new Intent(context, ApplicationService.class);
            serviceIntent.setAction("start_service");
            ContextCompat.startForegroundService(context, serviceIntent);
        }
    }
}
