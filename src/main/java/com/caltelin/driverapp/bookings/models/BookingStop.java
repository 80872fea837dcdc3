/*
 * One stop on a booking as read by Gson, Serializable so stops can travel in a Bundle or Intent.
 */
package com.caltelin.driverapp.bookings.models;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class BookingStop implements Serializable {

    @SerializedName("Id") private String id;
    /**
     * Primitive, so a missing StopOrder reads as 0 rather than null.
     */
    @SerializedName("StopOrder") private int stopOrder;
    @SerializedName("StopSummary") private String stopSummary;
    @SerializedName("Address1") private String address1;
    @SerializedName("Postcode") private String postcode;
    /**
     * Primitive doubles, so a stop with no coordinates reads as 0.0, 0.0, which callers cannot
     * tell apart from a real position at that point.
     */
    @SerializedName("Latitude") private double latitude;
    @SerializedName("Longitude") private double longitude;

    public String getId() {
        return id;
    }

    public int getStopOrder() {
        return stopOrder;
    }

    public String getStopSummary() {
        return stopSummary;
    }

    public String getAddress1() {
        return address1;
    }

    public String getPostcode() {
        return postcode;
    }

    public double getLatitude() {
        return latitude;
    }

    public double getLongitude() {
        return longitude;
    }
}
