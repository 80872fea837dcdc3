/*
 * Retrofit definition of the single call that sets the driver's status; it sends the full
 * Authorization header value and a map as the JSON body.
 */
package com.caltelin.driverapp.driverstate.api;

import java.util.Map;

import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.Header;
import retrofit2.http.PUT;

public interface DriverStateAPIInterface {

    @PUT("driver/status")
    Call<Void> updateDriverStatus(@Header("Authorization") String authorization, @Body Map<String, Object> body);
}
