/*
 * Checks the in-ride menu reached through the ride screen's menu icon. It runs for an en-route
 * booking and for a ride already in progress from Driver.launch. It covers which rows show, the
 * callback and hand-back dialogs, phone and SMS intents, and how a DriverConnect flag in the seed
 * changes the call row. menu() taps the icon and returns the next activity, so each test reaches
 * the menu the way the driver does.
 */
package com.caltelin.driverapp.bookings.activities;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlertDialog;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.view.View;

import com.caltelin.Backend;
import com.caltelin.Driver;
import com.caltelin.driverapp.common.activities.MainActivity;
import com.excel.cab9.driversapp.R;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
public class RideMenuTest {
    @Rule
    public Backend backend = new Backend();

    static RideFlowMenuActivity menu(RideFlowActivity ride) {
        Driver.click(ride.findViewById(R.id.imgMenu));
        return Driver.next(RideFlowMenuActivity.class);
    }

    @After
    public void close() {
        Driver.close();
    }

    @Test
    public void enRouteMenuShowsDetailsRequestsCallbackAndHandsBack() {
        Driver.at(51.54, -0.13);
        RideFlowMenuActivity menu = menu(Driver.ride("b-2001"));
        // En route, the amend-stop row is hidden, and the call row offers a callback instead of a
        // call.
        assertEquals(View.GONE, menu.amendStopLayout.getVisibility());
        Driver.click(menu.rideDetailsLayout);
        Intent details = Driver.started(BookingDetailsActivity.class);
        assertEquals("ride_flow", details.getStringExtra("type"));
        assertEquals("Request Callback", menu.txtCallPassenger.getText().toString());
        Driver.click(menu.callPassengerLayout);
        Driver.tap(AlertDialog.BUTTON_POSITIVE);
        Backend.await(() -> ShadowToast.showedToast("Callback Requested"));
        Driver.click(menu.handBackLayout);
        Driver.tap(AlertDialog.BUTTON_POSITIVE);
        // Handing back must drop b-2001 from the driver's mobile state and clear the app's ride;
        // two seconds of looper time then let the delayed return to MainActivity run.
        Backend.await(() -> !Driver.api("GET", "driver/mobile-state", null).contains("b-2001"));
        Backend.await(() -> ((com.caltelin.ApplicationClass) menu.getApplication()).getRideFlowDetails() == null);
        ShadowLooper.idleMainLooper(2, TimeUnit.SECONDS);
        Driver.started(MainActivity.class);
    }

    @Test
    public void inProgressMenuCallsOrTextsThePassenger() {
        Driver.signIn("apatel", "Cab9Pass#2");
        RideFlowMenuActivity menu = menu(Driver.ride(Driver.launch(null)));
        String phone = "447700900201";
        // With CALL_PHONE granted, the positive button fires ACTION_CALL directly, with the number
        // prefixed by "+".
        shadowOf(Driver.app()).grantPermissions(Manifest.permission.CALL_PHONE);
        Driver.click(menu.callPassengerLayout);
        Driver.tap(AlertDialog.BUTTON_POSITIVE);
        Intent call = shadowOf(menu).getNextStartedActivity();
        assertEquals(Intent.ACTION_CALL, call.getAction());
        assertEquals("tel:+" + phone, call.getDataString());
        // Robolectric resolves no handler for sms: by default, so one is registered; the neutral
        // button is then expected to start an intent for that sms: URI.
        Intent sms = new Intent(Intent.ACTION_VIEW, Uri.parse("sms:" + phone));
        ResolveInfo app = new ResolveInfo();
        app.activityInfo = new ActivityInfo();
        app.activityInfo.packageName = "sms.app";
        app.activityInfo.name = "Messages";
        shadowOf(menu.getPackageManager()).addResolveInfoForIntent(sms, app);
        Driver.click(menu.callPassengerLayout);
        Driver.tap(AlertDialog.BUTTON_NEUTRAL);
        assertEquals(sms.getData(), shadowOf(menu).getNextStartedActivity().getData());
    }

    @Test
    public void driverConnectRequestsACallbackWhereNoShowIsNotAllowed() {
        // The replace matches only the exact text with one space after the colon; if the seed is
        // spaced otherwise, nothing changes and the flag stays false.
        backend.reseed(text -> text.replace("\"DriverConnect\": false", "\"DriverConnect\": true"));
        Driver.signIn("apatel", "Cab9Pass#2");
        RideFlowMenuActivity menu = menu(Driver.ride(Driver.launch(null)));
        assertEquals("Request Callback", menu.txtCallPassenger.getText().toString());
    }
}
