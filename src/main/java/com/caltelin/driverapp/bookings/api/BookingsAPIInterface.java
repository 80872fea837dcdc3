/*
 * Declares the Retrofit calls behind booking handling: details and upcoming lists, status and stop
 * changes, waiting time, offers, expenses, signatures, ratings and flag-down bookings. Every
 * method takes the access token as the Authorization header, plus a booking or offer id as a path
 * segment where one applies. Most return Void, so success shows only in the HTTP status.
 */
package com.caltelin.driverapp.bookings.api;

import com.caltelin.driverapp.bookings.models.AmendStops;
import com.caltelin.driverapp.bookings.models.BookingDetails;
import com.caltelin.driverapp.bookings.models.BookingExpenses;
import com.caltelin.driverapp.bookings.models.BookingsResponse;
import com.caltelin.driverapp.bookings.models.ExpenseTypes;
import com.caltelin.driverapp.bookings.models.FlagDownBookingComplete;
import com.caltelin.driverapp.bookings.models.FlagDownBookingParams;

import java.util.ArrayList;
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

public interface BookingsAPIInterface {

    @GET("bookings/{bookingId}")
    Call<BookingDetails> getBookingDetails(@Header("Authorization") String authorization, @Path("bookingId") String bookingId);

    @GET("bookings/upcoming")
    Call<List<BookingsResponse>> getUpcomingBookings(@Header("Authorization") String authorization);

    /**
     * Sends a map body, so the key names are set by the caller, not by this interface.
     */
    @PUT("bookings/{bookingId}/status")
    Call<Void> updateBookingStatus(@Header("Authorization") String authorization, @Path("bookingId") String bookingId, @Body Map<String, Object> body);

    @PUT("bookings/{bookingId}/next-stop")
    Call<Void> updateNextStop(@Header("Authorization") String authorization, @Path("bookingId") String bookingId, @Body Map<String, Object> body);

    /**
     * Unlike the other updates, this one returns the server's BookingDetails for the booking.
     */
    @PUT("bookings/{bookingId}/waiting-time")
    Call<BookingDetails> updateWaitingTime(@Header("Authorization") String authorization, @Path("bookingId") String bookingId, @Body Map<String, Object> body);

    /**
     * Addressed by offer id, not booking id.
     */
    @PUT("offers/{offerId}")
    Call<Void> bookingOfferAction(@Header("Authorization") String authorization, @Path("offerId") String offerId, @Body Map<String, Object> body);

    /**
     * Coordinates go as query strings, so the caller chooses their formatting.
     */
    @GET("bookings/{bookingId}/can-start")
    Call<Boolean> checkDriverStart(@Header("Authorization") String authorization, @Path("bookingId") String bookingId, @Query("latitude") String latitude, @Query("longitude") String longitude);

    @PUT("bookings/{bookingId}/acknowledge")
    Call<Void> acknowledgeBooking(@Header("Authorization") String authorization, @Path("bookingId") String bookingId);

    /**
     * Same path as addStop below; the PUT here amends and the POST adds, both with an AmendStops
     * body.
     */
    @PUT("bookings/{bookingId}/stops")
    Call<Void> amendStop(@Header("Authorization") String authorization, @Path("bookingId") String bookingId, @Body AmendStops amendStops);

    @POST("bookings/{bookingId}/stops")
    Call<Void> addStop(@Header("Authorization") String authorization, @Path("bookingId") String bookingId, @Body AmendStops amendStops);

    /**
     * Returns ArrayList rather than List, the type the expense list adapter's constructor takes.
     */
    @GET("bookings/{bookingId}/expenses")
    Call<ArrayList<BookingExpenses>> getBookingExpenses(@Header("Authorization") String authorization, @Path("bookingId") String bookingId);

    @POST("bookings/{bookingId}/expenses")
    Call<Void> addBookingExpense(@Header("Authorization") String authorization, @Path("bookingId") String bookingId, @Body Map<String, Object> body);

    @GET("expense-types")
    Call<ArrayList<ExpenseTypes>> getExpenseTypes(@Header("Authorization") String authorization);

    /**
     * The response body is read as a String.
     */
    @POST("bookings/{bookingId}/signature")
    Call<String> uploadSignature(@Header("Authorization") String authorization, @Path("bookingId") String bookingId, @Body Map<String, Object> body);

    @POST("bookings/{bookingId}/rating")
    Call<Void> ratePassenger(@Header("Authorization") String authorization, @Path("bookingId") String bookingId, @Body Map<String, Object> body);

    /**
     * Creation answers with a String, while completion below answers with a
     * FlagDownBookingComplete.
     */
    @POST("flagdown-bookings")
    Call<String> createFlagDownBooking(@Header("Authorization") String authorization, @Body FlagDownBookingParams params);

    /**
     * Takes the same params type as creation, plus the booking id in the path.
     */
    @PUT("flagdown-bookings/{bookingId}/complete")
    Call<FlagDownBookingComplete> completeFlagDownBooking(@Header("Authorization") String authorization, @Path("bookingId") String bookingId, @Body FlagDownBookingParams params);

    @PUT("bookings/{bookingId}/complete-as-directed")
    Call<Void> completeAsDirectedBooking(@Header("Authorization") String authorization, @Path("bookingId") String bookingId, @Body Map<String, Object> body);

    /**
     * No body; the path and header alone identify the request.
     */
    @PUT("bookings/{bookingId}/coa")
    Call<Void> bookingCOA(@Header("Authorization") String authorization, @Path("bookingId") String bookingId);

    @PUT("bookings/{bookingId}/handback")
    Call<Void> bookingHandBack(@Header("Authorization") String authorization, @Path("bookingId") String bookingId);

    /**
     * Posted with no body.
     */
    @POST("bookings/{bookingId}/passenger-callback")
    Call<Void> requestPassengerCallback(@Header("Authorization") String authorization, @Path("bookingId") String bookingId);
}
