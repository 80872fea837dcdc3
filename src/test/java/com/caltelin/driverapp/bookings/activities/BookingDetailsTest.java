/*
 * Drives the booking details screen under Robolectric against the seeded Backend. It covers two
 * routes in: from cards in the upcoming list, and from a completed booking handed in directly by
 * intent. The first test reads a multi-stop booking, acknowledges it, starts another booking's
 * ride, then reopens details from the ride menu. The second checks the cost breakdown, adds an
 * expense through its fragment and saves a signature. details() builds the activity and blocks
 * until the passenger name is filled, so every assertion after it runs against loaded data.
 */
package com.caltelin.driverapp.bookings.activities;

import static com.caltelin.Driver.app;
import static com.caltelin.Driver.started;
import static com.caltelin.Driver.text;
import static com.caltelin.Driver.card;
import static com.caltelin.Driver.confirm;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.Spinner;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.caltelin.Backend;
import com.caltelin.Driver;
import com.caltelin.driverapp.bookings.fragments.UpcomingBookingsTest;
import com.caltelin.driverapp.bookings.models.RideFlowDetails;
import com.caltelin.driverapp.common.activities.MainActivity;
import com.excel.cab9.driversapp.R;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class BookingDetailsTest {
    /**
     * JUnit makes a new test instance, and with it a new Backend, for each test method.
     */
    @Rule
    public Backend backend = new Backend();

    /** The details screen for a started intent, once the stand-in's booking has filled it. */
    static BookingDetailsActivity details(Intent intent) {
        // setup() takes the activity through creation and resume, so the views exist but the
        // booking may still be loading; the next line waits for it.
        BookingDetailsActivity screen = Robolectric.buildActivity(BookingDetailsActivity.class, intent).setup().get();
        Backend.await(() -> text(screen, R.id.txt_passengerName).length() > 0);
        return screen;
    }

    @Test
    public void upcomingDetailsStartAndAcknowledgeAndTheRideShowsThemToo() throws Exception {
        MainActivity main = Driver.open(true);
        RecyclerView list = UpcomingBookingsTest.upcoming(main, 4);
        // Card index 1 is the second card; the asserts expect it to be the Paddington booking with
        // two via stops, notes shown and no start-ride button.
        card(list, 1).findViewById(R.id.upcoming_booking_card_view).performClick();
        BookingDetailsActivity multiStop = details(started(BookingDetailsActivity.class));
        assertTrue(text(multiStop, R.id.txt_pickup).startsWith("Paddington"));
        assertEquals(2, ((RecyclerView) multiStop.findViewById(R.id.via_stops_recycler_view)).getAdapter().getItemCount());
        assertEquals(View.VISIBLE, multiStop.findViewById(R.id.notes_info_layout).getVisibility());
        assertEquals(View.GONE, multiStop.findViewById(R.id.btn_startRide).getVisibility());
        confirm(multiStop.findViewById(R.id.btn_ack));
        // The toast is read only after the ack button has gone, so it is the acknowledgement's
        // toast and not an earlier one.
        Backend.await(() -> multiStop.findViewById(R.id.btn_ack).getVisibility() == View.GONE);
        assertEquals("You have Acknowledged the job", ShadowToast.getTextOfLatestToast());

        card(list, 0).findViewById(R.id.upcoming_booking_card_view).performClick();
        BookingDetailsActivity first = details(started(BookingDetailsActivity.class));
        confirm(first.findViewById(R.id.btn_startRide));
        // The ride screen receives the booking as a serialized RideFlowDetails under the
        // "bookings" extra; card 0 must be b-2001.
        assertEquals("b-2001", ((RideFlowDetails) started(RideFlowActivity.class).getSerializableExtra("bookings")).getId());

        // The menu is built without an intent, so the details it opens depend on the ride left by
        // starting b-2001; the last two asserts check that app-wide ride carries one extra and one
        // adjustment.
        RideFlowMenuActivity menu = Robolectric.buildActivity(RideFlowMenuActivity.class).setup().get();
        menu.findViewById(R.id.ride_details_card).performClick();
        Intent inRide = started(BookingDetailsActivity.class);
        // The "ride_flow" type marks details opened from inside a ride, as opposed to the
        // "history" type used below.
        assertEquals("ride_flow", inRide.getStringExtra("type"));
        BookingDetailsActivity ride = details(inRide);
        assertTrue(text(ride, R.id.txt_drop).startsWith("Heathrow Terminal 5"));
        assertEquals(1, app().getRideFlowDetails().getExtras().size());
        assertEquals(1, app().getRideFlowDetails().getAdjustments().size());
    }

    @Test
    public void historyDetailsListAndAddExpensesTakeTheSignatureAndBreakDownTheCash() throws Exception {
        Driver.signIn("jsmith", "Drive2024!");
        // Only id, payment method and actual cost are set here; details() still waits for a
        // passenger name, so the rest of b-2006 has to arrive from the backend.
        RideFlowDetails completed = new RideFlowDetails();
        completed.setId("b-2006");
        completed.setPaymentMethod("Cash");
        completed.setActualCost(27.5);
        BookingDetailsActivity screen = details(new Intent(app(), BookingDetailsActivity.class)
                .putExtra("bookings", completed).putExtra("position", 0).putExtra("type", "history"));
        RecyclerView expenses = screen.findViewById(R.id.expenses_list_recyclerView);
        // The adapter is null until the expenses load; one seeded expense is expected.
        Backend.await(() -> expenses.getAdapter() != null && expenses.getAdapter().getItemCount() == 1);
        // Worked total: actual cost £27.50 plus waiting £1.20 gives the £28.70 shown.
        assertEquals("£27.50", text(screen, R.id.txt_actual_cost));
        assertEquals("£1.20", text(screen, R.id.txt_waiting_cost));
        assertEquals("£28.70", text(screen, R.id.txt_total));

        screen.findViewById(R.id.btn_addExpense).performClick();
        // Waits for the fragment's view and all four expense types in the spinner, so that
        // setSelection(1) has a second item to pick.
        Backend.await(() -> {
            Fragment add = screen.getSupportFragmentManager().findFragmentByTag("AddExpenseFragment");
            return add != null && add.getView() != null && ((Spinner) add.getView().findViewById(R.id.spinner_expense_type)).getCount() == 4;
        });
        View add = screen.getSupportFragmentManager().findFragmentByTag("AddExpenseFragment").getView();
        ((Spinner) add.findViewById(R.id.spinner_expense_type)).setSelection(1);
        ((EditText) add.findViewById(R.id.edit_expense_amount)).setText("11.50");
        add.findViewById(R.id.btn_expense_add).performClick();
        // Adding the £11.50 expense grows the list from one row to two.
        Backend.await(() -> expenses.getAdapter().getItemCount() == 2);

        screen.findViewById(R.id.floating_btn_add_signature).performClick();
        Backend.await(() -> screen.getSupportFragmentManager().findFragmentByTag("SignatureBottomSheet") != null);
        View pad = screen.getSupportFragmentManager().findFragmentByTag("SignatureBottomSheet").getView();
        // Raw events go straight to onTouchEvent: down at (10,10), then up at (90,40), which makes
        // one stroke to save.
        pad.findViewById(R.id.signature_pad).onTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 10, 10, 0));
        pad.findViewById(R.id.signature_pad).onTouchEvent(MotionEvent.obtain(0, 100, MotionEvent.ACTION_UP, 90, 40, 0));
        pad.findViewById(R.id.btn_signature_save).performClick();
        // A saved signature hides the add button and shows the image view.
        Backend.await(() -> screen.findViewById(R.id.floating_btn_add_signature).getVisibility() == View.GONE);
        assertEquals(View.VISIBLE, screen.findViewById(R.id.signature_img_view).getVisibility());
    }
}
