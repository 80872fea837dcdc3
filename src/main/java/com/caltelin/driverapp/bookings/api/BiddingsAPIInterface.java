/*
 * Declares the Retrofit calls for the job pool: paged listing, offered and archived lists, placing
 * a bid, archiving and an availability check. Each takes the access token in the Authorization
 * header. Retrofit builds a Call per method, which the caller must execute or enqueue.
 */
package com.caltelin.driverapp.bookings.api;

import com.caltelin.driverapp.bookings.models.ArchivedBookingsReqParams;
import com.caltelin.driverapp.bookings.models.JobPoolBidding;
import com.caltelin.driverapp.bookings.models.OfferedBookingsReqParams;

import java.util.List;
import java.util.Map;

import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.GET;
import retrofit2.http.Header;
import retrofit2.http.POST;
import retrofit2.http.PUT;
import retrofit2.http.Path;
import retrofit2.http.Query;

public interface BiddingsAPIInterface {

    /**
     * Paging and the date range go as query parameters named pageNumber, records, startDate and
     * endDate.
     */
    @GET("jobpool")
    Call<List<JobPoolBidding>> getJobPoolBookings(@Header("Authorization") String authorization, @Query("pageNumber") int pageNo, @Query("records") int records, @Query("startDate") String startDate, @Query("endDate") String endDate);

    @POST("jobpool/offered")
    Call<List<JobPoolBidding>> getOfferedBookings(@Header("Authorization") String authorization, @Body OfferedBookingsReqParams params);

    @POST("jobpool/archived")
    Call<List<JobPoolBidding>> getArchivedBookings(@Header("Authorization") String authorization, @Body ArchivedBookingsReqParams params);

    /**
     * The bid fields travel as a map body serialised by the configured converter, with keys chosen
     * by the caller.
     */
    @POST("jobpool/{bookingId}/bids")
    Call<Void> setBidOffer(@Header("Authorization") String authorization, @Path("bookingId") String bookingId, @Body Map<String, Object> body);

    @PUT("jobpool/{bookingId}/archive")
    Call<Void> archiveBooking(@Header("Authorization") String authorization, @Path("bookingId") String bookingId);

    /**
     * The server answers with a single boolean.
     */
    @GET("jobpool/{bookingId}/available")
    Call<Boolean> checkBookingAvailable(@Header("Authorization") String authorization, @Path("bookingId") String bookingId);
}
