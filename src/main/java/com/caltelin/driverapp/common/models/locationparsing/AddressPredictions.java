/*
 * One autocomplete suggestion: description is the text shown, and placeId is the input to
 * geocoding.
 */
package com.caltelin.driverapp.common.models.locationparsing;

import com.google.gson.annotations.SerializedName;

public class AddressPredictions {

    public String description;
    @SerializedName("place_id") public String placeId;
}
