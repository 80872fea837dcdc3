/*
 * Gson model of the token reply: access token, expiry text, and the driver's id, name and Google
 * API key, each exposed through a getter.
 */
package com.caltelin.driverapp.auth.models;

import com.google.gson.annotations.SerializedName;

public class LoginResponse {

    @SerializedName("access_token") private String accessToken;
    // Expiry of the access token, UTC "yyyy-MM-dd'T'HH:mm:ss'Z'"
    @SerializedName("expires") private String expires;
    /**
     * Keys from here on are capitalised, unlike the snake_case token fields above, and must match
     * the JSON exactly.
     */
    @SerializedName("DriverId") private String driverId;
    @SerializedName("GoogleApiKey") private String googleApiKey;
    @SerializedName("Name") private String name;

    public String getAccessToken() {
        return accessToken;
    }

    public String getExpires() {
        return expires;
    }

    public String getDriverId() {
        return driverId;
    }

    public String getGoogleApiKey() {
        return googleApiKey;
    }

    public String getName() {
        return name;
    }
}
