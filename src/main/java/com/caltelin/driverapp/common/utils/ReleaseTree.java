package com.caltelin.driverapp.common.utils;

import android.util.Log;

import timber.log.Timber;

// Timber tree for the shipped app: only warnings and errors reach the log.
public class ReleaseTree extends Timber.Tree {

    @Override
    protected boolean isLoggable(String tag, int priority) {
        return priority >= Log.WARN;
    }

    @Override
    protected void log(int priority, String tag, String message, Throwable t) {
        Log.println(priority, tag != null ? tag : "DriverApp", message);
    }
}
