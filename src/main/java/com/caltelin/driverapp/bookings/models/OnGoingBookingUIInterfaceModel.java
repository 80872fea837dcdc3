/*
 * Process-wide relay holding at most one listener: a screen registers with setListener, any code
 * calls changeState, and removeListener detaches it so later calls do nothing.
 */
package com.caltelin.driverapp.bookings.models;

// Tells the main screen to show (true) or hide (false) its ongoing-booking bar.
public class OnGoingBookingUIInterfaceModel {

    public interface OngoingBookingLayout {
        void setOngoingBookingLayout(boolean isHide);
    }

    private static final OnGoingBookingUIInterfaceModel instance = new OnGoingBookingUIInterfaceModel();
    private OngoingBookingLayout listener;

    public static OnGoingBookingUIInterfaceModel getInstance() {
        return instance;
    }

    public void setListener(OngoingBookingLayout listener) {
        this.listener = listener;
    }

    public void removeListener() {
        listener = null;
    }

    public void changeState(boolean isHide) {
        // Reads the field once, so the null check and the call use the same listener.
        OngoingBookingLayout current = listener;
        if (current != null) {
            current.setOngoingBookingLayout(isHide);
        }
    }
}
