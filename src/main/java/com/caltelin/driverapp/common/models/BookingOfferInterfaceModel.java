package com.caltelin.driverapp.common.models;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

// Hands a booking offer from the push handler to the screen that shows the offer sheet.
public class BookingOfferInterfaceModel {

    public interface BookingOfferBottomSheet {
        void showBookingOfferBottomSheet(Bundle bundle);
    }

    private static final BookingOfferInterfaceModel instance = new BookingOfferInterfaceModel();
    private BookingOfferBottomSheet listener;

    public static BookingOfferInterfaceModel getInstance() {
        return instance;
    }

    public void setListener(BookingOfferBottomSheet listener) {
        this.listener = listener;
    }

    public void removeListener() {
        listener = null;
    }

    // The push handler calls this on a worker thread; the sheet is shown on the main thread.
    public void openBookingOfferBottomSheet(final Bundle bundle) {
        new Handler(Looper.getMainLooper()).post(() -> {
            BookingOfferBottomSheet current = listener;
            if (current != null) {
                current.showBookingOfferBottomSheet(bundle);
            }
        });
    }
}
