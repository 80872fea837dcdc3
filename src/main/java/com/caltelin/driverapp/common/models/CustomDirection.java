package com.caltelin.driverapp.common.models;

import com.caltelin.driverapp.bookings.models.maps.DirectionUtils;
import com.caltelin.driverapp.bookings.utils.DirectionListener;

// Hands the route summary found by the directions parser to the screen that listens for it
public class CustomDirection {

    private static final CustomDirection instance = new CustomDirection();
    private DirectionListener listener;

    public static CustomDirection getInstance() {
        return instance;
    }

    public void setListener(DirectionListener listener) {
        this.listener = listener;
    }

    public void removeListener() {
        listener = null;
    }

    public void setDirectionsData(DirectionUtils directionUtils) {
        DirectionListener current = listener;
        if (current != null) {
            current.onDirectionsData(directionUtils);
        }
    }
}
