package com.caltelin.driverapp.driverstate.api;

import com.caltelin.driverapp.driverstate.models.DriverPayment;

import java.util.List;
import java.util.Map;

import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.GET;
import retrofit2.http.Header;
import retrofit2.http.PUT;

public interface DriverStateAPIInterface {

    @PUT("driver/status")
    Call<Void> updateDriverStatus(@Header("Authorization") String authorization, @Body Map<String, Object> body);

    @GET("driver/payments")
    Call<List<DriverPayment>> getDriverPayments(@Header("Authorization") String authorization);
}
