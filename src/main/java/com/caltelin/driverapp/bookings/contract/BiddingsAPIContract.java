/*
 * Lists the job pool requests a presenter must offer. Each method returns nothing, so results
 * reach the caller through callbacks such as those JobPoolDetailsActivity implements.
 */
package com.caltelin.driverapp.bookings.contract;

import com.caltelin.driverapp.bookings.models.ArchivedBookingsReqParams;
import com.caltelin.driverapp.bookings.models.OfferedBookingsReqParams;

public interface BiddingsAPIContract {
    void getAllJobPoolBookings(String accessToken, int pageNo, int records, String startDate, String endDate);

    /**
     * Takes the dates before the paging arguments, the reverse of getAllJobPoolBookings.
     */
    void getFilteredJobPoolBookings(String accessToken, String startDate, String endDate, int pageNo, int records);

    void getOfferedBookings(String accessToken, OfferedBookingsReqParams params, int pageNo, int records, String startDate, String endDate);

    void getArchivedBookings(String accessToken, ArchivedBookingsReqParams params, int pageNo, int records, String startDate, String endDate);

    /**
     * The amount is a boxed Double, so it can carry null.
     */
    void setBidOfferOnBooking(String accessToken, Double amount, String bookingId);

    void setBookingAsArchive(String accessToken, String bookingId);

    void checkBookingAvailableToBid(String accessToken, String bookingId);
}
