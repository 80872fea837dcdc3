/*
 * Gson model of the booking inside MobileState, read-only; id and status stay null when absent
 * from the reply.
 */
package com.caltelin.driverapp.common.models;

import com.google.gson.annotations.SerializedName;

public class CurrentBooking {

    @SerializedName("Id") private String id;
    @SerializedName("BookingStatus") private String bookingStatus;

    public String getId() {
        return id;
    }

    public String getBookingStatus() {
        return bookingStatus;
    }
}
