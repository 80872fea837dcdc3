package com.caltelin.driverapp.bookings.utils;

import android.content.Context;
import android.content.SharedPreferences;

import com.google.android.gms.maps.model.LatLng;

// Waiting-time state of the current booking, kept in preferences so it survives an app restart.
public class BookingWaitTimeManager {
    private static final String PREFS_NAME = "booking_wait_time";
    private static final String KEY_BOOKING_ID = "booking_id";
    private static final String KEY_STARTED = "wait_time_started";
    private static final String KEY_LAST_UPDATE_TIME = "last_update_time";
    private static final String KEY_PREVIOUS_UPDATE_TIME = "previous_update_time";
    private static final String KEY_LAST_LAT = "last_lat";
    private static final String KEY_LAST_LNG = "last_lng";
    private final SharedPreferences preferences;

    private BookingWaitTimeManager(Context context) {
        preferences = context.getApplicationContext().getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
    }

    // Every instance reads and writes the same preferences file.
    public static BookingWaitTimeManager getInstance(Context context) {
        return new BookingWaitTimeManager(context);
    }

    public String getBookingId() {
        return preferences.getString(KEY_BOOKING_ID, "");
    }

    public void setBookingId(String bookingId) {
        preferences.edit().putString(KEY_BOOKING_ID, bookingId).apply();
    }

    public boolean isWaitTimeStarted() {
        return preferences.getBoolean(KEY_STARTED, false);
    }

    public void setWaitTimeStarted(boolean started) {
        preferences.edit().putBoolean(KEY_STARTED, started).apply();
    }

    // 0 means no time stored yet.
    public long getLastUpdateTime() {
        return preferences.getLong(KEY_LAST_UPDATE_TIME, 0);
    }

    public void setLastUpdateTime(long time) {
        preferences.edit().putLong(KEY_PREVIOUS_UPDATE_TIME, getLastUpdateTime())
                .putLong(KEY_LAST_UPDATE_TIME, time).apply();
    }

    // A failed minute update puts the time back to the one before it, so those minutes are billed
    // with the next update.
    public void resetLastUpdateTimeOnFailure() {
        long previous = preferences.getLong(KEY_PREVIOUS_UPDATE_TIME, 0);
        if (previous > 0) {
            preferences.edit().putLong(KEY_LAST_UPDATE_TIME, previous).apply();
        }
    }

    // Where waiting started, or null when none is stored.
    public LatLng getLastLatLng() {
        if (!preferences.contains(KEY_LAST_LAT)) {
            return null;
        }
        return new LatLng(Double.longBitsToDouble(preferences.getLong(KEY_LAST_LAT, 0)),
                Double.longBitsToDouble(preferences.getLong(KEY_LAST_LNG, 0)));
    }

    // (null, null) clears the position.
    public void setLastLatLng(Double latitude, Double longitude) {
        if (latitude == null || longitude == null) {
            preferences.edit().remove(KEY_LAST_LAT).remove(KEY_LAST_LNG).apply();
        } else {
            preferences.edit().putLong(KEY_LAST_LAT, Double.doubleToRawLongBits(latitude))
                    .putLong(KEY_LAST_LNG, Double.doubleToRawLongBits(longitude)).apply();
        }
    }

    // Clears the whole waiting state, booking id included.
    public void reset() {
        preferences.edit().clear().apply();
    }
}
