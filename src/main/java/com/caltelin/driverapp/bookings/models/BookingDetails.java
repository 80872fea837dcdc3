/*
 * Gson model of the full booking-details response, exposed only through getters. Each field is
 * read from the PascalCase key named beside it. The boxed fields and the lists stay null when a
 * key is absent. Callers must therefore check for null before unboxing a value or looping over a
 * list. The class is not Serializable, though the element types of its stop, adjustment and extras
 * lists are.
 */
package com.caltelin.driverapp.bookings.models;

import com.google.gson.annotations.SerializedName;

import java.util.List;

public class BookingDetails {

    @SerializedName("Id") private String id;
    /**
     * Boxed, so an absent cost reads as null, not 0.0.
     */
    @SerializedName("ActualCost") private Double actualCost;
    /**
     * The Boolean fields can be null; code such as if (getAsDirected()) throws
     * NullPointerException when the key was absent.
     */
    @SerializedName("AsDirected") private Boolean asDirected;
    /**
     * Date and time values are kept as the raw strings from the response; no parsing happens in
     * this class.
     */
    @SerializedName("BookedDateTime") private String bookedDateTime;
    @SerializedName("BookingStatus") private String bookingStatus;
    /**
     * Null when the response has no stops; element order is as received, and each element carries
     * its own StopOrder.
     */
    @SerializedName("BookingStops") private List<BookingStop> bookingStops;
    @SerializedName("DriverNotes") private String driverNotes;
    @SerializedName("DriverCommission") private Double driverCommission;
    @SerializedName("EstimatedDistance") private Double estimatedDistance;
    @SerializedName("FlightInfo") private FlightInfo flightInfo;
    @SerializedName("ImageUrl") private String imageUrl;
    @SerializedName("JobClearDateTime") private String jobClearDateTime;
    /**
     * Integer, so a missing value stays null instead of becoming 0.
     */
    @SerializedName("LocalId") private Integer localId;
    @SerializedName("SignatureRequired") private Boolean signatureRequired;
    @SerializedName("PaymentMethod") private String paymentMethod;
    @SerializedName("TenantId") private String tenantId;
    @SerializedName("NextStop") private Integer nextStop;
    @SerializedName("PassengerSignatureImageUrl") private String passengerSignatureImageUrl;
    @SerializedName("Passenger") private Passenger passenger;
    @SerializedName("PassengerNotificationPhone") private String passengerNotificationPhone;
    @SerializedName("FlagDown") private Boolean flagDown;
    @SerializedName("BookingEnRouteAfterAccept") private Boolean bookingEnRouteAfterAccept;
    /**
     * Adjustments, extras and the waiting total are separate amounts; this class does not sum them
     * into the actual cost.
     */
    @SerializedName("Adjustments") private List<Adjustment> adjustments;
    @SerializedName("WaitingTotal") private Double waitingTotal;
    @SerializedName("Extras") private List<BookingExtras> extras;
    /**
     * Integer fields such as this and the passenger counts below need a null check before
     * arithmetic.
     */
    @SerializedName("WaitingTime") private Integer waitingTime;
    @SerializedName("Pax") private Integer pax;
    @SerializedName("Bax") private Integer bax;
    @SerializedName("VehicleType") private String vehicleType;
    @SerializedName("ClientName") private String clientName;
    @SerializedName("DoesDriverHardAcknowledge") private Boolean doesDriverHardAcknowledge;
    @SerializedName("DriverAck") private Boolean driverAck;

    public String getId() {
        return id;
    }

    public Double getActualCost() {
        return actualCost;
    }

    public Boolean getAsDirected() {
        return asDirected;
    }

    public String getBookedDateTime() {
        return bookedDateTime;
    }

    public String getBookingStatus() {
        return bookingStatus;
    }

    /**
     * Returns the held list itself, so changes made by the caller change this object's data.
     */
    public List<BookingStop> getBookingStops() {
        return bookingStops;
    }

    public String getDriverNotes() {
        return driverNotes;
    }

    public Double getDriverCommission() {
        return driverCommission;
    }

    public Double getEstimatedDistance() {
        return estimatedDistance;
    }

    public FlightInfo getFlightInfo() {
        return flightInfo;
    }

    public String getImageUrl() {
        return imageUrl;
    }

    public String getJobClearDateTime() {
        return jobClearDateTime;
    }

    public Integer getLocalId() {
        return localId;
    }

    /**
     * Returns the boxed value; treat null as a separate case from false.
     */
    public Boolean getSignatureRequired() {
        return signatureRequired;
    }

    public String getPaymentMethod() {
        return paymentMethod;
    }

    public String getTenantId() {
        return tenantId;
    }

    public Integer getNextStop() {
        return nextStop;
    }

    public String getPassengerSignatureImageUrl() {
        return passengerSignatureImageUrl;
    }

    public Passenger getPassenger() {
        return passenger;
    }

    public String getPassengerNotificationPhone() {
        return passengerNotificationPhone;
    }

    public Boolean getFlagDown() {
        return flagDown;
    }

    public Boolean getBookingEnRouteAfterAccept() {
        return bookingEnRouteAfterAccept;
    }

    public List<Adjustment> getAdjustments() {
        return adjustments;
    }

    public Double getWaitingTotal() {
        return waitingTotal;
    }

    public List<BookingExtras> getExtras() {
        return extras;
    }

    public Integer getWaitingTime() {
        return waitingTime;
    }

    public Integer getPax() {
        return pax;
    }

    public Integer getBax() {
        return bax;
    }

    public String getVehicleType() {
        return vehicleType;
    }

    public String getClientName() {
        return clientName;
    }

    public Boolean getDoesDriverHardAcknowledge() {
        return doesDriverHardAcknowledge;
    }

    public Boolean getDriverAck() {
        return driverAck;
    }
}
