/*
 * Exercises the ride screen from first route to completion. It covers map routing, swiping through
 * arrival, start, each stop and the end, an as-directed fare that refreshes with distance,
 * completion totals and the signature, and the emergency and navigation intents. A last test runs
 * a flag-down from home to its summary. Each test sets a position with Driver.at and opens a
 * booking's ride with Driver.ride. swipe() pairs one swipe of the action button with a wait for
 * its visible effect, and status() reads the backend's booking state, so each step is checked on
 * both the screen and the server. close() runs after every test.
 */
package com.caltelin.driverapp.bookings.activities;

import static com.caltelin.Driver.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.RatingBar;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.caltelin.Backend;
import com.caltelin.Driver;
import com.caltelin.driverapp.common.activities.EmergencyActivity;
import com.caltelin.driverapp.common.activities.MainActivity;
import com.excel.cab9.driversapp.R;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

import java.util.List;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

@RunWith(RobolectricTestRunner.class)
public class RideFlowTest {
    @Rule
    public Backend backend = new Backend();

    /**
     * Driver.swipe does not wait; the caller passes the condition that shows the swipe took
     * effect, and Backend.await polls it.
     */
    static void swipe(RideFlowActivity ride, BooleanSupplier then) {
        Driver.swipe(ride.btnRideAction);
        Backend.await(then);
    }

    /** The end of the route drawn last. */
    static LatLng routeEnd(RideFlowActivity ride) {
        // Takes the last polyline, so after a redraw the newest route is checked; with no
        // polylines, get(-1) throws, so callers wait for one first.
        List<LatLng> line = ride.googleMap.getPolylines().get(ride.googleMap.getPolylines().size() - 1).getPoints();
        return line.get(line.size() - 1);
    }

    static String status(String id) {
        // Reads the status from the backend's copy of the booking, not from anything on screen.
        return Driver.booking(id).get("BookingStatus").getAsString();
    }

    @After
    public void close() {
        Driver.close();
    }

    @Test
    public void routeFromTheCarToThePickup() {
        Driver.at(51.54, -0.13);
        RideFlowActivity ride = Driver.ride("b-2001");
        // The map and its route arrive asynchronously, so both are awaited before indexing into
        // them.
        Backend.await(() -> ride.googleMap != null && !ride.googleMap.getPolylines().isEmpty());
        // The route must start at the car (51.54) and end at b-2001's pickup (51.532, -0.1233),
        // with the last marker at that end and an ETA of "02m".
        assertEquals(51.54, ride.googleMap.getPolylines().get(0).getPoints().get(0).latitude, 1e-4);
        LatLng end = routeEnd(ride);
        assertEquals(51.532, end.latitude, 1e-4);
        assertEquals(-0.1233, end.longitude, 1e-4);
        assertEquals(end, ride.googleMap.getMarkers().get(ride.googleMap.getMarkers().size() - 1).getPosition());
        assertEquals("02m", ride.txtETA.getText().toString());
    }

    @Test
    public void swipeStepsThroughTheStops() {
        Driver.at(51.52, -0.17);
        RideFlowActivity ride = Driver.ride("b-2002");
        // Before arrival the button asks for a swipe on arrival. Each swipe advances one step:
        // Arrived with the waiting title, then InProgress at The Shard, then NextStop 2 and 3, and
        // finally the end-journey label.
        assertEquals(ride.getString(R.string.label_swipe_on_arrival), ride.btnRideAction.getText().toString());
        swipe(ride, () -> ride.btnRideAction.getText().equals(ride.getString(R.string.button_start_journey)));
        assertEquals("Arrived", status("b-2002"));
        assertEquals(ride.getString(R.string.title_waiting_passenger), ride.txtToolbarRideStatus.getText().toString());
        swipe(ride, () -> ride.txtPickup.getText().toString().startsWith("The Shard"));
        assertEquals("InProgress", status("b-2002"));
        assertEquals(ride.getString(R.string.button_next_stop), ride.btnRideAction.getText().toString());
        swipe(ride, () -> ride.txtPickup.getText().toString().startsWith("One Canada Square"));
        assertEquals(2, Driver.booking("b-2002").get("NextStop").getAsInt());
        swipe(ride, () -> ride.txtPickup.getText().toString().startsWith("Victoria"));
        assertEquals(3, Driver.booking("b-2002").get("NextStop").getAsInt());
        assertEquals(ride.getString(R.string.button_end_journey), ride.btnRideAction.getText().toString());
        // After the last stop the route is redrawn towards the drop at longitude -0.1441, and no
        // pin may stay within 0.001 degrees of The Shard's longitude -0.0865.
        Backend.await(() -> Math.abs(routeEnd(ride).longitude - -0.1441) < 1e-4);
        for (Marker pin : ride.googleMap.getMarkers()) {
            assertTrue("no pin left at The Shard", Math.abs(pin.getPosition().longitude - -0.0865) > 1e-3);
        }
        swipe(ride, () -> status("b-2002").equals("Completed"));
    }

    @Test
    public void asDirectedFareRefreshesEvery250m() {
        Driver.at(51.556, -0.2796);
        RideFlowActivity ride = Driver.ride("b-2003");
        swipe(ride, () -> ride.btnRideAction.getText().equals(ride.getString(R.string.button_start_journey)));
        // Starting an as-directed booking shows the as-directed label in place of a pickup, and
        // the cash box at £30.00.
        swipe(ride, () -> ride.txtPickup.getText().equals(ride.getString(R.string.label_as_directed)));
        assertEquals(View.VISIBLE, ride.cashLayout.getVisibility());
        assertEquals("£30.00", ride.txtCash.getText().toString());
        // Two waiting minutes are set on the backend directly. Moving 0.0018 degrees north (about
        // 200 m) must leave the fare alone; moving 0.0024 degrees (about 267 m) passes 250 m and
        // refreshes it to £30.60.
        Driver.api("PUT", "bookings/b-2003/waiting-time", "{\"Minutes\":\"2\"}");
        Driver.at(51.5578, -0.2796);
        // Three seconds of main-looper time let the timed location checks run; Driver.settle then
        // ensures the unchanged £30.00 is not just an update still pending.
        ShadowLooper.idleMainLooper(3, TimeUnit.SECONDS);
        Driver.settle();
        assertEquals("£30.00", ride.txtCash.getText().toString());
        Driver.at(51.5584, -0.2796);
        ShadowLooper.idleMainLooper(3, TimeUnit.SECONDS);
        Backend.await(() -> ride.txtCash.getText().toString().equals("£30.60"));
    }

    @Test
    public void completionTakesCashSignatureAndRating() {
        Driver.at(51.5154, -0.1755);
        RideFlowActivity ride = Driver.ride("b-2002");
        swipe(ride, () -> ride.btnRideAction.getText().equals(ride.getString(R.string.button_start_journey)));
        // Each loop's stop is a fresh effectively-final variable, so the lambda waits on that
        // iteration's stop name.
        for (String stop : new String[]{"The Shard", "One Canada", "Victoria"}) {
            swipe(ride, () -> ride.txtPickup.getText().toString().startsWith(stop));
        }
        // The final swipe ends the ride, and Driver.next returns the completion screen it opens.
        Driver.swipe(ride.btnRideAction);
        ProcessRideFlowActivity done = Driver.next(ProcessRideFlowActivity.class);
        assertEquals("Completed", status("b-2002"));
        // The payment-mode field shows the £48.50 to collect for b-2002.
        assertEquals("£48.50", text(done, R.id.txt_payment_mode));
        Driver.click(done.findViewById(R.id.floating_btn_add_signature));
        // Here the signature sheet sits in the child fragment manager of the fragment in
        // fragment_container, not in the activity's own manager.
        Fragment signature = done.getSupportFragmentManager().findFragmentById(R.id.fragment_container).getChildFragmentManager().findFragmentByTag("SignatureBottomSheet");
        View pad = signature.getView().findViewById(R.id.signature_pad);
        // Events carry real uptime times and go through dispatchTouchEvent with a move between
        // down and up, so the pad gets a full stroke through normal dispatch.
        long t = SystemClock.uptimeMillis();
        pad.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 10, 10, 0));
        pad.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_MOVE, 60, 40, 0));
        pad.dispatchTouchEvent(MotionEvent.obtain(t, t + 90, MotionEvent.ACTION_UP, 90, 20, 0));
        Driver.click(signature.getView().findViewById(R.id.btn_signature_save));
        // The backend must hold a signature URL before the screen hides the add-signature button.
        Backend.await(() -> !Driver.booking("b-2002").get("PassengerSignatureImageUrl").isJsonNull());
        Backend.await(() -> done.findViewById(R.id.floating_btn_add_signature).getVisibility() == View.GONE);
        Driver.click(done.findViewById(R.id.btnProceed));
        ((RatingBar) done.findViewById(R.id.rating_passenger)).setRating(4);
        Driver.click(done.findViewById(R.id.btn_rate_submit));
        assertNotNull(Driver.started(MainActivity.class));
    }

    @Test
    public void completionTotalsTheExtrasAndAdjustmentsThatHaveAnAmount() {
        // The first seeded booking becomes cash and gains an extra and an adjustment that have a
        // Name but no amount. The expected £68.00 total and single break-up row show that these
        // two are left out.
        backend.reseed(text -> {
            JsonObject data = JsonParser.parseString(text).getAsJsonObject();
            JsonObject booking = data.getAsJsonArray("bookings").get(0).getAsJsonObject();
            booking.addProperty("PaymentMethod", "Cash");
            booking.getAsJsonArray("Extras").add(JsonParser.parseString("{\"Name\":\"Parking\"}"));
            booking.getAsJsonArray("Adjustments").add(JsonParser.parseString("{\"Name\":\"Toll\"}"));
            return data.toString();
        });
        // Starting at the pickup with no via stops means one swipe arrives and the next goes
        // straight to the end-journey step.
        Driver.at(51.532, -0.1233);
        RideFlowActivity ride = Driver.ride("b-2001");
        swipe(ride, () -> ride.btnRideAction.getText().equals(ride.getString(R.string.button_start_journey)));
        swipe(ride, () -> ride.btnRideAction.getText().equals(ride.getString(R.string.button_end_journey)));
        Driver.swipe(ride.btnRideAction);
        ProcessRideFlowActivity done = Driver.next(ProcessRideFlowActivity.class);
        assertEquals("£68.00", text(done, R.id.txt_total));
        assertEquals(1, ((RecyclerView) done.findViewById(R.id.extras_break_up_list_recyclerView)).getAdapter().getItemCount());
    }

    @Test
    public void sosAndNavigation() {
        Driver.at(51.54, -0.13);
        RideFlowActivity ride = Driver.ride("b-2001");
        Driver.click(ride.findViewById(R.id.img_emergency));
        // getNextStartedActivity consumes the intent it returns, so the navigation check below
        // sees the chooser rather than the emergency screen.
        assertEquals(EmergencyActivity.class.getName(), shadowOf(ride).getNextStartedActivity().getComponent().getClassName());
        Driver.click(ride.btnNavigation);
        Intent chooser = shadowOf(ride).getNextStartedActivity();
        // The chooser wraps a google.navigation intent to the pickup and lists a waze: intent as
        // its first initial intent, each pinned to its package by the asserts.
        Intent maps = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("google.navigation:q=51.532,-0.1233", maps.getDataString());
        assertEquals("com.google.android.apps.maps", maps.getPackage());
        Intent waze = (Intent) chooser.getParcelableArrayExtra(Intent.EXTRA_INITIAL_INTENTS)[0];
        assertEquals("waze://?ll=51.532, -0.1233&navigate=yes", waze.getDataString());
        assertEquals("com.waze", waze.getPackage());
    }

    @Test
    public void flagDownFromHomeToItsSummary() {
        Activity main = Driver.open(true);
        Driver.at(51.5033, -0.1196);
        // The flag-down button appears only once the home screen has a position.
        Backend.await(() -> main.findViewById(R.id.btn_flagDown).getVisibility() == View.VISIBLE);
        Driver.click(main.findViewById(R.id.btn_flagDown));
        Activity flagDown = Driver.next(FlagDownBookingActivity.class);
        Driver.click(flagDown.findViewById(R.id.btn_flag_down_start));
        RideFlowActivity ride = Driver.next(RideFlowActivity.class);
        String id = ride.rideFlowDetails.getId();
        assertEquals("InProgress", status(id));
        // The new booking's first stop is where the car stood when the flag-down started.
        assertEquals(51.5033, Driver.booking(id).getAsJsonArray("BookingStops").get(0).getAsJsonObject().get("Latitude").getAsDouble(), 1e-9);
        Driver.at(51.5154, -0.1755);
        Driver.swipe(ride.btnRideAction);
        Activity summary = Driver.next(FlagDownBookingCompleteActivity.class);
        assertEquals("Completed", status(id));
        assertEquals("# " + Driver.booking(id).get("LocalId").getAsInt(), text(summary, R.id.txt_flag_down_booking_id));
        // Locale.UK fixes a dot as the decimal separator, so the expected fare string matches the
        // screen.
        assertEquals(String.format(java.util.Locale.UK, "£%.2f", Driver.booking(id).get("ActualCost").getAsDouble()), text(summary, R.id.txt_flag_down_fare));
        Driver.click(summary.findViewById(R.id.btn_flag_down_done));
        assertNotNull(Driver.started(MainActivity.class));
    }
}
