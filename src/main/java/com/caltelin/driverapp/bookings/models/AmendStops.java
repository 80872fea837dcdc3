/*
 * Request body for amending one booking stop, filled through setters and written by Gson under the
 * PascalCase keys below.
 */
package com.caltelin.driverapp.bookings.models;

import com.google.gson.annotations.SerializedName;

public class AmendStops {

    @SerializedName("Id") private String id;
    /**
     * Boxed so an unset order stays null; Gson leaves null fields out of the JSON by default.
     */
    @SerializedName("StopOrder") private Integer stopOrder;
    @SerializedName("StopSummary") private String stopSummary;
    @SerializedName("Latitude") private String latitude;
    @SerializedName("Longitude") private String longitude;
    @SerializedName("Type") private String type;

    public void setId(String id) {
        this.id = id;
    }

    /**
     * Takes an int, which is autoboxed into the Integer field, so once set the order is never
     * null.
     */
    public void setStopOrder(int stopOrder) {
        this.stopOrder = stopOrder;
    }

    public void setStopSummary(String stopSummary) {
        this.stopSummary = stopSummary;
    }

    public void setLatitude(String latitude) {
        this.latitude = latitude;
    }

    public void setLongitude(String longitude) {
        this.longitude = longitude;
    }

    public void setType(String type) {
        this.type = type;
    }
}
