/*
 * Drives the step after an offer is accepted: the sheet switches to a start-ride layout, and the
 * driver swipes either Start Later or Start Ride. Start Later closes the sheet and leaves the
 * booking waiting in the upcoming list. Start Ride launches RideFlowActivity with the booking
 * marked OnRoute. The rule rewrites the seed text so a relative time moves from five minutes ago
 * to ten minutes ahead and BookingEnRouteAfterAccept is off. In BookingOfferTest, by contrast, an
 * accept opens the ride at once.
 */
package com.caltelin.driverapp.bookings.fragments;

import static com.caltelin.Driver.push;
import static com.caltelin.Driver.started;
import static com.caltelin.Driver.swipe;
import static com.caltelin.driverapp.bookings.fragments.BookingOfferTest.closed;
import static com.caltelin.driverapp.bookings.fragments.BookingOfferTest.offer;
import static com.caltelin.driverapp.bookings.fragments.BookingOfferTest.sheet;
import static org.junit.Assert.assertEquals;

import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.caltelin.Backend;
import com.caltelin.Driver;
import com.caltelin.driverapp.bookings.activities.RideFlowActivity;
import com.caltelin.driverapp.bookings.models.RideFlowDetails;
import com.caltelin.driverapp.common.activities.MainActivity;
import com.excel.cab9.driversapp.R;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Offers whose bookings wait for the driver after an accept: o-5001 and o-5002, both open here. */
@RunWith(RobolectricTestRunner.class)
public class AcceptedOfferTest {
    /**
     * Both replacements act on the raw seed text, so each changes only places where that exact
     * quoted string appears.
     */
    @Rule
    public Backend backend = new Backend(Driver.data(s -> s.replace("\"now-5m\"", "\"now+10m\"")
            .replace("\"BookingEnRouteAfterAccept\": true", "\"BookingEnRouteAfterAccept\": false")));

    @Test
    public void anAcceptedOfferStartsLaterOrNow() throws Exception {
        MainActivity main = Driver.open(true);
        RecyclerView upcoming = main.findViewById(R.id.upcoming_booking_list_recyclerView);
        push("NEW_BOOKING_OFFER", offer("o-5001", "b-2005", 600));
        View sheet = sheet(main);
        sheet.findViewById(R.id.btnAccept).performClick();
        Backend.await(() -> sheet.findViewById(R.id.start_ride_layout).getVisibility() == View.VISIBLE);
        swipe(sheet.findViewById(R.id.btnStartLater));
        // The adapter check guards the count read below, which would throw while the adapter is
        // still null.
        Backend.await(() -> closed(main) && upcoming.getAdapter() != null);
        // The count is read only after the sheet has gone, so it reflects the list once the
        // deferred offer has settled.
        assertEquals(5, upcoming.getAdapter().getItemCount());

        // A second offer on the same screen checks that a new sheet can open after the first one
        // was closed by Start Later.
        push("NEW_BOOKING_OFFER", offer("o-5002", "b-2007", 600));
        View next = sheet(main);
        next.findViewById(R.id.btnAccept).performClick();
        Backend.await(() -> next.findViewById(R.id.start_ride_layout).getVisibility() == View.VISIBLE);
        // Start Ride, unlike Start Later, must hand this booking to RideFlowActivity already in
        // the OnRoute state.
        swipe(next.findViewById(R.id.btnStartRide));
        RideFlowDetails ride = (RideFlowDetails) started(RideFlowActivity.class).getSerializableExtra("bookings");
        assertEquals("b-2007", ride.getId());
        assertEquals("OnRoute", ride.getBookingStatus());
    }
}
