/*
 * Lists the booking requests a presenter must offer. Each returns nothing, so outcomes come back
 * through callbacks like those AddExpenseFragment implements.
 */
package com.caltelin.driverapp.bookings.contract;

import com.caltelin.driverapp.bookings.models.AmendStops;
import com.caltelin.driverapp.bookings.models.FlagDownBookingParams;

public interface BookingsAPIContract {
    void fetchBookingDetails(String accessToken, String bookingId);

    void fetchUpcomingBookings(String accessToken);

    void updateBookingStatus(String accessToken, String bookingId, String status);

    /**
     * Takes the stop index and a status together for the next-stop update.
     */
    void updateBookingNextStop(String accessToken, String bookingId, int stopIndex, String status);

    /**
     * Minutes arrive as a String, not a number.
     */
    void updateWaitingTime(String accessToken, String bookingId, String minutes);

    /**
     * The offer is named by its own id, with the action given as a String.
     */
    void bookingOfferAction(String accessToken, String offerId, String action);

    void checkDriverStart(String accessToken, String bookingId, String latitude, String longitude);

    void acknowledgeBooking(String accessToken, String bookingId);

    void amendStop(String accessToken, String bookingId, AmendStops amendStops);

    void addStop(String accessToken, String bookingId, AmendStops amendStops);

    void getBookingExpenses(String accessToken, String bookingId);

    void getExpenseTypes(String accessToken);

    /**
     * Notes are a plain String; AddExpenseFragment passes an empty one.
     */
    void addBookingExpense(String accessToken, String bookingId, String expenseTypeId, Double amount, String notes);

    /**
     * Takes the signature as raw image bytes.
     */
    void updatePassengerSignature(String accessToken, String bookingId, byte[] signatureImage);

    void ratePassenger(String accessToken, String bookingId, int rating);

    void createFlagDownBooking(String accessToken, FlagDownBookingParams flagDownBookingParams);

    void completeFlagDownBooking(String accessToken, String bookingId, FlagDownBookingParams flagDownBookingParams);

    /**
     * Coordinates are doubles here, whereas checkDriverStart takes them as Strings.
     */
    void completeAsDirectedBooking(String accessToken, String bookingId, double latitude, double longitude);

    void bookingCOA(String accessToken, String bookingId);

    void bookingHandBack(String accessToken, String bookingId);

    void requestPassengerCallback(String accessToken, String bookingId);
}
