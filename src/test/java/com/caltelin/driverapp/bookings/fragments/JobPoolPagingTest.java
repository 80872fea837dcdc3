package com.caltelin.driverapp.bookings.fragments;

import static com.caltelin.driverapp.bookings.fragments.JobPoolTest.ids;
import static org.junit.Assert.assertEquals;

import androidx.recyclerview.widget.RecyclerView;

import com.caltelin.Backend;
import com.caltelin.Driver;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.HashSet;

/** A job pool of 113 open jobs this week: 110 more like jp-3001. */
@RunWith(RobolectricTestRunner.class)
public class JobPoolPagingTest {
    @Rule
    public Backend backend = new Backend(Driver.data(text -> {
        JsonObject data = JsonParser.parseString(text).getAsJsonObject();
        JsonArray pool = data.getAsJsonArray("jobPool");
        for (int i = 0; i < 110; i++) {
            JsonObject job = pool.get(0).getAsJsonObject().deepCopy();
            job.addProperty("Id", "jp-" + (5000 + i));
            pool.add(job);
        }
        return data.toString();
    }));

    @Test
    public void theListLoadsTheNextPageAtItsEnd() throws Exception {
        RecyclerView list = JobPoolTest.pool(Driver.open(false));
        Backend.await(() -> ids(list).size() == 50 && list.getChildCount() > 0);
        list.scrollToPosition(49);
        Backend.await(() -> ids(list).size() == 100);
        list.scrollToPosition(99);
        Backend.await(() -> ids(list).size() == 113);
        assertEquals(113, new HashSet<>(ids(list)).size());
    }
}
