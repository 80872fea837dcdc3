package com.caltelin.driverapp.bookings.models.maps;

// Summary of a parsed route: its duration in milliseconds, as integer text
public class DirectionUtils {

    private String duration;

    public String getDuration() {
        return duration;
    }

    public void setDuration(String duration) {
        this.duration = duration;
    }
}
