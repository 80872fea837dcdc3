package com.caltelin.driverapp.common.utils;

import android.content.Context;
import android.content.SharedPreferences;

public class SharedPreferencesRepository {
    private static final String PREFS_NAME = "driver_app_prefs";
    private static final String KEY_UPCOMING_BOOKING_COUNT = "upcoming_booking_count";
    private static final String KEY_JOB_POOL_BOOKING_COUNT = "job_pool_booking_count";
    private static final String KEY_OVERLAY_PERMISSION_DENIED = "overlay_permission_denied";
    private final SharedPreferences preferences;

    private SharedPreferencesRepository(Context context) {
        preferences = context.getApplicationContext().getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
    }

    // Android caches the SharedPreferences per file, so a new wrapper per call shares the same store.
    public static SharedPreferencesRepository getInstance(Context context) {
        return new SharedPreferencesRepository(context);
    }

    // An unset key reads as "", so callers can call equals on the result.
    public String getStringValue(String key) {
        return preferences.getString(key, "");
    }

    public void setStringValue(String key, String value) {
        preferences.edit().putString(key, value).apply();
    }

    public void removeStringValue(String key) {
        preferences.edit().remove(key).apply();
    }

    public boolean getBooleanValue(String key) {
        return preferences.getBoolean(key, false);
    }

    public void setBooleanValue(String key, boolean value) {
        preferences.edit().putBoolean(key, value).apply();
    }

    public int getIntValue(String key) {
        return preferences.getInt(key, 0);
    }

    public void setIntValue(String key, int value) {
        preferences.edit().putInt(key, value).apply();
    }

    public void removeIntValue(String key) {
        preferences.edit().remove(key).apply();
    }

    public int getUpcomingBookingCount() {
        return getIntValue(KEY_UPCOMING_BOOKING_COUNT);
    }

    public void setUpcomingBookingCount(int count) {
        setIntValue(KEY_UPCOMING_BOOKING_COUNT, count);
    }

    public int getJobPoolBookingCount() {
        return getIntValue(KEY_JOB_POOL_BOOKING_COUNT);
    }

    public void setJobPoolBookingCount(int count) {
        setIntValue(KEY_JOB_POOL_BOOKING_COUNT, count);
    }

    public boolean isOverlayPermissionDenied() {
        return getBooleanValue(KEY_OVERLAY_PERMISSION_DENIED);
    }

    public void setOverlayPermissionDenied(boolean denied) {
        setBooleanValue(KEY_OVERLAY_PERMISSION_DENIED, denied);
    }
}
