/*
 * Retrofit declarations for two driver endpoints, resolved against the base URL of whichever
 * Retrofit creates the interface; the caller passes the complete Authorization header value.
 */
package com.caltelin.driverapp.common.api;

import com.caltelin.driverapp.common.models.DeviceTokenParams;
import com.caltelin.driverapp.common.models.MobileState;

import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.GET;
import retrofit2.http.Header;
import retrofit2.http.POST;

public interface CommonAPIInterface {

    @GET("driver/mobile-state")
    Call<MobileState> getMobileState(@Header("Authorization") String authorization);

    /**
     * Sends the device details as the JSON body and reads the reply body as a String.
     */
    @POST("driver/devices")
    Call<String> registerDevice(@Header("Authorization") String authorization, @Body DeviceTokenParams deviceTokenParams);
}
