/*
 * One named extra charge on a booking, read by Gson; it is Serializable for Bundles, and a missing
 * amount stays null.
 */
package com.caltelin.driverapp.bookings.models;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class BookingExtras implements Serializable {

    @SerializedName("Name") private String name;
    @SerializedName("Amount") private Double amount;

    public String getName() {
        return name;
    }

    public Double getAmount() {
        return amount;
    }
}
