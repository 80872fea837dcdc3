/*
 * Tests the job-pool tab of MainActivity. It covers the New, Archived and Bidded lists, swipes
 * that archive a job or open the bid sheet, and bidding. It also covers day filtering from the
 * calendar, paging at the list end, a NEW_BIDDING push, and that no progress view is left behind
 * offline or once the tab's view is gone. The helpers pool, ids, shows and swipe are shared, and
 * JobPoolPagingTest reuses ids. shows is the main synchronisation point: it waits until the
 * adapter holds exactly the expected ids in order. The loader flag must also stay off for more
 * than twenty checks in a row.
 */
package com.caltelin.driverapp.bookings.fragments;

import static com.caltelin.Driver.started;
import static java.util.Arrays.asList;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.view.View;
import android.widget.EditText;

import androidx.fragment.app.FragmentManager;
import androidx.recyclerview.widget.ItemTouchHelper;
import androidx.recyclerview.widget.RecyclerView;

import com.caltelin.Backend;
import com.caltelin.Driver;
import com.caltelin.driverapp.bookings.activities.JobPoolDetailsActivity;
import com.caltelin.driverapp.bookings.adapters.JobPoolListAdapter;
import com.caltelin.driverapp.bookings.models.JobPoolBidding;
import com.caltelin.driverapp.common.activities.MainActivity;
import com.excel.cab9.driversapp.R;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class JobPoolTest {
    @Rule
    public Backend backend = new Backend();

    /** The Job pool tab's list. */
    static RecyclerView pool(MainActivity main) {
        Driver.tab(main, R.id.navigation_jobPool);
        return main.findViewById(R.id.jobs_list_recyclerView);
    }

    /**
     * Ids come from the adapter's submitted list, not from laid-out rows, so off-screen jobs count
     * too. With no adapter yet the result is an empty list.
     */
    static List<String> ids(RecyclerView list) {
        List<String> ids = new ArrayList<>();
        if (list.getAdapter() != null) {
            for (JobPoolBidding job : ((JobPoolListAdapter) list.getAdapter()).getCurrentList()) ids.add(job.getId());
        }
        return ids;
    }

    /** The list shows these jobs, with no request of the tab left open for a while. */
    static void shows(RecyclerView list, String... ids) {
        // FragmentManager.findFragment walks up from the view to the fragment that owns it, giving
        // access to the tab's loader flag.
        JobPoolFragment tab = FragmentManager.findFragment(list);
        // A one-slot array holds the run of settled checks, since the lambda cannot assign to a
        // captured local.
        int[] settled = {0};
        // Each check resets the run to zero while the loader shows or the ids differ, and adds one
        // otherwise. The wait ends only after more than 20 settled checks in a row with a child
        // laid out. For example, if a late response swaps the list on the fifteenth check,
        // counting starts again from zero.
        Backend.await(() -> (settled[0] = tab.isLoaderShowing || !ids(list).equals(asList(ids)) ? 0 : settled[0] + 1) > 20 && list.getChildCount() > 0);
    }

    /** The driver swipes the card of a job. */
    static void swipe(RecyclerView list, String id, int direction) throws Exception {
        // The position is taken from a snapshot of the ids before anything moves, and the same
        // snapshot is passed to shows next.
        List<String> shown = ids(list);
        Driver.card(list, shown.indexOf(id));
        // Waiting for the same ids to settle means the view holder looked up next exists for that
        // position.
        shows(list, shown.toArray(new String[0]));
        RecyclerView.ViewHolder card = list.findViewHolderForAdapterPosition(shown.indexOf(id));
        // ItemTouchHelper keeps its callback in the private field mCallback. Reflection reaches it
        // so the swipe can be delivered through onSwiped, without simulating a drag.
        Field callback = ItemTouchHelper.class.getDeclaredField("mCallback");
        callback.setAccessible(true);
        // An ItemTouchHelper attaches itself as an item decoration, so scanning the decorations
        // finds each helper on the list, and every one found receives the swipe.
        for (int i = 0; i < list.getItemDecorationCount(); i++) {
            if (list.getItemDecorationAt(i) instanceof ItemTouchHelper) {
                ((ItemTouchHelper.Callback) callback.get(list.getItemDecorationAt(i))).onSwiped(card, direction);
            }
        }
    }

    @Test
    public void jobPoolListsFiltersBidsArchivesAndOpensDetails() throws Exception {
        MainActivity main = Driver.open(false);
        RecyclerView list = pool(main);
        shows(list, "jp-3001", "jp-3002", "jp-3007");
        // Tapping the first card must open JobPoolDetailsActivity with that job and the type new.
        Driver.card(list, 0).findViewById(R.id.upcoming_booking_card_view).performClick();
        Intent details = started(JobPoolDetailsActivity.class);
        assertEquals("jp-3001", ((JobPoolBidding) details.getSerializableExtra("job_detail")).getId());
        assertEquals("new", details.getStringExtra("type"));

        // A left swipe takes jp-3001 off New; it shows up again under Archived later in the test.
        swipe(list, "jp-3001", ItemTouchHelper.LEFT);
        shows(list, "jp-3002", "jp-3007");
        // A right swipe opens the bid sheet. Submitting 95 closes it, and the job leaves New to
        // appear first under Bidded with amount 95.0.
        swipe(list, "jp-3002", ItemTouchHelper.RIGHT);
        Backend.await(() -> main.getSupportFragmentManager().findFragmentByTag("BiddingBottomSheet") != null);
        View sheet = main.getSupportFragmentManager().findFragmentByTag("BiddingBottomSheet").getView();
        ((EditText) sheet.findViewById(R.id.edit_bid_amount)).setText("95");
        sheet.findViewById(R.id.btn_bid_submit).performClick();
        Backend.await(() -> main.getSupportFragmentManager().findFragmentByTag("BiddingBottomSheet") == null);
        shows(list, "jp-3007");

        main.findViewById(R.id.lbl_archived).performClick();
        shows(list, "jp-3001", "jp-3003", "jp-3004");
        // A right swipe on an archived job removes it from Archived, and it then appears in
        // Bidded.
        swipe(list, "jp-3004", ItemTouchHelper.RIGHT);
        shows(list, "jp-3001", "jp-3003");
        main.findViewById(R.id.lbl_bidded).performClick();
        shows(list, "jp-3002", "jp-3005", "jp-3004");
        // A delta of 0 requires the stored amount to equal exactly the 95 typed in.
        assertEquals(95.0, ((JobPoolListAdapter) list.getAdapter()).getCurrentList().get(0).getAmount(), 0);

        main.findViewById(R.id.lbl_new).performClick();
        shows(list, "jp-3007");
        // The calendar opens a row of dates; picking the one at position 10 narrows the list to
        // jp-3006.
        main.findViewById(R.id.img_calender).performClick();
        RecyclerView dates = main.findViewById(R.id.dates_list_recyclerView);
        dates.scrollToPosition(10);
        // scrollToPosition only requests the move, so the wait lets layout create the holder
        // before it is clicked.
        Backend.await(() -> dates.findViewHolderForAdapterPosition(10) != null);
        dates.findViewHolderForAdapterPosition(10).itemView.findViewById(R.id.dates_layout).performClick();
        shows(list, "jp-3006");
        // At the day's end the next page is asked for, and it clears none of the list.
        list.scrollBy(0, list.computeVerticalScrollRange());
        shows(list, "jp-3006");
    }

    @Test
    public void aNewJobPushLeavesTheBiddedTabAndNoSpinnerStaysOfflineOrWithoutTheView() throws Exception {
        MainActivity main = Driver.open(false);
        RecyclerView list = pool(main);
        shows(list, "jp-3001", "jp-3002", "jp-3007");
        main.findViewById(R.id.lbl_bidded).performClick();
        shows(list, "jp-3005");
        // A NEW_BIDDING push while Bidded is open must keep the tab on Bidded, so the list stays
        // jp-3005.
        Driver.push("NEW_BIDDING", null);
        Driver.settle();
        shows(list, "jp-3005");

        // A day picked while offline.
        JobPoolFragment tab = FragmentManager.findFragment(list);
        main.findViewById(R.id.img_calender).performClick();
        // Waiting for the loader to go off first means any progress view found afterwards comes
        // from the offline pick.
        Backend.await(() -> !tab.isLoaderShowing);
        ConnectivityManager connectivity = main.getSystemService(ConnectivityManager.class);
        NetworkInfo online = connectivity.getActiveNetworkInfo();
        // Clearing the active network makes the device look offline. The earlier network info is
        // kept so it can be restored right after.
        shadowOf(connectivity).setActiveNetworkInfo(null);
        Driver.card(main.findViewById(R.id.dates_list_recyclerView), 3).findViewById(R.id.dates_layout).performClick();
        assertNull(main.findViewById(R.id.progressing_view));
        shadowOf(connectivity).setActiveNetworkInfo(online);

        // The tab's view is gone (as when another screen replaces it) before its list fails.
        backend.server.stop();
        // With the server stopped, the pull-to-refresh request can only fail. Detaching with
        // commitNow removes the view synchronously, before that failure is handled.
        Driver.pull(main, R.id.job_pool_list_swipe_layout);
        main.getSupportFragmentManager().beginTransaction().detach(tab).commitNow();
        Driver.settle();
        assertNull(main.findViewById(R.id.progressing_view));
    }

    @Test
    public void aBidOnABookingWhoseBiddingHasClosedIsRefused() throws Exception {
        MainActivity main = Driver.open(false);
        RecyclerView list = pool(main);
        shows(list, "jp-3001", "jp-3002", "jp-3007");
        main.findViewById(R.id.lbl_archived).performClick();
        shows(list, "jp-3003", "jp-3004");
        Driver.card(list, 0).findViewById(R.id.upcoming_booking_card_view).performClick();
        // The captured intent is built into a running activity with Robolectric, so its bid button
        // can be clicked.
        JobPoolDetailsActivity details = Robolectric.buildActivity(JobPoolDetailsActivity.class, started(JobPoolDetailsActivity.class)).setup().get();
        details.findViewById(R.id.btn_job_bid).performClick();
        // Bidding on an archived job whose bidding has closed must raise an alert with the
        // bid-expired title.
        Backend.await(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
        assertEquals(main.getString(R.string.title_bid_expired), shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle());

        // Resetting the dialog record makes the next wait see only the alert raised by the swipe,
        // not the one left from the details screen.
        ShadowAlertDialog.reset();
        swipe(list, "jp-3003", ItemTouchHelper.RIGHT);
        Backend.await(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
        assertEquals(main.getString(R.string.title_bid_expired), shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle());
    }
}
