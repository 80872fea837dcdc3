/*
 * Retrofit endpoints for authentication, both form-encoded POSTs relative to the base URL: login
 * posts credentials and a caller-supplied grant type to token, and forgotPassword returns no body.
 */
package com.caltelin.driverapp.auth.api;

import com.caltelin.driverapp.auth.models.LoginResponse;

import retrofit2.Call;
import retrofit2.http.Field;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.POST;

public interface AuthAPIInterface {

    @FormUrlEncoded
    @POST("token")
    Call<LoginResponse> login(@Field("username") String userName, @Field("password") String password, @Field("grant_type") String grantType);

    @FormUrlEncoded
    @POST("account/forgot-password")
    Call<Void> forgotPassword(@Field("email") String emailId);
}
