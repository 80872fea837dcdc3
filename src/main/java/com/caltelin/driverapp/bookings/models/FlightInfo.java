/*
 * Gson model of a booking's flight, read from the "FlightNumber" and "Origin" keys; Serializable
 * so it travels with the booking.
 */
package com.caltelin.driverapp.bookings.models;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class FlightInfo implements Serializable {

    @SerializedName("FlightNumber") private String flightNumber;
    @SerializedName("Origin") private String origin;

    public String getFlightNumber() {
        return flightNumber;
    }

    public String getOrigin() {
        return origin;
    }
}
