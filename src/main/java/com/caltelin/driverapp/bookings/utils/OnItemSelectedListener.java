/*
 * Callback that reports the position of the item that was picked.
 */
package com.caltelin.driverapp.bookings.utils;

public interface OnItemSelectedListener {
    void onItemSelected(int position);
}
