package com.caltelin.driverapp.bookings.fragments;

import static com.caltelin.driverapp.bookings.fragments.JobPoolTest.ids;
import static com.caltelin.driverapp.bookings.fragments.UpcomingBookingsTest.rebind;
import static org.junit.Assert.assertEquals;

import android.view.View;

import androidx.fragment.app.FragmentManager;
import androidx.recyclerview.widget.RecyclerView;

import com.caltelin.Backend;
import com.caltelin.Driver;
import com.excel.cab9.driversapp.R;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.HashSet;

/** A job pool of 113 open jobs this week: 110 more like jp-3001, one of them (jp-5002) with no stop list. */
@RunWith(RobolectricTestRunner.class)
public class JobPoolPagingTest {
    @Rule
    public Backend backend = new Backend(Driver.data(text -> {
        JsonObject data = JsonParser.parseString(text).getAsJsonObject();
        JsonArray pool = data.getAsJsonArray("jobPool");
        for (int i = 0; i < 110; i++) {
            JsonObject job = pool.get(0).getAsJsonObject().deepCopy();
            job.addProperty("Id", "jp-" + (5000 + i));
            if (i == 2) job.remove("BookingStops");
            pool.add(job);
        }
        return data.toString();
    }));

    @Test
    public void aReusedCardShowsOnlyItsNewJobAndTheListLoadsTheNextPageAtItsEnd() throws Exception {
        RecyclerView list = JobPoolTest.pool(Driver.open(false));
        Backend.await(() -> ids(list).size() == 50 && list.getChildCount() > 0);
        View card = rebind(list, Driver.card(list, 0), ids(list).indexOf("jp-5002"));
        assertEquals(list.getContext().getString(R.string.not_available), Driver.text(card, R.id.txt_upcoming_booking_source));
        assertEquals(View.GONE, card.findViewById(R.id.txt_upcoming_booking_source_postcode).getVisibility());
        // The driver opens the Bidded tab and goes back to New before its list has come.
        JobPoolFragment tab = FragmentManager.findFragment(list);
        tab.onViewSubmittedJobBids();
        tab.onViewNewJobBids();
        Driver.settle();
        Backend.await(() -> ids(list).size() == 50 && list.getChildCount() > 0);
        // At the end of the page, the list moves a little more before the next page has come.
        list.scrollBy(0, 100000);
        list.scrollBy(0, -1);
        list.scrollBy(0, 1);
        Backend.await(() -> ids(list).size() == 100);
        list.scrollToPosition(99);
        Backend.await(() -> ids(list).size() == 113);
        assertEquals(113, new HashSet<>(ids(list)).size());
    }
}
