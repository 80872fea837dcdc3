/*
 * Mutable, serializable snapshot of one booking for the ride flow screens, with a getter and
 * setter per field and no logic of its own. No field is annotated with @SerializedName, so any
 * Gson mapping would use the Java field names as keys. Every value is boxed or an object, so an
 * unset field reads as null, and lists are stored and returned by reference, not copied.
 */
package com.caltelin.driverapp.bookings.models;

import java.io.Serializable;
import java.util.List;

/**
 * Java serialization of this object succeeds only if every non-null field value, including each
 * list and its elements, is itself serializable; FlightInfo and Passenger are.
 */
public class RideFlowDetails implements Serializable {

    private String id;
    /**
     * Money and distance fields are Double, so arithmetic on a null value throws
     * NullPointerException when it is unboxed.
     */
    private Double actualCost;
    /**
     * Boolean flags like this one have three states: code writing if (getAsDirected()) throws on
     * null, while Boolean.TRUE.equals treats null as false.
     */
    private Boolean asDirected;
    private String bookedDateTime;
    private String bookingStatus;
    /**
     * Holds the caller's list itself, so changes made through either reference show up in both.
     */
    private List<BookingStop> bookingStops;
    private String driverNotes;
    private Double driverCommission;
    private Double estimatedDistance;
    /**
     * Nested objects stay null until a setter supplies them, so callers check before reading
     * flight or passenger fields.
     */
    private FlightInfo flightInfo;
    private String imageUrl;
    private String jobClearDateTime;
    /**
     * Integer fields such as this one, nextStop and waitingTime can be unboxed to int only when
     * they are non-null.
     */
    private Integer localId;
    private Boolean signatureRequired;
    private String paymentMethod;
    private String tenantId;
    private Integer nextStop;
    private String passengerSignatureImageUrl;
    private Passenger passenger;
    private String passengerNotificationPhone;
    private Boolean flagDown;
    private Boolean bookingEnRouteAfterAccept;
    private List<Adjustment> adjustments;
    /**
     * The waiting total is a Double while waitingTime is an Integer; each is set on its own and
     * neither is derived from the other here.
     */
    private Double waitingTotal;
    private List<BookingExtras> extras;
    private Integer waitingTime;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public Double getActualCost() {
        return actualCost;
    }

    public void setActualCost(Double actualCost) {
        this.actualCost = actualCost;
    }

    public Boolean getAsDirected() {
        return asDirected;
    }

    public void setAsDirected(Boolean asDirected) {
        this.asDirected = asDirected;
    }

    public String getBookedDateTime() {
        return bookedDateTime;
    }

    public void setBookedDateTime(String bookedDateTime) {
        this.bookedDateTime = bookedDateTime;
    }

    public String getBookingStatus() {
        return bookingStatus;
    }

    public void setBookingStatus(String bookingStatus) {
        this.bookingStatus = bookingStatus;
    }

    /**
     * Returns the stored list, so a caller that adds or removes stops changes this object.
     */
    public List<BookingStop> getBookingStops() {
        return bookingStops;
    }

    /**
     * Stores the given reference; pass a copy if the caller keeps editing its own list.
     */
    public void setBookingStops(List<BookingStop> bookingStops) {
        this.bookingStops = bookingStops;
    }

    public String getDriverNotes() {
        return driverNotes;
    }

    public void setDriverNotes(String driverNotes) {
        this.driverNotes = driverNotes;
    }

    public Double getDriverCommission() {
        return driverCommission;
    }

    public void setDriverCommission(Double driverCommission) {
        this.driverCommission = driverCommission;
    }

    public Double getEstimatedDistance() {
        return estimatedDistance;
    }

    public void setEstimatedDistance(Double estimatedDistance) {
        this.estimatedDistance = estimatedDistance;
    }

    public FlightInfo getFlightInfo() {
        return flightInfo;
    }

    public void setFlightInfo(FlightInfo flightInfo) {
        this.flightInfo = flightInfo;
    }

    public String getImageUrl() {
        return imageUrl;
    }

    public void setImageUrl(String imageUrl) {
        this.imageUrl = imageUrl;
    }

    public String getJobClearDateTime() {
        return jobClearDateTime;
    }

    public void setJobClearDateTime(String jobClearDateTime) {
        this.jobClearDateTime = jobClearDateTime;
    }

    public Integer getLocalId() {
        return localId;
    }

    public void setLocalId(Integer localId) {
        this.localId = localId;
    }

    public Boolean getSignatureRequired() {
        return signatureRequired;
    }

    public void setSignatureRequired(Boolean signatureRequired) {
        this.signatureRequired = signatureRequired;
    }

    public String getPaymentMethod() {
        return paymentMethod;
    }

    public void setPaymentMethod(String paymentMethod) {
        this.paymentMethod = paymentMethod;
    }

    public String getTenantId() {
        return tenantId;
    }

    public void setTenantId(String tenantId) {
        this.tenantId = tenantId;
    }

    public Integer getNextStop() {
        return nextStop;
    }

    public void setNextStop(Integer nextStop) {
        this.nextStop = nextStop;
    }

    public String getPassengerSignatureImageUrl() {
        return passengerSignatureImageUrl;
    }

    public void setPassengerSignatureImageUrl(String passengerSignatureImageUrl) {
        this.passengerSignatureImageUrl = passengerSignatureImageUrl;
    }

    public Passenger getPassenger() {
        return passenger;
    }

    public void setPassenger(Passenger passenger) {
        this.passenger = passenger;
    }

    public String getPassengerNotificationPhone() {
        return passengerNotificationPhone;
    }

    public void setPassengerNotificationPhone(String passengerNotificationPhone) {
        this.passengerNotificationPhone = passengerNotificationPhone;
    }

    /**
     * Returns null, not false, when the flag was never set.
     */
    public Boolean getFlagDown() {
        return flagDown;
    }

    public void setFlagDown(Boolean flagDown) {
        this.flagDown = flagDown;
    }

    public Boolean getBookingEnRouteAfterAccept() {
        return bookingEnRouteAfterAccept;
    }

    public void setBookingEnRouteAfterAccept(Boolean bookingEnRouteAfterAccept) {
        this.bookingEnRouteAfterAccept = bookingEnRouteAfterAccept;
    }

    /**
     * Adjustments and extras follow the same by-reference rule as the stop list.
     */
    public List<Adjustment> getAdjustments() {
        return adjustments;
    }

    public void setAdjustments(List<Adjustment> adjustments) {
        this.adjustments = adjustments;
    }

    public Double getWaitingTotal() {
        return waitingTotal;
    }

    public void setWaitingTotal(Double waitingTotal) {
        this.waitingTotal = waitingTotal;
    }

    public List<BookingExtras> getExtras() {
        return extras;
    }

    public void setExtras(List<BookingExtras> extras) {
        this.extras = extras;
    }

    public Integer getWaitingTime() {
        return waitingTime;
    }

    public void setWaitingTime(Integer waitingTime) {
        this.waitingTime = waitingTime;
    }
}
