/*
 * Error body shape that APICallback parses; message is null when the body has no Message key.
 */
package com.caltelin.driverapp.common.models;

import com.google.gson.annotations.SerializedName;

public class GenericErrorResponse {

    @SerializedName("Message") private String message;

    public String getMessage() {
        return message;
    }
}
