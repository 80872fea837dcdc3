/*
 * Retrofit endpoints for the profile screens: the profile itself, the password, vehicles and
 * payment cards. Each takes the full Authorization header value and returns a Call that the caller
 * enqueues.
 */
package com.caltelin.driverapp.profile.api;

import com.caltelin.driverapp.profile.models.DriverProfile;
import com.caltelin.driverapp.profile.models.DriverVehicle;
import com.caltelin.driverapp.profile.models.PaymentCardsResponse;

import java.util.List;
import java.util.Map;

import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.DELETE;
import retrofit2.http.GET;
import retrofit2.http.Header;
import retrofit2.http.POST;
import retrofit2.http.PUT;
import retrofit2.http.Path;

public interface ProfileAPIInterface {

    @GET("driver/profile")
    Call<DriverProfile> getDriverProfile(@Header("Authorization") String authorization);

    @PUT("driver/password")
    Call<Void> changePassword(@Header("Authorization") String authorization, @Body Map<String, Object> body);

    @GET("driver/vehicles")
    Call<List<DriverVehicle>> getDriverVehicles(@Header("Authorization") String authorization);

    @PUT("driver/vehicle")
    Call<Void> updateDriverVehicle(@Header("Authorization") String authorization, @Body Map<String, Object> body);

    @GET("driver/cards")
    Call<List<PaymentCardsResponse>> getPaymentCards(@Header("Authorization") String authorization);

    @POST("driver/cards")
    Call<PaymentCardsResponse> addPaymentCard(@Header("Authorization") String authorization, @Body Map<String, Object> body);

    /**
     * Retrofit puts the cardId argument in place of {cardId} and URL-encodes it, so "ab/c" cannot
     * add a path segment.
     */
    @PUT("driver/cards/{cardId}/default")
    Call<Void> setDefaultPaymentCard(@Header("Authorization") String authorization, @Path("cardId") String cardId);

    /**
     * Returns no body; success is judged only from the response status.
     */
    @DELETE("driver/cards/{cardId}")
    Call<Void> deletePaymentCard(@Header("Authorization") String authorization, @Path("cardId") String cardId);
}
