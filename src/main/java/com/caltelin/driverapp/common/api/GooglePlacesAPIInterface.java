/*
 * Retrofit declarations for the Places autocomplete and geocoding endpoints, each sending the API
 * key as the key query parameter.
 */
package com.caltelin.driverapp.common.api;

import com.caltelin.driverapp.common.models.locationparsing.GoogleAddressPredictions;
import com.caltelin.driverapp.common.models.placesId.GooglePlacesGeocoding;

import java.util.Map;

import retrofit2.Call;
import retrofit2.http.GET;
import retrofit2.http.Query;
import retrofit2.http.QueryMap;

public interface GooglePlacesAPIInterface {

    /**
     * Each entry of params becomes its own query parameter.
     */
    @GET("place/autocomplete/json")
    Call<GoogleAddressPredictions> getPredictions(@QueryMap Map<String, String> params, @Query("key") String key);

    /**
     * Takes the place_id from an autocomplete prediction.
     */
    @GET("geocode/json")
    Call<GooglePlacesGeocoding> getGeocoding(@Query("place_id") String placeId, @Query("key") String key);
}
