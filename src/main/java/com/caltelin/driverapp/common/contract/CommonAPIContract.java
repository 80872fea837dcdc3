/*
 * Requests a screen can start for shared data: the mobile state, device registration and the two
 * Places lookups; all return void, so results arrive through the implementer's own callbacks.
 */
package com.caltelin.driverapp.common.contract;

import com.caltelin.driverapp.common.models.DeviceTokenParams;

import java.util.Map;

public interface CommonAPIContract {
    void getInitialState(String accessToken);

    void updateDeviceToken(DeviceTokenParams deviceTokenParams, String accessToken);

    void getGoogleAddressPredictions(Map<String, String> params, String googleApiKey);

    void getLatLongFormPlaceId(String placeId, String googleApiKey);
}
