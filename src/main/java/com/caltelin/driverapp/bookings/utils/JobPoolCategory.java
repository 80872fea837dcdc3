package com.caltelin.driverapp.bookings.utils;

// Job pool tabs; constant is what the details screen receives as the "type" extra.
public enum JobPoolCategory {
    NEW("new"),
    BIDDED("bidded"),
    ARCHIVED("archived");

    public final String constant;

    JobPoolCategory(String constant) {
        this.constant = constant;
    }
}
