/*
 * Write-only request body for creating and completing a flag-down booking; the caller fills it
 * through setters and Gson writes the seven fields under their capitalised JSON keys.
 */
package com.caltelin.driverapp.bookings.models;

import com.google.gson.annotations.SerializedName;

public class FlagDownBookingParams {

    /**
     * Coordinates travel as strings, so the caller formats them and the text is sent exactly as
     * given.
     */
    @SerializedName("PickupLatitude") private String pickupLatitude;
    @SerializedName("PickupLongitude") private String pickupLongitude;
    @SerializedName("PickupStopSummary") private String pickupStopSummary;
    /**
     * Boxed, so a field that is never set stays null, and Gson by default leaves null fields out
     * of the JSON it writes.
     */
    @SerializedName("AsDirected") private Boolean asDirected;
    @SerializedName("DropLatitude") private String dropLatitude;
    @SerializedName("DropLongitude") private String dropLongitude;
    @SerializedName("DropStopSummary") private String dropStopSummary;

    public void setPickupLatitude(String pickupLatitude) {
        this.pickupLatitude = pickupLatitude;
    }

    public void setPickupLongitude(String pickupLongitude) {
        this.pickupLongitude = pickupLongitude;
    }

    public void setPickupStopSummary(String pickupStopSummary) {
        this.pickupStopSummary = pickupStopSummary;
    }

    public void setAsDirected(Boolean asDirected) {
        this.asDirected = asDirected;
    }

    public void setDropLatitude(String dropLatitude) {
        this.dropLatitude = dropLatitude;
    }

    public void setDropLongitude(String dropLongitude) {
        this.dropLongitude = dropLongitude;
    }

    public void setDropStopSummary(String dropStopSummary) {
        this.dropStopSummary = dropStopSummary;
    }
}
