/*
 * Tests waiting-time billing on a late pickup. Waiting is held in the BookingWaitTimeManager
 * returned by getInstance. waited() backdates its last update on the wall clock, so a test can
 * fake elapsed waiting without sleeping, and minutes() reads the billed total from the backend.
 * The cases cover waiting that starts on arrival, rounding on manual stop, no-show billing,
 * stopping after the car moves, and completion of normal, as-directed and flag-down rides,
 * including a refused last bill. end() records the requests sent while a ride ends, so calls to
 * the complete endpoints can be counted.
 */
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
import com.caltelin.Driver;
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

import java.util.concurrent.TimeUnit;

/** Waiting time on a late pickup: b-2001's booked time has passed when the driver arrives. */
@RunWith(RobolectricTestRunner.class)
public class WaitingTimeTest {
    @Rule
    public Backend backend = new Backend(Driver.data(text -> text.replace("\"now+30m\"", "\"now-5m\"")));

    static BookingWaitTimeManager waiting() {
        return BookingWaitTimeManager.getInstance(Driver.app());
    }

    /** Waiting has run for the given seconds since its last billed minute: the app measures it on the wall clock. */
    static void waited(int seconds) {
        // The 1000L keeps the product in long; a negative count puts the last update in the
        // future, which the last test uses to model a clock put back.
        waiting().setLastUpdateTime(System.currentTimeMillis() - seconds * 1000L);
    }

    static int minutes(String id) {
        return Driver.booking(id).get("WaitingTime").getAsInt();
    }

    /** The ride of the booking, the driver on board after arriving at the pickup. */
    static RideFlowActivity onBoard(String id) {
        RideFlowActivity ride = Driver.ride(id);
        // The first swipe arrives and the second starts the journey; the wait makes sure the
        // start-waiting button is usable before it is returned.
        Driver.swipe(ride.btnRideAction);
        Backend.await(() -> ride.btnRideAction.getText().equals(ride.getString(R.string.button_start_journey)));
        Driver.swipe(ride.btnRideAction);
        Backend.await(() -> "Journey In progress".equals(ride.currentBookingStatus) && ride.btnStartWaiting.isEnabled());
        return ride;
    }

    /** b-2001 as a cash flag-down ride with a drop. */
    void flagDown() {
        // replaceFirst changes only the first "Card" followed by "FlagDown": false, keeping the
        // text between them through $1; since . does not match line breaks here, both must be on
        // one line of the seed.
        backend.reseed(text -> text.replace("\"now+30m\"", "\"now-5m\"")
                .replaceFirst("\"Card\"(.*?)\"FlagDown\": false", "\"Cash\"$1\"FlagDown\": true"));
    }

    /** The stand-in's requests while the driver ends the ride and its completion screen opens. */
    static String end(RideFlowActivity ride, Class<? extends Activity> done) {
        return Driver.requests(() -> {
            Driver.swipe(ride.btnRideAction);
            // started(done) checks the completion screen opened, and settle lets requests made
            // after it be captured too.
            Driver.started(done);
            Driver.settle();
        });
    }

    @After
    public void close() {
        Driver.close();
    }

    @Test
    public void waitingStartsByItselfAndBillsTheMinutes() {
        Driver.at(51.532, -0.1233);
        RideFlowActivity ride = Driver.ride("b-2001");
        Driver.swipe(ride.btnRideAction);
        // Arriving after the booked time starts waiting with no button press.
        Backend.await(() -> waiting().isWaitTimeStarted());
        // 61 seconds bills one minute, shown as £0.30.
        waited(61);
        ShadowLooper.idleMainLooper(60, TimeUnit.SECONDS);
        Backend.await(() -> ride.txtWaitingCost.getText().toString().equals("£0.30"));
        assertEquals(1, minutes("b-2001"));
        Driver.swipe(ride.btnRideAction);
        Backend.await(() -> "Journey In progress".equals(ride.currentBookingStatus) && ride.btnStartWaiting.isEnabled());
        // Swiping to start the journey stops the running wait.
        assertFalse(waiting().isWaitTimeStarted());
    }

    @Test
    public void stoppedWaitingBillsAMinuteForMoreThan30sPastTheWholeMinutes() {
        Driver.at(51.532, -0.1233);
        RideFlowActivity ride = onBoard("b-2001");
        // Pairs of {seconds waited, minutes billed}: 61 gives 1, 150 (2 min 30 s) gives 2 because
        // 30 s is not more than 30, 40 gives 1, and 20 gives 0. Minutes build on the booking's
        // existing total.
        int[][] cases = {{61, 1}, {150, 2}, {40, 1}, {20, 0}};
        int total = minutes("b-2001");
        for (int[] c : cases) {
            Driver.click(ride.btnStartWaiting);
            assertEquals(ride.getString(R.string.button_stop_waiting), ride.btnStartWaiting.getText().toString());
            waited(c[0]);
            Driver.click(ride.btnStartWaiting);
            Backend.await(() -> ride.btnStartWaiting.isEnabled());
            total += c[1];
            // The failure message names the seconds of the case that broke.
            assertEquals(c[0] + " s", total, minutes("b-2001"));
            assertEquals(ride.getString(R.string.button_start_waiting), ride.btnStartWaiting.getText().toString());
        }
    }

    @Test
    public void noShowFromTheMenuBillsTheWaitingFirst() {
        Driver.at(51.532, -0.1233);
        RideFlowActivity ride = Driver.ride("b-2001");
        Driver.swipe(ride.btnRideAction);
        Backend.await(() -> waiting().isWaitTimeStarted());
        waited(61);
        Driver.click(ride.findViewById(R.id.imgMenu));
        RideFlowMenuActivity menu = Driver.next(RideFlowMenuActivity.class);
        // The no-show button shows in the menu while waiting runs; confirming it bills the pending
        // minute before the status becomes COA.
        assertEquals(View.VISIBLE, menu.btnCOA.getVisibility());
        Driver.click(menu.btnCOA);
        Driver.tap(AlertDialog.BUTTON_POSITIVE);
        Backend.await(() -> "COA".equals(Driver.booking("b-2001").get("BookingStatus").getAsString()));
        assertEquals(1, minutes("b-2001"));
        Backend.await(() -> ((com.caltelin.ApplicationClass) menu.getApplication()).getRideFlowDetails() == null);
        ShadowLooper.idleMainLooper(2, TimeUnit.SECONDS);
        Driver.started(MainActivity.class);
    }

    @Test
    public void waitingStopsAfterTheCarMovesMoreThan250m() {
        Driver.at(51.532, -0.1233);
        RideFlowActivity ride = onBoard("b-2001");
        Driver.click(ride.btnStartWaiting);
        waited(61);
        // 0.0021 degrees north is about 234 m, so waiting continues; 0.0024 degrees is about 267
        // m, past 250 m, so waiting stops and the one minute is billed.
        Driver.at(51.5341, -0.1233);
        ShadowLooper.idleMainLooper(3, TimeUnit.SECONDS);
        assertTrue(waiting().isWaitTimeStarted());
        Driver.at(51.5344, -0.1233);
        ShadowLooper.idleMainLooper(3, TimeUnit.SECONDS);
        assertFalse(waiting().isWaitTimeStarted());
        Backend.await(() -> ride.btnStartWaiting.isEnabled());
        assertEquals(1, minutes("b-2001"));
    }

    @Test
    public void completionWaitsForTheLastWaitingMinutes() {
        Driver.at(51.532, -0.1233);
        RideFlowActivity ride = onBoard("b-2001");
        Driver.click(ride.btnStartWaiting);
        waited(61);
        Driver.swipe(ride.btnRideAction);
        // Ending while waiting still bills the minute before completion and opens the completion
        // screen with "signature" as its intent extra.
        assertEquals("signature", Driver.started(ProcessRideFlowActivity.class).getStringExtra("intent"));
        JsonObject booking = Driver.booking("b-2001");
        assertEquals("Completed", booking.get("BookingStatus").getAsString());
        assertEquals(1, booking.get("WaitingTime").getAsInt());

        Driver.at(51.556, -0.2796);
        RideFlowActivity asDirected = onBoard("b-2003");
        Driver.click(asDirected.btnStartWaiting);
        waited(61);
        Driver.at(51.5033, -0.1196);
        Driver.swipe(asDirected.btnRideAction);
        Intent done = Driver.started(ProcessRideFlowActivity.class);
        booking = Driver.booking("b-2003");
        assertEquals("Completed", booking.get("BookingStatus").getAsString());
        assertEquals(1, booking.get("WaitingTime").getAsInt());
        // For as-directed, the drop becomes the car's final position, and the actual cost passed
        // to the completion screen matches the backend's.
        assertEquals(51.5033, booking.getAsJsonArray("BookingStops").get(1).getAsJsonObject().get("Latitude").getAsDouble(), 1e-9);
        assertEquals(booking.get("ActualCost").getAsDouble(), done.getDoubleExtra("actualCost", 0), 1e-9);
        // No signature is asked for, and the cash to collect still shows.
        Activity complete = Driver.start(done);
        assertTrue(complete.findViewById(R.id.txt_payment_mode).isShown());
        // The cash shown is actual cost plus waiting total.
        assertEquals(String.format(java.util.Locale.UK, "£%.2f", booking.get("ActualCost").getAsDouble() + booking.get("WaitingTotal").getAsDouble()),
                ((TextView) complete.findViewById(R.id.txt_payment_mode)).getText().toString());
    }

    @Test
    public void aFlagDownRideEndedWhileWaitingIsCompletedOnceWithItsDrop() {
        flagDown();
        Driver.at(51.532, -0.1233);
        RideFlowActivity ride = onBoard("b-2001");
        Driver.click(ride.btnStartWaiting);
        waited(61);
        Driver.at(51.5033, -0.1196);
        String sent = end(ride, FlagDownBookingCompleteActivity.class);
        // Exactly one flag-down complete call is sent; on failure the message lists every request
        // sent.
        assertEquals(sent, 1, Driver.count(sent, "flagdown-bookings/b-2001/complete"));
        assertEquals(1, minutes("b-2001"));
    }

    /** The clock was put back while waiting ran, so the stand-in refuses the last minutes: each ride still ends once, its own way. */
    @Test
    public void refusedLastWaitingMinutesStillEndTheRideOnceItsOwnWay() {
        flagDown();
        Driver.at(51.532, -0.1233);
        RideFlowActivity flagDown = onBoard("b-2001");
        Driver.click(flagDown.btnStartWaiting);
        // The last update lies two minutes in the future, which produces the refused final
        // minutes.
        waited(-120);
        String sent = end(flagDown, FlagDownBookingCompleteActivity.class);
        assertEquals(sent, 1, Driver.count(sent, "flagdown-bookings/b-2001/complete"));
        // The flag-down ride ends through its own complete call only, with no separate status
        // request for b-2001.
        assertFalse(sent, sent.contains("b-2001/status"));

        Driver.at(51.556, -0.2796);
        RideFlowActivity asDirected = onBoard("b-2003");
        Driver.click(asDirected.btnStartWaiting);
        waited(-120);
        sent = end(asDirected, ProcessRideFlowActivity.class);
        // The as-directed ride ends with exactly one complete-as-directed call.
        assertEquals(sent, 1, Driver.count(sent, "b-2003/complete-as-directed"));
    }
}
