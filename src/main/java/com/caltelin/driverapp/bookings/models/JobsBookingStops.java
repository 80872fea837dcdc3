/*
 * Gson model of one stop of a job pool booking, with value equality over address, summary and
 * postcode so JobPoolBidding.equals can compare stop lists element by element.
 */
package com.caltelin.driverapp.bookings.models;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.Objects;

public class JobsBookingStops implements Serializable {

    @SerializedName("Address1") private String address1;
    @SerializedName("StopSummary") private String stopSummary;
    @SerializedName("Postcode") private String postcode;

    public String getAddress1() {
        return address1;
    }

    public String getStopSummary() {
        return stopSummary;
    }

    public String getPostcode() {
        return postcode;
    }

    @Override
    public boolean equals(Object o) {
        if (!(o instanceof JobsBookingStops)) return false;
        JobsBookingStops other = (JobsBookingStops) o;
        return Objects.equals(address1, other.address1) && Objects.equals(stopSummary, other.stopSummary)
                && Objects.equals(postcode, other.postcode);
    }

    @Override
    public int hashCode() {
        // Uses the same three fields as equals, which keeps equal stops hashing alike; any of the
        // three may be null.
        return Objects.hash(address1, stopSummary, postcode);
    }
}
