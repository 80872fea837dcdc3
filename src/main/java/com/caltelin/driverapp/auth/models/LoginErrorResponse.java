/*
 * Gson model of a login error body; only error_description is read.
 */
package com.caltelin.driverapp.auth.models;

import com.google.gson.annotations.SerializedName;

public class LoginErrorResponse {

    @SerializedName("error_description") private String errorDescription;

    public String getErrorDescription() {
        return errorDescription;
    }
}
