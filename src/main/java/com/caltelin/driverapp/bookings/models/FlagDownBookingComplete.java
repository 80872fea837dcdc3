/*
 * Gson model of the reply to completing a flag-down booking, with its id and actual cost, each
 * null when the reply omits it.
 */
package com.caltelin.driverapp.bookings.models;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class FlagDownBookingComplete implements Serializable {

    @SerializedName("Id") private String id;
    @SerializedName("ActualCost") private Double actualCost;

    public String getId() {
        return id;
    }

    public Double getActualCost() {
        return actualCost;
    }
}
