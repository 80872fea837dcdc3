/*
 * Creates a flag-down booking at the driver's current position and hands the ride over once the
 * server has it. onCreate shows the address of the cached location and wires the two buttons.
 * startFlagDownBooking sends the pickup through the presenter, whose callbacks then drive a second
 * request for the booking details. The details are copied into a RideFlowDetails before
 * RideFlowActivity opens. Both failure callbacks end the same way, and the remaining interface
 * callbacks are empty.
 */
package com.caltelin.driverapp.bookings.activities;

import android.content.Intent;
import android.location.Location;
import android.os.Bundle;
import android.widget.TextView;

import com.caltelin.driverapp.bookings.contract.BookingsAPIContract;
import com.caltelin.driverapp.bookings.models.BookingDetails;
import com.caltelin.driverapp.bookings.models.BookingExpenses;
import com.caltelin.driverapp.bookings.models.BookingsResponse;
import com.caltelin.driverapp.bookings.models.ExpenseTypes;
import com.caltelin.driverapp.bookings.models.FlagDownBookingComplete;
import com.caltelin.driverapp.bookings.models.FlagDownBookingParams;
import com.caltelin.driverapp.bookings.models.RideFlowDetails;
import com.caltelin.driverapp.bookings.presenter.BookingsAPIPresenter;
import com.caltelin.driverapp.common.activities.BaseActivity;
import com.caltelin.driverapp.common.utils.FunctionUtils;
import com.caltelin.driverapp.common.utils.UIStyleUtils;
import com.excel.cab9.driversapp.R;

import java.util.ArrayList;
import java.util.List;

/**
 * Starts a flag-down booking picked up at the current position, then opens its ride the way the
 * other start paths do: details fetched, RideFlowDetails cached and passed as "bookings".
 */
public class FlagDownBookingActivity extends BaseActivity implements BookingsAPIPresenter.ViewInteract {

    /**
     * Built in onCreate from this activity and the application instance; results come back through
     * the ViewInteract methods below.
     */
    BookingsAPIContract bookingsAPIContract;
    /**
     * Read once in onCreate and reused for both requests, so a token changed later on the
     * application is not seen here.
     */
    String accessToken;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_flag_down_booking);
        bookingsAPIContract = new BookingsAPIPresenter(this, this, getApplicationInstance());
        accessToken = getApplicationInstance().getAccessToken();
        // With no cached location, the pickup text keeps whatever the layout gives it.
        Location location = getApplicationInstance().getLocation();
        TextView txtPickup = findViewById(R.id.txt_flag_down_pickup);
        if (location != null) {
            txtPickup.setText(FunctionUtils.getInstance().getCompleteAddressString(this, location.getLatitude(), location.getLongitude()));
        }
        // Cancel just closes the screen; nothing is sent to the server until start is pressed.
        findViewById(R.id.btn_flag_down_cancel).setOnClickListener(v -> finish());
        findViewById(R.id.btn_flag_down_start).setOnClickListener(v -> startFlagDownBooking());
    }

    void startFlagDownBooking() {
        // The location is read again at press time, so a fix that arrived after onCreate is used;
        // with none, a banner shows and no request is made.
        Location location = getApplicationInstance().getLocation();
        if (location == null) {
            UIStyleUtils.showBannerToast(this, getString(R.string.flag_down_no_location));
            return;
        }
        FlagDownBookingParams params = new FlagDownBookingParams();
        // Coordinates go as strings from String.valueOf, e.g. 51.5074 becomes "51.5074"; the
        // summary uses the same address lookup as the on-screen text.
        params.setPickupLatitude(String.valueOf(location.getLatitude()));
        params.setPickupLongitude(String.valueOf(location.getLongitude()));
        params.setPickupStopSummary(FunctionUtils.getInstance().getCompleteAddressString(this, location.getLatitude(), location.getLongitude()));
        // The progress view stays up through both requests and is hidden only in
        // onSuccessBookingDetails or a failure callback.
        UIStyleUtils.getInstance().showProgressingView(this);
        bookingsAPIContract.createFlagDownBooking(accessToken, params);
    }

    @Override
    public void onFlagDownBookingCreated(String bookingId) {
        // The new id drives a second request; its result arrives in onSuccessBookingDetails or a
        // failure callback.
        bookingsAPIContract.fetchBookingDetails(accessToken, bookingId);
    }

    @Override
    public void onSuccessBookingDetails(BookingDetails bookingDetails) {
        UIStyleUtils.getInstance().hideProgressingView(this);
        // Copies fields one by one; a field that the ride screen needs but is not copied here
        // arrives there unset.
        RideFlowDetails rideFlowDetails = new RideFlowDetails();
        rideFlowDetails.setId(bookingDetails.getId());
        rideFlowDetails.setActualCost(bookingDetails.getActualCost());
        rideFlowDetails.setAsDirected(bookingDetails.getAsDirected());
        rideFlowDetails.setBookedDateTime(bookingDetails.getBookedDateTime());
        rideFlowDetails.setBookingStatus(bookingDetails.getBookingStatus());
        rideFlowDetails.setBookingStops(bookingDetails.getBookingStops());
        rideFlowDetails.setDriverNotes(bookingDetails.getDriverNotes());
        rideFlowDetails.setDriverCommission(bookingDetails.getDriverCommission());
        rideFlowDetails.setEstimatedDistance(bookingDetails.getEstimatedDistance());
        rideFlowDetails.setPaymentMethod(bookingDetails.getPaymentMethod());
        rideFlowDetails.setFlightInfo(bookingDetails.getFlightInfo());
        rideFlowDetails.setImageUrl(bookingDetails.getImageUrl());
        rideFlowDetails.setJobClearDateTime(bookingDetails.getJobClearDateTime());
        rideFlowDetails.setLocalId(bookingDetails.getLocalId());
        rideFlowDetails.setPassengerNotificationPhone(bookingDetails.getPassengerNotificationPhone());
        rideFlowDetails.setNextStop(bookingDetails.getNextStop());
        rideFlowDetails.setTenantId(bookingDetails.getTenantId());
        rideFlowDetails.setSignatureRequired(bookingDetails.getSignatureRequired());
        rideFlowDetails.setPassengerSignatureImageUrl(bookingDetails.getPassengerSignatureImageUrl());
        rideFlowDetails.setPassenger(bookingDetails.getPassenger());
        rideFlowDetails.setFlagDown(bookingDetails.getFlagDown());
        rideFlowDetails.setAdjustments(bookingDetails.getAdjustments());
        rideFlowDetails.setWaitingTotal(bookingDetails.getWaitingTotal());
        rideFlowDetails.setExtras(bookingDetails.getExtras());
        rideFlowDetails.setWaitingTime(bookingDetails.getWaitingTime());
        // Cached on the application instance as well as sent as the extra, before the ride screen
        // starts.
        getApplicationInstance().setRideFlowDetails(rideFlowDetails);

        Intent intent = new Intent(this, RideFlowActivity.class);
        intent.putExtra("bookings", rideFlowDetails);
        // CLEAR_TOP brings an existing RideFlowActivity in this task forward and removes the
        // activities above it; finish keeps this screen off the back stack.
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivity(intent);
        finish();
    }

    @Override
    public void onFlagDownBookingFailure(String message) {
        UIStyleUtils.getInstance().hideProgressingView(this);
        UIStyleUtils.showBannerToast(this, message);
    }

    @Override
    public void onFailureAPICall(String message) {
        // A generic API failure ends the same way as a failed creation: progress hidden and the
        // message shown.
        onFlagDownBookingFailure(message);
    }

    /**
     * Left empty: this screen acts only on booking creation, booking details and failure results.
     */
    @Override public void onAddStopSuccess() { }
    @Override public void onEditStopFailure() { }
    @Override public void onAmendStopSuccess() { }
    @Override public void onSuccessBookingExpenses(ArrayList<BookingExpenses> bookingExpenses) { }
    @Override public void onSuccessExpenseTypes(ArrayList<ExpenseTypes> expenseTypes) { }
    @Override public void onAddExpense(String message) { }
    @Override public void onBookingStatusSuccess(String status) { }
    @Override public void onBookingStatusFailure(String message) { }
    @Override public void onBookingOfferActionSuccess(String action) { }
    @Override public void onBookingOfferActionFailure(String action, String message) { }
    @Override public void onRatingPassenger(boolean isPassengerRated) { }
    @Override public void onSignatureUpload(String message) { }
    @Override public void onCompleteAsDirectedBooking(String status) { }
    @Override public void onFlagDownBookingCompleted(FlagDownBookingComplete flagDownBookingComplete) { }
    @Override public void onSuccessBookingsList(List<BookingsResponse> bookingsResponses) { }
    @Override public void onFlagDownBookingUpdate(String bookingId) { }
    @Override public void onCanDriverStart(boolean canStart) { }
    @Override public void onCanDriverStartError() { }
}
