/*
 * Gson model of one booking in the job pool, offered or archived lists, read-only after parsing.
 * BiddingsAPIPresenter hands lists of these to its view, and value equality over all ten fields,
 * including the stop list through JobsBookingStops.equals, lets two fetches be compared item by
 * item.
 */
package com.caltelin.driverapp.bookings.models;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.List;
import java.util.Objects;

public class JobPoolBidding implements Serializable {

    @SerializedName("Id") private String id;
    @SerializedName("BookedDateTime") private String bookedDateTime;
    /**
     * Boxed, so it is null when the reply has no amount; Objects.equals compares it with
     * Double.equals, so 0.0 and -0.0 differ and NaN equals NaN.
     */
    @SerializedName("Amount") private Double amount;
    @SerializedName("VehicleType") private String vehicleType;
    /**
     * A null list and an empty list are not equal, so a reply that switches between them counts as
     * a change.
     */
    @SerializedName("BookingStops") private List<JobsBookingStops> bookingStops;
    @SerializedName("AsDirected") private Boolean asDirected;
    @SerializedName("DriverNotes") private String driverNotes;
    @SerializedName("FlightInfoId") private String flightInfoId;
    @SerializedName("FlightNumber") private String flightNumber;
    @SerializedName("IsAuctionBooking") private Boolean isAuctionBooking;

    public String getId() {
        return id;
    }

    public String getBookedDateTime() {
        return bookedDateTime;
    }

    public Double getAmount() {
        return amount;
    }

    public String getVehicleType() {
        return vehicleType;
    }

    public List<JobsBookingStops> getBookingStops() {
        return bookingStops;
    }

    public Boolean getAsDirected() {
        return asDirected;
    }

    public String getDriverNotes() {
        return driverNotes;
    }

    public String getFlightInfoId() {
        return flightInfoId;
    }

    public String getFlightNumber() {
        return flightNumber;
    }

    public Boolean getIsAuctionBooking() {
        return isAuctionBooking;
    }

    // Compares every field, so the job pool list rebinds a card only when its booking changed
    @Override
    public boolean equals(Object o) {
        // Objects.equals makes every comparison null-safe, and a null argument fails the
        // instanceof check and returns false.
        if (!(o instanceof JobPoolBidding)) return false;
        JobPoolBidding other = (JobPoolBidding) o;
        return Objects.equals(id, other.id) && Objects.equals(bookedDateTime, other.bookedDateTime)
                && Objects.equals(amount, other.amount) && Objects.equals(vehicleType, other.vehicleType)
                && Objects.equals(bookingStops, other.bookingStops) && Objects.equals(asDirected, other.asDirected)
                && Objects.equals(driverNotes, other.driverNotes) && Objects.equals(flightInfoId, other.flightInfoId)
                && Objects.equals(flightNumber, other.flightNumber)
                && Objects.equals(isAuctionBooking, other.isAuctionBooking);
    }

    @Override
    public int hashCode() {
        // Hashes the same ten fields that equals compares, so equal bookings hash alike in sets
        // and maps.
        return Objects.hash(id, bookedDateTime, amount, vehicleType, bookingStops, asDirected, driverNotes,
                flightInfoId, flightNumber, isAuctionBooking);
    }
}
