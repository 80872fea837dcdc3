/*
 * Tests the amend-stop screen opened from the ride menu during a journey in progress, with place
 * search and the booking backend served locally. A helper types a search, picks the first
 * suggestion, waits for its coordinates and submits. The tests check the resulting stops and
 * refresh broadcasts, and that a typed but unpicked address is never sent.
 */
package com.caltelin.driverapp.bookings.activities;

import static com.caltelin.Driver.app;
import static com.caltelin.Driver.started;
import static java.util.Arrays.asList;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.view.View;
import android.widget.EditText;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.recyclerview.widget.RecyclerView;

import com.caltelin.Backend;
import com.caltelin.Driver;
import com.caltelin.driverapp.bookings.models.BookingStop;
import com.caltelin.driverapp.common.activities.MainActivity;
import com.excel.cab9.driversapp.R;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class AmendStopsTest {
    @Rule
    public Backend backend = new Backend();

    /** The driver searches a place, picks the first suggestion and submits. */
    static void submit(Intent screen, String search) {
        // The activity is built from the given intent, so it opens in whichever mode the menu
        // asked for, amend or add.
        AmendBookingStopsActivity amend = Robolectric.buildActivity(AmendBookingStopsActivity.class, screen).setup().get();
        ((EditText) amend.findViewById(R.id.edit_text_drop_off)).setText(search);
        RecyclerView places = amend.findViewById(R.id.google_predictions_list_recyclerView);
        // Suggestions arrive asynchronously, so the list must be visible and hold at least one row
        // before the first one can be clicked.
        Backend.await(() -> places.getVisibility() == View.VISIBLE && places.getChildCount() > 0);
        places.getChildAt(0).performClick();
        // dropLat stays 0 until the picked place's details have come back, so submitting earlier
        // would be rejected.
        Backend.await(() -> amend.dropLat != 0);
        amend.findViewById(R.id.btn_amend).performClick();
        // The screen finishes itself once the change is accepted, which is when the booking's
        // stops can be read.
        Backend.await(amend::isFinishing);
    }

    @Test
    public void amendingTheLastStopOrAddingADropOffChangesTheBookingAndRefreshesTheRide() throws Exception {
        Driver.signIn("jsmith", "Drive2024!");
        Driver.status("Available");
        // Walks the booking through to a journey in progress, the state in which the ongoing-ride
        // layout and the stop menu are offered.
        Driver.step("b-2001", "EnRoute To Passenger", "Awaiting Passenger", "Journey In progress");
        MainActivity main = Driver.launch(null);
        Backend.await(() -> main.findViewById(R.id.ongoing_booking_layout).getVisibility() == View.VISIBLE);
        main.findViewById(R.id.ongoing_booking_layout).performClick();
        started(RideFlowActivity.class);
        List<String> refreshes = new ArrayList<>();
        // Counts refresh broadcasts by their booking_status extra; one is expected for each
        // accepted change.
        LocalBroadcastManager.getInstance(app()).registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                refreshes.add(intent.getStringExtra("booking_status"));
            }
        }, new IntentFilter("com.ukcbgroup.androidApp.driverapp.broadcast"));

        RideFlowMenuActivity menu = Robolectric.buildActivity(RideFlowMenuActivity.class).setup().get();
        menu.findViewById(R.id.amend_stop_card).performClick();
        submit(started(AmendBookingStopsActivity.class), "Wembley");
        List<BookingStop> stops = app().getRideFlowDetails().getBookingStops();
        // Amending replaces the last stop, so the count stays at 2; adding a drop-off then raises
        // it to 3.
        assertEquals(2, stops.size());
        assertTrue(stops.get(1).getStopSummary().startsWith("Wembley Stadium"));

        menu.findViewById(R.id.add_stop_card).performClick();
        submit(started(AmendBookingStopsActivity.class), "London Eye");
        stops = app().getRideFlowDetails().getBookingStops();
        assertEquals(3, stops.size());
        assertTrue(stops.get(2).getStopSummary().startsWith("London Eye"));
        assertEquals(asList("amendment", "amendment"), refreshes);
    }

    /** Only a picked place whose coordinates have arrived is sent; a search typed just before the pick is dropped. */
    @Test
    public void anAddressIsSentOnlyAsPickedAndWithItsCoordinates() {
        Driver.signIn("jsmith", "Drive2024!");
        Driver.status("Available");
        Driver.step("b-2001", "EnRoute To Passenger", "Awaiting Passenger", "Journey In progress");
        Driver.click(RideMenuTest.menu(Driver.ride(Driver.launch(null))).amendStopLayout);
        AmendBookingStopsActivity amend = Driver.next(AmendBookingStopsActivity.class);
        EditText field = amend.findViewById(R.id.edit_text_drop_off);
        RecyclerView places = amend.findViewById(R.id.google_predictions_list_recyclerView);
        field.setText("Wembley");
        Backend.await(() -> places.getVisibility() == View.VISIBLE && places.getChildCount() > 0);
        // Editing the text after the suggestions appear makes a fresh search that must not be
        // sent, since a place is picked right away.
        field.setText("Wembley S");
        // Collects the requests made while the block runs, so the assertions below can check what
        // reached the server.
        String sent = Driver.requests(() -> {
            places.getChildAt(0).performClick();
            amend.findViewById(R.id.btn_amend).performClick(); // before the place's coordinates arrive
            long end = System.currentTimeMillis() + 1500;
            // Waits about 1.5 seconds of real time so the picked place's coordinates can arrive.
            Backend.await(() -> System.currentTimeMillis() > end);
            // Typing over the picked address leaves only free text, which is refused with a toast
            // instead of being submitted.
            field.setText("Wembley Park");
            amend.findViewById(R.id.btn_amend).performClick();
        });
        // Neither a search for the typed text nor a stop change may appear among the recorded
        // requests.
        assertFalse(sent, sent.contains("autocomplete") || sent.contains("/stops"));
        // The pick's coordinates did arrive, so the refusal comes from the typed text and not from
        // missing coordinates.
        assertTrue(amend.dropLat != 0);
        assertTrue(ShadowToast.showedToast("Please choose a valid address."));
    }
}
