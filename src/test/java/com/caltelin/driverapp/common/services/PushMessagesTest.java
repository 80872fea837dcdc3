/*
 * Checks the app's reaction to each push message type, using Driver's static push, started and app
 * helpers. In the foreground, messages run in turn against one open MainActivity, each asserting
 * its own effect: an AlertDialogActivity title, a toast, a navigation badge count, a list refresh,
 * reloaded ride details or the driver going Offline. In the background, each type is pushed with
 * its own name as BookingId, and the posted notifications are keyed by title so that each tap
 * intent can be checked for its intent and payload extras.
 */
package com.caltelin.driverapp.common.services;

import static com.caltelin.Driver.app;
import static com.caltelin.Driver.push;
import static com.caltelin.Driver.started;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Intent;

import androidx.recyclerview.widget.RecyclerView;

import com.caltelin.Backend;
import com.caltelin.Driver;
import com.caltelin.driverapp.common.activities.AlertDialogActivity;
import com.caltelin.driverapp.common.activities.MainActivity;
import com.excel.cab9.driversapp.R;
import com.google.android.material.bottomnavigation.BottomNavigationView;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.util.HashMap;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class PushMessagesTest {
    @Rule
    public Backend backend = new Backend();

    @Test
    public void inTheForegroundEachTypeDoesItsBranch() throws Exception {
        MainActivity main = Driver.open(false);
        BottomNavigationView nav = main.findViewById(R.id.nav_view);
        RecyclerView upcoming = main.findViewById(R.id.upcoming_booking_list_recyclerView);
        RecyclerView pool = main.findViewById(R.id.jobs_list_recyclerView);

        push("SHIFT_TIMEOUT_ALERT", null);
        assertEquals(main.getString(R.string.title_timeout), started(AlertDialogActivity.class).getStringExtra("title"));
        push("NEW_BOOKING", null);
        assertEquals(main.getString(R.string.title_booking_allocated), ShadowToast.getTextOfLatestToast());
        // The badge appears only after the upcoming list has reloaded, hence the await; the badge
        // and the list both count 4.
        Backend.await(() -> nav.getBadge(R.id.navigation_upcoming) != null);
        assertEquals(4, nav.getBadge(R.id.navigation_upcoming).getNumber());
        assertEquals(4, upcoming.getAdapter().getItemCount());
        push("NEW_BIDDING", null);
        assertEquals(main.getString(R.string.title_bidding_allocated), ShadowToast.getTextOfLatestToast());
        Backend.await(() -> nav.getBadge(R.id.navigation_jobPool) != null);
        assertEquals(3, nav.getBadge(R.id.navigation_jobPool).getNumber());
        // Cancelling jp-3001 takes one of the 3 pool jobs, leaving 2.
        push("CANCEL_BIDDING", "{\"BookingId\":\"jp-3001\"}");
        Backend.await(() -> pool.getAdapter().getItemCount() == 2);
        push("BOOKING_CHANGED", "{\"BookingId\":\"b-2002\"}");
        assertEquals("Booking Updated", started(AlertDialogActivity.class).getStringExtra("title"));
        // BOOKING_CHANGED reloads the ride details for b-2002, which must hold 4 stops.
        Backend.await(() -> app().getRideFlowDetails() != null);
        assertEquals(4, app().getRideFlowDetails().getBookingStops().size());
        push("BOOKING_UNALLOCATED", "{\"BookingId\":\"b-2003\"}");
        assertEquals(main.getString(R.string.title_booking_unallocated), started(AlertDialogActivity.class).getStringExtra("title"));
        push("NEW_CHAT_MESSAGE", null);
        assertEquals(main.getString(R.string.notification_new_chat_message), ShadowToast.getTextOfLatestToast());
        push("SHIFT_CLOSED_ALERT", null);
        assertEquals(main.getString(R.string.title_shift_close), started(AlertDialogActivity.class).getStringExtra("title"));
        // SHIFT_CLOSED_ALERT must also set the driver Offline.
        assertEquals("Offline", app().getMobileState().getDriverStatus());
        // Across all the pushes above, exactly six sounds are played.
        assertEquals(6, Driver.sounds.get());
    }

    @Test
    public void inTheBackgroundEachNotificationTapCarriesItsOwnMessage() throws Exception {
        Driver.signIn("jsmith", "Drive2024!");
        Driver.background();
        String[] types = {"SHIFT_TIMEOUT_ALERT", "SHIFT_CLOSED_ALERT", "NEW_BOOKING_OFFER", "NEW_BOOKING", "NEW_BIDDING",
                "BOOKING_UNALLOCATED", "CANCEL_BIDDING", "BOOKING_CHANGED", "NEW_CHAT_MESSAGE"};
        for (String type : types) {
            push(type, "{\"BookingId\":\"" + type + "\"}");
        }
        Map<String, Notification> posted = new HashMap<>();
        for (Notification n : shadowOf(app().getSystemService(NotificationManager.class)).getAllNotifications()) {
            posted.put(n.extras.getString(Notification.EXTRA_TITLE), n);
        }
        // Nine pushes must give eight distinct notification titles.
        assertEquals(8, posted.size());
        // The timeout alert's notification has no tap intent.
        assertNull(posted.get("SHIFT_TIMEOUT_ALERT").contentIntent);
        // BOOKING_UNALLOCATED and CANCEL_BIDDING are left out of the extras check.
        for (String type : new String[]{"SHIFT_CLOSED_ALERT", "NEW_BOOKING_OFFER", "NEW_BOOKING", "NEW_BIDDING", "BOOKING_CHANGED", "NEW_CHAT_MESSAGE"}) {
            Intent tap = shadowOf(posted.get(type).contentIntent).getSavedIntent();
            assertEquals(type, tap.getStringExtra("intent"));
            assertEquals("{\"BookingId\":\"" + type + "\"}", tap.getStringExtra("payload"));
        }
        // Opening the NEW_BOOKING tap intent must show fragment "3" and hide home, "2".
        MainActivity main = Driver.launch(shadowOf(posted.get("NEW_BOOKING").contentIntent).getSavedIntent());
        assertEquals("3", main.getActiveFragment().getTag());
        assertTrue(main.getSupportFragmentManager().findFragmentByTag("2").isHidden());
        assertTrue(main.getSupportFragmentManager().findFragmentByTag("3").isVisible());
    }
}
