/*
 * Exercises the offer bottom sheet that MainActivity opens on a NEW_BOOKING_OFFER push. It checks
 * the filled fields, the countdown on the accept button, accepting straight into RideFlowActivity,
 * rejecting, and reopening from a notification tap. It also checks the pickup time in the device
 * zone across recreation, and closing at expiry. The static helpers offer, sheet and closed are
 * shared with AcceptedOfferTest. offer builds the push payload, sheet waits for the fragment
 * tagged bookingOfferBottomSheet to show its content, and closed checks that the tag has gone.
 * Both a rejected offer and an offer accepted after another's expiry are refused with the same
 * toast.
 */
package com.caltelin.driverapp.bookings.fragments;

import static com.caltelin.Driver.app;
import static com.caltelin.Driver.push;
import static com.caltelin.Driver.started;
import static com.caltelin.Driver.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.view.View;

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
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.TimeZone;

@RunWith(RobolectricTestRunner.class)
public class BookingOfferTest {
    @Rule
    public Backend backend = new Backend();

    /** An offer's push payload, expiring in the given seconds. */
    static String offer(String offerId, String bookingId, long expiresIn) {
        // The pattern writes a literal Z, so the formatter must be set to UTC on the next line;
        // otherwise local clock time would be labelled as UTC.
        SimpleDateFormat utc = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss'Z'");
        utc.setTimeZone(TimeZone.getTimeZone("UTC"));
        // Expires is now plus expiresIn seconds: 600 gives ten minutes, and the 3 used in the
        // expiry test lets the sheet close within the test. PickupTime 7 and PickupDistance 2.5
        // come back on the sheet as "7 mins" and "(2.5 mi)".
        return "{\"OfferId\":\"" + offerId + "\",\"BookingId\":\"" + bookingId + "\",\"Expires\":\""
                + utc.format(new Date(System.currentTimeMillis() + expiresIn * 1000)) + "\",\"PickupTime\":7,\"PickupDistance\":2.5}";
    }

    /** The offer sheet MainActivity shows, once the stand-in's booking has filled it. */
    static View sheet(MainActivity main) {
        // A one-slot array lets the lambda pass the found view out, since a lambda may only
        // capture effectively final locals.
        View[] view = new View[1];
        Backend.await(() -> {
            BookingOfferBottomSheetDialog sheet = (BookingOfferBottomSheetDialog) main.getSupportFragmentManager().findFragmentByTag("bookingOfferBottomSheet");
            // While the sheet is being added, either the fragment or its view can still be
            // missing; both cases count as not ready.
            view[0] = sheet == null || sheet.getView() == null ? null : sheet.getView();
            // Waiting for content_layout to be visible, rather than just for the view, ensures the
            // booking details are filled before callers read them.
            return view[0] != null && view[0].findViewById(R.id.content_layout).getVisibility() == View.VISIBLE;
        });
        return view[0];
    }

    /**
     * The sheet counts as closed once no fragment with its tag is left in the manager, whether a
     * button dismissed it or it expired.
     */
    static boolean closed(MainActivity main) {
        return main.getSupportFragmentManager().findFragmentByTag("bookingOfferBottomSheet") == null;
    }

    @Test
    public void offerFromAPushShowsTheBookingCountsDownAndAcceptOpensTheRide() throws Exception {
        MainActivity main = Driver.open(true);
        push("NEW_BOOKING_OFFER", offer("o-5001", "b-2005", 600));
        View sheet = sheet(main);
        assertTrue(text(sheet, R.id.txt_pickup).startsWith("Victoria Station"));
        assertTrue(text(sheet, R.id.txt_drop).startsWith("Gatwick Airport"));
        assertEquals("7 mins", text(sheet, R.id.txt_eta));
        assertEquals("(2.5 mi)", text(sheet, R.id.txt_distance));
        assertEquals("Card", text(sheet, R.id.txt_payment_mode));
        // The pattern matches any count from 590 to 599 seconds. That holds only while the
        // 600-second offer has just started counting down.
        Backend.await(() -> text(sheet, R.id.btnAccept).matches("Accept \\(59\\ds\\)"));

        sheet.findViewById(R.id.btnAccept).performClick();
        // With the default data, accepting opens the ride directly with the booking already
        // OnRoute, and the sheet must be gone.
        RideFlowDetails ride = (RideFlowDetails) started(RideFlowActivity.class).getSerializableExtra("bookings");
        assertEquals("b-2005", ride.getId());
        assertEquals("OnRoute", ride.getBookingStatus());
        assertTrue(closed(main));
    }

    @Test
    public void offerFromANotificationTapShowsPickupTimeAndDistanceAndRejectIsRecorded() throws Exception {
        Driver.signIn("jsmith", "Drive2024!");
        Driver.status("Available");
        // Remember me: the launcher goes through LoginActivity, which hands the tap on to MainActivity.
        Driver.remember("jsmith", "Drive2024!");
        // The app is put in the background before the push, so the offer is posted as a system
        // notification. The test then takes the first one posted.
        Driver.background();
        push("NEW_BOOKING_OFFER", offer("o-5001", "b-2005", 600));
        Notification notification = shadowOf(app().getSystemService(NotificationManager.class)).getAllNotifications().get(0);
        // Launching with the notification's saved content intent reproduces the driver tapping it.
        MainActivity main = Driver.launch(shadowOf(notification.contentIntent).getSavedIntent());
        View sheet = sheet(main);
        assertTrue(text(sheet, R.id.txt_pickup).startsWith("Victoria Station"));
        assertEquals("7 mins", text(sheet, R.id.txt_eta));
        assertEquals("(2.5 mi)", text(sheet, R.id.txt_distance));

        sheet.findViewById(R.id.btnReject).performClick();
        Backend.await(() -> closed(main));
        // Tapping the same notification again reopens the rejected offer. Accepting it then must
        // be refused, closing the sheet with the toast checked below.
        MainActivity again = Driver.launch(shadowOf(notification.contentIntent).getSavedIntent());
        sheet(again).findViewById(R.id.btnAccept).performClick();
        Backend.await(() -> closed(again));
        assertEquals("The offer is no longer open.", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void theSheetShowsThePickupInTheDeviceZoneAndStaysWhenTheScreenIsRecreated() throws Exception {
        TimeZone zone = TimeZone.getDefault();
        // A Paris default zone differs from UTC, so a pickup shown in UTC would fail the
        // comparison. The finally block restores the zone, because TimeZone.setDefault affects the
        // whole JVM and would leak into later tests.
        TimeZone.setDefault(TimeZone.getTimeZone("Europe/Paris"));
        try {
            MainActivity main = Driver.open(true);
            push("NEW_BOOKING_OFFER", offer("o-5001", "b-2005", 600));
            SimpleDateFormat utc = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss'Z'");
            utc.setTimeZone(TimeZone.getTimeZone("UTC"));
            // The expected HH:mm is the booking's BookedDateTime parsed as UTC and then formatted
            // in the default zone, which is Paris here.
            String pickup = new SimpleDateFormat("HH:mm").format(utc.parse(Driver.booking("b-2005").get("BookedDateTime").getAsString()));
            assertEquals(pickup, text(sheet(main), R.id.txt_pickup_time));
            ActivityController<MainActivity> screen = Driver.controller(main);
            // Recreating the activity checks that the sheet comes back filled with the same pickup
            // time.
            screen.recreate();
            assertEquals(pickup, text(sheet(screen.get()), R.id.txt_pickup_time));
        } finally {
            TimeZone.setDefault(zone);
        }
    }

    @Test
    public void anOfferClosesAtItsExpiryAndCannotBeTakenAfterIt() throws Exception {
        MainActivity main = Driver.open(true);
        // A three-second expiry: the sheet must first appear and then close by itself.
        push("NEW_BOOKING_OFFER", offer("o-5001", "b-2005", 3));
        sheet(main);
        Backend.await(() -> closed(main));

        // After the expired sheet has closed, accepting a second, ten-minute offer is expected to
        // be refused with the same toast.
        push("NEW_BOOKING_OFFER", offer("o-5002", "b-2007", 600));
        sheet(main).findViewById(R.id.btnAccept).performClick();
        Backend.await(() -> closed(main));
        assertEquals("The offer is no longer open.", ShadowToast.getTextOfLatestToast());
    }
}
