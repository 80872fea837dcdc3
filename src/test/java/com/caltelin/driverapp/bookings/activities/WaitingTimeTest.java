package com.caltelin.driverapp.bookings.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import com.caltelin.Backend;
import com.caltelin.Ride;
import com.caltelin.driverapp.bookings.utils.BookingWaitTimeManager;
import com.caltelin.driverapp.common.activities.MainActivity;
import com.excel.cab9.driversapp.R;
import com.google.gson.JsonObject;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.concurrent.TimeUnit;

import stub.backend.DispatchServer;

/** Waiting time on a late pickup: b-2001's booked time has passed when the driver arrives. */
@RunWith(RobolectricTestRunner.class)
public class WaitingTimeTest {
    @Rule
    public Backend backend = new Backend() {
        @Override
        protected void before() throws Exception {
            super.before();
            // The stand-in again, on the port the URL settings name, from the data with b-2001 due 5 min ago.
            Path late = Files.createTempFile("late", ".json");
            Files.write(late, new String(Files.readAllBytes(Paths.get("stubs/backend/data.json")), StandardCharsets.UTF_8)
                    .replace("\"now+30m\"", "\"now-5m\"").getBytes(StandardCharsets.UTF_8));
            int port = server.port();
            server.stop();
            server = DispatchServer.start(port, late);
        }
    };

    static BookingWaitTimeManager waiting() {
        return BookingWaitTimeManager.getInstance(Ride.app());
    }

    /** Waiting has run for the given seconds since its last billed minute: the app measures it on the wall clock. */
    static void waited(int seconds) {
        waiting().setLastUpdateTime(System.currentTimeMillis() - seconds * 1000L);
    }

    static int minutes(String id) {
        return Ride.booking(id).get("WaitingTime").getAsInt();
    }

    /** The ride of the booking, the driver on board after arriving at the pickup. */
    static RideFlowActivity onBoard(String id) {
        RideFlowActivity ride = (RideFlowActivity) Ride.ride(id);
        Ride.swipe(ride.btnRideAction);
        Backend.await(() -> ride.btnRideAction.getText().equals(ride.getString(R.string.button_start_journey)));
        Ride.swipe(ride.btnRideAction);
        Backend.await(() -> "Journey In progress".equals(ride.currentBookingStatus) && ride.btnStartWaiting.isEnabled());
        return ride;
    }

    @After
    public void close() {
        Ride.close();
    }

    @Test
    public void waitingStartsByItselfAndBillsTheMinutes() {
        Ride.at(51.532, -0.1233);
        RideFlowActivity ride = (RideFlowActivity) Ride.ride("b-2001");
        Ride.swipe(ride.btnRideAction);
        Backend.await(() -> waiting().isWaitTimeStarted());
        waited(61);
        ShadowLooper.idleMainLooper(60, TimeUnit.SECONDS);
        Backend.await(() -> ride.txtWaitingCost.getText().toString().equals("£0.30"));
        assertEquals(1, minutes("b-2001"));
        Ride.swipe(ride.btnRideAction);
        Backend.await(() -> "Journey In progress".equals(ride.currentBookingStatus) && ride.btnStartWaiting.isEnabled());
        assertFalse(waiting().isWaitTimeStarted());
        Ride.click(ride.btnStartWaiting);
        assertEquals(ride.getString(R.string.button_stop_waiting), ride.btnStartWaiting.getText().toString());
        waited(125);
        Ride.click(ride.btnStartWaiting);
        Backend.await(() -> ride.btnStartWaiting.isEnabled());
        assertEquals(3, minutes("b-2001"));
        assertEquals(ride.getString(R.string.button_start_waiting), ride.btnStartWaiting.getText().toString());
    }

    @Test
    public void stoppedWaitingBillsAMinuteForMoreThan30sPastTheWholeMinutes() {
        Ride.at(51.532, -0.1233);
        RideFlowActivity ride = onBoard("b-2001");
        int[][] cases = {{61, 1}, {150, 2}, {40, 1}, {20, 0}};
        int total = minutes("b-2001");
        for (int[] c : cases) {
            Ride.click(ride.btnStartWaiting);
            waited(c[0]);
            Ride.click(ride.btnStartWaiting);
            Backend.await(() -> ride.btnStartWaiting.isEnabled());
            total += c[1];
            assertEquals(c[0] + " s", total, minutes("b-2001"));
        }
    }

    @Test
    public void noShowFromTheMenuBillsTheWaitingFirst() {
        Ride.at(51.532, -0.1233);
        RideFlowActivity ride = (RideFlowActivity) Ride.ride("b-2001");
        Ride.swipe(ride.btnRideAction);
        Backend.await(() -> waiting().isWaitTimeStarted());
        waited(61);
        Ride.click(ride.findViewById(R.id.imgMenu));
        RideFlowMenuActivity menu = (RideFlowMenuActivity) Ride.start(Ride.next(ride, RideFlowMenuActivity.class));
        assertEquals(View.VISIBLE, menu.btnCOA.getVisibility());
        Ride.click(menu.btnCOA);
        Ride.tap(AlertDialog.BUTTON_POSITIVE);
        Backend.await(() -> "COA".equals(Ride.booking("b-2001").get("BookingStatus").getAsString()));
        assertEquals(1, minutes("b-2001"));
        Backend.await(() -> ((com.caltelin.ApplicationClass) menu.getApplication()).getRideFlowDetails() == null);
        ShadowLooper.idleMainLooper(2, TimeUnit.SECONDS);
        Ride.next(menu, MainActivity.class);
    }

    @Test
    public void waitingStopsAfterTheCarMovesMoreThan250m() {
        Ride.at(51.532, -0.1233);
        RideFlowActivity ride = onBoard("b-2001");
        Ride.click(ride.btnStartWaiting);
        waited(61);
        Ride.at(51.5341, -0.1233);
        ShadowLooper.idleMainLooper(3, TimeUnit.SECONDS);
        assertTrue(waiting().isWaitTimeStarted());
        Ride.at(51.5344, -0.1233);
        ShadowLooper.idleMainLooper(3, TimeUnit.SECONDS);
        assertFalse(waiting().isWaitTimeStarted());
        Backend.await(() -> ride.btnStartWaiting.isEnabled());
        assertEquals(1, minutes("b-2001"));
    }

    @Test
    public void completionWaitsForTheLastWaitingMinutes() {
        Ride.at(51.532, -0.1233);
        RideFlowActivity ride = onBoard("b-2001");
        Ride.click(ride.btnStartWaiting);
        waited(61);
        Ride.swipe(ride.btnRideAction);
        assertEquals("signature", Ride.next(ride, ProcessRideFlowActivity.class).getStringExtra("intent"));
        JsonObject booking = Ride.booking("b-2001");
        assertEquals("Completed", booking.get("BookingStatus").getAsString());
        assertEquals(1, booking.get("WaitingTime").getAsInt());

        Ride.at(51.556, -0.2796);
        RideFlowActivity asDirected = onBoard("b-2003");
        Ride.click(asDirected.btnStartWaiting);
        waited(61);
        Ride.at(51.5033, -0.1196);
        Ride.swipe(asDirected.btnRideAction);
        Intent done = Ride.next(asDirected, ProcessRideFlowActivity.class);
        booking = Ride.booking("b-2003");
        assertEquals("Completed", booking.get("BookingStatus").getAsString());
        assertEquals(1, booking.get("WaitingTime").getAsInt());
        assertEquals(51.5033, booking.getAsJsonArray("BookingStops").get(1).getAsJsonObject().get("Latitude").getAsDouble(), 1e-9);
        assertEquals(booking.get("ActualCost").getAsDouble(), done.getDoubleExtra("actualCost", 0), 1e-9);
        // No signature is asked for, and the cash to collect still shows.
        Activity complete = Ride.start(done);
        assertTrue(complete.findViewById(R.id.txt_payment_mode).isShown());
        assertEquals(String.format(java.util.Locale.UK, "£%.2f", booking.get("ActualCost").getAsDouble() + booking.get("WaitingTotal").getAsDouble()),
                ((TextView) complete.findViewById(R.id.txt_payment_mode)).getText().toString());
    }
}
