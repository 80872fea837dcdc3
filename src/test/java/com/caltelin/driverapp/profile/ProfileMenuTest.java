/*
 * Drives the app's profile menu end to end under Robolectric. Each test signs a driver in, starts
 * the main screen, taps the avatar to reach the action menu, picks a row and checks the screen
 * that opens against the account data the Backend rule serves. The static helpers chain those
 * clicks so that each step takes the screen the previous click opened. The conditions given to
 * Backend.await and awaitTimed name what must have arrived before a step goes on. Nested profile
 * screens are checked both for opening and for Back returning to the first fragment without
 * closing the activity. Vehicle switching is checked both when it is confirmed and when it is
 * refused.
 */
package com.caltelin.driverapp.profile;

import static com.caltelin.Driver.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Looper;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.caltelin.Backend;
import com.caltelin.Driver;
import com.caltelin.driverapp.common.activities.ActionMenuActivity;
import com.caltelin.driverapp.common.activities.MainActivity;
import com.caltelin.driverapp.profile.activities.ProfileDetailsActivity;
import com.caltelin.driverapp.profile.activities.ProfilePageActivity;
import com.caltelin.driverapp.profile.activities.VehicleSettingsActivity;
import com.caltelin.driverapp.profile.fragments.AccountInfoFragment;
import com.caltelin.driverapp.profile.fragments.PaymentCardsListFragment;
import com.excel.cab9.driversapp.R;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

/**
 * Robolectric supplies the Android framework on the JVM, so activities, dialogs and the main
 * looper can be driven and inspected without a device.
 */
@RunWith(RobolectricTestRunner.class)
public class ProfileMenuTest {
    /**
     * JUnit applies this rule around every test method; each test still signs a driver in itself
     * before opening any screen.
     */
    @Rule
    public Backend backend = new Backend();

    /** Main screen → avatar → menu → the given menu row → the screen it opens. */
    static <T extends android.app.Activity> T fromMenu(int row, Class<T> screen) {
        // Each call takes the screen opened by the click before it, so row must be a view in
        // ActionMenuActivity and screen must be the activity that row starts.
        MainActivity main = Driver.launch(null);
        Driver.click(main.findViewById(R.id.imageView_avatar));
        ActionMenuActivity menu = Driver.next(ActionMenuActivity.class);
        Driver.click(menu.findViewById(row));
        return Driver.next(screen);
    }

    /** The profile row opens ProfileDetailsActivity on its first screen, loaded from the stand-in. */
    static ProfileDetailsActivity details(ProfilePageActivity profile, int row, int loadedId) {
        // loadedId must be a view that the first fragment of the details screen fills once its
        // data is in.
        Driver.click(profile.findViewById(row));
        ProfileDetailsActivity details = Driver.next(ProfileDetailsActivity.class);
        // The null test comes first so the text is read only once the view exists; an empty text
        // means the data has not been filled in yet.
        Backend.await(() -> details.findViewById(loadedId) != null && !text(details, loadedId).isEmpty());
        return details;
    }

    /** Opens a nested screen, then Back returns to the first screen. */
    static void opensAndBackPops(ProfileDetailsActivity details, Runnable open, String tag, Class<? extends Fragment> first) {
        open.run();
        // Idling the main looper runs the fragment transaction the click posted, so the tagged
        // fragment is in place before it is looked up.
        shadowOf(Looper.getMainLooper()).idle();
        // tag must match the tag the details screen gives the nested fragment; a missing fragment
        // fails here with a NullPointerException rather than an assertion.
        assertTrue(details.getSupportFragmentManager().findFragmentByTag(tag).isVisible());
        details.onBackPressed();
        // Idled again so the back-stack pop has run before the container's fragment is checked.
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(first.isInstance(details.getSupportFragmentManager().findFragmentById(R.id.fragment_container)));
        // Back must be taken by the fragment back stack; a finishing activity would mean the press
        // closed the whole screen instead.
        assertFalse(details.isFinishing());
    }

    @Test
    public void menuOpensProfileWithItsScreensAndBackPopsThem() {
        Driver.signIn("jsmith", "Drive2024!");
        ProfilePageActivity profile = fromMenu(R.id.menu_profile, ProfilePageActivity.class);
        // The vehicle id is asserted only after the name has appeared, so the profile data is
        // known to be loaded.
        Backend.await(() -> text(profile, R.id.txt_userName).equals("John Smith"));
        assertEquals("J12", text(profile, R.id.txt_vehicleId));
        // The avatar drawable arrives separately from the text fields, hence its own timed wait.
        Backend.awaitTimed(() -> ((ImageView) profile.findViewById(R.id.imageView_avatar)).getDrawable() != null);

        ProfileDetailsActivity personal = details(profile, R.id.personal_info_layout, R.id.txt_profile_mobile);
        assertEquals("+447700900101", text(personal, R.id.txt_profile_mobile));
        // The callsign on this screen is the same J12 that the profile page shows as the vehicle
        // id.
        assertEquals("J12", text(personal, R.id.txt_profile_callsign));

        ProfileDetailsActivity account = details(profile, R.id.account_info_layout, R.id.txt_account_email);
        assertEquals("john.smith@example.com", text(account, R.id.txt_account_email));
        // Change password opens on top of AccountInfoFragment, which Back must bring back.
        opensAndBackPops(account, () -> account.findViewById(R.id.account_change_password).performClick(), "ChangePasswordFragment", AccountInfoFragment.class);

        // The cards screen is not opened through details because it shows a ListView, where a set
        // adapter, not a filled text, is the sign of loaded data.
        Driver.click(profile.findViewById(R.id.cards_info_layout));
        ProfileDetailsActivity cards = Driver.next(ProfileDetailsActivity.class);
        ListView list = cards.findViewById(R.id.list_payment_cards);
        Backend.await(() -> list.getAdapter() != null);
        // Items compare equal to a String: card type, four bullet characters, the last four digits
        // and the default label from resources, giving "Visa •••• 4242 (label)".
        assertEquals("Visa \u2022\u2022\u2022\u2022 4242 (" + cards.getString(R.string.card_default) + ")", list.getAdapter().getItem(0));
        opensAndBackPops(cards, () -> cards.findViewById(R.id.btn_add_payment_card).performClick(), "AddPaymentCardsFragment", PaymentCardsListFragment.class);
        // Looked up again after Back because the list fragment's view may have been rebuilt, which
        // would leave the earlier ListView off screen.
        ListView reloaded = cards.findViewById(R.id.list_payment_cards);
        Backend.await(() -> reloaded.getAdapter() != null);
        // A null view with position 0 and id 0 clicks the first card row, which must open its
        // details fragment.
        opensAndBackPops(cards, () -> reloaded.performItemClick(null, 0, 0), "PaymentCardDetailsFragment", PaymentCardsListFragment.class);
    }

    /** The vehicle list from the stand-in, laid out. */
    static RecyclerView vehicles(VehicleSettingsActivity screen) {
        RecyclerView list = screen.findViewById(R.id.vehicle_list_recycler_view);
        // A holder at position 0 exists only once the adapter has data and the list has laid out,
        // so this waits for the first vehicle row to be bound.
        Backend.awaitTimed(() -> list.findViewHolderForAdapterPosition(0) != null);
        return list;
    }

    /**
     * Reads the active marker in the row at position; it throws if that row has no holder, so the
     * list must first be laid out by vehicles.
     */
    static boolean active(RecyclerView list, int position) {
        return list.findViewHolderForAdapterPosition(position).itemView.findViewById(R.id.img_vehicle_active).getVisibility() == View.VISIBLE;
    }

    /** Taps a vehicle, then answers the dialog it shows with OK; returns the dialog's message. */
    static String switchTo(RecyclerView list, int position) {
        Driver.click(list.findViewHolderForAdapterPosition(position).itemView);
        // The latest dialog Robolectric recorded; if the tap showed none, this is an older dialog
        // or null.
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // The message stays readable after OK dismisses the dialog, so the caller can check which
        // prompt was answered.
        return shadowOf(dialog).getMessage().toString();
    }

    @Test
    public void vehicleSwitchIsAskedFirstAndShowsTheNewVehicleActive() {
        Driver.signIn("jsmith", "Drive2024!");
        VehicleSettingsActivity screen = fromMenu(R.id.menu_vehicle, VehicleSettingsActivity.class);
        RecyclerView list = vehicles(screen);
        // Vehicle 0 starts active and vehicle 1 does not, so the switch below is a real change.
        assertTrue(active(list, 0));
        assertFalse(active(list, 1));
        assertEquals(screen.getString(R.string.vehicle_update_confirm_message), switchTo(list, 1));
        // The marker moves only once the update has been applied, so this waits for it before
        // checking that vehicle 0 lost it.
        Backend.awaitTimed(() -> active(list, 1));
        assertFalse(active(list, 0));
        // A freshly built screen loads the list again, so vehicle 1 being active there shows that
        // the change was stored and not only redrawn.
        assertTrue(active(vehicles(Robolectric.buildActivity(VehicleSettingsActivity.class).setup().get()), 1));
    }

    @Test
    public void vehicleSwitchIsRefusedOnShiftAndOnJob() throws Exception {
        // drivers and refusals are read by the same index, so driver i must be given refusal
        // message i.
        String[][] drivers = {{"jsmith", "Drive2024!"}, {"apatel", "Cab9Pass#2"}};
        int[] refusals = {R.string.vehicle_update_error_online, R.string.vehicle_update_error_on_job};
        for (int i = 0; i < drivers.length; i++) {
            Driver.signIn(drivers[i][0], drivers[i][1]);
            // Only the first driver is put on a break, which is refused as being online; the
            // second driver gets no status call, so that account's data must already have them on
            // a job.
            if (i == 0) Driver.status("OnBreak");
            VehicleSettingsActivity screen = fromMenu(R.id.menu_vehicle, VehicleSettingsActivity.class);
            RecyclerView list = vehicles(screen);
            // One-element array, because the lambda cannot assign a local variable.
            String[] message = new String[1];
            // The text returned for the tap must hold no driver/vehicle request, which proves the
            // app refuses before asking the server.
            String sent = Driver.requests(() -> message[0] = switchTo(list, 0));
            assertEquals(screen.getString(refusals[i]), message[0]);
            assertFalse(sent.contains("driver/vehicle"));
        }
    }
}
