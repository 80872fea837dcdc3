/*
 * Tests the Upcoming tab of MainActivity: card content, opening details, starting a ride,
 * refreshing, the tab badge, the empty state, and rebinding a reused card. upcoming selects the
 * tab and waits for an expected card count. rebind binds an existing view holder to another
 * position the way scrolling would, and JobPoolPagingTest uses it too. The default data gives four
 * cards, b-2001 to b-2004. The last test reseeds empty or missing fields, so each rebind has to
 * clear what the previous booking left on the card.
 */
package com.caltelin.driverapp.bookings.fragments;

import static com.caltelin.Driver.card;
import static com.caltelin.Driver.confirm;
import static com.caltelin.Driver.pull;
import static com.caltelin.Driver.started;
import static com.caltelin.Driver.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.caltelin.Backend;
import com.caltelin.Driver;
import com.caltelin.driverapp.bookings.activities.BookingDetailsActivity;
import com.caltelin.driverapp.bookings.activities.RideFlowActivity;
import com.caltelin.driverapp.bookings.models.BookingsResponse;
import com.caltelin.driverapp.bookings.models.RideFlowDetails;
import com.caltelin.driverapp.common.activities.MainActivity;
import com.excel.cab9.driversapp.R;
import com.google.android.material.bottomnavigation.BottomNavigationView;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class UpcomingBookingsTest {
    @Rule
    public Backend backend = new Backend();

    /** The Upcoming tab, once it shows the given number of cards. */
    public static RecyclerView upcoming(MainActivity main, int cards) {
        Driver.tab(main, R.id.navigation_upcoming);
        RecyclerView list = main.findViewById(R.id.upcoming_booking_list_recyclerView);
        // The wait requires the adapter, the exact count and at least one laid-out child, so
        // callers can read cards straight away.
        Backend.await(() -> list.getAdapter() != null && list.getAdapter().getItemCount() == cards && list.getChildCount() > 0);
        return list;
    }

    /** The list reusing the card for another row, as it does on scrolling. */
    @SuppressWarnings("unchecked")
    static View rebind(RecyclerView list, View card, int position) {
        ((RecyclerView.Adapter<RecyclerView.ViewHolder>) list.getAdapter()).bindViewHolder(list.getChildViewHolder(card), position);
        // The same view is returned, now showing the row at the given position, so calls can be
        // chained.
        return card;
    }

    @Test
    public void upcomingListsTheBookingsStartsTheFirstAndOpensDetails() throws Exception {
        MainActivity main = Driver.open(true);
        RecyclerView list = upcoming(main, 4);
        View first = card(list, 0);
        assertTrue(text(first, R.id.txt_upcoming_booking_source).startsWith("King's Cross"));
        assertEquals("TW6 2GA", text(first, R.id.txt_upcoming_booking_destination_postcode));
        // The card's tag is its BookingsResponse. Characters 11 to 15 of an ISO timestamp laid out
        // as yyyy-MM-ddTHH:mm:ss are the HH:mm part shown as pickup time.
        assertEquals(((BookingsResponse) first.getTag()).getBookedDateTime().substring(11, 16), text(first, R.id.txt_upcoming_booking_pickup_time));
        // The second card shows its extra stops as "+ 2" and hides its start button.
        assertEquals("+ 2", text(card(list, 1), R.id.txt_stops_count));
        assertEquals(View.GONE, card(list, 1).findViewById(R.id.btn_startRide).getVisibility());

        card(list, 1).findViewById(R.id.upcoming_booking_card_view).performClick();
        Intent details = started(BookingDetailsActivity.class);
        assertEquals("b-2002", ((RideFlowDetails) details.getSerializableExtra("bookings")).getId());
        assertEquals("upcoming", details.getStringExtra("type"));

        // The start button needs a confirmation step before RideFlowActivity opens with b-2001.
        confirm(card(list, 0).findViewById(R.id.btn_startRide));
        assertEquals("b-2001", ((RideFlowDetails) started(RideFlowActivity.class).getSerializableExtra("bookings")).getId());
        // Once that ride has started, a pull to refresh must leave three bookings.
        pull(main, R.id.bookings_list_swipe_layout);
        Backend.await(() -> list.getAdapter().getItemCount() == 3);
    }

    @Test
    public void onlyAllocatedBookingsAreListedAndWhenNoneIsLeftTheEmptyMessageShowsAndTheBadgeGoes() throws Exception {
        MainActivity main = Driver.open(true);
        RecyclerView list = upcoming(main, 4);
        BottomNavigationView nav = main.findViewById(R.id.nav_view);
        Driver.tab(main, R.id.navigation_home);
        // A NEW_BOOKING push while Home is showing must put a badge on the Upcoming item.
        Driver.push("NEW_BOOKING", null);
        Backend.await(() -> nav.getBadge(R.id.navigation_upcoming) != null);
        // Moving b-2001 on to EnRoute and handing back the other three leaves no allocated
        // booking, so the next push must clear the badge.
        Driver.step("b-2001", "EnRoute To Passenger");
        for (String id : new String[]{"b-2002", "b-2003", "b-2004"}) {
            Driver.api("PUT", "bookings/" + id + "/handback", null);
        }
        Driver.push("NEW_BOOKING", null);
        Backend.await(() -> nav.getBadge(R.id.navigation_upcoming) == null);
        Driver.tab(main, R.id.navigation_upcoming);
        pull(main, R.id.bookings_list_swipe_layout);
        // Tag 3 is the Upcoming tab's fragment, the one a NEW_BOOKING notification tap opens in
        // MainScreenTest.
        View tab = main.getSupportFragmentManager().findFragmentByTag("3").getView();
        Backend.await(() -> tab.findViewById(R.id.no_bookings_layout).getVisibility() == View.VISIBLE);
        assertEquals(View.GONE, list.getVisibility());
    }

    @Test
    public void aReusedCardShowsAndOpensOnlyItsNewBooking() throws Exception {
        // b-2001 gets an empty stop list and an empty time, and b-2004 loses its stop list, so the
        // rebinds below meet both empty and missing fields.
        backend.reseed(text -> {
            JsonObject data = JsonParser.parseString(text).getAsJsonObject();
            JsonObject first = data.getAsJsonArray("bookings").get(0).getAsJsonObject();
            first.add("BookingStops", new JsonArray());
            first.addProperty("BookedDateTime", "");
            data.getAsJsonArray("bookings").get(3).getAsJsonObject().remove("BookingStops");
            return data.toString();
        });
        RecyclerView list = upcoming(Driver.open(true), 4);
        View card = rebind(list, card(list, 1), 2); // b-2002's card (three stops) for b-2003 (one)
        // The stop count and destination postcode left from b-2002's three stops must be hidden
        // for b-2003's single stop.
        assertEquals(View.GONE, card.findViewById(R.id.txt_stops_count).getVisibility());
        assertEquals(View.GONE, card.findViewById(R.id.txt_upcoming_booking_destination_postcode).getVisibility());
        rebind(list, card, 3); // b-2004, with no stop list
        // With no stop list at all, the source falls back to the not_available string rather than
        // keeping the old address.
        assertEquals(list.getContext().getString(R.string.not_available), text(card, R.id.txt_upcoming_booking_source));
        rebind(list, card, 0).findViewById(R.id.upcoming_booking_card_view).performClick(); // b-2001: no stops, no time
        assertEquals("b-2001", ((RideFlowDetails) started(BookingDetailsActivity.class).getSerializableExtra("bookings")).getId());
    }
}
