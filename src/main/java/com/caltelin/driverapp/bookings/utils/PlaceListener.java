/*
 * Callback that receives one Place object once it is available.
 */
package com.caltelin.driverapp.bookings.utils;

import com.caltelin.driverapp.bookings.models.maps.Place;

public interface PlaceListener {
    void onPlace(Place place);
}
