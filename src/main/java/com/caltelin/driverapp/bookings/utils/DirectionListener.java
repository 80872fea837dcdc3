/*
 * Callback that receives one DirectionUtils object holding route data.
 */
package com.caltelin.driverapp.bookings.utils;

import com.caltelin.driverapp.bookings.models.maps.DirectionUtils;

public interface DirectionListener {
    void onDirectionsData(DirectionUtils directionUtils);
}
